/*
 * Robolectric tests of the launch screen. Each test drives the launcher chain through
 * StartApp.start and checks where it leads and what it stores. The cases are a saved account
 * opening home with its notice extra, a PIN lock with no network opening the PIN and privacy
 * screens with a toast, and a saved third-party account signing in again so that its cloud device
 * is loaded. Before each start, the tests seed the shared preferences file named settings.
 */
package com.valbevan.vssmobile;

import static com.valbevan.vssmobile.StartApp.names;
import static com.valbevan.vssmobile.StartApp.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;

import com.valbevan.mobilelogic.VSS_LOGIN_BY_THIRD_PARTY_PARAM;
import com.valbevan.mobilelogic.VssManager;
import com.valbevan.vssmobile.db.DatabaseHelper;
import com.valbevan.vssmobile.db.LocalDatabase;
import com.valbevan.vssmobile.device.BaseManager;
import com.valbevan.vssmobile.utils.AppConfig;
import com.valbevan.vssmobile.utils.JsonUtils;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
	private final Context app = RuntimeEnvironment.getApplication();
	private final SharedPreferences settings = app.getSharedPreferences("settings", 0);

	@Test
	public void withAccountOpensHomeWithNoticeAndStoresServerVersion() throws Exception {
		// privacyAccepted and a saved account in row 1 lead straight to home. The favorite row
		// with autoLogin 1 and isLogged true stand for a former login that the start must reset.
		settings.edit().putBoolean("privacyAccepted", true).commit();
		LocalDatabase.getInstance(app).saveAccount(1, "user", "pwd");
		DatabaseHelper.getDatabase(app).execSQL("INSERT INTO favorite (type, autoLogin) VALUES (?, ?)", new Object[] { 1, 1 });
		AppConfig.isLogged = true;
		Bundle extras = new Bundle();
		// noticeData must pass unchanged from the launch intent to MainActivity's intent.
		extras.putString("noticeData", "alarm-1");

		List<ActivityController<? extends Activity>> screens = start(extras);
		assertEquals(Arrays.asList("SplashActivity", "MainActivity"), names(screens));
		assertEquals("alarm-1", screens.get(1).get().getIntent().getStringExtra("noticeData"));
		// a former login's auto-login favorites are reset
		assertEquals(0, DatabaseUtils.longForQuery(DatabaseHelper.getDatabase(app), "SELECT autoLogin FROM favorite", null));
		assertFalse(AppConfig.isLogged);
		// The launch also stores the push API key in the pushservice preferences.
		assertEquals("baidu_push_api_key", app.getSharedPreferences("pushservice", 0).getString("apiKey", null));
		// serverVersionCode is written once the background check against StartApp's web server
		// answers. The loop waits up to 500 × 10 ms, after which the value must equal the
		// VERSION_CODE the server was built with.
		for (int i = 0; i < 500 && settings.getInt("serverVersionCode", 0) == 0; i++) {
			Thread.sleep(10);
		}
		assertEquals(StartApp.VERSION_CODE, settings.getInt("serverVersionCode", 0));
	}

	@Test
	public void pinLockOpensVerifyAndOfflineStartShowsToast() throws Exception {
		// The PIN lock is on, privacy is not accepted and there is no active network.
		settings.edit().putBoolean("passwordEnabled", true).commit();
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

		// The start must also set homeMode to -1. The offline toast appears only after the main
		// looper is idled.
		assertEquals(Arrays.asList("SplashActivity", "VerifyActivity", "PrivacyPolicyActivity"), names(start(null)));
		assertEquals(-1, settings.getInt("homeMode", 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(app.getString(R.string.alertMsg20), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void savedThirdPartyAccountSignsInAgain() throws Exception {
		// Signs in to the cloud as a third-party user of type 4 with a unique openId and binds
		// device w1, as the login screen would.
		VSS_LOGIN_BY_THIRD_PARTY_PARAM wechat = new VSS_LOGIN_BY_THIRD_PARTY_PARAM();
		wechat.type = 4;
		wechat.openId = "wx" + System.nanoTime();
		wechat.thirdPartyToken = "token";
		VssManager.instance().loginByThirdParty(wechat, 0);
		VssManager.instance().addDevice(JsonUtils.buildAddRequest(VssManager.instance().getToken(), "w1", "cam", "p", 1), 0);
		// as the login screen saves it
		LocalDatabase.getInstance(app).saveAccount(1, wechat.openId, wechat.thirdPartyToken);
		// serverType 4 matches the type of the third-party login above.
		settings.edit().putBoolean("privacyAccepted", true).putInt("serverType", 4).commit();

		start(null);
		// Device loading runs in the background, so the loop waits up to 500 × 10 ms for w1 to
		// appear.
		for (int i = 0; i < 500 && BaseManager.getInstance().getDeviceByUuid("w1") == null; i++) {
			Thread.sleep(10);
		}
		assertNotNull(BaseManager.getInstance().getDeviceByUuid("w1"));
	}
}
