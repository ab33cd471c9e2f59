/*
 * Runs NewConversationActivity through its contacts flow: with READ_CONTACTS granted it lists the
 * fixture's contacts and returns the tapped one as its result. Without the permission, the test
 * walks the dialog, the refused request, a snackbar that opens the app's settings, and finally the
 * return to the activity after the permission is granted there. ContactsFixture.install must run
 * before the activity is built, and the main looper must be idled so that posted work, such as
 * filling the list, has run.
 */
package com.mimevo.fatafatchatpay;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import production.green.rider.ContactsFixture;
import production.green.rider.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NewConversationActivityTest {

    @Test
    public void listsContactsAndReturnsTheChosenOne() {
        // The permission is granted before launch, so no request dialog is shown.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        ContactsFixture.install();
        NewConversationActivity activity = Robolectric.buildActivity(NewConversationActivity.class).setup().get();
        // Runs the tasks posted to the main looper so the contact rows are bound before the list
        // is read.
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView list = activity.findViewById(R.id.rvContacts);
        // Unspecified measure specs followed by a fixed 720 by 1280 layout let both rows be
        // created as children.
        list.measure(0, 0);
        list.layout(0, 0, 720, 1280);
        assertEquals(2, list.getAdapter().getItemCount());
        // The second contact has no photo, so its row shows the first letter of "karan Mehta",
        // upper-cased to "K"; the first row, which has a photo, hides that letter.
        View withoutPhoto = list.getChildAt(1);
        TextView initial = withoutPhoto.findViewById(R.id.tvPersonInitial);
        assertEquals(View.VISIBLE, initial.getVisibility());
        assertEquals("K", initial.getText().toString());
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.tvPersonInitial).getVisibility());

        // Tapping a row finishes the activity with RESULT_OK, and the name and phone go into the
        // extras keyed by KEY_NAME and KEY_PHONE.
        withoutPhoto.findViewById(R.id.rlMainContainer).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals("karan Mehta", result.getStringExtra(NewConversationActivity.KEY_NAME));
        assertEquals("+91 98100 00002", result.getStringExtra(NewConversationActivity.KEY_PHONE));
    }

    @Test
    public void contactsGrantedInSettingsAreListedOnReturn() {
        ContactsFixture.install();
        ActivityController<NewConversationActivity> controller = Robolectric.buildActivity(NewConversationActivity.class).setup();
        NewConversationActivity activity = controller.get();
        // With no permission granted at launch, an alert is shown; its positive button leads to
        // the runtime permission request.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Answers the recorded request as denied, which brings up the snackbar whose action opens
        // the app's details screen in Settings.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.snackbar_action).performClick();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        // Granting the permission and cycling the activity through stop and restart must reload
        // the contacts on resume without asking again; the unchanged last request proves no new
        // one was made.
        controller.pause().stop().restart().resume();
        RecyclerView list = activity.findViewById(R.id.rvContacts);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(request, shadowOf(activity).getLastRequestedPermission());
    }
}
