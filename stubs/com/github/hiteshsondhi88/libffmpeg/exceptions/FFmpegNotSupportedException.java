/*
 * Stand-in for the FFmpeg Android library, which runs the machine's ffmpeg here: thrown where
 * ffmpeg can't be used on this device.
 */
package com.github.hiteshsondhi88.libffmpeg.exceptions;

public class FFmpegNotSupportedException extends Exception {

    public FFmpegNotSupportedException(String message) {
        super(message);
    }
}
