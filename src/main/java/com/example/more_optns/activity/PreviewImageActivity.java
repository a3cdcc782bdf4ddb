/*
 * Lists every entry of the directory named by the "filepath" extra and shows their absolute paths
 * in a three-column grid through GalleryAdapter, with the path shown above it and an ad banner.
 * Back goes to Main_Layout and finishes this activity together with the others below it in its
 * task affinity.
 */
package com.example.more_optns.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.cutter.Main_Layout;
import com.example.more_optns.gallery.GalleryAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.vstudio99.my.video.editor.cutter.converter.R;

import java.io.File;
import java.util.ArrayList;

public class PreviewImageActivity extends AppCompatActivity {
    private void onBackClicked(View view) {
        onBackPressed();
    }

    /**
     * Instead of returning to the previous screen, starts Main_Layout and calls finishAffinity,
     * which also finishes the activities below this one with the same affinity.
     */
    @Override
    public void onBackPressed() {
        startActivity(new Intent(this, Main_Layout.class));
        finishAffinity();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_gallery);
        ((ImageView) findViewById(R.id.btn_back_id)).setOnClickListener(this::onBackClicked);

        AdView adView = findViewById(R.id.adView);
        final AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        // Makes the banner visible once an ad loads, and requests a new ad after one is closed.
        adView.setAdListener(new AdListener(){
            @Override
            public void onAdLoaded() {
                int visibility = adView.getVisibility();
                if (visibility != View.VISIBLE) {
                    adView.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void onAdFailedToLoad(int i) {

            }

            @Override
            public void b() {

            }

            @Override
            public void c() {

            }

            @Override
            public void onAdClosed() {
                adView.loadAd(adRequest);
            }
        });

        TextView tvinstruction=findViewById(R.id.tvInstruction);

        RecyclerView recyclerView;
        GridLayoutManager layoutManager;
        // The grid has three columns.
        layoutManager=new GridLayoutManager(this, 3);

        recyclerView=findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);

        // The directory path comes from the "filepath" extra and is also shown in the instruction
        // text.
        String path = getIntent().getStringExtra("filepath");

        ArrayList<String> images = new ArrayList<String>();
        File targetDirector = new File(path);
        tvinstruction.setText("Images stored at path "+path);

        File[] allFiles = targetDirector.listFiles();

        // Every entry is added with no filter by type, in the order listFiles returns them.
        for (File file: allFiles ) {
            images.add(file.getAbsolutePath());
        }

     GalleryAdapter adapter = new GalleryAdapter(images);

        recyclerView.setAdapter(adapter);
    }

    /**
     * The home item finishes the activity directly, without the redirect in onBackPressed, and the
     * superclass is still called afterwards.
     */
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(menuItem);
    }
}
