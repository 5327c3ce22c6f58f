package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.example.hikvision.R;
import com.example.hikvision.activitys.CheckSmsActivity;
import com.example.hikvision.activitys.MainActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

/**
 * The program's start, with Robolectric as its host. It runs only when asked (its name does not end
 * in Test):
 *   mvn -B -ntp test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false [-Dstart.user=dealer1 -Dstart.password=pass1]
 * It starts the backend stand-in, launches the manifest's launcher and prints what each screen it
 * reaches shows; given a seed account it signs in on the login screen and opens the main screen's tabs.
 * The static helpers also serve the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        StandInServer server = StandInServer.start(0);
        server.useAsProxy();
        try {
            Activity screen = launch(true);
            String user = System.getProperty("start.user");
            if (user != null && screen.findViewById(R.id.login_login) != null) {
                signIn(screen, user, System.getProperty("start.password", ""));
                settle();
                Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                screen = next != null ? open(next) : screen;
                settle();
                print(screen);
            }
            if (screen instanceof MainActivity) {
                for (int tab : new int[]{R.id.menu_item, R.id.menu_shopping_cart, R.id.menu_personal_center}) {
                    screen.findViewById(tab).performClick();
                    settle();
                    print(screen);
                }
            }
        } finally {
            server.stop();
        }
    }

    /** The manifest's launcher, its splash and, 3 s later, the screen the splash routes to. */
    public static Activity launch(boolean print) throws Exception {
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // what earlier screens started is not this start's
        }
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        Activity launcher = open(RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg));
        Activity splash = open(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        Activity screen = open(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        settle();
        if (print) {
            print(launcher);
            print(splash);
            print(screen);
        }
        return screen;
    }

    /** Creates, starts and resumes the screen an intent names. */
    @SuppressWarnings("unchecked")
    public static Activity open(Intent intent) throws Exception {
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Runs the main looper until the condition holds; fails after about 10 s. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; !condition.call(); i++) {
            if (i == 100) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
    }

    /** Lets replies arrive and the screen take them in (about a second). */
    public static void settle() throws Exception {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
    }

    /** From the launcher, signs in a seed account whose sign-in leads straight to the main screen. */
    public static MainActivity signIn(String user, String password) throws Exception {
        Activity login = launch(false);
        signIn(login, user, password);
        return next(MainActivity.class);
    }

    /** From the launcher, signs in a seed account that has the SMS second step, with the seed's code. */
    public static MainActivity signInWithSms(String user, String password) throws Exception {
        signIn(launch(false), user, password);
        Activity sms = next(CheckSmsActivity.class);
        type(sms, R.id.login_sms, "246810");
        sms.findViewById(R.id.login_check_sms).performClick();
        return next(MainActivity.class);
    }

    /** Fills in and sends the login screen's form. */
    public static void signIn(Activity login, String user, String password) {
        type(login, R.id.login_name_text, user);
        type(login, R.id.login_pwd_text, password);
        login.findViewById(R.id.login_login).performClick();
    }

    /** Waits for the app to start a screen of this class and opens it. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Class<T> cls) throws Exception {
        Intent[] found = new Intent[1];
        waitFor(() -> {
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (started != null && started.getComponent() != null && started.getComponent().getClassName().equals(cls.getName())) {
                found[0] = started;
            }
            return found[0] != null;
        });
        return (T) open(found[0]);
    }

    /** What a screen shows, its texts joined by "|". */
    public static String shown(Activity screen) {
        return String.join("|", texts(screen.getWindow().getDecorView()));
    }

    /** What the latest dialog shows, its texts joined by "|"; "" when there is none. */
    public static String dialog() {
        return ShadowDialog.getLatestDialog() == null ? "" : String.join("|", texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
    }

    public static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** The texts a user sees on the screen, empty fields by their hint in brackets. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            if (tv.getText().length() > 0) {
                out.add(tv.getText().toString().trim());
            } else if (tv.getHint() != null && tv.getHint().length() > 0) {
                out.add("[" + tv.getHint() + "]");
            }
        }
        if (view instanceof AdapterView && ((AdapterView<?>) view).getAdapter() != null) {
            // every row of a list, also those it would show only when scrolled
            Adapter rows = ((AdapterView<?>) view).getAdapter();
            for (int i = 0; i < rows.getCount(); i++) {
                out.addAll(texts(rows.getView(i, null, (ViewGroup) view)));
            }
            return out;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out;
    }

    public static void print(Activity screen) {
        System.out.println("== " + screen.getClass().getSimpleName() + " ==");
        List<String> shown = texts(screen.getWindow().getDecorView());
        System.out.println("   " + (shown.isEmpty() ? "(no text)" : String.join(" | ", shown)));
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && dialog.getOwnerActivity() == screen) {
            System.out.println("   dialog: " + String.join(" | ", texts(dialog.getWindow().getDecorView())));
        }
    }
}
