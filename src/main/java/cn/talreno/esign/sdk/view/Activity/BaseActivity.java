/*
 * Gives every screen the same startup: on the first onStart it looks up the title-bar views, wires
 * the back arrow to onBackPressed, then calls the subclass's initAllItem and
 * setAllItemClickListener in that order. Subclasses must call setContentView in onCreate so these
 * lookups find their views. isFastClick is a debounce shared by all screens, and onLogin builds a
 * Login from the process data held by TESeal and then closes the screen.
 */
package cn.talreno.esign.sdk.view.Activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.talreno.esign.sdk.R;
import cn.talreno.esign.sdk.TESeal;
import cn.talreno.esign.sdk.action.Login;
import cn.talreno.esign.sdk.bean.ProcessData;
import cn.talreno.esign.sdk.view.Activity.Interface.IBaseView;

/**
 * Activity基类
 */
public abstract class BaseActivity extends Activity implements IBaseView {
    protected final String TAG = getClass().getSimpleName();
    /**
     * Static, so one timestamp covers every activity: a tap accepted on one screen also blocks a
     * tap on another screen within the same second.
     */
    private static long lastClickTime;
    /**
     * Set once per instance so that later onStart calls, after the screen returns from the
     * background, do not look up views or attach listeners again.
     */
    private boolean mInitBaseItem = false;
    protected TextView mTitleText;
    protected TextView mTitleNext;
    protected ImageView mTitlePrev;



    /**
     * Runs once, from onStart, after initBaseView, so the title-bar fields are already assigned.
     */
    protected abstract void initAllItem();
    protected abstract void setAllItemClickListener();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * 防止快速点击*
     */
    public synchronized static boolean isFastClick() {
        long time = System.currentTimeMillis();
        // The window counts from the last accepted click, not the last attempt: with lastClickTime
        // 5000 ms, a tap at 5600 returns true and leaves 5000 stored, and a tap at 6100 is
        // accepted and stores 6100.
        if (time - lastClickTime < 1000) {
            return true;
        }
        lastClickTime = time;
        return false;
    }



    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs on every return to the foreground; the flag limits setup to the first call.
        if (!mInitBaseItem) {
            mInitBaseItem = true;
            initBaseView();
            initAllItem();
            setAllItemClickListener();
        }
    }




    /**
     * 一次性初始化视图文件中的一些通用视图
     */
    protected void initBaseView() {
        // If the layout lacks one of these ids, the field stays null; only the back arrow is
        // checked for null here.
        mTitleText = (TextView) findViewById(R.id.tvTitleText);
        mTitleNext = (TextView) findViewById(R.id.tvTitleCheckButton);
        mTitlePrev = (ImageView) findViewById(R.id.ivHistoryHref);

        if (mTitlePrev != null)
            mTitlePrev.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    onBackPressed();
                }

            });
    }



    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onLogin(){
        ProcessData data= TESeal.getInstance().getmProcessData();
        // The new Login is not stored; the screen finishes right after creating it.
        new Login(
                data.getSignId(),data.getAuthType(),data.getSealType(),
                data.getSigner(),data.getName(),data.getContext());
        finish();
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();

    }

}
