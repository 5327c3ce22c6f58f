/*
 * Drives the app's screens end to end under Robolectric: each test launches from the launcher
 * through the splash, fills forms with AppStart's helpers and runs the main looper until a server
 * reply shows as screen text, a toast or a dialog. Screens are reached only through the intents
 * the app starts, which next() takes in the order they were started. The splash also reads the
 * DButil and SharedPrefUtils values a test stores first. The base class gives each test a fresh
 * server whose recorded requests pick() counts to know when a region list has been asked for.
 */
package com.example.hikvision;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static start.AppStart.dialog;
import static start.AppStart.next;
import static start.AppStart.shown;
import static start.AppStart.signIn;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.example.hikvision.activitys.BindMobileActivity;
import com.example.hikvision.activitys.CheckSmsActivity;
import com.example.hikvision.activitys.ExitActivity;
import com.example.hikvision.activitys.LoginActivity;
import com.example.hikvision.activitys.MainActivity;
import com.example.hikvision.db.DButil;
import com.example.hikvision.utils.SharedPrefUtils;
import com.example.hikvision.yyr.activity.PhotoPickerActivity;
import com.example.hikvision.yyr.activity.RegisterActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;

import org.androidpn.client.NotificationService;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import start.AppStart;
import start.StandInJobs;

/** The program's start and sign-in, each from the launcher against the backend stand-in. */
public class StartJobsTest extends StandInJobs {

    /**
     * Base64 text decoded into the bytes of each of the three photo files the application form
     * receives.
     */
    private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==";

    /**
     * The current test's application; its shadow records the services and activities started,
     * which the assertions drain one by one.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** The splash screen routes by the stored session; the push service starts with the program. */
    @Test
    public void splashRoutesBySignInAndAnUnknownSessionGoesBackToLogin() throws Exception {
        // With no stored session the splash routes to login; launch first drains activities
        // started earlier, so only this start's are seen.
        assertTrue(AppStart.launch(false) instanceof LoginActivity);
        // The push service is the next service recorded as started once the app has launched.
        assertEquals(NotificationService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // signed in on this version in an earlier run, with a token this stand-in never handed out
        new DButil().updateValue(app, "access_token", "from-an-earlier-run");
        // Token, grade 1 and a matching version code are still not enough: the launch below lands
        // on login, and only with isBindMobile set does the next one reach the main screen.
        new DButil().updateValue(app, "userGrade", "1");
        SharedPrefUtils.putString("version_code", "1.0");
        assertTrue(AppStart.launch(false) instanceof LoginActivity);
        new DButil().updateValue(app, "isBindMobile", "1");
        assertTrue(AppStart.launch(false) instanceof MainActivity);

        assertTrue(next(LoginActivity.class).getIntent().getBooleanExtra("canBack", false));
        // After the main screen meets a token the server rejects, login is started with canBack
        // true, and by then the stored token has become "a".
        assertEquals("a", DButil.getValue(app, "access_token"));
    }

    /** A grade-1 sign-in (a wrong password first) to the four tabs; back twice exits. */
    @Test
    public void grade1SignsInToTheFourTabsAndBackTwiceExits() throws Exception {
        LoginActivity login = (LoginActivity) AppStart.launch(false);
        // The wrong password is sent first, so its error text must appear before the correct
        // sign-in is sent from the same login screen.
        signIn(login, "dealer1", "wrong");
        AppStart.waitFor(() -> shown(login).contains("您的账号或密码错误，请重新填写！"));
        signIn(login, "dealer1", "pass1");
        MainActivity main = next(MainActivity.class);
        // One expected text per tab in tab order (home, items, cart, personal center), each what
        // that tab shows after its first request.
        tabsShow(main, "新品上市:400万像素网络摄像机", "球型摄像机 200万像素", "￥2948.00", "金牌经销商");

        // The first back press only shows the toast checked below; the second starts ExitActivity,
        // and both screens end up finishing.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ExitActivity exit = next(ExitActivity.class);
        assertTrue(main.isFinishing() && exit.isFinishing());
    }

    /** A grade-2 sign-in that binds a mobile first; the grade-2 main screen shows the lottery wheel. */
    @Test
    public void grade2SignsInBindsAMobileAndOpensTheFourTabs() throws Exception {
        // This account's sign-in leads to the bind-mobile screen rather than straight to the main
        // screen.
        signIn((LoginActivity) AppStart.launch(false), "dealer2", "pass2");
        BindMobileActivity bind = next(BindMobileActivity.class);
        AppStart.type(bind, R.id.et_bind_phone, "13900000002");
        bind.findViewById(R.id.send_code).performClick();
        AppStart.waitFor(() -> "发送成功!".equals(ShadowToast.getTextOfLatestToast()));
        // A wrong code first, to get the error dialog; 246810 is the code the server accepts, the
        // same one signInWithSms types.
        AppStart.type(bind, R.id.sms_code, "111111");
        bind.findViewById(R.id.bind).performClick();
        AppStart.waitFor(() -> dialog().contains("验证码错误！"));
        AppStart.type(bind, R.id.sms_code, "246810");
        bind.findViewById(R.id.bind).performClick();
        AppStart.waitFor(() -> dialog().contains("绑定电话号码成功！"));
        // The main screen is awaited only after the success dialog's right button is clicked.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_right).performClick();

        MainActivity main = next(MainActivity.class);
        tabsShow(main, "二级经销商返利政策调整", "杭州示例科技旗舰店", "￥1560.00", "李店长");
        // The grade-2 main screen leaves a popup window showing.
        assertTrue(shadowOf(app).getLatestPopupWindow().isShowing());
    }

    /**
     * This account gets the SMS second step: a wrong code leaves the check screen with an error
     * text, and the accepted code starts the main screen.
     */
    @Test
    public void smsSecondStepSignsIn() throws Exception {
        signIn((LoginActivity) AppStart.launch(false), "dealer3", "pass3");
        CheckSmsActivity sms = next(CheckSmsActivity.class);
        AppStart.type(sms, R.id.login_sms, "000000");
        sms.findViewById(R.id.login_check_sms).performClick();
        AppStart.waitFor(() -> shown(sms).contains("验证码输入有误！"));
        AppStart.type(sms, R.id.login_sms, "246810");
        sms.findViewById(R.id.login_check_sms).performClick();
        next(MainActivity.class);
    }

    /** An installed version below the server's minimum. */
    @Test
    public void oldVersionSignInShowsTheUpdateDialog() throws Exception {
        // A versionName below the server's minimum makes sign-in show the update dialog instead of
        // moving on.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "0.9";
        signIn((LoginActivity) AppStart.launch(false), "dealer1", "pass1");
        AppStart.waitFor(() -> dialog().contains("当前应用不是最新版本"));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_right).performClick();
        // The dialog's right button starts an activity whose data is LoginActivity.UPDATA_URL.
        assertEquals(LoginActivity.UPDATA_URL, shadowOf(app).getNextStartedActivity().getDataString());
    }

    /** The account application, from the apply link and from userStatus -22 at sign-in. */
    @Test
    public void applyForADealerAccount() throws Exception {
        LoginActivity login = (LoginActivity) AppStart.launch(false);
        login.findViewById(R.id.now_application).performClick();
        RegisterActivity form = next(RegisterActivity.class);
        AppStart.type(form, R.id.editText_person_name, "周先生");
        AppStart.type(form, R.id.editText_phone, "13912345678");
        AppStart.type(form, R.id.editText_company_name, "台州示例电子有限公司");
        AppStart.type(form, R.id.editText_company_address, "台州市椒江区示例路1号");
        AppStart.type(form, R.id.editText_company_email, "apply@example.com");
        // The three dropdowns load one after another, so each pick waits for the n-th region.json
        // request before opening its list.
        pick(form, R.id.press_down1, "浙江省", 1);
        pick(form, R.id.press_down2, "杭州市", 2);
        pick(form, R.id.press_down3, "西湖区", 3);
        form.findViewById(R.id.top_right_text).performClick();
        // Submitting before three photos have been picked is refused with this toast.
        assertEquals("请选择三张照片", ShadowToast.getTextOfLatestToast());

        ((GridView) form.findViewById(R.id.noScrollgridview)).performItemClick(null, 0, 0);
        // Clicking the first grid cell starts the photo picker; below, that intent is answered
        // directly with three file paths, as if the picker had returned them.
        Intent picker = shadowOf(app).getNextStartedActivity();
        assertEquals(PhotoPickerActivity.class.getName(), picker.getComponent().getClassName());
        ArrayList<String> photos = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            File photo = new File(app.getCacheDir(), "photo" + i + ".png");
            Files.write(photo.toPath(), Base64.getDecoder().decode(PNG));
            photos.add(photo.getPath());
        }
        shadowOf(form).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("picker_result", photos));
        form.findViewById(R.id.top_right_text).performClick();
        AppStart.waitFor(() -> dialog().contains("提交成功"));

        // The login screen from the start of the test is reused; this account's sign-in
        // (userStatus -22) reopens the form, now showing the rejection reason and a resubmit
        // option.
        signIn(login, "dealer4", "pass4");
        RegisterActivity again = next(RegisterActivity.class);
        assertTrue(shown(again).contains("营业执照照片不清晰") && shown(again).contains("重新提交"));
    }

    /** Opens each tab of the main screen and waits for what its first request brought. */
    private static void tabsShow(MainActivity main, String... texts) throws Exception {
        // Tab ids are in the same order as the expected texts; passing fewer than four texts
        // throws ArrayIndexOutOfBoundsException.
        int[] tabs = {R.id.menu_home, R.id.menu_item, R.id.menu_shopping_cart, R.id.menu_personal_center};
        for (int i = 0; i < tabs.length; i++) {
            main.findViewById(tabs[i]).performClick();
            // Copied into an effectively final local so the lambda can read it.
            String text = texts[i];
            AppStart.waitFor(() -> shown(main).contains(text));
        }
    }

    /** Picks a region once its list has come (the n-th region.json of this test). */
    private void pick(Activity form, int arrow, String name, int n) throws Exception {
        // Counts region.json requests so far, so the dropdown is opened only after its own list
        // has been asked for; settle then lets the reply reach the list.
        AppStart.waitFor(() -> server.requests.stream().filter(r -> r.path.endsWith("/region.json")).count() >= n);
        AppStart.settle();
        form.findViewById(arrow).performClick();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        ListView list = (ListView) popup.getContentView().findViewById(R.id.yyr_spiner_list);
        // The row position is the name's index among the list's texts, which include rows not
        // scrolled into view.
        list.performItemClick(null, AppStart.texts(list).indexOf(name), 0);
    }
}
