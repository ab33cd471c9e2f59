/*
 * Binds three views of a fragment's layout to the fragment's fields and later clears them; the
 * constructor looks each view up by resource id in the source view, and unbind nulls the fields
 * once.
 */
package com.mimevo.feed.ui.fragments;

import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import production.green.rider.R;

public class FeedNotificationsFragment_ViewBinding implements Unbinder {
    private FeedNotificationsFragment target;

    public FeedNotificationsFragment_ViewBinding(FeedNotificationsFragment target, View source) {
        this.target = target;

        // Throws if the id is absent or the view is not the given class; the quoted text names the
        // field in that error.
        target.rvNotifications = Utils.findRequiredViewAsType(source, R.id.rvNotifications, "field 'rvNotifications'", RecyclerView.class);
		target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipeRefreshLayout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
		target.llNoNotifications = Utils.findRequiredViewAsType(source, R.id.llNoNotifications, "field 'llNoNotifications'", LinearLayout.class);
    }

    @Override
    public void unbind() {
        FeedNotificationsFragment target = this.target;
        // A second unbind call finds target already null and throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // After unbind the fragment no longer holds these views.
        target.rvNotifications = null;
		target.swipeRefreshLayout = null;
		target.llNoNotifications = null;
    }
}
