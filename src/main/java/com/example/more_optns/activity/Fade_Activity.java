/*
 * Lets the user pick a video, previews it on a loop inside a range seek bar, and runs FFmpeg to
 * add a fade-in at the start and a fade-out at the end, writing a new MP4 to external storage and
 * opening PreviewActivity with it. onCreate wires the views, loads the FFmpeg binary and sets the
 * button listeners. The upload button checks the storage permissions and opens the picker, and
 * onActivityResult loads the chosen URI, shows its name and size, and on prepare fills
 * videoDuration and the seek range. The fade button builds its command from videoUri,
 * videoDuration and fadeStep, so it only works after a video has been picked, and videoDuration
 * stays 0 until the player reports it is prepared.
 */
package com.example.more_optns.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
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
import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;
import com.vstudio99.my.video.editor.cutter.converter.R;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.florescu.android.rangeseekbar.RangeSeekBar;

public class Fade_Activity extends AppCompatActivity {
    /**
     * Playback position in milliseconds, saved in onPause and restored in onResume.
     */
    private int savedPosition;
    private VideoView videoView;
    private RangeSeekBar rangeSeekBar;
    private TextView leftTimeText;
    private TextView rightTimeText;
    /**
     * Length of the loaded video in whole seconds, truncated from milliseconds in the prepared
     * listener; it is the seek bar maximum and the base for the fade-out start time.
     */
    private int videoDuration;
    private TextView sizeText;
    private Context context;
    private TextView durationText;
    private TextView videoNameText;
    private ImageView playImage;
    /**
     * The current loop-check callback, kept in a field so it can be removed before a new one is
     * posted and again in onDestroy.
     */
    private Runnable seekRunnable;
    private final Handler handler = new Handler();
    private TextView uploadButton;
    private TextView fadeButton;
    ProgressDialog progressDialog;
    RelativeLayout rootLayout;
    private FFmpeg ffmpeg;
    private Uri videoUri;
    /**
     * Set on each fade click before FFmpeg starts, then read by onSuccess to hand the result file
     * to PreviewActivity.
     */
    String outputPath;
    /**
     * Fade length in seconds for both fades; it is 0 until the first fade click sets it to 5.
     */
    private int fadeStep = 0;

    private void goBack(View v) {
        onBackPressed();
    }

    private static final DecimalFormat decimalFormat = new DecimalFormat("#.##");

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fade_);


        // back click
        findViewById(R.id.btn_back_id).setOnClickListener(this::goBack);

        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        // The same request object is reused by onAdClosed below to load the next ad.
        mAdView.loadAd(adRequest);

        mAdView.setAdListener(new AdListener(){
            @Override
            public void onAdLoaded() {
                // make the ad view visible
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
                // load a new ad
                mAdView.loadAd(adRequest);
            }

        });


        context = this;
        uploadButton = findViewById(R.id.uploadVideo);
        fadeButton = findViewById(R.id.fadeEffect);
        rootLayout = findViewById(R.id.rl);
        videoView = findViewById(R.id.videoView);
        leftTimeText = findViewById(R.id.tvLeft);
        rightTimeText = findViewById(R.id.tvRight);
        rangeSeekBar = findViewById(R.id.rangeSeekBar);
        sizeText = findViewById(R.id.size);
        videoNameText = findViewById(R.id.video_name);
        durationText = findViewById(R.id.video_duration);
        playImage = findViewById(R.id.play);
        // Not cancelable, so the user cannot dismiss it while FFmpeg runs; the execute handler
        // shows it in onStart and dismisses it in onFinish.
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(null);
        progressDialog.setCancelable(false);
        // Stays disabled until a video is prepared and the range has real bounds.
        rangeSeekBar.setEnabled(false);
        try {

            if (ffmpeg == null) {
                Log.d("Show", "ffmpeg : era nulo");
                // On a new activity the field is always null here, so the shared FFmpeg instance
                // is fetched every time onCreate runs.
                ffmpeg = FFmpeg.getInstance(this);
            }

            // Loading is asynchronous; a failure reported through the handler shows the same
            // blocking dialog as the exception below, and its OK button closes the activity.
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
        }
        catch (Exception e )
        {
            Log.d("Show", "EXception no controlada : " + e);
        }


        fadeButton.setOnClickListener(v -> {
            // Fixed at 5 seconds on every click, so both fades last 5 seconds whatever the video
            // length.
            fadeStep = 5;

            if (videoUri != null) {
                File dirFile = new File(Environment.getExternalStorageDirectory() + File.separator + "All Video Converter" + File.separator);
                dirFile.mkdirs();

                String inputSourcePath = FileUtils.getPath(Fade_Activity.this, videoUri);
                // Picks the first free name: fade_video.mp4, then fade_video1.mp4, fade_video2.mp4
                // and so on, so if the first two exist the output is fade_video2.mp4 and no
                // earlier result is overwritten.
                int index = 0;
                File destFile = new File(dirFile, "fade_video" + ".mp4");
                while (destFile.exists()) {
                    index++;
                    destFile = new File(dirFile, "fade_video" + index + ".mp4");
                }
                Log.d("Show", "startTrim: src: " + inputSourcePath);
                Log.d("Show", "startTrim: dest: " + destFile.getAbsolutePath());

                outputPath = destFile.getAbsolutePath();

                // Audio is copied unchanged and only the video is filtered, by two chained fades.
                // For a 30-second video the filter is fade=t=in:st=0:d=5,fade=t=out:st=25:d=5. The
                // range seek bar selection is not used, so the fades always cover the whole file.
                // -y lets FFmpeg overwrite without asking.
                String[] complexCommand = {"-y", "-i", inputSourcePath,
                        "-acodec", "copy",
                        "-vf",
                        "fade=t=in:st=0:d=" + fadeStep + ",fade=t=out:st=" + String.valueOf(videoDuration - fadeStep) + ":d=" + fadeStep,
                outputPath};

                try {
                    // The handler's callbacks drive the dialog: onStart shows it, onProgress
                    // changes its message, onSuccess opens the preview or onFailure shows a toast,
                    // and onFinish dismisses it in either case.
                    ffmpeg.execute(complexCommand, new ExecuteBinaryResponseHandler() {

                        @Override
                        public void onFailure(String s) {
                            Log.d("Show", "FAILED with output : " + s);
                            Toast.makeText(Fade_Activity.this, "Oops! Try Again", Toast.LENGTH_LONG).show();

                        }

                        @Override
                        public void onSuccess(String s) {
                            Log.d("Show", "SUCCESS with output : " + s);
                            Intent intent = new Intent(Fade_Activity.this, PreviewActivity.class);
                            intent.putExtra("filepath", outputPath);
                            startActivity(intent);
                        }

                        @Override
                        public void onFinish() {
                            Log.d("Show", "Finished command : ffmpeg " + complexCommand);
                            progressDialog.dismiss();
                        }

                        @Override
                        public void onProgress(String s) {
                            Log.d("Show", "Started command : ffmpeg " + complexCommand);
                            progressDialog.setMessage("This may take time please wait:" + "\n Adding Fade");
                            Log.d("Show", "progress : " + s);

                        }

                        @Override
                        public void onStart() {
                            Log.d("Show", "Started command : ffmpeg " + complexCommand);
                            progressDialog.setMessage("Processing...");
                            progressDialog.show();
                        }
                    });

                } catch (FFmpegCommandAlreadyRunningException e) {
                }

            } else {
                // Reached when the fade button is pressed before any video has been picked.
                Snackbar.make(rootLayout, "Please upload a video", Snackbar.LENGTH_LONG).show();
            }
        });
        uploadButton.setOnClickListener(view -> {
            // Runtime permissions exist from API 23. Only the storage permissions not yet granted
            // are requested, and the picker opens straight away when both are already held. The
            // request code 100 is the same number the picker uses.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                int permission_one = ActivityCompat.checkSelfPermission(Fade_Activity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                int permission_two = ActivityCompat.checkSelfPermission(Fade_Activity.this, Manifest.permission.READ_EXTERNAL_STORAGE);
                //Checking permissions
                List<String> asList = new ArrayList<>();
                if (permission_one != PackageManager.PERMISSION_GRANTED)
                    asList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if (permission_two != PackageManager.PERMISSION_GRANTED)
                    asList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                //Converting ArrayList to String array
                String[] permission_zero = null;
                if (!asList.isEmpty())
                    permission_zero = asList.toArray(new String[asList.size()]);
                //Requesting only the permissions still missing
                if (permission_zero == null || permission_zero.length <= 0) {
                    pickVideo();
                } else {
                    ActivityCompat.requestPermissions(Fade_Activity.this, permission_zero, 100);
                }
            } else {
                pickVideo();
            }
        });

        // onSingleTapConfirmed fires only once a double tap has been ruled out, so a tap toggles
        // playback after a short delay; the play icon is shown while paused and hidden while
        // playing.
        final GestureDetector tapGestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener(){
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // single tap toggles playback
                if(videoView.isPlaying())
                {
                    playImage.setVisibility(View.VISIBLE);
                    videoView.pause();
                }
                else
                {
                    playImage.setVisibility(View.GONE);
                    videoView.start();
                }
                return true;
            }
        });
        videoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true claims the whole touch sequence so the detector receives the up
                // event that completes the tap.
                tapGestureDetector.onTouchEvent(event);
                return true;
            }
        } );


    }

    private void pickVideo() {
        try {
            Intent intent = new Intent();
            intent.setType("video/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(Intent.createChooser(intent, "Select Video"), 100);
        } catch (Exception e) {
        }
    }

    /**
     * Not cancelable, so the only way out is OK, which finishes the activity, because no fade can
     * run without the FFmpeg binary.
     */
    void showUnsupportedDialog() {
        new AlertDialog.Builder(this)
                .setTitle("Not Supported")
                .setMessage("Device Not Supported")
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .create()
                .show();

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or any other request code leaves the current video and its labels
        // unchanged.
        if (resultCode == RESULT_OK && requestCode == 100) {
            videoUri = data.getData();
            videoView.setVideoURI(videoUri);
           videoView.start();

            Uri fileUri = videoUri;
            // A content URI gives its display name from the provider; a null cursor falls back to
            // the URI path as the name.
            Cursor returnCursor = getContentResolver().query(fileUri, null, null, null, null);
            String name = null;
            if (returnCursor == null) {
                name = fileUri.getPath();
            } else {
                // Reads only the first row, which is the single row a provider returns for one
                // URI.
                returnCursor.moveToFirst();
                name = returnCursor.getString(returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                returnCursor.close();
            }
            videoNameText.setText(name);

            sizeText.setVisibility(View.VISIBLE);
            Uri fileUri1 = videoUri;
            Cursor returnCursor1 = getContentResolver().query(fileUri1, null, null, null, null);
            String sizeValue = null;
            // Without a cursor, the file at the URI path gives the size.
            if (returnCursor1 == null) {
                sizeValue = String.valueOf(new File(fileUri1.getPath()).length());
            } else {
                returnCursor1.moveToFirst();
                sizeValue = returnCursor1.getString(returnCursor1.getColumnIndex(OpenableColumns.SIZE));
                returnCursor1.close();
            }
            // OpenableColumns.SIZE is in bytes, and a null column counts as 0. Integer division
            // gives KB, and from 1024 KB it divides again for MB: 2500000 bytes gives 2441 KB,
            // then 2 MB.
            long size = (sizeValue == null ? 0 : Long.parseLong(sizeValue)) / 1024;
            sizeText.setText("Size:" + String.format("%s %s", size, "KB"));
            if (size >= 1024) {
                size = size / 1024;
                sizeText.setText("Size:" + String.format("%s %s", size, "MB"));

            }

            // Runs when the player has the media ready, and again each time another video is
            // picked, so every binding below is redone for the new video.
            videoView.setOnPreparedListener(mp -> {

                fadeButton.setVisibility(View.VISIBLE);
                uploadButton.setVisibility(View.INVISIBLE);
                videoNameText.setVisibility(View.VISIBLE);
                // Milliseconds are truncated to whole seconds, so 125400 ms gives 125 s.
                videoDuration = mp.getDuration() / 1000;
                leftTimeText.setText("00:00:00");
                durationText.setVisibility(View.VISIBLE);
                // Splits the seconds into hours, minutes and seconds: 3725 s gives 01:02:05. The
                // same text fills both the right handle label and the duration label.
                rightTimeText.setText(String.format("%02d", (mp.getDuration() / 1000) / 3600) + ":" + String.format("%02d", ((mp.getDuration() / 1000) % 3600) / 60) + ":" + String.format("%02d", ((mp.getDuration() / 1000) % 3600) % 60));
                durationText.setText(String.format("%02d", (mp.getDuration() / 1000) / 3600) + ":" + String.format("%02d", ((mp.getDuration() / 1000) % 3600) / 60) + ":" + String.format("%02d", ((mp.getDuration() / 1000) % 3600) % 60));

                // Looping keeps the preview running while the loop check below holds it inside the
                // selected range.
                mp.setLooping(true);
                rangeSeekBar.setRangeValues(0, videoDuration);
                rangeSeekBar.setSelectedMinValue(0);
                rangeSeekBar.setSelectedMaxValue(videoDuration);
                rangeSeekBar.setEnabled(true);
                rangeSeekBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener() {
                    @Override
                    public void onRangeSeekBarValuesChanged(RangeSeekBar bar, Object minValue, Object maxValue) {
                        // Seek bar values are in seconds and seekTo takes milliseconds; moving
                        // either handle seeks to the range start.
                        videoView.seekTo((Integer) minValue * 1000);
                        leftTimeText.setText(String.format("%02d", ((Integer) bar.getSelectedMinValue()) / 3600) + ":"
                                + String.format("%02d", ((Integer) bar.getSelectedMinValue() % 3600) / 60) + ":" +
                                String.format("%02d", ((Integer) bar.getSelectedMinValue() % 3600) % 60));
                        rightTimeText.setText(String.format("%02d", ((Integer) bar.getSelectedMaxValue()) / 3600) + ":"
                                + String.format("%02d", ((Integer) bar.getSelectedMaxValue() % 3600) / 60) + ":" +
                                String.format("%02d", ((Integer) bar.getSelectedMaxValue() % 3600) % 60));
                    }
                });

                // Removes the loop check of an earlier video so only one callback chain runs at a
                // time.
                handler.removeCallbacks(seekRunnable);
                // Keeps playback inside the selected range. Once per second it checks whether the
                // position has passed the range end and jumps back to the range start, so the end
                // can overrun by up to a second. The runnable re-posts itself after every run until
                // another video is prepared or the activity is destroyed.
                handler.postDelayed((seekRunnable = () -> {
                    if (videoView.getCurrentPosition() >= rangeSeekBar.getSelectedMaxValue().intValue() * 1000) {
                        videoView.seekTo(rangeSeekBar.getSelectedMinValue().intValue() * 1000);
                    }
                    handler.postDelayed(seekRunnable, 1000);
                }), 1000);
            });


        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the loop check so it no longer reads the views or reschedules itself after the
        // activity is gone.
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
        // Playback always restarts on return, even if a tap had paused it before the activity left
        // the screen.
        videoView.seekTo(savedPosition);
        videoView.start();
    }
}
