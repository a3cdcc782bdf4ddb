/*
 * Checks under Robolectric how FileUtils.getPath maps a Uri to a file path, asserting both the
 * paths it should find and the cases where it should return null. Documents Uris need their
 * authority registered as a documents provider first. The media documents case also needs
 * MediaProvider installed under MediaStore.AUTHORITY, so each test sets up providers before the
 * calls that depend on them.
 */
package com.example.mylibrary.videotrimmer.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import com.example.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class FileUtilsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** MediaStore's videos table: row 42 lies at /sdcard/Movies/a.mp4. */
    public static class MediaProvider extends TestSupport.VideoProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                String sortOrder) {
            // Always returns a cursor with the single "_data" column, never null. The row is added
            // only for the external videos Uri, selection "_id=?" and first argument "42", so
            // every other query, such as id 43 or any Uri of com.example.nodata, sees zero rows.
            // selectionArgs is read only after the selection has matched.
            MatrixCursor cursor = new MatrixCursor(new String[]{"_data"});
            if (uri.equals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI) && "_id=?".equals(selection)
                    && "42".equals(selectionArgs[0])) {
                cursor.addRow(new Object[]{"/sdcard/Movies/a.mp4"});
            }
            return cursor;
        }
    }

    /**
     * Adds a provider with this authority to the shadow package manager, together with an intent
     * filter for DocumentsContract.PROVIDER_INTERFACE. DocumentsContract recognises a documents
     * provider by that action, so without both steps its Uris would not count as documents.
     */
    private void registerDocumentsProvider(String authority) {
        ProviderInfo info = new ProviderInfo();
        info.authority = authority;
        info.packageName = authority;
        info.name = "Documents";
        shadowOf(context.getPackageManager()).addOrUpdateProvider(info);
        shadowOf(context.getPackageManager()).addIntentFilterForProvider(
                new ComponentName(authority, "Documents"), new IntentFilter(DocumentsContract.PROVIDER_INTERFACE));
    }

    @Test
    public void fileAndContentUrisGiveTheirFilePath() {
        // A file Uri gives its path unchanged, and the Uri that TestSupport.serve returns for
        // b.mp4 must lead back to that file's path.
        assertEquals("/sdcard/DCIM/a.mp4", FileUtils.getPath(context, Uri.parse("file:///sdcard/DCIM/a.mp4")));

        File video = new File("/sdcard/DCIM/b.mp4");
        assertEquals(video.getPath(), FileUtils.getPath(context, TestSupport.serve(video)));
    }

    @Test
    public void documentsMapToTheirFiles() {
        registerDocumentsProvider("com.android.externalstorage.documents");
        Uri onStorage = DocumentsContract.buildDocumentUri("com.android.externalstorage.documents",
                "primary:Movies/a.mp4");
        // For the id "primary:Movies/a.mp4" the expected path is the external storage directory
        // followed by "/Movies/a.mp4". The same relative path on volume "1234-5678" is expected to
        // give null.
        assertEquals(Environment.getExternalStorageDirectory() + "/Movies/a.mp4", FileUtils.getPath(context, onStorage));
        assertNull(FileUtils.getPath(context, DocumentsContract.buildDocumentUri(
                "com.android.externalstorage.documents", "1234-5678:Movies/a.mp4")));

        registerDocumentsProvider("com.android.providers.media.documents");
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        // The media documents id "video:42" must resolve through MediaProvider's row to
        // /sdcard/Movies/a.mp4, while "video:43" finds no row and must give null.
        assertEquals("/sdcard/Movies/a.mp4", FileUtils.getPath(context, DocumentsContract.buildDocumentUri(
                "com.android.providers.media.documents", "video:42")));
        assertNull(FileUtils.getPath(context, DocumentsContract.buildDocumentUri(
                "com.android.providers.media.documents", "video:43")));
    }

    @Test
    public void otherUrisGiveNoPath() {
        // An http Uri gives null, and so does a content Uri whose provider answers with an empty
        // cursor.
        assertNull(FileUtils.getPath(context, Uri.parse("http://example.com/a.mp4")));
        Robolectric.setupContentProvider(MediaProvider.class, "com.example.nodata");
        assertNull(FileUtils.getPath(context, Uri.parse("content://com.example.nodata/x")));
    }
}
