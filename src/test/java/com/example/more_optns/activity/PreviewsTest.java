/*
 * Opens the three result preview screens with a "filepath" extra, as the tool screens start them,
 * and checks what each shows. Each screen shows instruction text naming the path, plus a playing
 * video, a looping audio with a drawn waveform, or a grid of the folder's images. The audio test
 * swaps in a Visualizer shadow that reports device capture sizes and feeds it a fixed waveform. It
 * then renders the visualizer view into a bitmap with native graphics to find where the line was
 * drawn.
 */
package com.example.more_optns.activity;

import static com.example.TestSupport.copyVideo;
import static com.example.TestSupport.image;
import static com.example.TestSupport.registerMedia;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.audiofx.Visualizer;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import com.example.cutter.Main_Layout;
import com.vstudio99.my.video.editor.cutter.converter.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVisualizer;
import org.robolectric.shadow.api.Shadow;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.IntStream;

@RunWith(RobolectricTestRunner.class)
public class PreviewsTest {

    private static File results() {
        // Video results are kept in this folder.
        return new File(Environment.getExternalStorageDirectory(), "All Video Converter");
    }

    private static String instruction(android.app.Activity activity) {
        return ((TextView) activity.findViewById(R.id.tvInstruction)).getText().toString();
    }

    @Test
    public void previewPlaysItsVideoAndBackGoesHome() throws Exception {
        File video = copyVideo(results(), "fade_video.mp4");
        // The preview reads its path from the "filepath" extra; for images the path is the folder,
        // not a file.
        Intent intent = new Intent().putExtra("filepath", video.getPath());
        PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class, intent).setup().get();
        assertEquals("Video stored at path " + video.getPath(), instruction(preview));
        VideoView videoView = preview.findViewById(R.id.videoView);
        // The path string goes to the VideoView as it is, not as a file Uri.
        assertEquals(video.getPath(), shadowOf(videoView).getVideoURIString());
        assertTrue(videoView.isPlaying());

        preview.findViewById(R.id.btn_back_id).performClick();
        assertEquals(Main_Layout.class.getName(),
                shadowOf(preview).getNextStartedActivity().getComponent().getClassName());
        assertTrue(preview.isFinishing());
    }

    /** The rows of the column where the bitmap shows more than the view's background. */
    private static int[] lineRows(Bitmap bitmap, int x) {
        // Scans one pixel column from top to bottom and keeps each y whose colour differs from the
        // background, so the result is ascending and empty where nothing was drawn.
        return IntStream.range(0, bitmap.getHeight())
                .filter(y -> bitmap.getPixel(x, y) != Color.parseColor("#263238")).toArray();
    }

    /** The device's capture sizes, which Robolectric's Visualizer leaves out. */
    @Implements(Visualizer.class)
    public static class DeviceVisualizer extends ShadowVisualizer {
        @Implementation
        protected static int[] getCaptureSizeRange() {
            // Index 0 is the smallest and index 1 the largest capture size, in the form
            // Visualizer.getCaptureSizeRange returns them.
            return new int[]{128, 1024};
        }
    }

    /**
     * NATIVE graphics makes view.draw write real pixels into the bitmap that lineRows reads.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(shadows = DeviceVisualizer.class)
    public void audioPreviewPlaysItsFileAndDrawsItsWaveform() throws Exception {
        File audio = copyVideo(new File(Environment.getExternalStorageDirectory(), "Mp3 Converter"),
                "extracted_audio.mp3");
        registerMedia(audio);
        List<MediaPlayer> players = new ArrayList<>();
        // Collects every MediaPlayer created from here on, so the preview's player can be checked
        // without reaching into the activity.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        Intent intent = new Intent().putExtra("filepath", audio.getPath());
        AudioPreviewActivity preview = Robolectric.buildActivity(AudioPreviewActivity.class, intent)
                .setup().get();
        assertEquals("Audio stored at path " + audio.getPath(), instruction(preview));
        // The preview's player is the first one created, and it must be started and set to loop.
        assertTrue(players.get(0).isPlaying());
        assertTrue(players.get(0).isLooping());

        // A full-scale square wave: loud at first (drawn low), then quiet (drawn high).
        ShadowVisualizer visualizer = Shadow.extract(preview.visualizer);
        visualizer.setSource(new ShadowVisualizer.VisualizerSource() {
            @Override
            public int getWaveForm(byte[] waveform) {
                // The first half of the buffer is (byte) 255, which is -1 as a signed byte, and
                // the second half is 1.
                for (int i = 0; i < waveform.length; i++) {
                    waveform[i] = (byte) (i < waveform.length / 2 ? 255 : 1);
                }
                // 0 is Visualizer.SUCCESS, telling the shadow the capture worked.
                return 0;
            }
        });
        // Delivers the waveform to the listener the preview registered, which passes the bytes on
        // to its view.
        visualizer.triggerDataCapture();
        View view = preview.visualizerView;
        // The view must hold the capture itself: its first byte is the first sample set above.
        assertEquals((byte) 255, preview.visualizerView.bytes[0]);

        // The bitmap takes the view's laid-out size, so the view must already have been measured
        // and laid out by setup.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // A quarter of the width falls in the first, loud half of the wave, and three quarters
        // falls in the quiet half.
        int[] loud = lineRows(bitmap, view.getWidth() / 4);
        int[] quiet = lineRows(bitmap, view.getWidth() * 3 / 4);
        // Loud samples: the first drawn row is in the bottom tenth, e.g. below row 90 of a
        // 100-pixel view.
        assertTrue(loud.length > 0 && loud[0] > view.getHeight() * 9 / 10);
        // Quiet samples: the last drawn row is in the top tenth, e.g. above row 10 of a 100-pixel
        // view.
        assertTrue(quiet.length > 0 && quiet[quiet.length - 1] < view.getHeight() / 10);
    }

    @Test
    public void imagePreviewShowsEveryFileOfItsFolder() {
        File folder = new File(Environment.getExternalStorageDirectory(), "Extracted Images");
        image(folder, "extract_picture001.jpg");
        image(folder, "extract_picture002.jpg");
        Intent intent = new Intent().putExtra("filepath", folder.getPath());
        PreviewImageActivity preview = Robolectric.buildActivity(PreviewImageActivity.class, intent)
                .setup().get();
        assertEquals("Images stored at path " + folder.getPath(), instruction(preview));
        RecyclerView grid = preview.findViewById(R.id.recycler_view);
        // One grid item per file in the folder, two here.
        assertEquals(2, grid.getAdapter().getItemCount());
    }
}
