/*
 * Lets the user pick a video, play it looped inside a range chosen on a range seek bar, see its
 * name, size and duration, and write a rotated copy with FFmpeg. The upload button checks storage
 * permissions and opens a chooser; onActivityResult stores videoUri, fills the labels and installs
 * a prepared listener that sets up the seek bar and a once-a-second range check on the shared
 * handler. The rotate button builds a unique output path and runs FFmpeg, whose callbacks drive
 * the shared progress dialog and open PreviewActivity on success. The FFmpeg binary is loaded in
 * onCreate, and onPause and onResume save and restore the playback position.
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

public class Rotate_Activity extends AppCompatActivity {

    RelativeLayout rootLayout;
    private static final DecimalFormat DECIMAL_FORMAT = new DecimalFormat("#.##");
    private TextView leftTimeText;
    private TextView rightTimeText;
    private VideoView videoView;
    private RangeSeekBar rangeSeekBar;
    private Uri videoUri;
    private TextView nameText;
    private TextView videoDuration;
    /**
     * Holds the runnable that is currently posted, so a new video or onDestroy can remove exactly
     * that one.
     */
    private Runnable progressRunnable;
    private final Handler handler = new Handler();
    /**
     * Playback position in milliseconds, taken in onPause and restored in onResume.
     */
    private int savedPosition;
    /**
     * Whole seconds of the prepared video, truncated; for example, 90,500 ms gives 90.
     */
    private int totalSeconds;
    private FFmpeg ffmpeg;
    private ImageView playButton;
    private TextView sizeText;
    ProgressDialog progressDialog;
    private TextView rotateButton;
    private TextView uploadButton;
    private int rotateRequested = 0;
    /**
     * Set before the command starts and read again in onSuccess to pass the finished file on.
     */
    String outputPath;

    private void goBack(View v) {
        onBackPressed();
    }

    /**
     * Request code 100 must match the check in onActivityResult. If starting the chooser throws,
     * the exception is caught and nothing else happens.
     */
    private void pickVideo() {
        try {

            Intent intent = new Intent();
            intent.setType("video/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(
                    Intent.createChooser(intent, "Select Video"),
                    100);

        } catch (Exception e) {

        }
    }

    /**
     * The dialog cannot be cancelled, so OK is the only way out, and it finishes the activity. It
     * is shown both when the binary fails to load and when the device is not supported.
     */
    final void showNotSupportedDialog() {

        new AlertDialog.Builder(this)
                .setTitle("Not Supported")
                .setMessage("Device Not Supported")
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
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
        // A cancelled pick gives another result code, so the previous video and labels stay as
        // they were.
        if (resultCode == RESULT_OK) {

            if (requestCode == 100) {
                videoUri = data.getData();
                videoView.setVideoURI(videoUri);
                videoView.start();

                nameText.setVisibility(View.VISIBLE);
                rotateButton.setVisibility(View.VISIBLE);
                nameText.setText(getFileInfo(videoUri, OpenableColumns.DISPLAY_NAME));

                //size function
                sizeText.setVisibility(View.VISIBLE);
                // If the size cannot be read, it stays 0 and the label shows "0 KB".
                long size = 0;
                Uri fileUri = videoUri;

                try {
                    size = Long.parseLong(getFileInfo(fileUri, OpenableColumns.SIZE));
                } catch (NumberFormatException e) {
                    // Without a cursor getFileInfo gives the path, and a null size column gives
                    // null: the file at the URI path then gives the size.
                    size = new File(fileUri.getPath()).length();
                }

                long sizeinKB;
                // Integer division drops the remainder, e.g. 5,000,000 bytes gives 4882 KB, and
                // since that is 1024 or more it becomes 4882 / 1024 = 4 MB.
                sizeinKB = size / 1024;

                long sizeinMB;


                // The KB text is always set first and is replaced by MB only when the size reaches
                // 1024 KB.
                sizeText.setText("Size:" + String.format("%s %s", sizeinKB, "KB"));

                if (sizeinKB >= 1024) {

                    sizeinMB = sizeinKB / 1024;
                    sizeText.setText("Size:" + String.format("%s %s", sizeinMB, "MB"));
                }

                // Each pick installs a new listener on the same view, so setup runs again for the
                // newly chosen video.
                videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    public void onPrepared(MediaPlayer mp) {

                        uploadButton.setVisibility(View.INVISIBLE);

                        // getDuration is in milliseconds, so dividing by 1000 gives the seek bar's
                        // unit of seconds.
                        totalSeconds = mp.getDuration() / 1000;

                        leftTimeText.setText("00:00:00");

                        videoDuration.setVisibility(View.VISIBLE);
                        // Formats the length as hh:mm:ss; for example, 3725 s gives 3725/3600 = 1,
                        // 125/60 = 2 and 125%60 = 5, so "01:02:05".
                        rightTimeText.setText(String.format("%02d", (mp.getDuration() / 1000) / 3600) + ":" + String.format("%02d", ((mp.getDuration() / 1000) % 3600) / 60) + ":" + String.format("%02d", ((mp.getDuration() / 1000) % 3600) % 60));
                        videoDuration.setText(String.format("%02d", (mp.getDuration() / 1000) / 3600) + ":" + String.format("%02d", ((mp.getDuration() / 1000) % 3600) / 60) + ":" + String.format("%02d", ((mp.getDuration() / 1000) % 3600) % 60));


                        // Looping restarts playback at the end, which covers the case where the
                        // right thumb sits at the full length.
                        mp.setLooping(true);

                        // The bar works in whole seconds from 0 to the truncated length, and both
                        // thumbs are reset to the ends for each new video.
                        rangeSeekBar.setRangeValues(0, totalSeconds);
                        rangeSeekBar.setSelectedMinValue(0);
                        rangeSeekBar.setSelectedMaxValue(totalSeconds);
                        rangeSeekBar.setEnabled(true);
                        rangeSeekBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener() {
                            @Override
                            public void onRangeSeekBarValuesChanged(RangeSeekBar bar, Object value, Object maxValue) {

                                // This is the left thumb's value, so moving either thumb seeks
                                // playback back to the start of the range, in milliseconds.
                                videoView.seekTo((Integer) value * 1000);


                                int left = (Integer) bar.getSelectedMinValue();
                                int right = (Integer) bar.getSelectedMaxValue();


                                // Both labels use the same hh:mm:ss split as the duration text.
                                leftTimeText.setText(String.format("%02d", left / 3600) + ":" + String.format("%02d", (left % 3600) / 60) + ":" + String.format("%02d", (left % 3600) % 60));
                                rightTimeText.setText(String.format("%02d", right / 3600) + ":" + String.format("%02d", (right % 3600) / 60) + ":" + String.format("%02d", (right % 3600) % 60));


                            }
                        });

                        // Removing the old runnable first keeps a second pick from leaving two
                        // checks running at once.
                        handler.removeCallbacks(progressRunnable);
                        // The runnable is stored in the field as it is posted, so run() can post
                        // itself again until another video is prepared or the activity is
                        // destroyed. It checks the range about once a second, so playback can
                        // run up to a second past the right thumb before jumping back.
                        handler.postDelayed(progressRunnable = new Runnable() {
                            @Override
                            public void run() {

                                // loop playback inside the selected range
                                if (videoView.getCurrentPosition() >= rangeSeekBar.getSelectedMaxValue().intValue() * 1000)
                                    videoView.seekTo(rangeSeekBar.getSelectedMinValue().intValue() * 1000);
                                handler.postDelayed(progressRunnable, 1000);
                            }
                        }, 1000);

                    }

                });
            }
        }
    }






    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rotate_);

        ImageView btn_back = findViewById(R.id.btn_back_id);
        // Back behaves like the system back action.
        btn_back.setOnClickListener(v -> goBack(v) );


        AdView Adsense;

        Adsense = findViewById(R.id.adView);

        AdRequest adRequest = new AdRequest.Builder().build();
        // The same request is reused both here and again after each ad is closed.
        Adsense.loadAd(adRequest);

        Adsense.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // The ad view is made visible only once an ad has actually loaded.
                Adsense.setVisibility(View.VISIBLE);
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
                Adsense.loadAd(adRequest);
            }
        });



        // bind layout views
        uploadButton = findViewById(R.id.uploadVideo);
        rotateButton = findViewById(R.id.rotate_video);
        rootLayout = findViewById(R.id.rl);
        videoView = findViewById(R.id.videoView);
        leftTimeText = findViewById(R.id.tvLeft);
        rightTimeText = findViewById(R.id.tvRight);
        rangeSeekBar = findViewById(R.id.rangeSeekBar);
        sizeText = findViewById(R.id.size);
        nameText = findViewById(R.id.video_name);
        videoDuration = findViewById(R.id.video_duration);
        playButton = findViewById(R.id.play);


        // One dialog is shared across all rotate runs: onStart shows it, onProgress changes its
        // text and onFinish dismisses it.
        progressDialog = new ProgressDialog(Rotate_Activity.this);
        progressDialog.setTitle(null);
        progressDialog.setCancelable(false);


        // The bar stays disabled until a video has been prepared and has given it a range.
        rangeSeekBar.setEnabled(false);


        //load libFFMPEG
        try {
            // The field is null on each new activity instance, so the shared FFmpeg instance is
            // fetched here. loadBinary reports back through the handler, and a failure ends in the
            // not-supported dialog.
            if (ffmpeg == null) {
                Log.d("Show", "ffmpeg : era nulo");
                ffmpeg = FFmpeg.getInstance(this);
            }

            ffmpeg.loadBinary(new LoadBinaryResponseHandler() {

                @Override
                public void onFailure() {
                    showNotSupportedDialog();
                }

                @Override
                public void onSuccess() {
                    Log.d("Show", "ffmpeg : correct Loaded");
                }
            });
        } catch (FFmpegNotSupportedException e) {
            showNotSupportedDialog();
        } catch (Exception e) {
            Log.d("Show", "EXception no controlada : " + e);
        }

        rotateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                rotateRequested = 1;


                // Without a picked video, a Snackbar asks for one and no command runs.
                if (videoUri != null) {

                    // Output goes to an "All Video Converter" folder on external storage, and
                    // mkdirs creates it if needed.
                    File moviesDir = new File(Environment.getExternalStorageDirectory() +
                            File.separator + "All Video Converter" + File.separator);
                    moviesDir.mkdirs();

                    String filePrefix = "rotate_video";
                    String fileExtn = ".mp4";
                    // The path returned by FileUtils.getPath is passed to FFmpeg as the input
                    // file.
                    String yourRealPath = FileUtils.getPath(Rotate_Activity.this, videoUri);
                    File dest = new File(moviesDir, filePrefix + fileExtn);
                    // Picks the first free name: rotate_video.mp4, then rotate_video1.mp4,
                    // rotate_video2.mp4 and so on.
                    int fileNo = 0;
                    while (dest.exists()) {
                        fileNo++;
                        dest = new File(moviesDir, filePrefix + fileNo + fileExtn);
                    }

                    Log.d("Show", "startTrim: src: " + yourRealPath);
                    Log.d("Show", "startTrim: dest: " + dest.getAbsolutePath());
                    outputPath = dest.getAbsolutePath();

                    // "-c copy" copies the streams without re-encoding, and "-metadata:s:v:0
                    // rotate=90" sets the rotate tag on the first video stream. The whole file is
                    // used, since the selected range plays no part in the command.
                    final String[] complexCommand = {"-i", yourRealPath, "-c", "copy", "-metadata:s:v:0", "rotate=90", outputPath};


                    try {
                        // execute returns at once and the outcome arrives through these callbacks.
                        // If it throws FFmpegCommandAlreadyRunningException, the click ends with
                        // no message to the user.
                        ffmpeg.execute(complexCommand, new ExecuteBinaryResponseHandler() {


                            @Override
                            public void onFailure(String message) {
                                Log.d("Show", "FAILED with output : " + message);
                                // On failure no file is previewed, and the user only sees a toast.
                                Toast.makeText(Rotate_Activity.this, "Oops! Try Again", Toast.LENGTH_LONG).show();
                            }

                            @Override
                            public void onSuccess(String message) {

                                Log.d("Show", "SUCCESS with output : " + message);

                                // PreviewActivity receives the new file's absolute path under the
                                // "filepath" extra.
                                Intent intent = new Intent(Rotate_Activity.this, PreviewActivity.class);
                                intent.putExtra("filepath", outputPath);
                                startActivity(intent);

                            }

                            @Override
                            public void onProgress(String message) {


                                Log.d("Show", "Started command : ffmpeg " + complexCommand);
                                // Progress lines from FFmpeg replace the "Processing..." text
                                // while the dialog stays up.
                                progressDialog.setMessage("This may take time please wait:\n Rotating Video");
                                Log.d("Show", "progress : " + message);

                            }

                            @Override
                            public void onFinish() {
                                Log.d("Show", "Finished command : ffmpeg " + complexCommand);
                                progressDialog.dismiss();

                            }

                            // Shows the dialog as the command starts; onFinish() below dismisses it
                            // when the command finishes, whatever the outcome.
                            @Override
                            public void onStart() {
                                Log.d("Show", "Started command : ffmpeg " + complexCommand);
                                progressDialog.setMessage("Processing...");
                                progressDialog.show();

                            }
                        });
                    } catch (FFmpegCommandAlreadyRunningException e) {
                        // do nothing for now
                    }
                } else {
                    // report error
                    Snackbar.make(rootLayout, "Please upload a video", Snackbar.LENGTH_LONG).show();

                }
            }

        });

        // On API 23 and above both storage permissions are checked at run time. If either is
        // missing they are requested with code 100 and the picker is not opened on this click;
        // below API 23 the picker opens directly.
        uploadButton.setOnClickListener(new View.OnClickListener()

        {
            @Override
            public void onClick(View view) {

                // check required permissions before opening video gallery
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                    int REQUEST_EXTERNAL_STORAGE = 100;

                    // permissions to request
                    String[] PERMISSIONS_CONTACT;

                    int writeExternalStoragePermission = ActivityCompat
                            .checkSelfPermission(Rotate_Activity.this,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE);

                    int readExternalStoragePermission = ActivityCompat
                            .checkSelfPermission(Rotate_Activity.this,
                                    Manifest.permission.READ_EXTERNAL_STORAGE);


                    List<String> listPermissionsNeeded = new ArrayList<>();

                    if (writeExternalStoragePermission != PackageManager.PERMISSION_GRANTED) {
                        listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    }
                    if (readExternalStoragePermission != PackageManager.PERMISSION_GRANTED) {
                        listPermissionsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                    }


                    if (!listPermissionsNeeded.isEmpty()) {
                        // Holds only the permissions still missing, one or both of them.
                        PERMISSIONS_CONTACT = listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]);
                    } else {
                        // Null here means everything is already granted, which leads straight to
                        // the picker.
                        PERMISSIONS_CONTACT = null;
                    }


                    if (PERMISSIONS_CONTACT != null && PERMISSIONS_CONTACT.length > 0) {
                        ActivityCompat.requestPermissions(Rotate_Activity.this,
                                PERMISSIONS_CONTACT,
                                REQUEST_EXTERNAL_STORAGE);
                    } else {
                        pickVideo();
                    }
                } else {

                    pickVideo();
                }

            }
        });


        // A confirmed single tap toggles play and pause, and the play icon is shown only while
        // paused.
        final GestureDetector detector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {


            @Override
            public boolean onSingleTapConfirmed(MotionEvent event) {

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
                detector.onTouchEvent(event);
                // Returning true consumes every touch, so the detector sees the full down and up
                // sequence it needs to confirm a tap.
                return true;
            }
        });

    }

    // reads one column of the picked video, or falls back to the uri path
    private String getFileInfo(Uri uri, String column) {

        // Returns the column's value from the first row of the query. Without a cursor it returns
        // the URI path instead, which the size caller then fails to parse as a number.
        String fileName;
        Cursor cursor = getContentResolver().query(uri, null, null, null, null);
        if (cursor == null) {
            fileName = uri.getPath();
        } else {
            cursor.moveToFirst();
            int idx = cursor.getColumnIndex(column);
            fileName = cursor.getString(idx);
            cursor.close();
        }
        return fileName;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the once-a-second range check so it does not keep posting after the activity is
        // gone.
        handler.removeCallbacks(progressRunnable);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saves the position before pausing so onResume can seek back to the same spot and start
        // playing again.
        savedPosition = videoView.getCurrentPosition();
        videoView.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        videoView.seekTo(savedPosition);
        videoView.start();
    }


}
