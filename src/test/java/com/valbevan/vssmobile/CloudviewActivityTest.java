package com.valbevan.vssmobile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;

import com.valbevan.mobilelogic.VssManager;
import com.valbevan.vssmobile.db.LocalDatabase;
import com.valbevan.vssmobile.utils.AppConfig;
import com.valbevan.vssmobile.device.BaseManager;
import com.valbevan.vssmobile.login.ThirdPartyLogin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CloudviewActivityTest {

    private CloudviewActivity start(String user, String pwd) {
        // as SplashActivity does before it opens the cloud screen
        BaseManager.getInstance().init(RuntimeEnvironment.getApplication());
        CloudviewActivity a = Robolectric.buildActivity(CloudviewActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.et_user)).setText(user);
        ((EditText) a.findViewById(R.id.et_pwd)).setText(pwd);
        return a;
    }

    private static void click(CloudviewActivity a, int id) throws InterruptedException {
        ShadowToast.reset();
        a.findViewById(id).performClick();
        for (int i = 0; i < 100 && !a.isFinishing() && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static void assertMainOpened(CloudviewActivity a) {
        assertEquals(MainActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void accountLoginStoresAccountAndOpensMain() throws Exception {
        String user = "user" + System.nanoTime();
        CloudviewActivity a = start(user, "pw1");
        click(a, R.id.btn_login);
        assertMainOpened(a);
        // the next start (SplashActivity) finds the account and goes to MainActivity
        assertArrayEquals(new String[] { "pw1", user }, LocalDatabase.getInstance(a).queryAccount(1));
        // the session's token is what uploads (history) use
        assertEquals(VssManager.instance().getToken(), AppConfig.token);

        // no user, or the cloud refuses the password: a toast, the screen stays, the account is kept
        for (String name : new String[] { "", user }) {
            a = start(name, "wrong");
            click(a, R.id.btn_login);
            assertEquals(a.getString(R.string.cloud_login_failed), ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(a).getNextStartedActivity());
        }
        assertEquals("pw1", LocalDatabase.getInstance(a).queryAccount(1)[0]);
    }

    @Test
    public void thirdPartyLogin() throws Exception {
        CloudviewActivity a = start("", "");
        click(a, R.id.btn_facebook);
        assertEquals(a.getString(R.string.cloud_third_party_error), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());

        String id = "fb" + System.nanoTime();
        Platform facebook = ShareSDK.getPlatform(Facebook.NAME);
        facebook.authorize("token-" + id, id, "Nick", "");
        click(a, R.id.btn_facebook);
        assertMainOpened(a);
        assertArrayEquals(new String[] { "token-" + id, id }, LocalDatabase.getInstance(a).queryAccount(1));
        assertTrue(facebook.isAuthValid());

        ThirdPartyLogin.logout(Facebook.NAME);
        assertFalse(facebook.isAuthValid());
    }
}
