package com.example.mylibrary.videotrimmer.interfaces;

import android.net.Uri;

/**
 * Told when a trim starts and how it ended: with the new file's Uri, or with ffmpeg's message.
 */
public interface OnTrimVideoListener {

    void onTrimStarted();

    void onVideoTrimmed(Uri uri);

    void onError(String message);
}
