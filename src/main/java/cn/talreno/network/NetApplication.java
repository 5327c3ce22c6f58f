/*
 * Keeps process-wide network and session state for the SDK in one Application instance: server
 * host and port, cookie, session id, token, signing settings and project credentials, each read
 * and written through plain getters and setters. The shared instance is stored in onCreate when
 * Android starts the application, or is created lazily by getInstance if none exists yet. The
 * device id comes from DeviceUuidFactory, and getDeviceUuid falls back to a SHA-1 of the network
 * cards' MAC addresses when no id is set. The class also creates folders on external storage for
 * downloads and the config file, and applies a saved locale at startup.
 */
package cn.talreno.network;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Environment;
import android.preference.PreferenceManager;

import cn.talreno.network.bean.UrlInfoBean;
import cn.talreno.network.enums.Sign.EnumAlgorithm;
import cn.talreno.network.enums.Sign.EnumSignModel;
import cn.talreno.network.util.DeviceUuidFactory;
import cn.talreno.network.util.Hash;
import cn.talreno.network.util.MyLog;
import cn.talreno.network.util.androidCommonMaster.StringUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.security.NoSuchAlgorithmException;
import java.util.Enumeration;
import java.util.Locale;

public class NetApplication extends Application {

    /**
     * Shared instance returned by getInstance and getAppContext; onCreate overwrites it with the
     * object Android creates.
     */
    protected static NetApplication instance;
    protected boolean mIsLogin = false;
    protected String mCookie;
    protected String mSessionId;
    protected boolean mConnectFlag = false;
    /**
     * Host and port that getFullUrl uses to expand relative paths; setHostIp and setHostPort
     * replace them.
     */
    protected String mHostIp = "api.example";
    protected int mHostPort = 80;
    protected String mOssBucket = "example-oss-release";
    private UrlInfoBean mAllUrlInfo;
    /**
     * Signing settings exposed through getmSignModel, getmAlgorithm and getmSignSecret; the secret
     * starts empty until setmSignSecret is called.
     */
    private EnumSignModel mSignModel = EnumSignModel.package1;
    private EnumAlgorithm mAlgorithm = EnumAlgorithm.hmacSha256;
    private String mSignSecret = "";
    String urlGetApiInfo = "http://monitor.example/tgmonitor/rest/app!getAPIInfo";
    String urlGetInterfaceVersion = "http://monitor.example/tgmonitor/version/getInterfaceVersion";
    String project_id = "";
    String project_secret = "";
    String http_type = "https";
    /**
     * Set only through setMacId, which also writes it to the default shared preferences under the
     * key MAC_ID.
     */
    String mMacId = null;
    String mMacKey = null;
    protected String mMacCreateAt = null;
    //当前唯一设备号
    private String mDeviceUuid = null;
    //所有网卡mac地址的hash
    private String mMacCPUHash = null;

    /**
     * setToken ignores null or empty input, so within this class only Clear can reset this to
     * null.
     */
    private String mToken;
    private String mTokenMD5;

	private NetApplication() {
    }

    /**
     * Returns the shared instance as a Context, or null if neither onCreate nor getInstance has
     * stored one yet.
     */
    public static Context getAppContext() {
        return instance;
    }

    public static Resources getAppResources() {
        return instance == null ? null : instance.getResources();
    }

    public static NetApplication getInstance() {
        if (instance == null) {
            instance = new NetApplication();
        }
        return instance;
    }

    /**
     * Works like getInstance(), but every call re-reads the device id from DeviceUuidFactory using
     * the given context, replacing the previous id unless the factory throws.
     */
    public static NetApplication getInstance(Context context) {
        if (instance == null) {
            instance = new NetApplication();
        }
        //每次调用都重新初始化设备号
        instance.initDeviceUuid(context);
        return instance;
    }

    /**
     * Computes the hash once and caches it: the hex form of each interface's hardware address is
     * appended, followed by a dash, and the joined string is passed to Hash.SHA1. If one of the
     * caught exceptions occurs, the cache stays null and null is returned, so the next call tries
     * again.
     */
    private String getMacCPUHash() {
        String macString = "";
        if (mMacCPUHash == null) {
            //如果未获取再进行获取
            try {
                //遍历计算所有网卡的mac地址的hash
                Enumeration ens = NetworkInterface.getNetworkInterfaces();
                while (ens.hasMoreElements()) {
                    NetworkInterface ni = (NetworkInterface) ens.nextElement();
                    byte[] bmac = ni.getHardwareAddress();
                    // Interfaces with no hardware address, such as loopback, return null and are
                    // skipped.
                    if (bmac != null) {
                        macString += getMacString(bmac);
                        macString += "-";
                    }
                }
                mMacCPUHash = Hash.SHA1(macString);
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (SocketException e) {
                e.printStackTrace();
            }
        }
        return mMacCPUHash;
    }
    /**
     * 根据byte的mac，返回不带分隔符的十六进制字符串
     *
     * @param bmac
     * @return
     */
    private String getMacString(byte[] bmac) {
        String newMac = "";
        if (bmac != null) {
            for (int i = 0; i < bmac.length; i++) {
                // Maps a negative signed byte into 0..255, so -1 becomes 255 and gives "ff"
                // instead of a sign-extended int's hex.
                int temp = bmac[i] < 0 ? bmac[i] + 256 : bmac[i];
                // No zero padding: byte 10 gives "a" and byte 255 gives "ff", so each byte adds
                // one or two characters.
                newMac += Integer.toHexString(temp);
            }
        }
        return newMac;
    }

    /**
     * Cached base folder path, set on the first getDirectoryBase call.
     */
    private String mDirBase = null;

    public static int getVersionCode(Context cntxt) {
        // Returns -1 for a null context or for any failure while looking up the package info.
        if (cntxt == null) return -1;
        int versionCode = -1;
        try {
            versionCode = cntxt.getPackageManager().
                    getPackageInfo(cntxt.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    public void Clear() {
        // Resets only the token, its MD5 form and the OSS bucket; the cookie, session id and login
        // flag are left as they were.
        mToken = null;
        mTokenMD5 = null;
        mOssBucket = null;
    }

    /**
     * 创建目录.
     *
     */
    boolean MakeFolderExists(String dir) {
        File file = new File(dir);
        if (!file.exists()) {
            // mkdirs also creates missing parent folders; an existing path counts as success even
            // when it is a plain file.
            if (file.mkdirs()) return true;
            else return false;
        } else return true;
    }

    public UrlInfoBean getAllUrlInfo() {
        return mAllUrlInfo;
    }

    public String getCookie() {
        return mCookie;
    }

    public String getDeviceUuid() {
        // Falls back to the MAC hash when initDeviceUuid has not set an id; the result can still
        // be null if hashing failed.
        if (StringUtils.isEmpty(mDeviceUuid)) {
            this.mDeviceUuid = getMacCPUHash();
        }
        return mDeviceUuid;
    }

    /**
     * 返回SDK根目录.
     */
    public String getDirectoryBase () {
        if (mDirBase == null) {
            // The path is built once from the external storage root and cached; later calls reuse
            // it even if creating the folder failed, because the result of MakeFolderExists is not
            // checked.
            mDirBase = Environment.getExternalStorageDirectory() + "/tseal/";
            MakeFolderExists(mDirBase);
        }
        return mDirBase;
    }

    private String mDirPhotoString;

    /**
     * 返回下载pdf的保存路径.
     *
     */
    public String getDirectoryDownPdf(String fileName) {
        // Download folder under the base directory, created and cached on the first call.
        if (mDirPhotoString == null) {
            mDirPhotoString = getDirectoryBase() + "download/";
            MakeFolderExists(mDirPhotoString);
        }
        // For example, fileName "contract" gives the base path + "download/contract.pdf"; the name
        // is used exactly as given.
        return mDirPhotoString + fileName + ".pdf";
    }

    public String getDirectoryUSB() {
        String tpath = "/mnt/usb_storage/USB_DISK0";
        return tpath;
    }

    public String getFullUrl(String url) {
        if ((url.startsWith("http:")) || (url.startsWith("https:"))) {
            return url;
        } else {
            return "http://" + getHostIp() + ":" + getHostPort() + url;
        }
    }

    public String getHostIp() {
        return mHostIp;
    }

    public int getHostPort() {
        return mHostPort;
    }

    public String getHttpType() {
        return http_type;
    }

    /**
     * 返回配置文件路径
     *
     * @return
     */
    public String getIniFile() {
        return getDirectoryBase() + "tseal.txt";
    }

    public String getMacCreateAt() {
        return mMacCreateAt;
    }

    public String getOssBucket() {
        return mOssBucket;
    }

    public String getProjectId() {
        return this.project_id;
    }

    public String getProjectSecret() {
        return this.project_secret;
    }

    public String getSessionId() {
        return mSessionId;
    }

    public String getToken() {
        return mToken;
    }

    public String getTokenMD5() {
        return mTokenMD5;
    }

    public String getUrlGetApiInfo() {
        return urlGetApiInfo;
    }

    public String getUrlGetInterfaceVersion() {
        return urlGetInterfaceVersion;
    }

    public EnumAlgorithm getmAlgorithm() {
        return mAlgorithm;
    }

    public EnumSignModel getmSignModel() {
        return mSignModel;
    }

    public String getmSignSecret() {
        return mSignSecret;
    }

    public void initDeviceUuid(Context cntxt) {
        // If the factory throws, the error is logged and the previous id is kept.
        try {
            DeviceUuidFactory factory = new DeviceUuidFactory(cntxt);
            mDeviceUuid = factory.getUuid().toString();
        } catch (Exception e) {
            MyLog.e(NetApplication.class.getSimpleName(), "初始化设备id", e);
        }
    }

    public boolean isConnected() {
        return mConnectFlag;
    }

    public boolean isLogin() {
        return mIsLogin;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Stored before the locale step, so getInstance and getAppContext return the
        // framework-created object even when no language is saved.
        instance = this;

		//增加多语言支持
        SharedPreferences prefer = PreferenceManager.getDefaultSharedPreferences(this);
        String lang = prefer.getString("set_locale", "");
        // An empty or missing "set_locale" preference leaves the system locale unchanged.
        if (lang == null || lang.equals("")) return;

        Locale locale;
        // Order matters: "zh-TW" is checked before the general "zh" prefix, so "zh-HK" falls to
        // Locale.CHINA. Any value starting with "bn" maps to bn-IN. Other hyphenated tags keep
        // only the language, so "en-US" becomes "en", and plain codes are used as given.
        if (lang.equals("zh-TW")) locale = Locale.TRADITIONAL_CHINESE;
        else if (lang.startsWith("zh")) locale = Locale.CHINA;
        else if (lang.equals("pt-BR")) locale = new Locale("pt", "BR");
        else if (lang.equals("bn-IN") || lang.startsWith("bn")) locale = new Locale("bn", "IN");
        else if (lang.contains("-")) {
            int index = lang.indexOf('-');
            locale = new Locale(lang.substring(0, index));
        }
        else
            locale = new Locale(lang);

        // Changes the JVM default locale as well as the resources configuration below, so
        // Locale-dependent formatting follows the saved language too.
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config,
                getBaseContext().getResources().getDisplayMetrics());
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    public void setAllUrlInfo(UrlInfoBean allUrlInfo) {
        this.mAllUrlInfo = allUrlInfo;
    }

    public void setConnectFlag(boolean connectFlag) {
        mConnectFlag = connectFlag;
    }

    public void setCookie(String mCookie) {
        this.mCookie = mCookie;
    }

    public void setHostIp(String ip) {
        this.mHostIp = ip;
        MyLog.e("TAG", "设置IP地址为:" + ip);
    }

    public void setHostPort(int port) {
        this.mHostPort = port;
        MyLog.e("TAG", "设置连接端口:" + port);
    }

    public void setHttpType(String type) {
        this.http_type = type;
    }

    public void setIsLogin(boolean isLogin) {
        mIsLogin = isLogin;
    }

    public void setMacCreateAt(String macCreateAt) {
        this.mMacCreateAt = macCreateAt;
    }

    public void setMacId(String id) {
        this.mMacId = id;
        // commit writes the preference synchronously, so the id is on disk before this method
        // returns.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("MAC_ID", mMacId);
        editor.commit();
    }

    public void setOssBucketName(String bucket) {
        mOssBucket = bucket;
    }

    public void setProjectId(String id) {
        this.project_id = id;
    }

    public void setProjectSecret(String secret) {
        this.project_secret = secret;
    }

    public void setSessionId(String mSessionId) {
        this.mSessionId = mSessionId;
    }

    public void setToken(String mToken) {
        // Null or empty tokens are ignored, so the current token is kept.
        if (mToken != null && mToken.length() > 0)
            this.mToken = mToken;
    }

    public void setTokenMD5(String mTokenMD5) {
        this.mTokenMD5 = mTokenMD5;
    }

    public void setUrlGetApiInfo(String url) {
        this.urlGetApiInfo = url;
    }

    public void setUrlGetInterfaceVersion(String url) {
        this.urlGetInterfaceVersion = url;
    }

    public void setmAlgorithm(EnumAlgorithm algorithm) {
        this.mAlgorithm = algorithm;
    }

    public void setmSignModel(EnumSignModel signModel) {
        this.mSignModel = signModel;
    }

    public void setmSignSecret(String signSecret) {
        this.mSignSecret = signSecret;
    }
}
