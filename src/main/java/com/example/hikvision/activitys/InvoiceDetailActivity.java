/*
 * Shows a paged list of line items for the invoice whose id arrives in the launching intent,
 * inside a swipe layout that supports pull-to-refresh and pull-to-load-more. Setup and both
 * gestures go through loadData, which posts the invoice id, the current page and a page size of 5,
 * then parses each returned JSON row into an InvoiceDetailBean appended to the list backing the
 * adapter. The fields pageindex and islast carry paging state between calls: a refresh resets them
 * and each successful response advances or ends them.
 */
package com.example.hikvision.activitys;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.example.hikvision.R;
import com.example.hikvision.beans.UrlRequestBean;
import com.example.hikvision.manager.TitleManager;
import com.example.hikvision.manager.UrlRequestManager;
import com.example.hikvision.utils.MyBaseAdapter;
import com.example.hikvision.utils.SomeUtils;
import com.example.hikvision.utils.SwipeRefreshLayout;
import com.example.hikvision.utils.ViewHoder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InvoiceDetailActivity extends ActivityBase implements SwipeRefreshLayout.OnLoadListener,SwipeRefreshLayout.OnRefreshListener{

	/**
	 * These values tell loadData whether to restart at page 1 and replace the rows (REFRESH) or
	 * append the next page to the rows already shown (LOAD).
	 */
	private static int REFRESH = 0;
	private static int LOAD = 1;
	/**
	 * Next page to request: 1 after setup or refresh, otherwise the server's last pageIndex plus
	 * one, and left unchanged once the last page has arrived.
	 */
	private int pageindex;
	private SwipeRefreshLayout swipeRefreshLayout;
	private ListView list;
	/**
	 * Becomes true when a response's pageIndex equals its totalPage, which then turns pull-to-load
	 * off.
	 */
	private boolean islast;
	/**
	 * The adapter renders this list, so every change to it must be followed by
	 * adapter.notifyDataSetChanged().
	 */
	private List<InvoiceDetailBean> invoicedetaillist=new ArrayList<InvoiceDetailBean>();
	private MyBaseAdapter<InvoiceDetailBean> adapter;
	/**
	 * Read from the intent extra "id" and sent as the invoiceId parameter on every page request.
	 */
	private String invoiceId;
	@Override
	public void onLoad() {
		// Fetches page pageindex and appends its rows without clearing the list.
		loadData(LOAD);
	}

	@Override
	public void onRefresh() {
		// Resets paging to page 1, and the list is cleared only once the response succeeds.
		loadData(REFRESH);
	}
	@Override
	protected void myOnCreate(Bundle savedInstanceState) {

		setContentView(R.layout.my_invoice);
		init();
	}
	
	/**
	 * The list, swipe layout and adapter must all be set up before the first loadData call,
	 * because the response callbacks use swipeRefreshLayout and adapter.
	 */
	private void init() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE); 
		inflater.inflate(R.layout.my_invoice, null); 
		
		new TitleManager(this,
				TitleManager.NavType.productDetail, null, null)
		.setText("我的发票");
		invoiceId=getIntent().getStringExtra("id");
		list=(ListView) findViewById(R.id.list);
		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe);
		swipeRefreshLayout.setOnLoadListener(this);
		swipeRefreshLayout.setOnRefreshListener(this);
		// Row views are recycled, so each optional block sets visibility in both branches;
		// otherwise a reused row would keep a previous item's shown or hidden state. Parsing
		// stores "" for absent optional keys, which is the value these checks test for.
		adapter=new MyBaseAdapter<InvoiceDetailBean>(this, invoicedetaillist, R.layout.invoice_detail_item) {
			@Override
			protected void convert(ViewHoder hoder, InvoiceDetailBean bean) {
				if(!"".equals(bean.getDeliveryId())){
					hoder.getView(R.id.delivery_layout).setVisibility(View.VISIBLE);
					hoder.setText(R.id.delivery_id, bean.getDeliveryId());
				}else{
					hoder.getView(R.id.delivery_layout).setVisibility(View.GONE);
				}
				if(!"".equals(bean.getOrderSid())){
					hoder.getView(R.id.order_sid_layout).setVisibility(View.VISIBLE);
					hoder.setText(R.id.order_sid, bean.getOrderSid());
				}else{
					hoder.getView(R.id.order_sid_layout).setVisibility(View.GONE);
				}
				if(!"".equals(bean.getNum())){
					hoder.getView(R.id.num_layout).setVisibility(View.VISIBLE);
					hoder.setText(R.id.num, bean.getNum());
				}else{
					hoder.getView(R.id.num_layout).setVisibility(View.GONE);
				}
				// SAP and tax id rows can appear only when checked is exactly the string "true";
				// any other value hides both.
				if(bean.getChecked().equals("true")){
					if(!"".equals(bean.getInvoiceSapId()))
					{
						hoder.getView(R.id.invoice_sapid_ll).setVisibility(View.VISIBLE);
						hoder.setText(R.id.invoice_sapid, bean.getInvoiceSapId());
					}
					else
					{
						hoder.getView(R.id.invoice_sapid_ll).setVisibility(View.GONE);
					}
					if(!"".equals(bean.getInvoiceTaxId()))
					{
						hoder.getView(R.id.invoice_taxid_ll).setVisibility(View.VISIBLE);
						hoder.setText(R.id.invoice_taxid, bean.getInvoiceTaxId());
					}
					else
					{
						hoder.getView(R.id.invoice_taxid_ll).setVisibility(View.GONE);
					}
				}
				else
				{
					hoder.getView(R.id.invoice_sapid_ll).setVisibility(View.GONE);
					hoder.getView(R.id.invoice_taxid_ll).setVisibility(View.GONE);
				}
				// A return item shows a negated amount: amount "120.00" with return "true" is
				// displayed as "-120.00".
				if(bean.getIreturn().equals("true")){
					hoder.setText(R.id.price, "-"+bean.getAmount());
				}else{
					hoder.setText(R.id.price, bean.getAmount());
				}
				
				hoder.setText(R.id.productname, bean.getProductName())
				.setText(R.id.sap_id,bean.getOrderSapId())
				.setText(R.id.statusName, bean.getInvoiceStatusName());
			}
		};
		list.setAdapter(adapter);
		// Starts from the same paging state a refresh would set, but loads as LOAD, so rows are
		// appended to the empty list.
		invoicedetaillist.clear();
		islast=false;
		pageindex=1;
		loadData(LOAD);

	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	private void loadData(final int type){
		// The reset happens before the request parameters are read at the end of this method, so a
		// refresh always asks for page 1.
		if (type == REFRESH) {
			islast=false;
			pageindex=1;
			swipeRefreshLayout.setEnabled(true);
		}
		final ProgressBar tishiBar = (ProgressBar) findViewById(R.id.tishi_bar);
		final LinearLayout errMsg = (LinearLayout) findViewById(R.id.err_msg);
		// Retrying after an error repeats the request with the same type, so a failed refresh
		// restarts from page 1 and replaces the rows.
		errMsg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				loadData(type);
			}
		});
		UrlRequestManager requestManager = UrlRequestManager.Instance;
		String url = SomeUtils.getUrl(R.string.json_invoices) + "sa_list.json";
		// The request calls these callbacks: beforeRequest shows the spinner, and onError shows
		// the error panel and stops both swipe indicators so the user can try again.
		UrlRequestBean bean = new UrlRequestBean(this, url, new UrlRequestBean.Options() {

			@Override
			public void beforeRequest() {
						tishiBar.setVisibility(View.VISIBLE);
						errMsg.setVisibility(View.GONE);
			}

			@Override
			public void onError() {
				tishiBar.setVisibility(View.GONE);
				errMsg.setVisibility(View.VISIBLE);
				swipeRefreshLayout.setRefreshing(false);
				swipeRefreshLayout.setLoading(false);
				
			}

			@Override
			public void beforeGOlogin() {
				tishiBar.setVisibility(View.GONE);
				
			}

			@Override
			public void onGetData(JSONObject response) {
				tishiBar.setVisibility(View.GONE);
				
				try {
					// Only errcode "0" counts as success; any other value stops the indicators and
					// shows the error panel, leaving rows and paging unchanged.
					if (response.getString("errcode").equals("0")) {
						// The refresh clears rows only inside the success branch, so a failed
						// refresh keeps the old rows visible.
						if(type==REFRESH){
							swipeRefreshLayout.setPull2load(true);
							invoicedetaillist.clear();
							
						}
						else if(type==LOAD)
						{
							
						}
						JSONArray ja=response.getJSONObject("pageData").getJSONArray("data");
						// Example: pageIndex 2 of totalPage 3 sets pageindex to 3, while pageIndex
						// 3 of 3 sets islast and leaves pageindex as it is.
						if (response.getJSONObject("pageData").getInt("pageIndex")==response.getJSONObject("pageData").getInt("totalPage")) {
							islast=true;
						}else
						{
							pageindex=response.getJSONObject("pageData").getInt("pageIndex")+1;
						}
						for (int i = 0; i < ja.length(); i++) {
							JSONObject jo=(JSONObject) ja.get(i);
							InvoiceDetailBean invoicedetail=new InvoiceDetailBean();
							invoicedetail.setAmount(jo.getString("amount"));
							invoicedetail.setChecked(jo.getString("checked"));
							// Optional keys are checked with has() and default to "", matching the
							// adapter's empty-string tests; the other keys are read with getString
							// directly.
							invoicedetail.setDeliveryId(jo.has("deliveryId")?jo.getString("deliveryId"):"");
							invoicedetail.setId(jo.getString("id"));
							invoicedetail.setInvoiceSapStatus(jo.has("invoiceSapStatus")?jo.getString("invoiceSapStatus"):"");
							invoicedetail.setInvoiceStatus(jo.getString("invoiceStatus"));
							invoicedetail.setInvoiceStatusName(jo.getString("invoiceStatusName"));
							invoicedetail.setNum(jo.has("num")?jo.getString("num"):"");
							invoicedetail.setOrderId(jo.has("orderId")?jo.getString("orderId"):"");
							invoicedetail.setOrderSapId(jo.getString("orderSapId"));
							invoicedetail.setOrderSapType(jo.getString("orderSapType"));
							invoicedetail.setOrderSid(jo.has("orderSid")?jo.getString("orderSid"):"");
							invoicedetail.setProductName(jo.getString("productName"));
							// The JSON key "return" is stored in the ireturn field, which the
							// adapter tests to decide the amount's sign.
							invoicedetail.setIreturn(jo.getString("return"));
							invoicedetail.setReversed(jo.getString("reversed"));
							invoicedetail.setStatusName(jo.getString("statusName"));
							invoicedetail.setInvoiceSapId(jo.has("invoiceSapId")?jo.getString("invoiceSapId"):"");
							invoicedetail.setInvoiceTaxId(jo.has("invoiceTaxId")?jo.getString("invoiceTaxId"):"");
							invoicedetaillist.add(invoicedetail);
						}
						swipeRefreshLayout.setRefreshing(false);
						swipeRefreshLayout.setLoading(false);
						// After the last page, load-more stays off until a successful refresh
						// turns it back on with setPull2load(true).
						if (islast) {
							swipeRefreshLayout.setPull2load(false);
						}
						adapter.notifyDataSetChanged();
						
						
					}
					else
					{
						swipeRefreshLayout.setRefreshing(false);
						swipeRefreshLayout.setLoading(false);
						errMsg.setVisibility(View.VISIBLE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
		});
		
		// pageindex is read here, when the request is built, so it reflects any reset made above.
		bean.addKeyValuePair("invoiceId",invoiceId);
		bean.addKeyValuePair("p",String.valueOf(pageindex));
		// Page size is fixed at 5 rows per request.
		bean.addKeyValuePair("n", "5");
		requestManager.addRequest(bean);
		// The request is queued first and then the manager is started, so this request is included
		// in the run.
		requestManager.begin();
	
		
	
	}
	/**
	 * Holds one parsed row. Every field is a String, including the amount and the "true"/"false"
	 * flags, which the adapter compares as text.
	 */
	public class InvoiceDetailBean {
		private String amount;
		private String checked;
		private String deliveryId;
		private String id;
		private String invoiceSapId;
		private String invoiceSapStatus;
		private String invoiceStatus;
		private String invoiceStatusName;
		private String invoiceTaxId;
		private String ireturn;
		private String num;
		private String orderId;
		private String orderSapId;
		private String orderSapType;
		private String orderSid;
		private String productName;
		private String reversed;
		private String statusName;
		
		public String getAmount() {
			return amount;
		}
		public void setAmount(String amount) {
			this.amount = amount;
		}
		public String getChecked() {
			return checked;
		}
		public void setChecked(String checked) {
			this.checked = checked;
		}
		public String getDeliveryId() {
			return deliveryId;
		}
		public void setDeliveryId(String deliveryId) {
			this.deliveryId = deliveryId;
		}
		public String getId() {
			return id;
		}
		public void setId(String id) {
			this.id = id;
		}
		public String getInvoiceSapStatus() {
			return invoiceSapStatus;
		}
		public void setInvoiceSapStatus(String invoiceSapStatus) {
			this.invoiceSapStatus = invoiceSapStatus;
		}
		public String getInvoiceStatus() {
			return invoiceStatus;
		}
		public void setInvoiceStatus(String invoiceStatus) {
			this.invoiceStatus = invoiceStatus;
		}
		public String getInvoiceStatusName() {
			return invoiceStatusName;
		}
		public void setInvoiceStatusName(String invoiceStatusName) {
			this.invoiceStatusName = invoiceStatusName;
		}
		public String getNum() {
			return num;
		}
		public void setNum(String num) {
			this.num = num;
		}
		public String getOrderId() {
			return orderId;
		}
		public void setOrderId(String orderId) {
			this.orderId = orderId;
		}
		public String getOrderSapId() {
			return orderSapId;
		}
		public void setOrderSapId(String orderSapId) {
			this.orderSapId = orderSapId;
		}
		public String getOrderSapType() {
			return orderSapType;
		}
		public void setOrderSapType(String orderSapType) {
			this.orderSapType = orderSapType;
		}
		public String getOrderSid() {
			return orderSid;
		}
		public void setOrderSid(String orderSid) {
			this.orderSid = orderSid;
		}
		public String getProductName() {
			return productName;
		}
		public void setProductName(String productName) {
			this.productName = productName;
		}
		public String getIreturn() {
			return ireturn;
		}
		public void setIreturn(String ireturn) {
			this.ireturn = ireturn;
		}
		public String getReversed() {
			return reversed;
		}
		public void setReversed(String reversed) {
			this.reversed = reversed;
		}
		public String getStatusName() {
			return statusName;
		}
		public void setStatusName(String statusName) {
			this.statusName = statusName;
		}
		public String getInvoiceSapId() {
			return invoiceSapId;
		}
		public void setInvoiceSapId(String invoiceSapId) {
			this.invoiceSapId = invoiceSapId;
		}
		public String getInvoiceTaxId() {
			return invoiceTaxId;
		}
		public void setInvoiceTaxId(String invoiceTaxId) {
			this.invoiceTaxId = invoiceTaxId;
		}
		
	}	
}
