package com.example.mylibrary.videotrimmer;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.VideoView;

import com.example.mylibrary.videotrimmer.interfaces.OnK4LVideoListener;
import com.example.mylibrary.videotrimmer.interfaces.OnTrimVideoListener;
import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.vstudio99.my.video.editor.cutter.converter.R;

import org.florescu.android.rangeseekbar.RangeSeekBar;

import java.io.File;

/**
 * Plays the video given to setVideoURI, lets a range of whole seconds be chosen on the seek bar,
 * no longer than the maximum duration, and on save cuts that range into a new file in the
 * destination folder with ffmpeg.
 */
public class K4LVideoTrimmer extends LinearLayout {

    private final VideoView videoView;
    private final RangeSeekBar<Integer> rangeSeekBar;
    private Uri src;
    private String destinationPath;
    private int maxDuration;
    private OnTrimVideoListener onTrimVideoListener;
    private OnK4LVideoListener onK4LVideoListener;

    public K4LVideoTrimmer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.view_time_line, this, true);
        videoView = findViewById(R.id.videoView);
        rangeSeekBar = findViewById(R.id.rangeSeekBar);
        // Stays disabled until the video is prepared and its length is known.
        rangeSeekBar.setEnabled(false);
        videoView.setOnPreparedListener(this::onVideoPrepared);
        findViewById(R.id.btSave).setOnClickListener(view -> onSaveClicked());
    }

    /** The longest range that can be chosen, in seconds. */
    public void setMaxDuration(int maxDuration) {
        this.maxDuration = maxDuration;
    }

    public void setOnTrimVideoListener(OnTrimVideoListener onTrimVideoListener) {
        this.onTrimVideoListener = onTrimVideoListener;
    }

    public void setOnK4LVideoListener(OnK4LVideoListener onK4LVideoListener) {
        this.onK4LVideoListener = onK4LVideoListener;
    }

    /** The folder that the trimmed file goes into; it is made on save if missing. */
    public void setDestinationPath(String destinationPath) {
        this.destinationPath = destinationPath;
    }

    public void setVideoURI(Uri videoURI) {
        src = videoURI;
        videoView.setVideoURI(videoURI);
    }

    private void onVideoPrepared(MediaPlayer mp) {
        int duration = mp.getDuration() / 1000;
        rangeSeekBar.setRangeValues(0, duration);
        rangeSeekBar.setSelectedMinValue(0);
        rangeSeekBar.setSelectedMaxValue(Math.min(duration, maxDuration));
        rangeSeekBar.setEnabled(true);
        rangeSeekBar.setOnRangeSeekBarChangeListener((bar, minValue, maxValue) -> {
            // A range longer than the maximum is cut back from its end.
            if (maxValue - minValue > maxDuration) {
                rangeSeekBar.setSelectedMaxValue(minValue + maxDuration);
            }
            videoView.seekTo(minValue * 1000);
        });
        videoView.start();
        if (onK4LVideoListener != null) {
            onK4LVideoListener.onVideoPrepared();
        }
    }

    private void onSaveClicked() {
        int start = rangeSeekBar.getSelectedMinValue();
        int end = rangeSeekBar.getSelectedMaxValue();
        File dir = new File(destinationPath);
        dir.mkdirs();
        // The first free name: cut_video.mp4, then cut_video1.mp4 and so on.
        File dest = new File(dir, "cut_video.mp4");
        for (int i = 1; dest.exists(); i++) {
            dest = new File(dir, "cut_video" + i + ".mp4");
        }
        final File output = dest;
        String[] command = {"-y", "-ss", "" + start, "-i", src.getPath(), "-t", "" + (end - start),
                output.getAbsolutePath()};
        try {
            FFmpeg.getInstance(getContext()).execute(command, new ExecuteBinaryResponseHandler() {
                @Override
                public void onStart() {
                    onTrimVideoListener.onTrimStarted();
                }

                @Override
                public void onSuccess(String s) {
                    onTrimVideoListener.onVideoTrimmed(Uri.fromFile(output));
                }

                @Override
                public void onFailure(String s) {
                    onTrimVideoListener.onError(s);
                }
            });
        } catch (FFmpegCommandAlreadyRunningException e) {
            onTrimVideoListener.onError(e.getMessage());
        }
    }
}
