/*
 * Builds a media folder of three solid-colour JPEG pictures and one mp4 clip, then checks the
 * local album. The checks cover day groups by last-modified time (newest first), the cover tag on
 * a picture that has a clip, thumbnails, and date labels drawn between the grids. They also cover
 * delete mode, preview paging, double-tap zoom, opening the clip, saving to the gallery, and
 * LocalAlbumManager's own methods. Native graphics mode lets decoded bitmaps hold real pixels, so
 * colours can be checked. setUp clears LocalAlbumManager's static instance first, so every test
 * gets a manager that loads the files just written.
 */
package com.valbevan.vssmobile.medianews;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;

import com.valbevan.vssmobile.MainActivity;
import com.valbevan.vssmobile.R;
import com.valbevan.vssmobile.media.AudioDecoder;
import com.valbevan.vssmobile.medianews.bean.AlbumGroup;
import com.valbevan.vssmobile.view.MyZoomImageView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LocalAlbumTest {

    // 2024-01-10 12:00 UTC; the clip cover and the third picture are two days later
    private static final long T = 1704888000000L, DAY = 86400000L;
    /**
     * Labels are expected in the same format and default time zone the album uses, so the checks
     * do not depend on the zone.
     */
    private static final SimpleDateFormat DATE = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Plain 24-bit RGB without alpha, the form java.awt.Color(int) takes and assertColour compares
     * byte by byte.
     */
    private static final int RED = 0xff0000, GREEN = 0x00ff00, BLUE = 0x0000ff;
    /**
     * Absolute paths of the pictures; the album uses them as view tags.
     */
    private String day1, cover, day2;
    private File clip;

    @Before
    public void setUp() throws Exception {
        // Without the reset, a manager from an earlier test would keep its old state.
        ReflectionHelpers.setStaticField(LocalAlbumManager.class, "instance", null);
        String media = AudioDecoder.getRootPath() + "/media/";
        day1 = picture(media + "pictures/VSS_a.JPEG", T, RED);
        // The cover's name is "VCT_" plus the clip's base name, which is how findMp4Path below
        // maps it to VSS_b.mp4.
        cover = picture(media + "pictures/VCT_VSS_b.JPEG", T + 2 * DAY, GREEN);
        // 60 s after the cover, so it sorts before the cover within the later day.
        day2 = picture(media + "pictures/VSS_c.JPEG", T + 2 * DAY + 60000, BLUE);
        clip = new File(media + "videos/VSS_b.mp4");
        clip.getParentFile().mkdirs();
        // The clip's bytes are never read as video; the file only has to exist.
        Files.write(clip.toPath(), new byte[]{1, 2, 3});
    }

    @Test
    public void albumShowsDatedGroupsSelectsAndDeletesClipWithCover() throws Exception {
        LocalAlbumActivity album = openAlbum();
        RecyclerView list = album.findViewById(R.id.album_list);
        Button delete = album.findViewById(R.id.album_delete);
        // Two day groups, each a GridView row of the RecyclerView, holding three pictures between
        // them.
        assertEquals(2, list.getChildCount());
        assertEquals(3, ((GridView) list.getChildAt(0)).getCount() + ((GridView) list.getChildAt(1)).getCount());
        // Only the cover of a clip shows the tag; a plain picture's tag is gone.
        assertEquals(View.VISIBLE, cell(list, cover).findViewById(R.id.iv_message_item_layout_ivtag).getVisibility());
        assertEquals(View.GONE, cell(list, day2).findViewById(R.id.iv_message_item_layout_ivtag).getVisibility());
        assertColour(RED, thumbnail(list.findViewWithTag(day1)));
        assertColour(GREEN, thumbnail(list.findViewWithTag(cover)));
        assertColour(BLUE, thumbnail(list.findViewWithTag(day2)));

        // each day's date is drawn once, newest first, between the row above and its own grid
        final List<String> labels = new ArrayList<>();
        // The Canvas subclass records each drawText call's text and baseline y instead of drawing.
        final List<Float> heights = new ArrayList<>();
        list.draw(new Canvas(Bitmap.createBitmap(list.getWidth(), list.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                labels.add(text);
                heights.add(y);
            }
        });
        assertEquals(Arrays.asList(DATE.format(new Date(T + 2 * DAY)), DATE.format(new Date(T))), labels);
        assertNotNull(list.getChildAt(0).findViewWithTag(day2));
        assertNotNull(list.getChildAt(1).findViewWithTag(day1));
        // The newer day's label lies above the first grid, and the older day's label lies between
        // the first grid's bottom and the second grid's top.
        assertTrue(heights.get(0) > 0 && heights.get(0) < list.getChildAt(0).getTop());
        assertTrue(heights.get(1) > list.getChildAt(0).getBottom() && heights.get(1) < list.getChildAt(1).getTop());

        // Delete mode turns taps into selection instead of opening the preview.
        album.findViewById(R.id.album_delete_mode).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        tap(list, cover);
        assertEquals(R.drawable.check_c, checkRes(list, cover));
        assertEquals("Delete (1)", delete.getText().toString());
        tap(list, cover);
        assertEquals(R.drawable.check, checkRes(list, cover));
        // The second tap clears the check again, and the count in the button follows it.
        assertEquals("Delete (0)", delete.getText().toString());
        tap(list, cover);
        // The cover is selected again by the third tap, so the delete removes it together with its
        // clip and leaves the other pictures.
        delete.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(new File(cover).exists());
        assertFalse(clip.exists());
        assertTrue(new File(day1).exists() && new File(day2).exists());
        assertEquals(1, ((GridView) list.getChildAt(1)).getCount());
    }

    @Test
    public void previewOpensAtTappedPicturePlaysClipZoomsAndSaves() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LocalAlbumActivity album = openAlbum();
        // Outside delete mode a tap opens the preview.
        tap(album.findViewById(R.id.album_list), day1);
        Intent open = shadowOf(app).getNextStartedActivity();
        PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class, open).setup().get();
        ViewPager pager = preview.findViewById(R.id.preview_pager);
        // The preview pages follow getAlbumPaths (day2, cover, day1), so the tapped day1 is page
        // 2.
        assertEquals(2, pager.getCurrentItem());

        // The play button on each page is tagged with the picture's path and is hidden for a plain
        // picture.
        View picturePlay = pager.findViewWithTag(day1);
        assertEquals(View.GONE, picturePlay.getVisibility());
        MyZoomImageView image = ((View) picturePlay.getParent()).findViewById(R.id.image);
        assertColour(RED, ((BitmapDrawable) image.getDrawable()).getBitmap());
        // doubleTap returns the scale before the gesture: 1 before and 2 after for a plain
        // picture.
        assertEquals(1f, doubleTap(image), 0.01f);
        assertEquals(2f, image.getScale(), 0.01f);

        View play = pager.findViewWithTag(cover);
        assertEquals(View.VISIBLE, play.getVisibility());
        MyZoomImageView clipImage = ((View) play.getParent()).findViewById(R.id.image);
        // On the clip's cover the scale after the double tap equals the scale before it.
        assertEquals(doubleTap(clipImage), clipImage.getScale(), 0.01f);
        play.performClick();
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The clip is opened with ACTION_VIEW through the app's file provider, typed video/mp4.
        assertEquals("content://com.valbevan.vssmobile.fileprovider/media/media/videos/VSS_b.mp4",
                view.getData().toString());
        assertEquals("video/mp4", view.getType());

        // Saving the current page, day1, copies its bytes into the public Pictures folder and
        // sends a media scan broadcast for the copy.
        preview.findViewById(R.id.preview_save).performClick();
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "VSS_a.JPEG");
        assertArrayEquals(Files.readAllBytes(new File(day1).toPath()), Files.readAllBytes(saved.toPath()));
        Intent scan = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(saved), scan.getData());
    }

    @Test
    public void groupsByDayAndMapsCoverToClip() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LocalAlbumManager manager = LocalAlbumManager.getInstance(app);
        // Groups are newest day first, and items inside a group are newest first.
        ArrayList<AlbumGroup> groups = manager.loadAlbumBeans();
        assertEquals(DATE.format(new Date(T + 2 * DAY)), groups.get(0).getName());
        assertEquals(DATE.format(new Date(T)), groups.get(1).getName());
        assertEquals(Arrays.asList(day2, cover), Arrays.asList(groups.get(0).getItems().get(0).getName(),
                groups.get(0).getItems().get(1).getName()));
        // The flat path list keeps group order, then item order.
        assertEquals(Arrays.asList(day2, cover, day1), manager.getAlbumPaths());

        assertEquals(clip.getAbsolutePath(), manager.findMp4Path(cover));
        // A picture without a clip gives an empty string, not null.
        assertEquals("", manager.findMp4Path(day2));
        // saving the clip's cover saves the clip; an index past the end saves nothing
        manager.saveToGallery(1);
        // Index 1 is the cover, and saving it puts the clip in the public Movies folder.
        assertTrue(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), "VSS_b.mp4").exists());
        // There are only three paths, so index 9 saves nothing.
        manager.saveToGallery(9);
        // Only one scan broadcast exists, the one from saving index 1.
        assertEquals(1, shadowOf(app).getBroadcastIntents().size());
        // a plain picture goes alone
        manager.deleteItemAndRelated(day2);
        // Deleting a plain picture leaves the clip in place.
        assertFalse(new File(day2).exists());
        assertTrue(clip.exists());
    }

    private static String picture(String path, long time, int rgb) throws Exception {
        // The parent folder is created first because the media folders may not exist yet.
        File file = new File(path);
        file.getParentFile().mkdirs();
        // The 40 by 30 image is filled with the single colour, so any pixel the album decodes
        // should carry it.
        BufferedImage image = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics graphics = image.getGraphics();
        graphics.setColor(new java.awt.Color(rgb));
        graphics.fillRect(0, 0, 40, 30);
        ImageIO.write(image, "jpg", file);
        // The modified time is set after writing, so grouping uses the given time and not the
        // write time.
        file.setLastModified(time);
        return file.getAbsolutePath();
    }

    /**
     * The album is reached through the home screen's album button and started from the intent that
     * button sent.
     */
    private static LocalAlbumActivity openAlbum() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.main_album).performClick();
        return Robolectric.buildActivity(LocalAlbumActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
    }

    /** Waits for the loader thread's thumbnail. */
    private static Bitmap thumbnail(ImageView thumb) throws Exception {
        // Polls up to 100 times with a 20 ms sleep until the loader thread has set a drawable.
        for (int i = 0; i < 100 && thumb.getDrawable() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return ((BitmapDrawable) thumb.getDrawable()).getBitmap();
    }

    /** The bitmap was decoded from a picture of that colour (JPEG keeps it within a few steps). */
    private static void assertColour(int rgb, Bitmap bitmap) {
        // Checks the centre pixel's blue, green and red bytes (shifts 0, 8, 16) within 12 each;
        // for RED 0xff0000 that means about 255, 0, 0.
        int pixel = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        for (int shift = 0; shift <= 16; shift += 8) {
            assertEquals((rgb >> shift) & 0xff, (pixel >> shift) & 0xff, 12);
        }
    }

    private static View cell(RecyclerView list, String path) {
        // The tag sits on a view inside the grid cell, so the cell is its parent.
        return (View) list.findViewWithTag(path).getParent();
    }

    private static int checkRes(RecyclerView list, String path) {
        ImageView check = cell(list, path).findViewById(R.id.iv_message_item_layout_check);
        return shadowOf(check.getDrawable()).getCreatedFromResId();
    }

    private static void tap(RecyclerView list, String path) {
        View cell = cell(list, path);
        GridView grid = (GridView) cell.getParent();
        // The cell's position in its own grid is used both as position and as id for the click.
        int position = grid.getPositionForView(cell);
        grid.performItemClick(cell, position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Returns the scale before the double tap. */
    private static float doubleTap(MyZoomImageView image) {
        // Sends DOWN, UP, DOWN, UP at (50, 50), 60 ms apart, then lets two seconds of looper time
        // pass so any zoom animation finishes.
        float before = image.getScale();
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < 4; i++) {
            image.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 60,
                    i % 2 == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_UP, 50, 50, 0));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return before;
    }
}
