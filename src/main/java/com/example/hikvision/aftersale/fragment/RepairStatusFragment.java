/*
 * Fragment with a form made of an order-number field, a query button, a loading spinner and a
 * result panel. The click handler trims the input and rejects empty text with a toast;
 * queryRepairStatus then sends repairNo to the getRepairStatus action through UrlRequestManager.
 * The request's callbacks drive the UI: beforeRequest hides the old result and disables the
 * button, and onError or onGetData enable it again and either fill the panel or show a toast.
 */
package com.example.hikvision.aftersale.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.hikvision.R;
import com.example.hikvision.aftersale.utils.ToastUtils;
import com.example.hikvision.aftersale.utils.URLs;
import com.example.hikvision.beans.UrlRequestBean;
import com.example.hikvision.manager.UrlRequestManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 维修进度: page of the after-sale screen. The user enters a repair order number and gets the
 * repair's current state from the after-sale service.
 */
public class RepairStatusFragment extends Fragment {
	private EditText etRepairNo;
	private Button btnQuery;
	private ProgressBar pbLoading;
	private LinearLayout llResult;
	private TextView tvRepairNo;
	private TextView tvProductName;
	private TextView tvStatus;
	private TextView tvUpdateTime;

	public RepairStatusFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.screens_repair_status, container, false);
		etRepairNo = (EditText) view.findViewById(R.id.repair_status_no);
		btnQuery = (Button) view.findViewById(R.id.repair_status_query);
		pbLoading = (ProgressBar) view.findViewById(R.id.repair_status_loading);
		llResult = (LinearLayout) view.findViewById(R.id.repair_status_result);
		tvRepairNo = (TextView) view.findViewById(R.id.repair_status_result_no);
		tvProductName = (TextView) view.findViewById(R.id.repair_status_result_product);
		tvStatus = (TextView) view.findViewById(R.id.repair_status_result_status);
		tvUpdateTime = (TextView) view.findViewById(R.id.repair_status_result_time);
		btnQuery.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Trimming makes input of only spaces count as empty.
				String repairNo = etRepairNo.getText().toString().trim();
				if (TextUtils.isEmpty(repairNo)) {
					ToastUtils.showShort(getActivity(), "请输入维修单号");
					return;
				}
				queryRepairStatus(repairNo);
			}
		});
		return view;
	}

	/**
	 * Asks the after-sale service for the repair's state. Sent without a token, like the other
	 * after-sale requests.
	 */
	private void queryRepairStatus(String repairNo) {
		UrlRequestManager urlRequestManager = UrlRequestManager.Instance;
		// The action path is joined to the base url with a slash.
		String url = String.format("%s/repair/getRepairStatus", URLs.getActionBaseUrl());
		UrlRequestBean req = new UrlRequestBean(getActivity(), url, new UrlRequestBean.Options() {

			@Override
			public void beforeRequest() {
				// Hiding the panel first means a failed or unmatched query does not leave the
				// previous order's details on screen.
				llResult.setVisibility(View.GONE);
				pbLoading.setVisibility(View.VISIBLE);
				// The button stays disabled while a request is pending, which blocks a second
				// request; onError and onGetData both enable it again.
				btnQuery.setEnabled(false);
			}

			@Override
			public void onError() {
				pbLoading.setVisibility(View.GONE);
				btnQuery.setEnabled(true);
				ToastUtils.showShort(getActivity(), "查询失败，请稍后重试");
			}

			@Override
			public void onGetData(JSONObject data) {
				pbLoading.setVisibility(View.GONE);
				btnQuery.setEnabled(true);
				try {
					// getString also turns a numeric 0 into "0", so both forms count as success. A
					// reply without errcode throws and ends in the generic failure toast.
					if ("0".equals(data.getString("errcode"))) {
						// repairNo and statusName are required, and a missing one throws
						// JSONException, which is caught below. productName and updateTime are
						// optional and show as empty text.
						JSONObject repair = data.getJSONObject("repair");
						tvRepairNo.setText(repair.getString("repairNo"));
						tvProductName.setText(repair.has("productName") ? repair.getString("productName") : "");
						tvStatus.setText(repair.getString("statusName"));
						tvUpdateTime.setText(repair.has("updateTime") ? repair.getString("updateTime") : "");
						// The panel is shown only after every field is set, so a parse error
						// partway through leaves it hidden.
						llResult.setVisibility(View.VISIBLE);
					} else {
						// Any errcode other than "0" shows the server's errmsg if there is one,
						// and otherwise the not-found text.
						ToastUtils.showShort(getActivity(), data.has("errmsg") ? data.getString("errmsg") : "未查到该维修单");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtils.showShort(getActivity(), "查询失败，请稍后重试");
				}
			}
		});
		req.addKeyValuePair("repairNo", repairNo);
		// The request is registered with the manager before it is sent without a token.
		urlRequestManager.addRequest(req);
		urlRequestManager.doRequestNonToken(req);
	}
}
