/*
 * Stand-in for the FFmpeg Android library: the device builds of ffmpeg that it carries can't run
 * here, so this runs the machine's ffmpeg, found on PATH or at the path that the system property
 * "ffmpeg.path" names.
 */
package com.github.hiteshsondhi88.libffmpeg;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public final class FFmpeg {

    private static FFmpeg instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean running;

    private FFmpeg() {
    }

    public static synchronized FFmpeg getInstance(Context context) {
        if (instance == null) {
            instance = new FFmpeg();
        }
        return instance;
    }

    /** The ffmpeg program to run, or null where none can run. */
    static File program() {
        String named = System.getProperty("ffmpeg.path");
        if (named != null) {
            File file = new File(named);
            return file.canExecute() ? file : null;
        }
        String path = System.getenv("PATH");
        for (String dir : (path == null ? "" : path).split(File.pathSeparator)) {
            File file = new File(dir, "ffmpeg");
            if (!dir.isEmpty() && file.isFile() && file.canExecute()) {
                return file;
            }
        }
        return null;
    }

    /**
     * Never throws FFmpegNotSupportedException in this stub, unlike the library, which throws it
     * where the device's CPU is not supported. Here a missing ffmpeg program is reported only
     * through onFailure(), posted to the main thread.
     */
    public void loadBinary(LoadBinaryResponseHandler handler) throws FFmpegNotSupportedException {
        boolean found = program() != null;
        mainHandler.post(() -> {
            if (found) {
                handler.onSuccess();
            } else {
                handler.onFailure();
            }
        });
    }

    public void execute(String[] command, ExecuteBinaryResponseHandler handler)
            throws FFmpegCommandAlreadyRunningException {
        if (running) {
            throw new FFmpegCommandAlreadyRunningException("FFmpeg command is already running");
        }
        running = true;
        mainHandler.post(handler::onStart);
        new Thread(() -> {
            StringBuilder output = new StringBuilder();
            int exitCode;
            try {
                File program = program();
                if (program == null) {
                    throw new IOException("ffmpeg not found");
                }
                List<String> args = new ArrayList<>();
                args.add(program.getAbsolutePath());
                for (String arg : command) {
                    args.add(arg);
                }
                Process process = new ProcessBuilder(args)
                        .redirectErrorStream(true)
                        .redirectInput(ProcessBuilder.Redirect.from(new File("/dev/null")))
                        .start();
                try (BufferedReader reader = new BufferedReader(
                        new InputStreamReader(process.getInputStream()))) {
                    for (String line; (line = reader.readLine()) != null; ) {
                        output.append(line).append('\n');
                        String progress = line;
                        mainHandler.post(() -> handler.onProgress(progress));
                    }
                }
                exitCode = process.waitFor();
            } catch (IOException | InterruptedException e) {
                output.append(e.getMessage());
                exitCode = -1;
            }
            boolean succeeded = exitCode == 0;
            mainHandler.post(() -> {
                running = false;
                if (succeeded) {
                    handler.onSuccess(output.toString());
                } else {
                    handler.onFailure(output.toString());
                }
                handler.onFinish();
            });
        }).start();
    }
}
