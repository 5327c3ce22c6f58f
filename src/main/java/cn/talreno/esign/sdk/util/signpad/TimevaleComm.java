/*
 * Checks a path's extension against fixed allow-lists, one for documents and one for images, and
 * reads the host app's version name.
 */
package cn.talreno.esign.sdk.util.signpad;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import cn.trinea.android.common.util.FileUtils;
import cn.trinea.android.common.util.StringUtils;
import cn.talreno.esign.sdk.SDKApplication;

import java.util.regex.Pattern;

public class TimevaleComm {
    public static boolean isAcceptFileType(String filePath) {
        boolean result = false;
        // The comparison ignores case, so an extension "PDF" is accepted as well as "pdf".
        String dataArr[] = {"doc", "docx", "png", "jpg", "jpeg", "bmp", "htm", "html", "mht", "ps", "pdf"};
        // The extension comes from FileUtils.getFileExtension; an empty one is rejected before the
        // loop. Example: "contract.Docx" yields "Docx", which matches "docx".
        String _ExtindexName = FileUtils.getFileExtension(filePath);
        if (!StringUtils.isEmpty(_ExtindexName)) {
            for (String str : dataArr) {
                if (str.equalsIgnoreCase(_ExtindexName)) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * 判断是否是合法图片
     */
    public static boolean isAcceptImageType(String filePath){
        boolean result = false;
        // This is the image-only subset of the file list, with the same case-insensitive match.
        String dataArr[] = {"png", "jpg", "jpeg", "bmp"};
        String _ExtindexName = FileUtils.getFileExtension(filePath);
        if (!StringUtils.isEmpty(_ExtindexName)) {
            for (String str : dataArr) {
                if (str.equalsIgnoreCase(_ExtindexName)) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    public static String getVersion() {
        Context ctx = SDKApplication.getInstance().getApplicationContext();
        // "1.0" is returned when the application context is null or the package lookup fails.
        String version = "1.0";
        if (ctx != null) {
            PackageManager pm = ctx.getPackageManager();
            try {
                // Looks up this app's own package with no extra flags, so only basic fields such
                // as versionName are read.
                PackageInfo pinfo = pm.getPackageInfo(ctx.getPackageName(), 0);
                version = pinfo.versionName;
            }
            catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return version;
    }
}
