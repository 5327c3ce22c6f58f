package com.example.hikvision.widget;

import android.media.MediaPlayer;

/**
 * The one MediaPlayer shared by every video row, so at most one video plays at a time.
 */
public class MediaHelp {
    private static MediaPlayer mPlayer;

    /** The shared player, created again after release(). */
    public static MediaPlayer getInstance() {
        if (mPlayer == null) {
            mPlayer = new MediaPlayer();
        }
        return mPlayer;
    }

    /** Stops and frees the shared player. */
    public static void release() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
    }

    /** Continues playing the shared player. */
    public static void resume() {
        if (mPlayer != null) {
            mPlayer.start();
        }
    }
}
