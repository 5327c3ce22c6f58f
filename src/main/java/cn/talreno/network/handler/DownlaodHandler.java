/*
 * Downloads a file to a local path on a separate DownloadThread and reports the path to the
 * listener as JSON. Each constructor settles a URL and a destination, then after 200 ms starts a
 * DownloadThread that is handed this handler. The sign-id constructors build a signed query for
 * the standard-sign download endpoint from the device UUID and the sign id. handleMessage turns a
 * what=2 message into a completion result, and turns a what=3 reply carrying a url into a fresh
 * download two seconds later. mLocalImgFile is shared by the constructors, the delayed Runnables
 * and handleMessage.
 */
package cn.talreno.network.handler;

import android.os.Message;

import cn.talreno.network.NetApplication;
import cn.talreno.network.TSealNetworkListener;
import cn.talreno.network.api.ApiRequestRunnable;
import cn.talreno.network.util.DownloadThread;
import cn.talreno.network.util.Hash;
import cn.talreno.network.util.MyLog;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

public class DownlaodHandler extends BaseHandler {
    /**
     * Destination path. The delayed Runnables read this field when they run, not when they are
     * posted, so a reassignment before then changes where that download is written.
     */
    private String mLocalImgFile;
    /**
     * Set only by the sign-id constructors and stays null after the URL constructor; handleMessage
     * case 3 uses it to choose the download directory.
     */
    private String mSignId;
    private ApiRequestRunnable mRunGetUrl;
    private String TAG = getClass().getSimpleName();
    public static final int MSG_START = 0;// 开始下载软件
    public static final int MSG_NORMAL = 1;// 正常下载消息
    public static int TIMEOUT = 1000;

    /**
     * Downloads straight from a caller-supplied URL to localFile. A null or empty url returns
     * before anything is logged or scheduled, leaving mLocalImgFile null.
     */
    public DownlaodHandler(String localFile ,String url ,int param, TSealNetworkListener listener){
        super(listener);
        if(url == null  || url.isEmpty()){
            return ;
        }
        mLocalImgFile = localFile;
        MyLog.i(TAG, "开始下载文件:" + mLocalImgFile + "  result :" + url);
        // The Runnable runs on this handler's thread after 200 ms and only launches the
        // DownloadThread, so the transfer itself happens on that new thread.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                new DownloadThread(DownlaodHandler.this, url, mLocalImgFile, 180).start();// 启动线程下载
            }
        }, 200);
    }
    
    /**
     * Downloads the signed document for signId into the folder from getDirectoryDownPdf(signId). A
     * null or empty signId returns early with no download scheduled.
     */
    public DownlaodHandler(String signId, TSealNetworkListener listener){
        super(listener);
        mSignId = signId;
        if(mSignId == null || mSignId.isEmpty()){
            return ;
        }
        String params = "?id="+ NetApplication.getInstance().getDeviceUuid();
        params += "&signId=";
        params += mSignId;
        params += "&secret=";
        // The secret is SHA1 of uuid + uuid + endpoint path + uuid + signId. For example, uuid U
        // and signId S hash UU/esign/rest/standard-sign!downloadFileUS. If hashing throws, only
        // the stack trace is printed and the query ends with an empty secret.
        try {
            params += Hash.SHA1(NetApplication.getInstance().getDeviceUuid() +  NetApplication.getInstance().getDeviceUuid()
                    + "/esign/rest/standard-sign!downloadFile" + NetApplication.getInstance().getDeviceUuid() +   mSignId );
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        final String  url = NetApplication.getInstance().getFullUrl("/esign/rest/standard-sign!downloadFile" + params);
        mLocalImgFile = NetApplication.getInstance().getDirectoryDownPdf(mSignId);

        MyLog.i(TAG, "开始下载文件:" + mLocalImgFile + "  result :" + url);
        postDelayed(new Runnable() {
            @Override
            public void run() {
                new DownloadThread(DownlaodHandler.this, url, mLocalImgFile, 180).start();// 启动线程下载
            }
        }, 200);
    }

    /**
     * Builds the same signed URL as the sign-id constructor but writes to the caller's localFile
     * instead of the sign-id folder; localFile itself is not checked.
     */
    public DownlaodHandler(String localFile, String signId, TSealNetworkListener listener){
        super(listener);
        mSignId = signId;
        if(mSignId == null || mSignId.isEmpty()){
            return ;
        }

        String params = "?id="+ NetApplication.getInstance().getDeviceUuid();
        params += "&signId=";
        params += mSignId;
        params += "&secret=";
        try {
            params += Hash.SHA1(NetApplication.getInstance().getDeviceUuid() +  NetApplication.getInstance().getDeviceUuid()
                    + "/esign/rest/standard-sign!downloadFile" + NetApplication.getInstance().getDeviceUuid() +   mSignId );
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        final String url = NetApplication.getInstance().getFullUrl("/esign/rest/standard-sign!downloadFile" + params);

        mLocalImgFile = localFile;

        MyLog.i(TAG, "开始下载文件:" + mLocalImgFile + "  result :" + url);
        postDelayed(new Runnable() {
            @Override
            public void run() {
                new DownloadThread(DownlaodHandler.this, url, mLocalImgFile, 180).start();// 启动线程下载
            }
        }, 200);
    }

    /**
     * Messages other than 2 and 3 get only the base class handling.
     */
    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            // Case 2 reads the finished path from the image_file entry and passes {ret: 0, path:
            // result} to onComplete, skipping the callback when there is no listener.
            case 2:
                String result = msg.getData().getString("image_file");
                MyLog.i(TAG,"下载文件完成:" + mLocalImgFile +"  result :" + result);
                if(result == null || result.isEmpty()){
                }else{
                }
                if (mListener != null) {
                    JSONObject object = new JSONObject();
                    try {
                        object.put("ret", 0);
                        object.put("path", result);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    mListener.onComplete(object);
                }
                break;
            // Case 3 parses the result entry as JSON. When it has url, the file is fetched into
            // the sign-id folder after 2000 ms, replacing any caller-chosen path. Invalid JSON
            // only prints a stack trace.
            case 3:
                result = msg.getData().getString("result");
                try {
                    JSONObject jObject = new JSONObject(result);
                    if(jObject.has("url")) {
                        final String url = jObject.getString("url");
                        mLocalImgFile = NetApplication.getInstance().getDirectoryDownPdf(mSignId);
                        MyLog.i(TAG, "开始下载打印图片:" + mLocalImgFile + "  result :" + url);
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                new DownloadThread(DownlaodHandler.this, url, mLocalImgFile, 180).start();// 启动线程下载
                            }
                        }, 2000L);// 2S后开始传输图片
                    }else{
                        //没有完成 继续做
                        postDelayed(mRunGetUrl, 1000L);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

}
