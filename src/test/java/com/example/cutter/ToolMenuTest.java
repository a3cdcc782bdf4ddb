/*
 * Checks the tool menu grid, which has one tile per editing tool. Each tile must be labelled with
 * the menu's own title at that position and must open its tool screen when tapped. The tools array
 * lists the expected screens in tile order, so adding or moving a tile means editing the array to
 * match.
 */
package com.example.cutter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.GridView;
import android.widget.TextView;

import com.example.more_optns.activity.Compress_Activity;
import com.example.more_optns.activity.Cut_Activity;
import com.example.more_optns.activity.Extract_Images_Activity;
import com.example.more_optns.activity.Fade_Activity;
import com.example.more_optns.activity.Fast_Video_Activity;
import com.example.more_optns.activity.Mp3_Converter_Activity;
import com.example.more_optns.activity.Reverse_Activity;
import com.example.more_optns.activity.Rotate_Activity;
import com.example.more_optns.activity.Slow_Motion_Activity;
import com.vstudio99.my.video.editor.cutter.converter.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ToolMenuTest {

    @Test
    public void eachTileOpensItsTool() {
        // Order must match the grid's positions, from Cut_Activity at 0 to Slow_Motion_Activity at
        // 8.
        Class<?>[] tools = {Cut_Activity.class, Compress_Activity.class, Rotate_Activity.class,
                Extract_Images_Activity.class, Fast_Video_Activity.class, Mp3_Converter_Activity.class,
                Reverse_Activity.class, Fade_Activity.class, Slow_Motion_Activity.class};
        Main2Activity menu = Robolectric.buildActivity(Main2Activity.class).setup().get();
        // Drains work the menu posts during setup before the grid is read.
        shadowOf(Looper.getMainLooper()).idle();
        GridView grid = menu.findViewById(R.id.grid_list);
        assertEquals(tools.length, grid.getAdapter().getCount());
        for (int position = 0; position < tools.length; position++) {
            TextView label = grid.getAdapter().getView(position, null, grid).findViewById(R.id.textview);
            // Labels are compared with the activity's menuTitles field, so the test checks the
            // binding rather than fixed strings.
            assertEquals(menu.menuTitles[position], label.getText().toString());
            // performItemClick returns true only when an item click listener is set.
            assertTrue(grid.performItemClick(null, position, 0));
            // The tap's start may be posted, so the looper is drained before the started intent is
            // read.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(tools[position].getName(),
                    shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
