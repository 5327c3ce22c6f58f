package com.example.hikvision.huhq.result;

/**
 * The reply envelope: errcode ("0" on success) and errmsg. Results parsed with fastjson extend it,
 * so it keeps setters for the parser.
 */
public class BaseResult {

    private String errcode;
    private String errmsg;

    public String getErrcode() {
        return errcode;
    }

    public void setErrcode(String errcode) {
        this.errcode = errcode;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public void setErrmsg(String errmsg) {
        this.errmsg = errmsg;
    }
}
