/*
 * Message centre screen: a ViewPager of NewsPagerFragment pages with a horizontally scrolling row
 * of radio-button tabs above it and an underline image that slides to the checked tab. With gtype
 * 0 there are six pages (argument "st" from "0" to "5") and the tab row is visible. Any other
 * gtype gives one page with "st" "0" and hides the row. Page index and tab id convert by adding or
 * subtracting m_radio_id. Selecting a page clicks the matching radio button, and checking a radio
 * button moves the underline, sets the pager page and scrolls the tab row.
 */
package com.example.hikvision.activitys;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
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
import com.example.hikvision.beans.VideoTypeBean;
import com.example.hikvision.fragment.NewsPagerFragment;
import com.example.hikvision.manager.TitleManager;
import com.example.hikvision.utils.SomeUtils;

import java.util.ArrayList;

/**
 * 最新公告列表
 * 
 * 
 */
public class NewsListActivity extends ActivityBase {
	public static int mPosition = 0;
	private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
	private ViewPager mViewPager;
	private LinearLayout layout;
	private ArrayList<VideoTypeBean> newsTabs = new ArrayList<VideoTypeBean>();
	private RadioGroup myRadioGroup;
	/**
	 * Base for the generated radio-button ids: tab i gets id 555 + i, so page 2 matches id 557.
	 */
	private int m_radio_id = 555;
	private ImageView mImageView;
	private float mCurrentCheckedRadioLeft;// 当前被选中的RadioButton距离左侧的距离
	private HorizontalScrollView mHorizontalScrollView;// 上面的水平滚动控件
	private TextView tv, tv1, tv2, tv3, tv4, tv5;
	private int mgtype=0;
	private String mShopurl="";

	@Override
	protected void myOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.news_list);
		new TitleManager(this, TitleManager.NavType.newsList, null, null).setText("消息中心");
		mgtype = getIntent().getIntExtra("gtype", 0);
		SomeUtils.pttest(this, mgtype+1, 0);
		// init must run first, because initData uses mViewPager and mHorizontalScrollView, which
		// are set there.
		init();
		initData();

	}

	private void initData() {
		int jishu;
		if (mgtype == 0) {
			mHorizontalScrollView.setVisibility(View.VISIBLE);
			jishu = 5;
		} else {
			mHorizontalScrollView.setVisibility(View.GONE);
			jishu = 0;
		}
		// The bound is inclusive: jishu 5 gives i = 0..5, six pages matching the six tabs, and
		// jishu 0 gives a single page.
		for (int i = 0; i <= jishu; i++) {
			NewsPagerFragment npf = new NewsPagerFragment();
			Bundle bn = new Bundle();
			bn.putString("st", i + "");
			bn.putInt("gtype", mgtype);
			npf.setArguments(bn);
			fragments.add(npf);
		}
		mViewPager.setAdapter(new MyFragmentPagerAdapter(
				getSupportFragmentManager()) {
			@Override
			public int getCount() {
				return fragments.size();
			}

			@Override
			public Fragment getItem(int position) {
				return fragments.get(position);
			}
		});
	}

	private void init() {
		mViewPager = (ViewPager) findViewById(R.id.view_pager);
		// onPageSelected maps position back to an id. For example, swiping to page 3 finds id 558
		// and clicks it, which checks that tab and runs the checked-change listener below. The
		// tabs are built even when the row is hidden, so the lookup still finds a button.
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				RadioButton radioButton = (RadioButton) findViewById(m_radio_id
						+ position);
				radioButton.performClick();
			}
		});
		mHorizontalScrollView = (HorizontalScrollView) findViewById(R.id.a1);

		layout = (LinearLayout) findViewById(R.id.lay);

		mImageView = (ImageView) findViewById(R.id.img1);

		// 标签数据
		newsTabs.add(new VideoTypeBean(1, "全部"));
		newsTabs.add(new VideoTypeBean(2, "停产通知"));
		newsTabs.add(new VideoTypeBean(3, "活动通知"));
		newsTabs.add(new VideoTypeBean(4, "新品发布"));
		newsTabs.add(new VideoTypeBean(5, "返利、价保"));
		newsTabs.add(new VideoTypeBean(6, "其他"));

		// 动态添加RadioButtion
		myRadioGroup = new RadioGroup(this);
		myRadioGroup.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		myRadioGroup.setOrientation(RadioGroup.HORIZONTAL);

		layout.addView(myRadioGroup);
		// 默认选中第一个控件
		int defaultSelection = 0;
		for (int i = 0; i < newsTabs.size(); i++) {
			VideoTypeBean bean = newsTabs.get(i);

			RadioButton radio = new RadioButton(this);
			radio.setBackgroundResource(R.drawable.radiobtn_selector);
			radio.setButtonDrawable(android.R.color.transparent);
			LinearLayout.LayoutParams l = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.MATCH_PARENT, 17);
			radio.setLayoutParams(l);
			radio.setGravity(Gravity.CENTER); // 里面的具体位置
			radio.setPadding(30, 30, 30, 30); // 文字周围密封间距
			// Ids are assigned in creation order, which is what makes m_radio_id + position
			// resolve to the right tab.
			radio.setId(m_radio_id + i);
			radio.setText("" + bean.getName());
			radio.setTextSize(16);
			radio.setTextColor(getResources().getColorStateList(
					R.drawable.radiobtn_selector));
			radio.setTag(bean);
			// The first tab is checked before the listener is attached, so startup triggers no
			// animation or page change. Its width is not yet measured, so the underline is sized
			// from text width plus padding; with 30 px padding on each side and 32 px of text,
			// that gives 92 × 4.
			if (i == defaultSelection) {
				radio.setChecked(true);
				int itemWidth = (int) radio.getPaint().measureText(
						"" + bean.getName());// 获取文字的宽度
				mImageView.setLayoutParams(new LinearLayout.LayoutParams(radio
						.getPaddingLeft()
						+ itemWidth
						+ radio.getPaddingRight(), 4));
			}
			myRadioGroup.addView(radio);
		}

		myRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				int radioButtonId = group.getCheckedRadioButtonId();
				RadioButton rb = (RadioButton) findViewById(radioButtonId);

				AnimationSet animationSet = new AnimationSet(true);
				// Animation的参数分别为fromXDelta：起始点的X坐标,toXDelta：结束点的X坐标,fromYDelta：起始点的Y坐标,toYDelta：结束点的Y坐标
				TranslateAnimation translateAnimation = new TranslateAnimation(
						mCurrentCheckedRadioLeft, rb.getLeft(), 0f, 0f);
				animationSet.addAnimation(translateAnimation);
				// Animation填充效果 fillBefore：在动画前面填充动画开始前的状态 fillAfter：在动画后面填充动画结束后的状态
				animationSet.setFillBefore(true);
				animationSet.setFillAfter(true);
				animationSet.setDuration(300);// 动画时间
				mImageView.startAnimation(animationSet);
				// Setting the page fires onPageSelected, which clicks the already-checked button.
				// Clicking a checked radio button does not uncheck it, so this listener is not
				// triggered again and the two handlers do not loop.
				mViewPager.setCurrentItem(radioButtonId - m_radio_id);
				// Remembered as the start point of the next slide.
				mCurrentCheckedRadioLeft = rb.getLeft();
				// Scrolls so the checked tab sits rdo2 in from the left edge. For example, a left
				// edge of 400 with rdo2 of 100 scrolls to 300; a negative target is clamped to 0
				// by the scroll view.
				mHorizontalScrollView.smoothScrollTo(
						(int) mCurrentCheckedRadioLeft
								- (int) getResources()
										.getDimension(R.dimen.rdo2), 0);
				// The underline is resized to the button's laid-out width, which by now is known.
				mImageView.setLayoutParams(new LinearLayout.LayoutParams(rb.getRight()
						- rb.getLeft(), 4));// 这里4为高度
			}
		});
	}
}
