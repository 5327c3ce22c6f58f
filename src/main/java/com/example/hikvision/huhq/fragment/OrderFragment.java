/*
 * Shows a paged, filterable list of orders in a swipe-refresh list and runs per-order actions from
 * buttons on each row. Tabs, a popup status menu and two search screens (returning through
 * onActivityResult) set the status and filter fields; loadData sends them with a 1-based page
 * number, and readjson turns each page into Mybean rows in beans, which the adapter shares. Each
 * row's action keywords decide which buttons show. A button either posts a simple action request
 * and then reloads, or fetches the order detail through LoadDetail and opens an editing screen
 * with the parsed order and its items. Signing goes through the seal SDK in goTESign and then one
 * of two server calls, and the static toRefresh flag makes a later onResume reload page 1.
 */
package com.example.hikvision.huhq.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.talreno.network.TSealNetworkListener;

import com.example.hikvision.R;
import com.example.hikvision.activitys.BorrowToBuyActivity;
import com.example.hikvision.activitys.FromShopActivity;
import com.example.hikvision.activitys.ModifyOrderActivity;
import com.example.hikvision.activitys.ReturnOrderActivity;
import com.example.hikvision.activitys.SelectOrderActivity;
import com.example.hikvision.activitys.SplitOrderActivity;
import com.example.hikvision.activitys.SwapOrderActivity;
import com.example.hikvision.beans.AddressBean;
import com.example.hikvision.beans.EnumTEsignAction;
import com.example.hikvision.beans.OrderBean;
import com.example.hikvision.beans.OrderDetailBean;
import com.example.hikvision.beans.PromotionBean;
import com.example.hikvision.beans.PromotionRuleBean;
import com.example.hikvision.beans.UrlRequestBean;
import com.example.hikvision.db.DButil;
import com.example.hikvision.huhq.order.OrderDetailSecondActivity;
import com.example.hikvision.huhq.order.SelectOrderSecondActivity;
import com.example.hikvision.interFace.Bean;
import com.example.hikvision.manager.MyApplication;
import com.example.hikvision.manager.UrlRequestManager;
import com.example.hikvision.ui.MyPopupWindow;
import com.example.hikvision.utils.DialogDiy;
import com.example.hikvision.utils.LogContent;
import com.example.hikvision.utils.MyBaseAdapter;
import com.example.hikvision.utils.SomeUtils;
import com.example.hikvision.utils.SwipeRefreshLayout;
import com.example.hikvision.utils.ViewHoder;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own click, load and refresh listener, and all list state lives in instance
 * fields shared by the request callbacks, which update views directly.
 */
public class OrderFragment extends BaseFragment implements View.OnClickListener, SwipeRefreshLayout.OnLoadListener, SwipeRefreshLayout.OnRefreshListener {
	private static final String TAG = "OrderFragment";
	/**
	 * Mode passed to loadData: REFRESH (0) restarts at page 1 and blanks most filters, while LOAD
	 * (1) requests pageindex as it stands and keeps the filter fields.
	 */
	private static int REFRESH = 0;
	private static int LOAD = 1;
	/**
	 * Static, so one flag is shared by every instance. It is raised before a login redirect and by
	 * the sign request, and doLoadData clears it when it reloads page 1.
	 */
	public static boolean toRefresh;

	/**
	 * Order status codes. getCode is what loadData sends as orderStatus and what onActivityResult
	 * accepts back; ALL (-9) means no status filter and is never sent.
	 */
	public enum orderType {

		ALL(-9, "全部订单"),
		MERGED(-2, "已合并"),
		WAIT_SIGN(-1, "待签章"),
		WAIT_SUBMIT(0, "待提交"),
		WAIT_APPROVE(1, "待审核"),
		WAIT_PAY(2, "待付款"),
		WAIT_SEND(3, "待发货"),
		USER_CANCEL(4, "已撤单"),
		SEND_OUT_PART(5, "部分发货"),
		SEND_OUT(6, "已发货"),
		RECEIVED(7, "已确认收货"),
		RETURNING(8, "退货中"),
		RETURNED(9, "已退货"),
		RETURNED_OK(10, "已确认退货"),
		OVER_LIMIT(20, "超限额"),
		WAIT_PAY_SAP(200, "处理收款中"),
		;
		private int code;
		private String name;

		orderType(int code, String name) {
			this.code = code;
			this.name = name;
		}
		public int getCode() {
			return code;
		}
		public String getName() {
			return name;
		}
	}

	/**
	 * One list row, built by readjson from a page record and its nested order object; amounts and
	 * counts are kept as display strings that are already formatted.
	 */
	private class Mybean implements Bean {



		/**
		 * actions holds the server's action keywords for the order: convert maps them to buttons
		 * and LoadDetail uses them to pick its endpoint.
		 */
		public List<String> getActions() {
            return actions;
        }

        public String getOrderType() {
            return orderType;
        }

        public void setOrderType(String orderType) {
            this.orderType = orderType;
        }

        private String orderType;

		/**
		 * The score is shown only when orderType is QDMF; readjson stores 0.0 when the record has
		 * none.
		 */
		public double getOrderScore() {
			return orderScore;
		}

		public void setOrderScore(double orderScore) {
			this.orderScore = orderScore;
		}

		private double orderScore;

		private List<String> actions;
		private String id;
		private String isShop;
		private String sid;
		private String orderTypeName;
		private String orderSapId;
		private String orderTime;
		private String orderPrice;
		private String orderItemCounts;
		private String orderPayTypeName;
		private String orderStatus;
		private List<String> imgUrls;
			public String getShopOsid() {
			return shopOsid;
		}

		public void setShopOsid(String shopOsid) {
			this.shopOsid = shopOsid;
		}

		private String shopOsid;

		public void setActions(List<String> actions) {
			this.actions = actions;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getId() {
			return id;
		}

		public void setIsShop(String isShop) {
			this.isShop = isShop;
		}

		public String getIsShop() {
			return isShop;
		}

		public void setSid(String sid) {
			this.sid = sid;
		}

		public String getSid() {
			return sid;
		}

		public void setOrderTypeName(String orderTypeName) {
			this.orderTypeName = orderTypeName;
		}

		public String getOrderTypeName() {
			return orderTypeName;
		}

		public void setOrderSapId(String orderSapId) {
			this.orderSapId = orderSapId;
		}

		public String getOrderSapId() {
			return orderSapId;
		}

		public void setOrderTime(String orderTime) {
			this.orderTime = orderTime;
		}

		public String getOrderTime() {
			return orderTime;
		}

		public void setOrderPrice(String orderPrice) {
			this.orderPrice = orderPrice;
		}

		public String getOrderPrice() {
			return orderPrice;
		}

		public void setOrderItemCounts(String orderItemCounts) {
			this.orderItemCounts = orderItemCounts;
		}

		public String getOrderItemCounts() {
			return orderItemCounts;
		}

		public void setOrderPayTypeName(String orderPayTypeName) {
			this.orderPayTypeName = orderPayTypeName;
		}

		public String getOrderPayTypeName() {
			return orderPayTypeName;
		}

		public void setOrderStatus(String orderStatus) {
			this.orderStatus = orderStatus;
		}

		public String getOrderStatus() {
			return orderStatus;
		}

		public void setImgUrls(List<String> imgUrls) {
			this.imgUrls = imgUrls;
		}

		public List<String> getImgUrls() {
			return imgUrls;
		}

		public String getSubDealerName() {
			return subDealerName;
		}

		public void setSubDealerName(String subDealerName) {
			this.subDealerName = subDealerName;
		}

		private String subDealerName;

	}
	private View view;
	/**
	 * Read from the fragment arguments. 0 picks list_hik.json and 1 picks list_other.json; cancel
	 * and receive requests also send it as saleType. Any other value leaves the list URL empty.
	 */
	private int mOrderType;
	private SwipeRefreshLayout swipeRefreshLayout;
	private MyBaseAdapter<Mybean> adapter;
	/**
	 * This is the same list instance the adapter was built with, so rows change by clearing or
	 * adding here and then calling notifyDataSetChanged.
	 */
	private List<Mybean>beans = new ArrayList<>();
	/**
	 * Next page to request, 1-based. readjson moves it to pageIndex + 1 after each page that is
	 * not the last.
	 */
	private int pageindex;
	/**
	 * Search filters, filled by onActivityResult and sent with every list request; they are blank
	 * when unset.
	 */
	private String orderSid;
	private String ordersapid;
	private String orderdeliveryid;
	private String subsid;
	private String starttime;
	private String endtime;
	private String pType;
	private String keyword;
	private String linkman;
	private String addr;
	private String orderSapType;
	/**
	 * Current status filter. initstate leaves it alone, so a click handler can set it before or
	 * after the reset.
	 */
	private int status = orderType.ALL.getCode();
	/**
	 * Set once the server reports pageIndex equal to totalPage; onGetData then turns pull-to-load
	 * off.
	 */
	private boolean islast;
	private TextView tvall,tvdqz,tvdtj,tvdsh,tvdfh,tvycd,tvyfh;
	private MyPopupWindow popupWindow;
	private ListView orderList;
	/**
	 * The list request issued last. loadData flags it cancelled before issuing another, and each
	 * of its callbacks except beforeRequest sets this field back to null.
	 */
	private UrlRequestBean nowRequesting;
	/**
	 * Lets doLoadData tell its first call, from onCreateView, apart from later calls from
	 * onResume.
	 */
	private boolean isfirst = true;
	/**
	 * Item buffer filled by readorderitemjson and handed to the split, borrow, return, swap and
	 * shop screens. The row buttons clear it before LoadDetail so that items of different orders
	 * don't mix.
	 */
	private List<OrderDetailBean> orderDetaillist = new ArrayList<OrderDetailBean>();
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// resolveIntent must run first because mOrderType picks the list URL. init must come
		// before doLoadData, which clicks tvall, a view that init looks up.
		view = inflater.inflate(R.layout.fragment_order, container, false);
		resolveIntent();
		init();
		doLoadData();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// onResume also runs right after onCreateView, but isfirst is already false by then, so
		// this call reloads only when toRefresh was raised.
		doLoadData();
	}

	private void resolveIntent() {
		// Arguments must be set. A missing orderType key yields 0, the default of Bundle.getInt.
		mOrderType = getArguments().getInt("orderType");
	}

	@Override
	public void initView(View view) {

	}

	@Override
	public void initTitle() {

	}
	@Override
	public void onRefresh() {
		loadData(REFRESH);
	}

	@Override
	public void onLoad() {
		// The go-to-top button appears once the user has pulled for a further page.
		view.findViewById(R.id.gotop).setVisibility(View.VISIBLE);
		loadData(LOAD);
	}

	public void doLoadData(){
		// The first call clicks the all tab so the initial load goes through onClick, which also
		// colours the tab. Later calls reload page 1 only when toRefresh was raised, and they
		// clear it so each raise gives one reload.
		if (isfirst){
			isfirst = false;
			tvall.performClick();
		}else if (toRefresh){
			toRefresh = false;
			initstate();
			loadData(REFRESH);
		}
	 }

	public void init(){
		TextView ycd =(TextView)view.findViewById(R.id.ycd);
		TextView yfh = (TextView)view.findViewById(R.id.yfh);
		ycd.setOnClickListener(this);
		yfh.setOnClickListener(this);

		orderList = (ListView) view.findViewById(R.id.order);
		orderList.setVerticalScrollBarEnabled(false);
		tvall = (TextView) view.findViewById(R.id.all);
		tvdqz = (TextView) view.findViewById(R.id.dqz);
		tvdtj = (TextView) view.findViewById(R.id.dtj);
		tvdsh = (TextView) view.findViewById(R.id.dsh);
		tvdfh = (TextView) view.findViewById(R.id.dfh);
		tvycd = (TextView) view.findViewById(R.id.ycd);
		tvyfh = (TextView) view.findViewById(R.id.yfh);
		view.findViewById(R.id.select_more).setOnClickListener(this);
		// This filter button is in the host activity's layout, so it is found through getActivity;
		// it opens the second search screen.
		getActivity().findViewById(R.id.top_right_ibtn1).setOnClickListener(this);
		view.findViewById(R.id.gotop).setOnClickListener(this);
		tvall.setOnClickListener(this);
		tvdqz.setOnClickListener(this);
		tvdtj.setOnClickListener(this);
		tvdsh.setOnClickListener(this);
		tvdfh.setOnClickListener(this);
		tvycd.setOnClickListener(this);
		tvyfh.setOnClickListener(this);

		swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.promotion_refresh);
		swipeRefreshLayout.setOnLoadListener(this);
		swipeRefreshLayout.setOnRefreshListener(this);

		// Rows are recycled, so convert resets every view it may touch before filling it from the
		// bean. The iv_ fields only hold the current row's buttons during one convert call.
		adapter =new MyBaseAdapter<Mybean>(getActivity(),beans,R.layout.order_content) {
			private ImageView iv_signature;
			private ImageView iv_split;
			private ImageView iv_modify;
			private ImageView iv_cancle;
			private ImageView iv_confirm;
			private ImageView iv_submit;
			private ImageView iv_borrowtobuy;
			private ImageView iv_borrowtoreturn;
			private ImageView iv_return;
			private ImageView iv_confirm_return;
			private ImageView iv_swap;
			private ImageView iv_shop;
			@Override
			protected void convert(ViewHoder hoder, final Mybean bean) {
				String orderPayTypeName = bean.getOrderPayTypeName();
				// Only QDMF orders show a score line. Other orders hide it so that a recycled row
				// doesn't keep an earlier order's score.
				if("QDMF".equals(bean.getOrderType())){
					hoder.getView(R.id.exchange_coin_resume).setVisibility(View.VISIBLE);
					hoder.setText(R.id.exchange_coin_resume,"海绵积分 : "+bean.getOrderScore());
				}else{
					hoder.getView(R.id.exchange_coin_resume).setVisibility(View.GONE);
				}

				hoder.getView(R.id.c1).setVisibility(View.GONE);
				hoder.getView(R.id.is_shop).setVisibility(View.GONE);
				// The pay type name is wrapped in parentheses, e.g. a name X shows as (X); null or
				// empty shows empty text.
				hoder.setText(R.id.dqz,bean.getOrderStatus())
						.setText(R.id.xyed, (orderPayTypeName==null||"".equals(orderPayTypeName))?"":"("+orderPayTypeName+")")
						.setText(R.id.bh,bean.getSid())
						.setText(R.id.leibie,bean.getOrderTypeName())
						.setText(R.id.sap_bh,bean.getOrderSapId())
						.setText(R.id.sap_sj,bean.getOrderTime())
						.setText(R.id.suzi,bean.getOrderPrice())
						.setText(R.id.item_count,bean.getOrderItemCounts())
						.setClick(R.id.top_board, new View.OnClickListener() {
							// Tapping the row header opens the detail screen with the order id and
							// this fragment's list kind.
							@Override
							public void onClick(View view) {
								OrderDetailSecondActivity.actionStart(getActivity(),bean.getId(),mOrderType);
							}
						});
				TextView tv=(TextView) hoder.getView(R.id.leibie);

				tv.setEllipsize(TextUtils.TruncateAt.END);

				// imgUrls holds at most two URLs (see readjson). Each picture slot shows only when
				// its URL exists, e.g. an order with one item shows img1 and hides id_img2.
				List<String> list = bean.getImgUrls();
				if(list.size()>0){
					hoder.getView(R.id.img1).setVisibility(View.VISIBLE);
					hoder.setImageLoader(R.id.img1, bean.getImgUrls().get(0),null);
				}else
				{
					((ImageView)hoder.getView(R.id.img1)).setVisibility(View.GONE);
				}
				if(list.size()>1){
					hoder.getView(R.id.id_img2).setVisibility(View.VISIBLE);
					hoder.setImageLoader(R.id.id_img2,bean.getImgUrls().get(1),null);
				}else
				{
					((ImageView)hoder.getView(R.id.id_img2)).setVisibility(View.GONE);
				}

				 iv_signature = (ImageView)hoder.getView(R.id.order_signature);
				 iv_split = (ImageView)hoder.getView(R.id.order_split);
				 iv_modify = (ImageView)hoder.getView(R.id.order_modify);
				 iv_cancle = (ImageView)hoder.getView(R.id.order_cancle);
				 iv_confirm = (ImageView)hoder.getView(R.id.order_confirm);
				 iv_submit = (ImageView)hoder.getView(R.id.order_submit);
				 iv_borrowtobuy = (ImageView)hoder.getView(R.id.borrow_to__buy);
				 iv_borrowtoreturn = (ImageView)hoder.getView(R.id.borrow_to__return);
				 iv_return = (ImageView)hoder.getView(R.id.order_return);
				 iv_confirm_return = (ImageView)hoder.getView(R.id.order_confirm_return);
				 iv_swap = (ImageView)hoder.getView(R.id.order_swap);
				 iv_shop = (ImageView) hoder.getView(R.id.from_shop);


				 // Every button starts hidden so that only this bean's actions show. Without this,
				 // a recycled row would keep buttons from the order it showed before.
				 iv_signature.setVisibility(View.GONE);
				 iv_split.setVisibility(View.GONE);
				 iv_modify.setVisibility(View.GONE);
				 iv_cancle.setVisibility(View.GONE);
				 iv_confirm.setVisibility(View.GONE);
				 iv_submit.setVisibility(View.GONE);
				 iv_borrowtobuy.setVisibility(View.GONE);
				 iv_borrowtoreturn.setVisibility(View.GONE);
				 iv_return.setVisibility(View.GONE);
				 iv_confirm_return.setVisibility(View.GONE);
				 iv_swap.setVisibility(View.GONE);
				 iv_shop.setVisibility(View.GONE);


				iv_signature.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						goTESign(bean.getId(), EnumTEsignAction.ORDER_TESIGN);
					}
				});
				// The last LoadDetail argument picks the screen it opens once the detail arrives:
				// 1 modify, 2 split, 3 borrow-to-buy, 4 borrow-to-return, 5 return, 6 swap, 7
				// shop, 8 fj submit.
				iv_split.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						orderDetaillist.clear();
						LoadDetail(bean.getId(),bean.getActions(),2);

					}
				});
				iv_modify.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						orderDetaillist.clear();
						LoadDetail(bean.getId(),bean.getActions(),1);
					}
				});
				iv_cancle.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Only the second dialog listener cancels the order; the first listener is
						// empty.
						DialogDiy dd = new DialogDiy();
						dd.showNormalDialog(getActivity(),"是否取消订单","取消","确定",new DialogDiy.MyDialogOnClickListener() {
							@Override
							public void onClick(View v) {

							}
						},new DialogDiy.MyDialogOnClickListener() {
							@Override
							public void onClick(View v) {
								cancleorder(bean.getId());
							}
						});
					}
				});
				iv_confirm.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						orderconfirm(bean.getId());
					}
				});
				iv_submit.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// any fj_confirm action selects the fj submit flow
						for (int i = 0;i<bean.getActions().size();i++){
							if (bean.getActions().get(i).equals("fj_confirm")){
								LoadDetail(bean.getId(),bean.getActions(),8);
								return;
							}
						}
						// Without fj_confirm, the order goes through linkedorder, which shows the
						// related orders and their total before the split submit.
						linkedorder(bean.getId());

					}
				});
				iv_borrowtobuy.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						orderDetaillist.clear();
						LoadDetail(bean.getId(),bean.getActions(),3);
					}
				});
				iv_borrowtoreturn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						orderDetaillist.clear();
						LoadDetail(bean.getId(),bean.getActions(),4);
					}
				});
				iv_return.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						orderDetaillist.clear();
						LoadDetail(bean.getId(),bean.getActions(),5);
					}
				});
				iv_confirm_return.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						ConfirmReturn(bean.getId());
					}
				});
				iv_swap.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						orderDetaillist.clear();
						LoadDetail(bean.getId(),bean.getActions(),6);
					}
				});
				iv_shop.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								orderDetaillist.clear();
								LoadDetail(bean.getId(),bean.getActions(),7);
							}
						}
				);

				// Several keywords can map to one button, e.g. edit, edit_item_num and
				// edit_item_swap all show modify, and fj_confirm or split_confirm both show
				// submit. Unknown keywords show nothing, and a repeated keyword only sets VISIBLE
				// again.
				if (bean.getActions().size()!=0){
					for (int i = 0;i<bean.getActions().size();i++){
						String str = bean.getActions().get(i);
						if (str.equals("sign")){
							iv_signature.setVisibility(View.VISIBLE);
						}else if (str.equals("split")){
							iv_split.setVisibility(View.VISIBLE);
						}else if (str.equals("edit") || str.equals("edit_item_num") || str.equals("edit_item_swap")){
							iv_modify.setVisibility(View.VISIBLE);
						}else if (str.equals("cancel")){
							iv_cancle.setVisibility(View.VISIBLE);
						}else if (str.equals("received_confirm")){
							iv_confirm.setVisibility(View.VISIBLE);
						}else if (str.equals("fj_confirm") || str.equals("split_confirm")){
							iv_submit.setVisibility(View.VISIBLE);
						}else if (str.equals("return")){
							iv_return.setVisibility(View.VISIBLE);
						}else if (str.equals("swap") || str.equals("swap_pt")){
							iv_swap.setVisibility(View.VISIBLE);
						}else if (str.equals("jy_buy")){
							iv_borrowtobuy.setVisibility(View.VISIBLE);
						}else if (str.equals("jy_return")){
							iv_borrowtoreturn.setVisibility(View.VISIBLE);
						}else if(str.equals("returned_confirm")){
							iv_confirm_return.setVisibility(View.VISIBLE);
						}else if (str.equals("split_shop")){
							iv_shop.setVisibility(View.VISIBLE);
						}

					}

				}

			}
		};
		orderList.setAdapter(adapter);

		orderList.setItemsCanFocus(false);
		// Each status entry closes the popup, sets status, resets paging and filters, marks itself
		// selected and loads page 1. The select entry opens the first search screen instead. The
		// popup is built with the current status, which is ALL at this point.
		popupWindow = new MyPopupWindow(getActivity(), new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				switch(v.getId()){
					case R.id.all:
						status = orderType.ALL.getCode();
						initstate();
						popupWindow.select(R.id.all);
						loadData(REFRESH);
						break;
					case R.id.a1:
						status= orderType.WAIT_SIGN.getCode();
						initstate();
						popupWindow.select(R.id.a1);
						loadData(REFRESH);
						break;
					case R.id.a2:
						status = orderType.WAIT_SUBMIT.getCode();
						initstate();
						popupWindow.select(R.id.a2);
						loadData(REFRESH);
						break;
					case R.id.a5:
						status = orderType.WAIT_SEND.getCode();
						initstate();
						popupWindow.select(R.id.a5);
						loadData(REFRESH);
						break;
					case R.id.a3:
						status = orderType.WAIT_APPROVE.getCode();
						initstate();
						popupWindow.select(R.id.a3);
						loadData(REFRESH);
						break;
					case R.id.a4:
						status = orderType.WAIT_PAY.getCode();
						initstate();
						popupWindow.select(R.id.a4);
						loadData(REFRESH);
						break;
					case R.id.a6:
							status = orderType.USER_CANCEL.getCode();
							initstate();
							popupWindow.select(R.id.a6);
							loadData(REFRESH);
						break;
					case R.id.a8:
						status = orderType.SEND_OUT.getCode();
						initstate();
						popupWindow.select(R.id.a8);
						loadData(REFRESH);
						break;
					case R.id.a7:
						status = orderType.SEND_OUT_PART.getCode();
						initstate();
						popupWindow.select(R.id.a7);
						loadData(REFRESH);
						break;
					case R.id.a9:
						status = orderType.RECEIVED.getCode();
						initstate();
						popupWindow.select(R.id.a9);
						loadData(REFRESH);
						break;
					case R.id.a10:
						status = orderType.RETURNED.getCode();
						initstate();
						popupWindow.select(R.id.a10);
						loadData(REFRESH);
						break;
					case R.id.a11:
						status = orderType.RETURNED_OK.getCode();
						initstate();
						popupWindow.select(R.id.a11);
						loadData(REFRESH);
						break;
					case R.id.a12:
						status = orderType.OVER_LIMIT.getCode();
						initstate();
						popupWindow.select(R.id.a12);
						loadData(REFRESH);
						break;
					case R.id.a13:
						status = orderType.WAIT_PAY_SAP.getCode();
						initstate();
						popupWindow.select(R.id.a13);
						loadData(REFRESH);
						break;
					case R.id.select:
						Intent intent = new Intent(getActivity(),SelectOrderActivity.class);
						// Both search screens use request code 1, and onActivityResult does not
						// check the code, so it handles their results the same way.
						startActivityForResult(intent,1);
						break;
				}

			}
		},status);
	}

	/**
	 * Full reset before any new query. It empties rows and the item buffer, restarts at page 1,
	 * re-enables pull and pull-to-load, and blanks every filter, subsid included; status is not
	 * touched.
	 */
	public void initstate(){
		beans.clear();
		islast = false;
		pageindex=1;
		swipeRefreshLayout.setEnabled(true);
		swipeRefreshLayout.setPull2load(true);
		orderSid = "";
		ordersapid = "";
		orderdeliveryid = "";
		subsid = "";
		starttime = "";
		endtime = "";
		pType = "";
		keyword = "";
		linkman = "";
		addr = "";
		orderSapType = "";
		orderDetaillist.clear();
	}

	/**
	 *
	 * @param type 0：刷新，1:加载
	 */
	private void loadData(final int type){
		// Only one list request is tracked. Any earlier one that is still pending is flagged here,
		// because its callbacks would otherwise clear or append rows for an outdated query.
		if (nowRequesting!=null)
			nowRequesting.isCanel = true;
		// REFRESH blanks every filter except subsid, which only initstate clears, and restarts at
		// page 1. LOAD keeps both the filters and pageindex, which onActivityResult relies on
		// after it fills the filters.
		if(type==REFRESH){
			orderSid = "";
			ordersapid = "";
			orderdeliveryid = "";
			starttime = "";
			endtime = "";
			pType = "";
			keyword = "";
			linkman = "";
			addr = "";
			orderSapType = "";
			islast = false;
			pageindex = 1;
			swipeRefreshLayout.setEnabled(true);
		}
		final ProgressBar tishiBar = (ProgressBar) view.findViewById(R.id.a3a3);
		final LinearLayout errMsg = (LinearLayout)view.findViewById(R.id.err_img_layout);
		final LinearLayout NoDataLayout = (LinearLayout)view.findViewById(R.id.no_date);
		TextView nodateView = (TextView) view.findViewById(R.id.text);
		nodateView.setText("对不起，没有相关订单信息");
		UrlRequestManager requestManager = UrlRequestManager.Instance;
		String url = "";
		// mOrderType selects the list endpoint under the json_order1 base. For any value other
		// than 0 or 1 the URL stays empty.
		if (mOrderType == 0){
			url = SomeUtils.getUrl(R.string.json_order1)+"list_hik.json";
		}else if (mOrderType==1){
			url = SomeUtils.getUrl(R.string.json_order1)+"list_other.json";
		}
		// A tap on the error layout retries from page 1. The action methods below replace this
		// listener with their own retry, so the layout runs whichever listener was set last.
		errMsg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				loadData(REFRESH);
			}
		});
		// beforeRequest shows the spinner and hides the error and no-data views. Every other
		// callback clears nowRequesting and stops both swipe indicators so that pull and load can
		// fire again.
		UrlRequestBean urlbean = new UrlRequestBean(
				this.getActivity(),url,
				new UrlRequestBean.Options(){
					@Override
					public void beforeRequest() {
						errMsg.setVisibility(View.GONE);
						tishiBar.setVisibility(View.VISIBLE);
						NoDataLayout.setVisibility(View.GONE);
					}
					@Override
					public void onError() {
						nowRequesting = null;
						tishiBar.setVisibility(View.GONE);
						errMsg.setVisibility(View.VISIBLE);
						swipeRefreshLayout.setLoading(false);
						swipeRefreshLayout.setRefreshing(false);

					}
					// Before a login redirect the list is marked for reload, so the next
					// doLoadData from onResume fetches page 1.
					@Override
					public void beforeGOlogin() {
						toRefresh = true;
						nowRequesting = null;
						tishiBar.setVisibility(View.GONE);
						swipeRefreshLayout.setLoading(false);
						swipeRefreshLayout.setRefreshing(false);
					}

					@Override
					public void onGetData(JSONObject s) {
						nowRequesting = null;
						tishiBar.setVisibility(View.GONE);
						try {
							// With no records the no-data layout is shown, and a REFRESH also
							// clears the rows.
							if (s.getJSONObject("pageData").getInt("totalRecord")>0){
								// For REFRESH, rows are cleared only once the response has
								// arrived, so the old list stays visible during the load. LOAD
								// appends to it.
								if (type==REFRESH){
									swipeRefreshLayout.setPull2load(true);
									beans.clear();
								}else if (type==LOAD){

								}
								readjson(s);
								swipeRefreshLayout.setLoading(false);
								swipeRefreshLayout.setRefreshing(false);
								// readjson has set islast if this page was the last, e.g.
								// pageIndex 3 of totalPage 3, and pulling for more is then
								// switched off.
								if (islast)
									swipeRefreshLayout.setPull2load(false);
								}else {
								if (type==REFRESH)
									beans.clear();
								swipeRefreshLayout.setLoading(false);
								swipeRefreshLayout.setRefreshing(false);
								NoDataLayout.setVisibility(View.VISIBLE);
							}
							// This runs on both branches so that cleared or appended rows are
							// redrawn.
							adapter.notifyDataSetChanged();
						} catch (JSONException e) {
							// A response without pageData or totalRecord ends up here; it stops
							// the indicators and shows the error layout with its retry.
							e.printStackTrace();
							swipeRefreshLayout.setLoading(false);
							swipeRefreshLayout.setRefreshing(false);
							errMsg.setVisibility(View.VISIBLE);
						}
					}
				});
		// p is 1-based. Unset filters are sent as empty strings, except subSid, which is left out.
		urlbean.addKeyValuePair("p",String.valueOf(pageindex));
		urlbean.addKeyValuePair("orderSid",orderSid);
		urlbean.addKeyValuePair("beginDate",starttime);
		urlbean.addKeyValuePair("endDate",endtime);
		urlbean.addKeyValuePair("keyword",keyword);
		urlbean.addKeyValuePair("linkman",linkman);
		urlbean.addKeyValuePair("orderSapId",ordersapid);
		urlbean.addKeyValuePair("deliveryId",orderdeliveryid);
		if (subsid != null && !"".equals(subsid))
			urlbean.addKeyValuePair("subSid",subsid);
		urlbean.addKeyValuePair("pType",pType);
		urlbean.addKeyValuePair("addr",addr);
		urlbean.addKeyValuePair("orderSapType",orderSapType);
		// Only a real status filter is sent. ALL omits orderStatus entirely.
		if (status != orderType.ALL.getCode())
		urlbean.addKeyValuePair("orderStatus",String.valueOf(status));
		requestManager.addRequest(urlbean);
		// The bean is tracked once it is queued, so the next loadData can flag it.
		nowRequesting=urlbean;
		requestManager.begin();
	}

	@Override
	public void onClick(View v) {
		// Tab clicks reset with initstate, set status and load page 1. dqz and dtj leave the tab
		// colours as they are.
		switch (v.getId()){
			case R.id.all:
				initstate();
				status = orderType.ALL.getCode();
				selectCol(status);
				loadData(REFRESH);
				break;
			case R.id.dqz:
				initstate();
				status = orderType.WAIT_SIGN.getCode();
				loadData(REFRESH);
				break;
			case R.id.dtj:
				initstate();
				status = orderType.WAIT_SUBMIT.getCode();
				loadData(REFRESH);
				break;
			case R.id.select_more:
				// The shadow overlay appears 200 ms after the popup opens, posted through a
				// Handler on the UI thread's looper.
				popupWindow.showAsDropDown(view.findViewById(R.id.aaaa),0,0);
				Handler handler  = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						view.findViewById(R.id.shadow).setVisibility(View.VISIBLE);
					}
				},200);

				break;
			case R.id.dsh:
				initstate();
				status = orderType.WAIT_APPROVE.getCode();
				selectCol(status);
				loadData(REFRESH);
				break;
			case R.id.dfh:
				initstate();
				status = orderType.WAIT_SEND.getCode();
				selectCol(status);
				loadData(REFRESH);
				break;
			case R.id.ycd:
				initstate();
				status = orderType.USER_CANCEL.getCode();
				selectCol(status);
				loadData(REFRESH);
				break;
			case R.id.yfh:
				initstate();
				status = orderType.SEND_OUT.getCode();
				selectCol(status);
				loadData(REFRESH);
				break;
			case R.id.gotop:
				try {
					// setSelection(0) jumps the list back to its first row.
					orderList.setSelection(0);
				}catch (NullPointerException e){
					e.printStackTrace();
					LogContent.printErrLog(e,this);
				}
				break;
			case R.id.top_right_ibtn1:
				Intent intent = new Intent(getActivity(), SelectOrderSecondActivity.class);
				startActivityForResult(intent,1);
				break;


		}

	}

	/**
	 * The SDK login and signing run only when the request manager reports that no re-login is
	 * needed. On success, the SDK's code and sealId go to the follow-up call chosen by action.
	 */
	private void goTESign(final String orderId, final EnumTEsignAction action) {


		if  (UrlRequestManager.Instance.notNeedReLogin(dialogDiy2, getActivity())) {

			String authType = "3,1,4";
			String sealType = "1";
			// The company name is read from DButil storage under the key companyName and passed to
			// the SDK together with the fixed auth and seal type strings.
			MyApplication.mTESeal.loginAndSign("", authType, sealType, "", DButil.getValue(getActivity(), "companyName"),
					getActivity(), new TSealNetworkListener() {

				@Override
				public void onComplete(JSONObject json) {
					LogContent.printLog("onComplete   " + json.toString());
					//结果回调
					String code;
					String sealId;
					try {

						// code and sealId are read only when errCode is zero, so a non-zero
						// errCode shows msg.
						int errCode = json.getInt("errCode");
						String msg = json.getString("msg");

						if (errCode == 0) {
							code = json.getString("code");
							sealId = json.getString("sealId");
							Log.d(TAG, "-----------code--------:" + code);
							Log.d(TAG, "-----------sealId--------:" + sealId);
							// ORDER_TESIGN posts the signature to sign_order.json. FJ_SUBMIT goes
							// through preFjSubmit and then doFjSubmit.
							switch (action){
								case ORDER_TESIGN:
							submitOrderTESgin(code, sealId, orderId);
									break;
								case FJ_SUBMIT:
									preFjSubmit(code, sealId, orderId);
									break;
							}

						} else {
							Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						// Any parse failure, e.g. a missing code or sealId, shows the generic
						// signing-failed toast.
						Toast.makeText(getActivity(), "签章失败", Toast.LENGTH_SHORT).show();
					}
				}

				@Override
				public void onError(JSONObject json) {
					Toast.makeText(getActivity(), "签章失败", Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onCancel(JSONObject jsonObject) {

				}
			});


		}
	}

	/**
	 * Asks before signing. Only the second listener starts goTESign; the first listener is empty.
	 */
	private void showTESginDialog(final String orderId, final EnumTEsignAction action){
		DialogDiy.showTESginDialog(getActivity(), new DialogDiy.MyDialogOnClickListener() {
			@Override
			public void onClick(View v) {
			}
		}, new DialogDiy.MyDialogOnClickListener() {
			@Override
			public void onClick(View v) {
				goTESign(orderId, action);
			}
		});
	}

	/**
	 * The progress dialog can't be cancelled by the user, so every callback except beforeRequest
	 * dismisses it.
	 */
	private void submitOrderTESgin(String code, String sealId, final String orderId){
		final ProgressDialog dialog = ProgressDialog.show(getActivity(),null,"正在提交，请稍后……");
		dialog.setCancelable(false);
		UrlRequestManager requestManager = UrlRequestManager.Instance;
		String url = SomeUtils.getUrl(R.string.json_esign)+"sign_order.json";
		UrlRequestBean urlBean = new UrlRequestBean(getActivity(), url, new UrlRequestBean.Options(){
					@Override
					public void beforeRequest() {
						// The flag is raised before the request is sent, so a later doLoadData
						// reloads the list. On success, onResume is called directly so that the
						// flag takes effect at once.
						toRefresh = true;
					}
					@Override
					public void beforeGOlogin() {
						dialog.dismiss();
					}
					@Override
					public void onError() {
						dialog.dismiss();
						Toast.makeText(getActivity(), "签章失败", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onGetData(JSONObject json) {
						dialog.dismiss();
						try {
							// errcode is compared as the string 0. Any other value shows the
							// server's errmsg.
							if (json.getString("errcode").equals("0")) {
								Toast.makeText(getActivity(),"签章成功",Toast.LENGTH_SHORT).show();
								onResume();
							}else {
								Toast.makeText(getActivity(),json.getString("errmsg"),Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(getActivity(), "签章失败", Toast.LENGTH_SHORT).show();
						}
					}
				});
		requestManager.addRequest(urlBean);
		// Parameters are added after the bean is queued but before begin starts the queue.
		urlBean.addKeyValuePair("orderId",orderId);
		urlBean.addKeyValuePair("code",code);
		urlBean.addKeyValuePair("sealId",sealId);
		requestManager.begin();
	}

	/**
	 * Resets the five colourable tabs to black and turns the one matching pid red. A code with no
	 * tab of its own, e.g. WAIT_SIGN (-1), colours the all tab.
	 */
	private void selectCol(int pid){
		tvall.setTextColor(Color.BLACK);
		tvycd.setTextColor(Color.BLACK);
		tvyfh.setTextColor(Color.BLACK);
		tvdsh.setTextColor(Color.BLACK);
		tvdfh.setTextColor(Color.BLACK);
		if (pid==orderType.ALL.getCode()){
			tvall.setTextColor(Color.RED);
		}else if (pid==orderType.USER_CANCEL.getCode()){
			tvycd.setTextColor(Color.RED);
		}else if (pid==orderType.SEND_OUT.getCode()) {
			tvyfh.setTextColor(Color.RED);
		}else if (pid==orderType.WAIT_APPROVE.getCode()){
			tvdsh.setTextColor(Color.RED);
		}else if (pid==orderType.WAIT_SEND.getCode()){
			tvdfh.setTextColor(Color.RED);
		}else {
			tvall.setTextColor(Color.RED);
		}
	}

	/**
	 * Appends one Mybean to beans for each record in pageData.data and advances paging. It does
	 * nothing when errcode is not 0.
	 */
	private void readjson(JSONObject JOA){
		try {

			if (JOA.getInt("errcode") == 0) {
				JSONObject JOpD = JOA.getJSONObject("pageData");
				// Example: pageIndex 2 with totalPage 5 sets pageindex to 3 for the next LOAD;
				// pageIndex 5 of 5 sets islast and leaves pageindex unchanged.
				if (JOpD.getInt("pageIndex")==JOpD.getInt("totalPage")){
					islast = true;
				}else {
					pageindex = JOpD.getInt("pageIndex")+1;
				}if (JOpD.has("data")) {
					JSONArray JApDd = JOpD.getJSONArray("data");
					for (int i =0;i<JApDd.length();i++){
					JSONObject JOpDd = JApDd.getJSONObject(i);
					JSONArray jarr = JOpDd.getJSONArray("orderItems");

					Mybean bean = new Mybean();

					int length = jarr.length();
					// Each picture URL is the configured image base plus itemPicUrl, or the bare
					// base when the item has no itemPicUrl.
					String httpUrl = SomeUtils.getUrl(R.string.json_img_url);
					List<String> imgUrls = new ArrayList<String>();
					// at most the first two item pictures are shown
					for (int j = 0;j<length&&j<2;j++){
						String url = httpUrl
								+ (jarr.getJSONObject(j).has("itemPicUrl") ? jarr.getJSONObject(j).getString("itemPicUrl") : "");
						imgUrls.add(url);
					}
					bean.setImgUrls(imgUrls);
					// totalNum is wrapped in a fixed prefix and suffix for display. The record's
					// own fields come from the record, and the rest from its nested order object.
					bean.setOrderItemCounts("共" + JOpDd.getString("totalNum") + "件\t＞");
					JSONObject JOpDdo = JOpDd.getJSONObject("order");
					JSONArray ja = JOpDdo.getJSONArray("actions");
						if (JOpDdo.has("createDateStr")){
							bean.setOrderTime(JOpDdo.getString("createDateStr"));
						}
						bean.setId(JOpDdo.getString("id"));
					// The actual receipt is formatted by numberformat and is empty when absent.
					bean.setOrderPrice(JOpDdo.has("orderActualReceipt")?SomeUtils.numberformat(JOpDdo.getString("orderActualReceipt")):"");
					bean.setSid(JOpDdo.getString("sid"));
					bean.setOrderStatus(JOpDd.getString("statusName"));
					// When the order has no score, 0.0 is stored.
					bean.setOrderScore(JOpDdo.has("orderScore") ? JOpDdo.getDouble("orderScore"):0.0);
					bean.setOrderType(JOpDdo.getString("orderType"));
					bean.setOrderTypeName(JOpDd.getString("orderTypeName"));
					bean.setOrderPayTypeName(JOpDdo.has("payTypeName")?JOpDdo.getString("payTypeName"):"");
					bean.setOrderSapId(JOpDdo.has("orderSapId")?JOpDdo.getString("orderSapId"):"");
					bean.setShopOsid(JOpDdo.has("shopOsid")?JOpDdo.getString("shopOsid"):"");
					bean.setSubDealerName(JOpDdo.has("subDealerName")?JOpDdo.getString("subDealerName"):"");
					List<String> list = new LinkedList<String>();
					// Each action is cast to String, so a non-string entry throws and is caught
					// below.
					for (int p = 0;p<ja.length();p++) {
						list.add((String) ja.get(p));
					}
					bean.setActions(list);

					beans.add(bean);
				}}
			}
		}catch (Exception e){
			// Any failure stops parsing at that point. Rows added before the failing record stay
			// in beans.
			e.printStackTrace();
		}
	}

	/**
	 * Disables the tab buttons while an action request runs. The action requests re-enable them when
	 * they finish.
	 */
	public void canclick(boolean iscan){
			view.findViewById(R.id.all).setEnabled(iscan);
			view.findViewById(R.id.dqz).setEnabled(iscan);
			view.findViewById(R.id.dtj).setEnabled(iscan);
			view.findViewById(R.id.dsh).setEnabled(iscan);
			view.findViewById(R.id.dfh).setEnabled(iscan);
			view.findViewById(R.id.select_more).setEnabled(iscan);

	}

	/**
	 * Cancels one order, sending the list kind as saleType. On errcode 0, a dialog confirms, and
	 * closing it resets and loads with LOAD; initstate has already put pageindex at 1, so page 1
	 * is fetched. Any other errcode shows nothing.
	 */
	private void cancleorder(String id){
		final ProgressBar tishiBar = (ProgressBar) view.findViewById(R.id.a3a3);
		final LinearLayout errMsg = (LinearLayout)view.findViewById(R.id.err_img_layout);
		// Replaces the list's retry: from now on a tap on the error layout repeats the list
		// request with the current page and filters.
		errMsg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadData(LOAD);
			}
		});
		UrlRequestManager requestManager = UrlRequestManager.Instance;
		String url = SomeUtils.getUrl(R.string.json_actions1)+"cancel.json";
		UrlRequestBean urlbean = new UrlRequestBean(
				getActivity(),url,new UrlRequestBean.Options(){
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
				canclick(true);
			}

			@Override
			public void beforeGOlogin() {

				tishiBar.setVisibility(View.GONE);
				canclick(true);
			}

			@Override
			public void onGetData(JSONObject s) {
				tishiBar.setVisibility(View.GONE);
				canclick(true);
				try {
					if (s.getString("errcode").equals("0")){
						DialogDiy dd = new DialogDiy();
						dd.showNormalDialog(getActivity(),"取消成功",null,null,null, new DialogDiy.MyDialogOnClickListener() {
							@Override
							public void onClick(View v) {
								initstate();
								loadData(LOAD);
							}
						});
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		urlbean.addKeyValuePair("orderId",id);
		urlbean.addKeyValuePair("saleType",String.valueOf(mOrderType));
		requestManager.addRequest(urlbean);
		requestManager.begin();
	}

	/**
	 * Same flow as cancleorder, posted to received.json to confirm receipt.
	 */
	private void orderconfirm(String id){
		final ProgressBar tishiBar = (ProgressBar) view.findViewById(R.id.a3a3);
		final LinearLayout errMsg = (LinearLayout)view.findViewById(R.id.err_img_layout);
		errMsg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadData(LOAD);
			}
		});
		UrlRequestManager requestManager = UrlRequestManager.Instance;
		String url = SomeUtils.getUrl(R.string.json_actions1)+"received.json";
		UrlRequestBean urlbean = new UrlRequestBean(
				getActivity(),url,new UrlRequestBean.Options(){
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
				canclick(true);
			}

			@Override
			public void beforeGOlogin() {

				tishiBar.setVisibility(View.GONE);
				canclick(true);
			}

			@Override
			public void onGetData(JSONObject s) {
				tishiBar.setVisibility(View.GONE);
				canclick(true);
				try {
					if (s.getString("errcode").equals("0")){
						DialogDiy dd = new DialogDiy();
						dd.showNormalDialog(getActivity(),"收货成功",null,null,null, new DialogDiy.MyDialogOnClickListener() {
							@Override
							public void onClick(View v) {
								initstate();
								loadData(LOAD);
							}
						});
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		urlbean.addKeyValuePair("orderId",id);
		urlbean.addKeyValuePair("saleType",String.valueOf(mOrderType));
		requestManager.addRequest(urlbean);
		requestManager.begin();
	}

	/**
	 * Same flow as cancleorder, posted to returned.json with only the order id.
	 */
	private void ConfirmReturn(String id){
		final ProgressBar tishiBar = (ProgressBar) view.findViewById(R.id.a3a3);
		final LinearLayout errMsg = (LinearLayout)view.findViewById(R.id.err_img_layout);
		errMsg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadData(LOAD);
			}
		});
		UrlRequestManager requestManager = UrlRequestManager.Instance;
		String url = SomeUtils.getUrl(R.string.json_actions)+"returned.json";
		UrlRequestBean urlbean = new UrlRequestBean(
				getActivity(),url,new UrlRequestBean.Options(){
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
				canclick(true);
			}

			@Override
			public void beforeGOlogin() {

				tishiBar.setVisibility(View.GONE);
				canclick(true);
			}

			@Override
			public void onGetData(JSONObject s) {
				tishiBar.setVisibility(View.GONE);
				canclick(true);
				try {
					if (s.getString("errcode").equals("0")){
						DialogDiy dd = new DialogDiy();
						dd.showNormalDialog(getActivity(),"确认退货成功",null,null,null, new DialogDiy.MyDialogOnClickListener() {
							@Override
							public void onClick(View v) {
								initstate();
								loadData(LOAD);
							}
						});
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		urlbean.addKeyValuePair("orderId",id);
		requestManager.addRequest(urlbean);
		requestManager.begin();
	}

	/**
	 * Split submit, called from ShowDialog's confirm button. Its retry listener resets before
	 * loading, so a retry fetches page 1.
	 */
	private void submit(String id){
		final ProgressBar tishiBar = (ProgressBar) view.findViewById(R.id.a3a3);
		final LinearLayout errMsg = (LinearLayout)view.findViewById(R.id.err_img_layout);
		errMsg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				initstate();
				loadData(LOAD);
			}
		});
		UrlRequestManager requestManager = UrlRequestManager.Instance;
		String url = SomeUtils.getUrl(R.string.json_actions)+"split_confirm.json";
		UrlRequestBean urlbean = new UrlRequestBean(
				getActivity(),url,new UrlRequestBean.Options(){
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
				canclick(true);
			}

			@Override
			public void beforeGOlogin() {

				tishiBar.setVisibility(View.GONE);
				canclick(true);
			}

			@Override
			public void onGetData(JSONObject s) {
				tishiBar.setVisibility(View.GONE);
				canclick(true);
				try {
					if (s.getString("errcode").equals("0")){
						DialogDiy dd = new DialogDiy();
						dd.showNormalDialog(getActivity(),"提交成功",null,null,null, new DialogDiy.MyDialogOnClickListener() {
							@Override
							public void onClick(View v) {
								initstate();
								loadData(LOAD);
							}
						});
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		urlbean.addKeyValuePair("orderId",id);
		requestManager.addRequest(urlbean);
		requestManager.begin();
	}

	/**
	 * First step of the signed fj submit. It sends the SDK's code and sealId with the order id,
	 * and errcode 0 returns a signId, which doFjSubmit sends on.
	 */
	private void preFjSubmit(String code, String sealId, final String orderId){
		final ProgressBar tishiBar = (ProgressBar) view.findViewById(R.id.a3a3);
		final LinearLayout errMsg = (LinearLayout) view.findViewById(R.id.err_img_layout);
		errMsg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				loadData(LOAD);
			}
		});
		UrlRequestManager requestManager = UrlRequestManager.Instance;
		String url = SomeUtils.getUrl(R.string.json_esign)+"sign_order_pre_fj_accept.json";
		UrlRequestBean urlbean = new UrlRequestBean(
				getActivity(),url,new UrlRequestBean.Options(){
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
				canclick(true);
			}

			@Override
			public void beforeGOlogin() {
				tishiBar.setVisibility(View.GONE);
				canclick(true);
			}

			@Override
			public void onGetData(JSONObject s) {
				tishiBar.setVisibility(View.GONE);
				canclick(true);
				DialogDiy dd = new DialogDiy();
				try {
					if (s.getString("errcode").equals("0")){
						String signId = s.getString("signId");
						doFjSubmit(signId, orderId);
					}else {
						dd.showNormalDialog(getActivity(),s.getString("errmsg"),null,null,null, new DialogDiy.MyDialogOnClickListener() {
							@Override
							public void onClick(View v) {
								// Closing this error dialog calls onResume, which reloads the list
								// only when toRefresh is raised.
								onResume();
							}
						});
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		urlbean.addKeyValuePair("code", code);
		urlbean.addKeyValuePair("sealId", sealId);
		urlbean.addKeyValuePair("orderId", orderId);
		requestManager.addRequest(urlbean);
		requestManager.begin();
	}

	/**
	 * Final fj_confirm post. signId is null when LoadDetail found signing switched off. Both
	 * success and a server error show a dialog whose close resets and fetches page 1 again.
	 */
	private void doFjSubmit(String signId, final String orderId){
		final ProgressBar tishiBar = (ProgressBar) view.findViewById(R.id.a3a3);
		final LinearLayout errMsg = (LinearLayout)view.findViewById(R.id.err_img_layout);
		errMsg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadData(LOAD);
			}
		});
		UrlRequestManager requestManager = UrlRequestManager.Instance;
		String url = SomeUtils.getUrl(R.string.json_actions)+"fj_confirm.json";
		UrlRequestBean urlbean = new UrlRequestBean(
				getActivity(),url,new UrlRequestBean.Options(){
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
				canclick(true);
			}

			@Override
			public void beforeGOlogin() {

				tishiBar.setVisibility(View.GONE);
				canclick(true);
			}

			@Override
			public void onGetData(JSONObject s) {
				tishiBar.setVisibility(View.GONE);
				canclick(true);
				try {
					DialogDiy dd=new DialogDiy();
					if (s.getString("errcode").equals("0")){
						dd.showNormalDialog(getActivity(),"提交成功",null,null,null, new DialogDiy.MyDialogOnClickListener() {
							@Override
							public void onClick(View v) {
								initstate();
								loadData(LOAD);
							}
						});

					}else {
						dd.showNormalDialog(getActivity(),s.getString("errmsg"),null,null,null, new DialogDiy.MyDialogOnClickListener() {
							@Override
							public void onClick(View v) {
								initstate();
								loadData(LOAD);
							}
						});
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		urlbean.addKeyValuePair("signId", signId);
		urlbean.addKeyValuePair("orderId", orderId);
		requestManager.addRequest(urlbean);
		requestManager.begin();
	}

	/**
	 * Fetches the orders linked to id and shows them in ShowDialog. A parse failure still opens
	 * the dialog with the records read so far, possibly none.
	 */
	private void linkedorder(final String id){
		final ProgressBar tishiBar = (ProgressBar) view.findViewById(R.id.a3a3);
		final LinearLayout errMsg = (LinearLayout)view.findViewById(R.id.err_img_layout);
		errMsg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadData(LOAD);
			}
		});
		UrlRequestManager requestManager = UrlRequestManager.Instance;
		String url = SomeUtils.getUrl(R.string.json_orders)+"linked_orders.json";
		UrlRequestBean urlbean = new UrlRequestBean(
				getActivity(),url,new UrlRequestBean.Options(){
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
				canclick(true);
			}

			@Override
			public void beforeGOlogin() {

				tishiBar.setVisibility(View.GONE);
				canclick(true);
			}

			@Override
			public void onGetData(JSONObject s) {
				tishiBar.setVisibility(View.GONE);
				canclick(true);
				List<OrderDetailBean> odlist = new ArrayList<OrderDetailBean>();
				try {
					JSONArray ja = s.getJSONArray("orders");
					for (int i = 0;i<ja.length();i++){
						JSONObject jo = (JSONObject)ja.get(i);
						OrderDetailBean od = new OrderDetailBean();
						od.setId(jo.getString("id"));
						od.setItemActualRecipt(SomeUtils.numberformat(jo.getString("orderActualReceipt")));
						od.setItemBen(jo.getString("orderBend"));
						od.setItemDiscount(jo.getString("orderDiscount"));
						od.setItemPreference(jo.getString("orderPreference"));
						od.setItemReceipt(jo.getString("orderReceipt"));
						od.setItemStatus(jo.getString("orderStatus"));
						od.setItemSid(jo.getString("sid"));
						odlist.add(od);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				ShowDialog(odlist,id);
			}
		});
		urlbean.addKeyValuePair("id",id);
		requestManager.addRequest(urlbean);
		requestManager.begin();
	}

	/**
	 * Lists the linked orders with their actual receipts and shows the total. The left button
	 * submits id and the right button only closes the dialog.
	 */
	private void ShowDialog(List<OrderDetailBean> odlist, final String id){
		final AlertDialog build = new AlertDialog.Builder(getActivity()).create();
		// show() comes before setContentView so that the custom layout replaces the content that
		// AlertDialog installs when it is shown.
		build.show();
		Double all = 0.0;
		build.setCancelable(false);
		Window window = build.getWindow();
		window.setContentView(R.layout.dialog_submit);
		TextView tv_totalprice = (TextView) window.findViewById(R.id.totalprice);
		TextView tv_dialogleft =  (TextView) window.findViewById(R.id.dialog_left);
		TextView tv_dialogright = (TextView) window.findViewById(R.id.dialog_right);
		ListView list = (ListView) window.findViewById(R.id.list);
		list.setAdapter(new MyBaseAdapter<OrderDetailBean>(getActivity(),odlist,R.layout.submit_splitlist_item) {
			@Override
			protected void convert(ViewHoder hoder, OrderDetailBean bean) {
				hoder.setText(R.id.sid, bean.getItemSid())
						.setText(R.id.price,bean.getItemActualRecipt());
			}
		});
		// Example: receipts 100.00 and 50.50 sum to 150.5, which numberformat then formats for the
		// total.
		for (int i = 0;i<odlist.size();i++){
			all+=Double.parseDouble(odlist.get(i).getItemActualRecipt());
		}
		tv_totalprice.setText(SomeUtils.numberformat(String.valueOf(all)));
		tv_dialogleft.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				submit(id);
				build.dismiss();
			}
		});
		tv_dialogright.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				build.dismiss();
			}
		});
	}

	/**
	 * Loads one order's detail, parses the order, the optional promotion and the address, fills
	 * orderDetaillist, and then opens the screen chosen by status.
	 */
	public void LoadDetail(final String id,List<String>actionlist,final int status){
		String url = "";
		final OrderBean order = new OrderBean();
		final PromotionBean promotion = new PromotionBean();
		final AddressBean address = new AddressBean();
		final ProgressBar tishiBar = (ProgressBar) view.findViewById(R.id.a3a3);
		final LinearLayout errMsg = (LinearLayout)view.findViewById(R.id.err_img_layout);
		errMsg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				initstate();
				loadData(LOAD);
			}
		});
		UrlRequestManager requestManager = UrlRequestManager.Instance;
		// An action list with fj_confirm anywhere in it uses fj_confirm.json, otherwise
		// detail.json. For example, [cancel, fj_confirm] first sets detail.json, then switches and
		// stops. An empty list also uses detail.json.
		if (actionlist.size()==0){
			url = SomeUtils.getUrl(R.string.json_orders)+"detail.json";
		}
		for (String s:actionlist){
			if (s.equals("fj_confirm")){
				url = SomeUtils.getUrl(R.string.json_orders)+"fj_confirm.json";
				break;
			}else {
				url = SomeUtils.getUrl(R.string.json_orders)+"detail.json";
			}
		}

		UrlRequestBean urlbean = new UrlRequestBean(
				getActivity(),url,new UrlRequestBean.Options(){
			// Unlike the action methods, this request does not disable the tabs.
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
			public void onGetData(JSONObject s) {
				tishiBar.setVisibility(View.GONE);
				try {
					if (s.getString("errcode").equals("0")) {
						// promotionRule is optional. Without it, the PromotionBean passed to the
						// modify screen stays empty.
						if (s.has("promotionRule")) {
							JSONObject jo = s.getJSONObject("promotionRule").getJSONObject("promotion");
							promotion.setId(jo.getString("id"));
							promotion.setPicUrl(jo.getString("picUrl"));
							promotion.setRestSeconds(jo.getString("restSeconds"));
							promotion.setTitle(jo.getString("title"));
							promotion.setTypename(jo.getString("typeName"));
							JSONObject jo1 = s.getJSONObject("promotionRule").getJSONObject("rule");
							PromotionRuleBean prb = new PromotionRuleBean();
							prb.setAmount(jo1.getString("amount"));
							prb.setMinAmount(jo1.getString("minAmount"));
							prb.setPercent(jo1.getString("percent"));
							prb.setRuleId(jo1.getString("ruleId"));
							prb.setTitle(jo1.getString("title"));
							promotion.setPromotionrule(prb);
						}
						List<String> list = new ArrayList<String>();
						// Order fields are parsed in their own try block, so a missing required
						// field stops filling order at that point, but the items are still read
						// and the screen still opens.
						try {
							JSONObject jo = s.getJSONObject("orderDO").getJSONObject("order");
							s.getJSONObject("orderDO");
							JSONArray ja = jo.getJSONArray("actions");
							for (int i = 0;i<ja.length();i++){
								list.add(ja.getString(i));
							}
							order.setActions(list);
							order.setAddressId(jo.has("addressId")?jo.getString("addressId"):"");
							order.setCreateDateStr(jo.getString("createDateStr"));
							order.setId(jo.getString("id"));
							order.setOrderIsDiscount(jo.getString("orderIsDiscount"));
							order.setIsShop(jo.getString("isShop"));
							order.setOrderActualReceipt(jo.has("orderActualReceipt")?SomeUtils.numberformat(jo.getString("orderActualReceipt")):"");
							order.setOrderBend(jo.has("orderBend")?SomeUtils.numberformat(jo.getString("orderBend")):"");
							order.setOrderDiscount(jo.has("orderDiscount")?SomeUtils.numberformat(jo.getString("orderDiscount")):"");
							order.setOrderPreference(jo.has("orderPreference")?SomeUtils.numberformat(jo.getString("orderPreference")):"");
							order.setOrderReceipt(jo.has("orderReceipt")?SomeUtils.numberformat(jo.getString("orderReceipt")):"");
							order.setOrderSapType(jo.getString("orderSapType"));
							order.setOrderStatus(jo.getString("orderStatus"));
							order.setOrderType(jo.getString("orderType"));
							order.setOrderTypeName(jo.getString("orderTypeName"));
							order.setPayType(jo.has("payType")?jo.getString("payType"):"");
							order.setPayTypeName(jo.has("payTypeName")?jo.getString("payTypeName"):"");
							order.setSid(jo.getString("sid"));
							order.setSplit(jo.getString("split"));
							order.setStatusName(jo.getString("statusName"));
							order.setUserId(jo.getString("userId"));
							order.setUserSid(jo.getString("userSid"));
							order.setOrderRemark(jo.has("orderRemark")?jo.getString("orderRemark"):"");
							if (jo.has("orderReferId")){
								order.setOrderReferId(jo.getString("orderReferId"));
							}
							if (jo.has("splitId")){
								order.setSplitId(jo.getString("splitId"));
							}
							if (jo.has("swapId")){
								order.setSwapId(jo.getString("swapId"));
							}
							address.setName(jo.getString("linkman"));
							address.setAddress(jo.getString("shipAddr"));

						} catch (JSONException e) {
							e.printStackTrace();
						}
						// readorderitemjson appends to orderDetaillist, which the button that
						// called this has cleared.
						readorderitemjson(s);
						if (status==1){
							ModifyOrderActivity.actionStart(getActivity(),order.getId(),order.getActions(),promotion);
						}else if (status==2){
							SplitOrderActivity.actionStart(getActivity(),address,order,orderDetaillist,true);
						}else if (status == 3){
							BorrowToBuyActivity.actionStart(getActivity(),order,address,orderDetaillist);
						}else if (status==4){
							ReturnOrderActivity.actionStart(getActivity(),order,orderDetaillist);
						}else if (status == 5){
							ReturnOrderActivity.actionStart(getActivity(),order,orderDetaillist);
						}else if (status==6){
							// Each swap keyword opens the swap screen, passing 2 for swap and 20
							// for swap_pt; an order with both keywords opens it twice.
							for (String str:order.getActions()){
								if (str.equals("swap")) {
									SwapOrderActivity.actionStart(getActivity(), order, orderDetaillist,"2");
								}else if (str.equals("swap_pt")){
									SwapOrderActivity.actionStart(getActivity(), order, orderDetaillist,"20");
								}
							}
						}else if (status==7){
							FromShopActivity.actionStart(getActivity(),order,address,orderDetaillist);
						}else if (status==8){
							// Signing is requested only when orderSignOpen is present and true.
							// Otherwise the submit goes straight through with no signId.
							if (s.has("orderSignOpen") && s.getBoolean("orderSignOpen")) {
								showTESginDialog(id, EnumTEsignAction.FJ_SUBMIT);
							} else {
								doFjSubmit(null, id);
							}
						}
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
	 * Appends the detail's order items to orderDetaillist, keeping only items whose itemStatus is
	 * 0. Each kept item starts with a modify quantity of 0 and a fixed initial swap state for the
	 * editing screens.
	 */
	private void readorderitemjson(JSONObject json){
		try {
			JSONArray ja = json.getJSONObject("orderDO").getJSONArray("orderItems");
			for (int i = 0;i<ja.length();i++){
				JSONObject jo = ja.getJSONObject(i);
				OrderDetailBean od = new OrderDetailBean();
				od.setId(jo.getString("id"));
				od.setIid(jo.has("iid")?jo.getString("iid"):"");
				od.setItemActualRecipt(jo.has("itemActualRecipt")?SomeUtils.numberformat(jo.getString("itemActualRecipt")):"");
				od.setItemBen(jo.has("itemBen")?SomeUtils.numberformat(jo.getString("itemBen")):"");
				od.setItemDiscount(jo.has("orderDiscount")?SomeUtils.numberformat(jo.getString("orderDiscount")):"");
				od.setItemId(jo.has("itemId")?jo.getString("itemId"):"");
				od.setItemName(jo.getString("itemName"));
				od.setItemPreference(jo.has("itemPreference")?SomeUtils.numberformat(jo.getString("itemPreference")):"");
				od.setItemPrice(jo.has("itemPrice")?SomeUtils.numberformat(jo.getString("itemPrice")):"");
				od.setItemQuantity(jo.getString("itemQuantity"));
				od.setItemReceipt(jo.has("itemReceipt")?SomeUtils.numberformat(jo.getString("itemReceipt")):"");
				od.setItemSid(jo.getString("itemSid"));
				od.setItemStatus(jo.getString("itemStatus"));
				od.setOrderId(jo.getString("orderId"));
				od.setItemPicUrl(jo.has("itemPicUrl")?jo.getString("itemPicUrl"):"");
				od.setDeliveryNum(jo.has("deliveryNum")?jo.getString("deliveryNum"):"");
				od.setModifyQuantity(String.valueOf(0));
				od.setSwapstate("初始");
				// Items with any other status are parsed and then dropped. A failing item stops
				// the loop, and items before it stay in the list.
				if (od.getItemStatus().equals("0"))
					orderDetaillist.add(od);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * A null intent changes nothing. Otherwise the method resets, copies the search screen's
	 * extras into the filters and loads with LOAD, which keeps the filters that REFRESH would
	 * blank; initstate has already put pageindex at 1.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (data!=null){
			initstate();
			orderSid = data.getStringExtra("sid");
			ordersapid = data.getStringExtra("sapid");
			orderdeliveryid = data.getStringExtra("deliveryid");
			subsid = data.getStringExtra("subsid");
			starttime = data.getStringExtra("starttime");
			endtime = data.getStringExtra("endtime");
			pType = data.getStringExtra("pType");
			keyword = data.getStringExtra("keyword");
			linkman = data.getStringExtra("linkman");
			addr = data.getStringExtra("addr");
			orderSapType = data.getStringExtra("orderSapType");
			// status changes only when orderStatus is present; otherwise the earlier status filter
			// stays and is coloured again.
			if (data.getStringExtra("orderStatus")!=null)
				status = Integer.parseInt(data.getStringExtra("orderStatus"));
			selectCol(status);
			loadData(LOAD);
		}
	}
}
