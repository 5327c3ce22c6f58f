/*
 * Shows one exchange product and sends it to a cart. myOnCreate reads the user's grade and the
 * product from the intent, initView fills the views or switches to the no-data view, and the
 * button calls addToCart, which queues one request on the shared UrlRequestManager. The grade read
 * at creation decides both the price label and which cart endpoint and item type the request uses.
 */
package com.example.hikvision.activitys;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.hikvision.R;
import com.example.hikvision.beans.ExchangeProductBean;
import com.example.hikvision.beans.UrlRequestBean;
import com.example.hikvision.db.DButil;
import com.example.hikvision.manager.TitleManager;
import com.example.hikvision.manager.UrlRequestManager;
import com.example.hikvision.utils.DialogDiy;
import com.example.hikvision.utils.SomeUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 兑换物品详情: one exchange product from the extra "exchange_item_info" and "立即兑换", which puts
 * it into the cart as an exchange item. Grade "1" pays in exchange coins (shopping cart, item type 20),
 * grade "2" in 海绵积分 (shop cart, item type 21). The bean's id is the sku put into the cart. The
 * extra may be missing, or hold only the id (from the cart).
 */
public class ExchangeProDetailActivity extends ActivityBase implements View.OnClickListener {

    private ExchangeProductBean bean;
    private String userGrade;
    private TextView exchangeBtn;

    @Override
    protected void myOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.screens_exchange_detail);
        // Read once; a grade change while this screen is open is not seen.
        userGrade = DButil.getValue(this, "userGrade");
        titleManager = new TitleManager(this, TitleManager.NavType.productDetail, null, null);
        titleManager.setText("兑换详情");
        loadTishiView();
        // Null when the extra is missing; initView then shows the empty state.
        bean = (ExchangeProductBean) getIntent().getSerializableExtra("exchange_item_info");
        initView();
    }

    private void initView() {
        LinearLayout container = (LinearLayout) findViewById(R.id.exchange_detail_container);
        exchangeBtn = (TextView) findViewById(R.id.exchange_detail_btn);
        // The button is hidden here, so addToCart, which reads bean, cannot run without a product.
        if (bean == null) {
            container.setVisibility(View.GONE);
            exchangeBtn.setVisibility(View.GONE);
            mNoData.setVisibility(View.VISIBLE);
            mNoDataText.setText("暂无商品信息");
            return;
        }
        ImageView img = (ImageView) findViewById(R.id.exchange_detail_img);
        TextView title = (TextView) findViewById(R.id.exchange_detail_title);
        TextView priceLabel = (TextView) findViewById(R.id.exchange_detail_price_label);
        TextView price = (TextView) findViewById(R.id.exchange_detail_price);
        TextView id = (TextView) findViewById(R.id.exchange_detail_id);
        // Without a picture URL the image keeps its layout content; otherwise the path is appended
        // to the image base URL.
        if (bean.getPicUrl() != null) {
            SomeUtils.setImageLoader2(img, SomeUtils.getUrl(R.string.json_img_url) + bean.getPicUrl());
        }
        title.setText(bean.getTitle() != null ? bean.getTitle() : "");
        // Only grade "2" reads as 海绵积分; any other value, null included, shows exchange coins.
        priceLabel.setText("2".equals(userGrade) ? "所需海绵积分：" : "所需兑换币：");
        // Only an id (from the cart) carries no price worth showing.
        price.setText(bean.getTitle() != null ? String.valueOf(bean.getPrice()) : "");
        id.setText("商品编号：" + bean.getId());
        exchangeBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.exchange_detail_btn) {
            addToCart();
        }
    }

    private void addToCart() {
        // Only grade "1" selects the shopping cart with item type 20; any other grade, null
        // included, uses the shop cart with type 21.
        final boolean brand = "1".equals(userGrade);
        String url = SomeUtils.getUrl(brand ? R.string.json_shopping_cart : R.string.json_shop_cart) + "add.json";
        UrlRequestManager requestManager = UrlRequestManager.Instance;
        UrlRequestBean urlBean = new UrlRequestBean(this, url, new UrlRequestBean.Options() {
            @Override
            public void beforeRequest() {
                mProgressBar.setVisibility(View.VISIBLE);
                // Off while the request runs so a second tap cannot add the item twice; each
                // outcome callback turns it back on.
                exchangeBtn.setEnabled(false);
            }

            @Override
            public void onError() {
                mProgressBar.setVisibility(View.GONE);
                exchangeBtn.setEnabled(true);
                new DialogDiy().showNormalDialog(ExchangeProDetailActivity.this, "兑换失败，请稍后重试", null, null, null, null);
            }

            @Override
            public void beforeGOlogin() {
                mProgressBar.setVisibility(View.GONE);
                exchangeBtn.setEnabled(true);
            }

            @Override
            public void onGetData(JSONObject json) {
                mProgressBar.setVisibility(View.GONE);
                exchangeBtn.setEnabled(true);
                try {
                    // A missing or non-numeric errcode throws and is only printed, so no dialog
                    // appears.
                    if (json.getInt("errcode") == 0) {
                        // brand tells the shared dialog which cart its button opens.
                        ProductDetailsActivity.showAddedToCart(ExchangeProDetailActivity.this, brand);
                    } else {
                        String errmsg = json.has("errmsg") ? json.getString("errmsg") : "兑换失败";
                        new DialogDiy().showNormalDialog(ExchangeProDetailActivity.this, errmsg, null, null, null, null);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        urlBean.addKeyValuePair("skuId", String.valueOf(bean.getId()));
        urlBean.addKeyValuePair("cartItemType", brand ? "20" : "21");
        // The request is queued first and begin then runs the queue.
        requestManager.addRequest(urlBean);
        requestManager.begin();
    }
}
