package com.example.cutter;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;

import com.vstudio99.my.video.editor.cutter.converter.R;

/**
 * Shows the splash layout for a short time, then opens the home screen and finishes, so back from
 * the home screen never returns here.
 */
public class Splash extends AppCompatActivity {

    private static final int SPLASH_MILLIS = 1500;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_my);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(Splash.this, Main_Layout.class));
                finish();
            }
        }, SPLASH_MILLIS);
    }
}
