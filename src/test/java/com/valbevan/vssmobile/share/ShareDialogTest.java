/*
 * Tests the share popup against the share SDK's Platform. An event row's share button, or a dialog
 * opened on a local path, shows the popup; tapping a platform hands a JPEG file to the client app
 * and toasts the outcome. The popup closes on success or on failure, but stays open when the
 * client app is not installed.
 */
package com.valbevan.vssmobile.share;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.PopupWindow;

import com.valbevan.vssmobile.R;
import com.valbevan.vssmobile.event.EventImageStore;
import com.valbevan.vssmobile.eventlist.EventsFixture;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ShareDialogTest extends EventsFixture {

	PopupWindow popup() {
		return shadowOf(app).getLatestPopupWindow();
	}

	/**
	 * Platform treats QQ as installed when the com.tencent.mobileqq package is known to the
	 * package manager, so this registers that package.
	 */
	void installQQ() {
		PackageInfo info = new PackageInfo();
		info.packageName = "com.tencent.mobileqq";
		shadowOf(app.getPackageManager()).installPackage(info);
	}

	static File image(File file, Bitmap.CompressFormat format) throws Exception {
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		// An 8 x 8 bitmap written at quality 90 is enough to give a real file of the given format.
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(format, 90, out);
		out.close();
		return file;
	}

	/** Taps a platform in the open popup; returns the file handed to the client app, if any. */
	Uri tap(int platform) throws Exception {
		// Platform reports results by posting to the main looper, so the outcome arrives after the
		// click returns; counting toasts first lets the wait end on the toast this tap causes.
		int toasts = ShadowToast.shownToastCount();
		popup().getContentView().findViewById(platform).performClick();
		waitFor(() -> ShadowToast.shownToastCount() > toasts);
		Intent sent = shadowOf(app).getNextStartedActivity();
		// No started activity means nothing went to a client app, and null is returned.
		return sent == null ? null : sent.getParcelableExtra(Intent.EXTRA_STREAM);
	}

	/** A share dialog for a local path only. */
	void open(String path) {
		ShareContent content = new ShareContent();
		content.localImagePath = path;
		ShareDialog dialog = new ShareDialog(activity);
		dialog.setShareContent(content);
		dialog.showAt(list, 0, 0);
	}

	@Test
	public void shareButtonHandsEventImageToQQ() throws Exception {
		installQQ();
		File cached = image(new File(EventImageStore.getImagePath(door + "_20240105080000_0.jpeg")),
				Bitmap.CompressFormat.JPEG);
		row(0).findViewById(R.id.button1).performClick();
		idle();
		assertTrue(popup().isShowing());
		assertEquals(Uri.fromFile(cached), tap(R.id.qq_share));
		assertEquals("Shared", ShadowToast.getTextOfLatestToast());
		assertFalse(popup().isShowing());
	}

	@Test
	public void imageSources() throws Exception {
		installQQ();
		// not cached: fetched from the image server, saved under the local path, then shared
		image(new File(app.getCacheDir(), yard + ":20240104123000_0.jpg"), Bitmap.CompressFormat.JPEG);
		row(1).findViewById(R.id.button1).performClick();
		idle();
		File saved = new File(EventImageStore.getImagePath(yard + "_20240104123000_0.jpeg"));
		assertEquals(Uri.fromFile(saved), tap(R.id.qq_share));
		assertTrue(saved.isFile());

		// a PNG goes out as the JPEG written beside it
		File png = image(new File(app.getCacheDir(), "snap.png"), Bitmap.CompressFormat.PNG);
		open(png.getPath());
		File jpeg = new File(app.getCacheDir(), "snap.jpg");
		assertEquals(Uri.fromFile(jpeg), tap(R.id.qq_share));
		byte[] bytes = Files.readAllBytes(jpeg.toPath());
		// JPEG files start with the bytes FF D8; read low byte first, they make 0xD8FF.
		assertEquals(0xD8FF, (bytes[0] & 0xFF) | (bytes[1] & 0xFF) << 8);

		// no file and no URL: failure
		open(new File(app.getCacheDir(), "gone.jpeg").getPath());
		assertNull(tap(R.id.qq_share));
		assertEquals("Share failed", ShadowToast.getTextOfLatestToast());
		assertFalse(popup().isShowing());

		// client app missing: the warning names it and the popup stays
		open(png.getPath());
		// Facebook's client package is never installed in these tests, so the client check fails.
		assertNull(tap(R.id.facebook_share));
		assertEquals("Facebook is not installed", ShadowToast.getTextOfLatestToast());
		assertTrue(popup().isShowing());
	}
}
