/*
 * Hosts one of three fragments in the supportbase container, chosen by the "type" string extra,
 * and gives each one the "gtype" int extra (0 if absent) as its argument. actionStart builds that
 * Intent. On recreation, savedInstanceState is non-null and nothing is added, so the
 * FragmentManager's restored fragment stays alone.
 */
package com.example.hikvision.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;

import com.example.hikvision.R;
import com.example.hikvision.fragment.ProductSearchResultFragment;
import com.example.hikvision.huhq.ProductFragment;
import com.example.hikvision.huhq.fragment.ShoppingFragement;

/**
 * 将所有fragment切换集中于该类中
 *
 */
public class SupportFragmentActivity extends ActivityBase {
	/**
	 * Values of the "type" extra; a value matching none of them leaves the container empty.
	 */
	private static final String SUPPORTPRODUCT="1";
	public static final String SUPPORTCART="2";
	public static final String SEARCHRESULT="3";



	@Override
	protected void myOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.support_fragment);

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.support_fragment, null);
		// Adding again on recreate would put a second fragment over the restored one.
		if (savedInstanceState != null) {
			return;
		}
		// equals is called on the extra, so callers must always supply "type".
		String stype = getIntent().getStringExtra("type");
		if (stype.equals(SUPPORTPRODUCT)) {
			ProductFragment npf=new ProductFragment();
			Bundle bn=new Bundle();
			bn.putInt("gtype", getIntent().getIntExtra("gtype", 0));
			npf.setArguments(bn);
			getSupportFragmentManager().beginTransaction().add(R.id.supportbase, npf).commit();
		}else if (stype.equals(SUPPORTCART)) {
			ShoppingFragement npf=new ShoppingFragement();
			Bundle bn=new Bundle();
			bn.putInt("gtype", getIntent().getIntExtra("gtype", 0));
			npf.setArguments(bn);
			getSupportFragmentManager().beginTransaction().add(R.id.supportbase, npf).commit();
		}else if (stype.equals(SEARCHRESULT)) {
			ProductSearchResultFragment npf=new ProductSearchResultFragment();
			Bundle bn=new Bundle();
			bn.putInt("gtype", getIntent().getIntExtra("gtype", 0));
			npf.setArguments(bn);
			getSupportFragmentManager().beginTransaction().add(R.id.supportbase, npf).commit();
		}
	}

	/**
	 * type selects the fragment and is stored as "type", while the int is stored as "gtype" and
	 * reaches the fragment's arguments.
	 */
	public static void actionStart(Context context,String newsupporttype,int type) {
		Intent intent=new Intent(context, SupportFragmentActivity.class);
		intent.putExtra("type", newsupporttype);
		intent.putExtra("gtype", type);
		context.startActivity(intent);
	}

}
