/*
 * Entry point of the SDK: a single TESeal instance set up once with the project id, secret and
 * context, which it passes to the network layer. loginAndSign stores the call's parameters and
 * listener in a ProcessData, which SDKApplication.response later uses to report results. It then
 * fetches gateway info and either checks the saved login with a user-info request or opens the
 * login flow. A failed gateway or user-info request falls back to Login, and each branch hides the
 * progress dialog shown at the start.
 */
package cn.talreno.esign.sdk;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import cn.talreno.esign.sdk.action.Login;
import cn.talreno.esign.sdk.bean.ProcessData;
import cn.talreno.esign.sdk.bean.UserBean;
import cn.talreno.esign.sdk.model.BaseModel;
import cn.talreno.esign.sdk.model.GetAPIInfoModel;
import cn.talreno.esign.sdk.util.PageChangeAnim;
import cn.talreno.network.NetApplication;
import cn.talreno.network.TSealNetworkListener;

import org.json.JSONObject;

public class TESeal {

    private ProcessData mProcessData;
    public static Context appContext;
    public static SDKApplication sdkApplication;
    private static TESeal mTESeal = null;

    /**
     * Only the first call takes effect; later calls ignore their arguments and return the existing
     * instance.
     */
    public static TESeal createInstance(String project_id, String project_secret, Context ctx ) {
        if(mTESeal == null){
            mTESeal = new TESeal();
            // Set before SDKApplication.getInstance, because its constructor and helpers read
            // appContext for OSS setup, preferences and the device id.
            appContext = ctx;
            sdkApplication = SDKApplication.getInstance();
            Log.d(TESeal.class.getSimpleName(),"TESeal初始化成功"+"   project_id="+project_id);
            NetApplication.getInstance().setToken(TESeal.sdkApplication.getToken());
            NetApplication.getInstance().setUrlGetApiInfo("http://gateway.example:8080/tgmonitor/rest/app!getAPIInfo");
            NetApplication.getInstance().setProjectId(project_id);
            NetApplication.getInstance().setProjectSecret(project_secret);
        }
        return mTESeal;
    }

    public static TESeal getInstance(){
        // Returns null until createInstance has run.
        return mTESeal;
    }

    public void loginAndSign(final String signId, final String authType, final String sealType, final String signer, final String name, final Activity activity, final TSealNetworkListener listener){
        PageChangeAnim.showProgressDialog(activity, "初始化...", false);
        ProcessData processData = new ProcessData();//保存一些参数，目前用于回调
        processData.setSignId(signId);
        processData.setAuthType(authType);
        processData.setSealType(sealType);
        processData.setSigner(signer);
        processData.setName(name);
        processData.setContext(activity);
        processData.setmListener(listener);
        // Replaces any earlier flow's data, so results from SDKApplication.response go to the
        // listener of the most recent call.
        mProcessData = processData;

        GetAPIInfoModel.getAPIInfo(new TSealNetworkListener() {
            @Override
            public void onComplete(JSONObject obj) {
                boolean needAutoLoad;//是否自动登录
                UserBean userBean = SDKApplication.getInstance().getUserinfo();
                // Decides from the requested signer and the stored user whether the saved session
                // may be reused without logging in again.
                needAutoLoad = PageChangeAnim.judgeNeedAutoLoad(signer, userBean);
                if (needAutoLoad) {//可以免登录
                    validToken(signId,signer, name, sealType, activity, authType);//判断token是否有效，有效则直接进行签署
                } else {//不可以自动登录，进入登录页面
                    new Login(signId,authType, sealType,signer, name, activity);
                    PageChangeAnim.hideProgressDialog();
                }

            }

            @Override
            public void onError(JSONObject obj) {
                new Login(signId,authType, sealType,signer, name, activity);
                PageChangeAnim.hideProgressDialog();
            }

            @Override
            public void onCancel(JSONObject obj) {

            }
        });//获取网关信息




    }

    /**
     * The context is later cast to Activity, so it must be one; loginAndSign passes its Activity
     * here.
     */
    private void validToken(final String signId, final String signer, final String name,final String sealType, final Context context,final String authType){

        BaseModel.getUserInfo1(new TSealNetworkListener() {
            @Override
            public void onComplete(JSONObject obj) {
                // Hidden before navigation, so the dialog from loginAndSign does not stay over the
                // next screen.
                PageChangeAnim.hideProgressDialog();

                UserBean user = SDKApplication.getInstance().getUserinfo();

                PageChangeAnim.validUserInfoAndGoActivity(user, signId, signer, name, sealType,(Activity) context, false);

            }

            @Override
            public void onError(JSONObject obj) {
                // An error from the user-info request, such as a rejected saved token, sends the
                // user to the login flow instead.
                new Login(signId,authType, sealType,signer, name, context);
                PageChangeAnim.hideProgressDialog();
            }

            @Override
            public void onCancel(JSONObject obj) {

            }
        });
    }

    public ProcessData getmProcessData() {
        return mProcessData;
    }

    public void setmProcessData(ProcessData mProcessData) {
        this.mProcessData = mProcessData;
    }
}
