/*
 * Bundles static helpers for the SDK's screens: a fade transition, one shared loading dialog, an
 * auto-load check, and a signing gate. The gate reads the user's certification mark, account type
 * and the caller's signer and name. From these it either answers the host at once through
 * SDKApplication.response with a result code, returns the default seal, or opens GetSealActivity.
 * The gate calls organDeleteHandSign to turn the requested seal types into the value it uses. Each
 * rejection path clears the code, finishes the activity when flag is true, then clears token and
 * code.
 */
package cn.talreno.esign.sdk.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.TextView;

import cn.talreno.esign.sdk.R;
import cn.talreno.esign.sdk.SDKApplication;
import cn.talreno.esign.sdk.bean.UserBean;
import cn.talreno.esign.sdk.view.Activity.GetSealActivity;
import cn.talreno.network.util.MyLog;
import cn.talreno.network.util.androidCommonMaster.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 转动画
 */
public class PageChangeAnim {
    /**
     * One dialog is shared by every caller. It is built with the context of the first call and is
     * reused afterwards until its activity finishes, so later context and cancelable arguments
     * are ignored while it lives.
     */
    private static Dialog mProgressDialog;
    private static TextView mProgressDialogText;

    public static void FadeInFadeOut(Activity activity) {
        // Swaps in the platform's fade animations; this only takes effect when called right after
        // startActivity or finish on that activity.
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    public static void showProgressDialog(Context context, String msg,
                                          boolean cancelable) {
        try {
            // A dialog whose owner activity is finishing is dropped so a new one is built on the
            // current context; a dialog built from a non-Activity context has no owner and is
            // never dropped by this check.
            if (mProgressDialog != null && mProgressDialog.getOwnerActivity() != null
                    && mProgressDialog.getOwnerActivity().isFinishing()) {
                mProgressDialog = null;
            }
            if (mProgressDialog == null) {
                mProgressDialog = new Dialog(context, R.style.progress_dialog);
                if (context instanceof Activity) {
                    mProgressDialog.setOwnerActivity((Activity) context);
                }
                mProgressDialog.setContentView(R.layout.tsign_progress_dialog);
                mProgressDialog.setCancelable(cancelable);
                mProgressDialog.getWindow().setBackgroundDrawableResource(
                        android.R.color.transparent);
                // The message view is cached together with the dialog, so it always belongs to the
                // current mProgressDialog.
                mProgressDialogText = (TextView) mProgressDialog
                        .findViewById(R.id.id_tv_loadingmsg);

            }
            // A null msg leaves the text from the earlier call in place, because the view is
            // reused.
            if (msg != null) {
                mProgressDialogText.setText(msg);
            }
            mProgressDialog.show();
        } catch (Exception ex) {
            // Any failure, such as showing on a window that is gone, is only logged; callers get
            // no signal.
            MyLog.e(PageChangeAnim.class.getSimpleName(), ex.toString());
        }
    }

    public static void hideProgressDialog() {
        try {
            // Dismissing keeps the instance, so the next show reuses it unless its owner is
            // finishing.
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
            }
        } catch (Exception ex) {

        }
    }

    public static boolean judgeNeedAutoLoad(String signer, UserBean userBean) {
        boolean flag = false;
        // True only when auto-login is on, signer is non-empty and equals the user's mobile or
        // email, and both token and code are non-empty. Example: signer equals the mobile but code
        // is empty, so the result is false.
        if (SDKApplication.getInstance().getCustomeInfo().isAutoLogin()) {
            if (!StringUtils.isEmpty(signer) && (StringUtils.isEquals(signer, userBean.getMobile())
                    || StringUtils.isEquals(signer, userBean.getEmail()))) {
                if (!StringUtils.isEmpty(SDKApplication.getInstance().getToken())
                        && !StringUtils.isEmpty(SDKApplication.getInstance().getCode())) {
                    flag = true;
                }
            }
        }
        return flag;
    }

    /**
     * 签章判断
     *
     * @param flag      判断是否需要返回结果后关闭本界面
     */
    public static void validUserInfoAndGoActivity(UserBean user, String mSignId, String mSigner, String name, String mSealType, Activity activity, boolean flag) {
        // Marks "1" to "5" and "8" fall to the final else branch, which reports result 3
        // ("账号未实名"); any other mark, including null, goes on to the checks below.
        if (!cn.trinea.android.common.util.StringUtils.isEquals(user.getCertifymark(), "1") && !cn.trinea.android.common.util.StringUtils.isEquals(user.getCertifymark(), "2") && !cn.trinea.android.common.util.StringUtils.isEquals(user.getCertifymark(), "3")
                && !cn.trinea.android.common.util.StringUtils.isEquals(user.getCertifymark(), "4") && !cn.trinea.android.common.util.StringUtils.isEquals(user.getCertifymark(), "5") && !cn.trinea.android.common.util.StringUtils.isEquals(user.getCertifymark(), "8")) {
            // Account type "1" is rejected with result 5 before the signer or name is checked.
            if ("1".equals(user.getUserType())) {//个人账户不能签章
                SDKApplication.getInstance().response("", 0, mSignId, mSigner, 5, "请切换至企业账户签章！");
                SDKApplication.getInstance().setCode("");
                if (flag) {
                    activity.finish();
                }
                SDKApplication.getInstance().clearTokenAndCode();
            } else {
                // Seal types are resolved first; for an organisation this strips the hand-written
                // type "0".
                String s = organDeleteHandSign(mSealType, user);
                // Checks run in order: signer against mobile or email (result 6), then name
                // against realname (result 4). An empty signer or name skips its check.
                if (!cn.trinea.android.common.util.StringUtils.isEmpty(mSigner) && !cn.trinea.android.common.util.StringUtils.isEquals(mSigner, user.getMobile()) && !cn.trinea.android.common.util.StringUtils.isEquals(mSigner, user.getEmail())) {
                    SDKApplication.getInstance().response("", 0, mSignId, mSigner, 6, "企业名称校验不通过");
                    SDKApplication.getInstance().setCode("");
                    if (flag) {
                        activity.finish();
                    }
                    SDKApplication.getInstance().clearTokenAndCode();
                } else if (!cn.trinea.android.common.util.StringUtils.isEmpty(name) && !cn.trinea.android.common.util.StringUtils.isEquals(name, user.getRealname())) {
                    SDKApplication.getInstance().response("", 0, mSignId, mSigner, 4, "name校验不通过");
                    SDKApplication.getInstance().setCode("");
                    if (flag) {
                        activity.finish();
                    }
                    SDKApplication.getInstance().clearTokenAndCode();
                } else {
                    //签章
                    if (cn.trinea.android.common.util.StringUtils.isEquals(s, "1") && SDKApplication.getInstance().getUserinfo().getDefaultSeals() != null) {
                        SDKApplication.getInstance().response(SDKApplication.getInstance().getCode(), SDKApplication.getInstance().getUserinfo().getDefaultSeals().getId(), mSignId, mSigner, 0, "");
                        if (flag) {
                            activity.finish();
                        }
                    } else {
                        // Any other case hands the code, resolved seal type, sign id and signer to
                        // GetSealActivity to choose a seal.
                        Intent intent = new Intent(activity, GetSealActivity.class);
                        intent.putExtra("code", SDKApplication.getInstance().getCode());
                        intent.putExtra("sealType", s);
                        intent.putExtra("signId", mSignId);
                        intent.putExtra("signer", mSigner);
                        activity.startActivity(intent);
                        if (flag) {
                            activity.finish();
                        }
                    }
                }
            }
        } else {
            SDKApplication.getInstance().response("", 0, mSignId, mSigner, 3, "账号未实名");
            SDKApplication.getInstance().setCode("");
            if (flag) {
                activity.finish();
            }
            SDKApplication.getInstance().clearTokenAndCode();
        }
    }

    /**
     * 判断组织机构能否手写签
     */
    public static String organDeleteHandSign(String mSealType, UserBean user) {
        // A null or empty input gives "1". For account type "2", "0" alone becomes "1", and a
        // comma list loses every exact "0" entry: "0,1,2" gives "1,2", while "0,0" gives an empty
        // string. Other account types keep the input as given.
        String sealType = mSealType;
        //1.传递了sealType
        if (!cn.trinea.android.common.util.StringUtils.isEmpty(sealType)) {
            if ("2".equals(user.getUserType())) {//如果是组织
                if (cn.trinea.android.common.util.StringUtils.isEquals(sealType, "0")) {
                    sealType = "1";//如果不能手写
                } else {//如果不是
                    String[] arr = sealType.split(",");
                    List<String> newArr = new ArrayList<String>();
                    for (int i = 0; i < arr.length; i++) {
                        if (!cn.trinea.android.common.util.StringUtils.isEquals(arr[i], "0")) {
                            newArr.add(arr[i]);
                        }
                    }
                    sealType = TextUtils.join(",", newArr);
                }
            }
        } else {//2.未传递sealType
            sealType = "1";//默认值
        }
        return sealType;
    }
}
