/*
 * Lets the user pick a video, preview it looping inside a start and end range chosen on a
 * RangeSeekBar, and re-encode it with FFmpeg into a smaller MP4 on external storage. The upload
 * button checks storage permissions and opens a picker. onActivityResult loads the chosen URI and
 * shows its name and size; when the video is prepared, it sets up the range bar and a one-second
 * Handler loop that keeps playback inside the range. The compress button builds an FFmpeg command
 * from the picked URI and a free output name, shows a progress dialog while it runs and, on
 * success, opens PreviewActivity with the output path. The FFmpeg binary is loaded in onCreate; a
 * load failure shows a dialog that closes the screen.
 */
package com.example.more_optns.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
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
import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.vstudio99.my.video.editor.cutter.converter.R;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.florescu.android.rangeseekbar.RangeSeekBar;

public class Compress_Activity extends AppCompatActivity {

    private static final DecimalFormat decimalFormat = new DecimalFormat("#.##");
    private TextView uploadButton, compressButton;
    RelativeLayout rootLayout;
    private VideoView videoView;
    private TextView leftTimeText;
    private TextView rightTimeText;
    private RangeSeekBar rangeSeekBar;
    private ImageView playButton;
    /**
     * Length of the prepared video in whole seconds; the range bar works in seconds, while
     * VideoView positions are in milliseconds.
     */
    private int duration;
    private int seekPosition = 0;
    /**
     * Self-reposting runnable that keeps playback inside the selected range; it is replaced on
     * each prepare and removed in onDestroy.
     */
    private Runnable seekRunnable;
    /**
     * Built while the activity is constructed on the main thread, so posted runnables run on the
     * UI thread and may touch views.
     */
    private final Handler handler = new Handler();
    /**
     * Playback position in milliseconds, saved in onPause and restored in onResume.
     */
    private int savedPosition;
    /**
     * Set in onActivityResult and null until a video is picked, which the compress button checks
     * before building a command.
     */
    private Uri videoUri;
    private TextView sizeText;
    private TextView nameText;
    private TextView durationText;

    private com.github.hiteshsondhi88.libffmpeg.FFmpeg ffmpeg;
    /**
     * Absolute path of the current compression target; onSuccess reads it again to pass it on to
     * PreviewActivity.
     */
    String outputPath;
    /**
     * A dialog that cannot be cancelled; each FFmpeg run shows it from onStart and dismisses it
     * from onFinish.
     */
    ProgressDialog progressDialog;


    private void onBackClicked(View view) {
        onBackPressed();
    }


    /**
     * Opens a chooser for any video type with request code 100, which onActivityResult matches;
     * any exception while starting it is caught and ignored, leaving the screen unchanged.
     */
    private void openVideoPicker() {
        try {
            Intent intent = new Intent();
            intent.setType("video/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(
                    Intent.createChooser(intent, "Select Video"), 100);

        } catch (Exception e) {
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Handles only a positive result for request code 100; a cancelled pick leaves the current
        // video, if any, in place.
        if (resultCode == RESULT_OK && requestCode == 100) {
            videoUri = data.getData();
            videoView.setVideoURI(videoUri);
            videoView.start();
            compressButton.setVisibility(View.VISIBLE);
            nameText.setVisibility(View.VISIBLE);


            Uri returnUri = videoUri;
            // Asks the content resolver for the display name; if no cursor comes back, the raw URI
            // path is shown instead.
            Cursor returnCursor2 =
                    getContentResolver().query(returnUri, null, null, null, null);
            String name;
            if (returnCursor2 == null) {
                name = returnUri.getPath();
            } else {
                returnCursor2.moveToFirst();
                @SuppressLint("Range") String displayName = returnCursor2.getString(returnCursor2.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                returnCursor2.close();
                name = displayName;
            }
            nameText.setText(name);

            sizeText.setVisibility(View.VISIBLE);
            Uri returnUri1 = videoUri;
            // A second query of the same URI reads the SIZE column as a string.
            Cursor returnCursor1 =
                    getContentResolver().query(returnUri1, null, null, null, null);
            String size;
            // Without a cursor, the file at the URI path gives the size.
            if (returnCursor1 == null) {
                size = String.valueOf(new File(returnUri1.getPath()).length());
            } else {
                returnCursor1.moveToFirst();
                @SuppressLint("Range") String sizeValue = returnCursor1.getString(returnCursor1.getColumnIndex(OpenableColumns.SIZE));
                returnCursor1.close();
                size = sizeValue;
            }
            // A null size column counts as 0 bytes.
            long sizeInKb = size == null ? 0 : Long.parseLong(size);
            // Integer division truncates. For example, 5,242,880 bytes gives 5120 KB, which is
            // 1024 or more, so it is shown as 5 MB.
            sizeInKb /= 1024;
            sizeText.setText("Size:" + String.format("%s %s", sizeInKb, "KB"));
            // Only whole units are shown: 1536 KB becomes 1 MB, because sizeInMb is truncated too.
            if (sizeInKb >= 1024) {
                long sizeInMb;
                sizeInMb = sizeInKb / 1024;
                sizeText.setText("Size:" + String.format("%s %s", sizeInMb, "MB"));
            }

            // Runs each time a video is prepared, including after a new pick, and rebuilds the
            // range bar and seek loop for the new length.
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    uploadButton.setVisibility(View.INVISIBLE);
                    // Milliseconds are truncated to whole seconds; for example, 125,900 ms gives
                    // 125 s, so the range bar ends at 125.
                    duration = mp.getDuration() / 1000;

                    leftTimeText.setText("00:00:00");
                    durationText.setVisibility(View.VISIBLE);
                    // Splits seconds into hh:mm:ss. For 3725 s: 3725/3600 = 1 hour, (3725%3600)/60
                    // = 2 minutes, 125%60 = 5 seconds, giving "01:02:05".
                    rightTimeText.setText(
                            String.format("%02d", (mp.getDuration() / 1000) / 3600) + ":" +
                                    String.format("%02d", ((mp.getDuration() / 1000) % 3600) / 60) + ":" +
                                    String.format("%02d", ((mp.getDuration() / 1000) % 3600) % 60));
                    durationText.setText(
                            String.format("%02d", (mp.getDuration() / 1000) / 3600) + ":" +
                                    String.format("%02d", ((mp.getDuration() / 1000) % 3600) / 60) + ":" +
                                    String.format("%02d", ((mp.getDuration() / 1000) % 3600) % 60));

                    // Looping restarts playback at 0 when the file ends; the seek loop below
                    // enforces the user's own end point.
                    mp.setLooping(true);
                    // The range spans 0 to the duration in seconds, and both thumbs start at the
                    // ends, so the whole video is selected at first.
                    rangeSeekBar.setRangeValues(0, duration);
                    rangeSeekBar.setSelectedMinValue(0);
                    rangeSeekBar.setSelectedMaxValue(duration);
                    rangeSeekBar.setEnabled(true);
                    rangeSeekBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener() {
                        @Override
                        public void onRangeSeekBarValuesChanged(RangeSeekBar bar, Object value, Object maxValue) {
                            // value is the selected minimum in seconds; times 1000 gives
                            // milliseconds for seekTo, so moving either thumb restarts the preview
                            // at the range start.
                            videoView.seekTo((Integer) value * 1000);

                            // Both labels use the same hh:mm:ss split as the duration text,
                            // applied to the bar's current thumb values.
                            leftTimeText.setText(
                                    String.format("%02d", (((Integer) bar.getSelectedMinValue()) / 3600)) + ":" +
                                            String.format("%02d", (((Integer) bar.getSelectedMinValue() % 3600) / 60)) + ":" +
                                            String.format("%02d", ((Integer) bar.getSelectedMinValue() % 3600) % 60));
                            rightTimeText.setText(
                                    String.format("%02d", (((Integer) bar.getSelectedMaxValue()) / 3600)) + ":" +
                                            String.format("%02d", (((Integer) bar.getSelectedMaxValue() % 3600) / 60)) + ":" +
                                            String.format("%02d", ((Integer) bar.getSelectedMaxValue() % 3600) % 60));


                        }
                    });
                    // Checks once per second. Once playback passes the selected maximum, it jumps
                    // back to the selected minimum, so playback overshoots the end by up to about
                    // one second. The runnable reposts itself on every run until another video is
                    // prepared or the activity is destroyed.
                    handler.removeCallbacks(seekRunnable);
                    seekRunnable = new Runnable() {
                        @Override
                        public void run() {
                            // Compares milliseconds with seconds times 1000; with a maximum of 10,
                            // any position of 10,000 ms or more jumps back to minimum × 1000.
                            if (videoView.getCurrentPosition() >= rangeSeekBar.getSelectedMaxValue().intValue() * 1000) {

                                videoView.seekTo((rangeSeekBar.getSelectedMinValue().intValue() * 1000));
                            }
                            handler.postDelayed(seekRunnable, 1000);
                        }
                    };
                    // The first check runs one second after prepare; after that, the runnable
                    // reposts itself.
                    handler.postDelayed(seekRunnable, 1000);

                }
            });

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_compress_);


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


        uploadButton = findViewById(R.id.uploadVideo);
        compressButton = findViewById(R.id.compressVideo);
        rootLayout = findViewById(R.id.rl);
        videoView = findViewById(R.id.videoView);
        leftTimeText = findViewById(R.id.tvLeft);
        rightTimeText = findViewById(R.id.tvRight);
        sizeText = findViewById(R.id.size);
        nameText = findViewById(R.id.video_name);
        durationText = findViewById(R.id.video_duration);
        rangeSeekBar = findViewById(R.id.rangeSeekBar);
        playButton = findViewById(R.id.play);

        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(null);
        progressDialog.setCancelable(false);
        // Stays disabled until a video is prepared, when onPrepared sets its range and enables it.
        rangeSeekBar.setEnabled(false);

        try {
            if (ffmpeg == null) {
                Log.d("Show", "ffmpeg : era nulo");
                ffmpeg = com.github.hiteshsondhi88.libffmpeg.FFmpeg.getInstance(this);
            }

            // The load result arrives through the handler; a load failure and an
            // FFmpegNotSupportedException both lead to the dialog that finishes the activity,
            // while any other exception is only logged.
            ffmpeg.loadBinary(new LoadBinaryResponseHandler() {
                @Override
                public void onFailure() {
                    showUnsupportedDialog();
                }

                @Override
                public void onSuccess() {
                    Log.d("Show", "ffmpeg : correct Loaded");
                }
            });
        } catch (FFmpegNotSupportedException e) {
            showUnsupportedDialog();
        } catch (Exception e) {
            Log.d("Show", "EXception no controlada : " + e);
        }

        compressButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no video picked, a Snackbar asks for one instead.
                if (videoUri != null) {
                    // Output goes to an "All Video Converter" folder at the root of external
                    // storage, created if it does not exist.
                    File dir = new File(Environment.getExternalStorageDirectory() + File.separator + "All Video Converter" + File.separator);
                    dir.mkdirs();
                    // FileUtils.getPath turns the picked content URI into a filesystem path for
                    // FFmpeg's -i argument.
                    String src = FileUtils.getPath(Compress_Activity.this, videoUri);
                    File outOriginal;
                    String filename = "compress_video";
                    String ext = ".mp4";
                    outOriginal = new File(dir, filename + ext);

                    // Takes the first free name: compress_video.mp4, then compress_video1.mp4,
                    // compress_video2.mp4 and so on, so earlier outputs are kept even though -y is
                    // passed.
                    int i = 0;
                    while (outOriginal.exists()) {
                        outOriginal = new File(dir, filename + (++i) + ext);
                    }
                    Log.d("Show", "startTrim: src: " + src);
                    Log.d("Show", "startTrim: dest: " + outOriginal.getAbsolutePath());

                    outputPath = outOriginal.getAbsolutePath();

                    // -y overwrites without asking. Video is scaled to 1280x720 at 25 fps with the
                    // mpeg4 encoder at 150k; audio is set to a bitrate of 48000, two channels and
                    // 22050 Hz. The seek bar range is not part of the command, so the whole source
                    // is encoded.
                    final String[] command = {
                            "-y", "-i", src,
                            "-s", "1280x720", "-r", "25", "-vcodec", "mpeg4", "-b:v", "150k",
                            "-b:a", "48000", "-ac", "2", "-ar", "22050",
                            outputPath};

                    try {
                        ffmpeg.execute(command, new ExecuteBinaryResponseHandler() {
                            @Override
                            public void onFailure(String s) {
                                Log.d("Show", "FAILED with output : " + s);
                                Toast.makeText(Compress_Activity.this, "Oops! Try Again", Toast.LENGTH_LONG).show();
                            }

                            @Override
                            public void onSuccess(String s) {
                                Log.d("Show", "SUCCESS with output : " + s);
                                Intent i = new Intent(Compress_Activity.this, PreviewActivity.class);
                                // The output path is passed under the extra key "filepath".
                                i.putExtra("filepath", outputPath);
                                startActivity(i);
                            }

                            @Override
                            public void onStart() {
                                Log.d("Show", "Started command : ffmpeg " + command);
                                // The dialog stays up, and cannot be cancelled, until onFinish
                                // dismisses it.
                                progressDialog.setMessage("Processing...");
                                progressDialog.show();
                            }

                            @Override
                            public void onFinish() {
                                Log.d("Show", "Finished command : ffmpeg " + command);
                                progressDialog.dismiss();
                            }

                            @Override
                            public void onProgress(String s) {
                                Log.d("Show", "Started command : ffmpeg " + command);
                                // Each progress line only replaces the dialog message; the raw
                                // FFmpeg output is logged, not parsed.
                                progressDialog.setMessage("This may take time please wait:\n Compressing Video");
                                Log.d("Show", "progress : " + s);
                            }
                        });
                    } catch (com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException e) {
                    }
                } else {
                    Snackbar.make(rootLayout, "Please upload a video", Snackbar.LENGTH_LONG).show();
                }
            }
        });


        uploadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // From Android M on, only the storage permissions not yet granted are requested,
                // under code 100; the picker opens on this tap only when both are already granted,
                // and earlier versions open it directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    int permissionCheck1 = ActivityCompat.checkSelfPermission(Compress_Activity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    int permissionCheck2 = ActivityCompat.checkSelfPermission(Compress_Activity.this, Manifest.permission.READ_EXTERNAL_STORAGE);
                    List<String> stringList = new ArrayList<>();
                    if (permissionCheck1 != PackageManager.PERMISSION_GRANTED) {
                        stringList.add(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);

                    }
                    if (permissionCheck2 != PackageManager.PERMISSION_GRANTED) {
                        stringList.add(android.Manifest.permission.READ_EXTERNAL_STORAGE);

                    }
                    String[] permissions = null;
                    if (!stringList.isEmpty()) {
                        permissions = stringList.toArray(new String[stringList.size()]);
                    }
                    if (permissions != null && permissions.length > 0) {
                        ActivityCompat.requestPermissions(Compress_Activity.this, permissions, 100);

                    } else {
                        openVideoPicker();
                    }
                } else {
                    openVideoPicker();
                }
            }
        });

        // A confirmed single tap on the video toggles between play and pause, and the play icon is
        // shown while paused.
        final GestureDetector detector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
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

        videoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes every touch, so the detector gets the full down and up
                // sequence it needs to confirm a single tap.
                detector.onTouchEvent(event);
                return true;
            }
        });

    }

    final void showUnsupportedDialog() {

        // The dialog closes only through OK, which finishes the activity, because this screen
        // cannot compress without the FFmpeg binary.
        new AlertDialog.Builder(this).setTitle("Not Supported").setMessage("Device Not Supported").setCancelable(false).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Compress_Activity.this.finish();
            }
        }).create().show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the self-reposting range loop so it no longer touches this activity's views after
        // destruction.
        handler.removeCallbacks(seekRunnable);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saves the position in milliseconds so onResume can seek back to it.
        savedPosition = videoView.getCurrentPosition();
        videoView.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Playback restarts at the saved position even if a tap had paused it before the activity
        // left the foreground.
        videoView.seekTo(savedPosition);
        videoView.start();
    }


}
