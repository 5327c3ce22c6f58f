/*
 * Drives the e-sign SDK as the app does, through its login screen, seal picker and document
 * actions, against a StandInServer that the SDK reaches as its http proxy, and checks both the
 * answers and the state in EsignGateway. Each SDK call reports to the single listener, which
 * records the callback kind and JSON; await() polls the main looper until one arrives, checks it
 * and clears it for the next call. Tests chain helpers in order: loginAndSign() opens the login
 * screen, login() fills and submits it, then next() or picker() builds the following screen from
 * the started intent. The SDK's one-second button guard is why every confirming click goes through
 * tap().
 */
package cn.talreno.esign.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.talreno.esign.sdk.action.AddDocReceiver;
import cn.talreno.esign.sdk.action.Logout;
import cn.talreno.esign.sdk.action.ReportAddDraft;
import cn.talreno.esign.sdk.action.SignDocument;
import cn.talreno.esign.sdk.action.UploadDocument;
import cn.talreno.esign.sdk.view.Activity.GetSealActivity;
import cn.talreno.esign.sdk.view.Activity.LoginActivity;
import cn.talreno.esign.sdk.view.Activity.SignPwdActivity;
import cn.talreno.network.NetApplication;
import cn.talreno.network.TSealNetworkListener;
import com.example.hikvision.manager.MyApplication;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import standin.EsignGateway;
import standin.StandInServer;

/** The SDK's jobs as the app drives them, against the e-sign stand-in (stubs/server) reached through the http proxy. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = EsignJobsTest.DeviceToast.class)
public class EsignJobsTest {
    static {
        // Robolectric's native runtime looks these classes up the first time one of its worker threads calls in; that
        // lookup has failed there now and then and aborted the whole run, so they are loaded here beforehand
        for (String name : new String[]{"io.FileDescriptor", "nio.Buffer", "nio.ByteBuffer", "nio.CharBuffer", "nio.ShortBuffer",
                "nio.IntBuffer", "nio.LongBuffer", "nio.FloatBuffer", "nio.DoubleBuffer"}) {
            // Each listed java.* class is resolved by name; the list holds only the class names
            // after the "java." prefix.
            try {
                Class.forName("java." + name);
            } catch (ClassNotFoundException e) {
                // Failing here fails class initialisation, so every test in the class errors
                // instead of a single run aborting later.
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Passed to loginAndSign as the company name; the gateway accepts it, while any other name
     * answers errCode 4.
     */
    private static final String COMPANY = "杭州示例科技有限公司";
    /**
     * CODE and PASSWORD are the password field's hints in the two login modes; mode() compares
     * against them to decide whether to toggle.
     */
    private static final String CODE = "手机验证码";
    private static final String PASSWORD = "签署口令";

    /**
     * On a device a text toast of an app targeting SDK < 30 (the manifest's 28) has a view holding
     * android.R.id.message, which SDKApplication.midToast colours; Robolectric's toast has none.
     */
    @Implements(Toast.class)
    public static class DeviceToast extends ShadowToast {
        /**
         * Replaces Toast.makeText for every toast in these tests, the SDK's included.
         */
        @Implementation
        protected static Toast makeText(Context context, CharSequence text, int duration) {
            Toast toast = ShadowToast.makeText(context, text, duration);
            TextView message = new TextView(context);
            // Giving the TextView android.R.id.message is what lets code that looks the message
            // view up by id find it.
            message.setId(android.R.id.message);
            FrameLayout view = new FrameLayout(context);
            view.addView(message);
            toast.setView(view);
            return toast;
        }
    }

    /**
     * A new server per test, stopped in stopStandIn, so recorded requests and accounts never leak
     * between tests.
     */
    private StandInServer server;
    private EsignGateway gateway;
    /**
     * kind is null while no callback is pending; a non-null value means an answer is waiting for
     * await().
     */
    private String kind;
    private JSONObject result;
    /**
     * One listener serves every SDK call in the class, so only one outstanding answer can be told
     * apart at a time.
     */
    private final TSealNetworkListener listener = new TSealNetworkListener() {
        public void onComplete(JSONObject json) {
            kind = "complete";
            result = json;
        }

        public void onError(JSONObject json) {
            kind = "error";
            result = json;
        }

        public void onCancel(JSONObject json) {
            kind = "cancel";
            result = json;
        }
    };

    @Before
    public void startStandIn() throws Exception {
        // TESeal is made once per process and keeps the first Application; each test here has a new one
        TESeal.appContext = RuntimeEnvironment.getApplication();
        // Started with port 0.
        server = StandInServer.start(0);
        // From here the SDK's http traffic goes to this server.
        server.useAsProxy();
        // Test assertions read the gateway's accounts, documents, objects and SMS codes through
        // this handle.
        gateway = EsignGateway.latest();
    }

    @After
    public void stopStandIn() {
        server.stop();
    }

    @Test
    public void signByCodeWithTheDefaultSealAnswersAtOnce() throws Exception {
        // Confirms the test runs under MyApplication and that its mTESeal is the TESeal singleton
        // the SDK uses.
        assertSame(MyApplication.getInstance(), RuntimeEnvironment.getApplication());
        assertSame(TESeal.getInstance(), MyApplication.mTESeal);
        LoginActivity login = loginAndSign(COMPANY);
        // The readme area is hidden on the login screen opened for signing.
        assertEquals(View.GONE, login.findViewById(R.id.rl_readme).getVisibility());
        TextView send = login.findViewById(R.id.btSendVerificationCode);
        String code = sendCode(login, "13800000001");
        // Sending a code disables the button while it counts down.
        assertFalse(send.isEnabled());
        // The button reads N plus the seconds suffix; stripping the suffix gives N, e.g. 57.
        int left = Integer.parseInt(send.getText().toString().replace("秒后重新发送", ""));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // Five seconds of looper time must take exactly five off the countdown, e.g. 57 becomes
        // 52.
        assertEquals((left - 5) + "秒后重新发送", send.getText().toString());
        login(login, "13800000001", code, CODE);

        JSONObject answer = await("complete");
        assertEquals(0, answer.getInt("errCode"));
        assertEquals(101, answer.getInt("sealId"));
        // The answer's code is exactly 16 lowercase hex characters.
        assertTrue(answer.getString("code").matches("[0-9a-f]{16}"));
        assertTrue(login.isFinishing());
        // With a default seal no picker is started; the answer comes straight from the login
        // screen, which finishes.
        assertNull(shadowOf(login).getNextStartedActivity());
        // Sixty more seconds end the countdown, restoring the button's label and enabling it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals("获取验证码", send.getText().toString());
        assertTrue(send.isEnabled());
    }

    @Test
    public void signByPasswordWithoutDefaultSealMakesAnOrganisationTemplateSeal() throws Exception {
        LoginActivity login = loginAndSign(COMPANY);
        login(login, "13800000002", "246800", PASSWORD);
        // An account without a default seal is sent on to the seal picker.
        GetSealActivity pick = next(login, GetSealActivity.class);
        assertEquals(View.VISIBLE, pick.findViewById(R.id.tv_template).getVisibility());
        assertEquals(View.GONE, pick.findViewById(R.id.tv_default).getVisibility());
        // A second picker opened with all four types is used only to show that confirming the
        // empty default tab leaves the picker open.
        GetSealActivity every = picker("0,1,2,3"); // offers the default tab, which has no seal to give
        every.findViewById(R.id.tv_default).performClick();
        tap(every.findViewById(R.id.tvTitleCheckButton));
        assertFalse(every.isFinishing());

        ((EditText) pick.findViewById(R.id.et_type_name)).setText("合同专用章");
        ((EditText) pick.findViewById(R.id.et_rune)).setText("3301060001");
        pick.findViewById(R.id.iv_star).performClick();
        ImageView preview = pick.findViewById(R.id.created_seal);
        // Tapping the star renders a preview; polling stops once its bitmap is 120 px wide.
        idleUntil(() -> preview.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) preview.getDrawable()).getBitmap().getWidth() == 120);
        // The preview alone stores nothing; the seal list is still empty until the confirm tap
        // below.
        assertEquals(0, gateway.account("13800000002").getJSONArray("seals").length());

        tap(pick.findViewById(R.id.tvTitleCheckButton));
        JSONObject answer = await("complete");
        JSONArray seals = gateway.account("13800000002").getJSONArray("seals");
        assertEquals(1, seals.length());
        // The answered sealId is the id of the one seal the gateway now holds.
        assertEquals(seals.getJSONObject(0).getInt("id"), answer.getInt("sealId"));
        assertEquals(0, answer.getInt("errCode"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the pad's strokes are really drawn (legacy graphics draws nothing)
    public void handDrawnSealIsUploadedCompressedAndAdded() throws Exception {
        // Signs in with an account that already has a default seal, then opens a picker offering
        // all four seal types.
        GetSealActivity pick = signedInPicker("0,1,2,3");
        pick.findViewById(R.id.tv_hand).performClick();
        draw(pick);
        // The red pen is chosen after drawing; the stored seal shows the stroke in that pen's ink.
        pick.findViewById(R.id.ivred).performClick();
        tap(pick.findViewById(R.id.tvTitleCheckButton));

        JSONObject answer = await("complete");
        JSONArray seals = gateway.account("13800000001").getJSONArray("seals");
        JSONObject added = seals.getJSONObject(seals.length() - 1);
        assertEquals(added.getInt("id"), answer.getInt("sealId"));
        StandInServer.Request put = null;
        // Keeps the last PUT among all recorded requests, i.e. the final upload.
        for (StandInServer.Request r : server.requests) {
            put = "PUT".equals(r.method) ? r : put;
        }
        // The object key is the path's last segment; the stored bytes must equal the PUT body
        // exactly.
        byte[] jpeg = gateway.object(put.path.substring(put.path.lastIndexOf('/') + 1));
        assertArrayEquals(put.body, jpeg);
        // 0xFF 0xD8 is the JPEG start-of-image marker, so the upload was JPEG-compressed.
        assertEquals((byte) 0xFF, jpeg[0]);
        assertEquals((byte) 0xD8, jpeg[1]);
        byte[] png = gateway.object(added.getString("sealurl"));
        // Bytes 1 to 3 of a PNG signature read PNG; ISO-8859-1 maps each byte to one character.
        assertEquals("PNG", new String(png, 1, 3, "ISO-8859-1"));
        Bitmap processed = BitmapFactory.decodeByteArray(png, 0, png.length);
        // (20, 20) is where draw() puts its ACTION_DOWN, so that pixel lies on the stroke.
        assertEquals(0xFFD0021B, processed.getPixel(20, 20)); // the stroke, in the red pen's ink
        // The bottom-right corner, away from the stroke, must be fully transparent in the
        // processed seal.
        assertEquals(Color.TRANSPARENT, processed.getPixel(processed.getWidth() - 1, processed.getHeight() - 1));
        assertTrue(pick.isFinishing());
    }

    @Test
    public void defaultAndHistoryTabsAnswerTheirSealAndBackCancels() throws Exception {
        GetSealActivity pick = signedInPicker("0,1,2,3");
        // Switching to the default tab loads the account's default seal into ivSeal.
        pick.findViewById(R.id.tv_default).performClick();
        ImageView seal = pick.findViewById(R.id.ivSeal);
        // the default seal's image comes from the object store (the seeded oval is 120 px wide)
        idleUntil(() -> seal.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) seal.getDrawable()).getBitmap().getWidth() == 120);
        tap(pick.findViewById(R.id.tvTitleCheckButton));
        assertEquals(101, await("complete").getInt("sealId"));

        pick = picker("0,1,2,3");
        pick.findViewById(R.id.tv_history).performClick();
        tap(pick.findViewById(R.id.tvTitleCheckButton));
        // Confirming the history tab before a seal is picked only shows a toast, and no answer
        // arrives.
        assertEquals("请选择一个印章", ShadowToast.getTextOfLatestToast());
        ViewGroup row = (ViewGroup) ((ViewGroup) pick.findViewById(R.id.horizon_listview)).getChildAt(0);
        assertEquals(2, row.getChildCount()); // 103 is not approved
        // Child 1 of the row is the second approved seal, answered as 102.
        row.getChildAt(1).performClick();
        tap(pick.findViewById(R.id.tvTitleCheckButton));
        assertEquals(102, await("complete").getInt("sealId"));

        // Back on a fresh picker answers cancel with errCode 2.
        picker("0,1,2,3").onBackPressed();
        assertEquals(2, await("cancel").getInt("errCode"));
    }

    @Test
    public void refusalsAndWrongSecrets() throws Exception {
        LoginActivity login = loginAndSign(COMPANY);
        // Code mode with no code sent for this mobile is refused by the gateway and shown as a
        // toast.
        login(login, "13800000001", "000000", CODE); // no code was sent
        idleUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // Password mode with a wrong password: the screen stays, shows the toast and re-enables
        // the login button.
        login(login, "seal@example.com", "wrong", PASSWORD);
        idleUntil(() -> "账号或签署口令错误".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(login.findViewById(R.id.btLogin).isEnabled());
        login.onBackPressed();
        assertEquals(2, await("cancel").getInt("errCode"));

        // A company name other than COMPANY still completes, but with errCode 4.
        login(loginAndSign("另一家公司"), "seal@example.com", "135790", PASSWORD);
        assertEquals(4, await("complete").getInt("errCode"));
        // A personal account answers complete with errCode 5 and a message asking to switch to an
        // organisation account.
        login(loginAndSign(COMPANY), "13900000001", "112233", PASSWORD);
        JSONObject personal = await("complete");
        assertEquals(5, personal.getInt("errCode"));
        assertEquals("请切换至企业账户签章！", personal.getString("msg"));
    }

    @Test
    public void unreachableGatewayStillReportsTheLoginScreensOutcome() throws Exception {
        // The login screen still opens when that call fails, and back still reports cancel.
        System.setProperty("http.proxyPort", "1"); // nothing listens there: getAPIInfo fails
        LoginActivity login = loginAndSign(COMPANY);
        login.onBackPressed();
        assertEquals(2, await("cancel").getInt("errCode"));
    }

    @Test
    public void handDrawnUploadWithoutSessionEndsWithAMessage() throws Exception {
        // With no token or code, the hand-drawn upload cannot succeed.
        SDKApplication.getInstance().clearTokenAndCode();
        // Type "0" alone; the pad is drawn on here without choosing the hand-drawn tab first.
        GetSealActivity pick = picker("0");
        draw(pick);
        tap(pick.findViewById(R.id.tvTitleCheckButton));
        idleUntil(() -> "印章创建失败".equals(ShadowToast.getTextOfLatestToast()));
        // Failure is shown only as a toast; the listener is never called, so kind stays null.
        assertNull(kind);
    }

    @Test
    public void documentActionsReachTheirListeners() throws Exception {
        LoginActivity login = loginAndSign(COMPANY);
        login(login, "13800000001", "135790", PASSWORD);
        await("complete");

        // Without a password argument, SignDocument starts SignPwdActivity, which is built here
        // from the application's next started intent.
        new SignDocument(5001, "seal@example.com", "101", 1, 100f, 200f);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        SignPwdActivity pwd = Robolectric.buildActivity(SignPwdActivity.class, intent).setup().get();
        ((EditText) pwd.findViewById(R.id.etPassword)).setText("135790");
        pwd.findViewById(R.id.btSign).performClick();
        // The first signature leaves the document with a signCount of 1.
        assertEquals(1, await("complete").getInt("signCount"));
        // The gateway marks the document emailSent shortly after signing; polling waits for it.
        idleUntil(() -> gateway.document(5001).optBoolean("emailSent"));

        // With the password passed in, signing happens without the password screen and raises
        // signCount to 2.
        new SignDocument(5001, "seal@example.com", "135790", "102", 1, 300f, 200f);
        assertEquals(2, await("complete").getInt("signCount"));
        // A wrong password answers error 1009; a seal of another account answers 3001.
        new SignDocument(5001, "seal@example.com", "000000", "102", 1, 300f, 200f);
        assertEquals(1009, await("error").getInt("errCode"));
        new SignDocument(5001, "seal@example.com", "135790", "201", 1, 300f, 200f); // the personal account's seal
        assertEquals(3001, await("error").getInt("errCode"));

        // A temporary two-line text file is uploaded as an order document.
        File txt = File.createTempFile("order", ".txt");
        Files.write(txt.toPath(), "Order 42\nTwo cameras".getBytes("UTF-8"));
        new UploadDocument(txt.getPath(), "订单42", "42", listener);
        JSONObject draft = await("complete");
        assertEquals("42", draft.getString("orderid"));
        String ossKey = gateway.document(draft.getInt("docId")).getString("ossKey");
        // The stored object carries the second line inside a "(Two cameras) '" sequence, not as
        // the raw file bytes; ISO-8859-1 keeps every byte as one character.
        assertTrue(new String(gateway.object(ossKey), "ISO-8859-1").contains("(Two cameras) '"));

        new ReportAddDraft("副本", ossKey, "43", listener);
        // Reporting a draft from the stored object creates the next document id, one above the
        // uploaded draft's.
        assertEquals(draft.getInt("docId") + 1, await("complete").getInt("docId"));
        new AddDocReceiver(draft.getInt("docId"), "buyer@example.com", 1, 0, listener);
        assertEquals(1, await("complete").getInt("receiverCount"));
        // A receiver address that is not an email answers error 4004.
        new AddDocReceiver(draft.getInt("docId"), "not-an-email", 2, 0, listener);
        assertEquals(4004, await("error").getInt("errCode"));

        new Logout(MyApplication.mTESeal, listener);
        await("complete");
        // After Logout the network layer's token may be null or empty; the SDK's own token must be
        // empty.
        assertTrue(Arrays.asList(null, "").contains(NetApplication.getInstance().getToken()));
        assertEquals("", SDKApplication.getInstance().getToken());
        new AddDocReceiver(draft.getInt("docId"), "buyer@example.com", 1, 0, listener);
        // With the session gone, the same receiver call that worked before now fails with 5001.
        assertEquals(5001, await("error").getInt("errCode"));
    }

    /** The app's call (e.g. OrderActivity), from a plain activity; answers the login screen it opens. */
    private LoginActivity loginAndSign(String name) throws Exception {
        // A bare activity as caller lets next() read the login screen's intent from its shadow.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        MyApplication.mTESeal.loginAndSign("", "3,1,4", "1", "", name, caller, listener);
        return next(caller, LoginActivity.class);
    }

    /** Signs in as the organisation with a default seal, then opens the seal picker as PageChangeAnim does. */
    private GetSealActivity signedInPicker(String sealType) throws Exception {
        // This account has a default seal, so the login answers complete at once and the picker is
        // opened directly afterwards.
        LoginActivity login = loginAndSign(COMPANY);
        login(login, "seal@example.com", "135790", PASSWORD);
        await("complete");
        return picker(sealType);
    }

    /** One stroke on the hand-drawn tab's pad. */
    private static void draw(GetSealActivity pick) {
        View pad = pick.findViewById(R.id.signature_pad);
        // All three events share downTime t and are 20 ms apart: down at (20, 20), move to (80,
        // 60), up at (140, 30).
        long t = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 80, 60, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 140, 30, 0));
    }

    private GetSealActivity picker(String sealType) {
        // The picker needs the session's code from SDKApplication; sealType chooses which tabs it
        // offers.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GetSealActivity.class)
                .putExtra("code", SDKApplication.getInstance().getCode()).putExtra("sealType", sealType)
                .putExtra("signId", "").putExtra("signer", "");
        return Robolectric.buildActivity(GetSealActivity.class, intent).setup().get();
    }

    private String sendCode(LoginActivity login, String mobile) throws Exception {
        mode(login, CODE);
        ((EditText) login.findViewById(R.id.etUsername)).setText(mobile);
        tap(login.findViewById(R.id.btSendVerificationCode));
        // The gateway records each SMS code it sends; the real code is read back so the later
        // login can succeed.
        idleUntil(() -> gateway.smsCode(mobile) != null);
        return gateway.smsCode(mobile);
    }

    private void login(LoginActivity login, String user, String secret, String mode) throws Exception {
        mode(login, mode);
        ((EditText) login.findViewById(R.id.etUsername)).setText(user);
        ((EditText) login.findViewById(R.id.etPassword)).setText(secret);
        tap(login.findViewById(R.id.btLogin));
    }

    /** Switches the login screen to mobile + code or account + signing password. */
    private static void mode(LoginActivity login, String hint) {
        // The password field's hint reveals the current mode; btnChange toggles it, so it is
        // clicked only when the modes differ.
        if (!hint.contentEquals(((EditText) login.findViewById(R.id.etPassword)).getHint())) {
            login.findViewById(R.id.btnChange).performClick();
        }
    }

    private static <T extends Activity> T next(Activity from, Class<T> type) throws Exception {
        // getNextStartedActivity consumes the intent, so a later next() sees the screen started
        // after this one.
        idleUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup() takes the new activity through create, start and resume before it is returned.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The SDK's buttons ignore a tap within a second (real time) of the last accepted one. */
    private static void tap(View button) throws InterruptedException {
        // 1010 ms keeps a margin past the one-second guard, since the last accepted tap may have
        // been just before.
        Thread.sleep(1010);
        button.performClick();
    }

    private JSONObject await(String expected) throws Exception {
        idleUntil(() -> kind != null);
        // The recorded JSON is the failure message, so a wrong kind shows what actually came back.
        assertEquals(String.valueOf(result), expected, kind);
        JSONObject got = result;
        // Clearing both lets the next await wait for a fresh callback instead of seeing this one
        // again.
        kind = null;
        result = null;
        return got;
    }

    private interface Condition {
        boolean holds() throws Exception;
    }

    /** Runs the main looper (the handlers post after 100 ms) until done, 10 s at most. */
    private static void idleUntil(Condition done) throws Exception {
        // The deadline is wall-clock time, while the looper's clock is advanced separately below.
        long end = System.currentTimeMillis() + 10000;
        while (!done.holds()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Each pass moves the main looper 100 ms so delayed posts run, then sleeps 10 ms of
            // real time so network threads can answer.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }
}
