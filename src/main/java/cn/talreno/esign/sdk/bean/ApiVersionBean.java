/*
 * Holds a cached server API version with the ITSM address and project it belongs to, and is
 * persisted through SavePreferencesBean. A value of -1 means unknown.
 */
package cn.talreno.esign.sdk.bean;

import cn.talreno.network.util.androidCommonMaster.StringUtils;

public class ApiVersionBean extends SavePreferencesBean {
    public int apiVersion = -1;//-1为初始值
    public String itsmUrl;
    public String projectId;

    //如果itsm地址或者projectId改变，就重置apiVersion为-1并返回true
    public boolean judgeItsmAndProjectChange(String itsm, String project) {
        // Example: same address but a new project reaches the second branch, sets -1 and returns
        // true.
        if (!StringUtils.isEquals(this.itsmUrl, itsm)) {
            this.apiVersion = -1;
            return true;
        } else if (!StringUtils.isEquals(this.projectId, project)) {
            this.apiVersion = -1;
            return true;
        } else {
            return false;
        }
    }
}
