/*
 * Serves a fixed pair of contact rows from a content provider registered under the contacts
 * authority, for screens that read contacts; queries are ignored and writes store nothing.
 */
package production.green.rider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import org.robolectric.Robolectric;

/**
 * A contacts provider with two sample people, one with a photo, for the contacts list.
 */
public class ContactsFixture extends ContentProvider {

    /**
     * Each row holds a name, a phone number and a photo address, or null when there is no photo.
     */
    static final String[][] PEOPLE = {
            {"Asha Verma", "+91 98100 00001", "http://127.0.0.1:9/asha.png"},
            {"karan Mehta", "+91 98100 00002", null},
    };

    public static void install() {
        // Registers this provider under ContactsContract.AUTHORITY, so contacts queries in the
        // test resolve here.
        Robolectric.setupContentProvider(ContactsFixture.class, ContactsContract.AUTHORITY);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        // Every query returns the same rows whatever its selection or order, so the projection
        // must name exactly three columns; MatrixCursor.addRow rejects a row of any other length.
        MatrixCursor cursor = new MatrixCursor(projection);
        for (String[] person : PEOPLE) {
            cursor.addRow(person);
        }
        return cursor;
    }

    @Override public boolean onCreate() { return true; }
    @Override public String getType(Uri uri) { return null; }
    @Override public Uri insert(Uri uri, ContentValues values) { return null; }
    @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
    @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
}
