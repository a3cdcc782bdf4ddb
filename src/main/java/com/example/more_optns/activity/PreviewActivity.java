/*
 * Everything is set up in onCreate. The back image and the system back key both go through
 * onBackPressed, which opens Main_Layout and clears the task below. A banner ad is requested and
 * shown once it loads, and requested again when it closes. The path from the intent is written
 * into the instruction text and handed to the VideoView, which starts at once.
 */
package com.example.more_optns.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.example.cutter.Main_Layout;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.vstudio99.my.video.editor.cutter.converter.R;

/**
 * Plays the video named by the "filepath" extra and shows where it is stored.
 */
public class PreviewActivity extends AppCompatActivity {

    /**
     * The back image's click handler forwards to onBackPressed, so the button and the back key
     * leave the screen the same way.
     */
    private void onBackClicked(View view) {
        onBackPressed();
    }

    /**
     * Like the other previews, back starts Main_Layout and finishes every activity below this one
     * in the task.
     */
    @Override
    public void onBackPressed() {
        startActivity(new Intent(this, Main_Layout.class));
        finishAffinity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview);
        ((ImageView) findViewById(R.id.btn_back_id)).setOnClickListener(this::onBackClicked);

        AdView adView = findViewById(R.id.adView);
        // This request is built once and used again for the reload in onAdClosed.
        final AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // The banner is only made visible here, so it keeps the layout's own visibility
                // until an ad has actually loaded.
                adView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdClosed() {
                adView.loadAd(adRequest);
            }
        });

        // The path is used as given, both for the label and, parsed as a Uri, for playback.
        String path = getIntent().getStringExtra("filepath");
        ((TextView) findViewById(R.id.tvInstruction)).setText("Video stored at path " + path);

        VideoView videoView = findViewById(R.id.videoView);
        videoView.setVideoURI(Uri.parse(path));
        videoView.start();
    }
}
