/*
 * Inflates the feed notifications layout and binds ButterKnife to the new view. The Unbinder from
 * each bind is kept so onDestroyView can release those bindings when the view goes away.
 */
package com.mimevo.feed.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.ButterKnife;
import butterknife.Unbinder;
import production.green.rider.R;

public class FeedNotificationsFragment extends Fragment {

    RecyclerView rvNotifications;
    SwipeRefreshLayout swipeRefreshLayout;
    LinearLayout llNoNotifications;

    private Unbinder unbinder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_feed_notifications, container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The fragment can outlive its view on the back stack; unbinding here drops the old view
        // references, and onCreateView binds again to the next view.
        unbinder.unbind();
    }
}
