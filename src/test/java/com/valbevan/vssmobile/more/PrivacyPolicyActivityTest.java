/*
 * Checks the first-run flow: a start with null stacks the privacy policy screen over the cloud
 * view, agreeing closes it and records acceptance in AppSettings, and a second start then stops at
 * the cloud view.
 */
package com.valbevan.vssmobile.more;

import static com.valbevan.vssmobile.StartApp.names;
import static com.valbevan.vssmobile.StartApp.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.valbevan.vssmobile.R;
import com.valbevan.vssmobile.utils.AppSettings;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PrivacyPolicyActivityTest {

	@Test
	public void firstRunShowsPolicyOverCloudViewUntilAccepted() throws Exception {
		List<ActivityController<? extends Activity>> screens = start(null);
		assertEquals(Arrays.asList("SplashActivity", "CloudviewActivity", "PrivacyPolicyActivity"), names(screens));
		// Index 2 is the policy screen, the last of the three started screens in the order just
		// asserted.
		Activity policy = screens.get(2).get();
		policy.findViewById(R.id.privacy_agree).performClick();
		assertTrue(policy.isFinishing());
		assertTrue(AppSettings.getInstance(policy).isPrivacyAccepted());

		assertEquals(Arrays.asList("SplashActivity", "CloudviewActivity"), names(start(null)));
	}
}
