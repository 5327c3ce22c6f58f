/*
 * Shows scene videos as a row of scrollable tabs over a pager, with one list fragment per video
 * type fetched from the server. myOnCreate sets up the title and the pager, then loadTypesData
 * requests the type JSON. Its callback parses the types, calls initGroup to build the tabs and
 * fragments, and then fills the five filter option lists. Tabs and pages are linked by radio ids
 * equal to page index plus m_radio_id. The title's filter button hands the option lists and the
 * current page to VideoSelectActivity, which writes the chosen filters into the shared fragments
 * list, and onActivityResult then reloads that fragment with them.
 */
package com.example.hikvision.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.example.hikvision.R;
import com.example.hikvision.adapter.MyFragmentPagerAdapter;
import com.example.hikvision.beans.UrlRequestBean;
import com.example.hikvision.beans.VideoTypeBean;
import com.example.hikvision.fragment.VideoListPagerFragment;
import com.example.hikvision.manager.TitleManager;
import com.example.hikvision.manager.UrlRequestManager;
import com.example.hikvision.utils.SomeUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 视频中心
 */
public class VideoCenterActivity extends ActivityBase {

	private LinearLayout layout;
	private ImageView mImageView;
	private HorizontalScrollView mHorizontalScrollView;
	private float mCurrentCheckedRadioLeft;// 当前被选中的RadioButton距离左侧的距离
	private RadioGroup myRadioGroup;

	private ViewPager mViewPager;// 内容区域
	/**
	 * Shared static list: VideoSelectActivity reads and writes filter fields on its entries by
	 * index, and the pager adapter reads it directly. Entry i belongs to the tab radio with id
	 * m_radio_id + i. initGroup fills it anew for each visit.
	 */
	public static ArrayList<VideoListPagerFragment> fragments = new ArrayList<VideoListPagerFragment>();

	/**
	 * Video types parsed from the types array; entry i becomes tab i and fragment i.
	 */
	private List<VideoTypeBean> m_par_types = new ArrayList<VideoTypeBean>();
	/**
	 * Option lists for the five filters. They are filled only after the tabs are built, and each
	 * is passed whole to the filter screen when its button is pressed.
	 */
	private List<VideoTypeBean> m_par_xsts = new ArrayList<VideoTypeBean>();
	private List<VideoTypeBean> m_par_times = new ArrayList<VideoTypeBean>();
	private List<VideoTypeBean> m_par_ddts = new ArrayList<VideoTypeBean>();
	private List<VideoTypeBean> m_par_jtts = new ArrayList<VideoTypeBean>();
	private List<VideoTypeBean> m_par_jxts = new ArrayList<VideoTypeBean>();
	/**
	 * Base id for the tab radios: tab i gets id 999 + i, so page 2 maps to radio 1001 and back
	 * again by subtracting 999.
	 */
	private int m_radio_id = 999;

	private ArrayList<View> mViews;

	@Override
	protected void myOnCreate(Bundle savedInstanceState) {

		setContentView(R.layout.video_center_layout);
		new TitleManager(this, TitleManager.NavType.normal, new TitleManager.NavDelegate() {

			@Override
			public void diy() {

				TextView txtVW = (TextView) findViewById(R.id.top_right_text);
				txtVW.setVisibility(View.VISIBLE);
				txtVW.setText("筛选");
				txtVW.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						Intent intent = new Intent(VideoCenterActivity.this,
								VideoSelectActivity.class);
						intent.putExtra("xsts", (Serializable)m_par_xsts);
						intent.putExtra("times", (Serializable)m_par_times);
						intent.putExtra("ddts", (Serializable)m_par_ddts);
						intent.putExtra("jtts", (Serializable)m_par_jtts);
						intent.putExtra("jxts", (Serializable)m_par_jxts);
						
						// The current page tells the filter screen which fragment's stored filters
						// to preselect and overwrite.
						if(mViewPager.getCurrentItem()>=0)
						{
							intent.putExtra("fgindex", mViewPager.getCurrentItem());
						}
						
						// On return only the result code is checked, not this request code 1.
						startActivityForResult(intent, 1);
					}
				});

			}
		}, null).setText("场景视频");

		// init runs first so mViewPager is set before loadTypesData's callback reaches initGroup,
		// which sets the adapter on it.
		init();
		loadTypesData();

	}

	private void init() {

		mViewPager = (ViewPager) findViewById(R.id.view_pager);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}

			@Override
			public void onPageSelected(int position) {

				// A swipe checks the matching tab by clicking its radio. The check listener then
				// moves the pager to the page it is already on and slides the indicator.
				RadioButton radioButton = (RadioButton) findViewById(position
						+ m_radio_id);
				radioButton.performClick();
			}
		});
	}

	private void updateTitleGroup() {

	}

	private void initGroup() {
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		layout = (LinearLayout) findViewById(R.id.lay);
		mImageView = (ImageView) findViewById(R.id.img1);
		mHorizontalScrollView = (HorizontalScrollView) findViewById(R.id.horizontalScrollView);
		myRadioGroup = new RadioGroup(this);
		myRadioGroup.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		myRadioGroup.setOrientation(LinearLayout.HORIZONTAL);
		layout.addView(myRadioGroup);
		// Cleared here because the list is static and would otherwise still hold fragments from an
		// earlier instance of this screen.
		fragments.clear();
		for (int i = 0; i < m_par_types.size(); i++) {
			
			final VideoTypeBean bean = m_par_types.get(i);
			RadioButton radio = new RadioButton(this);
			radio.setBackgroundResource(R.drawable.radiobtn_selector); // 设置RadioButton的背景图片,onCreate动态布局方式,必须把单选按钮样式去除,否则,会出现一个单选按钮
			radio.setButtonDrawable(android.R.color.transparent);
			

			//如果是平分
			if(m_par_types.size()<6)
			{
				// With fewer than 6 types the tabs split the scroll view's width evenly, e.g. 1080
				// px over 4 types gives 270 px each. With 6 or more, each tab wraps its text and
				// the row scrolls.
				radio.setLayoutParams(new LinearLayout.LayoutParams(mHorizontalScrollView.getWidth()/m_par_types.size(), LinearLayout.LayoutParams.MATCH_PARENT,Gravity.CENTER));
			}
			else
			{
				//如果是方式1 宽度自适应
				radio.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT,
						Gravity.CENTER)); // 设置RadioButton的高宽
			}
			
			
			radio.setGravity(Gravity.CENTER); // 设置RadioButton内文本居中
			radio.setPadding(25, 25, 25, 25);// 设置文字距离RadioButton四边的距离
			radio.setId(m_radio_id+i); // 必须为每个RadioButton设置不同的ID，否则默认会把所有的RadioButton视为一个组
			radio.setText("" + bean.getName()); // 设置RadioButton的文字

			radio.setTextSize(16);// 设置文字大小
			radio.setTextColor(getResources().getColorStateList(
					R.drawable.radiobtn_selector));// 设置文字颜色
			radio.setTag(bean);// 设置一些数据
			if (i == 0) { // 初始化默认选中第一个Radio
				radio.setChecked(true);
				// The indicator starts 4 px tall and as wide as the first tab's measured text plus
				// its two 25 px side paddings, e.g. 64 px of text gives 114 px. From the first tab
				// change on, it takes the tab's laid-out width instead.
				int itemWidth = (int) radio.getPaint().measureText(
						"" + bean.getName());
				mImageView.setLayoutParams(new LinearLayout.LayoutParams(itemWidth
						+ radio.getPaddingLeft() + radio.getPaddingRight(), 4));
			}
			myRadioGroup.addView(radio);

			VideoListPagerFragment npf = new VideoListPagerFragment();
			Bundle bn = new Bundle();
			// Each fragment gets its type id, and all five filters start at 0, the unset value.
			bn.putInt("type", bean.get_id());
			
			bn.putInt("xst", 0);
			bn.putInt("time", 0);
			bn.putInt("ddt", 0);
			bn.putInt("jtt", 0);
			bn.putInt("jxt", 0);
			npf.setArguments(bn);
			fragments.add(npf);
		}

		myRadioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group,
							int checkedId) {

						int radioButtonId = group
								.getCheckedRadioButtonId();
						RadioButton rb = (RadioButton) findViewById(radioButtonId);
						AnimationSet animationSet = new AnimationSet(true);
						TranslateAnimation translateAnimation = null;

						// The indicator slides from the previous tab's left edge to this tab's
						// left edge. Fill-after keeps it drawn at the end point, because its
						// layout position itself does not move.
						translateAnimation = new TranslateAnimation(
								mCurrentCheckedRadioLeft, rb.getLeft(), 0f,
								0f);

						animationSet.addAnimation(translateAnimation);
						animationSet.setFillBefore(true);
						animationSet.setFillAfter(true);
						animationSet.setDuration(300);
						mImageView.startAnimation(animationSet);
						// Radio id minus 999 gives the page, e.g. id 1001 selects page 2.
						mViewPager.setCurrentItem(radioButtonId-m_radio_id);
						// Remembered as the start point of the next slide.
						mCurrentCheckedRadioLeft = rb.getLeft();

						// Scrolls so the chosen tab sits the rdo2 dimension in from the left edge.
						mHorizontalScrollView.smoothScrollTo(
								(int) mCurrentCheckedRadioLeft
										- (int) getResources().getDimension(
												R.dimen.rdo2), 0);
						mImageView.setLayoutParams(new LinearLayout.LayoutParams(rb
								.getRight() - rb.getLeft(), 4));
					}
				});
		
		
		// The adapter reads the static list on each call, so it reflects whatever initGroup last
		// put there.
		mViewPager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager()) {
			
			@Override
			public int getCount() {
				return VideoCenterActivity.fragments.size();
			}
			
			@Override
			public Fragment getItem(int position) {
				return VideoCenterActivity.fragments.get(position);
			}
		});

	}

	/**
	 * Fetches all_type.json from the base url in the json_vedio_list resource through the shared
	 * request queue. onGetData does the parsing and tab building, while onError does nothing, so a
	 * failed request leaves the screen without tabs.
	 */
	public void loadTypesData() {

		UrlRequestManager requestManager = UrlRequestManager.Instance;
		String url = SomeUtils.getUrl(R.string.json_vedio_list)
				+ "all_type.json";
		UrlRequestBean urlbean = new UrlRequestBean(this, url,new UrlRequestBean.Options() {
			
			@Override
			public void onGetData(JSONObject s) {
				
				try {

					// All six arrays are looked up before any loop runs, so a missing key throws
					// straight to the catch and no tabs are built at all.
					JSONArray typessArray = s.getJSONArray("types");
					JSONArray jttssArray = s.getJSONArray("jtts");
					JSONArray ddtssArray = s.getJSONArray("ddts");
					JSONArray xstssArray = s.getJSONArray("xsts");
					JSONArray timessArray = s.getJSONArray("times");
					JSONArray jxtssArray = s.getJSONArray("jxts");
					// Each entry's id and dataValue become one VideoTypeBean; the five loops below
					// do the same for their own lists.
					for(int i=0;i<typessArray.length();i++)
					{
						int id=typessArray.getJSONObject(i).getInt("id");
						String name=typessArray.getJSONObject(i).getString("dataValue");
						VideoTypeBean bean = new VideoTypeBean(id,name);
						m_par_types.add(bean);
					}
					// 填充数据
					initGroup();

					for (int i = 0; i < jttssArray.length(); i++) {
						
						int id=jttssArray.getJSONObject(i).getInt("id");
						String name=jttssArray.getJSONObject(i).getString("dataValue");
						VideoTypeBean bean = new VideoTypeBean(id,name);
						m_par_jtts.add(bean);
					}
					for (int i = 0; i < ddtssArray.length(); i++) {
						
						int id=ddtssArray.getJSONObject(i).getInt("id");
						String name=ddtssArray.getJSONObject(i).getString("dataValue");
						VideoTypeBean bean = new VideoTypeBean(id,name);
						m_par_ddts.add(bean);
					}
					for (int i = 0; i < xstssArray.length(); i++) {
						
						int id=xstssArray.getJSONObject(i).getInt("id");
						String name=xstssArray.getJSONObject(i).getString("dataValue");
						VideoTypeBean bean = new VideoTypeBean(id,name);
						m_par_xsts.add(bean);
					}
					for (int i = 0; i < timessArray.length(); i++) {
						
						int id=timessArray.getJSONObject(i).getInt("id");
						String name=timessArray.getJSONObject(i).getString("dataValue");
						VideoTypeBean bean = new VideoTypeBean(id,name);
						m_par_times.add(bean);
					}
					for (int i = 0; i < jxtssArray.length(); i++) {
						
						int id=jxtssArray.getJSONObject(i).getInt("id");
						String name=jxtssArray.getJSONObject(i).getString("dataValue");
						VideoTypeBean bean = new VideoTypeBean(id,name);
						m_par_jxts.add(bean);
					}

				} catch (JSONException e) {

					e.printStackTrace();
				}
				
			}
			
			@Override
			public void onError() {

			}
		});
		
		requestManager.addRequest(urlbean);
		requestManager.begin();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// The filter screen sets RESULT_OK from its confirm button; any other result code, such as
		// from a back press, changes nothing.
		switch (resultCode) {
		case RESULT_OK:
				Bundle bn = new Bundle();
				
				// The chosen filters do not arrive in data but in the fields the filter screen
				// wrote onto the current fragment. They are copied into a bundle and passed to
				// reFresh.
				bn.putInt("xst", fragments.get(mViewPager.getCurrentItem()).m_par_xst);
				bn.putInt("time", fragments.get(mViewPager.getCurrentItem()).m_par_time);
				bn.putInt("ddt", fragments.get(mViewPager.getCurrentItem()).m_par_ddt);
				bn.putInt("jtt", fragments.get(mViewPager.getCurrentItem()).m_par_jtt);
				bn.putInt("jxt", fragments.get(mViewPager.getCurrentItem()).m_par_jxt);
				
				fragments.get(mViewPager.getCurrentItem()).reFresh(bn);
				break;

		default:
			break;
		}

	}
}
