/*
 * Drives the channel picker and the live view under Robolectric. Helpers seed two online devices,
 * open the picker, tap and read its list children, and build touch gestures on one shared clock.
 * The tests check the list returned in the result intent, the play window each pick gets, the
 * 16-channel limit, playback's single-channel rule and the history upload. They also check the
 * live view's streams, frame buffers, pan, zoom and projection. AppConfig.token is static, and the
 * cloud test resets it.
 */
package com.valbevan.vssmobile.playview;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.getField;

import android.content.Intent;
import android.opengl.Matrix;
import android.os.Looper;
import android.view.*;
import android.widget.*;

import com.valbevan.mobilelogic.*;
import com.valbevan.vssmobile.R;
import com.valbevan.vssmobile.database.*;
import com.valbevan.vssmobile.db.HistoryStore;
import com.valbevan.vssmobile.model.ChannelInfo;
import com.valbevan.vssmobile.playdata.Channel;
import com.valbevan.vssmobile.utils.AppConfig;
import com.valbevan.vssmobile.view.opengl.yuv.YuvFrameRenderer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowToast;

import java.nio.ByteBuffer;
import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class AddChannelActivityTest {

    /**
     * Event clock for touch(): each gesture moves it on by 1000 ms and each event by 10 ms, so
     * gestures stay apart in time and the events within one keep their order.
     */
    private long t = 0;

    /** Devices of 16 and 4 channels that report online; returns the first. */
    private Channel devices(int storageType) {
        // A storage type of 0 also sends the inserts below to ChannelStore; any other value sends
        // them to ChannelRepository.
        RuntimeEnvironment.getApplication().getSharedPreferences("settings", 0).edit().putInt("storageType", storageType).commit();
        Channel first = null;
        for (String count : new String[]{"16", "4"}) {
            Channel c = new Channel();
            c.setUuid("uuid" + count);
            c.setChannelCount(count);
            c.setDeviceId(storageType == 0 ? ChannelStore.getInstance().insertChannel(c) : ChannelRepository.insertChannel(c));
            // Every device is marked online with 16 as the last argument. The 16-channel device
            // comes first and is the one returned; the 4-channel device follows it.
            Logic.instance().setDeviceState(c.getDeviceId(), true, 16);
            first = first == null ? c : first;
        }
        return first;
    }

    private static AddChannelActivity start(Intent intent) {
        return Robolectric.buildActivity(AddChannelActivity.class, intent).setup().get();
    }

    private static void pick(AddChannelActivity a, int group, int child) {
        ExpandableListView lv = a.findViewById(R.id.lv_activity_addchannel);
        // The group must be expanded first, because a collapsed group's children have no flat list
        // position to click.
        lv.expandGroup(group);
        // A null view is enough here: the expandable list turns the flat position back into a
        // group and child and calls its child click listener.
        lv.performItemClick(null, lv.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child)), 0);
    }

    private static boolean marked(AddChannelActivity a, int group, int child) {
        ExpandableListView lv = a.findViewById(R.id.lv_activity_addchannel);
        // Reads the check mark from a freshly built child view, so the result reflects the
        // adapter's state rather than a view on screen.
        return ((CheckedTextView) lv.getExpandableListAdapter().getChildView(group, child, false, null, lv)).isChecked();
    }

    private static List<ChannelInfo> list(AddChannelActivity a, String key) {
        // Unchecked cast: the result intent carries the list as a Serializable extra under the
        // given key.
        return (List<ChannelInfo>) shadowOf(a).getResultIntent().getSerializableExtra(key);
    }

    private static String toast() {
        // Runs the pending main-looper work first, so any toast posted there has been shown before
        // the latest one is read.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void pickedChannelsComeBackAndTheLiveViewOpensTheirStreams() {
        devices(1);
        LiveViewActivity live = Robolectric.buildActivity(LiveViewActivity.class).setup().get();
        live.findViewById(R.id.btn_liveview_add).performClick();
        // The add button starts the picker for a result. Reusing that exact intent keeps whatever
        // extras the live view sent and lets receiveResult match the request later.
        Intent request = shadowOf(live).getNextStartedActivityForResult().intent;
        AddChannelActivity add = start(request);
        pick(add, 0, 0);
        pick(add, 0, 1);
        assertTrue(marked(add, 0, 1));
        assertFalse(marked(add, 0, 2));
        add.findViewById(R.id.play_addchannel_activity).performClick();

        assertEquals(1, shadowOf(add).getResultCode());
        List<ChannelInfo> picked = list(add, "AddChannelList");
        assertEquals(2, picked.size());
        assertEquals(2, picked.get(1).getChannelNumber());
        assertNotEquals(picked.get(0).getPlayWinIndex(), picked.get(1).getPlayWinIndex());
        assertEquals(2, HistoryStore.getRecords(1).size());

        // Delivers the picker's result to the live view under the original request, as Android
        // would.
        shadowOf(live).receiveResult(request, 1, shadowOf(add).getResultIntent());
        List<Integer> streams = getField(live, "streams");
        assertEquals(2, streams.size());
        // Both picks opened a stream: there are two handles, and none of them is -1.
        assertFalse(streams.contains(-1));
        close(live);
    }

    @Test
    public void liveViewRendersFramesPansAndZooms() throws Exception {
        // Two entries: channel 3 of the online 16-channel device, and a device marked offline with
        // 4 channels.
        ChannelInfo info = new ChannelInfo(), offline = new ChannelInfo();
        info.setChannel(devices(1));
        info.setChannelNumber(3);
        offline.setChannel(new Channel());
        offline.getChannel().setDeviceId("offline");
        Logic.instance().setDeviceState("offline", false, 4);
        ArrayList<ChannelInfo> list = new ArrayList<>(Arrays.asList(info, offline));
        LiveViewActivity live = Robolectric.buildActivity(LiveViewActivity.class).setup().get();
        live.findViewById(R.id.btn_liveview_add).performClick();
        // The same list goes under both result keys the picker uses, so the live view finds it
        // whichever key it reads.
        shadowOf(live).receiveResult(shadowOf(live).getNextStartedActivityForResult().intent, 1,
                new Intent().putExtra("AddChannelList", list).putExtra("AddChannelActivity", list));
        YuvFrameRenderer r = getField(live, "renderer");
        // Nothing here drives the frames on the test thread, so this polls up to 100 times, 20 ms
        // apart (2 s in all), for the renderer's Y plane to be allocated.
        for (int i = 0; i < 100 && getField(r, "yBuffer") == null; i++) {
            Thread.sleep(20);
        }
        // The Y plane holds one byte per stream pixel and the V plane a quarter of that, which is
        // the 4:2:0 YUV layout with chroma halved in both directions.
        int size = Logic.STREAM_WIDTH * Logic.STREAM_HEIGHT;
        assertEquals(size, ((ByteBuffer) getField(r, "yBuffer")).capacity());
        assertEquals(size / 4, ((ByteBuffer) getField(r, "vBuffer")).capacity());
        assertEquals(live.getString(R.string.alertMsg72), toast());

        r.onSurfaceChanged(null, 800, 400); // base scale 1.0 x 0.5
        View gl = live.findViewById(R.id.gl_liveview);
        pinch(gl, 200, 400);
        assertTrue(r.scaleY > 0.6f);
        // Zoom adds the same amount to both axes, so starting from 1.0 x 0.5, scaleX stays exactly
        // 0.5 above scaleY.
        assertEquals(r.scaleX - 0.5f, r.scaleY, 1e-4);
        drag(gl, 100);
        // A 100 px drag moves the frame by 0.2 while the zoom still leaves room to pan.
        assertEquals(0.2f, r.xOffset, 1e-4);
        drag(gl, 400); // past the pan limit: half the zoom excess
        // For example, at scaleY 0.8 the excess is 0.3 / 0.5 = 0.6 of the base, so the pan stops
        // at 0.3.
        assertEquals((r.scaleY - 0.5f) / 0.5f / 2, r.xOffset, 1e-4);
        pinch(gl, 400, 100); // zoom out stops at the base, the pan clamps to 0
        assertEquals(0.5f, r.scaleY, 1e-6);
        assertEquals(0f, r.xOffset, 1e-6);

        r.onDrawFrame(null); // the frame's corner lands on the screen's corner
        float[] corner = new float[4];
        // Maps the quad's corner (1, 1) through the model-view-projection matrix; after dividing
        // by w, the corner must land at (1, 1) in normalised device coordinates.
        Matrix.multiplyMV(corner, 0, getField(r, "mvpMatrix"), 0, new float[]{1, 1, 0, 1}, 0);
        assertEquals(1f, corner[0] / corner[3], 1e-4);
        assertEquals(1f, corner[1] / corner[3], 1e-4);
        r.setDisplayMode(1); // perspective: a new size keeps it, zoom stays within 3..180 degrees
        r.setViewMode(0);
        r.onSurfaceChanged(null, 800, 400);
        float[] perspective = new float[16];
        // Expected projection: an 80-degree field of view, an aspect of 800 / 400 = 2, a near
        // plane of 0.1 and a far plane of 100.
        Matrix.perspectiveM(perspective, 0, 80, 2, 0.1f, 100);
        assertArrayEquals(perspective, getField(r, "projectionMatrix"), 1e-6f);
        // Negative zoom steps widen the field of view and positive steps narrow it; the bounds
        // checked are just under 180 degrees and about 3 degrees.
        for (int i = 0; i < 99; i++) {
            r.zoom(-0.5f);
        }
        assertTrue((float) getField(r, "fieldOfView") < 180);
        for (int i = 0; i < 99; i++) {
            r.zoom(0.5f);
        }
        float least = getField(r, "fieldOfView");
        assertEquals(3, least, 0.2f);
        r.zoom(-0.5f); // and out again
        assertTrue((float) getField(r, "fieldOfView") > least);
        close(live);
    }

    /** Ends the streams (destroying the last activity would exit the app, and the JVM). */
    private static void close(LiveViewActivity live) {
        List<Integer> streams = getField(live, "streams");
        for (int stream : streams) {
            Logic.instance().closeStream(stream);
        }
    }

    /**
     * A pinch centred on x = 400, the middle of the 800 px surface. One finger goes down, the
     * second joins (0x105) at span from, both move in ten equal steps to span to, then the second
     * lifts (0x106) before the first.
     */
    private void pinch(View v, float from, float to) {
        t += 1000;
        v.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 400 - from / 2));
        for (int i = 0; i <= 10; i++) { // 0x105: second finger down
            float span = from + (to - from) * i / 10;
            v.dispatchTouchEvent(touch(i == 0 ? 0x105 : MotionEvent.ACTION_MOVE, 400 - span / 2, 400 + span / 2));
        }
        v.dispatchTouchEvent(touch(0x106, 400 - to / 2, 400 + to / 2));
        v.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 400 - to / 2));
    }

    private void drag(View v, float dx) {
        t += 1000;
        for (int i = 0; i < 4; i++) { // down, move, move, up
            // Action codes 0, 2, 2, 1 are down, move, move, up. x runs 300, 300 + dx/2, 300 + dx,
            // 300 + dx, so the whole drag covers dx.
            v.dispatchTouchEvent(touch(i == 0 ? 0 : i == 3 ? 1 : 2, 300 + dx * Math.min(i, 2) / 2));
        }
    }

    /** Fingers at the given x on y = 200. */
    private MotionEvent touch(int action, float... xs) {
        MotionEvent.PointerProperties[] p = new MotionEvent.PointerProperties[xs.length];
        MotionEvent.PointerCoords[] c = new MotionEvent.PointerCoords[xs.length];
        for (int i = 0; i < xs.length; i++) {
            (p[i] = new MotionEvent.PointerProperties()).id = i;
            (c[i] = new MotionEvent.PointerCoords()).x = xs[i];
            c[i].y = 200;
        }
        return MotionEvent.obtain(0, t += 10, action, xs.length, p, c, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void channelToggleLimitAndBack() {
        devices(1);
        AddChannelActivity add = start(new Intent());
        pick(add, 0, 0);
        pick(add, 0, 1);
        pick(add, 0, 0); // again: off, its window is free for the next pick
        pick(add, 0, 2);
        add.findViewById(R.id.play_addchannel_activity).performClick();
        List<ChannelInfo> all = list(add, "AddChannelActivity");
        assertEquals(2, all.size());
        // The freed window 0 goes to channel 3, so window indexes are reused rather than counted
        // upward.
        assertEquals(3, all.get(1).getChannelNumber());
        assertEquals(0, all.get(1).getPlayWinIndex());

        add = start(new Intent());
        // Fills all 16 channels of the first device; one more pick from the second device is
        // refused with alertMsg23 and stays unchecked.
        for (int c = 0; c < 16; c++) {
            pick(add, 0, c);
        }
        pick(add, 1, 0);
        assertEquals(add.getString(R.string.alertMsg23), toast());
        assertFalse(marked(add, 1, 0));

        add.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(2, shadowOf(add).getResultCode());
        assertTrue(add.isFinishing());
    }

    @Test
    public void playbackTakesOneChannelAndGetsTheDate() {
        devices(1);
        // The BackPlayerActivity extra puts the picker in playback mode: confirming with two
        // channels is refused, and confirming with one is accepted.
        AddChannelActivity add = start(new Intent().putExtra("BackPlayerActivity", true));
        View confirm = add.findViewById(R.id.play_addchannel_activity);
        assertEquals(View.VISIBLE, confirm.getVisibility());
        pick(add, 0, 0);
        pick(add, 1, 0);
        confirm.performClick();
        assertEquals(add.getString(R.string.alertMsg23), toast());
        assertFalse(add.isFinishing());
        pick(add, 1, 0);
        confirm.performClick();
        assertEquals(1, shadowOf(add).getResultCode());
        assertEquals(Calendar.getInstance().get(Calendar.MONTH) + 1, shadowOf(add).getResultIntent().getIntExtra("month", 0));
    }

    @Test
    public void cloudHistoryIsUploadedWithTheSessionToken() {
        devices(0);
        VSS_LOGIN_PARAM login = new VSS_LOGIN_PARAM();
        login.user = "addchannel" + System.nanoTime();
        login.pwd = "pw";
        assertEquals(0, VssManager.instance().login(login, 1000));
        // First a made-up token, then the one the login returned. After confirming,
        // AppConfig.historySyncing is expected to be true only for the made-up token.
        for (String token : new String[]{"stale", VssManager.instance().getToken()}) {
            AppConfig.token = token;
            AddChannelActivity add = start(new Intent());
            pick(add, 1, 3);
            add.findViewById(R.id.play_addchannel_activity).performClick();
            assertEquals(token.equals("stale"), AppConfig.historySyncing);
        }
        // AppConfig.token is static, so it is reset here to keep it from reaching other tests in
        // the same run.
        AppConfig.token = "";
    }
}
