/*
 * Stand-in for the outside finance services the app calls, which can't be reached here: symbol
 * search (/v1/finance/search), quote details (/v7/finance/quote) and the WebSocket quote stream.
 * It does their work from a small data file (stubs/instruments.csv). GET /price?symbol=X&price=Y
 * sets a symbol's price while it runs, moves that day's high or low when the price passes it and
 * pushes the new frame to the stream's subscribers. Start it as the README says, then point the
 * app at it with the system properties stockmonitor.query and stockmonitor.streamer.
 */
package financestub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FinanceStandIn {
    private static final Pattern QUOTED = Pattern.compile("\"([^\"]*)\"");

    /** One line of the data file; the price and the day's range move while the server runs. */
    static class Instrument {
        String symbol, name, exchange, type;
        double previousClose, open, dayHigh, dayLow, fiftyTwoWeekHigh, fiftyTwoWeekLow, price;
        long volume;

        double change() {
            return price - previousClose;
        }

        double changePercent() {
            return change() / previousClose * 100;
        }
    }

    private final Map<String, Instrument> instruments = new LinkedHashMap<>();
    private final HttpServer http;
    private final WebSocketServer stream;
    private final CountDownLatch streamStarted = new CountDownLatch(1);

    public FinanceStandIn(Path data, int httpPort, int streamPort) throws IOException {
        List<String> lines = Files.readAllLines(data);
        for (String line : lines.subList(1, lines.size())) {
            String[] f = line.split(",");
            Instrument i = new Instrument();
            i.symbol = f[0];
            i.name = f[1];
            i.exchange = f[2];
            i.type = f[3];
            i.previousClose = Double.parseDouble(f[4]);
            i.open = Double.parseDouble(f[5]);
            i.dayHigh = Double.parseDouble(f[6]);
            i.dayLow = Double.parseDouble(f[7]);
            i.volume = Long.parseLong(f[8]);
            i.fiftyTwoWeekHigh = Double.parseDouble(f[9]);
            i.fiftyTwoWeekLow = Double.parseDouble(f[10]);
            i.price = Double.parseDouble(f[11]);
            instruments.put(i.symbol, i);
        }

        http = HttpServer.create(new InetSocketAddress("localhost", httpPort), 0);
        http.createContext("/v1/finance/search", exchange -> reply(exchange, search(query(exchange).get("q"))));
        http.createContext("/v7/finance/quote", exchange -> reply(exchange, quotes(query(exchange).get("symbols"))));
        http.createContext("/price", exchange -> {
            Map<String, String> q = query(exchange);
            reply(exchange, setPrice(q.get("symbol"), Double.parseDouble(q.get("price"))));
        });

        stream = new WebSocketServer(new InetSocketAddress("localhost", streamPort)) {
            @Override
            public void onOpen(WebSocket conn, ClientHandshake handshake) {
            }

            @Override
            public void onClose(WebSocket conn, int code, String reason, boolean remote) {
            }

            @Override
            public void onMessage(WebSocket conn, String message) {
                int list = message.indexOf('[');
                if (!message.contains("\"subscribe\"") || list < 0) {
                    return;
                }
                Set<String> symbols = new HashSet<>();
                Matcher m = QUOTED.matcher(message.substring(list));
                while (m.find()) {
                    symbols.add(m.group(1));
                }
                conn.setAttachment(symbols);
                for (String symbol : symbols) {
                    String frame = frame(symbol);
                    if (frame != null) {
                        conn.send(frame);
                    }
                }
            }

            @Override
            public void onError(WebSocket conn, Exception e) {
                e.printStackTrace();
            }

            @Override
            public void onStart() {
                streamStarted.countDown();
            }
        };
        stream.setReuseAddr(true);
    }

    public void start() throws InterruptedException {
        http.start();
        stream.start();
        streamStarted.await();
    }

    public void stop() throws InterruptedException {
        http.stop(0);
        stream.stop();
    }

    /** Instruments whose symbol or name holds the text, in any case. */
    synchronized String search(String text) {
        String needle = text == null ? "" : text.toLowerCase(Locale.ROOT);
        List<String> found = new ArrayList<>();
        for (Instrument i : instruments.values()) {
            if (i.symbol.toLowerCase(Locale.ROOT).contains(needle) || i.name.toLowerCase(Locale.ROOT).contains(needle)) {
                found.add("{\"symbol\":" + str(i.symbol) + ",\"longname\":" + str(i.name)
                        + ",\"exchange\":" + str(i.exchange) + ",\"typeDisp\":" + str(i.type) + "}");
            }
        }
        return "{\"quotes\":[" + String.join(",", found) + "]}";
    }

    /** Quotes for a comma-separated list of symbols; unknown symbols and empty items are left out. */
    synchronized String quotes(String symbols) {
        List<String> found = new ArrayList<>();
        for (String symbol : (symbols == null ? "" : symbols).split(",")) {
            Instrument i = instruments.get(symbol.trim());
            if (i != null) {
                found.add(quote(i));
            }
        }
        return "{\"quoteResponse\":{\"result\":[" + String.join(",", found) + "],\"error\":null}}";
    }

    /** Sets the price, widens the day's range to it and pushes the new frame to the subscribers. */
    public String setPrice(String symbol, double price) {
        String frame;
        String quote;
        synchronized (this) {
            Instrument i = instruments.get(symbol);
            if (i == null) {
                return "{\"error\":\"unknown symbol\"}";
            }
            i.price = price;
            i.dayHigh = Math.max(i.dayHigh, price);
            i.dayLow = Math.min(i.dayLow, price);
            frame = frame(symbol);
            quote = quote(i);
        }
        // Frames go out here only on a subscribe message and on a /price call; the live stream
        // sends a new frame whenever the market price moves.
        for (WebSocket conn : stream.getConnections()) {
            Set<String> subscribed = conn.getAttachment();
            if (subscribed != null && subscribed.contains(symbol) && conn.isOpen()) {
                conn.send(frame);
            }
        }
        return quote;
    }

    /**
     * Each quote holds only these eleven fields; the public quote service returns many more fields
     * per symbol.
     */
    private static String quote(Instrument i) {
        return "{\"symbol\":" + str(i.symbol)
                + ",\"regularMarketPrice\":" + num(i.price)
                + ",\"regularMarketChange\":" + num(i.change())
                + ",\"regularMarketChangePercent\":" + num(i.changePercent())
                + ",\"regularMarketDayHigh\":" + num(i.dayHigh)
                + ",\"regularMarketDayLow\":" + num(i.dayLow)
                + ",\"regularMarketOpen\":" + num(i.open)
                + ",\"regularMarketPreviousClose\":" + num(i.previousClose)
                + ",\"regularMarketVolume\":" + i.volume
                + ",\"fiftyTwoWeekHigh\":" + num(i.fiftyTwoWeekHigh)
                + ",\"fiftyTwoWeekLow\":" + num(i.fiftyTwoWeekLow) + "}";
    }

    /**
     * The stream's message for a symbol: the base64 text of a protobuf PricingData with id (field
     * 1, string), price (2, float), changePercent (8, float) and change (12, float).
     */
    private synchronized String frame(String symbol) {
        Instrument i = instruments.get(symbol);
        if (i == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] id = i.symbol.getBytes(StandardCharsets.UTF_8);
        out.write(1 << 3 | 2);
        out.write(id.length);
        out.write(id, 0, id.length);
        writeFloat(out, 2, i.price);
        writeFloat(out, 8, i.changePercent());
        // Frames carry only id, price, changePercent and change; the live stream's PricingData
        // message also fills other fields, such as time and exchange.
        writeFloat(out, 12, i.change());
        return Base64.getEncoder().encodeToString(out.toByteArray());
    }

    private static void writeFloat(ByteArrayOutputStream out, int field, double value) {
        out.write(field << 3 | 5);
        byte[] bytes = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putFloat((float) value).array();
        out.write(bytes, 0, 4);
    }

    private static String num(double value) {
        return String.format(Locale.US, "%.2f", value);
    }

    private static String str(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> params = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return params;
    }

    private static void reply(HttpExchange exchange, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Arguments: [search and quote port, default 8080] [stream port, default 8081] [data file]. */
    public static void main(String[] args) throws Exception {
        int httpPort = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        int streamPort = args.length > 1 ? Integer.parseInt(args[1]) : 8081;
        Path data = Path.of(args.length > 2 ? args[2] : "stubs/instruments.csv");
        new FinanceStandIn(data, httpPort, streamPort).start();
        System.out.println("Finance stand-in running; start the app with -Dstockmonitor.query=http://localhost:"
                + httpPort + " -Dstockmonitor.streamer=ws://localhost:" + streamPort);
    }
}
