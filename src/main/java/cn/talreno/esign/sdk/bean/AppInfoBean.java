/*
 * Holds app settings that can be persisted: session id, server host and port, latest version, the
 * cached API version and a URL set. getUrlDownload and getUrlAgreement read from the current
 * UrlInfoBean, and setAllUrlInfo can replace that bean as a whole.
 */
package cn.talreno.esign.sdk.bean;

import cn.talreno.network.bean.UrlInfoBean;

public class AppInfoBean extends SavePreferencesBean {

    String sessionId;
    String hostPort = "8080";
    String hostIp = "openapi.example";

    String appequipId;

    ApiVersionBean apiVersionBean = new ApiVersionBean();

    /**
     * Built from the default host and port when the object is created, because field initializers
     * run in order. Later setHostIp or setHostPort calls do not rebuild it.
     */
    private UrlInfoBean mUrlInfoBean = new UrlInfoBean(hostIp, hostPort);

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getHostPort() {
        return hostPort;
    }

    public void setHostPort(String hostPort) {
        this.hostPort = hostPort;
    }

    public String getHostIp() {
        return hostIp;
    }

    public void setHostIp(String hostIp) {
        this.hostIp = hostIp;
    }

    String latestVer;

    public String getLatestVer() {
        return latestVer;
    }

    public void setLatestVer(String latestVer) {
        this.latestVer = latestVer;
    }

    public String getUrlDownload() {
        return mUrlInfoBean.urlDownload;
    }

    public String getUrlAgreement() {
        return mUrlInfoBean.urlAgreement;
    }

    @Override
    public void save2Preferences() {
        super.save2Preferences();

    }

    public void setAllUrlInfo(UrlInfoBean url) {
        mUrlInfoBean = url;
    }

    public UrlInfoBean getAllUrlInfo() {
        return mUrlInfoBean;
    }

    public ApiVersionBean getApiVersionBean() {
        return apiVersionBean;
    }

    public void setApiVersionBean(ApiVersionBean apiVersionBean) {
        this.apiVersionBean = apiVersionBean;
    }

    /**
     * Address and project are stored before parsing. A non-numeric version such as "v2" still
     * records them, while the version falls back to the -1 default taken from a fresh
     * ApiVersionBean.
     */
    public void setApiVersion(String apiVersion,String projectId,String itsmUrl) {
        try {
            apiVersionBean.itsmUrl = itsmUrl;
            apiVersionBean.projectId = projectId;
            apiVersionBean.apiVersion = Integer.parseInt(apiVersion);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            apiVersionBean.apiVersion = new ApiVersionBean().apiVersion;
        }
    }
}
