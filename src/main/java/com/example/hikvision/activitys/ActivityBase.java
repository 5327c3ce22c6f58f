/*
 * A base activity that the screens extend. In onCreate it hides the title bar, registers the
 * activity with MyApplication and marks it as the top activity, creates a shared dialog helper,
 * and makes the status bar translucent on newer devices; only then does it hand off to the
 * subclass through myOnCreate. onActivityResult decodes which fragment started a request and
 * passes the result to that fragment and to every fragment nested inside it. loadTishiView binds
 * the shared progress, error and no-data views once a layout is set.
 */
package com.example.hikvision.activitys;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.hikvision.R;
import com.example.hikvision.manager.MyApplication;
import com.example.hikvision.manager.TitleManager;
import com.example.hikvision.utils.DialogDiy2;
import com.example.hikvision.utils.LogContent;

import java.util.List;

public abstract class ActivityBase extends FragmentActivity
{

    /**
     * Tag for the warnings that onActivityResult logs when a result cannot be routed.
     */
    private static final String TAG = "BaseActivity";
    public DialogDiy2 dialogDiy2;
    public ProgressBar mProgressBar;
    public LinearLayout mErrorLayout, mNoData;
    public TextView mNoDataText;
    public TitleManager titleManager;

    /**
     * Subclass entry point, called last in onCreate, so the window feature and registration are
     * already in place when the subclass calls setContentView here.
     */
    protected abstract void myOnCreate(Bundle savedInstanceState);

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before any content is set, which is why it comes before
        // myOnCreate.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        MyApplication.getInstance().addActivity(this);
        MyApplication.setTopActivity(this);
        dialogDiy2=new DialogDiy2(this);
        // FLAG_TRANSLUCENT_STATUS is only available from API 19.
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        myOnCreate(savedInstanceState);
    }

    @Override
    protected void onResume()
    {
        LogContent.printLog(this.getClass().getSimpleName());
        // Set again on every resume so the top activity is whichever one came back to the front.
        MyApplication.setTopActivity(this);
        super.onResume();
    }

    /**
     * 解决fragment中的onActivityResult（）重叠问题
     *
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        FragmentManager fm = getSupportFragmentManager();

        // Find the fragment which initiated the request.
        // The upper 16 bits of the requestCode hold the index of the fragment that
        // started the request; the lower 16 bits hold the fragment's own request code.
        int index = requestCode >> 16;

        // The index will be zero if Activity.startActivityForResult(Intent) was initiated.
        if (index != 0) {
            // The stored index is the fragment position plus one, so that zero can mean "no
            // fragment". For example, 0x00020005 gives index 2, which is position 1, and that
            // fragment receives code 5.
            index--;
            // A missing fragment list or a position outside it is logged, and the result is
            // dropped.
            if (fm.getFragments() == null || index < 0 || index >= fm.getFragments().size()) {
                Log.w(TAG, "Activity result fragment index out of range: 0x" +
                        Integer.toHexString(requestCode));
                return;
            }

            Fragment frag = fm.getFragments().get(index);
            // A slot in the fragment list can be null, so it is checked before the result is
            // delivered.
            if (frag == null) {
                Log.w(TAG, "Activity result no fragment exists for index: 0x" +
                        Integer.toHexString(requestCode));
            } else {
                handleResult(frag, requestCode, resultCode, data);
            }
        }
    }

    /**
     * 递归调用，对所有子Fragement生效
     */
    private void handleResult(Fragment frag, int requestCode, int resultCode, Intent data) {
        // The upper 16 bits of the request code index the fragment that started the request.
        // Strip them before the Fragment receives it.
        frag.onActivityResult(requestCode & 0xffff, resultCode, data);
        // Every nested child, depth first, gets the same masked code, and null children are
        // skipped.
        List<Fragment> frags = frag.getChildFragmentManager().getFragments();
        if (frags != null) {
            for (Fragment f : frags) {
                if (f != null)
                    handleResult(f, requestCode, resultCode, data);
            }
        }
    }


    /**
     * Uses findViewById, so it must be called after setContentView; a field stays null if the
     * layout lacks that id.
     */
    public void loadTishiView() {
        mProgressBar = (ProgressBar) findViewById(R.id.tishi_bar);
        mErrorLayout = (LinearLayout) findViewById(R.id.err_img_layout);
        mNoData = (LinearLayout) findViewById(R.id.no_date);
        mNoDataText = (TextView) findViewById(R.id.text);
    }

}
