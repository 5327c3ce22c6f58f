/*
 * Shows one score-based lottery wheel. onResume loads its details with a loading bar and a
 * tap-to-retry error panel, and the start button posts a draw to draw_score.json whose returned
 * angle sets where the wheel image stops. Both requests carry the lottery id from the launching
 * intent and go through the shared UrlRequestManager singleton. The countdown handle in runnable
 * is stopped on pause, stopped before each reload replaces it, and stopped when the user opens the
 * prize list.
 */
package com.example.hikvision.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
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

public class DrawDetail5Activity extends ActivityBase implements
		View.OnClickListener {
	/**
	 * tv_num and tv_scoreLimit show the num and scoreLimit values from the detail response.
	 */
	private TextView tv_result, tv_num, tv_scoreLimit, tv_start_time,
			tv_end_time, tv_title;
	private ImageView iv_draw_pic;

	private String id;

	private ImageView iv_start;
	@Override
	protected void myOnCreate(Bundle savedInstanceState) {

		setContentView(R.layout.draw_5);

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.draw_5, null);

		new TitleManager(this, TitleManager.NavType.normal, null, null).setText("抽奖");
		init();

	}
	private void init() {
		id = getIntent().getStringExtra("id");
		iv_start = (ImageView) findViewById(R.id.start);
		iv_start.setOnClickListener(this);
		tv_result = (TextView) findViewById(R.id.result);
		iv_draw_pic = (ImageView) findViewById(R.id.draw3_pic);
		tv_start_time = (TextView) findViewById(R.id.start_time);
		tv_end_time = (TextView) findViewById(R.id.end_time);
		tv_title = (TextView) findViewById(R.id.draw_title);
		tv_num = (TextView) findViewById(R.id.num);
		tv_scoreLimit = (TextView) findViewById(R.id.scoreLimit);
		findViewById(R.id.get_draw).setOnClickListener(this);
		
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Each resume reloads the screen, which also restarts a countdown cleared by the get_draw
		// click or stopped in onPause.
		loadData();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (runnable != null) {
			runnable.stop();
		}
	}

	/**
	 * Request state is shown through three views. beforeRequest shows the loading bar and hides
	 * the error panel and the start button. Success hides the bar and shows the button. onError
	 * hides the bar and shows the retry panel with a timeout toast. A login redirect only hides
	 * the bar.
	 */
	private void loadData() {
		final ProgressBar tishiBar=(ProgressBar) findViewById(R.id.loding_progress);
		final LinearLayout errMsg=(LinearLayout) findViewById(R.id.err_img_layout);
		// The retry listener is set again on each call and simply runs loadData once more.
		errMsg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				loadData();
				
			}
		});
		final ImageView iv = (ImageView) findViewById(R.id.start);
		UrlRequestManager requestManager = UrlRequestManager.Instance;
		String url = SomeUtils.getUrl(R.string.json_lottery) + "detail.json";
		UrlRequestBean urlbean = new UrlRequestBean(this, url,
				new UrlRequestBean.Options() {

					@Override
					public void onGetData(JSONObject json) {
						tishiBar.setVisibility(View.GONE);
						iv.setVisibility(View.VISIBLE);
						try {
							JSONObject jo =json.getJSONObject("data");
							// A prizeTitle means a prize is already won, so the prize label, the
							// result text and the button to the prize list are shown.
							if (jo.has("prizeTitle")) {
								findViewById(R.id.a3).setVisibility(View.VISIBLE);
								findViewById(R.id.result).setVisibility(View.VISIBLE);
								tv_result.setText(jo.getString("prizeTitle"));
								findViewById(R.id.get_draw).setVisibility(View.VISIBLE);
								
							}
							JSONObject jo1 = jo.getJSONObject("lottery");
								SomeUtils.setImageLoader2(iv_draw_pic, SomeUtils.getUrl(R.string.json_img_url)+ jo1.getString("dateDiskPicUrl"));
								tv_start_time.setText(jo1.getString("dateStartStr"));
								tv_title.setText(jo1.getString("title"));
								tv_end_time.setBackgroundResource(R.drawable.time_bg_list);
								// num is read from the data object itself, while scoreLimit comes
								// from the nested lottery object.
								tv_num.setText(jo.getString("num"));
								tv_scoreLimit.setText(jo1.getString("scoreLimit"));
								// The old countdown is stopped before a new one starts, so a
								// reload triggered by its own completion or by a resume never
								// leaves two timers writing to tv_end_time.
								if (runnable != null) {
									runnable.stop();
								}
								runnable= new TimerUtil().timeBegan(jo1.getLong("restSecondsEnd"), tv_end_time, new TimerUtil.onCompleteListener() {
									
									@Override
									public void onFinished() {
										loadData();
									}
								});
							
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onError() {
						tishiBar.setVisibility(View.GONE);
						errMsg.setVisibility(View.VISIBLE);
						Toast.makeText(DrawDetail5Activity.this, "网络连接超时",
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void beforeGOlogin() {
						tishiBar.setVisibility(View.GONE);
					}

					@Override
					public void beforeRequest() {
						tishiBar.setVisibility(View.VISIBLE);
						errMsg.setVisibility(View.GONE);

						iv.setVisibility(View.GONE);
					}

				});
		urlbean.addKeyValuePair("id",id);
		requestManager.addRequest(urlbean);
		requestManager.begin();
	}
	/**
	 * Declared here but shared by onPause, loadData and onClick as the single countdown handle.
	 */
	private TimerUtil.MyRunnable runnable;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.start:
			 startdraw();
			break;
		case R.id.get_draw:
			Intent intent=new Intent(this,MyPrizeActivity.class);
			startActivity(intent);
			// The countdown is stopped and its text cleared when leaving for the prize list;
			// onResume reloads and starts it again on return.
			runnable.stop();
			tv_end_time.setText("");
			break;
		default:
			break;
		}
	}
	/**
	 * Here the start button stays enabled during the request and is disabled only while the spin
	 * runs. A non-zero errcode just shows the server's errmsg.
	 */
	private void startdraw() {
		UrlRequestManager requestManager = UrlRequestManager.Instance;
		String url = SomeUtils.getUrl(R.string.json_lottery) + "draw_score.json";
		UrlRequestBean urlbean = new UrlRequestBean(this, url,
				new UrlRequestBean.Options() {

					@Override
					public void onGetData(JSONObject json) {
						try {
							if (json.getString("errcode").equals("0")) {
								Float angle = Float.valueOf(json.getString("angle"));
								final String prize=json.has("prize")?json.getString("prize"):"";
								final boolean isLose=json.has("lose")?json.getBoolean("lose"):false;
								// One decelerating spin covers a full turn plus the returned angle
								// over 1500 ms. For an angle of 90, the wheel turns 450 degrees
								// and rests a quarter turn round, held there by fillAfter.
								RotateAnimation animation1 = new RotateAnimation(0,
										360+angle,
										Animation.RELATIVE_TO_SELF, 0.5f,
										Animation.RELATIVE_TO_SELF, 0.5f);
								animation1.setDuration(1500);// 设置动画持续时间
								animation1.setInterpolator(new DecelerateInterpolator());
								animation1.setFillAfter(true);
								animation1.setAnimationListener(new Animation.AnimationListener() {
									
									@Override
									public void onAnimationStart(Animation animation) {
										iv_start.setEnabled(false);
										// The previous outcome is hidden when the spin starts, so
										// only the new result appears when it ends.
										findViewById(R.id.result).setVisibility(View.GONE);
										findViewById(R.id.a3).setVisibility(View.GONE);
										findViewById(R.id.sorry).setVisibility(View.GONE);
										findViewById(R.id.get_draw).setVisibility(View.GONE);
									}
									
									@Override
									public void onAnimationRepeat(Animation animation) {
										
									}
									
									@Override
									public void onAnimationEnd(Animation animation) {
										// A true lose flag shows the sorry view; otherwise the
										// prize text and the prize list button are shown. A
										// missing lose flag counts as a win, and a missing prize
										// shows as empty text.
										if (isLose) {
											findViewById(R.id.a3).setVisibility(View.GONE);
											 findViewById(R.id.sorry).setVisibility(View.VISIBLE);
										}else{
											findViewById(R.id.result).setVisibility(View.VISIBLE);
											findViewById(R.id.a3).setVisibility(View.VISIBLE);
											tv_result.setText(prize);
											findViewById(R.id.get_draw).setVisibility(View.VISIBLE);
										}
										
										iv_start.setEnabled(true);
									}
								});
								iv_start.startAnimation(animation1);




							} else {
								Toast.makeText(DrawDetail5Activity.this,
										json.getString("errmsg"),
										Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onError() {
						Toast.makeText(DrawDetail5Activity.this, "网络连接超时",
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void beforeGOlogin() {

					}

					@Override
					public void beforeRequest() {
					}

				});
		urlbean.addKeyValuePair("id",id);
		requestManager.addRequest(urlbean);
		requestManager.begin();
	}
}
