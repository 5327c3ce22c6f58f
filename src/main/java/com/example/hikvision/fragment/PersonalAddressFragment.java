/*
 * Shows the user's delivery addresses from the server and lets the user pick one, switch the
 * default, or open EditerAddsFragment to add or edit one. loadData picks a list endpoint by the
 * stored userGrade, readJsonValue rebuilds the shared beans list from the reply, and the Dapter
 * adapter draws each row from beans together with the select and from values read in init. When an
 * address is picked, the bean goes back to the calling activity as the "address" extra with
 * "refresh" false, and the activity finishes. The editor reads rows through getEditData and asks
 * for a reload through refresh. The static toRefresh flag makes onResume reload after a login
 * detour.
 */
package com.example.hikvision.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.hikvision.R;
import com.example.hikvision.beans.AddressBean;
import com.example.hikvision.beans.UrlRequestBean;
import com.example.hikvision.db.DButil;
import com.example.hikvision.manager.MyApplication;
import com.example.hikvision.manager.UrlRequestManager;
import com.example.hikvision.utils.CanGoToLoginActivity;
import com.example.hikvision.utils.DialogDiy;
import com.example.hikvision.utils.MyBaseAdapter;
import com.example.hikvision.utils.SomeUtils;
import com.example.hikvision.utils.ViewHoder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PersonalAddressFragment extends Fragment implements EditerAddsFragment.EditAddsFragmentDataSouce {
    private Dapter mDapter;
    /**
     * Backing list shared with the adapter: readJsonValue clears and refills this same instance,
     * so the adapter only needs notifyDataSetChanged and never a new list.
     */
    public ArrayList<AddressBean> beans = new ArrayList<>();
    /**
     * True while the top-right button shows 完成; only that button toggles it, and refresh resets
     * it.
     */
    private boolean isEditer;
    private ProgressBar tishiBar;
    private TextView NavTitleView, textView;
    /**
     * select comes from the activity intent and is the id of an already chosen address, or empty
     * or null when there is none. from comes from the fragment arguments. defaultid is the id of
     * the last default row the adapter drew, and it is passed to the editor.
     */
    private String select, from, defaultid;

    /**
     * Static so it outlives this instance: set when a load is diverted to login, checked in
     * onResume, cleared by loadDataAndSomeThing.
     */
    public static boolean toRefresh = false;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.address_fragment, container, false);
        // init must run first: it reads select and from and creates mDapter, which the load
        // callbacks and row drawing depend on.
        init(view);
        textView.setVisibility(View.VISIBLE);
        textView.setText("编辑");
        NavTitleView.setText("收货人信息");
        loadDataAndSomeThing();
        return view;
    }

    /**
     * Returns true for every key code, so every key passed here counts as handled. Only Back, with
     * a non-empty select and a caller other than PersonalDataActivity, sets a result and finishes;
     * otherwise Back does nothing here.
     */
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent();
            if (!from.equals("PersonalDataActivity") && select != null && !select.equals("")) {
                // If several beans share the id, the last one wins; if none matches, the result
                // carries only refresh false and no address extra.
                for (AddressBean ad : beans) {
                    if (ad.getId().equals(select)) {
                        intent.putExtra("address", ad);
                    }
                }
                intent.putExtra("refresh", false);
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
            }
        }
        return true;
    }

    private void init(View view) {

        // select is read from the activity's intent, but from is read from this fragment's
        // arguments; both must be set before the adapter draws rows.
        Intent intent = getActivity().getIntent();
        select = intent.getStringExtra("select");
        from = getArguments().getString("from");

        // The title, right-hand button, back button and progress bar belong to the activity
        // layout, so they are looked up through getActivity rather than in the inflated view.
        NavTitleView = (TextView) getActivity().findViewById(R.id.top_middle_text);

        textView = (TextView) getActivity().findViewById(R.id.top_right_text);
        getActivity().findViewById(R.id.top_left_ibtn2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // A null select still passes !"".equals(select), so it takes this branch and
                // returns a result without an address. Only an empty select or a
                // PersonalDataActivity caller reaches the plain finish.
                if (!from.equals("PersonalDataActivity") && !"".equals(select)) {
                    for (AddressBean ad : beans) {
                        if (ad.getId().equals(select)) {
                            intent.putExtra("address", ad);
                        }
                    }
                    intent.putExtra("refresh", false);
                    getActivity().setResult(Activity.RESULT_OK, intent);
                    getActivity().finish();
                } else {
                    getActivity().finish();
                }

            }
        });

        // Toggles edit mode by writing isEdit "1" or "0" into every bean; the adapter reads that
        // per-row flag, not isEditer, when drawing rows and handling clicks.
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isEditer) {
                    for (AddressBean bean : beans) {
                        bean.setIsEdit("1");
                    }
                    textView.setText("完成");
                    isEditer = true;
                    mDapter.notifyDataSetChanged();
                } else {
                    for (AddressBean bean : beans) {
                        bean.setIsEdit("0");
                    }
                    textView.setText("编辑");
                    isEditer = false;
                    mDapter.notifyDataSetChanged();
                }
            }
        });


        // Opens the editor with no arguments for a new address. This list is hidden rather than
        // removed, and the transaction goes on the back stack, so popping it shows the list again
        // as it was.
        view.findViewById(R.id.add_address).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EditerAddsFragment eaf = new EditerAddsFragment();
                eaf.delegate = PersonalAddressFragment.this;

                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.hide(PersonalAddressFragment.this);
                transaction.add(R.id.fragment, eaf);
                transaction.addToBackStack(null);
                transaction.commit();

            }
        });

        ListView list = (ListView) view.findViewById(R.id.add_list);
        mDapter = new Dapter(getActivity(), beans, R.layout.personal_address_item);
        list.setAdapter(mDapter);

        tishiBar = (ProgressBar) getActivity().findViewById(R.id.tishi_bar);


    }

    /**
     * Linear search by id that returns the first match, or null when currentId matches no row.
     */
    @Override
    public AddressBean getEditData(String currentId) {
        for (AddressBean bean : beans) {
            if (bean.getId().equals(currentId)) {
                return bean;
            }
        }
        return null;
    }

    @Override
    public void refresh() {
        // The editor leaves the title on "编辑" and the reloaded rows out of edit mode; so is the list.
        isEditer = false;
        loadDataAndSomeThing();
    }

    /**
     * Reloads only when a previous load went to login. It also replaces init's back-button
     * listener, so from here on that button just finishes the activity without setting a result.
     */
    @Override
    public void onResume() {
        if (toRefresh) {
            loadDataAndSomeThing();
        }
        getActivity().findViewById(R.id.top_left_ibtn2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();

            }
        });
        super.onResume();
    }

    /**
     * Binds one AddressBean per row. convert runs for each row as it is drawn, so defaultid ends
     * up reflecting the last default row drawn.
     */
    private class Dapter extends MyBaseAdapter<AddressBean> {

        public Dapter(Context context, List<AddressBean> datas, int mLayoutId) {
            super(context, datas, mLayoutId);
        }

        @Override
        protected void convert(ViewHoder hoder, final AddressBean bean) {
            // Side effect on the fragment: the default row's id is remembered here and later
            // handed to the editor as defaultid.
            if (bean.getIsDefault().equals("1")) {
                defaultid = bean.getId();
            }

            // Rows with isOther "1" show the R.id.other marker. Any other value, including the
            // empty string readJsonValue stores when the field is absent, hides it.
            if (bean.getIsOther().equals("1")) {
                hoder.getView(R.id.other).setVisibility(View.VISIBLE);
            } else {
                hoder.getView(R.id.other).setVisibility(View.GONE);
            }

            // The phone column prefers mobile and falls back to phone only when mobile is the
            // empty string; for example, mobile "" with phone set shows phone.
            hoder.setText(R.id.title, bean.getName())
                    .setText(R.id.adds, bean.getAddress())
                    .setText(R.id.phone, "".equals(bean.getMobile())?bean.getPhone():bean.getMobile());
            // Normal mode: with no select, the default row gets the tick and the grey background;
            // with a select, the row whose id equals select gets them instead.
            if (Integer.valueOf(bean.getIsEdit()) == 0) {
                if (select == null || "".equals(select)) {
                    if (Integer.valueOf(bean.getIsDefault()) == 1) {
                        hoder.setImageBackground(R.id.jt, R.drawable.selected);
                        hoder.getView(R.id.item).setBackgroundColor(Color.parseColor("#f2f2f2"));
                    } else {
                        hoder.setImageBackground(R.id.jt, 0);
                        hoder.getView(R.id.item).setBackgroundColor(Color.parseColor("#ffffff"));
                    }
                } else {
                    // In select mode the tick view is forced visible before its image is set.
                    hoder.getView(R.id.jt).setVisibility(View.VISIBLE);

                    if (bean.getId().equals(select)) {
                        hoder.setImageBackground(R.id.jt, R.drawable.selected);
                        hoder.getView(R.id.item).setBackgroundColor(Color.parseColor("#f2f2f2"));
                    } else {
                        hoder.setImageBackground(R.id.jt, 0);
                        hoder.getView(R.id.item).setBackgroundColor(Color.parseColor("#ffffff"));
                    }
                }
            } else {
                // Edit mode: editable rows show the right arrow, and isOther rows show none
                // because they cannot be edited.
                if (bean.getIsOther().equals("1")) {
                    hoder.setImageBackground(R.id.jt, 0);
                } else {
                    hoder.setImageBackground(R.id.jt, R.drawable.right_jt);
                }

                // In edit mode the grey highlight marks the chosen row, or the default row when
                // the caller is PersonalDataActivity.
                if ((select != null && !"".equals(select) && bean.getId().equals(select)) ||
                        (from.equals("PersonalDataActivity") && bean.getIsDefault().equals("1"))) {
                    hoder.getView(R.id.item).setBackgroundColor(Color.parseColor("#f2f2f2"));
                } else {
                    hoder.getView(R.id.item).setBackgroundColor(Color.parseColor("#ffffff"));
                }
            }

            hoder.setClick(R.id.item, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click reads the bean's own isEdit, so it follows the mode the top-right
                    // button set at the time of the click.
                    if (Integer.valueOf(bean.getIsEdit()) == 1) {
                        if (bean.getIsOther().equals("1")) {
                            DialogDiy dd = new DialogDiy();
                            dd.showNormalDialog(getActivity(), "异地地址不可编辑", null, null, null, null);
                        } else {
                            // Editing passes the row id as a string and the current defaultid in
                            // the arguments; the editor is added over this hidden fragment the
                            // same way as for a new address.
                            EditerAddsFragment eaf = new EditerAddsFragment();
                            eaf.delegate = PersonalAddressFragment.this;

                            Bundle bundle = new Bundle();
                            bundle.putString("id", "" + bean.getId());
                            bundle.putString("defaultid", defaultid);
                            eaf.setArguments(bundle);


                            FragmentTransaction transaction = getFragmentManager().beginTransaction();
                            transaction.hide(PersonalAddressFragment.this);
                            transaction.add(R.id.fragment, eaf);
                            transaction.addToBackStack(null);
                            transaction.commit();


                        }
                    } else {
                        // Select mode: only the clicked bean keeps isSelect "1", and that bean is
                        // returned to the caller before the activity finishes.
                        if (select != null && !"".equals(select)) {
                            for (AddressBean other : mDatas) {
                                other.setIsSelect("0");
                            }
                            bean.setIsSelect("1");
                            mDapter.notifyDataSetChanged();
                            Intent intent = new Intent();
                            intent.putExtra("address", bean);
                            intent.putExtra("refresh", false);
                            getActivity().setResult(Activity.RESULT_OK, intent);
                            getActivity().finish();
                        } else {

                            // The default flags are switched in memory and the list is redrawn
                            // only when the server accepts the request sent on 确定.
                            if (getArguments().getString("from").equals("PersonalDataActivity")) {
                                DialogDiy dd = new DialogDiy();
                                dd.showNormalDialog(getActivity(),
                                        "是否修改默认地址",
                                        "取消", "确定",
                                        new DialogDiy.MyDialogOnClickListener() {
                                            @Override
                                            public void onClick(View v) {

                                            }
                                        },
                                        new DialogDiy.MyDialogOnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                Activity activity = getActivity();
                                                UrlRequestManager requestManager = UrlRequestManager.Instance;
                                                String url = "";
                                                // The endpoint base depends on the stored userGrade.
                                                // "1" and "2" use different base strings; any other
                                                // value shows a relogin dialog and sends nothing.
                                                if (DButil.getValue(getActivity(), "userGrade").equals("1")) {
                                                    url = SomeUtils.getUrl(R.string.json_address) + "set_default.json";
                                                } else if (DButil.getValue(getActivity(), "userGrade").equals("2")) {
                                                    url = SomeUtils.getUrl(R.string.json_address_two) + "set_default.json";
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


                                                UrlRequestBean urlBean = new UrlRequestBean(activity, url,
                                                        new UrlRequestBean.Options() {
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
                                                                // optInt yields 0 when errcode is absent, so a reply
                                                                // without it counts as success; any non-zero code
                                                                // leaves the flags untouched.
                                                                if (json.optInt("errcode") != 0) {
                                                                    return;
                                                                }
                                                                // After this loop and the next line, the clicked
                                                                // bean is the only one with isDefault "1".
                                                                for (AddressBean other : mDatas) {
                                                                    other.setIsDefault("0");
                                                                }
                                                                bean.setIsDefault("1");
                                                                mDapter.notifyDataSetChanged();
                                                            }
                                                        }
                                                );
                                                // The request carries only the id of the clicked
                                                // address.
                                                urlBean.addKeyValuePair("id", bean.getId());
                                                requestManager.addRequest(urlBean);
                                                requestManager.begin();


                                            }
                                        }
                                );
                            } else {
                                // Outside select mode and with a caller other than
                                // PersonalDataActivity, a plain tap returns the tapped address to
                                // the caller.
                                Intent intent = new Intent();
                                intent.putExtra("address", bean);
                                intent.putExtra("refresh", false);
                                getActivity().setResult(Activity.RESULT_OK, intent);
                                getActivity().finish();
                            }
                        }
                    }
                }
            });
        }
    }

    private void loadDataAndSomeThing() {
        // Cleared before loading, so a later login redirect can set it again.
        toRefresh = false;
        loadData();
    }

    /**
     * 加载地址列表
     */
    private void loadData() {
        Activity activity = getActivity();
        final LinearLayout errMsg = (LinearLayout) activity.findViewById(R.id.err_img_layout);
        // The error layout retries by calling loadData again, which re-registers this listener and
        // queues a new request.
        errMsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData();
            }
        });
        UrlRequestManager requestManager = UrlRequestManager.Instance;
        String url = "";
        // Same userGrade rule as the set-default request, with list.json appended instead.
        if (DButil.getValue(getActivity(), "userGrade").equals("1")) {
            url = SomeUtils.getUrl(R.string.json_address) + "list.json";
        } else if (DButil.getValue(getActivity(), "userGrade").equals("2")) {
            url = SomeUtils.getUrl(R.string.json_address_two) + "list.json";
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
        UrlRequestBean urlBean = new UrlRequestBean(activity, url,
                new UrlRequestBean.Options() {
                    @Override
                    public void beforeRequest() {
                        errMsg.setVisibility(View.GONE);
                        tishiBar.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onError() {
                        tishiBar.setVisibility(View.GONE);
                        errMsg.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void beforeGOlogin() {
                        // Marks the list stale so that onResume reloads it once the user returns
                        // from login.
                        toRefresh = true;
                        tishiBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onGetData(JSONObject json) {
                        tishiBar.setVisibility(View.GONE);
                        // readJsonValue replaces the contents of beans in place, and then the
                        // adapter redraws from it.
                        readJsonValue(json);
                        mDapter.notifyDataSetChanged();


                        // After a successful load the back button is reset to a plain finish, the
                        // same listener onResume installs.
                        getActivity().findViewById(R.id.top_left_ibtn2).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                getActivity().finish();

                            }
                        });
                    }
                }
        );
        requestManager.addRequest(urlBean);
        requestManager.begin();
    }

    /**
     * Parses data as an array of entries, each with province and city names and an optional
     * district name at the top level, plus the address record under address. Missing required keys
     * such as userName, id or isDefault throw JSONException, which the catch logs; beans then
     * keeps only the entries parsed before the failure. A missing data array leaves beans
     * unchanged.
     */
    public void readJsonValue(JSONObject json) {
        try {
            JSONArray adds = json.getJSONArray("data");
            beans.clear();
            for (int i = 0; i < adds.length(); i++) {
                JSONObject addressInfo = adds.getJSONObject(i);
                JSONObject addressDetail = addressInfo.getJSONObject("address");

                AddressBean bean = new AddressBean();

                String province = addressInfo.getString("province");
                String city = addressInfo.getString("city");
                String district;
                // Optional fields fall back to defaults: the district name, zipcode, phone, mobile
                // and isOther become "", and the district id becomes "0".
                if (addressInfo.has("district")) {
                    district = addressInfo.getString("district");
                } else {
                    district = "";
                }


                String name = addressDetail.getString("userName");
                String address = addressDetail.getString("address");

                String zipcode;
                if (addressDetail.has("zipcode")) {
                    zipcode = addressDetail.getString("zipcode");
                } else {
                    zipcode = "";
                }

                String districtId;
                if (addressDetail.has("district")) {
                    districtId = addressDetail.getString("district");
                } else {
                    districtId = "0";
                }
                String cityId = addressDetail.getString("city");
                String provinceId = addressDetail.getString("province");
                String phone;
                if (addressDetail.has("phone")) {
                    phone = addressDetail.getString("phone");
                } else {
                    phone = "";
                }
                String mobile;
                if (addressDetail.has("mobile")) {
                    mobile = addressDetail.getString("mobile");
                } else {
                    mobile = "";
                }
                String id = addressDetail.getString("id");
                String isDefault = addressDetail.getString("isDefault");


                bean.setDistrictId(districtId);
                bean.setCityId(cityId);
                bean.setProvinceId(provinceId);

                bean.setProvince(province);
                bean.setCity(city);
                bean.setDistrict(district);
                bean.setAddress(address);
                bean.setZipcode(zipcode);
                bean.setName(name);
                bean.setMobile(mobile);
                bean.setPhone(phone);
                bean.setId(id);
                bean.setIsDefault(isDefault);
                bean.setIsOther(addressDetail.has("isOther") ? addressDetail.getString("isOther") : "");
                // isSelect receives the select id from the intent rather than a "0"/"1" flag;
                // later clicks in select mode overwrite it with "0" or "1".
                bean.setIsSelect(select);
                beans.add(bean);
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
