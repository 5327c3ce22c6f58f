/*
 * Shows one prize passed in the intent, lets the user claim it, and shows its task progress in a
 * bottom popup. onResume fills the labels and button state from the PrizeBean, and onClick sends
 * the two buttons to two request methods. Each method builds a UrlRequestBean whose callbacks
 * toggle a spinner and an error layout, queues it on the shared UrlRequestManager and starts it. A
 * successful claim disables the status button, and onResume reads that state back. The progress
 * popup dims the window to alpha 0.3 while it is open and sets it back to 1.0 when it is
 * dismissed.
 */
package com.example.hikvision.activitys;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.example.hikvision.R;
import com.example.hikvision.beans.PrizeBean;
import com.example.hikvision.beans.UrlRequestBean;
import com.example.hikvision.beans.UrlRequestBean.Options;
import com.example.hikvision.manager.TitleManager;
import com.example.hikvision.manager.UrlRequestManager;
import com.example.hikvision.ui.TextProgressBar;
import com.example.hikvision.utils.SomeUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class AllDrawDetailActivity extends ActivityBase implements
		OnClickListener {
	/**
	 * Prize read from the "prize" intent extra in init; onResume and both requests dereference it
	 * and its record, so the extra must be present.
	 */
	private PrizeBean pb;
	private TextView tv_name, tv_price, tv_month, tv_rate, tv_time;
	private Button bt_status;
	private PopupWindow popupwindow;

	@Override
	protected void myOnCreate(Bundle savedInstanceState) {
		// The content view must be set before TitleManager and init, because both look up views in
		// it.
		setContentView(R.layout.draw_detail1);
		LayoutInflater inflater=(LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View item=inflater.inflate(R.layout.draw_detail1, null);

		TitleManager titlemanager = new TitleManager(this,
				TitleManager.NavType.productDetail, null, null);
		titlemanager.setText("我的奖品");
		init();
	}

	private void init() {
		pb=(PrizeBean)getIntent().getSerializableExtra("prize");
		tv_name=(TextView)findViewById(R.id.name);
		tv_price=(TextView)findViewById(R.id.price);
		tv_month=(TextView)findViewById(R.id.month);
		tv_rate=(TextView)findViewById(R.id.rate);
		tv_time=(TextView)findViewById(R.id.time);
		bt_status=(Button)findViewById(R.id.status);

		// Both clickable views go to onClick, which tells them apart by id.
		findViewById(R.id.task_progress).setOnClickListener(this);
		bt_status.setOnClickListener(this);
	}
	/**
	 * Posts the record id to receive.json. An errcode of "0" confirms the claim; any other code
	 * shows the server's errmsg as a toast. A missing field is only logged.
	 */
	private void GetPrize(){
		final ProgressBar tishiBar=(ProgressBar)findViewById(R.id.tishi_bar);
		final LinearLayout errMsg=(LinearLayout)findViewById(R.id.err_msg);
		UrlRequestManager requestManager=UrlRequestManager.Instance;
		String url=SomeUtils.getUrl(R.string.json_prizes) + "receive.json";
		UrlRequestBean urlbean=new UrlRequestBean(AllDrawDetailActivity.this, url,new Options() {
			@Override
			public void beforeRequest() {
				errMsg.setVisibility(View.GONE);
				tishiBar.setVisibility(View.VISIBLE);
			}    
			@Override
			public void onError() {
				tishiBar.setVisibility(View.GONE);
				errMsg.setVisibility(View.VISIBLE);
			}
			@Override
			public void onGetData(JSONObject json) {
				tishiBar.setVisibility(View.GONE);
				try {
					if(json.getString("errcode").equals("0")){
						Toast.makeText(AllDrawDetailActivity.this, "领奖成功",Toast.LENGTH_SHORT).show();
						bt_status.setText("已领奖");
						// onResume checks this disabled state, so after a successful claim the
						// button stays claimed even if the bean's status is still "0".
						bt_status.setEnabled(false);
					}else{
						Toast.makeText(AllDrawDetailActivity.this, json.getString("errmsg"),Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		urlbean.addKeyValuePair("recordId", pb.getRecord().getId());
		requestManager.addRequest(urlbean);
		// The request must be queued before begin is called, or begin has nothing to send.
		requestManager.begin();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Both flags arrive as strings, so only the exact text "true" shows the progress entry.
		if(pb.getHasProgress().equals("true")){
			findViewById(R.id.task_progress).setVisibility(View.VISIBLE);
		}
		// Only lottery type "0" shows the month and rate rows and their titles.
		if(!pb.getLotteryType().equals("0")){

		}else{
			findViewById(R.id.line1).setVisibility(View.VISIBLE);
			findViewById(R.id.line2).setVisibility(View.VISIBLE);
			findViewById(R.id.month_layout).setVisibility(View.VISIBLE);
			tv_month.setText(pb.getDatePrizeTitle());
			findViewById(R.id.rate_layout).setVisibility(View.VISIBLE);
			tv_rate.setText(pb.getRatePrizeTitle());

		}
		// Shows "领奖" only while the record status is "0" and no claim in this screen has disabled
		// the button; in every other case the button is locked as claimed.
		if(pb.getRecord().getStatus().equals("0") && bt_status.isEnabled()){
			bt_status.setText("领奖");
		}else{
			bt_status.setText("已领奖");
			bt_status.setEnabled(false);
		}
		tv_name.setText(pb.getLotteryTitle());
		// The amount string is shown after a yuan sign, so "50" appears as "￥50".
		tv_price.setText("￥"+pb.getRecord().getAmount());
		tv_time.setText(pb.getCreateDateStr());
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.task_progress:
			GetTaskProgress();
			break;
		case R.id.status:
			GetPrize();
			break;
		}
	}
	/**
	 * Requests get_progress.json for the record id. On errcode "0" it fills up to four progress
	 * bars from the "data" object, then opens them in a popup. Each bar is shown only when its
	 * flag is "true".
	 */
	private void GetTaskProgress(){
		final ProgressBar tishiBar=(ProgressBar)findViewById(R.id.tishi_bar);
		final LinearLayout errMsg=(LinearLayout)findViewById(R.id.err_msg);
		UrlRequestManager requestManager=UrlRequestManager.Instance;
		String url=SomeUtils.getUrl(R.string.json_prizes) + "get_progress.json";
		UrlRequestBean urlbean=new UrlRequestBean(AllDrawDetailActivity.this, url,new Options() {
			@Override
			public void beforeRequest() {
				errMsg.setVisibility(View.GONE);
				tishiBar.setVisibility(View.VISIBLE);
			}    
			@Override
			public void onError() {
				tishiBar.setVisibility(View.GONE);
				errMsg.setVisibility(View.VISIBLE);
			}
			@Override
			public void onGetData(JSONObject json) {
				tishiBar.setVisibility(View.GONE);
				try {
					if(json.getString("errcode").equals("0")){
						WindowManager.LayoutParams lp = getWindow().getAttributes();
						// Dims the activity behind the popup; the dismiss listener below restores
						// full opacity.
						lp.alpha =0.3f;
						getWindow().setAttributes(lp);
						LayoutInflater inflater=(LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						final View view=inflater.inflate(R.layout.myprize_progress, null);
						TextProgressBar bar1 = (TextProgressBar)view.findViewById(R.id.prgeressbar1);
						TextProgressBar bar2 = (TextProgressBar)view.findViewById(R.id.prgeressbar2);
						TextProgressBar bar3 = (TextProgressBar)view.findViewById(R.id.prgeressbar3);
						TextProgressBar bar4 = (TextProgressBar)view.findViewById(R.id.prgeressbar4);
						JSONObject jo=json.getJSONObject("data");

						if(jo.getString("deliveryBar").equals("true")){
							view.findViewById(R.id.layout_3).setVisibility(View.VISIBLE);
							// Rates are integer strings, so "45" sets the bar to 45.
							bar3.setProgress(Integer.parseInt(jo.getString("deliveryRate")));				
							bar3.setText(jo.getString("deliveryAmount"), jo.getString("amountNeed"));
						}
						if(jo.getString("deliveryPartBar").equals("true")){
							view.findViewById(R.id.layout_4).setVisibility(View.VISIBLE);
							bar4.setProgress(Integer.parseInt(jo.getString("deliveryRatePart")));				
							bar4.setText(jo.getString("deliveryAmountPart"), jo.getString("amountNeedPart"));
						}
						if(jo.getString("orderBar").equals("true")){
							view.findViewById(R.id.layout_1).setVisibility(View.VISIBLE);
							bar1.setProgress(Integer.parseInt(jo.getString("orderRate")));				
							bar1.setText(jo.getString("orderAmount"), jo.getString("amountNeed"));
						}
						if (jo.getString("orderAmountPart").equals("true")) {
							view.findViewById(R.id.layout_2).setVisibility(View.VISIBLE);
							bar2.setProgress(Integer.parseInt(jo.getString("orderRatePart")));				
							bar2.setText(jo.getString("orderAmountPart"), jo.getString("amountNeedPart"));
						}
						// Created focusable, so the popup takes touch and key events before the
						// activity does.
						popupwindow = new PopupWindow(view, LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, true);
						popupwindow.showAtLocation((View) findViewById(R.id.main), Gravity.BOTTOM, 0, 0);
						popupwindow.setOnDismissListener(new OnDismissListener() {		
							@Override
							public void onDismiss() {
								WindowManager.LayoutParams lp = getWindow().getAttributes();
								lp.alpha =1.0f;
								getWindow().setAttributes(lp);
							}
						});
						// Dismissing here also runs the listener above, which restores the window
						// alpha.
						view.findViewById(R.id.delete).setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								popupwindow.dismiss();
							}
						});
						view.setOnTouchListener(new OnTouchListener() {
							@SuppressLint("ClickableViewAccessibility")
							@Override
							public boolean onTouch(View v, MotionEvent event) {
								int height = view.findViewById(R.id.a1).getTop();    
								int y=(int) event.getY();
								// A tap released above the popup content closes it
								if(event.getAction()==MotionEvent.ACTION_UP){
									if(y<height){
										popupwindow.dismiss();
									}
								}                  
								// Returning true consumes every touch on the popup root, so no
								// touch reaches the views behind it.
								return true;
							}
						});


					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		urlbean.addKeyValuePair("id", pb.getRecord().getId());
		requestManager.addRequest(urlbean);
		requestManager.begin();
	}


}
