/*
 * Requests OCR of an ID card front image: the constructor sends the given base64 text under
 * "front_photo" to the JunYu OCR URL through a delayed ApiRequestRunnable. The constants list the
 * reply keys, most of them nested under "data".
 */
package cn.talreno.network.handler.JunYuFace;

import cn.talreno.network.NetApplication;
import cn.talreno.network.TSealNetworkListener;
import cn.talreno.network.api.ApiRequestRunnable;
import cn.talreno.network.handler.BaseHandler;

import java.util.HashMap;
import java.util.Map;

public class JunYuFaceOcrHandler extends BaseHandler {


	public static final String RESP_TIME_PHOTO = "time_photo";
	public static final String RESP_DATA = "data";
	public static final String RESP_DATA_SEX = "sex";
	public static final String RESP_DATA_NAME = "name";
	public static final String RESP_DATA_CERT_ID = "certid";
	public static final String RESP_DATA_BIRTHDAY = "birthday";
	public static final String RESP_DATA_ISSUE_AUTHORITY = "issue_authority";
	public static final String RESP_DATA_HEAD_PHOTO = "head_photo";
	public static final String RESP_DATA_VAILD_PRIOD = "vaild_priod";
	public static final String RESP_DATA_FORK = "fork";
	public static final String RESP_DATA_ADDRESS = "address";


	/**
	 * Building the object is what starts the call, because the request is created and posted here.
	 * The listener goes to the BaseHandler constructor before the runnable is made.
	 */
	public JunYuFaceOcrHandler(String imageBase64, String channel, TSealNetworkListener mListener) {
		super(mListener);
		String url = NetApplication.getInstance().getAllUrlInfo().urlJunYuFaceOcr;
		Map<String, String> params = new HashMap<>();
		params.put("front_photo", imageBase64);
		mRunnable = new ApiRequestRunnable(this, url, params, 102);
		postDelayed(mRunnable, 100L);
	}

}
