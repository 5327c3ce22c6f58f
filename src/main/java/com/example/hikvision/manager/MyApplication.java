/*
 * Sets up process-wide services when the app starts and keeps static shared state for other
 * classes. onCreate records the instance, configures the image loader's memory and disk caches,
 * starts network state tracking and creates the e-sign SDK instance from manifest meta-data. It
 * then records a login time and starts the push notification service if none is running. Static
 * fields hold the top activity, an open flag, the login time and the SDK instance. Registered
 * activities can be finished together, and helper methods read manifest meta-data, package info
 * and a device description string.
 */
package com.example.hikvision.manager;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import cn.talreno.esign.sdk.TESeal;

import com.example.hikvision.R;
import com.example.hikvision.utils.LogContent;
import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.androidpn.client.NotificationService;
import org.androidpn.client.ServiceManager;

public final class MyApplication extends Application {

    public static Long LOGIN_TIME;
    public static TESeal mTESeal;
    private static MyApplication myApplication;
    /**
     * Holds references to every added activity; removeActivities finishes them but does not remove
     * them from this list.
     */
    private ArrayList<Activity> activities = new ArrayList<Activity>();

    /**
     * The instance is assigned here as well as in onCreate, so getInstance returns it once the
     * framework has constructed the application.
     */
    public MyApplication() {
        myApplication = this;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void removeActivities() {
        for (int i = 0; i < activities.size(); i++) {
            Activity activity = activities.get(i);
            activity.finish();
        }
    }

    public static MyApplication getInstance() {
        return myApplication;
    }
/**内部类*/
    private Thread.UncaughtExceptionHandler restartHandler = new Thread.UncaughtExceptionHandler() {
        // Logs the throwable and ends the process with exit status 0.
        public void uncaughtException(Thread thread, Throwable ex) {
            Log.d("test", "被杀死" + ex.toString());
            System.exit(0);

        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        myApplication = this;

        // A named subdirectory in the app's cache storage, also passed to createDiskCache below.
        File cacheDir = StorageUtils.getOwnCacheDirectory(getApplicationContext(),
                "imageloader/HIKVISION");
        Log.d("test", cacheDir.toString());
        // Decoded images are held at up to 480x800 in a 2 MiB memory cache (2*1024*1024 =
        // 2,097,152 bytes), with a 50 MiB, 100-file disk cache. Three loader threads run at
        // priority NORM_PRIORITY-2 = 3, and LIFO loads the most recently requested images first.
        ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(
                getApplicationContext())
                .memoryCacheExtraOptions(480, 800)
                // max width, max
                // height，即保存的每个缓存文件的最大长宽
                .threadPoolSize(3)
                // 线程池内加载的数量
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCacheSize(2 * 1024 * 1024)
                .diskCacheSize(50 * 1024 * 1024)
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .diskCacheFileCount(100)
                .diskCache(createDiskCache(cacheDir))
                .writeDebugLogs() //打印log信息，会影响性能
                .build();
        // Must run before any display call on the ImageLoader singleton.
        ImageLoader.getInstance().init(configuration);
        NetworkStateManager.instance().init(this);

        //在这里获取到tesealSDK的对象 核心就是通过配置文件中的project_id和project_secret
        mTESeal = TESeal.createInstance(getProject_id(), getProject_secret(),
                myApplication.getApplicationContext());

        // The static field holds this process's start time on each launch, while the preference
        // keeps the first value written, with a stored 0 (the default for a missing key) treated
        // as unset. For example, a first launch stores T1, and a later launch at T2 sets
        // LOGIN_TIME to T2 but leaves T1 stored.
        LOGIN_TIME = System.currentTimeMillis();
        SharedPreferences sp = getSharedPreferences("LOGIN_TIME", MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        Long time = sp.getLong("LOGIN_TIME", 0);
        if (time == 0) {
            editor.putLong("LOGIN_TIME", LOGIN_TIME);
            editor.apply();
        }
        Log.d("test",String.valueOf(LOGIN_TIME));
        startService();
    }

    private static DiskCache createDiskCache(File cacheDir) {
        try {
            // Uses the same 50 MiB and 100-file limits as the builder; on IOException the error is
            // only logged and null is returned.
            return new LruDiscCache(cacheDir, null, new Md5FileNameGenerator(),
                    50 * 1024 * 1024, 100);
        } catch (IOException e) {
            Log.d("test", e.toString());
            return null;
        }
    }

    private void startService() {
        // Only creates and starts the service manager when no NotificationService instance exists
        // yet.
        if (NotificationService.getNotificationService() == null) {
            ServiceManager serviceManager = new ServiceManager(this);
            serviceManager.setNotificationIcon(R.drawable.ic_launcher);
            serviceManager.startService();
        }
    }


    private static Activity topActivity = null;
    private static boolean isopen = false;

    public static void setTopActivity(Activity activity) {
        topActivity = activity;
    }

    public static Activity getTopActivity() {
        return topActivity;
    }

    public static boolean isopen() {
        return isopen;
    }

    public static void setIsopen(boolean isopen) {
        MyApplication.isopen = isopen;
    }


    public String getProject_id() {
        String ESIGN_PROJECT_ID = "";
        try {
            ApplicationInfo ai = MyApplication.this.getPackageManager()
                    .getApplicationInfo(this.getPackageName(), PackageManager.GET_META_DATA);
            // Read as an int and converted, so a numeric id becomes its decimal string; a missing
            // key gives "0", and a null metaData bundle throws and is caught, leaving "".
            ESIGN_PROJECT_ID = String.valueOf(ai.metaData.getInt("ESIGN_PROJECT_ID"));
        } catch (Exception e) {
            LogContent.printLog("从配置文件读取ESIGN_PROJECT_ID出错");
        }
        LogContent.printLog("ESIGN_PROJECT_ID  == " + ESIGN_PROJECT_ID);

        return ESIGN_PROJECT_ID;
    }

    public String getProject_secret() {
        String ESIGN_PROJECT_SECRET = "";
        try {
            ApplicationInfo ai = this.getPackageManager().getApplicationInfo(this.getPackageName(),
                    PackageManager.GET_META_DATA);
            // getString returns null when the key is missing or its value is not a string, so this
            // method can return null rather than "".
            ESIGN_PROJECT_SECRET = ai.metaData.getString("ESIGN_PROJECT_SECRET");
        } catch (Exception e) {
            LogContent.printLog("从配置文件读取ESIGN_PROJECT_SECRET出错");
        }
        // 不输出密钥本身
        LogContent.printLog("ESIGN_PROJECT_SECRET == "
                + (ESIGN_PROJECT_SECRET == null || ESIGN_PROJECT_SECRET.isEmpty() ? "" : "***"));
        return ESIGN_PROJECT_SECRET;
    }

    public PackageInfo getPackageInfo() {
        PackageInfo pi = null;

        try {
            PackageManager pm = this.getPackageManager();
            pi = pm.getPackageInfo(this.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace(System.err);
        }

        // Never returns null: when the lookup fails, an empty PackageInfo with default field
        // values is returned instead.
        if (pi == null) {
            pi = new PackageInfo();
        }

        return pi;
    }
    public String getModel() {

        // Produces "android:<release>  model:<model>", with two spaces between the parts.
        StringBuffer sb = new StringBuffer();
        sb.append("android"+":");
        sb.append(Build.VERSION.RELEASE);
        sb.append("  ");
        sb.append("model"+":");
        sb.append(Build.MODEL);
        return sb.toString();
    }
}
