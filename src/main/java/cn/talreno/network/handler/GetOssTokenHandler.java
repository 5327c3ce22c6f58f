package cn.talreno.network.handler;

import android.os.Message;

import cn.talreno.network.NetApplication;
import cn.talreno.network.TSealNetworkListener;
import cn.talreno.network.api.ApiRequestRunnable;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取Oss相关的Token
 */
public class GetOssTokenHandler extends BaseHandler {
    /**
     * Stays null until a response with errCode 0 and an "osstoken" field arrives. getToken polls
     * this field.
     */
    private String mToken = null;
    /** Set once any reply (or a network error) has been handled; getToken then stops waiting. */
    private volatile boolean mAnswered = false;

    /**
     * Only uuid is sent, as "content". logo1 and logo are not sent.
     */
    public GetOssTokenHandler(String uuid, String logo1, String logo, TSealNetworkListener listener) {
        super(listener);
        String url = NetApplication.getInstance().getAllUrlInfo().urlGetOssToken;
        Map<String, String> param = new HashMap<>();
        param.put("content", uuid);
        mRunnable = new ApiRequestRunnable(this, url, param, 102);
        postDelayed(mRunnable, 100);
    }

    /**
     * Blocks the calling thread and checks once a second until the reply has been handled. Only
     * handleMessage sets mToken, so this must not run on this handler's looper thread. It returns
     * null if interrupted, or if the response fails or has no osstoken.
     */
    public String getToken() {
        try {
            while(mToken == null && !mAnswered) {
                Thread.sleep(1000);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return mToken;
    }

    @Override
    public void handleMessage(Message msg) {
        // Only message 1 is handled, and super.handleMessage is not called. A reply without
        // errCode counts as an error.
        switch (msg.what) {
            case 1:
                String result = msg.getData().getString("result");
                try {
                    JSONObject jObject = new JSONObject(result);
                    if (jObject.has("errCode")) {
                        int errCode = jObject.getInt("errCode");
                        if (errCode == 0) {
                            if (mListener != null) {
                                mListener.onComplete(jObject);
                            }
                            if (jObject.has("osstoken")) {
                                // This runs after onComplete returns, so getToken called from
                                // inside the listener would wait on this same thread.
                                mToken = jObject.getString("osstoken");
                            }
                        } else {
                            if (mListener != null) {
                                mListener.onError(jObject);
                            }
                        }
                    } else {
                        if (mListener != null) {
                            mListener.onError(jObject);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
        mAnswered = true;
    }
}
