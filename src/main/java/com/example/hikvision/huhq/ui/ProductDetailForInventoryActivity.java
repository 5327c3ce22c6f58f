package com.example.hikvision.huhq.ui;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.example.hikvision.R;
import com.example.hikvision.activitys.ProductDetailsActivity;
import com.example.hikvision.beans.UrlRequestBean;
import com.example.hikvision.manager.UrlRequestManager;
import com.example.hikvision.utils.SomeUtils;

import org.json.JSONException;
import org.json.JSONObject;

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
        String url = SomeUtils.getUrl(R.string.json_inventory) + "add.json";
        UrlRequestManager requestManager = UrlRequestManager.Instance;
        UrlRequestBean urlBean = new UrlRequestBean(this, url, new UrlRequestBean.Options() {
            @Override
            public void beforeRequest() {
                tishiBar.setVisibility(View.VISIBLE);
                addBtn.setEnabled(false);
            }

            @Override
            public void onError() {
                tishiBar.setVisibility(View.GONE);
                addBtn.setEnabled(true);
                showMessage("加入清单失败，请稍后重试");
            }

            @Override
            public void beforeGOlogin() {
                tishiBar.setVisibility(View.GONE);
                addBtn.setEnabled(true);
            }

            @Override
            public void onGetData(JSONObject json) {
                tishiBar.setVisibility(View.GONE);
                addBtn.setEnabled(true);
                try {
                    if ("0".equals(json.getString("errcode"))) {
                        Toast.makeText(ProductDetailForInventoryActivity.this, "已加入清单", Toast.LENGTH_SHORT).show();
                    } else {
                        showMessage(json.has("errmsg") ? json.getString("errmsg") : "加入清单失败");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        urlBean.addKeyValuePair("itemId", itemId);
        urlBean.addKeyValuePair("type", String.valueOf(type));
        requestManager.addRequest(urlBean);
        requestManager.begin();
    }
}
