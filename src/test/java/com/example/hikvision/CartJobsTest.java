/*
 * Drives the app's cart, checkout, voucher and address-book screens end to end under Robolectric,
 * signing in as different dealer accounts and asserting on the texts the views show. Each test
 * signs in through the AppStart helpers, opens the cart tab or the Me tab, follows each newly
 * started activity with next(), and uses waitFor to wait out asynchronous loads. Lists are read by
 * asking their adapters for freshly built rows (row, voucherRow) and tapping views inside those
 * rows. Results from picker activities are handed back to the calling screen by hand with
 * receiveResult, and dialogs are answered through ShadowDialog.getLatestDialog().
 */
package com.example.hikvision;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static start.AppStart.dialog;
import static start.AppStart.next;
import static start.AppStart.shown;
import static start.AppStart.signIn;
import static start.AppStart.texts;
import static start.AppStart.waitFor;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.example.hikvision.activitys.MainActivity;
import com.example.hikvision.activitys.OrderActivity;
import com.example.hikvision.activitys.PersonalAddressActivity;
import com.example.hikvision.activitys.PersonalDataActivity;
import com.example.hikvision.activitys.ShoppingCartDetailsActivity;
import com.example.hikvision.activitys.SubmitOrderActivity;
import com.example.hikvision.activitys.SubmitSuccActivity;
import com.example.hikvision.huhq.fragment.ShoppingFragement;
import com.example.hikvision.huhq.order.OrderForThridActivity;
import com.example.hikvision.huhq.ui.CashGiftActivity;

import java.util.Arrays;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import start.AppStart;
import start.StandInJobs;

/** The cart, checkout, voucher and address-book jobs (18, 19, 20, 39, 42), from the launcher. */
public class CartJobsTest extends StandInJobs {

    /** A grade-2 dealer's own-brand and other-brand carts with their totals; the refresh button reloads. */
    @Test
    public void cartTabShowsBothCartsAndTheRefreshButtonReloads() throws Exception {
        MainActivity main = signIn("dealer5", "pass5");
        View tab = cartTab(main);
        ListView carts = (ListView) tab.findViewById(R.id.shopping_cart_list);
        // Both carts load asynchronously, so the test waits for both totals before row() can find
        // either cart.
        waitFor(() -> texts(carts).contains("￥1720.00") && texts(carts).contains("￥1550.00"));
        shows(row(carts, "示例购物车"), "合计：", "￥1720.00", "共2件");
        shows(row(carts, "杭州示例科技旗舰店"), "合计：", "￥1550.00", "共5件");

        // The imges view of a cart row opens that cart's detail screen.
        row(carts, "杭州示例科技旗舰店").findViewById(R.id.imges).performClick();
        ShoppingCartDetailsActivity other = next(ShoppingCartDetailsActivity.class);
        ListView lines = (ListView) other.findViewById(R.id.list_item);
        waitFor(() -> texts(lines).contains("PoE交换机 8口"));
        row(lines, "PoE交换机 8口").findViewById(R.id.add_item).performClick();
        // After the add button is tapped, the line's quantity field is expected to read 6.
        waitFor(() -> texts(lines).contains("6"));

        // The reload must show the changed cart: 5 items for 1550.00 become 6 items for 1860.00,
        // so the added unit costs 310.00.
        tab.findViewById(R.id.top_right_ibtn2).performClick();
        waitFor(() -> texts(carts).contains("￥1860.00") && texts(carts).contains("共6件"));
    }

    /** A promotion cart's rules and what is still needed; check all, change a quantity, delete the checked lines. */
    @Test
    public void cartDetailFollowsThePromotionRulesThroughQuantityAndDelete() throws Exception {
        View tab = cartTab(AppStart.signInWithSms("dealer3", "pass3"));
        ListView carts = (ListView) tab.findViewById(R.id.shopping_cart_list);
        // The promotion row shows a 3648.00 payable total and a 192.00 discount, which sum to
        // 3840.00. That is 5% of 3840.00 under the 3000 tier, and 8000 − 3840 = 4160.00 is still
        // needed for the 10% tier.
        waitFor(() -> texts(carts).contains("您的订单还差4160.00元，总价就能减10%"));
        shows(row(carts, "示例购物车·促销"), "年终订货满额折扣[满额折扣]", "￥192.00", "￥3648.00", "共3件");
        shows(row(carts, "示例购物车"), "合计：", "￥798.00", "共2件");

        row(carts, "示例购物车·促销").findViewById(R.id.imges).performClick();
        ShoppingCartDetailsActivity detail = next(ShoppingCartDetailsActivity.class);
        waitFor(() -> shown(detail).contains("满3000元减5%;满8000元减10%"));
        detail.findViewById(R.id.select_all).performClick();
        // After select_all checks the cart's lines, the settle button, the payable total and the
        // shortfall text must all agree with the cart list.
        assertTrue(shown(detail).contains("去结算(3)") && shown(detail).contains("￥3648.00") && shown(detail).contains("还差4160.00元"));

        ListView lines = (ListView) detail.findViewById(R.id.list_item);
        // Tapping the line's count opens a dialog that has its own count field and plus and minus
        // buttons.
        row(lines, "硬盘录像机 8路").findViewById(R.id.count_item).performClick();
        EditText count = (EditText) ShadowDialog.getLatestDialog().findViewById(R.id.count_item);
        // The field is cleared and minus and plus are tapped on empty input before the real
        // quantity is typed. This exercises the dialog's handling of a blank count.
        count.setText("");
        ShadowDialog.getLatestDialog().findViewById(R.id.dele_count).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.add_item).performClick();
        count.setText("7");
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_right).performClick();
        waitFor(() -> shown(detail).contains("去结算(7)"));
        // 8064 + 896 = 8960, and 896 is 10% of 8960, which is past the 8000 tier, so the top rule
        // applies and no shortfall text may remain.
        assertTrue(shown(detail).contains("￥8064.00") && shown(detail).contains("￥896.00") && !shown(detail).contains("还差"));

        // This deletes the checked lines after a confirmation dialog. Every line was checked, so
        // the list must empty.
        detail.findViewById(R.id.dele_select_item).performClick();
        assertTrue(dialog().contains("确定删除该商品？"));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_right).performClick();
        waitFor(() -> lines.getAdapter().getCount() == 0 && shown(detail).contains("去结算(0)"));
        tab.findViewById(R.id.top_right_ibtn2).performClick();
        // Only after the reload may the promotion cart be gone from the cart list, leaving the
        // plain cart at 798.00.
        waitFor(() -> !texts(carts).contains("示例购物车·促销") && texts(carts).contains("￥798.00"));
    }

    /** On a device whose locale writes decimal commas, the promotion cart is still listed and its detail still totals. */
    @Test
    public void aDecimalCommaLocaleStillPricesThePromotionCart() throws Exception {
        // The default locale is saved so the finally block can restore it for later tests running
        // in the same JVM.
        Locale before = Locale.getDefault();
        // Germany's locale writes decimals with a comma, so any amount formatted with the default
        // locale changes form.
        Locale.setDefault(Locale.GERMANY);
        try {
            View tab = cartTab(AppStart.signInWithSms("dealer3", "pass3"));
            ListView carts = (ListView) tab.findViewById(R.id.shopping_cart_list);
            waitFor(() -> texts(carts).contains("您的订单还差4160.00元，总价就能减10%"));
            row(carts, "示例购物车·促销").findViewById(R.id.imges).performClick();
            ShoppingCartDetailsActivity detail = next(ShoppingCartDetailsActivity.class);
            waitFor(() -> shown(detail).contains("满3000元减5%;满8000元减10%"));
            detail.findViewById(R.id.select_all).performClick();
            // The pattern accepts a dot or a comma as the decimal mark. The first argument prints
            // the shown texts if the match fails.
            assertTrue(shown(detail), shown(detail).matches(".*还差4160[.,]00元.*去结算\\(3\\).*￥3648[.,]00.*"));
        } finally {
            Locale.setDefault(before);
        }
    }

    /**
     * Nothing checked gets the screen's dialog; one checked line goes to checkout
     * with the default address and the credit, another address is picked, the order is made and leaves the cart.
     */
    @Test
    public void checkoutWithAnotherAddressMakesTheOrderAndEmptiesItsLines() throws Exception {
        MainActivity main = signIn("dealer1", "pass1");
        View tab = cartTab(main);
        ListView carts = (ListView) tab.findViewById(R.id.shopping_cart_list);
        waitFor(() -> texts(carts).contains("￥2948.00"));
        row(carts, "示例购物车").findViewById(R.id.imges).performClick();
        ShoppingCartDetailsActivity detail = next(ShoppingCartDetailsActivity.class);
        ListView lines = (ListView) detail.findViewById(R.id.list_item);
        waitFor(() -> texts(lines).contains("球型摄像机 200万像素"));
        // With no line checked, settling must stop at a dialog instead of opening checkout.
        detail.findViewById(R.id.go_to_settle).performClick();
        assertTrue(dialog().contains("您尚未选择任何商品!"));
        // Tapping the row's item_layout checks that one line.
        row(lines, "球型摄像机 200万像素").findViewById(R.id.item_layout).performClick();
        detail.findViewById(R.id.go_to_settle).performClick();

        SubmitOrderActivity submit = next(SubmitOrderActivity.class);
        waitFor(() -> shown(submit).contains("收货人：王经理"));
        assertTrue(shown(submit).contains("浙江省杭州市西湖区\n文三路100号|13800000001"));
        // One line totals 2150.00, and the available credit is shown alongside it.
        assertTrue(shown(submit).contains("共1件商品 合计：￥2150.00") && shown(submit).contains("当前可用余额：20000.00元"));
        submit.findViewById(R.id.cash_instead).performClick();
        // Vouchers are refused for this order with a toast, so no voucher picker opens.
        assertEquals("该订单不可使用代金券!", ShadowToast.getTextOfLatestToast());

        submit.findViewById(R.id.content_user).performClick();
        PersonalAddressActivity book = next(PersonalAddressActivity.class);
        ListView adds = (ListView) book.findViewById(R.id.add_list);
        waitFor(() -> texts(adds).contains("张仓管"));
        row(adds, "张仓管").findViewById(R.id.item).performClick();
        // Robolectric does not deliver the picker's result by itself. The address book's result
        // code and intent are fed into the checkout screen's result handling here.
        shadowOf(submit).receiveResult(book.getIntent(), shadowOf(book).getResultCode(), shadowOf(book).getResultIntent());
        assertTrue(shown(submit).contains("收货人：张仓管|江南大道200号仓库|0571-88880002"));

        // Fills the order's remark field before submitting.
        AppStart.type(submit, R.id.fhbeizhu, "周五前送达");
        submit.findViewById(R.id.submit).performClick();
        SubmitSuccActivity done = next(SubmitSuccActivity.class);
        // The success screen's texts are joined with "|", so the pattern escapes each bar. It
        // checks the total and the newly picked address.
        assertTrue(shown(done).matches(".*\\|￥2150.00\\|张仓管\\|0571-88880002\\|江南大道200号仓库.*"));
        done.findViewById(R.id.my_order).performClick();
        // For this account, "my orders" starts OrderActivity, unlike the grade-2 path further
        // down.
        assertEquals(OrderActivity.class.getName(), shadowOf(done).getNextStartedActivity().getComponent().getClassName());

        tab.findViewById(R.id.top_right_ibtn2).performClick();
        // The ordered line leaves the cart: 2948 − 2150 = 798.00 for the remaining 2 items.
        waitFor(() -> texts(carts).contains("￥798.00") && texts(carts).contains("共2件"));
    }

    /** Checkout without an address: the picker, opened with no address to mark, goes back; the stand-in refuses the order. */
    @Test
    public void checkoutWithoutAnAddressIsRefused() throws Exception {
        // This account has no address, which is what the test relies on.
        ListView carts = (ListView) cartTab(AppStart.signInWithSms("dealer3", "pass3")).findViewById(R.id.shopping_cart_list);
        waitFor(() -> texts(carts).contains("￥798.00"));
        row(carts, "示例购物车").findViewById(R.id.go_to_settle).performClick();
        SubmitOrderActivity submit = next(SubmitOrderActivity.class);
        waitFor(() -> shown(submit).contains("共2件商品 合计：￥798.00"));
        // no_address_text is visible because checkout has no default address to show.
        assertEquals(View.VISIBLE, submit.findViewById(R.id.no_address_text).getVisibility());
        submit.findViewById(R.id.content_user).performClick();
        PersonalAddressActivity book = next(PersonalAddressActivity.class);
        // Back is sent both as a key event and through onBackPressed. The book must then finish
        // without returning an address.
        book.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        book.onBackPressed();
        assertTrue(book.isFinishing());
        submit.findViewById(R.id.submit).performClick();
        // Submitting with no address must stop at the dialog asking for a delivery address.
        waitFor(() -> dialog().contains("请选择收货地址"));
    }

    /**
     * Checkout for grade 2 with a voucher picked: the whole own-brand cart from the list, a voucher off, the
     * over-credit question, and "my orders" opening the own-brand list though the order has no saleType.
     */
    @Test
    public void gradeTwoCheckoutTakesAVoucherAndAsksBeforeGoingOverCredit() throws Exception {
        MainActivity main = signIn("dealer5", "pass5");
        SubmitOrderActivity submit = checkoutOwnCart(main);
        // Available credit of 1000.00 is below the 1720.00 order, which causes the over-credit
        // question later.
        assertTrue(shown(submit), shown(submit).contains("累计已借用金额：0.00元|当前可用余额：1000.00元"));
        CashGiftActivity cash = vouchers(submit);
        voucher(cash, "未使用").findViewById(R.id.main_content).performClick();
        // Hands the voucher picker's result back to checkout, as with the address picker.
        shadowOf(submit).receiveResult(cash.getIntent(), shadowOf(cash).getResultCode(), shadowOf(cash).getResultIntent());
        // The voucher takes 100 off: 1720 − 100 = 1620.00.
        assertTrue(shown(submit).contains("使用代金券:100") && shown(submit).contains("￥1620.00"));

        submit.findViewById(R.id.submit).performClick();
        // Confirming with dialog_right submits despite insufficient credit.
        assertTrue(dialog().contains("您的可用余额不足！确定继续提交订单？"));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_right).performClick();
        SubmitSuccActivity done = next(SubmitSuccActivity.class);
        assertTrue(shown(done).contains("￥1620.00|周店长|13900000005|北京东路8号"));
        done.findViewById(R.id.my_order).performClick();
        Intent orders = shadowOf(done).getNextStartedActivity();
        assertEquals(OrderForThridActivity.class.getName(), orders.getComponent().getClassName());
        // The list is expected to open with a "type" extra of 0. A -1 default makes a missing
        // extra fail the check.
        assertEquals(0, orders.getIntExtra("type", -1));

        // Reopens the voucher list from the Me tab, where the first voucher must now read as used.
        main.findViewById(R.id.menu_personal_center).performClick();
        AppStart.settle();
        main.findViewById(R.id.mine_cash_gift).performClick();
        CashGiftActivity later = next(CashGiftActivity.class);
        waitFor(() -> ((RecyclerView) later.findViewById(R.id.cash_gift_list)).getAdapter().getItemCount() == 3);
        assertEquals("已使用", ((android.widget.TextView) voucherRow(later, 0).findViewById(R.id.cah_type)).getText().toString());
    }

    /** The Me tab's voucher list on its own: each voucher's state, source and minimum; nothing to pick. */
    @Test
    public void voucherListShowsEachVoucherOnItsOwn() throws Exception {
        MainActivity main = signIn("dealer5", "pass5");
        main.findViewById(R.id.menu_personal_center).performClick();
        AppStart.settle();
        main.findViewById(R.id.mine_cash_gift).performClick();
        CashGiftActivity cash = next(CashGiftActivity.class);
        waitFor(() -> ((RecyclerView) cash.findViewById(R.id.cash_gift_list)).getAdapter().getItemCount() == 3);
        // The first row's texts, joined in order, must match exactly, which pins both their values
        // and their order.
        assertEquals("2026-11-01|新用户注册|有效时间 : 2027-03-31|未使用", String.join("|", texts(voucherRow(cash, 0))));
        shows(voucherRow(cash, 1), "抽奖", "未使用", "订单满5000可用");
        shows(voucherRow(cash, 2), "抽奖", "已使用");
        // no_use_cash stays hidden because the list has vouchers.
        assertEquals(View.GONE, cash.findViewById(R.id.no_use_cash).getVisibility());
    }

    /** Voucher rules at checkout: a used one can't be picked; one whose minimum the order misses is refused at submit. */
    @Test
    public void checkoutRefusesUsedVouchersAndUnmetMinimums() throws Exception {
        SubmitOrderActivity submit = checkoutOwnCart(signIn("dealer5", "pass5"));
        CashGiftActivity cash = vouchers(submit);
        voucher(cash, "已使用").findViewById(R.id.main_content).performClick();
        // A used voucher is refused with a toast, so the picker returns nothing for it.
        assertEquals("该代金券已使用！", ShadowToast.getTextOfLatestToast());
        // The voucher with a 5000 minimum can be picked, but the 1720.00 order misses that
        // minimum.
        voucher(cash, "订单满5000可用").findViewById(R.id.main_content).performClick();
        shadowOf(submit).receiveResult(cash.getIntent(), shadowOf(cash).getResultCode(), shadowOf(cash).getResultIntent());
        submit.findViewById(R.id.submit).performClick();
        // The first dialog is the over-credit question. Confirming it lets the submit reach the
        // voucher-minimum refusal.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_right).performClick();
        waitFor(() -> dialog().contains("订单满5000元才能使用该代金券"));
    }

    /**
     * The address book from the Me tab: a change of default cancelled keeps the old one marked; make another
     * address the default, delete the old default, edit one, add one through the province / city / district picker.
     */
    @Test
    public void addressBookSetsTheDefaultDeletesEditsAndAddsWithThePicker() throws Exception {
        MainActivity main = signIn("dealer1", "pass1");
        main.findViewById(R.id.menu_personal_center).performClick();
        AppStart.settle();
        main.findViewById(R.id.my_information).performClick();
        next(PersonalDataActivity.class).findViewById(R.id.personal_data_address).performClick();
        PersonalAddressActivity book = next(PersonalAddressActivity.class);
        ListView adds = (ListView) book.findViewById(R.id.add_list);
        waitFor(() -> texts(adds).contains("张仓管"));
        shows(row(adds, "王经理"), "文三路100号", "13800000001");
        shows(row(adds, "张仓管"), "江南大道200号仓库", "0571-88880002");

        row(adds, "张仓管").findViewById(R.id.item).performClick();
        // dialog_left cancels the change of default.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_left).performClick();
        // After the cancel, the old default's row must keep the background colour it had as the
        // marked default.
        assertEquals(0xfff2f2f2, ((ColorDrawable) row(adds, "王经理").findViewById(R.id.item).getBackground()).getColor());
        row(adds, "张仓管").findViewById(R.id.item).performClick();
        assertTrue(dialog().contains("是否修改默认地址"));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_right).performClick();
        // server is inherited from the superclass. Its recorded requests show that the set-default
        // call was actually sent.
        waitFor(() -> server.requests.stream().anyMatch(r -> r.path.endsWith("/address/set_default.json")));
        // Lets the list reload after the new default is set.
        AppStart.settle();

        View editor = edit(book, "王经理");
        // del is the editor's delete button, which asks for confirmation first.
        editor.findViewById(R.id.del).performClick();
        assertTrue(dialog().contains("确认要删除吗？"));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_right).performClick();
        waitFor(() -> !texts(adds).contains("王经理"));
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());

        editor = edit(book, "张仓管");
        ((EditText) editor.findViewById(R.id.address)).setText("江南大道300号仓库");
        editor.findViewById(R.id.save).performClick();
        waitFor(() -> texts(adds).contains("江南大道300号仓库"));

        book.findViewById(R.id.add_address).performClick();
        // The add button puts the new-address form on top of the book's fragment container.
        View form = top(book).getView();
        // Province, city and district are each chosen from a list level that opens in turn, so the
        // order matters.
        pick(book, form, R.id.region, "江苏省");
        pick(book, form, R.id.city, "南京市");
        pick(book, form, R.id.district, "玄武区");
        // fields and ids are parallel arrays: each text goes into the field with the same index.
        String[] fields = {"周仓管", "中山路1号", "210008", "13912345678"};
        int[] ids = {R.id.name, R.id.address, R.id.zipcode, R.id.mobile};
        for (int i = 0; i < ids.length; i++) {
            ((EditText) form.findViewById(ids[i])).setText(fields[i]);
        }
        // add_new saves the form. The list must then show the new name, and a save toast must
        // appear.
        form.findViewById(R.id.add_new).performClick();
        waitFor(() -> texts(adds).contains("周仓管"));
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
    }

    /** Taps the address book's "编辑" and then the address's row; the editor's page once it shows the address. */
    private static View edit(PersonalAddressActivity book, String name) throws Exception {
        // top_right_text switches the book into editing, so that tapping a row opens the editor
        // instead of the change-default dialog.
        book.findViewById(R.id.top_right_text).performClick();
        row((ListView) book.findViewById(R.id.add_list), name).findViewById(R.id.item).performClick();
        View editor = top(book).getView();
        // The editor fills its fields after opening, so the test waits until the name field holds
        // the row's name.
        waitFor(() -> name.equals(((EditText) editor.findViewById(R.id.name)).getText().toString()));
        return editor;
    }

    /** Asserts that a view shows each of the texts. */
    private static void shows(View view, String... parts) {
        // The failure message lists every text the view shows.
        assertTrue(texts(view).toString(), texts(view).containsAll(Arrays.asList(parts)));
    }

    /** Opens the main screen's cart tab; its page. */
    private static View cartTab(MainActivity main) throws Exception {
        // settle lets the tab's fragment attach before the fragment list is searched.
        main.findViewById(R.id.menu_shopping_cart).performClick();
        AppStart.settle();
        // The cart page is the ShoppingFragement among the support fragments. If none is present,
        // the test fails with "no cart tab".
        for (android.support.v4.app.Fragment f : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
            if (f instanceof ShoppingFragement) {
                return f.getView();
            }
        }
        throw new AssertionError("no cart tab");
    }

    /** dealer5's own-brand cart sent to checkout from the cart list's settle button. */
    private static SubmitOrderActivity checkoutOwnCart(MainActivity main) throws Exception {
        ListView carts = (ListView) cartTab(main).findViewById(R.id.shopping_cart_list);
        // Waits for the own-brand cart's total before tapping that row's own settle button, which
        // checks out the whole cart.
        waitFor(() -> texts(carts).contains("￥1720.00"));
        row(carts, "示例购物车").findViewById(R.id.go_to_settle).performClick();
        SubmitOrderActivity submit = next(SubmitOrderActivity.class);
        // Returns once checkout shows the default recipient and the 1720.00 total.
        waitFor(() -> shown(submit).contains("收货人：周店长") && shown(submit).contains("￥1720.00"));
        return submit;
    }

    /**
     * Opens the voucher picker from checkout and waits until its list holds the 3 vouchers that
     * the voucher tests expect.
     */
    private static CashGiftActivity vouchers(SubmitOrderActivity submit) throws Exception {
        submit.findViewById(R.id.cash_instead).performClick();
        CashGiftActivity cash = next(CashGiftActivity.class);
        waitFor(() -> ((RecyclerView) cash.findViewById(R.id.cash_gift_list)).getAdapter().getItemCount() == 3);
        return cash;
    }

    /** The first voucher row that shows the text. */
    private static View voucher(CashGiftActivity cash, String text) {
        // Scans rows from index 0 upward, building each with voucherRow, and returns the first
        // whose texts include the given text.
        for (int i = 0; ; i++) {
            View row = voucherRow(cash, i);
            if (texts(row).contains(text)) {
                return row;
            }
        }
    }

    /**
     * Builds row i of the voucher list by creating and binding a fresh view holder straight from
     * the adapter, so it works whether or not that row is laid out. The raw adapter type needs the
     * suppressed warnings.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static View voucherRow(CashGiftActivity cash, int i) {
        RecyclerView list = (RecyclerView) cash.findViewById(R.id.cash_gift_list);
        RecyclerView.Adapter rows = list.getAdapter();
        // The holder is made for row i's view type, so rows with different layouts bind correctly.
        RecyclerView.ViewHolder holder = rows.onCreateViewHolder(list, rows.getItemViewType(i));
        rows.onBindViewHolder(holder, i);
        return holder.itemView;
    }

    /** The first row of a list that shows the text. */
    private static View row(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Passing null as the convert view makes the adapter build a fresh row. Taps then
            // reach the listeners that getView set on that row's children.
            View row = list.getAdapter().getView(i, null, (ViewGroup) list);
            if (texts(row).contains(text)) {
                return row;
            }
        }
        // The failure names the missing text and lists every text in the list.
        throw new AssertionError("no row " + text + " in " + texts(list));
    }

    /** The fragment on top of the address book's container. */
    private static Fragment top(Activity book) throws Exception {
        // settle commits pending fragment transactions, so findFragmentById returns the fragment
        // that is now on top.
        AppStart.settle();
        return book.getFragmentManager().findFragmentById(R.id.fragment);
    }

    /** Taps a region field of the address form and picks the region from the list that comes. */
    private static void pick(Activity book, View form, int field, String region) throws Exception {
        form.findViewById(field).performClick();
        // The next list level may not yet have a view, a list or an adapter, so each is checked
        // for null before its texts are read.
        waitFor(() -> {
            View level = top(book).getView();
            ListView list = level == null ? null : (ListView) level.findViewById(R.id.list_item);
            return list != null && list.getAdapter() != null && texts(list).contains(region);
        });
        // Looks up the top fragment again after the wait and taps the matching row's datas view to
        // choose the region.
        row((ListView) top(book).getView().findViewById(R.id.list_item), region).findViewById(R.id.datas).performClick();
        AppStart.settle();
    }
}
