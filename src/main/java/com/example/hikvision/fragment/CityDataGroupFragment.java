/*
 * Shows a tappable list of regions fetched from province.json, optionally narrowed to the children
 * of a parentId argument. The user's grade picks between two address endpoints; any other grade
 * shows a dialog leading to login and returns the view without a request. Each reply is parsed
 * into CityBeans and bound to the list. Tapping a name hands its key, id and value to the delegate
 * and pops this fragment off the back stack.
 */
package com.example.hikvision.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.hikvision.R;
import com.example.hikvision.beans.CityBeans;
import com.example.hikvision.beans.UrlRequestBean;
import com.example.hikvision.db.DButil;
import com.example.hikvision.manager.MyApplication;
import com.example.hikvision.manager.UrlRequestManager;
import com.example.hikvision.utils.CanGoToLoginActivity;
import com.example.hikvision.utils.DialogDiy;
import com.example.hikvision.utils.MyBaseAdapter;
import com.example.hikvision.utils.SomeUtils;
import com.example.hikvision.utils.ViewHoder;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CityDataGroupFragment extends Fragment
{	
	private ProgressBar tishiBar;	
	private ListView mListView;
	public CityDataGroupFragmentDelegate delegate;
	/**
	 * Entries are appended on each reply and are the adapter's data.
	 */
	private ArrayList<CityBeans> beans = new ArrayList<CityBeans>();
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.city_data_group, container, false);
		mListView = (ListView) view.findViewById(R.id.list_item);
		tishiBar=(ProgressBar) view.findViewById(R.id.tishi_bar);
		Activity ac=getActivity();
		// The arguments bundle must be set by the caller; parentId inside it may be absent, in
		// which case no parentId parameter is sent.
		String parentId =getArguments().getString("parentId");
		//读取省的信息
		UrlRequestManager requestManager = UrlRequestManager.Instance;
		String url = "";
		 // 判断是什么用户
		if(DButil.getValue(getActivity(), "userGrade").equals("1")){
			url = SomeUtils.getUrl(R.string.json_address) + "province.json";
		}else if(DButil.getValue(getActivity(), "userGrade").equals("2")){
			url = SomeUtils.getUrl(R.string.json_address_two) + "province.json";
		}else{
			DialogDiy dd = new DialogDiy();
			dd.showNormalDialog(getActivity(), "账号信息异常,请重新登录",
					null, null, null, new DialogDiy.MyDialogOnClickListener() {
						@Override
						public void onClick(View v) {
							new CanGoToLoginActivity().goToLoginActivity(MyApplication.getTopActivity());
						}
					});

			// Returns early, so no request is made and the list stays empty.
			return view;
		}
        UrlRequestBean urlBean= new UrlRequestBean(ac, url, new UrlRequestBean.Options() {
			//读取地址信息前调用
			@Override
			public void beforeRequest() {
				tishiBar.setVisibility(View.VISIBLE);
			}
			//在数据读取失败的时候调用
			@Override
			public void onError() {
				tishiBar.setVisibility(View.GONE);
			}
			//要求登录时调用
			@Override
			public void beforeGOlogin() {
				tishiBar.setVisibility(View.GONE);
			}
			//读取到数据时调用
			@Override
			public void onGetData(JSONObject json) {
				tishiBar.setVisibility(View.GONE);
				readJsonValue(json);
			}
		});
        //设置了父id
        if(parentId!=null){
        	urlBean.addKeyValuePair("parentId", parentId);
        }
        //发送读取省数据请求
        requestManager.addRequest(urlBean);
        requestManager.begin();
		return view;
	}

	/**
	 * Each entry in data must have dataValue, id, pid and dataKey; a missing key throws and is
	 * caught, which leaves earlier entries in beans but binds no adapter.
	 */
	public void readJsonValue(JSONObject json) {
		try {
			JSONArray citys = json.getJSONArray("data");
			for (int i = 0; i < citys.length(); i++) {
				CityBeans bean=new CityBeans();
				JSONObject object =citys.getJSONObject(i);
				String cityName = object.getString("dataValue");
				String id=object.getString("id");
				String pid=object.getString("pid");
				String dataKey=object.getString("dataKey");
				bean.setId(id);
				bean.setDataKey(dataKey);
				bean.setDataValue(cityName);
				bean.setPid(pid);
				beans.add(bean);
			}
			dispearView();
		} catch (Exception e) {
			e.printStackTrace();
		}
	
	}

	private void dispearView() {
		// A new adapter is created over beans after each successful parse.
		mListView.setAdapter(new MyBaseAdapter<CityBeans>(getActivity(),beans,R.layout.city_data_group_item){
			@Override
			protected void convert(ViewHoder hoder, final CityBeans bean) {
				TextView tt=(TextView) hoder.getView(R.id.datas);
				tt.setText(bean.getDataValue());
				tt.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						// delegate must be assigned by the host before a row is tapped, because it
						// is not null-checked here.
						delegate.updateAddress(bean.getDataKey(),bean.getId(),bean.getDataValue());
						getActivity().getFragmentManager().popBackStack();
					}	
				});
			}
		});	
	}

	/**
	 * Implemented by whatever receives the chosen region's key, id and display name.
	 */
	public static interface CityDataGroupFragmentDelegate{
		 public void updateAddress(String dataKey,String id,String dataValue);
	}
}
