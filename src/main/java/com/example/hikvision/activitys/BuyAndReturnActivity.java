/*
 * Shows two lists of orders, one from the buy orders and one from the return orders that the
 * caller put in the launching intent. actionStart packs both lists as serializable extras.
 * myOnCreate sets the layout and title and then calls init, which reads the extras back and gives
 * each list view its own adapter over the same row layout.
 */
package com.example.hikvision.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.ListView;

import com.example.hikvision.R;
import com.example.hikvision.beans.OrderBean;
import com.example.hikvision.manager.TitleManager;
import com.example.hikvision.utils.MyBaseAdapter;
import com.example.hikvision.utils.ViewHoder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BuyAndReturnActivity extends ActivityBase {
    /**
     * Replaced in init by the list that arrived under "buyOrders"; becomes null if the intent has
     * no such extra, as does returnlist for "returnOrders".
     */
    private List<OrderBean> buylist = new ArrayList<OrderBean>();
    private List<OrderBean> returnlist =new ArrayList<OrderBean>();
    private ListView buylistview;
    private ListView returnlistview;

    /**
     * The casts require each list to be Serializable at runtime, or a ClassCastException is thrown
     * before the activity starts; the two keys must match the ones read back in init.
     */
    public static  void  actionStart(Context context, List<OrderBean> buyOrders, List<OrderBean> returnOrders) {
        Intent intent =new Intent(context, BuyAndReturnActivity.class);
        intent.putExtra("buyOrders", (Serializable)buyOrders);
        intent.putExtra("returnOrders",(Serializable) returnOrders);
        context.startActivity(intent);
    }

    @Override
    protected void myOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout. order_associated_table);
        LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mInflater.inflate(R.layout.order_associated_table, null);
        TitleManager tm = new TitleManager(this, TitleManager.NavType.normal, null, null);
        tm.setText("星辰退货,转购买订单");

        // init must run after setContentView, or findViewById cannot locate the two list views.
        init();
    }

    private void init() {
        buylist = (List<OrderBean>)getIntent().getSerializableExtra("buyOrders");
        returnlist = (List<OrderBean>)getIntent().getSerializableExtra("returnOrders");
        buylistview = (ListView)findViewById(R.id.buyorder);
        returnlistview = (ListView)findViewById(R.id.returnorder);
        // Both adapters fill the same four row fields (sid, order type name, creation date text,
        // status name); only the backing list differs, so a row change has to be made in both
        // convert methods.
        buylistview.setAdapter(new MyBaseAdapter<OrderBean>(this,buylist,R.layout.buyandreturn_list_item) {

            @Override
            protected void convert(ViewHoder hoder, OrderBean item) {
                hoder.setText(R.id.sid, item.getSid()).setText(R.id.orderTypeName, item.getOrderTypeName())
                        .setText(R.id.createDateStr, item.getCreateDateStr()).setText(R.id.statusName, item.getStatusName());
            }
        });
        returnlistview.setAdapter(new MyBaseAdapter<OrderBean>(this,returnlist,R.layout.buyandreturn_list_item) {

            @Override
            protected void convert(ViewHoder hoder, OrderBean item) {
                hoder.setText(R.id.sid, item.getSid()).setText(R.id.orderTypeName, item.getOrderTypeName())
                        .setText(R.id.createDateStr, item.getCreateDateStr()).setText(R.id.statusName, item.getStatusName());
            }
        });
    }
}
