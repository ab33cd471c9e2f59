package com.mimevo.fatafatchatpay;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import production.green.rider.ContactsFixture;
import production.green.rider.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NewConversationActivityTest {

    @Test
    public void listsContactsAndReturnsTheChosenOne() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        ContactsFixture.install();
        NewConversationActivity activity = Robolectric.buildActivity(NewConversationActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView list = activity.findViewById(R.id.rvContacts);
        list.measure(0, 0);
        list.layout(0, 0, 720, 1280);
        assertEquals(2, list.getAdapter().getItemCount());
        View withoutPhoto = list.getChildAt(1);
        TextView initial = withoutPhoto.findViewById(R.id.tvPersonInitial);
        assertEquals(View.VISIBLE, initial.getVisibility());
        assertEquals("K", initial.getText().toString());
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.tvPersonInitial).getVisibility());

        withoutPhoto.findViewById(R.id.rlMainContainer).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals("karan Mehta", result.getStringExtra(NewConversationActivity.KEY_NAME));
        assertEquals("+91 98100 00002", result.getStringExtra(NewConversationActivity.KEY_PHONE));
    }
}
