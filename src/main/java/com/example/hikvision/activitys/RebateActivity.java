/*
 * Hosts four rebate fragments in one content container and switches between them with four text
 * tabs. At creation it reuses any fragment the fragment manager already holds under its tag,
 * creates the rest, and adds the first one only when there is no saved state. Each tab click
 * colours its own label and sets the others to black. It then hides the other fragments that are
 * resumed, and either shows the chosen fragment after calling display() on it, or adds it under
 * its tag the first time. The nested display interface declares that call.
 */
package com.example.hikvision.activitys;

import android.app.FragmentTransaction;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.hikvision.R;
import com.example.hikvision.fragment.BRebateFragment;
import com.example.hikvision.fragment.DiscountCouponFragment;
import com.example.hikvision.fragment.DrawFragment;
import com.example.hikvision.fragment.OtherFragment;
import com.example.hikvision.manager.TitleManager;

public class RebateActivity extends ActivityBase implements View.OnClickListener {
    private PopupWindow popupWindow;

    private BRebateFragment bRebateFragment;
    private DrawFragment drawFragment;
    private DiscountCouponFragment discountCouponFragment;
    private OtherFragment otherFragment;

    private TextView tv_brebate;
    private TextView tv_draw;
    private TextView tv_other;
    private TextView tv_discount_coupon;


    @Override
    protected void myOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.rebate_list);

        init();

        // With saved state the fragment manager restores the fragments it already held, so adding
        // the first one again would put a second copy in the container.
        if (savedInstanceState == null) {
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.add(R.id.content, bRebateFragment, "bRebateFragment");
            ft.commit();

        }
    }

    private void init() {
        LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = li.inflate(R.layout.rebate_list, null);

        // Sets the screen title through TitleManager.
        TitleManager tm = new TitleManager(this, TitleManager.NavType.productDetail, null, null);
        tm.setText("我的返利");

        // Looks each fragment up by the same tag that ft.add uses. This way restored instances are
        // reused instead of new, unattached ones being created next to them.
        bRebateFragment = (BRebateFragment) getFragmentManager().findFragmentByTag("bRebateFragment");
        if (bRebateFragment == null) bRebateFragment = new BRebateFragment();
        drawFragment = (DrawFragment) getFragmentManager().findFragmentByTag("drawFragment");
        if (drawFragment == null) drawFragment = new DrawFragment();
        otherFragment = (OtherFragment) getFragmentManager().findFragmentByTag("otherFragment");
        if (otherFragment == null) otherFragment = new OtherFragment();
        discountCouponFragment = (DiscountCouponFragment) getFragmentManager().findFragmentByTag("discountCouponFragment");
        if (discountCouponFragment == null) discountCouponFragment = new DiscountCouponFragment();

        tv_brebate = (TextView) findViewById(R.id.brebate);
        tv_draw = (TextView) findViewById(R.id.draw);
        tv_other = (TextView) findViewById(R.id.other);
        tv_brebate.setOnClickListener(this);
        tv_draw.setOnClickListener(this);
        tv_other.setOnClickListener(this);

        tv_discount_coupon = (TextView) findViewById(R.id.discount_coupon);
        tv_discount_coupon.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {

        // One transaction is made per click and committed inside the matching case.
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        switch (v.getId()) {
            case R.id.brebate:

                tv_brebate.setTextColor(Color.parseColor("#f68484"));
                tv_draw.setTextColor(Color.BLACK);
                tv_discount_coupon.setTextColor(Color.BLACK);
                tv_other.setTextColor(Color.BLACK);

                // Only resumed fragments are hidden. Hiding instead of removing keeps each
                // fragment instance and its views between tab switches.
                if (drawFragment.isResumed()) {
                    ft.hide(drawFragment);
                }
                if (otherFragment.isResumed()) {
                    ft.hide(otherFragment);
                }
                if (discountCouponFragment.isResumed()){
                    ft.hide(discountCouponFragment);
                }
                // A fragment already added gets display() and is then shown; one not yet added is
                // added under its tag.
                if (bRebateFragment.isAdded()) {
                    bRebateFragment.display();
                    ft.show(bRebateFragment);
                } else {
                    ft.add(R.id.content, bRebateFragment, "bRebateFragment");
                }

                ft.commit();

                break;

            case R.id.draw:

                tv_brebate.setTextColor(Color.BLACK);
                tv_draw.setTextColor(Color.parseColor("#f68484"));
                tv_discount_coupon.setTextColor(Color.BLACK);
                tv_other.setTextColor(Color.BLACK);

                if (bRebateFragment.isResumed()) {
                    ft.hide(bRebateFragment);
                }
                if (otherFragment.isResumed()) {
                    ft.hide(otherFragment);
                }

                if (discountCouponFragment.isResumed()){
                    ft.hide(discountCouponFragment);
                }
                // Same pattern as the first tab, with this tab's fragment as the one shown.
                if (drawFragment.isAdded()) {
                    drawFragment.display();
                    ft.show(drawFragment);
                } else {
                    ft.add(R.id.content, drawFragment, "drawFragment");
                }

                ft.commit();

                break;

            case R.id.other:

                tv_brebate.setTextColor(Color.BLACK);
                tv_draw.setTextColor(Color.BLACK);
                tv_discount_coupon.setTextColor(Color.BLACK);
                tv_other.setTextColor(Color.parseColor("#f68484"));

                if (drawFragment.isResumed()) {
                    ft.hide(drawFragment);
                }
                if (bRebateFragment.isResumed()) {
                    ft.hide(bRebateFragment);
                }
                if (discountCouponFragment.isResumed()){
                    ft.hide(discountCouponFragment);
                }

                // Same pattern again: the two tabs not chosen and the coupon fragment are hidden
                // first, then this fragment is shown or added.
                if (otherFragment.isAdded()) {
                    otherFragment.display();
                    ft.show(otherFragment);
                } else {
                    ft.add(R.id.content, otherFragment, "otherFragment");
                }

                ft.commit();

                break;

            case R.id.discount_coupon:

                tv_brebate.setTextColor(Color.BLACK);
                tv_draw.setTextColor(Color.BLACK);
                tv_discount_coupon.setTextColor(Color.parseColor("#f68484"));
                tv_other.setTextColor(Color.BLACK);

                if (bRebateFragment.isResumed()) {
                    ft.hide(bRebateFragment);
                }
                if (otherFragment.isResumed()) {
                    ft.hide(otherFragment);
                }
                if (drawFragment.isResumed()) {
                    ft.hide(drawFragment);
                }
                // The coupon tab follows the same show-or-add rule under the tag
                // "discountCouponFragment".
                if (discountCouponFragment.isAdded()){
                    discountCouponFragment.display();
                    ft.show(discountCouponFragment);
                }else {
                    ft.add(R.id.content,discountCouponFragment,"discountCouponFragment");
                }

                ft.commit();
                break;
        }
    }

    /**
     * Declares the display() call that the tab switcher makes on a fragment about to be shown
     * again.
     */
    public interface display {
        public void display();
    }
}
