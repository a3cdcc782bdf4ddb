package com.example.mylibrary.videotrimmer.interfaces;

import android.net.Uri;

/**
 * Told how a trim ended: with the new file's Uri, or with ffmpeg's message.
 */
public interface OnTrimVideoListener {

    void onVideoTrimmed(Uri uri);

    void onError(String message);
}
