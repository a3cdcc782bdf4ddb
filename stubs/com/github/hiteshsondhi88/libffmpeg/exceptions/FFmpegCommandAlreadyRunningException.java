/*
 * Stand-in for the FFmpeg Android library, which runs the machine's ffmpeg here: thrown when a
 * command is started while another one still runs.
 */
package com.github.hiteshsondhi88.libffmpeg.exceptions;

public class FFmpegCommandAlreadyRunningException extends Exception {

    public FFmpegCommandAlreadyRunningException(String message) {
        super(message);
    }
}
