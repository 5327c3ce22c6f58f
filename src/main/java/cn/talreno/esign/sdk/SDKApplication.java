/*
 * Holds the SDK's shared session and configuration in one lazily built singleton: token, code,
 * user, app, custom settings and the OSS bucket, and pushes changes to NetApplication so the
 * network layer uses the same values. getInstance builds the object, runs onCreate, then restores
 * user, app and custom beans from preferences; each setter saves its bean back. OSS requests are
 * signed by the static token generator, which asks the network layer to sign, and all upload and
 * download helpers share the static mBucket. It also reads device facts (ANDROID_ID, Wi-Fi SSIDs,
 * OS string), stores two preference values, and sends sign results to the listener held in
 * TESeal's ProcessData.
 */
package cn.talreno.esign.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.trinea.android.common.util.DigestUtils;
import cn.trinea.android.common.util.FileUtils;
import cn.trinea.android.common.util.StringUtils;
import cn.talreno.esign.sdk.bean.AppInfoBean;
import cn.talreno.esign.sdk.bean.CustomBean;
import cn.talreno.esign.sdk.bean.UserBean;
import cn.talreno.esign.sdk.util.TgPictureUtil;
import cn.talreno.network.NetApplication;
import cn.talreno.network.TESealNetwork;

import com.aliyun.mbaas.oss.OSSClient;
import com.aliyun.mbaas.oss.callback.GetFileCallback;
import com.aliyun.mbaas.oss.callback.SaveCallback;
import com.aliyun.mbaas.oss.model.AccessControlList;
import com.aliyun.mbaas.oss.model.OSSException;
import com.aliyun.mbaas.oss.model.TokenGenerator;
import com.aliyun.mbaas.oss.storage.OSSBucket;
import com.aliyun.mbaas.oss.storage.OSSData;
import com.aliyun.mbaas.oss.storage.OSSFile;
import com.aliyun.mbaas.oss.util.OSSLog;

import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：管理SDK的应用层数据
 */
public class SDKApplication extends CacheManApplication {
	/**
	 * Session token; it is only replaced by a non-empty value in setToken and reset to "" by
	 * clearTokenAndCode.
	 */
	private  String token;
	private  String code;
	private UserBean mUserinfo;
	private AppInfoBean mAppInfo = new AppInfoBean();
	private CustomBean mCustomInfo = new CustomBean();
	/**
	 * Default OSS endpoint and bucket; setOssHost and setOssBucketName replace them and rebuild or
	 * update mBucket.
	 */
	String mOssHost = "oss-cn-hangzhou.aliyuncs.com";
	String mOssBucketName = "esign-oss-release";
	private String mMacAddress;
	private String mOS;
	/**
	 * One reused toast, so repeated midToast calls replace the shown text instead of stacking
	 * toasts.
	 */
	private Toast mToast = null;


	private static SDKApplication instance;

	private Random random = new Random();

	/**
	 * Static so the static OSS helpers can use it; it stays null until the first SDKApplication is
	 * built, when initOSS calls setBucket.
	 */
	static private OSSBucket mBucket;

	public static Map<String, Long> map;


	static {
		// OSS signing is delegated: the string to sign is built here and signed synchronously by
		// the network layer, so each OSS request blocks its worker thread on that call.
		OSSClient.setGlobalDefaultTokenGenerator(new TokenGenerator() {
			@Override
			public String generateToken(String httpMethod, String md5, String type, String date,
										String ossHeaders, String resource) {
				// Fields are joined by newlines, but ossHeaders and resource are joined directly,
				// so ossHeaders is expected to end with its own newline when present.
				String content = httpMethod + "\n" + md5 + "\n" + type + "\n" + date + "\n"
						+ ossHeaders + resource;
				return TESealNetwork.getOSSTokenSync(content);
			}
		});
	}

	private SDKApplication(){
		initOSS();
	}

	public  String getToken() {
		return  token;
	}

	public  void setToken(String token) {
		// Empty tokens are ignored, so a token can only be cleared through clearTokenAndCode.
		if(!StringUtils.isEmpty(token)){
			this.token = token;
			//如果token不为空，把这个东西也设置到网络层
			NetApplication.getInstance().setToken(token);
		}
	}

	public  void clearTokenAndCode() {
		token = "";
		code  = "";
		NetApplication.getInstance().Clear();//把网络层获取的基础信息也清除
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	/**
	 * Synchronous fetch; on OSSException it returns an empty array rather than null, so callers
	 * test the length.
	 */
	public static  byte[] ossDownOSSData(String ossKey){

		OSSData ossData = new OSSData(mBucket,ossKey);
		byte[] data=new byte[0];
		try {
			data = ossData.get();
		} catch (OSSException e) {
			e.printStackTrace();
		}
		return  data;
	}

	public static void ossDoUploadFile(String fileDesc,String filePath, SaveCallback cb){
		//上传文件
		//用md5作为Object的key
		String md5 = DigestUtils.md5(fileDesc);

		OSSFile ossFile = new OSSFile(mBucket,md5);
		ossFile.setUploadFilePath(filePath, "raw/binary");
		ossFile.uploadInBackground(cb);
		Log.i("SDKApplication","上传文件到OSS ，大小:"+ FileUtils.getFileSize(filePath)+" - "+filePath);
	}

	/*
	 * 下载文件
	 */
	public static void  ossDownFile(String ossKey,GetFileCallback cb){
		OSSFile ossFile = new OSSFile(mBucket,ossKey);
		// Every call without an output path uses the same temp picture file, so a new download
		// replaces the previous one there.
		String filePath = TgPictureUtil.getTSignPicTmpFile().getAbsolutePath();

		ossFile.downloadToInBackground(filePath, cb);

	}

	/*
	 * 下载文件
	 */
	public static void  ossDownFile(String ossKey,String outFilePath,GetFileCallback cb){
		OSSFile ossFile = new OSSFile(mBucket,ossKey);
		ossFile.downloadToInBackground(outFilePath, cb);

	}

	/*
	 * 获取ossKey对应的下载链接
	 */
	public static String ossGetDownUrl(String ossKey){
		OSSData ossData = new OSSData(mBucket,ossKey);
		return ossData.getResourceURL();
	}

	public AppInfoBean getAppInfo() {
		return mAppInfo;
	}

	public void setAppInfo(AppInfoBean appInfo) {
		// A null bean is ignored, which lets getInstance pass a missing preferences read straight
		// in.
		if (appInfo != null ) {
			mAppInfo = appInfo;
			mAppInfo.save2Preferences();
			//把数据设置到网络层
			NetApplication.getInstance().setAllUrlInfo(mAppInfo.getAllUrlInfo());
			Log.i("sdkdebug","mAppInfo.getHostIp()"+mAppInfo.getHostIp());
			Log.i("sdkdebug","mAppInfo.getHostPort()"+mAppInfo.getHostPort());
			NetApplication.getInstance().setHostPort(Integer.valueOf(mAppInfo.getHostPort()));
			NetApplication.getInstance().setHostIp(mAppInfo.getHostIp());
		}
	}

	public String getMd5ForToken(){
		// MD5 of ANDROID_ID followed by the token; the result changes whenever the token changes
		// and is sent to the network layer in setUserinfo.
		return	DigestUtils.md5(getEquipId() +getToken());   //Md5(设备ID+token)
	}

	public String getMd5ForHttp(){
		return DigestUtils.md5(getEquipId());
	}


	public String getEquipId(){
		return Settings.Secure.getString(TESeal.appContext.getContentResolver(),
				Settings.Secure.ANDROID_ID);
	}

	public String getOssHost() {
		return mOssHost;
	}

	public void setOssHost(String ossHost) {
		mOssHost = ossHost;
		// Updates the existing bucket in place, so mBucket must already exist; the constructor's
		// initOSS guarantees that.
		mBucket.setBucketHostId(mOssHost);
	}

	public String getOssBucketName() {
		return mOssBucketName;
	}

	public void setOssBucketName(String ossBucketName) {
		if (!StringUtils.isEmpty(ossBucketName)) {
			Log.d("sdkdebug","ossBucketName="+ossBucketName);
			mOssBucketName = ossBucketName;
			// A new bucket object replaces mBucket, so OSS calls made after this use the new name.
			setBucket();
		}
	}

	/**
	 * Runs from the constructor, so TESeal.appContext must already be set; TESeal.createInstance
	 * sets it before calling getInstance.
	 */
	private void initOSS() {
		//设置bucket名和域名
		OSSClient.setGlobalDefaultACL(AccessControlList.PUBLIC_READ);
		OSSLog.enableLog(false);
		OSSClient.setApplicationContext(TESeal.appContext);

		OSSClient.setGlobalDefaultACL(AccessControlList.PUBLIC_READ);
		OSSClient.setGlobalDefaultHostId(getOssHost());


		setBucket();
	}

	private void setBucket(){
		// New buckets are private while the global default ACL is public-read, so objects in this
		// bucket are read through the bucket's own ACL setting.
		mBucket = new OSSBucket(getOssBucketName());
		mBucket.setBucketHostId(getOssHost());
		mBucket.setBucketACL(AccessControlList.PRIVATE);
	}
	public static SDKApplication getInstance(){
		if(	instance ==null){
			// instance is assigned before setUserinfo runs, so the getInstance calls made inside
			// setUserinfo return this object instead of building another one.
			instance = new SDKApplication();
			instance.onCreate();

			UserBean userinfo = (UserBean)new UserBean().ReadFromPreferences();
			if(userinfo==null){
				userinfo = new UserBean();
			}
			instance.setUserinfo(userinfo);
			//把缓存中的信息设置一下
			NetApplication.getInstance().setAllUrlInfo(instance.mAppInfo.getAllUrlInfo());
			//设置缓存中的appinfo信息
			AppInfoBean appInfoBean = (AppInfoBean)instance.mAppInfo.ReadFromPreferences();
			instance.setAppInfo(appInfoBean);
			//设置缓存中配置信息
			CustomBean customBean = (CustomBean)instance.mCustomInfo.ReadFromPreferences();
			if (customBean != null) {
				instance.setCustomInfo(customBean);
			}
		}
		return instance;
	}

	public UserBean getUserinfo() {
		if(mUserinfo==null){
			mUserinfo = new UserBean();
		}
		return mUserinfo;
	}

	public void setUserinfo(UserBean userinfo) {
		// Both logs call size() on the seal lists, so the bean passed in needs non-null seal
		// lists.
		Log.d("sdkdebug123","setUserinfo   userinfo.getSeals().size()="+userinfo.getSeals().size());
		Log.d("sdkdebug123","setUserinfo   userinfo.getSeals().size()="+userinfo.getPassSeals().size());
		mUserinfo = userinfo;
		mUserinfo.save2Preferences();
		// Copies token, token MD5 and bucket name into the network layer, then reapplies the host
		// and bucket name, which updates or rebuilds mBucket.
		NetApplication.getInstance().setToken(SDKApplication.getInstance().getToken());
		NetApplication.getInstance().setTokenMD5(SDKApplication.getInstance().getMd5ForToken());
		NetApplication.getInstance().setOssBucketName(SDKApplication.getInstance().getOssBucketName());

		SDKApplication.getInstance().setOssHost(getOssHost());
		SDKApplication.getInstance().setOssBucketName(getOssBucketName());
	}

	public void clearToken(){
		NetApplication.getInstance().Clear();
	}

	public String getUsername() {
		return mUserinfo.getUsername();
	}

	/**
	 * 获取app版本号，如果找不到，返回1
	 *
	 * @return app版本号
	 */
	public int getVersionCode() {
		// Stays 1 when the package lookup throws, as the javadoc states.
		int versionCode = 1;
		try {
			PackageManager pm = TESeal.appContext.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(TESeal.appContext.getPackageName(), 0);
			versionCode = pi.versionCode;
		} catch (Exception e) {
			Log.e("VersionInfo", "Exception", e);
		}
		return versionCode;
	}

	public void midToast(String str) {
		if (mToast == null) {
			// Only the first toast is centred with white text; later calls change only the text of
			// that same toast.
			mToast = Toast.makeText(TESeal.appContext, str, Toast.LENGTH_LONG);
			mToast.setGravity(Gravity.CENTER, 0, 0);
			TextView text = (TextView) mToast.getView().findViewById(android.R.id.message);
			text.setTextColor(Color.WHITE);
			mToast.show();
		} else {
			mToast.setText(str);
			mToast.show();
		}
	}

	/** 渠道，即项目ID **/
	public String getChannel() {
		return NetApplication.getInstance().getProjectId();
	}

		public String 	getWifiList() {
			String wifi = "";
			try {
				WifiManager mWifiManager = (WifiManager) TESeal.appContext.getSystemService(Context.WIFI_SERVICE);
				// Returns SSIDs each followed by ";", e.g. networks A and B give "A;B;"; no
				// results or any exception gives "".
				List<ScanResult> mWifiList = mWifiManager.getScanResults();

				for (ScanResult sr : mWifiList) {
					wifi += sr.SSID + ";";
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return wifi;
		}

	public String getMacAddress() {
		return NetApplication.getInstance().getDeviceUuid();
	}

	/** 操作系统及其版本、固件版本 **/
	public String getOS() {
		// Built once and cached; the product name is appended right after the release string with
		// no separator.
		if (mOS == null) {
			mOS = "osType:android"
					+ ",phoneType:" + android.os.Build.MODEL
					+ ",SDKVer:" + android.os.Build.VERSION.SDK
					+ ",osVer:" + android.os.Build.VERSION.RELEASE
					+ android.os.Build.PRODUCT;
		}

		return mOS;
	}

	/*
	 * 把mac地址的每个字节转换成十六进制字符串并拼接
	 */
	private String getMacString(byte mac[]) {
		String str = "";
		// Each byte is made unsigned and written in hex without padding: byte -1 becomes 255 and
		// gives "ff", byte 5 gives "5"; a null array gives "".
		for (int i = 0; mac != null && i < mac.length; ++i) {
			int b = mac[i];
			if (b < 0) {
				b += 256;
			}
			str += Integer.toHexString(b);
		}
		return str;
	}

	/**
	 * 保存上次用户登录名
	 */
	public void saveLastUsername(String username) {
		// commit writes synchronously and returns only after the default preferences file is
		// updated.
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(TESeal.appContext);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("LAST_USER_NAME", username);
		editor.commit();
	}

	/**
	 * 读取上次用户登录名
	 */
	public String readLastUserName() {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(TESeal.appContext);
		// Returns null if no username has been saved yet.
		String username = sharedPreferences.getString("LAST_USER_NAME", null);
		return username;
	}

	/**
	 * 保存是否提示更新对话框的标志
	 */
	public void saveAlertUpdateDialogPreferences(boolean flag) {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(TESeal.appContext);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean("AlertUpdateDialog_Flag", flag);
		editor.commit();
	}

	/**
	 * 读取是否提示更新对话框的标志
	 */
	public boolean readAlertUpdateDialogPreferences() {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(TESeal.appContext);
		// Defaults to false when the flag has never been saved.
		return sharedPreferences.getBoolean("AlertUpdateDialog_Flag", false);
	}

	public CustomBean getCustomeInfo() {
		if (mCustomInfo == null) {
			mCustomInfo = new CustomBean();
		}
		return mCustomInfo;
	}

	public void setCustomInfo(CustomBean customInfo) {
		mCustomInfo = customInfo;
		// The argument must be non-null, since it is saved at once; getInstance checks for null
		// before calling this.
		mCustomInfo.save2Preferences();
	}

	public void loadImg(String ossKey, ImageView view, Activity activity) {
		String key = "oss://" + ossKey;
		IMAGE_CACHE.get(key, view);
	}

	/* 通过监听器进行回调 */
	public void response(String mCode,int sealId,String signId,String signer,
						  int errCode, String msg) {
		// Nothing is sent when no sign flow is active, i.e. TESeal has no ProcessData or that data
		// has no listener.
		if(TESeal.getInstance().getmProcessData() != null && TESeal.getInstance().getmProcessData().getmListener() != null ){
			JSONObject obj = new JSONObject();
			try {
				obj.put("code", mCode);
				obj.put("sealId", sealId);
				obj.put("signId", signId);
				obj.put("signer", signer);
				obj.put("errCode", errCode);
				obj.put("msg", msg);
				Log.d("sdkdebug","response=   "+obj.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Only errCode 2 is reported as a cancel; every other code, errors included, goes to
			// onComplete with the same JSON fields.
			if(errCode == 2){//取消
				TESeal.getInstance().getmProcessData().getmListener().onCancel(obj);
			}else{
				TESeal.getInstance().getmProcessData().getmListener().onComplete(obj);
			}


		}

	}

}
