/*
 * Lets the user pick a video, preview it with playback looping between the two handles of a range
 * seek bar, and see its name, size and duration. It then extracts the audio track to an MP3 with
 * FFmpeg in an "Mp3 Converter" folder on external storage and opens AudioPreviewActivity on the
 * result. The upload button leads through a storage permission check (request code 100) to the
 * picker, and onActivityResult fills in the details and installs the prepared listener that sets
 * up the seek bar and the loop runnable. The extract button leads through an audio permission
 * check (request code 200) to startExtraction, whose callbacks drive the shared progress dialog.
 * The handler and loopRunnable are shared by the prepared listener and onDestroy, and
 * savedPosition by onPause and onResume.
 */
package com.example.more_optns.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.OpenableColumns;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.example.mylibrary.videotrimmer.utils.FileUtils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.vstudio99.my.video.editor.cutter.converter.R;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.florescu.android.rangeseekbar.RangeSeekBar;

public class Mp3_Converter_Activity extends AppCompatActivity {
    private static final DecimalFormat decimalFormat = new DecimalFormat("#.##");
    private TextView uploadVideoButton;
    private TextView extractAudioButton;
    private RangeSeekBar rangeSeekBar;
    private VideoView videoView;
    private TextView leftTimeText;
    private TextView rightTimeText;
    private TextView durationText;
    private TextView sizeText;
    private TextView videoNameText;
    private ImageView playButton;
    private Runnable loopRunnable;
    private final Handler handler = new Handler();
    /**
     * Length of the current video in whole seconds, truncated from milliseconds; it is the upper
     * bound of the seek bar range.
     */
    private int durationSeconds;
    private Uri videoUri;
    /**
     * Playback position in milliseconds, stored by onPause and restored by onResume; it starts at
     * 0.
     */
    private int savedPosition;
    private com.github.hiteshsondhi88.libffmpeg.FFmpeg ffmpeg;
    RelativeLayout rootLayout;
    ProgressDialog progressDialog;
    /**
     * Absolute path of the MP3 being written, set by startExtraction and read by onSuccess to pass
     * on as the "filepath" extra.
     */
    String outputPath;
    private Context context;
    private int unusedCount = 0;

    private void onBackClicked(View view) {
        onBackPressed();
    }

    /**
     * Splits a second count into hours, minutes and seconds, each zero-padded to two digits. For
     * example, 3725 gives 1 hour and a remainder of 125, which is 2 minutes and 5 seconds, so
     * "01:02:05". %02d is only a minimum width, so 100 hours or more prints three digits.
     */
    static String formatTime(int seconds) {
        int hours = seconds / 3600;
        int rest = seconds % 3600;
        return String.format("%02d", hours) + ":" + String.format("%02d", rest / 60) + ":" + String.format("%02d", rest % 60);
    }

    /**
     * Converts the whole picked video to MP3. The command has no start or end time, so the
     * selected seek bar range only affects the preview. It writes into the folder that onCreate
     * creates.
     */
    private void startExtraction() {
        File dir = new File(Environment.getExternalStorageDirectory() + File.separator + "Mp3 Converter");
        String sourcePath = FileUtils.getPath(this, this.videoUri);
        // If extracted_audio.mp3 and extracted_audio1.mp3 already exist, the loop below settles on
        // extracted_audio2.mp3.
        File output = new File(dir, "extracted_audio" + ".mp3");
        // Picks the first output name that does not exist yet
        for (int count = 1; output.exists(); count++) {
            output = new File(dir, "extracted_audio" + count + ".mp3");
        }
        Log.d("Show", "startTrim: src: " + sourcePath);
        Log.d("Show", "startTrim: dest: " + output.getAbsolutePath());
        this.outputPath = output.getAbsolutePath();
        // -y overwrites the output, -vn drops the video stream, and the audio is re-encoded at
        // 44100 Hz, in two channels and at 256 kbit/s, in mp3 format.
        String[] command = new String[]{"-y", "-i", sourcePath, "-vn", "-ar", "44100", "-ac", "2", "-b:a", "256k", "-f", "mp3", outputPath};
        try {
            ffmpeg.execute(command, new com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler() {
                // Each progress line swaps the "Processing..." text set in onStart for a longer
                // wait message.
                public final void onProgress(String str) {
                    Log.d("Show", "Started command : ffmpeg " + command);
                    progressDialog.setMessage("This may take time please wait:\n Extracting Mp3 Audio");
                    Log.d("Show", "progress : " + str);
                }

                // Only shows a toast. onFinish still runs afterwards and dismisses the dialog.
                public final void onFailure(String str) {
                    Log.d("Show", "FAILED with output : " + str);
                    Toast.makeText(Mp3_Converter_Activity.this, "Oops! Try Again", Toast.LENGTH_LONG).show();
                }

                public final void onFinish() {
                    Log.d("Show", "Finished command : ffmpeg " + command);
                    progressDialog.dismiss();
                }

                // Shows the dialog built in onCreate. It is not cancelable, so it stays up until
                // onFinish() dismisses it.
                public final void onStart() {
                    Log.d("Show", "Started command : ffmpeg " + command);
                    progressDialog.setMessage("Processing...");
                    progressDialog.show();
                }
                @Override
                public void onSuccess(String s) {
                    Intent intent = new Intent(Mp3_Converter_Activity.this,AudioPreviewActivity.class);
                    intent.putExtra("filepath",outputPath);
                    startActivity(intent);
                }
            });
        } catch (com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException unused) {
        }
    }

    /**
     * Opens a chooser for any video content. Request code 100 is the one onActivityResult acts on.
     */
    private void openVideoPicker() {
        try {
            Intent intent = new Intent();
            intent.setType("video/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(Intent.createChooser(intent, "Select Video"), 100);
        } catch (Exception unused) {
        }
    }

    /**
     * The dialog cannot be dismissed without pressing OK, which closes the activity. It is shown
     * when the FFmpeg binary cannot be loaded.
     */
    final void showUnsupportedDialog() {
        new AlertDialog.Builder(this).setTitle("Not Supported").setMessage("Device Not Supported").setCancelable(false).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public final void onClick(DialogInterface dialogInterface, int i) {
                finish();
            }
        }).create().show();
    }

    /**
     * Acts only on a successful pick with request code 100. It starts playback at once, fills in
     * the name and size from the content resolver, and defers duration and range setup to the
     * prepared listener.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode == RESULT_OK && requestCode == 100) {
            this.videoUri = intent.getData();
            videoView.setVideoURI(this.videoUri);
            videoView.start();
            videoNameText.setVisibility(View.VISIBLE);
            extractAudioButton.setVisibility(View.VISIBLE);
            Uri data = videoUri;
            // The display name comes from the first row of the query; without a cursor, the URI
            // path is shown instead.
            Cursor query = getContentResolver().query(data, null, null, null, null);
            String displayName;
            if (query == null) {
                displayName = data.getPath();
            } else {
                query.moveToFirst();
                displayName = query.getString(query.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                query.close();
            }
            videoNameText.setText(displayName);
            sizeText.setVisibility(View.VISIBLE);
            Uri data2 = videoUri;
            Cursor query2 = getContentResolver().query(data2, null, null, null, null);
            String size;
            // Without a cursor, the file at the URI path gives the size.
            if (query2 == null) {
                size = String.valueOf(new File(data2.getPath()).length());
            } else {
                query2.moveToFirst();
                size = query2.getString(query2.getColumnIndex(OpenableColumns.SIZE));
                query2.close();
            }
            // The size is in bytes, a null one counts as 0, and integer division truncates. For
            // example, 5,242,880 bytes is 5120 KB, which is 1024 or more and is shown as 5 MB.
            long sizeKb = (size == null ? 0 : Long.parseLong(size)) / 1024;
            sizeText.setText("Size:" + String.format("%s %s", sizeKb, "KB"));
            if (sizeKb >= 1024) {
                long sizeMb = sizeKb / 1024;
                sizeText.setText("Size:" + String.format("%s %s", sizeMb, "MB"));
            }
            // The duration is only known once the player is prepared, so the labels, the seek bar
            // and the loop are set up here. This runs again each time a new video is picked.
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                public final void onPrepared(MediaPlayer player) {

                    uploadVideoButton.setVisibility(View.INVISIBLE);
                    // Milliseconds are truncated to seconds. For example, 95,400 ms becomes 95,
                    // shown as "00:01:35".
                    durationSeconds = player.getDuration() / 1000;
                    leftTimeText.setText("00:00:00");
                    durationText.setVisibility(View.VISIBLE);
                    rightTimeText.setText(formatTime(player.getDuration() / 1000));
                    durationText.setText(formatTime(player.getDuration() / 1000));
                    player.setLooping(true);
                    // The range is in whole seconds, and both handles are reset to cover the whole
                    // video.
                    rangeSeekBar.setRangeValues(0, durationSeconds);
                    rangeSeekBar.setSelectedMinValue(0);
                    rangeSeekBar.setSelectedMaxValue(durationSeconds);
                    rangeSeekBar.setEnabled(true);
                    rangeSeekBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener() {
                        // The value argument is in seconds, so it is multiplied by 1000 for
                        // seekTo. Moving a handle restarts playback from that value, and both
                        // labels are updated from the selected values.
                        public final void onRangeSeekBarValuesChanged(RangeSeekBar bar, Object value, Object maxValue) {
                            videoView.seekTo((Integer) value * 1000);
                            leftTimeText.setText(formatTime((Integer) bar.getSelectedMinValue()));
                            rightTimeText.setText(formatTime((Integer) bar.getSelectedMaxValue()));
                        }
                    });
                    // Keeps playback looping inside the selected range
                    handler.removeCallbacks(loopRunnable);
                    // Stored in loopRunnable so run() can post itself again until another video is
                    // prepared or the activity is destroyed. It checks once a second, so playback
                    // can pass the maximum handle by up to a second before jumping back to the
                    // minimum.
                    handler.postDelayed(loopRunnable= new Runnable() {
                        public final void run() {
                            // Positions are in milliseconds, so the handle in seconds is scaled.
                            // For example, a maximum of 30 is compared with 30,000 ms.
                            if (videoView.getCurrentPosition() >= rangeSeekBar.getSelectedMaxValue().intValue() * 1000) {
                                videoView.seekTo(rangeSeekBar.getSelectedMinValue().intValue() * 1000);
                            }
                            handler.postDelayed(loopRunnable, 1000);
                        }
                    }, 1000);
                }
            });
        }
    }

    /**
     * Wires the views and the ad, builds the progress dialog, loads the FFmpeg binary, makes sure
     * the output folder exists, and installs the button and touch listeners.
     */
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_mp3__converter_);
        ((ImageView) findViewById(R.id.btn_back_id)).setOnClickListener(this::onBackClicked);

        AdView adView = findViewById(R.id.adView);
        final AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        // The banner is made visible once an ad loads, and a new request is made after an ad is
        // closed.
        adView.setAdListener(new AdListener() {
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
        context = this;
        uploadVideoButton= findViewById(R.id.uploadVideo);
        extractAudioButton=findViewById(R.id.extractAudio);
        rootLayout=findViewById(R.id.rl);
        videoView=findViewById(R.id.videoView);
        leftTimeText=findViewById(R.id.tvLeft);
        rightTimeText=findViewById(R.id.tvRight);
        rangeSeekBar=findViewById(R.id.rangeSeekBar);
        sizeText=findViewById(R.id.size);
        videoNameText=findViewById(R.id.video_name);
        durationText=findViewById(R.id.video_duration);
        playButton=findViewById(R.id.play);

        // A single dialog is reused for every extraction. It cannot be cancelled, so only onFinish
        // hides it.
        this.progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(null);
        progressDialog.setCancelable(false);
        // Stays disabled until the prepared listener enables it with real range values.
        this.rangeSeekBar.setEnabled(false);
        try {
            // The binary load is asynchronous. Its failure callback and
            // FFmpegNotSupportedException both lead to the unsupported-device dialog.
            if (this.ffmpeg == null) {
                Log.d("Show", "ffmpeg : era nulo");
                this.ffmpeg = com.github.hiteshsondhi88.libffmpeg.FFmpeg.getInstance(this);
            }
            ffmpeg.loadBinary(new com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler() {
                public final void onFailure() {
                    showUnsupportedDialog();
                }

                public final void onSuccess() {
                    Log.d("Show", "ffmpeg : correct Loaded");
                }
            });
        } catch (com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException unused) {
            showUnsupportedDialog();
        } catch (Exception e) {
            Log.d("Show", "EXception no controlada : " + e);
        }
        // Creates the "Mp3 Converter" folder that startExtraction writes into, when it is missing.
        File externalStorageDirectory = Environment.getExternalStorageDirectory();
        if (externalStorageDirectory != null) {
            File file = new File(externalStorageDirectory, "Mp3 Converter");
            if (!file.exists()) {
                if (file.isFile()) {
                    file.delete();
                }
                if (!file.mkdirs()) {
                    Environment.getExternalStorageDirectory();
                }
            }
        } else {
            Environment.getExternalStorageDirectory();
        }
// Needs a picked video; without one, a snackbar asks for an upload.
this.extractAudioButton.setOnClickListener(new View.OnClickListener() {
    @Override
    public void onClick(View view) {
        if (videoUri != null) {
            // Runtime permission checks apply only from API 23; older versions go straight to
            // extraction.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Names are collected when they are not granted. An empty list starts
                // extraction at once; otherwise request code 200 sends the answer to
                // onRequestPermissionsResult.
                int recordAudioPermission = ActivityCompat.checkSelfPermission(Mp3_Converter_Activity.this, Manifest.permission.RECORD_AUDIO);
                int audioSettingsPermission = ActivityCompat.checkSelfPermission(Mp3_Converter_Activity.this, Manifest.permission.MODIFY_AUDIO_SETTINGS);
                List<String> permissions = new ArrayList<>();
                if (recordAudioPermission != PackageManager.PERMISSION_GRANTED) {
                    permissions.add(Manifest.permission.RECORD_AUDIO);
                }
                if (audioSettingsPermission != PackageManager.PERMISSION_GRANTED) {
                    permissions.add(Manifest.permission.MODIFY_AUDIO_SETTINGS);
                }
                String[] permissionArray = null;
                if (!permissions.isEmpty()) {
                    permissionArray = permissions.toArray(new String[permissions.size()]);
                }
                if (permissionArray == null || permissionArray.length <= 0) {
                    startExtraction();
                } else {
                    ActivityCompat.requestPermissions(Mp3_Converter_Activity.this, permissionArray, 200);
                }
            } else {
                startExtraction();
            }
        } else {
            Snackbar.make(rootLayout, "Please upload a video", Snackbar.LENGTH_LONG).show();
        }
    }
});

        // Same pattern as the extract button, but for the storage permissions. Request code 100
        // brings the answer back to onRequestPermissionsResult, which opens the picker.
        uploadVideoButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    int writePermission = ActivityCompat.checkSelfPermission(Mp3_Converter_Activity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    int readPermission = ActivityCompat.checkSelfPermission(Mp3_Converter_Activity.this, Manifest.permission.READ_EXTERNAL_STORAGE);
                    List<String> permissions = new ArrayList<>();
                    if (writePermission != PackageManager.PERMISSION_GRANTED) {
                        permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    }
                    if (readPermission != PackageManager.PERMISSION_GRANTED) {
                        permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                    }
                    String[] permissionArray = null;
                    if (!permissions.isEmpty()) {
                        permissionArray = permissions.toArray(new String[permissions.size()]);
                    }
                    if (permissionArray == null || permissionArray.length <= 0) {
                        openVideoPicker();
                    } else {
                        ActivityCompat.requestPermissions(Mp3_Converter_Activity.this, permissionArray, 100);
                    }
                } else {
                    openVideoPicker();
                }
            }
        });
        // A confirmed single tap toggles playback, and the play icon is visible only while paused.
        final GestureDetector detector =new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            public final boolean onSingleTapConfirmed(MotionEvent motionEvent) {
                if (videoView.isPlaying()) {
                    playButton.setVisibility(View.VISIBLE);
                    videoView.pause();
                } else {
                    playButton.setVisibility(View.GONE);
                    videoView.start();
                }
                return true;
            }
        });
        // Every touch goes to the detector, and returning true keeps the video view from handling
        // touches itself.
        videoView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent motionEvent) {
                detector.onTouchEvent(motionEvent);
                return true;
            }
        });
    }

    /**
     * Removing the loop runnable stops the handler from reposting it after the activity is gone.
     */
    public void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(loopRunnable);
    }

    /**
     * Stores the position in milliseconds so onResume can restore it.
     */
    public void onPause() {
        super.onPause();
        this.savedPosition = this.videoView.getCurrentPosition();
        this.videoView.pause();
    }

    /**
     * Only the first grant result is checked. With both permissions requested, a grant of the
     * first alone is enough to go on. Code 100 opens the picker and code 200 starts extraction; a
     * denial does nothing.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != 100) {
            if (requestCode == 200 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startExtraction();
            }
        } else if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
        } else {
            openVideoPicker();
        }
    }

    /**
     * Seeks back to the position saved by onPause and starts playback. Before any pause,
     * savedPosition is 0.
     */
    public void onResume() {
        super.onResume();
        this.videoView.seekTo(this.savedPosition);
        this.videoView.start();
    }
}
