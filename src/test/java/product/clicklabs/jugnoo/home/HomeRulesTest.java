/*
 * Checks the rules the home screen applies around vehicle choice and saved offers, using the stub
 * server's data and the HomeFixture helpers. Choosing a vehicle with setVehicleTypeSelected
 * reapplies its restrictions. The payment dialog and the payment page drop the modes that vehicle
 * does not take, and the selected mode falls back to one it does. Saved coupon preferences, stub
 * data and Data coordinates are all set before startHome, so the screen starts with them. Payment
 * state is read back from Data.autoData and from preferences.
 */
package product.clicklabs.jugnoo.home;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonParser;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.datastructure.CouponInfo;
import product.clicklabs.jugnoo.datastructure.PaymentOption;
import product.clicklabs.jugnoo.datastructure.PromoCoupon;
import product.clicklabs.jugnoo.datastructure.PromotionInfo;
import product.clicklabs.jugnoo.home.fragments.RequestRideOptionsFragment;
import product.clicklabs.jugnoo.utils.Prefs;
import production.green.rider.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules the home screen rests on: region restrictions, the saved coupon, no vehicles. */
@RunWith(RobolectricTestRunner.class)
public class HomeRulesTest extends HomeFixture {

    @Test
    public void restrictedModeIsSwappedForAnAllowedOne() throws Exception {
        HomeActivity activity = startHome();
        assertEquals(PaymentOption.PAYTM.getOrdinal(), Data.autoData.getPickupPaymentOption());
        activity.setVehicleTypeSelected(1, true, true);
        // The idle lets the vehicle switch finish before the fallback mode is read.
        idle();
        // Bike takes neither Paytm nor corporate; the linked wallets left are none, so cash
        assertEquals(PaymentOption.CASH.getOrdinal(), Data.autoData.getPickupPaymentOption());

        click(activity.getSlidingBottomPanel().getRequestRideOptionsFragment().getView(), R.id.linearLayoutPaymentModeMS);
        View root = ShadowDialog.getLatestDialog().findViewById(R.id.relative);
        // Compared with the full list, Paytm and both corporate rows (llCorporate, rvCorporates)
        // are gone for Bike, and the remaining rows keep their order.
        assertEquals("relativeLayoutMobikwik relativeLayoutFreeCharge linearLayoutCash rvStripeCards relativeLayoutStripeCard llOtherModesToPay",
                rowIds(root.findViewById(R.id.linearLayoutWalletContainer)));
        // The dialog's radio follows the fallback mode, cash.
        assertTrue(isSelected(root, R.id.radio_cash));
    }

    @Test
    public void eachSelectedVehicleAppliesItsRideTypeToThePanel() throws Exception {
        HomeActivity activity = startHome();
        // No idle follows either call, so these visibility changes happen within the call itself:
        // vehicle 2 hides the payment mode text and vehicle 0 shows it again.
        activity.setVehicleTypeSelected(2, true, true);
        assertEquals(View.GONE, activity.getSlidingBottomPanel().getPaymentModeText().getVisibility());
        activity.setVehicleTypeSelected(0, true, true);
        assertEquals(View.VISIBLE, activity.getSlidingBottomPanel().getPaymentModeText().getVisibility());
    }

    @Test
    public void paymentModesPageFollowsTheChosenVehicle() throws Exception {
        HomeActivity activity = startHome();
        // The page view is taken before the switch, so the assertions check that the already built
        // view is refreshed.
        View cash = page(activity, 0).getView();
        activity.setVehicleTypeSelected(1, true, true);
        idle();
        assertEquals("relativeLayoutMobikwik relativeLayoutFreeCharge linearLayoutCash rvStripeCardsSlidingBottom relativeLayoutStripeCard "
                + "llOtherModesToPay", rowIds(cash.findViewById(R.id.linearLayoutWalletContainer)));
        // On the page as well, cash takes over as the selected radio.
        assertTrue(isSelected(cash, R.id.imageViewRadioCash));
    }

    @Test
    public void payStackCardIsMarkedOnlyWhileItIsTheMode() throws Exception {
        // The extra PayStack mode, with one card, is added to the stub data before startHome so
        // the app receives it with the rest of the payment config when it starts.
        server.data.getAsJsonObject("rides").getAsJsonArray("payment_mode_config_data").add(JsonParser.parseString(
                "{\"payment_option\": 20, \"enabled\": 1, \"display_name\": \"PayStack\","
                        + " \"cards_data\": [{\"card_id\": \"ps_1\", \"last_4\": \"1881\", \"brand\": \"VERVE\"}]}"));
        HomeActivity activity = startHome();
        View options = activity.getSlidingBottomPanel().getRequestRideOptionsFragment().getView();
        click(options, R.id.linearLayoutPaymentModeMS);
        payStackCard().performClick();
        // The card row is clicked directly, so the looper is idled by hand.
        idle();
        assertEquals(PaymentOption.PAY_STACK_CARD.getOrdinal(), Data.autoData.getPickupPaymentOption());

        click(options, R.id.linearLayoutPaymentModeMS);
        // Reopening the dialog shows the card marked, since PayStack is now the current mode.
        assertTrue(isMarked(payStackCard()));
        // Choosing cash closes the dialog; the next open must show cash selected and the card
        // unmarked.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.relative), R.id.linearLayoutCash);
        click(options, R.id.linearLayoutPaymentModeMS);
        assertTrue(isSelected(ShadowDialog.getLatestDialog().findViewById(R.id.relative), R.id.radio_cash));
        assertFalse(isMarked(payStackCard()));
    }

    private static TextView payStackCard() {
        // Reads the first PayStack card from whichever dialog opened last, so it is called again
        // after each reopen rather than kept.
        RecyclerView cards = ShadowDialog.getLatestDialog().findViewById(R.id.rvPayStack);
        return (TextView) cards.findViewHolderForAdapterPosition(0).itemView;
    }

    private static boolean isMarked(TextView card) {
        // Index 0 of getCompoundDrawables is the left drawable, where the card row shows its radio
        // image.
        return shadowOf(card.getCompoundDrawables()[0]).getCreatedFromResId() == R.drawable.ic_radio_button_selected;
    }

    private static void saveCoupon(int id, boolean isCoupon) {
        // These preferences are written before startHome so they are in place when the screen
        // starts; the boolean decides whether the id names a coupon or a promotion.
        Prefs.with(RuntimeEnvironment.getApplication()).saveInt("sp_use_coupon_rides", id);
        Prefs.with(RuntimeEnvironment.getApplication()).saveBoolean("sp_use_coupon_is_coupon_rides", isCoupon);
    }

    @Test
    public void savedCouponIsAppliedOnceAndPicksAVehicleItFits() throws Exception {
        saveCoupon(12, true);
        HomeActivity activity = startHome();
        RequestRideOptionsFragment options = activity.getSlidingBottomPanel().getRequestRideOptionsFragment();
        PromoCoupon coupon = options.getSelectedCoupon();
        assertTrue(coupon instanceof CouponInfo);
        // The saved id 12 with the coupon flag set gives a CouponInfo with that id.
        assertEquals(12, coupon.getId());
        // the ride options' delayed restore of the saved vehicle keeps the one the coupon picked
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // After the restore, the coupon's vehicle, Bike, is still selected.
        assertEquals("Bike", options.getSelectedRegion().getRegionName());
        assertEquals("Offer applied on your next ride", ShadowToast.getTextOfLatestToast());
        // Once applied, the preference is reset to -1, so a second applyCouponFromPrefs finds
        // nothing and returns false.
        assertEquals(-1, Prefs.with(activity).getInt("sp_use_coupon_rides", 0));
        assertFalse(options.applyCouponFromPrefs());
    }

    @Test
    public void savedPromotionIsToldApartFromACouponOfTheSameId() throws Exception {
        saveCoupon(11, false);
        RequestRideOptionsFragment options = startHome().getSlidingBottomPanel().getRequestRideOptionsFragment();
        // With the flag false, the saved id resolves to a PromotionInfo, here titled Free weekend
        // ride.
        assertTrue(options.getSelectedCoupon() instanceof PromotionInfo);
        assertEquals("Free weekend ride", options.getSelectedCoupon().getTitle());
        // The promotion leaves the vehicle on Auto.
        assertEquals("Auto", options.getSelectedRegion().getRegionName());
    }

    @Test
    public void pickupWithoutVehiclesSaysSo() throws Exception {
        // clearData resets the coordinates to 0 before each test; setting them before startHome
        // starts the screen at this position, where the stub returns no regions.
        Data.latitude = 10;
        Data.longitude = 10;
        HomeActivity activity = startHome();
        assertTrue(Data.autoData.getRegions().isEmpty());
        TextView message = activity.findViewById(R.id.textViewSupplyMessage);
        // With no regions, the supply message is shown and the ride options' multiple-supply block
        // is hidden.
        assertEquals(View.VISIBLE, message.getVisibility());
        assertEquals("No vehicles available here right now", message.getText().toString());
        assertEquals(View.GONE, activity.getSlidingBottomPanel().getRequestRideOptionsFragment().getView()
                .findViewById(R.id.relativeLayoutMultipleSupplyMain).getVisibility());
    }
}
