/*
 * Shows one sales lead in detail: the lead passed in the intent supplies the id, the detail is
 * fetched through UrlRequestManager, and the parsed fields fill the text views. myOnCreate must
 * read the intent before the request, which sends the lead's id, and must bind the views before
 * the reply arrives, since readSaleDetailJson writes to them. A progress bar shows while loading,
 * and an error layout replaces it on failure; tapping that layout repeats the whole request.
 */
package com.example.hikvision.huhq.salemsg;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.trinea.android.common.util.ToastUtils;

import com.example.hikvision.R;
import com.example.hikvision.activitys.ActivityBase;
import com.example.hikvision.beans.SaleMessageBean;
import com.example.hikvision.beans.UrlRequestBean;
import com.example.hikvision.manager.TitleManager;
import com.example.hikvision.manager.UrlRequestManager;
import com.example.hikvision.utils.SomeUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class SaleMessageDetailActivity extends ActivityBase {

    private TextView mMsgTitle;
    private TextView mMsgTime;
    private TextView mCompleteTime;
    private TextView mSaleContent;
    private TextView mMsgCall;

    private SaleMessageBean saleMessageBean;

    @Override
    protected void myOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.sale_message_detail);
        resolveIntent();
        initTitle();
        initView();
        getSaleDetailData();
    }

    private void resolveIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            // Expects a bundle extra sale_item_detail holding the lead under sale_message_bean;
            // only its id is used here.
            saleMessageBean = (SaleMessageBean) intent.getBundleExtra("sale_item_detail").getSerializable("sale_message_bean");
        }
    }

    private void initTitle() {
        titleManager = new TitleManager(SaleMessageDetailActivity.this, TitleManager.NavType.newsList, null, null);
        titleManager.setText("销售线索");
    }

    private void initView() {
        mMsgTitle = (TextView) findViewById(R.id.msg_title);
        mMsgTime = (TextView) findViewById(R.id.msg_time);
        mSaleContent = (TextView) findViewById(R.id.sale_content_detail);
        mCompleteTime = (TextView) findViewById(R.id.complete_time);
        mMsgCall = (TextView) findViewById(R.id.msg_call);
    }

    public void getSaleDetailData() {
        final ProgressBar tishiBar = (ProgressBar) findViewById(R.id.loding_progress);
        final LinearLayout errMsg = (LinearLayout) findViewById(R.id.err_img_layout);
        // Retry just calls this method again, which builds and queues a fresh request with the
        // same id.
        errMsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getSaleDetailData();
            }
        });
        final UrlRequestManager requestManager = UrlRequestManager.Instance;
        // The detail endpoint is the lead list url resource with detail.json appended.
        String url = SomeUtils.getUrl(R.string.json_sale_message_list) + "detail.json";
        final UrlRequestBean urlbean = new UrlRequestBean(SaleMessageDetailActivity.this, url, new UrlRequestBean.Options() {

            // The spinner and the error view swap: before the request the spinner shows and the
            // error view hides, and on error it is the reverse.
            @Override
            public void beforeRequest() {
                tishiBar.setVisibility(View.VISIBLE);
                errMsg.setVisibility(View.GONE);
            }

            @Override
            public void onError() {
                tishiBar.setVisibility(View.GONE);
                errMsg.setVisibility(View.VISIBLE);
            }

            // When the request turns to login, only the spinner is hidden and the error view stays
            // as it was.
            @Override
            public void beforeGOlogin() {
                tishiBar.setVisibility(View.GONE);
            }

            @Override
            public void onGetData(JSONObject s) {
                tishiBar.setVisibility(View.GONE);
                readSaleDetailJson(s);
            }
        });

        // Sends the lead id as the request parameter, queues the request and starts the manager.
        urlbean.addKeyValuePair("id", String.valueOf(saleMessageBean.getId()));
        requestManager.addRequest(urlbean);
        requestManager.begin();
    }

    private void readSaleDetailJson(JSONObject s) {
        try {
            // An errcode of "0" marks success; any other code shows the server's errmsg as a toast
            // and leaves the views untouched.
            if (s.getString("errcode").equals("0")) {
                JSONObject jsonObject = s.getJSONObject("leadOrderDetail");
                // Builds a fresh bean from leadOrderDetail instead of updating the one from the
                // intent, and only some of its fields reach the screen.
                SaleMessageBean saleMessage = new SaleMessageBean();
                saleMessage.setContent(jsonObject.getString("content"));
                saleMessage.setCreateDateStr(jsonObject.getString("createDateStr"));
                saleMessage.setGmtModifyStr(jsonObject.getString("gmtModifyStr"));
                saleMessage.setId(jsonObject.getInt("id"));
                saleMessage.setLeadId(jsonObject.getString("leadId"));
                saleMessage.setStatus(jsonObject.getInt("status"));
                saleMessage.setSummary(jsonObject.getString("summary"));
                saleMessage.setTelephone(jsonObject.getString("telephone"));

                mMsgTime.setText(saleMessage.getCreateDateStr());
                mMsgTitle.setText("销售线索 : " + saleMessage.getLeadId());
                // The creation date fills both the time line and the labelled creation time line.
                mCompleteTime.setText("创建时间 : " + saleMessage.getCreateDateStr());
                mSaleContent.setText(saleMessage.getContent());
                mMsgCall.setText("请拨打:" + saleMessage.getTelephone());
            } else {
                ToastUtils.show(SaleMessageDetailActivity.this, s.getString("errmsg"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
