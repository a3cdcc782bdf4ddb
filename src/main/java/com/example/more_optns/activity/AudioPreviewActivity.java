/*
 * Plays the audio file named by the intent extra "filepath" on a loop and draws its live waveform.
 * onResume builds a MediaPlayer and a Visualizer attached to the player's audio session. The
 * Visualizer's listener hands each waveform capture to the VisualizerView and asks it to redraw.
 * onPause releases both, so each resume starts again with a fresh player from the beginning. Back,
 * from either the screen's button or the system key, opens Main_Layout and closes this task's
 * activities instead of returning to the previous screen.
 */
package com.example.more_optns.activity;

import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.audiofx.Visualizer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.cutter.Main_Layout;
import com.example.more_optns.views.VisualizerView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.vstudio99.my.video.editor.cutter.converter.R;

public class AudioPreviewActivity extends AppCompatActivity {

    /**
     * Created in onResume and reset to null in onPause; null means there is no live player or
     * visualizer to release.
     */
    private MediaPlayer mediaPlayer;
    VisualizerView visualizerView;
    Visualizer visualizer;

    private void onBackClicked(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        Intent i = new Intent(AudioPreviewActivity.this, Main_Layout.class);
        startActivity(i);
        // finishAffinity finishes this activity and the ones below it in the task that share its
        // affinity, so back from Main_Layout cannot return here.
        finishAffinity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_preview);


        ((ImageView) findViewById(R.id.btn_back_id)).setOnClickListener(view -> onBackClicked(view));

        AdView adView = (AdView) findViewById(R.id.adView);
        final AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        // The banner becomes visible only after an ad loads, and a fresh ad is requested each time
        // one is closed.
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
        visualizerView = (VisualizerView) findViewById(R.id.visualizerView);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mediaPlayer != null) {
            // The visualizer is released before the player whose session it reads; it is guarded
            // only by the mediaPlayer check because onResume creates both together.
            visualizer.release();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Getting the file path passed with the intent
        Intent intent = getIntent();
        // The extra is read on every resume, so coming back from the background replays the same
        // file from the start.
        String filePath = intent.getStringExtra("filepath");

        // Displaying the instruction text
        ((TextView) findViewById(R.id.tvInstruction)).setText("Audio stored at path " + filePath);

        mediaPlayer = MediaPlayer.create(this, Uri.parse(filePath));

        visualizer = new Visualizer(mediaPlayer.getAudioSessionId());
        // Index 1 of getCaptureSizeRange is the largest supported size, so each waveform array
        // holds as many samples as the device allows.
        visualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[1]);
        // Captures at half the maximum rate, waveform only (true) and no FFT (false); each byte
        // array is stored on the view as is, and invalidate makes the view redraw from it.
        visualizer.setDataCaptureListener(new Visualizer.OnDataCaptureListener() {
            @Override
            public void onWaveFormDataCapture(Visualizer visualizer, byte[] bytes, int samplingRateInMilliHertz) {
                VisualizerView view = visualizerView;
                view.bytes = bytes;
                view.invalidate();
            }

            @Override
            public void onFftDataCapture(Visualizer visualizer, byte[] bytes, int samplingRateInMilliHertz) {

            }
        }, Visualizer.getMaxCaptureRate() / 2, true, false);

        visualizer.setEnabled(true);

        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                // Stops waveform capture when playback completes; the player itself stays
                // allocated until onPause.
                visualizer.setEnabled(false);
            }
        });

        mediaPlayer.start();
        // Looping keeps the file repeating until onPause releases the player.
        mediaPlayer.setLooping(true);
    }
}
