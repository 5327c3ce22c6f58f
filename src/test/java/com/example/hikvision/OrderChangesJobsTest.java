/*
 * Drives each order change end to end through the app's real screens under Robolectric. A test
 * signs in, opens the order list, taps a row's button, and then follows the chain of screens the
 * app starts. opened turns each intent the app started into a live activity, with its extras
 * copied through a Parcel, and records its controller in screens. handBack and pickAddress deliver
 * activity results back by hand, because here no screen returns its result on its own. answer
 * waits for a dialog's text before tapping a button, sign fills the e-sign SDK's login screen, and
 * rows are bound afresh from list adapters and polled with waitFor until asynchronous loads
 * arrive.
 */
package com.example.hikvision;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static start.AppStart.shown;
import static start.AppStart.texts;
import static start.AppStart.waitFor;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.example.hikvision.activitys.BorrowToBuyActivity;
import com.example.hikvision.activitys.BuyAndReturnActivity;
import com.example.hikvision.activitys.FromShopActivity;
import com.example.hikvision.activitys.MainActivity;
import com.example.hikvision.activitys.ModifyOrderActivity;
import com.example.hikvision.activitys.ModifyOrderItemActivity;
import com.example.hikvision.activitys.OrderActivity;
import com.example.hikvision.activitys.OrderDetailActivity;
import com.example.hikvision.activitys.OrderItemsActivity;
import com.example.hikvision.activitys.PersonalAddressActivity;
import com.example.hikvision.activitys.ReturnOrderActivity;
import com.example.hikvision.activitys.SelectProductActivity;
import com.example.hikvision.activitys.SplitItemActivity;
import com.example.hikvision.activitys.SplitOrderActivity;
import com.example.hikvision.activitys.SwapOrderActivity;
import com.example.hikvision.beans.AddressBean;
import com.example.hikvision.fragment.AllFromFragment;
import com.example.hikvision.fragment.Swap1Fragment;
import com.example.hikvision.fragment.Swap2Fragment;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.talreno.esign.sdk.EsignJobsTest;
import cn.talreno.esign.sdk.TESeal;
import cn.talreno.esign.sdk.view.Activity.LoginActivity;
import start.AppStart;
import start.StandInJobs;

/** The order changes (modify, split, return, borrow to buy, swap), each from the launcher against the backend and e-sign stand-ins. */
@Config(shadows = EsignJobsTest.DeviceToast.class)
public class OrderChangesJobsTest extends StandInJobs {

    /** dealer1's seeded orders by id (see README): 待签章, 待发货, 已确认收货, borrowed. */
    private static final String SIGN = "SO2026121500001";
    /**
     * Each order id must be in the seeded data; row(..., String) keeps polling until a row shows
     * it.
     */
    private static final String WAIT_SEND = "SO2026120800004";
    /** dealer5's order of other-brand goods from dealer1's shop, 待发货. */
    private static final String SHOP = "SO2026120900014";
    private static final String RECEIVED = "SO2026112000007";
    private static final String RETURNED = "SO2026112500008";
    /** The order of "orderChanges": a promotion's order, 待签章. */
    private static final String PROMOTION = "SO2026102800019";
    /**
     * Used by borrowToBuyMakesAPurchase; after the purchase this order shows 共0件.
     */
    private static final String BORROWED = "SO2026111500009";
    /** Two more orders of "orderChanges": one split into the other, both 待提交. */
    private static final String SPLIT = "SO2026102000020";
    private static final String SPLIT_OFF = "SO2026102000021";

    /** The sign dialog after a change: its left button signs later, its right one now. */
    private static final String SIGN_PROMPT = "请给您的订单签章";

    /**
     * Controllers of the screens opened, keyed by activity, so a step can later drive a screen's
     * lifecycle, as the swap test does with pause and resume after the product picker finishes.
     */
    private final Map<Activity, ActivityController<?>> screens = new HashMap<>();

    /**
     * Runs before every test: the SDK's static TESeal.appContext is set to the Robolectric
     * application, so SDK screens opened later in a test have a context.
     */
    @Before
    public void esignContext() {
        TESeal.appContext = RuntimeEnvironment.getApplication();
    }

    /** One more unit of a line, then another line cancelled, each signed first; the amounts follow. */
    @Test
    public void modifyNumbersAndCancelALineSigned() throws Exception {
        OrderActivity list = orders();
        tap(row(list, R.id.order, SIGN), R.id.order_modify);
        ModifyOrderActivity modify = opened(ModifyOrderActivity.class);
        // waitFor polls until the order's total has loaded; the later checks compare against it.
        waitFor(() -> shown(modify).contains("￥2948.00"));
        modify.findViewById(R.id.product).performClick();
        ModifyOrderItemActivity items = opened(ModifyOrderItemActivity.class);
        // One tap of increase on the camera line moves the total from ￥2948.00 to ￥3347.0, so one
        // unit of that line is 3347 − 2948 = 399.
        tap(row(items, R.id.item_list, "网络摄像机 400万像素"), R.id.increase);
        items.findViewById(R.id.submit_modify).performClick();
        // The item screen has finished with its result; handBack is the only way modify receives
        // it here.
        handBack(modify, items);
        assertTrue(shown(modify), shown(modify).contains("共4件") && shown(modify).contains("￥3347.0"));
        modify.findViewById(R.id.confirm_modify).performClick();
        // The right button signs now, which starts the SDK's login screen that sign() fills in.
        answer(SIGN_PROMPT, R.id.dialog_right);
        sign();
        answer("修改成功", R.id.dialog_right);
        // After a successful modification the app starts the order's detail screen.
        OrderDetailActivity detail = opened(OrderDetailActivity.class);
        waitFor(() -> shown(detail).contains("￥3347.00") && shown(detail).contains("共4件"));

        detail.findViewById(R.id.order_modify).performClick();
        ModifyOrderActivity again = opened(ModifyOrderActivity.class);
        waitFor(() -> shown(again).contains("￥3347.00"));
        again.findViewById(R.id.product).performClick();
        ModifyOrderItemActivity lines = opened(ModifyOrderItemActivity.class);
        // Deleting a line opens a dialog asking for a reason; it is filled in and confirmed before
        // the sign prompt appears.
        tap(row(lines, R.id.item_list, "球型摄像机 200万像素"), R.id.delete);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edit)).setText("项目取消");
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_right).performClick();
        answer(SIGN_PROMPT, R.id.dialog_right);
        sign();
        OrderDetailActivity after = opened(OrderDetailActivity.class);
        // Only one line remains, for ￥1197.00 in total.
        waitFor(() -> shown(after).contains("￥1197.00") && shown(after).contains("共有1款商品"));
    }

    /** A promotion order: its lines swapped to other products of their category chosen in the product list, and its address changed; signed. */
    @Test
    public void promotionLineSwapsToAnotherProduct() throws Exception {
        OrderActivity list = orders();
        // Switches the list to the dqz tab before looking for PROMOTION.
        list.findViewById(R.id.dqz).performClick();
        tap(row(list, R.id.order, PROMOTION), R.id.order_modify);
        ModifyOrderActivity modify = opened(ModifyOrderActivity.class);
        waitFor(() -> shown(modify).contains("￥2057.00"));
        modify.findViewById(R.id.product).performClick();
        ModifyOrderItemActivity items = opened(ModifyOrderItemActivity.class);
        // swap on a line starts SelectProductActivity; the product picked there replaces the line.
        tap(row(items, R.id.item_list, "门禁一体机"), R.id.swap);
        SelectProductActivity pick = opened(SelectProductActivity.class);
        tap(row(pick, R.id.list, "人脸识别门禁终端"), R.id.select);
        pick.findViewById(R.id.confirm).performClick();
        // Each picker result goes back to the item screen, not to modify; modify gets the item
        // screen's result only after submit_modify.
        handBack(items, pick);
        tap(row(items, R.id.item_list, "网络摄像机 400万像素"), R.id.swap);
        SelectProductActivity dome = opened(SelectProductActivity.class);
        tap(row(dome, R.id.list, "半球摄像机 400万像素"), R.id.select);
        dome.findViewById(R.id.confirm).performClick();
        handBack(items, dome);
        items.findViewById(R.id.submit_modify).performClick();
        handBack(modify, items);
        // a swapped line keeps its number (3 domes), as the saved order does
        assertTrue(shown(modify), shown(modify).contains("共4件") && shown(modify).contains("￥2880.0"));
        // Feeds address id 1 back as the picker's result; the phone field on modify must then show
        // that address's mobile.
        pickAddress(modify, "1", "王经理", "13800000001", "文三路100号");
        assertEquals("13800000001", ((TextView) modify.findViewById(R.id.order_mobile)).getText().toString());
        modify.findViewById(R.id.confirm_modify).performClick();
        answer(SIGN_PROMPT, R.id.dialog_right);
        sign();
        answer("修改成功", R.id.dialog_right);
        OrderDetailActivity detail = opened(OrderDetailActivity.class);
        waitFor(() -> shown(detail).contains("￥2880.00") && shown(detail).contains("共4件") && shown(detail).contains("文三路100号"));
        detail.findViewById(R.id.product).performClick();
        // The detail's item list shows the swapped-in product, so the swap was saved with the
        // order.
        waitFor(() -> shown(opened(OrderItemsActivity.class)).contains("人脸识别门禁终端"));
    }

    /** An order split into another, both 待提交, goes on to 待审核 with it once their sum is confirmed. */
    @Test
    public void splitOrdersAreSubmittedTogether() throws Exception {
        OrderActivity list = orders();
        // Switches to the dtj tab so SPLIT is listed.
        list.findViewById(R.id.dtj).performClick();
        tap(row(list, R.id.order, SPLIT), R.id.order_submit);
        // The confirmation dialog shows 3840.00, the sum of both orders; its left button confirms
        // here.
        answer("3840.00", R.id.dialog_left);
        answer("提交成功", R.id.dialog_right);
        // SPLIT leaves this tab once the submission goes through.
        waitFor(() -> !shown(list).contains(SPLIT));
        list.findViewById(R.id.dsh).performClick();
        // Both orders must now be under dsh, though only SPLIT was tapped.
        waitFor(() -> shown(list).contains(SPLIT) && shown(list).contains(SPLIT_OFF));
    }

    /** The server keeps a split from taking every unit: then the whole order is to be moved. */
    @Test
    public void partShipmentOfEveryUnitIsRefused() throws Exception {
        OrderActivity list = orders();
        list.findViewById(R.id.dfh).performClick();
        tap(row(list, R.id.order, SHOP), R.id.from_shop);
        FromShopActivity shop = opened(FromShopActivity.class);
        waitFor(() -> shown(shop).contains("文三路100号"));
        // Submitting with nothing checked is refused with a toast.
        shop.findViewById(R.id.submit).performClick();
        assertEquals("请选择商品", ShadowToast.getTextOfLatestToast());
        // Each of the two lines is checked and raised twice, which takes every unit of the order;
        // the server answers with the refusal dialog.
        for (String line : new String[]{"监控硬盘 4TB", "PoE交换机 8口"}) {
            View row = row(shop, R.id.list, line);
            tap(row, R.id.check1);
            tap(row, R.id.increase);
            tap(row, R.id.increase);
        }
        shop.findViewById(R.id.submit).performClick();
        answer("不能全部拆分到新订单", R.id.dialog_right);
    }

    /** Two of ten units of a line split off to another address; the new order is linked to the old one. */
    @Test
    public void splitMovesUnitsIntoALinkedOrder() throws Exception {
        OrderActivity list = orders();
        // order_split on the WAIT_SEND row starts SplitOrderActivity.
        tap(row(list, R.id.order, WAIT_SEND), R.id.order_split);
        SplitOrderActivity split = opened(SplitOrderActivity.class);
        split.findViewById(R.id.product).performClick();
        SplitItemActivity units = opened(SplitItemActivity.class);
        View line = row(units, R.id.split_list, "枪型摄像机 200万像素");
        // Two taps of increase move two units of that line into the new order.
        tap(line, R.id.increase);
        tap(line, R.id.increase);
        units.findViewById(R.id.submit).performClick();
        handBack(split, units);
        // Address id 2 has an empty mobile; the split still goes through with it.
        pickAddress(split, "2", "张仓管", "", "江南大道200号仓库");
        split.findViewById(R.id.btn_qrcf).performClick();
        // The left button of the sign prompt defers signing, so no SDK screen opens in this test.
        answer(SIGN_PROMPT, R.id.dialog_left);
        answer("拆分成功", R.id.dialog_right);

        OrderActivity again = opened(OrderActivity.class);
        // The list reopens after the split; top_board opens the old order's detail.
        tap(row(again, R.id.order, WAIT_SEND), R.id.top_board);
        OrderDetailActivity old = opened(OrderDetailActivity.class);
        // The old order is back at 待签章 and now holds 13 units.
        waitFor(() -> shown(old).contains("{待签章}"));
        assertTrue(shown(old), shown(old).contains("共13件"));
        // order_split_resoures follows the link to the order split off, shown in the same detail
        // screen.
        old.findViewById(R.id.order_split_resoures).performClick();
        waitFor(() -> shown(old).contains("张仓管"));
        // Two units for ￥520.00 in total, 260 a unit; the new order also shows WAIT_SEND, the
        // order it is linked to.
        assertTrue(shown(old), shown(old).contains("共2件") && shown(old).contains("￥520.00") && shown(old).contains(WAIT_SEND));
    }

    /** Dealer1 ships part of a sub-dealer's shop order (signed at once), then the rest whole. */
    @Test
    public void shipFromShopPartThenAll() throws Exception {
        OrderActivity list = orders();
        list.findViewById(R.id.dfh).performClick();
        tap(row(list, R.id.order, SHOP), R.id.from_shop);
        FromShopActivity shop = opened(FromShopActivity.class);
        waitFor(() -> shown(shop).contains("文三路100号"));
        View disk = row(shop, R.id.list, "监控硬盘 4TB");
        // check1 selects the line; one increase puts one unit in the partial shipment.
        tap(disk, R.id.check1);
        tap(disk, R.id.increase);
        shop.findViewById(R.id.submit).performClick();
        // The right button signs at once, so sign() handles the SDK before the success dialog.
        answer(SIGN_PROMPT, R.id.dialog_right);
        sign();
        answer("拆分成功", R.id.dialog_right);
        OrderActivity after = opened(OrderActivity.class);
        // The new order heads the list as 待审核, 520.00, one unit, since it was signed.
        waitFor(() -> texts(row(after, R.id.order, 0)).containsAll(Arrays.asList("待审核", "520.00", "共1件\t＞")));

        // all switches the shop screen to AllFromFragment, which ships the rest whole;
        // executePendingTransactions commits the fragment change now so its view can be found.
        shop.findViewById(R.id.all).performClick();
        shop.getFragmentManager().executePendingTransactions();
        View whole = fragmentView(shop, AllFromFragment.class);
        waitFor(() -> texts(whole).toString().contains("文三路100号"));
        whole.findViewById(R.id.submit).performClick();
        // The left button defers signing, so this order stays 待签章.
        answer(SIGN_PROMPT, R.id.dialog_left);
        answer("提交成功", R.id.dialog_right);
        // Shipping the rest finishes the shop screen.
        assertTrue(shop.isFinishing());
        after.findViewById(R.id.all).performClick();
        waitFor(() -> texts(row(after, R.id.order, 0)).containsAll(Arrays.asList("待签章", "830.00", "共2件\t＞")));
        waitFor(() -> shown(after).contains("已合并"));
    }

    /** Two received units of a line given back for a reason; the return order appears, the old order is 退货中; a returned order is confirmed. */
    @Test
    public void returnGoodsMakesAReturnOrder() throws Exception {
        // Opens the list filtered by the popup's a9 entry, where RECEIVED is listed.
        OrderActivity list = orders(R.id.a9);
        tap(row(list, R.id.order, RECEIVED), R.id.order_return);
        ReturnOrderActivity back = opened(ReturnOrderActivity.class);
        Spinner reasons = back.findViewById(R.id.spinner);
        // Five return reasons have loaded into the spinner before the form is filled.
        waitFor(() -> reasons.getCount() == 5);
        View dome = row(back, R.id.list, "半球摄像机 400万像素");
        tap(dome, R.id.select);
        tap(dome, R.id.increase);
        tap(dome, R.id.increase);
        // The third increase goes past the ordered count and is refused with a toast.
        tap(dome, R.id.increase);
        assertEquals("不能大于已下单数量", ShadowToast.getTextOfLatestToast());
        // modify_list_num opens a count dialog; the field is cleared, dele_count and add_item are
        // tapped, and its left button closes it, with the order still carrying two units
        // afterwards.
        tap(dome, R.id.modify_list_num);
        EditText count = ShadowDialog.getLatestDialog().findViewById(R.id.count_item);
        count.setText("");
        ShadowDialog.getLatestDialog().findViewById(R.id.dele_count).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.add_item).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_left).performClick();
        back.findViewById(R.id.submit).performClick();
        // Submitting without a reason is refused with a toast.
        assertEquals("请选择退货原因", ShadowToast.getTextOfLatestToast());
        // Selects the spinner position whose item equals 质量问题; the loop does not stop early, so a
        // later equal item would win.
        for (int i = 0; i < reasons.getCount(); i++) {
            if ("质量问题".equals(reasons.getItemAtPosition(i))) {
                reasons.setSelection(i);
            }
        }
        AppStart.type(back, R.id.remark, "外壳破损");
        back.findViewById(R.id.submit).performClick();
        answer(SIGN_PROMPT, R.id.dialog_left);
        answer("退货成功", R.id.dialog_right);

        OrderActivity after = opened(OrderActivity.class);
        // The return order heads the list: 待签章, 660.00 for two units, 330 a unit.
        waitFor(() -> texts(row(after, R.id.order, 0)).containsAll(Arrays.asList("待签章", "退货订单", "660.00", "共2件\t＞")));
        // parent follows the return order to its origin, which is now 退货中.
        assertTrue(shown(parent(after)).contains("{退货中}"));

        // RETURNED is under a10; after its return is confirmed it leaves that list and shows under
        // a11.
        filter(after, R.id.a10);
        tap(row(after, R.id.order, RETURNED), R.id.order_confirm_return);
        answer("确认退货成功", R.id.dialog_right);
        waitFor(() -> !shown(after).contains(RETURNED));
        filter(after, R.id.a11);
        waitFor(() -> shown(after).contains(RETURNED));
    }

    /** A borrowed unit bought on credit; the purchase order moves on to signing, the credit goes down by its amount. */
    @Test
    public void borrowToBuyMakesAPurchase() throws Exception {
        OrderActivity list = orders(R.id.a9);
        tap(row(list, R.id.order, BORROWED), R.id.borrow_to__buy);
        BorrowToBuyActivity buy = opened(BorrowToBuyActivity.class);
        waitFor(() -> shown(buy).contains("车牌识别一体机"));
        View line = row(buy, R.id.list, "车牌识别一体机");
        // With the line checked but its count still 0, submit is refused with 数量不能为0.
        tap(line, R.id.check1);
        buy.findViewById(R.id.submit).performClick();
        assertEquals("数量不能为0", ShadowToast.getTextOfLatestToast());
        tap(line, R.id.increase);
        // The first increase sets one unit; the second goes past the received count and is
        // refused, leaving one.
        tap(line, R.id.increase);
        assertEquals("不能大于已收货数量", ShadowToast.getTextOfLatestToast());
        buy.findViewById(R.id.submit).performClick();
        answer(SIGN_PROMPT, R.id.dialog_left);
        answer("购买成功", R.id.dialog_right);

        OrderActivity after = opened(OrderActivity.class);
        // A 普通订单 for one unit at 3200.00 heads the list.
        waitFor(() -> texts(row(after, R.id.order, 0)).containsAll(Arrays.asList("待签章", "普通订单", "3200.00", "共1件\t＞")));
        tap(row(after, R.id.order, 0), R.id.order_modify);
        ModifyOrderActivity purchase = opened(ModifyOrderActivity.class);
        // The purchase's modify screen is checked only for 16800 in its order_modify_amount text.
        waitFor(() -> texts(purchase.findViewById(R.id.order_modify_amount)).contains("16800"));
        OrderDetailActivity borrowed = parent(after);
        // parent follows the purchase back to the borrowed order, which now has no units left.
        assertTrue(shown(borrowed), shown(borrowed).contains("共0件"));
        borrowed.findViewById(R.id.buyandreturn_layout).performClick();
        waitFor(() -> shown(opened(BuyAndReturnActivity.class)).contains("转购买"));
    }

    /** A received line in the swap cart, two products wanted instead, one deleted, the other doubled; submitted. */
    @Test
    public void swapCartSubmitsASwapOrder() throws Exception {
        OrderActivity list = orders(R.id.a9);
        tap(row(list, R.id.order, RECEIVED), R.id.order_swap);
        SwapOrderActivity swap = opened(SwapOrderActivity.class);
        // select marks the dome line; add_return in Swap1Fragment puts it into the swap cart,
        // whose counter wait_ex_num becomes 1.
        tap(row(swap, R.id.list, "半球摄像机 400万像素"), R.id.select);
        fragmentView(swap, Swap1Fragment.class).findViewById(R.id.add_return).performClick();
        waitFor(() -> "1".equals(((TextView) swap.findViewById(R.id.wait_ex_num)).getText().toString()));

        // swap switches to the cart; executePendingTransactions makes its fragment's rows
        // available at once.
        swap.findViewById(R.id.swap).performClick();
        swap.getFragmentManager().executePendingTransactions();
        // choose_product on the 退货 row starts the product picker, where two products are selected.
        tap(row(swap, R.id.list, "退货"), R.id.choose_product);
        SelectProductActivity pick = opened(SelectProductActivity.class);
        tap(row(pick, R.id.list, "枪型摄像机 200万像素"), R.id.select);
        tap(row(pick, R.id.list, "车牌识别一体机"), R.id.select);
        pick.findViewById(R.id.confirm).performClick();
        waitFor(pick::isFinishing);
        // The swap screen's controller runs onPause and onResume after the picker finishes; the
        // chosen products are listed after that.
        screens.get(swap).pause().resume();
        View plate = row(swap, R.id.list, "车牌识别一体机");
        tap(plate, R.id.delete);
        // The delete prompt's left button confirms here.
        answer("您确认要删除该商品吗?", R.id.dialog_left);
        waitFor(() -> !shown(swap).contains("车牌识别一体机"));
        tap(row(swap, R.id.list, "枪型摄像机 200万像素"), R.id.increase);
        // The cart shows 520.0 and ￥330.00 once the camera line is doubled.
        assertTrue(shown(swap), shown(swap).contains("520.0") && shown(swap).contains("￥330.00"));
        fragmentView(swap, Swap2Fragment.class).findViewById(R.id.confirm_swap).performClick();
        answer(SIGN_PROMPT, R.id.dialog_left);
        answer("换货成功", R.id.dialog_right);

        OrderActivity after = opened(OrderActivity.class);
        // The swap order's 190.00 equals 520 − 330; it holds two units.
        waitFor(() -> texts(row(after, R.id.order, 0)).containsAll(Arrays.asList("待签章", "换货订单", "190.00", "共2件\t＞")));
        assertTrue(shown(parent(after)).contains("{退货中}"));
    }

    // ---- helpers

    private static View fragmentView(Activity screen, Class<? extends Fragment> cls) {
        // Takes the first fragment of that class in the activity's fragment manager; its view is
        // null if it has none yet.
        for (Fragment f : screen.getFragmentManager().getFragments()) {
            if (cls.isInstance(f)) {
                return f.getView();
            }
        }
        // Fails the test if no such fragment is attached.
        throw new AssertionError("no " + cls.getSimpleName());
    }

    /** In the e-sign SDK's login screen the organisation signs with its signing password and its default seal. */
    private void sign() throws Exception {
        LoginActivity login = opened(LoginActivity.class);
        EditText password = login.findViewById(cn.talreno.esign.sdk.R.id.etPassword);
        // If the password hint is not 签署口令, the screen is in another login mode; btnChange
        // switches it before the fields are filled.
        if (!"签署口令".contentEquals(password.getHint())) {
            login.findViewById(cn.talreno.esign.sdk.R.id.btnChange).performClick();
        }
        ((EditText) login.findViewById(cn.talreno.esign.sdk.R.id.etUsername)).setText("seal@example.com");
        password.setText("135790");
        Thread.sleep(1010); // the SDK's buttons ignore a tap within a second of the last one
        login.findViewById(cn.talreno.esign.sdk.R.id.btLogin).performClick();
        // The SDK screen finishes once signing completes; the app then goes on to its next dialog.
        waitFor(login::isFinishing);
    }

    /** Signs dealer1 in and opens all orders from the home tab. */
    private OrderActivity orders() throws Exception {
        MainActivity main = AppStart.signIn("dealer1", "pass1");
        // more on the home screen starts OrderActivity.
        main.findViewById(R.id.more).performClick();
        OrderActivity list = opened(OrderActivity.class);
        // The default list counts as loaded once it shows SIGN.
        waitFor(() -> shown(list).contains(SIGN));
        return list;
    }

    /** Signs dealer1 in and opens the orders of one status of the list's popup. */
    private OrderActivity orders(int status) throws Exception {
        OrderActivity list = orders();
        filter(list, status);
        return list;
    }

    /**
     * Picks a status in the list's popup and waits until SIGN is gone as the sign the list
     * reloaded, so it only returns for statuses whose list does not hold SIGN.
     */
    private static void filter(OrderActivity list, int status) throws Exception {
        list.findViewById(R.id.select_more).performClick();
        // The popup is reached through the application's shadow as the latest PopupWindow shown.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(status).performClick();
        waitFor(() -> !shown(list).contains(SIGN));
    }

    /** The detail of the list's first order, then of the order it came from. */
    private OrderDetailActivity parent(OrderActivity list) throws Exception {
        // Row 0 is taken as the newly made order; its detail must show 待签章.
        tap(row(list, R.id.order, 0), R.id.top_board);
        OrderDetailActivity detail = opened(OrderDetailActivity.class);
        waitFor(() -> shown(detail).contains("{待签章}"));
        // order_reject_resoures switches the detail to the order it came from; the wait ends once
        // the status text changes.
        detail.findViewById(R.id.order_reject_resoures).performClick();
        waitFor(() -> !shown(detail).contains("{待签章}"));
        return detail;
    }

    /** The intent the app started for a screen of this class, taken from the started ones. */
    private static Intent started(Class<? extends Activity> cls) throws Exception {
        Intent[] found = new Intent[1];
        waitFor(() -> {
            // getNextStartedActivity removes each intent it returns, so intents for other classes
            // met before the match are dropped and cannot be found later.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // Keeps the first intent whose component is cls; polling stops once it is set.
            found[0] = next != null && next.getComponent() != null && next.getComponent().getClassName().equals(cls.getName()) ? next : found[0];
            return found[0] != null;
        });
        return found[0];
    }

    /** Opens the screen the app started, its extras passed through a parcel as between two screens on a device. */
    private <T extends Activity> T opened(Class<T> cls) throws Exception {
        // setup() runs create, start, postCreate, resume and visible, so the screen is ready to be
        // tapped.
        ActivityController<T> c = Robolectric.buildActivity(cls, copy(started(cls))).setup();
        // Recorded so a later step can drive its lifecycle through the controller.
        screens.put(c.get(), c);
        return c.get();
    }

    /**
     * Writes the intent to a Parcel and reads it back, giving a new Intent whose extras have gone
     * through parceling.
     */
    private static Intent copy(Intent intent) {
        Parcel p = Parcel.obtain();
        intent.writeToParcel(p, 0);
        // Rewinds to the start before reading; without it createFromParcel would read from the end
        // of the written data.
        p.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(p);
        // Returns the parcel to the pool once the copy is made.
        p.recycle();
        return copy;
    }

    /** In the address picker the screen opened, one of dealer1's addresses (seed "addresses") is picked. */
    private static void pickAddress(Activity screen, String id, String name, String mobile, String address) throws Exception {
        // The click makes the screen start PersonalAddressActivity; that screen is never opened,
        // and its result is built here instead.
        screen.findViewById(R.id.address_layout).performClick();
        AddressBean picked = new AddressBean();
        picked.setId(id);
        picked.setName(name);
        picked.setMobile(mobile);
        picked.setAddress(address);
        // The result carries the bean under the key address and refresh set to false.
        Intent result = new Intent().putExtra("address", picked).putExtra("refresh", false);
        // started() takes the picker's intent, and receiveResult delivers RESULT_OK with it to the
        // screen's onActivityResult.
        shadowOf(screen).receiveResult(started(PersonalAddressActivity.class), Activity.RESULT_OK, result);
    }

    /** Hands the result a finished screen set back to the screen that started it. */
    private static void handBack(Activity caller, Activity callee) {
        // The callee must have called finish before its result is handed over.
        assertTrue(callee.isFinishing());
        // The callee's intent, result code and a parcelled copy of its result intent go to the
        // caller's onActivityResult.
        shadowOf(caller).receiveResult(callee.getIntent(), shadowOf(callee).getResultCode(), copy(shadowOf(callee).getResultIntent()));
    }

    /** The row of a list at that position, as the list's adapter makes it. */
    private static View row(Activity screen, int list, int position) throws Exception {
        AdapterView<?> rows = screen.findViewById(list);
        // Polls until the adapter holds more than position rows; position 0 needs at least one.
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > position);
        // Binds a new row view with no convertView and does not attach it; clicks on it still
        // reach the listeners the adapter set.
        return rows.getAdapter().getView(position, null, (ViewGroup) rows);
    }

    /** The row of a list that shows the text, as the list's adapter makes it. */
    private static View row(Activity screen, int list, String text) throws Exception {
        AdapterView<?> rows = screen.findViewById(list);
        View[] found = new View[1];
        waitFor(() -> {
            // Scans rows until one's texts contain the text, found[0] ending the loop at the first
            // match; the whole scan repeats until the adapter has that row.
            for (int i = 0; rows.getAdapter() != null && i < rows.getAdapter().getCount() && found[0] == null; i++) {
                View v = rows.getAdapter().getView(i, null, (ViewGroup) rows);
                // contains tests whole texts, so the text must equal one of the row's texts
                // exactly.
                found[0] = texts(v).contains(text) ? v : null;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /**
     * Clicks the view with that id inside the row; a missing id throws NullPointerException.
     */
    private static void tap(View row, int id) {
        row.findViewById(id).performClick();
    }

    /** Once the latest dialog shows the message, taps one of its two buttons. */
    private static void answer(String message, int button) throws Exception {
        // Waits for a showing dialog whose text contains the message, so an older dialog is not
        // tapped.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && AppStart.dialog().contains(message));
        // The button is looked up in the latest dialog, the one just matched.
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
    }
}
