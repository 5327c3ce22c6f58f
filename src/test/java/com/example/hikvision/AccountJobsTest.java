/*
 * Runs the app's account-side jobs from sign-in onward: the me tab and its entries, personal
 * information and mobile rebinding, the password change with sign-out, invoices, the shake game,
 * and the rebate tabs. Each test drives real screens with clicks and the AppStart helpers, which
 * sign in, build the next started activity, type into fields, read shown text and dialogs, and
 * poll with waitFor. Answers come from the server inherited from StandInJobs; the tests check both
 * what the screens show and the parameters of the recorded requests, and one test changes the
 * server's seed mid-run to switch the upgrade answer.
 */
package com.example.hikvision;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static start.AppStart.dialog;
import static start.AppStart.next;
import static start.AppStart.shown;
import static start.AppStart.signIn;
import static start.AppStart.type;
import static start.AppStart.waitFor;

import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.hikvision.activitys.BRebateDetailActivity;
import com.example.hikvision.activitys.BindMobileActivity;
import com.example.hikvision.activitys.DrawDetailActivity;
import com.example.hikvision.activitys.InvoiceActivity;
import com.example.hikvision.activitys.InvoiceDetailActivity;
import com.example.hikvision.activitys.LoginActivity;
import com.example.hikvision.activitys.MainActivity;
import com.example.hikvision.activitys.ModifyPasswordActivity;
import com.example.hikvision.activitys.MyInformationActivity;
import com.example.hikvision.activitys.MyPrizeActivity;
import com.example.hikvision.activitys.OrderActivity;
import com.example.hikvision.activitys.OtherDetailActivity;
import com.example.hikvision.activitys.PersonalDataActivity;
import com.example.hikvision.activitys.PersonalSettingActivity;
import com.example.hikvision.activitys.RebateActivity;
import com.example.hikvision.activitys.SetIngActivity;
import com.example.hikvision.activitys.ShakeListActivity;
import com.example.hikvision.activitys.TestSensorActivity;
import com.example.hikvision.activitys.UpgradeActivity;
import com.example.hikvision.huhq.fragment.MineFragment;

import java.time.Duration;
import java.util.Calendar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import start.AppStart;
import start.StandInJobs;

/** The jobs of the me tab, the account, the shake game, rebates and invoices, each from the launcher. */
public class AccountJobsTest extends StandInJobs {

    /**
     * Intents started from screens and fragments are read from this application's shadow, and
     * getNextStartedActivity consumes each one.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Grade 1: the account's header and each entry; every status shortcut opens the order list on its status. */
    @Test
    public void meTabShowsTheAccountAndOpensItsEntries() throws Exception {
        View me = meTab("dealer1", "pass1");
        // The header's texts, joined with "|", must show the name with the balance and the grade
        // line with its points.
        waitFor(() -> text(me).contains("王经理|12800.00") && text(me).contains("金牌经销商|1280|"));
        // shortcuts and statuses are index-aligned: signature -1, submit 0, audit 3, deliver 6.
        int[] shortcuts = {R.id.signature, R.id.submit, R.id.audit, R.id.deliver};
        String[] statuses = {"-1", "0", "3", "6"};
        for (int i = 0; i < shortcuts.length; i++) {
            me.findViewById(shortcuts[i]).performClick();
            next(OrderActivity.class);
            // Copied into a local because the loop counter i is not effectively final and cannot
            // be captured by the lambda.
            String status = statuses[i];
            // Each shortcut must produce an order-list request carrying its own status.
            waitFor(() -> server.requests.stream().anyMatch(r -> r.path.endsWith("/orders/list.json") && status.equals(r.param("orderStatus"))));
        }
        int[] entries = {R.id.wdfp, R.id.wdfl, R.id.wdjp, R.id.personal_setting};
        Class<?>[] screens = {InvoiceActivity.class, RebateActivity.class, MyPrizeActivity.class, PersonalSettingActivity.class};
        for (int i = 0; i < entries.length; i++) {
            // These four entries are checked only by the class of the started intent; the screens
            // are not built.
            me.findViewById(entries[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        }
    }

    /** Grade 2: the coin balance comes from its own request; invoices and rebates are not offered. */
    @Test
    public void grade2MeTabShowsTheCoin() throws Exception {
        View me = meTab("dealer5", "pass5");
        // A grade 2 account shows 120.0 as its coin balance.
        waitFor(() -> text(me).contains("周店长") && text(me).contains("120.0"));
        // The extra area holding the invoice and rebate entries is hidden for this grade.
        assertEquals(View.GONE, me.findViewById(R.id.my_extra_info).getVisibility());
    }

    /** My information loads, checks and saves; changing the bound mobile goes through BindMobileActivity. */
    @Test
    public void myInformationSavesAndRebindsTheMobile() throws Exception {
        View me = meTab("dealer1", "pass1");
        me.findViewById(R.id.personal_setting).performClick();
        PersonalSettingActivity settings = next(PersonalSettingActivity.class);
        // Waits until the screen's shown text, joined with "|", contains the account's stored
        // fields in this order.
        MyInformationActivity info = information(settings, "D10001|1|杭州示例科技有限公司|wang@example.com|王某|杭州市西湖区示例路8号|dealer1|王经理|13800000001|0571-88880001");
        // A phone number without the area-code form is refused on the device with a toast, before
        // any save request.
        type(info, R.id.phone, "8888");
        info.findViewById(R.id.save).performClick();
        assertEquals("请输入正确的联系号码,如:XXXX-XXXXXXX", ShadowToast.getTextOfLatestToast());
        type(info, R.id.linkman, "王小明");
        type(info, R.id.phone, "0571-86660000");
        // Toggling the SMS switch makes the saved request carry isReceiveSms 0, so the account
        // started with it on.
        info.findViewById(R.id.is_receive_sms).performClick();
        info.findViewById(R.id.save).performClick();
        waitFor(() -> dialog().contains("更新成功"));
        // The dialog's right button confirms, and the information screen then finishes.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_right).performClick();
        assertTrue(info.isFinishing());
        assertEquals("0", last("/user/update_account.json").param("isReceiveSms"));

        // Reopening shows the saved contact name and phone, so the save reached the server.
        MyInformationActivity again = information(settings, "王小明|13800000001|0571-86660000");
        again.findViewById(R.id.change_bind_phone).performClick();
        BindMobileActivity bind = next(BindMobileActivity.class);
        assertEquals(View.VISIBLE, bind.findViewById(R.id.bind_home_top).getVisibility());
        type(bind, R.id.et_bind_phone, "13800000011");
        bind.findViewById(R.id.send_code).performClick();
        waitFor(() -> "发送成功!".equals(ShadowToast.getTextOfLatestToast()));
        type(bind, R.id.sms_code, "246810");
        bind.findViewById(R.id.bind).performClick();
        waitFor(() -> dialog().contains("绑定电话号码成功！"));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_right).performClick();
        assertTrue(bind.isFinishing());
        // Drains every started intent; none may be MainActivity, so rebinding must not restart the
        // main screen.
        for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; ) {
            assertFalse(started.getComponent() != null && MainActivity.class.getName().equals(started.getComponent().getClassName()));
        }
        // The information screen now shows the newly bound mobile.
        information(settings, "王小明|13800000011");
    }

    /**
     * The password change with its captcha (a wrong one and a mismatch stay on the device, a
     * wrong old password is the server's), the update check, signing out; the old password then fails.
     */
    @Test
    public void changedPasswordSignsInAndTheOldOneFails() throws Exception {
        View me = meTab("dealer1", "pass1");
        me.findViewById(R.id.my_information).performClick();
        PersonalDataActivity data = next(PersonalDataActivity.class);
        assertTrue(shown(data).contains("dealer1|杭州示例科技有限公司"));
        data.findViewById(R.id.personal_data_password).performClick();
        ModifyPasswordActivity pwd = next(ModifyPasswordActivity.class);
        // The captcha view keeps its characters in the CheckNum array; joining them gives the text
        // the user would read off it.
        String captcha = String.join("", (String[]) ReflectionHelpers.getField(pwd.findViewById(R.id.checkview), "CheckNum"));
        // tries and answers are index-aligned: wrong captcha, mismatched new passwords, wrong old
        // password, then a valid change.
        String[][] tries = {{"0000x", "pass1", "newpass1", "newpass1"}, {captcha, "pass1", "newpass1", "newpass2"},
                {captcha, "wrong1", "newpass1", "newpass1"}, {captcha, "pass1", "newpass1", "newpass1"}};
        String[] answers = {"请检查验证码", "两次密码输入不同", "原密码错误", "修改成功"};
        for (int i = 0; i < tries.length; i++) {
            type(pwd, R.id.check_num, tries[i][0]);
            type(pwd, R.id.old_password, tries[i][1]);
            type(pwd, R.id.new_password1, tries[i][2]);
            type(pwd, R.id.new_password2, tries[i][3]);
            pwd.findViewById(R.id.confirm).performClick();
            // Local copy for the lambda; the answer may arrive as a toast or as dialog text.
            String answer = answers[i];
            waitFor(() -> answer.equals(ShadowToast.getTextOfLatestToast()) || dialog().contains(answer));
        }

        me.findViewById(R.id.personal_setting).performClick();
        PersonalSettingActivity settings = next(PersonalSettingActivity.class);
        settings.findViewById(R.id.check_updata).performClick();
        UpgradeActivity upgrade = next(UpgradeActivity.class);
        upgrade.findViewById(R.id.btnUpdate).performClick();
        waitFor(() -> dialog().contains("当前已是最新版本"));
        // Raising latestAppVersion in the seed makes the next upgrade check report a new version.
        server.seed.getJSONObject("app").put("latestAppVersion", "1.1");
        upgrade.findViewById(R.id.btnUpdate).performClick();
        waitFor(() -> dialog().contains("发现新版本"));

        settings.findViewById(R.id.exit).performClick();
        // The exit tap opens a confirmation dialog, and its right button goes back to the login
        // screen.
        assertTrue(dialog().contains("是否退出账号"));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_right).performClick();
        LoginActivity login = next(LoginActivity.class);
        login.findViewById(R.id.verson).performClick();
        // The version text opens SetIngActivity, which shows only a coming-soon note.
        assertTrue(shown(next(SetIngActivity.class)).contains("敬请期待"));
        signIn(login, "dealer1", "pass1");
        // The old password is now refused with the wrong-credentials message; the new one reaches
        // MainActivity.
        waitFor(() -> shown(login).contains("您的账号或密码错误，请重新填写！"));
        signIn(login, "dealer1", "newpass1");
        next(MainActivity.class);
    }

    /** The invoice list, its filter (default dates: the last month) and an invoice's lines. */
    @Test
    public void invoicesFilterByStatusAndDateAndShowTheirLines() throws Exception {
        View me = meTab("dealer1", "pass1");
        me.findViewById(R.id.wdfp).performClick();
        InvoiceActivity invoices = next(InvoiceActivity.class);
        // An invoice row reads number|status|date|amount, with the date five days back in ISO
        // form.
        waitFor(() -> shown(invoices).contains("FP2026001|已开票|" + daysAgo(5) + "|11881.00"));
        assertTrue(shown(invoices).contains("FP2026005|已开票"));

        invoices.findViewById(R.id.top_right_ibtn1).performClick();
        View filter = shadowOf(app).getLatestPopupWindow().getContentView();
        Calendar monthAgo = Calendar.getInstance();
        monthAgo.add(Calendar.MONTH, -1);
        // Built as year-month-day without zero padding; Calendar's months start at 0, hence the
        // +1.
        String start = monthAgo.get(Calendar.YEAR) + "-" + (monthAgo.get(Calendar.MONTH) + 1) + "-" + monthAgo.get(Calendar.DAY_OF_MONTH);
        assertEquals(start, ((TextView) filter.findViewById(R.id.start_time)).getText().toString());
        // Choosing issued status and confirming leaves only the issued invoices, requested with
        // invoiceStatus 3.
        filter.findViewById(R.id.ykp).performClick();
        filter.findViewById(R.id.confirm).performClick();
        waitFor(() -> shown(invoices).contains("FP2026001") && !shown(invoices).contains("FP2026002"));
        assertFalse(shown(invoices).contains("FP2026005"));
        assertEquals("3", last("/invoices/list.json").param("invoiceStatus"));

        ListView list = (ListView) invoices.findViewById(R.id.list);
        // getView builds row 0 outside any layout; clicking its main area runs the adapter's own
        // click handler.
        list.getAdapter().getView(0, null, list).findViewById(R.id.main).performClick();
        InvoiceDetailActivity detail = next(InvoiceDetailActivity.class);
        // The detail shows one line's fields joined in order, and a -399.00 deduction line.
        waitFor(() -> shown(detail).contains("DL-1101|DD20261101|20|INV-SAP-701|TAX-0701|7980.00|网络摄像机 400万像素|SO-1101|已开票"));
        assertTrue(shown(detail).contains("-399.00"));
    }

    /** The shake game from the main screen's activity menu; the title's refresh reloads the list. */
    @Test
    public void shakeCountsTheAccelerometerAndSubmitsHalf() throws Exception {
        MainActivity main = signIn("dealer1", "pass1");
        main.findViewById(R.id.menu_sale).performClick();
        // Item a4 of the activity menu's popup opens the shake list.
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.a4).performClick();
        ShakeListActivity shakes = next(ShakeListActivity.class);
        waitFor(() -> shown(shakes).contains("新春摇一摇") && shown(shakes).contains("秋季摇一摇"));
        shakes.findViewById(R.id.top_right_ibtn1).performClick();
        // The title's refresh button makes a second list request.
        waitFor(() -> server.requests.stream().filter(r -> r.path.endsWith("/shake/list.json")).count() == 2);
        AppStart.settle();
        ListView list = (ListView) shakes.findViewById(R.id.shake_list);
        assertEquals(3, list.getAdapter().getCount());
        // Row 2 is an event that has ended; its game screen shows only the ended notice.
        list.getAdapter().getView(2, null, list).findViewById(R.id.sale_info).performClick(); // an ended event first
        TestSensorActivity ended = next(TestSensorActivity.class);
        waitFor(() -> ended.findViewById(R.id.end_can_shake).getVisibility() == View.VISIBLE);
        ended.finish();

        list.getAdapter().getView(1, null, list).findViewById(R.id.sale_info).performClick();
        TestSensorActivity game = next(TestSensorActivity.class);
        SensorManager sensors = (SensorManager) game.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // The accelerometer is added to the sensor manager before the game is started, so its
        // listener can be registered.
        shadowOf(sensors).addSensor(accelerometer);
        // Waits for the start button and the remaining time text of the running event.
        waitFor(() -> game.findViewById(R.id.canShake).getVisibility() == View.VISIBLE && shown(game).contains("结束时间：|1天23小时"));
        assertTrue(shown(game).contains("年末摇一摇"));
        game.findViewById(R.id.canShake).performClick();
        // 5.5 s of looper time pass before the listener is checked.
        idle(Duration.ofMillis(5500));
        assertTrue(shadowOf(sensors).hasListener((SensorEventListener) ReflectionHelpers.getField(game, "sensorEventListener")));
        // Eight events, i from 0 to 7, alternate x between -40 and +40 with gravity on z; each
        // gets 100 ms of looper and real time.
        for (int i = 0; i <= 7; i++) {
            float x = i % 2 == 0 ? -40 : 40;
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(accelerometer).setValues(new float[]{x, 0, 9.8f}).build());
            idle(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        // After 11 more seconds of looper time the submit button is on show.
        idle(Duration.ofSeconds(11));
        assertEquals(View.VISIBLE, game.findViewById(R.id.cmmit_result).getVisibility());
        game.findViewById(R.id.cmmit_result).performClick();
        waitFor(() -> game.findViewById(R.id.BottonDialog).getVisibility() == View.VISIBLE
                && "8".equals(((TextView) game.findViewById(R.id.Textunder)).getText().toString()));
        // The submitted num is 4, half of the 8 counted, and Textup shows the same 4.
        assertEquals("4", last("/shake/submit.json").param("num"));
        assertEquals("4", ((TextView) game.findViewById(R.id.Textup)).getText().toString());
    }

    /** Each rebate tab's list, a filtered search and a detail. */
    @Test
    public void rebateTabsListSearchAndOpenDetails() throws Exception {
        RebateActivity rebates = rebates().get();
        // The rebate screen's fragments are looked up by tag from the framework fragment manager.
        Fragment brebate = rebates.getFragmentManager().findFragmentByTag("bRebateFragment");
        waitFor(() -> AppStart.texts(brebate.getView()).contains("￥614.00"));
        assertTrue(AppStart.texts(brebate.getView()).contains("AF2026004"));
        // An empty type button confirms the search with its default dates only.
        search(rebates, "");
        waitFor(() -> AppStart.texts(brebate.getView()).contains("AF2026002"));
        // The search leaves two rows in the list.
        assertEquals(2, ((ListView) brebate.getView().findViewById(R.id.list)).getAdapter().getCount());
        ((ListView) brebate.getView().findViewById(R.id.list)).performItemClick(null, 0, 0);
        BRebateDetailActivity detail = next(BRebateDetailActivity.class);
        waitFor(() -> shown(detail).contains("1|网络摄像机 400万像素|399.00|DD20261101"));

        rebates.findViewById(R.id.draw).performClick();
        waitFor(() -> tab(rebates, "drawFragment").contains("年末幸运抽奖") && tab(rebates, "drawFragment").contains("秋季抽奖"));
        ((ListView) rebates.getFragmentManager().findFragmentByTag("drawFragment").getView().findViewById(R.id.list)).performItemClick(null, 0, 0);
        // The draw detail shows the prize line, amount, count and SAP number joined in order.
        assertTrue(shown(next(DrawDetailActivity.class)).contains("年末幸运抽奖:50元优惠券|￥50.00|7|SAP-CJ-001"));
        rebates.findViewById(R.id.discount_coupon).performClick();
        waitFor(() -> tab(rebates, "discountCouponFragment").contains("宁波示例安防工程有限公司"));
        rebates.findViewById(R.id.other).performClick();
        waitFor(() -> tab(rebates, "otherFragment").contains("QT2026003"));
        // "jb" is a view id name, resolved in search(); that type sends orderType 1 and leaves
        // only QT2026001.
        search(rebates, "jb");
        waitFor(() -> "1".equals(last("/rebate/list_other.json").param("orderType")) && tab(rebates, "otherFragment").contains("QT2026001"));
        assertFalse(tab(rebates, "otherFragment").contains("QT2026002") || tab(rebates, "otherFragment").contains("QT2026003"));
        ListView others = (ListView) rebates.getFragmentManager().findFragmentByTag("otherFragment").getView().findViewById(R.id.list);
        others.performItemClick(null, 0, 0);
        OtherDetailActivity other = next(OtherDetailActivity.class);
        assertTrue(shown(other).contains("QT2026001"));
        // The other-rebate detail lists one product line and not a second one.
        assertTrue(shown(other).contains("硬盘录像机 8路|115.20"));
        assertFalse(shown(other).contains("监控硬盘 4TB"));
    }

    /** Back from a detail, the search button stays with the tab on show (not the draw tab's). */
    @Test
    public void searchStaysWithTheShownTabAfterADetail() throws Exception {
        ActivityController<RebateActivity> controller = rebates();
        RebateActivity rebates = controller.get();
        rebates.findViewById(R.id.draw).performClick();
        waitFor(() -> tab(rebates, "drawFragment").contains("年末幸运抽奖"));
        rebates.findViewById(R.id.brebate).performClick();
        AppStart.settle();
        // Pause, stop, restart and resume replay what happens when the screen comes back from a
        // detail.
        controller.pause().stop();
        controller.restart().resume();
        rebates.findViewById(R.id.search).performClick();
        // The popup's hint is the one for the rebate tab on show, not the one for the draw tab
        // opened earlier.
        assertEquals("点击填写暗返单号", ((TextView) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.sid)).getHint());
    }

    /** Signs in and opens the me tab; its view once the account's name has come. */
    private View meTab(String user, String password) throws Exception {
        MainActivity main = signIn(user, password);
        main.findViewById(R.id.menu_personal_center).performClick();
        // A one-element array, because the lambda cannot assign a local variable.
        View[] me = new View[1];
        waitFor(() -> {
            // The fragment list is rescanned on every poll because MineFragment may not exist
            // until the tab has been shown.
            for (android.support.v4.app.Fragment tab : main.getSupportFragmentManager().getFragments()) {
                me[0] = tab instanceof MineFragment ? tab.getView() : me[0];
            }
            // Ready only once the user name field has text, i.e. the account has loaded.
            return me[0] != null && ((TextView) me[0].findViewById(R.id.user_name)).length() > 0;
        });
        return me[0];
    }

    private static String text(View view) {
        // Joining with "|" lets a check match neighbouring texts in their shown order.
        return String.join("|", AppStart.texts(view));
    }

    private MyInformationActivity information(PersonalSettingActivity settings, String text) throws Exception {
        settings.findViewById(R.id.personal_data).performClick();
        MyInformationActivity info = next(MyInformationActivity.class);
        waitFor(() -> shown(info).contains(text));
        return info;
    }

    /** The me tab's rebates, with a controller to take the screen through its lifecycle. */
    private ActivityController<RebateActivity> rebates() throws Exception {
        View me = meTab("dealer1", "pass1");
        me.findViewById(R.id.wdfl).performClick();
        // The intent is read here rather than through next(), because the caller needs the
        // ActivityController itself.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(RebateActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(RebateActivity.class, intent).setup();
    }

    /** Opens the shown tab's search, picks a type button if given, keeps the default dates and confirms. */
    private void search(Activity rebates, String typeButton) throws Exception {
        rebates.findViewById(R.id.search).performClick();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        // The button is looked up by its id name through getIdentifier; an empty name keeps the
        // default type.
        if (!typeButton.isEmpty()) {
            popup.getContentView().findViewById(app.getResources().getIdentifier(typeButton, "id", app.getPackageName())).performClick();
        }
        popup.getContentView().findViewById(R.id.confirm).performClick();
    }

    private static String tab(RebateActivity rebates, String tag) {
        Fragment tab = rebates.getFragmentManager().findFragmentByTag(tag);
        // Empty while the tab is not added or its view is not created, so a polling check keeps
        // waiting instead of failing.
        return tab == null || tab.getView() == null ? "" : String.join("|", AppStart.texts(tab.getView()));
    }

    private static String daysAgo(int days) {
        // LocalDate.toString gives the yyyy-MM-dd form the invoice rows show.
        return java.time.LocalDate.now().minusDays(days).toString();
    }

    private static void idle(Duration time) {
        // Advances the main looper's clock by the given time, running every post that falls due in
        // it.
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }
}
