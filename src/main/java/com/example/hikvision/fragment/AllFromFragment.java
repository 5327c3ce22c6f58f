/*
 * Shows an order's shipment form and lets the user ship the whole order, followed by an
 * electronic-signing step. When the view is created, it reads an OrderBean from the arguments,
 * fills in the order id, type and remark, and fetches the account's default address; tapping the
 * address row opens an address picker whose result replaces that default. Submit posts the order
 * id, chosen address id and remark to split_all, and success opens a signing prompt. Signing goes
 * through the TESeal loginAndSign flow, then posts the returned code and sealId to sign_order
 * before finishing the activity. A picked address (ab) always takes priority over the default
 * (address) for both display and submission.
 */
package com.example.hikvision.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.talreno.network.TSealNetworkListener;

import com.example.hikvision.R;
import com.example.hikvision.activitys.ActivityBase;
import com.example.hikvision.activitys.OrderActivity;
import com.example.hikvision.activitys.PersonalAddressActivity;
import com.example.hikvision.beans.AddressBean;
import com.example.hikvision.beans.EnumTEsignAction;
import com.example.hikvision.beans.OrderBean;
import com.example.hikvision.beans.UrlRequestBean;
import com.example.hikvision.db.DButil;
import com.example.hikvision.manager.MyApplication;
import com.example.hikvision.manager.UrlRequestManager;
import com.example.hikvision.utils.CanGoToLoginActivity;
import com.example.hikvision.utils.DialogDiy;
import com.example.hikvision.utils.DialogDiy2;
import com.example.hikvision.utils.LogContent;
import com.example.hikvision.utils.SomeUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class AllFromFragment extends Fragment implements View.OnClickListener {

    private TextView tv_ordersid;
    private TextView tv_ordertype;
    private EditText et_remark;
    private TextView tv_username;
    private TextView tv_mobile;
    private TextView tv_address;
    private Button bt_cancle;
    private Button bt_submit;
    private ImageView iv_address;

    /**
     * Address returned by PersonalAddressActivity; it stays null until the user picks one, and
     * while it is null the default address is used.
     */
    private AddressBean ab;
    private OrderBean order;
    /**
     * Default address filled in by LoadAddress's response; it is created empty so that submit can
     * read its id even before that response arrives.
     */
    private AddressBean address = new AddressBean();

    /**
     * Root of the inflated layout, kept so that submit and LoadAddress can find the shared
     * progress bar and error layout later.
     */
    private View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.order_shipments_all, container, false);

        tv_ordersid = (TextView) view.findViewById(R.id.sid);
        tv_ordertype = (TextView) view.findViewById(R.id.order_type);
        et_remark = (EditText) view.findViewById(R.id.remark);

        tv_username = (TextView) view.findViewById(R.id.order_username);
        tv_mobile = (TextView) view.findViewById(R.id.order_mobile);
        tv_address = (TextView) view.findViewById(R.id.order_address);

        bt_cancle = (Button) view.findViewById(R.id.cancle);
        bt_submit = (Button) view.findViewById(R.id.submit);

        iv_address = (ImageView) view.findViewById(R.id.address_arrow);


        // The fragment must be created with a Serializable OrderBean under the key "order"; every
        // later step reads ids from it.
        order = (OrderBean) getArguments().getSerializable("order");

        tv_ordersid.setText(order.getSid());
        tv_ordertype.setText(("(" + order.getOrderTypeName() + ")"));

        et_remark.setText(order.getOrderRemark());

        bt_cancle.setOnClickListener(this);
        bt_submit.setOnClickListener(this);

        // The arrow is shown because tapping the address row (address_layout) opens the address
        // picker.
        iv_address.setVisibility(View.VISIBLE);

        view.findViewById(R.id.address_layout).setOnClickListener(this);

        // Starts the default-address request once the text views exist, because its callback
        // writes into them.
        LoadAddress();
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // Cancel only closes the host activity and sends nothing.
            case R.id.cancle:
                getActivity().finish();
                break;
            case R.id.submit:
                // Sets the refresh flag as soon as the request is queued, without waiting for the
                // server's answer.
                submit();
                OrderActivity.toRefresh = true;
                break;

            case R.id.address_layout:
                Intent intent = new Intent(getActivity(), PersonalAddressActivity.class);
                // Passes the order's current address id as "select" so the picker can mark it;
                // request code 1 is the one onActivityResult checks.
                intent.putExtra("select", order.getAddressId());// 传递选中的收货地址ID
                startActivityForResult(intent, 1);

                break;

            default:
                break;
        }

    }

    /**
     * Runs the third-party signing flow for an order. It reads the top activity's dialogDiy2,
     * which assumes that activity is an ActivityBase, and goes ahead only if notNeedReLogin
     * allows. The company name stored under "companyName" is passed to loginAndSign, and the
     * result arrives in the listener below.
     */
    private void goTESign(final String orderId, final EnumTEsignAction action) {

        Activity context = MyApplication.getTopActivity();
        DialogDiy2 dd = ((ActivityBase) context).dialogDiy2;
        if (UrlRequestManager.Instance.notNeedReLogin(dd, context)) {

            String authType = "3,1,4";
            String sealType = "1";
            MyApplication.mTESeal.loginAndSign("", authType, sealType, "", DButil.getValue(getActivity(), "companyName"), getActivity(),
                    new TSealNetworkListener() {

                        @Override
                        public void onError(JSONObject e) {
                            Toast.makeText(getActivity(), "签章失败", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onComplete(JSONObject json) {
                            LogContent.printLog("onComplete   " + json.toString());
                            String code;
                            String sealId;
                            String msg;
                            int errCode;
                            try {
                                errCode = json.getInt("errCode");
                                msg = json.getString("msg");
                                // code and sealId are read only when errCode is zero, so a
                                // non-zero errCode shows msg.
                                if (0 == errCode) {
                                    code = json.getString("code");
                                    sealId = json.getString("sealId");
                                    // Only ORDER_TESIGN leads anywhere; any other action value is
                                    // silently ignored after a successful signing.
                                    switch (action) {
                                        case ORDER_TESIGN:
                                            submitOrderTESgin(code, sealId, orderId);
                                            break;

                                        default:
                                            break;
                                    }
                                } else
                                    Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                            } catch (Exception e) {
                                Toast.makeText(getActivity(), "签章失败", Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onCancel(JSONObject arg0) {

                        }
                    });
        }
    }

    /**
     * Opens the signing prompt after a successful submit. The first listener skips signing: it
     * shows a success dialog whose button finishes the activity. The second listener starts
     * goTESign for the given order and action.
     */
    private void showTESignDialog(final String orderId, final EnumTEsignAction action) {
        DialogDiy.showTESginDialog(getActivity(), new DialogDiy.MyDialogOnClickListener() {

            @Override
            public void onClick(View v) {

                DialogDiy dd = new DialogDiy();
                dd.showNormalDialog(getActivity(), "提交成功", null, null, null, new DialogDiy.MyDialogOnClickListener() {

                    @Override
                    public void onClick(View v) {
                        getActivity().finish();
                    }
                });
            }
        }, new DialogDiy.MyDialogOnClickListener() {

            @Override
            public void onClick(View v) {
                goTESign(orderId, action);
            }
        });
    }

    /**
     * Posts the signing result for the order to sign_order.json. A non-cancelable progress dialog
     * blocks input until one of the callbacks dismisses it, and every callback except
     * beforeRequest does so.
     */
    private void submitOrderTESgin(final String code, final String sealId, final String orderId) {
        final ProgressDialog dialog = ProgressDialog.show(getActivity(), null, "正在提交，请稍后……");
        dialog.setCancelable(false);
        UrlRequestManager requestManager = UrlRequestManager.Instance;
        String url = SomeUtils.getUrl(R.string.json_esign) + "sign_order.json";
        UrlRequestBean urlBean = new UrlRequestBean(getActivity(), url, new UrlRequestBean.Options() {

            @Override
            public void beforeRequest() {

            }

            @Override
            public void onError() {
                dialog.dismiss();
                Toast.makeText(getActivity(), "签章失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void beforeGOlogin() {
                dialog.dismiss();
            }

            @Override
            public void onGetData(JSONObject json) {
                dialog.dismiss();
                try {
                    // This endpoint reports status in the lowercase string fields
                    // "errcode"/"errmsg", unlike the integer "errCode" from the signing SDK. A
                    // missing key shows the generic failure text.
                    if (json.getString("errcode").equals("0")) {

                        DialogDiy dd = new DialogDiy();
                        dd.showNormalDialog(getActivity(), "提交成功", null, null, null, new DialogDiy.MyDialogOnClickListener() {

                            @Override
                            public void onClick(View v) {
                                getActivity().finish();
                            }
                        });
                    } else {
                        Toast.makeText(getActivity(), json.getString("errmsg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getActivity(), "签章失败", Toast.LENGTH_SHORT).show();
                }

            }
        });

        // The request is queued first and its parameters are attached afterwards; all three are
        // set before begin() sends it.
        requestManager.addRequest(urlBean);

        urlBean.addKeyValuePair("orderId", orderId);
        urlBean.addKeyValuePair("code", code);
        urlBean.addKeyValuePair("sealId", sealId);

        requestManager.begin();
    }

    /**
     * Sends the ship-whole-order request using the shared progress bar and error layout. A
     * successful response does not finish the activity; it hands over to the signing prompt for
     * the same order id.
     */
    private void submit() {
        final ProgressBar tishiBar = (ProgressBar) view.findViewById(R.id.loding_progress);
        final LinearLayout errMsg = (LinearLayout) view.findViewById(R.id.err_img_layout);
        UrlRequestManager requestManager = UrlRequestManager.Instance;
        String url = SomeUtils.getUrl(R.string.json_actions) + "split_all.json";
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

                try {
                    DialogDiy dd = new DialogDiy();
                    if (s.getString("errcode").equals("0")) {
                        showTESignDialog(order.getId(), EnumTEsignAction.ORDER_TESIGN);

                    } else {

                        // Server errors are shown in a dialog with no button listener, so the form
                        // stays open for another try.
                        dd.showNormalDialog(getActivity(), s.getString("errmsg"), null, null, null, null);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

        });

        urlbean.addKeyValuePair("orderId", order.getId());
        // For example, if the user picked an address with id 12 while the default has id 5, 12 is
        // sent; without a pick, 5 is sent.
        urlbean.addKeyValuePair("addressId", ab != null ? ab.getId() : address.getId());
        urlbean.addKeyValuePair("orderRemark", et_remark.getText().toString());

        requestManager.addRequest(urlbean);
        requestManager.begin();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled, so backing out of the picker leaves both ab and the displayed
        // address unchanged.
        switch (resultCode) {

            case Activity.RESULT_OK:
                switch (requestCode) {
                    // Matches the request code used when the address layout was tapped.
                    case 1:
                        // Reads the chosen AddressBean under the key "address" and shows it; from
                        // then on it overrides the default for both display and submit.
                        ab = (AddressBean) data.getSerializableExtra("address");

                        tv_username.setText(ab.getName());
                        tv_mobile.setText(ab.getMobile());
                        tv_address.setText(ab.getAddress());
                        break;
                }
                break;

        }
    }

    /**
     * Fetches the account's default address. The endpoint depends on the stored "userGrade": "1"
     * uses json_address and "2" uses json_address_two. Any other value, including an empty one,
     * shows an account-error dialog whose button sends the user to login, and no request is made.
     */
    private void LoadAddress() {

        final ProgressBar tishiBar = (ProgressBar) view.findViewById(R.id.loding_progress);
        final LinearLayout errMsg = (LinearLayout) view.findViewById(R.id.err_img_layout);

        String url;
        UrlRequestManager requestManager = UrlRequestManager.Instance;

        if (DButil.getValue(getActivity(), "userGrade").equals("1")) {
            url = SomeUtils.getUrl(R.string.json_address) + "default.json";
        } else if (DButil.getValue(getActivity(), "userGrade").equals("2")) {
            url = SomeUtils.getUrl(R.string.json_address_two) + "default.json";
        } else {
            DialogDiy dd = new DialogDiy();
            dd.showNormalDialog(getActivity(), "账号信息异常,请重新登录", null, null, null, new DialogDiy.MyDialogOnClickListener() {

                @Override
                public void onClick(View v) {
                    new CanGoToLoginActivity().goToLoginActivity(MyApplication.getTopActivity());
                }
            });
            // Returns so that url is never used unassigned.
            return;
        }

        UrlRequestBean urlbean = new UrlRequestBean(getActivity(), url, new UrlRequestBean.Options() {

            @Override
            public void beforeRequest() {
                // 显示加载进度条
                tishiBar.setVisibility(View.VISIBLE);
                // 隐藏错误提示信息
                errMsg.setVisibility(View.GONE);
            }

            @Override
            public void onError() {
                // 隐藏加载进度条
                tishiBar.setVisibility(View.GONE);
                // 显示错误提示信息
                errMsg.setVisibility(View.VISIBLE);

            }

            @Override
            public void beforeGOlogin() {
                // 隐藏加载进度条
                tishiBar.setVisibility(View.GONE);
            }

            @Override
            public void onGetData(JSONObject s) {
                tishiBar.setVisibility(View.GONE);

                try {
                    DialogDiy dd = new DialogDiy();
                    if (s.getString("errcode").equals("0")) {

                        // The street line and contact details sit under data.address, while
                        // province, city and district sit directly under data.
                        JSONObject jo = s.getJSONObject("data").getJSONObject("address");
                        JSONObject jo1 = s.getJSONObject("data");
                        address.setName(jo.getString("userName"));
                        address.setMobile(jo.getString("mobile"));
                        address.setId(jo.getString("id"));
                        // Joins the region parts with no separator and puts one space before the
                        // street, so "Zhejiang", "Hangzhou", "Binjiang" and "No.1 Rd" become
                        // "ZhejiangHangzhouBinjiang No.1 Rd".
                        address.setAddress(jo1.getString("province") + jo1.getString("city") + jo1.getString("district") + " " + jo.getString("address"));

                        // Updates the display only if the user has not picked another address.
                        // Submission uses ab in that case.
                        if (ab == null) {
                            tv_username.setText(address.getName());
                            tv_mobile.setText(address.getMobile());
                            tv_address.setText(address.getAddress());
                        }
                    } else {

                        dd.showNormalDialog(getActivity(), s.getString("errmsg"), null, null, null, null);
                    }
                } catch (JSONException e) {
                    // A malformed response leaves address partly filled and the labels unchanged,
                    // with no message shown.
                    e.printStackTrace();
                }
            }
        });
        // 将请求加入管理队列
        requestManager.addRequest(urlbean);
        // 发出网络请求
        requestManager.begin();
    }

}
