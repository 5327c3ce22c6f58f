/*
 * Runs a timed shake game for the event whose id arrives in the intent. loadData fetches
 * detail.json, and readJson picks the screen state from restSecondsStart, restSecondsEnd, isTry
 * and canShake, with a countdown that reloads everything when it expires. When shaking is open,
 * canShake() arms a button that hands the accelerometer listener to TimerUtil.mShakeTime; detected
 * shakes go through MyHandle, which bumps shakeCount and mirrors it into static zhongjie. A per-id
 * raw count lives in the "shakeCount" SharedPreferences string: commitUserName seeds it, the
 * home-key receiver writes it, and the commit button reads it back, halves it and submits it.
 */
package com.example.hikvision.activitys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.hikvision.R;
import com.example.hikvision.beans.UrlRequestBean;
import com.example.hikvision.db.DButil;
import com.example.hikvision.manager.TitleManager;
import com.example.hikvision.manager.UrlRequestManager;
import com.example.hikvision.utils.DialogDiy;
import com.example.hikvision.utils.LogContent;
import com.example.hikvision.utils.PlayMusic;
import com.example.hikvision.utils.SomeUtils;
import com.example.hikvision.utils.TimerUtil;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class TestSensorActivity extends ActivityBase implements View.OnClickListener {

	/**
	 * Message code that the sensor listener posts to MyHandle for each detected shake.
	 */
	private static final int SENSOR_SHAKE = 10;
	private SensorManager sensorManager;

	private String id;

	private RelativeLayout readyBeganShake;
	private TextView residueTime;
	private TextView mShakeCount;
	/**
	 * Static mirror of shakeCount. It is reset by onResume, initstate and canShake, and
	 * overwritten by the stored count when the commit button is tapped.
	 */
	public static int zhongjie = 0;

	/**
	 * Seconds a shake round lasts, copied from shakeSeconds in readJson and snapshotted by
	 * canShake().
	 */
	private long last = 0;

	private RelativeLayout dialog;
	private TextView hd;
	private TextView hdHkb;
	private TextView resultNum;
	private Vibrator vibrator;

	private ImageButton resultBtn;
	private TextView commitResult;
	private PlayMusic playMusic;

	/**
	 * Set true in onStop and false in onResume and initstate, so it is true while the screen is
	 * not visible.
	 */
	public static boolean IS_STOP = false;

	/**
	 * Time of the last initstate() call; passed to TimerUtil.mShakeTime when a round starts.
	 */
	public static long IS_STOP_TIME = 0;

	/**
	 * True when the armed round is a trial. The home-key receiver never stores counts from trial
	 * rounds.
	 */
	private boolean istry;
	/**
	 * False only when the detail status is -1; decides whether readShakeResultJson shows a score
	 * or a waiting message.
	 */
	private boolean isAward = false;
	private TextView canShake;
	private TextView endCanShake;
	private TimerUtil.MyRunnable runnable;

	/**
	 * The id extra is the only input; every request in this screen sends it as "id".
	 */
	public static void actionStart(Context context, String id) {
		Intent intent = new Intent(context, TestSensorActivity.class);
		intent.putExtra("id", id);
		context.startActivity(intent);
	}

	@Override
	public void myOnCreate(Bundle Bundle) {
		setContentView(R.layout.shake);

		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.shake, null);
		new TitleManager(TestSensorActivity.this, TitleManager.NavType.normal, null, null).setText("摇一摇");
		// Registered here and in onRestart, and unregistered in onStop, so there is one
		// registration per visible period.
		registerReceiver(mHomeKeyEventReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
		// init must run first because it reads id and binds the views that loadData's callbacks
		// touch. commitUserName seeds the stored string before readJson reads it.
		init();
		commitUserName();
		initstate();
		loadData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		IS_STOP = false;
		zhongjie = 0;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the countdown so its onFinished cannot reload data into a destroyed screen.
		if (runnable != null) {
			runnable.stop();
		}
	}
	@Override
	protected void onStop() {
		IS_STOP = true;
		
		try {
			sensorManager.unregisterListener(sensorEventListener);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// unregisterReceiver throws IllegalArgumentException if the receiver is not registered;
		// catching it lets super.onStop still run.
		try {
			unregisterReceiver(mHomeKeyEventReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}

		super.onStop();
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// The countdown text becomes visible only once a round has been started from canShake(),
		// so the listener is re-attached only for a round in progress.
		if (residueTime.getVisibility() == View.VISIBLE) {
			if (sensorManager != null) {
				sensorManager.registerListener(sensorEventListener, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI);
			}
		}
		registerReceiver(mHomeKeyEventReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
	}

	public void init() {
		hd = (TextView) findViewById(R.id.hd);
		hdHkb = (TextView) findViewById(R.id.hd_hkb);
		playMusic = new PlayMusic(TestSensorActivity.this, R.raw.shake_ing);
		animImageView = (ImageView) findViewById(R.id.imageView);
		readyBeganShake = (RelativeLayout) findViewById(R.id.shake_began);
		resultNum = (TextView) findViewById(R.id.Textunder);
		id = getIntent().getStringExtra("id");
		residueTime = (TextView) findViewById(R.id.TextTimer1);
		canShake = (TextView) findViewById(R.id.canShake);
		endCanShake = (TextView) findViewById(R.id.end_can_shake);
		mShakeCount = (TextView) findViewById(R.id.Textup);
		dialog = (RelativeLayout) findViewById(R.id.BottonDialog);
		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		vibrator = (Vibrator) this.getSystemService(this.VIBRATOR_SERVICE);

		RelativeLayout closeDialog = (RelativeLayout) findViewById(R.id.close_dailog);
		closeDialog.setOnClickListener(this);
		resultBtn = (ImageButton) findViewById(R.id.SeeEnd);
		resultBtn.setOnClickListener(this);
		commitResult = (TextView) findViewById(R.id.cmmit_result);
		commitResult.setOnClickListener(this);
	}

	/**
	 * Zeroes the shake counters and restamps IS_STOP_TIME; every reload path calls it before
	 * loadData.
	 */
	private void initstate() {
		shakeCount = 0;
		zhongjie = 0;
		IS_STOP = false;
		IS_STOP_TIME = System.currentTimeMillis();
	}

	/**
	 * Requests detail.json for this id. beforeRequest shows only the progress bar, onGetData swaps
	 * it for the content, onError shows the error layout, and tapping that layout resets state and
	 * retries.
	 */
	public void loadData() {
		final RelativeLayout shakeCountAll = (RelativeLayout) findViewById(R.id.shake_count_all);
		final LinearLayout errImgLayout = (LinearLayout) findViewById(R.id.err_img_layout);
		errImgLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				initstate();
				loadData();
			}
		});
		final ProgressBar tishiBar = (ProgressBar) findViewById(R.id.tishi_bar);
		UrlRequestManager urlRequesManager = UrlRequestManager.Instance;
		String json_url = SomeUtils.getUrl(R.string.json_shake) + "detail.json";
		UrlRequestBean urb = new UrlRequestBean(TestSensorActivity.this, json_url, new UrlRequestBean.Options() {

			@Override
			public void onGetData(JSONObject jo) {
				tishiBar.setVisibility(View.GONE);
				shakeCountAll.setVisibility(View.VISIBLE);
				readJson(jo);
			}

			@Override
			public void onError() {
				tishiBar.setVisibility(View.GONE);
				shakeCountAll.setVisibility(View.GONE);
				errImgLayout.setVisibility(View.VISIBLE);
			}

			@Override
			public void beforeGOlogin() {
				tishiBar.setVisibility(View.GONE);
			}

			@Override
			public void beforeRequest() {
				shakeCountAll.setVisibility(View.GONE);
				errImgLayout.setVisibility(View.GONE);
				tishiBar.setVisibility(View.VISIBLE);
			}
		});
		urlRequesManager.addRequest(urb);
		// The id parameter is attached before begin() runs the queued request.
		urb.addKeyValuePair("id", id);
		urlRequesManager.begin();
	}

	/**
	 * An isTry of 1 overrides a nonzero errcode. Otherwise a nonzero errcode shows errmsg and
	 * leaves the screen when the dialog is tapped. A negative restSecondsStart matches neither of
	 * the first two blocks.
	 */
	private void readJson(JSONObject json) {
		try {
			JSONObject jsonData = json.optJSONObject("data");

			boolean isTry = false;
			// isTry is true only when the field is present and equals 1; any other value counts as
			// a normal round.
			if (jsonData != null && jsonData.has("isTry")) {
				if (jsonData.getInt("isTry") == 1) {
					isTry = true;
				}
			}

			if (json.getInt("errcode") != 0 && (!isTry)) {
				DialogDiy dialog = new DialogDiy();
				dialog.showNormalDialog(this, json.getString("errmsg"), null, null, null, new DialogDiy.MyDialogOnClickListener() {

					@Override
					public void onClick(View v) {
						onBackPressed();
					}
				});
			} else {
				TextView dd = (TextView) findViewById(R.id.start_time);
				TextView tx = (TextView) findViewById(R.id.top_middle_text);
				LinearLayout timeLay = (LinearLayout) findViewById(R.id.TextD);
				TextView endTishi = (TextView) findViewById(R.id.TextActEnd);
				TextView onLine = (TextView) findViewById(R.id.textView3);
				TextView endTimeDay = (TextView) findViewById(R.id.TextDay);
				TextView theEndTime = (TextView) findViewById(R.id.jieshushijian);
				// With errcode 0 and no "data" object, jsonData is null here; the resulting
				// exception is caught and logged below.
				tx.setText(jsonData.getString("title"));
				// Stops any previous countdown so a reload never leaves two timers driving the
				// same text.
				if (runnable != null) {
					runnable.stop();
				}

				// Event not started yet: count down to the start and reload when it expires.
				if (jsonData.getInt("restSecondsStart") > 0) {
					dd.setText(jsonData.getString("dateStartStr"));
					timeLay.setBackgroundResource(R.drawable.time_bg_list);
					long startTime = jsonData.getLong("restSecondsStart");
					TimerUtil timer = new TimerUtil();
					runnable = timer.timeBegan(startTime, endTimeDay, new TimerUtil.onCompleteListener() {

						@Override
						public void onFinished() {
							initstate();
							loadData();
						}
					});
					endTishi.setVisibility(View.VISIBLE);
				}

				// Event running: count down to the end and decide whether this user may shake now.
				if (jsonData.getInt("restSecondsStart") == 0 && jsonData.getInt("restSecondsEnd") > 0) {
					onLine.setText("结束时间：");
					dd.setText(jsonData.getString("dateEndStr"));
					timeLay.setBackgroundResource(R.drawable.time_bg_list);

					long endTime = jsonData.getLong("restSecondsEnd");
					TimerUtil timer = new TimerUtil();
					runnable = timer.timeBegan(endTime, endTimeDay, new TimerUtil.onCompleteListener() {

						@Override
						public void onFinished() {
							initstate();
							loadData();
						}
					});
					long shakeSeconds = jsonData.getLong("shakeSeconds");
					// Trial rounds are always armed, whatever canShake says.
					if (isTry) {
						last = shakeSeconds;
						istry = true;
						canShake();
					} else {
						boolean canshake = jsonData.getBoolean("canShake");
						String sCount = getIDFromSharedPreferences();
						// A stored count of "-1" means none was saved for this id. If canShake is
						// true but a count was stored, only the commit button is shown so the
						// saved count can be submitted.
						if (canshake && sCount.equals("-1")) {
							// A status of -1 means no award; any other status enables showing the
							// score.
							switch (jsonData.getInt("status")) {
							case -1:
								isAward = false;
								break;
							default:
								isAward = true;
								break;
							}
							last = shakeSeconds;
							istry = false;
							canShake();
						} else if (!canshake) {
							switch (jsonData.getInt("status")) {
							case -1:
								isAward = false;
								break;
							default:
								isAward = true;
								break;
							}
							readShakeCount();
						} else {
							commitResult.setVisibility(View.VISIBLE);
						}
					}
				}

				// Event ended: show the end date in place of the countdown, then check for a
				// result.
				if (jsonData.getInt("restSecondsEnd") == 0) {
					canShake.setVisibility(View.GONE);
					theEndTime.setText("结束时间：");
					timeLay.setBackgroundResource(0);
					endTimeDay.setTextColor(Color.parseColor("#333333"));
					endTimeDay.setTextSize(16);
					endTimeDay.setText(jsonData.getString("dateEndStr"));
					readShakeCount();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			LogContent.printErrLog(e, TestSensorActivity.this);
		}
	}

	public void canShake() {
		// The round's length and trial flag are snapshotted now, so a later readJson changing the
		// fields does not alter a round already armed.
		final long shakeSeconds = last;
		final boolean istry = this.istry;
		shakeCount = 0;
		zhongjie = 0;
		canShake.setVisibility(View.VISIBLE);
		canShake.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				canShake.setVisibility(View.GONE);
				residueTime.setVisibility(View.VISIBLE);
				TextView tt = (TextView) findViewById(R.id.shake_ready);
				TimerUtil timer = new TimerUtil();
				timer.mShakeTime(shakeSeconds, residueTime, sensorManager, sensorEventListener, commitResult, TestSensorActivity.this, id, tt, readyBeganShake, istry, IS_STOP_TIME);
			}
		});
	}

	/**
	 * Fetches result.json and opens the bottom dialog with the shake count. num defaults to 0 when
	 * missing, and the score shows only when isAward is set and the reply has "score".
	 */
	private void readShakeResultJson() {
		UrlRequestManager urlRequesManager = UrlRequestManager.Instance;
		String json_url = SomeUtils.getUrl(R.string.json_shake) + "result.json";
		UrlRequestBean urb = new UrlRequestBean(TestSensorActivity.this, json_url, new UrlRequestBean.Options() {

			@Override
			public void onGetData(JSONObject json1) {
				try {
					int num = 0;
					if (json1.has("num")) {
						num = json1.getInt("num");
					}
					dialog.setVisibility(View.VISIBLE);
					mShakeCount.setText(num + "");
					if (isAward && json1.has("score")) {
						int mShakeScore = json1.getInt("score");
						hd.setText("您获得");
						hd.setVisibility(View.VISIBLE);
						hdHkb.setVisibility(View.VISIBLE);
						resultNum.setText(mShakeScore + "");
					} else {
						hd.setVisibility(View.VISIBLE);
						hd.setText("请等待发奖结果!");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError() {
			}

			@Override
			public void beforeRequest() {
			}
		});
		urlRequesManager.addRequest(urb);
		urb.addKeyValuePair("id", id);
		urlRequesManager.begin();
	}

	/**
	 * Uses the same result.json endpoint but only checks errcode: 0 reveals the result button, and
	 * any other value shows the "cannot shake" text.
	 */
	private void readShakeCount() {
		UrlRequestManager urlRequesManager = UrlRequestManager.Instance;
		String json_url = SomeUtils.getUrl(R.string.json_shake) + "result.json";
		UrlRequestBean urb = new UrlRequestBean(TestSensorActivity.this, json_url, new UrlRequestBean.Options() {

			@Override
			public void onGetData(JSONObject json1) {
				try {
					int errcode = json1.getInt("errcode");
					switch (errcode) {
					case 0:
						resultBtn.setVisibility(View.VISIBLE);
						resultBtn.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								readShakeResultJson();
							}
						});
						break;
					default:
						endCanShake.setVisibility(View.VISIBLE);
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError() {
			}

			@Override
			public void beforeRequest() {
			}
		});

		urlRequesManager.addRequest(urb);
		urb.addKeyValuePair("id", id);
		urlRequesManager.begin();
	}

	private void readCommitResultJson(String count) {

		// Integer.valueOf throws NumberFormatException on non-numeric text. The raw count is
		// halved, rounding up: 7 becomes 4, 1 becomes 1, and 0 becomes 0, so no request is sent.
		int shakeCount = Integer.valueOf(count);
		shakeCount = (shakeCount + 1) / 2;

		if (shakeCount > 0) {
			UrlRequestManager urlRequesManager = UrlRequestManager.Instance;
			String json_url = SomeUtils.getUrl(R.string.json_shake) + "submit.json";
			UrlRequestBean urb = new UrlRequestBean(TestSensorActivity.this, json_url, new UrlRequestBean.Options() {

				@Override
				public void onGetData(JSONObject json1) {
					checkErrcode(json1);
				}

				@Override
				public void onError() {
				}

				@Override
				public void beforeRequest() {}
			});
			urlRequesManager.addRequest(urb);
			urb.addKeyValuePair("id", id);
			urb.addKeyValuePair("num", String.valueOf(shakeCount));
			urlRequesManager.begin();
		}
	}

	/**
	 * Hides the count and end hint. Errcode 0 fetches the result at once; any other code shows
	 * errmsg, or an empty message when the reply has none.
	 */
	private void checkErrcode(JSONObject json) {
		try {
			int errcode = json.getInt("errcode");
			String str = (json.has("errmsg")) ? json.getString("errmsg") : "";
			TextView shakeCountText = (TextView) findViewById(R.id.shake_count);
			shakeCountText.setVisibility(View.GONE);
			TextView endText = (TextView) findViewById(R.id.TextActEnd);
			endText.setVisibility(View.GONE);
			switch (errcode) {
			case 0:
				resultBtn.setVisibility(View.VISIBLE);
				readShakeResultJson();
				break;
			default:
				DialogDiy dialog = new DialogDiy();
				dialog.showNormalDialog(this, str, null, null, null, null);
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	int shakeCount;

	private boolean isShake(double x1, double y1, double z1) {
		boolean shake = false;
		// Each axis must exceed 17 in absolute value, in m/s² from the accelerometer. That is well
		// above gravity's 9.8, so a resting phone never counts.
		if (Math.abs(x1) > 17 || Math.abs(y1) > 17 || Math.abs(z1) > 17) {
			shake = true;
		}
		return shake;
	}

	private int[] CelerateArray = { 0, 0, 0 };

	private void clear(int[] A) {
		for (int i = 0; i < A.length; i++) {
			A[i] = 0;
		}
	}

	/**
	 * Only direction[0] is read; it multiplies each rotation angle.
	 */
	private double[] direction = { 1, 1, 1 };

	/**
	 * Accumulated rotation in degrees, so each animation starts where the previous one ended.
	 */
	private double ui = 0;


	private SensorEventListener sensorEventListener = new SensorEventListener() {
		private static final int UPDATE_INTERVAL_TIME = 80;
		private long lastUpdateTime;
		private static final int SPEED_SHRESHOLD = 3000;
		private float lastX;
		private float lastY;
		private float lastZ;
		private Handler handler = new MyHandle(TestSensorActivity.this);

		public void onAccuracyChanged(Sensor sensor, int accuracy) {

		}

		public void onSensorChanged(SensorEvent event) {
			
			long currentUpdateTime = System.currentTimeMillis();
			long timeInterval = currentUpdateTime - lastUpdateTime;
			// Events closer than 80 ms to the last handled one are dropped. lastUpdateTime starts
			// at 0, so the first event always passes.
			if (timeInterval < UPDATE_INTERVAL_TIME) {
				return;
			}
			lastUpdateTime = currentUpdateTime;

			float[] values = event.values;
			float x = values[0];
			float y = values[1];
			float z = values[2];
			
			// Per-axis change since the last handled event; on the first event the previous values
			// are 0.
			float lx = x - lastX;
			float ly = y - lastY;
			float lz = z - lastZ;
			lastX = x;
			lastY = y;
			lastZ = z;

			// A new rotation starts only when none is running, so rotations never overlap.
			if (animup == null || animup.hasEnded()) {

				// The acceleration magnitude minus 10, roughly gravity, gives the tilt. For
				// example, a magnitude of 12 rotates the image 2 degrees.
				double angle = Math.sqrt(x * x + y * y + z * z);
				double an = angle - 10;

				if (an > 0.5) {

					startAnim(an * direction[0]);
				}
			}

			// Change magnitude per millisecond, scaled by 10000. A change of 30 over 100 ms gives
			// 3000, exactly the threshold.
			double speed = Math.sqrt(lx * lx + ly * ly + lz * lz) / timeInterval * 10000;
			if (speed >= SPEED_SHRESHOLD) {

				if (isShake(x, y, z)) {
					vibrator.vibrate(200);
					Message msg = new Message();
					msg.what = SENSOR_SHAKE;
					// Posting to the handler moves the count update and sound onto the looper of
					// the thread that built the activity.
					handler.sendMessage(msg);
				}
			}

		}
	};

	/**
	 * Holds the activity weakly so queued messages do not keep a finished screen alive; messages
	 * arriving after it is collected are ignored.
	 */
	static class MyHandle extends Handler {

		private WeakReference<TestSensorActivity> activity_weak;

		MyHandle(TestSensorActivity activity) {

			activity_weak = new WeakReference<TestSensorActivity>(activity);
		}

		public void handleMessage(Message msg) {
			TestSensorActivity activity = activity_weak.get();
			if (activity != null) {
				switch (msg.what) {
				case SENSOR_SHAKE:
					activity.shakeCount++;
					zhongjie = activity.shakeCount;
					activity.playMusic.playMusic(R.raw.shake_ing);
					break;
				default:
					break;
				}
			}
		}

	};

	/**
	 * Rotates the image about its centre from ui to ui+angle over 200 ms. fillAfter keeps the end
	 * pose, and ui is advanced to match.
	 */
	public void startAnim(double angle) {

		animup = new RotateAnimation((float) ui, (float) (ui + angle), animImageView.getWidth() / 2, animImageView.getHeight() / 2);

		animup.setDuration(200);

		animup.setFillAfter(true);

		animImageView.startAnimation(animup);

		ui += angle;
	}
	
	private ImageView animImageView;
	RotateAnimation animup;

	/**
	 * The stored string is "user|$id$count|...". Segment 0, the user name, is skipped. For
	 * example, "u|$5$12|" with id 5 returns "12". The $ delimiters keep id 5 from matching "$15$".
	 * Returns "-1" when no segment matches.
	 */
	private String getIDFromSharedPreferences() {
		SharedPreferences saveStr = getSharedPreferences("shakeCount", Context.MODE_PRIVATE);
		String userName = saveStr.getString("userName", "");
		if (userName != null) {
			String[] str = userName.split("\\|");
			String thisID = "$" + id + "$";
			for (int m = 1; m < str.length; m++) {
				if (str[m].contains(thisID)) {
					return str[m].replace(thisID, "");
				}
			}
		}
		return "-1";
	}

	/**
	 * The string is rebuilt with the entry for this id replaced, or with one appended when none
	 * exists. insert() only calls this when no entry exists yet. An empty stored string yields a
	 * leading "|".
	 */
	private void setIDIntoSharedPreferences(int num) {
		SharedPreferences saveStr = getSharedPreferences("shakeCount", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = saveStr.edit();
		String userName = saveStr.getString("userName", "");
		if (userName != null) {
			String[] str = userName.split("\\|");
			String thisID = "$" + id + "$";
			StringBuilder sb = new StringBuilder();

			sb.append(str[0] + "|");

			int m = 1;
			boolean found = false;
			for (m = 1; m < str.length; m++) {
				if (str[m].contains(thisID)) {
					found = true;
					// Stores the raw shake count; halving happens only when it is submitted. For
					// example, "u" becomes "u|$5$8|" for id 5 and a count of 8.
					sb.append(thisID + num + "|");
				} else {
					sb.append(str[m] + "|");
				}
			}

			if (!found) {
				sb.append(thisID + num + "|");
			}

			editor.putString("userName", sb.toString());
			editor.apply();
		}
	}

	/**
	 * On the home key or the recent-apps key, saves the current count so it can be committed on a
	 * later visit.
	 */
	private BroadcastReceiver mHomeKeyEventReceiver = new BroadcastReceiver() {
		String SYSTEM_REASON = "reason";
		String SYSTEM_HOME_KEY = "homekey";
		String SYSTEM_HOME_KEY_LONG = "recentapps";

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
				String reason = intent.getStringExtra(SYSTEM_REASON);
				if (TextUtils.equals(reason, SYSTEM_HOME_KEY)) {
					LogContent.printLog("SYSTEM_HOME_KEY");
					insert();
				} else if (TextUtils.equals(reason, SYSTEM_HOME_KEY_LONG)) {
					LogContent.printLog("SYSTEM_HOME_KEY_LONG");
					insert();
				}
			}
		}

		private void insert() {
			int a = (shakeCount + 1) / 2;
			// The halved count is positive once shakeCount is at least 1. Trial rounds and ids
			// that already have a stored count are skipped, so the first saved count is kept.
			if (a > 0 && !istry) {
				String sCount = getIDFromSharedPreferences();
				if (sCount.equals("-1")) {
					setIDIntoSharedPreferences(shakeCount);
				}
			}
		}

	};


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.SeeEnd:
			readShakeResultJson();
			break;
		case R.id.cmmit_result:
			commitResult.setVisibility(View.GONE);
			TimerUtil timer = new TimerUtil();
			String Activity_id = String.valueOf(id);
			// The count is reread from storage through TimerUtil, not taken from shakeCount.
			// Integer.valueOf fails on non-numeric text.
			zhongjie = Integer.valueOf(timer.getIDFromSharedPreferences(TestSensorActivity.this, Activity_id));
			readCommitResultJson(zhongjie + "");
			break;
		case R.id.close_dailog:
			dialog.setVisibility(View.GONE);
			break;
		default:
			break;
		}

	}
	
	/**
	 * Writes the user name only when the stored string is empty, making it segment 0, which the
	 * get and set helpers skip.
	 */
	private void commitUserName() {
		String userName = DButil.getValue(this, "user_name");
		SharedPreferences saveStr = getSharedPreferences("shakeCount", Context.MODE_PRIVATE);
		String get = saveStr.getString("userName", "");
		if ("".equals(get)) {
			SharedPreferences.Editor editor = saveStr.edit();
			editor.putString("userName", userName);
			editor.apply();
		}
	}
	
}
