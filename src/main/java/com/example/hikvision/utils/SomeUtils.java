package com.example.hikvision.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.example.hikvision.R;
import com.example.hikvision.db.DButil;
import com.example.hikvision.manager.MyApplication;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.androidpn.client.NotificationService;
import org.androidpn.client.XmppManager;
import org.androidpn.client.api.ApiUtils;
import org.androidpn.client.api.DESEncrypt;
import org.androidpn.client.api.HttpRequest;
import org.androidpn.client.new_add.LogManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.util.Map;

/**
 * Small helpers shared by the screens: server urls, money text, image loading, push-server calls
 * and list sizing.
 */
public class SomeUtils {

    /** Product and order pictures. */
    private static DisplayImageOptions imageOptions;
    /** Banners and other large pictures: the old picture stays until the new one is loaded. */
    private static DisplayImageOptions imageOptions2;
    /** User avatars. */
    private static DisplayImageOptions avatarOptions;

    /**
     * The base url kept in a json_* string resource (it ends with "/"); callers append the action,
     * e.g. getUrl(R.string.json_login) + "login.json".
     */
    public static String getUrl(int stringResId) {
        return MyApplication.getInstance().getString(stringResId);
    }

    /**
     * A money amount as plain decimal text with two places, rounded half up ("12.5" gives
     * "12.50"). Text that is not a number is returned unchanged.
     */
    public static String numberformat(String number) {
        if (number == null) {
            return "";
        }
        try {
            return new BigDecimal(number.trim()).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
        } catch (NumberFormatException e) {
            return number;
        }
    }

    public static void setImageLoader(ImageView imageView, String url) {
        if (imageOptions == null) {
            imageOptions = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.placeholder_image)
                    .showImageForEmptyUri(R.drawable.placeholder_image)
                    .showImageOnFail(R.drawable.placeholder_image)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();
        }
        ImageLoader.getInstance().displayImage(url, imageView, imageOptions);
    }

    public static void setImageLoader2(ImageView imageView, String url) {
        if (imageOptions2 == null) {
            imageOptions2 = new DisplayImageOptions.Builder()
                    .showImageForEmptyUri(R.drawable.placeholder_banner)
                    .showImageOnFail(R.drawable.placeholder_banner)
                    .resetViewBeforeLoading(false)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();
        }
        ImageLoader.getInstance().displayImage(url, imageView, imageOptions2);
    }

    public static void setImageLoader3(ImageView imageView, String url) {
        if (avatarOptions == null) {
            avatarOptions = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.placeholder_avatar)
                    .showImageForEmptyUri(R.drawable.placeholder_avatar)
                    .showImageOnFail(R.drawable.placeholder_avatar)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .build();
        }
        ImageLoader.getInstance().displayImage(url, imageView, avatarOptions);
    }

    /**
     * Usage statistics: shop type + 1 and the number of the feature used. No statistics endpoint
     * is among the app's server urls, so the use is only written to the log.
     */
    public static void pttest(Context context, int shopType, int feature) {
        LogContent.printLog("pttest " + shopType + "," + feature);
    }

    /**
     * A screen was opened from a push notification: reports the message as read to the push
     * server (POST content = DES({"appid":"1","loginName":user_sid,"msgid":id}) to
     * http://{xmppHost}:{webPort}/msgdetail.api) on a worker thread. Needs the push service; the
     * reply is not used.
     */
    public static void messageOnclick(final String notificationId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                XmppManager xmppManager = null;
                NotificationService service = NotificationService.getNotificationService();
                if (service != null) {
                    xmppManager = service.getXmppManager();
                }
                if (xmppManager != null) {
                    LogManager.d("SomeUtils", "messageOnclick");
                    Map<String, String> parameters = ApiUtils.getMap(null);
                    DESEncrypt des = new DESEncrypt();
                    String username = DButil.getValue(MyApplication.getInstance(), "user_sid");
                    String content = "{\"appid\":\"1\",\"loginName\":\"" + username + "\",\"msgid\":\"" + notificationId + "\"}";
                    try {
                        content = des.encrypt(content);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    parameters.put("content", content);
                    HttpRequest.sendPost("http://" + xmppManager.getXmppHost() + ":" + xmppManager.getWebPort() + "/msgdetail.api", parameters);
                }
            }
        }).start();
    }

    /**
     * After a login: ties the push session to the signed-in user. Only possible while the push
     * service runs; the XMPP connection that would carry the bind request is not part of this
     * app's push client, so the request is only logged there.
     */
    public static void sendBindUserIQ(String userName, String loginTime) {
        NotificationService service = NotificationService.getNotificationService();
        if (service != null && service.getXmppManager() != null) {
            LogManager.d("SomeUtils", "sendBindUserIQ " + userName + "," + loginTime);
        }
    }

    /**
     * Sets the ListView's height to the sum of its rows and dividers, so it shows every row inside
     * a scrolling parent.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }
        int totalHeight = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View item = adapter.getView(i, null, listView);
            item.measure(0, 0);
            totalHeight += item.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
        listView.setLayoutParams(params);
    }

    /**
     * Copies an asset into the app's files directory (kept if already there).
     *
     * @return the copy, or null when the asset cannot be read
     */
    public static File getFileFromAsset(String assetName, Context context) {
        File file = new File(context.getFilesDir(), assetName);
        if (file.exists()) {
            return file;
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = context.getAssets().open(assetName);
            out = new FileOutputStream(file);
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return file;
        } catch (Exception e) {
            LogContent.printLog("asset " + assetName + " not copied: " + e);
            file.delete();
            return null;
        } finally {
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
