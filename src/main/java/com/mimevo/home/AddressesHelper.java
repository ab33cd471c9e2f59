/*
 * Lets the rider choose a checkout delivery address from their saved places in a single-choice
 * dialog. The place already chosen, matched by id, starts checked. Tapping a row closes the dialog
 * and copies that place onto the FreshActivity. Then AddressAdded is posted on the activity's bus
 * for its listeners.
 */
package com.mimevo.home;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.google.android.gms.maps.model.LatLng;
import com.mimevo.bus.AddressAdded;

import java.util.List;

import product.clicklabs.jugnoo.datastructure.SearchResult;
import product.clicklabs.jugnoo.home.HomeUtil;
import product.clicklabs.jugnoo.utils.DialogPopup;
import production.green.rider.R;

/**
 * Choosing the delivery address of the checkout among the places the rider saved. The choice is
 * kept on the activity (address, its name as the type, id and location) and announced on its bus.
 */
public class AddressesHelper {

	public void openAddressSelection(final FreshActivity activity, SearchResult current, boolean addNew) {
		final List<SearchResult> places = new HomeUtil().getSavedPlaces(activity);
		// A null or empty list ends here with an alert, so no empty dialog is shown.
		if (places == null || places.isEmpty()) {
			DialogPopup.showAlertPopup(activity, "", activity.getString(R.string.no_saved_addresses),
					activity.getString(R.string.ok), null, true, false, true);
			return;
		}
		String[] labels = new String[places.size()];
		// -1 leaves no row checked when current is null or matches no saved id.
		int checked = -1;
		for (int i = 0; i < places.size(); i++) {
			// Each row reads "name: address", in the order the saved places come back.
			labels[i] = places.get(i).getName() + ": " + places.get(i).getAddress();
			if (current != null && current.getId() == places.get(i).getId()) {
				checked = i;
			}
		}
		new AlertDialog.Builder(activity)
				.setTitle(R.string.choose_delivery_address)
				.setSingleChoiceItems(labels, checked, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// which is the tapped row's index, valid for places since both arrays were
						// built from the same list.
						select(activity, places.get(which));
					}
				})
				.show();
	}

	/**
	 * Address, type, id and location are set before the event is posted, so listeners read the new
	 * choice. The saved place's name serves as the address type.
	 */
	private void select(FreshActivity activity, SearchResult place) {
		activity.setSearchResult(place);
		activity.setSelectedAddress(place.getAddress());
		activity.setSelectedAddressType(place.getName());
		activity.setSelectedAddressId(place.getId());
		activity.setSelectedLatLng(new LatLng(place.getLatitude(), place.getLongitude()));
		activity.getBus().post(new AddressAdded(true));
	}
}
