/*
 * Builds and schedules a two-photo face comparison: the constructor maps name, ID and both photos
 * onto request keys and posts an ApiRequestRunnable for the JunYu compare URL with a delay of 100.
 */
package cn.talreno.network.handler.JunYuFace;

import cn.talreno.network.NetApplication;
import cn.talreno.network.TSealNetworkListener;
import cn.talreno.network.api.ApiRequestRunnable;
import cn.talreno.network.handler.BaseHandler;

import java.util.HashMap;
import java.util.Map;

public class JunYuFaceCompareHandler extends BaseHandler {

	public static final String RESP_TIME_SELF = "time_self";
	public static final String RESP_SAME = "same";


	public JunYuFaceCompareHandler(String strName, String strId, String sourceFile, String faceFile, TSealNetworkListener mListener) {
		super(mListener);
		String url = NetApplication.getInstance().getAllUrlInfo().urlJunYuFaceCompare;
		Map<String, String> params = new HashMap<>();
		params.put("strName", strName);
		params.put("strId", strId);
		// sourceFile becomes strPhoto1 and faceFile strPhoto2, so swapping the arguments swaps the
		// photos sent.
		params.put("strPhoto1", sourceFile);
		params.put("strPhoto2", faceFile);
		mRunnable = new ApiRequestRunnable(this, url, params, 102);
		postDelayed(mRunnable, 100L);
	}

}
