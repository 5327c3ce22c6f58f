/*
 * Static facade: each method except getOSSTokenSync forwards its arguments unchanged to a new
 * handler of the matching kind and returns nothing. The result of those calls arrives only through
 * the listener's onComplete, onError or onCancel. The handler object is not kept, so this class
 * gives no way to cancel a request once started.
 */
package cn.talreno.network;

import cn.talreno.network.handler.AddDocReceiverHandler;
import cn.talreno.network.handler.AddDraftByOssHandler;
import cn.talreno.network.handler.AddSealHandler;
import cn.talreno.network.handler.AutoCreateTempSealHandler;
import cn.talreno.network.handler.CompressSealHandler;
import cn.talreno.network.handler.Convert2PdfHandler;
import cn.talreno.network.handler.GetCheckCodeByMobileHandler;
import cn.talreno.network.handler.GetOssTokenHandler;
import cn.talreno.network.handler.GetSelfUserInfoHandler;
import cn.talreno.network.handler.LoginHandler;
import cn.talreno.network.handler.LogoutHandler;
import cn.talreno.network.handler.SendSignOkEmailHandler;
import cn.talreno.network.handler.SignDocumentHandler;
import cn.talreno.network.handler.ValidateTokenHandler;
import cn.talreno.network.handler.itsm.GetAPIInfoHandler;
import cn.talreno.network.handler.itsm.GetInterfaceVersionHandler;

/**
 * 网络层对外接口. Each call builds its handler, which sends the request shortly after and reports
 * to the listener on the main thread.
 */
public class TESealNetwork {

    /**
     * Signs an OSS request: blocks the calling thread until the server returns the token, so it
     * must not be called on the main thread.
     */
    public static String getOSSTokenSync(String content) {
        // Passes two empty strings and a null listener; the token comes back as getToken's return
        // value, not through a callback.
        return new GetOssTokenHandler(content, "", "", null).getToken();
    }

    /**
     * 获取接口地址信息
     */
    public static void getAPIInfo(String mac, String equipId, String os, int versionCode, String wifiList,
                                  String channel, TSealNetworkListener listener) {
        // The new handler is not stored; per the class comment, it sends the request on its own.
        new GetAPIInfoHandler(mac, equipId, os, versionCode, wifiList, channel, listener);
    }

    /**
     * 获取接口版本号
     */
    public static void getInterfaceVersion(TSealNetworkListener listener) {
        new GetInterfaceVersionHandler(listener);
    }

    /**
     * 获取当前用户信息
     */
    public static void getSelfUserInfo(TSealNetworkListener listener) {
        // Its reply is the account-info object that UserBean.ReadFromJson reads.
        new GetSelfUserInfoHandler(listener);
    }

    /**
     * 登录获取token和授权码
     */
    public static void getOauth2Token(String username, String userpwd, String loginType, String authType, String os,
                                      int versionCode, String wifiList, String channel, TSealNetworkListener listener) {
        // Both loginType and authType are passed. Common.getLoginType gives the loginType that
        // matches an authType; for example, authType "4" gives "0" and "1" gives "3".
        new LoginHandler(username, userpwd, loginType, authType, os, versionCode, wifiList, channel, listener);
    }

    /**
     * 发送手机验证码
     */
    public static void sendCodeMsg(String mobile, int type, TSealNetworkListener listener) {
        new GetCheckCodeByMobileHandler(mobile, type, listener);
    }

    /**
     * 验证token
     */
    public static void validateToken(TSealNetworkListener listener) {
        new ValidateTokenHandler(listener);
    }

    /**
     * 退出登录
     */
    public static void logout(TSealNetworkListener listener) {
        new LogoutHandler(listener);
    }

    /**
     * 创建模板印章
     */
    public static void AutoCreateTempSeal(String email, String templateName, int isSave, String typeName, String rune,
                                          int color, int isDefault, TSealNetworkListener listener) {
        new AutoCreateTempSealHandler(email, templateName, isSave, typeName, rune, color, isDefault, listener);
    }

    /**
     * 压缩手写印章
     */
    public static void compressSeal(String orginSeal, int color, int isUpload, TSealNetworkListener listener) {
        new CompressSealHandler(orginSeal, color, isUpload, listener);
    }

    /**
     * 保存印章
     */
    public static void addSeal(String url, int isDefault, int type, int sealWay, TSealNetworkListener listener) {
        new AddSealHandler(url, isDefault, type, sealWay, listener);
    }

    /**
     * 添加文档签署人
     */
    public static void addDocReceiver(int docId, String email, int addIndex, int sequential,
                                      TSealNetworkListener listener) {
        new AddDocReceiverHandler(docId, email, addIndex, sequential, listener);
    }

    /**
     * 通过OSS key新增草稿
     */
    public static void addDraft(String docName, String ossKey, TSealNetworkListener listener) {
        new AddDraftByOssHandler(docName, ossKey, listener);
    }

    /**
     * 签署文档
     */
    public static void signDocument(int docId, String email, String signPwd, String sealId, int page, float x, float y,
                                    TSealNetworkListener listener) {
        // sealId is a String while SealBean.getId returns an int, so a caller taking it from a
        // SealBean must convert it, for example String.valueOf(12). page, x and y are passed
        // through unchanged.
        new SignDocumentHandler(docId, email, signPwd, sealId, page, x, y, listener);
    }

    /**
     * 发送签署完成邮件
     */
    public static void sendSignOkEmail(int docId, TSealNetworkListener listener) {
        new SendSignOkEmailHandler(docId, listener);
    }

    /**
     * 上传本地文件并转换为pdf
     */
    public static void convert2pdfForFilePath(String ext, String path, String type, TSealNetworkListener listener) {
        new Convert2PdfHandler(ext, path, type, listener);
    }
}
