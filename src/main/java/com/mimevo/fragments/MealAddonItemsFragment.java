package com.mimevo.fragments;

import androidx.fragment.app.Fragment;

/**
 * The meal add-ons screen. The checkout refers to it only by its back stack name (its class
 * name), to pop back to it when an item ran out of stock.
 */
public class MealAddonItemsFragment extends Fragment {
}
