package com.example.hikvision.activitys;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.WindowManager;

import com.example.hikvision.R;
import com.example.hikvision.beans.VideoListBean;
import com.example.hikvision.widget.MediaHelp;
import com.example.hikvision.widget.VideoSuperPlayer;

/**
 * Full-screen playback of a list video. It continues the shared player from the extra
 * "position" (ms) and, when left by any way, returns the position reached under "position", from
 * which the list resumes.
 */
public class FullVideoActivity extends ActivityBase {

    private VideoSuperPlayer mPlayer;

    @Override
    protected void myOnCreate(Bundle savedInstanceState) {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.screens_full_video);
        VideoListBean video = (VideoListBean) getIntent().getSerializableExtra("video");
        int position = getIntent().getIntExtra("position", 0);
        mPlayer = (VideoSuperPlayer) findViewById(R.id.full_video_player);
        mPlayer.setVideoPlayCallback(new VideoSuperPlayer.VideoPlayCallbackImpl() {
            @Override
            public void onCloseVideo() {
                backWithPosition();
            }

            @Override
            public void onSwitchPageType() {
                backWithPosition();
            }

            @Override
            public void onPlayFinish() {
                backWithPosition();
            }
        });
        mPlayer.loadAndPlay(MediaHelp.getInstance(), video.getVedioUri(), position, true);
    }

    @Override
    public void onBackPressed() {
        backWithPosition();
    }

    /**
     * Pauses the shared player where it is and hands that position back to the list.
     */
    private void backWithPosition() {
        int position = mPlayer.getCurrentPosition();
        try {
            if (MediaHelp.getInstance().isPlaying()) {
                MediaHelp.getInstance().pause();
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        mPlayer.close();
        Intent intent = new Intent();
        intent.putExtra("position", position);
        setResult(RESULT_OK, intent);
        finish();
    }
}
