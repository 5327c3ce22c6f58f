package cn.talreno.esign.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.content.Intent;
import android.view.View;
import org.robolectric.RuntimeEnvironment;
import cn.talreno.esign.sdk.view.Activity.LoginActivity;
import com.example.hikvision.manager.MyApplication;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SdkStartTest {

    @Test
    public void applicationCreatesTheSdkAndItsLoginScreenOpensWithItsLayout() {
        assertSame(MyApplication.getInstance(), RuntimeEnvironment.getApplication());
        assertSame(TESeal.getInstance(), MyApplication.mTESeal);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)
                .putExtra("authType", "3,1,4").putExtra("sealType", "1").putExtra("signer", "");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();

        assertNotNull(login.findViewById(R.id.etUsername));
        // "3,1,4" offers both mobile + code and account + password, so the switch button shows
        assertEquals(View.VISIBLE, login.findViewById(R.id.btnChange).getVisibility());
        // no signer: the readme row is hidden
        assertEquals(View.GONE, login.findViewById(R.id.rl_readme).getVisibility());
    }
}
