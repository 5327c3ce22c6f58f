/*
 * Plain holder with no logic of its own: seven private fields, each read and written only through
 * its own getter and setter. There are no checks or defaults, so every field stays null until its
 * setter is called, and a setter called twice simply replaces the earlier value.
 */
package cn.talreno.esign.sdk.bean;

import android.content.Context;

import cn.talreno.network.TSealNetworkListener;

/**
 * 保存一次 loginAndSign 调用的参数，用于最终回调和重新登录
 */
public class ProcessData {
    private String signId;
    private String authType;
    private String sealType;
    private String signer;
    private String name;
    /**
     * The Activity that called loginAndSign; Login starts LoginActivity from it again.
     */
    private Context context;
    /**
     * The listener is reached through getmListener and setmListener; the m prefix is part of those
     * accessor names, so callers must use them as spelled.
     */
    private TSealNetworkListener mListener;

    public String getSignId() {
        return signId;
    }

    public void setSignId(String signId) {
        this.signId = signId;
    }

    public String getAuthType() {
        return authType;
    }

    public void setAuthType(String authType) {
        this.authType = authType;
    }

    public String getSealType() {
        return sealType;
    }

    public void setSealType(String sealType) {
        this.sealType = sealType;
    }

    public String getSigner() {
        return signer;
    }

    public void setSigner(String signer) {
        this.signer = signer;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Context getContext() {
        return context;
    }

    /**
     * Stores the reference as given, so the holder keeps that Context reachable for as long as the
     * holder itself is reachable.
     */
    public void setContext(Context context) {
        this.context = context;
    }

    public TSealNetworkListener getmListener() {
        return mListener;
    }

    public void setmListener(TSealNetworkListener mListener) {
        this.mListener = mListener;
    }
}
