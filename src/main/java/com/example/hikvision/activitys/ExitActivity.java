/*
 * Closes or reopens the app through one activity: actionStart sets the static isExit flag and
 * starts this activity with CLEAR_TOP and SINGLE_TOP. onResume then either clears the flag, marks
 * the app closed, removes the activities MyApplication holds and finishes, or marks the app open
 * and shows GuidePageActivity.
 */
package com.example.hikvision.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.example.hikvision.R;
import com.example.hikvision.manager.MyApplication;

public class ExitActivity extends ActivityBase {
    /**
     * Static so the value set in actionStart is seen by the instance that resumes; it is reset in
     * onResume so that a later resume goes to the guide page.
     */
    private static boolean isExit = false;
    public static void actionStart(Context context) {
        isExit = true;
        Intent intent = new Intent(context, ExitActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }
    @Override
    protected void onStart() {
        super.onStart();
        this.setVisible(true);
    }

    @Override
    protected void myOnCreate(Bundle savedInstanceState) {

    }
    @Override
    protected void onResume() {
        super.onResume();
        if (isExit) {
            isExit = false;
            MyApplication.setIsopen(false);
            MyApplication.getInstance().removeActivities();
            finish();
        } else {
            MyApplication.setIsopen(true);
            Intent intent = new Intent(ExitActivity.this, GuidePageActivity.class);
            overridePendingTransition(R.animator.guide_page, 0);
            startActivity(intent);
        }
    }
}
