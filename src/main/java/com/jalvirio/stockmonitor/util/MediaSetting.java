package com.jalvirio.stockmonitor.util;

import android.content.Context;
import android.media.MediaPlayer;

import com.jalvirio.stockmonitor.R;

public class MediaSetting {


    public static MediaPlayer mp;


    public static void StopMedia() {


        if(mp!=null) {
            if (mp.isPlaying()) {
                mp.stop();
            }

        }
    }
    /**
     * Starts the alarm only when nothing is playing, so repeated calls don't overlap. A stopped
     * player is released and replaced, since stop() requires prepare before it can start again.
     */
    public static void PlayMedia(Context context ) {

        if(mp != null) {
            if (!mp.isPlaying()) {
                mp.release();
                mp = MediaPlayer.create(context, R.raw.alarm);
                mp.start();
            }

        }
        else{
            mp = MediaPlayer.create(context, R.raw.alarm);
            mp.start();
        }






    }

}
