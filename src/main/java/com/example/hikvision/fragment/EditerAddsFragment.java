/*
 * Drives a form for creating or editing one delivery address, then sends it to a server. The form
 * is in edit mode when arguments are present; it then loads the record through the delegate and
 * can also delete it. Province, city and district are picked in a CityDataGroupFragment that calls
 * back into updateAddress, which stores each picked id in the matching TextView's tag. Save and
 * delete send their requests through UrlRequestManager to a base URL chosen by the stored
 * userGrade. On a zero errcode, goback removes the form and asks the delegate to refresh.
 */
package com.example.hikvision.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.example.hikvision.R;
import com.example.hikvision.aftersale.utils.ToastUtils;
import com.example.hikvision.beans.AddressBean;
import com.example.hikvision.beans.UrlRequestBean;
import com.example.hikvision.db.DButil;
import com.example.hikvision.manager.MyApplication;
import com.example.hikvision.manager.UrlRequestManager;
import com.example.hikvision.utils.CanGoToLoginActivity;
import com.example.hikvision.utils.DialogDiy;
import com.example.hikvision.utils.LogContent;
import com.example.hikvision.utils.SomeUtils;

import java.io.UnsupportedEncodingException;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Acts as a click listener for its own widgets and as the delegate the region picker reports
 * choices to.
 */
public class EditerAddsFragment extends Fragment implements android.view.View.OnClickListener, CityDataGroupFragment.CityDataGroupFragmentDelegate {

	private EditText nameEdit, addressEdit, phoneEdit, mobileEdit, zipcodeEdit;
	private TextView provinceTv, cityTv, districtTv;
	private ProgressBar tishiBar;
	private Activity activity;
	private ImageView iv_del;
	private View jt1, jt2, jt3;

	/**
	 * Both come from the arguments in edit mode only; in create mode they stay null.
	 */
	private String currentId, defaultid;
	private AddressBean currentBean;

	/**
	 * Must be assigned before onCreateView runs in edit mode, since getEditData is called there;
	 * goback calls refresh on it in both modes.
	 */
	public EditAddsFragmentDataSouce delegate;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_editer_address, container, false);
		activity = getActivity();
		activity.findViewById(R.id.top_right_text).setVisibility(View.GONE);
		// Arguments decide the mode here and again in doSave and updateAddress, so the form must
		// be created with no arguments at all to get create mode.
		if (getArguments() != null) {
			currentId = getArguments().getString("id");
			defaultid = getArguments().getString("defaultid");
			currentBean = delegate.getEditData(currentId);
			initView(currentBean, view);
			view.findViewById(R.id.czz).setVisibility(View.VISIBLE);
			view.findViewById(R.id.add_new).setVisibility(View.GONE);
			((TextView) getActivity().findViewById(R.id.top_middle_text)).setText("修改收货地址");
		} else {
			initView(view);
			view.findViewById(R.id.czz).setVisibility(View.GONE);
			view.findViewById(R.id.add_new).setVisibility(View.VISIBLE);
			((TextView) getActivity().findViewById(R.id.top_middle_text)).setText("新建收货地址");
		}

		return view;
	}

	/**
	 * Fills the form from the record, keeping the region ids in view tags so that doSave can read
	 * them back without a lookup.
	 */
	private void initView(AddressBean bean, View view) {
		tishiBar = (ProgressBar) activity.findViewById(R.id.tishi_bar);
		nameEdit = ((EditText) view.findViewById(R.id.name));
		nameEdit.setText(bean.getName());
		addressEdit = ((EditText) view.findViewById(R.id.address));
		addressEdit.setText(bean.getAddress());
		phoneEdit = ((EditText) view.findViewById(R.id.phone));
		phoneEdit.setText(bean.getPhone());
		mobileEdit = ((EditText) view.findViewById(R.id.mobile));
		mobileEdit.setText(bean.getMobile());
		zipcodeEdit = ((EditText) view.findViewById(R.id.zipcode));
		zipcodeEdit.setText(bean.getZipcode());

		cityTv = ((TextView) view.findViewById(R.id.city));
		cityTv.setTag(bean.getCityId());
		cityTv.setText(bean.getCity());

		provinceTv = ((TextView) view.findViewById(R.id.region));
		provinceTv.setTag(bean.getProvinceId());
		provinceTv.setText(bean.getProvince());

		jt1 = view.findViewById(R.id.jt1);
		jt2 = view.findViewById(R.id.jt2);
		jt3 = view.findViewById(R.id.jt3);

		iv_del = ((ImageView) view.findViewById(R.id.del));
		// Both branches attach this fragment as the listener; only the icon changes for the
		// default address, and the refusal itself happens in onClick.
		if (defaultid.equals(currentId)) {
			iv_del.setImageResource(R.drawable.del1);
			iv_del.setOnClickListener(this);
		} else {
			iv_del.setOnClickListener(this);
		}
		view.findViewById(R.id.save).setOnClickListener(this);
		cityTv.setOnClickListener(this);
		provinceTv.setOnClickListener(this);
		districtTv = ((TextView) view.findViewById(R.id.district));
		// A district id of "0" means the record has no district, so its arrow is hidden and the
		// field gets no click listener.
		if (!bean.getDistrictId().equals("0")) {
			districtTv.setTag(bean.getDistrictId());
			districtTv.setText(bean.getDistrict() == null ? "" : bean.getDistrict());
			districtTv.setOnClickListener(this);
		} else {
			jt3.setVisibility(View.GONE);
			districtTv.setTag(0);
			districtTv.setText("");
		}

	}

	/**
	 * Create mode starts every region tag at 0, which doSave treats as "not chosen".
	 */
	private void initView(View view) {
		tishiBar = (ProgressBar) activity.findViewById(R.id.tishi_bar);
		nameEdit = ((EditText) view.findViewById(R.id.name));
		addressEdit = ((EditText) view.findViewById(R.id.address));
		phoneEdit = ((EditText) view.findViewById(R.id.phone));
		mobileEdit = ((EditText) view.findViewById(R.id.mobile));
		zipcodeEdit = ((EditText) view.findViewById(R.id.zipcode));

		provinceTv = ((TextView) view.findViewById(R.id.region));
		provinceTv.setTag(0);
		cityTv = ((TextView) view.findViewById(R.id.city));
		cityTv.setTag(0);
		districtTv = ((TextView) view.findViewById(R.id.district));
		districtTv.setTag(0);

		jt1 = view.findViewById(R.id.jt1);
		jt2 = view.findViewById(R.id.jt2);
		jt3 = view.findViewById(R.id.jt3);

		view.findViewById(R.id.add_new).setOnClickListener(this);
		provinceTv.setOnClickListener(this);
		// Only the province can be picked at first; updateAddress reveals the city and district
		// arrows as earlier levels are chosen.
		jt2.setVisibility(View.GONE);
		jt3.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		// Each region level opens the picker with the id of the level above as parentId; for
		// example, tapping the city passes the province tag, such as "31", so the picker lists
		// that province's cities.
		switch (v.getId()) {
		case R.id.save:
			doSave();
			break;

		case R.id.region:
			toAnotherFragment(null);
			break;

		case R.id.city:
			toAnotherFragment(String.valueOf(provinceTv.getTag()));
			break;

		case R.id.district:
			toAnotherFragment(String.valueOf(cityTv.getTag()));
			break;

		// The delete icon has a listener only in edit mode, so this branch is not reached when
		// creating an address.
		case R.id.del:
			if (defaultid.equals(currentId)) {
				ToastUtils.showShort(getActivity(), "默认收货地址不能删除！");
			} else {
				doDelete();
			}
			break;

		case R.id.add_new:
			doSave();
			break;

		default:
			break;
		}
	}

	/**
	 * The request is built only after the user confirms in the dialog; cancelling sends nothing.
	 */
	private void doDelete() {
		DialogDiy dialogDiy = new DialogDiy();
		dialogDiy.showNormalDialog(getActivity(), "确认要删除吗？", "取消", "删除", null, new DialogDiy.MyDialogOnClickListener() {

			@Override
			public void onClick(View v) {
				String url = null;
				UrlRequestManager requestManager = UrlRequestManager.Instance;
				// The account grade picks the base URL; any other value, including a missing one,
				// offers a login instead and returns without sending a request.
				if (DButil.getValue(getActivity(), "userGrade").equals("1")) {
					url = SomeUtils.getUrl(R.string.json_address) + "delete.json";
				} else if (DButil.getValue(getActivity(), "userGrade").equals("2")) {
					url = SomeUtils.getUrl(R.string.json_address_two) + "delete.json";
				} else {
					DialogDiy dd = new DialogDiy();
					dd.showNormalDialog(getActivity(), "账号信息异常,请重新登录", null, null, null, new DialogDiy.MyDialogOnClickListener() {
						@Override
						public void onClick(View v) {
							new CanGoToLoginActivity().goToLoginActivity(MyApplication.getTopActivity());
						}
					});
					return;
				}
				UrlRequestBean urlBean = new UrlRequestBean(activity, url, new UrlRequestBean.Options() {

					@Override
					public void beforeRequest() {
						tishiBar.setVisibility(View.VISIBLE);
					}

					@Override
					public void onError() {
						tishiBar.setVisibility(View.GONE);
					}

					@Override
					public void beforeGOlogin() {
						tishiBar.setVisibility(View.GONE);
					}

					@Override
					public void onGetData(JSONObject json) {
						tishiBar.setVisibility(View.GONE);
						readJsonValue(json, 1);
					}

				});
				// The server identifies the record only by the id taken from the arguments.
				urlBean.addKeyValuePair("id", currentId);
				requestManager.addRequest(urlBean);
				requestManager.begin();
			}
		});
	}

	/**
	 * 正则表达式；
	 */
	private boolean isMatch(String num, String regex) {
		return Pattern.matches(regex, num);
	}

	/**
	 * 保存；
	 */
	private void doSave() {
		try {
			// 获取值
			String name = nameEdit.getText().toString().trim();
			String mobile = mobileEdit.getText().toString().trim();
			String phone = phoneEdit.getText().toString().trim();
			String zipcode = zipcodeEdit.getText().toString().trim();
			String address = addressEdit.getText().toString().trim();
			// Tags hold either an id string set by updateAddress or the Integer 0, so
			// String.valueOf turns an unset level into "0".
			String provinceId = String.valueOf(provinceTv.getTag());
			String cityId = String.valueOf(cityTv.getTag());
			String districtId = String.valueOf(districtTv.getTag());

			String msg = "";
			// Mobile must be exactly 11 digits starting with 1, e.g. "13812345678". Landline
			// allows an optional "(0571)" or "0571-" prefix, 7 or 8 digits, and an optional "-1"
			// to "-1234" extension, e.g. "0571-88886666-12".
			String regex_mobile = "^1[0-9]{10}$";
			String regex_phone = "^(\\(\\d{3,4}\\)|\\d{3,4}-)?\\d{7,8}(-\\d{1,4})?$";
			// Pattern.matches needs the whole string to match, so this accepts exactly six digits
			// not starting with 0: "310000" passes, while "012345" and "3100001" fail.
			String regex_postalcode = "^[1-9]\\d{5}(?!\\d)";

			// Only the first failing check sets msg, so the user sees one problem at a time, in
			// field order. The district is not checked and may be sent as "0".
			if ("".equals(name)) {
				msg = "请填写收货人";
			} else if ("".equals(provinceId) || "0".equals(provinceId)) {
				msg = "请填写省份";
			} else if ("".equals(cityId) || "0".equals(cityId)) {
				msg = "请填写城市";
			} else if ("".equals(address)) {
				msg = "请填写街道地址";
			} else if ("".equals(zipcode)) {
				msg = "请填写邮编";
			} else if (!isMatch(zipcode, regex_postalcode)) {
				msg = "请正确填写邮编";
			} else if ("".equals(mobile) && "".equals(phone)) {
				msg = "请填写手机号码或者固定电话";
			} else if (!"".equals(mobile) && !isMatch(mobile, regex_mobile)) {
				msg = "请填写正确的手机号码格式";
			} else if (!"".equals(phone) && !isMatch(phone, regex_phone)) {
				msg = "请填写正确的固定电话格式";
			}

			if (!"".equals(msg)) {
				Toast toast = Toast.makeText(activity, msg, Toast.LENGTH_SHORT);
				toast.show();
			} else {
				String url = null;
				UrlRequestManager requestManager = UrlRequestManager.Instance;
				if (DButil.getValue(getActivity(), "userGrade").equals("1")) {
					url = SomeUtils.getUrl(R.string.json_address) + "save.json";
				} else if (DButil.getValue(getActivity(), "userGrade").equals("2")) {
					url = SomeUtils.getUrl(R.string.json_address_two) + "save.json";
				} else {
					DialogDiy dd = new DialogDiy();
					dd.showNormalDialog(getActivity(), "账号信息异常,请重新登录", null, null, null, new DialogDiy.MyDialogOnClickListener() {
						@Override
						public void onClick(View v) {
							new CanGoToLoginActivity().goToLoginActivity(MyApplication.getTopActivity());
						}
					});
					return;
				}
				UrlRequestBean urlBean = new UrlRequestBean(activity, url, new UrlRequestBean.Options() {

					@Override
					public void beforeRequest() {
						tishiBar.setVisibility(View.VISIBLE);
					}

					@Override
					public void onError() {
						tishiBar.setVisibility(View.GONE);
					}

					@Override
					public void beforeGOlogin() {
						tishiBar.setVisibility(View.GONE);
					}

					@Override
					public void onGetData(JSONObject json) {
						tishiBar.setVisibility(View.GONE);
						readJsonValue(json, 2);
					}

				});
				// Edit mode adds the record's id so the server updates it; without the id the same
				// save.json call creates a new address.
				boolean isEdit = getArguments() != null;
				if (isEdit) {
					// id
					String id = string2Utf(currentBean.getId());
					urlBean.addKeyValuePair("id", id);
				}
				// 收货人的名字
				name = string2Utf(name);
				urlBean.addKeyValuePair("userName", name);
				// 省份
				urlBean.addKeyValuePair("province", provinceId);
				// 城市
				urlBean.addKeyValuePair("city", cityId);
				// 区县
				urlBean.addKeyValuePair("district", districtId);
				// 地址
				address = string2Utf(address);
				urlBean.addKeyValuePair("address", address);

				urlBean.addKeyValuePair("zipcode", zipcode);
				urlBean.addKeyValuePair("mobile", mobile);
				urlBean.addKeyValuePair("phone", phone);

				requestManager.addRequest(urlBean);
				requestManager.begin();

			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Type 1 follows a delete and type 2 a save. A non-zero errcode produces no message and keeps
	 * the form open; a missing or non-numeric errcode throws and is only logged.
	 */
	public void readJsonValue(JSONObject json, int type) {

		try {
			if (type == 1) {
				if (json.getInt("errcode") == 0) {
					Toast toast = Toast.makeText(activity, "删除成功", Toast.LENGTH_SHORT);
					toast.show();
					goback();
				}
			}
			if (type == 2) {
				if (json.getInt("errcode") == 0) {
					Toast toast = Toast.makeText(activity, "保存成功", Toast.LENGTH_SHORT);
					toast.show();
					goback();
				}
			}
			if (type == 3) {
				if (json.getInt("errcode") == 0) {
					Toast toast = Toast.makeText(activity, "新建成功", Toast.LENGTH_SHORT);
					toast.show();
					goback();
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			LogContent.printErrLog(e, this);
		}
	}

	/**
	 * The fragment is removed and the list refreshed before the back press, so the previous screen
	 * shows the changed data.
	 */
	private void goback() {
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction ft = fragmentManager.beginTransaction();
		ft.remove(EditerAddsFragment.this);
		ft.commit();
		delegate.refresh();
		activity.onBackPressed();
	}

	/**
	 * Restores the host bar that onCreateView changed: the right-hand text is shown again with its
	 * edit label, and the title is reset.
	 */
	@Override
	public void onDestroy() {
		TextView textView = (TextView) getActivity().findViewById(R.id.top_right_text);
		textView.setVisibility(View.VISIBLE);
		textView.setText("编辑");
		((TextView) getActivity().findViewById(R.id.top_middle_text)).setText("收货人信息");
		super.onDestroy();
	}

	/**
	 * 调转到地址选择；
	 */
	private void toAnotherFragment(String data) {
		// The form is hidden rather than replaced, so typed values and tags survive while picking.
		// The back stack entry lets back return here. A null argument (the provinces) sends no
		// parentId.
		CityDataGroupFragment cdgf = new CityDataGroupFragment();
		cdgf.delegate = this;
		Bundle bundle = new Bundle();
		bundle.putString("parentId", data);
		cdgf.setArguments(bundle);
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction ft = fragmentManager.beginTransaction();
		ft.hide(EditerAddsFragment.this);
		ft.add(R.id.fragment, cdgf);
		ft.addToBackStack(null);
		ft.commit();
	}

	/**
	 * Encodes with the platform default charset and decodes the bytes as UTF-8; where the default
	 * is UTF-8 the result equals the input.
	 */
	private String string2Utf(String t) throws UnsupportedEncodingException {
		byte[] b = t.getBytes();
		String temp = new String(b, "UTF-8");
		return temp;
	}

	/**
	 * 数据回调；
	 */
	@Override
	public void updateAddress(String dataKey, String tagId, String dataValue) {
		// Choosing a level clears every level below it, so a stale city or district id is never
		// sent with a new province.
		boolean isEdit = getArguments() != null;
		switch (dataKey) {
		case "province":
			provinceTv.setTag(tagId);
			provinceTv.setText(dataValue);
			cityTv.setTag(0);
			cityTv.setText("");
			districtTv.setTag(0);
			districtTv.setText("");
			jt3.setVisibility(View.GONE);
			// With the city cleared, the district must not open the picker until a new city is
			// chosen.
			districtTv.setOnClickListener(null);
			jt2.setVisibility(View.VISIBLE);
			cityTv.setOnClickListener(this);
			if (isEdit) {
				currentBean.setProvinceId(tagId);
				currentBean.setProvince(dataValue);
			}
			break;

		case "city":
			cityTv.setTag(tagId);
			cityTv.setText(dataValue);
			districtTv.setTag(0);
			districtTv.setText("");
			// If the province text names one of the four cities in testCity, there is no district
			// level, so the arrow is hidden and taps on the district do nothing.
			if (testCity(provinceTv.getText().toString())) {
				jt3.setVisibility(View.VISIBLE);
				districtTv.setOnClickListener(this);
			} else {
				jt3.setVisibility(View.GONE);
				districtTv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				});
			}
			// The record is updated too, but doSave sends the tag values, so only its id is read
			// back there.
			if (isEdit) {
				currentBean.setCityId(tagId);
				currentBean.setCity(dataValue);
			}
			break;

		case "district":
			districtTv.setTag(tagId);
			districtTv.setText(dataValue);
			if (isEdit) {
				currentBean.setDistrictId(tagId);
				currentBean.setDistrict(dataValue);
			}
			break;
		}
	}

	/**
	 * 检验是否有二级地址；
	 */
	private boolean testCity(String dataValue) {
		// Returns false when the province text contains any of the four listed names; for example,
		// a province reading "北京市" gives false.
		return !(dataValue.contains("上海") || dataValue.contains("天津") || dataValue.contains("北京") || dataValue.contains("重庆"));
	}

	@Override
	public void onResume() {
		// Rebinds the host's back button on each resume so it runs goback for this form rather
		// than for an earlier listener.
		getActivity().findViewById(R.id.top_left_ibtn2).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				goback();
			}
		});
		super.onResume();
	}

	/**
	 * 数据源；
	 */
	public interface EditAddsFragmentDataSouce {
		AddressBean getEditData(String id);

		void refresh();
	}

}
