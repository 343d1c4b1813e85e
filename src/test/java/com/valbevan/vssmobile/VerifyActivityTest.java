/*
 * Robolectric tests of the PIN screen. Typing digits fills four boxes, and the right PIN opens
 * home or the login screen depending on homeMode. Wrong PINs count down and then lock entry for an
 * hour, and verifyMode 1 replaces the keypad with an account-password dialog. seed() stores the
 * PIN 1357 and the account alice/secret before each test. type() clicks one key per character,
 * with x meaning delete, then idles the main looper.
 */
package com.valbevan.vssmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.valbevan.vssmobile.common.PasswordTextView;
import com.valbevan.vssmobile.db.ConfigManager;
import com.valbevan.vssmobile.db.DatabaseHelper;
import com.valbevan.vssmobile.db.LocalDatabase;
import com.valbevan.vssmobile.security.dialog.PasswordDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class VerifyActivityTest {

    /**
     * The key ids indexed by digit, so KEYS[3] is the 3 key.
     */
    private static final int[] KEYS = {R.id.number_0, R.id.number_1, R.id.number_2, R.id.number_3,
            R.id.number_4, R.id.number_5, R.id.number_6, R.id.number_7, R.id.number_8, R.id.number_9};
    private Context app;

    @Before
    public void seed() {
        app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("settings", 0).edit()
                .putBoolean("passwordEnabled", true).putString("password", "1357").commit();
        LocalDatabase.getInstance(app).saveAccount(1, "alice", "secret");
        ConfigManager.init();
    }

    private VerifyActivity start() {
        return Robolectric.buildActivity(VerifyActivity.class).setup().get();
    }

    private void type(Activity a, String digits) {
        for (char c : digits.toCharArray()) {
            // The character x presses delete; any other character is used as a digit index into
            // KEYS, so only 0-9 and x are valid.
            a.findViewById(c == 'x' ? R.id.tv_delete_activity_password : KEYS[c - '0']).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String box(Activity a, int id) {
        return ((PasswordTextView) a.findViewById(id)).getTextContent();
    }

    private String started(Activity a) {
        Intent next = shadowOf(a).getNextStartedActivity();
        // Returns null when nothing was started. Otherwise it returns the class name and takes
        // that intent off the queue.
        return next == null ? null : next.getComponent().getClassName();
    }

    /**
     * Returns the latest alert's message, or null if there is none. It then resets
     * ShadowAlertDialog so that the next call sees only alerts shown after this one.
     */
    private String alert() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        String msg = d == null ? null : shadowOf(d).getMessage().toString();
        ShadowAlertDialog.reset();
        return msg;
    }

    @Test
    public void rightPinOpensHomeAndDeleteRemovesLastDigit() {
        VerifyActivity a = start();
        // 1 and 3 followed by delete leave only 1 in the first box; typing 3, 5 and 7 then
        // completes 1357.
        type(a, "13x");
        assertEquals("1", box(a, R.id.et_pwd1_activity_verify));
        assertEquals("", box(a, R.id.et_pwd2_activity_verify));
        type(a, "357");
        assertEquals(MainActivity.class.getName(), started(a));
        assertTrue(a.isFinishing());

        // With homeMode -1, the right PIN opens the login screen instead of home.
        app.getSharedPreferences("settings", 0).edit().putInt("homeMode", -1).commit();
        a = start();
        type(a, "1357");
        assertEquals(CloudviewActivity.class.getName(), started(a));
    }

    @Test
    public void fiveWrongPinsLockForAnHour() {
        VerifyActivity a = start();
        TextView error = a.findViewById(R.id.tv_errornum);
        assertEquals(View.INVISIBLE, error.getVisibility());
        // 2468 is wrong. The error shows 4 tries left and the boxes are cleared; 1111 then leaves
        // 3 tries.
        type(a, "2468");
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals("Wrong PIN, 4 tries left", error.getText().toString());
        assertEquals("", box(a, R.id.et_pwd1_activity_verify) + box(a, R.id.et_pwd4_activity_verify));
        type(a, "1111");
        assertEquals("Wrong PIN, 3 tries left", error.getText().toString());
        assertNull(alert());
        // Twelve zeros are three more wrong PINs. The fifth wrong PIN shows the limit alert, and
        // nothing opens.
        type(a, "000000000000");
        String limit = a.getString(R.string.password_error_limit);
        assertEquals(limit, alert());
        assertNull(started(a));

        // locked: the right PIN is refused, also on a new start
        type(a, "1357");
        assertEquals(limit, alert());
        assertNull(started(a));
        a = start();
        assertEquals(limit, alert());
        type(a, "1357");
        assertNull(started(a));

        // an hour later it opens again
        app.getSharedPreferences("settings", 0).edit()
                .putLong("passwordErrorTime", System.currentTimeMillis() - 3600000).commit();
        // Deleting and retyping the last digit completes 1357 again from the refused entry still
        // in the boxes. Home then opens and the error count is back to 0.
        type(a, "x7");
        assertEquals(MainActivity.class.getName(), started(a));
        assertEquals(0, app.getSharedPreferences("settings", 0).getInt("passwordErrorCount", -1));
    }

    @Test
    public void verifyModeAsksAccountPassword() {
        // verifyMode 1 on the login row makes the screen show the account-password dialog at
        // start.
        DatabaseHelper.getDatabase().execSQL("UPDATE login_info SET verifyMode = ?", new Object[]{1});
        VerifyActivity a = start();
        PasswordDialog dialog = (PasswordDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        EditText field = dialog.findViewById(R.id.et_password_dialog);
        // A wrong account password opens nothing, while the stored one opens home and closes the
        // dialog.
        field.setText("wrong");
        dialog.findViewById(R.id.btn_ok_dialog).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(started(a));
        field.setText("secret");
        dialog.findViewById(R.id.btn_ok_dialog).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MainActivity.class.getName(), started(a));
        assertFalse(dialog.isShowing());

        a = start();
        dialog = (PasswordDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.tv_forgot_dialog).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The intent is peeked before started() takes it, so its TAG extra can still be read. The
        // forgot link opens the login screen with TAG naming VerifyActivity.
        Intent next = shadowOf(a).peekNextStartedActivity();
        assertEquals(CloudviewActivity.class.getName(), started(a));
        assertEquals(VerifyActivity.class.getCanonicalName(), next.getStringExtra("TAG"));

        // no account password: no forgot link
        LocalDatabase.getInstance(app).saveAccount(1, "alice", "");
        start();
        dialog = (PasswordDialog) ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, dialog.findViewById(R.id.tv_forgot_dialog).getVisibility());
    }
}
