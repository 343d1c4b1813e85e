/*
 * Provides the base for event-list tests. setUp starts a WebServer and stores its URL under
 * "web_info" in the COUNTRY preferences, then registers Door and Yard devices and loads them into
 * BaseManager. It then writes four events into EventTable and finally launches EventActivity. The
 * devices and events are in place before the activity starts, so its first load shows them. The
 * helpers read rows back from the cloud table and the local event table, read row views and poll
 * the main looper, and tearDown stops the server.
 */
package com.valbevan.vssmobile.eventlist;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valbevan.eventcloud.EventTable;
import com.valbevan.vssmobile.R;
import com.valbevan.vssmobile.database.ChannelRepository;
import com.valbevan.vssmobile.db.DatabaseHelper;
import com.valbevan.vssmobile.device.BaseManager;
import com.valbevan.vssmobile.event.EventActivity;
import com.valbevan.vssmobile.playdata.Channel;
import com.valbevan.vssmobile.utils.LocationHelper;
import com.valbevan.webserver.WebServer;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The events screen over the events cloud replacement: Door and Yard devices, four events. */
@RunWith(RobolectricTestRunner.class)
public abstract class EventsFixture {
	/**
	 * The order matches the positional arguments of event(): serial, time, type, channel, level,
	 * status, p2p type.
	 */
	static final String[] KEYS = {"deviceSn", "alarmTime", "alarmType", "channel", "alarmLevel", "status", "p2pType"};
	protected Application app;
	protected WebServer server;
	protected String door, yard;
	protected EventActivity activity;
	protected ListView list;

	/** Seeds the events cloud: Door and Yard devices, four events, out of time order. */
	@Before
	public void setUp() throws Exception {
		// The server URL is stored before the activity starts.
		app = RuntimeEnvironment.getApplication();
		server = new WebServer(1, app.getCacheDir());
		app.getSharedPreferences("COUNTRY", 0).edit().putString("web_info", server.getUrl()).commit();
		new LocationHelper().startLocation(app, 0); // as the home screen does; reportOperation needs it
		// Door and Yard share one random suffix and differ only by their first letter.
		String id = UUID.randomUUID().toString();
		door = "D" + id;
		yard = "Y" + id;
		device(door, "Door");
		device(yard, "Yard");
		// init runs after both inserts so the manager's list holds both device names shown in the
		// rows.
		BaseManager.getInstance().init(app);
		event(door, "20240103101500", "290", "0", "0", "0", "1");
		event(door, "20240105080000", "1", "2", "0", "0", "0");
		event(yard, "20240101000000", "999", "-1", "102", "1", "0");
		event(yard, "20240104123000", "260", "0", "1", "0", "0");
		activity = Robolectric.buildActivity(EventActivity.class).setup().get();
		list = activity.findViewById(R.id.event_list);
		// Runs work the activity posted while starting, so the list has its rows before any test
		// looks.
		idle();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	static void device(String sn, String name) {
		Channel channel = new Channel();
		channel.setUuid(sn);
		channel.setName(name);
		ChannelRepository.insertChannel(channel);
	}

	/**
	 * Each value goes to the KEYS entry at the same index, so at least seven values are needed;
	 * the mediaKey is built as serial:alarmTime.
	 */
	static void event(String... values) {
		Map<String, String> item = new HashMap<>();
		for (int i = 0; i < KEYS.length; i++) {
			item.put(KEYS[i], values[i]);
		}
		item.put("mediaKey", values[0] + ":" + values[1]);
		item.put("channelInfo", "{\"data\":{\"channelMask\":5}}");
		item.put("pictureCount", "1");
		item.put("pictureSuffix", ".jpg");
		EventTable.putItem(item);
	}

	/**
	 * Scans every row of the serial; returns null once no row has that alarmTime, for example
	 * after a delete.
	 */
	protected Map<String, String> cloud(String sn, String time) {
		for (Map<String, String> row : EventTable.query(sn)) {
			if (row.get("alarmTime").equals(time)) return row;
		}
		return null;
	}

	/**
	 * column is placed into the SQL text, so it must be a plain column name, while mediaKey is
	 * bound as a parameter; with no matching row the result is null.
	 */
	protected String local(String mediaKey, String column) {
		Cursor c = DatabaseHelper.getDatabase(app).rawQuery("SELECT " + column + " FROM event WHERE mediaKey=?",
				new String[] {mediaKey});
		String value = c.moveToFirst() ? c.getString(0) : null;
		c.close();
		return value;
	}

	protected void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Polls up to 100 times with a 20 ms sleep, about two seconds, idling the looper each time;
	 * the final assert fails if the condition never held.
	 */
	protected void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			idle();
		}
		assertTrue(done.getAsBoolean());
	}

	protected View row(int i) {
		return list.getChildAt(i);
	}

	protected String text(int i, int id) {
		return ((TextView) row(i).findViewById(id)).getText().toString();
	}

	/**
	 * Returns the drawable resource id that Robolectric recorded when the image was set.
	 */
	protected int icon(int i, int id) {
		return shadowOf(((ImageView) row(i).findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	protected String time(int i) {
		return text(i, R.id.event_item_time);
	}
}
