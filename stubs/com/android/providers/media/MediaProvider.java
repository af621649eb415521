// Stand-in for the phone's media store (a host, not part of the app), for the start and the tests:
// they register it for the authority "media". It indexes the real image and audio files under the
// emulated external storage (the app's own MirrorMovieMaker folder, which a phone would not have
// scanned, left out), answers queries on them with the projection, selection and sort order given,
// and serves an image's thumbnail as its pixels as stored, unturned (decoded with BitmapFactory,
// which ignores EXIF, into a temp file of the cache dir per call), the turn being in the
// orientation column, as a phone's MINI_KIND thumbnails are.
package com.android.providers.media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import unnamed.ImageUtils;

public class MediaProvider extends ContentProvider {

    private static final List<String> IMAGE_TYPES = Arrays.asList("jpg", "jpeg", "png", "webp");
    private static final List<String> AUDIO_TYPES = Arrays.asList("mp3", "m4a", "aac", "wav", "ogg");

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        boolean images = isImages(uri);
        SQLiteDatabase db = SQLiteDatabase.create(null);
        String table = images ? "images" : "audio";
        db.execSQL(images
                ? "CREATE TABLE images (_id INTEGER, _data TEXT, bucket_id INTEGER,"
                + " bucket_display_name TEXT, orientation INTEGER, date_modified INTEGER)"
                : "CREATE TABLE audio (_id INTEGER, _data TEXT, _display_name TEXT, _size INTEGER)");
        List<File> files = scan(images ? IMAGE_TYPES : AUDIO_TYPES);
        for (int i = 0; i < files.size(); i++) {
            File file = files.get(i);
            ContentValues row = new ContentValues();
            // An id is the file's place in the sorted scan, so adding or removing a file renumbers
            // the rest, unlike the phone's media store, which keeps an id as long as its row
            // exists.
            row.put(MediaStore.MediaColumns._ID, i + 1);
            row.put(MediaStore.MediaColumns.DATA, file.getPath());
            if (images) {
                File folder = file.getParentFile();
                row.put(MediaStore.Images.Media.BUCKET_ID, folder.getPath().toLowerCase(Locale.ROOT).hashCode());
                row.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, folder.getName());
                row.put(MediaStore.Images.Media.ORIENTATION, ImageUtils.readExifRotation(file.getPath()));
                row.put(MediaStore.MediaColumns.DATE_MODIFIED, file.lastModified() / 1000);
            } else {
                row.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
                row.put(MediaStore.MediaColumns.SIZE, file.length());
            }
            db.insert(table, null, row);
        }
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables(table);
        return builder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeTypeFilter, Bundle opts)
            throws FileNotFoundException {
        Bitmap bitmap = BitmapFactory.decodeFile(file(uri).getPath());
        if (bitmap == null) throw new FileNotFoundException(uri.toString());
        try {
            File thumbnail = File.createTempFile("thumbnail", ".png", getContext().getCacheDir());
            try (FileOutputStream out = new FileOutputStream(thumbnail)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            ParcelFileDescriptor fd = ParcelFileDescriptor.open(thumbnail, ParcelFileDescriptor.MODE_READ_ONLY);
            thumbnail.delete();
            return new AssetFileDescriptor(fd, 0, AssetFileDescriptor.UNKNOWN_LENGTH);
        } catch (IOException e) {
            throw new FileNotFoundException(e.toString());
        }
    }

    @Override
    public String getType(Uri uri) {
        try {
            return URLConnection.guessContentTypeFromName(file(uri).getName());
        } catch (FileNotFoundException | NumberFormatException e) {
            return null;
        }
    }

    /** The file of a single item's uri, such as content://media/external/images/media/3. */
    private static File file(Uri uri) throws FileNotFoundException {
        List<File> files = scan(isImages(uri) ? IMAGE_TYPES : AUDIO_TYPES);
        long id = ContentUris.parseId(uri);
        if (id < 1 || id > files.size()) throw new FileNotFoundException(uri.toString());
        return files.get((int) id - 1);
    }

    private static boolean isImages(Uri uri) {
        return uri.getPathSegments().contains("images");
    }

    /** The media files under external storage, in path order; a file's id is its place plus one. */
    private static List<File> scan(List<String> types) {
        List<File> found = new ArrayList<>();
        collect(Environment.getExternalStorageDirectory(), types, found);
        found.sort(null);
        return found;
    }

    private static void collect(File dir, List<String> types, List<File> found) {
        File[] children = dir.listFiles();
        if (children == null) return;
        for (File child : children) {
            String name = child.getName();
            if (child.isDirectory()) {
                if (!name.equals("MirrorMovieMaker")) collect(child, types, found);
            } else if (types.contains(name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT))) {
                found.add(child);
            }
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Nothing is stored and null is returned, whereas the phone's media store adds a row and
        // returns its URI.
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Removes nothing and reports 0, whereas the phone's media store deletes the matching
        // rows.
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
