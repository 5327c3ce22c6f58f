/*
 * Shows one amount-based lottery wheel. onResume loads its details (title, image, start time,
 * countdown to the end, any prize already won), and the start button posts a draw whose returned
 * angle decides where the wheel image stops. Both requests go through the shared UrlRequestManager
 * singleton with the lottery id from the launching intent, and their Options callbacks drive the
 * view state. The countdown handle in runnable is stopped by onPause and replaced by loadData, so
 * only one countdown ticks at a time. The draw counts from the detail response are forwarded to
 * the task progress screen.
 */
package com.example.hikvision.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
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

public class DrawDetail4Activity extends ActivityBase implements
		View.OnClickListener {
	private TextView tv_result,  tv_start_time, tv_end_time,tv_title;
	private ImageView iv_draw_pic;

	private String id;

	private ImageView iv_start;
	/**
	 * Total draw count from the last detail response, kept as the server's string and passed on to
	 * the task progress screen; null until a load succeeds.
	 */
	private String num;
	/**
	 * Used draw count from the same response, passed along with num.
	 */
	private String numused;
	/**
	 * Handle to the running end-time countdown, kept so it can be stopped on pause and before a
	 * reload starts a new one.
	 */
	private TimerUtil.MyRunnable runnable;
	@Override
	protected void myOnCreate(Bundle savedInstanceState) {

		setContentView(R.layout.draw_4);

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.draw_4, null);

		new TitleManager(this, TitleManager.NavType.normal, null, null).setText("抽奖");
		init();

	}
	private void init() {
		// The lottery id is sent with both the detail request and the draw request, so this screen
		// must be started with an "id" extra.
		id = getIntent().getStringExtra("id");
		iv_start = (ImageView) findViewById(R.id.start);
		iv_start.setOnClickListener(this);
		tv_result = (TextView) findViewById(R.id.result);
		iv_draw_pic = (ImageView) findViewById(R.id.draw3_pic);
		tv_start_time = (TextView) findViewById(R.id.start_time);
		tv_end_time = (TextView) findViewById(R.id.end_time);
		tv_title = (TextView) findViewById(R.id.draw_title);
		findViewById(R.id.task_progress).setOnClickListener(this);
		findViewById(R.id.get_draw).setOnClickListener(this);
		
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on every resume refreshes the counts and the prize after returning from the
		// task progress or prize screens, and restarts the countdown that onPause stopped.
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
	 * The start button is hidden before the request and shown again when data arrives or the
	 * request fails. When the
	 * countdown finishes, the screen reloads itself.
	 */
	private void loadData() {
		final ImageView iv = (ImageView) findViewById(R.id.start);
		// The request is queued on the shared manager and is only sent when begin() is called
		// below.
		UrlRequestManager requestManager = UrlRequestManager.Instance;
		String url = SomeUtils.getUrl(R.string.json_lottery) + "detail.json";
		UrlRequestBean urlbean = new UrlRequestBean(this, url,
				new UrlRequestBean.Options() {

					@Override
					public void onGetData(JSONObject json) {
						iv.setVisibility(View.VISIBLE);
						try {
							JSONObject jo =json.getJSONObject("data");
							 num = jo.getString("num");
							 numused = jo.getString("numUsed");
							// A prizeTitle in the response means a prize is already won, so the
							// prize row and the button leading to the prize list are shown.
							if (jo.has("prizeTitle")) {
								findViewById(R.id.a3).setVisibility(View.VISIBLE);
								tv_result.setText(jo.getString("prizeTitle"));
								findViewById(R.id.get_draw).setVisibility(View.VISIBLE);
							}
							JSONObject jo1 = jo.getJSONObject("lottery");
							// Only the exact string "1" shows the task progress entry; any other
							// value hides it.
							if(jo1.getString("isFrontTask").equals("1")){
								findViewById(R.id.task_progress).setVisibility(View.VISIBLE);
							}else{
								findViewById(R.id.task_progress).setVisibility(View.GONE);
							}
								// The wheel image URL is the configured image base followed by the
								// relative dateDiskPicUrl path.
								SomeUtils.setImageLoader2(iv_draw_pic, SomeUtils.getUrl(R.string.json_img_url)+ jo1.getString("dateDiskPicUrl"));
								tv_start_time.setText(jo1.getString("dateStartStr"));
								tv_title.setText(jo1.getString("title"));
								tv_end_time.setBackgroundResource(R.drawable.time_bg_list);
								TimerUtil timer = new TimerUtil();
								// restSecondsEnd is read as a long and handed to TimerUtil as the
								// remaining seconds. When the countdown completes, it triggers a
								// fresh load. The previous countdown is stopped first.
								if (runnable != null) {
									runnable.stop();
								}
								runnable = timer.timeBegan(jo1.getLong("restSecondsEnd"), tv_end_time, new TimerUtil.onCompleteListener() {
									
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
						iv.setVisibility(View.VISIBLE);
					}

					@Override
					public void beforeGOlogin() {

					}

					@Override
					public void beforeRequest() {

						iv.setVisibility(View.GONE);
					}

				});
		urlbean.addKeyValuePair("id",id);
		requestManager.addRequest(urlbean);
		requestManager.begin();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.task_progress:
			Intent intent = new Intent(this, GetTaskProgressActivity.class);
			intent.putExtra("id", id);
			intent.putExtra("num", num);
			intent.putExtra("numused", numused);
			startActivity(intent);
			break;
		case R.id.start:
			startdraw();
			break;
		case R.id.get_draw:
			Intent intent1 = new Intent(this, MyPrizeActivity.class);
			startActivity(intent1);
			break;
		default:
			break;
		}
	}
	/**
	 * Posts a draw to draw_amount.json and animates the result. The start button is disabled from
	 * beforeRequest until the final spin ends, and it is re-enabled on every failure path: a
	 * non-zero errcode, a JSON error, a network error or a redirect to login.
	 */
	private void startdraw() {
		UrlRequestManager requestManager = UrlRequestManager.Instance;
		String url = SomeUtils.getUrl(R.string.json_lottery) + "draw_amount.json";
		UrlRequestBean urlbean = new UrlRequestBean(this, url,
				new UrlRequestBean.Options() {

					@Override
					public void onGetData(JSONObject json) {
						try {
							if (json.getString("errcode").equals("0")) {
								Log.d("test", num+"-"+numused);
								RotateAnimation animation1 = new RotateAnimation(0, 360,
										Animation.RELATIVE_TO_SELF, 0.5f,
										Animation.RELATIVE_TO_SELF, 0.5f);
								animation1.setDuration(300);// 设置动画持续时间
								// A repeat count of 1 plays the 300 ms full turn twice, so the
								// wheel makes two linear turns in 600 ms before it slows down.
								animation1.setRepeatCount(1);// 设置重复次数
								animation1.setInterpolator(new LinearInterpolator());// 匀速
								// angle, prize and isLose are final so the nested listeners can
								// read them. A missing prize becomes an empty string, and a
								// missing lose flag counts as a win.
								final Float angle = Float.valueOf(json.getString("angle"));
								final String prize=json.has("prize")?json.getString("prize"):"";
								final boolean isLose=json.has("lose")?json.getBoolean("lose"):false;
								animation1.setAnimationListener(new Animation.AnimationListener() {
									
									@Override
									public void onAnimationStart(Animation animation) {
										iv_start.setEnabled(false);
									}
									
									@Override
									public void onAnimationRepeat(Animation animation) {
										
									}
									
									// 匀速转完后，再减速转到服务器返回的角度
									@Override
									public void onAnimationEnd(Animation animation) {
										// The second spin starts at 0, which looks the same as the
										// 360 where the first one stopped, then decelerates to the
										// server's angle over 800 ms. For an angle of 135, the
										// wheel ends a little over a third of a turn round.
										RotateAnimation animation1 = new RotateAnimation(0, angle,
												Animation.RELATIVE_TO_SELF, 0.5f,
												Animation.RELATIVE_TO_SELF, 0.5f);
										animation1.setDuration(800);// 设置动画持续时间
										animation1.setInterpolator(new DecelerateInterpolator());
										// fillAfter keeps the wheel at the landing angle instead
										// of snapping back to 0 when the animation ends.
										animation1.setFillAfter(true);
										animation1.setAnimationListener(new Animation.AnimationListener() {
											
											@Override
											public void onAnimationStart(Animation animation) {
											}
											
											@Override
											public void onAnimationRepeat(Animation animation) {
												
											}
											
											@Override
											public void onAnimationEnd(Animation animation) {
												if (isLose) {
													 tv_result.setText("抱歉，并没有抽中");
												}else{
													findViewById(R.id.a3).setVisibility(View.VISIBLE);
													tv_result.setText(prize);
													findViewById(R.id.get_draw).setVisibility(View.VISIBLE);
												}
												
												// The button is re-enabled only after the outcome is
												// shown, so a new draw can't start while the wheel
												// is still turning.
												iv_start.setEnabled(true);
											}
										});
										iv_start.startAnimation(animation1);
									}
								});
								iv_start.startAnimation(animation1);




							} else {
								iv_start.setEnabled(true);
								Toast.makeText(DrawDetail4Activity.this,
										json.getString("errmsg"),
										Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							iv_start.setEnabled(true);
							e.printStackTrace();
						}
					}

					@Override
					public void onError() {
						iv_start.setEnabled(true);
						Toast.makeText(DrawDetail4Activity.this, "网络连接超时",
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void beforeGOlogin() {
						iv_start.setEnabled(true);
					}

					@Override
					public void beforeRequest() {
						iv_start.setEnabled(false);

					}

				});
		urlbean.addKeyValuePair("id",id);
		requestManager.addRequest(urlbean);
		requestManager.begin();
	}
}
