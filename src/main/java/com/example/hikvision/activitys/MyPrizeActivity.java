/*
 * Hosts two prize-list fragments in R.id.content and switches between them with two tab labels.
 * init looks up each fragment by tag first, so after the activity is recreated the restored
 * instances are reused instead of duplicated. Tab clicks hide the other fragment if it is resumed,
 * then either show the chosen one after calling its display() or add it the first time it is
 * picked. The right-hand title text is shown only on the second tab.
 */
package com.example.hikvision.activitys;

import android.app.FragmentTransaction;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.example.hikvision.R;
import com.example.hikvision.fragment.AllFragment;
import com.example.hikvision.fragment.HKFragment;
import com.example.hikvision.manager.TitleManager;

/**
 * 我的奖品
 * 
 */
public class MyPrizeActivity extends ActivityBase implements View.OnClickListener {
	private TextView tv_all, tv_hk; // “已中奖”，“宏康中奖”
	private AllFragment allFragment; // 加载已中奖fragment
	private HKFragment hkFragment; // 加载宏康Fragment
	private TextView tv_right;
	private static final String TAG_ALL = "all";
	private static final String TAG_HK = "hk";

	@Override
	protected void myOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.myprize);
		// init must run before the transaction below, because it supplies the allFragment that is
		// added.
		init();
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.myprize, null);
		new TitleManager(this, TitleManager.NavType.cartItemList, null, null).setText("我的奖品");
		// When state is being restored, the FragmentManager re-attaches the saved fragments
		// itself; adding allFragment again would put a second copy in the container.
		if (savedInstanceState == null) {
			FragmentTransaction transaction = getFragmentManager()
					.beginTransaction();
			transaction.add(R.id.content, allFragment, TAG_ALL);
			transaction.commit();
		}
	}

	private void init() {
		allFragment = (AllFragment) getFragmentManager().findFragmentByTag(TAG_ALL);
		if (allFragment == null) {
			allFragment = new AllFragment();
		}
		hkFragment = (HKFragment) getFragmentManager().findFragmentByTag(TAG_HK);
		if (hkFragment == null) {
			hkFragment = new HKFragment();
		}
		tv_all = (TextView) findViewById(R.id.all_prize);
		tv_hk = (TextView) findViewById(R.id.hk_draw);
		tv_right = (TextView) findViewById(R.id.top_right_text);

		tv_all.setOnClickListener(this);
		tv_hk.setOnClickListener(this);
		findViewById(R.id.search).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		switch (v.getId()) {
		case R.id.all_prize:
			tv_right.setVisibility(View.GONE);
			tv_all.setTextColor(Color.parseColor("#f68484"));
			tv_hk.setTextColor(Color.parseColor("#000000"));
			// The hide is skipped if the other fragment was never added or is not resumed, so the
			// first switch only adds.
			if (hkFragment.isResumed()) {
				ft.hide(hkFragment);
			}
			if (allFragment.isAdded()) {
				// display() is called only for an already-added fragment; a newly added one goes
				// through its normal lifecycle instead.
				allFragment.display();
				ft.show(allFragment);
			} else {
				ft.add(R.id.content, allFragment, TAG_ALL);
			}
			ft.commit();
			break;
		case R.id.hk_draw:
			tv_right.setVisibility(View.VISIBLE);
			tv_right.setText("批量领奖");
			tv_hk.setTextColor(Color.parseColor("#f68484"));
			tv_all.setTextColor(Color.parseColor("#000000"));
			if (allFragment.isResumed()) {
				ft.hide(allFragment);
			}
			if (hkFragment.isAdded()) {
				hkFragment.display();
				ft.show(hkFragment);
			} else {
				ft.add(R.id.content, hkFragment, TAG_HK);
			}
			ft.commit();
			break;
		}
	}

	public interface display {
		public abstract void display();
	}
}
