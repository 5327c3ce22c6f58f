package com.example.hikvision.huhq.ui;

import android.content.Context;
import android.widget.Toast;

import com.example.hikvision.R;
import com.example.hikvision.activitys.ProductDetailsActivity;
import com.example.hikvision.utils.SomeUtils;

/**
 * 商品详情 for the shop's list products (清单商品): the same product page, whose button puts the
 * product into the inventory list (清单) instead of the cart. type is the list the item came
 * from: 0 own brand, other suppliers, as the inventory list keeps them apart.
 */
public class ProductDetailForInventoryActivity extends ProductDetailsActivity {

    public static void actionStart(Context context, String itemId, int gtype, int type) {
        start(context, ProductDetailForInventoryActivity.class, itemId, gtype, type, false);
    }

    @Override
    protected void initAddButton() {
        addBtn.setText("加入清单");
    }

    @Override
    protected void onAddClick() {
        sendAdd(SomeUtils.getUrl(R.string.json_inventory) + "add.json", "加入清单失败", new Runnable() {
            @Override
            public void run() {
                Toast.makeText(ProductDetailForInventoryActivity.this, "已加入清单", Toast.LENGTH_SHORT).show();
            }
        }, "itemId", itemId, "type", String.valueOf(type));
    }
}
