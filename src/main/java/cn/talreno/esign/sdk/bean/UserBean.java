package cn.talreno.esign.sdk.bean;

import cn.trinea.android.common.util.JSONUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 当前登录的账户，保存在 SharedPreferences 中（见 SavePreferencesBean）
 */
public class UserBean extends SavePreferencesBean {
    /**
     * Login name typed on the login screen; the account-info reply does not carry it.
     */
    String username;
    /**
     * Set from the login reply's accountId.
     */
    String idnumber;
    String mobile;
    String email;
    String realname;
    /**
     * "1" personal account, "2" organisation.
     */
    String userType;
    /**
     * Real-name state, see Contants.REAL_AUTH_* ("9" = passed).
     */
    String certifymark;
    List<SealBean> seals = new ArrayList<SealBean>();

    /**
     * Builds the account from the account-info reply (urlGetSelfUserInfo). Keys read, all at the
     * top level of the reply:
     * <pre>
     * mobile       String
     * email        String
     * realname     String  account / company name, compared with the name passed to loginAndSign
     * userType     String  "1" personal, "2" organisation
     * certifymark  String  real-name state ("9" passed; 1,2,3,4,5,8 are refused)
     * seals        array of {
     *     id          int
     *     sealurl     String  OSS key of the seal image
     *     defaultflag int     1 = default seal
     *     status      int     1 = approved (usable); absent counts as approved
     * }
     * </pre>
     */
    public static UserBean ReadFromJson(JSONObject jo, String username) {
        UserBean user = new UserBean();
        user.setUsername(username);
        user.mobile = JSONUtils.getString(jo, "mobile", "");
        user.email = JSONUtils.getString(jo, "email", "");
        user.realname = JSONUtils.getString(jo, "realname", "");
        user.userType = JSONUtils.getString(jo, "userType", "");
        user.certifymark = JSONUtils.getString(jo, "certifymark", "");

        JSONArray arr = jo == null ? null : jo.optJSONArray("seals");
        if (arr != null) {
            for (int i = 0; i < arr.length(); i++) {
                JSONObject item = arr.optJSONObject(i);
                if (item == null) {
                    continue;
                }
                SealBean seal = new SealBean();
                seal.setId(JSONUtils.getInt(item, "id", 0));
                seal.setSealurl(JSONUtils.getString(item, "sealurl", ""));
                seal.setDefaultflag(JSONUtils.getInt(item, "defaultflag", 0));
                seal.setStatus(JSONUtils.getInt(item, "status", 1));
                user.seals.add(seal);
            }
        }
        return user;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setIdnumber(String idnumber) {
        this.idnumber = idnumber;
    }

    public String getMobile() {
        return mobile;
    }

    public String getEmail() {
        return email;
    }

    public String getRealname() {
        return realname;
    }

    public String getUserType() {
        return userType;
    }

    public String getCertifymark() {
        return certifymark;
    }

    /**
     * All seals of the account, never null.
     */
    public List<SealBean> getSeals() {
        if (seals == null) {
            seals = new ArrayList<SealBean>();
        }
        return seals;
    }

    /**
     * 默认印章：defaultflag 为 1 的印章，没有则返回 null
     */
    public SealBean getDefaultSeals() {
        for (SealBean seal : getSeals()) {
            if (seal.getDefaultflag() == 1) {
                return seal;
            }
        }
        return null;
    }

    /**
     * 审核通过（可用）的印章，never null.
     */
    public List<SealBean> getPassSeals() {
        List<SealBean> pass = new ArrayList<SealBean>();
        for (SealBean seal : getSeals()) {
            if (seal.getStatus() == 1) {
                pass.add(seal);
            }
        }
        return pass;
    }
}
