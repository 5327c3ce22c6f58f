/*
 * Binds each cart item to a list row, showing its title, price, image and a check icon picked from
 * the item's checked flag. Tapping the row's layout reads the stored user grade and opens the
 * product detail screen for that item, passing the grade minus one. Two private helpers sit beside
 * the binding: one scans every item to work out whether all are checked and records the answer in
 * the static IS_SELECT_ALL flag, and one swaps the left-hand drawable of the hosting activity's
 * select_all view.
 */
package com.example.hikvision.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.hikvision.R;
import com.example.hikvision.activitys.ProductDetailsActivity;
import com.example.hikvision.beans.AddCartListBean;
import com.example.hikvision.db.DButil;
import com.example.hikvision.utils.MyBaseAdapter;
import com.example.hikvision.utils.ViewHoder;

import java.util.List;

public class AddCommonItem2ShoppingCartAdapter extends MyBaseAdapter<AddCartListBean> {

	/**
	 * Static, so every instance of this adapter shares it; only isSelectAll writes it.
	 */
	public static boolean IS_SELECT_ALL = false;
	private Context context;

	public AddCommonItem2ShoppingCartAdapter(Context context,
			List<AddCartListBean> datas, int mLayoutId) {
		super(context, datas, mLayoutId);
		this.context = context;
	}

	@Override
	protected void convert(ViewHoder hoder, final AddCartListBean bean) {
		((TextView) hoder.getView(R.id.item_desc)).setText(bean.getTitle());
		((TextView) hoder.getView(R.id.item_pric))
				.setText(bean.getPrice());
		ImageView imageView = (ImageView) hoder.getView(R.id.item_img);
		imageLoader.displayImage(bean.getImageUrl(), imageView, options);
		RelativeLayout checkBoxLayout = (RelativeLayout) hoder.getView(R.id.item_layout);
		ImageView checkBox = (ImageView) hoder.getView(R.id.selece_box);
		// Rows are recycled, so both branches set the icon to keep a reused row from showing the
		// previous item's state.
		if (bean.isChecked()) {
			checkBox.setImageResource(R.drawable.is_checked);
		} else {
			checkBox.setImageResource(R.drawable.select_all);
		}
		checkBoxLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The grade is stored as a string, and Integer.valueOf throws if it is null or not
				// a number. A stored "3" opens the detail screen with 2.
				String userGrade = DButil.getValue(context, "userGrade");
				ProductDetailsActivity.actionStart(mContext, "" + bean.getId(), Integer.valueOf(userGrade) - 1, 0);
			}
		});
	}

	/** 设置选中的框 */
	private void setSelectAllBackground(boolean flag) {
		// Casts mContext to Activity, so this only works when the adapter was built with an
		// Activity context.
		TextView ttt = (TextView) ((Activity) mContext)
				.findViewById(R.id.select_all);
		if (flag) {
			Drawable drawable = mContext.getResources().getDrawable(
					R.drawable.is_checked);
			/** 这一步必须要做,否则不会显示. */
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			ttt.setCompoundDrawables(drawable, null, null, null);
		} else {
			Drawable drawable = mContext.getResources().getDrawable(
					R.drawable.select_all);
			/** 这一步必须要做,否则不会显示. */
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			ttt.setCompoundDrawables(drawable, null, null, null);
		}
	}

	/**
	 * Ends true only if every item is checked. An empty list leaves both results false. For
	 * [checked, unchecked], the first pass sets true and the second sets false and stops.
	 */
	private boolean isSelectAll() {
		boolean flag = false;
		for (AddCartListBean bean : mDatas) {
			if (!bean.isChecked()) {
				flag = false;
				IS_SELECT_ALL = false;
				break;
			}
			flag = true;
			IS_SELECT_ALL = true;
		}
		return flag;
	}
}
