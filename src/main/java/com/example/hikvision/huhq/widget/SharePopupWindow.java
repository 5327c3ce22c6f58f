/*
 * Wraps a bottom-anchored PopupWindow that offers four share targets and hands the chosen one to
 * the one-key share dialog. The constructor resolves the anchor view, initialises the share SDK,
 * inflates the layout and builds the popup, then binds the four text views to this listener. show
 * places the popup at the bottom of the anchor. Tapping a target calls doShare with that
 * platform's name and then dismisses the popup, while tapping the free area only dismisses it.
 * setBaseShareContent must supply content before any target is tapped, because doShare reads every
 * field from it.
 */
package com.example.hikvision.huhq.widget;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;
import cn.trinea.android.common.util.StringUtils;

import com.example.hikvision.R;
import com.example.hikvision.huhq.cn.sharesdk.BaseShareContent;
import com.example.hikvision.huhq.cn.sharesdk.onekeyshare.OnekeyShare;
import com.example.hikvision.utils.SomeUtils;

public class SharePopupWindow implements View.OnClickListener {

    private Activity activity;
    private TextView tvWX;
    private TextView tvTimeline;
    private TextView tvQQ;
    private TextView tvQQZone;
    private PopupWindow popupWindow;
    private View popupView;
    private View parent;

    public BaseShareContent getBaseShareContent() {
        return baseShareContent;
    }

    public void setBaseShareContent(BaseShareContent baseShareContent) {
        this.baseShareContent = baseShareContent;
    }

    private BaseShareContent baseShareContent;

    public SharePopupWindow(Activity activity, View parent) {
        this.activity = activity;
        // With no parent given, the activity's R.id.main view becomes the anchor, so an activity
        // without that id has to pass its own parent.
        if (parent == null) {
            this.parent = activity.findViewById(R.id.main);
        } else {
            this.parent = parent;
        }
        init();
        initView();
    }

    private void init() {
        ShareSDK.initSDK(activity);
        // Called here only for its effect on the app.png asset; nothing it produces is kept.
        SomeUtils.getFileFromAsset("app.png", activity);

        popupView = LayoutInflater.from(activity).inflate(R.layout.share_popup, null);

        LinearLayout mShare = (LinearLayout) popupView.findViewById(R.id.ll_share);
        RelativeLayout mFree = (RelativeLayout) popupView.findViewById(R.id.rl_free);


        // The fade and the slide-in play together on the share panel as soon as it is inflated,
        // not when show is called.
        AnimationSet animSet = new AnimationSet(false);
        Animation anim = AnimationUtils.loadAnimation(activity, R.animator.fade_in);
        animSet.addAnimation(anim);

        anim = AnimationUtils.loadAnimation(activity, R.animator.down_in);
        animSet.addAnimation(anim);
        mShare.startAnimation(animSet);

        // Full width, with height wrapping the content, so the popup sits as a strip along the
        // bottom of the anchor.
        popupWindow = new PopupWindow(popupView,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // A background is set so that, together with focusable and outsideTouchable, a touch
        // outside the popup dismisses it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });

        // The free area around the share panel closes the popup without sharing.
        mFree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
            }
        });

    }

    private void initView() {
        tvWX = (TextView) popupView.findViewById(R.id.tv_weixin);
        tvTimeline = (TextView) popupView.findViewById(R.id.tv_timeline);
        tvQQ = (TextView) popupView.findViewById(R.id.tv_qq);
        tvQQZone = (TextView) popupView.findViewById(R.id.tv_qq_zone);
        tvWX.setOnClickListener(this);
        tvTimeline.setOnClickListener(this);
        tvQQ.setOnClickListener(this);
        tvQQZone.setOnClickListener(this);
    }

    public void show() {
        popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        popupWindow.update();
    }



    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Each branch shares first and then dismisses; a view id not listed here does nothing.
        switch (id) {
            case R.id.tv_weixin:
                doShare(baseShareContent, Wechat.NAME);
                popupWindow.dismiss();
                break;
            case R.id.tv_timeline:

                doShare(baseShareContent, WechatMoments.NAME);
                popupWindow.dismiss();
                break;
            case R.id.tv_qq:
                doShare(baseShareContent, QQ.NAME);
                popupWindow.dismiss();
                break;
            case R.id.tv_qq_zone:
                doShare(baseShareContent, QZone.NAME);
                popupWindow.dismiss();
                break;
        }
    }

    private void doShare(BaseShareContent baseShareContent, String platform) {

        OnekeyShare oks = new OnekeyShare();
        oks.disableSSOWhenAuthorize();

        oks.setTitle(baseShareContent.getTitle());  //分享标题
        // titleUrl是标题的网络链接
        oks.setTitleUrl(baseShareContent.getTitleUrl());
        //text是分享文本
        oks.setText(baseShareContent.getText());
        // An empty remote image URI selects the local image path; otherwise the URL is used even
        // if a path is also set. For example, an imageUri of "" with an imagePath of
        // "/sdcard/a.png" shares that file.
        if (StringUtils.isEmpty(baseShareContent.getImageUri())) {
            String imagePath = baseShareContent.getImagePath();
            oks.setImagePath(imagePath);
        } else {
            oks.setImageUrl(baseShareContent.getImageUri());
        }


        oks.setUrl(baseShareContent.getUrl());
        // comment是我对这条分享的评论
        oks.setComment(baseShareContent.getComment());
        // site是分享此内容的网站名称
        oks.setSite(baseShareContent.getSite());
        // siteUrl是分享此内容的网站地址
        oks.setSiteUrl(baseShareContent.getSiteUrl());
        // An empty platform leaves the platform unset; the four callers in onClick each pass a
        // platform name.
        if (!StringUtils.isEmpty(platform)) {
            oks.setPlatform(platform);
        }

        oks.show(activity);
    }

    public void dismiss() {
        popupWindow.dismiss();
    }
}
