/*
 * Drives the rows of a shopping-cart list and keeps the cart footer in step with them. convert
 * binds one ShoppingCartDetailsBean per row and wires its buttons. Plus, minus, set-quantity and
 * delete each pick an endpoint by the stored "userGrade" and send it through UrlRequestManager;
 * when the reply is accepted they change the bean. The footer is then rebuilt the same way each
 * time: checkTotalNum and checkTotalPrice write the count and plain sum of checked rows, and
 * updateView writes the discounted total from DiscountCalculation. The footer views are found by
 * id in the host Activity, so mContext must be that Activity.
 */
package com.example.hikvision.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.example.hikvision.R;
import com.example.hikvision.activitys.ExchangeProDetailActivity;
import com.example.hikvision.activitys.ProductDetailsActivity;
import com.example.hikvision.activitys.ShoppingCartDetailsActivity;
import com.example.hikvision.beans.DiscountBean;
import com.example.hikvision.beans.ExchangeProductBean;
import com.example.hikvision.beans.ShoppingCartDetailsBean;
import com.example.hikvision.beans.UrlRequestBean;
import com.example.hikvision.db.DButil;
import com.example.hikvision.interFace.Bean;
import com.example.hikvision.manager.MyApplication;
import com.example.hikvision.manager.UrlRequestManager;
import com.example.hikvision.utils.CanGoToLoginActivity;
import com.example.hikvision.utils.DialogDiy;
import com.example.hikvision.utils.DiscountCalculation;
import com.example.hikvision.utils.MyBaseAdapter;
import com.example.hikvision.utils.SomeUtils;
import com.example.hikvision.utils.ViewHoder;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 购物车适配器
 */
public class ShoppingCartDetailsAdapter extends MyBaseAdapter<ShoppingCartDetailsBean> {

    /**
     * The set-quantity dialog built in showDialog. It is kept as a field so the success callback
     * in modifynum can dismiss it after the request returns.
     */
    private AlertDialog build;
    /**
     * Time when the last plus, minus or delete request started, set in beforeRequest. It starts at
     * 0, so the first click is never held back.
     */
    private long oldTime;
    /**
     * Time of the latest plus or minus click, compared with oldTime to ignore clicks within one
     * second of a request.
     */
    private long currentTime;
    /**
     * Discount rules passed to DiscountCalculation.discountFullReduction on every recalculation.
     */
    private JSONArray rules;
    /**
     * Result of the latest discount calculation. It is overwritten each time, and updateView
     * renders it.
     */
    private DiscountBean discountBean;
    /**
     * Formats the plain checked sum to two decimals, rounding half up.
     */
    private DecimalFormat df;

    /**
     * The rules array is kept as given and read again on every recalculation, not copied.
     */
    public ShoppingCartDetailsAdapter(Context context, List<ShoppingCartDetailsBean> datas, int mLayoutId, JSONArray rules) {
        super(context, datas, mLayoutId);
        this.rules = rules;
        df = new DecimalFormat("0.00");
        df.setRoundingMode(RoundingMode.HALF_UP);
    }

    /**
     * Binds one row: the count, the discontinued badge, the check image, the title, the price and
     * the picture. It also attaches click handlers that capture this row's bean and views, so each
     * handler acts on the bean it was bound with.
     */
    @Override
    protected void convert(final ViewHoder hoder, final ShoppingCartDetailsBean bean) {
        final TextView count = (TextView) hoder.getView(R.id.count_item);
        count.setText(bean.getmCount());
        final ImageView checkBox = (ImageView) hoder.getView(R.id.selece_box);

        TextView stopView = (TextView) hoder.getView(R.id.item_stop);
        // "0" hides the badge, "1" shows a yellow "soon discontinued" badge and "2" shows a red
        // "discontinued" badge. Other values leave the visibility as it was.
        if (bean.getmstopProFlag().equals("0")) {
            stopView.setVisibility(View.GONE);
        } else if (bean.getmstopProFlag().equals("1")) {
            stopView.setVisibility(View.VISIBLE);
            stopView.setTextColor(Color.YELLOW);
            stopView.setText("即将停产");
        } else if (bean.getmstopProFlag().equals("2")) {
            stopView.setVisibility(View.VISIBLE);
            stopView.setTextColor(Color.RED);
            stopView.setText("已经停产");
            // A discontinued item is unchecked on every bind, so it drops out of getTotlePrice and
            // getTotleNum. The item_layout handler also refuses to check it again.
            bean.setChecked(false);
        }

        // The check image is set from the bean on each bind because row views are reused for other
        // beans.
        if (bean.isChecked()) {
            //选中
            checkBox.setImageResource(R.drawable.is_checked);
        } else {
            //未选中
            checkBox.setImageResource(R.drawable.select_all);
        }
        //设置图片点击事件，进入商品详情
        hoder.setClick(R.id.item_img, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cart item types "20" and "21" open the exchange detail screen, keyed only by the
                // SKU id parsed as an integer. Every other type opens the normal product detail
                // screen.
                if ("20".equals(bean.getmcartItemType()) || "21".equals(bean.getmcartItemType())) {
                    ExchangeProductBean exchangeProductBean = new ExchangeProductBean();
                    exchangeProductBean.setId(Integer.valueOf(bean.getmSkuId()));
                    Intent intent = new Intent();
                    intent.putExtra("exchange_item_info", exchangeProductBean);
                    intent.setClass(mContext, ExchangeProDetailActivity.class);
                    mContext.startActivity(intent);
                } else {
                    // Grade "1" passes 0 and grade "2" passes 1 as the second argument. The sale
                    // type string is parsed to an int.
                    if (DButil.getValue(mContext, "userGrade").equals("1")) {
                        ProductDetailsActivity.actionStart(mContext, bean.getmItemId(), 0, Integer.parseInt(bean.getmSaleType()));

                    } else if (DButil.getValue(mContext, "userGrade").equals("2")) {
                        ProductDetailsActivity.actionStart(mContext, bean.getmItemId(), 1, Integer.parseInt(bean.getmSaleType()));

                    } else {
                        // Any other grade, including an empty or missing value, shows the re-login
                        // dialog instead of navigating.
                        DialogDiy dd = new DialogDiy();
                        dd.showNormalDialog(mContext, "账号信息异常,请重新登录", null, null, null,
                                new DialogDiy.MyDialogOnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        new CanGoToLoginActivity().goToLoginActivity(MyApplication.getTopActivity());
                                    }
                                });
                    }
                }

            }
        });

        hoder.setText(R.id.item_desc, bean.getmTitle())
                .setText(R.id.item_pric, "￥" + bean.getmPrice())
                .setClick(R.id.add_item, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        currentTime = System.currentTimeMillis();
                        // A click counts only when more than 1000 ms have passed since oldTime.
                        // For example, with a request started at t=5000, a click at t=5800 is
                        // ignored and a click at t=6100 goes through.
                        if ((currentTime - oldTime) > 1 * 1000) {
                            toAddOne(count, bean);
                        }

                    }
                })
                .setClick(R.id.dele_count, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        currentTime = System.currentTimeMillis();
                        if ((currentTime - oldTime) > 1 * 1000) {
                            // A count above 1 is decremented on the server. At 1 the row instead
                            // asks to delete the whole item, so minus never sends a count to 0.
                            if (Integer.valueOf(bean.getmCount()) > 1) {
                                toDeleteOne(count, bean);
                            } else {
                                deleOneItem(bean, hoder);
                            }
                        }

                    }
                })
                .setImageLoader(R.id.item_img, bean.getmImageId(), null)
                .setClick(R.id.dele_item, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The delete button always asks for confirmation first, whatever the count
                        // is.
                        deleOneItem(bean, hoder);
                    }
                })
                .setClick(R.id.count_item, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the quantity editor prefilled with the current count and the SKU
                        // this row was bound with.
                        showDialog(bean, bean.getmCount(), bean.getmSkuId());
                    }
                })
                .setClick(R.id.item_layout, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Discontinued items cannot be selected. Only the toast is shown and no
                        // totals change.
                        if (bean.getmstopProFlag().equals("2")) {
                            Toast.makeText(mContext, "不能选择已经停产商品!", Toast.LENGTH_SHORT).show();
                        } else {
                            // Toggling the check changes the bean first, so the totals computed
                            // right after already include or exclude this row.
                            if (bean.isChecked()) {
                                //已经选中
                                checkBox.setImageResource(R.drawable.select_all);
                                bean.setChecked(false);
                                checkTotalNum();
                                checkTotalPrice();
                            } else {
                                //未选中
                                checkBox.setImageResource(R.drawable.is_checked);
                                bean.setChecked(true);
                                checkTotalNum();
                                checkTotalPrice();
                            }
                            // isSelectAll also writes the activity's static select-all flag, so
                            // the footer image and that flag change together.
                            if (isSelectAll()) {
                                setSelectAllBackground(true);
                            } else {
                                setSelectAllBackground(false);
                            }


                            // The discount is recalculated from the checked sum of the whole list.
                            // When the result is not null, updateView overwrites the plain sum
                            // that checkTotalPrice just wrote. Any exception is only printed,
                            // which leaves the plain sum showing.
                            try {
                                discountBean = DiscountCalculation.discountFullReduction(getTotlePrice(mDatas), rules);
                                updateView(discountBean);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }


                        }
                    }
                });


    }


    /**
     * Shows a modal dialog for typing a new quantity. Its own minus and plus only edit the text,
     * and the server is contacted only from the confirm button through modifynum.
     */
    private void showDialog(final ShoppingCartDetailsBean bean, String num, final String skuId) {
        build = new AlertDialog.Builder(mContext).create();
        build.show();
        build.setCancelable(false);
        final Window window = build.getWindow();
        window.setContentView(R.layout.modify_num);
        // AlertDialog sets FLAG_ALT_FOCUSABLE_IM by default, which keeps the keyboard away from an
        // EditText. Clearing it and requesting a visible soft input lets the number be typed
        // straight away.
        build.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        build.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        final EditText et_num = (EditText) window.findViewById(R.id.count_item);
        et_num.setText(num);
        // Moves the cursor to the end so that typing appends to the prefilled number.
        et_num.setSelection(et_num.getText().toString().length());

        window.findViewById(R.id.dele_count).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty field is left alone, because parseInt would throw on it.
                if (et_num.getText().toString().isEmpty()) {
                    return;
                }
                int i = Integer.parseInt(et_num.getText().toString());
                // Decrements unless the result would be 0. From 2 it goes to 1, and at 1 it stays
                // at 1.
                if ((i - 1) != 0) {
                    et_num.setText(String.valueOf(i - 1));
                    et_num.setSelection(et_num.getText().toString().length());
                }
            }
        });
        // Increments the typed number with no upper bound. The field is again skipped when it is
        // empty.
        window.findViewById(R.id.add_item).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (et_num.getText().toString().isEmpty()) {
                    return;
                }
                int i = Integer.parseInt(et_num.getText().toString());
                et_num.setText(String.valueOf(i + 1));
                et_num.setSelection(et_num.getText().toString().length());
            }
        });

        window.findViewById(R.id.dialog_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String input = et_num.getText().toString().trim();
                // Reparsing drops leading zeros, so "007" is sent as "7". An empty field stays "".
                String str = input.isEmpty() ? "" : String.valueOf(Integer.parseInt(input));
                // The dialog is dismissed before validation, so it closes whether the input is
                // rejected or sent.
                build.dismiss();
                // Rejects an empty field and any value below 1 with a toast. No request is made in
                // that case.
                if (str.isEmpty() || Integer.parseInt(str) < 1) {
                    Toast.makeText(mContext, "数量不能小于1", Toast.LENGTH_SHORT).show();
                } else {
                    // The dialog's window is passed along so modifynum can use the progress bar
                    // inside it.
                    modifynum(bean, str, skuId, window);
                }

            }
        });
        // Cancel only closes the dialog. The count and the totals stay as they were.
        window.findViewById(R.id.dialog_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                build.dismiss();
            }
        });
    }

    /**
     * Sends the typed quantity to "update.json" for the user's grade. On an accepted reply it
     * stores the new count, refreshes the footer and rebinds the list so the row shows the new
     * count.
     */
    private void modifynum(final ShoppingCartDetailsBean bean, final String num, String skuid, final Window window) {
        String url;
        final ProgressBar tishiBar;
        if (DButil.getValue(mContext, "userGrade").equals("1")) {
            url = SomeUtils.getUrl(R.string.json_shopping_cart) + "update.json";

        } else if (DButil.getValue(mContext, "userGrade").equals("2")) {
            url = SomeUtils.getUrl(R.string.json_shop_cart) + "update.json";
        } else {
            DialogDiy dd = new DialogDiy();
            dd.showNormalDialog(mContext, "账号信息异常,请重新登录", null, null, null,
                    new DialogDiy.MyDialogOnClickListener() {
                        @Override
                        public void onClick(View v) {
                            new CanGoToLoginActivity().goToLoginActivity(MyApplication.getTopActivity());
                        }
                    });
            // With an unknown grade, nothing is sent and the bean keeps its count.
            return;
        }
        // The progress bar is taken from the dialog window, unlike plus, minus and delete, which
        // use the one in the activity.
        tishiBar = (ProgressBar) window.findViewById(R.id.tishi_bar);
        //1.获取数据
        UrlRequestManager requestManager = UrlRequestManager.Instance;
        UrlRequestBean urlBean = new UrlRequestBean((Activity) mContext, url,
                new UrlRequestBean.Options() {
                    @Override
                    public void beforeRequest() {
                        tishiBar.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onError() {
                        tishiBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onGetData(JSONObject json) {
                        tishiBar.setVisibility(View.GONE);

                        try {
                            // Success here is a string compare of errcode with "0". Any other code
                            // leaves the bean unchanged with no message.
                            if (json.getString("errcode").equals("0")) {
                                build.dismiss();
                                // The count is set before getTotlePrice runs, so the discount is
                                // calculated from the new quantity.
                                bean.setmCount(num);

                                discountBean = DiscountCalculation.discountFullReduction(getTotlePrice(mDatas), rules);

                                // As on the other paths: the count and plain sum first, then
                                // updateView puts the discounted total into totle_price.
                                checkTotalNum();
                                checkTotalPrice();
                                updateView(discountBean);

                                // Rebinding makes convert write the new count into the row, since
                                // nothing here changes the row's TextView directly.
                                notifyDataSetChanged();

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
        // The request is queued before its parameters are attached, but all four pairs are added
        // before begin() starts the queue.
        requestManager.addRequest(urlBean);
        urlBean.addKeyValuePair("skuId", skuid);
        urlBean.addKeyValuePair("num", num);
        urlBean.addKeyValuePair("shopId", bean.getmshopId());
        urlBean.addKeyValuePair("cartItemType", bean.getmcartItemType());


        // Starts the queue, which sends the request with all four parameters attached.
        requestManager.begin();
    }

    /**
     * Writes the undiscounted sum of checked rows. For one checked row priced "12.5" with count
     * "3", it shows "￥37.50".
     */
    private void checkTotalPrice() {
        TextView ttt = (TextView) ((Activity) mContext).findViewById(R.id.totle_price);
        ttt.setText("￥" + df.format(getTotlePrice(mDatas)));
    }

    /**
     * Writes the number of checked units on the settle button. Two checked rows with counts 2 and
     * 3 give "去结算(5)".
     */
    private void checkTotalNum() {
        TextView ttt = (TextView) ((Activity) mContext).findViewById(R.id.go_to_settle);
        ttt.setText("去结算(" + getTotleNum(mDatas) + ")");
    }


    /**
     * Shows the checked or unchecked image on the left of the footer's select-all text, depending
     * on flag.
     */
    private void setSelectAllBackground(boolean flag) {
        TextView ttt = (TextView) ((Activity) mContext).findViewById(R.id.select_all);
        if (flag) {
            Drawable rr = mContext.getResources().getDrawable(R.drawable.is_checked);
            assert rr != null;
            // setCompoundDrawables draws using the drawable's own bounds. Without setBounds the
            // bounds stay empty and the image does not appear.
            rr.setBounds(0, 0, rr.getMinimumWidth(), rr.getMinimumHeight());
            ttt.setCompoundDrawables(rr, null, null, null);
        } else {
            Drawable rr = mContext.getResources().getDrawable(R.drawable.select_all);
            assert rr != null;
            rr.setBounds(0, 0, rr.getMinimumWidth(), rr.getMinimumHeight());
            ttt.setCompoundDrawables(rr, null, null, null);
        }
    }


    /**
     * 判断是否全部都是选中状态
     */
    private boolean isSelectAll() {
        // An empty list returns true, because no unchecked bean is found.
        boolean flag = true;
        for (Bean bean : mDatas) {
            if (!((ShoppingCartDetailsBean) bean).isChecked()) {
                flag = false;
                break;
            }
        }
        // The result is also written to the activity's static IS_SELECT_ALL, which is shared state
        // outside this adapter.
        ShoppingCartDetailsActivity.IS_SELECT_ALL = flag;
        return flag;
    }

    /**
     * 获取全部选中的商品总价格
     */
    public double getTotlePrice(List<ShoppingCartDetailsBean> m) {
        // Only checked beans count. Price and count are parsed from strings each time, and a
        // non-numeric value throws NumberFormatException.
        double price = 0;
        for (ShoppingCartDetailsBean bean : m) {
            if (bean.isChecked()) {
                // For example, checked rows at 12.5×2 and 3×1 add up to 28.0, and an unchecked
                // 100×1 row adds nothing.
                price = price + Double.valueOf(bean.getmPrice()) * Double.valueOf(bean.getmCount());
            }
        }
        // Debug logs only. In the third, the additions run left to right before the string
        // concatenation, so it logs the numeric sum price + 2.02.
        Log.d("test", price + "");
        Log.d("test", df.format(price));
        Log.d("test", 1.51 + price + 0.51 + "");
        return price;
    }


    /**
     * 获取全部选中商品的总数量
     */
    public int getTotleNum(List<ShoppingCartDetailsBean> m) {
        // Despite the variable name, this sums quantities. The count strings are parsed as ints.
        int price = 0;
        for (ShoppingCartDetailsBean bean : m) {
            if (bean.isChecked()) {
                price = price + Integer.valueOf(bean.getmCount());
            }
        }
        return price;
    }

    /**
     * Renders a discount result into the footer: the discounted total, the amount saved, and a
     * hint about the next discount tier.
     */
    public void updateView(DiscountBean discountBean) {
        // A null result changes nothing, so the plain sum from checkTotalPrice stays on screen.
        if (discountBean != null) {


            TextView tv = (TextView) ((Activity) mContext).findViewById(R.id.totle_price);
            // This overwrites the totle_price text that checkTotalPrice set, which is why the
            // callers run checkTotalPrice before updateView.
            tv.setText("￥" + discountBean.getTotalActualPrice());
            TextView tv2 = (TextView) ((Activity) mContext).findViewById(R.id.ee22);

            tv2.setText("￥" + discountBean.getSubtractAmount());

            TextView tv3 = (TextView) ((Activity) mContext).findViewById(R.id.aa3111);
            // The hint appears only when the result carries a needPrice, that is, the amount still
            // missing to reach the next rule. Otherwise the hint is hidden.
            if (discountBean.getNeedPrice() != null) {
                tv3.setVisibility(View.VISIBLE);


                // The HTML font tags colour the missing amount and the next percentage red, and
                // Html.fromHtml turns them into styled text.
                String aa = "您的订单还差<font color=\"#f74949\">" + discountBean.getNeedPrice() + "</font>元，总价就能减<font color=\"#f74949\">" + discountBean.getNextRulePercent() + "%</font>";
                tv3.setText(Html.fromHtml(aa));

            } else {
                tv3.setVisibility(View.GONE);
            }


        }
    }


    /**
     * 删除数据项 提示弹框
     */
    private void deleOneItem(final ShoppingCartDetailsBean bean, final ViewHoder hoder) {

        // Asks before removing the whole item. The listener given to the dialog calls the
        // two-argument toDeleteOne overload that takes a ViewHoder, which deletes the item from
        // the cart.
        DialogDiy dialogDiy = new DialogDiy();
        dialogDiy.showNormalDialog(mContext, "确定删除该商品？", "取消", "确认",
                null, new DialogDiy.MyDialogOnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toDeleteOne(bean, hoder);
                    }
                });
    }

    /**
     * 增加一个
     */
    private void toAddOne(final TextView count, final ShoppingCartDetailsBean bean) {
        // Adds one unit through "plus.json". The local count goes up only after the server's reply
        // passes refused.
        String url;
        final ProgressBar tishiBar;
        if (DButil.getValue(mContext, "userGrade").equals("1")) {
            url = SomeUtils.getUrl(R.string.json_shopping_cart) + "plus.json";
        } else if (DButil.getValue(mContext, "userGrade").equals("2")) {
            url = SomeUtils.getUrl(R.string.json_shop_cart) + "plus.json";
        } else {
            DialogDiy dd = new DialogDiy();
            dd.showNormalDialog(mContext, "账号信息异常,请重新登录", null, null, null,
                    new DialogDiy.MyDialogOnClickListener() {
                        @Override
                        public void onClick(View v) {
                            new CanGoToLoginActivity().goToLoginActivity(MyApplication.getTopActivity());
                        }
                    });
            return;
        }
        // The progress bar is looked up in the host Activity, so the layout of that Activity must
        // contain tishi_bar.
        tishiBar = (ProgressBar) ((Activity) mContext).findViewById(R.id.tishi_bar);
        //1.获取数据
        UrlRequestManager requestManager = UrlRequestManager.Instance;
        UrlRequestBean urlBean = new UrlRequestBean((Activity) mContext, url,
                new UrlRequestBean.Options() {
                    @Override
                    public void beforeRequest() {
                        tishiBar.setVisibility(View.VISIBLE);
                        // Setting oldTime when the request starts begins the one-second window in
                        // which convert ignores further plus and minus clicks.
                        oldTime = System.currentTimeMillis();
                    }

                    @Override
                    public void onError() {
                        tishiBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onGetData(JSONObject json) {
                        tishiBar.setVisibility(View.GONE);

                        // A refused plus (a points item past the balance) shows why and counts nothing;
                        // any other reply bumps the local count by one.
                        if (refused(json)) {
                            return;
                        }
                        bean.setmCount(String.valueOf(Integer.valueOf(bean.getmCount()) + 1));
                        count.setText(bean.getmCount());

                        // The count and plain-sum labels only change when this row is checked,
                        // because unchecked rows are not part of either total.
                        if (bean.isChecked()) {
                            //如果是选中状态
                            checkTotalNum();
                            checkTotalPrice();
                        }


                        // The discount is recalculated even for an unchecked row. Its sum is
                        // unchanged then, so the footer simply shows the same result again.
                        try {
                            discountBean = DiscountCalculation.discountFullReduction(getTotlePrice(mDatas), rules);
                            updateView(discountBean);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });
        // Each request carries the SKU, the shop and the cart item type, with no quantity. The
        // server applies the one-unit change itself.
        requestManager.addRequest(urlBean);
        urlBean.addKeyValuePair("skuId", bean.getmSkuId());
        urlBean.addKeyValuePair("shopId", bean.getmshopId());
        urlBean.addKeyValuePair("cartItemType", bean.getmcartItemType());
        requestManager.begin();
    }

    /**
     * 减少一个
     */
    /** A reply to plus or minus that the server refused shows its errmsg; true when it was refused. */
    private boolean refused(JSONObject json) {
        // optInt returns 0 when errcode is missing or not a number, so such a reply counts as
        // accepted and changes the count.
        if (json.optInt("errcode") == 0) {
            return false;
        }
        // The dialog has no button listener. It only shows the server's errmsg, which may be
        // empty.
        new DialogDiy().showNormalDialog(mContext, json.optString("errmsg"), null, null, null, null);
        return true;
    }

    /**
     * Removes one unit through "minus.json". On acceptance the local count drops by one, and the
     * footer is refreshed the same way as in toAddOne.
     */
    private void toDeleteOne(final TextView count, final ShoppingCartDetailsBean bean) {
        String url;
        final ProgressBar tishiBar;
        if (DButil.getValue(mContext, "userGrade").equals("1")) {
            url = SomeUtils.getUrl(R.string.json_shopping_cart) + "minus.json";
        } else if (DButil.getValue(mContext, "userGrade").equals("2")) {
            url = SomeUtils.getUrl(R.string.json_shop_cart) + "minus.json";
        } else {
            DialogDiy dd = new DialogDiy();
            dd.showNormalDialog(mContext, "账号信息异常,请重新登录", null, null, null,
                    new DialogDiy.MyDialogOnClickListener() {
                        @Override
                        public void onClick(View v) {
                            new CanGoToLoginActivity().goToLoginActivity(MyApplication.getTopActivity());
                        }
                    });
            return;
        }
        // This shares the activity's progress bar with plus and delete, so the bar reflects
        // whichever of these requests finished last.
        tishiBar = (ProgressBar) ((Activity) mContext).findViewById(R.id.tishi_bar);
        //1.获取数据
        UrlRequestManager requestManager = UrlRequestManager.Instance;
        UrlRequestBean urlBean = new UrlRequestBean((Activity) mContext, url,
                new UrlRequestBean.Options() {
                    @Override
                    public void beforeRequest() {
                        tishiBar.setVisibility(View.VISIBLE);
                        // This starts the same click window as toAddOne, so plus and minus hold
                        // each other back for one second.
                        oldTime = System.currentTimeMillis();
                    }

                    @Override
                    public void onError() {
                        tishiBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onGetData(JSONObject json) {
                        tishiBar.setVisibility(View.GONE);

                        // A refused minus shows why and leaves the count; any other reply lowers
                        // the local count by one. The caller only reaches here when the count is above 1.
                        if (refused(json)) {
                            return;
                        }
                        bean.setmCount(String.valueOf(Integer.valueOf(bean.getmCount()) - 1));
                        count.setText(bean.getmCount());

                        // As with plus, the count and plain-sum labels only change when this row
                        // is checked.
                        if (bean.isChecked()) {
                            //如果是选中状态
                            checkTotalNum();
                            checkTotalPrice();
                        }

                        try {
                            discountBean = DiscountCalculation.discountFullReduction(getTotlePrice(mDatas), rules);
                            updateView(discountBean);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                    }
                });
        // Sends the same three keys as plus. The endpoint alone decides the direction of the
        // change.
        requestManager.addRequest(urlBean);
        urlBean.addKeyValuePair("skuId", bean.getmSkuId());
        urlBean.addKeyValuePair("shopId", bean.getmshopId());
        urlBean.addKeyValuePair("cartItemType", bean.getmcartItemType());
        requestManager.begin();
    }

    /**
     * 删除一个 真删除
     */
    private void toDeleteOne(final ShoppingCartDetailsBean bean, final ViewHoder hoder) {
        // Removes the item from the cart through "delete.json". The bean is then removed from the
        // list and the list is rebound.
        String url;
        final ProgressBar tishiBar;
        if (DButil.getValue(mContext, "userGrade").equals("1")) {
            url = SomeUtils.getUrl(R.string.json_shopping_cart) + "delete.json";
        } else if (DButil.getValue(mContext, "userGrade").equals("2")) {
            url = SomeUtils.getUrl(R.string.json_shop_cart) + "delete.json";
        } else {
            DialogDiy dd = new DialogDiy();
            dd.showNormalDialog(mContext, "账号信息异常,请重新登录", null, null, null,
                    new DialogDiy.MyDialogOnClickListener() {
                        @Override
                        public void onClick(View v) {
                            new CanGoToLoginActivity().goToLoginActivity(MyApplication.getTopActivity());
                        }
                    });
            return;
        }
        tishiBar = (ProgressBar) ((Activity) mContext).findViewById(R.id.tishi_bar);
        //1.获取数据
        UrlRequestManager requestManager = UrlRequestManager.Instance;
        UrlRequestBean urlBean = new UrlRequestBean((Activity) mContext, url,
                new UrlRequestBean.Options() {
                    @Override
                    public void beforeRequest() {
                        tishiBar.setVisibility(View.VISIBLE);
                        oldTime = System.currentTimeMillis();
                    }

                    @Override
                    public void onError() {
                        tishiBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onGetData(JSONObject json) {
                        tishiBar.setVisibility(View.GONE);


                        try {
                            // Success needs errcode to be present and to equal the integer 0. Any
                            // other reply shows "删除失败" and keeps the bean.
                            if (json.has("errcode") && json.getInt("errcode") == 0) {
                                // Removal finds bean in the list, not the position the holder had
                                // when it was last bound.
                                mDatas.remove(bean);
                                // notifyDataSetChanged rebinds the remaining rows, so views that
                                // showed the removed bean get another bean or disappear.
                                notifyDataSetChanged();
                                // The totals and the discount are recalculated only if the removed
                                // bean was checked. An unchecked bean never contributed to them,
                                // so they are still correct.
                                if (bean.isChecked()) {
                                    //如果是选中状态
                                    checkTotalNum();
                                    checkTotalPrice();

                                    discountBean = DiscountCalculation.discountFullReduction(getTotlePrice(mDatas), rules);
                                    updateView(discountBean);


                                }
                            } else {
                                // A failed delete shows a toast and leaves both the list and the
                                // totals as they were.
                                Toast.makeText(mContext, "删除失败", Toast.LENGTH_SHORT).show();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                    }
                });
        // Sends the same three keys as plus and minus. The endpoint alone says to delete.
        requestManager.addRequest(urlBean);
        urlBean.addKeyValuePair("skuId", bean.getmSkuId());
        urlBean.addKeyValuePair("shopId", bean.getmshopId());
        urlBean.addKeyValuePair("cartItemType", bean.getmcartItemType());
        requestManager.begin();
    }


}
