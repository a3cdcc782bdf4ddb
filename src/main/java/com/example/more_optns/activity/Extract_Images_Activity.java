/*
 * Lets the user pick a video, plays it looped inside a range chosen on a seek bar, and runs an
 * FFmpeg command that writes JPEG frames from that range into an "Extracted Images" folder on
 * external storage. onCreate wires the views, loads an ad and the FFmpeg binary, and sets up the
 * upload and extract buttons. The upload button asks for storage permissions where needed, then
 * chooseVideo opens a picker whose result arrives in onActivityResult. That method shows the name
 * and size, and once the player is prepared it sets the seek-bar range in whole seconds and starts
 * a handler loop that keeps playback inside the range. The extract button reads the same range
 * and, on success, passes the output folder to PreviewImageActivity.
 */
package com.example.more_optns.activity;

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

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.vstudio99.my.video.editor.cutter.converter.R;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.florescu.android.rangeseekbar.RangeSeekBar;

public class Extract_Images_Activity extends AppCompatActivity {
    private static final DecimalFormat decimalFormat = new DecimalFormat("#.##");

    private TextView leftTimeText;
    private TextView rightTimeText;
    private RangeSeekBar rangeSeekBar;
    /**
     * The range-looping task posted on the handler, kept in a field so it can be removed before a
     * new one is posted and again in onDestroy.
     */
    private Runnable progressRunnable;
    /**
     * Created while the activity is constructed on the main thread, so the runnables it posts run
     * there and may touch the views.
     */
    private final Handler handler = new Handler();
    private TextView sizeText;
    /**
     * Playback position in milliseconds, stored in onPause and restored in onResume.
     */
    private int savedPosition;
    private TextView videoNameText;
    private TextView durationText;
    private ImageView playButton;
    ProgressDialog progressDialog;

    private com.github.hiteshsondhi88.libffmpeg.FFmpeg ffmpeg;
    private VideoView videoView;
    private int extractState = 0;
    private TextView uploadButton,extractButton;
    RelativeLayout rootLayout;
    /**
     * Stays null until a video has been picked; the extract button checks it before building a
     * command.
     */
    private Uri videoUri;
    /**
     * Full path of the FFmpeg output pattern; the %03d in its name is replaced by FFmpeg with a
     * running frame number.
     */
    private String outputFilePath;
    /**
     * Length of the video in whole seconds, truncated, so 90,500 ms becomes 90; it is the upper
     * bound of the seek bar.
     */
    private int videoDuration;
    Context context;


    private void onBackClick(View view) {
        onBackPressed();
    }

    /**
     * Request code 100 is the one onActivityResult matches. Any exception while starting the
     * chooser is dropped, so the tap then does nothing.
     */
    private void chooseVideo() {
        try {
            Intent intent = new Intent();
            intent.setType("video/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(Intent.createChooser(intent, "Select Video"), 100);
        } catch (Exception e) {
        }
    }
    /**
     * The dialog can't be cancelled, so the only way out is OK, which finishes the activity. It is
     * shown when the FFmpeg binary fails to load or the device is not supported.
     */
    final void showUnsupportedDialog() {
        new AlertDialog.Builder(this).setTitle("Not Supported").setMessage("Device Not Supported").setCancelable(false).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public final void onClick(DialogInterface dialog, int which) {
                finish();
            }
        }).create().show();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == 100) {
            videoUri = data.getData();
            videoView.setVideoURI(this.videoUri);
            videoView.start();
            Uri uri = videoUri;

            // A null projection returns every column; if no cursor comes back, the URI path stands
            // in for the name.
            Cursor cursor = getContentResolver().query(uri, null, null, null, null);
            String filename;
            if (cursor == null) {
                filename = uri.getPath();
            } else {
                // The name is read from the first row of the result.
                cursor.moveToFirst();
                int idx = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                filename = cursor.getString(idx);
                cursor.close();
            }
            videoNameText.setText(filename);
            // The size, extract button and seek bar are shown only once a video has been chosen.
            sizeText.setVisibility(View.VISIBLE);
            extractButton.setVisibility(View.VISIBLE);
            rangeSeekBar.setVisibility(View.VISIBLE);

            Uri uri1 = videoUri;
            Cursor returnCursor = getContentResolver().query(uri1, null, null, null, null);
            String size;
            // Without a cursor, the file at the URI path gives the size.
            if (returnCursor == null) {
                size = String.valueOf(new File(uri.getPath()).length());
            } else {
                returnCursor.moveToFirst();
                int sizeIndex = returnCursor.getColumnIndex(OpenableColumns.SIZE);
                size = returnCursor.getString(sizeIndex);
                returnCursor.close();
            }
            // Integer division truncates at each step. For example, 5,242,880 bytes gives 5120 KB,
            // which is 1024 or more, so it is shown as 5 MB. A null size column counts as 0 bytes.
            long s = (size == null ? 0 : Long.parseLong(size)) / 1024;
            sizeText.setText("Size:" + String.format("%s %s", s, "KB"));
            if (s >= 1024) {
                s = s / 1024;
                sizeText.setText("Size:" + String.format("%s %s", s, "MB"));
            }


            // Runs asynchronously when the player has finished preparing the URI set above, so
            // duration-dependent setup waits until the duration is known.
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                @Override
                public final void onPrepared(final MediaPlayer mediaPlayer) {
                    uploadButton.setVisibility(View.INVISIBLE);
                    videoNameText.setVisibility(View.VISIBLE);
                    // Milliseconds to whole seconds, so the seek bar works in seconds.
                    videoDuration = mediaPlayer.getDuration() / 1000;

                    leftTimeText.setText("00:00:00");
                    durationText.setVisibility(View.VISIBLE);
                    // Splits the duration into hours, minutes and seconds. For example, 3,725 s
                    // gives 3725 / 3600 = 1, (3725 % 3600) / 60 = 2 and 3725 % 60 = 5, shown as
                    // 01:02:05.
                    rightTimeText.setText(String.format("%02d", (mediaPlayer.getDuration() / 1000) / 3600) + ":" + String.format("%02d",
                            ((mediaPlayer.getDuration() / 1000) % 3600) / 60) + ":" + String.format("%02d", ((mediaPlayer.getDuration() / 1000) % 3600) % 60));
                    durationText.setText(String.format("%02d", (mediaPlayer.getDuration() / 1000) / 3600) + ":" + String.format("%02d", ((mediaPlayer.getDuration() / 1000) % 3600) / 60) + ":" + String.format("%02d", ((mediaPlayer.getDuration() / 1000) % 3600) % 60));
                    // Looping restarts the file when it ends; the runnable below narrows playback
                    // further to the chosen range.
                    mediaPlayer.setLooping(true);

                    // The bar spans 0 to the duration in seconds, and the selection starts out
                    // covering the whole video.
                    rangeSeekBar.setRangeValues(0, videoDuration);
                    rangeSeekBar.setSelectedMinValue(0);
                    rangeSeekBar.setSelectedMaxValue(videoDuration);
                    rangeSeekBar.setEnabled(true);
                    rangeSeekBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener() {
                        @Override
                        public void onRangeSeekBarValuesChanged(RangeSeekBar bar, Object value, Object maxValue) {
                            // Seeks playback to the passed value, seconds times 1000, and rewrites
                            // both time labels from the bar's current selection in the same
                            // hh:mm:ss form.
                            videoView.seekTo((Integer) value * 1000);
                            leftTimeText.setText(String.format("%02d", ((Integer) bar.getSelectedMinValue()) / 3600) + ":" + String.format("%02d",
                                    (((Integer) bar.getSelectedMinValue()) % 3600) / 60) + ":" + String.format("%02d", (((Integer) bar.getSelectedMinValue()) % 3600) % 60));
                            rightTimeText.setText(String.format("%02d", (((Integer) bar.getSelectedMaxValue())) / 3600) + ":" + String.format("%02d",
                                    ((((Integer) bar.getSelectedMaxValue()) % 3600) / 60)) + ":" + String.format("%02d", (((Integer) bar.getSelectedMaxValue()) % 3600) % 60));
                        }
                    });
                    // Loop playback back to the start of the selected range
                    handler.removeCallbacks(progressRunnable);
                    // Checks once a second whether playback has passed the selected end, and if so
                    // jumps back to the selected start. Because the check is only once a second,
                    // playback can run up to about a second past the end before it wraps. The
                    // runnable posts itself again, so it keeps running until another video is
                    // prepared or the activity is destroyed.
                    handler.postDelayed(progressRunnable = new Runnable() {
                        public void run() {
                            // The position is in milliseconds and the bar values are in seconds,
                            // so the bar values are multiplied by 1000 before comparing.
                            if (videoView.getCurrentPosition() >= rangeSeekBar.getSelectedMaxValue().intValue() * 1000)
                                videoView.seekTo(rangeSeekBar.getSelectedMinValue().intValue() * 1000);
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
        // The layout must be set before any findViewById call below.
        setContentView(R.layout.activity_extract__images_);

        ((ImageView) findViewById(R.id.btn_back_id)).setOnClickListener(view -> onBackClick(view));
        // The banner is made visible only once an ad loads, and it is loaded again with the same
        // request whenever an ad is closed.
        AdView adView = findViewById(R.id.adView);
        final AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                adView.setVisibility(View.VISIBLE);

            }

            @Override
            public void b() {


            }

            @Override
            public void onAdFailedToLoad(int i) {

            }

            @Override
            public void c() {


            }

            @Override
            public void onAdClosed() {
                adView.loadAd(adRequest);
            }
        });
        // Kept so that the FFmpeg callbacks can show a Toast without referring to the outer
        // activity.
        context=this;
        uploadButton=findViewById(R.id.uploadVideo);
        extractButton=findViewById(R.id.extractImages);
        rootLayout=findViewById(R.id.rl);
        videoView=findViewById(R.id.videoView);
        leftTimeText=findViewById(R.id.tvLeft);
        rightTimeText=findViewById(R.id.tvRight);
        rangeSeekBar=findViewById(R.id.rangeSeekBar);
        sizeText=findViewById(R.id.size);
        videoNameText=findViewById(R.id.video_name);
        durationText=findViewById(R.id.video_duration);
        playButton=findViewById(R.id.play);
         // Not cancellable, so it stays up from the FFmpeg onStart until onFinish dismisses it.
         progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(null);
        progressDialog.setCancelable(false);
        // The seek bar stays disabled until the video is prepared and its range is known.
        rangeSeekBar.setEnabled(false);


        try {
            // getInstance takes the activity as context. loadBinary reports back asynchronously,
            // and a failure leads to the unsupported dialog.
            if (ffmpeg == null) {
                Log.d("Show", "ffmpeg : era nulo");
                ffmpeg = com.github.hiteshsondhi88.libffmpeg.FFmpeg.getInstance(this);
            }
            ffmpeg.loadBinary(new com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler() {

                @Override
                public final void onFailure() {
                    showUnsupportedDialog();
                }

                @Override
                public final void onSuccess() {
                    Log.d("Show", "ffmpeg : correct Loaded");
                }
            });
        } catch (com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException f) {
            showUnsupportedDialog();
        } catch (Exception e2) {
            Log.d("Show", "EXception no controlada : " + e2);
        }

        final int currentapiVersion = Build.VERSION.SDK_INT;
        File outDirImage;
        // Prepares the output folder under the external storage root, falling back to the root
        // itself when the folder can't be created. The extract handler builds its own path to the
        // same folder.
        outDirImage = Environment.getExternalStorageDirectory();
        if (outDirImage != null) {
            outDirImage = new File(outDirImage, "Extracted Images");
            if (!outDirImage.exists()) {
                if (outDirImage.isFile()) {
                    outDirImage.delete();
                }
                if (!outDirImage.mkdirs()) {
                    outDirImage = Environment.getExternalStorageDirectory();
                }
            }
        } else {
            outDirImage = Environment.getExternalStorageDirectory();
        }


        // Reads the selected range, finds an output name, builds the FFmpeg command and runs it,
        // showing progress and opening the preview on success.
        extractButton.setOnClickListener(new View.OnClickListener() {
                                           @Override
                                           public final void onClick(View view) {
                                               // Set on every tap, whether or not a video has been
                                               // chosen.
                                               extractState = 3;
                                               if (videoUri != null) {
                                                   // Used as the output rate 1/2, so FFmpeg writes one
                                                   // frame every two seconds. A 30-second selection
                                                   // gives about 15 images.
                                                   int picturesFPS = 2;
                                                   // Both ends are kept in milliseconds here and
                                                   // divided by 1000 again for the command, so only
                                                   // whole seconds reach FFmpeg.
                                                   int picturesStartTime = rangeSeekBar.getSelectedMinValue().intValue() * 1000;
                                                   int picturesEndTime = rangeSeekBar.getSelectedMaxValue().intValue() * 1000;
                                                   Extract_Images_Activity extract_images_activity=Extract_Images_Activity.this;
                                                   final File outDirImage= new File(Environment.getExternalStorageDirectory() + File.separator + "Extracted Images");
                                                      // The URI from the picker is turned into a file
                                                      // path, which is passed to FFmpeg as the -i input.
                                                      final  String inputFilePath = com.example.mylibrary.videotrimmer.utils.FileUtils.getPath(extract_images_activity, videoUri);
                                                   File imageOutFile = new File(outDirImage, "extract_picture%03d" + ".jpg");
                                                   File imageOutDir = new File(outDirImage.getPath());
                                                   int imageNum = 0;
                                                   // Steps the index up until the first image name
                                                   // that the pattern gives is not already taken, so
                                                   // an existing image is never overwritten.
                                                   while (new File(outDirImage, String.format(imageOutFile.getName(), 1)).exists()) {
                                                       imageNum++;
                                                       imageOutFile = new File(outDirImage, "extract_picture%03d" + imageNum + ".jpg");
                                                       imageOutDir = new File(outDirImage.getPath());
                                                   }
                                                   // Creates the folder if it is missing.
                                                   imageOutDir.mkdir();
                                                   outputFilePath = imageOutFile.getAbsolutePath();
                                                   // Passed on to the preview screen as the folder
                                                   // holding the new images.
                                                   outputDirPath = imageOutDir.getAbsolutePath();

                                                   // -y lets FFmpeg overwrite files, -an drops audio,
                                                   // and -r sets the frame rate. Because -ss comes
                                                   // after -i, FFmpeg decodes up to the start time
                                                   // instead of jumping straight to it, and -t gives
                                                   // the length. For a selection of 10 to 40 s this is
                                                   // -ss 10 -t 30.
                                                   final String[] command = {"-y", "-i", inputFilePath, "-an", "-r", "1/" + picturesFPS, "-ss", "" + picturesStartTime / 1000, "-t", "" + (picturesEndTime - picturesStartTime) / 1000, outputFilePath};
                                                   // command to extract images

                                                   try {

                                                       // Runs asynchronously. onStart shows the progress
                                                       // dialog, onProgress updates its message, onSuccess
                                                       // or onFailure reports the result, and onFinish
                                                       // dismisses the dialog.
                                                       ffmpeg.execute(command, new com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler() {
                                                           @Override
                                                           public void onFailure(String s) {
                                                               Log.d("Show", "FAILED with output : " + s);
                                                               // A failed command leaves the user on this screen
                                                               // with a short message; FFmpeg's output is only
                                                               // logged.
                                                               Toast.makeText(context,"Oops! Try Again",Toast.LENGTH_LONG).show();
                                                           }

                                                           @Override
                                                           public void onSuccess(String s) {
                                                               Log.d("Show", "SUCCESS with output : " + s);
                                                               // Opens the preview with the output folder under the
                                                               // "filepath" extra.
                                                               Intent finalImageIntent = new Intent(extract_images_activity, PreviewImageActivity.class);
                                                               finalImageIntent.putExtra("filepath", outputDirPath);
                                                               startActivity(finalImageIntent);
                                                           }

                                                           @Override
                                                           public void onFinish() {
                                                               Log.d("Show", "Finished command : ffmpeg " + command);
                                                               progressDialog.dismiss();
                                                           }

                                                           @Override
                                                           public void onProgress(String s) {
                                                               Log.d("Show", "Started command : ffmpeg " + command);
                                                               // The message changes from "Processing..." to the
                                                               // extracting text once FFmpeg starts reporting
                                                               // output.
                                                               progressDialog.setMessage("This may take time please wait:\n Extracting Images");
                                                               Log.d("Show", "progress : " + s);

                                                           }

                                                           @Override
                                                           public void onStart() {
                                                               Log.d("Show", "Started command : ffmpeg " + command);
                                                               progressDialog.setMessage("Processing...");
                                                               progressDialog.show();
                                                           }
                                                       });

                                                   } catch (com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException e) {
                                                   }



                                           } else {
                                                   // Without a chosen video there is nothing to
                                                   // extract, so only a Snackbar is shown.
                                                   Snackbar snackbar = Snackbar.make(rootLayout, "Please upload a video", Snackbar.LENGTH_LONG);
                                                   snackbar.show();
                                               }
                                           }
                                       });

        // On Android 6.0 and up, collects whichever storage permissions are not yet granted. The
        // picker opens at once only if none are missing; otherwise the permissions are requested
        // and the picker is not opened from this tap.
        uploadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    int writePermission = ActivityCompat.checkSelfPermission(Extract_Images_Activity.this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    int readPermission = ActivityCompat.checkSelfPermission(Extract_Images_Activity.this, android.Manifest.permission.READ_EXTERNAL_STORAGE);
                    List<String> listPermissionsNeeded = new ArrayList<>();
                    if (writePermission != PackageManager.PERMISSION_GRANTED) {
                        listPermissionsNeeded.add(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    }
                    if (readPermission != PackageManager.PERMISSION_GRANTED) {
                        listPermissionsNeeded.add(android.Manifest.permission.READ_EXTERNAL_STORAGE);
                    }
                    // An empty list becomes null, so the check below treats "nothing missing" the
                    // same way for null or empty.
                    String[] permissions =
                            !listPermissionsNeeded.isEmpty()
                                    ? listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()])
                                    : null;
                    if (permissions == null || permissions.length <= 0) {
                        chooseVideo();
                    } else {
                        // Uses request code 100, the same number the picker request uses.
                        ActivityCompat.requestPermissions(
                                Extract_Images_Activity.this,
                                permissions,
                                100);
                    }
                } else {
                    chooseVideo();
                }
            }
        });

        // A confirmed single tap toggles between pause and play, showing the play icon only while
        // paused.
        final GestureDetector detector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            public final boolean onSingleTapConfirmed(MotionEvent e) {
                if (videoView.isPlaying()) {
                    playButton.setVisibility(View.VISIBLE);
                    videoView.pause();
                    return true;
                } else {
                    playButton.setVisibility(View.GONE);
                    videoView.start();
                    return true;
                }
            }
        });

        // Every touch on the video goes to the gesture detector and is consumed, so taps reach
        // onSingleTapConfirmed.
        videoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public final boolean onTouch(View view, MotionEvent motionEvent) {
                detector.onTouchEvent(motionEvent);
                return true;
            }
        });

    }

    /**
     * Folder of the last extraction, set before the command runs and read in its success callback.
     */
    String outputDirPath;
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing the task stops it from posting itself again after the activity is gone.
        handler.removeCallbacks(progressRunnable);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saves the position before pausing so onResume can continue from the same point.
        savedPosition = videoView.getCurrentPosition();
        videoView.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Playback always restarts on resume, even if the user had paused it by tapping.
        videoView.seekTo(this.savedPosition);
        videoView.start();
    }


}
