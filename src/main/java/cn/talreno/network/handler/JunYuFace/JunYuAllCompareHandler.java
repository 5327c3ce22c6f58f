/*
 * Builds and schedules the full identity comparison: the constructor maps name, ID number, contact
 * details, photos, device id and two time values onto request keys, wraps them in an
 * ApiRequestRunnable for the JunYu all-compare URL and posts it with a delay of 100. The public
 * constants name the keys a listener can read from the reply.
 */
package cn.talreno.network.handler.JunYuFace;

import cn.talreno.network.NetApplication;
import cn.talreno.network.TSealNetworkListener;
import cn.talreno.network.api.ApiRequestRunnable;
import cn.talreno.network.handler.BaseHandler;

import java.util.HashMap;
import java.util.Map;

public class JunYuAllCompareHandler extends BaseHandler {

	//L1 --------------------------------------------
	public static final String RESP_RESPONSE_L1 = "response_l1";

	public static final String RESP_RESPONSE_CODE = "code";
	public static final String RESP_RESPONSE_INFO = "info";
	public static final String RESP_ACCOUNT_UID = "accountUid";

	public static final String RESP_RESPONSE_DATA = "data";

	//loop 2--------------------------------------------
	public static final String RESP_RESPONSE_L2 = "accountUid";

	public static final String RESP_RESPONSE_DATA_PHOTO_SELF = "photo_self";
	public static final String RESP_RESPONSE_DATA_PHOTO_CAPTURE = "photo_capture";
	public static final String RESP_RESPONSE_DATA_SIMILARITY = "Similarity";
	public static final String RESP_RESPONSE_DATA_PHOTO = "photo";

	public static final String RESP_RESPONSE_L3 = "accountUid";

	public static final String RESP_RESPONSE_OPERATION_TIME = "operation_time";


	/**
	 * Each argument goes under a fixed request key, so argument order matters: type is sent as
	 * "strData" and idphoto as "strIDPhoto". A null argument is kept as a null value because
	 * HashMap accepts nulls.
	 */
	public JunYuAllCompareHandler(String name, String id, String mobile, String email, String idphoto, String type, String devUid, String time_photo, String time_start, String back_photo, TSealNetworkListener mListener) {
		super(mListener);
		String url = NetApplication.getInstance().getAllUrlInfo().urlJunYuFaceAllCompare;
		Map<String, String> params = new HashMap<>();
		params.put("strName", name);
		params.put("strId", id);
		params.put("strMobile", mobile);
		params.put("strEmail", email);
		params.put("strIDPhoto", idphoto);
		params.put("strData", type);
		params.put("devUid", devUid);
		params.put("time_photo", time_photo);
		params.put("time_start", time_start);
		params.put("back_photo", back_photo);
		mRunnable = new ApiRequestRunnable(this, url, params, 102);
		postDelayed(mRunnable, 100L);
	}

}
