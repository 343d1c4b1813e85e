/*
 * Drives the device manager singleton through the SDK classes VssManager and Logic, and checks
 * both its in-memory device list and ChannelStore after each step. Async answers arrive as
 * Messages on the main looper through handler(), which copies each one into replies, and waitFor
 * idles the looper until exactly the expected number has arrived. Cloud tests call
 * loginWithAccount first. It logs in, loads the account's devices and clears replies, so each test
 * counts its own answers from index 0. In these replies, what is 0 for success and -1 for failure.
 */
package com.valbevan.vssmobile.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Base64;

import com.valbevan.mobilelogic.Logic;
import com.valbevan.mobilelogic.VSS_LOGIN_PARAM;
import com.valbevan.mobilelogic.VssDeviceListener;
import com.valbevan.mobilelogic.VssManager;
import com.valbevan.vssmobile.database.ChannelRepository;
import com.valbevan.vssmobile.database.ChannelStore;
import com.valbevan.vssmobile.media.AudioDecoder;
import com.valbevan.vssmobile.playdata.Channel;
import com.valbevan.vssmobile.utils.JsonUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class VssDeviceManagerTest {

	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * Every test method talks to the instance returned by getInstance, which is the same object
	 * the SDK listener casts below.
	 */
	private final BaseManager manager = BaseManager.getInstance();
	private final List<Message> replies = new ArrayList<Message>();

	private Handler handler() {
		return new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// The looper recycles a Message once handleMessage returns, which clears its
				// fields, so what and obj are kept in a copy.
				Message copy = new Message();
				copy.copyFrom(msg);
				replies.add(copy);
			}
		};
	}

	/**
	 * Polls up to 500 times with a 10 ms sleep, about five seconds in all, idling the main looper
	 * each time so posted replies get delivered; the final check needs the exact count, so an
	 * extra reply already present also fails.
	 */
	private void waitFor(int count) throws InterruptedException {
		for (int i = 0; i < 500 && replies.size() < count; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(count, replies.size());
	}

	private static Channel device(String name, String uuid) {
		Channel device = new Channel();
		device.setName(name);
		device.setUuid(uuid);
		device.setIp("dvr.local");
		return device;
	}

	/** Logs in to the stand-in's cloud as a new user whose account holds the given devices. */
	private void loginWithAccount(String user, String... uuids) throws InterruptedException {
		// The SDK login comes first so getToken has a token to sign the addDevice requests below.
		VSS_LOGIN_PARAM param = new VSS_LOGIN_PARAM();
		param.user = user;
		param.pwd = "pw";
		VssManager.instance().login(param, 0);
		for (String uuid : uuids) {
			// Each uuid becomes a device on the account named "cam " plus the uuid, for example
			// "cam c1".
			VssManager.instance().addDevice(JsonUtils.buildAddRequest(VssManager.instance().getToken(), uuid,
					"cam " + uuid, "p", 1), 0);
		}
		// login2 answers through one Message, hence waitFor(1); the refresh after it brings the
		// total to two.
		manager.login2(context, null, "", user, "pw", handler());
		waitFor(1);
		// Answered once no device request is in flight any more.
		manager.refreshDevices(handler());
		waitFor(2);
		// Replies from the login are dropped so the test's own first answer is at index 0.
		replies.clear();
	}

	@Test
	public void localDevicesComeSortedByName() {
		// Inserted out of order with mixed case; the expected order after init is "A", "a", "b".
		ChannelRepository.insertChannel(device("b", "u1"));
		ChannelRepository.insertChannel(device("A", "u2"));
		ChannelRepository.insertChannel(device("a", "u3"));

		// init reads the devices inserted into ChannelRepository above into the manager's list.
		manager.init(context);

		List<Channel> devices = manager.getDeviceList();
		assertEquals("A", devices.get(0).getName());
		assertEquals("a", devices.get(1).getName());
		assertEquals("b", devices.get(2).getName());
	}

	@Test
	public void cloudLoginSavesDevicesAndRefreshesOnce() throws Exception {
		loginWithAccount("sync-user", "c1", "c2");

		List<Channel> devices = manager.getDeviceList();
		assertEquals(2, devices.size());
		// The two cloud devices must get different device ids.
		assertNotEquals(devices.get(0).getDeviceId(), devices.get(1).getDeviceId());
		assertEquals(2, ChannelStore.getInstance().getAllChannels().size());

		// The account loses a device; two screens refresh while one request is in flight.
		VssManager.instance().deleteDevice(
				JsonUtils.buildDeleteRequest(VssManager.instance().getToken(), "", "c1"), 0);
		// The latch holds the first SDK answer until both refreshDevices calls have been made, so
		// the second call arrives while a request is still in flight.
		final CountDownLatch inFlight = new CountDownLatch(1);
		final AtomicInteger answers = new AtomicInteger();
		// The manager is also the SDK's device listener; the wrapper below forwards to it so the
		// normal handling still runs after the count.
		final VssDeviceListener real = (VssDeviceListener) manager;
		VssManager.instance().setDeviceListener(new VssDeviceListener() {
			@Override
			public void onGetDevices(String devices, int err) {
				try {
					inFlight.await();
				} catch (InterruptedException e) {
					return;
				}
				answers.incrementAndGet();
				real.onGetDevices(devices, err);
			}

			@Override
			public void onAddDevice(int err) {
			}

			@Override
			public void onModifyDevice(int err) {
			}

			@Override
			public void onDeleteDevice(int err) {
			}
		});
		// Two screens each pass their own handler; both must get an answer.
		manager.refreshDevices(handler());
		manager.refreshDevices(handler());
		inFlight.countDown();
		// Both handlers answer although answers ends at 1, so one SDK answer serves both callers.
		waitFor(2);

		assertEquals(1, answers.get());
		assertEquals(0, replies.get(0).what);
		// After c1 is deleted from the account, the refresh drops it from the list and from the
		// store.
		assertEquals(1, manager.getDeviceList().size());
		assertNull(manager.getDeviceByUuid("c1"));
		assertEquals(1, ChannelStore.getInstance().getAllChannels().size());
	}

	@Test
	public void addModifyDeleteReplyAndChangeListAndStore() throws Exception {
		loginWithAccount("edit-user");

		manager.addDeviceAsync(device("front", "e1"), handler());
		waitFor(1);
		assertEquals(0, replies.get(0).what);
		// On success, obj carries the new device's id as a String.
		String id = (String) replies.get(0).obj;
		assertEquals("front", manager.getDeviceById(id).getName());

		Channel renamed = manager.getDeviceById(id);
		renamed.setName("back");
		manager.modifyDeviceAsync(renamed, handler());
		Channel unknown = device("x", "e9");
		// "999" matches no device in the list, so this modify is answered with -1.
		unknown.setDeviceId("999");
		manager.modifyDeviceAsync(unknown, handler());
		// The add plus two modify replies; the sum check below accepts 0 and -1 in either order.
		waitFor(3);
		// 0 for the device, -1 for the unknown id, in either order
		assertEquals(-1, replies.get(1).what + replies.get(2).what);
		assertEquals("back", ChannelStore.getInstance().getAllChannels().get(0).getName());

		manager.deleteDeviceAsync(id, handler());
		waitFor(4);
		// Deleting the same id again finds no device and fails, as replies.get(4) shows.
		manager.deleteDeviceAsync(id, handler());
		waitFor(5);
		assertEquals(0, replies.get(3).what);
		assertEquals(-1, replies.get(4).what);
		assertTrue(manager.getDeviceList().isEmpty());
		assertTrue(ChannelStore.getInstance().getAllChannels().isEmpty());
	}

	@Test
	public void stateChangeAndAvatarComeFromTheSdk() throws Exception {
		loginWithAccount("state-user", "s1");
		// The device id is looked up by uuid because the manager assigns it at login.
		String id = manager.getDeviceByUuid("s1").getDeviceId();

		// The arguments are id, online flag and channel count; online true shows as "1" and the
		// count is written through to the store.
		Logic.instance().setDeviceState(id, true, 8);
		Channel device = manager.getDeviceById(id);
		assertEquals("1", device.getOnline());
		assertEquals("8", device.getChannelCount());
		assertEquals("8", ChannelStore.getInstance().getAllChannels().get(0).getChannelCount());
		// Going offline sets online to "0" but keeps the last channel count of "8".
		Logic.instance().setDeviceState(id, false, 0);
		assertEquals("0", manager.getDeviceById(id).getOnline());
		assertEquals("8", manager.getDeviceById(id).getChannelCount());

		// The Base64 text is decoded and re-encoded without line wraps, and the result is set as
		// the account avatar.
		byte[] png = Base64.decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGP4z8AAAAMBAQDJ/pLvAAAAAElFTkSuQmCC", 0);
		VssManager.instance().setAvatar(Base64.encodeToString(png, Base64.NO_WRAP));
		manager.downloadAvatar(handler());
		waitFor(1);
		assertEquals(0, replies.get(0).what);
		assertNotNull(replies.get(0).obj);
		// The avatar is saved under AudioDecoder's root path as the user name followed by
		// "_headimage.jpeg".
		assertTrue(new File(AudioDecoder.getRootPath(), "state-user_headimage.jpeg").isFile());
	}
}
