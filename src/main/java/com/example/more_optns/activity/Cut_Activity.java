/*
 * Entry screen for cutting: the upload button makes sure read access to external storage is
 * granted, then opens a chooser for openable videos. The picked video's file path is handed to
 * TrimmerActivity. Permission requests and the chooser both use request code 1, but their answers
 * come back through separate callbacks. The ad banner follows the same load-then-show pattern as
 * the other screens.
 */
package com.example.more_optns.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.cutter.TrimmerActivity;
import com.example.mylibrary.videotrimmer.utils.FileUtils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.vstudio99.my.video.editor.cutter.converter.R;

import java.text.DecimalFormat;

public class Cut_Activity extends AppCompatActivity {

    private static final DecimalFormat decimalFormat = new DecimalFormat("#.##");
    private TextView sizeText;
    private TextView nameText;
    private TextView durationText;

    private void onBackClicked(View view) {
        onBackPressed();
    }

    /**
     * Checks the permission again even when called from the upload button; if read access is
     * missing, it requests it and returns without opening the chooser.
     */
    private void openVideoPicker() {
        boolean hasPermission = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (android.support.v4.app.ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // Permission is not granted
                hasPermission = false;
                Log.e("Permission error", "You have asked for permission");
                android.support.v4.app.ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                        1);
            } else {
                // Permission has already been granted
                hasPermission = true;
                Log.e("Permission error", "You have permission");
            }
        } else {
            hasPermission = true;
            Log.e("Permission error", "You already have the permission");
        }
        if (hasPermission) {
            Intent intent = new Intent();
            // setTypeAndNormalize lowercases the MIME type before setting it, and
            // CATEGORY_OPENABLE limits the choices to content that can be opened as a stream.
            intent.setTypeAndNormalize("video/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            startActivityForResult(Intent.createChooser(intent, getString(R.string.label_select_video)), 1);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles only RESULT_OK for request code 1, so a cancelled pick does nothing.
        if (resultCode == RESULT_OK && requestCode == 1) {

            final Uri uri = data.getData();
            if (uri != null) {
                Intent intent = new Intent(this, TrimmerActivity.class);
                // The content URI is converted to a filesystem path first, so TrimmerActivity
                // receives a path string under "EXTRA_VIDEO_PATH" rather than a URI.
                intent.putExtra("EXTRA_VIDEO_PATH", FileUtils.getPath(this, uri));
                startActivity(intent);
            } else {
                // Tells the user when the chooser returned a result without a URI.
                Toast.makeText(Cut_Activity.this, R.string.toast_cannot_retrieve_selected_video, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onBackPressed() {


        // Back keeps the default behaviour and returns to the previous screen, unlike
        // AudioPreviewActivity, which jumps to Main_Layout.
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cut_);


        ((ImageView) findViewById(R.id.btn_back_id)).setOnClickListener(view -> onBackClicked(view));

        AdView adView = (AdView) findViewById(R.id.adView);
        final AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {

                adView.setVisibility(View.VISIBLE);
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


        sizeText = findViewById(R.id.size);
        nameText = findViewById(R.id.video_name);
        durationText = findViewById(R.id.video_duration);
        TextView uploadButton = findViewById(R.id.uploadVideo);

        // findViewById returns null when the layout lacks the view, so the listener is attached
        // only if the button exists.
        if (uploadButton != null) {
            uploadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // From Android M on, read access is requested under code 1 when missing, and
                    // the picker opens only when access is already granted; older versions open it
                    // directly.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (android.support.v4.app.ActivityCompat.checkSelfPermission(Cut_Activity.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            // Permission is not granted

                            android.support.v4.app.ActivityCompat.requestPermissions(Cut_Activity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                                    1);
                        } else {

                            openVideoPicker();
                        }
                    } else {
                        openVideoPicker();
                    }
                }
            });
        }


    }
}
