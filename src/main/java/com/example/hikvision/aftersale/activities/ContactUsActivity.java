/*
 * Shows after-sale contact details fetched once from the server: a QR code with its description,
 * an account id, a phone number, an email address and an online-service address. onResume starts
 * the request only on its first call. The request callbacks toggle a loading view, swap between
 * the contact container and a prompt view, and fill the text views from the response's "data"
 * object. Clicks on the phone, email and online rows read those text views back and hand the
 * values to Redirect, so they act on whatever the last response wrote. A long press on the QR
 * image renders it to a bitmap and passes it to RecognitionManager for decoding.
 */
package com.example.hikvision.aftersale.activities;

import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.hikvision.R;
import com.example.hikvision.activitys.ActivityBase;
import com.example.hikvision.aftersale.utils.Constants;
import com.example.hikvision.aftersale.utils.Redirect;
import com.example.hikvision.aftersale.utils.URLs;
import com.example.hikvision.beans.UrlRequestBean;
import com.example.hikvision.db.DButil;
import com.example.hikvision.huhq.cn.sharesdk.BaseShareContent;
import com.example.hikvision.manager.MyApplication;
import com.example.hikvision.manager.TitleManager;
import com.example.hikvision.manager.UrlRequestManager;
import com.example.hikvision.zxing.recog.RecognitionManager;

import org.json.JSONObject;

/**
 * 联系我们 activity
 */
public class ContactUsActivity extends ActivityBase implements View.OnClickListener{
	private TextView mTvWxAccount; 				// 微信号
	private TextView mTvQrDesc; 				// 二维码描述
	private ImageView mIvQrCode;				// 二维码图像
	private RelativeLayout mRtServiceTel; 		// 售后专线
	private RelativeLayout mRtServiceEmail; 	// 售后邮箱
	private RelativeLayout mRtServiceOnline; 	// 在线客服
	private TextView mTvServiceTel; 
	private TextView mTvServiceEmail;
	private TextView mTvOnlineUrl;
	private RecognitionManager mRecogManager;
	private View mContactUsContainer;
	private View mLoadingView = null;
	private View mPromptView = null;
	private static final String XiaoNengUrl = "http://robot.example/robot/mobileRobot.html?sysNum=YOUR_SYS_NUM";
	/**
	 * Starts true and is cleared on the first onResume, so coming back to this screen later does
	 * not fetch again; a new instance of the activity starts over with true.
	 */
	private boolean onResume = true; // 保证只在第一次 onResume 时请求
	
	@Override
	protected void myOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.contact_us_view);
		initHeader();
		initView();
		initData();
		initListener();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (onResume) { // 保证只在第一次 onResume 时请求
			onResume = false;
			contactUsQuery();
		}
	}
	
	/**
	 * 从后台获取客服信息
	 */
	private void contactUsQuery() {
		UrlRequestManager urlRequestManager = UrlRequestManager.Instance;
		String url = URLs.getContactUsUrls();
		// beforeRequest shows the loading view. onError and onGetData both hide it before showing
		// either the prompt or the contact details.
		UrlRequestBean req = new UrlRequestBean(this, url, new UrlRequestBean.Options() {

			@Override
			public void beforeRequest() {
				showLoading();
			}

			@Override
			public void onError() {
				hideLoading();
				showPrompt();
			}

			@Override
			public void onGetData(JSONObject data) {
				hideLoading();
				JSONObject contact = data.optJSONObject("data");
				// A response without a "data" object is handled like a failure and shows the
				// prompt. Fields missing inside "data" become empty text, because optString
				// returns an empty string for them.
				if (contact == null) {
					showPrompt();
					return;
				}
				mTvQrDesc.setText(contact.optString("qrcodeDescription"));
				mTvWxAccount.setText(contact.optString("weixin"));
				mTvServiceTel.setText(contact.optString("tel"));
				mTvServiceEmail.setText(contact.optString("email"));
				mTvOnlineUrl.setText(contact.optString("online"));
				showContact();
			}});
		MyApplication mApp = MyApplication.getInstance();
		int versionCode = mApp.getPackageInfo().versionCode;
		mApp.getModel();
		DButil.getValue(this, "user_name");
		// The request is registered with the manager first and then sent through
		// doRequestNonToken.
		urlRequestManager.addRequest(req);
		urlRequestManager.doRequestNonToken(req);
	}

	private void initHeader() {
		titleManager = new TitleManager(this, TitleManager.NavType.contactUs1, null, null);
		titleManager.setText(getString(R.string.contact_us));
		BaseShareContent content = new BaseShareContent();
		content.setTitle(getString(R.string.app_name));
		content.setText("快来邀请您的朋友一起使用吧");
		content.setUrl("www.zhihu.com");
		titleManager.setBaseShareContent(content);
	}

	private void initView() {
		mTvQrDesc = (TextView)findViewById(R.id.qrcode_description);
		mIvQrCode = (ImageView)findViewById(R.id.qrcode_img);
		
		mTvWxAccount = (TextView)findViewById(R.id.service_weixin_id);
		mTvServiceEmail = (TextView)findViewById(R.id.service_email_value);
		mTvServiceTel = (TextView)findViewById(R.id.service_tel_value);
		mTvOnlineUrl = (TextView)findViewById(R.id.service_online_value);
		mRtServiceTel = (RelativeLayout)findViewById(R.id.service_tel_container);
		mRtServiceEmail = (RelativeLayout)findViewById(R.id.service_email_container);
		mRtServiceOnline = (RelativeLayout)findViewById(R.id.service_online_container);
		mContactUsContainer = findViewById(R.id.contact_us_container);
		
		mLoadingView = findViewById(R.id.loading_for_view_ll);
		mPromptView = findViewById(R.id.prompt_for_view_ll);
	}

	private void initData() {
		// Makes the hardware volume keys adjust the music stream while this activity is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		mRecogManager = new RecognitionManager(this) { // 识别二维码
			@Override
			public void decodeSuccess(String data, Bitmap bitmap) {
				super.decodeSuccess(data, bitmap);
			}
			
			@Override
			public void decodeFailed() {
				super.decodeFailed();
			}
		};
	}
	
	private void initListener() {
		mRtServiceEmail.setOnClickListener(this);
		mRtServiceTel.setOnClickListener(this);
		mRtServiceOnline.setOnClickListener(this);
		
		mIvQrCode.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// A long press reads the QR code shown (识别二维码).
				mRecogManager.decode(convertViewToBitmap(mIvQrCode));
				return true;
			}
		});
	}

	/**
	 * Measures the view with unspecified size specs, then reads its drawing cache. The returned
	 * bitmap is the view's own cache bitmap, not a separate copy.
	 */
	private Bitmap convertViewToBitmap(View view) {
		view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		view.buildDrawingCache();
		Bitmap bitmap = view.getDrawingCache();
		return bitmap;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onClick(View v) {
		 switch (v.getId()) {
		case R.id.service_tel_container: // 打电话
			// The number dialled is the text last written by onGetData; before a response arrives,
			// it is the layout's initial text.
			Redirect.startCallPhone(this, mTvServiceTel.getText().toString());
			break;
		case R.id.service_email_container:
			Redirect.startSendEmail(this, mTvServiceEmail.getText().toString());
			break;
		case R.id.service_online_container: // 在线客服
			Bundle bundle = new Bundle();
			// The online-service address comes from the "online" field of the response, not from a
			// fixed URL.
			bundle.putString(Constants.Bundle.WEBVIEW_URL, mTvOnlineUrl.getText().toString());
			bundle.putString(Constants.Bundle.WEBVIEW_TITLE, "在线客服");
			Redirect.startWebView(this, bundle);
			break;

		default:
			break;
		}
	}
	
	private void hideLoading() {
		mLoadingView.setVisibility(View.GONE);
	}
	private void showLoading() {
		mLoadingView.setVisibility(View.VISIBLE);
	}
	
	private void showContact() {
		mContactUsContainer.setVisibility(View.VISIBLE);
		mPromptView.setVisibility(View.GONE);
	}
	/**
	 * Used on request errors and on a response that lacks "data". It hides the contact container
	 * so the empty or earlier field values are not displayed.
	 */
	private void showPrompt() {
		mContactUsContainer.setVisibility(View.GONE);
		mPromptView.setVisibility(View.VISIBLE);
	}
}
