package com.example.more_optns.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws the waveform in bytes as one line across the view's width. The owner sets bytes and
 * invalidates the view for each capture.
 */
public class VisualizerView extends View {

    /** 8-bit unsigned samples as the Visualizer captures them, 128 being silence. */
    public byte[] bytes;
    private float[] points;
    private final Paint paint = new Paint();

    public VisualizerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(2f);
        paint.setColor(Color.rgb(0, 200, 255));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bytes == null || bytes.length < 2) {
            return;
        }
        if (points == null || points.length < (bytes.length - 1) * 4) {
            points = new float[(bytes.length - 1) * 4];
        }
        float mid = getHeight() / 2f;
        // Each segment joins sample i to sample i + 1; adding 128 turns the unsigned sample into a
        // signed offset from the middle line.
        for (int i = 0; i < bytes.length - 1; i++) {
            points[i * 4] = getWidth() * i / (float) (bytes.length - 1);
            points[i * 4 + 1] = mid + ((byte) (bytes[i] + 128)) * mid / 128;
            points[i * 4 + 2] = getWidth() * (i + 1) / (float) (bytes.length - 1);
            points[i * 4 + 3] = mid + ((byte) (bytes[i + 1] + 128)) * mid / 128;
        }
        canvas.drawLines(points, paint);
    }
}
