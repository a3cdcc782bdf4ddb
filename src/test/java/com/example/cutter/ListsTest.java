/*
 * Drives the three saved-media list screens (videos, audios, images) under Robolectric, using
 * files laid out in external storage by the TestSupport helpers. Each test builds a screen with
 * open(), which checks that the loading indicator shows and then hides after a second, and reads
 * rows straight from the list adapter. The long-press helpers walk the two-item action dialog:
 * item 0 shares and item 1 deletes after a confirm. Video and audio files are registered as media
 * before the screen opens, while images are only written to their folder.
 */
package com.example.cutter;

import static com.example.TestSupport.copyVideo;
import static com.example.TestSupport.idleFor;
import static com.example.TestSupport.image;
import static com.example.TestSupport.registerMedia;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.vstudio99.my.video.editor.cutter.converter.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.text.DecimalFormat;

@RunWith(RobolectricTestRunner.class)
public class ListsTest {

    /**
     * Folders resolve under the emulated external storage root, where the screens look, e.g. "Mp3
     * Converter" for audios.
     */
    private static File folder(String name) {
        return new File(Environment.getExternalStorageDirectory(), name);
    }

    /** Opens the list screen and lets its one-second load run. */
    private static <T extends Activity> T open(Class<T> screen) {
        // setup() runs create, start and resume, so the screen's load is already scheduled when
        // the indicator is checked.
        T activity = Robolectric.buildActivity(screen).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.downloads_load).getVisibility());
        idleFor(1000);
        assertEquals(View.GONE, activity.findViewById(R.id.downloads_load).getVisibility());
        return activity;
    }

    /**
     * All three screens use the same list view id, so every helper works for any of them.
     */
    private static AbsListView list(Activity activity) {
        return activity.findViewById(R.id.listview);
    }

    /**
     * Binds a fresh view for position 0 with no convert view, so the text comes from the adapter's
     * own binding and not from whatever is on screen.
     */
    private static String rowText(Activity activity, int id) {
        AbsListView list = list(activity);
        return ((TextView) list.getAdapter().getView(0, null, list).findViewById(id)).getText().toString();
    }

    private static String size(File file) {
        // Matches the row's size text: bytes divided by 1024, with two decimals, so a 2048-byte
        // file reads "Size: 2.00 Kb".
        return "Size: " + new DecimalFormat("0.00").format(file.length() / 1024f) + " Kb";
    }

    private static void choose(int which) {
        // Picks an entry of the most recently shown dialog by position, then drains the main
        // looper so the click's posted work has run before the caller checks results.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getListView().performItemClick(null, which, which);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Long press, share: the file goes to a chooser as a stream. */
    private static void longPressShares(Activity activity, File file) {
        // The long-press listener must return true, meaning it consumed the press and opened the
        // action dialog.
        assertTrue(list(activity).getOnItemLongClickListener().onItemLongClick(list(activity), null, 0, 0));
        choose(0);
        // The share goes through a chooser, so the ACTION_SEND intent is read from the chooser's
        // EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(Uri.fromFile(file), share.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    /** Long press, delete, yes: the file goes and the list reloads without it. */
    private static void longPressDeletes(Activity activity, File file) {
        list(activity).getOnItemLongClickListener().onItemLongClick(list(activity), null, 0, 0);
        choose(1);
        // Deleting asks again, and the confirm dialog is now the latest one.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(file.exists());
        // After the delete the screen reloads with the same one-second delay as on opening, so the
        // count is checked only after that delay.
        idleFor(1000);
        assertEquals(0, list(activity).getAdapter().getCount());
    }

    @Test
    public void videosListShowsPlaysSharesAndDeletes() throws Exception {
        File video = copyVideo(folder("All Video Converter"), "compress_video.mp4");
        registerMedia(video);
        Download_Activity activity = open(Download_Activity.class);
        // One file in the folder gives exactly one row.
        assertEquals(1, list(activity).getAdapter().getCount());
        assertEquals("compress_video.mp4", rowText(activity, R.id.video_title));
        assertEquals(size(video), rowText(activity, R.id.video_size));
        // Duration is minutes and seconds without zero padding, plus a trailing space, so the
        // six-second sample reads "0:6 ".
        assertEquals("Duration: 0:6 ", rowText(activity, R.id.video_dutation_text));

        // A plain tap plays the video directly with a typed ACTION_VIEW intent; audio goes through
        // a chooser instead.
        list(activity).performItemClick(null, 0, 0);
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals(Uri.fromFile(video), play.getData());
        assertEquals("video/mp4", play.getType());

        longPressShares(activity, video);
        longPressDeletes(activity, video);
    }

    @Test
    public void audiosListShowsPlaysSharesAndDeletes() throws Exception {
        File audio = copyVideo(folder("Mp3 Converter"), "extracted_audio.mp3");
        registerMedia(audio);
        Download_Audio_Activity activity = open(Download_Audio_Activity.class);
        assertEquals(1, list(activity).getAdapter().getCount());
        assertEquals("extracted_audio.mp3", rowText(activity, R.id.video_title));
        assertEquals(size(audio), rowText(activity, R.id.video_size));
        assertEquals("Duration: 0:6 ", rowText(activity, R.id.video_dutation_text));

        list(activity).performItemClick(null, 0, 0);
        // Audio playback is offered through a chooser, so the ACTION_VIEW is unwrapped from its
        // EXTRA_INTENT.
        Intent play = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals(Uri.fromFile(audio), play.getData());
        assertEquals("audio/*", play.getType());

        longPressShares(activity, audio);
        longPressDeletes(activity, audio);
    }

    @Test
    public void imagesListShowsOpensSharesAndDeletes() throws Exception {
        // Images need no media registration, because writing the file into the folder is enough
        // for the screen to list it.
        File image = image(folder("Extracted Images"), "extract_picture001.jpg");
        Images_Dwnld_Activity activity = open(Images_Dwnld_Activity.class);
        assertEquals(1, list(activity).getAdapter().getCount());
        assertEquals("extract_picture001.jpg", rowText(activity, R.id.video_title));
        assertEquals(size(image), rowText(activity, R.id.video_size));

        // Images open with a wildcard image type, while videos use the exact "video/mp4".
        list(activity).performItemClick(null, 0, 0);
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(Uri.fromFile(image), open.getData());
        assertEquals("image/*", open.getType());

        longPressShares(activity, image);
        longPressDeletes(activity, image);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void reusedRowsShowTheirNewFile() throws Exception {
        // Each screen gets two files, so each list has two rows whose views can be swapped.
        registerMedia(copyVideo(folder("All Video Converter"), "a.mp4"));
        registerMedia(copyVideo(folder("All Video Converter"), "b.mp4"));
        registerMedia(copyVideo(folder("Mp3 Converter"), "a.mp3"));
        registerMedia(copyVideo(folder("Mp3 Converter"), "b.mp3"));
        image(folder("Extracted Images"), "a.jpg");
        image(folder("Extracted Images"), "b.jpg");
        for (Class<? extends Activity> screen : Arrays.asList(Download_Activity.class,
                Download_Audio_Activity.class, Images_Dwnld_Activity.class)) {
            AbsListView list = list(open(screen));
            ListAdapter adapter = list.getAdapter();
            // Both rows are first bound without a convert view, so each view holds a known title
            // and the two titles differ.
            View first = adapter.getView(0, null, list);
            View second = adapter.getView(1, null, list);
            String firstTitle = text(first, R.id.video_title);
            String secondTitle = text(second, R.id.video_title);
            assertNotEquals(firstTitle, secondTitle);
            // Scrolling hands each row's view to the other position.
            adapter.getView(0, second, list);
            adapter.getView(1, first, list);
            // The screen's class name is the failure message, naming which of the three adapters
            // kept a stale title.
            assertEquals(screen.getName(), firstTitle, text(second, R.id.video_title));
            assertEquals(screen.getName(), secondTitle, text(first, R.id.video_title));
        }
    }

    @Test
    public void filesThatDoNotPlayAreListedWithNoDuration() throws Exception {
        // Each path carries its folder, so one loop seeds both the video and the audio folder with
        // a file that is not media.
        for (String name : new String[]{"All Video Converter/broken.mp4", "Mp3 Converter/broken.mp3"}) {
            folder(name).getParentFile().mkdirs();
            // These files are not registered as media, and their content cannot be read as audio
            // or video.
            Files.write(folder(name).toPath(), "not a video".getBytes());
        }
        for (Activity activity : Arrays.asList(open(Download_Activity.class), open(Download_Audio_Activity.class))) {
            // A file with no readable duration still gets a row, with both minutes and seconds
            // shown as zero.
            assertEquals("Duration: 0:0 ", rowText(activity, R.id.video_dutation_text));
        }
    }

    @Test
    public void emptyListsShowTheirTitleAndTabsSwitchLists() {
        // Each row holds the screen, its empty-list title, then two pairs of tab id and the screen
        // that tab must open; the two tabs lead to the other two lists.
        Object[][] screens = {
                {Download_Activity.class, "No videos Found", R.id.audio_tab, Download_Audio_Activity.class,
                        R.id.images_tab, Images_Dwnld_Activity.class},
                {Download_Audio_Activity.class, "No Audios Found", R.id.video_tab, Download_Activity.class,
                        R.id.images_tab, Images_Dwnld_Activity.class},
                {Images_Dwnld_Activity.class, "No Images Found", R.id.video_tab, Download_Activity.class,
                        R.id.audio_tab, Download_Audio_Activity.class}};
        for (Object[] screen : screens) {
            Activity activity = open((Class<? extends Activity>) screen[0]);
            assertEquals(screen[1], ((TextView) activity.findViewById(R.id.toolbar_title)).getText().toString());
            // tab takes 2 and then 4, the index of each tab id, and its target class sits one slot
            // after it.
            for (int tab = 2; tab < 6; tab += 2) {
                // The screen stays open between clicks, so each started intent is consumed with
                // getNextStartedActivity before the next click.
                activity.findViewById((Integer) screen[tab]).performClick();
                assertEquals(((Class<?>) screen[tab + 1]).getName(),
                        shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
            }
        }
    }

    @Test
    public void backGoesHomeAndClearsTheTask() {
        Activity activity = open(Download_Activity.class);
        // Back must both start the home screen and finish this screen.
        activity.findViewById(R.id.btn_back_id).performClick();
        assertEquals(Main_Layout.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
