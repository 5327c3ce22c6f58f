/*
 * Decides whether the cached table of server addresses is stale and refetches it when needed.
 * getAPIInfo first asks the cached version bean whether the API-info URL or project id has
 * changed. If neither has, it probes the server's interface version and refetches only when the
 * server's version is newer or the probe fails. doUpdateApi sends device details, then rebuilds
 * the host, port and each endpoint URL from the response, falling back to a built-in default for
 * every missing key. It stores the result in both SDKApplication and NetApplication before calling
 * the listener.
 */
package cn.talreno.esign.sdk.model;

import cn.talreno.esign.sdk.SDKApplication;
import cn.talreno.esign.sdk.TESeal;
import cn.talreno.esign.sdk.bean.ApiVersionBean;
import cn.talreno.esign.sdk.bean.AppInfoBean;
import cn.talreno.network.NetApplication;
import cn.talreno.network.TESealNetwork;
import cn.talreno.network.TSealNetworkListener;
import cn.talreno.network.bean.UrlInfoBean;
import cn.talreno.network.util.androidCommonMaster.JSONUtils;

import org.json.JSONObject;

public class GetAPIInfoModel{

	public static void getAPIInfo(final TSealNetworkListener listener){
		ApiVersionBean apiVersionBean=SDKApplication.getInstance().getAppInfo().getApiVersionBean();
		// When the bean reports a changed API-info URL or project id, the version probe is skipped
		// and the table is refetched at once.
		if (apiVersionBean.judgeItsmAndProjectChange(NetApplication.getInstance().getUrlGetApiInfo(), NetApplication.getInstance().getProjectId())) {
			doUpdateApi(listener);
		} else {
        	TESealNetwork.getInterfaceVersion(new TSealNetworkListener() {
            	
            	@Override
            	public void onComplete(JSONObject jo) {
            		// Uses the network package's JSONUtils; a missing "data" reads as 0. For
            		// example, a cached version of 3 and a server version of 5 trigger a refetch,
            		// while 3 against 3 does not.
            		int apiVerion = JSONUtils.getInt(jo,"data",0);
            		if (SDKApplication.getInstance().getAppInfo().getApiVersionBean().apiVersion < apiVerion){
            			doUpdateApi(listener);
            		} else {
            			// When nothing is stale the listener completes with null, so callers must
            			// not expect a response body here.
            			listener.onComplete(null);
            		}
            	}
            	
            	@Override
            	public void onError(JSONObject jo) {
            		// A failed version probe falls back to a full refetch rather than failing.
            		doUpdateApi(listener);
            	}
            	
            	// A cancelled probe calls neither path, so the listener is never called back.
            	@Override
            	public void onCancel(JSONObject jo) {
            		
            	}
        	});
		}

	}

	
	private static void doUpdateApi(final TSealNetworkListener listener){

		// Device details come from the static TESeal.sdkApplication field and are sent with the
		// request.
		SDKApplication app=TESeal.sdkApplication;
		String macAddress=app.getMacAddress();
		String equipId=app.getEquipId();
		int versionCode=app.getVersionCode();
		String channel=app.getChannel();
		String wifiList=app.getWifiList();
		String OS=app.getOS();

		TESealNetwork.getAPIInfo(macAddress, equipId, OS, versionCode, wifiList,channel, new TSealNetworkListener() {

			@Override
			public void onComplete(JSONObject jo) {

				AppInfoBean appinfo=TESeal.sdkApplication.getAppInfo();
				// Every lookup below uses the trinea JSONUtils with a per-key default, so a
				// partial response still yields a complete table.
				appinfo.setHostIp(cn.trinea.android.common.util.JSONUtils.getString(jo, "host", "host3.service.example"));
				String urlHead;
				if(jo.has("https_port")){
					appinfo.setHostPort(cn.trinea.android.common.util.JSONUtils.getString(jo, "https_port", "8443"));
					urlHead="https://"+appinfo.getHostIp()+":"+appinfo.getHostPort();
				}else{
					appinfo.setHostPort(cn.trinea.android.common.util.JSONUtils.getString(jo, "port", "80"));
					urlHead="http://"+appinfo.getHostIp()+":"+appinfo.getHostPort();
				}
				// Fields are written into this object, which is passed to NetApplication near the
				// end.
				UrlInfoBean allUrl=appinfo.getAllUrlInfo();

				appinfo.setLatestVer(cn.trinea.android.common.util.JSONUtils.getString(jo, "latest", "1.0"));
				// An absent sessionId is stored as an empty string.
				appinfo.setSessionId(cn.trinea.android.common.util.JSONUtils.getString(jo, "sessionId", ""));
				allUrl.urlDownload=cn.trinea.android.common.util.JSONUtils.getString(jo, "androidDownUrl", "");

				allUrl.urlAgreement=cn.trinea.android.common.util.JSONUtils.getString(jo, "agreementURL", "");

				// The login, logout and help entries are full URLs and are not prefixed with
				// urlHead.
				allUrl.urlLogin=cn.trinea.android.common.util.JSONUtils.getString(jo, "loginUrl","http://auth.service.example/tgoauth2/authorize!login");
				allUrl.urlLogout=cn.trinea.android.common.util.JSONUtils.getString(jo, "logoutUrl","http://auth.service.example/tgoauth2/access-token!validateToken");
				allUrl.urlHelp=cn.trinea.android.common.util.JSONUtils.getString(jo, "helpUrl", "http://www.helpsite.example/tcloud/web!help");

				allUrl.urlCheckCode=urlHead+cn.trinea.android.common.util.JSONUtils.getString(jo, "checkCodeUrl","/openapi/rest/email/validate");
				// This key is also read for urlGetZipSealInfo below, so both fields always end up
				// with the same value.
				allUrl.urlCompressSeal=urlHead+cn.trinea.android.common.util.JSONUtils.getString(jo, "getZipSealInfoUrl","/openapi/rest/seal/compressSeal");
				allUrl.urlSaveApp=urlHead+cn.trinea.android.common.util.JSONUtils.getString(jo, "saveAppUrl","/esign/rest/appequip!saveAppequip");
				allUrl.urlSendRegEmail=urlHead+cn.trinea.android.common.util.JSONUtils.getString(jo, "sendRegEmailUrl","/openapi/rest/email/regist");

				allUrl.urlGetEmailCheckStatus=urlHead+cn.trinea.android.common.util.JSONUtils.getString(jo, "getEmailCheckStatusUrl","/openapi/rest/email/status");

				allUrl.urlUpdatePasswd=urlHead+cn.trinea.android.common.util.JSONUtils.getString(jo, "updatePasswdUrl", "/openapi/rest/account/savepwd");
				// Line breaks are stripped here only. urlUpdateSignPwd, which reads the same key
				// further down, keeps them.
				allUrl.urlUpdateSignPwdUrl=urlHead+cn.trinea.android.common.util.JSONUtils.getString(jo, "updateSignPwdUrl","/openapi/rest/account/savepwd/entSign").replace("\r\n" ,"");

				allUrl.urlGetOssToken=urlHead+cn.trinea.android.common.util.JSONUtils.getString(jo, "getOssTokenUrl", "/openapi/rest/oss/token");
				allUrl.urlUpdateUserInfo=urlHead+cn.trinea.android.common.util.JSONUtils.getString(jo, "updateUserInfoUrl","/openapi/rest/account/update");
				allUrl.urlSaveFile=urlHead+cn.trinea.android.common.util.JSONUtils.getString(jo, "saveFileUrl","/openapi/rest/doc/add");
				allUrl.urlSaveFileByOss=urlHead+cn.trinea.android.common.util.JSONUtils.getString(jo, "addDocByOss","/openapi/rest/doc/addByOss");

				allUrl.urlGetSelfUserInfo=urlHead+cn.trinea.android.common.util.JSONUtils.getString(jo, "getAccountInfoUrl","/openapi/rest/account/info");
				allUrl.urlGetTaUserInfo=urlHead+cn.trinea.android.common.util.JSONUtils.getString(jo, "getTaUserInfoUrl","/openapi/rest/account/otherinfo");
				allUrl.urlSaveReceiverInfo=urlHead+cn.trinea.android.common.util.JSONUtils.getString(jo, "saveReceiverInfoUrl","/openapi/rest/doc/addReceiver");

				allUrl.urlGetZipSealInfo=urlHead+cn.trinea.android.common.util.JSONUtils.getString(jo, "getZipSealInfoUrl","/openapi/rest/seal/compressSeal");	
				allUrl.urlSaveAccountSeal=urlHead+cn.trinea.android.common.util.JSONUtils.getString(jo, "saveAccountSealUrl","/openapi/rest/seal/addSeal");	

				allUrl.urlSendCodeEmail=urlHead+cn.trinea.android.common.util.JSONUtils.getString(jo, "sendCodeEmailUrl","/openapi/rest/email/regist/code");
				allUrl.urlGetPdfPage=urlHead+cn.trinea.android.common.util.JSONUtils.getString(jo, "getPdfPageUrl","/openapi/rest/doc/image");
				allUrl.urlCheckSignPasswd=urlHead+cn.trinea.android.common.util.JSONUtils.getString(jo, "checkSignPasswdUrl","/openapi/rest/account/validatepwd");
				allUrl.urlSign=urlHead+cn.trinea.android.common.util.JSONUtils.getString(jo, "signUrl","/openapi/rest/countersign/signPdf");
				allUrl.urlSendEmail=urlHead+cn.trinea.android.common.util.JSONUtils.getString(jo, "sendEmailUrl","/openapi/rest/doc/sendDocEmail");

				allUrl.urlSendCodeMobile=urlHead+cn.trinea.android.common.util.JSONUtils.getString(jo, "sendCodeMobileUrl","/openapi/rest/mobile/random");
				allUrl.urlGetUnReadDocs=urlHead+cn.trinea.android.common.util.JSONUtils.getString(jo, "getUnReadDocsUrl","/openapi/rest/doc/unreadcount");
				allUrl.urlGetTypeDocList=urlHead+cn.trinea.android.common.util.JSONUtils.getString(jo, "getTypeDocListUrl","/openapi/rest/doc/find");
				allUrl.urlDeleteDoc=urlHead+cn.trinea.android.common.util.JSONUtils.getString(jo, "deleteDocUrl","/openapi/rest/doc/deleteDoc");

				allUrl.urlUpdateDefaultSeal=urlHead+cn.trinea.android.common.util.JSONUtils.getString(jo, "updateDefaultSealUrl","/openapi/rest/seal/saveDefaultSeal");
				allUrl.urlUpdateSignPwd=urlHead+cn.trinea.android.common.util.JSONUtils.getString(jo, "updateSignPwdUrl","/openapi/rest/account/savepwd/entSign");
				allUrl.urlDeleteSeal=urlHead+cn.trinea.android.common.util.JSONUtils.getString(jo, "deleteSealUrl","/openapi/rest/seal/deleteSeal");

				allUrl.urlUpdateDocInfo=urlHead+cn.trinea.android.common.util.JSONUtils.getString(jo, "updateDocInfoUrl","/openapi/rest/doc/updateDoc");
				allUrl.urlDeleteReceiverInfo=urlHead+cn.trinea.android.common.util.JSONUtils.getString(jo, "deleteReceiverInfoUrl","/openapi/rest/doc/deleteReceiver");
				allUrl.urlAutoCreateTempSeal=urlHead+cn.trinea.android.common.util.JSONUtils.getString(jo, "autoCreateTempSealUrl","/openapi/rest/seal/addTemplate");

				// Both conversion endpoints are full URLs on a separate host, so urlHead is not
				// applied.
				allUrl.urlConvertDoc=cn.trinea.android.common.util.JSONUtils.getString(jo, "ConvertDocUrl", "http://host1.service.example/doc_conv_oss.php");
				allUrl.urlConvertDocNoOss=cn.trinea.android.common.util.JSONUtils.getString(jo, "ConvertDocNoOssUrl", "http://host1.service.example/doc_conv_file.php");
				allUrl.urlGetSealList=urlHead+cn.trinea.android.common.util.JSONUtils.getString(jo, "getSealListUrl", "/openapi/rest/seal/findByCert");
				allUrl.urlSaveSignLog=urlHead+cn.trinea.android.common.util.JSONUtils.getString(jo, "saveSignLogUrl", "/openapi/rest/countersign/save");
				allUrl.urlCreateAccount=urlHead+cn.trinea.android.common.util.JSONUtils.getString(jo, "createAccountUrl", "/openapi/rest/account/add");
				allUrl.urlGetTemplateInfo=urlHead+cn.trinea.android.common.util.JSONUtils.getString(jo, "getTemplateInfo", "/openapi/rest/template/info");
				allUrl.urlSaveTemplatePdf=urlHead+cn.trinea.android.common.util.JSONUtils.getString(jo, "saveTemplatePdf", "/openapi/rest/template/savepdf");
				// The accredit, ID-card and token-validation entries are also full URLs without
				// urlHead.
				allUrl.urlAddApplyAccredit = cn.trinea.android.common.util.JSONUtils.getString(jo, "addApplyAccreditUrl", "http://monitor.service.example/tgmonitor//project/accredit!addApplyAccredit");
				allUrl.urlAccreditResult = cn.trinea.android.common.util.JSONUtils.getString(jo, "accreditResultUrl", "http://monitor.service.example/tgmonitor/project/accredit!accreditResult");
				allUrl.urlAnalysisIDCard = cn.trinea.android.common.util.JSONUtils.getString(jo, "analysisIDCardUrl", "http://host1.service.example/idcard/upload_idcard.php");
				allUrl.urlAddFeedback = urlHead + cn.trinea.android.common.util.JSONUtils.getString(jo, "addFeedback", "/openapi/rest/feedback/add");
				allUrl.urlSetAlert = urlHead + cn.trinea.android.common.util.JSONUtils.getString(jo, "setAlertUrl", "/openapi/rest/alert/set");
				allUrl.urlValidateToken=cn.trinea.android.common.util.JSONUtils.getString(jo, "validateTokenUrl", "http://auth.service.example/tgoauth2/access-token!validateToken");
				allUrl.urlTrustSign=urlHead+cn.trinea.android.common.util.JSONUtils.getString(jo, "trustSignUrl", "/openapi/rest/mobile/trustsign");
				allUrl.urlAddOrders=urlHead+cn.trinea.android.common.util.JSONUtils.getString(jo, "addOrdersUrl", "/openapi/rest/orders/add");
				allUrl.urlLLAsynchNotify=urlHead+cn.trinea.android.common.util.JSONUtils.getString(jo, "llAsynchNotifyUrl", "/openapi/rest/payNotify/llAsynchNotify");
				allUrl.urlValidateQuestion=urlHead+cn.trinea.android.common.util.JSONUtils.getString(jo, "validateQuestionUrl", "/openapi/rest/account/validateQuestion");
				allUrl.urlCheckPrice=urlHead+cn.trinea.android.common.util.JSONUtils.getString(jo, "checkPriceUrl", "/openapi/rest/account/validateprice");
				allUrl.urlDocDownLoad=urlHead+cn.trinea.android.common.util.JSONUtils.getString(jo, "downloadUrl", "/openapi/rest/doc/downurl");
				// The lookup key is a sentence rather than a field name, so the default path is
				// used unless the response carries that exact key. The same holds for urlFileGet.
				allUrl.urlFileSave=urlHead+cn.trinea.android.common.util.JSONUtils.getString(jo, "这个在ITSM上没配置,然而每次从都是使用本地的默认值", "/openapi/rest/file/save");

				allUrl.urlFileGet=urlHead+cn.trinea.android.common.util.JSONUtils.getString(jo, "这个在ITSM上没配置,然而每次从都是使用本地的默认值", "/openapi/rest/file/get");

				// The version is read as a string with "0" as the default, unlike the int read in
				// getAPIInfo.
				String apiVer=JSONUtils.getString(jo, "data", "0");

				// Stores the version together with the project id and API-info URL, the same
				// values that getAPIInfo later checks for changes.
				appinfo.setApiVersion(apiVer, NetApplication.getInstance().getProjectId(),NetApplication.getInstance().getUrlGetApiInfo());

				// After this, the network layer uses the rebuilt table for later requests.
				NetApplication.getInstance().setAllUrlInfo(allUrl);

				TESeal.sdkApplication.setAppInfo(appinfo);

				// The OSS host and bucket name fall back to built-in defaults when absent.
				TESeal.sdkApplication.setOssHost(cn.trinea.android.common.util.JSONUtils.getString(jo, "OSS_HOST","oss-cn-hangzhou.aliyuncs.com"));
				TESeal.sdkApplication.setOssBucketName(cn.trinea.android.common.util.JSONUtils.getString(jo, "OSS_BUCKET_NAME", "esign-oss-release"));

			    // The caller is notified only after all state above has been stored.
			    listener.onComplete(jo);
			}

			@Override
			public void onError(JSONObject jo) {
				listener.onError(jo);
			}

			@Override
			public void onCancel(JSONObject jo) {
				// Unlike in getAPIInfo's probe, a cancel here is forwarded to the caller.
				listener.onCancel(jo);
			}
		});


	}


}
