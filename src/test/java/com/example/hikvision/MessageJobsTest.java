package com.example.hikvision;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static start.AppStart.next;
import static start.AppStart.shown;
import static start.AppStart.signIn;
import static start.AppStart.texts;
import static start.AppStart.waitFor;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.example.hikvision.activitys.DrawActivity;
import com.example.hikvision.activitys.FullVideoActivity;
import com.example.hikvision.activitys.MainActivity;
import com.example.hikvision.activitys.MessageDetailActivity;
import com.example.hikvision.activitys.MessageListActivity;
import com.example.hikvision.activitys.NewsDetailActivity;
import com.example.hikvision.activitys.NewsListActivity;
import com.example.hikvision.activitys.NoticMessageActivity;
import com.example.hikvision.activitys.NoticMessageDetailActivity;
import com.example.hikvision.activitys.OrderDetailActivity;
import com.example.hikvision.activitys.ProductDetailsActivity;
import com.example.hikvision.activitys.PromotionActivity;
import com.example.hikvision.activitys.SaleActivity;
import com.example.hikvision.activitys.VideoSelectActivity;
import com.example.hikvision.aftersale.activities.AfterServiceActivity;
import com.example.hikvision.aftersale.activities.FeedbackActivity;
import com.example.hikvision.aftersale.activities.WebViewActivity;
import com.example.hikvision.huhq.salemsg.SaleMessageDetailActivity;
import com.example.hikvision.widget.MediaHelp;
import com.example.hikvision.widget.gridviewpager.GridViewPager;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.wechat.friends.Wechat;
import org.androidpn.client.NotificationService;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowMediaPlayer;

import start.AppStart;
import start.StandInJobs;

/** Messages, news, videos, after-sales, sales leads and sharing, each from the launcher against the stand-ins. */
public class MessageJobsTest extends StandInJobs {

    /**
     * The Robolectric application, whose shadow records the activities, services and popups
     * started from any screen; started, tile and the share test read those records from it.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set only when pushServiceRuns found a pending start request and built the service itself;
     * otherwise it stays null and stopPushService has nothing to destroy.
     */
    private ServiceController<NotificationService> pushService;

    /** Categories with unread dots, a category's messages, each row opening its screen; reading lowers the count. */
    @Test
    public void messageCentreOpensEachCategorysScreenAndReadingLowersTheUnreadCount() throws Exception {
        // The message centre lists unread messages only after the push service is up, so
        // pushServiceRuns follows sign-in directly.
        MainActivity main = signIn("dealer1", "pass1");
        pushServiceRuns();
        Activity centre = messageCentre(main);
        // The expected text is matched against shown's output, so the title, time and category
        // name must appear in this order in one category row.
        assertTrue(shown(centre).contains("订单已审核|2026-12-09 16:20|订单消息"));
        // Row 2 is the orders category, the index of "3" in the type order used below, and its
        // unread dot shows before anything has been read.
        assertEquals(View.VISIBLE, row(centre, R.id.list, 2).findViewById(R.id.point).getVisibility());

        // Each pair is a category type and the activity class that its first message must open;
        // type 1 is left out because its rows open the notice list instead.
        String[][] categories = {{"2", NewsDetailActivity.class.getName()}, {"3", OrderDetailActivity.class.getName()},
                {"6", PromotionActivity.class.getName()}, {"7", DrawActivity.class.getName()}, {"8", SaleActivity.class.getName()}};
        for (String[] category : categories) {
            // List positions follow this fixed order of types, so type 6 maps to position 3 and
            // type 8 to position 5.
            int index = Arrays.asList("1", "2", "3", "6", "7", "8").indexOf(category[0]);
            ((ListView) centre.findViewById(R.id.list)).performItemClick(null, index, index);
            // Every category opens the same message list screen, told which category to show by
            // its "type" extra.
            Activity messages = next(NoticMessageDetailActivity.class);
            assertEquals(category[0], messages.getIntent().getStringExtra("type"));
            waitFor(() -> ((ListView) messages.findViewById(R.id.list)).getCount() > 0);
            ((ListView) messages.findViewById(R.id.list)).performItemClick(null, 0, 0);
            // started consumes the recorded start, so each loop pass sees only the intent its own
            // tap produced.
            Intent opened = started();
            assertEquals(category[1], opened.getComponent().getClassName());
            // Only the orders category is checked in depth: two different messages must lead to
            // two different orders, and the list must page.
            if ("3".equals(category[0])) {
                // a message opens its own order: 订单已审核 order 4 (detail.json), 订单待签章 order 2 (fj_confirm.json)
                Activity approved = AppStart.open(opened);
                waitFor(() -> shown(approved).contains("SO2026120800004") && shown(approved).contains("{待发货}"));
                // five order messages, four a page
                assertTrue(shown(messages).contains("订单已审核|您的订单已审核通过,等待发货。|2026-12-07 11:00|订单已发货"));
                // Exactly four rows means only the first page is loaded; the third row is then
                // tapped to open the order awaiting signature.
                waitFor(() -> ((ListView) messages.findViewById(R.id.list)).getCount() == 4);
                ((ListView) messages.findViewById(R.id.list)).performItemClick(null, 2, 2);
                Activity toSign = AppStart.open(started());
                waitFor(() -> shown(toSign).contains("SO2026121200002") && shown(toSign).contains("{待提交}"));
                assertEquals("2", last("/orders/fj_confirm.json").param("id"));
                // The fifth message, 订单已取消, only arrives with the next page, which takes the count
                // from 4 to 5.
                pullUp(messages.findViewById(R.id.swipe));
                waitFor(() -> shown(messages).contains("订单已取消"));
                assertEquals(5, ((ListView) messages.findViewById(R.id.list)).getCount());
            }
        }
        // all but the two notices of category 1 have been read: the me tab counts 2, the centre shows no dot for orders
        main.findViewById(R.id.menu_personal_center).performClick();
        // Fragment tag "4" is the me tab; its fragment and view may not exist right after the tap,
        // so both are null-checked before the badge text is read.
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("4") != null
                && main.getSupportFragmentManager().findFragmentByTag("4").getView() != null
                && "2".equals(((TextView) main.getSupportFragmentManager().findFragmentByTag("4").getView().findViewById(R.id.top_message_num)).getText().toString()));
        // Reopening the centre builds a fresh screen whose dots reflect what has been read since.
        Activity again = messageCentre(main);
        assertEquals(View.GONE, row(again, R.id.list, 2).findViewById(R.id.point).getVisibility());
        assertEquals(View.VISIBLE, row(again, R.id.list, 0).findViewById(R.id.point).getVisibility());
    }

    /** Grade 2: a dealer without messages is told so. */
    @Test
    public void withoutMessagesTheCentreSaysSo() throws Exception {
        MainActivity main = signIn("dealer5", "pass5");
        pushServiceRuns();
        // The message button is tapped directly because messageCentre waits for at least one
        // category row, which never comes for this dealer.
        main.findViewById(R.id.top_message_ibtn).performClick();
        NoticMessageActivity centre = next(NoticMessageActivity.class);
        waitFor(() -> shown(centre).contains("抱歉，无任何消息"));
        // The list stays empty, and the empty message is the only content shown.
        assertEquals(0, ((ListView) centre.findViewById(R.id.list)).getCount());
    }

    /** Notices (category 1) open as their whole text, commas and all, or as their web page, which its error page can reload. */
    @Test
    public void aNoticeShowsItsWholeTextOrItsPage() throws Exception {
        MainActivity main = signIn("dealer1", "pass1");
        pushServiceRuns();
        Activity centre = messageCentre(main);
        ((ListView) centre.findViewById(R.id.list)).performItemClick(null, 0, 0);
        MessageListActivity notices = next(MessageListActivity.class);
        waitFor(() -> shown(notices).contains("系统维护通知") && shown(notices).contains("订货指南"));

        ((ListView) notices.findViewById(R.id.message_list)).performItemClick(null, 0, 0);
        MessageDetailActivity text = next(MessageDetailActivity.class);
        waitFor(() -> shown(text).contains("系统将于12月12日22:00维护,预计两小时,期间暂停下单。"));
        assertTrue(shown(text).contains("系统维护通知|2026-12-10 09:00"));

        ((ListView) notices.findViewById(R.id.message_list)).performItemClick(null, 1, 1);
        // The second notice carries a URL, and the detail screen loads it into its WebView.
        MessageDetailActivity page = next(MessageDetailActivity.class);
        WebView web = (WebView) page.findViewById(R.id.webview);
        assertEquals("http://app.dealer.example/help/guide.html", shadowOf(web).getLastLoadedUrl());

        // a failed load shows the error page, whose script calls local_obj.reload() on the WebView's thread
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "net::ERR_NAME_NOT_RESOLVED", "http://app.dealer.example/help/guide.html");
        assertEquals("file:///android_asset/error.html", shadowOf(web).getLastLoadedUrl());
        // The error page is read from the app's assets so that the test proves the page really
        // calls the bridge; the try block closes the stream.
        try (InputStream errorPage = app.getAssets().open("error.html")) {
            assertTrue(new String(errorPage.readAllBytes(), StandardCharsets.UTF_8).contains("local_obj.reload()"));
        }
        // The bridge object is the one the screen registered under the name the error page's
        // script uses.
        Object bridge = shadowOf(web).getJavascriptInterface("local_obj");
        // getMethod finds only public methods, so reload must be public to be reached here.
        Method reload = bridge.getClass().getMethod("reload");
        // Without this annotation, script calls from a page to the bridge method are ignored on
        // recent Android versions.
        assertTrue(reload.isAnnotationPresent(JavascriptInterface.class));
        // A public method of a non-public class still needs setAccessible before invoke will run
        // it.
        reload.setAccessible(true);
        // Running invoke on a new thread mimics a script call arriving off the main thread; join
        // makes sure the call has returned before polling begins.
        Thread script = new Thread(() -> {
            try {
                reload.invoke(bridge);
            } catch (ReflectiveOperationException e) {
                // Throwing here ends only this thread, not the test.
                throw new AssertionError(e);
            }
        });
        script.start();
        script.join();
        // Loading the same URL again proves the reload call reached the WebView.
        waitFor(() -> "http://app.dealer.example/help/guide.html".equals(shadowOf(web).getLastLoadedUrl()));
    }

    /** Grade 1: the home tab's news, the six categories, paging, pinned first, the detail. */
    @Test
    public void grade1ReadsNewsByCategory() throws Exception {
        MainActivity main = signIn("dealer1", "pass1");
        // The home tab shows a short news list of its own before any list screen is opened.
        waitFor(() -> shown(main).contains("年终订货会报名开始"));
        ((ListView) main.findViewById(R.id.news_list)).performItemClick(null, 1, 1);
        NewsDetailActivity fromHome = next(NewsDetailActivity.class);
        waitFor(() -> shown(fromHome).contains("2026-11-25|年终订货会报名开始"));

        main.findViewById(R.id.home_select_news_more).performClick();
        NewsListActivity news = next(NewsListActivity.class);
        waitFor(() -> page(news).contains("售后服务网点调整"));
        // 12 topics, 10 a page, the pinned one first
        assertEquals("新品上市:400万像素网络摄像机", page(news).split("\\|")[0]);
        // 12 topics at 10 a page leave exactly 10 rows on the first page.
        assertEquals(10, ((ListView) current(news).findViewById(R.id.fragme_list)).getCount());
        assertFalse(page(news).contains("交换机新品发布"));
        ((ListView) current(news).findViewById(R.id.fragme_list)).setSelection(9);   // scrolled to the end
        // The pull-up loads page 2, which appends the remaining 12 − 10 = 2 topics at the end.
        pullUp(current(news).findViewById(R.id.swip));
        waitFor(() -> page(news).endsWith("交换机新品发布|国庆期间客服安排"));

        // After tapping the view with id 555 + 1, the visible page must switch to a list holding
        // exactly these two topics.
        news.findViewById(555 + 1).performClick();
        waitFor(() -> page(news).equals("模拟摄像机系列停产通知|球型摄像机旧款停产通知"));
        ((ListView) current(news).findViewById(R.id.fragme_list)).performItemClick(null, 1, 1);
        NewsDetailActivity detail = next(NewsDetailActivity.class);
        waitFor(() -> shown(detail).contains("2026-10-20|球型摄像机旧款停产通知"));
    }

    /** Grade 2: one page of the grade's own news, and its detail. */
    @Test
    public void grade2ReadsItsOwnNews() throws Exception {
        MainActivity main = signIn("dealer5", "pass5");
        main.findViewById(R.id.home_select_news_more).performClick();
        NewsListActivity news = next(NewsListActivity.class);
        // equals rather than contains: all three of the grade's topics fit on one page and no
        // other grade's topics appear.
        waitFor(() -> page(news).equals("二级经销商返利政策调整|店铺装修指南|二级经销商年终活动"));
        ((ListView) current(news).findViewById(R.id.fragme_list)).performItemClick(null, 2, 2);
        NewsDetailActivity detail = next(NewsDetailActivity.class);
        waitFor(() -> shown(detail).contains("二级经销商年终活动"));
        assertTrue(shown(detail).contains("2026-11-08"));
    }

    /** Types, a filter (its first choice counts), inline playback with its controls, full screen and back. */
    @Test
    public void videoCentreFiltersAndPlays() throws Exception {
        MainActivity main = signIn("dealer1", "pass1");
        // The video centre is reached through its home tile, and its lists live in fragments of a
        // pager.
        FragmentActivity videos = (FragmentActivity) tile(main, "场景视频");
        waitFor(() -> page(videos).contains("门禁一体机"));
        assertTrue(shown(videos).contains("全部|平安城市|智能楼宇|交通路口"));
        // Five videos under the first type, before any filter is applied.
        assertEquals(5, ((ListView) current(videos).findViewById(R.id.fragme_list)).getCount());

        videos.findViewById(R.id.top_right_text).performClick();
        // The filter is started for a result; the captured request is needed later to route the
        // result back.
        Intent ask = shadowOf(videos).getNextStartedActivityForResult().intent;
        VideoSelectActivity filter = (VideoSelectActivity) AppStart.open(ask);
        ((RadioButton) filter.findViewById(100)).setChecked(true);   // 200万, the first choice
        ((RadioButton) filter.findViewById(201)).setChecked(true);   // 夜间
        filter.findViewById(R.id.buttonYes).performClick();
        // receiveResult hands the filter's result code and intent back to the video screen, just
        // as closing the filter would.
        shadowOf(videos).receiveResult(ask, shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
        // Only one video matches both chosen filter values.
        waitFor(() -> ((ListView) current(videos).findViewById(R.id.fragme_list)).getCount() == 1);
        assertTrue(page(videos).contains("网络摄像机 400万像素|EX-N400"));
        ((ListView) current(videos).findViewById(R.id.fragme_list)).performItemClick(null, 0, 0);
        // Tapping a video row opens the product it shows, not the player.
        assertEquals(ProductDetailsActivity.class.getName(), started().getComponent().getClassName());

        // Registers the video URL with ShadowMediaPlayer as 90000 ms long with no preparation
        // delay; 90000 ms is 90 s, which the row shows as 01:30.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://video.dealer.example/v/5.mp4"), new ShadowMediaPlayer.MediaInfo(90000, 0));
        ListView list = (ListView) current(videos).findViewById(R.id.fragme_list);
        // The row is built fresh from the adapter, so its play controls act only through the
        // listeners the adapter set on them.
        View row = list.getAdapter().getView(0, null, list);
        row.findViewById(R.id.play_btn).performClick();
        waitFor(() -> MediaHelp.getInstance().isPlaying());
        assertEquals("01:30", ((TextView) row.findViewById(R.id.video_super_player_total)).getText().toString());
        // The same button toggles: the first tap pauses, the second tap resumes.
        row.findViewById(R.id.video_super_player_play).performClick();
        assertFalse(MediaHelp.getInstance().isPlaying());
        row.findViewById(R.id.video_super_player_play).performClick();
        assertTrue(MediaHelp.getInstance().isPlaying());

        // The switch button starts full-screen playback for a result, so the inline row can take
        // the playback back afterwards.
        row.findViewById(R.id.video_super_player_switch).performClick();
        Intent full = shadowOf(videos).getNextStartedActivityForResult().intent;
        assertEquals(FullVideoActivity.class.getName(), full.getComponent().getClassName());
        FullVideoActivity player = (FullVideoActivity) AppStart.open(full);
        // Back closes full screen with RESULT_OK rather than leaving the result unset.
        player.onBackPressed();
        assertTrue(player.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(player).getResultCode());

        // a second visit has its own four pages
        FragmentActivity again = (FragmentActivity) tile(main, "场景视频");
        waitFor(() -> page(again).contains("门禁一体机"));
        // The new pager has one page for each of the four types listed above.
        assertEquals(4, ((ViewPager) again.findViewById(R.id.view_pager)).getAdapter().getCount());
    }

    /** Repair status, the warranty page, feedback (empty refused, a refusal shown, a sent one confirmed), contact us with dial, mail, online service and its QR code. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the QR code is really drawn, for the decoder to read
    public void afterSaleRepairStatusWarrantyFeedbackAndContact() throws Exception {
        MainActivity main = signIn("dealer1", "pass1");
        // The after-sales menu stays open while each of its buttons opens its own screen.
        Activity menu = tile(main, "售后服务");
        menu.findViewById(R.id.btn_maintain).performClick();
        AfterServiceActivity service = next(AfterServiceActivity.class);
        AppStart.type(service, R.id.repair_status_no, "WX20261201");
        service.findViewById(R.id.repair_status_query).performClick();
        waitFor(() -> shown(service).contains("维修中"));
        // An unknown repair number is answered with a toast, not with a status on the screen.
        AppStart.type(service, R.id.repair_status_no, "WX0000");
        service.findViewById(R.id.repair_status_query).performClick();
        // String.valueOf turns a missing toast text into "null", so the comparison is simply false
        // until the toast appears.
        waitFor(() -> "未查到该维修单".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));

        menu.findViewById(R.id.btn_guarantee_clause).performClick();
        WebViewActivity warranty = next(WebViewActivity.class);
        assertTrue(shadowOf((WebView) warranty.findViewById(R.id.webview_page)).getLastLoadedUrl().endsWith("fwcn_b2b.html"));

        menu.findViewById(R.id.btn_feedback).performClick();
        FeedbackActivity feedback = next(FeedbackActivity.class);
        feedback.findViewById(R.id.btn_feedback).performClick();
        // An empty description is refused at once, before any request is sent.
        assertEquals("请输入意见描述", ShadowToast.getTextOfLatestToast());
        // Three spaces get the length message instead of the empty one, and the screen stays open.
        AppStart.type(feedback, R.id.et_feedback, "   ");
        feedback.findViewById(R.id.btn_feedback).performClick();
        waitFor(() -> "意见描述须为1至200个字".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(feedback.isFinishing());
        AppStart.type(feedback, R.id.et_feedback, "希望增加夜间客服");
        feedback.findViewById(R.id.btn_feedback).performClick();
        waitFor(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
        // Only a successful send closes the feedback screen.
        assertTrue(feedback.isFinishing());
        assertEquals("希望增加夜间客服", last("/connect/feedback").param("feedback"));
        assertEquals("dealer1", last("/connect/feedback").param("userId"));

        Activity contact = tile(main, "联系我们");
        waitFor(() -> shown(contact).contains("400-800-0001"));
        assertTrue(shown(contact).contains("扫码关注售后服务号|dealer_service|400-800-0001|service@dealer.example"));
        // Dial and mail intents go through the application's shadow, since the shadow records
        // starts from any screen.
        contact.findViewById(R.id.service_tel_container).performClick();
        Intent dial = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:400-800-0001", dial.getDataString());
        contact.findViewById(R.id.service_email_container).performClick();
        assertEquals("mailto:service@dealer.example", shadowOf(app).getNextStartedActivity().getDataString());
        contact.findViewById(R.id.service_online_container).performClick();
        WebViewActivity online = next(WebViewActivity.class);
        assertEquals("http://robot.example/robot/mobileRobot.html", shadowOf((WebView) online.findViewById(R.id.webview_page)).getLastLoadedUrl());
        // performLongClick returns true only if a listener handled the press.
        assertTrue(contact.findViewById(R.id.qrcode_img).performLongClick());
        // The decoder logs what it read from the drawn QR code, which must match the service
        // account shown on the screen.
        waitFor(() -> ShadowLog.getLogsForTag("RecognitionManager").stream().anyMatch(l -> l.msg.equals("decodeSuccess: dealer_service")));
    }

    /** Waiting leads, confirm one (it moves to "accepted") and return one, the detail. */
    @Test
    public void salesLeadsChangeStatusAndShowTheirDetail() throws Exception {
        MainActivity main = signIn("dealer1", "pass1");
        FragmentActivity leads = (FragmentActivity) tile(main, "销售线索");
        // Both waiting leads show on the first tab.
        waitFor(() -> page(leads).contains("销售线索编号 : XS2026120001") && page(leads).contains("XS2026120002"));
        ListView list = (ListView) current(leads).findViewById(R.id.fragme_list);
        // The confirm button of the first row changes the lead's status through editStatus.json.
        list.getAdapter().getView(0, null, list).findViewById(R.id.msg_success).performClick();
        waitFor(() -> !page(leads).contains("XS2026120001") && page(leads).contains("XS2026120002"));
        // Confirming sends status 2, and the lead leaves the waiting list.
        assertEquals("2", last("/json/sale_message/editStatus.json").param("status"));
        // a waiting lead can also be returned: it moves to "returned"
        View waiting = list.getAdapter().getView(0, null, list);
        // The list is rebuilt after the change, so row 0 is now XS2026120002.
        assertEquals("退回订单", ((TextView) waiting.findViewById(R.id.msg_fail)).getText().toString());
        waiting.findViewById(R.id.msg_fail).performClick();
        waitFor(() -> !page(leads).contains("XS2026120002"));
        // Returning sends status 5.
        assertEquals("5", last("/json/sale_message/editStatus.json").param("status"));

        // After tapping the view with id 223, the visible page must list the confirmed lead
        // XS2026120001 together with XS2026110003.
        leads.findViewById(223).performClick();
        waitFor(() -> page(leads).contains("XS2026120001") && page(leads).contains("XS2026110003"));
        ListView accepted = (ListView) current(leads).findViewById(R.id.fragme_list);
        accepted.performItemClick(null, 0, 0);
        SaleMessageDetailActivity detail = next(SaleMessageDetailActivity.class);
        waitFor(() -> shown(detail).contains("请拨打:13900001111"));
        assertTrue(shown(detail).contains("西湖区某小区物业需要40路网络摄像机及一台录像机，预算20万，月底前安装。"));

        // an accepted lead that fell through moves to "failed"
        View row = accepted.getAdapter().getView(1, null, accepted);
        assertEquals("交易失败", ((TextView) row.findViewById(R.id.msg_fail)).getText().toString());
        // Tapping the fail button on row 1 removes XS2026110003 from the current page.
        row.findViewById(R.id.msg_fail).performClick();
        waitFor(() -> !page(leads).contains("XS2026110003"));
        // After tapping id 225, XS2026110003 reappears beside XS2026100005; after tapping id 226,
        // the returned XS2026120002 shows.
        leads.findViewById(225).performClick();
        waitFor(() -> page(leads).contains("XS2026110003") && page(leads).contains("XS2026100005"));
        leads.findViewById(226).performClick();
        waitFor(() -> page(leads).contains("XS2026120002"));
    }

    /** The title bar's share button, a platform, what the share service got, the outcome shown. */
    @Test
    public void shareFromTheTitleBar() throws Exception {
        MainActivity main = signIn("dealer1", "pass1");
        Activity contact = tile(main, "联系我们");
        // Counting the recorded share params first lets the check find this test's entry at index
        // before, whatever entries came earlier.
        int before = Platform.getSharedParams().size();
        contact.findViewById(R.id.top_share_ibtn).performClick();
        // The share sheet is a PopupWindow, so it is reached through the shadow's latest popup
        // rather than through a view id on the screen.
        PopupWindow sheet = shadowOf(app).getLatestPopupWindow();
        assertTrue(sheet.isShowing());
        // Choosing a platform dismisses the sheet and passes the params on to the share service.
        sheet.getContentView().findViewById(R.id.tv_weixin).performClick();
        assertFalse(sheet.isShowing());
        List<Platform.ShareParams> shared = Platform.getSharedParams();
        assertEquals(before + 1, shared.size());
        // The entry names the chosen platform and uses the app name as its title.
        assertEquals(Wechat.NAME, shared.get(before).toMap().get("platform"));
        assertEquals(contact.getString(R.string.app_name), shared.get(before).toMap().get("title"));
        assertEquals(contact.getString(R.string.onekey_share_completed), ShadowToast.getTextOfLatestToast());
    }

    /** The system runs the push service the program asked for at its start (once a process: it stays up). */
    private void pushServiceRuns() {
        // getNextStartedService consumes the recorded request; it is null when no request is
        // pending, as when an earlier start already asked.
        Intent asked = shadowOf(app).getNextStartedService();
        if (asked != null) {
            assertEquals(NotificationService.class.getName(), asked.getComponent().getClassName());
            // Only create is driven, with the intent the program asked with.
            pushService = Robolectric.buildService(NotificationService.class, asked).create();
        }
        // Either way the service must be reachable through its static getter, which the message
        // screens rely on.
        assertTrue(NotificationService.getNotificationService() != null);
    }

    /** The push service stops with the test, so that the next program start asks for it again. */
    @After
    public void stopPushService() {
        if (pushService != null) {
            // destroy runs the service's teardown, so the next program start finds no running
            // service and asks again.
            pushService.destroy();
        }
    }

    /** The title bar's message button (home tab), and the message centre once its categories are in. */
    private Activity messageCentre(MainActivity main) throws Exception {
        main.findViewById(R.id.top_message_ibtn).performClick();
        NoticMessageActivity centre = next(NoticMessageActivity.class);
        // The centre's rows load asynchronously; callers read rows by index, so it waits for at
        // least one.
        waitFor(() -> ((ListView) centre.findViewById(R.id.list)).getCount() > 0);
        return centre;
    }

    /** Taps the home tile with this name and opens the screen its action names. */
    private Activity tile(MainActivity main, String name) throws Exception {
        // Only the first grid page of the tile pager is searched, so a tile on a later page ends
        // in the AssertionError below.
        GridView grid = (GridView) ((GridViewPager) main.findViewById(R.id.model_gird)).getChildAt(0);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Each tile's view is built fresh from the adapter, and the test checks its texts for
            // the name.
            if (texts(grid.getAdapter().getView(i, null, grid)).contains(name)) {
                grid.performItemClick(null, i, i);
                Intent action = started();
                // The tile starts an intent without a class, so the package manager resolves it;
                // the resolved class is set explicitly for AppStart.open.
                String cls = app.getPackageManager().resolveActivity(action, 0).activityInfo.name;
                return AppStart.open(new Intent(action).setClassName(app, cls));
            }
        }
        // A missing name fails the test at once instead of returning null.
        throw new AssertionError("no tile " + name);
    }

    /** A pull up at the end of a list: the next page. */
    private static void pullUp(View swipe) throws Exception {
        // Pending work settles first, so the list has its current rows before the gesture.
        AppStart.settle();
        long t = SystemClock.uptimeMillis();
        // A downward press at y 300, moved to 200 and released at 100 over 100 ms, is a 200-pixel
        // upward drag, which the swipe layout reads as a pull-up.
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 300, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 200, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 100, 0));
    }

    /** The intent of the next screen the app started. */
    private Intent started() throws Exception {
        // A one-element array lets the lambda store the intent it found, since a lambda cannot
        // assign a local variable.
        Intent[] found = new Intent[1];
        // Each call consumes one recorded start, so it waits until the next one arrives.
        waitFor(() -> (found[0] = shadowOf(app).getNextStartedActivity()) != null);
        return found[0];
    }

    /**
     * Builds the view at a position from the adapter rather than taking the on-screen child; the
     * list must be a ListView or the cast fails.
     */
    private static View row(Activity screen, int list, int position) {
        AdapterView<?> view = (AdapterView<?>) screen.findViewById(list);
        return view.getAdapter().getView(position, null, (ListView) view);
    }

    /** The page of a tabbed pager the user sees; null before its list is in. */
    private static View current(FragmentActivity screen) {
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            // The pager marks its shown page with the user-visible hint; fragments without a view
            // or without fragme_list are skipped.
            if (f != null && f.getUserVisibleHint() && f.getView() != null && f.getView().findViewById(R.id.fragme_list) != null) {
                return f.getView();
            }
        }
        return null;
    }

    /**
     * Returns an empty string while no page is ready, so the waitFor checks stay false instead of
     * throwing on a null page.
     */
    private static String page(FragmentActivity screen) {
        View page = current(screen);
        return page == null ? "" : String.join("|", texts(page));
    }
}
