package com.mimevo.fragments;

import androidx.fragment.app.Fragment;

/**
 * The fresh store's screen. The checkout refers to it only by its back stack name (its class
 * name), to pop back to the store when the city changes.
 */
public class FreshFragment extends Fragment {
}
