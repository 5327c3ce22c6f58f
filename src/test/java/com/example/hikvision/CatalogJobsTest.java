package com.example.hikvision;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static start.AppStart.dialog;
import static start.AppStart.next;
import static start.AppStart.shown;
import static start.AppStart.signIn;
import static start.AppStart.waitFor;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.example.hikvision.activitys.AddCommonItem2ShoppingCartActivity;
import com.example.hikvision.activitys.ExchangeProDetailActivity;
import com.example.hikvision.activitys.ExchangeProListActivity;
import com.example.hikvision.activitys.MainActivity;
import com.example.hikvision.activitys.ProductActivity;
import com.example.hikvision.activitys.ProductDetailsActivity;
import com.example.hikvision.activitys.SearchActivity;
import com.example.hikvision.activitys.ShoppingCartClassifyActivity;
import com.example.hikvision.activitys.ShoppingCartDetailsActivity;
import com.example.hikvision.activitys.SupportFragmentActivity;
import com.example.hikvision.adapter.AddCommonItem2ShoppingCartAdapter;
import com.example.hikvision.huhq.ui.InventoryActivity;
import com.example.hikvision.huhq.ui.ProductDetailForInventoryActivity;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import start.AppStart;
import start.StandInJobs;

/** The catalogue: search, product detail, the item picker, the grade-2 list and the gift cart, from the launcher. */
public class CatalogJobsTest extends StandInJobs {

    /** The app keeps the category filter and the picker's select-all state in statics, which outlive a test. */
    @Before
    @After
    public void clearStatics() {
        ProductActivity.cid = 0;
        AddCommonItem2ShoppingCartAdapter.IS_SELECT_ALL = false;
    }

    /** In the grade-2 dealer's superior's shop list, a keyword lists the products whose title holds it; one nothing holds shows the empty view. */
    @Test
    public void searchListsWhatMatchesAndNothingShowsTheEmptyView() throws Exception {
        ProductActivity found = search(signIn("dealer5", "pass5"), "摄像机");
        waitFor(() -> shown(found).contains("半球摄像机 400万像素"));
        assertTrue(shown(found).contains("网络摄像机 400万像素") && shown(found).contains("球型摄像机 200万像素"));
        assertFalse(shown(found).contains("硬盘录像机 8路"));

        found.findViewById(R.id.search).performClick();
        SearchActivity again = next(SearchActivity.class);
        waitFor(() -> shown(again).contains("球型摄像机 200万像素"));
        ProductActivity none = search(again, "对讲门铃");
        waitFor(() -> none.findViewById(R.id.no_date).getVisibility() == View.VISIBLE);
    }

    /** The detail of a found product, added twice: one cart line of two, the cart tab's count and total follow. */
    @Test
    public void productDetailAddsToTheCartAndTheCartTabShowsIt() throws Exception {
        ProductActivity found = search(signIn("dealer1", "pass1"), "8路");
        waitFor(() -> shown(found).contains("硬盘录像机 8路"));
        tap((AdapterView<?>) found.findViewById(R.id.listview), "硬盘录像机 8路", R.id.left_box);
        ProductDetailsActivity detail = next(ProductDetailsActivity.class);
        waitFor(() -> shown(detail).contains("¥  1280.00"));
        detail.findViewById(R.id.product_detail_add).performClick();
        waitFor(() -> dialog().contains("商品已加入购物车"));
        detail.findViewById(R.id.product_detail_add).performClick();
        waitFor(() -> server.requests.stream().filter(r -> r.path.endsWith("/add.json")).count() == 2);
        AppStart.settle();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_right).performClick();
        SupportFragmentActivity cart = next(SupportFragmentActivity.class);
        // seed: 2 x 399.00 + 1 x 2150.00; now 2 x 1280.00 more
        waitFor(() -> shown(cart).contains("5508.00"));
        assertTrue(shown(cart).contains("共5件"));
    }

    /** The show variant: a product of the grade-1 dealer's own shop opens without the add button. */
    @Test
    public void ownShopProductOpensForShowOnly() throws Exception {
        tile(signIn("dealer1", "pass1"), "我的店铺");
        SupportFragmentActivity shop = next(SupportFragmentActivity.class);
        waitFor(() -> shown(shop).contains("网络摄像机 400万像素"));
        tap(listShowing(shop, "网络摄像机 400万像素"), "网络摄像机 400万像素", R.id.left_box);
        ProductDetailsActivity detail = next(ProductDetailsActivity.class);
        waitFor(() -> shown(detail).contains("¥  399.00"));
        assertEquals(View.GONE, detail.findViewById(R.id.product_detail_add).getVisibility());
    }

    /** The home tab's category button: a leaf of the tree filters the product list by that category. */
    @Test
    public void homeCategoryFiltersTheProductList() throws Exception {
        MainActivity main = signIn("dealer1", "pass1");
        main.findViewById(R.id.aaas).performClick();
        ShoppingCartClassifyActivity tree = next(ShoppingCartClassifyActivity.class);
        pick(tree, "视频监控");
        pick(tree, "录像机");
        ProductActivity found = next(ProductActivity.class);
        waitFor(() -> shown(found).contains("网络硬盘录像机 16路"));
        assertTrue(shown(found).contains("硬盘录像机 8路"));
        assertFalse(shown(found).contains("网络摄像机 400万像素"));
    }

    /** Category tree, items of a leaf, keyword, reset, select all, confirm: the checked items reach the cart. */
    @Test
    public void categoryItemsGoToTheCart() throws Exception {
        MainActivity main = signIn("dealer1", "pass1");
        ProductActivity all = search(main, "");
        all.findViewById(R.id.screen_tv).performClick();
        ShoppingCartClassifyActivity tree = next(ShoppingCartClassifyActivity.class);
        pick(tree, "视频监控");
        pick(tree, "录像机");
        AddCommonItem2ShoppingCartActivity items = next(AddCommonItem2ShoppingCartActivity.class);
        waitFor(() -> shown(items).contains("网络硬盘录像机 16路") && shown(items).contains("硬盘录像机 8路"));
        AppStart.type(items, R.id.input_text, "16路");
        waitFor(() -> !shown(items).contains("硬盘录像机 8路") && shown(items).contains("网络硬盘录像机 16路"));

        items.findViewById(R.id.select_all).performClick();
        items.findViewById(R.id.chong_zhi).performClick();
        items.findViewById(R.id.go_to_settle).performClick();
        waitFor(() -> dialog().contains("请选择商品"));
        items.findViewById(R.id.select_all).performClick();
        items.findViewById(R.id.go_to_settle).performClick();
        waitFor(() -> "添加购物车成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(ShoppingCartDetailsActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

        main.findViewById(R.id.menu_shopping_cart).performClick();
        // seed 2 x 399.00 + 2150.00, now 2680.00 more
        waitFor(() -> shown(main).contains("￥5628.00") && shown(main).contains("共4件"));
    }

    /** The grade-2 dealer's list (清单): add from a product of the shop, again is refused, delete one, share opens. */
    @Test
    public void grade2InventoryListAddDeleteAndShare() throws Exception {
        tile(signIn("dealer5", "pass5"), "我的店铺");
        SupportFragmentActivity shop = next(SupportFragmentActivity.class);
        shop.findViewById(2000).performClick();
        waitFor(() -> shown(shop).contains("球型摄像机 200万像素") && shown(shop).contains("清单（2)"));
        tap(listShowing(shop, "球型摄像机 200万像素"), "球型摄像机 200万像素", R.id.left_box);
        ProductDetailForInventoryActivity detail = next(ProductDetailForInventoryActivity.class);
        waitFor(() -> shown(detail).contains("¥  2150.00"));
        detail.findViewById(R.id.product_detail_add).performClick();
        waitFor(() -> "已加入清单".equals(ShadowToast.getTextOfLatestToast()));
        detail.findViewById(R.id.product_detail_add).performClick();
        waitFor(() -> dialog().contains("该商品已在清单中"));

        shop.findViewById(R.id.tv_inventory).performClick();
        InventoryActivity list = next(InventoryActivity.class);
        waitFor(() -> shown(list).contains("球型摄像机 200万像素"));
        assertTrue(shown(list).contains("网络摄像机 400万像素") && shown(list).contains("PoE交换机 8口"));
        View row = rowShowing(list.findViewById(R.id.hik_pro), "网络摄像机 400万像素");
        row.findViewById(R.id.inventory_cancel).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_right).performClick();
        waitFor(() -> !shown(list).contains("网络摄像机 400万像素"));
        assertTrue(shown(list).contains("球型摄像机 200万像素"));

        list.findViewById(R.id.top_share_ibtn).performClick();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        assertEquals(Arrays.asList("微信", "朋友圈", "QQ", "QQ空间"),
                AppStart.texts(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()));
    }

    /**
     * An item bought with coins takes its price off the balance and lands in the gift cart; too dear is refused.
     * In the gift cart a deleted line gives its coins back, a plus pays one more piece and one past the balance is refused.
     */
    @Test
    public void pointsExchangeTakesThePointsAndFillsTheGiftCart() throws Exception {
        MainActivity main = signIn("dealer1", "pass1");
        main.findViewById(R.id.menu_personal_center).performClick();
        AppStart.settle();
        main.findViewById(R.id.wdhkb).performClick();
        ExchangeProListActivity list = next(ExchangeProListActivity.class);
        waitFor(() -> shown(list).contains("1280") && shown(list).contains("保温杯"));
        rowShowing(list.findViewById(R.id.exchange_product_list), "保温杯").findViewById(R.id.main_content).performClick();
        ExchangeProDetailActivity cup = next(ExchangeProDetailActivity.class);
        cup.findViewById(R.id.exchange_detail_btn).performClick();
        waitFor(() -> dialog().contains("商品已加入购物车"));

        rowShowing(list.findViewById(R.id.exchange_product_list), "蓝牙音箱").findViewById(R.id.main_content).performClick();
        ExchangeProDetailActivity speaker = next(ExchangeProDetailActivity.class);
        speaker.findViewById(R.id.exchange_detail_btn).performClick();
        waitFor(() -> dialog().contains("积分不足"));
        list.onRefresh();
        waitFor(() -> shown(list).contains("980"));

        rowShowing(list.findViewById(R.id.exchange_product_list), "移动电源").findViewById(R.id.main_content).performClick();
        next(ExchangeProDetailActivity.class).findViewById(R.id.exchange_detail_btn).performClick();
        waitFor(() -> dialog().contains("商品已加入购物车"));

        main.findViewById(R.id.menu_shopping_cart).performClick();
        waitFor(() -> shown(main).contains("示例购物车·礼品") && shown(main).contains("共2件"));
        tap(listShowing(main, "示例购物车·礼品"), "示例购物车·礼品", R.id.imges);
        AdapterView<?> gifts = (AdapterView<?>) next(ShoppingCartDetailsActivity.class).findViewById(R.id.list_item);
        waitFor(() -> AppStart.texts(gifts).contains("移动电源"));
        tap(gifts, "移动电源", R.id.add_item);
        waitFor(() -> dialog().contains("积分不足"));
        tap(gifts, "移动电源", R.id.dele_item);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_right).performClick();
        waitFor(() -> !AppStart.texts(gifts).contains("移动电源"));
        AppStart.settle();
        tap(gifts, "保温杯", R.id.add_item);
        waitFor(() -> AppStart.texts(gifts).contains("2"));
        // 1280 - 300 - 800, + 800 back, - 300 for the second cup
        list.onRefresh();
        waitFor(() -> shown(list).contains("680"));
    }

    /**
     * The item picker for grade 2, and the cart screen's own add button: the picker's cart screen reads the shop cart its adds
     * went to; brought back over the cart screen (CLEAR_TOP and SINGLE_TOP, as a device does), it shows the new lines.
     */
    @Test
    public void pickerCartScreenIsTheShopCartAndReloadsWhenBroughtBack() throws Exception {
        search(signIn("dealer5", "pass5"), "").findViewById(R.id.screen_tv).performClick();
        Intent first = addAll(next(ShoppingCartClassifyActivity.class), "视频监控", "录像机", "网络硬盘录像机 16路");
        ActivityController<ShoppingCartDetailsActivity> screen = Robolectric.buildActivity(ShoppingCartDetailsActivity.class, first).setup();
        ShoppingCartDetailsActivity cart = screen.get();
        waitFor(() -> shown(cart).contains("网络硬盘录像机 16路") && shown(cart).contains("门禁一体机"));
        assertNotNull(last("/shop_cart/detail.json"));
        assertFalse(shown(cart).contains("PoE交换机 8口"));

        ViewGroup body = (ViewGroup) cart.findViewById(R.id.list_item).getParent();
        for (int i = 0; i < body.getChildCount(); i++) {
            if (body.getChildAt(i).getId() == R.id.add_item) {
                body.getChildAt(i).performClick(); // the screen's add button, not a line's plus
            }
        }
        Intent back = addAll(next(ShoppingCartClassifyActivity.class), "门禁与报警", "门禁对讲", "可视对讲室内机");
        int reuse = Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP;
        assertEquals(reuse, back.getFlags() & reuse);
        screen.newIntent(back);
        waitFor(() -> shown(cart).contains("可视对讲室内机") && shown(cart).contains("网络硬盘录像机 16路"));
    }

    /** Picks a leaf of the category tree, checks all its items in the picker and confirms; what the picker starts. */
    private static Intent addAll(ShoppingCartClassifyActivity tree, String group, String leaf, String item) throws Exception {
        pick(tree, group);
        pick(tree, leaf);
        AddCommonItem2ShoppingCartActivity items = next(AddCommonItem2ShoppingCartActivity.class);
        waitFor(() -> shown(items).contains(item));
        items.findViewById(R.id.select_all).performClick();
        items.findViewById(R.id.go_to_settle).performClick();
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return started[0];
    }

    /** Opens a tile of the home tab's grid. */
    private static void tile(MainActivity main, String name) throws Exception {
        AppStart.settle();
        AdapterView<?> grid = listShowing(main.findViewById(R.id.model_gird), name);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (AppStart.texts(grid.getAdapter().getView(i, null, grid)).contains(name)) {
                grid.performItemClick(null, i, 0);
                return;
            }
        }
    }

    /** Taps the node of the category tree once the tree has come. */
    private static void pick(ShoppingCartClassifyActivity tree, String name) throws Exception {
        waitFor(() -> AppStart.texts(tree.findViewById(R.id.id_listview)).contains(name));
        AdapterView<?> list = (AdapterView<?>) tree.findViewById(R.id.id_listview);
        list.performItemClick(null, AppStart.texts(list).indexOf(name), 0);
    }

    /** From the home tab's search: types the keyword and sends it; the result screen with its list. */
    private static ProductActivity search(Activity from, String keyword) throws Exception {
        SearchActivity search;
        if (from instanceof SearchActivity) {
            search = (SearchActivity) from;
        } else {
            from.findViewById(R.id.search).performClick();
            search = next(SearchActivity.class);
        }
        AppStart.type(search, R.id.search_edit, keyword);
        search.findViewById(R.id.search).performClick();
        ProductActivity found = next(ProductActivity.class);
        AppStart.settle();
        return found;
    }

    /** The list (AdapterView) under the screen or view that shows the text. */
    private static AdapterView<?> listShowing(Object where, String text) {
        View root = where instanceof Activity ? ((Activity) where).getWindow().getDecorView() : (View) where;
        if (root instanceof AdapterView && AppStart.texts(root).contains(text)) {
            return (AdapterView<?>) root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            AdapterView<?> found = listShowing(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The child of the group that shows the text. */
    private static View rowShowing(View group, String text) {
        for (int i = 0; i < ((ViewGroup) group).getChildCount(); i++) {
            if (AppStart.texts(((ViewGroup) group).getChildAt(i)).contains(text)) {
                return ((ViewGroup) group).getChildAt(i);
            }
        }
        throw new AssertionError("no row " + text + " in " + AppStart.texts(group));
    }

    /** Clicks the view (id) in the row of the list that shows the text. */
    private static void tap(AdapterView<?> list, String text, int id) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, (ViewGroup) list);
            if (AppStart.texts(row).contains(text)) {
                row.findViewById(id).performClick();
                return;
            }
        }
        throw new AssertionError("no row " + text + " in " + AppStart.texts(list));
    }
}
