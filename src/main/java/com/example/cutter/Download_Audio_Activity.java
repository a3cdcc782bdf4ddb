/*
 * Lists the audio files in one fixed folder on external storage and lets the user play, share or
 * delete them. onCreate loads the banner ad, binds the toolbar title, the two tabs and the list,
 * then calls loadDownloads; the tabs open the video and images screens. After a one-second delay,
 * loadDownloads rereads the folder into the parallel filePaths and fileNames arrays, builds an
 * AudioListAdapter from them, and sets fresh tap and long-press listeners. Those listeners index
 * filePaths by list position when they fire. Confirming a delete lists the folder again.
 */
package com.example.cutter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.vstudio99.my.video.editor.cutter.converter.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class Download_Audio_Activity extends AppCompatActivity {

    TextView videoTab;
    AudioListAdapter adapter;
    ListView listView;

    /**
     * filePaths[i] and fileNames[i] are taken from files[i]; all three are reassigned together on
     * each listing that succeeds.
     */
    File folder;
    private String[] filePaths;
    private String[] fileNames;
    private File[] files;
    /**
     * Built during construction on the main thread, so the delayed listing runs there and can
     * update views.
     */
    Handler handler = new Handler();

    /**
     * Its text changes only when no listing has succeeded on this instance.
     */
    TextView titleText;
    TextView imagesTab;

    private void onBackClicked(View view) {
        this.onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // finishAffinity runs after Main_Layout is started and clears this activity with the
        // same-affinity ones beneath it, so back lands on the main screen rather than on an
        // earlier list.
        startActivity(new Intent(this, Main_Layout.class));
        finishAffinity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download__audio_);

        ((ImageView) findViewById(R.id.btn_back_id)).setOnClickListener(view -> onBackClicked(view));

        final AdView adView = findViewById(R.id.adView);
        // The first load and every reload after a close share this single request object.
        final AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        // The ad view becomes visible only when the onAdLoaded() callback runs. onAdClosed() sends
        // the same request object again each time it fires.
        adView.setAdListener(new AdListener() {
            @Override
            public final void onAdClosed() {
                adView.loadAd(adRequest);
            }

            @Override
            public final void c() {
            }

            @Override
            public final void onAdLoaded() {
                adView.setVisibility(View.VISIBLE);
            }

            @Override
            public final void b() {
            }

            @Override
            public final void onAdFailedToLoad(int i) {
            }
        });

        // The title is found inside the toolbar, not by searching the whole layout.
        this.titleText = ((Toolbar) findViewById(R.id.toolbar_top)).findViewById(R.id.toolbar_title);

        this.videoTab = (TextView) findViewById(R.id.video_tab);
        this.imagesTab = (TextView) findViewById(R.id.images_tab);

        this.listView = (ListView) findViewById(R.id.listview);
        // listView must be bound before this call, because loadDownloads hides it at once.
        loadDownloads();

        // Each tab starts another screen and leaves this one open; the video screen's back also
        // leads to Main_Layout.
        videoTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Download_Audio_Activity.this, Download_Activity.class));
            }
        });

        imagesTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Download_Audio_Activity.this, Images_Dwnld_Activity.class));
            }
        });

    }

    /**
     * Shows the spinner, hides the list, and posts the listing to run one second later. A second
     * call before the first runs posts another task, so the folder is read twice.
     */
    public final void loadDownloads() {
        ProgressBar progressBar = findViewById(R.id.downloads_load);
        progressBar.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                // Here you retrieve folder
                folder = new File(Environment.getExternalStorageDirectory() + File.separator + "Mp3 Converter");

                // When the folder is missing or can't be listed, filePaths keeps the value from an
                // earlier run, or null if none ran.
                files = folder.listFiles();
                // An empty folder yields a zero-length array, not null, so the list is simply
                // empty and the title is unchanged; two entries give arrays of length 2 with
                // indexes 0 and 1.
                if (files != null) {
                    filePaths = new String[files.length];
                    fileNames = new String[files.length];

                    for (int i = 0; i < files.length; i++) {
                        filePaths[i] = files[i].getAbsolutePath();
                        fileNames[i] = files[i].getName();
                    }
                }

                // This can be null only before any listing has succeeded, since a failed listing
                // keeps the previous arrays.
                if (filePaths == null) {
                    titleText.setText("No Audios Found");
                } else {
                    adapter = new AudioListAdapter(Download_Audio_Activity.this, filePaths, fileNames);
                    listView.setAdapter(adapter);
                }
                // A fresh listener is set on each load. It looks up filePaths at tap time, so
                // positions map to the newest arrays after a reload.
                listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                    @Override
                    public boolean onItemLongClick(AdapterView<?> arg0, View arg1, final int position, long arg3) {


                        List<String> stringList = new ArrayList<>();
                        stringList.add(getString(R.string.dialog_file_share));
                        stringList.add(getString(R.string.dialog_file_delete));
                        // The which value seen below follows this order: 0 means share and 1 means
                        // delete.
                        final CharSequence[] items = stringList.toArray(new CharSequence[stringList.size()]);

                        AlertDialog.Builder builder = new AlertDialog.Builder(Download_Audio_Activity.this);
                        builder.setTitle(getString(R.string.dialog_title_options));
                        builder.setItems(items, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == 0) {

                                    shareAudioFile(Download_Audio_Activity.this, filePaths[position]);
                                }

                                if (which == 1) {
                                    // The path is captured before the confirmation opens, so Yes
                                    // deletes this file even if the arrays are rebuilt meanwhile.
                                    final String deleteFilePath = filePaths[position];
                                    AlertDialog.Builder builder = new AlertDialog.Builder(Download_Audio_Activity.this);
                                    builder.setTitle(Download_Audio_Activity.this.getString(R.string.dialog_title_delete));
                                    builder.setMessage(Download_Audio_Activity.this.getString(R.string.dialog_text_delete));
                                    builder.setCancelable(true);
                                    builder.setPositiveButton(Download_Audio_Activity.this.getString(R.string.dialog_action_yes), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            try {
                                                // getPath gives the file's path back unchanged,
                                                // even with '#', '?' or '%' in its name.
                                                Uri fdelete = Uri.fromFile(new File(deleteFilePath));
                                                File file = new File(fdelete.getPath());
                                                // delete reports failure with false, for example
                                                // when the file is already gone or is a folder that
                                                // still has entries, and the list is reloaded only
                                                // on true.
                                                if (file.delete()) {
                                                    loadDownloads();
                                                } else {
                                                    Toast.makeText(Download_Audio_Activity.this, "not deleted", Toast.LENGTH_LONG).show();
                                                }
                                            } catch (Exception e) {
                                            }
                                            // This closes the dialog on success, on failure and
                                            // after a swallowed exception alike.
                                            dialog.cancel();
                                        }
                                    });
                                    builder.setNegativeButton(Download_Audio_Activity.this.getString(R.string.dialog_action_no), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.cancel();
                                        }
                                    });

                                    AlertDialog alert = builder.create();
                                    alert.show();

                                }

                            }
                        });
                        // The options can be dismissed by tapping outside or by the Cancel button,
                        // and neither does anything else.
                        builder.setCancelable(true);

                        builder.setNegativeButton(Download_Audio_Activity.this.getString(R.string.dialog_action_cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                        AlertDialog alert = builder.create();

                        alert.show();

                        // true marks the long press as handled, so it does not also count as a
                        // click.
                        return true;


                    }
                });

                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                        // As in sharing, the VM policy is reset so that a file:// uri can be sent.
                        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.fromFile(new File(filePaths[position])));
                        intent.setDataAndType(Uri.fromFile(new File(filePaths[position])), "audio/*");
                        // Unlike the video list, this goes through a chooser, so the user picks
                        // the player each time.
                        startActivity(Intent.createChooser(intent, "Play via"));
                    }
                });
                // The spinner is hidden only after the adapter and both listeners are set.
                progressBar.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
            }
        }, 1000);

    }

    // Shares the file through a chooser; the VM policy is reset so that a file:// uri can be sent.
    private static void shareAudioFile(Context context, String filePath) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        Uri uri = Uri.fromFile(new File(filePath));
        // For example, .../song.mp3 gives the extension mp3 and the type audio/mpeg; an
        // unrecognised extension gives null.
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(uri.toString()));
        intent.setType(mimeType);
        intent.setAction(Intent.ACTION_SEND);
        intent.setType(mimeType == null ? "*/*" : mimeType);
        // Receivers of ACTION_SEND read the shared file from EXTRA_STREAM as this file uri.
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        context.startActivity(Intent.createChooser(intent, "Where you want to share?"));
    }
}
