/*
 * Drives one MediaPlayer at a time for a list row. loadAndPlay takes the player, resets it and
 * starts an asynchronous prepare. Prepare, completion and error listeners then update the controls
 * and call the callback, but only while that player is still the one this view holds. The surface
 * callbacks attach the player to the display only while the surface exists. A self-reposting
 * progress task keeps the seek bar and time in step. close() detaches the player and stops all
 * further updates.
 */
package com.example.hikvision.widget;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.example.hikvision.R;

import java.util.Locale;

/**
 * Inline video player of a list row. It plays a url through a MediaPlayer handed in by the caller
 * (the shared MediaHelp player) on its own surface, with play/pause, a seek bar, the elapsed and
 * total time, a close button and a full-screen switch. Close, switch and the end of the video are
 * reported to the VideoPlayCallbackImpl.
 */
public class VideoSuperPlayer extends RelativeLayout {

    /**
     * onCloseVideo is called from the close button, onSwitchPageType from the switch button, and
     * onPlayFinish when the attached video reaches its end.
     */
    public interface VideoPlayCallbackImpl {
        void onCloseVideo();

        void onSwitchPageType();

        void onPlayFinish();
    }

    /**
     * Delay in ms between progress ticks, so the seek bar and elapsed time refresh twice a second
     * while playing.
     */
    private static final int PROGRESS_INTERVAL = 500;

    private final SurfaceView mSurfaceView;
    private final View mLoading;
    private final View mError;
    private final ImageView mPlayBtn;
    private final TextView mTimeText;
    private final TextView mTotalText;
    private final SeekBar mSeekBar;
    private final TextView mSwitchBtn;

    private MediaPlayer mMediaPlayer;
    private VideoPlayCallbackImpl mCallback;
    /**
     * setDisplay needs a live surface: loadAndPlay attaches the display only when this is true;
     * otherwise surfaceCreated attaches it once the surface appears.
     */
    private boolean mSurfaceReady;

    /**
     * Stops rescheduling itself once the view has no player or the player throws. Every start path
     * removes it before posting, so only one copy is ever queued.
     */
    private final Runnable mProgressTask = new Runnable() {
        @Override
        public void run() {
            if (mMediaPlayer == null) {
                return;
            }
            try {
                int position = mMediaPlayer.getCurrentPosition();
                mSeekBar.setProgress(position);
                mTimeText.setText(formatTime(position));
            } catch (IllegalStateException e) {
                // The shared player was released elsewhere.
                return;
            }
            postDelayed(this, PROGRESS_INTERVAL);
        }
    };

    public VideoSuperPlayer(Context context) {
        this(context, null);
    }

    public VideoSuperPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.video_super_player, this, true);
        mSurfaceView = (SurfaceView) findViewById(R.id.video_super_player_surface);
        mLoading = findViewById(R.id.video_super_player_loading);
        mError = findViewById(R.id.video_super_player_error);
        mPlayBtn = (ImageView) findViewById(R.id.video_super_player_play);
        mTimeText = (TextView) findViewById(R.id.video_super_player_time);
        mTotalText = (TextView) findViewById(R.id.video_super_player_total);
        mSeekBar = (SeekBar) findViewById(R.id.video_super_player_seek);
        mSwitchBtn = (TextView) findViewById(R.id.video_super_player_switch);

        mSurfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                mSurfaceReady = true;
                if (mMediaPlayer != null) {
                    try {
                        mMediaPlayer.setDisplay(holder);
                    } catch (IllegalStateException e) {
                        // released elsewhere
                    }
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // Detaches the player so it no longer holds the surface that is going away; a
                // later surfaceCreated attaches it again.
                mSurfaceReady = false;
                if (mMediaPlayer != null) {
                    try {
                        mMediaPlayer.setDisplay(null);
                    } catch (IllegalStateException e) {
                        // released elsewhere
                    }
                }
            }
        });

        mPlayBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePlay();
            }
        });
        findViewById(R.id.video_super_player_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCallback != null) {
                    mCallback.onCloseVideo();
                }
            }
        });
        mSwitchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCallback != null) {
                    mCallback.onSwitchPageType();
                }
            }
        });
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // setProgress from the progress task also reaches this listener; without the
                // fromUser check, every tick would seek the player to its own position.
                if (fromUser && mMediaPlayer != null) {
                    try {
                        mMediaPlayer.seekTo(progress);
                        // The seek bar's max is the duration in ms, so progress is already a
                        // position in ms; e.g. 65000 shows "01:05".
                        mTimeText.setText(formatTime(progress));
                    } catch (IllegalStateException e) {
                        // not prepared yet, or released elsewhere
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    public void setVideoPlayCallback(VideoPlayCallbackImpl callback) {
        mCallback = callback;
    }

    /**
     * Plays url on player from seekTime (ms). isFullScreen only sets the label of the switch
     * button ("full screen" in a list row, "exit full screen" on a full-screen page).
     */
    public void loadAndPlay(MediaPlayer player, String url, final int seekTime, boolean isFullScreen) {
        // Stops ticks for the previous video so they can't overwrite the controls reset below.
        removeCallbacks(mProgressTask);
        mMediaPlayer = player;
        mSwitchBtn.setText(isFullScreen ? R.string.video_super_player_exit_full_screen
                : R.string.video_super_player_full_screen);
        mError.setVisibility(View.GONE);
        mLoading.setVisibility(View.VISIBLE);
        mPlayBtn.setImageResource(android.R.drawable.ic_media_play);
        mSeekBar.setProgress(0);
        mTimeText.setText(formatTime(0));
        mTotalText.setText(formatTime(0));
        try {
            // reset() returns the shared player to the idle state, which setDataSource requires
            // even if it was just playing another row's video.
            player.reset();
            player.setDataSource(url);
            if (mSurfaceReady) {
                player.setDisplay(mSurfaceView.getHolder());
            }
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // After close() sets mMediaPlayer to null, a prepare that finishes late is
                    // ignored here and does not start playback.
                    if (mp != mMediaPlayer) {
                        return;
                    }
                    mLoading.setVisibility(View.GONE);
                    int duration = mp.getDuration();
                    // Duration in ms becomes the seek bar's max, matching the positions the
                    // progress task writes.
                    mSeekBar.setMax(duration);
                    mTotalText.setText(formatTime(duration));
                    // A positive seekTime resumes from that point, e.g. 30000 starts at "00:30"; 0
                    // starts from the beginning.
                    if (seekTime > 0) {
                        mp.seekTo(seekTime);
                    }
                    mp.start();
                    mPlayBtn.setImageResource(android.R.drawable.ic_media_pause);
                    removeCallbacks(mProgressTask);
                    post(mProgressTask);
                }
            });
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    if (mp != mMediaPlayer) {
                        return;
                    }
                    removeCallbacks(mProgressTask);
                    mPlayBtn.setImageResource(android.R.drawable.ic_media_play);
                    if (mCallback != null) {
                        mCallback.onPlayFinish();
                    }
                }
            });
            player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    // An error for a player this view no longer holds leaves the controls
                    // untouched.
                    if (mp == mMediaPlayer) {
                        showError();
                    }
                    // Handled: no completion callback follows.
                    return true;
                }
            });
            // Returns at once; the loading view stays until onPrepared or onError runs.
            player.prepareAsync();
        } catch (Exception e) {
            // A url that cannot be set, or a player in the wrong state, shows the error view at
            // once; no callback method is called.
            showError();
        }
    }

    /** Elapsed time of the video in ms, 0 when nothing is loaded. */
    public int getCurrentPosition() {
        // Also returns 0 when the player throws IllegalStateException.
        if (mMediaPlayer == null) {
            return 0;
        }
        try {
            return mMediaPlayer.getCurrentPosition();
        } catch (IllegalStateException e) {
            return 0;
        }
    }

    /**
     * Detaches from the player and resets the controls. The player itself is left alone: it is
     * shared, and its owner releases it.
     */
    public void close() {
        // Stops pending ticks first, so none runs after the player reference is cleared.
        removeCallbacks(mProgressTask);
        if (mMediaPlayer != null) {
            try {
                mMediaPlayer.setDisplay(null);
            } catch (IllegalStateException e) {
                // already released
            }
            // With the reference gone, the listeners' identity checks and the progress task ignore
            // anything this player still reports.
            mMediaPlayer = null;
        }
        mLoading.setVisibility(View.GONE);
        mError.setVisibility(View.GONE);
        mPlayBtn.setImageResource(android.R.drawable.ic_media_play);
        mSeekBar.setProgress(0);
        mTimeText.setText(formatTime(0));
        mTotalText.setText(formatTime(0));
    }

    /**
     * Before prepare finishes, start() or pause() throws and the catch leaves everything as it
     * was.
     */
    private void togglePlay() {
        if (mMediaPlayer == null) {
            return;
        }
        try {
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.pause();
                // Paused video needs no ticks; the task is posted again when play resumes.
                removeCallbacks(mProgressTask);
                mPlayBtn.setImageResource(android.R.drawable.ic_media_play);
            } else {
                mMediaPlayer.start();
                mPlayBtn.setImageResource(android.R.drawable.ic_media_pause);
                removeCallbacks(mProgressTask);
                post(mProgressTask);
            }
        } catch (IllegalStateException e) {
            // not prepared yet, or released elsewhere
        }
    }

    /**
     * Also stops the ticks, so the error view is not followed by stale time updates.
     */
    private void showError() {
        removeCallbacks(mProgressTask);
        mLoading.setVisibility(View.GONE);
        mError.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Drops any queued tick so none runs for a view that has left the window.
        removeCallbacks(mProgressTask);
        super.onDetachedFromWindow();
    }

    /**
     * Truncates to whole seconds and does not wrap minutes past 59: e.g. 125999 ms gives "02:05",
     * 3723000 ms gives "62:03".
     */
    private static String formatTime(int ms) {
        int seconds = ms / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
