/*
 * Lets the user pick a video, previews it with playback held inside a range chosen on a range seek
 * bar, and reverses the whole video and its audio with an FFmpeg command before opening a preview
 * screen on the result. onCreate binds the views, loads an ad banner, loads the FFmpeg binary and
 * wires the buttons and tap handling. Picking runs from the upload button through a storage
 * permission check to pickVideo, and the chooser result arrives in onActivityResult under request
 * code 100. That method stores the URI, shows name and size, and once the player is prepared sets
 * up the range bar and a self-reposting runnable that keeps playback in range. The reverse button
 * reads the stored URI, so it only has a source after a pick, and the selected range affects
 * preview playback only, not the command.
 */
package com.example.more_optns.activity;

import android.Manifest;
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
import android.provider.MediaStore;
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
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;
import com.vstudio99.my.video.editor.cutter.converter.R;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.florescu.android.rangeseekbar.RangeSeekBar;

/**
 * Fields filled by onActivityResult and onPrepared are read later by the reverse button, the range
 * listener and the looping runnable, all on the main thread.
 */
public class Reverse_Activity extends AppCompatActivity {
    private static final DecimalFormat sizeFormat = new DecimalFormat("#.##");
    ProgressDialog progressDialog;
    RelativeLayout controlsLayout;
    /**
     * Set only after a successful pick with request code 100, and it stays null until then.
     */
    private Uri videoUri;
    /**
     * Whole seconds, truncated from milliseconds: 65400 ms gives 65.
     */
    private int videoDuration;
    private VideoView videoView;
    /**
     * Kept in a field so the previous loop can be removed before a new one is posted and again in
     * onDestroy.
     */
    private Runnable progressRunnable;
    /**
     * Built while the activity is constructed on the main thread, so posted runnables run there
     * and may touch views.
     */
    private final Handler handler = new Handler();
    private TextView leftTimeView;
    /**
     * Playback position in milliseconds, written in onPause and restored in onResume.
     */
    private int savedPosition;
    private TextView rightTimeView;
    private TextView reverseButton;
    private RangeSeekBar rangeSeekBar;
    private ImageView playButton;
    private TextView uploadButton;
    private TextView sizeView;
    private TextView nameView;
    private TextView durationView;
    /**
     * Obtained once in onCreate, and its binary is loaded there before any command can be
     * executed.
     */
    private com.github.hiteshsondhi88.libffmpeg.FFmpeg ffmpeg;
    private int counter = 0;
    /**
     * Rewritten on each reverse click and read by the success callback to hand the output to the
     * preview screen.
     */
    String outputPath ;

    /**
     * Defers to the normal back behaviour, which leaves this screen.
     */
    private void onBackButtonClicked(View view) {
        onBackPressed();
    }

    /**
     * Opens a chooser limited to video types, and request code 100 must match the check in
     * onActivityResult or the result is ignored.
     */
    private void pickVideo() {
        Intent photoPickerIntent = null;
        try {
            photoPickerIntent = new Intent();
            photoPickerIntent.setType("video/*");
            photoPickerIntent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(Intent.createChooser(photoPickerIntent, "Select Video"), 100);
        } catch (Exception e) {
        }
    }

    /**
     * The dialog cannot be dismissed by back or outside taps, so OK, which finishes the activity,
     * is the only way out; it is shown when FFmpeg cannot be loaded or is not supported.
     */
    final void showUnsupportedDialog() {
        new AlertDialog.Builder(this)
                .setTitle("Not Supported")
                .setMessage("Device Not Supported")
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(final DialogInterface dialog, final int which) {
                        Reverse_Activity.this.finish();
                    }
                })
                .create().show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK && requestCode == 100) {
            videoUri = data.getData();
            videoView.setVideoURI(videoUri);
            videoView.start();
            nameView.setVisibility(View.VISIBLE);reverseButton.setVisibility(View.VISIBLE);

            Uri uri = videoUri;

            String result = null;
            // When the resolver returns no cursor, the raw URI path is shown in place of a display
            // name.
            Cursor cursor = getContentResolver().query(uri, null, null, null, null);
            if (cursor == null) {
                result = uri.getPath();
            } else {
                // Only the first row is read; the cursor is closed before the name is set.
                cursor.moveToFirst();
                int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DISPLAY_NAME);
                result = cursor.getString(idx);
                cursor.close();
            }
            nameView.setText(result);

            sizeView.setVisibility(View.VISIBLE);
            Uri uri_video = videoUri;
            String sizeq = null;
            // A second, separate query is made for the size so each cursor is closed right after
            // its one column is read.
            Cursor cursorq = getContentResolver().query(uri_video, null, null, null, null);
            // Without a cursor, the file at the URI path gives the size.
            if (cursorq == null) {
                sizeq = String.valueOf(new File(uri_video.getPath()).length());
            } else {
                cursorq.moveToFirst();
                int idx = cursorq.getColumnIndex(MediaStore.Images.ImageColumns.SIZE);
                sizeq = cursorq.getString(idx);
                cursorq.close();
            }
            // The size column is in bytes, and a null one counts as 0. It becomes KB, and from 1024
            // KB it is divided by 1024 again using integer division, so 5242880 bytes shows as
            // 5120 KB and then as 5 MB.
            long filesize = sizeq == null ? 0 : Long.parseLong(sizeq);
            long flsize = filesize / 1024;
            sizeView.setText("Size:" + String.format("%s %s", flsize, "KB"));
            if (flsize >= 1024) {
                flsize = flsize / 1024;
                sizeView.setText("Size:" + String.format("%s %s", flsize, "MB"));
            }

            // Runs when the player has loaded the media, since only then is its duration known.
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    uploadButton.setVisibility(View.INVISIBLE);

                    videoDuration = mp.getDuration() / 1000;

                    leftTimeView.setText("00:00:00");
                    durationView.setVisibility(View.VISIBLE);
                    // Hours, minutes and seconds come from integer division: 3725000 ms gives 3725
                    // s, then 3725 / 3600 = 1, 125 / 60 = 2 and 125 % 60 = 5, shown as 01:02:05.
                    rightTimeView.setText(String.format("%02d", (mp.getDuration() / 1000) / 3600) + ":" + String.format("%02d", ((mp.getDuration() / 1000) % 3600) / 60)+ ":" + String.format("%02d", ((mp.getDuration() / 1000) % 3600) % 60));
                    durationView.setText(String.format("%02d", (mp.getDuration() / 1000) / 3600) + ":" + String.format("%02d", ((mp.getDuration() / 1000) % 3600) / 60)+ ":" + String.format("%02d", ((mp.getDuration() / 1000) % 3600) % 60));

                    // Looping restarts the whole video at its end, while the runnable below
                    // handles the selected end point.
                    mp.setLooping(true);

                    // The range is in whole seconds, and both thumbs start at the ends so the full
                    // video is selected.
                    rangeSeekBar.setRangeValues(0, videoDuration);
                    rangeSeekBar.setSelectedMinValue(0);
                    rangeSeekBar.setSelectedMaxValue(videoDuration);
                    rangeSeekBar.setEnabled(true);

                    rangeSeekBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener() {
                        @Override
                        public void onRangeSeekBarValuesChanged(RangeSeekBar rangeSeekBar, Object o, Object maxValue) {
                            // The listener's first value is the new minimum in seconds, so a
                            // minimum of 12 seeks to 12000 ms.
                            videoView.seekTo((Integer) o * 1000);

                            // The left label shows the selected minimum and the right label the
                            // maximum, in the same hh:mm:ss format as the duration.
                            leftTimeView.setText(
                                    String.format("%02d", ((Integer)rangeSeekBar.getSelectedMinValue()) / 3600) + ":" + String.format("%02d", (((Integer)rangeSeekBar.getSelectedMinValue()) % 3600) / 60)+ ":" + String.format("%02d", (((Integer)rangeSeekBar.getSelectedMinValue()) % 3600) % 60));
                            rightTimeView.setText(
                                    String.format("%02d", ((Integer)rangeSeekBar.getSelectedMaxValue()) / 3600) + ":" + String.format("%02d", (((Integer)rangeSeekBar.getSelectedMaxValue()) % 3600) / 60)+ ":" + String.format("%02d", (((Integer)rangeSeekBar.getSelectedMaxValue()) % 3600) % 60));
                        }
                    });

                    // Keep playback looping inside the selected range
                    handler.removeCallbacks(progressRunnable);
                    // Once a second, a position at or past max * 1000 jumps back to min * 1000:
                    // with a range of 5 to 20, reaching 20000 ms seeks to 5000 ms; because the
                    // check is periodic, playback can pass the end by up to about a second.
                    handler.postDelayed(progressRunnable = new Runnable() {
                        @Override
                        public void run() {
                            if (videoView.getCurrentPosition() >= rangeSeekBar.getSelectedMaxValue().intValue() * 1000) {
                                videoView.seekTo(rangeSeekBar.getSelectedMinValue().intValue() * 1000);
                            }
                            // The runnable reposts itself every 1000 ms, so the range check keeps
                            // running until another video is prepared or the activity is destroyed.
                            handler.postDelayed(progressRunnable, 1000);
                        }
                    }, 1000);
                }
            });
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // All views looked up below must exist in this layout, or the casts and listener calls
        // fail with null views.
        setContentView(R.layout.activity_reverse_2);
        ImageView back=(ImageView) findViewById(R.id.btn_back_id);
        back.setOnClickListener(view -> onBackButtonClicked(view));
        // The banner becomes visible only in onAdLoaded, and closing an ad requests a new one with
        // the same request.
        AdView adView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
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
        uploadButton = (TextView) findViewById(R.id.uploadVideo);
        reverseButton = (TextView) findViewById(R.id.reverseVideo);

        controlsLayout = (RelativeLayout) findViewById(R.id.rl);
        videoView = (VideoView) findViewById(R.id.videoView);
        leftTimeView = (TextView) findViewById(R.id.tvLeft);
        rightTimeView = (TextView) findViewById(R.id.tvRight);
        rangeSeekBar = (RangeSeekBar) findViewById(R.id.rangeSeekBar);
        sizeView = (TextView) findViewById(R.id.size);
        nameView = (TextView) findViewById(R.id.video_name);
        durationView = (TextView) findViewById(R.id.video_duration);
        playButton = (ImageView) findViewById(R.id.play);
        // Shown in the command's onStart and dismissed in onFinish; it cannot be cancelled, so the
        // user waits for the command to end.
        progressDialog = new ProgressDialog(Reverse_Activity.this);
        progressDialog.setTitle(null);
        progressDialog.setCancelable(false);
        // Kept disabled until a video is prepared, when its range is first set.
        rangeSeekBar.setEnabled(false);

        try {
            // The field is always null here on a fresh activity, so this obtains the shared
            // library instance.
            if (ffmpeg == null) {
                Log.d("Show", "ffmpeg : era nulo");
                ffmpeg = com.github.hiteshsondhi88.libffmpeg.FFmpeg.getInstance(this);
            }
            // The outcome is reported through the handler: failure shows the unsupported dialog
            // and finishes, success is only logged.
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
        } catch (com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException e) {
            // Thrown when the library does not support the device, and handled like a load
            // failure.
            showUnsupportedDialog();
        } catch (Exception e) {
            // Any other exception is only logged, leaving the screen open.
            Log.d("Show", "EXception no controlada : " + e);
        }
        reverseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The output folder sits at the external storage root, and mkdirs does nothing
                // when it already exists.
                File folder = new File(Environment.getExternalStorageDirectory() + File.separator + "All Video Converter" + File.separator);
                folder.mkdirs();

                // The source passed to -i is whatever FileUtils.getPath returns for the picked
                // URI.
                String src = FileUtils.getPath(Reverse_Activity.this, videoUri);
                File destFile;
                int fileNo = 0;
                // Picks the first free name: if reverse_video.mp4 and reverse_video1.mp4 exist,
                // the output is reverse_video2.mp4, so earlier results are not overwritten.
                destFile = new File(folder, "reverse_video" + ".mp4");
                while (destFile.exists()) {
                    fileNo++;
                    destFile = new File(folder, "reverse_video" + fileNo + ".mp4");
                }
                Log.d("Show", "startTrim: src: " + src);
                String dest = destFile.getAbsolutePath();
                Log.d("Show", "startTrim: dest: " + dest);
                outputPath = destFile.getAbsolutePath();
                // The reverse filter reverses video frames and areverse reverses audio samples,
                // applied to the whole input regardless of the selected range.
                final String[] complexCommand = {"-i", src, "-vf", "reverse", "-af", "areverse", outputPath};


                try {
                    // Callbacks drive the dialog: onStart shows it, onProgress updates its
                    // message, onFinish dismisses it, success opens the preview and failure shows
                    // a toast.
                    ffmpeg.execute(complexCommand, new com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler() {

                        @Override
                        public void onFailure(String s) {
                            Log.d("Show", "FAILED with output : " + s);
                            Toast.makeText(Reverse_Activity.this, "Oops! Try Again", Toast.LENGTH_LONG).show();
                        }

                        @Override
                        public void onSuccess(String s) {
                            Log.d("Show", "SUCCESS with output : " + s);

                            // The preview screen receives the output file's absolute path under
                            // the "filepath" extra.
                            Intent intent = new Intent(Reverse_Activity.this, PreviewActivity.class);
                            intent.putExtra("filepath", outputPath);
                            startActivity(intent);

                        }

                        @Override
                        public void onProgress(String s) {
                            Log.d("Show", "Started command : ffmpeg " + complexCommand);
                            // Replaces the "Processing..." message set in onStart once the command
                            // starts reporting output.
                            progressDialog.setMessage("This may take time please wait:\n" + " Reversing Video");
                            Log.d("Show", "progress : " + s);

                        }

                        @Override
                        public void onFinish() {
                            Log.d("Show", "Finished command : ffmpeg " + complexCommand);
                            progressDialog.dismiss();
                        }

                        @Override
                        public void onStart() {
                            Log.d("Show", "Started command : ffmpeg " + complexCommand);
                            progressDialog.setMessage("Processing...");
                            progressDialog.show();

                        }
                    });
                } catch (com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException e) {
                }
            }
        });


        uploadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runtime permission checks only apply from API 23; older versions open the picker
                // directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    int permissionCheck = ActivityCompat.checkSelfPermission(Reverse_Activity.this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    int camerapermissionCheck = ActivityCompat.checkSelfPermission(Reverse_Activity.this,
                            Manifest.permission.READ_EXTERNAL_STORAGE);
                    List<String> permissionsNeeded = new ArrayList<>();
                    // Starts empty so that an empty array after the checks means both permissions
                    // are already granted.
                    String[] Permission = new String[]{
                    };
                    //Check for Write permission on devices with API level 23 and above
                    if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                        permissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    }

                    //Check for Read permission on devices with API level 23 and above
                    if (camerapermissionCheck != PackageManager.PERMISSION_GRANTED) {
                        permissionsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                    }

                    // Only the permissions still missing are requested.
                    if (!permissionsNeeded.isEmpty()) {
                        Permission = permissionsNeeded.toArray(
                                new String[permissionsNeeded.size()]);
                    }
                    if (Permission != null && Permission.length > 0) {
                        // Request code 100 is used for the permission request; the picker is not
                        // opened during this tap.
                        ActivityCompat.requestPermissions(Reverse_Activity.this, Permission, 100);
                    } else {
                        pickVideo();
                    }
                } else {
                    pickVideo();
                }
            }
        });

        // A confirmed single tap toggles playback, showing the play icon while paused and hiding
        // it while playing.
        GestureDetector detector = new GestureDetector(Reverse_Activity.this, new GestureDetector.SimpleOnGestureListener() {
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
                // Every touch is forwarded to the detector and consumed, so the video view handles
                // no touches on its own.
                detector.onTouchEvent(event);
                return true;
            }
        });


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing the runnable stops its once-a-second reposting after the activity is gone.
        handler.removeCallbacks(progressRunnable);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The position is captured before pausing so onResume can restore it.
        savedPosition = videoView.getCurrentPosition();
        videoView.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Playback resumes from the position saved in onPause.
        videoView.seekTo(savedPosition);
        videoView.start();
    }

}
