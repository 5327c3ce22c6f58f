/*
 * Signs a user in and routes them onward based on the server's reply. On creation it requests
 * storage and phone-state permissions and reads the device ID once phone-state access is held. The
 * login button checks that both fields are filled, then loginClick posts the name, password,
 * device ID, OS type and app version through UrlRequestManager without a token. readJson stores
 * the returned credentials and profile via DButil when errcode is 0. checkSms then branches to SMS
 * verification, phone binding, the main screen, a forced-update dialog or an error text. The imei
 * field is shared by the permission callbacks and both requests, and stays null until phone-state
 * access is granted.
 */
package com.example.hikvision.activitys;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.hikvision.R;
import com.example.hikvision.aftersale.utils.Redirect;
import com.example.hikvision.beans.UrlRequestBean;
import com.example.hikvision.db.DButil;
import com.example.hikvision.manager.UrlRequestManager;
import com.example.hikvision.utils.DialogDiy;
import com.example.hikvision.utils.DialogDiy2;
import com.example.hikvision.utils.LogContent;
import com.example.hikvision.utils.SharedPrefUtils;
import com.example.hikvision.utils.SomeUtils;
import com.example.hikvision.utils.VersionUtils;
import com.example.hikvision.yyr.activity.RegisterActivity;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

public class LoginActivity extends ActivityBase implements View.OnClickListener, pub.devrel.easypermissions.EasyPermissions.PermissionCallbacks {
    /**
     * Page opened in the browser by the forced-update dialog in checkSms.
     */
    public static final String UPDATA_URL="http://download.vendor.example:90/download/downloadb2b.html";
    /** 账号 */
    private EditText loginName;
    /** 密码 */
    private EditText loginPwd;
    /** 错误信息 */
    private TextView errMsg;

    /**
     * Time in milliseconds of the last back press that showed the exit toast. Starting at 0 makes
     * the first press always show the toast.
     */
    private long exitTime=0;

    private RelativeLayout loginRel;
    /**立即申请按钮*/
    private TextView now_application;

    /**
     * Hidden by the global layout listener in init while the soft keyboard takes space.
     */
    private LinearLayout verson;//版本界面跳转区域

    /**
     * Shown in beforeRequest; hidden on request error or as soon as readJson starts.
     */
    private ProgressBar tishiLoginBar;

    /**
     * Filled in preMissionsTask or onPermissionsGranted and sent with both the login and SMS-code
     * requests.
     */
    private String imei;//手机imei码

    /**
     * Request code handed to EasyPermissions; the callbacks below do not check it.
     */
    public static final int PERMISSIONS=101;

    @Override
    protected void myOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.login);
        // Runs before init. When permissions are already held, imei is known before any button can
        // be pressed.
        preMissionsTask();
        init();
    }

    /**
     * Reads the device ID directly only when all three permissions are already held. Otherwise it
     * shows the rationale text and requests them, and the ID is filled later in
     * onPermissionsGranted.
     */
    private void preMissionsTask() {
        String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};
        if (EasyPermissions.hasPermissions(this, permissions)) {
            TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            imei = tm.getDeviceId();
        } else {
            EasyPermissions.requestPermissions(this, getString(R.string.permissions_introduce), PERMISSIONS, permissions);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding the result lets EasyPermissions call onPermissionsGranted or
        // onPermissionsDenied on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Only the phone-state grant needs follow-up; storage grants are ignored here.
        for (String s : perms) {
            if (s.equals(Manifest.permission.READ_PHONE_STATE)) {
                TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                imei = tm.getDeviceId();
            }
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Any denial, whether of one permission or several, shows a dialog whose confirm button
        // opens this app's system settings screen.
        DialogDiy2 dialogDiy2 = new DialogDiy2(this);
        dialogDiy2.showNormalDialog("拒绝权限将会导致部分功能不可用甚至闪退!请您在应用权限详情中重新开启！", null, null, null, new DialogDiy2.MyDialogOnClickListener() {
            @Override
            public void onClick(View v) {
                Intent localIntent = new Intent();
                localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The two branches cover every SDK level. Level 9 and up use the app-details
                // settings action with a package: URI; level 8 and below open the settings app's
                // details screen by class name, passing the package as an extra.
                if (Build.VERSION.SDK_INT >= 9) {
                    localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                    localIntent.setData(Uri.fromParts("package", getPackageName(), null));
                } else if (Build.VERSION.SDK_INT <= 8) {
                    localIntent.setAction(Intent.ACTION_VIEW);
                    localIntent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
                    localIntent.putExtra("com.android.settings.ApplicationPkgName", getPackageName());
                }
                startActivity(localIntent);
            }
        });
    }

    private void init(){
        tishiLoginBar=(ProgressBar)findViewById(R.id.tishi_login_bar);
        loginRel=(RelativeLayout)findViewById(R.id.login_rela);
        ViewTreeObserver viewTreeObserver=loginRel.getViewTreeObserver();
        // verson is assigned below, but this listener only fires on a later layout pass, after
        // init returns. A root-to-layout height gap over 100 px is treated as an open keyboard.
        // For example, a root of 1920 with a layout of 1100 gives 820, so the version area is
        // hidden.
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int heightDiff=loginRel.getRootView().getHeight()-loginRel.getHeight();
                if (heightDiff > 100) {// 键盘高度
                    verson.setVisibility(View.GONE);
                } else {
                    verson.setVisibility(View.VISIBLE);
                }
            }
        });
        verson=(LinearLayout)findViewById(R.id.verson);
        verson.setOnClickListener(this);
        loginName=(EditText)findViewById(R.id.login_name_text);
        // Returning false lets the EditText still handle the touch itself. errMsg is assigned
        // later in init, before any touch can arrive.
        loginName.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                changeScrollView();
                errMsg.setText("");
                return false;
            }
        });
        now_application=(TextView)findViewById(R.id.now_application);
        now_application.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(LoginActivity.this,RegisterActivity.class);
                startActivity(intent);
            }
        });


        // Prefills the name that readJson saved on the last successful login.
        loginName.setText(DButil.getValue(this, "user_name"));

        loginPwd = (EditText) findViewById(R.id.login_pwd_text);
        loginPwd.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                changeScrollView();
                return false;
            }

        });

        errMsg = (TextView) findViewById(R.id.err_msg);
        ImageButton login = (ImageButton) findViewById(R.id.login_login);
        login.setOnClickListener(this);

        TextView versionName=(TextView)findViewById(R.id.version_name);
        versionName.setText("当前版本V"+ VersionUtils.getVersion(this));


    }
    //Login请求
    private void loginClick(){
        // Both values are trimmed. The same trimmed name is captured for readJson, so it does not
        // matter if the field changes while the request is pending.
        final String name = loginName.getText().toString().trim();
        final String pwd = loginPwd.getText().toString().trim();

        UrlRequestManager requestManager = UrlRequestManager.Instance;

        String url =  SomeUtils.getUrl(R.string.json_login) + "login.json";
        // beforeRequest shows the spinner, onGetData hands the reply and the captured name to
        // readJson, and onError only hides the spinner.
        UrlRequestBean urlBean = new UrlRequestBean(this, url, new UrlRequestBean.Options() {
            @Override
            public void beforeRequest() {
                tishiLoginBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onGetData(JSONObject json) {
                readJson(json,name);
            }

            @Override
            public void onError() {
                tishiLoginBar.setVisibility(View.GONE);
            }
        });

        urlBean.addKeyValuePair("user_name", name);
        urlBean.addKeyValuePair("user_pass", pwd);
        urlBean.addKeyValuePair("app_imei", imei);
        urlBean.addKeyValuePair("app_os_type", "android");
        urlBean.addKeyValuePair("app_version", VersionUtils.getVersion(this));

        // The bean is registered with the manager and then sent through the no-token path.
        requestManager.addRequest(urlBean);
        requestManager.doRequestNonToken(urlBean);

    }

    //处理返回值无token请求
    private void readJson(JSONObject json,String name) {
        // The spinner is hidden first, whatever the errcode.
        tishiLoginBar.setVisibility(View.GONE);
        try {
            int errcode = json.getInt("errcode");
            // Read before the success branch overwrites user_name, so checkSms can tell whether
            // the same user has logged in again.
            String oldUserName = DButil.getValue(this, "user_name");

            if (errcode == 0) {
                // One timestamp feeds access_token_time, login_time and the bind call.
                String loginTime = String.valueOf(System.currentTimeMillis());
                DButil db=new DButil();
                // getString throws JSONException for a missing key. The catch at the end then
                // skips everything that follows, including checkSms. Only companyName is optional.
                db.updateValue(this, "app_secret", json.getString("app_secret"));
                db.updateValue(this, "access_token", json.getString("access_token"));
                db.updateValue(this, "companyName", json.has("companyName")?json.getString("companyName"):"");
                db.updateValue(this, "access_token_time", loginTime);
                db.updateValue(this, "login_time", loginTime);
                db.updateValue(this, "user_name", name);
                db.updateValue(this, "user_sid",json.getString("userSid"));
                db.updateValue(this, "userGrade", json.getString("userGrade"));
                db.updateValue(this, "isBindMobile",json.getString("isBindMobile"));
                SharedPrefUtils.putString("version_code", VersionUtils.getVersion(this));//登录成功后，储存app版本号到sp

                SomeUtils.sendBindUserIQ(name, loginTime);

                // This LOGIN_TIME write takes effect only at editor.apply below, which the
                // userStatus -22 branch returns before reaching.
                SharedPreferences sharedPreferences = getSharedPreferences("LOGIN_TIME",
                        Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putLong("LOGIN_TIME", System.currentTimeMillis());

                int userStatus = json.getInt("userStatus");
                // Status -22 opens RegisterActivity with the server's reason, or the default text,
                // plus the current name. It then returns, so checkSms and navigation to the main
                // screen do not run, even though the credentials are already stored.
                if(userStatus == -22) {
                    String error;
                    //返回失败原因
                    if (json.has("reason")) {
                        error = json.getString("reason");
                    } else {
                        error = "您的帐号状态还在审核中！请联系服务商或修改信息重新提交！";
                    }

                    Bundle bundle = new Bundle();
                    bundle.putString("reason",error);
                    bundle.putString("userName",loginName.getText().toString().trim());
                    Intent intent = new Intent(this,RegisterActivity.class);
                    intent.putExtras(bundle);
                    this.startActivity(intent);
                    return;
                }
            editor.apply();
            }

            // Runs for every errcode, including failures. Only the text before the first '|' of
            // the stored value is compared. For example, stored "alice|3" with name "alice" writes
            // nothing, while name "bob" replaces it with plain "bob".
            SharedPreferences sp = getSharedPreferences("shakeCount", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            String value = sp.getString("userName", "");
            if (value != null && !name.equals(value.split("\\|")[0])) {
                editor.putString("userName", name);
                editor.apply();
            }
            // Passes the errcode and whether the name typed now equals the name stored before this
            // login.
            checkSms(errcode, oldUserName.equals(name));

        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    //是否已绑定手机：1已绑定，其余视为未绑定
    public boolean checkIsBind(String isBindMobile) {
        if ("0".equals(isBindMobile)) {
            return false;
        } else if ("1".equals(isBindMobile)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 40000 leads to SMS verification and 0 to phone binding or the main screen. 42302 shows the
     * update dialog, and any other code shows the credential error. isBindMobile was just updated
     * by readJson on success.
     */
    private void checkSms(int errcode,boolean oldUser) {
        String isBindMobile = DButil.getValue(this, "isBindMobile");
        switch (errcode) {
            case 40000:
                sendSms();
                break;
            case 0:
                if (!checkIsBind(isBindMobile)) {
                    Redirect.startBindMobile(LoginActivity.this,"login");
                }else{
                    // The extra comes from the launching intent and defaults to false when absent.
                    boolean canBack=getIntent().getBooleanExtra("canBack",false);
                    LogContent.printLog("canBack:"+canBack);
                    if (canBack&&oldUser){
                        MainActivity.actionStart(this);
                        finish();
                    }else {
                        MainActivity.actionStart(LoginActivity.this);
                        finish();
                    }
                }
                break;
            case 42302://强制更新版本
                // Only errcode 42302 reaches this dialog. With either button the login screen
                // stays open.
                DialogDiy dk = new DialogDiy();
                dk.showNormalDialog(this, "当前应用不是最新版本，确定则跳转网页下载最新版本？", "取消", "确定", new DialogDiy.MyDialogOnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //点击取消按钮后不做任何操作
                    }
                }, new DialogDiy.MyDialogOnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        Uri content_url = Uri.parse(UPDATA_URL);
                        intent.setData(content_url);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        //跳转网页下载更新，不做退出应用的操作
                    }
                });
                break;
            default:
                // Reached for every errcode other than 0, 40000 and 42302.
                errMsg.setText("您的账号或密码错误，请重新填写！");
                break;
        }


    }
    //短信验证码获取
    private void sendSms(){
        // Sends the SMS-code request with empty callbacks, so its reply is ignored. It opens
        // CheckSmsActivity straight away without waiting. The request carries the trimmed name,
        // but the activity receives the untrimmed field text.
        UrlRequestManager requestManager = UrlRequestManager.Instance;
        String url =  SomeUtils.getUrl(R.string.json_login) + "send_sms_code.json";
        UrlRequestBean urlBean = new UrlRequestBean(this, url, new UrlRequestBean.Options() {
            @Override
            public void beforeRequest() {

            }

            @Override
            public void onGetData(JSONObject json) {

            }

            @Override
            public void onError() {

            }
        });

        String name = loginName.getText().toString().trim();
        urlBean.addKeyValuePair("user_name", name);
        urlBean.addKeyValuePair("app_imei", imei);
        requestManager.addRequest(urlBean);
        requestManager.doRequestNonToken(urlBean);
        Intent intent = new Intent(this,CheckSmsActivity.class);
        intent.putExtra("user_name", loginName.getText().toString());
        intent.putExtra("app_imei", imei);
        startActivity(intent);
    }
    //监听返回按钮
    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        // A second press within 2000 ms of the toast finishes this screen and starts ExitActivity.
        // Presses at t=0 and t=1500 exit; presses at t=0 and t=2500 only show the toast twice.
        // Returning true consumes the back key either way.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if((System.currentTimeMillis() - exitTime) > 2000){
                Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            }  else {
                finish();
                ExitActivity.actionStart(LoginActivity.this);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    //键盘加入滑动
    private void changeScrollView() {
        // After a 300 ms delay, scrolls to y equal to the view's height; ScrollView clamps that to
        // its bottom so the lower fields show.
        final ScrollView scrollView = (ScrollView) findViewById(R.id.login_scroll);
        // A new handler per touch, bound to the UI thread's looper; it is used only for
        // postDelayed.
        MyHandler h = new MyHandler();
        h.postDelayed(new Runnable() {
            public void run() {
                scrollView.scrollTo(0, scrollView.getHeight());
            }
        }, 300);
    }

    /**
     * Handles no messages and only serves to post runnables. Being static, it holds no reference
     * to the activity.
     */
    static class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {

        }
    }

    @Override
    public void onClick(View v) {
        // The version area opens SetIngActivity. The login button calls loginClick only when both
        // trimmed fields are non-empty, and shows the same message whichever field is blank.
        switch (v.getId()) {
            case R.id.verson:
                SetIngActivity.actionStart(LoginActivity.this);
                break;
            case R.id.login_login:
                if (TextUtils.isEmpty(loginName.getText().toString().trim())) {
                    errMsg.setText("请填写用户名和密码！");
                    break;
                }
                if (TextUtils.isEmpty(loginPwd.getText().toString().trim())) {
                    errMsg.setText("请填写用户名和密码！");
                    break;
                }

                loginClick();
                break;
        }
    }
}
