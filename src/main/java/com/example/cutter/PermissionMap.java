/*
 * Entry screen that, on API level 23 (M) and later, requests camera and read storage access when
 * camera access is missing, and opens Splash once camera access is granted. On older versions, or
 * when camera access is already granted, it opens Splash at once. openSplash finishes this
 * activity, so back does not return to it.
 */
package com.example.cutter;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;

import com.vstudio99.my.video.editor.cutter.converter.R;

public class PermissionMap extends AppCompatActivity {

    String[] requiredPermissions = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };
    private boolean navigating = false;


    private void openSplash() {
            startActivity(new Intent(this, Splash.class));
            finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_my);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ActivityCompat.checkSelfPermission(this,Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions
                        (this,new String[]{Manifest.permission.CAMERA,
                                Manifest.permission.READ_EXTERNAL_STORAGE},2);
            }else {
                openSplash();
            }
        }else {
            openSplash();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 2: {
                // Only the first result is checked; it belongs to CAMERA because CAMERA comes
                // first in the requested array. If it is denied, the activity stays open and
                // nothing further happens.
                if (grantResults.length>0 && grantResults[0]==PackageManager.PERMISSION_GRANTED) {
                    openSplash();
                }
                return;
            }
        }
    }

}
