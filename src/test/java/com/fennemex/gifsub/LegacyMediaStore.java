/*
 * Takes over the content provider for the MediaStore authority with an in-memory list. Code that
 * inserts an image row and then looks it up by file path can then run in tests. Inserted
 * ContentValues are kept in order, and a row's id is its 1-based position. Queries ignore the
 * projection and selection and match only the _data column against the first argument.
 */
package com.fennemex.gifsub;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.shadows.ShadowContentResolver;

import java.util.ArrayList;
import java.util.List;

/**
 * The device's media store as an app targeting SDK 28 sees it: rows keep their file path (_data).
 * Robolectric's own media provider refuses _data, as newer devices do for newer apps.
 */
public class LegacyMediaStore extends ContentProvider {

    /**
     * Public so tests can read back exactly what was inserted, e.g. rows.get(0) is the first
     * insert.
     */
    public final List<ContentValues> rows = new ArrayList<>();

    public static LegacyMediaStore install() {
        LegacyMediaStore store = new LegacyMediaStore();
        // Registered through Robolectric's ShadowContentResolver, so it applies to content
        // resolvers in the current test environment.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, store);
        return store;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        rows.add(values);
        // The id is the new list size: the first insert returns the given uri with 1 appended, and
        // query reports 1 for that same row.
        return ContentUris.withAppendedId(uri, rows.size());
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media._ID});
        for (int i = 0; i < rows.size(); i++) {
            // Only args[0] is compared, against every row in insertion order, so several rows with
            // one path give several ids.
            if (rows.get(i).getAsString(MediaStore.Images.Media.DATA).equals(args[0])) {
                cursor.addRow(new Object[]{i + 1});
            }
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
