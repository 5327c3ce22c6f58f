/*
 * Lists the items of an order or cart, with image, title, quantity and either a price or a status
 * text, using the static Beans list that the caller supplies. The total count comes from the
 * totalNumber intent extra and is shown at the right of the title bar.
 */
package com.example.hikvision.activitys;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.example.hikvision.R;
import com.example.hikvision.beans.ItemBean;
import com.example.hikvision.manager.TitleManager;
import com.example.hikvision.utils.MyBaseAdapter;
import com.example.hikvision.utils.ViewHoder;

import java.util.ArrayList;

public class OrderItemsActivity extends ActivityBase{
    /**
     * Static input read by initView when the adapter is built; nothing in this class assigns or
     * clears it.
     */
    public static ArrayList<ItemBean> Beans = null;
    private ListView mListView;
    private String totalNumber;
    private String from;
    @Override
    protected void myOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.select_shoping_cart_items);
        init();
        initView();
        initTitle();
    }
    
    private void init(){
        getIntent();
        // from defaults to an empty string, so the equals check in convert never meets null.
        from = getIntent().hasExtra("from") ? getIntent().getStringExtra("from") : "";
        mListView = (ListView)findViewById(R.id.items_list);
        totalNumber = getIntent().getStringExtra("totalNumber");
    }
    
    private void initView(){
        MyBaseAdapter<ItemBean> adapter = new MyBaseAdapter<ItemBean>(this,Beans,
                R.layout.select_shoping_cart_items_bean) {
            @Override
            protected void convert(ViewHoder hoder, final ItemBean result) {
                hoder.setImageLoader(R.id.item_img, result.getImg(),null)
                .setText(R.id.title, result.getTitle())
                .setText(R.id.item_num, "X" + result.getItemNum());
                // Status 1 replaces the price with a fixed status text; any other status shows the
                // price after the ￥ sign.
                if (result.getItemstatus().equals("1")) {
                    hoder.setText(R.id.item_price, "已取消");
                } else {
                    hoder.setText(R.id.item_price, "￥" + result.getPrice());
                }
                if(from.equals("shoppingcart")) {
                    hoder.setClick(R.id.item_img, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });
                }

            }
        };
        mListView.setAdapter(adapter);
    }
    private void initTitle() {
        // The cartItemList title's diy callback writes the count into the right-hand text at size
        // 12, e.g. totalNumber 3 gives 共3件.
        new TitleManager(this, TitleManager.NavType.cartItemList, new TitleManager.NavDelegate() {

            @Override
            public void diy() {

                TextView txtVW = (TextView) findViewById(R.id.top_right_text);
                txtVW.setText("共" + totalNumber + "件");
                txtVW.setTextSize(12);

            }
        }, null).setText("商品清单");
    }
}
