/*
 * Opens the device setting screen by tapping a row on MainActivity's device list. It checks the
 * two tabs, the underlines, the pager page and the title bar save button. Before each test, Alpha
 * and Beta are inserted, and Logic marks Alpha online with four channels and Beta offline. One
 * test renames Alpha on the basic page and checks the manager, the repository and the home list.
 * The other shows that an offline device stays on the basic page whether the user taps the tab or
 * swipes.
 */
package com.valbevan.vssmobile.home.devices.decicesetting;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.valbevan.mobilelogic.Logic;
import com.valbevan.vssmobile.MainActivity;
import com.valbevan.vssmobile.R;
import com.valbevan.vssmobile.database.ChannelRepository;
import com.valbevan.vssmobile.device.BaseManager;
import com.valbevan.vssmobile.playdata.Channel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DeviceSettingActivityTest {

    /**
     * Text colours for the selected and the unselected tab.
     */
    private static final int BLUE = Color.rgb(62, 154, 255), GREY = Color.rgb(130, 130, 130);

    private String online, offline; // rows 0 and 1 of the home list (sorted by name)

    /**
     * Kept so the test can pause and resume the home screen after a rename.
     */
    private ActivityController<MainActivity> home;

    @Before
    public void twoLocalDevices() {
        // insert returns the device id that the manager and Logic use.
        online = insert("Alpha");
        offline = insert("Beta");
        // init runs after both inserts so the home list holds both devices.
        BaseManager.getInstance().init(RuntimeEnvironment.getApplication());
        // The arguments are id, online flag and channel count; the state page later shows "Online,
        // 4 channels".
        Logic.instance().setDeviceState(online, true, 4);
        Logic.instance().setDeviceState(offline, false, 0);
    }

    private static String insert(String name) {
        Channel c = new Channel();
        c.setName(name);
        c.setPassword("pw");
        c.setUuid("uuid-" + name);
        c.setDeviceType(0);
        c.setIp("127.0.0.1");
        return ChannelRepository.insertChannel(c);
    }

    /** Taps the device's row on the home screen and starts the screen it asks for. */
    private DeviceSettingActivity open(int row) {
        // setup takes the home activity to resumed, so its device list has rows to click.
        home = Robolectric.buildActivity(MainActivity.class).setup();
        ((ListView) home.get().findViewById(R.id.main_device_list)).performItemClick(null, row, 0);
        // The setting screen is built from the intent the row click started.
        Intent intent = shadowOf(home.get()).getNextStartedActivity();
        return Robolectric.buildActivity(DeviceSettingActivity.class, intent).setup().get(); // no view focused
    }

    /** Drags the pager from right to left across its free lower part. */
    private static void swipe(View pager) {
        // The gesture goes down at x 300, 5 px above the bottom, moves left in 20 px steps to x 20
        // and then lifts up.
        long t = SystemClock.uptimeMillis();
        float y = pager.getHeight() - 5;
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, y, 0));
        for (int x = 280; x >= 20; x -= 20) {
            // Each move is 10 ms later than the one before, so the pager sees a real drag over
            // time.
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t += 10, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 20, y, 0));
    }

    @Test
    public void tabsSwitchPagesAndBasicPageSavesName() throws Exception {
        DeviceSettingActivity a = open(0);
        TextView tab1 = a.findViewById(R.id.device_setting_tv01), tab2 = a.findViewById(R.id.device_setting_tv02);
        View line1 = a.findViewById(R.id.device_setting_view01), line2 = a.findViewById(R.id.device_setting_view02);
        ViewPager pager = a.findViewById(R.id.home_viewpager);
        View save = a.titleBar.getBtn_right();
        assertEquals(BLUE, tab1.getCurrentTextColor());
        assertEquals(GREY, tab2.getCurrentTextColor());
        assertEquals(View.INVISIBLE, line2.getVisibility());
        assertEquals(View.VISIBLE, save.getVisibility());

        // The second tab moves the pager to page 1 and hides the save button.
        tab2.performClick();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(BLUE, tab2.getCurrentTextColor());
        assertEquals(GREY, tab1.getCurrentTextColor());
        assertEquals(View.INVISIBLE, line1.getVisibility());
        assertEquals(View.INVISIBLE, save.getVisibility());
        assertEquals("Online, 4 channels", ((TextView) a.findViewById(R.id.device_state)).getText().toString());

        tab1.performClick();
        assertEquals(0, pager.getCurrentItem());
        assertEquals(BLUE, tab1.getCurrentTextColor());
        assertEquals(View.VISIBLE, save.getVisibility());

        EditText name = a.findViewById(R.id.device_name);
        assertEquals("Alpha", name.getText().toString());
        name.setText("Gamma");
        save.performClick();
        // Saving finishes asynchronously, so the test polls up to 250 times with a 20 ms sleep
        // until a toast appears.
        for (int i = 0; i < 250 && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        assertEquals("Gamma", BaseManager.getInstance().getDeviceById(online).getName());
        assertEquals("Gamma", ChannelRepository.getAllChannels().get(0).getName());
        // Pause and resume reload the home list, so the renamed device now follows Beta at
        // position 1.
        home.pause().resume(); // the list is sorted by name: Beta, Gamma
        assertEquals("Gamma", ((ListView) home.get().findViewById(R.id.main_device_list)).getItemAtPosition(1));

        // An online device can also leave the basic page by swiping.
        swipe(pager);
        assertEquals(1, pager.getCurrentItem());
        tab1.performClick();
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void offlineDeviceKeepsBasicPage() {
        // Row 1 is Beta, the offline device.
        DeviceSettingActivity a = open(1);
        ViewPager pager = a.findViewById(R.id.home_viewpager);
        a.findViewById(R.id.device_setting_tv02).performClick();
        // Idles so the offline toast is shown before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("The device is offline", ShadowToast.getTextOfLatestToast());
        assertEquals(0, pager.getCurrentItem());
        assertEquals(View.INVISIBLE, a.findViewById(R.id.device_setting_view02).getVisibility());
        assertEquals(View.VISIBLE, a.titleBar.getBtn_right().getVisibility());

        swipe(pager);
        // The swipe is refused too, so the pager stays on page 0.
        assertEquals(0, pager.getCurrentItem());
    }
}
