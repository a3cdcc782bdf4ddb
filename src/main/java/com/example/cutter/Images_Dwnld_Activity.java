/*
 * Shows the files of the "Extracted Images" folder on external storage in a grid and lets the user
 * open, share or delete each one. loadImages waits one second on a main-thread Handler, then lists
 * the folder into two parallel arrays of paths and names, hands them to ImageListAdapter and
 * reattaches the grid's click listeners. Those listeners look up a tapped position in the same
 * path array. Deleting a file calls loadImages again so that the grid and the arrays stay in step.
 * The video and audio tabs open the sibling download screens, and back returns to Main_Layout.
 */
package com.example.cutter;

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
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.vstudio99.my.video.editor.cutter.converter.R;

import java.io.File;
import java.util.ArrayList;

public class Images_Dwnld_Activity extends AppCompatActivity {

    private void onBackClicked(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Back always starts Main_Layout, and finishAffinity then closes this activity together
        // with the activities beneath it in the task that share its affinity, so back never walks
        // down the existing stack.
        Intent i = new Intent(Images_Dwnld_Activity.this, Main_Layout.class);
        startActivity(i);
        finishAffinity();
    }
    GridView gridView;
    /**
     * Created while the activity is constructed on the main thread, so runnables posted to it in
     * loadImages run on the main thread and may touch views directly.
     */
    Handler handler = new Handler();
    TextView titleText;
    TextView videoTab;
    TextView audioTab;

    /**
     * imagePaths and imageNames are parallel: index i of each comes from imageFiles[i], and grid
     * positions index into imagePaths. Both keep their old contents when a later listing returns
     * null.
     */
    private String[] imagePaths;
    private String[] imageNames;
    private File[] imageFiles;
    File imageDir;

    ImageListAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_images__dwnld_);
        ((ImageView) findViewById(R.id.btn_back_id))
                .setOnClickListener((v) -> onBackClicked(v));



        // Banner Ad Start

        final AdView adView = (AdView) findViewById(R.id.adView);
        // One request object is reused: after the banner is closed it is loaded again with this
        // same request.
        final AdRequest adRequest = new AdRequest.Builder()
                .build();
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {
            @Override
            public final void onAdLoaded() {
                // The banner is made visible only once an ad has loaded; a failed load leaves its
                // visibility unchanged.
                adView.setVisibility(View.VISIBLE);
            }

            @Override
            public final void onAdFailedToLoad(int errorCode) {
            }

            @Override
            public final void b() {
            }

            @Override
            public final void c() {
            }

            @Override
            public final void onAdClosed() {
                adView.loadAd(adRequest);}
        });
        // Banner Ad End

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_top);
        titleText = (TextView) toolbar.findViewById(R.id.toolbar_title);

        videoTab = (TextView) findViewById(R.id.video_tab);
        audioTab = (TextView) findViewById(R.id.audio_tab);

        gridView = (GridView) findViewById(R.id.listview);
        // Must come after gridView is found, since loadImages hides the grid and later attaches
        // the adapter and listeners to it.
        loadImages();



        videoTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Images_Dwnld_Activity.this,
                        Download_Activity.class);
                startActivity(intent);
            }
        });

        audioTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Images_Dwnld_Activity.this,
                        Download_Audio_Activity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Hides the grid behind the progress bar, then after 1000 ms rebuilds the arrays and the
     * adapter and shows the grid again. It runs again after each successful delete, and each run
     * replaces the adapter and both listeners rather than adding to them.
     */
    public final void loadImages() {
        final ProgressBar progressBar = (ProgressBar) findViewById(R.id.downloads_load);
        progressBar.setVisibility(View.VISIBLE);
        gridView.setVisibility(View.GONE);

        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                imageDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Extracted Images");
                // Every entry is taken, including subfolders and non-image files, in the order
                // listFiles returns, which is unspecified; a folder that is missing or can't be
                // listed gives none.
                imageFiles = imageDir.listFiles();
                // For a folder holding a.jpg, b.png and c.jpg, this fills imagePaths with their
                // three absolute paths and imageNames with a.jpg, b.png and c.jpg, in the same
                // order. An empty folder gives zero-length arrays, not null.
                if (imageFiles != null) {

                    imagePaths = new String[imageFiles.length];
                    imageNames = new String[imageFiles.length];

                    for (int i = 0; i < imageFiles.length; i++) {
                        imagePaths[i] = imageFiles[i].getAbsolutePath();
                        imageNames[i] = imageFiles[i].getName();
                    }
                }


                // This is null only if no listing has yet succeeded in this activity instance. An
                // empty folder reaches the else branch and sets an adapter with no items, so the
                // title is left as it was.
                if (imagePaths == null) {
                    titleText.setText("No Images Found");
                }else {
                    adapter = new ImageListAdapter(Images_Dwnld_Activity.this, imagePaths, imageNames);
                    gridView.setAdapter(adapter);
                }

                // A long press opens an options list whose order gives which its meaning below:
                // index 0 is share and index 1 is delete.
                gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                    @Override
                    public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                        ArrayList<String> options = new ArrayList<>();
                        options.add(getString(R.string.dialog_file_share));
                        options.add(getString(R.string.dialog_file_delete));

                        CharSequence[] items = options.toArray(new CharSequence[options.size()]);
                        AlertDialog.Builder builder = new AlertDialog.Builder(Images_Dwnld_Activity.this);
                        builder.setTitle(getString(R.string.dialog_title_options));
                        builder.setItems(items, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if(which==0) {

                                    // position is the grid position captured at the long press; it
                                    // indexes the same imagePaths array that the adapter was built
                                    // from.
                                    File file = new File(imagePaths[position]);

                                    Intent intent = new Intent(Intent.ACTION_SEND);
                                    StrictMode.VmPolicy.Builder builder =
                                            new StrictMode.VmPolicy.Builder();
                                    StrictMode.setVmPolicy(builder.build());
                                    // Set the MIME type
                                    Uri uri = Uri.fromFile(file);
                                    String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(uri
                                            .toString()));
                                    intent.setType(mimeType);
                                    intent.setAction(Intent.ACTION_SEND);
                                    // This second setType replaces the first, so the intent
                                    // carries either the type that was found or the wildcard.
                                    intent.setType(mimeType != null ? mimeType : "*/*");
                                    // Set the URI to the intent
                                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                                    startActivity(Intent.createChooser(intent, "Where you want to share?"));
                                }
                                if(which==1) {
                                    // Deleting asks for a second confirmation before the file is
                                    // touched.
                                    AlertDialog.Builder builder1 = new AlertDialog.Builder(Images_Dwnld_Activity.this);
                                    builder1.setTitle(getString(R.string.dialog_title_delete));
                                    builder1.setMessage(getString(R.string.dialog_text_delete));
                                    builder1.setCancelable(true);
                                    builder1.setPositiveButton(getString(R.string.dialog_action_yes), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int id) {

                                            try {

                                                Uri delUri = Uri.fromFile(new File(imagePaths[position]));
                                                File del = new File(delUri.getPath());
                                                // Only a successful delete reloads the list; a
                                                // failed one shows a toast and the grid keeps the
                                                // entry. Any exception is caught and dropped, so the
                                                // dialog is cancelled afterwards in each case.
                                                if (del.delete()) {
                                                    loadImages();
                                                } else {
                                                    Toast.makeText(Images_Dwnld_Activity.this, "not deleted", Toast.LENGTH_LONG).show();
                                                }
                                            } catch (Exception e) {
                                            }

                                            dialog.cancel();
                                        }
                                    });
                                    builder1.setNegativeButton(getString(R.string.dialog_action_no), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                        }
                                    });
                                    builder1.create().show();
                                }
                            }
                        });
                        builder.setCancelable(true);
                        builder.setNegativeButton(getString(R.string.dialog_action_cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                        builder.create().show();
                        // Returning true consumes the long press, so the ordinary item click below
                        // does not also fire.
                        return true;
                    }
                });
                gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

                        // As in sharing, the VM policy is reset so that a file:// uri can be sent.
                        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
                        Intent i = new Intent(
                                android.content.Intent.ACTION_VIEW,
                                Uri.fromFile(new File(imagePaths[position])));
                        i.setDataAndType(Uri.fromFile(new File(imagePaths[position])),"image/*");
                        startActivity(i);
                    }

                });

                // Reached at the end of each run whether or not the folder could be listed, so the
                // progress bar is taken down after the delay.
                progressBar.setVisibility(View.GONE);
                gridView.setVisibility(View.VISIBLE);
            }
        },1000);
    }

}
