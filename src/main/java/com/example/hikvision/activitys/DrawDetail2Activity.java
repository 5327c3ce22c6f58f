/*
 * Runs a two-stage spinning lottery for the lottery id in the Intent. Each resume requests
 * detail.json and shows the date-disk picture, title, start time, a countdown and any prize titles
 * already won, keeping the rate-disk picture URL for later. Tapping the start image posts
 * draw_month.json while tyepe is 1, or draw_rate.json once it is 2. Each successful response gives
 * an angle that the image spins to over 1.5 seconds before the result appears. After a month draw
 * without "again", the dialog's "是" button swaps in the rate-disk picture and sets tyepe to 2, so
 * the next tap draws the rate prize, shown beside monthprize.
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
import com.example.hikvision.utils.DialogDiy;
import com.example.hikvision.utils.SomeUtils;
import com.example.hikvision.utils.TimerUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/*
 *摇奖型发起抽奖
 */
public class DrawDetail2Activity extends ActivityBase implements
		View.OnClickListener {

	/**
	 * id comes from the Intent; num and numused come from each successful LoadData for the task
	 * screen; monthprize is kept by the month draw so the rate draw can show both prizes;
	 * rateDiskPicUrl is stored by LoadData for the dialog that switches disks.
	 */
	private String id, num, numused,monthprize,rateDiskPicUrl;

	/**
	 * Chooses which draw a tap on the start image sends. init resets it to 1, and only the month
	 * draw's dialog sets it to 2. Because it is static, the value belongs to the class rather than
	 * to one screen.
	 */
	private static int tyepe;  //1为月度 2为比例

	private TextView tv_title, tv_start_time, tv_end_time, tv_num, tv_result,
			tv_scoreLimit;
	private ImageView iv_draw_pic, iv_start;
	

	private List<BarBean> barlist = new ArrayList<>();

	private TimerUtil.MyRunnable runnable;

	@Override
	protected void myOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.draw_2);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.draw_2, null);
		new TitleManager(DrawDetail2Activity.this, TitleManager.NavType.normal, null,
				null).setText("抽奖");
		init();
	}

	private void init() {
		// Resetting tyepe on every creation makes each new screen begin with the month draw.
		tyepe = 1;
		id = getIntent().getStringExtra("id");
		iv_start = (ImageView) findViewById(R.id.start);
		iv_start.setOnClickListener(this);
		tv_result = (TextView) findViewById(R.id.result);
		iv_draw_pic = (ImageView) findViewById(R.id.draw_pic);
		tv_start_time = (TextView) findViewById(R.id.start_time);
		tv_end_time = (TextView) findViewById(R.id.end_time);
		tv_title = (TextView) findViewById(R.id.draw_title);

		findViewById(R.id.task_progress).setOnClickListener(this);
		findViewById(R.id.get_draw).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on resume refreshes the prize titles and counts after returning from the prize
		// or task screens, and restarts the countdown that onPause stopped.
		LoadData();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (runnable != null) {
			runnable.stop();
		}
	}

	/**
	 * Fetches the lottery detail. The start image is hidden while the request runs and shown again
	 * only when data arrives, so a draw cannot begin before the screen is filled. Tapping the
	 * error layout retries the request.
	 */
	private void LoadData() {
		// 读取图片时的转圈
		final ProgressBar tishiBar = (ProgressBar) findViewById(R.id.loding_progress);
		// 错误信息的 layout
		final LinearLayout errMsg = (LinearLayout) findViewById(R.id.err_img_layout);
		errMsg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LoadData();
			}
		});
		final ImageView iv = (ImageView) findViewById(R.id.start);
		UrlRequestManager requestManager = UrlRequestManager.Instance;
		String url = SomeUtils.getUrl(R.string.json_lottery) + "detail.json";
		UrlRequestBean urlbean = new UrlRequestBean(DrawDetail2Activity.this,
				url, new UrlRequestBean.Options() {

					@Override
					public void beforeRequest() {
						tishiBar.setVisibility(View.VISIBLE);
						errMsg.setVisibility(View.GONE);
						iv.setVisibility(View.GONE);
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
						iv.setVisibility(View.VISIBLE);
						try {
							JSONObject jo = json.getJSONObject("data");
							// With both titles present, they are shown joined by a comma together
							// with the get_draw button. With only one present, optString gives ""
							// for the missing one, so the text reads "title," or ",title" and
							// get_draw keeps its current visibility. With neither, the result
							// views are left as they were.
							if (jo.has("datePrizeTitle")
									&& jo.has("ratePrizeTitle")) {
								findViewById(R.id.a3).setVisibility(View.VISIBLE);
								findViewById(R.id.result).setVisibility(
										View.VISIBLE);
								findViewById(R.id.get_draw).setVisibility(
										View.VISIBLE);
								tv_result.setText(jo.getString("datePrizeTitle")
										+ ","
										+ jo.getString("ratePrizeTitle"));
							} else if (jo.has("datePrizeTitle")
									|| jo.has("ratePrizeTitle")) {
								findViewById(R.id.a3).setVisibility(View.VISIBLE);
								findViewById(R.id.result).setVisibility(
										View.VISIBLE);
								tv_result.setText(jo.optString("datePrizeTitle")
										+ ","
										+ jo.optString("ratePrizeTitle"));
							}
							num = jo.getString("num");
							numused = jo.getString("numUsed");
							JSONObject jo1 = jo.getJSONObject("lottery");
							// The task progress entry is offered only when isFrontTask is "1".
							if (jo1.getString("isFrontTask").equals("1")) {
								findViewById(R.id.task_progress).setVisibility(
										View.VISIBLE);
							} else {
								findViewById(R.id.task_progress).setVisibility(
										View.GONE);
							}
							//找到比例图片地址
							rateDiskPicUrl = jo1.getString("rateDiskPicUrl");
							// The date disk is shown first; the rate-disk URL is applied only
							// after the month draw's dialog is accepted.
							SomeUtils.setImageLoader2(iv_draw_pic, SomeUtils
									.getUrl(R.string.json_img_url)
									+ jo1.getString("dateDiskPicUrl"));
							tv_start_time.setText(jo1.getString("dateStartStr"));
							tv_title.setText(jo1.getString("title"));
							tv_end_time.setBackgroundResource(R.drawable.time_bg_list);
							TimerUtil timerUtil = new TimerUtil();
							// The timer is kept so that the next load and onPause stop it. When it
							// finishes, LoadData runs again.
							if (runnable != null) {
								runnable.stop();
							}
							runnable = timerUtil.timeBegan(jo1.getLong("restSecondsEnd"),
									tv_end_time, new TimerUtil.onCompleteListener() {
										@Override
										public void onFinished() {
											LoadData();
										}
									});
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
		urlbean.addKeyValuePair("id", id);
		requestManager.addRequest(urlbean);
		requestManager.begin();
	}

	public class BarBean {

		private String amount, amountNeed, rate, title;

		public String getAmount() {
			return amount;
		}

		public void setAmount(String amount) {
			this.amount = amount;
		}

		public String getAmountNeed() {
			return amountNeed;
		}

		public void setAmountNeed(String amountNeed) {
			this.amountNeed = amountNeed;
		}

		public String getRate() {
			return rate;
		}

		public void setRate(String rate) {
			this.rate = rate;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		// 任务进度
		case R.id.task_progress:
			Intent intent1 = new Intent(DrawDetail2Activity.this,
					GetTaskProgressActivity.class);
			intent1.putExtra("id", id);
			intent1.putExtra("num", num);
			intent1.putExtra("numused", numused);
			startActivity(intent1);
			break;

		// tyepe selects the month or the rate draw; any other value sends nothing.
		case R.id.start:
			Log.d("test", String.valueOf(tyepe));
			if (tyepe == 1) {
				startmonthdraw();
			} else if (tyepe == 2) {
				startratedraw();
			}
			break;

		case R.id.get_draw:
			Intent intent = new Intent(DrawDetail2Activity.this,
					MyPrizeActivity.class);
			startActivity(intent);
			break;
		}

	}

	/**
	 * 发起抽奖，月度抽奖，摇奖型，如果抽到日月度奖品，要去再抽取比例奖品
	 * */
	private void startmonthdraw() {
		// The start image is disabled from the request until the response is handled. It is
		// re-enabled on a network error, on a non-zero errcode, or when the spin ends, so taps
		// cannot start a second draw while one is pending.
		UrlRequestManager requestManager = UrlRequestManager.Instance;
		String url = SomeUtils.getUrl(R.string.json_lottery) + "draw_month.json";
		UrlRequestBean urlbean = new UrlRequestBean(DrawDetail2Activity.this,
				url, new UrlRequestBean.Options() {

					@Override
					public void beforeRequest() {
						iv_start.setEnabled(false);
					}

					@Override
					public void onError() {
						Toast.makeText(DrawDetail2Activity.this, "网络连接超时",
								Toast.LENGTH_SHORT).show();
						iv_start.setEnabled(true);
					}

					@Override
					public void beforeGOlogin() {

					}

					@Override
					public void onGetData(final JSONObject json) {
						try {
							// Only errcode "0" starts a spin. The angle, the optional prize and
							// the optional again flag are read first so that the animation
							// listener can use them; prize defaults to "" and again to false when
							// absent.
							if (json.getString("errcode").equals("0")) {
								// 旋转到奖品的角度
								Float angle = Float.valueOf(json
										.getString("angle"));
								// 奖品
								
								monthprize = json.has("prize") ? json
										.getString("prize") : "";
								// 是否再抽一次
								final boolean again = json.has("again")
										&& json.getBoolean("again");
								// 设置旋转
								RotateAnimation an = new RotateAnimation(0,
										(360 + angle), RotateAnimation.RELATIVE_TO_SELF,
										0.5f, RotateAnimation.RELATIVE_TO_SELF,
										0.5f);
								// 设置动画持续时间
								an.setDuration(1500);
								// The rotation goes from 0 to 360 + angle degrees around the
								// image's center, so an angle of 90 makes one full turn plus a
								// quarter. It slows toward the end, and fill-after holds the image
								// at its final angle.
								an.setInterpolator(new DecelerateInterpolator());
								// 动画执行完后是否停留在执行完的状态
								an.setFillAfter(true);

								// 设置动画完成回调接口
								an.setAnimationListener(new Animation.AnimationListener() {
									@Override
									public void onAnimationStart(
											Animation animation) {
										// The previous result views and the get_draw button are
										// hidden while the disk spins.
										findViewById(R.id.result).setVisibility(
												View.GONE);
										findViewById(R.id.a3).setVisibility(View.GONE);
										findViewById(R.id.get_draw)
												.setVisibility(View.GONE);
									}

									@Override
									public void onAnimationRepeat(
											Animation animation) {

									}

									@Override
									public void onAnimationEnd(
											Animation animation) {
										iv_start.setEnabled(true);
										// Without again, the month prize is displayed and a dialog
										// offers the rate draw. With again, the server's againmsg
										// is shown as a toast and tyepe stays 1, so the next tap
										// draws the month prize again.
										if (!again) {
											findViewById(R.id.result)
													.setVisibility(
															View.VISIBLE);
											findViewById(R.id.a3).setVisibility(View.VISIBLE);
											tv_result.setText(monthprize);
											
											DialogDiy dd = new DialogDiy();
											dd.showNormalDialog(
													DrawDetail2Activity.this,
													"请继续抽取比例", "是", "否",
													new DialogDiy.MyDialogOnClickListener() {
														@Override
														public void onClick(View v) {
															// Accepting loads the rate-disk picture into
															// iv_draw_pic and sets tyepe to 2, so the next tap
															// calls startratedraw; declining leaves tyepe at 1.
															SomeUtils.setImageLoader(iv_draw_pic, SomeUtils.getUrl(R.string.json_img_url)+rateDiskPicUrl);
															tyepe = 2;
														
														}
													},
													new DialogDiy.MyDialogOnClickListener() {

														@Override
														public void onClick(
																View v) {

														}

													});
										} else {
											try {
												Toast.makeText(
														DrawDetail2Activity.this,
														(json.getString("againmsg")),
														Toast.LENGTH_SHORT)
														.show();
											} catch (JSONException e) {
												e.printStackTrace();
											}

										}

									}
								});
								// 设置动画
								iv_start.startAnimation(an);
							} else {
								// The server refused the draw, so the start image is re-enabled
								// and errmsg is shown.
								iv_start.setEnabled(true);
								Toast.makeText(DrawDetail2Activity.this,
										(json.getString("errmsg")),
										Toast.LENGTH_SHORT).show();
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

	/**
	 * 发起抽奖，比例抽奖，摇奖型
	 * */
	public void startratedraw() {
		// Follows the same request and spin flow as startmonthdraw against draw_rate.json, but
		// keeps the earlier result views visible during the spin. tyepe is not reset here, so
		// later taps keep drawing the rate prize until init runs again.
		UrlRequestManager requestManager = UrlRequestManager.Instance;
		String url = SomeUtils.getUrl(R.string.json_lottery) + "draw_rate.json";
		UrlRequestBean urlbean = new UrlRequestBean(DrawDetail2Activity.this,
				url, new UrlRequestBean.Options() {

					@Override
					public void beforeRequest() {
						iv_start.setEnabled(false);
					}

					@Override
					public void onError() {
						Toast.makeText(DrawDetail2Activity.this, "网络连接超时",
								Toast.LENGTH_SHORT).show();
						iv_start.setEnabled(true);
					}

					@Override
					public void beforeGOlogin() {
						
					}

					@Override
					public void onGetData(JSONObject json) {
						try {
							if (json.getString("errcode").equals("0")) {

								// 旋转到奖品的角度
								Float angle = Float.valueOf(json
										.getString("angle"));
								// 奖品
								final String prize = json.has("prize") ? json
										.getString("prize") : "";
								// 是否再抽一次
								final boolean again = json.has("again")
										&& json.getBoolean("again");
								// 设置旋转
								RotateAnimation an = new RotateAnimation(0,
										(360 + angle), RotateAnimation.RELATIVE_TO_SELF,
										0.5f, RotateAnimation.RELATIVE_TO_SELF,
										0.5f);
								// 设置动画持续时间
								an.setDuration(1500);
								an.setInterpolator(new DecelerateInterpolator());
								// 动画执行完后是否停留在执行完的状态
								an.setFillAfter(true);
								// 设置动画完成回调接口
								an.setAnimationListener(new Animation.AnimationListener() {
									@Override
									public void onAnimationStart(
											Animation animation) {
									}

									@Override
									public void onAnimationRepeat(
											Animation animation) {

									}

									@Override
									public void onAnimationEnd(
											Animation animation) {
										iv_start.setEnabled(true);
										// The result line joins the stored monthprize and this
										// prize with a comma; for example, a month prize "A" and a
										// rate prize "B" give "A,B". get_draw then appears so the
										// prizes can be viewed.
										tv_result.setText(monthprize
												+ ","
												+ prize);
										findViewById(R.id.get_draw).setVisibility(View.VISIBLE);
									}
								});
								// 设置动画
								iv_start.startAnimation(an);
							} else {
								iv_start.setEnabled(true);
								Toast.makeText(DrawDetail2Activity.this,
										(json.getString("errmsg")),
										Toast.LENGTH_SHORT).show();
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
