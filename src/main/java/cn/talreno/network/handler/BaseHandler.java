package cn.talreno.network.handler;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.talreno.network.TSealNetworkListener;
import cn.talreno.network.util.MyLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of all request handlers. Always bound to the main Looper, so a handler may be built on any
 * thread and its listener is called on the main thread.
 *
 * Message 1 carries the reply text under "result": errCode 0 goes to onComplete, any other
 * errCode (or none) to onError. MSG_NET_ERROR means the request never got a reply; the listener
 * gets onError with an errCode/msg object made here.
 */
public class BaseHandler extends Handler {
    public static final int MSG_RESULT = 1;// 服务器返回
    public static final int MSG_NET_ERROR = -1;// 网络连接失败

    public static final int ERR_NET = -1;// 网络连接失败
    public static final int ERR_RESULT_FORMAT = -2;// 返回数据不是JSON

    private String TAG = this.getClass().getSimpleName();
    protected TSealNetworkListener mListener;
    protected Runnable mRunnable;

    public BaseHandler(TSealNetworkListener listener) {
        super(Looper.getMainLooper());
        mListener = listener;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_RESULT:
                String result = msg.getData().getString("result");
                JSONObject jObject;
                try {
                    jObject = new JSONObject(result);
                } catch (Exception e) {
                    MyLog.e(TAG, "返回数据格式错误:" + result);
                    if (mListener != null) {
                        mListener.onError(errorJson(ERR_RESULT_FORMAT, "服务器返回数据格式错误"));
                    }
                    break;
                }
                if (mListener == null) {
                    break;
                }
                if (jObject.has("errCode") && jObject.optInt("errCode", -1) == 0) {
                    mListener.onComplete(jObject);
                } else {
                    mListener.onError(jObject);
                }
                break;
            case MSG_NET_ERROR:
                MyLog.e(TAG, "网络连接失败:" + msg.getData().getString("error"));
                if (mListener != null) {
                    mListener.onError(errorJson(ERR_NET, "网络连接失败，请检查网络"));
                }
                break;
        }
    }

    private static JSONObject errorJson(int errCode, String msg) {
        JSONObject object = new JSONObject();
        try {
            object.put("errCode", errCode);
            object.put("msg", msg);
            object.put("errShow", true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }
}
