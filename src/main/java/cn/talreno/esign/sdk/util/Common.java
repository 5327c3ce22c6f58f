package cn.talreno.esign.sdk.util;

import java.util.regex.Pattern;

/**
 * 输入校验
 */
public class Common {

    /**
     * Mainland mobile number: 11 digits starting with 1.
     */
    private static final Pattern MOBILE = Pattern.compile("^1\\d{10}$");
    private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+\\-]+@[A-Za-z0-9.\\-]+\\.[A-Za-z]{2,}$");

    /**
     * 校验手机号
     *
     * @return "OK" when valid, otherwise a message to show to the user. Null is answered like an
     *         empty number.
     */
    public static String verificationMobile(String mobile) {
        if (mobile == null || mobile.trim().length() == 0) {
            return "请填写手机号";
        }
        if (!MOBILE.matcher(mobile).matches()) {
            return "请输入正确的手机号";
        }
        return "OK";
    }

    /**
     * 是否为邮箱，null 返回 false
     */
    public static boolean isEmail(String email) {
        if (email == null) {
            return false;
        }
        return EMAIL.matcher(email).matches();
    }

    /**
     * 认证方式对应的登录方式：
     * "1" 手机验证码 → "3"（Contants.LOGIN_TYPE_MOBILE_CHECK），
     * "3" 邮箱+签署口令、"4" 手机+签署口令 → "0"（Contants.LOGIN_TYPE_USERNAME_PASSWORD）；
     * 其它返回 null
     */
    public static String getLoginType(String authType) {
        if ("3".equals(authType) || "4".equals(authType)) {
            return "0";
        } else if ("1".equals(authType)) {
            return "3";
        }
        return null;
    }
}
