package cn.talreno.network.bean;

import java.io.Serializable;

/**
 * 所有接口地址. Kept inside AppInfoBean, which is saved to the preferences, so it is Serializable.
 *
 * The constructor fills the addresses on the OpenAPI host with host:port + default path; the
 * getAPIInfo reply (GetAPIInfoModel) then overwrites most of them. Absolute addresses on other
 * hosts (login, logout, validate token, help, download, agreement, document conversion, accredit,
 * id card) stay null until that reply.
 */
public class UrlInfoBean implements Serializable {
    /**
     * Kept at 1L so a copy saved by this class can still be read after fields are added; changing
     * it makes copies saved earlier fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    // 绝对地址, only from the getAPIInfo reply
    public String urlDownload;
    public String urlAgreement;
    public String urlLogin;
    public String urlLogout;
    public String urlHelp;
    /**
     * Read by ValidateTokenHandler, which posts with request type 108.
     */
    public String urlValidateToken;
    public String urlConvertDoc;
    public String urlConvertDocNoOss;
    public String urlAddApplyAccredit;
    public String urlAccreditResult;
    public String urlAnalysisIDCard;

    // host:port + path
    public String urlCheckCode;
    public String urlCompressSeal;
    public String urlSaveApp;
    public String urlSendRegEmail;
    public String urlGetEmailCheckStatus;
    public String urlUpdatePasswd;
    public String urlUpdateSignPwdUrl;
    public String urlGetOssToken;
    public String urlUpdateUserInfo;
    public String urlSaveFile;
    /**
     * Read by AddDraftByOssHandler, which sends only docName and ossKey.
     */
    public String urlSaveFileByOss;
    public String urlGetSelfUserInfo;
    public String urlGetTaUserInfo;
    /**
     * Read by AddDocReceiverHandler.
     */
    public String urlSaveReceiverInfo;
    public String urlGetZipSealInfo;
    public String urlSaveAccountSeal;
    public String urlSendCodeEmail;
    public String urlGetPdfPage;
    public String urlCheckSignPasswd;
    /**
     * Read by SignDocumentHandler.
     */
    public String urlSign;
    /**
     * Read by SendSignOkEmailHandler.
     */
    public String urlSendEmail;
    /**
     * Read by GetCheckCodeByMobileHandler.
     */
    public String urlSendCodeMobile;
    public String urlGetUnReadDocs;
    public String urlGetTypeDocList;
    public String urlDeleteDoc;
    public String urlUpdateDefaultSeal;
    public String urlUpdateSignPwd;
    public String urlDeleteSeal;
    public String urlUpdateDocInfo;
    public String urlDeleteReceiverInfo;
    /**
     * Read by AutoCreateTempSealHandler.
     */
    public String urlAutoCreateTempSeal;
    public String urlGetSealList;
    public String urlSaveSignLog;
    public String urlCreateAccount;
    public String urlGetTemplateInfo;
    public String urlSaveTemplatePdf;
    public String urlAddFeedback;
    public String urlSetAlert;
    public String urlTrustSign;
    public String urlAddOrders;
    public String urlLLAsynchNotify;
    public String urlValidateQuestion;
    public String urlCheckPrice;
    public String urlDocDownLoad;
    public String urlFileSave;
    public String urlFileGet;

    // getAPIInfo never sends these: only the defaults below
    public String urlGetFaceSolution;
    public String urlGetTemplatePage;
    public String urlJunYuFaceAllCompare;
    public String urlJunYuFaceCompare;
    public String urlJunYuFaceOcr;
    public String urlYituFaceCompare;
    public String urlYituFaceOcr;
    public String urlOcr;
    public String urlEswOcrDataStore;
    public String urlGetSecurityToken;
    public String techAddImgMergeSealUrl;

    /**
     * hostIp and hostPort are joined exactly as given, with no check or trimming, so a null
     * argument becomes the text "null" in every address.
     */
    public UrlInfoBean(String hostIp, String hostPort) {
        String urlHead = "http://" + hostIp + ":" + hostPort;

        urlCheckCode = urlHead + "/openapi/rest/email/validate";
        urlCompressSeal = urlHead + "/openapi/rest/seal/compressSeal";
        // Unlike its neighbours, this path sits under /esign/ instead of /openapi/.
        urlSaveApp = urlHead + "/esign/rest/appequip!saveAppequip";
        urlSendRegEmail = urlHead + "/openapi/rest/email/regist";
        urlGetEmailCheckStatus = urlHead + "/openapi/rest/email/status";
        urlUpdatePasswd = urlHead + "/openapi/rest/account/savepwd";
        urlUpdateSignPwdUrl = urlHead + "/openapi/rest/account/savepwd/entSign";
        urlGetOssToken = urlHead + "/openapi/rest/oss/token";
        urlUpdateUserInfo = urlHead + "/openapi/rest/account/update";
        urlSaveFile = urlHead + "/openapi/rest/doc/add";
        urlSaveFileByOss = urlHead + "/openapi/rest/doc/addByOss";
        urlGetSelfUserInfo = urlHead + "/openapi/rest/account/info";
        urlGetTaUserInfo = urlHead + "/openapi/rest/account/otherinfo";
        urlSaveReceiverInfo = urlHead + "/openapi/rest/doc/addReceiver";
        // Holds the same path as urlCompressSeal until the getAPIInfo reply sets them.
        urlGetZipSealInfo = urlHead + "/openapi/rest/seal/compressSeal";
        urlSaveAccountSeal = urlHead + "/openapi/rest/seal/addSeal";
        urlSendCodeEmail = urlHead + "/openapi/rest/email/regist/code";
        urlGetPdfPage = urlHead + "/openapi/rest/doc/image";
        urlCheckSignPasswd = urlHead + "/openapi/rest/account/validatepwd";
        urlSign = urlHead + "/openapi/rest/countersign/signPdf";
        urlSendEmail = urlHead + "/openapi/rest/doc/sendDocEmail";
        urlSendCodeMobile = urlHead + "/openapi/rest/mobile/random";
        urlGetUnReadDocs = urlHead + "/openapi/rest/doc/unreadcount";
        urlGetTypeDocList = urlHead + "/openapi/rest/doc/find";
        urlDeleteDoc = urlHead + "/openapi/rest/doc/deleteDoc";
        urlUpdateDefaultSeal = urlHead + "/openapi/rest/seal/saveDefaultSeal";
        // Holds the same path as urlUpdateSignPwdUrl until the getAPIInfo reply sets them.
        urlUpdateSignPwd = urlHead + "/openapi/rest/account/savepwd/entSign";
        urlDeleteSeal = urlHead + "/openapi/rest/seal/deleteSeal";
        urlUpdateDocInfo = urlHead + "/openapi/rest/doc/updateDoc";
        urlDeleteReceiverInfo = urlHead + "/openapi/rest/doc/deleteReceiver";
        urlAutoCreateTempSeal = urlHead + "/openapi/rest/seal/addTemplate";
        urlGetSealList = urlHead + "/openapi/rest/seal/findByCert";
        urlSaveSignLog = urlHead + "/openapi/rest/countersign/save";
        urlCreateAccount = urlHead + "/openapi/rest/account/add";
        urlGetTemplateInfo = urlHead + "/openapi/rest/template/info";
        urlSaveTemplatePdf = urlHead + "/openapi/rest/template/savepdf";
        urlAddFeedback = urlHead + "/openapi/rest/feedback/add";
        urlSetAlert = urlHead + "/openapi/rest/alert/set";
        urlTrustSign = urlHead + "/openapi/rest/mobile/trustsign";
        urlAddOrders = urlHead + "/openapi/rest/orders/add";
        urlLLAsynchNotify = urlHead + "/openapi/rest/payNotify/llAsynchNotify";
        urlValidateQuestion = urlHead + "/openapi/rest/account/validateQuestion";
        urlCheckPrice = urlHead + "/openapi/rest/account/validateprice";
        urlDocDownLoad = urlHead + "/openapi/rest/doc/downurl";
        urlFileSave = urlHead + "/openapi/rest/file/save";
        urlFileGet = urlHead + "/openapi/rest/file/get";

        urlGetFaceSolution = urlHead + "/openapi/rest/face/solution";
        urlGetTemplatePage = urlHead + "/openapi/rest/template/find";
        urlJunYuFaceAllCompare = urlHead + "/openapi/rest/face/junyu/allCompare";
        urlJunYuFaceCompare = urlHead + "/openapi/rest/face/junyu/compare";
        urlJunYuFaceOcr = urlHead + "/openapi/rest/face/junyu/ocr";
        urlYituFaceCompare = urlHead + "/openapi/rest/face/yitu/compare";
        urlYituFaceOcr = urlHead + "/openapi/rest/face/yitu/ocr";
        urlOcr = urlHead + "/openapi/rest/face/ocr";
        urlEswOcrDataStore = urlHead + "/openapi/rest/face/ocrData";
        urlGetSecurityToken = urlHead + "/openapi/rest/face/securityToken";
        techAddImgMergeSealUrl = urlHead + "/openapi/rest/seal/mergeSeal";
    }
}
