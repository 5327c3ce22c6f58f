/*
 * Shows exchangeable products in a RecyclerView, one row each with a price, a title and an image.
 * Each row's main content view forwards clicks, with the bound position and the view, to a
 * listener supplied through setOnReclyerItemClick. When no listener is set, clicks do nothing. The
 * inner holder looks up its child views once when a row is created, and binding then only fills
 * them from the bean at the given position.
 */
package com.example.hikvision.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.hikvision.R;
import com.example.hikvision.beans.ExchangeProductBean;
import com.example.hikvision.huhq.inter.OnReclyerItemClick;
import com.example.hikvision.utils.SomeUtils;

import java.util.ArrayList;

public class ExchangeProAdapter extends RecyclerView.Adapter {

	private Context context;
	private LayoutInflater mInflater;
	private ArrayList<ExchangeProductBean> exchangeProductBeans;
	/**
	 * Optional callback. It may stay null, and every click checks it before use.
	 */
	private OnReclyerItemClick onReclyerItemClick;

	public ExchangeProAdapter(Context context,
			ArrayList<ExchangeProductBean> exchangeProductBeans) {
		// The inflater is fetched once here and reused for every row created in
		// onCreateViewHolder.
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
		this.exchangeProductBeans = exchangeProductBeans;
	}

	public OnReclyerItemClick getOnReclyerItemClick() {
		return onReclyerItemClick;
	}

	public void setOnReclyerItemClick(OnReclyerItemClick onReclyerItemClick) {
		this.onReclyerItemClick = onReclyerItemClick;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
			int viewType) {
		// Passing false lets the RecyclerView attach the row itself while the parent still
		// supplies the layout params.
		return new ExchangeProViewHolder(mInflater.inflate(
				R.layout.exchange_pro_item, parent, false));
	}

	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder holder,
			final int position) {
		((ExchangeProViewHolder) holder).mContent
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Clicks that come before a listener is set are ignored. The position
						// reported is the one captured when this row was last bound.
						if (onReclyerItemClick != null) {
							onReclyerItemClick.onItemClick(position,
									((ExchangeProViewHolder) holder).mContent);
						}

					}
				});
		
		((ExchangeProViewHolder)holder).mProResumeCoin.setText(String.valueOf(exchangeProductBeans.get(position).getPrice()));
		((ExchangeProViewHolder)holder).mProTitle.setText(exchangeProductBeans.get(position).getTitle());
		String s = SomeUtils.getUrl(R.string.json_img_url) + exchangeProductBeans.get(position).getPicUrl();
		// The image address is the json_img_url string resource with the product's picUrl appended
		// directly, with no separator added.
		SomeUtils.setImageLoader(((ExchangeProViewHolder)holder).mProImg,SomeUtils.getUrl(R.string.json_img_url) + exchangeProductBeans.get(position).getPicUrl());
	}

	@Override
	public int getItemCount() {
		// The list passed to the constructor must not be null, because its size is read directly.
		return exchangeProductBeans.size();
	}

	public class ExchangeProViewHolder extends RecyclerView.ViewHolder {
		LinearLayout mContent;
		ImageView mProImg;
		TextView mProTitle,mProResumeCoin;

		/**
		 * The child views are resolved once per holder, so binding avoids repeated findViewById
		 * calls.
		 */
		public ExchangeProViewHolder(View itemView) {
			super(itemView);
			mContent = (LinearLayout) itemView
					.findViewById(R.id.main_content);
			mProImg = (ImageView)itemView.findViewById(R.id.exchange_pro_img);
			mProTitle = (TextView)itemView.findViewById(R.id.pro_title);
			mProResumeCoin = (TextView)itemView.findViewById(R.id.resume_hik_coin_amount);
		}
	}
}
