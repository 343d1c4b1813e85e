/*
 * Robolectric tests of the cloud login screen. Each test builds the screen with start(), fills in
 * the user and password fields and clicks a button through click(). It then checks the screen that
 * opened, the toast shown and the account row stored in LocalDatabase. loginLastsToTheNextStart
 * also goes through StartApp.start and the PIN screen to check that a cloud login carries over to
 * the next launch. User names and ids carry System.nanoTime(), so each run signs in under a name
 * the cloud has not seen before.
 */
package com.valbevan.vssmobile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.AdapterView;
import android.widget.EditText;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;

import com.valbevan.mobilelogic.VSS_LOGIN_PARAM;
import com.valbevan.mobilelogic.VssManager;
import com.valbevan.vssmobile.database.ChannelRepository;
import com.valbevan.vssmobile.db.LocalDatabase;
import com.valbevan.vssmobile.playdata.Channel;
import com.valbevan.vssmobile.playview.AddChannelActivity;
import com.valbevan.vssmobile.utils.JsonUtils;
import com.valbevan.vssmobile.utils.AppConfig;
import com.valbevan.vssmobile.device.BaseManager;
import com.valbevan.vssmobile.login.ThirdPartyLogin;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CloudviewActivityTest {

    /**
     * Builds and resumes a new login screen after BaseManager is initialised with the test
     * application. The credentials are typed only after setup(), once the views exist.
     */
    private CloudviewActivity start(String user, String pwd) {
        // as SplashActivity does before it opens the cloud screen
        BaseManager.getInstance().init(RuntimeEnvironment.getApplication());
        CloudviewActivity a = Robolectric.buildActivity(CloudviewActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.et_user)).setText(user);
        ((EditText) a.findViewById(R.id.et_pwd)).setText(pwd);
        return a;
    }

    /**
     * Clicks a view, then polls until the screen finishes or a toast appears, for at most 100
     * rounds of 50 ms (about 5 s). Each round idles the main looper so that results posted back
     * from background work are delivered. ShadowToast is reset first so that a toast from an
     * earlier click cannot end the wait early.
     */
    private static void click(CloudviewActivity a, int id) throws InterruptedException {
        ShadowToast.reset();
        a.findViewById(id).performClick();
        for (int i = 0; i < 100 && !a.isFinishing() && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Passes only if the next activity started is MainActivity. getNextStartedActivity also takes
     * that intent off the queue, so a later call sees the one after it.
     */
    private static void assertMainOpened(CloudviewActivity a) {
        assertEquals(MainActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void accountLoginStoresAccountAndOpensMain() throws Exception {
        // A fresh user name, so the cloud registers or accepts it as new rather than matching an
        // earlier run.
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
            // Both cases, an empty name and the right user with a wrong password, must fail the
            // same way. A new screen is built for each case so that the previous screen's
            // started-activity queue cannot affect the check.
            a = start(name, "wrong");
            click(a, R.id.btn_login);
            assertEquals(a.getString(R.string.cloud_login_failed), ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(a).getNextStartedActivity());
        }
        // The failed attempts must leave the stored password of row 1 at pw1. queryAccount returns
        // the password first and the user second.
        assertEquals("pw1", LocalDatabase.getInstance(a).queryAccount(1)[0]);
    }

    @Test
    public void thirdPartyLogin() throws Exception {
        // With no Facebook authorization yet, the button must only show the third-party error
        // toast and open nothing.
        CloudviewActivity a = start("", "");
        click(a, R.id.btn_facebook);
        assertEquals(a.getString(R.string.cloud_third_party_error), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());

        String id = "fb" + System.nanoTime();
        // Authorizes the ShareSDK Facebook platform with a token and a user id, so the second
        // click can log in with them. Row 1 then stores the token where a password goes and the id
        // as the user.
        Platform facebook = ShareSDK.getPlatform(Facebook.NAME);
        facebook.authorize("token-" + id, id, "Nick", "");
        click(a, R.id.btn_facebook);
        assertMainOpened(a);
        assertArrayEquals(new String[] { "token-" + id, id }, LocalDatabase.getInstance(a).queryAccount(1));
        assertTrue(facebook.isAuthValid());

        // Logging out through ThirdPartyLogin must clear the platform's authorization.
        ThirdPartyLogin.logout(Facebook.NAME);
        assertFalse(facebook.isAuthValid());
    }

    /** How many rows the screen's list shows (the picker: its devices). */
    private static int listed(Class<? extends Activity> screen, int id) {
        // A new instance of the screen is built on every call, so the count is what the screen
        // loads when it starts.
        return ((AdapterView<?>) Robolectric.buildActivity(screen).setup().get().findViewById(id)).getAdapter().getCount();
    }

    /** Starts from the launcher, types the right PIN; the screen it opens. */
    private static String unlock() throws Exception {
        // Takes the second screen that StartApp.start returns, expected to be the PIN screen, and
        // presses 1 four times. The callers store the PIN 1111, so this is the right PIN.
        Activity verify = StartApp.start(null).get(1).get();
        for (int i = 0; i < 4; i++) {
            verify.findViewById(R.id.number_1).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(verify).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void loginLastsToTheNextStart() throws Exception {
        // no account, local mode: home and the picker list the local device
        SharedPreferences settings = RuntimeEnvironment.getApplication().getSharedPreferences("settings", 0);
        // privacyAccepted keeps the privacy screen out of the start chain, and homeMode 1 is the
        // local mode named above. commit() writes synchronously, so the next start reads these
        // values.
        settings.edit().putBoolean("privacyAccepted", true).putInt("homeMode", 1).commit();
        // One stored channel is the single device that both lists must show before any cloud
        // login.
        Channel gate = new Channel();
        gate.setName("Gate");
        ChannelRepository.insertChannel(gate);
        assertEquals(Arrays.asList("SplashActivity", "MainActivity"), StartApp.names(StartApp.start(null)));
        assertEquals(1, listed(MainActivity.class, R.id.main_device_list));
        assertEquals(1, listed(AddChannelActivity.class, R.id.lv_activity_addchannel));

        // PIN lock on, no account: the login; an account of two devices logs in
        settings.edit().putBoolean("passwordEnabled", true).putString("password", "1111").commit();
        assertEquals(CloudviewActivity.class.getName(), unlock());
        // Creates the account on the cloud directly through VssManager and binds devices c1 and c2
        // to it. The later login through the screen therefore finds two devices.
        VSS_LOGIN_PARAM cloud = new VSS_LOGIN_PARAM();
        cloud.user = "two" + System.nanoTime();
        cloud.pwd = "pw";
        VssManager.instance().login(cloud, 0);
        for (String uuid : new String[] { "c1", "c2" }) {
            VssManager.instance().addDevice(JsonUtils.buildAddRequest(VssManager.instance().getToken(), uuid, uuid, "p", 1), 0);
        }
        CloudviewActivity a = start(cloud.user, "pw");
        click(a, R.id.btn_login);
        assertMainOpened(a);
        // The device list fills in the background after login. The loop waits up to 500 × 10 ms
        // for both devices before the next start is checked.
        for (int i = 0; i < 500 && BaseManager.getInstance().getDeviceList().size() < 2; i++) {
            Thread.sleep(10);
        }

        // the next start: the right PIN opens home, home and the picker list both cloud devices
        assertEquals(MainActivity.class.getName(), unlock());
        // Both lists now show the two cloud devices in place of the single local channel.
        assertEquals(2, listed(MainActivity.class, R.id.main_device_list));
        assertEquals(2, listed(AddChannelActivity.class, R.id.lv_activity_addchannel));
    }
}
