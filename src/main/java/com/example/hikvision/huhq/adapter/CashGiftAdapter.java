/*
 * Binds a list of CashInfo cash-gift entries to RecyclerView rows inflated from cash_gift_item.
 * Each bind fills a row's receive time, validity end, used status, source, face-value image and
 * minimum-order note from the entry at that position, and marks the row whose id equals
 * selectCashId. Taps on a row's main content are passed, with the row position, to the listener
 * set through setOnReclyerItemClick.
 */
package com.example.hikvision.huhq.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.hikvision.R;
import com.example.hikvision.huhq.inter.OnReclyerItemClick;
import com.example.hikvision.huhq.json.CashInfo;

import java.util.ArrayList;

public class CashGiftAdapter extends RecyclerView.Adapter{

    private Context context;
    private LayoutInflater mInflater;
    private ArrayList<CashInfo> lists;
    private OnReclyerItemClick onReclyerItemClick;
    /**
     * Id of the entry drawn with the selected marker; it is 0 until set, and setting it does not
     * redraw rows, so the caller must notify the adapter afterwards.
     */
    private int selectCashId;

    public int getSelectCashId() {
        return selectCashId;
    }

    public void setSelectCashId(int selectCashId) {
        this.selectCashId = selectCashId;
    }

    /**
     * The list is held by reference, so getItemCount and binding read whatever the caller has put
     * in it by the time the RecyclerView asks.
     */
    public CashGiftAdapter(Context context, ArrayList<CashInfo> lists){
        this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        this.lists = lists;
    }

    public OnReclyerItemClick getOnReclyerItemClick() {
        return onReclyerItemClick;
    }

    public void setOnReclyerItemClick(OnReclyerItemClick onReclyerItemClick) {
        this.onReclyerItemClick = onReclyerItemClick;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CashGiftViewHolder(mInflater.inflate(R.layout.cash_gift_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        ((CashGiftViewHolder)holder).mContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onReclyerItemClick!=null){
                    onReclyerItemClick.onItemClick(position, ((CashGiftViewHolder)holder).mContent);
                }
            }
        });
        ((CashGiftViewHolder)holder).mCashGetTime.setText(lists.get(position).getGetTimeStr());
        ((CashGiftViewHolder)holder).mEffectiveTime.setText("有效时间 : "+lists.get(position).getValidEndTimeStr());
        // Status 1 reads as unused and 2 as used; type 1 reads as new-user registration and 2 as
        // lottery.
        if(lists.get(position).getStatus() == 1)((CashGiftViewHolder)holder).mCashType.setText("未使用");
        else if(lists.get(position).getStatus() == 2)((CashGiftViewHolder)holder).mCashType.setText("已使用");
        if(lists.get(position).getType()==1)((CashGiftViewHolder)holder).mCashGetWay.setText("新用户注册");
        else if(lists.get(position).getType()==2)((CashGiftViewHolder)holder).mCashGetWay.setText("抽奖");
        // Only face values 100 and 1000 have a background image here.
        if(lists.get(position).getAmount()==100)((CashGiftViewHolder)holder).mCashImg.setBackgroundResource(R.drawable.one_hundred);
        else if(lists.get(position).getAmount()==1000)((CashGiftViewHolder)holder).mCashImg.setBackgroundResource(R.drawable.one_thousand);
        if(lists.get(position).getId() == selectCashId){
            ((CashGiftViewHolder)holder).mCashSelected.setVisibility(View.VISIBLE);
        } else ((CashGiftViewHolder)holder).mCashSelected.setVisibility(View.GONE);
        // A nonzero minimum shows a note such as "订单满200可用" for 200; zero hides it with INVISIBLE,
        // which keeps its layout space, unlike GONE.
        if(lists.get(position).getNeedMeetAmount() != 0){
            ((CashGiftViewHolder)holder).mNeedOrderAmount.setVisibility(View.VISIBLE);
            ((CashGiftViewHolder)holder).mNeedOrderAmount.setText("订单满"+String.valueOf(lists.get(position).getNeedMeetAmount())+"可用");
        } else ((CashGiftViewHolder)holder).mNeedOrderAmount.setVisibility(View.INVISIBLE);
    }

    @Override
    public int getItemCount() {
        return lists.size();
    }

    /**
     * Holds the row's child views, looked up once when the row is created so that binds do not
     * repeat findViewById.
     */
    public class CashGiftViewHolder extends RecyclerView.ViewHolder{
        ImageView mCashSelected;
        RelativeLayout mContent;
        TextView mCashGetTime;
        TextView mCashGetWay;
        TextView mEffectiveTime;
        ImageView mCashImg;
        TextView mCashType;
        TextView mNeedOrderAmount;

        public CashGiftViewHolder(View itemView) {
            super(itemView);
            mCashSelected = (ImageView) itemView.findViewById(R.id.cash_selected);
            mContent = (RelativeLayout) itemView.findViewById(R.id.main_content);
            mCashGetTime = (TextView) itemView.findViewById(R.id.cash_get_time);
            mCashGetWay = (TextView) itemView.findViewById(R.id.cash_get_way);
            mEffectiveTime = (TextView) itemView.findViewById(R.id.cash_effective_time);
            mCashImg = (ImageView) itemView.findViewById(R.id.cash_gift_img);
            mCashType = (TextView) itemView.findViewById(R.id.cah_type);
            mNeedOrderAmount = (TextView) itemView.findViewById(R.id.need_order_amount);
        }
    }

}
