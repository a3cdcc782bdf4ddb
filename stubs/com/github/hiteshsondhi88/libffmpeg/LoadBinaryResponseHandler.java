/*
 * Stand-in for the FFmpeg Android library, which runs the machine's ffmpeg here. Called on the
 * main thread: onFailure() when no ffmpeg program can run, onSuccess() when it can.
 */
package com.github.hiteshsondhi88.libffmpeg;

public class LoadBinaryResponseHandler {

    public void onFailure() {
    }

    public void onSuccess() {
    }
}
