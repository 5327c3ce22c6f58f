/*
 * Fills a ListView with model entries, each showing a name and an icon found by drawable resource
 * name. The list can be replaced through setData, and refreshUI then tells the attached list to
 * redraw. Rows reuse recycled views through a tagged holder.
 */
package com.example.hikvision.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.hikvision.R;
import com.example.hikvision.beans.ModelBean;

import java.util.ArrayList;

public class ModelAdapter extends BaseAdapter{
	
	protected ArrayList<ModelBean> mDataList;
	protected Context mContext;
	protected int mLayoutResId = 0;
	protected LayoutInflater mInflater;
	public ModelAdapter(Context c,ArrayList<ModelBean> list){
		this.mDataList = list;
		this.mContext = c;
		mInflater = LayoutInflater.from(c);
	}

	public int getCount() {
		// A null list counts as empty, so the list view shows no rows.
		return mDataList !=null?mDataList.size():0;
	}
	
	/**
	 * Only swaps the reference. Call refreshUI afterwards so the view redraws.
	 */
	public void setData(ArrayList<ModelBean> list){
		this.mDataList = list;
	}

	public ModelBean getItem(int position) {
		
		return this.mDataList.get(position);
	}

	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent){		
		ViewHolder holder = null;
		// A new view is inflated only when none is recycled. Otherwise the holder stored in the
		// view's tag is reused.
		if(convertView==null){
		    holder = new ViewHolder();
		    convertView = LayoutInflater.from(mContext).inflate(R.layout.model_item_layout, null);
		    
		    holder.mdName = (TextView) convertView.findViewById(R.id.md_name);
		    holder.mdIcon = (ImageView) convertView.findViewById(R.id.md_icon);
		    convertView.setTag(holder);
		}else{
		    holder = (ViewHolder) convertView.getTag();
		}
		ModelBean modelinfo = this.getItem(position);
		
		// getIdentifier returns 0 when no drawable has that name, so the check below skips setting
		// the icon in that case.
		int iconid = mContext.getResources().getIdentifier(modelinfo.getIcon(), "drawable", mContext.getPackageName());
		holder.mdName.setText(modelinfo.getName());
		if(iconid > 0){
			holder.mdIcon.setImageResource(iconid);
		}
		
		return convertView;
		
	}
	
	public void refreshUI(){
		this.notifyDataSetChanged();
	}	
	
    class ViewHolder{
	    public TextView mdName;
	    public ImageView mdIcon;

	}
	 
}
