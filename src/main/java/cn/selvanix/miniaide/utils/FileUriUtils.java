/*
 * Checks for, and asks for, a lasting grant on the Android/data tree. isGrantMissing looks for a
 * tree URI built from the same authority and document id that startForRoot opens the picker on.
 * Once the user picks that folder and the grant on the returned tree URI is taken as persistable,
 * the check turns false.
 */
package cn.selvanix.miniaide.utils;

import android.app.Activity;
import android.content.Intent;
import android.content.UriPermission;
import android.net.Uri;
import android.provider.DocumentsContract;

import cn.selvanix.miniaide.MiniAide;

/**
 * Access to Android/data through the documents provider, which Android 11 and later require.
 */
public class FileUriUtils {
    private static final String AUTHORITY = "com.android.externalstorage.documents";
    private static final String ANDROID_DATA = "primary:Android/data";

    /**
     * True while the read and write grant on the Android/data tree is still missing.
     */
    public static boolean isGrantMissing() {
        Uri treeUri = DocumentsContract.buildTreeDocumentUri(AUTHORITY, ANDROID_DATA);
        for (UriPermission permission : MiniAide.app.getContentResolver().getPersistedUriPermissions()) {
            // Both read and write must be held, so a read-only grant still counts as missing; only
            // an exact match on the tree URI counts, not a grant on a subfolder.
            if (permission.getUri().equals(treeUri) && permission.isReadPermission() && permission.isWritePermission()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Opens the folder picker on Android/data. The result comes back to the activity's
     * onActivityResult under requestCode, with the tree URI to keep.
     */
    public static void startForRoot(Activity activity, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        // Persistable lets the grant be kept across restarts, and prefix lets it cover every
        // document below the chosen tree.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION);
        // Opens the picker at Android/data so the user need not browse there; the user can still
        // choose a different folder.
        intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, DocumentsContract.buildDocumentUri(AUTHORITY, ANDROID_DATA));
        activity.startActivityForResult(intent, requestCode);
    }
}
