package com.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.view.View;
import android.widget.VideoView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * What the host supplies to the app in the tests: a short video that ffmpeg makes, a picker that
 * hands it back through a content provider, media durations for Robolectric's players, and a
 * main looper run until a background job has finished.
 */
public final class TestSupport {

    public static final String AUTHORITY = "com.example.test.videos";

    private TestSupport() {
    }

    /** A 6 s video with sound, 160x120 at 10 fps, made once under target/. */
    public static File video() {
        File video = new File("target/test-media/source.mp4").getAbsoluteFile();
        if (!video.exists()) {
            video.getParentFile().mkdirs();
            run("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "testsrc=size=160x120:rate=10:duration=6",
                    "-f", "lavfi", "-i", "sine=frequency=440:duration=6", "-shortest",
                    "-c:v", "mpeg4", "-c:a", "aac", video.getPath());
        }
        return video;
    }

    /** A copy of the test video in dir, as the app's tools would have left it there. */
    public static File copyVideo(File dir, String name) throws Exception {
        dir.mkdirs();
        File copy = new File(dir, name);
        Files.copy(video().toPath(), copy.toPath());
        return copy;
    }

    /** A small JPEG that ffmpeg makes in dir. */
    public static File image(File dir, String name) {
        dir.mkdirs();
        File image = new File(dir, name);
        run("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "testsrc=size=64x48", "-frames:v", "1",
                image.getPath());
        return image;
    }

    /** The media's duration in milliseconds, as ffprobe reads it. */
    public static int durationMillis(File media) {
        String seconds = run("ffprobe", "-v", "error", "-show_entries", "format=duration",
                "-of", "csv=p=0", media.getPath());
        return (int) (Double.parseDouble(seconds.trim()) * 1000);
    }

    private static String run(String... command) {
        try {
            Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
            String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(command[0] + " timed out", process.waitFor(60, TimeUnit.SECONDS));
            assertEquals(output, 0, process.exitValue());
            return output;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    public static void grant(String... permissions) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(permissions);
    }

    /** Lets Robolectric's MediaPlayer open the file, under its path and its file Uri. */
    public static void registerMedia(File media) {
        ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(durationMillis(media), 0);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(media.getPath()), info);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(Uri.fromFile(media).toString()), info);
    }

    /** A player prepared on the file, as a VideoView hands it to its OnPreparedListener. */
    public static MediaPlayer preparedPlayer(File media) throws Exception {
        registerMedia(media);
        MediaPlayer player = new MediaPlayer();
        player.setDataSource(media.getPath());
        player.prepare();
        return player;
    }

    /** Tells the VideoView's listener that the video is ready to play. */
    public static void prepare(VideoView videoView, File media) throws Exception {
        shadowOf(videoView).getOnPreparedListener().onPrepared(preparedPlayer(media));
    }

    /**
     * Answers the picker that the activity opened for a result with the video, served by
     * the test's provider as the user's gallery would.
     */
    public static Uri answerPicker(Activity activity, File video) {
        return answerPicker(activity, serve(video));
    }

    /** Answers the picker with the Uri, as a file manager or gallery would hand it back. */
    public static Uri answerPicker(Activity activity, Uri uri) {
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        Intent chooser = picker.intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent request = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, request.getAction());
        assertEquals("video/*", request.getType());
        shadowOf(activity).getNextStartedActivity();
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(uri));
        return uri;
    }

    /** The video's content Uri from the test's provider. */
    public static Uri serve(File video) {
        Robolectric.setupContentProvider(VideoProvider.class, AUTHORITY);
        Uri uri = Uri.parse("content://" + AUTHORITY + "/video/" + video.getName());
        VideoProvider.FILES.put(uri.toString(), video);
        return uri;
    }

    /** Runs the main looper, as the app would, until done or a minute has passed. */
    public static void runUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 60_000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    public static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertTrue(view.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The picked videos: DISPLAY_NAME, SIZE and "_data" of each, as a gallery reports them; SIZES
     * holds a size that a test has the gallery report instead of the file's.
     */
    public static class VideoProvider extends ContentProvider {

        static final Map<String, File> FILES = new HashMap<>();
        public static final Map<String, Long> SIZES = new HashMap<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                String sortOrder) {
            File file = FILES.get(uri.toString());
            MatrixCursor cursor = new MatrixCursor(
                    new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE, "_data"});
            Long size = SIZES.containsKey(uri.toString()) ? SIZES.get(uri.toString()) : Long.valueOf(file.length());
            cursor.addRow(new Object[]{file.getName(), size, file.getAbsolutePath()});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "video/mp4";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
