package androidx.core.content;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileNotFoundException;

// Stand-in for androidx's FileProvider: content:// URIs for files under the roots named in the
// provider's android.support.FILE_PROVIDER_PATHS xml, and read/write access to them.
public class FileProvider extends ContentProvider {

    public static Uri getUriForFile(Context context, String authority, File file) {
        String path = file.getAbsolutePath();
        String[] root = findRoot(context, authority, path, true);
        String rel = path.substring(root[1].length()).replaceFirst("^/", "");
        return new Uri.Builder().scheme("content").authority(authority)
                .encodedPath(Uri.encode(root[0]) + '/' + Uri.encode(rel, "/")).build();
    }

    // Returns {name, root path} of the xml entry holding the path (by file path, or by name when byPath is false).
    static String[] findRoot(Context context, String authority, String key, boolean byPath) {
        PackageManager pm = context.getPackageManager();
        ProviderInfo info = pm.resolveContentProvider(authority, PackageManager.GET_META_DATA);
        if (info == null) throw new IllegalArgumentException("No provider for " + authority);
        try (XmlResourceParser xml = info.loadXmlMetaData(pm, "android.support.FILE_PROVIDER_PATHS")) {
            for (int t = xml.next(); t != XmlResourceParser.END_DOCUMENT; t = xml.next()) {
                if (t != XmlResourceParser.START_TAG) continue;
                File base = baseDir(context, xml.getName());
                if (base == null) continue;
                String name = xml.getAttributeValue(null, "name");
                String sub = xml.getAttributeValue(null, "path");
                String root = new File(base, sub == null ? "" : sub).getAbsolutePath();
                if (byPath ? key.equals(root) || key.startsWith(root + "/") : key.equals(name)) {
                    return new String[]{name, root};
                }
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("Bad FileProvider paths", e);
        }
        throw new IllegalArgumentException("Failed to find configured root that contains " + key);
    }

    private static File baseDir(Context context, String tag) {
        switch (tag) {
            case "files-path": return context.getFilesDir();
            case "cache-path": return context.getCacheDir();
            case "external-files-path": return context.getExternalFilesDir(null);
            case "external-cache-path": return context.getExternalCacheDir();
            // Unlike androidx, root-path, external-path and external-media-path entries are not
            // recognized here, so they are skipped.
            default: return null;
        }
    }

    /**
     * Unlike androidx, which canonicalizes the file and throws SecurityException when it resolves
     * outside its root, this stub uses the path as given.
     */
    private File fileFor(Uri uri) {
        String[] root = findRoot(getContext(), uri.getAuthority(), uri.getPathSegments().get(0), false);
        return new File(root[1], uri.getPath().substring(uri.getPathSegments().get(0).length() + 2));
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        String ext = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        return type != null ? type : "application/octet-stream";
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return ParcelFileDescriptor.open(fileFor(uri), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        // This stub returns null, whereas androidx's FileProvider returns a cursor with the file's
        // display name and size.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("No external inserts");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        throw new UnsupportedOperationException("No external updates");
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return fileFor(uri).delete() ? 1 : 0;
    }
}
