/*
 * Shows an order's line items so the user can tick some and submit them as returns, while items
 * already in the swap cart are shown as pending. onCreateView reads the order and its items from
 * the arguments and builds the list adapter. onResume resets every item, shows the total quantity
 * and calls loadData, which fetches the swap cart and marks order items whose productSid appears
 * in it. The add button gathers the checked items into addlist, and AddReturnItem posts their ids;
 * on success it unchecks everything and calls loadData again. Both requests use the activity's
 * progress bar and error layout, and disable the two buttons in beforeRequest.
 */
package com.example.hikvision.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.hikvision.R;
import com.example.hikvision.beans.OrderBean;
import com.example.hikvision.beans.OrderDetailBean;
import com.example.hikvision.beans.UrlRequestBean;
import com.example.hikvision.beans.UrlRequestBean.Options;
import com.example.hikvision.manager.UrlRequestManager;
import com.example.hikvision.utils.MyBaseAdapter;
import com.example.hikvision.utils.SomeUtils;
import com.example.hikvision.utils.ViewHoder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Swap1Fragment extends Fragment implements OnClickListener {

	/**
	 * Taken from the arguments; its id is sent with both requests and its amounts fill the price
	 * fields once the cart loads.
	 */
	private OrderBean order;
	private TextView tv_receipt;
	private TextView tv_fare;
	private TextView tv_discount;
	private TextView tv_preference;
	private TextView tv_num;
	private MyBaseAdapter<OrderDetailBean> adapter;
	private ListView listView;
	/**
	 * Replaced in onCreateView by the argument list, which is the same instance given to the
	 * adapter, so flag changes on these beans show after notifyDataSetChanged.
	 */
	private List<OrderDetailBean> orderdetaillist = new ArrayList<OrderDetailBean>();
	/**
	 * Swap-cart items parsed from the loadData response; only their productSid is used, to mark
	 * matching order items.
	 */
	private List<OrderDetailBean> comparelist = new ArrayList<OrderDetailBean>();
	/**
	 * Rebuilt on each add_return click from the checked items; AddReturnItem joins their ids.
	 */
	private List<OrderDetailBean> addlist = new ArrayList<OrderDetailBean>();
	private Bundle bundle;
	private TextView wait_ex_num;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		bundle = getArguments();
		View view = inflater.inflate(R.layout.order_exchange_delivery, container, false);
		orderdetaillist = (List<OrderDetailBean>) bundle.getSerializable("orderdetaillist");
		order = (OrderBean) bundle.getSerializable("order");
		listView = (ListView) view.findViewById(R.id.list);
		tv_receipt = (TextView) view.findViewById(R.id.order_recepit);
		tv_fare = (TextView) view.findViewById(R.id.order_fare);
		tv_discount = (TextView) view.findViewById(R.id.order_discount);
		tv_preference = (TextView) view.findViewById(R.id.order_preference);
		tv_num = (TextView) view.findViewById(R.id.order_num);
		view.findViewById(R.id.add_return).setOnClickListener(this);
		view.findViewById(R.id.cancle_swap).setOnClickListener(this);
		// Looked up in the host activity's layout, not in this fragment's view; loadData writes
		// swapCount into it.
		wait_ex_num = (TextView) getActivity().findViewById(R.id.wait_ex_num);
		adapter = new MyBaseAdapter<OrderDetailBean>(getActivity(), orderdetaillist, R.layout.return_item) {
			@Override
			protected void convert(ViewHoder hoder, final OrderDetailBean bean) {
				final ImageView iv = (ImageView) hoder.getView(R.id.check);
				hoder.setImageLoader(R.id.mod_img, bean.getItemPicUrl(), null).setText(R.id.productname, bean.getItemName())
						.setText(R.id.price, bean.getItemPrice()).setText(R.id.num, bean.getItemQuantity())
						.setText(R.id.receive_num, bean.getDeliveryNum());
				// Items marked "退货" by loadData cannot be selected: the check icon is hidden and
				// the wait_submit view is shown instead.
				if (bean.getSwapstate().equals("退货")) {
					iv.setVisibility(View.GONE);
					hoder.getView(R.id.wait_submit).setVisibility(View.VISIBLE);
				} else {
					iv.setVisibility(View.VISIBLE);
					hoder.getView(R.id.wait_submit).setVisibility(View.GONE);

					if (bean.ischeck()) {
						iv.setImageResource(R.drawable.promotion_detail_check);
					} else {
						iv.setImageResource(R.drawable.select_all);
					}
				}

				// The toggle changes the bean flag and icon in place without notifying the
				// adapter; onClick reads the flag later to build addlist.
				hoder.getView(R.id.select).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!bean.ischeck()) {
							iv.setImageResource(R.drawable.promotion_detail_check);
							bean.setIscheck(true);
						} else {
							iv.setImageResource(R.drawable.select_all);
							bean.setIscheck(false);
						}
					}
				});
			}
		};
		return view;
	}

	@Override
	public void onResume() {
		comparelist.clear();
		addlist.clear();
		// Quantities "2" and "3" give 共5件商品; parseInt throws NumberFormatException if a quantity
		// is not a plain integer.
		int totalmount = 0;
		for (int i = 0; i < orderdetaillist.size(); i++) {
			totalmount += Integer.parseInt(orderdetaillist.get(i).getItemQuantity());
		}
		tv_num.setText("共" + String.valueOf(totalmount) + "件商品");
		listView.setAdapter(adapter);
		// Every item goes back to "初始" and unchecked, so only items found in the cart by this load
		// end up marked as returned.
		for (int i = 0; i < orderdetaillist.size(); i++) {
			orderdetaillist.get(i).setSwapstate("初始");
			orderdetaillist.get(i).setIscheck(false);
		}
		loadData();
		super.onResume();
	}

	private void loadData() {
		final ProgressBar tishiBar = (ProgressBar) getActivity().findViewById(R.id.loding_progress);
		final LinearLayout errMsg = (LinearLayout) getActivity().findViewById(R.id.err_img_layout);
		// Tapping the error layout repeats the same cart request.
		errMsg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				loadData();
			}
		});
		UrlRequestManager requestManager = UrlRequestManager.Instance;
		String url = SomeUtils.getUrl(R.string.json_orders) + "swap_cart.json";
		UrlRequestBean urlbean = new UrlRequestBean(getActivity(), url, new Options() {

			@Override
			public void beforeRequest() {
				tishiBar.setVisibility(View.VISIBLE);
				errMsg.setVisibility(View.GONE);
				canclick(false);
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
				tishiBar.setVisibility(View.GONE);
				canclick(true);
				try {

					// All keys are read with getString/getJSONObject, which throw JSONException
					// when missing, ending the parse at that point.
					wait_ex_num.setText(response.getString("swapCount"));
					JSONArray ja = response.getJSONObject("swapCartVO").getJSONArray("itemDOs");
					for (int i = 0; i < ja.length(); i++) {
						JSONObject jo = (JSONObject) ja.get(i);
						JSONObject jo_item = jo.getJSONObject("item");
						OrderDetailBean od = new OrderDetailBean();
						od.setId(jo_item.getString("id"));
						od.setIid(jo_item.getString("itemId"));
						od.setNum(jo_item.getString("num"));
						od.setItemPrice(jo_item.getString("price"));
						od.setItemSid(jo_item.getString("productSid"));
						od.setItemName(jo_item.getString("productName"));
						od.setItemId(jo_item.getString("productId"));
						// This state is what the matching loop below copies onto order items.
						od.setSwapstate("退货");
						comparelist.add(od);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
				// With cart sids {A} and order items A and B, only A becomes "退货"; B keeps "初始"
				// and stays selectable.
				for (int i = 0; i < orderdetaillist.size(); i++) {
					for (int j = 0; j < comparelist.size(); j++) {
						if (comparelist.get(j).getItemSid().equals(orderdetaillist.get(i).getItemSid())) {
							orderdetaillist.get(i).setSwapstate("退货");
						}
					}

				}
				adapter.notifyDataSetChanged();
				tv_receipt.setText("￥" + order.getOrderReceipt());
				// The fare is always shown as zero; the other amounts come from the order bean.
				tv_fare.setText("￥0.00");
				tv_discount.setText("￥" + order.getOrderDiscount());
				tv_preference.setText("￥" + order.getOrderPreference());

			}
		});
		urlbean.addKeyValuePair("id", order.getId());
		// The request is queued first and then started by begin().
		requestManager.addRequest(urlbean);
		requestManager.begin();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add_return:
			// If nothing is checked, AddReturnItem is still called with an empty itemReturn value.
			addlist.clear();
			for (int i = 0; i < orderdetaillist.size(); i++) {
				OrderDetailBean od = orderdetaillist.get(i);
				if (od.ischeck()) {
					addlist.add(od);
				}
			}
			AddReturnItem();
			break;
		case R.id.cancle_swap:
			getActivity().finish();
			break;
		}
	}

	/**
	 * Both buttons are found through the activity, so this works only while the fragment is
	 * attached.
	 */
	public void canclick(boolean iscan) {
		getActivity().findViewById(R.id.add_return).setEnabled(iscan);
		getActivity().findViewById(R.id.cancle_swap).setEnabled(iscan);
	}

	private void AddReturnItem() {
		final ProgressBar tishiBar = (ProgressBar) getActivity().findViewById(R.id.loding_progress);
		final LinearLayout errMsg = (LinearLayout) getActivity().findViewById(R.id.err_img_layout);
		// Retrying here runs onResume, which resets all items and reloads the cart instead of
		// resending the return.
		errMsg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onResume();
			}
		});
		UrlRequestManager requestManager = UrlRequestManager.Instance;
		String url = SomeUtils.getUrl(R.string.json_swap_order) + "add_item_return.json";
		UrlRequestBean urlbean = new UrlRequestBean(getActivity(), url, new Options() {

			@Override
			public void beforeRequest() {
				tishiBar.setVisibility(View.VISIBLE);
				errMsg.setVisibility(View.GONE);
				canclick(false);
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
				tishiBar.setVisibility(View.GONE);
				canclick(true);
				try {
					// Only errcode "0" counts as success; any other value or a parse failure shows
					// the error layout.
					if (response.getString("errcode").equals("0")) {
						for (int i = 0; i < orderdetaillist.size(); i++) {
							orderdetaillist.get(i).setIscheck(false);
						}
						// Checks are cleared before reloading, so the newly returned items
						// reappear as pending rather than selected.
						loadData();
					} else {
						errMsg.setVisibility(View.VISIBLE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					errMsg.setVisibility(View.VISIBLE);
				}

			}
		});
		urlbean.addKeyValuePair("orderId", order.getId());
		// Ids are joined with a trailing comma, e.g. ids 11 and 12 give "11,12,".
		String itemIds = "";
		for (int i = 0; i < addlist.size(); i++) {
			itemIds += addlist.get(i).getId() + ",";
		}
		urlbean.addKeyValuePair("itemReturn", itemIds);
		requestManager.addRequest(urlbean);
		requestManager.begin();
	}
}
