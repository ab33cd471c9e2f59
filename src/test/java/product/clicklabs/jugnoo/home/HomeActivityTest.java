/*
 * Drives the ride home screen through HomeActivity against the stub server's data. Each test reads
 * the bottom panel's ride options, payment dialog and pager pages, and asserts their text, row
 * order and selection state. startHome idles until the rider data has loaded. The click helper
 * then runs each tap's effects on the main looper before the assertions. The expected offer count,
 * fares and Paytm balance come from the stub data, and the selected payment mode is read back from
 * the shared Data.autoData.
 */
package product.clicklabs.jugnoo.home;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.datastructure.PaymentOption;
import product.clicklabs.jugnoo.home.fragments.RequestRideOptionsFragment;
import product.clicklabs.jugnoo.utils.Prefs;
import production.green.rider.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The ride home screen's options, payment dialog, payment modes and fare pages, each started from
 * HomeActivity against the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest extends HomeFixture {

    @Test
    public void rideOptionsPanelShowsTheChosenVehicle() throws Exception {
        HomeActivity activity = startHome();
        RequestRideOptionsFragment options = activity.getSlidingBottomPanel().getRequestRideOptionsFragment();
        View view = options.getView();
        // Before any tap, the panel shows the default vehicle's minimum fare of ₹25.00.
        assertEquals("Offers\n3", ((TextView) view.findViewById(R.id.textViewOffers)).getText().toString());
        assertEquals("₹25.00", ((TextView) view.findViewById(R.id.textViewMinFareMSValue)).getText().toString());

        ((RecyclerView) view.findViewById(R.id.recyclerViewVehicles)).findViewHolderForAdapterPosition(1).itemView.performClick();
        // A list item's performClick bypasses the click helper, so the looper is idled by hand
        // before the selection is read.
        idle();
        assertEquals("Bike", options.getSelectedRegion().getRegionName());
        // Selecting Bike also swaps the shared fare structure, so the minimum fare becomes its
        // fixed fare of 15, shown as ₹15.00.
        assertEquals(15, Data.autoData.getFareStructure().fixedFare, 0);
        assertEquals("₹15.00", ((TextView) view.findViewById(R.id.textViewMinFareMSValue)).getText().toString());
        assertEquals("Max people 1", ((TextView) view.findViewById(R.id.textViewMaxPeople)).getText().toString());

        click(view, R.id.linearLayoutMinFareMS);
        // The minimum-fare row opens an alert whose message begins with the now-selected vehicle's
        // base fare.
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("Base fare: ₹15.00"));

        click(view, R.id.textViewOffers);
        assertEquals(4, ShadowAlertDialog.getLatestAlertDialog().getListView().getCount());
    }

    @Test
    public void paymentDialogSelectsAModeAndASavedCard() throws Exception {
        HomeActivity activity = startHome();
        View options = activity.getSlidingBottomPanel().getRequestRideOptionsFragment().getView();
        // The payment-mode row opens a plain Dialog rather than an AlertDialog, so it is fetched
        // with ShadowDialog and its content is found under R.id.relative.
        click(options, R.id.linearLayoutPaymentModeMS);
        Dialog dialog = ShadowDialog.getLatestDialog();
        View root = dialog.findViewById(R.id.relative);
        // rowIds lists every child of the wallet container in layout order, so this pins both
        // which payment rows exist and their order.
        assertEquals("relativeLayoutPaytm relativeLayoutMobikwik relativeLayoutFreeCharge linearLayoutCash llCorporate rvCorporates "
                + "rvStripeCards relativeLayoutStripeCard llOtherModesToPay", rowIds(root.findViewById(R.id.linearLayoutWalletContainer)));
        // Paytm is the selected mode when the screen starts.
        assertTrue(isSelected(root, R.id.radio_paytm));

        // Choosing cash stores the mode in Data.autoData, closes the dialog and updates the
        // panel's label, all within the idled click.
        click(root, R.id.linearLayoutCash);
        assertEquals(PaymentOption.CASH.getOrdinal(), Data.autoData.getPickupPaymentOption());
        assertFalse(dialog.isShowing());
        assertEquals("Cash", ((TextView) options.findViewById(R.id.textViewPaymentModeValueMS)).getText().toString());

        click(options, R.id.linearLayoutPaymentModeMS);
        // The first dialog has closed, so the reopened one is looked up again and root is
        // reassigned.
        root = ShadowDialog.getLatestDialog().findViewById(R.id.relative);
        ((RecyclerView) root.findViewById(R.id.rvStripeCards)).findViewHolderForAdapterPosition(0).itemView.performClick();
        // The card row is clicked directly, so the looper is idled by hand here too.
        idle();
        assertEquals(PaymentOption.STRIPE_CARDS.getOrdinal(), Data.autoData.getPickupPaymentOption());
        // Picking a saved card also saves its id in preferences under selected_stripe_card.
        assertEquals("card_1", Prefs.with(activity).getString("selected_stripe_card", ""));
    }

    @Test
    public void paymentModesPageListsConfigModesAndSelectsOnTap() throws Exception {
        HomeActivity activity = startHome();
        // Page 0 of the bottom pager is the payment modes page; its card list is
        // rvStripeCardsSlidingBottom where the dialog has rvStripeCards.
        View cash = page(activity, 0).getView();
        assertEquals("relativeLayoutPaytm relativeLayoutMobikwik relativeLayoutFreeCharge linearLayoutCash llCorporate rvCorporates "
                + "rvStripeCardsSlidingBottom relativeLayoutStripeCard llOtherModesToPay", rowIds(cash.findViewById(R.id.linearLayoutWalletContainer)));
        // Paytm shows its balance, while Mobikwik hides its value and offers to add the wallet
        // instead.
        assertEquals("₹250.5", ((TextView) cash.findViewById(R.id.textViewPaytmValue)).getText().toString());
        assertEquals(View.GONE, cash.findViewById(R.id.textViewMobikwikValue).getVisibility());
        assertEquals("Add Mobikwik Wallet", ((TextView) cash.findViewById(R.id.textViewMobikwik)).getText().toString());
        assertTrue(isSelected(cash, R.id.imageViewRadioPaytm));

        // On this page, a tap on cash moves the selected radio from Paytm to cash and also updates
        // the panel's payment text.
        click(cash, R.id.linearLayoutCash);
        assertTrue(isSelected(cash, R.id.imageViewRadioCash));
        assertFalse(isSelected(cash, R.id.imageViewRadioPaytm));
        assertEquals("Cash", activity.getSlidingBottomPanel().getPaymentModeText().getText().toString());
    }

    @Test
    public void farePageShowsRatesAndThreshold() throws Exception {
        HomeActivity activity = startHome();
        // Page 1 is the fare page: ₹8.00 per km, ₹1.00 per minute, and a 2 km threshold before the
        // distance rate applies.
        View fare = page(activity, 1).getView();
        assertEquals("₹8.00", ((TextView) fare.findViewById(R.id.textViewKMValue)).getText().toString());
        assertEquals("₹1.00", ((TextView) fare.findViewById(R.id.textViewMinValue)).getText().toString());
        assertEquals("Per km", ((TextView) fare.findViewById(R.id.textViewKM)).getText().toString());
        TextView threshold = fare.findViewById(R.id.textViewThreshold);
        assertEquals(View.VISIBLE, threshold.getVisibility());
        assertEquals("Per distance fare applies after 2 km", threshold.getText().toString());

        click(fare, R.id.textViewFareEstimage);
        // The fare estimate alert starts with the default vehicle's base fare of ₹25.00.
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("Auto: base fare ₹25.00"));
    }
}
