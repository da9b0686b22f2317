/*
 * Stand-in for the WebSocket client library of this name, which no registry serves: the members
 * the app calls, handing the socket work on to the served org.java-websocket client.
 */
package tech.gusavila92.websocketclient;

import org.java_websocket.WebSocket;
import org.java_websocket.drafts.Draft_6455;
import org.java_websocket.framing.Framedata;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;
import java.nio.ByteBuffer;

/**
 * Each connect() builds a new org.java_websocket client and forwards its open, text, binary, ping,
 * pong, error and close events to the abstract callbacks, with onCloseReceived only for closes the
 * server starts. After any close, if enableAutomaticReconnection was called and close() was not, a
 * daemon thread waits the given milliseconds and connects again.
 */
public abstract class WebSocketClient {
    private final URI uri;
    private int connectTimeout;
    private int readTimeout;
    private long reconnectWait = -1;
    private volatile boolean closed;
    private volatile org.java_websocket.client.WebSocketClient client;

    public WebSocketClient(URI uri) {
        this.uri = uri;
    }

    public abstract void onOpen();

    public abstract void onTextReceived(String message);

    public abstract void onBinaryReceived(byte[] data);

    public abstract void onPingReceived(byte[] data);

    public abstract void onPongReceived(byte[] data);

    public abstract void onException(Exception e);

    public abstract void onCloseReceived();

    public void setConnectTimeout(int milliseconds) {
        connectTimeout = milliseconds;
    }

    public void setReadTimeout(int milliseconds) {
        readTimeout = milliseconds;
    }

    public void enableAutomaticReconnection(long waitMilliseconds) {
        reconnectWait = waitMilliseconds;
    }

    public void send(String message) {
        client.send(message);
    }

    public void close() {
        closed = true;
        client.close();
    }

    public void connect() {
        client = new org.java_websocket.client.WebSocketClient(uri, new Draft_6455(), null, connectTimeout) {
            @Override
            public void onOpen(ServerHandshake handshake) {
                WebSocketClient.this.onOpen();
            }

            @Override
            public void onMessage(String message) {
                onTextReceived(message);
            }

            @Override
            public void onMessage(ByteBuffer bytes) {
                onBinaryReceived(toArray(bytes));
            }

            @Override
            public void onWebsocketPing(WebSocket conn, Framedata frame) {
                super.onWebsocketPing(conn, frame);
                onPingReceived(toArray(frame.getPayloadData()));
            }

            @Override
            public void onWebsocketPong(WebSocket conn, Framedata frame) {
                onPongReceived(toArray(frame.getPayloadData()));
            }

            @Override
            public void onClose(int code, String reason, boolean remote) {
                if (remote) {
                    onCloseReceived();
                }
                reconnectLater();
            }

            @Override
            public void onError(Exception e) {
                onException(e);
            }
        };
        client.setConnectionLostTimeout(readTimeout / 1000);
        client.connect();
    }

    private void reconnectLater() {
        if (closed || reconnectWait < 0) {
            return;
        }
        Thread wait = new Thread(() -> {
            try {
                Thread.sleep(reconnectWait);
            } catch (InterruptedException e) {
                return;
            }
            if (!closed) {
                connect();
            }
        });
        wait.setDaemon(true);
        wait.start();
    }

    private static byte[] toArray(ByteBuffer buffer) {
        byte[] data = new byte[buffer.remaining()];
        buffer.duplicate().get(data);
        return data;
    }
}
