/*
 * Runs the order list and order detail jobs of two dealer grades through the real screens under
 * Robolectric, signing in with AppStart.signIn and following each started screen with
 * AppStart.next. Orders are recognised by their SO numbers: sids reads them from a ListView's
 * texts in order, and row binds a fresh row holding the given texts. Filter screens get their
 * result delivered back by hand through receiveResult, and the server's recorded requests are
 * checked for the parameters the app sent. The signing test drives the e-sign SDK's login screen
 * through sdkSign and request.
 */
package com.example.hikvision;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static java.util.Arrays.asList;
import static org.robolectric.Shadows.shadowOf;
import static start.AppStart.dialog;
import static start.AppStart.next;
import static start.AppStart.shown;
import static start.AppStart.signIn;
import static start.AppStart.texts;
import static start.AppStart.waitFor;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import cn.talreno.esign.sdk.EsignJobsTest;
import cn.talreno.esign.sdk.TESeal;
import cn.talreno.esign.sdk.view.Activity.LoginActivity;

import com.example.hikvision.activitys.BuyAndReturnActivity;
import com.example.hikvision.activitys.DeliveryDetailActivity;
import com.example.hikvision.activitys.MainActivity;
import com.example.hikvision.activitys.OrderActivity;
import com.example.hikvision.activitys.OrderDetailActivity;
import com.example.hikvision.activitys.OrderItemsActivity;
import com.example.hikvision.activitys.SapDeliveryActivity;
import com.example.hikvision.activitys.SapItemActivity;
import com.example.hikvision.activitys.SapItemDetailActivity;
import com.example.hikvision.activitys.SelectOrderActivity;
import com.example.hikvision.huhq.order.OrderDetailSecondActivity;
import com.example.hikvision.huhq.order.OrderForThridActivity;
import com.example.hikvision.huhq.order.SelectOrderSecondActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;
import start.AppStart;
import start.StandInJobs;

/** The order jobs (24, 25, 31, 32), from the launcher, against the seeded orders of dealer1 and dealer5. */
public class OrderJobsTest extends StandInJobs {

    /** Pages, a tab, the popup, the filter screen, cancel and confirm receipt on a grade-1 list. */
    @Test
    public void gradeOneListFiltersPagesAndActs() throws Exception {
        OrderActivity screen = myOrders(signIn("dealer1", "pass1"));
        ListView list = (ListView) screen.findViewById(R.id.order);
        // The first load shows one page of ten orders.
        waitFor(() -> sids(list).size() == 10);
        assertFalse(sids(list).contains("SO2026110500012"));
        // onLoad fetches the next page and appends it; the order missing before is then at index
        // 13.
        screen.onLoad();
        waitFor(() -> sids(list).size() > 10 && sids(list).get(13).equals("SO2026110500012"));

        // The dqz tab lists the order to be signed first, with its signature button visible.
        screen.findViewById(R.id.dqz).performClick();
        waitFor(() -> sids(list).indexOf("SO2026121500001") == 0 && !sids(list).contains("SO2026121200002"));
        assertEquals(View.VISIBLE, row(list, "SO2026121500001").findViewById(R.id.order_signature).getVisibility());
        screen.findViewById(R.id.select_more).performClick();
        // The popup's content view is kept and reused for the second pick below.
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        popup.findViewById(R.id.a6).performClick();
        waitFor(() -> sids(list).equals(asList("SO2026111000011")));
        screen.findViewById(R.id.select_more).performClick();
        popup.findViewById(R.id.a10).performClick(); // its label names the status it lists
        waitFor(() -> sids(list).equals(asList("SO2026112500008")));
        // The row shows the same text as the a10 label.
        assertTrue(texts(row(list, "SO2026112500008")).contains(((TextView) popup.findViewById(R.id.a10)).getText().toString()));

        screen.findViewById(R.id.all).performClick();
        // top_right_ibtn1 starts SelectOrderActivity; its result is delivered back by hand after
        // fil_sure.
        screen.findViewById(R.id.top_right_ibtn1).performClick();
        SelectOrderActivity filter = next(SelectOrderActivity.class);
        pickStart(filter, 2026, 10, 1);
        AppStart.type(filter, R.id.receive_key, "刘工");
        filter.findViewById(R.id.fil_sure).performClick();
        shadowOf(screen).receiveResult(filter.getIntent(), shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
        // Three orders match the start date and the receiver key, in this order.
        waitFor(() -> sids(list).equals(asList("SO2026121000003", "SO2026120100005", "SO2026111000011")));

        row(list, "SO2026121000003").findViewById(R.id.order_cancle).performClick();
        // The cancel prompt is answered with its right button, then the success dialog is closed
        // the same way.
        assertTrue(dialog().contains("是否取消订单"));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_right).performClick();
        waitFor(() -> dialog().contains("取消成功"));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_right).performClick();
        waitFor(() -> sids(list).contains("SO2026121000003") && texts(row(list, "SO2026121000003")).contains("已撤单"));
        // A cancelled row stays in the list with 已撤单 and no cancel button.
        assertEquals(View.GONE, row(list, "SO2026121000003").findViewById(R.id.order_cancle).getVisibility());

        row(list, "SO2026120100005").findViewById(R.id.order_confirm).performClick();
        waitFor(() -> dialog().contains("收货成功"));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_right).performClick();
        waitFor(() -> sids(list).contains("SO2026120100005") && texts(row(list, "SO2026120100005")).contains("已确认收货"));
        // Once receipt is confirmed, the row offers the return button.
        assertEquals(View.VISIBLE, row(list, "SO2026120100005").findViewById(R.id.order_return).getVisibility());
    }

    /** The filter screen's dates run from a month ago to today (also after 清空), its delivery choice is the one last tapped, and its sub-dealer list holds every sub-dealer. */
    @Test
    public void filterStartsAMonthAgoAndListsEverySubDealer() throws Exception {
        OrderActivity screen = myOrders(signIn("dealer1", "pass1"));
        ListView list = (ListView) screen.findViewById(R.id.order);
        waitFor(() -> sids(list).size() == 10);
        screen.findViewById(R.id.top_right_ibtn1).performClick();
        SelectOrderActivity filter = next(SelectOrderActivity.class);
        Calendar day = Calendar.getInstance();
        // The end date defaults to today, in date()'s format.
        assertEquals(date(day), ((TextView) filter.findViewById(R.id.end_time)).getText().toString());
        // The start date defaults to one calendar month before today.
        day.add(Calendar.MONTH, -1);
        assertEquals(date(day), ((TextView) filter.findViewById(R.id.start_time)).getText().toString());
        Spinner dealers = (Spinner) filter.findViewById(R.id.spinner);
        waitFor(() -> dealers.getAdapter() != null);
        // Item 0 is the no-limit entry, followed by the sub-dealers.
        assertEquals(asList("-不限-", "宁波示例安防工程有限公司", "台州示例智能科技有限公司"),
                asList(dealers.getAdapter().getItem(0), dealers.getAdapter().getItem(1), dealers.getAdapter().getItem(2)));
        dealers.setSelection(2);
        // Idling the main looper runs the spinner's selection callback before the next step.
        shadowOf(Looper.getMainLooper()).idle();
        // A start date is picked and then 清空 must reset it to a month ago.
        pickStart(filter, 2015, 3, 13);
        filter.findViewById(R.id.clear).performClick();
        assertEquals(date(day), ((TextView) filter.findViewById(R.id.start_time)).getText().toString());
        filter.findViewById(R.id.all).performClick();
        // all then no_distribute are tapped; the last tap decides the delivery choice, seen below
        // as pType 2.
        filter.findViewById(R.id.no_distribute).performClick();
        pickStart(filter, 2026, 10, 1);
        filter.findViewById(R.id.fil_sure).performClick();
        shadowOf(screen).receiveResult(filter.getIntent(), shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
        waitFor(() -> sids(list).equals(asList("SO2026120900014", "SO2026113000016")));
        // last(...) gives the newest recorded request to that route; its pType must follow the
        // last delivery choice.
        assertEquals("2", last("orders/list.json").param("pType"));
        // The first row names the sub-dealer chosen at spinner position 2.
        assertEquals("台州示例智能科技有限公司", ((TextView) row(list, "SO2026120900014").findViewById(R.id.subdealer_name)).getText().toString());
    }

    /** Confirming each delivery of a shipped order (SapDeliveryActivity) completes it; a pull to refresh shows it. */
    @Test
    public void confirmingEveryDeliveryCompletesTheOrder() throws Exception {
        OrderActivity screen = myOrders(signIn("dealer1", "pass1"));
        ListView list = (ListView) screen.findViewById(R.id.order);
        waitFor(() -> sids(list).contains("SO2026120100005"));
        // top_board opens the order's detail; its delivery_layout then lists the deliveries.
        row(list, "SO2026120100005").findViewById(R.id.top_board).performClick();
        OrderDetailActivity detail = next(OrderDetailActivity.class);
        waitFor(() -> shown(detail).contains("{已发货}"));
        detail.findViewById(R.id.delivery_layout).performClick();
        ListView deliveries = (ListView) next(SapDeliveryActivity.class).findViewById(R.id.delivery);
        // After the first of two deliveries is confirmed the order stays 已发货; after the second it
        // becomes 已确认收货.
        confirm(deliveries, 0);
        screen.onRefresh();
        // settle lets the refresh finish before the unchanged status is asserted, since waitFor
        // cannot wait for nothing to change.
        AppStart.settle();
        assertTrue(texts(row(list, "SO2026120100005")).contains("已发货"));
        confirm(deliveries, 1);
        screen.onRefresh();
        waitFor(() -> texts(row(list, "SO2026120100005")).contains("已确认收货"));
    }

    /**
     * A return order's detail; its origin order followed in place with its items, buy/return
     * orders, ERP lines and deliveries with the logistics steps; back shows the return order again.
     */
    @Test
    public void orderDetailShowsItsViewsAndFollowsLinkedOrders() throws Exception {
        OrderActivity screen = myOrders(signIn("dealer1", "pass1"));
        ListView list = (ListView) screen.findViewById(R.id.order);
        waitFor(() -> sids(list).contains("SO2026112500008"));
        row(list, "SO2026112500008").findViewById(R.id.top_board).performClick();
        OrderDetailActivity detail = next(OrderDetailActivity.class);
        // The return order's detail opens first.
        waitFor(() -> shown(detail).contains("{已退货}"));
        assertTrue(shown(detail).contains("退货订单"));
        // order_reject_resoures replaces the detail's content with the origin order in the same
        // screen.
        detail.findViewById(R.id.order_reject_resoures).performClick();
        waitFor(() -> shown(detail).contains("{已确认收货}"));
        assertTrue(shown(detail), shown(detail).contains("SO2026112000007") && shown(detail).contains("共3件") && shown(detail).contains("￥2550.00"));

        detail.findViewById(R.id.product).performClick();
        assertTrue(shown(next(OrderItemsActivity.class)).contains("人脸识别门禁终端"));
        detail.findViewById(R.id.buyandreturn_layout).performClick();
        assertTrue(shown(next(BuyAndReturnActivity.class)).contains("SO2026112500008|退货|2026-11-25 10:00:00|已退货"));
        detail.findViewById(R.id.confirm_layout).performClick();
        ListView sap = (ListView) next(SapItemActivity.class).findViewById(R.id.confirm);
        // performItemClick on the second ERP line starts its SapItemDetailActivity.
        sap.performItemClick(sap.getAdapter().getView(1, null, sap), 1, 1);
        String line = shown(next(SapItemDetailActivity.class));
        assertTrue(line, line.contains("半球摄像机 400万像素") && line.contains("通过") && line.contains("已发货"));
        detail.findViewById(R.id.delivery_layout).performClick();
        ListView deliveries = (ListView) next(SapDeliveryActivity.class).findViewById(R.id.delivery);
        // The first delivery opens its logistics steps.
        deliveries.performItemClick(deliveries.getAdapter().getView(0, null, deliveries), 0, 0);
        DeliveryDetailActivity steps = next(DeliveryDetailActivity.class);
        waitFor(() -> shown(steps).contains("已签收"));
        assertTrue(shown(steps).contains("快件已被示例物流揽收"));

        // Back inside the detail returns to the return order instead of finishing the screen.
        detail.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        waitFor(() -> shown(detail).contains("{已退货}"));
        assertFalse(detail.isFinishing());
    }

    /**
     * A grade-2 dealer's own-brand orders: the popup's 已撤单, the title bar's filter
     * (SelectOrderSecondActivity), cancel in the list, confirm receipt in the detail.
     */
    @Test
    public void gradeTwoOrdersFilterCancelAndConfirmReceipt() throws Exception {
        MainActivity main = signIn("dealer5", "pass5");
        main.findViewById(R.id.menu_personal_center).performClick();
        AppStart.settle();
        main.findViewById(R.id.wddd).performClick();
        OrderForThridActivity screen = next(OrderForThridActivity.class);
        // OrderForThridActivity keeps its pages in the static fragments list; page 0 holds the
        // list used below.
        View page = OrderForThridActivity.fragments.get(0).getView();
        ListView list = (ListView) page.findViewById(R.id.order);
        // The grade-2 dealer sees four own-brand orders on the first load.
        waitFor(() -> sids(list).equals(asList("SO2026121400013", "SO2026120300015", "SO2026112200017", "SO2026111200018")));

        page.findViewById(R.id.select_more).performClick();
        // a6 in the popup leaves only the cancelled order.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.a6).performClick();
        waitFor(() -> sids(list).equals(asList("SO2026111200018")));

        page.findViewById(R.id.all).performClick();
        screen.findViewById(R.id.top_right_ibtn1).performClick();
        SelectOrderSecondActivity filter = next(SelectOrderSecondActivity.class);
        pickStart(filter, 2026, 10, 1);
        AppStart.type(filter, R.id.product_key, "网络摄像机");
        AppStart.type(filter, R.id.address_key, "示例大道");
        filter.findViewById(R.id.fil_sure).performClick();
        // The grade-2 filter's result is delivered back by hand as well.
        shadowOf(screen).receiveResult(filter.getIntent(), shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
        waitFor(() -> sids(list).equals(asList("SO2026121400013")));
        // The address key goes out as addr in the list_hik.json request.
        assertEquals("示例大道", last("list_hik.json").param("addr"));

        row(list, "SO2026121400013").findViewById(R.id.order_cancle).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_right).performClick();
        waitFor(() -> dialog().contains("取消成功"));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_right).performClick();
        // The cancelled order stays in the list as 已撤单.
        waitFor(() -> sids(list).contains("SO2026121400013") && texts(row(list, "SO2026121400013")).contains("已撤单"));

        page.findViewById(R.id.all).performClick();
        waitFor(() -> sids(list).contains("SO2026120300015"));
        row(list, "SO2026120300015").findViewById(R.id.top_board).performClick();
        OrderDetailSecondActivity detail = next(OrderDetailSecondActivity.class);
        waitFor(() -> shown(detail).contains("{已发货}"));
        // In the grade-2 flow receipt is confirmed from the detail, which then shows the return
        // button.
        detail.findViewById(R.id.order_confirm).performClick();
        waitFor(() -> dialog().contains("收货成功"));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_right).performClick();
        waitFor(() -> shown(detail).contains("{已确认收货}"));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.order_return).getVisibility());
    }

    /** A grade-2 detail follows its swap order in place, and back shows the first order again. */
    @Test
    public void gradeTwoDetailFollowsTheSwapOrderAndBack() throws Exception {
        MainActivity main = signIn("dealer5", "pass5");
        main.findViewById(R.id.menu_personal_center).performClick();
        AppStart.settle();
        main.findViewById(R.id.wddd).performClick();
        next(OrderForThridActivity.class);
        ListView list = (ListView) OrderForThridActivity.fragments.get(0).getView().findViewById(R.id.order);
        waitFor(() -> sids(list).contains("SO2026112200017"));
        row(list, "SO2026112200017").findViewById(R.id.top_board).performClick();
        OrderDetailSecondActivity detail = next(OrderDetailSecondActivity.class);
        waitFor(() -> shown(detail).contains("{已确认收货}"));
        // order_swap_resoures shows the linked swap order's number; tapping it loads that order
        // into the same detail.
        assertEquals("SO2026121400013", ((TextView) detail.findViewById(R.id.order_swap_resoures)).getText().toString());
        detail.findViewById(R.id.order_swap_resoures).performClick();
        waitFor(() -> shown(detail).contains("{待审核}") && shown(detail).contains("SO2026121400013|"));
        // Back returns to the first order and keeps the screen open.
        detail.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        waitFor(() -> shown(detail).contains("{已确认收货}"));
        assertFalse(detail.isFinishing());
    }

    /**
     * Back in the SDK leaves an order unsigned; signing sends the SDK's code and seal to sign_order
     * and the order leaves 待签章; a decomposed order is signed (sign_order_pre_fj_accept) and submitted.
     */
    @Test
    @Config(shadows = EsignJobsTest.DeviceToast.class)
    public void signAnOrderAndSubmitADecomposedOneThroughTheSdk() throws Exception {
        // The SDK's context is set before its login screen is created.
        TESeal.appContext = RuntimeEnvironment.getApplication();
        OrderActivity screen = myOrders(signIn("dealer1", "pass1"));
        ListView list = (ListView) screen.findViewById(R.id.order);
        screen.findViewById(R.id.dqz).performClick();
        waitFor(() -> sids(list).indexOf("SO2026121500001") == 0);

        row(list, "SO2026121500001").findViewById(R.id.order_signature).performClick();
        // Leaving the SDK by back must not send sign_order.json.
        next(LoginActivity.class).onBackPressed();
        AppStart.settle();
        assertEquals(null, request("sign_order.json"));
        row(list, "SO2026121500001").findViewById(R.id.order_signature).performClick();
        // The second attempt signs; the order then leaves the dqz tab with a 签章成功 toast.
        sdkSign("sign_order.json");
        waitFor(() -> "签章成功".equals(ShadowToast.getTextOfLatestToast()) && !sids(list).contains("SO2026121500001"));
        StandInServer.Request sign = request("sign_order.json");
        // orderId is the seeded order's id, code is 16 lowercase hex characters and sealId is
        // digits.
        assertEquals("1", sign.param("orderId"));
        assertTrue(sign.param("code").matches("[0-9a-f]{16}") && sign.param("sealId").matches("\\d+"));

        screen.findViewById(R.id.dtj).performClick();
        waitFor(() -> sids(list).indexOf("SO2026121200002") == 0);
        // Submitting a dtj order first asks for a signature; the right button signs, and the
        // signed submission goes to sign_order_pre_fj_accept.json.
        row(list, "SO2026121200002").findViewById(R.id.order_submit).performClick();
        waitFor(() -> dialog().contains("订单已生成，请给您的订单签章。"));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_right).performClick();
        sdkSign("sign_order_pre_fj_accept.json");
        waitFor(() -> dialog().contains("提交成功"));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_right).performClick();
        screen.findViewById(R.id.all).performClick();
        // Both the signed and the submitted order end up 待审核 in the all tab.
        waitFor(() -> sids(list).contains("SO2026121500001") && texts(row(list, "SO2026121500001")).contains("待审核")
                && texts(row(list, "SO2026121200002")).contains("待审核"));
    }

    // ---- helpers

    private static OrderActivity myOrders(MainActivity main) throws Exception {
        // settle lets the personal center show before wddd is tapped, which starts OrderActivity.
        main.findViewById(R.id.menu_personal_center).performClick();
        AppStart.settle();
        main.findViewById(R.id.wddd).performClick();
        return next(OrderActivity.class);
    }

    /** The SDK's screens: its login (unless it signs in on its own) as the organisation with a default seal. */
    private void sdkSign(String route) throws Exception {
        // Either the SDK starts its login screen or it signs by itself and the request arrives;
        // whichever comes first ends the wait.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null || request(route) != null);
        // The login is filled in only when no request has been sent yet.
        if (request(route) == null) {
            LoginActivity login = next(LoginActivity.class);
            // Switches to the signing-password mode when the hint shows another mode.
            if (!"签署口令".contentEquals(((EditText) login.findViewById(cn.talreno.esign.sdk.R.id.etPassword)).getHint())) {
                login.findViewById(cn.talreno.esign.sdk.R.id.btnChange).performClick();
            }
            AppStart.type(login, cn.talreno.esign.sdk.R.id.etUsername, "seal@example.com");
            AppStart.type(login, cn.talreno.esign.sdk.R.id.etPassword, "135790");
            // A pause of over a second, as the SDK's buttons ignore a tap that comes sooner after
            // the last.
            Thread.sleep(1010);
            login.findViewById(cn.talreno.esign.sdk.R.id.btLogin).performClick();
        }
        // Returns once the app has sent the request to that route.
        waitFor(() -> request(route) != null);
    }

    /** The last request the app sent to that json_esign route, or null. */
    private StandInServer.Request request(String route) {
        // Scans every recorded request; the last match wins, and null remains when none matches.
        StandInServer.Request last = null;
        for (StandInServer.Request r : server.requests) {
            last = r.path.equals("/json/esign/" + route) ? r : last;
        }
        return last;
    }

    /** Confirms receipt of one delivery in SapDeliveryActivity's list. */
    private static void confirm(ListView deliveries, int position) throws Exception {
        // Binds the row afresh and taps its confirm_receive button.
        deliveries.getAdapter().getView(position, null, deliveries).findViewById(R.id.confirm_receive).performClick();
        waitFor(() -> dialog().contains("确认收货成功") && ShadowDialog.getLatestDialog().isShowing());
        // The success dialog is dismissed rather than tapped, so none of its button handlers run.
        ShadowDialog.getLatestDialog().dismiss();
    }

    /** Picks the filter screen's start date in its date picker (month from 0). */
    private static void pickStart(Activity filter, int year, int month, int day) {
        filter.findViewById(R.id.start_time).performClick();
        // The start field opens a DatePickerDialog, which is then the latest dialog.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The month counts from 0, so 0 is January, as in Calendar.
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the date callback update the field before the caller goes
        // on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The order numbers a list shows, top down. */
    private static List<String> sids(ListView list) {
        List<String> out = new ArrayList<>();
        for (String t : texts(list)) {
            // Only texts of SO followed by exactly 13 digits count as order numbers; other texts
            // are skipped.
            if (t.matches("SO\\d{13}")) {
                out.add(t);
            }
        }
        return out;
    }

    /** The list row (bound afresh) whose texts hold all of the given texts. */
    private static View row(ListView list, String... parts) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Rows are bound anew from the adapter, so a row reflects the adapter's current data.
            View v = list.getAdapter().getView(i, null, list);
            // Each part must equal one of the row's texts exactly.
            if (texts(v).containsAll(Arrays.asList(parts))) {
                return v;
            }
        }
        // Fails with the list's texts, so the missing row can be seen in the message.
        throw new AssertionError("no row with " + Arrays.toString(parts) + " in " + texts(list));
    }

    private static String date(Calendar day) {
        // Calendar months count from 0, so 1 is added, and there is no zero padding: a month value
        // of 2 is shown as 3, not 03.
        return day.get(Calendar.YEAR) + "-" + (day.get(Calendar.MONTH) + 1) + "-" + day.get(Calendar.DATE);
    }
}
