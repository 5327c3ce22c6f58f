/*
 * Plays a raw sound resource through a SoundPool: the constructor loads one resource, and
 * playMusic loads the given resource and registers a listener that plays it as soon as the load
 * succeeds.
 */
package com.example.hikvision.utils;

import android.app.Activity;
import android.media.AudioManager;
import android.media.SoundPool;

public class PlayMusic {
    private SoundPool soundPool;
    private Activity activity;

    int soundId;

    public PlayMusic(Activity activity, int resource) {
        this.activity = activity;
        soundPool = new SoundPool(50, AudioManager.STREAM_SYSTEM, 1);
        soundId = soundPool.load(activity, resource, 1);
    }

    public void playMusic(int soundId) {
        try{
            // Loading is asynchronous, so playback waits for the completion callback; soundId is
            // updated so the callback can recognise this sample.
            this.soundId = soundPool.load(activity, soundId, 1);
            soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                @Override
                public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                    soundPool.stop(sampleId);
                    // Status 0 means the load succeeded; the sound plays at full volume with no
                    // loop and half the playback rate.
                    if (sampleId == PlayMusic.this.soundId && status == 0) {
                        soundPool.play(sampleId, 1f, 1f, 1, 0, 0.5f);
                    }
                }
            });
        }catch (Exception e){
            e.printStackTrace();
            LogContent.printErrLog(e, this);
        }

    }
}
