package com.example.hikvision.manager;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.example.hikvision.R;
import com.example.hikvision.activitys.LoginActivity;
import com.example.hikvision.beans.UrlRequestBean;
import com.example.hikvision.utils.DialogDiy;
import com.example.hikvision.utils.SomeUtils;
import com.example.hikvision.utils.VersionUtils;

import org.json.JSONObject;

/**
 * Asks the server whether the installed version is the newest. The server answers as it does on
 * login: errcode 42302 means a newer version must be installed, 0 means this one is current.
 * The newer version is downloaded from the page LoginActivity.UPDATA_URL in the browser.
 */
public class UpdateManager {

    private static final int ERRCODE_NEW_VERSION = 42302;

    private Activity activity;

    public UpdateManager(Activity activity) {
        this.activity = activity;
    }

    /**
     * @param progress  shown while checking (may be null)
     * @param newBadge  the "new" mark shown when a newer version exists (may be null)
     * @param automatic true for the check at start, which only sets the mark; false for the
     *                  user's check, which also tells the result in a dialog
     */
    public void checkUpdate(final ProgressBar progress, final ImageView newBadge, final boolean automatic) {
        UrlRequestManager requestManager = UrlRequestManager.Instance;
        String url = SomeUtils.getUrl(R.string.json_update) + "check_version.json";
        UrlRequestBean urlBean = new UrlRequestBean(activity, url, new UrlRequestBean.Options() {
            @Override
            public void beforeRequest() {
                if (progress != null) {
                    progress.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onGetData(JSONObject json) {
                if (progress != null) {
                    progress.setVisibility(View.GONE);
                }
                int errcode = json.optInt("errcode", -1);
                if (errcode == ERRCODE_NEW_VERSION) {
                    if (newBadge != null) {
                        newBadge.setVisibility(View.VISIBLE);
                    }
                    if (!automatic) {
                        showNewVersionDialog();
                    }
                } else if (errcode == 0) {
                    if (newBadge != null) {
                        newBadge.setVisibility(View.GONE);
                    }
                    if (!automatic) {
                        new DialogDiy().showNormalDialog(activity, "当前已是最新版本", null, null, null, null);
                    }
                } else if (!automatic) {
                    String msg = json.optString("errmsg", "");
                    Toast.makeText(activity, msg.length() > 0 ? msg : "检查更新失败,请稍后再试", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError() {
                if (progress != null) {
                    progress.setVisibility(View.GONE);
                }
                if (!automatic) {
                    Toast.makeText(activity, "检查更新失败,请稍后再试", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void beforeGOlogin() {
                if (progress != null) {
                    progress.setVisibility(View.GONE);
                }
            }
        });
        urlBean.addKeyValuePair("app_os_type", "android");
        urlBean.addKeyValuePair("app_version", VersionUtils.getVersion(activity));
        requestManager.addRequest(urlBean);
        requestManager.begin();
    }

    private void showNewVersionDialog() {
        new DialogDiy().showNormalDialog(activity, "发现新版本，确定则跳转网页下载最新版本？", "取消", "确定", new DialogDiy.MyDialogOnClickListener() {
            @Override
            public void onClick(View v) {
            }
        }, new DialogDiy.MyDialogOnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(LoginActivity.UPDATA_URL));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);
            }
        });
    }
}
