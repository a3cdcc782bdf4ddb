/*
 * Drives the cutting flow in Robolectric with a real ffmpeg. One test picks a copied video through
 * Cut_Activity and checks the path handed to TrimmerActivity. It then prepares the player, saves
 * the 1 to 3 s range, and checks the intents started afterwards and the length of the written
 * file. The other saves from a path that does not exist and expects ffmpeg's error as a toast,
 * with the trimmer left open.
 */
package com.example.cutter;

import static com.example.TestSupport.answerPicker;
import static com.example.TestSupport.click;
import static com.example.TestSupport.copyVideo;
import static com.example.TestSupport.durationMillis;
import static com.example.TestSupport.grant;
import static com.example.TestSupport.prepare;
import static com.example.TestSupport.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Environment;
import android.widget.VideoView;

import com.example.more_optns.activity.Cut_Activity;
import com.vstudio99.my.video.editor.cutter.converter.R;

import org.florescu.android.rangeseekbar.RangeSeekBar;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class CutTest {

    @Test
    public void pickedVideoIsTrimmedToTheChosenRange() throws Exception {
        grant(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The copy sits under external storage, so the "_data" path that the test provider reports
        // is a real file that ffmpeg can read.
        File picked = copyVideo(new File(Environment.getExternalStorageDirectory(), "DCIM"), "holiday.mp4");
        Cut_Activity cut = Robolectric.buildActivity(Cut_Activity.class).setup().get();
        click(cut, R.id.uploadVideo);
        answerPicker(cut, picked);
        Intent trim = shadowOf(cut).getNextStartedActivity();
        assertEquals(TrimmerActivity.class.getName(), trim.getComponent().getClassName());
        assertEquals(picked.getPath(), trim.getStringExtra("EXTRA_VIDEO_PATH"));

        TrimmerActivity trimmer = Robolectric.buildActivity(TrimmerActivity.class, trim).setup().get();
        VideoView videoView = trimmer.findViewById(R.id.videoView);
        assertEquals(picked.getPath(), shadowOf(videoView).getVideoURIString());
        // Robolectric's VideoView never prepares by itself, so the test calls its prepared
        // listener with a player it has prepared on the same file.
        prepare(videoView, picked);
        RangeSeekBar<Integer> range = trimmer.findViewById(R.id.rangeSeekBar);
        // The whole 6 s test video is selected at first.
        assertEquals(6, (int) range.getSelectedMaxValue());
        range.setSelectedMinValue(1);
        range.setSelectedMaxValue(3);
        click(trimmer, R.id.btSave);
        // Saving finishes asynchronously, so the main looper is pumped until the trimmer has
        // started some activity.
        runUntil(() -> shadowOf(trimmer).peekNextStartedActivity() != null);

        // The viewer starts last, over the video list.
        Intent view = shadowOf(trimmer).getNextStartedActivity();
        File trimmed = new File(view.getData().getPath());
        try {
            assertEquals(Download_Activity.class.getName(),
                    shadowOf(trimmer).getNextStartedActivity().getComponent().getClassName());
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals("video/mp4", view.getType());
            assertEquals(new File(Environment.getExternalStorageDirectory(), "All Video Converter"), trimmed.getParentFile());
            // The range 1 to 3 gives a 2 s cut, so about 2000 ms, with 200 ms allowed for where
            // ffmpeg can cut.
            assertEquals(2000, durationMillis(trimmed), 200);
            assertTrue(trimmer.isFinishing());
        } finally {
            // The output is deleted even when an assertion fails, so the shared folder does not
            // fill with files from earlier runs.
            trimmed.delete();
        }
    }

    @Test
    public void failedTrimShowsFfmpegsMessageAndStays() throws Exception {
        // No permissions are granted and the video is never prepared; save is pressed at once on a
        // source that is missing.
        Intent trim = new Intent().putExtra("EXTRA_VIDEO_PATH", "/nonexistent/holiday.mp4");
        TrimmerActivity trimmer = Robolectric.buildActivity(TrimmerActivity.class, trim).setup().get();
        click(trimmer, R.id.btSave);
        runUntil(() -> ShadowToast.getLatestToast() != null);
        // The toast carries ffmpeg's own error text for the missing input.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("No such file or directory"));
        assertFalse(trimmer.isFinishing());
    }
}
