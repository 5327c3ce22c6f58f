/*
 * Personal-center screen: it sets up a personal-center title bar, routes all shortcut buttons and
 * rows to one click handler that opens order, invoice, rebate, prize and profile screens, and
 * reloads the user's profile from the server each time it resumes. loadData queues a request to
 * the user info endpoint, and its callback fills name, score, rank, avatar and an optional payment
 * amount. The callback uses the avatar view that init stores, and init runs in myOnCreate before
 * the first onResume. toSetting, the TitleManager.SettingEvent callback, opens the settings
 * screen.
 */
package com.example.hikvision.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.hikvision.R;
import com.example.hikvision.beans.UrlRequestBean;
import com.example.hikvision.manager.TitleManager;
import com.example.hikvision.manager.UrlRequestManager;
import com.example.hikvision.ui.RoundImageView;
import com.example.hikvision.utils.SomeUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class CenterActivity extends ActivityBase implements View.OnClickListener, TitleManager.SettingEvent {
    private RoundImageView iv_tou;
    /**
     * Kept as a field so onResume can refresh the message count for the personal-center nav type.
     */
    private TitleManager titleManager;

    @Override
    protected void myOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.center);
        titleManager = new TitleManager(this, TitleManager.NavType.personalCenter, null, null);
        titleManager.setText("我的星辰");
        init();
    }

    /**
     * Runs on every onResume, so the profile is fetched again whenever the screen returns to the
     * front. The views are final locals so the anonymous callbacks can use them. The progress bar
     * is shown in beforeRequest and hidden on each of the three outcomes: error, redirect to
     * login, and data.
     */
    protected void loadData() {
        final TextView userName = (TextView) findViewById(R.id.user_name);
        final TextView userScore = (TextView)findViewById(R.id.hkb_num);
        final TextView userRank = (TextView)findViewById(R.id.pm_num);
        final LinearLayout payamountll = (LinearLayout)findViewById(R.id.pay_amount_ll);
        final ProgressBar tishi_bar = (ProgressBar) findViewById(R.id.tishi_bar);
        UrlRequestManager requestManager = UrlRequestManager.Instance;
        String url = SomeUtils.getUrl(R.string.json_user) + "info.json";
        UrlRequestBean urlBean = new UrlRequestBean(this, url, new UrlRequestBean.Options() {
            @Override
            public void beforeRequest() {
                tishi_bar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onError() {
                tishi_bar.setVisibility(View.GONE);
            }

            @Override
            public void beforeGOlogin(){
                tishi_bar.setVisibility(View.GONE);
            }

            @Override
            public void onGetData(JSONObject json) {
                tishi_bar.setVisibility(View.GONE);
                try {
                    userName.setText(json.getString("name"));
                    // score is optional and becomes an empty string when absent; for {"score":
                    // 120} the text is "120". name and rank use getString, so a missing one throws
                    // JSONException and the remaining updates are skipped.
                    String score = json.has("score") ? String.valueOf(json.getInt("score")) : "";
                    userScore.setText(score);
                    userRank.setText(json.getString("rank"));
                    // The avatarUrl value from the response is appended to the image base URL from
                    // R.string.json_img_url.
                    SomeUtils.setImageLoader3(iv_tou, SomeUtils.getUrl(R.string.json_img_url) + json.getString("avatarUrl"));
                    // The payment row is set on every load, so it is hidden again if a later
                    // response lacks amountPay.
                    if (json.has("amountPay")){
                        payamountll.setVisibility(View.VISIBLE);
                        TextView tv = (TextView)findViewById(R.id.pay_amount);
                        tv.setText(json.getString("amountPay"));
                    }else{
                        payamountll.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        requestManager.addRequest(urlBean);
        requestManager.begin();

    }

    /**
     * Registers this activity as the listener for the five order-status buttons, the invoice,
     * rebate and prize rows, the order row and the personal-information area; onClick tells them
     * apart by view id.
     */
    protected void init() {
        ImageButton btndqz = (ImageButton) findViewById(R.id.signature);
        ImageButton btndtj = (ImageButton) findViewById(R.id.submit);
        ImageButton btndfh = (ImageButton) findViewById(R.id.audit);
        ImageButton btnyjh = (ImageButton) findViewById(R.id.deliver);
        ImageButton btntk = (ImageButton) findViewById(R.id.more);
        RelativeLayout myfp = (RelativeLayout) findViewById(R.id.wdfp);
        RelativeLayout myfl = (RelativeLayout) findViewById(R.id.wdfl);
        RelativeLayout myjp = (RelativeLayout) findViewById(R.id.wdjp);
        LinearLayout mydd = (LinearLayout) findViewById(R.id.wddd);

        // 待签章 签章
        btndqz.setOnClickListener(this);
        btndtj.setOnClickListener(this);
        btndfh.setOnClickListener(this);
        btnyjh.setOnClickListener(this);
        btntk.setOnClickListener(this);
        myfp.setOnClickListener(this);
        myfl.setOnClickListener(this);
        myjp.setOnClickListener(this);
        mydd.setOnClickListener(this);
        //点击个人信息
        findViewById(R.id.my_information).setOnClickListener(this);

        // Stored as a field because the callback in loadData loads the avatar into it.
        iv_tou =(RoundImageView)findViewById(R.id.id_img11);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // No load happens in myOnCreate, so the first fetch after creation also comes through
        // here.
        loadData();
        if (titleManager != null)
            titleManager.getMessageNum(TitleManager.NavType.personalCenter);
    }

    @Override
    public void onClick(View v) {
        // The four status buttons (signature, submit, audit, deliver) pass a status label under
        // "btnName" to OrderActivity; the my-orders row and the more button open it without that
        // extra.
        switch (v.getId()) {
            //点击个人信息
            case R.id.my_information:
            {
                Intent intent = new Intent(this, PersonalDataActivity.class);
                startActivity(intent);
                break;
            }
            // 我的订单
            case R.id.wddd:
            {
                Intent intent = new Intent(this, OrderActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.signature:
            {
                Intent intent = new Intent();
                intent.putExtra("btnName", "待签章");
                intent.setClass(this, OrderActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.submit:
            {
                Intent intent = new Intent();
                intent.putExtra("btnName", "待提交");
                intent.setClass(this, OrderActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.audit:
            {
                Intent intent = new Intent();
                intent.putExtra("btnName", "待发货");
                intent.setClass(this, OrderActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.deliver:
            {
                Intent intent = new Intent(this, OrderActivity.class);
                intent.putExtra("btnName", "已发货");
                startActivity(intent);
                break;
            }
            case R.id.more:
            {
                Intent intent = new Intent(this, OrderActivity.class);
                startActivity(intent);
                break;
            }
            // 我的发票
            case R.id.wdfp:
            {
                Intent intent = new Intent(this, InvoiceActivity.class);
                startActivity(intent);
                break;
            }
            //我的返利
            case R.id.wdfl:
            {
                Intent intent = new Intent(this, RebateActivity.class);
                startActivity(intent);
                break;
            }
            // 我的奖品
            case R.id.wdjp:
            {
                Intent intent = new Intent(this, MyPrizeActivity.class);
                startActivity(intent);
                break;
            }
        }
    }

    /**
     * Opens the personal settings screen when the title bar's setting event fires.
     */
    @Override
    public void toSetting() {
        Intent intent = new Intent(this, PersonalSettingActivity.class);
        startActivity(intent);
    }
}
