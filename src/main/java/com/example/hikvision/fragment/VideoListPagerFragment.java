/*
 * Shows a paged, filterable list of product videos and plays one video inline at a time. Each load
 * sends the filter fields and a page number to the video-list endpoint, appends the parsed rows to
 * videolist and refreshes MAdapter. indexPostion and isPlaying record which row owns the inline
 * player. Scrolling that row off screen, refreshing, hiding the page, returning from full screen
 * with code 2, or the player closing or finishing all reset that state and release MediaHelp.
 */
package com.example.hikvision.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.example.hikvision.R;
import com.example.hikvision.activitys.FullVideoActivity;
import com.example.hikvision.activitys.ProductDetailsActivity;
import com.example.hikvision.beans.UrlRequestBean;
import com.example.hikvision.beans.VideoListBean;
import com.example.hikvision.db.DButil;
import com.example.hikvision.manager.MyApplication;
import com.example.hikvision.manager.UrlRequestManager;
import com.example.hikvision.utils.CanGoToLoginActivity;
import com.example.hikvision.utils.DialogDiy;
import com.example.hikvision.utils.SomeUtils;
import com.example.hikvision.utils.SwipeRefreshLayout;
import com.example.hikvision.widget.MediaHelp;
import com.example.hikvision.widget.VideoSuperPlayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own pull-to-refresh and load-more listener, so the swipe layout's gestures call
 * onRefresh and onLoad here.
 */
public class VideoListPagerFragment extends Fragment implements
		View.OnClickListener, SwipeRefreshLayout.OnLoadListener, SwipeRefreshLayout.OnRefreshListener {

	private SwipeRefreshLayout swip;
	private ListView mListView;
	private MAdapter adapter;
	/**
	 * Backs MAdapter directly; every row position in the list is an index into this list.
	 */
	private List<VideoListBean> videolist = new ArrayList<VideoListBean>();
	/**
	 * Holds the page number the next load-more request will send; it advances after each response
	 * until it equals totalPage.
	 */
	private int pageindex;
	/**
	 * Becomes true once the last page has arrived; pull-to-load is then turned off until a
	 * refresh.
	 */
	private boolean islast;
	/**
	 * REFRESH and LOAD are instance ints used as the mode flag for loadData.
	 */
	private int REFRESH = 0;// 刷新
	private int LOAD = 1;// 加载

	/**
	 * Holds the filter values read from the arguments in initView; reFresh can later replace all
	 * of them except m_par_type.
	 */
	public int m_par_type;
	public int m_par_xst;
	public int m_par_time;
	public int m_par_ddt;
	public int m_par_jtt;
	public int m_par_jxt;
	private VideoView video;
	private View view;
	private boolean isPlaying;
	/**
	 * Holds the row position whose inline player is shown, or -1 when no row is playing.
	 */
	private int indexPostion = -1;


	/**
	 * Guards setUserVisibleHint, which can run before onCreateView has created the adapter it
	 * touches.
	 */
	protected boolean isCreated = false;

	/**
	 * 加载数据
	 * 
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		isCreated = true;
		// Reuses the inflated view on recreation, first detaching it from its old parent, because
		// a view can have only one parent.
		if (view != null) {
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null) {
				parent.removeView(view);
			}
		} else {
			view = inflater.inflate(R.layout.videos_fragment, null);
			initView(view);
		}

		// Paging restarts on every onCreateView, so returning to this page reloads from page 1
		// into an emptied list.
		pageindex = 1;
		islast = false;
		videolist.clear();
		this.loadData(LOAD);

		return view;
	}

	/**
	 * 初始化View
	 * 
	 * @param view
	 */
	private void initView(View view) {
		// Missing keys read as 0 through getInt, so a fragment created without some arguments
		// sends 0 for those filters.
		if (getArguments() != null) {
			m_par_type = getArguments().getInt("type");
			m_par_xst = getArguments().getInt("xst");
			m_par_time = getArguments().getInt("time");
			m_par_ddt = getArguments().getInt("ddt");
			m_par_jtt = getArguments().getInt("jtt");
			m_par_jxt = getArguments().getInt("jxt");
		}
		swip = (SwipeRefreshLayout) view.findViewById(R.id.swip);
		swip.setOnLoadListener(this);
		swip.setOnRefreshListener(this);
		mListView = (ListView) view.findViewById(R.id.fragme_list);

		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Stops playback once the playing row is outside the visible range, so a recycled
				// row cannot keep the player running.
				if ((indexPostion < mListView.getFirstVisiblePosition() || indexPostion > mListView
						.getLastVisiblePosition())
						&& isPlaying) {
					indexPostion = -1;
					isPlaying = false;
					adapter.notifyDataSetChanged();
					MediaHelp.release();
				}
			}
		});

		adapter = new MAdapter(getActivity());
		mListView.setAdapter(adapter);

		// 点击listview某行跳转至商品详情页
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				VideoListBean bean = videolist.get(position);
				// userGrade "1" and "2" open the product page with third argument 0 and 1
				// respectively; any other stored value leads to a dialog that returns to login.
				if (DButil.getValue(getActivity(), "userGrade").equals("1")) {
					ProductDetailsActivity.actionStart(getActivity(),
							Integer.toString(bean.getProductId()), 0, 0);
				} else if (DButil.getValue(getActivity(), "userGrade").equals(
						"2")) {
					ProductDetailsActivity.actionStart(getActivity(),
							Integer.toString(bean.getProductId()), 1, 0);
				} else {
					DialogDiy dd = new DialogDiy();
					dd.showNormalDialog(getActivity(), "账号信息异常,请重新登录",
							null, null, null,
							new DialogDiy.MyDialogOnClickListener() {
								@Override
								public void onClick(View v) {
									// 返回至登录页
									new CanGoToLoginActivity()
											.goToLoginActivity(MyApplication
													.getTopActivity());
								}
							});
				}
			}
		});
	}

	@Override
	public void onClick(View v) {

	}

	/**
	 * 搜索刷新
	 * 
	 * @param bundle
	 */
	public void reFresh(Bundle bundle) {
		// Replaces the search filters but keeps m_par_type, then reloads from the first page.
		m_par_xst = bundle.getInt("xst");
		m_par_time = bundle.getInt("time");
		m_par_ddt = bundle.getInt("ddt");
		m_par_jtt = bundle.getInt("jtt");
		m_par_jxt = bundle.getInt("jxt");
		loadData(REFRESH);
	}

	/**
	 * 加载网络数据
	 */
	private void loadData(final int type) {
		// A refresh request always sends page 1, and the list is cleared only once the response
		// arrives, so old rows stay visible while it loads.
		if (type == REFRESH) {
			swip.setEnabled(true);
		}
		// The progress bar and error layout are looked up in the host activity, not in this
		// fragment's view.
		final ProgressBar tishiBar = (ProgressBar) getActivity()
				.findViewById(R.id.loding_progress);
		final LinearLayout errMsg = (LinearLayout) getActivity().findViewById(
				R.id.err_img_layout);
		final LinearLayout noDateLayout = (LinearLayout) view
				.findViewById(R.id.no_date);
		// 点击重新加载
		errMsg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 重新加载网络数据
				loadData(LOAD);
			}
		});
		UrlRequestManager requestManager = UrlRequestManager.Instance;
		String url = SomeUtils.getUrl(R.string.json_vedio_list) + "list.json";
		UrlRequestBean urlbean = new UrlRequestBean(getActivity(), url,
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
					public void onGetData(JSONObject response) {
						try {
							tishiBar.setVisibility(View.GONE);
							// On refresh, the paging state is reset before the totalPage check
							// below, so the page-1 response advances pageindex exactly as a first
							// load would.
							if (type == REFRESH) {
								swip.setPull2load(true);
								videolist.clear();
								islast = false;
								pageindex = 1;
								noDateLayout.setVisibility(View.GONE);
							}
							if (!response.has("totalPage")) {
								noDateLayout.setVisibility(View.VISIBLE);
							} else {
								// Example with totalPage 3: the loads send p=1, p=2 and p=3. After
								// the first two responses pageindex becomes 2 and then 3. The
								// third response finds 3 == 3 and sets islast.
								if (pageindex == response.getInt("totalPage")) {
									islast = true;
								} else {
									pageindex++;
								}
							}
							// errcode "-5" is treated as no data. If errcode or data is missing,
							// the JSONException is caught, rows parsed so far stay in the list,
							// and the steps after the try still run.
							if (response.getString("errcode").equals("-5")) {
								noDateLayout.setVisibility(View.VISIBLE);
							} else {
								JSONArray ja = response.getJSONArray("data");
								String url = SomeUtils
										.getUrl(R.string.json_img_url);
								if (ja.length() == 0) {
									noDateLayout.setVisibility(View.VISIBLE);
								} else {

									for (int i = 0; i < ja.length(); i++) {
										JSONObject jo = (JSONObject) ja.get(i);
										VideoListBean vlb = new VideoListBean();
										// Absent fields get defaults ("" or 0); both image URLs
										// are prefixed with the image base URL even when their
										// path is empty.
										vlb.setPicUrl(url
												+ (jo.has("picUrl") ? jo
														.getString("picUrl")
														: ""));
										vlb.setPlayCount(jo.has("playCount") ? jo
												.getInt("playCount") : 0);
										vlb.setProductId(jo.has("productId") ? jo
												.getInt("productId") : 0);
										vlb.setProductModel(jo
												.has("productModel") ? jo
												.getString("productModel") : "");
										vlb.setProductName(jo
												.has("productName") ? jo
												.getString("productName") : "");
										vlb.setVedioUri(jo.has("vedioUri") ? jo
												.getString("vedioUri") : "");
										vlb.setVedioImg(url
												+ (jo.has("vedioImg") ? jo
														.getString("vedioImg")
														: ""));
										videolist.add(vlb);
									}
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Runs after the try/catch, so the spinners stop even when parsing failed.
						adapter.notifyDataSetChanged();
						swip.setLoading(false);
						swip.setRefreshing(false);
						if (islast) {
							swip.setPull2load(false);
						}
					}
				});
		// type is sent only when it is above 1; the other filters are always sent.
		if (m_par_type > 1) {
			urlbean.addKeyValuePair("type", Integer.toString(m_par_type));
		}
		urlbean.addKeyValuePair("xst", Integer.toString(m_par_xst));
		urlbean.addKeyValuePair("time", Integer.toString(m_par_time));
		urlbean.addKeyValuePair("ddt", Integer.toString(m_par_ddt));
		urlbean.addKeyValuePair("jtt", Integer.toString(m_par_jtt));
		urlbean.addKeyValuePair("jxt", Integer.toString(m_par_jxt));
		// Sends the current pageindex on load-more, which the previous response has already
		// advanced.
		urlbean.addKeyValuePair("p", String.valueOf(type == REFRESH ? 1 : pageindex));
		requestManager.addRequest(urlbean);
		requestManager.begin();
	}

	@Override
	public void onLoad() {
		loadData(LOAD);
	}

	@Override
	public void onRefresh() {
		// Stops any inline video before reloading, since row positions will point at new data.
		indexPostion = -1;
		isPlaying = false;
		adapter.notifyDataSetChanged();
		MediaHelp.release();
		loadData(REFRESH);
	}

	/**
	 * viewpager 切换时会调用此方法
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Leaving this page of the pager stops the inline player; becoming visible again does
		// nothing here.
		if (isCreated) {
			if (!isVisibleToUser) {
				indexPostion = -1;
				isPlaying = false;
				adapter.notifyDataSetChanged();
				MediaHelp.release();
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		MediaHelp.release();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1: {
			// Request code 1 comes from the full-screen activity started in onSwitchPageType;
			// inline playback resumes at the position it returns, or 0 if none.
			MediaHelp.getInstance().seekTo(data.getIntExtra("position", 0));
			MediaHelp.resume();
			break;
		}

		case 2: {
			// Request code 2 stops inline playback entirely.
			indexPostion = -1;
			isPlaying = false;
			adapter.notifyDataSetChanged();
			MediaHelp.release();
			break;
		}
		}
	}

	/**
	 * 自定义的Adapter
	 * 
	 * 
	 */
	class MAdapter extends BaseAdapter {
		private Context context;
		LayoutInflater inflater;

		public MAdapter(Context context) {
			this.context = context;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public VideoListBean getItem(int position) {

			return videolist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getCount() {
			return videolist.size();
		}

		@Override
		public View getView(int position, View v, ViewGroup parent) {
			// Views are recycled, so every bound field and the play listener are set again for
			// each position.
			final VideoListBean bean = videolist.get(position);

			GameVideoViewHolder holder;
			if (v == null) {
				holder = new GameVideoViewHolder();
				v = inflater.inflate(R.layout.video_list_item, parent, false);
				holder.mProductView = (ImageView) v.findViewById(R.id.a1);
				holder.mCutView = (ImageView) v.findViewById(R.id.cut);
				holder.machineName = (TextView) v.findViewById(R.id.machine_name);
				holder.machineType = (TextView) v.findViewById(R.id.machine_type);
				holder.mVideoViewLayout = (VideoSuperPlayer) v
						.findViewById(R.id.video);
				holder.mPlayBtnView = (ImageView) v.findViewById(R.id.play_btn);
				v.setTag(holder);
			} else {
				holder = (GameVideoViewHolder) v.getTag();
			}
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.cacheInMemory(true).cacheOnDisk(true)
					.bitmapConfig(Bitmap.Config.RGB_565)
					.resetViewBeforeLoading(false).build();
			ImageLoader.getInstance().displayImage(bean.getPicUrl(),
					holder.mProductView, options);
			ImageLoader.getInstance().displayImage(bean.getVedioImg(),
					holder.mCutView, options);
			holder.machineName.setText(bean.getProductName());
			holder.machineType.setText(bean.getProductModel());
			holder.mPlayBtnView.setOnClickListener(new MyOnclick(
					holder.mPlayBtnView, holder.mVideoViewLayout, position));
			// Only the row matching indexPostion shows the player; each other row closes its
			// player, so a recycled view does not keep an old video.
			if (indexPostion == position) {
				holder.mVideoViewLayout.setVisibility(View.VISIBLE);
			} else {
				holder.mVideoViewLayout.setVisibility(View.GONE);
				holder.mVideoViewLayout.close();
			}

			return v;
		}

		class GameVideoViewHolder {
			private ImageView mProductView;
			private ImageView mCutView;
			private TextView machineName;
			private TextView machineType;
			private ImageView mPlayBtnView;
			private VideoSuperPlayer mVideoViewLayout;
		}

		// 每个item播放按钮的点击事件
		class MyOnclick implements View.OnClickListener {

			int position;
			ImageView mPlayBtnView;
			VideoSuperPlayer mSuperVideoPlayer;

			public MyOnclick(ImageView mPlayBtnView,
					VideoSuperPlayer mSuperVideoPlayer, int position) {
				this.position = position;
				this.mSuperVideoPlayer = mSuperVideoPlayer;
				this.mPlayBtnView = mPlayBtnView;
			}

			@Override
			public void onClick(View v) {
				// Releases any earlier playback first, so only one video plays at a time.
				MediaHelp.release();
				indexPostion = position;
				isPlaying = true;
				mSuperVideoPlayer.setVisibility(View.VISIBLE);
				mSuperVideoPlayer.loadAndPlay(MediaHelp.getInstance(),
						videolist.get(position).getVedioUri(), 0, false);
				mSuperVideoPlayer
						.setVideoPlayCallback(new MyVideoPlayCallback(
								mPlayBtnView, mSuperVideoPlayer, videolist
										.get(position)));
				// Redraws the list so that the previously playing row hides and closes its player.
				notifyDataSetChanged();
			}
		}

		// 视频播放回调: 关闭、全屏切换、播放完成
		class MyVideoPlayCallback implements VideoSuperPlayer.VideoPlayCallbackImpl {
			ImageView mPlayBtnView;
			VideoSuperPlayer mSuperVideoPlayer;
			VideoListBean info;

			public MyVideoPlayCallback(ImageView mPlayBtnView,
					VideoSuperPlayer mSuperVideoPlayer, VideoListBean info) {
				this.mPlayBtnView = mPlayBtnView;
				this.info = info;
				this.mSuperVideoPlayer = mSuperVideoPlayer;
			}

			@Override
			public void onCloseVideo() {
				closeVideo();
			}

			@Override
			public void onSwitchPageType() {
				// 竖屏切换全屏
				Intent intent = new Intent(new Intent(context,
						FullVideoActivity.class));
				intent.putExtra("video", info);
				// 竖屏切换到全屏获取进度传给全屏
				intent.putExtra("position",
						mSuperVideoPlayer.getCurrentPosition());
				// Uses code 1 so onActivityResult resumes inline playback at the position reached
				// in full screen.
				startActivityForResult(intent, 1);
			}

			@Override
			public void onPlayFinish() {
				// 播放完成
				closeVideo();
			}

			/**
			 * Clears the shared playing state as well as this row's player, so later getView calls
			 * keep the row hidden.
			 */
			private void closeVideo() {
				isPlaying = false;
				indexPostion = -1;
				mSuperVideoPlayer.close();
				MediaHelp.release();
				mPlayBtnView.setVisibility(View.VISIBLE);
				mSuperVideoPlayer.setVisibility(View.GONE);
			}
		}
	}
}
