/*
 * Holds login preferences that can be persisted: login type, seal type, username and an auto-login
 * flag. The one username field backs both getMobile and getEmail. Each returns it only when it
 * passes its check, and an empty string otherwise.
 */
package cn.talreno.esign.sdk.bean;

import cn.trinea.android.common.util.StringUtils;
import cn.talreno.esign.sdk.util.Common;

public class CustomBean extends SavePreferencesBean
{
    String loginType;
    /**
     * Boxed, so it stays null until set rather than defaulting to 0.
     */
    Integer sealType;
    String username;
    boolean autoLogin = false;

    /**
     * 获取 loginType
     */
    public String getLoginType() {
        return loginType;
    }

    /**
     * 设置 loginType
     */
    public void setLoginType(String loginType) {
        this.loginType = loginType;
    }

    /**
     * 获取 sealType
     */
    public Integer getSealType() {
        return sealType;
    }

    /**
     * 设置 sealType
     */
    public void setSealType(Integer sealType) {
        this.sealType = sealType;
    }

    /**
     * 获取 username
     */
    public String getUsername() {
        return username;
    }

    /**
     * 获取 mobile
     */
    public String getMobile() {
        // verificationMobile returns a status text. Only the exact text "OK" counts as a valid
        // mobile, and any other result gives "".
        if (StringUtils.isEquals(Common.verificationMobile(username), "OK")) {
            return username;
        }
        return "";
    }

    /**
     * 获取 email
     */
    public String getEmail() {
        // A null or empty username returns "" without calling isEmail.
        if (!StringUtils.isEmpty(username) && Common.isEmail(username)) {
            return username;
        }
        return "";
    }

    /**
     * 设置 username
     */
    public void setUsername(String username) {
        this.username = username;
    }

    /**
     * 获取 autoLogin
     */
    public boolean isAutoLogin() {
        return autoLogin;
    }

    /**
     * 设置 autoLogin
     */
    public void setAutoLogin(boolean autoLogin) {
        this.autoLogin = autoLogin;
    }
}
