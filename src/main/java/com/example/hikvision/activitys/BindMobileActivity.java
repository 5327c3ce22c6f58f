/*
 * Lets the user bind a mobile number in two steps: request an SMS code for an 11-digit number,
 * then send the number and code to the server's bind_mobile.json endpoint. Clicks on the send and
 * bind views set bindPhoneStep and call doBindStep, which builds one request whose reply is read
 * according to the step in force when it was sent. A send also starts a 60-second countdown,
 * driven by a Handler that re-posts the runnable each second. Once both SMS permissions are held,
 * GetSmsCodeUtil is attached to the code field. The "from" extra decides whether the header block
 * shows and whether a successful bind opens MainActivity.
 */
package com.example.hikvision.activitys;

import android.Manifest;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.hikvision.R;
import com.example.hikvision.aftersale.utils.ToastUtils;
import com.example.hikvision.beans.UrlRequestBean;
import com.example.hikvision.manager.TitleManager;
import com.example.hikvision.manager.UrlRequestManager;
import com.example.hikvision.utils.DialogDiy2;
import com.example.hikvision.utils.GetSmsCodeUtil;
import com.example.hikvision.utils.SomeUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * 变更绑定手机号码
 */
public class BindMobileActivity extends ActivityBase implements View.OnClickListener, EasyPermissions.PermissionCallbacks {
    private EditText mEtMobilePhone;
    private EditText mEtSmsCode;
    private TextView mSendCode;
    /**
     * Seconds left before the send view is usable again; reset to 60 on each accepted send and
     * lowered by one on each tick of the runnable.
     */
    private int smsCountdown = 60;
    /**
     * Created anew on each accepted send, so it stays null until the first one; onDestroy checks
     * for that.
     */
    private Handler handler;
    /**
     * Set by onClick just before doBindStep reads it; while it is still null, doBindStep returns
     * without queueing a request.
     */
    private BindPhoneStep bindPhoneStep;
    private String from;//从哪个页面传过来，直接绑定手机号码，还是从我的启程tab那里传过来
    private LinearLayout mTitle;
    /**
     * Only created once both SMS permissions are held, so it can stay null for the whole life of
     * the screen.
     */
    private GetSmsCodeUtil getSmsCodeUtil;

    // 短信验证码步骤
    public enum BindPhoneStep {
        Send_Message, Bind_Phone
    }

    // 验证码重发倒计时
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Each tick shows the lowered count and reschedules itself 1000 ms later: starting
            // from 60 the label reads 59, then 58, down to 0, and the following tick restores the
            // view, so the view stays locked for about 60 seconds.
            if (smsCountdown > 0) {
                mSendCode.setClickable(false);
                smsCountdown--;
                mSendCode.setText(smsCountdown + "秒后重发");
                handler.postDelayed(this, 1000);
            } else if (smsCountdown <= 0) {
                mSendCode.setText("获取验证码");
                mSendCode.setBackgroundColor(Color.parseColor("#ff8282"));
                mSendCode.setTextColor(Color.parseColor("#ffffff"));
                mSendCode.setClickable(true);
            }
        }
    };
    /**
     * Request code passed to EasyPermissions with the SMS permission request.
     */
    public static final int PERMISSIONS = 102;

    /**
     * When both permissions are already held the listener is attached at once; otherwise the user
     * is asked, and a grant arrives later through onPermissionsGranted.
     */
    private void preMissionsTask() {
        String[] perms = {
                Manifest.permission.READ_SMS,
                Manifest.permission.RECEIVE_SMS
        };
        if (EasyPermissions.hasPermissions(this, perms)) {
            // Already have permission, do the thing

            setListener();
        } else {
            // Ask for both permissions
            EasyPermissions.requestPermissions(this, getString(R.string.permissions_sms_introduce),
                    PERMISSIONS, perms);
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        List<String> permissions = new ArrayList<>();
        permissions.add(Manifest.permission.READ_SMS);
        permissions.add(Manifest.permission.RECEIVE_SMS);
        // The listener is attached only when this grant covers both permissions; a grant of just
        // one leaves the code to be typed by hand.
        if (perms.containsAll(permissions)) {
            // Some permissions have been granted
            setListener();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void myOnCreate(Bundle savedInstanceState) {
        // Views must be found before resolveIntent uses mTitle and before setListener hands
        // mEtSmsCode to GetSmsCodeUtil.
        setContentView(R.layout.activity_bind_mobile);
        initTitle();
        initView();
        resolveIntent();
        preMissionsTask();
    }

    private void setListener() {
        getSmsCodeUtil = new GetSmsCodeUtil(this, mEtSmsCode);
        getSmsCodeUtil.registeSmsListener();
    }

    private void initTitle() {
        // Assigns the titleManager field held by the base class.
        titleManager = new TitleManager(this, TitleManager.NavType.productDetail, null, null);
        titleManager.setText("变更绑定号码");
    }

    private void resolveIntent() {
        // "login" hides the header block and "myinfo" shows it; any other value or a missing extra
        // leaves the layout's own setting.
        from = getIntent().getStringExtra("from");

        if ("login".equals(from)) {
            mTitle.setVisibility(View.GONE);
        } else if ("myinfo".equals(from)) {
            mTitle.setVisibility(View.VISIBLE);
        }
    }

    private void initView() {
        mEtMobilePhone = (EditText) findViewById(R.id.et_bind_phone);
        mEtSmsCode = (EditText) findViewById(R.id.sms_code);
        mSendCode = (TextView) findViewById(R.id.send_code);
        Button mBindAction = (Button) findViewById(R.id.bind);

        mSendCode.setOnClickListener(this);
        mBindAction.setOnClickListener(this);
        mTitle = (LinearLayout) findViewById(R.id.bind_home_top);
    }

    @Override
    public void onClick(View v) {
        // Both actions first require a non-empty phone entry of exactly 11 characters; only the
        // length is checked here.
        switch (v.getId()) {
            case R.id.send_code:
                // 发送验证码
                if (TextUtils.isEmpty(mEtMobilePhone.getText().toString())) {
                    ToastUtils.showShort(this, "请输入您要绑定的手机号码！");
                } else if (!(mEtMobilePhone.getText().toString().length() == 11)) {//仅限11位的手机号码
                    ToastUtils.showShort(this, "请输入正确的手机号码！");
                } else {
                    // The step is set before doBindStep so that the request goes out as a code
                    // request; the view is then greyed and the countdown restarts from 60 whether
                    // or not the server later reports success.
                    bindPhoneStep = BindPhoneStep.Send_Message;
                    doBindStep();
                    mSendCode.setBackgroundColor(Color.parseColor("#e5e5e5"));
                    mSendCode.setTextColor(Color.parseColor("#8c8c8c"));
                    smsCountdown = 60;
                    handler = new Handler();
                    handler.postDelayed(runnable, 0);
                }
                break;
            case R.id.bind:
                // 绑定手机号码
                if (TextUtils.isEmpty(mEtMobilePhone.getText().toString())) {
                    ToastUtils.showShort(this, "请输入您要绑定的手机号码！");
                } else if (!(mEtMobilePhone.getText().toString().length() == 11)) {//仅限11位的手机号码
                    ToastUtils.showShort(this, "请输入正确的手机号码！");
                } else if (TextUtils.isEmpty(mEtSmsCode.getText().toString())) {
                    ToastUtils.showShort(this, "请输入您的验证码！");
                } else {
                    // Binding also needs a non-empty code and does not touch the countdown.
                    bindPhoneStep = BindPhoneStep.Bind_Phone;
                    doBindStep();
                }
                break;
        }
    }

    /**
     * 单击绑定按钮或发送验证码按钮后发送请求连接服务器
     */

    private void doBindStep() {
        UrlRequestManager requestManager = UrlRequestManager.Instance;
        // Both steps use this one endpoint and differ only in HTTP method and parameters.
        String url = SomeUtils.getUrl(R.string.json_user) + "bind_mobile.json";
        final BindPhoneStep step = bindPhoneStep;
        UrlRequestBean urlBean = new UrlRequestBean(BindMobileActivity.this, url, new UrlRequestBean.Options() {
            @Override
            public void beforeRequest() {
            }

            @Override
            public void onGetData(JSONObject json) {
                try {
                    // The step is captured when the request is made, so each reply is handled
                    // under the step that sent it, even if the other button is tapped meanwhile.
                    if (step == BindPhoneStep.Send_Message) {//发送验证码
                        // An errcode of "0" means the code was sent and any other value shows a
                        // failure message; a reply without errcode makes getString throw, and the
                        // catch below shows nothing.
                        String errCode = json.getString("errcode");
                        if ("0".equals(errCode)) {
                            ToastUtils.showShort(BindMobileActivity.this, "发送成功!");
                        } else {
                            ToastUtils.showShort(BindMobileActivity.this, "发送失败!");
                        }

                    } else if (step == BindPhoneStep.Bind_Phone) {
                        String errCode = json.getString("errcode");
                        // The bind reply's errcode is turned into a dialog by checkCode.
                        checkCode(errCode);
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onError() {

            }

        });
        // Binding is a POST carrying the code and bind=1, while a code request is a GET carrying
        // only the mobile number; with no step set, the built urlBean is dropped before it is
        // queued.
        if (bindPhoneStep == BindPhoneStep.Bind_Phone) {//绑定
            urlBean.addKeyValuePair("code", mEtSmsCode.getText().toString());//将验证码写入请求参数
            urlBean.addKeyValuePair("bind", "1");
            urlBean.isGet = false;
        } else if (bindPhoneStep == BindPhoneStep.Send_Message) {//发送验证码
            urlBean.isGet = true;
        } else {
            return;
        }
        // The number is read from the field at request time, so a number edited after the code was
        // sent is the one posted with the bind.
        urlBean.addKeyValuePair("mobile", mEtMobilePhone.getText().toString());//将手机号码写入请求参数
        // The request must be queued before begin is called for it to be sent.
        requestManager.addRequest(urlBean);
        requestManager.begin();
    }

    /**
     * 服务器端验证
     */
    private void checkCode(String errCode) {
        // Only "0" counts as success; 42003 and 42004 get their own messages and every other code,
        // including an empty one, shows the generic server error dialog.
        switch (errCode) {
            case "0": //绑定成功！
                dialogDiy2.showNormalDialog("绑定电话号码成功！", null, null, null, new DialogDiy2.MyDialogOnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A caller that came from login is sent on to MainActivity; in every case
                        // the success dialog's click closes this screen.
                        if ("login".equals(from)) {
                            MainActivity.actionStart(BindMobileActivity.this);
                        } else if ("myinfo".equals(from)) {//从别的界面跳转过来的话不需要跳到主页
                        }
                        BindMobileActivity.this.finish();
                    }
                });
                break;
            case "42003":   //验证码错误！
                dialogDiy2.showNormalDialog("验证码错误！", null, null, null, new DialogDiy2.MyDialogOnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
                break;
            case "42004":   //此电话已绑定其他帐号！
                dialogDiy2.showNormalDialog("此电话号已绑定其他账号！", null, null, null, new DialogDiy2.MyDialogOnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
                break;
            default:        //服务器出错!
                dialogDiy2.showNormalDialog("服务器出错!", null, null, null, new DialogDiy2.MyDialogOnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the pending tick stops the runnable from touching views after the screen is
        // gone; the SMS listener is unregistered only if it was ever created.
        if (handler != null) {
            handler.removeCallbacks(runnable);
        }
        if (getSmsCodeUtil != null) {
            getSmsCodeUtil.unregisteSmsListener();
        }
    }
}
