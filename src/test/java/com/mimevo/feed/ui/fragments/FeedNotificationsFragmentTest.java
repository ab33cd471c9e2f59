/*
 * Checks the generated view binding of FeedNotificationsFragment: once the fragment's view exists,
 * its three fields point at the views in that layout; removing the fragment sets them to null. A
 * binding built by hand on an inflated layout may be unbound only once.
 */
package com.mimevo.feed.ui.fragments;

import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import production.green.rider.R;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

@RunWith(RobolectricTestRunner.class)
public class FeedNotificationsFragmentTest {

    @Test
    public void bindFillsTheViewsAndUnbindClearsThemOnce() {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        FeedNotificationsFragment fragment = new FeedNotificationsFragment();
        // commitNow runs the transaction at once, so the fragment's view exists by the next line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        View view = fragment.getView();
        assertSame(view.findViewById(R.id.rvNotifications), fragment.rvNotifications);
        assertSame(view.findViewById(R.id.swipeRefreshLayout), fragment.swipeRefreshLayout);
        assertSame(view.findViewById(R.id.llNoNotifications), fragment.llNoNotifications);

        // Removing the fragment destroys its view, and the binding is unbound then, which clears
        // the fields.
        host.getSupportFragmentManager().beginTransaction().remove(fragment).commitNow();
        assertNull(fragment.rvNotifications);
        assertNull(fragment.swipeRefreshLayout);
        assertNull(fragment.llNoNotifications);
    }

    @Test
    public void secondUnbindThrows() {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        FeedNotificationsFragment fragment = new FeedNotificationsFragment();
        View view = LayoutInflater.from(host).inflate(R.layout.fragment_feed_notifications, null);
        // Building the binding directly fills the fragment's fields without adding the fragment to
        // any host.
        FeedNotificationsFragment_ViewBinding binding = new FeedNotificationsFragment_ViewBinding(fragment, view);
        assertNotNull(fragment.rvNotifications);
        binding.unbind();
        // A second unbind fails with IllegalStateException rather than passing unnoticed.
        assertThrows(IllegalStateException.class, binding::unbind);
    }
}
