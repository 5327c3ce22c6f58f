/*
 * Screen for splitting an order, switching between a partial and a whole-order fragment in
 * R.id.content. actionStart packs the order, address and detail list into the Intent, and init
 * reads the order and list back and passes them to both fragments as arguments. Fragments are
 * looked up by tag first so that instances restored after recreation are reused, and the part
 * fragment is added only when there is no saved state. Each tab tap colours that tab, shows or
 * adds its fragment and hides the other. LoadAddress requests the user's default address from an
 * endpoint chosen by grade.
 */
package com.example.hikvision.activitys;

import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.hikvision.R;
import com.example.hikvision.beans.AddressBean;
import com.example.hikvision.beans.OrderBean;
import com.example.hikvision.beans.OrderDetailBean;
import com.example.hikvision.beans.UrlRequestBean;
import com.example.hikvision.db.DButil;
import com.example.hikvision.fragment.AllFromFragment;
import com.example.hikvision.fragment.PartFromFragment;
import com.example.hikvision.manager.MyApplication;
import com.example.hikvision.manager.TitleManager;
import com.example.hikvision.manager.UrlRequestManager;
import com.example.hikvision.utils.CanGoToLoginActivity;
import com.example.hikvision.utils.DialogDiy;
import com.example.hikvision.utils.SomeUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FromShopActivity extends ActivityBase implements View.OnClickListener {
	private TextView tv_part, tv_all;
	private PartFromFragment partFromFragment;
	private AllFromFragment allFromFragment;
	private AddressBean address;
	private OrderBean order;
	private List<OrderDetailBean> orderDetailList = new ArrayList<OrderDetailBean>();

	/**
	 * The list is cast to Serializable for putExtra, so the caller must pass a List class that is
	 * serializable, such as ArrayList, or the cast throws ClassCastException.
	 */
	public static void actionStart(Context context, OrderBean order,
			AddressBean address, List<OrderDetailBean> orderDetaillist) {
		Intent intent = new Intent(context, FromShopActivity.class);
		intent.putExtra("order", order);
		intent.putExtra("address", address);
		intent.putExtra("orderDetaillist", (Serializable) orderDetaillist);
		context.startActivity(intent);
	}

	@Override
	protected void myOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.from_shop);

		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View order_associated_table = inflater.inflate(
				R.layout.order_associated_table, null);

		TitleManager titleManager = new TitleManager(this,
				TitleManager.NavType.normal, null, null);
		titleManager.setText("拆分订单");

		init();
		// Only a fresh start adds the part fragment; after recreation the FragmentManager restores
		// the fragments, and adding again would put a second copy in the container.
		if (savedInstanceState == null) {
			FragmentTransaction transaction = getFragmentManager()
					.beginTransaction();
			transaction.add(R.id.content, partFromFragment, "part");
			transaction.commit();
		}
	}

	private void init() {
		// These tags must match the ones used in myOnCreate and onClick ("part", "all") so that
		// restored instances are found.
		partFromFragment = (PartFromFragment) getFragmentManager().findFragmentByTag("part");
		allFromFragment = (AllFromFragment) getFragmentManager().findFragmentByTag("all");
		tv_part = (TextView) findViewById(R.id.part);
		tv_all = (TextView) findViewById(R.id.all);
		tv_all.setOnClickListener(this);
		tv_part.setOnClickListener(this);

		// 获取到跳转来时携带的数据 order orderDetailList
		order = (OrderBean) getIntent().getSerializableExtra("order");
		orderDetailList = (List<OrderDetailBean>) getIntent()
				.getSerializableExtra("orderDetaillist");

		// Both fragments receive this same Bundle as their arguments.
		Bundle bundle = new Bundle();
		bundle.putSerializable("order", order);
		bundle.putSerializable("orderDetaillist", (Serializable) orderDetailList);
		// Only newly created fragments get arguments here; restored ones keep the arguments they
		// were saved with.
		if (partFromFragment == null) {
			partFromFragment = new PartFromFragment();
			partFromFragment.setArguments(bundle);
		}
		if (allFromFragment == null) {
			allFromFragment = new AllFromFragment();
			allFromFragment.setArguments(bundle);
		}
	}

	/*---获取用户默认收货地址---*/
	private void LoadAddress() {
		final ProgressBar tishiBar = (ProgressBar) findViewById(R.id.loding_progress);
		final LinearLayout errMsg = (LinearLayout) findViewById(R.id.err_img_layout);
		String url = "";
		UrlRequestManager requestManager = UrlRequestManager.Instance;
		// Grades "1" and "2" select different address endpoints; any other grade shows the
		// re-login dialog and sends no request.
		if (DButil.getValue(FromShopActivity.this, "userGrade").equals("1")) {
			url = SomeUtils.getUrl(R.string.json_address) + "default.json";
		} else if (DButil.getValue(FromShopActivity.this, "userGrade").equals(
				"2")) {
			url = SomeUtils.getUrl(R.string.json_address_two) + "default.json";
		} else {
            DialogDiy dd = new DialogDiy();
            dd.showNormalDialog(FromShopActivity.this, "账号信息异常,请重新登录", null, null, null, new DialogDiy.MyDialogOnClickListener() {
                @Override
                public void onClick(View v) {
                    new CanGoToLoginActivity().goToLoginActivity(MyApplication.getTopActivity());
                }
            });
			return;
		}

		UrlRequestBean urlbean = new UrlRequestBean(this, url,
				new UrlRequestBean.Options() {
					@Override
					public void beforeRequest() {
						// The error layout is hidden at the start of each attempt and shown again
						// only if it fails.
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
						// Before a login redirect only the spinner is hidden; the error layout
						// keeps its state.
						tishiBar.setVisibility(View.GONE);
					}

					@Override
					public void onGetData(JSONObject json) {
						tishiBar.setVisibility(View.GONE);
						try {
							DialogDiy dd = new DialogDiy();

							// Name, mobile and id come from data.address, while the region comes
							// from data as province+city+district followed by a space and the
							// street, e.g. province A, city B, district C, street D gives "ABC D".
							if (json.getString("errcode").equals("0")) {
								JSONObject jo = json.getJSONObject("data").getJSONObject(
										"address");
								JSONObject jo1 = json.getJSONObject("data");
								address.setName(jo.getString("userName"));
								address.setMobile(jo.getString("mobile"));
								address.setId(jo.getString("id"));
								address.setAddress(jo1.getString("province")
										+ jo1.getString("city")
										+ jo1.getString("district") + " "
										+ jo.getString("address"));

							} else {
								// Any other errcode shows the server's errmsg in a dialog with no
								// click listener.
								dd.showNormalDialog(FromShopActivity.this,
										json.getString("errmsg"), null, null,
										null, null);
								return;
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
		requestManager.addRequest(urlbean);
		requestManager.begin();
	}

	@Override
	public void onClick(View v) {
		// A new transaction is begun for every click; it is committed only in the two tab cases.
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		switch (v.getId()) {
		case R.id.all:
			tv_all.setTextColor(Color.parseColor("#e74141"));
			tv_part.setTextColor(Color.BLACK);
			// The chosen fragment is shown if it is already added, and added under its tag
			// otherwise; the other one is hidden only when resumed, so a fragment that was never
			// added is left alone.
			if (allFromFragment.isAdded()) {
				ft.show(allFromFragment);
			} else {
				ft.add(R.id.content, allFromFragment, "all");
			}
			if (partFromFragment.isResumed()) {
				ft.hide(partFromFragment);
			}
			ft.commit();
			break;

		case R.id.part:
			tv_part.setTextColor(Color.parseColor("#e74141"));
			tv_all.setTextColor(Color.BLACK);
			// Same steps as the all tab with the roles swapped.
			if (partFromFragment.isAdded()) {
				ft.show(partFromFragment);
			} else {
				ft.add(R.id.content, partFromFragment, "part");
			}
			if (allFromFragment.isResumed()) {
				ft.hide(allFromFragment);
			}
			ft.commit();
			break;
		default:
			break;
		}
	}
}
