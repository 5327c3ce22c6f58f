/*
 * Hosts a PersonalAddressFragment in the R.id.fragment container and titles the screen through
 * TitleManager. The fragment receives the launching intent's "from" extra as its argument. Key
 * presses go to the fragment before the activity's own handling runs.
 */
package com.example.hikvision.activitys;

import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;

import com.example.hikvision.R;
import com.example.hikvision.fragment.PersonalAddressFragment;
import com.example.hikvision.manager.TitleManager;

/**
 * 个人中心-我的地址
 */
public class PersonalAddressActivity extends ActivityBase {

	private PersonalAddressFragment fragment;

	@Override
	protected void myOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.personal_address);
		// Only on first creation. After recreation the framework restores the added fragment, so
		// adding it again would stack a second copy; the field then takes the restored fragment.
		if (savedInstanceState == null) {

			Bundle bundle = new Bundle();
			// When the intent has no "from" extra, the argument is stored as "" rather than left
			// out.
			bundle.putString("from", getIntent().hasExtra("from")?getIntent().getStringExtra("from"):"");
			
			fragment = new PersonalAddressFragment();
			fragment.setArguments(bundle);
			FragmentTransaction transaction = getFragmentManager()
					.beginTransaction();
			transaction.add(R.id.fragment, fragment);
			transaction.commit();
		} else {
			fragment = (PersonalAddressFragment) getFragmentManager()
					.findFragmentById(R.id.fragment);
		}

		LayoutInflater layoutinfalter = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutinfalter.inflate(R.layout.personal_address, null);
		new TitleManager(PersonalAddressActivity.this,
				TitleManager.NavType.cartItemList, null, null).setText("收货人信息");

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 未找到 fragment 时为空
		if (fragment != null) {
			fragment.onKeyDown(keyCode, event);
		}
		// The fragment's return value is ignored, so only the activity's own handling decides
		// whether the key is consumed.
		return super.onKeyDown(keyCode, event);
	}

}
