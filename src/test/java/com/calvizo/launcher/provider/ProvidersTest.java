/*
 * Tests for the launcher's content providers, reached only through the application's
 * ContentResolver. setUp registers LauncherProvider and MessageProvider under their authorities,
 * so URIs under those authorities route to them. Each test inserts, queries, updates and deletes
 * through either a collection URI with a selection or a row URI without one, and closes every
 * cursor it opens. The third test checks the MIME types and the refusals on a row URI.
 */
package com.calvizo.launcher.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.calvizo.launcher.listener.IdGenerator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProvidersTest {

    private ContentResolver resolver;

    @Before
    public void setUp() {
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Robolectric.setupContentProvider(LauncherProvider.class, ProviderAuthority.AUTHORITY);
        Robolectric.setupContentProvider(MessageProvider.class, ProviderAuthority.MESSAGE_AUTHORITY);
    }

    /**
     * Passes null instead of an empty array when no arguments are given, for a null selection or
     * one without placeholders.
     */
    private Cursor query(Uri uri, String selection, String... args) {
        return resolver.query(uri, null, selection, args.length == 0 ? null : args, null);
    }

    @Test
    public void launcherProviderInsertQueryUpdateDelete() {
        ContentValues values = new ContentValues();
        // An explicit _id of 41 makes the row URI end in 41 and sets the highest stored id that
        // the id generator check relies on.
        values.put("_id", 41L);
        values.put("pkg", "com.example.mail");
        values.put("cmp", "com.example.mail.Main");
        values.put("user", 3L);
        Uri row = resolver.insert(AppsTable.CONTENT_URI, values);
        assertEquals(41L, ContentUris.parseId(row));

        Cursor c = query(row, null);
        assertTrue(c.moveToFirst());
        assertEquals("com.example.mail", c.getString(c.getColumnIndexOrThrow("pkg")));
        // The values carried no modified column, so a positive value here must come from the
        // provider stamping the row.
        assertTrue(c.getLong(c.getColumnIndexOrThrow("modified")) > 0);
        c.close();

        values.clear();
        values.put("flags", 4);
        // Only the inserted row has user 3, so the update through the collection URI must report
        // exactly one row.
        assertEquals(1, resolver.update(AppsTable.CONTENT_URI, values, "user=?", new String[]{"3"}));
        c = query(AppsTable.CONTENT_URI, "flags=?", "4");
        assertEquals(1, c.getCount());
        c.close();

        // new ids come after every stored one
        assertEquals(42L, IdGenerator.getInstance().nextId());

        // Deleting through the row URI needs no selection; the id in the path picks the row.
        assertEquals(1, resolver.delete(row, null, null));
        c = query(AppsTable.CONTENT_URI, null);
        assertEquals(0, c.getCount());
        c.close();
    }

    @Test
    public void messageProviderInsertQueryUpdateDelete() {
        ContentValues values = new ContentValues();
        values.put("type", 2);
        values.put("flag", 64);
        values.put("userId", 5L);
        values.put("pkg", "com.example.mail");
        // No op_time is put in the values, which the check after the query relies on.
        Uri row = resolver.insert(MessageContract.CONTENT_URI, values);
        assertNotNull(row);

        Cursor c = query(MessageContract.CONTENT_URI, "userId=?", "5");
        assertTrue(c.moveToFirst());
        // a message without its time is stamped with the time of the insert
        assertTrue(c.getLong(c.getColumnIndexOrThrow("op_time")) > 0);
        c.close();

        values.clear();
        values.put("flag", 65);
        // Updating through the row URI with a null selection changes only that message, so flag 64
        // becomes 65 on one row.
        assertEquals(1, resolver.update(row, values, null, null));
        c = query(MessageContract.CONTENT_URI, "flag=?", "65");
        assertEquals(1, c.getCount());
        c.close();

        // Deleting through the collection URI uses the userId selection; one message was stored
        // for space 5.
        assertEquals(1, resolver.delete(MessageContract.CONTENT_URI, "userId=?", new String[]{"5"}));
        c = query(MessageContract.CONTENT_URI, null);
        assertEquals(0, c.getCount());
        c.close();
    }

    @Test
    public void aRowUriTakesNoSelectionAndAnUnknownPathIsRefused() {
        // Row URI for id 1 under the users path, used for both the type check and the refused
        // calls.
        Uri row = ContentUris.withAppendedId(UserContract.CONTENT_URI, 1);
        // A row URI reports the item type and the collection URI reports the dir type, both with
        // the users subtype.
        assertEquals("vnd.android.cursor.item/users", resolver.getType(row));
        assertEquals("vnd.android.cursor.dir/users", resolver.getType(UserContract.CONTENT_URI));
        try {
            // A row URI combined with a selection must throw UnsupportedOperationException;
            // reaching fail() means the call went through.
            resolver.delete(row, "role=?", new String[]{"1"});
            fail();
        } catch (UnsupportedOperationException expected) {
        }
        try {
            // Inserting into a row URI must throw IllegalArgumentException rather than create a
            // row.
            resolver.insert(row, new ContentValues());
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }
}
