/*
 * Lists shopping carts, one row per cart, with up to two item thumbnails, description, sale text,
 * price block and item count. The settle button shows a non-cancelable progress dialog and
 * requests the cart's detail from one of two endpoints chosen by mgtype, sending the cart key. On
 * success, myReadJsonValue gathers item ids by cart type and opens the submit-order screen. A "0"
 * cart that holds a discontinued item gets a prompt instead. The dialog and cartKey fields carry
 * the latest click's state into those callbacks. Tapping the images opens the cart detail screen.
 */
package com.example.hikvision.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.hikvision.R;
import com.example.hikvision.activitys.ShoppingCartDetailsActivity;
import com.example.hikvision.activitys.SubmitOrderActivity;
import com.example.hikvision.beans.ShoppingListBean;
import com.example.hikvision.beans.UrlRequestBean;
import com.example.hikvision.manager.UrlRequestManager;
import com.example.hikvision.utils.DialogDiy;
import com.example.hikvision.utils.LogContent;
import com.example.hikvision.utils.MyBaseAdapter;
import com.example.hikvision.utils.SomeUtils;
import com.example.hikvision.utils.ViewHoder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 购物车列表适配器
 */
public class ShoppingCartListAdapter extends MyBaseAdapter<ShoppingListBean> {

	/** 提交订单的key */
	private String cartKey;
	/** 请求购物车详情的地址 */
	private String mCartDetailUrl = "";
	/** 购物车类型 (0 时使用普通购物车接口) */
	private int mgtype;
	/*** 网络请求时显示的加载框 */
	private ProgressDialog dialog;

	/**
	 * gtype picks the detail endpoint and is passed on to every screen this adapter opens.
	 */
	public ShoppingCartListAdapter(Context context, List<ShoppingListBean> datas, int mLayoutId, int gtype) {
		super(context, datas, mLayoutId);
		this.mgtype = gtype;
	}

	@Override
	protected void convert(ViewHoder hoder, final ShoppingListBean bean) {
		// The divider is first made visible because a recycled row may have hidden it. Only the
		// last row hides it.
		hoder.getView(R.id.dd_fgx).setVisibility(View.VISIBLE);
		if (hoder.getmPosition() == mDatas.size() - 1) {
			hoder.getView(R.id.dd_fgx).setVisibility(View.GONE);
		}
		hoder.setImageLoader(R.id.m_img_001, bean.getmItem01(), null).setText(R.id.title_countent,
				bean.getmShoppingTitle());

		/*** 如果商品只有1个,第二个商品图片隐藏 */
		ImageView im012 = (ImageView) hoder.getView(R.id.m_img_002);
		// The count is a string parsed to int, so non-numeric text throws. A count of "1" hides
		// the second thumbnail.
		if (Integer.valueOf(bean.getmItemCount()) < 2) {
			im012.setVisibility(View.GONE);
		} else {
			im012.setVisibility(View.VISIBLE);
			hoder.setImageLoader(R.id.m_img_002, bean.getmItem02(), null);
		}

		/*** 购物车活动描述 */
		TextView tv2 = (TextView) hoder.getView(R.id.desc);
		// An empty description hides the view. equals is called on the value, so a null
		// description throws.
		if (bean.getmShoppingDesc().equals("")) {
			tv2.setVisibility(View.GONE);
		} else {
			tv2.setVisibility(View.VISIBLE);
			tv2.setText(bean.getmShoppingDesc());
		}

		/*** 活动结束描述 */
		TextView tv3 = (TextView) hoder.getView(R.id.sale_content);
		// Empty sale text hides both the divider and the sale block. Otherwise the text is
		// rendered as HTML.
		if (bean.getmSaleCountent().equals("")) {
			hoder.getView(R.id.fgx2).setVisibility(View.GONE);
			hoder.getView(R.id.sale_count).setVisibility(View.GONE);
		} else {
			hoder.getView(R.id.fgx2).setVisibility(View.VISIBLE);
			hoder.getView(R.id.sale_count).setVisibility(View.VISIBLE);
			tv3.setText(Html.fromHtml(bean.getmSaleCountent()));
		}

		/*** 商品的价格 */
		TextView tv4 = (TextView) hoder.getView(R.id.yi_youhui);
		if (!bean.isPromotion()) {
			/*** 如果没有活动 */
			hoder.getView(R.id.jie_suanjia01).setVisibility(View.GONE);
			TextView tv001 = (TextView) hoder.getView(R.id.yi_youhui1);
			// The label's original text is saved in its tag the first time it is overwritten with
			// "合计：", so a recycled row bound later to a promotion cart can restore it.
			if (tv001.getTag() == null) {
				tv001.setTag(tv001.getText());
			}
			tv001.setText("合计：");
			// Without a promotion, the sale block stays hidden even if the check above showed it.
			hoder.getView(R.id.fgx2).setVisibility(View.GONE);
			hoder.getView(R.id.sale_count).setVisibility(View.GONE);
			tv4.setText(bean.getmTotlePrice());
		} else {
			/*** 如果有活动价格 */
			hoder.getView(R.id.jie_suanjia01).setVisibility(View.VISIBLE);
			TextView tv000 = (TextView) hoder.getView(R.id.yi_youhui1);
			// Restores the label saved in the non-promotion branch, if this view was ever used for
			// one.
			if (tv000.getTag() != null) {
				tv000.setText((CharSequence) tv000.getTag());
			}
			TextView tv001 = (TextView) hoder.getView(R.id.yi_youhui);
			// With a promotion, the sale price gets a ￥ prefix and the total moves to the
			// jie_suanjia view.
			tv001.setText("￥" + bean.getmSalePrice());
			TextView tv002 = (TextView) hoder.getView(R.id.jie_suanjia);
			tv002.setText(bean.getmTotlePrice());
		}

		/*** 购物车商品总数 */
		TextView tv5 = (TextView) hoder.getView(R.id.item_count);
		tv5.setText("共" + bean.getmItemCount() + "件");

		TextView tv6 = (TextView) hoder.getView(R.id.go_to_settle);
		tv6.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog field is replaced on every click and can't be cancelled by the user,
				// so only the callbacks below close it.
				dialog = ProgressDialog.show(mContext, null, "正在提交，请稍后……");
				dialog.setCancelable(false);
				UrlRequestManager requestManager = UrlRequestManager.Instance;
				// 0 selects the json_shopping_cart base address and any other value selects
				// json_shop_cart. Both append "detail.json".
				if (mgtype == 0) {
					mCartDetailUrl = SomeUtils.getUrl(R.string.json_shopping_cart) + "detail.json";
				} else {
					mCartDetailUrl = SomeUtils.getUrl(R.string.json_shop_cart) + "detail.json";
				}
				final UrlRequestBean urlBean = new UrlRequestBean((Activity) mContext, mCartDetailUrl,
						new UrlRequestBean.Options() {

							@Override
							public void beforeRequest() {

							}

							@Override
							public void beforeGOlogin() {
								// The dialog is closed before the login redirect so it doesn't
								// stay over the next screen.
								dialog.dismiss();
							}

							@Override
							public void onError() {
								dialog.dismiss();
							}

							@Override
							public void onGetData(JSONObject json) {
								try {
									// errcode "0" hands off to myReadJsonValue, which closes the
									// dialog itself. Other codes close it and show errmsg. A
									// response without errcode is only printed, and the dialog
									// stays open.
									if (json.getString("errcode").equals("0")) {
										myReadJsonValue(json);
									} else {
										dialog.dismiss();
										Toast.makeText(mContext, json.getString("errmsg"), Toast.LENGTH_SHORT).show();
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						});
				// The key pair is added to the same bean object after queueing but before begin()
				// is called.
				requestManager.addRequest(urlBean);
				bean.getmShoppingCartKey();
				urlBean.addKeyValuePair("key", bean.getmShoppingCartKey());
				requestManager.begin();
				// Stored so myReadJsonValue and its discontinued-item prompt can pass this cart's
				// key on.
				cartKey = bean.getmShoppingCartKey();
			}
		});
		RelativeLayout rl = (RelativeLayout) hoder.getView(R.id.imges);
		rl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the detail screen with this row's own key, not the shared cartKey field.
				Intent intent = new Intent(mContext, ShoppingCartDetailsActivity.class);
				intent.putExtra("gtype", mgtype);
				intent.putExtra("key", bean.getmShoppingCartKey());
				mContext.startActivity(intent);
			}
		});

	}

	/**
	 * 解析购物车详情, 取出商品 id 后跳转到提交订单页面;
	 * 普通购物车内有停产商品时改为弹框提示.
	 */
	public void myReadJsonValue(JSONObject json) {
		// Defaults sent on when the response lacks these fields: no ids, empty shopId and
		// cartItemType, and a null promotionId.
		ArrayList<String> skuIds = new ArrayList<String>();
		String shopId = "";
		String cartItemType = "";
		String promotionId = null;
		try {
			JSONObject jsonObject = json.getJSONObject("cart");
			if (jsonObject.has("shopId")) {
				shopId = jsonObject.getString("shopId");
			}
			
			// The type sets where the ids are. "0" nests items under cartVO and may carry a
			// promotion, "30" reads productId, and "20" and "21" read skuId from the top-level
			// items. Any other type sends an empty id list.
			cartItemType = jsonObject.getString("cartItemType");
			if (cartItemType.equals("0")) {
				// The instanceof check skips a promotion that is missing, null or not an object.
				if(jsonObject.has("promotion") && jsonObject.get("promotion") instanceof JSONObject){
					JSONObject promotionObject = jsonObject.getJSONObject("promotion");
					promotionId = promotionObject.getString("id");
				}
				JSONObject jsonObject2 = jsonObject.getJSONObject("cartVO");
				JSONArray jsonBeans = jsonObject2.getJSONArray("items");
				for (int i = 0; i < jsonBeans.length(); i++) {
					// An integer stopProFlag of 2 closes the dialog, shows the prompt and returns
					// without opening the order screen. Ids gathered so far are dropped. The
					// confirm button opens the cart details for cartKey.
					if (jsonBeans.getJSONObject(i).has("stopProFlag")&&jsonBeans.getJSONObject(i).get("stopProFlag") instanceof Integer&&jsonBeans.getJSONObject(i).getInt("stopProFlag")==2) {
						dialog.dismiss();
						DialogDiy dd = new DialogDiy();
						
						dd.showNormalDialog(mContext, "购物车内有停产商品,请先确认!", null, "确定",
								new DialogDiy.MyDialogOnClickListener() {

									@Override
									public void onClick(View v) {

									}
								}, new DialogDiy.MyDialogOnClickListener() {

									@Override
									public void onClick(View v) {
										Intent intent = new Intent(mContext, ShoppingCartDetailsActivity.class);
										intent.putExtra("gtype", mgtype);
										intent.putExtra("key", cartKey);
										mContext.startActivity(intent);
									}
								});

						return;
					}
					String skuId = jsonBeans.getJSONObject(i).getJSONObject("item").getString("skuId");
					skuIds.add(skuId);
				}
			}else if(cartItemType.equals("30")){
				JSONArray jsonBeans = jsonObject.getJSONArray("items");
				for (int i = 0; i < jsonBeans.length(); i++) {
					String skuId = jsonBeans.getJSONObject(i).getJSONObject("item").getString("productId");
					skuIds.add(skuId);
				}
			}else if(cartItemType.equals("20")){
				JSONArray jsonBeans = jsonObject.getJSONArray("items");
				for (int i = 0; i < jsonBeans.length(); i++) {
					String skuId = jsonBeans.getJSONObject(i).getJSONObject("item").getString("skuId");
					skuIds.add(skuId);
				}
			}else if(cartItemType.equals("21")){
				JSONArray jsonBeans = jsonObject.getJSONArray("items");
				for (int i = 0; i < jsonBeans.length(); i++) {
					String skuId = jsonBeans.getJSONObject(i).getJSONObject("item").getString("skuId");
					skuIds.add(skuId);
				}
			}
			
			
		} catch (Exception e) {
			e.printStackTrace();
			LogContent.printErrLog(e, ShoppingCartDetailsActivity.class);
		}
		Intent i = new Intent(mContext, SubmitOrderActivity.class);
		i.putStringArrayListExtra("skuIds", skuIds);
		i.putExtra("promotionId", promotionId);
		i.putExtra("cartKey", cartKey);
		i.putExtra("gtype", mgtype);
		i.putExtra("shopId", shopId);
		i.putExtra("cartItemType", cartItemType);
		mContext.startActivity(i);
		// The progress dialog is closed only after the order screen has been started.
		dialog.dismiss();
	}

}
