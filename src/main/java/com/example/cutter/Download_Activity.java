/*
 * Lists the files in one fixed folder on external storage and lets the user play, share or delete
 * each one. onCreate starts the banner ad, binds the toolbar title, the tabs and the list, then
 * calls loadDownloads; the tabs open the audio and images screens. loadDownloads posts a delayed
 * task that rereads the folder into the parallel filePaths and fileNames arrays, hands them to
 * VideoListAdapter, and reinstalls the tap and long-press listeners. Those listeners read the
 * array fields at tap time and use the list position directly as an index into filePaths. A
 * confirmed delete calls loadDownloads again to refresh the list.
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

public class Download_Activity extends AppCompatActivity {
    TextView audioTab;
    VideoListAdapter adapter;
    ListView listView;

    /**
     * files, filePaths and fileNames are rebuilt together on each successful listing, and
     * filePaths[i] and fileNames[i] always describe files[i].
     */
    File folder;
    private String[] filePaths;
    private String[] fileNames;
    private File[] files;
    /**
     * Created while the activity is constructed on the main thread, so posted tasks run there and
     * may touch views.
     */
    Handler handler = new Handler();

    /**
     * Changed only when no listing has succeeded on this instance.
     */
    TextView titleText;
    TextView imagesTab;

    private void onBackClicked(View view) {
        this.onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Main_Layout is started first; finishAffinity then closes this activity and those below
        // it in the task with the same affinity, so back never returns to an earlier list screen.
        startActivity(new Intent(this, Main_Layout.class));
        finishAffinity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.down_activity);

        ((ImageView) findViewById(R.id.btn_back_id)).setOnClickListener(view -> onBackClicked(view));

        final AdView adView = findViewById(R.id.adView);
        // One request object serves both the first load and every reload that follows a close.
        final AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        // The ad view is made visible only when the onAdLoaded() callback runs. onAdClosed()
        // reissues the same request object every time it fires.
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

        // The title view is looked up inside the toolbar rather than across the whole layout.
        this.titleText = ((Toolbar) findViewById(R.id.toolbar_top)).findViewById(R.id.toolbar_title);

        this.audioTab = (TextView) findViewById(R.id.audio_tab);
        this.imagesTab = (TextView) findViewById(R.id.images_tab);

        this.listView = (ListView) findViewById(R.id.listview);
        // listView must already be bound, because loadDownloads hides it straight away.
        loadDownloads();

        // The tabs start the other screens without finishing this one.
        audioTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Download_Activity.this, Download_Audio_Activity.class));
            }
        });

        imagesTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Download_Activity.this, Images_Dwnld_Activity.class));
            }
        });

    }

    /**
     * Shows the spinner and hides the list, then lists the folder one second later on the handler.
     * Each call posts its own task, so two quick calls list the folder twice.
     */
    public final void loadDownloads() {
        ProgressBar progressBar = findViewById(R.id.downloads_load);
        progressBar.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                // Here you retrieve folder
                folder = new File(Environment.getExternalStorageDirectory() + File.separator + "All Video Converter" + File.separator);

                // The arrays are only reassigned when the folder exists and can be listed. Otherwise
                // filePaths keeps whatever an earlier run set, which is null on the first run.
                files = folder.listFiles();
                // An empty folder gives a zero-length array rather than null, so the adapter gets
                // empty arrays and the title is left alone; three entries give arrays of length 3,
                // indexed 0 to 2.
                if (files != null) {
                    filePaths = new String[files.length];
                    fileNames = new String[files.length];

                    for (int i = 0; i < files.length; i++) {
                        filePaths[i] = files[i].getAbsolutePath();
                        fileNames[i] = files[i].getName();
                    }
                }

                // This is null only if no listing has ever succeeded here, because an earlier
                // result is kept otherwise.
                if (filePaths == null) {
                    titleText.setText("No videos Found");
                } else {
                    adapter = new VideoListAdapter(Download_Activity.this, filePaths, fileNames);
                    listView.setAdapter(adapter);
                }
                // The listeners are replaced on every load. They read filePaths when tapped rather
                // than holding a copy, so after a reload they index the new arrays.
                listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                    @Override
                    public boolean onItemLongClick(AdapterView<?> arg0, View arg1, final int position, long arg3) {

                        List<String> stringList = new ArrayList<>();
                        stringList.add(getString(R.string.dialog_file_share));
                        stringList.add(getString(R.string.dialog_file_delete));
                        // The item order fixes the which values checked below: 0 shares and 1
                        // deletes.
                        final CharSequence[] items = stringList.toArray(new CharSequence[stringList.size()]);

                        AlertDialog.Builder builder = new AlertDialog.Builder(Download_Activity.this);
                        builder.setTitle(getString(R.string.dialog_title_options));
                        builder.setItems(items, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == 0) {

                                    shareVideoFile(Download_Activity.this, filePaths[position]);
                                }
                                if (which == 1) {
                                    // The path is copied now, so the confirmation deletes the file
                                    // picked here even if a reload replaces filePaths before Yes
                                    // is tapped.
                                    final String deleteFilePath = filePaths[position];
                                    AlertDialog.Builder builder = new AlertDialog.Builder(Download_Activity.this);
                                    builder.setTitle(Download_Activity.this.getString(R.string.dialog_title_delete));
                                    builder.setMessage(Download_Activity.this.getString(R.string.dialog_text_delete));
                                    builder.setCancelable(true);
                                    builder.setPositiveButton(Download_Activity.this.getString(R.string.dialog_action_yes), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            try {
                                                // The file's uri gives its path back intact, even
                                                // with '#', '?' or '%' in its name.
                                                Uri fdelete = Uri.fromFile(new File(deleteFilePath));
                                                File file = new File(fdelete.getPath());
                                                // delete returns false, rather than throwing, when
                                                // the file is gone or is a non-empty folder; only a
                                                // true result reloads the list.
                                                if (file.delete()) {
                                                    loadDownloads();

                                                } else {
                                                    Toast.makeText(Download_Activity.this, "not deleted", Toast.LENGTH_LONG).show();
                                                }
                                            } catch (Exception e) {
                                            }
                                            // The dialog is closed whether the delete succeeded,
                                            // failed or threw, since any exception is swallowed
                                            // above.
                                            dialog.cancel();
                                        }
                                    });
                                    builder.setNegativeButton(Download_Activity.this.getString(R.string.dialog_action_no), new DialogInterface.OnClickListener() {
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
                        // Tapping outside the dialog or pressing Cancel closes the options without
                        // acting.
                        builder.setCancelable(true);
                        builder.setNegativeButton(Download_Activity.this.getString(R.string.dialog_action_cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                        AlertDialog alert = builder.create();

                        alert.show();

                        // Returning true consumes the long press, so no ordinary click follows it.
                        return true;

                    }
                });

                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                        // As in sharing, the VM policy is reset so that a file:// uri can be sent.
                        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.fromFile(new File(filePaths[position])));
                        // setDataAndType replaces the data given to the constructor and fixes the
                        // type to video/mp4 whatever the file's extension.
                        intent.setDataAndType(Uri.fromFile(new File(filePaths[position])), "video/mp4");
                        // The intent is started directly, with no chooser, so whichever app
                        // handles video/mp4 opens it.
                        startActivity(intent);


                    }
                });
                // This runs last in the task, once the adapter and listeners are in place.
                progressBar.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
            }
        }, 1000);

    }

    // Shares the file through a chooser; the VM policy is reset so that a file:// uri can be sent.
    private static void shareVideoFile(Context context, String filePath) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        Uri uri = Uri.fromFile(new File(filePath));
        // The extension is taken from the uri string; for example, .../clip.mp4 gives mp4 and so
        // video/mp4. A name with no known extension gives null.
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(uri.toString()));
        intent.setType(mimeType);
        intent.setAction(Intent.ACTION_SEND);
        intent.setType(mimeType == null ? "*/*" : mimeType);
        // The file uri travels in EXTRA_STREAM, which is where receivers of ACTION_SEND look for
        // it.
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        context.startActivity(Intent.createChooser(intent, "Where you want to share?"));
    }
}
