/*
 * Splits a provider Uri into a table name and a row condition. One path segment names a whole
 * table and keeps the caller's selection. Two segments name one row by id and refuse any extra
 * selection. The one-argument constructor accepts only the one-segment form.
 */
package com.calvizo.launcher.provider;

import android.content.ContentUris;
import android.net.Uri;
import android.text.TextUtils;

/**
 * The table and the row condition a provider Uri names: content://authority/table for the whole
 * table, content://authority/table/id for one row.
 */
class UriInfo {
    public final String table;
    public final String selection;
    public final String[] selectionArgs;

    UriInfo(Uri uri, String selection, String[] selectionArgs) {
        if (uri.getPathSegments().size() == 1) {
            this.table = uri.getPathSegments().get(0);
            this.selection = selection;
            this.selectionArgs = selectionArgs;
        } else if (uri.getPathSegments().size() != 2) {
            // Zero segments, or three or more, are rejected.
            throw new IllegalArgumentException("Invalid URI: " + uri);
        } else if (!TextUtils.isEmpty(selection)) {
            // A row Uri given its own selection throws instead of combining the two conditions.
            throw new UnsupportedOperationException("WHERE clause not supported: " + uri);
        } else {
            this.table = uri.getPathSegments().get(0);
            this.selection = "_id=" + ContentUris.parseId(uri);
            this.selectionArgs = null;
        }
    }

    UriInfo(Uri uri) {
        if (uri.getPathSegments().size() == 1) {
            this.table = uri.getPathSegments().get(0);
            this.selection = null;
            this.selectionArgs = null;
            return;
        }
        throw new IllegalArgumentException("Invalid URI: " + uri);
    }
}
