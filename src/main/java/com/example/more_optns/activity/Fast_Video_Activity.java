/*
 * Lets the user pick a video, preview it looping between the two thumbs of a range seek bar, and
 * write a double-speed copy with FFmpeg that then opens in PreviewActivity. Tapping the upload
 * text checks storage permissions on Android M and later, then either requests the missing ones or
 * opens the picker. The picker result comes back through onActivityResult, which fills in the name
 * and size, and once the video is prepared it sets up the seek bar and a one-second handler loop.
 * Tapping the speed text runs an FFmpeg command on the chosen URI, using the binary loaded in
 * onCreate. The callbacks share videoUri, loopRunnable, outputPath and progressDialog.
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
import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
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

public class Fast_Video_Activity extends AppCompatActivity {

    private static final DecimalFormat decimalFormat = new DecimalFormat("#.##");
    ProgressDialog progressDialog;
    RelativeLayout rootLayout;
    private VideoView videoView;
    private RangeSeekBar rangeSeekBar;
    private TextView leftTimeText;
    private TextView rightTimeText;
    private TextView sizeText;
    private TextView durationText;
    private TextView videoNameText;
    private ImageView playButton;
    private TextView uploadVideoText;
    private TextView increaseSpeedText;
    private Context context;
    /**
     * Playback position in milliseconds, saved in onPause and restored in onResume.
     */
    private int savedPosition;
    /**
     * Video length in whole seconds, rounded down, used as the upper bound of the seek bar range.
     */
    private int durationSeconds;
    private Uri videoUri;
    /**
     * The runnable currently posted to handler, kept so it can be removed when another video is
     * prepared or the activity is destroyed.
     */
    private Runnable loopRunnable;
    private final Handler handler = new Handler();
    private FFmpeg ffmpeg;
    /**
     * Absolute path of the file the current FFmpeg command writes, read later by its onSuccess
     * callback.
     */
    String outputPath;
    private int stage = 0;

    private void onBackButtonClicked(View v) {
        onBackPressed();
    }

    /**
     * Request code 100 here is the one onActivityResult matches; any exception from launching the
     * chooser is caught, and nothing is shown.
     */
    private void openVideoPicker() {
        try {
            Intent intent = new Intent();
            intent.setType("video/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(Intent.createChooser(intent, "Select Video"), 100);
        } catch (Exception e) {
        }
    }

    /**
     * The dialog cannot be cancelled, so its OK button, which finishes the activity, is the only
     * way out; it runs when FFmpeg reports the device unsupported or the binary fails to load.
     */
    final void showUnsupportedDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        AlertDialog dialog = builder.setTitle("Not Supported").setMessage("Device Not Supported").setCancelable(false).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialogInterface, int which) {
                finish();
            }
        }).create();
        dialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only a successful result from the picker request is handled; a cancelled pick leaves the
        // current video and state unchanged.
        if (resultCode == RESULT_OK && requestCode == 100) {
            videoUri = intent.getData();
            videoView.setVideoURI(videoUri);
            videoView.start();
            increaseSpeedText.setVisibility(View.VISIBLE);
            videoNameText.setVisibility(View.VISIBLE);
            Uri contentUri = videoUri;
            // The display name comes from the first row of the content query; without a cursor the
            // URI path stands in as the name.
            Cursor query = getContentResolver().query(contentUri, null, null, null, null);
            String name;
            if (query == null) {
                name = contentUri.getPath();
            } else {
                query.moveToFirst();
                name = query.getString(query.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                query.close();
            }
            videoNameText.setText(name);

            long sizeKb;
            sizeText.setVisibility(View.VISIBLE);
            Uri contentUri2 = videoUri;
            Cursor query2 = getContentResolver().query(contentUri2, null, null, null, null);
            String size;
            // Without a cursor, the file at the URI path gives the size.
            if (query2 == null) {
                size = String.valueOf(new File(contentUri2.getPath()).length());
            } else {
                query2.moveToFirst();
                size = query2.getString(query2.getColumnIndex(OpenableColumns.SIZE));
                query2.close();
            }
            // The size is in bytes, a null one counts as 0, and integer division truncates. For
            // example, 2,621,440 bytes is 2560 KB. That is 1024 or more, so it shows as "2 MB".
            sizeKb = (size == null ? 0 : Long.parseLong(size)) / 1024;
            sizeText.setText("Size:" + String.format("%s %s", sizeKb, "KB"));
            if (sizeKb >= 1024) {
                long sizeMb = sizeKb / 1024;
                sizeText.setText("Size:" + String.format("%s %s", sizeMb, "MB"));
            }
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public final void onPrepared(MediaPlayer mediaPlayer) {
                    uploadVideoText.setVisibility(View.INVISIBLE);
                    // getDuration() is in milliseconds and integer division drops the remainder,
                    // so 125,900 ms gives 125 seconds.
                    durationSeconds = (mediaPlayer.getDuration() / 1000);
                    leftTimeText.setText("00:00:00");
                    durationText.setVisibility(View.VISIBLE);
                    // Seconds are split into hours, minutes and seconds; for 3725 s, 3725/3600 is
                    // 1, 3725%3600 is 125, 125/60 is 2 and 125%60 is 5, giving "01:02:05".
                    rightTimeText.setText(String.format("%02d", mediaPlayer.getDuration() / 1000 / 3600) + ":" + String.format("%02d", (mediaPlayer.getDuration() / 1000 % 3600) / 60) + ":" + String.format("%02d", (mediaPlayer.getDuration() / 1000 % 3600) % 60));


                    durationText.setText(String.format("%02d", mediaPlayer.getDuration() / 1000 / 3600) + ":" + String.format("%02d", (mediaPlayer.getDuration() / 1000 % 3600) / 60) + ":" + String.format("%02d", (mediaPlayer.getDuration() / 1000 % 3600) % 60));
                    // Looping restarts playback at the end of the file; the handler loop below
                    // narrows this to the selected range.
                    mediaPlayer.setLooping(true);

                    // The range is in whole seconds and starts fully selected, and the bar is
                    // enabled only now because onCreate disabled it until a video is ready.
                    rangeSeekBar.setRangeValues(0, durationSeconds);
                    rangeSeekBar.setSelectedMinValue(0);
                    rangeSeekBar.setSelectedMaxValue(durationSeconds);
                    rangeSeekBar.setEnabled(true);

                    rangeSeekBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener() {
                        @Override
                        public final void onRangeSeekBarValuesChanged(RangeSeekBar rangeSeekBar, Object value, Object maxValue) {
                            // The second argument is the selected minimum in seconds, so playback
                            // jumps to the left thumb, multiplied by 1000 to get milliseconds.
                            videoView.seekTo((Integer) value * 1000);
                            leftTimeText.setText(String.format("%02d", rangeSeekBar.getSelectedMinValue().intValue() / 3600) + ":" + String.format("%02d", (rangeSeekBar.getSelectedMinValue().intValue() % 3600) / 60) + ":" + String.format("%02d", (rangeSeekBar.getSelectedMinValue().intValue() % 3600) % 60));
                            rightTimeText.setText(String.format("%02d", rangeSeekBar.getSelectedMaxValue().intValue() / 3600) + ":" + String.format("%02d", (rangeSeekBar.getSelectedMaxValue().intValue() % 3600) / 60) + ":" + String.format("%02d", (rangeSeekBar.getSelectedMaxValue().intValue() % 3600) % 60));

                        }
                    });

                    // Removing the earlier loop first keeps a second pick from leaving two loops
                    // posted at once.
                    handler.removeCallbacks(loopRunnable);
                    // The runnable is stored in loopRunnable as it is posted, so run() can re-post
                    // this same instance and the one-second loop keeps going until another video is
                    // prepared or the activity is destroyed.
                    handler.postDelayed(loopRunnable = new Runnable() {
                        @Override
                        public void run() {
                            // The thumbs are in seconds and the position in milliseconds, hence
                            // the factor of 1000; with the right thumb at 10 s, any position of
                            // 10,000 ms or more jumps back to the left thumb. The check runs once
                            // a second, so playback can pass the right thumb by up to a second.
                            if (videoView.getCurrentPosition() >= rangeSeekBar.getSelectedMaxValue().intValue() * 1000)
                                videoView.seekTo(rangeSeekBar.getSelectedMinValue().intValue() * 1000);
                            handler.postDelayed(loopRunnable, 1000);
                        }
                    }, 1000);
                }
            });

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fast__video_);
        ((ImageView) Fast_Video_Activity.this.findViewById(R.id.btn_back_id)).setOnClickListener(v -> onBackButtonClicked(v));

        AdView mAdView;
        mAdView = (AdView) findViewById(R.id.adView);
        final AdRequest adRequest = new AdRequest.Builder().build();
        // The ad view becomes visible only after an ad loads, and a fresh ad is requested each
        // time one is closed.
        mAdView.loadAd(adRequest);
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                mAdView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {

            }

            @Override
            public void b() {
            }

            @Override
            public void c() {
            }

            @Override
            public void onAdClosed() {
                mAdView.loadAd(adRequest);
            }
        });

        context = this;
        uploadVideoText = (TextView) findViewById(R.id.uploadVideo);
        increaseSpeedText = (TextView) findViewById(R.id.increaseSpeed);
        rootLayout = (RelativeLayout) findViewById(R.id.rl);
        videoView = (VideoView) findViewById(R.id.videoView);
        leftTimeText = (TextView) findViewById(R.id.tvLeft);
        rightTimeText = (TextView) findViewById(R.id.tvRight);
        rangeSeekBar = (RangeSeekBar) findViewById(R.id.rangeSeekBar);
        sizeText = (TextView) findViewById(R.id.size);
        videoNameText = (TextView) findViewById(R.id.video_name);
        durationText = (TextView) findViewById(R.id.video_duration);
        playButton = (ImageView) findViewById(R.id.play);
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(null);
        progressDialog.setCancelable(false);
        // The seek bar stays disabled until onPrepared sets its range for a picked video.
        rangeSeekBar.setEnabled(false);


        // FFMPEG LIBRARY
        try {
            if (ffmpeg == null) {
                Log.d("Show", "ffmpeg : era nulo");
                ffmpeg = FFmpeg.getInstance(this);
            }
            // Loading the binary must succeed before execute() can run; a failure here shows the
            // dialog that closes the activity.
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


        // SPEED TEXT
        increaseSpeedText.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                stage = 6;
                if (videoUri != null) {

                    // Output goes to a folder on external storage, created if it does not exist
                    // yet.
                    File mediaStorageDir = new File(Environment.getExternalStorageDirectory() + File.separator + "All Video Converter" + File.separator);
                    mediaStorageDir.mkdirs();

                    // The content URI is turned into a file path for FFmpeg's -i argument.
                    String filePath = FileUtils.getPath(Fast_Video_Activity.this, videoUri);
                    // File name for saving; numbered while the name is taken
                    File destFile = new File(mediaStorageDir, "fast_video" + ".mp4");
                    int count = 0;
                    // If fast_video.mp4 and fast_video1.mp4 already exist, the loop stops at
                    // fast_video2.mp4.
                    for (; destFile.exists(); ) {
                        count++;
                        destFile = new File(mediaStorageDir, "fast_video" + count + ".mp4");
                    }

                    Log.d("Show", "startTrim: src: " + filePath);
                    Log.d("Show", "startTrim: dest: " + destFile.getAbsolutePath());

                    outputPath = destFile.getAbsolutePath();
                    // setpts=0.5*PTS halves the video timestamps and atempo=2.0 doubles the audio
                    // tempo, so the output plays twice as fast; it is encoded as mpeg4 at 2097k
                    // and 60 fps, and -y overwrites an existing file. The filter reads [0:a], so
                    // the input needs an audio stream.
                    final String[] command = new String[]{"-y", "-i", filePath, "-filter_complex", "[0:v]setpts=0.5*PTS[v];[0:a]atempo=2.0[a]", "-map", "[v]", "-map", "[a]", "-b:v", "2097k", "-r", "60", "-vcodec", "mpeg4", outputPath};
                    // If another FFmpeg command is still running, execute() throws and the
                    // exception is caught, so the tap does nothing.
                    try {
                        ffmpeg.execute(command, new ExecuteBinaryResponseHandler() {
                            @Override
                            public void onFailure(String s) {
                                Log.d("Show", "FAILED with output : " + s);
                                // The log keeps FFmpeg's output, while the user sees only a short
                                // retry message.
                                Toast.makeText(Fast_Video_Activity.this, "Oops! Try Again", Toast.LENGTH_LONG).show();
                            }

                            @Override
                            public void onSuccess(String s) {
                                Log.d("Show", "SUCCESS with output : " + s);
                                // The finished file is handed to PreviewActivity under the
                                // "filepath" extra.
                                Intent i = new Intent(Fast_Video_Activity.this, PreviewActivity.class);
                                i.putExtra("filepath", outputPath);
                                startActivity(i);

                            }

                            @Override
                            public void onFinish() {
                                Log.d("Show", "Finished command : ffmpeg " + command);
                                // This dismisses the dialog that onStart() shows when the command
                                // starts.
                                progressDialog.dismiss();
                            }

                            @Override
                            public void onProgress(String progress) {
                                Log.d("Show", "Started command : ffmpeg " + command);
                                // Each progress line from FFmpeg only replaces the dialog text; no
                                // percentage is computed.
                                progressDialog.setMessage("This may take time please wait:\n Speeding Up");
                                Log.d("Show", "progress : " + progress);
                            }

                            @Override
                            public void onStart() {
                                Log.d("Show", "Started command : ffmpeg " + command);
                                progressDialog.setMessage("Processing...");
                                progressDialog.show();
                            }
                        });
                    } catch (FFmpegCommandAlreadyRunningException e) {
                    }
                } else {
                    // Without a picked video there is nothing to convert, so a snackbar asks for
                    // one.
                    Snackbar.make(rootLayout, "Please upload a video", Snackbar.LENGTH_LONG).show();
                }
            }
        });

        // Text Upload Video
        uploadVideoText.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Below Android M storage permissions are granted at install, so the picker opens
                // directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    int writeExternalStoragePermission = ActivityCompat.checkSelfPermission(Fast_Video_Activity.this
                            , Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    int readExternalStoragePermission = ActivityCompat.checkSelfPermission(Fast_Video_Activity.this
                            , Manifest.permission.READ_EXTERNAL_STORAGE);

                    List<String> permissions = new ArrayList<>();
                    // Only the permissions still missing are collected for the request.
                    if (writeExternalStoragePermission != PackageManager.PERMISSION_GRANTED) {
                        permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    }
                    if (readExternalStoragePermission != PackageManager.PERMISSION_GRANTED) {
                        permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);

                    }
                    // An empty list becomes null, so the check below falls through to opening the
                    // picker.
                    String[] permissionsRequired = permissions.isEmpty() ? null
                            : permissions.toArray(new String[permissions.size()]);

                    // This branch requests the permissions with code 100 and does not open the
                    // picker itself.
                    if (permissionsRequired != null && permissionsRequired.length > 0) {
                        ActivityCompat.requestPermissions(Fast_Video_Activity.this
                                , permissionsRequired
                                , 100);

                    } else {
                        openVideoPicker();
                    }

                } else {
                    openVideoPicker();
                }
            }
        });

        // GESTURE DECTECTOR
        final GestureDetector gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public final boolean onSingleTapConfirmed(MotionEvent motionEvent) {
                // A tap toggles playback, and the play icon is shown only while the video is
                // paused.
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

        // ONTOUCH LISTENER
        videoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public final boolean onTouch(View view, MotionEvent motionEvent) {
                // Returning true consumes every touch on the video, so the detector sees each full
                // down-up sequence it needs to confirm a single tap.
                gestureDetector.onTouchEvent(motionEvent);
                return true;
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing the loop stops the posted runnable from seeking the video after the activity is
        // gone.
        handler.removeCallbacks(loopRunnable);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The position is read before pausing so onResume can seek back to the same point.
        savedPosition = videoView.getCurrentPosition();
        videoView.pause();
    }

    @Override

    public void onResume() {
        super.onResume();
        // Playback restarts from the saved position each time the activity resumes.
        videoView.seekTo(savedPosition);
        videoView.start();
    }


}
