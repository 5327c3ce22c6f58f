package cn.talreno.esign.sdk.bean;

import java.io.Serializable;

/**
 * 印章。Kept inside UserBean, which is stored serialized in the preferences.
 */
public class SealBean implements Serializable {
    /**
     * Local JPEG of a hand-drawn signature and its pen colour (3 black, 1 red, 2 blue), filled
     * before the upload; not part of the server's seal record.
     */
    public String filePath;
    public String fileName;
    public int penColor;

    private int id;
    /**
     * OSS key of the seal image.
     */
    private String sealurl;
    /**
     * 1 = default seal, 0 = not (Contants.DEFAULT_SEAL_FLAG / UN_DEFAULT_SEAL_FLAG).
     */
    private int defaultflag;
    /**
     * Approval state of the seal: 1 = approved and usable; other values are kept but not offered.
     */
    private int status = 1;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getSealurl() {
        return sealurl;
    }

    public void setSealurl(String sealurl) {
        this.sealurl = sealurl;
    }

    public int getDefaultflag() {
        return defaultflag;
    }

    public void setDefaultflag(int defaultflag) {
        this.defaultflag = defaultflag;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
