/*
 * Holds the constants shared across the SDK: Intent extra keys, shared-preference keys, request
 * codes, server error codes and response field names, and the status and type codes for
 * authentication, seals, documents, signing, email setup, login and pen colors. Every member is a
 * public static final String or int, and nothing checks for clashes. Some values repeat:
 * DOCUMENT_ID and INTENT_DOC_ID are both "doc_id", and several int groups reuse 1 to 3. A value
 * therefore only has meaning inside its own group.
 */
package cn.talreno.esign.sdk;

/*
 * 系统常量定义类
 */
public class Contants {
    /*
     * 认证类型
     */

    public static final String AUTH_TYPE_MOBILE_CHECK = "1";//手机验证码
    /**
     * Auth type codes are the strings "1" to "4", so compare them with equals, not ==.
     */
    public static final String AUTH_TYPE_MOBILE_MSG_AUTH = "2";//消息验证
    public static final String AUTH_TYPE_EMAIL_PWD = "3";//邮箱注册
    public static final String AUTH_TYPE_MOBILE_PWD = "4";//手机注册


    /**
     * Intent key 系统统一KEY的定义
     */
    public static final String REG_CHECK_CODE = "check_code";
    //	用户
    public static final String USER_NAME = "user_name";
    /**
     * Intent extra keys. They must be unique within one Intent, or a later put replaces an earlier
     * value.
     */
    public static final String DOCUMENT_NAME = "doc_name";
    /**
     * Same string as INTENT_DOC_ID, so an extra written with either constant can be read with the
     * other.
     */
    public static final String DOCUMENT_ID = "doc_id";
    public static final String DOCUMENT_TYPE = "doc_type";
    public static final String DOCUMENT_TIME_STRING = "doc_time_string";
    public static final String DOCUMENT_TIME = "doc_time";
    public static final String USER_EMAIL = "user_email";
    public static final String DOCUMENT_FIRST_PAGE_IMG_PATH = "doc_first_page_path";
    public static final String DOCUMENT_IMAGE_FILE_REVIEW = "image_file_review";
    public static final String DOCUMENT_IMAGE_URLS_REVIEW = "image_file_url_review";
    public static final String DOCUMENT_IMAGE_URL = "image_file_url";
    public static final String DOCUMENT_FILE = "doc_file";//DocumentBean 保存
    public static final String DOCUMENT_ALL = "doc_all_info";
    public static final String DOCUMENT_PHONE = "doc_phone";
    public static final String DOCUMENT_SENDER = "doc_sender";
    public static final String DOCUMENT_READ_ONLY = "doc_read_only";// 是否只读
    public static final String DOCUMENT_SIGNER_LIST = "doc_signer_list";//签署者List(String)
    public static final String DOCUMENT_RECIPIENTS = "doc_recipients";//收件人
    public static final String DOCUMENT_MARK_READ = "doc_mark_read";// 是否标记已读
    public static final String DOCUMENT_OSS_KEY = "doc_osskey";
    public static final String PASSWD_TYPE = "passwd_type";
    //头像 文件的OSS 的fid
    public static final String USER_LOGO_OSS_KEY = "logo";


    /**
     * Two int password kinds, 0 and 1.
     */
    public static final int LOGIN_PWD = 0;
    public static final int SIGN_PWD = 1;


    /*
     * sharePrefence常量的定义
     */
    public static final String TOKEN = "token";
    /**
     * The values drop the trailing underscore that the constant names carry.
     */
    public static final String SEALID = "sealId";
    public static final String DOC_TYPE_WAIT_FOR_ME_ = "doc_type_wait_for_me";
    public static final String DOC_TYPE_WAIT_FOR_TA_ = "doc_type_wait_for_ta";
    public static final String DOC_TYPE_COMPLETE_ = "doc_type_complete";
    public static final String DOC_TYPE_DARFT_ = "doc_type_darft";
    public static final String DOC_TYPE_CLOUD_ = "doc_type_cloud";


    /**
     * Intent Requrest CODE 跳转REQUST CODE 定义
     */
    public static final int REQUEST_CAMERA_SETHEAD_CODE = 118;
    /**
     * Together with the other request codes these cover 111 to 119, each used once. A new code
     * must avoid this range to keep onActivityResult branches apart.
     */
    public static final int REQUEST_CAMERA_SIGN = 115;
    public static final int REQUEST_OPEN_FILE_EXPLORE = 114;
    public static final int REQUEST_HAND_SIGN = 113;//选择手写笔迹
    public static final int REQUEST_CODE_CREATE_HAND_SIGN = 116;//编写笔迹
    public static final int REQUEST_IMAGE_SETHEAD_CODE = 117;
    public static final int REQUEST_SETHEAD_FINISH_CODE = 119;
    /**********
     * 访问的URL的状态码 ERR_CODE 0 为正常 其他均为异常
     *********/
    public static final int ERR_CODE_0 = 0;// 正常
    /**
     * Server status codes, where only 0 means success.
     */
    public static final int ERR_CODE_2 = 2;// 短信次数超限制
    public static final int ERR_CODE_3 = 3;// 没有此类型验证码
    public static final int ERR_CODE_4 = 4;// 用户已存在
    public static final int ERR_CODE_5 = 5;//验证码错误
    public static final int ERR_CODE_6 = 6;//错误次数超过限制
    //权限验证
    public static final int ERR_USER_NO_EXIST = 1007;
    public static final int ERR_TOKEN_INVALID = 1030;
    public static final int ERR_TOKEN_NULL = 5001;
    public static final int ERR_TOKEN_NO_EXIST = 5004;

    public static final int ERR_DEVICE_ID_INVALID = 2022;

    /**
     * Key under which the error message text is passed.
     */
    public static final String ERR_SHOW = "errShow";// 错误提示信息
    /*********
     * 通用请求返回状态字
     **************/
    public static final String CODE = "code";
    /**
     * Field names read from the server's common response.
     */
    public static final String ERROR = "error";
    public static final String MSG = "msg";
    public static final String ERR_CODE = "errCode";
    // 账号是否认证
    public static final String REAL_AUTH_UNAPPLY = "1"; //未申请
    public static final String REAL_AUTH_UNTREATED = "2"; //已申请未处理
    public static final String REAL_AUTH_REFUSE = "3"; //申请未通过
    public static final String REAL_AUTH_UNPASSED_WAIT_PAY = "4"; //未付款待审核
    public static final String REAL_AUTH_UNPASSED_PAYED = "5"; //已付款待审核
    public static final String REAL_AUTH_HALF_UNAPPLY = "8"; //半认证未申请
    public static final String REAL_AUTH_PASSED = "9"; //申请已通过
    /**
     * Each half-auth state from 12 to 15 equals its full-auth counterpart plus 10, for example 2 +
     * 10 = 12. The half-auth "not applied" state is 8 instead.
     */
    public static final String REAL_AUTH_HALF_UNTREATED = "12"; //半认证申请未处理
    public static final String REAL_AUTH_HALF_REFUSE = "13"; //半认证申请未通过
    public static final String REAL_AUTH_HALF_UNPASSED_WAIT_PAY = "14"; //半认证未付款待审核
    public static final String REAL_AUTH_HALF_UNPASSED_PAYED = "15"; //半认证已付款待审核


    /**
     * UMENG
     */
    public static final String UMENG_EVENT_ID_FORGET_PASSWORD = "ForgetPassword";
    public static final String UMENG_EVENT_ID_REG_CHECK_CODE = "RegCheckCode";
    public static final String UMENG_EVENT_ID_REG_SET_LOGIN_PASSWORD = "RegSetPassword";
    public static final String UMENG_EVENT_ID_REG_SET_EMAIL = "RegSetEmail";

    /**
     * 0x10001 is 65537, well above the other int error codes, so it cannot collide with them.
     */
    public static final int ERR_DOCUMENT_NO_RESPONSE = 0x10001;           // 文档不存在


    /**
     * 网络相关定义
     **/
    public static final String HTTP = "http";
    /**
     * Lower-case scheme names.
     */
    public static final String HTTPS = "https";


    /**
     * 印章类型定义
     */
    public static final String SEAL_TYPE_HAND = "0";//手写印章
    /**
     * Seal source types, as the strings "0" to "3".
     */
    public static final String SEAL_TYPE_DEFAULT = "1";//默认印章
    public static final String SEAL_TYPE_TEMPLATE = "2";//模板印章
    public static final String SEAL_TYPE_HISTORY = "3";//历史印章
    /**
     * Int flag, either 0 or 1, that marks whether a seal is the default.
     */
    public static final int UN_DEFAULT_SEAL_FLAG = 0;//不定义为默认印章
    public static final int DEFAULT_SEAL_FLAG = 1;//定义为默认印章
    /* 从签名流程点击后知道是公章 财务章 还是法人章**/
    public static final int SEAL_TYPE_ORG = 1;
    public static final int SEAL_TYPE_LEGAL = 2;
    public static final int SEAL_TYPE_PERSON = 3;


    /**
     * Int document types 1 to 5. The matching string keys DOC_TYPE_*_ above use different values.
     */
    public static final int DOC_TYPE_DARFT = 1;//草稿
    public static final int DOC_TYPE_COMPLETE = 2;//已完成
    public static final int DOC_TYPE_CLOUD = 3;//文件云
    public static final int DOC_TYPE_WAIT_FOR_ME = 4;//待我签
    public static final int DOC_TYPE_WAIT_FOR_TA = 5;//待他人签


    /**
     * Sign states: 1 signed, 2 waiting, 3 refused.
     */
    public static final int SIGN_PASS = 1;//已签署
    public static final int SIGN_REFUSE = 3;//签名拒绝
    public static final int SIGN_WAIT = 2;//等待签署
    /**
     * SIGN_CREATE_* reuse the values 1 to 3 of the sign states. Only compare them with members of
     * the same group.
     */
    public static final int SIGN_CREATE_PIC = 2;//签名图片
    public static final int SIGN_CREATE_TEMPLETE = 1;//签名模板
    public static final int SIGN_CREATE_HAND = 3;//签名手写笔记

    /**
     * Email setup states 1 to 4.
     */
    public static final int SET_EMAIL_STATUS_NOT_SENT = 1;//没有发送设置邮箱邮件
    public static final int SET_EMAIL_STATUS_SENT = 2;//发送设置邮箱邮件
    public static final int SET_EMAIL_STATUS_NOT_PASSWORD = 3;//未设置密码  (手机注册)
    public static final int SET_EMAIL_STATUS_AUTHENTICATED = 4;//认证通过   (邮箱注册)

    /**
     * Login types as strings, "0" and "3".
     */
    public static final String LOGIN_TYPE_USERNAME_PASSWORD = "0";//用户名+密码
    public static final String LOGIN_TYPE_MOBILE_CHECK = "3";//手机验证码

    /*应用签署启动方式intent参数 */
    public static final String INTENT_PAGE_NUM = "page_number";
    public static final String INTENT_DOC_ID = "doc_id";
    public static final String INTENT_HAND_SIGN_FILE_PATH = "hand_sign_file_path";
    public static final String INTENT_DOC_TYPE = "i_doc_type";
    public static final String INTENT_SEAL_IMG_ID = "seal_img_id";
    public static final String INTENT_FILE_PATH = "file_path";
    public static final String INTENT_SIGN_EMAIL = "sign_email";
    public static final String INTENT_SIGN_POSITION = "sign_position";
    public static final String INTENT_IS_SEND_MSG = "is_send_msg";
    /**
     * Keys for the seal image position.
     */
    public static final String INTENT_SEAL_IMG_X = "seal_img_x";
    public static final String INTENT_SEAL_IMG_Y = "seal_img_y";
    public static final String INTENT_WEEK_TIME_PICKER_TIME = "time";
    public static final String INTENT_WEEK_TIME_PICKER_WEEK = "week";

    /**
     * Request codes 111 and 112, inside the same 111 to 119 range as the other request codes.
     */
    public static final int REQUEST_CODE_ADD_RECEIVER = 111;  // 文档收件人
    public static final int REQUEST_CODE_DOCUMENT_REVIEW = 112;  // 文档预览


    /*画笔颜色名称*/
    public static final int PENCOLOR_RED = 1;// 红
    /**
     * Pen colors are the ints 1 to 3.
     */
    public static final int PENCOLOR_BLUE = 2;// 蓝
    public static final int PENCOLOR_BLACK = 3;// 黑
}
