/*
 * Runs each video tool screen end to end. The test picks a clip from DCIM through the picker
 * helpers, checks the name, size and duration the screen shows, taps the tool's action, and waits
 * for the preview screen it starts with the result's path. Results are checked on disk for name,
 * folder and duration, so the tools must really process the clip. setUp grants the storage and
 * audio permissions and copies the clip fresh for each test. tearDown clears the "ffmpeg.path"
 * property that one test points at a missing binary, so it cannot reach the other tests.
 */
package com.example.more_optns.activity;

import static com.example.TestSupport.answerPicker;
import static com.example.TestSupport.click;
import static com.example.TestSupport.copyVideo;
import static com.example.TestSupport.durationMillis;
import static com.example.TestSupport.grant;
import static com.example.TestSupport.prepare;
import static com.example.TestSupport.runUntil;
import static com.example.TestSupport.serve;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import com.example.TestSupport;
import com.vstudio99.my.video.editor.cutter.converter.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ToolsTest {

    /**
     * Every tool screen except the cutter; the loop tests run each of them in turn.
     */
    private static final List<Class<? extends Activity>> TOOLS = Arrays.asList(Compress_Activity.class,
            Extract_Images_Activity.class, Fade_Activity.class, Fast_Video_Activity.class,
            Mp3_Converter_Activity.class, Reverse_Activity.class, Rotate_Activity.class,
            Slow_Motion_Activity.class);

    /**
     * Output folder of the video results, used to build the expected paths.
     */
    private File videos;
    /**
     * The clip each test picks; failedExtractionSaysTryAgain replaces it with a non-video file
     * before picking.
     */
    private File picked;

    @Before
    public void setUp() throws Exception {
        // Granted before any screen is built.
        grant(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.MODIFY_AUDIO_SETTINGS);
        videos = new File(Environment.getExternalStorageDirectory(), "All Video Converter");
        picked = copyVideo(new File(Environment.getExternalStorageDirectory(), "DCIM"), "holiday.mp4");
    }

    @After
    public void tearDown() {
        System.clearProperty("ffmpeg.path");
    }

    /** Opens the tool, picks the video and checks what it shows of it. */
    private <T extends Activity> T pick(Class<T> tool) throws Exception {
        T activity = Robolectric.buildActivity(tool).setup().get();
        // Drains setup work the screen posts before the upload button is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        click(activity, R.id.uploadVideo);
        answerPicker(activity, picked);
        VideoView videoView = activity.findViewById(R.id.videoView);
        assertTrue(shadowOf(videoView).getVideoURIString().endsWith("holiday.mp4"));
        // The name, size and duration texts are checked only after prepare has run on the video
        // view with the picked file.
        prepare(videoView, picked);
        assertEquals("holiday.mp4", text(activity, R.id.video_name));
        // Size is whole kilobytes by integer division, e.g. a 5000-byte clip reads "Size:4 KB".
        assertEquals("Size:" + picked.length() / 1024 + " KB", text(activity, R.id.size));
        // The six-second sample shows as hours, minutes and seconds, each with two digits.
        assertEquals("00:00:06", text(activity, R.id.video_duration));
        return activity;
    }

    /** Runs the tool's action on the picked video; returns the path that its preview opens. */
    private String runAction(Activity activity, int action, Class<?> preview) throws Exception {
        // The action button must already be visible once a video is picked.
        assertEquals(View.VISIBLE, activity.findViewById(action).getVisibility());
        click(activity, action);
        // The tool finishes off the main thread, so the test polls until a start is queued; peek
        // leaves it queued for the read below.
        runUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(preview.getName(), intent.getComponent().getClassName());
        // The preview's "filepath" extra is where the result went: a file for video and audio, a
        // folder for images.
        return intent.getStringExtra("filepath");
    }

    private static String text(Activity activity, int id) {
        TextView view = activity.findViewById(id);
        // Also requires the field to be shown, so a filled but hidden TextView fails.
        assertEquals(View.VISIBLE, view.getVisibility());
        return view.getText().toString();
    }

    private void assertVideo(String path, String name) {
        assertEquals(new File(videos, name).getPath(), path);
        // A positive duration shows the output is a readable video and not just a created file.
        assertTrue(durationMillis(new File(path)) > 0);
    }

    @Test
    public void compressWritesVideo() throws Exception {
        Activity activity = pick(Compress_Activity.class);
        assertVideo(runAction(activity, R.id.compressVideo, PreviewActivity.class), "compress_video.mp4");
    }

    @Test
    public void rotateWritesVideo() throws Exception {
        Activity activity = pick(Rotate_Activity.class);
        assertVideo(runAction(activity, R.id.rotate_video, PreviewActivity.class), "rotate_video.mp4");
    }

    @Test
    public void extractImagesWritesOneImageEveryTwoSeconds() throws Exception {
        Activity activity = pick(Extract_Images_Activity.class);
        String path = runAction(activity, R.id.extractImages, PreviewImageActivity.class);
        File images = new File(Environment.getExternalStorageDirectory(), "Extracted Images");
        assertEquals(images.getPath(), path);
        // The six-second clip at one image every two seconds yields three images, numbered from
        // 001.
        assertEquals(3, images.list().length);
        assertTrue(new File(images, "extract_picture001.jpg").isFile());

        // A second extraction takes new names and keeps the first one's images.
        assertEquals(images.getPath(), runAction(activity, R.id.extractImages, PreviewImageActivity.class));
        // Three more images join the first three.
        assertEquals(6, images.list().length);
    }

    @Test
    public void speedUpHalvesTheLength() throws Exception {
        Activity activity = pick(Fast_Video_Activity.class);
        String path = runAction(activity, R.id.increaseSpeed, PreviewActivity.class);
        assertVideo(path, "fast_video.mp4");
        // Half of 6000 ms, within 200 ms.
        assertEquals(3000, durationMillis(new File(path)), 200);
    }

    @Test
    public void mp3ConverterWritesAudio() throws Exception {
        Activity activity = pick(Mp3_Converter_Activity.class);
        String path = runAction(activity, R.id.extractAudio, AudioPreviewActivity.class);
        // Audio goes to its own folder, not the videos folder.
        File audio = new File(Environment.getExternalStorageDirectory(), "Mp3 Converter/extracted_audio.mp3");
        assertEquals(audio.getPath(), path);
        // The audio keeps the clip's full six seconds, within 200 ms.
        assertEquals(6000, durationMillis(audio), 200);
    }

    @Test
    public void reverseWritesVideo() throws Exception {
        Activity activity = pick(Reverse_Activity.class);
        assertVideo(runAction(activity, R.id.reverseVideo, PreviewActivity.class), "reverse_video.mp4");
    }

    @Test
    public void fadeWritesVideo() throws Exception {
        Activity activity = pick(Fade_Activity.class);
        assertVideo(runAction(activity, R.id.fadeEffect, PreviewActivity.class), "fade_video.mp4");
    }

    @Test
    public void slowMotionDoublesTheLength() throws Exception {
        Activity activity = pick(Slow_Motion_Activity.class);
        String path = runAction(activity, R.id.decreaseSpeed, PreviewActivity.class);
        assertVideo(path, "slowmotion_video.mp4");
        // Twice 6000 ms, within 200 ms.
        assertEquals(12000, durationMillis(new File(path)), 200);
    }

    @Test
    public void resultTakesTheFirstFreeName() throws Exception {
        videos.mkdirs();
        // One-byte files hold the base name and suffix 1, so the tool must pass over both and use
        // suffix 2.
        Files.write(new File(videos, "rotate_video.mp4").toPath(), new byte[]{1});
        Files.write(new File(videos, "rotate_video1.mp4").toPath(), new byte[]{1});
        Activity activity = pick(Rotate_Activity.class);
        assertVideo(runAction(activity, R.id.rotate_video, PreviewActivity.class), "rotate_video2.mp4");
    }

    @Test
    public void eachToolShowsTheSizeOfAnyPickedVideo() throws Exception {
        Uri unsized = serve(copyVideo(picked.getParentFile(), "unsized.mp4"));
        // SIZES is keyed by each served Uri's string: null for the unsized copy and three billion
        // bytes for the huge one.
        TestSupport.VideoProvider.SIZES.put(unsized.toString(), null);
        Uri huge = serve(copyVideo(picked.getParentFile(), "huge.mp4"));
        TestSupport.VideoProvider.SIZES.put(huge.toString(), 3_000_000_000L);
        // Each tool gets all three picks in turn, and the same screen must update its size text on
        // each new pick.
        for (Class<? extends Activity> tool : TOOLS) {
            Activity activity = Robolectric.buildActivity(tool).setup().get();
            // A file manager hands back a file Uri, for which no provider answers.
            click(activity, R.id.uploadVideo);
            answerPicker(activity, Uri.fromFile(picked));
            // Failure messages carry the tool's name to show which screen is off.
            assertEquals(tool.getName(), "Size:" + picked.length() / 1024 + " KB", text(activity, R.id.size));
            // A gallery that doesn't know the size.
            click(activity, R.id.uploadVideo);
            answerPicker(activity, unsized);
            // With no size known, the text shows zero kilobytes.
            assertEquals(tool.getName(), "Size:0 KB", text(activity, R.id.size));
            // 3,000,000,000 bytes is 2,929,687 KB, 2861 MB.
            click(activity, R.id.uploadVideo);
            answerPicker(activity, huge);
            // Large sizes switch to whole megabytes: 3,000,000,000 divided by 1,048,576 is
            // 2861.02, shown as 2861.
            assertEquals(tool.getName(), "Size:2861 MB", text(activity, R.id.size));
        }
    }

    @Test
    public void leavingAToolStopsItsPlaybackLoop() throws Exception {
        for (Class<? extends Activity> tool : TOOLS) {
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(tool).setup();
            Activity activity = controller.get();
            click(activity, R.id.uploadVideo);
            answerPicker(activity, picked);
            // Prepared again, as when the screen comes back from the preview.
            VideoView videoView = activity.findViewById(R.id.videoView);
            // Even after two prepares, nothing may keep running once the screen is gone.
            prepare(videoView, picked);
            prepare(videoView, picked);
            // Takes the screen through pause, stop and destroy, as leaving it would.
            controller.pause().stop().destroy();
            shadowOf(Looper.getMainLooper()).idle();
            // Duration.ZERO here means the main looper has no task left scheduled, so no playback
            // callback keeps posting itself after destroy.
            assertEquals(tool.getName(), Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
        }
    }

    @Test
    public void actionWithoutVideoAsksForOne() {
        Activity activity = Robolectric.buildActivity(Compress_Activity.class).setup().get();
        click(activity, R.id.compressVideo);
        TextView snackbar = activity.findViewById(android.support.design.R.id.snackbar_text);
        assertEquals("Please upload a video", snackbar.getText().toString());
        // Without a picked video the action starts no preview.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void withoutFfmpegTheToolIsNotSupported() {
        // A path with no binary behind it, so the tool's ffmpeg check fails when the screen opens.
        System.setProperty("ffmpeg.path", "/nonexistent/ffmpeg");
        Activity activity = Robolectric.buildActivity(Fade_Activity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog appears once the work posted during setup has run.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Device Not Supported",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Accepting the dialog closes the tool.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void failedExtractionSaysTryAgain() throws Exception {
        // A text file with a video extension, so picking succeeds but extraction fails.
        picked = new File(picked.getParentFile(), "notes.mp4");
        Files.write(picked.toPath(), "not a video".getBytes());
        Activity activity = Robolectric.buildActivity(Extract_Images_Activity.class).setup().get();
        click(activity, R.id.uploadVideo);
        answerPicker(activity, picked);
        click(activity, R.id.extractImages);
        // Polls until the failure toast shows, because extraction runs off the main thread.
        runUntil(() -> "Oops! Try Again".equals(ShadowToast.getTextOfLatestToast()));
        // The latest dialog must be dismissed once the failure is reported, and no preview starts.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
