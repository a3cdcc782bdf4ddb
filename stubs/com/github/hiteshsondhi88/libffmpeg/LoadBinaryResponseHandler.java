/*
 * Stand-in for the FFmpeg Android library, which runs the machine's ffmpeg here. Called on the
 * main thread: a() when no ffmpeg program can run, d_() when it can.
 */
package com.github.hiteshsondhi88.libffmpeg;

public class LoadBinaryResponseHandler {

    public void a() {
    }

    public void d_() {
    }
}
