/*
 * Second login step that checks an SMS code. It takes the user name and device IMEI from the
 * launching intent, runs a 60-second resend countdown on a Handler, and posts the entered code to
 * the check endpoint without a token. On a zero errcode, readJson saves the returned credentials
 * and user fields through DButil, then sends the user to registration review, mobile binding or
 * the main screen depending on userStatus and isBindMobile. A layout listener hides the bottom
 * settings entry and scrolls the form while the soft keyboard is open, and the back key needs two
 * presses within two seconds to exit.
 */
package com.example.hikvision.activitys;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.hikvision.R;
import com.example.hikvision.aftersale.utils.Redirect;
import com.example.hikvision.beans.UrlRequestBean;
import com.example.hikvision.db.DButil;
import com.example.hikvision.manager.UrlRequestManager;
import com.example.hikvision.utils.SharedPrefUtils;
import com.example.hikvision.utils.SomeUtils;
import com.example.hikvision.utils.VersionUtils;
import com.example.hikvision.yyr.activity.RegisterActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckSmsActivity extends ActivityBase implements View.OnClickListener {
    private String loginName;
    private String imei;
    /**
     * Time of the last back press; starting at 0 makes the first press always show the toast,
     * since the gap exceeds 2000 ms.
     */
    private long exitTime = 0;
    private Handler handler;
    private TextView sendSmsAgain;
    /**
     * Seconds left before the resend link becomes clickable; reset to 60 on each resend.
     */
    private int countdown = 60;
    /**
     * Each tick decrements countdown, updates the label and reposts itself one second later.
     * Starting from 60, the label shows 59 down to 0, and the next tick restores the clickable
     * resend style and stops reposting.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (countdown > 0) {
                sendSmsAgain.setClickable(false);
                countdown--;
                sendSmsAgain.setText(countdown + "秒后重发");
                handler.postDelayed(this, 1000);
            } else if (countdown <= 0) {
                sendSmsAgain.setText("获取验证码");
                sendSmsAgain.setBackgroundColor(Color.parseColor("#ff8282"));
                sendSmsAgain.setTextColor(Color.parseColor("#ffffff"));
                sendSmsAgain.setClickable(true);
            }

        }
    };
    private ProgressBar tishiSmsBar;


    @Override
    protected void myOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.check_sms);
        init();
        // The handler must exist before the first post; starting the countdown here keeps resend
        // disabled for the first minute on the screen.
        handler = new Handler();
        handler.postDelayed(runnable, 1000);

    }

    @Override
    protected void onDestroy() {
        // Removing pending callbacks stops the self-reposting countdown from touching views after
        // the activity is destroyed.
        handler.removeCallbacks(runnable);
        super.onDestroy();
    }

    private void init() {
        tishiSmsBar = (ProgressBar) findViewById(R.id.tishi_sms_bar);
        final LinearLayout verson = (LinearLayout) findViewById(R.id.verson);
        final RelativeLayout checkRel = (RelativeLayout) findViewById(R.id.check_rela);
        // After every layout pass, compares the root view's height with this layout's height to
        // tell whether the keyboard is taking space.
        checkRel.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int rootViewHeight = checkRel.getRootView().getHeight();
                int currentHeight = checkRel.getHeight();
                int offsetHeight = rootViewHeight - currentHeight;
                if (offsetHeight > 100) {  //根据offsetHeight大小判断软键盘是否弹出
                    verson.setVisibility(View.GONE);
                    changeScrollView();
                } else {
                    verson.setVisibility(View.VISIBLE);
                }
            }
        });

        verson.setOnClickListener(this);
        sendSmsAgain = (TextView) findViewById(R.id.send_agin);
        sendSmsAgain.setOnClickListener(this);
        ImageButton checkSms = (ImageButton) findViewById(R.id.login_check_sms);
        checkSms.setOnClickListener(this);
        // Both values are sent with every check and resend request from this screen.
        loginName = getIntent().getStringExtra("user_name");
        imei = getIntent().getStringExtra("app_imei");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.send_agin:
                sendSms();
                sendSmsAgain.setBackgroundColor(Color.parseColor("#e5e5e5"));
                sendSmsAgain.setTextColor(Color.parseColor("#8c8c8c"));
                // Pending ticks are removed before reposting so that only one chain runs; two
                // chains would drop the count twice per second.
                countdown = 60;
                handler.removeCallbacks(runnable);
                handler.postDelayed(runnable, 1000);
                break;
            case R.id.login_check_sms:
                EditText sms = (EditText) findViewById(R.id.login_sms);
                String setSms = sms.getText().toString().trim();
                login(setSms);
                break;
            case R.id.verson:
                SetIngActivity.actionStart(this);
                break;
        }
    }

    /**
     * errcode 0 means success; any other value only shows the wrong-code message. A missing
     * required field such as app_secret or userSid throws JSONException, which is printed and
     * stops processing, while values saved before that point stay stored.
     */
    private void readJson(JSONObject json) {
        try {
            int errcode = json.getInt("errcode");
            if (errcode == 0) {
                //成功
                String loginTime = String.valueOf(System.currentTimeMillis());
                DButil dButil = new DButil();
                dButil.updateValue(this, "app_secret", json.getString("app_secret"));
                dButil.updateValue(this, "access_token", json.getString("access_token"));
                dButil.updateValue(this, "access_token_time", loginTime);
                dButil.updateValue(this, "login_time", loginTime);
                // companyName is optional and is stored as an empty string when absent.
                String comName = json.has("companyName") ? json.getString("companyName") : "";
                dButil.updateValue(this, "companyName", comName);
                dButil.updateValue(this, "user_name", loginName);
                dButil.updateValue(this, "user_sid", json.getString("userSid"));
                dButil.updateValue(this, "userGrade",json.getString("userGrade"));
                dButil.updateValue(this,"isBindMobile",json.getString("isBindMobile"));
                SharedPrefUtils.putString("version_code", VersionUtils.getVersion(this));
                SomeUtils.sendBindUserIQ(loginName, loginTime);
                SharedPreferences sharedPref = getSharedPreferences("LOGIN_TIME", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putLong("LOGIN_TIME", System.currentTimeMillis());
                // userStatus -22 opens RegisterActivity with the server's reason (or a default
                // message) and the user name; any other status continues by the mobile-binding
                // flag.
                int status = json.getInt("userStatus");
                if (status == -22) {
                    String showTime = json.has("reason") ? json.getString("reason") : "您的帐号状态还在审核中！请联系服务商或修改信息重新提交！";
                    Bundle bundle = new Bundle();
                    bundle.putString("reason", showTime);
                    bundle.putString("userName", loginName);
                    Intent intent = new Intent(this, RegisterActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    finish();
                } else {
                    // Reads back the value stored a few lines above, so it reflects this
                    // response's isBindMobile.
                    String isBindMobile = DButil.getValue(this, "isBindMobile");
                    if ("0".equals(isBindMobile)) {
                        //前往绑定手机页面 1:已绑定手机 ; 0:未绑定手机
                        Redirect.startBindMobile(this, "login");
                    } else if ("1".equals(isBindMobile)) {
                        editor.apply();
                        MainActivity.actionStart(CheckSmsActivity.this);

                    }
                    finish();
                }
            } else {
                TextView msgTv = (TextView) findViewById(R.id.sms_msg);
                msgTv.setText("验证码输入有误！");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends user_name, app_imei and sms_code through doRequestNonToken; the access token is only
     * saved in readJson after this request succeeds.
     */
    private void login(String sms_code) {
        UrlRequestManager requestManager = UrlRequestManager.Instance;
        String url = SomeUtils.getUrl(R.string.json_login) + "check_sms_code.json";
        UrlRequestBean urlBean = new UrlRequestBean(this, url, new UrlRequestBean.Options() {
            @Override
            public void beforeRequest() {
                tishiSmsBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onError() {
                tishiSmsBar.setVisibility(View.GONE);
            }

            @Override
            public void onGetData(JSONObject json) {
                tishiSmsBar.setVisibility(View.GONE);
                readJson(json);
            }
        });
        urlBean.addKeyValuePair("user_name", loginName);
        urlBean.addKeyValuePair("app_imei", imei);
        urlBean.addKeyValuePair("sms_code", sms_code);
        requestManager.addRequest(urlBean);
        requestManager.doRequestNonToken(urlBean);
    }

    /**
     * Asks the server to send a new code. All callbacks are empty, so nothing is shown on success
     * or failure, and the caller starts the countdown either way.
     */
    private void sendSms() {
        UrlRequestManager requestManager = UrlRequestManager.Instance;
        String url = SomeUtils.getUrl(R.string.json_login) + "send_sms_code.json";
        UrlRequestBean urlBean = new UrlRequestBean(this, url, new UrlRequestBean.Options() {
            @Override
            public void beforeRequest() {
            }

            @Override
            public void onError() {
            }

            @Override
            public void onGetData(JSONObject json) {
            }
        });
        urlBean.addKeyValuePair("user_name", loginName);
        urlBean.addKeyValuePair("app_imei", imei);
        requestManager.addRequest(urlBean);
        requestManager.doRequestNonToken(urlBean);
    }

    /**
     * Waits 300 ms before scrolling so the layout can settle after the keyboard appears;
     * ScrollView.scrollTo clamps to the content, so the view's own height scrolls as far down as
     * possible.
     */
    private void changeScrollView() {
        final ScrollView scrollView = (ScrollView) findViewById(R.id.check_scroll);
        MyHandler h = new MyHandler();
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollView.scrollTo(0, scrollView.getHeight());
            }
        }, 300);
    }

    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The first press, or any press more than 2000 ms after the last, shows a toast and
            // records the time; a second press within 2000 ms opens ExitActivity. Returning true
            // consumes the key, so default back handling never finishes the activity.
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                ExitActivity.actionStart(this);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Plain Handler subclass; changeScrollView uses it only to post the delayed scroll.
     */
    static class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
        }
    }
}
