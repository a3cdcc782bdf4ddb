/*
 * Shows a grid of nine editing tools and opens the matching tool screen when one is tapped,
 * calling show on an AdManager after each launch. The titles and icons are parallel arrays handed
 * together to CategoryAdapter. The click handler maps grid positions 0 to 8 to activities in that
 * same order, so adding, removing or reordering a tool means changing all three in step. A banner
 * ad is loaded once and reloaded whenever it is closed.
 */
package com.example.cutter;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.example.more_optns.activity.Compress_Activity;
import com.example.more_optns.activity.Cut_Activity;
import com.example.more_optns.activity.Extract_Images_Activity;
import com.example.more_optns.activity.Fade_Activity;
import com.example.more_optns.activity.Fast_Video_Activity;
import com.example.more_optns.activity.Mp3_Converter_Activity;
import com.example.more_optns.activity.Reverse_Activity;
import com.example.more_optns.activity.Rotate_Activity;
import com.example.more_optns.activity.Slow_Motion_Activity;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.vstudio99.my.video.editor.cutter.converter.R;

public class Main2Activity extends AppCompatActivity {
    /**
     * Built in onCreate before the grid listener can fire, so the listener uses it without a null
     * check.
     */
    private AdManager adManager;
    /**
     * Index i of menuTitles goes with index i of menuIcons; both hold nine entries and must keep
     * the same length and order as the position branches below.
     */
    String[] menuTitles = { "Cut Video", "Compress", "Rotate", "Extract Images", "Speed Up" ,"Mp3 Converter" ,"Reverse", "Fade In-Out", "Slow Motion"};
    int[] menuIcons = {R.drawable.icon_cutvideo, R.drawable.icon_compress, R.drawable.icon_rotate,
            R.drawable.icon_extract, R.drawable.icon_speed, R.drawable.icon_mp3,
            R.drawable.icon_reverse, R.drawable.icon_fade, R.drawable.icon_slowmotion};

    private void onBackClicked(View view) {
        onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main2);
        ImageView backButton = (ImageView)findViewById(R.id.btn_back_id);
        // The back button goes through onBackPressed, which this activity does not override, so
        // the default back behaviour applies.
        backButton.setOnClickListener((v) -> onBackClicked(v));

// Banner Ad Start

        final AdView adView = (AdView) findViewById(R.id.adView);
        adManager = new AdManager(Main2Activity.this);

        // The same request is reused when the banner is reloaded after it closes.
        final AdRequest adRequest = new AdRequest.Builder()
                .build();
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {
            @Override
            public final void onAdLoaded() {
                // The banner is shown only after an ad has loaded.
                adView.setVisibility(View.VISIBLE);
            }

            @Override
            public final void onAdFailedToLoad(int errorCode) {
            }

            @Override
            public final void b() {
            }

            @Override
            public final void c() {
            }

            @Override
            public final void onAdClosed() {
                adView.loadAd(adRequest);
            }
        });


// Banner Ad End

        GridView gridView = (GridView) findViewById(R.id.grid_list);
        CategoryAdapter gridAdapter = new CategoryAdapter(this, menuTitles, menuIcons);
        gridView.setAdapter(gridAdapter);
        // Each position is matched against the order of menuTitles: 0 is Cut Video, 3 is Extract
        // Images, 8 is Slow Motion, and so on. A position with no branch does nothing.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    Intent intent = new Intent(Main2Activity.this,
                            Cut_Activity.class);
                    // Each branch starts its tool screen first and then calls adManager.show, in
                    // that order.
                    startActivity(intent);
                    adManager.show();
                } else if (position == 1) {
                    Intent intent = new Intent(Main2Activity.this,
                            Compress_Activity.class);
                    startActivity(intent);
                    adManager.show();
                } else if (position == 2) {
                    Intent intent = new Intent(Main2Activity.this,
                            Rotate_Activity.class);
                    startActivity(intent);
                    adManager.show();
                }
                else if (position == 3) {
                    Intent intent = new Intent(Main2Activity.this,
                            Extract_Images_Activity.class);
                    startActivity(intent);
                    adManager.show();
                }
                else if (position == 4) {
                    Intent intent = new Intent(Main2Activity.this,
                            Fast_Video_Activity.class);
                    startActivity(intent);
                    adManager.show();
                }
                else if (position == 5) {
                    Intent intent = new Intent(Main2Activity.this,
                            Mp3_Converter_Activity.class);
                    startActivity(intent);
                    adManager.show();
                }
                else if (position == 6) {
                    Intent intent = new Intent(Main2Activity.this,
                            Reverse_Activity.class);
                    startActivity(intent);
                    adManager.show();
                }
                else if (position == 7) {
                    Intent intent = new Intent(Main2Activity.this,
                            Fade_Activity.class);
                    startActivity(intent);
                    adManager.show();
                }
                else if (position == 8) {
                    Intent intent = new Intent(Main2Activity.this,
                            Slow_Motion_Activity.class);
                    startActivity(intent);
                    adManager.show();
                }
            }
        });
    }
}
