package com.example.more_optns.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.e;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.cutter.Main_Layout;
import com.example.more_optns.adapter.ImageAdapter;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.a_2;
import com.google.android.gms.ads.c_2;
import com.vstudio99.my.video.editor.cutter.converter.R;

import java.io.File;
import java.util.ArrayList;

/**
 * Shows every file in the folder passed as the "filepath" extra as a grid of absolute paths.
 */
public class PreviewImageActivity extends e {
    private void onBackClicked(View view) {
        onBackPressed();
    }

    /**
     * Back never returns to the previous screen. It starts Main_Layout and finishes this activity
     * along with those below it sharing its affinity. The header back button goes through the same
     * path.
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

        AdView mAdView1 = findViewById(R.id.adView);
        final c_2 adRequest = new c_2.a().a();
        mAdView1.a(adRequest);
        mAdView1.setAdListener(new a_2(){
            @Override
            public void a() {
                int visibility = mAdView1.getVisibility();
                if (visibility != 0) {
                    mAdView1.setVisibility(0);
                }

            }

            @Override
            public void a(int i) {

            }

            @Override
            public void b() {

            }

            @Override
            public void c() {

            }

            @Override
            public void d() {
                mAdView1.a(adRequest);
            }
        });

        TextView tvinstruction=findViewById(R.id.tvInstruction);

        RecyclerView recyclerView;
        GridLayoutManager layoutManager;
        layoutManager=new GridLayoutManager();

        recyclerView=findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);

        // The same path is shown in the instruction text.
        String path = getIntent().getStringExtra("filepath");

        ArrayList<String> images = new ArrayList<String>();
        File targetDirector = new File(path);
        tvinstruction.setText("Images stored at path "+path);

        File[] allFiles = targetDirector.listFiles();

        // Every entry is added unfiltered, subfolders included, in the order listFiles returns,
        // and that order is not guaranteed.
        for (File file: allFiles ) {
            images.add(file.getAbsolutePath());
        }

     ImageAdapter adapter = new ImageAdapter(images);

        recyclerView.setAdapter(adapter);
    }

    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == 16908332) {
            finish();
        }
        return super.onOptionsItemSelected(menuItem);
    }
}
