/*
 * Stand-in for the FFmpeg Android library, which runs the machine's ffmpeg here. Called on the
 * main thread: e_() as the command starts, c(line) for each line that ffmpeg prints, b(output)
 * when it exits with 0 or a(output) when not, then b().
 */
package com.github.hiteshsondhi88.libffmpeg;

public class ExecuteBinaryResponseHandler {

    public void e_() {
    }

    public void c(String line) {
    }

    public void b(String output) {
    }

    public void a(String output) {
    }

    public void b() {
    }
}
