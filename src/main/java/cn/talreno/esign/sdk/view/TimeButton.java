/*
 * Wraps the caller's click listener so that the countdown decision is made after that listener has
 * run. mTimer is non-null exactly while a countdown runs, and setTextBefore, reset, onFinish and
 * onDetachedFromWindow all use that to decide whether to touch the text or cancel a timer.
 */
package cn.talreno.esign.sdk.view;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

/**
 * 倒计时按钮（获取验证码）：点击后先执行调用方的点击事件，若此时 mEnable 为 true，则按钮变为不可用并倒计时，
 * 显示 "N秒后" + textAfter；倒计时结束时回调 FinishListener（没有设置则自己 reset）。
 */
public class TimeButton extends Button {

    private long lenght = 60 * 1000;
    private String textBefore = "获取验证码";
    private String textAfter = "重新发送";
    /**
     * Whether the click just handled should start the countdown; the caller's click listener
     * decides it each time (LoginActivity sets false first and true once the code was requested).
     */
    private boolean mEnable = true;
    private OnClickListener mOnClickListener;
    private FinishListener mFinishListener;
    private CountDownTimer mTimer;

    public TimeButton(Context context) {
        this(context, null);
    }

    public TimeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The framework listener is installed once here. The overridden setOnClickListener only
        // stores the caller's listener, so this wrapper always stays in place.
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnClickListener != null) {
                    mOnClickListener.onClick(v);
                }
                if (mEnable) {
                    startCountDown();
                }
            }
        });
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        mOnClickListener = l;
    }

    public TimeButton setTextAfter(String textAfter) {
        this.textAfter = textAfter;
        return this;
    }

    public TimeButton setTextBefore(String textBefore) {
        this.textBefore = textBefore;
        // During a countdown the new text is only stored, to be shown at the next reset, so the
        // seconds display is not overwritten.
        if (mTimer == null) {
            setText(textBefore);
        }
        return this;
    }

    /**
     * 倒计时时长（毫秒）
     */
    public TimeButton setLenght(long lenght) {
        // Takes effect at the next startCountDown; a countdown already running keeps its length.
        this.lenght = lenght;
        return this;
    }

    public void setmEnable(boolean mEnable) {
        this.mEnable = mEnable;
    }

    public void setOnFinishListener(FinishListener finishListener) {
        mFinishListener = finishListener;
    }

    private void startCountDown() {
        // Any running timer is cancelled first, so only one timer ever updates the text.
        if (mTimer != null) {
            mTimer.cancel();
        }
        setEnabled(false);
        setText(seconds(lenght) + "秒后" + textAfter);
        mTimer = new CountDownTimer(lenght, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                setText(seconds(millisUntilFinished) + "秒后" + textAfter);
            }

            @Override
            public void onFinish() {
                // Cleared before the listener runs, so a FinishListener that calls reset or
                // setTextBefore sees the idle state. With a FinishListener set, the button stays
                // disabled until that listener calls reset.
                mTimer = null;
                if (mFinishListener != null) {
                    mFinishListener.onFinish();
                } else {
                    reset();
                }
            }
        };
        mTimer.start();
    }

    private static long seconds(long millis) {
        // Rounds up: 60000 ms gives 60, 59001 gives 60, and 58999 gives 59.
        return (millis + 999) / 1000;
    }

    /**
     * 停止倒计时，恢复初始文字并可点击
     */
    public void reset() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        setText(textBefore);
        setEnabled(true);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops further ticks from changing the text of a detached view.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        super.onDetachedFromWindow();
    }

    public interface FinishListener {
        void onFinish();
    }
}
