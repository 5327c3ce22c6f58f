/*
 * UI tests that drive the promotion, flash-sale, lottery and prize screens from the signed-in main
 * screen, one scenario per test. Each test clicks real views, follows the activity each click
 * opens with next, and polls the visible text with waitFor, sees or shown, since screens load
 * their data asynchronously. Requests the app sent are checked through the inherited
 * server.requests record and last, and dialogs, toasts and popups are read from Robolectric's
 * shadows. The private helpers at the end wrap waiting, row building, the prize filter popup and
 * bringing a screen back to the front.
 */
package com.example.hikvision;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static start.AppStart.dialog;
import static start.AppStart.next;
import static start.AppStart.shown;
import static start.AppStart.signIn;
import static start.AppStart.waitFor;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.example.hikvision.activitys.AddCommonItem2ShoppingCartActivity;
import com.example.hikvision.activitys.AllDrawDetailActivity;
import com.example.hikvision.activitys.DrawActivity;
import com.example.hikvision.activitys.DrawDetail1Activity;
import com.example.hikvision.activitys.DrawDetail2Activity;
import com.example.hikvision.activitys.DrawDetail4Activity;
import com.example.hikvision.activitys.DrawDetail5Activity;
import com.example.hikvision.activitys.GetTaskProgressActivity;
import com.example.hikvision.activitys.MainActivity;
import com.example.hikvision.activitys.MyPrizeActivity;
import com.example.hikvision.activitys.OrderActivity;
import com.example.hikvision.activitys.PromotionActivity;
import com.example.hikvision.activitys.PromotionDetailActivity;
import com.example.hikvision.activitys.PromotionSearchActivity;
import com.example.hikvision.activitys.SaleActivity;
import com.example.hikvision.activitys.SaleItemActivity;
import com.example.hikvision.activitys.ShoppingCartDetailsActivity;
import com.example.hikvision.activitys.SupportFragmentActivity;
import com.example.hikvision.huhq.fragment.ShoppingFragement;
import com.example.hikvision.manager.MyApplication;
import com.example.hikvision.utils.SwipeRefreshLayout;

import java.time.LocalDate;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import start.AppStart;
import start.StandInJobs;

/** Promotions, flash sale, lotteries and my prizes, each from the launcher against the stand-in. */
public class PromotionJobsTest extends StandInJobs {

    /**
     * Popups are not attached to an activity, so the filter and progress popups are fetched
     * through this application's shadow.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** List with countdowns, rules and items, search in it, check two, add them; the cart count follows. */
    @Test
    public void promotionSearchAddsCheckedItemsToTheCart() throws Exception {
        MainActivity main = signIn("dealer1", "pass1");
        main.findViewById(R.id.banner_sale).performClick();
        PromotionActivity list = next(PromotionActivity.class);
        sees(list, "秋季球机特惠");
        // The first promotion is still running and shows a day countdown; the regex accepts 9 or
        // 10 days so the test passes whatever the time of day. The second promotion shows 已结束 in
        // the same slot.
        assertTrue(shown(list), shown(list).matches(".*年终订货满额折扣\\|\\[满额折扣]\\|进入\\|(9|10)天.*秋季球机特惠\\|\\[满额折扣]\\|进入\\|已结束"));
        list.findViewById(R.id.top_right_ibtn1).performClick(); // the title bar's refresh
        // Two requests for the list means the first load and the one the refresh button triggered.
        waitFor(() -> server.requests.stream().filter(r -> r.path.endsWith("promotions/list.json")).count() == 2);

        row((ListView) list.findViewById(R.id.promotion_list), 0).findViewById(R.id.main).performClick();
        PromotionDetailActivity detail = next(PromotionDetailActivity.class);
        // The detail has loaded once both the promotion's rules and the "(4)" text are on screen.
        waitFor(() -> shown(detail).contains("满3000元减5%,满8000元减10%") && shown(detail).contains("(4)"));

        detail.findViewById(R.id.promotion_detail_search).performClick();
        PromotionSearchActivity search = next(PromotionSearchActivity.class);
        TextView count = (TextView) search.findViewById(R.id.promotion_car_num);
        waitFor(() -> count.getText().length() > 0);
        // The cart count before adding, kept so the final check can expect exactly two more.
        int before = Integer.parseInt(count.getText().toString());
        EditText keyword = (EditText) search.findViewById(R.id.promotion_search_edit);
        keyword.setText("摄像机");
        // Firing the editor's done action stands in for pressing the keyboard's search key.
        keyword.onEditorAction(EditorInfo.IME_ACTION_DONE);
        ListView items = (ListView) search.findViewById(R.id.promotion_search_list);
        // Waiting for the count alone is not enough, because the adapter may still hold earlier
        // rows; the product name confirms the search results arrived.
        waitFor(() -> items.getAdapter().getCount() == 2 && shown(search).contains("球型摄像机 200万像素"));
        row(items, 0).findViewById(R.id.check1).performClick();
        row(items, 1).findViewById(R.id.check1).performClick();
        search.findViewById(R.id.promotion_join_buycar).performClick();
        waitFor(() -> dialog().contains("商品已加入购物车"));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_right).performClick();
        SupportFragmentActivity cart = next(SupportFragmentActivity.class);
        // The promotion's first step is 3000; the two added items cost 399 and 2150, 2549 in all,
        // so 3000 - 2549 = 451 is still missing.
        sees(cart, "您的订单还差451.00元，总价就能减5%"); // in the promotion's cart: 399 + 2150 of 3000

        // Resuming the search screen makes it reload the cart count, which should now be before +
        // 2 for the two checked rows.
        resume(search);
        waitFor(() -> String.valueOf(before + 2).equals(count.getText().toString()));
    }

    /** An ended promotion shows 已结束, and its search lists the items without check boxes. */
    @Test
    public void endedPromotionOffersNothingToCheck() throws Exception {
        signIn("dealer1", "pass1").findViewById(R.id.banner_sale).performClick();
        PromotionActivity list = next(PromotionActivity.class);
        sees(list, "秋季球机特惠");
        // Row 1 is the ended promotion; here the enter button is clicked instead of the row body.
        row((ListView) list.findViewById(R.id.promotion_list), 1).findViewById(R.id.promotion_enter).performClick();
        PromotionDetailActivity detail = next(PromotionDetailActivity.class);
        sees(detail, "已结束");
        detail.findViewById(R.id.promotion_detail_search).performClick();
        PromotionSearchActivity search = next(PromotionSearchActivity.class);
        ListView items = (ListView) search.findViewById(R.id.promotion_search_list);
        waitFor(() -> items.getAdapter().getCount() == 1);
        // Rows of an ended promotion hide the check box, so nothing can be selected.
        assertEquals(View.GONE, row(items, 0).findViewById(R.id.promotion_detail_check).getVisibility());
    }

    /** From the cart: a promotion cart's add button lists that promotion's items; the checked one joins that cart. */
    @Test
    public void promotionCartAddsAnItemOfItsPromotion() throws Exception {
        MainActivity main = AppStart.signInWithSms("dealer3", "pass3");
        main.findViewById(R.id.menu_shopping_cart).performClick();
        AppStart.settle();
        View tab = null;
        // The cart tab is found among the attached fragments; if none is a ShoppingFragement, tab
        // stays null and the next lookup fails.
        for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            tab = f instanceof ShoppingFragement ? f.getView() : tab;
        }
        ListView carts = (ListView) tab.findViewById(R.id.shopping_cart_list);
        // The gap to the 8000 step is 4160, so this promotion cart holds 3840.
        waitFor(() -> AppStart.texts(carts).contains("您的订单还差4160.00元，总价就能减10%"));
        row(carts, 0).findViewById(R.id.imges).performClick();
        ShoppingCartDetailsActivity detail = next(ShoppingCartDetailsActivity.class);
        sees(detail, "满3000元减5%;满8000元减10%");

        // A plain findViewById on the activity could return a row's add_item view first, so the
        // search stays within the bar that holds the delete button.
        ViewGroup bar = (ViewGroup) detail.findViewById(R.id.dele_select_item).getParent();
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (bar.getChildAt(i).getId() == R.id.add_item) {
                bar.getChildAt(i).performClick(); // the add button, not a row's "+"
            }
        }
        AddCommonItem2ShoppingCartActivity items = next(AddCommonItem2ShoppingCartActivity.class);
        sees(items, "门禁一体机");
        // Four items of the promotion are listed before filtering; typing 门禁 narrows them to one.
        assertEquals(4, ((ListView) items.findViewById(R.id.list_item)).getAdapter().getCount());
        AppStart.type(items, R.id.input_text, "门禁");
        waitFor(() -> ((ListView) items.findViewById(R.id.list_item)).getAdapter().getCount() == 1);
        items.findViewById(R.id.select_all).performClick();
        items.findViewById(R.id.go_to_settle).performClick();
        waitFor(() -> "添加购物车成功".equals(ShadowToast.getTextOfLatestToast()));
        // The add request must carry the promotion's id, so the item lands in that promotion's
        // cart and not an ordinary one.
        assertTrue(server.requests.stream().anyMatch(r -> r.path.endsWith("cart/add.json") && "11".equals(r.param("promotionId"))));

        tab.findViewById(R.id.top_right_ibtn2).performClick();
        // The gap falls from 4160 to 3300, so the added item raised the cart by 860.
        waitFor(() -> AppStart.texts(carts).contains("您的订单还差3300.00元，总价就能减10%"));
    }

    /** Sessions by state, a session's items, buy in the running one: an order, the sign dialog, one less in stock. */
    @Test
    public void flashSaleOrderTakesOneFromStock() throws Exception {
        MainActivity main = signIn("dealer1", "pass1");
        main.findViewById(R.id.banner_rabate).performClick();
        SaleActivity sale = next(SaleActivity.class);
        sees(sale, "球机昨日秒杀");
        // Each session row shows the original price, the discount, the sale price, the countdown
        // and the stock. 1297 of 1658 is about 0.78, shown as 7.8折; the running session ends
        // within two hours, the next starts later, and yesterday's shows zeros.
        assertTrue(shown(sale), shown(sale).matches(".*1658\\.00\\|摄像机限时秒杀\\|7\\.8折\\|1297\\.00\\|查看\\|距离本场结束\\|0天01小时5\\d分\\d+秒\\|剩余3件.*"
                + "录像机早场秒杀.*距离本场开始\\|0天01小时[23]\\d分.*球机昨日秒杀.*已结束\\|0天0小时0分0秒\\|剩余0件.*"));
        ListView sessions = (ListView) sale.findViewById(R.id.mslb);

        row(sessions, 0).findViewById(R.id.select_more111).performClick();
        SaleItemActivity items = next(SaleItemActivity.class);
        sees(items, "门禁一体机");
        // The session bundles two cameras at 299 and one door unit at 699: 2 × 299 + 699 = 1297,
        // and at the old prices 2 × 399 + 860 = 1658.
        assertTrue(shown(items).contains("￥299.00|￥399.00|网络摄像机 400万像素|数量：2|￥699.00|￥860.00|门禁一体机|数量：1"));

        // the running session's row, recycled for the session not started, buys nothing
        sessions.getAdapter().getView(1, row(sessions, 0), sessions).findViewById(R.id.sale_buy).performClick();
        AppStart.settle();
        // A null last request means the not-started session sent no order.
        assertEquals(null, last("create_seckill_order.json"));
        row(sessions, 0).findViewById(R.id.sale_buy).performClick();
        waitFor(() -> dialog().contains("订单已生成，请给您的订单签章。"));
        // The left button of the sign prompt leads on to the question whether to view the order.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_left).performClick();
        waitFor(() -> dialog().contains("是否查看秒杀订单"));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_right).performClick();
        OrderActivity orders = next(OrderActivity.class);
        sees(orders, "秒杀订单|");
        // The new order totals 1297.00 for 3 pieces, the 2 + 1 of the session bundle.
        assertTrue(shown(orders).matches(".*\\|待签章\\|\\(信用支付\\)\\|SO\\d+\\|秒杀订单\\|[-\\d :]+\\|1297\\.00\\|共3件.*"));
        sale.findViewById(R.id.top_right_ibtn1).performClick();
        // Refreshing the sale screen shows the stock down from 3 to 2.
        sees(sale, "剩余2件");
    }

    /** Refusals: a session of another grade, then too little credit, each with the screen's own dialog. */
    @Test
    public void flashSaleRefusesWithoutPermissionOrCredit() throws Exception {
        MainActivity main = signIn("dealer5", "pass5");
        main.findViewById(R.id.banner_rabate).performClick();
        SaleActivity sale = next(SaleActivity.class);
        sees(sale, "二级经销商专场");
        ListView sessions = (ListView) sale.findViewById(R.id.mslb);
        // Row 0 belongs to another dealer grade, so buying is refused with a permission dialog.
        row(sessions, 0).findViewById(R.id.sale_buy).performClick();
        waitFor(() -> dialog().contains("您无权限参加该活动！"));
        // The screen is resumed by hand after the dialog before the next row is used.
        resume(sale);
        sees(sale, "二级经销商专场");
        row(sessions, 3).findViewById(R.id.sale_buy).performClick();
        waitFor(() -> dialog().contains("您的信用额度不足！"));
        // Neither refusal may reach the order endpoint.
        assertEquals(0, server.requests.stream().filter(r -> r.path.endsWith("create_seckill_order.json")).count());
    }

    /** The lotteries by type, a month award claimed once, task progress, and a draw added for finished tasks. */
    @Test
    public void lotteryMonthAwardTaskProgressAndAnAddedDraw() throws Exception {
        MainActivity main = signIn("dealer1", "pass1");
        main.findViewById(R.id.banner_draw).performClick();
        DrawActivity draws = next(DrawActivity.class);
        sees(draws, "积分抽奖");
        ListView list = (ListView) draws.findViewById(R.id.list);

        // Rows 0 to 3 open DrawDetail1, DrawDetail2, DrawDetail4 and DrawDetail5 respectively, one
        // screen per lottery type.
        row(list, 1).findViewById(R.id.main).performClick();
        DrawDetail2Activity wheel = next(DrawDetail2Activity.class);
        sees(wheel, "月度奖100元,比例奖2%");
        row(list, 3).findViewById(R.id.main).performClick();
        DrawDetail5Activity score = next(DrawDetail5Activity.class);
        sees(score, "积分抽奖|3|500");
        assertTrue(shown(score).startsWith("抽奖|积分奖20元|"));

        row(list, 0).findViewById(R.id.main).performClick();
        DrawDetail1Activity monthly = next(DrawDetail1Activity.class);
        // The claim button becomes enabled only once the monthly data has loaded.
        waitFor(() -> monthly.findViewById(R.id.get_prize).isEnabled());
        assertTrue(shown(monthly), shown(monthly).contains("月度订货奖|任务进度|我的奖品|1|1"));
        monthly.findViewById(R.id.get_prize).performClick();
        AppStart.settle();
        // The first claim succeeds; a second one finds nothing left and only shows the toast.
        monthly.findViewById(R.id.get_prize).performClick();
        waitFor(() -> "暂无可领取的月度奖励".equals(ShadowToast.getTextOfLatestToast()));
        resume(monthly);
        // After the claim the two counters read 0 and 2 instead of 1 and 1.
        sees(monthly, "月度订货奖|任务进度|我的奖品|0|2");
        monthly.findViewById(R.id.my_prize).performClick();
        MyPrizeActivity prizes = next(MyPrizeActivity.class);
        waitFor(() -> shown(prizes).startsWith("我的奖品") && shown(prizes).contains("筛选|月度订货奖|￥200|未领奖"));
        monthly.findViewById(R.id.task_progress).performClick();
        GetTaskProgressActivity progress = next(GetTaskProgressActivity.class);
        sees(progress, "本月回款额");
        // The monthly task is at 75 percent, so the button for an extra chance stays hidden.
        assertEquals(75, ((ProgressBar) row((ListView) progress.findViewById(R.id.list), 0).findViewById(R.id.prgeressbar)).getProgress());
        assertFalse(progress.findViewById(R.id.get_chance).isShown());

        row(list, 2).findViewById(R.id.main).performClick();
        DrawDetail4Activity amount = next(DrawDetail4Activity.class);
        waitFor(() -> amount.findViewById(R.id.task_progress).isShown() && shown(amount).contains("订货额奖50元"));
        amount.findViewById(R.id.task_progress).performClick();
        GetTaskProgressActivity done = next(GetTaskProgressActivity.class);
        // The order-amount task is finished, so its progress screen offers the extra chance.
        waitFor(() -> done.findViewById(R.id.get_chance).isShown());
        done.findViewById(R.id.get_chance).performClick();
        waitFor(() -> dialog().contains("成功领取一次抽奖机会"));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_right).performClick();
        // Confirming the success dialog closes the progress screen.
        assertTrue(done.isFinishing());
        resume(amount);
        AppStart.settle();
        amount.findViewById(R.id.task_progress).performClick();
        GetTaskProgressActivity again = next(GetTaskProgressActivity.class);
        sees(again, "本周新品订货");
        // Opened again, the finished task still reads 1 of 1, but the chance has been taken and
        // its button stays hidden.
        assertTrue(shown(again).contains("任务进度|1|1"));
        assertFalse(again.findViewById(R.id.get_chance).isShown());
    }

    /** Draws: the score wheel gives the prize whose turn it is, which joins my prizes, one chance less; none left: the toast. */
    @Test
    public void wheelDrawWinsThePrizeInTurnAndRefusesWithoutChances() throws Exception {
        signIn("dealer1", "pass1").findViewById(R.id.banner_draw).performClick();
        DrawActivity draws = next(DrawActivity.class);
        sees(draws, "积分抽奖");
        ListView list = (ListView) draws.findViewById(R.id.list);
        row(list, 3).findViewById(R.id.main).performClick();
        DrawDetail5Activity score = next(DrawDetail5Activity.class);
        sees(score, "积分抽奖|3|500");
        score.findViewById(R.id.start).performClick();
        // The wheel's result text names the prize in turn; the test waits for it because the spin
        // finishes asynchronously.
        waitFor(() -> "积分奖50元".equals(((TextView) score.findViewById(R.id.result)).getText().toString()));
        score.findViewById(R.id.get_draw).performClick();
        MyPrizeActivity prizes = next(MyPrizeActivity.class);
        // The new ￥50 prize is listed first, ahead of the earlier ￥100 one.
        waitFor(() -> shown(prizes).contains("筛选|积分抽奖|￥50|未领奖|年度月度与比例抽奖|￥100"));
        resume(score);
        // Chances drop from 3 to 2 after one draw.
        sees(score, "积分抽奖|2|500");

        row(list, 2).findViewById(R.id.main).performClick();
        DrawDetail4Activity amount = next(DrawDetail4Activity.class);
        waitFor(() -> amount.findViewById(R.id.start).isShown());
        amount.findViewById(R.id.start).performClick();
        // The order-amount lottery has no chances left, so starting it only shows the toast.
        waitFor(() -> "您的抽奖次数已用完".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Both prize lists with the date and status filter, a claim that stays, the progress popup, the batch claim on a recreated screen. */
    @Test
    public void myPrizesFilterClaimProgressAndBatchClaim() throws Exception {
        MainActivity main = signIn("dealer1", "pass1");
        main.findViewById(R.id.home_select_award).performClick();
        MyPrizeActivity prizes = next(MyPrizeActivity.class);
        sees(prizes, "年度月度与比例抽奖|￥100|未领奖|积分抽奖|￥20|未领奖|订货额度抽奖|￥50|已领奖|积分抽奖|￥30|未领奖");
        filter(prizes, R.id.no);
        // Filtering on the unclaimed status leaves only the ￥100 and ￥20 prizes at the end of the
        // list.
        waitFor(() -> shown(prizes).endsWith("筛选|年度月度与比例抽奖|￥100|未领奖|积分抽奖|￥20|未领奖"));

        ListView all = (ListView) prizes.findViewById(R.id.list);
        row(all, 0).findViewById(R.id.main).performClick();
        AllDrawDetailActivity detail = next(AllDrawDetailActivity.class);
        // The prize date is three days before today, in LocalDate's yyyy-MM-dd form.
        assertTrue(shown(detail).contains("年度月度与比例抽奖|￥100|" + LocalDate.now().minusDays(3) + "|领奖|任务进度|月度奖100元|比例奖2%"));
        detail.findViewById(R.id.status).performClick();
        // A claim both shows 已领奖 and disables the button, so it cannot be claimed twice.
        waitFor(() -> shown(detail).contains("已领奖") && !detail.findViewById(R.id.status).isEnabled());
        detail.findViewById(R.id.task_progress).performClick();
        waitFor(() -> shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.layout_1) != null);
        View bars = shadowOf(app).getLatestPopupWindow().getContentView();
        // The popup shows bars 1 and 3 at 65 and 40 percent; layouts 2 and 4 are hidden for this
        // prize.
        assertEquals(65, ((ProgressBar) bars.findViewById(R.id.prgeressbar1)).getProgress());
        assertEquals(40, ((ProgressBar) bars.findViewById(R.id.prgeressbar3)).getProgress());
        assertFalse(bars.findViewById(R.id.layout_2).isShown() || bars.findViewById(R.id.layout_4).isShown());

        ((SwipeRefreshLayout.OnRefreshListener) prizes.getFragmentManager().findFragmentById(R.id.content)).onRefresh();
        // After the list reloads, the claim is still shown, so it was kept by the server.
        sees(prizes, "年度月度与比例抽奖|￥100|已领奖");
        row(all, 0).findViewById(R.id.main).performClick();
        AllDrawDetailActivity reopened = next(AllDrawDetailActivity.class);
        // A freshly opened detail of a claimed prize starts with its claim button disabled.
        assertFalse(reopened.findViewById(R.id.status).isEnabled());

        prizes.findViewById(R.id.hk_draw).performClick();
        waitFor(() -> shown(prizes).endsWith("筛选|积分抽奖|￥20|未领奖|积分抽奖|￥30|未领奖"));
        // turning the device makes a new screen; the kept tabs bind its title buttons
        prizes.recreate();
        AppStart.settle();
        // recreate builds a new MyPrizeActivity, so the test must switch to the top activity; the
        // old instance no longer reflects clicks.
        MyPrizeActivity turned = (MyPrizeActivity) MyApplication.getTopActivity();
        assertNotSame(prizes, turned);
        turned.findViewById(R.id.hk_draw).performClick();
        waitFor(() -> shown(turned).endsWith("筛选|积分抽奖|￥20|未领奖|积分抽奖|￥30|未领奖"));
        // The title's text button claims every unclaimed prize on the shown page.
        turned.findViewById(R.id.top_right_text).performClick();
        waitFor(() -> dialog().contains("领奖成功"));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_right).performClick();
        waitFor(() -> shown(turned).endsWith("筛选|积分抽奖|￥20|已领奖|积分抽奖|￥30|已领奖"));
        // With all prizes on the page claimed, a second batch claim only reports that.
        turned.findViewById(R.id.top_right_text).performClick();
        waitFor(() -> dialog().contains("当前页面已全部领奖"));
    }

    /** Opens the prize filter of the shown tab, picks a status and confirms (dates stay at their defaults). */
    private void filter(Activity prizes, int status) {
        // The search button opens the filter popup, the latest one the shadow application knows.
        prizes.findViewById(R.id.search).performClick();
        View popup = shadowOf(app).getLatestPopupWindow().getContentView();
        popup.findViewById(status).performClick();
        popup.findViewById(R.id.confirm).performClick();
    }

    /** Waits until the screen shows the text; else fails with what it shows. */
    private static void sees(Activity screen, String text) throws Exception {
        // waitFor's own failure is replaced by one whose message is the screen's text, which is
        // more useful when a check fails.
        try {
            waitFor(() -> shown(screen).contains(text));
        } catch (AssertionError e) {
            throw new AssertionError(shown(screen));
        }
    }

    /** A list row as the list shows it. */
    private static View row(ListView list, int i) {
        // A null convertView makes the adapter build a fresh row that is not attached to the list;
        // its click listeners still act on the adapter's data.
        return list.getAdapter().getView(i, null, (ViewGroup) list);
    }

    /** The screen comes to the front again (back from the screen it opened). */
    private static void resume(Activity screen) {
        // onResume is called directly on the main thread without a pause first, which is enough to
        // make a screen reload its data.
        InstrumentationRegistry.getInstrumentation().runOnMainSync(
                () -> InstrumentationRegistry.getInstrumentation().callActivityOnResume(screen));
    }
}
