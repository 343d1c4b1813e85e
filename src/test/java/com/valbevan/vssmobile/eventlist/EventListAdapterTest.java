/*
 * Checks the events screen that EventsFixture builds. It first verifies each row's device name,
 * time, channel text, alarm icon and unread dot. It then taps, flags, unflags, deletes and swipes
 * rows, and checks the effects in the list, the cloud EventTable, the local event database, image
 * files and the WebServer. Assertions that wait on background work use waitFor. Swipe assertions
 * advance the smooth scroll with settle.
 */
package com.valbevan.vssmobile.eventlist;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.valbevan.vssmobile.R;
import com.valbevan.vssmobile.event.EventImageStore;
import com.valbevan.vssmobile.push.EventDetailActivity;
import com.valbevan.vssmobile.utils.MyScrollView;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class EventListAdapterTest extends EventsFixture {

	@Test
	public void listsEventsAndTapOpensDetailMarkingItRead() throws Exception {
		// The fixture's four events show newest first, although they were written out of time
		// order.
		assertEquals(4, list.getChildCount());
		String[] names = {"Door", "Yard", "Door", "Yard"};
		String[] times = {"2024-01-05 08:00:00", "2024-01-04 12:30:00", "2024-01-03 10:15:00", "2024-01-01 00:00:00"};
		// The oldest event was written with channel -1, so it shows the event_channel_free string
		// instead of numbers.
		String[] channels = {"3", "1, 3", "1", activity.getString(R.string.event_channel_free)};
		int[] icons = {R.drawable.screen4, R.drawable.screen5, R.drawable.alarm_smoke, R.drawable.unknown};
		// Only the oldest event was written with status "1", which shows as read, so its unread
		// dot is hidden.
		int[] unread = {View.VISIBLE, View.VISIBLE, View.VISIBLE, View.INVISIBLE};
		for (int i = 0; i < 4; i++) {
			assertEquals(names[i], text(i, R.id.event_itme_device_name));
			assertEquals(times[i], time(i));
			assertEquals(channels[i], text(i, R.id.event_item_channel));
			assertEquals(icons[i], icon(i, R.id.event_alarmtype));
			assertEquals(unread[i], row(i).findViewById(R.id.layout_unread_message_cell_layout).getVisibility());
		}
		// the cloud's flagged event (level 102) shows the flag and offers to unflag it
		assertEquals(View.VISIBLE, row(3).findViewById(R.id.layout_unflag_message_cell_layout1).getVisibility());
		assertEquals("Unflag", text(3, R.id.button2));

		row(0).findViewById(R.id.ll_content).performClick();
		idle();
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(EventDetailActivity.class.getName(), intent.getComponent().getClassName());
		// Opening an event marks it read in the cloud in the background, so the status is polled.
		waitFor(() -> "1".equals(cloud(door, "20240105080000").get("status")));
		assertEquals(View.INVISIBLE, row(0).findViewById(R.id.layout_unread_message_cell_layout).getVisibility());
		// The detail screen is built from the intent the row tap started.
		EventDetailActivity detail = Robolectric.buildActivity(EventDetailActivity.class, intent).setup().get();
		assertEquals("Door\n2024-01-05 08:00:00\nChannel 3",
				((TextView) detail.findViewById(R.id.event_detail_text)).getText().toString());

		// read status of a p2p event goes to the web server
		row(2).findViewById(R.id.ll_content).performClick();
		// Row 2 is the Door event written with p2pType "1"; its read status is reported to the
		// WebServer with the Door serial.
		waitFor(() -> server.readStatus.size() == 1);
		assertTrue(server.readStatus.get(0).contains(door));
	}

	@Test
	public void flagMovesToTopAndSavesLocallyUnflagUndoes() throws Exception {
		// The local key has the same serial:alarmTime form as the mediaKey the fixture writes.
		String key = yard + ":20240104123000";
		row(1).findViewById(R.id.button2).performClick();
		waitFor(() -> time(0).equals("2024-01-04 12:30:00"));
		// Flagging sets alarmLevel to 101 both in the cloud and in a local copy saved under the
		// event's mediaKey.
		assertEquals("101", cloud(yard, "20240104123000").get("alarmLevel"));
		assertEquals("101", local(key, "alarmLevel"));
		assertEquals("Unflag", text(0, R.id.button2));
		assertEquals(R.drawable.event_cell_flag, icon(0, R.id.layout_unflag_message_cell_layout1));

		// opening it marks the local copy read too
		row(0).findViewById(R.id.ll_content).performClick();
		// The flagged event now has a local row, so opening it marks that row read too.
		waitFor(() -> "1".equals(local(key, "status")));

		// unflagged: back in time order, behind the event the cloud holds flagged
		row(0).findViewById(R.id.button2).performClick();
		// After unflagging, the event the cloud holds flagged (level 102) leads, the rest follow
		// in time order, and the Yard event returns to its written level of 1.
		waitFor(() -> time(0).equals("2024-01-01 00:00:00"));
		assertEquals("2024-01-05 08:00:00", time(1));
		assertEquals("2024-01-04 12:30:00", time(2));
		assertEquals("1", cloud(yard, "20240104123000").get("alarmLevel"));
		// Unflagging removes the local copy, so the lookup finds no row.
		assertNull(local(key, "mediaKey"));
		assertEquals("Flag", text(2, R.id.button2));
	}

	@Test
	public void deleteRemovesEverywhere() throws Exception {
		String key = yard + ":20240104123000";
		// The image file name is the key with ':' replaced by '_' plus "_0.jpeg"; it is created so
		// the delete can be seen removing it.
		File image = new File(EventImageStore.getImagePath(key.replace(":", "_") + "_0.jpeg"));
		image.getParentFile().mkdirs();
		assertTrue(image.createNewFile());
		// Flagging first creates the local copy, so the delete below can be checked against the
		// cloud, the local database and the image file.
		row(1).findViewById(R.id.button2).performClick();
		waitFor(() -> time(0).equals("2024-01-04 12:30:00"));

		row(0).findViewById(R.id.button3).performClick();
		waitFor(() -> list.getCount() == 3);
		// The toast is posted to the main looper, so it needs an idle before it can be read.
		idle();
		assertEquals("Deleted", ShadowToast.getTextOfLatestToast());
		assertNull(cloud(yard, "20240104123000"));
		assertNull(local(key, "mediaKey"));
		assertFalse(image.exists());
		assertEquals("2024-01-05 08:00:00", time(0));
	}

	@Test
	public void swipePastAThirdOpensPanelAndClosesTheOther() throws Exception {
		MyScrollView first = (MyScrollView) row(0);
		MyScrollView second = (MyScrollView) row(1);
		// The action panel's width from layout is the distance a row scrolls when it opens.
		int panel = first.findViewById(R.id.ll_action).getWidth();
		assertTrue(panel > 0);

		// With integer division, a panel of 300 gives 99, which snaps back to closed, and 100,
		// which opens the whole panel.
		release(first, panel / 3 - 1);
		assertEquals(0, first.getScrollOffset());
		release(first, panel / 3);
		assertEquals(panel, first.getScrollOffset());
		// Opening a second row closes the first one's panel.
		release(second, panel / 2);
		assertEquals(panel, second.getScrollOffset());
		assertEquals(0, first.getScrollOffset());

		// tapping an open row closes its panel instead of opening the event
		second.findViewById(R.id.ll_content).performClick();
		// The tap is handled as a close, so no activity start is recorded.
		settle();
		assertEquals(0, second.getScrollOffset());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	/**
	 * The row is scrolled to x and then gets ACTION_UP, which makes it settle either open or
	 * closed.
	 */
	void release(MyScrollView row, int x) {
		row.scrollTo(x, 0);
		row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		settle();
	}

	void settle() {
		// a drawn frame advances the smooth scroll
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// computeScroll runs on every visible row, not only the one released, so rows closed as a
		// side effect also finish their scroll.
		for (int i = 0; i < list.getChildCount(); i++) {
			row(i).computeScroll();
		}
	}
}
