/*
 * Lets the user trim the video whose path arrives in the EXTRA_VIDEO_PATH extra, using the
 * K4LVideoTrimmer view, and writes the result under an "All Video Converter" folder on external
 * storage. The trimmer calls back into this activity. onTrimStarted shows a blocking progress
 * dialog, and onVideoTrimmed and onError dismiss it. On success the saved list and then a video
 * viewer are opened before this activity finishes.
 */
package com.example.cutter;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.example.mylibrary.videotrimmer.K4LVideoTrimmer;
import com.example.mylibrary.videotrimmer.interfaces.OnK4LVideoListener;
import com.example.mylibrary.videotrimmer.interfaces.OnTrimVideoListener;
import com.vstudio99.my.video.editor.cutter.converter.R;

import java.io.File;

public class TrimmerActivity extends AppCompatActivity implements OnTrimVideoListener, OnK4LVideoListener {

    private K4LVideoTrimmer videoTrimmer;
    private ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trimmer);

        Intent extraIntent = getIntent();
        String path = "";

        if (extraIntent != null) {
            // Without an intent, the path stays empty.
            path = extraIntent.getStringExtra("EXTRA_VIDEO_PATH");
        }

        progressDialog = new ProgressDialog(this);
        // Shown when a trim starts and cannot be dismissed by the user. Both trim outcomes, success
        // and error, dismiss it.
        progressDialog.setCancelable(false);
        progressDialog.setMessage( getString(R.string.trimming_progress) );


        videoTrimmer = ((K4LVideoTrimmer) findViewById(R.id.timeLine));
        // All trimmer setup is skipped if the layout has no view with this id.
        if (videoTrimmer != null) {
            videoTrimmer.setMaxDuration(300);
            videoTrimmer.setOnTrimVideoListener(this);
            videoTrimmer.setOnK4LVideoListener(this);
            // The trailing separator makes this a folder path for the trimmer's output.
            videoTrimmer.setDestinationPath(Environment.getExternalStorageDirectory() + File.separator + "All Video Converter" + File.separator);
            videoTrimmer.setVideoURI(Uri.parse(path));
        }

    }

    @Override
    public final void onTrimStarted() {
        progressDialog.show();
    }

    @Override
    public final void onVideoTrimmed(final Uri uri) {
        progressDialog.dismiss();
        // runOnUiThread puts the toast on the main thread whichever thread the trimmer calls back
        // from.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(TrimmerActivity.this, "Succeed", Toast.LENGTH_LONG).show();
            }
        });

        // Download_Activity is started before the viewer, so it sits beneath the viewer. Once
        // finish has removed this screen, it is where the user returns.
        Intent mediaStoreUpdateIntent = new Intent(TrimmerActivity.this, Download_Activity.class);
        startActivity(mediaStoreUpdateIntent);



        // As the lists do, the VM policy is reset so that the file:// uri can be sent.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);

        intent.setDataAndType(uri, "video/mp4");
        startActivity(intent);

        finish();
    }

    @Override
    public final void onError(final String message) {
        progressDialog.dismiss();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(TrimmerActivity.this, message, Toast.LENGTH_SHORT).show();

            }
        });
    }

    @Override
    public final void onVideoPrepared() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

            }
        });
    }
}
