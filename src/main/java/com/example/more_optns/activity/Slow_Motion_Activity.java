/*
 * Lets the user pick a video, previews it on a looping VideoView whose playback a range bar
 * bounds, and writes a half-speed copy with FFmpeg. onCreate loads the FFmpeg binary, starts the
 * banner ad and wires the buttons and tap handling. The upload button checks storage permissions
 * on API 23 and above, then opens a chooser. onActivityResult stores videoUri, shows the name and
 * size, and once the player is prepared sets up the range bar and a once-per-second loop that
 * keeps playback inside it. The slow-down button needs videoUri, runs FFmpeg into a fresh file and
 * opens PreviewActivity on success, while onPause and onResume carry the playback position across
 * pauses.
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

public class Slow_Motion_Activity extends AppCompatActivity {
    private static final DecimalFormat decimalFormat = new DecimalFormat("#.##");
    private Context context;
    private FFmpeg ffmpeg;
    ProgressDialog progressDialog;
    String outputPath;
    /**
     * Whole seconds of the prepared video, truncated by integer division (90500 ms gives 90), used
     * as the range bar's upper bound.
     */
    private int videoDurationSeconds;
    RelativeLayout rootLayout;
    private VideoView videoView;
    private TextView leftTimeText;
    private TextView rightTimeText;
    private RangeSeekBar<Integer> rangeSeekBar;
    private TextView uploadButton;
    /**
     * Created in onPrepared and removed from the handler before each replacement and in onDestroy,
     * so only one loop runs at a time.
     */
    private Runnable seekRunnable;
    /**
     * Handler() binds to the looper of the thread that constructs the activity, the main thread,
     * so posted work may touch views.
     */
    private final Handler handler = new Handler();
    private TextView sizeText;
    private TextView videoNameText;
    private TextView durationText;
    private TextView decreaseSpeedButton;
    private ImageView playButton;
    /**
     * Stays null until the chooser returns a video; the slow-down button checks it before building
     * a command.
     */
    private Uri videoUri;
    /**
     * Playback position in milliseconds, saved in onPause and restored in onResume; it is 0 before
     * the first pause.
     */
    private int savedPosition;
    private int speedStep = 0;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_slow__motion_);
        // Alias for the activity used by the permission calls inside the upload listener.
        final Slow_Motion_Activity activity =this;
        ((ImageView) this.findViewById(R.id.btn_back_id)).setOnClickListener(view -> goBack(view));

        final AdView adView = (AdView) this.findViewById(R.id.adView);
        final AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // The banner stays hidden until an ad actually loads.
                adView.setVisibility(View.VISIBLE);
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
                // Closing an ad triggers a reload with the same request object.
                adView.loadAd(adRequest);
            }
        });


        context = this;
        uploadButton = (TextView) findViewById(R.id.uploadVideo);
        decreaseSpeedButton = findViewById(R.id.decreaseSpeed);
        rootLayout = (RelativeLayout) findViewById(R.id.rl);
        videoView = (VideoView) findViewById(R.id.videoView);
        leftTimeText = (TextView) findViewById(R.id.tvLeft);
        rightTimeText = (TextView) findViewById(R.id.tvRight);
        rangeSeekBar = (RangeSeekBar) findViewById(R.id.rangeSeekBar);
        sizeText = findViewById(R.id.size);
        videoNameText = findViewById(R.id.video_name);
        durationText = findViewById(R.id.video_duration);
        playButton = findViewById(R.id.play);
        // The dialog cannot be dismissed by the user; the FFmpeg callbacks show it in onStart and
        // dismiss it in onFinish.
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(null);
        progressDialog.setCancelable(false);
        // Kept disabled until onPrepared gives the bar a real range and enables it.
        rangeSeekBar.setEnabled(false);

        try {
            if (ffmpeg == null) {
                Log.d("Show", "ffmpeg : era nulo");
                ffmpeg = FFmpeg.getInstance(this);
            }
            // Loading is asynchronous; a failure reports through onFailure and shows the same
            // dialog as an unsupported device, while success only logs.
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
        } catch (FFmpegNotSupportedException unsupportedException) {
            // The dialog finishes the activity when OK is tapped, so an unsupported device never
            // reaches the slow-down command.
            showUnsupportedDialog();
        } catch (Exception exception) {
            Log.d("Show", "EXception no controlada : " + exception);
        }

        decreaseSpeedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                speedStep = 7;
                if (videoUri != null) {
                    File MoviesDir = new File(Environment.getExternalStorageDirectory() + File.separator + "All Video Converter" + File.separator);
                    // mkdirs creates any missing parent folders and does nothing when the folder
                    // already exists.
                    MoviesDir.mkdirs();
                    // The chosen URI is turned into a path because FFmpeg's -i argument takes a
                    // path, not a content URI.
                    String inputFile = FileUtils.getPath(Slow_Motion_Activity.this, videoUri);

                    File dest = new File(MoviesDir, "slowmotion_video" + "." + "mp4");
                    // Picks the first unused name: slowmotion_video.mp4, then
                    // slowmotion_video1.mp4, slowmotion_video2.mp4 and so on, so earlier outputs
                    // are never overwritten.
                    for (int i = 1; dest.exists(); i++) {
                        dest = new File(MoviesDir, "slowmotion_video" + i + "." + "mp4");
                    }

                    Log.d("Show", "startTrim: src: " + inputFile);
                    Log.d("Show", "startTrim: dest: " + dest.getAbsolutePath());
                    outputPath = dest.getAbsolutePath();
                    // setpts=2.0*PTS doubles every video timestamp and atempo=0.5 halves the audio
                    // tempo, so both play at half speed and a 10 s clip becomes 20 s. The two
                    // labelled streams are mapped into an mpeg4 file at 2097k and 60 fps, and -y
                    // lets FFmpeg overwrite the target.
                    final String[] command = {"-y", "-i", inputFile, "-filter_complex", "[0:v]setpts=2.0*PTS[v];[0:a]atempo=0.5[a]", "-map", "[v]", "-map", "[a]", "-b:v", "2097k", "-r", "60", "-vcodec", "mpeg4", outputPath};

                    try {

                        // execute runs in the background and reports back through the handler:
                        // onStart first, then onProgress repeatedly, then onSuccess or onFailure,
                        // and onFinish last.
                        ffmpeg.execute(command, new ExecuteBinaryResponseHandler() {
                            @Override
                            public void onFailure(String s) {
                                Log.d("Show", "FAILED with output : " + s);
                                // On failure the user only sees a toast and the partial output
                                // path is not opened.
                                Toast.makeText(Slow_Motion_Activity.this, "Oops! Try Again", Toast.LENGTH_LONG).show();

                            }

                            @Override
                            public void onFinish() {
                                Log.d("Show", "Finished command : ffmpeg " + command);
                                // onFinish follows both success and failure, so the dialog closes
                                // in either case.
                                progressDialog.dismiss();

                            }

                            @Override
                            public void onSuccess(String s) {


                                Log.d("Show", "SUCCESS with output : " + s);
                                // PreviewActivity receives the output file under the "filepath"
                                // extra.
                                Intent intent = new Intent(Slow_Motion_Activity.this, PreviewActivity.class);
                                intent.putExtra("filepath", outputPath);
                                startActivity(intent);

                            }

                            @Override
                            public void onProgress(String s) {
                                Log.d("Show", "Started command : ffmpeg " + command);

                                // Each progress callback replaces the "Processing..." text set in
                                // onStart.
                                progressDialog.setMessage("This may take time please wait:\n " + "Slowing Down");
                                Log.d("Show", "progress : " + s );
                            }

                            @Override
                            public void onStart() {
                                Log.d("Show", "Started command : ffmpeg " + command);

                                progressDialog.setMessage("Processing...");
                                // The dialog appears only once FFmpeg reports that the command has
                                // started.
                                progressDialog.show();

                            }
                        });

                    } catch (FFmpegCommandAlreadyRunningException e) {
                    }
                } else {
                    // Without a chosen video, the tap only shows this message.
                    Snackbar.make(rootLayout, "Please upload a video", Snackbar.LENGTH_LONG).show();
                }

            }
        });

        uploadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Runtime permission checks apply only from API 23; below that the manifest grants
                // are used as they are.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                    int writePermission =
                            ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    int readPermission =
                            ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE);
                    List<String> permissions = new ArrayList<>();
                    // Only permissions not yet granted are collected, so an empty list means both
                    // are granted.
                    if (writePermission != PackageManager.PERMISSION_GRANTED) {
                        permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    }
                    if (readPermission != PackageManager.PERMISSION_GRANTED) {
                        permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                    }
                    String permission[] = null;
                    if (!permissions.isEmpty()) {
                        permission = permissions.toArray(new String[permissions.size()]);
                    }
                    if (permission != null && permission.length > 0) {
                        // In this branch the chooser is not opened here; the user taps the button
                        // again after granting.
                        ActivityCompat.requestPermissions(activity, permission, 100);
                    } else {
                        // Both permissions are already held, so the chooser opens right away.
                        openVideoChooser();
                    }
                } else {
                    openVideoChooser();
                }
            }
        });
        // A single tap toggles between playing and paused, showing the play icon only while
        // paused; onSingleTapConfirmed waits to rule out a double tap.
        final GestureDetector detector = new GestureDetector(Slow_Motion_Activity.this, new GestureDetector.SimpleOnGestureListener() {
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
            public boolean onTouch(View view, MotionEvent motionEvent) {
                detector.onTouchEvent(motionEvent);
                // Returning true consumes every touch so the detector receives the full down and
                // up sequence.
                return true;
            }
        });


    }

    private void openVideoChooser() {
        try {
            Intent intent = new Intent();
            intent.setType("video/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            // Request code 100 is the one onActivityResult checks; any exception thrown while
            // starting the chooser is swallowed.
            startActivityForResult(Intent.createChooser(intent, "Select Video"), 100);
        } catch (Exception e) {

        }
    }

    /**
     * The dialog cannot be cancelled, so the only way out is OK, which closes the activity.
     */
    final void showUnsupportedDialog() {
        new AlertDialog.Builder(this).setTitle("Not Supported").setMessage("Device Not Supported").setCancelable(false).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public final void onClick(DialogInterface dialogInterface, int i) {
                finish();
            }
        }).create().show();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Request code 100 matches the chooser started in openVideoChooser.
        if (resultCode == RESULT_OK && requestCode == 100) {
            videoUri = intent.getData();
            videoView.setVideoURI(videoUri);
            // Playback starts at once; duration, range bar and the loop wait for onPrepared.
            videoView.start();
            String name;
            videoNameText.setVisibility(View.VISIBLE);
            decreaseSpeedButton.setVisibility(View.VISIBLE);
            Uri uri = videoUri;
            // The display name comes from the provider's cursor; with no cursor the URI path
            // stands in as the name.
            Cursor query = getContentResolver().query(uri, null, null, null, null);
            if (query == null) {
                name = uri.getPath();
            } else {
                // The name is read from the first row the cursor returns.
                query.moveToFirst();
                name = query.getString(query.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                query.close();
            }
            this.videoNameText.setText(name);
            sizeText.setVisibility(View.VISIBLE);
            Uri uri2 = videoUri;
            // A second query on the same URI reads the size column the same way.
            Cursor query2 = this.getContentResolver().query(uri2, null, null, null, null);
            String size;
            // Without a cursor, the file at the URI path gives the size.
            if (query2 == null) {
                size = String.valueOf(new File(uri2.getPath()).length());
            } else {
                query2.moveToFirst();
                size = query2.getString(query2.getColumnIndex(OpenableColumns.SIZE));
                query2.close();
            }
            // The size column holds bytes, and a null one counts as 0, so dividing by 1024 gives
            // KB. From 1024 KB the text is replaced with MB using integer division. For example,
            // 5242880 bytes is 5120 KB, which shows as 5 MB.
            long sizeKb = (size == null ? 0 : Long.parseLong(size)) / 1024;
            sizeText.setText("Size:" + String.format("%s %s", sizeKb, "KB"));
            if (sizeKb >= 1024) {
                long sizeMb = sizeKb / 1024;
                sizeText.setText("Size:" + String.format("%s %s", sizeMb, "MB"));
            }
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // Hiding the upload button after the first prepared video means only one video
                    // is chosen per visit.
                    uploadButton.setVisibility(View.INVISIBLE);
                    // getDuration returns milliseconds; dividing by 1000 drops any fraction of a
                    // second.
                    videoDurationSeconds = mp.getDuration() / 1000;
                    leftTimeText.setText("00:00:00");
                    durationText.setVisibility(View.VISIBLE);
                    // Seconds are split into hours, minutes and seconds, each padded to two
                    // digits: 3725 s gives 01:02:05.
                    rightTimeText.setText(String.format("%02d", (mp.getDuration() / 1000) / 3600) + ":" + String.format("%02d", ((mp.getDuration() / 1000) % 3600) / 60) + ":" + String.format("%02d", ((mp.getDuration() / 1000) % 3600) % 60));
                    durationText.setText(String.format("%02d", (mp.getDuration() / 1000) / 3600) + ":" + String.format("%02d", ((mp.getDuration() / 1000) % 3600) / 60) + ":" + String.format("%02d", ((mp.getDuration() / 1000) % 3600) % 60));
                    // Looping lets playback continue past the end instead of stopping.
                    mp.setLooping(true);
                    // Both thumbs start at the ends, so the full video is selected.
                    rangeSeekBar.setRangeValues(0, videoDurationSeconds);
                    rangeSeekBar.setSelectedMinValue(0);
                    rangeSeekBar.setSelectedMaxValue(videoDurationSeconds);
                    rangeSeekBar.setEnabled(true);

                    rangeSeekBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener() {
                                                                     @Override
                                                                     public void onRangeSeekBarValuesChanged(RangeSeekBar bar, Object value, Object maxValue) {
                                                                         // Dragging seeks the player to the value passed to
                                                                         // the listener, converted from seconds to
                                                                         // milliseconds, and both labels show the new thumb
                                                                         // positions in HH:MM:SS.
                                                                         videoView.seekTo((int) value * 1000);
                                                                         leftTimeText.setText(String.format("%02d", (Integer) bar.getSelectedMinValue() / 3600) + ":" + String.format("%02d", ((Integer) bar.getSelectedMinValue() % 3600) / 60) + ":" + String.format("%02d", ((Integer) bar.getSelectedMinValue() % 3600) % 60));
                                                                         rightTimeText.setText(String.format("%02d", (Integer) bar.getSelectedMaxValue() / 3600) + ":" + String.format("%02d", ((Integer) bar.getSelectedMaxValue() % 3600) / 60) + ":" + String.format("%02d", ((Integer) bar.getSelectedMaxValue() % 3600) % 60));


                                                                     }
                                                                 }
                    );

                    // The handler posts on the main thread, so seekRunnable can touch the
                    // VideoView directly. It reposts itself every 1000 ms until another video is
                    // prepared or the activity is destroyed.
                    handler.removeCallbacks(seekRunnable);
                    seekRunnable = new Runnable() {
                        @Override
                        public void run() {
                            // in milliseconds
                            if (videoView.getCurrentPosition() >= rangeSeekBar.getSelectedMaxValue() * 1000) {
                                // Once the position reaches the right thumb (seconds times 1000)
                                // it jumps back to the left thumb: with a 5 to 12 s range, any
                                // position of 12000 ms or more seeks to 5000. It is checked only
                                // once a second, so playback can run up to a second past the right
                                // thumb.
                                videoView.seekTo(rangeSeekBar.getSelectedMinValue() * 1000);
                            }
                            // Reposting keeps the check running once a second until onDestroy or
                            // the next onPrepared removes it.
                            handler.postDelayed(seekRunnable, 1000);

                        }
                    };
                    // The first check runs one second after the player is prepared.
                    handler.postDelayed(seekRunnable, 1000);
                }
            });

        }
    }

    private void goBack(View view) {
        // The back icon behaves exactly like the system back action.
        onBackPressed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing the callback stops the once-per-second loop after the activity is destroyed.
        handler.removeCallbacks(seekRunnable);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The position is saved before pausing so onResume can continue from the same spot.
        savedPosition = videoView.getCurrentPosition();
        videoView.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restores the saved position and restarts playback, so returning from PreviewActivity or
        // the chooser resumes where the video left off.
        videoView.seekTo(savedPosition);
        videoView.start();
    }

}
