/*
 * Drives the signing SDK's login screen, which offers either a mobile-number-plus-SMS-code mode
 * (login type "3") or an account-plus-signing-password mode (login type "0"), chosen from the
 * comma-separated authType passed in the Intent. onCreate reads the Intent extras and creates the
 * presenter, then initAllItem binds the views and picks the starting mode, and the change button
 * flips between modes through switchLoginType. The login click validates the fields, MD5-hashes
 * the secret and asks the presenter for an OAuth2 token. The presenter's callbacks chain token
 * success into a user-info request and then hand the user to PageChangeAnim. The chosen mode, the
 * username and the auto-login flag are persisted in the application's CustomBean.
 */
package cn.talreno.esign.sdk.view.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;

import cn.trinea.android.common.util.DigestUtils;
import cn.trinea.android.common.util.JSONUtils;
import cn.trinea.android.common.util.StringUtils;
import cn.talreno.esign.sdk.R;
import cn.talreno.esign.sdk.SDKApplication;
import cn.talreno.esign.sdk.bean.CustomBean;
import cn.talreno.esign.sdk.bean.UserBean;
import cn.talreno.esign.sdk.presenter.LoginPresenter;
import cn.talreno.esign.sdk.util.Common;
import cn.talreno.esign.sdk.util.PageChangeAnim;
import cn.talreno.esign.sdk.view.Activity.Interface.ILoginView;
import cn.talreno.esign.sdk.view.TimeButton;
import cn.talreno.network.util.MyLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements ILoginView{
    private ProgressBar mProgressBar;

    private Button mBtnLogin,mBtnChange;
    private TimeButton mBtnSendVerificationCode;
    private EditText mEtUsername, mEtPassword;
    /**
     * mLoginType holds the active mode, "3" for mobile/code and "0" for account/password, and each
     * change method rewrites it.
     */
    private String mAuthType,mLoginType,mSealType,mSigner,mName,mSignId,mUsername;
    /**
     * authType split on commas; the form layout and the username validation check it for the raw
     * values "3" and "4".
     */
    private List<String> mAuthTypeArr;
    private LoginPresenter mPresenter;
    /**
     * Taken once from the application singleton when the activity is constructed; the chosen login
     * type is written and saved through this reference.
     */
    private CustomBean customInfo = SDKApplication.getInstance().getCustomeInfo();
    private CheckBox mCbAutoLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        Intent intent = getIntent();
        mSignId = intent.getStringExtra("signId");
        mAuthType = intent.getStringExtra("authType");
        mSealType = intent.getStringExtra("sealType");
        mSigner = intent.getStringExtra("signer");
        mName = intent.getStringExtra("name");
        // Gives mLoginType a starting value from the raw authType string; initLoginView may
        // overwrite it through the change methods.
        if(StringUtils.isEquals(mAuthType,"3")|| StringUtils.isEquals(mAuthType,"4")){
            mLoginType= "0";
        }else if(StringUtils.isEquals(mAuthType,"1")){
            mLoginType="3";
        }
        mPresenter = new LoginPresenter(this);

    }

    @Override
    protected void initAllItem() {
        mEtUsername = (EditText) findViewById(R.id.etUsername);
        mEtPassword = (EditText) findViewById(R.id.etPassword);
        mBtnLogin = (Button) findViewById(R.id.btLogin);
        mBtnSendVerificationCode = (TimeButton) findViewById(R.id.btSendVerificationCode);
        // Sets the verification-code button's two labels and a countdown length of 60 * 1000 =
        // 60000.
        mBtnSendVerificationCode.setTextAfter("重新发送").setTextBefore("获取验证码").setLenght(60 * 1000);
        mBtnChange = (Button)findViewById(R.id.btnChange);
        mCbAutoLogin =(CheckBox)findViewById(R.id.cb_autoLogin);
        mProgressBar= (ProgressBar) findViewById(R.id.progressBar);
        // Runs last because it writes into the fields and buttons bound above.
        initLoginView();
    }

    private void initLoginView() {
       // Example: authType "4,3" gives ["4","3"]. Each entry is mapped by Common.getLoginType and
       // duplicates are dropped, so two auth types that map to the same login type leave one
       // entry.
       mAuthTypeArr = Arrays.asList(mAuthType.split(","));
       List<String> loginTypes = new ArrayList<String>();
        int Size = mAuthTypeArr.size();
        for (int i=0;i<Size;i++){
            String loginType =Common.getLoginType(mAuthTypeArr.get(i));
            if (!loginTypes.contains(loginType)){
                loginTypes.add(loginType);
            }
        }
        // The switch button is shown only when both modes are available.
        if (loginTypes.contains("3")&&loginTypes.contains("0")){
            mBtnChange.setVisibility(View.VISIBLE);
        }else{
            mBtnChange.setVisibility(View.GONE);
        }
        // With one mode the form is fixed to it. With several, the mobile/code form is shown first
        // and is replaced by account/password only if the last saved login type is "0" and that
        // mode is still offered.
        if (loginTypes.size()==1){
            if (StringUtils.isEquals(loginTypes.get(0), "3")){
                changeToMobileCheck();
                mLoginType="3";
            }else if (StringUtils.isEquals(loginTypes.get(0),"0")) {
                changeToUsernamePwd();
                mLoginType="0";
            }

        }else if (loginTypes.size()>1){
            String lastLoginType = customInfo.getLoginType();
            changeToMobileCheck();
            if (loginTypes.contains(lastLoginType)){
                if (StringUtils.isEquals("3",lastLoginType)){
                    changeToMobileCheck();
                }else if (StringUtils.isEquals("0",lastLoginType)){
                    changeToUsernamePwd();
                }
            }

        }
        // Without a signer the rl_readme section is hidden.
        if (cn.talreno.network.util.androidCommonMaster.StringUtils.isEmpty(mSigner)){
            findViewById(R.id.rl_readme).setVisibility(View.GONE);
        }
        // Restores the saved auto-login choice.
        mCbAutoLogin.setChecked(SDKApplication.getInstance().getCustomeInfo().isAutoLogin());
    }

    /**
     * Toggles to the other mode; if mLoginType holds neither value, nothing changes.
     */
    private void switchLoginType(){
        if (StringUtils.isEquals(mLoginType,"3")){
            changeToUsernamePwd();
        }else if (StringUtils.isEquals(mLoginType,"0")){
            changeToMobileCheck();
        }
    }
    /**
     * 将登录界面设置为手机验证码登录
     */
    private void changeToMobileCheck() {
        mEtUsername.setHint("手机号");
        mEtPassword.setHint("手机验证码");
        mBtnChange.setText("账号/签署口令登录");
        // The fields are cleared before prefilling so that text from the previous mode does not
        // carry over.
        mEtUsername.setText("");
        mEtPassword.setText("");
        // With no signer the saved mobile is prefilled. A signer is used only if
        // Common.verificationMobile returns "OK"; otherwise the field stays empty.
        if(StringUtils.isEmpty(mSigner)){
            mEtUsername.setText(SDKApplication.getInstance().getCustomeInfo().getMobile());
        }else{
            if("OK".equals(Common.verificationMobile(mSigner))){
                mEtUsername.setText(mSigner);
            }
        }
        mEtUsername.setInputType(InputType.TYPE_CLASS_PHONE);
        mEtPassword.setInputType(InputType.TYPE_CLASS_NUMBER);
        mBtnSendVerificationCode.setVisibility(View.VISIBLE);
        mLoginType="3";
    }

    /**
     * 将登录界面设置为账号/签署口令登录
     */
    private void changeToUsernamePwd(){
        mEtUsername.setText("");
        mEtPassword.setText("");
        mEtUsername.setInputType(InputType.TYPE_CLASS_TEXT);
        // Hint, input type and prefill depend on authType. With both "4" and "3", any account is
        // accepted and the signer is used as is. With only "4", a mobile number is expected, and
        // with only "3", an email.
        if(mAuthTypeArr.contains("4") && mAuthTypeArr.contains("3")){
            mEtUsername.setHint("账号");
            if(StringUtils.isEmpty(mSigner)){
                mEtUsername.setText(SDKApplication.getInstance().getCustomeInfo().getUsername());
            }else{
                mEtUsername.setText(mSigner);
            }
        }else if(mAuthTypeArr.contains("4")){
            mEtUsername.setHint("手机号");
            mEtUsername.setInputType(InputType.TYPE_CLASS_PHONE);
            if(StringUtils.isEmpty(mSigner)){
                mEtUsername.setText(SDKApplication.getInstance().getCustomeInfo().getMobile());
            }else {
                if("OK".equals(Common.verificationMobile(mSigner))){
                    mEtUsername.setText(mSigner);
                }
            }
        }else if(mAuthTypeArr.contains("3")){
            mEtUsername.setHint("邮箱");
            if(StringUtils.isEmpty(mSigner)){
                mEtUsername.setText(SDKApplication.getInstance().getCustomeInfo().getEmail());
            }else {
                if(Common.isEmail(mSigner)){
                    mEtUsername.setText(mSigner);
                }
            }
        }
        // Masks the secret as a text password. The code button is hidden because this mode sends
        // no SMS code.
        mEtPassword.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
        mEtPassword.setHint("签署口令");
        mBtnSendVerificationCode.setVisibility(View.GONE);
        mBtnChange.setText("手机/验证码登录");
        mLoginType="0";
    }
    @Override
    protected void setAllItemClickListener() {
        mBtnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Repeated taps caught by isFastClick are ignored.
                if(isFastClick()){
                    return;
                }
                String username = mEtUsername.getText().toString();
                String password = mEtPassword.getText().toString();
                if(StringUtils.isEquals(mLoginType,"0")){
                    // The username format is checked against the offered auth types: both "4" and
                    // "3" accept an email or a mobile, "3" alone needs an email, and "4" alone
                    // needs a mobile.
                    if(mAuthTypeArr.contains("4")&&mAuthTypeArr.contains("3")){
                        if (StringUtils.isEmpty(username)) {
                            SDKApplication.getInstance().midToast("请输入账号");
                            return;
                        }
                        if(!Common.isEmail(username)&&!"OK".equals(Common.verificationMobile(username))){
                            SDKApplication.getInstance().midToast("请输入正确的邮箱或手机号");
                            return;
                        }
                    }else if(mAuthTypeArr.contains("3")){
                        if(!Common.isEmail(username)){
                            SDKApplication.getInstance().midToast("请输入正确的邮箱");
                            return;
                        }
                    }else if(mAuthTypeArr.contains("4")){
                        if(!StringUtils.isEquals(Common.verificationMobile(username),"OK")){
                            SDKApplication.getInstance().midToast("请输入正确的手机号");
                            return;
                        }
                    }
                    if (StringUtils.isEmpty(password)) {
                            SDKApplication.getInstance().midToast("请输入签署口令");
                            return;
                        }
                    // The signing password leaves the device only as its MD5 digest.
                    password = DigestUtils.md5(password);
                    // The last argument follows the username format: an email is sent with "3", a
                    // mobile with "4", and the code mode below uses "1". Example: authType "4,3"
                    // with a username that passes isEmail calls getOauth2Token(username, md5, "0",
                    // "3").
                    if(Common.isEmail(username)){
                        mProgressBar.setVisibility(View.VISIBLE);
                        mPresenter.getOauth2Token(username,password,mLoginType,"3");
                        // The mode is saved as soon as the request starts, so that initLoginView
                        // can reopen it on a later visit.
                        customInfo.setLoginType(mLoginType);
                        customInfo.save2Preferences();
                    }else if(StringUtils.isEquals(Common.verificationMobile(username),"OK")){
                        mProgressBar.setVisibility(View.VISIBLE);
                        mPresenter.getOauth2Token(username,password,mLoginType, "4");
                        customInfo.setLoginType(mLoginType);
                        customInfo.save2Preferences();
                    }
                }else if(StringUtils.isEquals(mLoginType,"3")){
                    if(!StringUtils.isEquals(Common.verificationMobile(username),"OK")){
                        SDKApplication.getInstance().midToast("请输入正确的手机号");
                        return;
                    }
                    if (StringUtils.isEmpty(password)) {
                        SDKApplication.getInstance().midToast("请输入验证码");
                        return;
                    }
                    // The SMS code is also sent as its MD5 digest.
                    password = DigestUtils.md5(password);
                    mProgressBar.setVisibility(View.VISIBLE);
                    mPresenter.getOauth2Token(username,password,mLoginType,"1");
                    customInfo.setLoginType(mLoginType);
                    customInfo.save2Preferences();
                }
                mUsername = username;
                // The button stays disabled until an error callback re-enables it, which blocks
                // duplicate submissions while the request is running.
                mBtnLogin.setEnabled(false);
                saveCustom();
            }
        });

        mEtUsername.requestFocus();

        mBtnSendVerificationCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is disabled before anything else; only the branch that actually
                // requests a code sets it back to enabled.
                mBtnSendVerificationCode.setmEnable(false);
                if (isFastClick()) {
                    return;
                }
                String phone = mEtUsername.getText().toString().trim();
                if (StringUtils.isEmpty(phone)) {
                    SDKApplication.getInstance().midToast("请填写手机号");
                } else {
                    String result = Common.verificationMobile(mEtUsername.getText().toString().trim());
                    if (!"OK".equals(result)) {
                        // The validator's own message, which is anything other than "OK", is shown
                        // as the error.
                        SDKApplication.getInstance().midToast(result);
                    } else {
                        mPresenter.getCheckCodeByMobile(mEtUsername.getText().toString().trim());
                        mBtnSendVerificationCode.setmEnable(true);
                        mEtPassword.setFocusable(true);
                        mEtPassword.requestFocus();
                    }
                }

            }
        });
        mBtnSendVerificationCode.setOnFinishListener(new TimeButton.FinishListener() {
            @Override
            public void onFinish() {
                // When the countdown ends the button is reset so that a new code can be requested.
                mBtnSendVerificationCode.reset();
            }
        });

        mBtnChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current username is saved before switching because the change methods clear
                // the fields.
                mUsername=mEtUsername.getText().toString().trim();
                saveCustom();
                switchLoginType();
            }
        });
    }

    private void saveCustom(){
        // Only a username that passes the email or mobile check is stored; the auto-login flag is
        // stored either way.
        if(Common.isEmail(mUsername)){
            SDKApplication.getInstance().getCustomeInfo().setUsername(mUsername);
        }else if(StringUtils.isEquals(Common.verificationMobile(mUsername),"OK")){
            SDKApplication.getInstance().getCustomeInfo().setUsername(mUsername);
        }
        SDKApplication.getInstance().getCustomeInfo().setAutoLogin(mCbAutoLogin.isChecked());
        customInfo.save2Preferences();
    }

    @Override
    public void onGetOauth2TokenSuccess(JSONObject json) {
        // A token leads straight to fetching the user, whose result arrives in onGetUserInfo.
        mPresenter.getUserInfo();
    }

    @Override
    public void onGetOauth2TokenError(JSONObject json) {
        // Shows the response's msg field, or empty text if it is absent, and lets the user try
        // again.
        SDKApplication.getInstance().midToast(JSONUtils.getString(json,"msg",""));
        mBtnLogin.setEnabled(true);
        mProgressBar.setVisibility(View.GONE);
    }

    @Override
    public void onGetUserInfo(UserBean user) {
        mProgressBar.setVisibility(View.GONE);
        // Hands the fetched user and the signing parameters read in onCreate to
        // PageChangeAnim.validUserInfoAndGoActivity.
        PageChangeAnim.validUserInfoAndGoActivity(user,mSignId,mSigner,mName,mSealType,LoginActivity.this,true);
    }

    @Override
    public void onGetUserInfoError(JSONObject json) {
        mBtnLogin.setEnabled(true);
        mProgressBar.setVisibility(View.GONE);
    }

    @Override
    public void onValidTokenSuccess() {
        // A token that is still valid skips the form and goes directly to fetching the user.
        mPresenter.getUserInfo();
    }

    @Override
    public void onValidTokenError() {
        MyLog.d(getClass().getSimpleName(), "验证token=token失效");
    }

    @Override
    public void onShowMessage(String msg) {

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void OnGetCheckCodeByMobileSuccess(JSONObject json) {
        // Confirms that the SMS was sent, quoting the number currently in the field.
        SDKApplication.getInstance().midToast("我们已经给您的手机号" + mEtUsername.getText().toString().trim() + "发送了一条验证短信");
    }

    @Override
    public void onGetCheckCodeByMobileError(int errCode, String msg, Boolean errShow) {
        SDKApplication.getInstance().midToast(msg);
        // Resets the countdown button so that the user can request again at once.
        mBtnSendVerificationCode.reset();
    }

    @Override
    public void onBackPressed() {
        // Reports the cancellation to the SDK with 2 and a cancellation message before the screen
        // closes.
        SDKApplication.getInstance().response("",0,mSignId,mSigner,2,"用户取消操作");
        super.onBackPressed();
    }
}
