/*
 * Shows task progress bars fetched from the server and lets the user claim a lottery chance. Each
 * onResume clears the list, shows the counts passed in the intent and calls loadData. loadData
 * posts get_progress.json with the intent's id, fills barlist from data.bars, and makes the claim
 * button visible when data.allCompleted is "true". Tapping that button runs getChance, which posts
 * add_num.json with the same id and shows a dialog that closes the activity. Both requests share
 * one spinner and one error layout, and each rebinds the error layout's tap handler so that a tap
 * reloads the progress.
 */
package com.example.hikvision.activitys;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.example.hikvision.R;
import com.example.hikvision.beans.UrlRequestBean;
import com.example.hikvision.manager.TitleManager;
import com.example.hikvision.manager.UrlRequestManager;
import com.example.hikvision.ui.TextProgressBar;
import com.example.hikvision.utils.DialogDiy;
import com.example.hikvision.utils.MyBaseAdapter;
import com.example.hikvision.utils.SomeUtils;
import com.example.hikvision.utils.ViewHoder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetTaskProgressActivity extends ActivityBase implements
		View.OnClickListener {

	private TextView tv_num;
	private TextView tv_numused;
	private ListView list;
	private String id;
	private String num;
	private String numused;
	/**
	 * Backing list shared with the adapter; loadData appends to it, so every change must be
	 * followed by notifyDataSetChanged for the rows to update.
	 */
	private List<BarBean> barlist = new ArrayList<BarBean>();
	private MyBaseAdapter<BarBean> adapter;
	/**
	 * Kept as a field so loadData can call postInvalidate on the root view after new rows arrive.
	 */
	private View view;

	@Override
	protected void myOnCreate(Bundle savedInstanceState) {
		view = ((LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.task_progress, null);
		setContentView(view);
		new TitleManager(this, TitleManager.NavType.normal, null, null)
				.setText("任务进度");
		init();
	}

	private void init() {
		// The id is sent as the "id" parameter of both requests; num and numused are only
		// displayed, in onResume, and are not refreshed from the server.
		this.id = getIntent().getStringExtra("id");
		this.num = getIntent().getStringExtra("num");
		this.numused = getIntent().getStringExtra("numused");
		this.tv_num = (TextView) findViewById(R.id.num);
		this.tv_numused = (TextView) findViewById(R.id.numused);
		this.list = (ListView) findViewById(R.id.list);
		findViewById(R.id.get_chance).setOnClickListener(this);

		// Binds each BarBean to one progressbar_item row: a title plus a TextProgressBar.
		adapter = new MyBaseAdapter<GetTaskProgressActivity.BarBean>(this,
				barlist, R.layout.progressbar_item) {

			@Override
			protected void convert(ViewHoder hoder, BarBean bean) {
				hoder.setText(R.id.name, bean.getTitle());
				TextProgressBar bar = (TextProgressBar) hoder
						.getView(R.id.prgeressbar);
				// rate must be a whole-number string, e.g. "40" sets progress 40; any other text
				// throws NumberFormatException while the row is bound.
				bar.setProgress(Integer.parseInt(bean.getRate()));
				bar.setText(bean.getAmount(), bean.getAmountNeed());
			}
		};

		list.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.get_chance:
			getChance();
			break;

		default:
			break;
		}

	}

	/**
	 * 领取抽奖机会
	 */
	private void getChance() {
		final ProgressBar tishiBar = (ProgressBar) findViewById(R.id.loding_progress);
		final LinearLayout errMsg = (LinearLayout) findViewById(R.id.err_img_layout);
		// Replaces the handler that loadData set, and clears the list before reloading so that a
		// retry does not add a second copy of the bars.
		errMsg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				barlist.clear();
				adapter.notifyDataSetChanged();
				loadData();
			}
		});

		// The request is queued on the shared Instance and then started with begin(), in that
		// order, for both calls in this class.
		UrlRequestManager requestManager = UrlRequestManager.Instance;
		String url = SomeUtils.getUrl(R.string.json_lottery) + "add_num.json";
		UrlRequestBean urlbean = new UrlRequestBean(this, url,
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
							DialogDiy dd = new DialogDiy();
							// errcode is compared as text, so a numeric 0 in the JSON also matches
							// because getString returns it as "0".
							if (json.getString("errcode").equals("0")) {
								// Success and failure both show a dialog whose button calls
								// finish(), so the user leaves this screen either way.
								dd.showNormalDialog(
										GetTaskProgressActivity.this,
										"成功领取一次抽奖机会", null, null, null,
										new DialogDiy.MyDialogOnClickListener() {

											@Override
											public void onClick(View v) {
												GetTaskProgressActivity.this.finish();
											}
										});
							} else {
								dd.showNormalDialog(
										GetTaskProgressActivity.this,
										json.getString("errmsg"), null, null,
										null, new DialogDiy.MyDialogOnClickListener() {

											@Override
											public void onClick(View v) {
												GetTaskProgressActivity.this.finish();
											}
										});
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
	protected void onResume() {
		super.onResume();
		// loadData appends rather than replaces, so without this clear every return to the screen
		// would duplicate the bars.
		this.barlist.clear();
		this.adapter.notifyDataSetChanged();
		this.tv_num.setText(num);
		this.tv_numused.setText(numused);
		loadData();
	}

	/**
	 * 加载任务进度
	 */
	private void loadData() {
		final ProgressBar tishiBar = (ProgressBar) findViewById(R.id.loding_progress);
		final LinearLayout errMsg = (LinearLayout) findViewById(R.id.err_img_layout);
		// A retry after a failed load needs no clear, because rows are added only when a response
		// arrives.
		errMsg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadData();
			}
		});
		
		
		UrlRequestManager requestManager = UrlRequestManager.Instance;
		String url = SomeUtils.getUrl(R.string.json_lottery)
				+ "get_progress.json";
		UrlRequestBean urlbean = new UrlRequestBean(this, url,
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
							if (json.getString("errcode").equals("0")) {
								// Compared as text, so both the JSON boolean true and the string
								// "true" show the button; nothing here hides it again.
								if (json.getJSONObject("data").getString(
										"allCompleted").equals("true")) {
									findViewById(R.id.get_chance)
											.setVisibility(View.VISIBLE);
								}
								JSONArray ja = json.getJSONObject("data")
										.getJSONArray("bars");
								// Each bar needs amount, amountNeed, rate and title; a missing key
								// throws, leaving the bars added so far in the list without
								// notifying the adapter.
								for (int i = 0; i < ja.length(); i++) {
									JSONObject jo = ja.getJSONObject(i);
									BarBean bb = new BarBean();
									bb.setAmount(jo.getString("amount"));
									bb.setAmountNeed(jo
											.getString("amountNeed"));
									bb.setRate(jo.getString("rate"));
									bb.setTitle(jo.getString("title"));
									barlist.add(bb);
								}

								view.postInvalidate();
								adapter.notifyDataSetChanged();
							} else {
								Toast.makeText(GetTaskProgressActivity.this,
										json.getString("errmsg"),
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
	 * Holds one bar's fields as the raw strings received; rate is parsed only when the row is
	 * drawn.
	 */
	public class BarBean {
		private String amount;
		private String amountNeed;
		private String rate;
		private String title;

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

}
