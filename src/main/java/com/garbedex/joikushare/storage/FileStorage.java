/*
 * Stores images imported from content URIs as JPEG files in a public folder on external storage,
 * keeping a thumbnail of the same name in its .thumbs subfolder, and serves them as file entries.
 * setup must run first, because it sets the context and, through initDirs, both folder paths that
 * every other method builds on. createEntry passes the URI to importImage, which measures the
 * image, decodes it downsampled and writes both files under a name derived from a digest.
 * listEntries, getEntry, openStream, openStreamVariant and deleteEntry then work from those two
 * folders, while moves are refused.
 */
package com.garbedex.joikushare.storage;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import org.apache.commons.io.IOUtils;

import com.garbedex.joikushare.core.EntryList;
import com.garbedex.joikushare.core.FileEntry;
import com.garbedex.joikushare.core.LocalProvider;
import com.garbedex.joikushare.core.Response;
import com.garbedex.joikushare.auth.ShareScope;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

public class FileStorage implements LocalProvider {
    private static String FILE_PREFIX = "js_";
    private String storeId;
    private String dirPath = null;
    private String thumbDir = null;
    private Context context = null;
    /**
     * Edge length in pixels passed to ThumbnailUtils for the square thumbnail.
     */
    private final int thumbSize = 256;
    /**
     * Size limits used by computeSampleSize, with the smaller one applied before Honeycomb.
     */
    private final int largeSize = 1200;
    private final int smallSize = 800;


    // Picks a power-of-two sample size so the decoded image fits within the size limit
    private int computeSampleSize(final InputStream inputStream) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // Decoding bounds only reads the width and height without allocating pixels, but it
        // consumes the stream, which is why importImage opens the URI a second time for the real
        // decode.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(inputStream, null, options);
        int maxSize = largeSize;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            maxSize = smallSize;
        }
        if (options.outHeight <= maxSize && options.outWidth <= maxSize) {
            return 1;
        }
        // Rounds the base-0.5 logarithm of limit over longer side to a whole power of two: a
        // 4800-pixel side with limit 1200 gives log(0.25)/log(0.5) = 2, so sample size 4 and a
        // 1200-pixel decode.
        return (int) Math.pow(2, (int) Math.round(Math.log(maxSize / (double) Math.max(options.outHeight, options.outWidth)) / Math.log(0.5)));
    }

    // Lowercase hex digest of the string, or an empty string if the algorithm is missing
    private String hexDigest(String value, String algorithm)
    {

        String hashStr = "";
        try {
            MessageDigest hash = MessageDigest.getInstance(algorithm);
            hash.update(value.getBytes());
            byte[] digest = hash.digest();

            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < digest.length; i++) {
                int nibble = digest[i] >>> 4 & 0xf;
                // Each byte yields two characters, high nibble first: the loop runs for j equal to
                // 0 and 1 and switches to the low nibble after the first append, so byte 0x3f
                // becomes "3f". Codes 48 and 97 are '0' and 'a'.
                for (int j = 0;;j++) {
                    if (nibble >= 0 && nibble <= 9) {
                        hexString.append((char) (48 + nibble));
                    } else {
                        hexString.append((char)(97 + (nibble - 10)));
                    }
                    nibble = digest[i] & 0xf;
                    if (j >= 1) break;
                }
            }
            hashStr = hexString.toString();
        } catch (final NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return hashStr;

    }

    /**
     * Returns the saved file name, or null if the URI cannot be opened or measured or if writing
     * fails; because it is synchronized, imports on one instance run one at a time.
     */
    private synchronized String importImage(Uri uri)
    {
        int sampleSize = 1;
        ContentResolver resolver = context.getContentResolver();
        InputStream in = null;
        InputStream is = null;
        boolean ok = false;
        try {
            is = resolver.openInputStream(uri);
            sampleSize = computeSampleSize(is);
            ok = true;
        } catch (Exception e) {
        } finally {
            IOUtils.closeQuietly(is);
        }
        String savedFile = null;
        // Only a successful measuring pass leads to the second open and the full decode.
        if (ok) {
            try {
                in = resolver.openInputStream(uri);
                savedFile = writeImage(in, uri.toString(), sampleSize);
            } catch (Exception e) {
            } finally {
                IOUtils.closeQuietly(in);
            }
        }
        return savedFile;
    }

    private void saveFullImage(String file, Bitmap bitmap, float ratio) throws IOException
    {
        File outFile = new File(dirPath, file);
        if (!outFile.exists()) {
            outFile.createNewFile();
        }
        FileOutputStream fos = new FileOutputStream(outFile);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 70, fos);
        fos.flush();
        fos.close();
    }

    private void saveThumbnail(String file, Bitmap source) throws IOException
    {
        File outFile = new File(thumbDir, file);
        if (!outFile.exists()) {
            outFile.createNewFile();
        }
        FileOutputStream fos = new FileOutputStream(outFile);
        Bitmap thumb = ThumbnailUtils.extractThumbnail(source, thumbSize, thumbSize);
        thumb.compress(Bitmap.CompressFormat.JPEG, 100, fos);
        fos.flush();
        fos.close();
        thumb.recycle();
    }

    private String writeImage(InputStream in, String sourceUri, int sampleSize) throws IOException
    {
        // The name comes from the MD5 of the source URI string, so importing the same URI again
        // gives the same name and replaces the earlier files.
        String file = FILE_PREFIX + hexDigest(sourceUri, "MD5") + ".jpg";
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        options.inPurgeable = true;
        options.inInputShareable = true;
        // RGB_565 uses two bytes per pixel instead of four, which halves the memory of the decoded
        // bitmap.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        Bitmap bmp = BitmapFactory.decodeStream(in, null, options);
        // decodeStream returns null for data it cannot decode; throwing here makes
        // importImage return null.
        if (bmp == null) {
            throw new IOException();
        }
        float ratio = (float) bmp.getWidth() / bmp.getHeight();
        saveFullImage(file, bmp, ratio);
        // The thumbnail is cut from the same decoded bitmap, so both saves must run before the
        // bitmap is recycled.
        saveThumbnail(file, bmp);
        bmp.recycle();
        return file;
    }

    /**
     * Compares canonical paths, so ".." segments and links are resolved first; the separator is
     * appended so that base /x/public does not accept /x/publicity.
     */
    private static boolean isWithin(File base, File f)
    {
        try {
            String basePath = base.getCanonicalPath();
            String filePath = f.getCanonicalPath();
            return filePath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    private void initDirs()
    {
        // Both folders are created if absent, and their absolute paths are kept for all later file
        // access.
        String path = Environment.getExternalStorageDirectory().toString() + "/" + ".JoikuShare" + "/" + "files" + "/" + "public";
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File thumbs = new File(path, ".thumbs");
        if (!thumbs.exists()) {
            thumbs.mkdirs();
        }
        dirPath = dir.getAbsolutePath();
        thumbDir = thumbs.getAbsolutePath();
    }

    @Override
    public EntryList listEntries(String path, Map attributes, ShareScope scope)
    {
        EntryList entries = new EntryList();
        entries.clear();
        File dir = new File(dirPath);
        File[] files = dir.listFiles();
        // listFiles gives null when the folder is missing or unreadable, which lists nothing.
        if (files == null) return entries;
        for (File f : files) {
            // Only plain files carrying FILE_PREFIX count, which skips the .thumbs folder and any
            // file that writeImage did not name.
            if (!f.isDirectory() && f.getName().startsWith(FILE_PREFIX)) {
                String name = f.getName();
                FileEntry entry = new FileEntry(this, name, scope, f, context.getContentResolver());
                entries.add(entry);
            }
        }
        return entries;
    }

    @Override
    public FileEntry getEntry(String path, String id, ShareScope scope)
    {
        FileEntry entry = null;
        // A null path gives no entry, whatever the id.
        if (path != null) {
            // An empty path, or one ending in a slash, names the root folder, which is returned as
            // a directory entry with id 0 without touching the disk.
            if (path.endsWith("/") || path.length() == 0) {
                entry = new FileEntry(this, "/", true, 0, scope);
            } else {
                File f = new File(dirPath, path);
                // Any other path must resolve inside dirPath and exist; otherwise the result stays
                // null.
                if (isWithin(new File(dirPath), f) && f.exists()) {
                    entry = new FileEntry(this, f.getName(), scope, f, context.getContentResolver());
                }
            }
        }
        return entry;
    }

    @Override
    public Response createEntry(String path, String id, Map attributes, ShareScope scope)
    {
        Response response;
        // The path is only checked for null or a trailing slash; the stored name comes from the
        // URI digest, not from the path.
        if (path == null || path.endsWith("/")) {
            response = new Response(HttpURLConnection.HTTP_BAD_REQUEST);
        } else {
            if (scope == null || !scope.isAuthorized()) {
                response = new Response(HttpURLConnection.HTTP_UNAUTHORIZED);
            } else {
                // The image source must arrive as an android.net.Uri under the "uri" attribute;
                // any other type there fails the cast.
                Uri uri = (Uri) attributes.get("uri");
                if (uri == null) {
                    response = new Response(HttpURLConnection.HTTP_BAD_REQUEST);
                } else {
                    String savedFile = importImage(uri);
                    if (savedFile == null) {
                        response = new Response(HttpURLConnection.HTTP_INTERNAL_ERROR);
                    } else {
                        // The file name produced by importImage is resolved against dirPath
                        // and checked to exist before an entry is returned.
                        File file = new File(dirPath + "/" + savedFile);
                        if (file.exists()) {
                            FileEntry entry = new FileEntry(this, savedFile, scope, file, context.getContentResolver());
                            response = new Response(entry);
                        } else {
                            response = new Response(HttpURLConnection.HTTP_NOT_FOUND);
                        }

                    }
                }
            }
        }
        return response;
    }

    @Override
    public Response moveEntry(String source, String target, Map attributes, ShareScope scope)
    {
        // Moving is refused with 403 for every source and target.
        return new Response(HttpURLConnection.HTTP_FORBIDDEN);
    }

    @Override
    public InputStream openStream(FileEntry entry)
    {
        // Entry paths are file names relative to dirPath; a failure to open yields null rather
        // than an exception.
        InputStream is = null;
        try {
            is = new FileInputStream(dirPath + "/" + entry.getPath());
        } catch (Exception ex) {}
        return is;
    }

    @Override
    public InputStream openStreamVariant(FileEntry entry, String size)
    {
        // The size argument is not read; every variant is the thumbnail with the same name in
        // thumbDir.
        InputStream is = null;
        try {
            is = new FileInputStream(thumbDir + "/" + entry.getPath());
        } catch (Exception ex) {}
        return is;
    }

    @Override
    public String getSourceName()
    {
        return storeId;
    }

    /**
     * Must be called before any other method, since it sets the context and both folder paths.
     */
    public void setup(String storeId, Context context)
    {
        this.storeId = storeId;
        this.context = context;
        initDirs();
    }

    @Override
    public boolean deleteEntry(String path, String id, ShareScope scope)
    {
        // The result reports whether the main file existed under dirPath; the thumbnail is removed
        // when present, but its absence does not change the result.
        boolean ok = true;
        if (path.endsWith("/") || path.length() == 0) {
            ok = false;
        } else if (scope == null || !scope.isAuthorized()) {
            ok = false;
        } else {
            File f = new File(dirPath, path);
            if (!isWithin(new File(dirPath), f)) {
                ok = false;
            } else {
                if (f.exists()) {
                    f.delete();
                } else {
                    ok = false;
                }
                // Thumbnail cleanup runs even when the main file was missing.
                f = new File(thumbDir, path);
                if (isWithin(new File(thumbDir), f) && f.exists()) {
                    f.delete();
                }
            }
        }
        return ok;
    }

    @Override
    public boolean isConnected()
    {
        return true;
    }

    @Override
    public boolean isAvailable()
    {
        return true;
    }

    @Override
    protected void finalize()
    {
        if (context != null) {
            context = null;
        }
    }

    @Override
    public void release()
    {
        this.context = null;
    }

    @Override
    public String getName()
    {
        return getSourceName();
    }

    // the public collection has its own /public endpoints
    @Override
    public boolean isHidden()
    {
        return true;
    }

    @Override
    public boolean isReadOnly()
    {
        return false;
    }
}
