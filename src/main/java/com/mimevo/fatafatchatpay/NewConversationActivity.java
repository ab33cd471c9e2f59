/*
 * Lets the user pick a phone contact and returns it to the caller. onCreate sets up an empty list
 * and asks for READ_CONTACTS through PermissionCommon. Permission results are forwarded to that
 * helper, which calls permissionGranted to load the phone rows into the adapter. onRestart reloads
 * the rows when the permission is held, for example after it was granted while the screen was
 * away. onContactSelected finishes with the chosen name and phone as the result.
 */
package com.mimevo.fatafatchatpay;

import android.Manifest;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mimevo.adapters.UserContactAdapter;
import com.mimevo.datastructure.UserContactObject;

import java.util.ArrayList;

import product.clicklabs.jugnoo.permission.PermissionCommon;
import production.green.rider.R;

/**
 * Lists the device's contacts once READ_CONTACTS is granted and returns the chosen one.
 */
public class NewConversationActivity extends AppCompatActivity implements PermissionCommon.PermissionListener {

    /**
     * Result extra keys the caller reads after RESULT_OK.
     */
    public static final String KEY_NAME = "name";
    public static final String KEY_PHONE = "phone";
    /**
     * Tags the contacts permission request; permissionGranted does not check it because this is
     * the only request made.
     */
    private static final int REQUEST_CODE_CONTACTS = 1001;

    private UserContactAdapter adapter;
    private PermissionCommon permissionCommon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_conversation);
        RecyclerView rvContacts = findViewById(R.id.rvContacts);
        rvContacts.setLayoutManager(new LinearLayoutManager(this));
        // Starts empty so the list shows nothing until contacts are loaded.
        adapter = new UserContactAdapter(this, new ArrayList<UserContactObject>());
        rvContacts.setAdapter(adapter);
        permissionCommon = new PermissionCommon(this).setPermissionListener(this);
        permissionCommon.requestPermissions(REQUEST_CODE_CONTACTS, Manifest.permission.READ_CONTACTS);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Reload on return so contacts appear without restarting the activity if the permission
        // was granted elsewhere meanwhile.
        if (PermissionCommon.isPermissionGranted(Manifest.permission.READ_CONTACTS, this)) {
            permissionGranted(REQUEST_CODE_CONTACTS);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding is what lets PermissionCommon call permissionGranted or permissionDenied on
        // this listener.
        permissionCommon.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void permissionGranted(int requestCode) {
        ArrayList<UserContactObject> contacts = new ArrayList<>();
        // The Phone table has one row per number, so a contact with two numbers appears twice.
        // Rows are sorted by display name ascending.
        Cursor cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                        ContactsContract.CommonDataKinds.Phone.NUMBER,
                        ContactsContract.CommonDataKinds.Phone.PHOTO_URI},
                null, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // Columns are read by index in projection order: 0 name, 1 number, 2 photo URI.
                contacts.add(new UserContactObject(cursor.getString(0), cursor.getString(1), cursor.getString(2)));
            }
            cursor.close();
        }
        // A null cursor still yields an empty list, replacing whatever the adapter held.
        adapter.setContacts(contacts);
    }

    @Override
    public boolean permissionDenied(int requestCode, boolean doNotAskAgain) {
        return true;
    }

    @Override
    public void onRationalRequestIntercepted(int requestCode) {
    }

    public void onContactSelected(int position) {
        // position indexes the adapter's current list, which the last permissionGranted call
        // filled.
        UserContactObject contact = adapter.getContacts().get(position);
        Intent data = new Intent();
        data.putExtra(KEY_NAME, contact.getName());
        data.putExtra(KEY_PHONE, contact.getPhone());
        setResult(RESULT_OK, data);
        finish();
    }
}
