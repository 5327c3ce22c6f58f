/*
 * Shows one lottery's detail screen. Each time the activity resumes, it requests detail.json for
 * the lottery id passed in the Intent. It fills in the title, start time, picture and the
 * available and used counts, then starts a countdown in the end-time view. The claim button stays
 * disabled until a successful load reports a positive num, and tapping it posts
 * receive_month_award.json. loadData, onPause and the navigation clicks all work on the one
 * countdown runnable, stopping it before they replace it or leave; when it finishes, loadData runs
 * again.
 */
package com.example.hikvision.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.example.hikvision.R;
import com.example.hikvision.beans.UrlRequestBean;
import com.example.hikvision.manager.TitleManager;
import com.example.hikvision.manager.UrlRequestManager;
import com.example.hikvision.utils.SomeUtils;
import com.example.hikvision.utils.TimerUtil;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 抽奖详情页
 */
public class DrawDetail1Activity extends ActivityBase implements View.OnClickListener {

	/**
	 * id comes from the Intent in init; num and numused are set by each successful loadData and
	 * stay null until then, and all three are passed as extras to GetTaskProgressActivity.
	 */
	private String id, num, numused;
	
	private TextView tv_title, tv_start_time, tv_end_time;
	
	private ImageView iv_draw_pic,iv_get_prize;

	/**
	 * Held so that the countdown can be stopped before a new one starts, and when the screen
	 * pauses or navigates away.
	 */
	private TimerUtil.MyRunnable runnable;

	@Override
	protected void myOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.draw_1);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.draw_1, null);

		new TitleManager(this, TitleManager.NavType.normal, null,
				null).setText("抽奖");
		// init must run after setContentView so that findViewById can find the views of draw_1.
		init();
	}

	private void init() {
		id = getIntent().getStringExtra("id");
		iv_draw_pic = (ImageView) findViewById(R.id.draw_pic);
		tv_start_time = (TextView) findViewById(R.id.start_time);
		tv_end_time = (TextView) findViewById(R.id.end_time);
		iv_get_prize = (ImageView) findViewById(R.id.get_prize);
		tv_title = (TextView) findViewById(R.id.draw_title) ;
		iv_get_prize.setOnClickListener(this);
		// The claim button starts disabled so it cannot be tapped before loadData knows how many
		// draws are available.
		iv_get_prize.setEnabled(false);
		findViewById(R.id.task_progress).setOnClickListener(this);
		findViewById(R.id.my_prize).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on every resume refreshes the counts after returning from another screen and
		// restarts the countdown that onPause or a navigation click stopped.
		loadData();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (runnable != null) {
			runnable.stop();
		}
	}

	private void loadData() {
		final TextView tv_num = (TextView) findViewById(R.id.num);
		final TextView tv_numused = (TextView) findViewById(R.id.numused);
		// 读取图片时的转圈
		final ProgressBar tishiBar = (ProgressBar) findViewById(R.id.loding_progress);
		// 错误信息的 layout
		final LinearLayout errMsg = (LinearLayout) findViewById(R.id.err_img_layout);
		// Tapping the error layout repeats the same detail request, and beforeRequest hides the
		// layout again.
		errMsg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadData();
			}
		});
		UrlRequestManager requestManager = UrlRequestManager.Instance;
		String url = SomeUtils.getUrl(R.string.json_lottery) + "detail.json";
		UrlRequestBean urlbean = new UrlRequestBean(DrawDetail1Activity.this, url,
				new UrlRequestBean.Options() {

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

					@Override
					public void beforeGOlogin() {
						tishiBar.setVisibility(View.GONE);
					}

					@Override
					public void onGetData(JSONObject json) {
						tishiBar.setVisibility(View.GONE);
						try {
							// Only errcode "0" updates the screen; any other code leaves the
							// previous values in place with the spinner hidden.
							if (json.getString("errcode").equals("0")) {

								JSONObject jo1 = json.getJSONObject("data");
								num = jo1.getString("num");
								numused = jo1.getString("numUsed");
								tv_num.setText(num);
								tv_numused.setText(numused);
								// num is parsed as an int here, so "3" enables the claim button
								// with the active background and "0" disables it and clears that
								// background.
								if(Integer.parseInt(num) > 0){
									findViewById(R.id.get_prize).setBackgroundResource(R.drawable.get_prize1);
									iv_get_prize.setEnabled(true);
								} else {
									iv_get_prize.setBackgroundResource(0);
									iv_get_prize.setEnabled(false);
								}
								JSONObject jo = json.getJSONObject("data").getJSONObject(
										"lottery");
								SomeUtils.setImageLoader(iv_draw_pic, SomeUtils.getUrl(R.string.json_img_url)
										+ jo.getString("picUrl"));
								tv_start_time.setText(jo.getString("dateStartStr"));
								tv_end_time.setBackgroundResource(R.drawable.time_bg_list);
								tv_title.setText(jo.getString("title"));
								// Stopping the previous runnable keeps a single countdown writing
								// to tv_end_time when a reload happens through the error layout or
								// the timer's own completion.
								if (runnable != null) {
									runnable.stop();
								}
								// restSecondsEnd is handed to TimerUtil with tv_end_time as its
								// display, and onFinished reloads the detail so the screen catches
								// up once the countdown ends.
								runnable = new TimerUtil().timeBegan(
										jo.getLong("restSecondsEnd"), tv_end_time,
										new TimerUtil.onCompleteListener() {
											@Override
											public void onFinished() {
												loadData();
											}
										});
								findViewById(R.id.task_progress).setVisibility(View.VISIBLE);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
		urlbean.addKeyValuePair("id", id);
		requestManager.addRequest(urlbean);
		requestManager.begin();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		// 领取奖励按钮
		case R.id.get_prize:
			GetPrize();
			break;
		// 我的奖品按钮
		case R.id.my_prize:
			// The countdown is stopped and its text cleared before leaving; onResume later reloads
			// and starts a fresh one.
			if (runnable != null) {
				runnable.stop();
			}
			tv_end_time.setText("");
			Intent intent = new Intent(DrawDetail1Activity.this,MyPrizeActivity.class);
			startActivity(intent);
			break;
		// 任务进度按钮
		case R.id.task_progress:
			if (runnable != null) {
				runnable.stop();
			}
			tv_end_time.setText("");
			Intent intent1 = new Intent(DrawDetail1Activity.this,
					GetTaskProgressActivity.class);
			intent1.putExtra("id", id);
			intent1.putExtra("num", num);
			intent1.putExtra("numused", numused);
			startActivity(intent1);
			break;
		}
	}

	/**
	 * Posts the claim for this lottery id. A non-zero errcode shows the server's errmsg as a
	 * toast, and errcode "0" changes nothing on screen. If the request fails, the error layout
	 * that appears still carries loadData's retry listener, so tapping it reloads the detail
	 * rather than repeating the claim.
	 */
	private void GetPrize() {
		// 读取图片时的转圈
		final ProgressBar tishiBar = (ProgressBar) findViewById(R.id.loding_progress);
		// 错误信息的 layout
		final LinearLayout errMsg = (LinearLayout) findViewById(R.id.err_img_layout);
		UrlRequestManager requestManager = UrlRequestManager.Instance;
		String url = SomeUtils.getUrl(R.string.json_lottery) + "receive_month_award.json";
		UrlRequestBean urlbean = new UrlRequestBean(DrawDetail1Activity.this, url,new UrlRequestBean.Options() {
					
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

					@Override
					public void beforeGOlogin() {
						tishiBar.setVisibility(View.GONE);
					}

					@Override
					public void onGetData(JSONObject json) {
						tishiBar.setVisibility(View.GONE);
						try {
							if (!json.getString("errcode").equals("0")) {
								Toast.makeText(DrawDetail1Activity.this,json.getString("errmsg"),Toast.LENGTH_SHORT).show();
							} 
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
		urlbean.addKeyValuePair("id", id);
		requestManager.addRequest(urlbean);
		requestManager.begin();

	}

}
