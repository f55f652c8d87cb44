/*
 * Answers media queries from a static map of paths by kind: tests add paths through index and
 * query lists them back. Inserts, updates, deletes and type lookups do nothing.
 */
package com.melmemex.smart.manager.battery.saver.ramcleaner.device.manager;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The device's media store: the files it has indexed, by kind ("images", "audio", "video"),
 * answered for content://media/external/KIND/media.
 */
public class MediaStoreProvider extends ContentProvider {
    /**
     * Static so that DeviceTest can fill and clear it without a provider instance; each kind keeps
     * its paths in the order they were indexed.
     */
    static final Map<String, List<String>> indexed = new HashMap<>();

    public static void index(String kind, String path) {
        indexed.computeIfAbsent(kind, k -> new ArrayList<>()).add(path);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(projection);
        List<String> paths = indexed.get(uri.getPathSegments().get(1));
        if (paths != null) {
            for (String path : paths) {
                // Only the first projected column is filled, with the path, and the others stay
                // null; a null projection throws NullPointerException.
                Object[] row = new Object[projection.length];
                row[0] = path;
                cursor.addRow(row);
            }
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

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
