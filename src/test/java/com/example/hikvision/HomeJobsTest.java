/*
 * Robolectric tests that sign in through AppStart against the server the base class provides, then
 * drive screens by clicking views and polling with waitFor until asynchronous loads show up.
 * Started screens are read from the application's queue of started intents, either as the activity
 * next() returns or as a raw intent summarised by screen. The helpers find views and rows by their
 * text, and inflate adapter rows anew to read titles that may be off screen. The QR test swaps a
 * static frame source on the capture screen and puts back a null source in a finally block so
 * later tests do not inherit its frames.
 */
package com.example.hikvision;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static start.AppStart.dialog;
import static start.AppStart.next;
import static start.AppStart.shown;
import static start.AppStart.signIn;
import static start.AppStart.waitFor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.hikvision.activitys.LoginActivity;
import com.example.hikvision.activitys.MainActivity;
import com.example.hikvision.activitys.MipcaActivityCaptureActivity;
import com.example.hikvision.activitys.NewsDetailActivity;
import com.example.hikvision.activitys.ProductDetailsActivity;
import com.example.hikvision.activitys.ShakeListActivity;
import com.example.hikvision.activitys.ShopInfoDetailActivity;
import com.example.hikvision.activitys.ShopNewsDetailActivity;
import com.example.hikvision.activitys.SupportFragmentActivity;
import com.example.hikvision.beans.ModelBean;
import com.example.hikvision.huhq.ProductFragment;
import com.example.hikvision.huhq.ui.ProductDetailForInventoryActivity;
import com.example.hikvision.huhq.widget.DrawerPopupWindow;
import com.example.hikvision.utils.CanGoToLoginActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import start.AppStart;
import start.StandInJobs;

/** The jobs of the home tab, the lucky wheel, the QR scan, the product tab and the shop pages. */
public class HomeJobsTest extends StandInJobs {

    /**
     * The shadow of this application holds the queue of started intents; each
     * getNextStartedActivity call takes one off, so each test reads it right after the click that
     * started it.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** News, banners and every tile, for a grade-1 and a grade-2 dealer. */
    @Test
    public void homeTabShowsNewsBannersAndTilesThatOpenTheirScreens() throws Exception {
        MainActivity main = signIn("dealer1", "pass1");
        // texts returns an empty list while the adapter is still null, so this wait keeps polling
        // until all three news rows have loaded.
        waitFor(() -> texts((ListView) main.findViewById(R.id.news_list)).size() == 3);
        assertEquals(Arrays.asList("新品上市:400万像素网络摄像机", "年终订货会报名开始", "物流公告:元旦期间发货安排"),
                texts((ListView) main.findViewById(R.id.news_list)));
        // two banners, each end padded with the other for the carousel
        ViewPager banners = (ViewPager) main.findViewById(R.id.viewpager);
        // The pager has no adapter until the banners arrive, so the page count is read only after
        // this wait.
        waitFor(() -> banners.getAdapter() != null);
        assertEquals(4, banners.getAdapter().getCount());
        ((ListView) main.findViewById(R.id.news_list)).performItemClick(null, 0, 0);
        // Tapping row 0 starts the news detail directly, and the row's id travels as a string
        // extra, which getStringExtra can read.
        Intent news = shadowOf(app).getNextStartedActivity();
        assertEquals(NewsDetailActivity.class.getName(), news.getComponent().getClassName());
        assertEquals("101", news.getStringExtra("id"));

        // the home tab's buttons, by their labels, and its tiles
        View home = main.getSupportFragmentManager().findFragmentByTag("1").getView();
        List<String> screens = new ArrayList<>();
        // Labels are tapped in order and each started intent is read straight away, so the list
        // pairs one-to-one with the labels; a label that starts nothing would make screen throw on
        // a null intent.
        for (String label : new String[]{"搜索", "筛选", "待签章", "待提交", "待审核", "已发货", "促销", "秒杀", "抽奖", "返点提现", "我的中奖"}) {
            // tap matches the whole text of a TextView, so a longer label that merely contains
            // this one is not clicked.
            tap(home, label);
            screens.add(screen(shadowOf(app).getNextStartedActivity()));
        }
        // Order screens carry one of the extras that screen appends, which yields entries such as
        // OrderActivity 待签章; the other screens carry none of those extras.
        assertEquals("[SearchActivity, ShoppingCartClassifyActivity, OrderActivity 待签章, OrderActivity 待提交, OrderActivity 待审核, "
                + "OrderActivity 已发货, PromotionActivity, SaleActivity, DrawActivity, RebateActivity, MyPrizeActivity]", screens.toString());
        // For example the shop tile reads 我的店铺 SupportFragmentActivity 1 1: the tile name, the
        // simple class name, then two appended extras.
        assertEquals("[我的订单 OrderActivity, 我的店铺 SupportFragmentActivity 1 1, 销售线索 SaleMessageActivity, 场景视频 VideoCenterActivity, "
                + "售后服务 AfterService2Activity, 联系我们 ContactUsActivity]", tiles(main).toString());

        // Signing out and back in builds a fresh MainActivity for the grade-2 account instead of
        // reusing the first one.
        MainActivity second = signInAgain(main, "dealer5", "pass5");
        waitFor(() -> texts((ListView) second.findViewById(R.id.news_list)).contains("二级经销商返利政策调整"));
        assertEquals(View.GONE, second.findViewById(R.id.top_scan_ibtn).getVisibility());
        // The grade-2 grid has five tiles with no 销售线索, a different order screen, and its shop
        // tile's last extra reads 2 instead of 1.
        assertEquals("[我的订单 OrderForThridActivity, 我的店铺 SupportFragmentActivity 1 2, 场景视频 VideoCenterActivity, "
                + "售后服务 AfterService2Activity, 联系我们 ContactUsActivity]", tiles(second).toString());
    }

    /** A grade-2 dealer's wheel shows the prize the stand-in drew; each dealer draws once. */
    @Test
    public void luckyWheelShowsTheDrawnPrizeOncePerDealer() throws Exception {
        // The wheel pops up by itself after this sign-in, so the test waits for the latest popup
        // to be a DrawerPopupWindow rather than opening it.
        MainActivity main = signIn("dealer5", "pass5");
        waitFor(() -> shadowOf(app).getLatestPopupWindow() instanceof DrawerPopupWindow);
        PopupWindow wheel = shadowOf(app).getLatestPopupWindow();
        assertTrue(wheel.isShowing());
        // The draw request was already sent, carrying id 7, before anything was tapped.
        assertEquals("7", last("/drawCoupon.json").param("id"));
        wheel.getContentView().findViewById(R.id.draw_circle).performClick();
        waitFor(() -> dialog().contains("恭喜您抽中50元优惠券"));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_right).performClick();
        // Confirming the prize dialog also dismisses the wheel.
        assertFalse(wheel.isShowing());

        // The second sign-in sends a second draw request, yet the latest popup stays the same
        // wheel and is not showing, so a dealer who has drawn does not see it again.
        signInAgain(main, "dealer5", "pass5");
        waitFor(() -> server.requests.stream().filter(r -> r.path.endsWith("/drawCoupon.json")).count() == 2);
        // settle lets pending work finish before the popup is inspected.
        AppStart.settle();
        assertTrue(shadowOf(app).getLatestPopupWindow() == wheel && !wheel.isShowing());
    }

    /** The camera hands a frame without a code, then one with the code; the check-in dialog follows. */
    @Test
    public void scanFromTheHomeTitleBarChecksInAndLeadsToTheShakeList() throws Exception {
        // A plain white frame holds nothing to decode; it is served to the scanner first.
        Bitmap blank = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888);
        blank.eraseColor(Color.WHITE);
        // ZXing encodes 8866 into a 240 by 240 matrix; the loops paint its set cells black so the
        // frame can be decoded.
        BitMatrix code = new QRCodeWriter().encode("8866", BarcodeFormat.QR_CODE, 240, 240);
        Bitmap qr = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 240; y++) {
            for (int x = 0; x < 240; x++) {
                qr.setPixel(x, y, code.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        // getAndIncrement returns 0 only on the first call, so the first frame is blank and every
        // later frame carries the code.
        AtomicInteger frames = new AtomicInteger();
        // frameSource is static and outlives the test, which is why the finally block resets it.
        MipcaActivityCaptureActivity.frameSource = () -> frames.getAndIncrement() == 0 ? blank : qr;
        try {
            MainActivity main = signIn("dealer1", "pass1");
            main.findViewById(R.id.top_scan_ibtn).performClick();
            MipcaActivityCaptureActivity scan = next(MipcaActivityCaptureActivity.class);
            // The capture screen finishes itself once a frame decodes.
            waitFor(scan::isFinishing);
            assertEquals("8866", shadowOf(scan).getResultIntent().getStringExtra("id"));
            // Exactly two frames were pulled: the blank one was skipped and the coded one ended
            // the scan.
            assertEquals(2, frames.get());
            // No toast means the blank frame produced no error message.
            assertNull(ShadowToast.getTextOfLatestToast());
            // Robolectric does not deliver the result on its own, so the scan's result code and
            // intent are handed to MainActivity here.
            shadowOf(main).receiveResult(scan.getIntent(), shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());
            assertTrue(dialog().contains("签到成功"));
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // Confirming the check-in dialog starts the shake list.
            next(ShakeListActivity.class);
        } finally {
            MipcaActivityCaptureActivity.frameSource = () -> null;
        }
    }

    /** The grade-2 product tab is the superior's shop: header, best sellers, sorted and paged lists, news. */
    @Test
    public void productTabShowsTheShopWithSortedPagedLists() throws Exception {
        MainActivity main = signIn("dealer5", "pass5");
        main.findViewById(R.id.menu_item).performClick();
        waitFor(() -> shown(main).contains("电话: 0571-88880001") && shown(main).contains("杭州示例科技旗舰店"));
        // The tab's fragments are reached by index below: 0 holds the best sellers, 1 the paged
        // grid and 3 the news list.
        ProductFragment tab = (ProductFragment) main.getSupportFragmentManager().findFragmentByTag(MainActivity.MAIN_PRO);
        // the search box holds no keyword until the user types one
        tab.getView().findViewById(R.id.search).performClick();
        // With an empty box the search screen is started without a searchText extra.
        assertFalse(shadowOf(app).getNextStartedActivity().hasExtra("searchText"));
        GridView best = (GridView) tab.fragments.get(0).getView().findViewById(R.id.listview_hk);
        waitFor(() -> titles(best).size() == 6);
        assertEquals("枪型摄像机 200万像素", titles(best).get(0));

        // a best seller opens its page; added to the cart, the dialog's button opens the cart host (type "2")
        best.getAdapter().getView(0, null, best).findViewById(R.id.left_box).performClick();
        ProductDetailsActivity detail = next(ProductDetailsActivity.class);
        // The test waits until the add button is enabled before clicking it.
        waitFor(() -> detail.findViewById(R.id.product_detail_add).isEnabled());
        detail.findViewById(R.id.product_detail_add).performClick();
        waitFor(() -> dialog().contains("商品已加入购物车"));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_right).performClick();
        SupportFragmentActivity cart = next(SupportFragmentActivity.class);
        // The cart host learns which cart to show from the string extra type.
        assertEquals("2", cart.getIntent().getStringExtra("type"));
        // the own-brand cart: 2 x 860.00 from the seed plus the 260.00 just added
        waitFor(() -> shown(cart).contains("￥1980.00|合计：|共3件"));

        // After the click on view 2000 the test reads the grid of fragment 1.
        main.findViewById(2000).performClick();
        Fragment own = tab.fragments.get(1);
        GridView grid = (GridView) own.getView().findViewById(R.id.listview);
        waitFor(() -> titles(grid).size() == 10);
        assertEquals("球型摄像机 200万像素", titles(grid).get(0));
        // Pulling up at the bottom loads the next page: the grid grows from 10 to 11 and the
        // latest list request carries p=2.
        pullUp(own.getView().findViewById(R.id.promotion_refresh));
        waitFor(() -> titles(grid).size() == 11);
        assertEquals("车牌识别一体机", titles(grid).get(10));
        assertEquals("2", last("/list_hik.json").param("p"));

        // sortBy waits for ten titles with the expected first one, so a stale list that still has
        // the old first item keeps it waiting.
        sortBy(own, R.id.sellnum_tv, "枪型摄像机 200万像素");
        sortBy(own, R.id.price_tv, "车牌识别一体机");
        // A second tap on price reverses the order; afterwards the latest list request carries
        // sortField price and sortType asc.
        sortBy(own, R.id.price_tv, "枪型摄像机 200万像素");
        assertEquals("price asc", last("/list_hik.json").param("sortField") + " " + last("/list_hik.json").param("sortType"));
        // Sorting by time brings back the same first product as the unsorted first page.
        sortBy(own, R.id.time_tv, "球型摄像机 200万像素");

        main.findViewById(2002).performClick();
        // Fragment 3 may have no view yet after the click, hence the null check before reading its
        // list.
        waitFor(() -> tab.fragments.get(3).getView() != null
                && texts((ListView) tab.fragments.get(3).getView().findViewById(R.id.news_fragme_list)).contains("双十二店铺满减活动"));
    }

    /** Each grade's own shop, its company page and news detail; the inventory count. */
    @Test
    public void shopPagesOfEachGradesOwnShop() throws Exception {
        MainActivity main = signIn("dealer1", "pass1");
        SupportFragmentActivity shop = myShop(main);
        waitFor(() -> shown(shop).contains("杭州示例科技旗舰店"));
        // a grade-1 dealer's own products are for show, a grade-2 dealer's go to the inventory page
        tapBestSeller(shop);
        // A grade-1 dealer's own product opens with the add button gone.
        assertEquals(View.GONE, next(ProductDetailsActivity.class).findViewById(R.id.product_detail_add).getVisibility());
        shop.findViewById(R.id.shop_info).performClick();
        ShopInfoDetailActivity about = next(ShopInfoDetailActivity.class);
        // html is empty until the page loads data, so this wait polls until the company text
        // arrives.
        waitFor(() -> html(about).contains("安防产品一级经销商"));
        newsDetail(shop, "双十二店铺满减活动", "2026-12-05");

        SupportFragmentActivity own = myShop(signInAgain(main, "dealer5", "pass5"));
        // The grade-2 own shop also shows the inventory count.
        waitFor(() -> shown(own).contains("台州示例智能安防专营店") && shown(own).contains("清单（2)"));
        tapBestSeller(own);
        // A grade-2 best seller opens the inventory detail instead of ProductDetailsActivity.
        next(ProductDetailForInventoryActivity.class);
        own.findViewById(R.id.shop_info).performClick();
        ShopInfoDetailActivity ownAbout = next(ShopInfoDetailActivity.class);
        waitFor(() -> html(ownAbout).contains("台州地区安防工程"));
        newsDetail(own, "本店开业酬宾", "2026-12-08");
    }

    /** A grade-1 dealer without a shop is told so, and the list's dialog leaves the shop. */
    @Test
    public void aDealerWithoutAShopIsToldSoAndLeavesIt() throws Exception {
        SupportFragmentActivity shop = myShop(AppStart.signInWithSms("dealer3", "pass3"));
        // The same message arrives both as a toast and as a dialog, and the wait requires both.
        waitFor(() -> "该店铺尚未建立,无数据!".equals(ShadowToast.getTextOfLatestToast()) && dialog().contains("该店铺尚未建立,无数据!"));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_right).performClick();
        // Confirming the dialog finishes the shop screen.
        assertTrue(shop.isFinishing());
    }

    /** Taps the view showing exactly this text. */
    private static boolean tap(View view, String text) {
        // The search is depth-first and stops at the first TextView whose click is handled; one
        // whose performClick returns false lets it go on to later siblings.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view.performClick();
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (tap(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        // False tells the caller that nothing in this subtree took the click.
        return false;
    }

    /** Signs out as the settings screen does and signs in on the login screen that follows. */
    private static MainActivity signInAgain(Activity from, String user, String password) throws Exception {
        // The login screen this starts is then taken from the started-activity queue by next.
        new CanGoToLoginActivity().goToLoginActivity(from);
        signIn(next(LoginActivity.class), user, password);
        // The login starts a new MainActivity, which is the one returned.
        return next(MainActivity.class);
    }

    /** Opens "my shop" from the home tab's tiles. */
    private SupportFragmentActivity myShop(MainActivity main) throws Exception {
        // The tile grid's first child is the first page; index 1 on it is the shop tile for both
        // grades, as tiles reports.
        GridView page = (GridView) ((ViewGroup) main.findViewById(R.id.model_gird)).getChildAt(0);
        page.performItemClick(null, 1, 0);
        return next(SupportFragmentActivity.class);
    }

    private void tapBestSeller(SupportFragmentActivity shop) throws Exception {
        // The shop host's first fragment is taken to be the ProductFragment.
        ProductFragment tab = (ProductFragment) shop.getSupportFragmentManager().getFragments().get(0);
        GridView best = (GridView) tab.fragments.get(0).getView().findViewById(R.id.listview_hk);
        waitFor(() -> titles(best).size() == 6);
        best.getAdapter().getView(0, null, best).findViewById(R.id.left_box).performClick();
    }

    /** Opens the shop's news tab, taps its first row and waits for the detail. */
    private void newsDetail(SupportFragmentActivity shop, String title, String date) throws Exception {
        // As on the product tab, the news list is fragment 3 after this click.
        shop.findViewById(2002).performClick();
        ProductFragment tab = (ProductFragment) shop.getSupportFragmentManager().getFragments().get(0);
        ListView list = (ListView) tab.fragments.get(3).getView().findViewById(R.id.news_fragme_list);
        waitFor(() -> texts(list).contains(title));
        // Only row 0 is clicked, so the title being awaited must be in the first row for the
        // detail check to pass.
        list.getAdapter().getView(0, null, list).findViewById(R.id.newtab).performClick();
        ShopNewsDetailActivity detail = next(ShopNewsDetailActivity.class);
        waitFor(() -> shown(detail).contains(title) && shown(detail).contains(date));
    }

    private static String html(Activity page) {
        WebView web = (WebView) page.findViewById(R.id.content);
        // The shadow's last loaded data is null before any load; returning an empty string lets
        // callers call contains safely.
        return shadowOf(web).getLastLoadDataWithBaseURL() == null ? "" : shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    /** A finger pulling the list up at its bottom. */
    private static void pullUp(View list) {
        // The three events share one down time and are 50 ms apart, moving y from 400 to 250 to
        // 100: a 300-pixel upward drag at x 100.
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 400, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 250, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 100, 0));
    }

    /** Sorts the product list by a tab and waits for the product it should put first. */
    private void sortBy(Fragment list, int tab, String first) throws Exception {
        GridView grid = (GridView) list.getView().findViewById(R.id.listview);
        list.getView().findViewById(tab).performClick();
        waitFor(() -> titles(grid).size() == 10 && titles(grid).get(0).equals(first));
    }

    /** Taps every tile of the home tab: its name and the screen it starts. */
    private List<String> tiles(MainActivity main) {
        // Reading each tile's started intent right after its tap keeps names and screens paired; a
        // tile that starts nothing would make screen throw.
        GridView page = (GridView) ((ViewGroup) main.findViewById(R.id.model_gird)).getChildAt(0);
        List<String> opened = new ArrayList<>();
        for (int i = 0; i < page.getAdapter().getCount(); i++) {
            page.performItemClick(null, i, 0);
            // Each tile's name comes from the ModelBean the adapter holds at that position.
            opened.add(((ModelBean) page.getAdapter().getItem(i)).getName() + " " + screen(shadowOf(app).getNextStartedActivity()));
        }
        return opened;
    }

    /** The screen an intent starts (an implicit one as the manifest resolves it), with the extras that choose what it shows. */
    private String screen(Intent started) {
        // An explicit intent names its class; an implicit one is resolved against the manifest,
        // and nothing matching would end in a null pointer.
        String name = started.getComponent() != null ? started.getComponent().getClassName()
                : app.getPackageManager().resolveActivity(started, 0).activityInfo.name;
        // Keeps the simple name: for a name ending in .OrderActivity, the index after the last dot
        // starts OrderActivity.
        name = name.substring(name.lastIndexOf('.') + 1);
        // Extras are appended in the fixed order btnName, type, gtype, each after a space, so a
        // missing key adds nothing.
        for (String key : new String[]{"btnName", "type", "gtype"}) {
            name += started.hasExtra(key) ? " " + started.getExtras().get(key) : "";
        }
        return name;
    }

    /** The first text of each row of a list. */
    private static List<String> texts(AdapterView<?> list) {
        List<String> out = new ArrayList<>();
        Adapter rows = list.getAdapter();
        // Each row is inflated anew with no recycled view, and a null adapter gives an empty list.
        for (int i = 0; rows != null && i < rows.getCount(); i++) {
            // A row without any text would make get(0) throw.
            out.add(AppStart.texts(rows.getView(i, null, list)).get(0));
        }
        return out;
    }

    /** The product titles of a product grid, in order. */
    private static List<String> titles(GridView grid) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Rows are inflated anew, so titles of rows off screen are read as well.
            out.add(((TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.item_model)).getText().toString());
        }
        return out;
    }
}
