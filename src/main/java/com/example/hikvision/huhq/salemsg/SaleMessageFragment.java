/*
 * Shows a paged list of sale-lead messages for the status number passed in the "sale_fragment_id"
 * argument, and lets the user confirm or reject each one. loadData posts to list.json, and
 * readJson appends the parsed beans to msglist, which backs the adapter, and moves the pageindex
 * and islast paging state forward. Pull-to-refresh always asks for page 1, and pull-to-load asks
 * for the next page. The row buttons post a new status to editStatus.json, and on success the row
 * is removed and the list is refreshed. loadData needs the view built by onCreateView, so
 * setUserVisibleHint waits for isCreate before loading.
 */
package com.example.hikvision.huhq.salemsg;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.trinea.android.common.util.ToastUtils;

import com.example.hikvision.R;
import com.example.hikvision.beans.SaleMessageBean;
import com.example.hikvision.beans.UrlRequestBean;
import com.example.hikvision.manager.UrlRequestManager;
import com.example.hikvision.utils.MyBaseAdapter;
import com.example.hikvision.utils.SomeUtils;
import com.example.hikvision.utils.SwipeRefreshLayout;
import com.example.hikvision.utils.ViewHoder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 销售线索消息 Fragment
 *
 */
public class SaleMessageFragment extends  Fragment implements View.OnClickListener,
		SwipeRefreshLayout.OnLoadListener,
		SwipeRefreshLayout.OnRefreshListener
{

	private ListView mListView;
	private MyBaseAdapter<SaleMessageBean> adapter;
	private View view;
	/**
	 * The page the next LOAD request asks for; it starts at 1 and is reset to 1 when refreshed
	 * data arrives.
	 */
	private int pageindex;
	/**
	 * True once readJson has read the last page; while true, pull-to-load stays disabled.
	 */
	private boolean islast;
	/**
	 * The request kinds passed to loadData: REFRESH asks for page 1 and replaces the list, while
	 * LOAD asks for pageindex and appends.
	 */
	private static int REFRESH = 0,LOAD = 1;
	private SwipeRefreshLayout swip;
	/**
	 * Sent as the list's status filter, and it also picks the row buttons and the status codes
	 * sent on confirm or cancel; it is 0 when there are no arguments.
	 */
	private int typeFragment;
	/**
	 * The adapter's backing list, so a row position is also an index into it, and it outlives each
	 * view created in onCreateView.
	 */
	private List<SaleMessageBean> msglist= new ArrayList<>();
	/**
	 * Set only after initView, so setUserVisibleHint cannot reach loadData while view and swip are
	 * still null.
	 */
	private boolean isCreate = false;
	/**
	 * Set once a visible-hint refresh has run, and onCreateView then skips its own first load.
	 */
	private boolean isLoadDta = false;

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.sale_message_fragment,null);
		// msglist is a field, so rows from an earlier view of this fragment are dropped before the
		// new adapter is bound.
		msglist.clear();
		initView(view);
		isCreate = true;
		this.pageindex = 1;
		this.islast = false;
		if(!isLoadDta) loadData(LOAD);
		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Refreshes each time the page becomes visible, but only once the view exists.
		if(isVisibleToUser && isCreate){
			loadData(REFRESH);
			isLoadDta = true;
		}
	}

	private void initView(View view) {

		if (getArguments() != null) {
			// Bundle.getInt gives 0 for a missing key, which lands in the default branch of the
			// row switch.
			typeFragment = getArguments().getInt("sale_fragment_id");
		}
		swip = (SwipeRefreshLayout) view.findViewById(R.id.swip);
		swip.setOnLoadListener(this);
		swip.setOnRefreshListener(this);
		mListView = (ListView) view.findViewById(R.id.fragme_list);
		adapter = new MyBaseAdapter<SaleMessageBean>(getActivity(),msglist,R.layout.msg_list_item) {
			@Override
			protected void convert(final ViewHoder hoder, SaleMessageBean bean) {

				// Both summary views get the same text, and the switch below decides which one
				// shows.
				hoder.setText(R.id.msg_titile, "销售线索编号 : " + bean.getLeadId())
						.setText(R.id.msg_time,bean.getCreateDateStr())
						.setText(R.id.msg_content,bean.getSummary())
						.setText(R.id.msg_content_2,bean.getSummary());

				// Types 1 and 2 show both actions (type 1's second one returns the lead). Every other
				// type hides both actions and shows msg_content_2 in place of msg_content.
				switch (typeFragment){

					case 1:
						hoder.getView(R.id.msg_content_2).setVisibility(View.INVISIBLE);
						hoder.setText(R.id.msg_success,"确认订单");
						hoder.setText(R.id.msg_fail,"退回订单");
						break;
					case 2:
						hoder.getView(R.id.msg_content_2).setVisibility(View.INVISIBLE);
						hoder.setText(R.id.msg_success,"交易完成");
						hoder.setText(R.id.msg_fail,"交易失败");
						break;
					default:
						hoder.getView(R.id.msg_success).setVisibility(View.INVISIBLE);
						hoder.getView(R.id.msg_fail).setVisibility(View.INVISIBLE);
						hoder.getView(R.id.msg_content).setVisibility(View.INVISIBLE);
						hoder.getView(R.id.msg_content_2).setVisibility(View.VISIBLE);
					break;
				}

				// The position is read when the button is clicked, not when the row is bound.
				hoder.setClick(R.id.msg_success, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						doConfirmType(hoder.getmPosition());
					}
				});
				hoder.setClick(R.id.msg_fail, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						doCancelType(hoder.getmPosition());
					}
				});

			}
		};

		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Bundle bundle = new Bundle();
				// The bean is wrapped in a Bundle under "sale_message_bean", and that Bundle is
				// sent as the "sale_item_detail" extra.
				bundle.putSerializable("sale_message_bean",(Serializable) msglist.get(position));
				Intent intent = new Intent(getActivity(),SaleMessageDetailActivity.class);
				intent.putExtra("sale_item_detail",bundle);
				startActivity(intent);
			}
		});
	}


	/**
	 * 点击取消状态变更
	 * */
	private void doCancelType(final int position) {

		final ProgressBar tishiBar = (ProgressBar) view.findViewById(R.id.loding_progress);
		final LinearLayout errMsg = (LinearLayout) view.findViewById(R.id.err_img_layout);
		// The error layout is shared with loadData and the confirm path, and each call replaces
		// its listener, so a retry re-runs whichever request set it last.
		errMsg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doCancelType(position);
			}
		});

		UrlRequestManager requestManager = UrlRequestManager.Instance;
		String url = SomeUtils.getUrl(R.string.json_sale_message_list) + "editStatus.json";
		UrlRequestBean urlbean = new UrlRequestBean(getActivity(), url, new UrlRequestBean.Options() {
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
				readConfirmJson(s,position);
			}
		});

		// Cancel sends status 5 for type 1 and 4 for any other type.
		if (typeFragment == 1){
			urlbean.addKeyValuePair("status", "5");
		}else {
			urlbean.addKeyValuePair("status", "4");
		}
		// The position must still index msglist when the request is built.
		urlbean.addKeyValuePair("id", String.valueOf(msglist.get(position).getId()));
		requestManager.addRequest(urlbean);
		requestManager.begin();
	}

	/**
	 * 执行状态变更
	 * */
	private void doConfirmType(final int position) {

		final ProgressBar tishiBar = (ProgressBar) view.findViewById(R.id.loding_progress);
		final LinearLayout errMsg = (LinearLayout) view.findViewById(R.id.err_img_layout);
		errMsg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doConfirmType(position);
			}
		});

		UrlRequestManager requestManager = UrlRequestManager.Instance;
		String url = SomeUtils.getUrl(R.string.json_sale_message_list) + "editStatus.json";
		UrlRequestBean urlbean = new UrlRequestBean(getActivity(), url, new UrlRequestBean.Options() {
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
				readConfirmJson(s,position);
			}
		});

		// Confirm sends status 2 for type 1 and 3 for any other type.
		if (typeFragment == 1){
			urlbean.addKeyValuePair("status", "2");
		}else {
			urlbean.addKeyValuePair("status", "3");
		}
		urlbean.addKeyValuePair("id",String.valueOf(msglist.get(position).getId()));
		requestManager.addRequest(urlbean);
		requestManager.begin();

	}


	/**
	 *
	 * 处理确认/取消
	 * */
	private void readConfirmJson(JSONObject s, int position) {

		try {
			// errcode is compared as a string here, but readJson reads it as an int.
			if ("0".equals(s.getString("errcode"))){
				// The row is removed and redrawn at once, and the page-1 refresh started here
				// clears and refills the list when its data arrives.
				msglist.remove(position);
				loadData(REFRESH);
				adapter.notifyDataSetChanged();
			}else {
				// A non-zero errcode leaves the list as it is and only shows the server's errmsg.
				ToastUtils.show(getActivity(),s.getString("errmsg"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}


	private void loadData(final int type){

		// A refresh asks for page 1 below; paging is reset only when its data arrives.
		if (type == REFRESH) {
			swip.setEnabled(true);
		}

		final ProgressBar tishiBar = (ProgressBar) view.findViewById(R.id.loding_progress);
		final LinearLayout errMsg = (LinearLayout) view.findViewById(R.id.err_img_layout);
		final LinearLayout noDateLayout = (LinearLayout) view.findViewById(R.id.no_date);

		// The empty-state text is set on every call, before the request can show the no-data
		// layout.
		TextView text = (TextView) view.findViewById(R.id.text);
		text.setText("对不起，没有相关销售线索信息");

		errMsg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A retry after a failure always loads with the current pageindex, even when the
				// failed request was a refresh.
				loadData(LOAD);
			}
		});

		UrlRequestManager requestManager = UrlRequestManager.Instance;
		String url = SomeUtils.getUrl(R.string.json_sale_message_list) + "list.json";
		UrlRequestBean urlbean = new UrlRequestBean(getActivity(), url, new UrlRequestBean.Options() {
			@Override
			public void beforeRequest() {
				tishiBar.setVisibility(View.VISIBLE);
				errMsg.setVisibility(View.GONE);
				noDateLayout.setVisibility(View.GONE);
			}

			@Override
			public void onError() {
				tishiBar.setVisibility(View.GONE);
				errMsg.setVisibility(View.VISIBLE);
				// Both indicators are stopped so that a failed load or refresh does not leave the
				// swipe layout spinning.
				swip.setLoading(false);
				swip.setRefreshing(false);
			}

			@Override
			public void beforeGOlogin() {
				tishiBar.setVisibility(View.GONE);
			}

			@Override
			public void onGetData(JSONObject s) {
				tishiBar.setVisibility(View.GONE);
				try {
					// When totalRecord is 0, the no-data layout is shown, a refresh empties the
					// list, and the swipe indicators are stopped.
					if (s.getJSONObject("pageData").getInt("totalRecord") > 0) {
						if (type == REFRESH) {
							// Pull-to-load is turned back on, because islast may have turned it
							// off on an earlier last page.
							swip.setPull2load(true);
							msglist.clear();
							islast = false;
							pageindex = 1;
						} else if (type == LOAD) {
						}
						// On LOAD the new rows are appended to the rows already in the list.
						readJson(s);
						adapter.notifyDataSetChanged();
						swip.setLoading(false);
						swip.setRefreshing(false);
						// islast was just set by readJson when the page read was the last one.
						if (islast) {
							swip.setPull2load(false);
						}
					}else {
						noDateLayout.setVisibility(View.VISIBLE);
						if (type == REFRESH) {
							msglist.clear();
							adapter.notifyDataSetChanged();
							islast = false;
							pageindex = 1;
						}
						swip.setLoading(false);
						swip.setRefreshing(false);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		// For example, a refresh sends p=1, and a LOAD after page 1 of 3 sends p=2.
		urlbean.addKeyValuePair("p", String.valueOf(type == REFRESH ? 1 : pageindex));
		urlbean.addKeyValuePair("status", String.valueOf(typeFragment));
		requestManager.addRequest(urlbean);
		requestManager.begin();
	}

	private void readJson(JSONObject s) {

		try {
			// A non-zero errcode adds nothing and leaves the paging state unchanged.
			if (s.getInt("errcode") == 0){
				JSONObject jo1 = s.getJSONObject("pageData");
				JSONArray ja = s.getJSONObject("pageData").getJSONArray("data");
				int totalPage = jo1.getInt("totalPage");
				// This compares the local pageindex, not the response's pageIndex. With totalPage
				// 3, loading page 1 sets pageindex to 2, and page 2 sets it to 3. When page 3
				// arrives, 3 equals 3, so islast becomes true and pageindex stays at 3.
				if (pageindex == totalPage) {
					islast = true;
				} else {
					pageindex = jo1.getInt("pageIndex") + 1;
				}
				// A missing key in any item throws, and the exception is caught below, so items
				// parsed before that one stay in msglist.
				for (int i = 0; i < ja.length(); i++) {
					SaleMessageBean saleMessageBean = new SaleMessageBean();
					saleMessageBean.setId(((JSONObject) ja.get(i)).getInt("id"));
					saleMessageBean.setLeadId(((JSONObject) ja.get(i)).getString("leadId"));
					saleMessageBean.setSummary(((JSONObject) ja.get(i)).getString("summary"));
					saleMessageBean.setStatus(((JSONObject) ja.get(i)).getInt("status"));
					saleMessageBean.setCreateDateStr(((JSONObject) ja.get(i)).getString("createDateStr"));
					saleMessageBean.setGmtModifyStr(((JSONObject) ja.get(i)).getString("gmtModifyStr"));
					saleMessageBean.setTelephone(((JSONObject) ja.get(i)).getString("telephone"));
					msglist.add(saleMessageBean);

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void onLoad() {
		// readJson has already advanced pageindex to the next page
		loadData(LOAD);
	}

	@Override
	public void onRefresh() {
		// Pull-to-refresh reloads from page 1, and the list is replaced only when that data
		// arrives.
		loadData(REFRESH);
	}
}
