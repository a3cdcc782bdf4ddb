/*
 * Stand-in for the FFmpeg Android library, which runs the machine's ffmpeg here. Called on the
 * main thread: onStart() as the command starts, onProgress(line) for each line that ffmpeg prints,
 * onSuccess(output) when it exits with 0 or onFailure(output) when not, then onFinish().
 */
package com.github.hiteshsondhi88.libffmpeg;

public class ExecuteBinaryResponseHandler {

    public void onStart() {
    }

    public void onProgress(String line) {
    }

    public void onSuccess(String output) {
    }

    public void onFailure(String output) {
    }

    public void onFinish() {
    }
}
