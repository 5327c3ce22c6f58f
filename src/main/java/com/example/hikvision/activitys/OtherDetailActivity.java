/*
 * Shows the detail lines of one OtherBean passed as the serializable extra other. Each
 * OtherDetailBean becomes a row with product id, name, amount and creation date. The header shows
 * the first line's date and the bean's getSapid value.
 */
package com.example.hikvision.activitys;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.ListView;
import android.widget.TextView;

import com.example.hikvision.R;
import com.example.hikvision.beans.OtherBean;
import com.example.hikvision.beans.OtherDetailBean;
import com.example.hikvision.manager.TitleManager;
import com.example.hikvision.utils.MyBaseAdapter;
import com.example.hikvision.utils.ViewHoder;

public class OtherDetailActivity extends ActivityBase {
    private ListView list;
    private TextView tv_time, tv_sap_id;
    private OtherBean ob;

    @Override
    protected void myOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.other_detail);
        init();
    }

    private void init() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.other_detail, null);
        TitleManager tm = new TitleManager(this, TitleManager.NavType.productDetail,
                null, null);
        tm.setText("我的返利");
        // The extra and its detail list are dereferenced without checks, so callers must supply
        // both.
        ob = (OtherBean) getIntent().getSerializableExtra("other");
        tv_time = (TextView) findViewById(R.id.time);
        tv_sap_id = (TextView) findViewById(R.id.sap_id);
        list = (ListView) findViewById(R.id.list);
        // The adapter reads the bean's detail list directly; rows appear in that list's order.
        list.setAdapter(new MyBaseAdapter<OtherDetailBean>(this, ob.getOtherdetail(), R.layout.other_detail_item) {

            @Override
            protected void convert(ViewHoder hoder, OtherDetailBean result) {
                hoder.setText(R.id.product_id, result.getProductSid()).setText(R.id.product_name, result.getProductName())
                .setText(R.id.price, result.getAmount()).setText(R.id.time, result.getCreateDateStr());

            }

        });
        // The header date comes from the first detail line; with an empty list the time view keeps
        // its layout default.
        if (!ob.getOtherdetail().isEmpty()) tv_time.setText(ob.getOtherdetail().get(0).getCreateDateStr());
        tv_sap_id.setText(ob.getSapid());
    }
}
