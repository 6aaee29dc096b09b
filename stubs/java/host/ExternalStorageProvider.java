package host;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

/**
 * Stand-in for the system's external-storage documents provider (authority
 * com.android.externalstorage.documents), which Robolectric, the host, lacks: the document
 * "primary:a/b" is the file a/b of the external storage directory. It answers the documents
 * protocol as the app's DocumentFile and DocumentsContract calls use it: document and children
 * queries, open, create and delete. Registered by the start command and the tests.
 */
public class ExternalStorageProvider extends ContentProvider {
    private static final String PRIMARY = "primary:";
    private static final String[] COLUMNS = {Document.COLUMN_DOCUMENT_ID, Document.COLUMN_DISPLAY_NAME,
            Document.COLUMN_MIME_TYPE, Document.COLUMN_FLAGS, Document.COLUMN_SIZE, Document.COLUMN_LAST_MODIFIED};

    @Override
    public boolean onCreate() {
        return true;
    }

    private static File file(String documentId) throws FileNotFoundException {
        // Only the primary volume is served in this stub, unlike the system provider, which also
        // has roots for other storage volumes; any other id gives FileNotFoundException.
        if (!documentId.startsWith(PRIMARY)) throw new FileNotFoundException(documentId);
        return new File(Environment.getExternalStorageDirectory(), documentId.substring(PRIMARY.length()));
    }

    /**
     * The document of a document URI, or the tree's own document of a bare tree URI.
     */
    private static String documentId(Uri uri) {
        return uri.getPathSegments().contains("document") ? DocumentsContract.getDocumentId(uri) : DocumentsContract.getTreeDocumentId(uri);
    }

    private static String mimeType(File file) {
        if (file.isDirectory()) return Document.MIME_TYPE_DIR;
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(file.getName()));
        return mime != null ? mime : "application/octet-stream";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(projection != null ? projection : COLUMNS);
        try {
            String documentId = documentId(uri);
            File file = file(documentId);
            List<String> segments = uri.getPathSegments();
            if (!"children".equals(segments.get(segments.size() - 1))) {
                if (file.exists()) addRow(cursor, documentId, file);
            } else if (file.listFiles() != null) {
                for (File child : file.listFiles()) addRow(cursor, documentId.endsWith(":") ? documentId + child.getName() : documentId + "/" + child.getName(), child);
            }
        } catch (FileNotFoundException e) {
            // an unknown document has no rows
        }
        return cursor;
    }

    private static void addRow(MatrixCursor cursor, String documentId, File file) {
        cursor.newRow().add(Document.COLUMN_DOCUMENT_ID, documentId)
                .add(Document.COLUMN_DISPLAY_NAME, file.getName())
                .add(Document.COLUMN_MIME_TYPE, mimeType(file))
                .add(Document.COLUMN_FLAGS, Document.FLAG_SUPPORTS_WRITE | Document.FLAG_SUPPORTS_DELETE
                        | (file.isDirectory() ? Document.FLAG_DIR_SUPPORTS_CREATE : 0))
                .add(Document.COLUMN_SIZE, file.length())
                .add(Document.COLUMN_LAST_MODIFIED, file.lastModified());
    }

    @Override
    public String getType(Uri uri) {
        try {
            return mimeType(file(documentId(uri)));
        } catch (FileNotFoundException e) {
            return null;
        }
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return ParcelFileDescriptor.open(file(documentId(uri)), ParcelFileDescriptor.parseMode(mode));
    }

    /**
     * DocumentsContract.createDocument and deleteDocument.
     */
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Uri uri = extras.getParcelable("uri");
        try {
            File file = file(documentId(uri));
            if ("android:deleteDocument".equals(method)) {
                if (!delete(file)) throw new FileNotFoundException(uri.toString());
                return new Bundle();
            }
            if ("android:createDocument".equals(method)) {
                String name = extras.getString(Document.COLUMN_DISPLAY_NAME);
                File created = new File(file, name);
                boolean done = Document.MIME_TYPE_DIR.equals(extras.getString(Document.COLUMN_MIME_TYPE)) ? created.mkdirs() : created.createNewFile();
                // An existing name fails here, unlike the system provider, which picks a free name
                // by adding a number and also adds the extension for the mime type.
                if (!done) throw new IOException("exists: " + created);
                String parentId = documentId(uri);
                String childId = parentId.endsWith(":") ? parentId + name : parentId + "/" + name;
                Bundle out = new Bundle();
                out.putParcelable("uri", DocumentsContract.isTreeUri(uri)
                        ? DocumentsContract.buildDocumentUriUsingTree(uri, childId)
                        : DocumentsContract.buildDocumentUri(uri.getAuthority(), childId));
                return out;
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return super.call(method, arg, extras);
    }

    private static boolean delete(File file) {
        File[] children = file.listFiles();
        if (children != null) for (File child : children) delete(child);
        return file.delete();
    }

    /**
     * This stub returns null, 0 and 0 for insert, delete and update, unlike a DocumentsProvider,
     * where these throw UnsupportedOperationException.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
