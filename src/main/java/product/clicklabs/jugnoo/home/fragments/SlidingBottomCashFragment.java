/*
 * Shows the rider's payment modes as rows in a sliding bottom panel and lets the rider pick one
 * for the pickup. onCreateView finds the rows, radios and both card lists and sends row clicks to
 * onClick. onResume then calls updateWalletBalances, which rebuilds the rows from the wallet
 * config, refreshes wallet balances and finally redraws the radios. The chosen mode lives in
 * shared state, Data.autoData's pickup payment option. onClick hands a choice to WalletCore and
 * refreshes fare estimates, while updateSelectedRadio normalizes the option, swaps in an allowed
 * one when the current region restricts it, and writes it back. The update methods read view
 * fields that only onCreateView sets.
 */
package product.clicklabs.jugnoo.home.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mimevo.analytics.GAAction;
import com.mimevo.analytics.GACategory;
import com.mimevo.analytics.GAUtils;

import java.util.ArrayList;

import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.MyApplication;
import product.clicklabs.jugnoo.adapters.CorporatesAdapter;
import product.clicklabs.jugnoo.adapters.StripeCardAdapter;
import product.clicklabs.jugnoo.datastructure.PaymentOption;
import product.clicklabs.jugnoo.home.HomeActivity;
import product.clicklabs.jugnoo.home.HomeUtil;
import product.clicklabs.jugnoo.home.models.Region;
import product.clicklabs.jugnoo.retrofit.model.Corporate;
import product.clicklabs.jugnoo.stripe.model.StripeCardData;
import product.clicklabs.jugnoo.utils.ASSL;
import product.clicklabs.jugnoo.utils.Fonts;
import product.clicklabs.jugnoo.utils.Prefs;
import product.clicklabs.jugnoo.wallet.WalletCore;
import product.clicklabs.jugnoo.wallet.models.PaymentModeConfigData;

import production.green.rider.R;

/**
 * Implements View.OnClickListener itself, so every payment row registered in onCreateView reports
 * to the one onClick below, which tells rows apart by view id.
 */
public class SlidingBottomCashFragment extends Fragment implements View.OnClickListener, GAAction, GACategory {

    private View rootView;
    /**
     * Set in onCreateView by casting getActivity(). Every update and click path reads it for
     * resources, fonts, the payment option selector and the sliding panel.
     */
    private HomeActivity homeActivity;
    private ScrollView rootScrollView;
    /**
     * Holds only the rows that populatePaymentModes adds on each rebuild. The row fields below are
     * found in onCreateView and are then removed from and re-added to this container.
     */
    private LinearLayout walletContainer;
    /**
     * Eleven radios across these two lines, one per row type. updateSelectedRadio marks exactly
     * one selected (none for Stripe cards) and the rest normal.
     */
    private ImageView paytmRadio, stripeCardRadio, acceptCardRadio, mpesaRadio, cashRadio, otherModesRadio;
	private ImageView corporateRadio, mobikwikRadio, freeChargeRadio, payStackRadio, posRadio;
    private TextView paytmValue, paytmLabel, stripeCardLabel, acceptCardLabel
			, mpesaValue, mpesaLabel, payStackLabel;
    private TextView mobikwikValue, mobikwikLabel;
    private TextView freeChargeValue, freeChargeLabel, otherModesLabel;
    private LinearLayout cashLayout, otherModesLayout;
	private LinearLayout corporateLayout, posLayout;
	private RelativeLayout paytmLayout, stripeCardLayout, acceptCardLayout,payStackLayout, mpesaLayout, mobikwikLayout, freeChargeLayout;
	/**
	 * Created once, on the first rebuild that meets an enabled CORPORATE config. Later rebuilds
	 * reattach this same adapter instead of building one from the newer config's corporates.
	 */
	private CorporatesAdapter corporatesAdapter;
	private RecyclerView corporatesList;

	/**
	 * Unlike the corporates adapter, this is replaced on every rebuild whose Stripe config carries
	 * card data. When the card data is null, the previous adapter, if any, is kept.
	 */
	private StripeCardAdapter stripeCardAdapter;
	private RecyclerView stripeCardsList;
    private ImageView acceptCardIcon, payStackIcon;

    public SlidingBottomCashFragment() {
    }



    /**
     * Rebuilds walletContainer from the wallet config, leaving out the modes the current region
     * (getCurrentRegion) restricts. Any exception stops the loop, so the container keeps only the
     * rows added so far.
     */
    private void populatePaymentModes() {
        try {
            // Starts empty so the size and contains checks below still work when there is no
            // current region.
            ArrayList<Integer> restrictedModes = new ArrayList<>();
            Region region = getCurrentRegion();
            if (region != null) {
                restrictedModes = region.getRestrictedPaymentModes();
            }

            ArrayList<PaymentModeConfigData> paymentModeConfigDatas = MyApplication.getInstance().getWalletCore().getPaymentModeConfigDatas();
            // With a null or empty config the container is not cleared, so whatever rows were
            // shown before stay on screen.
            if (paymentModeConfigDatas != null && paymentModeConfigDatas.size() > 0) {

                // Clearing first keeps rows from being added twice across rebuilds. Rows are then
                // re-added in config order, so the screen order follows the config list.
                walletContainer.removeAllViews();
                for (PaymentModeConfigData paymentModeConfigData : paymentModeConfigDatas) {
                    // A mode is shown when its enabled flag is exactly 1 and it is not in the
                    // region's restricted list; an empty list restricts nothing. Example:
                    // restrictions holding only CASH's ordinal skip an enabled CASH entry but keep
                    // an enabled PAYTM one.
                    if (paymentModeConfigData.getEnabled() == 1 && ((restrictedModes.size() > 0 && !restrictedModes.contains(paymentModeConfigData.getPaymentOption())) || restrictedModes.size() == 0)) {
                        // Matches the config's option against each PaymentOption ordinal in turn.
                        // An ordinal that matches no branch adds no row.
                        if (paymentModeConfigData.getPaymentOption() == PaymentOption.PAYTM.getOrdinal()) {
                            walletContainer.addView(paytmLayout);
                        } else if (paymentModeConfigData.getPaymentOption() == PaymentOption.MPESA.getOrdinal()) {
                            walletContainer.addView(mpesaLayout);
                            // The M-Pesa and other-modes labels take the config's display name;
                            // the other wallet labels are set in updateWalletBalances.
                            mpesaLabel.setText(paymentModeConfigData.getDisplayName());
                        } else if (paymentModeConfigData.getPaymentOption() == PaymentOption.MOBIKWIK.getOrdinal()) {
                            walletContainer.addView(mobikwikLayout);
                        } else if (paymentModeConfigData.getPaymentOption() == PaymentOption.FREECHARGE.getOrdinal()) {
                            walletContainer.addView(freeChargeLayout);
                        } else if (paymentModeConfigData.getPaymentOption() == PaymentOption.CASH.getOrdinal()) {
                            walletContainer.addView(cashLayout);
                        } else if (paymentModeConfigData.getPaymentOption() == PaymentOption.RAZOR_PAY.getOrdinal()
                                && Data.autoData != null && Data.autoData.isRazorpayEnabled()) {
                            // Razorpay needs both the config entry and Data.autoData's Razorpay
                            // flag. Without the flag the entry falls through the remaining
                            // branches, matches none, and adds nothing.
                            walletContainer.addView(otherModesLayout);
                            otherModesLabel.setText(paymentModeConfigData.getDisplayName());
                        } else if (paymentModeConfigData.getPaymentOption() == PaymentOption.POS.getOrdinal()) {
                            walletContainer.addView(posLayout);
                        } else if (paymentModeConfigData.getPaymentOption() == PaymentOption.CORPORATE.getOrdinal()) {
                            // Adds the corporate header row, then the list of corporates directly
                            // below it.
                            walletContainer.addView(corporateLayout);
                            walletContainer.addView(corporatesList);
                            if (corporatesAdapter == null) {
                                corporatesAdapter = new CorporatesAdapter(paymentModeConfigData.getCorporates(), corporatesList, null, new CorporatesAdapter.OnSelectedCallback() {
                                    @Override
                                    public void onCorporateSelected(Corporate corporate) {
										// Selecting a corporate while another mode is active goes
										// through onClick on the corporate row, so the option
										// switch, estimate refresh and analytics event happen just
										// as for a tap on the row.
										if (Data.autoData.getPickupPaymentOption() != PaymentOption.CORPORATE.getOrdinal())
											onClick(corporateLayout);
									}
                                });
                            }
                            corporatesList.setAdapter(corporatesAdapter);

                        } else if(paymentModeConfigData.getPaymentOption() == PaymentOption.STRIPE_CARDS.getOrdinal()) {
							// The card list and its adapter are built only when card data is
							// present. The add-card row below is added in every case and always
							// sits after the list.
							if(paymentModeConfigData.getCardsData() != null) {
								walletContainer.addView(stripeCardsList);
								stripeCardAdapter = new StripeCardAdapter(paymentModeConfigData.getCardsData(),
										stripeCardsList, Fonts.regularFont(homeActivity), new StripeCardAdapter.OnSelectedCallback() {
									@Override
									public void onCardSelected(StripeCardData stripeCardData, int pos) {
										// Stores the tapped card's id in Prefs under
										// "selected_stripe_card" before telling the activity's
										// payment selector that Stripe cards were chosen.
										Prefs.with(homeActivity).save("selected_stripe_card", stripeCardData.getCardId());
										homeActivity.getPaymentOptionSelector().onPaymentOptionSelected(PaymentOption.STRIPE_CARDS);
									}
								}, homeActivity);
								stripeCardsList.setAdapter(stripeCardAdapter);
								// Runs after setAdapter so the new adapter highlights its selected
								// card as soon as it is shown.
								stripeCardAdapter.updateSelection();
							}
							walletContainer.addView(stripeCardLayout);
							stripeCardLabel.setText(R.string.add_card_payments);
						} else if (paymentModeConfigData.getPaymentOption() == PaymentOption.ACCEPT_CARD.getOrdinal()) {
                            walletContainer.addView(acceptCardLayout);
                            // With saved cards, the first card's details fill the label and icon
                            // through WalletCore.setCardDetails. With none, the row shows the
                            // add-card text and the default card icon.
                            if(paymentModeConfigData.getCardsData() != null && paymentModeConfigData.getCardsData().size() > 0){
                                WalletCore.setCardDetails(getActivity(), paymentModeConfigData.getCardsData().get(0), acceptCardLabel, acceptCardIcon);
                            } else{
                                acceptCardLabel.setText(getString(R.string.add_card_payments));
                                acceptCardIcon.setImageResource(R.drawable.ic_card_default);
                            }
                        }else if (paymentModeConfigData.getPaymentOption() == PaymentOption.PAY_STACK_CARD.getOrdinal()) {
                            walletContainer.addView(payStackLayout);
                            // Same handling as the Accept card row: first saved card if any,
                            // otherwise the add-card text and default icon.
                            if(paymentModeConfigData.getCardsData() != null && paymentModeConfigData.getCardsData().size() > 0){
                                WalletCore.setCardDetails(getActivity(), paymentModeConfigData.getCardsData().get(0), payStackLabel, payStackIcon);
                            } else{
                                payStackLabel.setText(getString(R.string.add_card_payments));
                                payStackIcon.setImageResource(R.drawable.ic_card_default);
                            }
                        }
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The region whose restrictions apply: with more than one region the one selected in the ride
     * options fragment, with one region that region, and with none null (nothing is restricted).
     */
    private Region getCurrentRegion() {
        // The number of regions decides the source; see the comment above.
        ArrayList<Region> regions = Data.autoData.getRegions();
        if (regions.size() > 1) {
            // With several regions the choice comes from the ride options fragment in the sliding
            // panel, so that fragment must exist when this runs.
            return homeActivity.getSlidingBottomPanel().getRequestRideOptionsFragment().getSelectedRegion();
        } else if (regions.size() > 0) {
            return regions.get(0);
        }
        return null;
    }

    /**
     * Redraws the radios for the pickup option. It first passes the option through
     * getValidPaymentOption, then applies the restrictions of the current region
     * (getCurrentRegion).
     */
    private void updateSelectedRadio() {
        try {
            // Starts from WalletCore's valid form of the stored pickup option, not the raw stored
            // value.
            int ordinal = MyApplication.getInstance().getWalletCore().getValidPaymentOption(Data.autoData.getPickupPaymentOption());
            Region region = getCurrentRegion();

            // Besides drawing, this writes the pickup option back to Data.autoData. A restricted
            // option is replaced by HomeUtil.getAllowedPaymentOption, and any other is stored as
            // normalized.
            if (region != null && region.getRestrictedPaymentModes().size() > 0) {
                if (region.getRestrictedPaymentModes().contains(ordinal)) {
                    Data.autoData.setPickupPaymentOption(HomeUtil.getAllowedPaymentOption(ordinal, homeActivity));
                } else {
                    Data.autoData.setPickupPaymentOption(ordinal);
                }
            } else {
                Data.autoData.setPickupPaymentOption(ordinal);
            }

            // Both lists drop their highlight first, so only the Corporate or Stripe branch below
            // can restore one.
            if(corporatesAdapter != null){
                corporatesAdapter.clearSelection();
            }

            if(stripeCardAdapter != null){
                stripeCardAdapter.clearSelection();
            }

            // Each branch passes the matching radio first and the other ten after it, so exactly
            // one radio is shown selected.
            if (PaymentOption.PAYTM.getOrdinal() == Data.autoData.getPickupPaymentOption()) {
                selectRadio(paytmRadio, mpesaRadio, mobikwikRadio, cashRadio, freeChargeRadio,
                        otherModesRadio, stripeCardRadio, acceptCardRadio, payStackRadio,
                        corporateRadio, posRadio);
            }else if (PaymentOption.MOBIKWIK.getOrdinal() == Data.autoData.getPickupPaymentOption()) {
                selectRadio(mobikwikRadio, mpesaRadio,paytmRadio, cashRadio, freeChargeRadio,
                        otherModesRadio, stripeCardRadio, acceptCardRadio, payStackRadio,
                        corporateRadio, posRadio);
            } else if (PaymentOption.MPESA.getOrdinal() == Data.autoData.getPickupPaymentOption()) {
                selectRadio(mpesaRadio, mobikwikRadio, paytmRadio, cashRadio, freeChargeRadio,
                        otherModesRadio, stripeCardRadio, acceptCardRadio, payStackRadio,
                        corporateRadio, posRadio);
            }  else if (PaymentOption.FREECHARGE.getOrdinal() == Data.autoData.getPickupPaymentOption()) {
                selectRadio(freeChargeRadio, mpesaRadio, mobikwikRadio, paytmRadio, cashRadio,
                        otherModesRadio, stripeCardRadio, acceptCardRadio, payStackRadio,
                        corporateRadio, posRadio);
            } else if (PaymentOption.RAZOR_PAY.getOrdinal() == Data.autoData.getPickupPaymentOption()) {
                selectRadio(otherModesRadio, mpesaRadio, freeChargeRadio, mobikwikRadio, paytmRadio, cashRadio,
                        stripeCardRadio, acceptCardRadio, payStackRadio,
                        corporateRadio, posRadio);
            }else if (PaymentOption.STRIPE_CARDS.getOrdinal() == Data.autoData.getPickupPaymentOption()) {
                // the selected stripe card is highlighted by its own list
                resetRadios(stripeCardRadio, acceptCardRadio, mpesaRadio, freeChargeRadio, mobikwikRadio,
                        paytmRadio, cashRadio, otherModesRadio, payStackRadio,
                        corporateRadio, posRadio);
				if(stripeCardAdapter != null){
					stripeCardAdapter.updateSelection();
				}
            }
            else if (PaymentOption.ACCEPT_CARD.getOrdinal() == Data.autoData.getPickupPaymentOption()) {
                selectRadio(acceptCardRadio, stripeCardRadio, mpesaRadio, freeChargeRadio, mobikwikRadio,
                        paytmRadio, cashRadio, otherModesRadio, payStackRadio,
                        corporateRadio, posRadio);
            } else if (PaymentOption.PAY_STACK_CARD.getOrdinal() == Data.autoData.getPickupPaymentOption()) {
                selectRadio(payStackRadio,  stripeCardRadio, mpesaRadio, freeChargeRadio, mobikwikRadio,
                        paytmRadio, cashRadio, otherModesRadio, acceptCardRadio,
                        corporateRadio, posRadio);
            }
			else if (PaymentOption.CORPORATE.getOrdinal() == Data.autoData.getPickupPaymentOption()) {
				selectRadio(corporateRadio, payStackRadio, stripeCardRadio, mpesaRadio, freeChargeRadio, mobikwikRadio,
						paytmRadio, cashRadio, otherModesRadio, acceptCardRadio,
						posRadio);
				// The corporate radio alone does not show which corporate is in use, so the list
				// re-highlights its selected entry.
				if(corporatesAdapter != null){
                    corporatesAdapter.updateSelection();
                }
			}
			else if (PaymentOption.POS.getOrdinal() == Data.autoData.getPickupPaymentOption()) {
				selectRadio(posRadio, corporateRadio, payStackRadio, stripeCardRadio, mpesaRadio, freeChargeRadio, mobikwikRadio,
						paytmRadio, cashRadio, otherModesRadio, acceptCardRadio
                );
			}
			else {
                // Any option not matched above, Cash included, selects the cash radio.
                selectRadio(cashRadio, mpesaRadio, paytmRadio, mobikwikRadio, freeChargeRadio,
                        otherModesRadio, stripeCardRadio, acceptCardRadio, payStackRadio,
                        corporateRadio, posRadio);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	/**
	 * Rebuilds the rows for the current region, refreshes the balances and labels for the three
	 * wallets, then the radios. A wallet whose enabled flag is 1 shows its balance and wallet name.
	 * Otherwise the balance is hidden and the label invites adding the wallet. Balances are
	 * formatted even when they stay hidden.
	 */
	public void updateWalletBalances(){
        try {
            // Rows come first so that the Stripe and corporate adapters exist before
            // updateSelectedRadio clears and updates them.
            populatePaymentModes();
            // Normalizes the pickup option right after the rebuild. updateSelectedRadio normalizes
            // it again and then applies region restrictions.
            Data.autoData.setPickupPaymentOption(MyApplication.getInstance().getWalletCore().getValidPaymentOption(Data.autoData.getPickupPaymentOption()));

            // Each wallet value is its user balance put through the rupees format string, coloured
            // by the colour Data.userData picks for that balance.
            paytmValue.setText(String.format(homeActivity.getResources().getString(R.string.rupees_value_format),Data.userData.getPaytmBalance()));
            paytmValue.setTextColor(Data.userData.getPaytmBalanceColor(homeActivity));

            mobikwikValue.setText(String.format(homeActivity.getResources().getString(R.string.rupees_value_format),Data.userData.getMobikwikBalance()));
            mobikwikValue.setTextColor(Data.userData.getMobikwikBalanceColor(homeActivity));

            freeChargeValue.setText(String.format(homeActivity.getResources().getString(R.string.rupees_value_format),Data.userData.getFreeChargeBalance()));
            freeChargeValue.setTextColor(Data.userData.getFreeChargeBalanceColor(homeActivity));

            // The enabled flag must be exactly 1; any other value hides the balance and shows the
            // add-wallet label instead.
            if(Data.userData.getPaytmEnabled() == 1){
                paytmValue.setVisibility(View.VISIBLE);
                paytmLabel.setText(homeActivity.getResources().getString(R.string.paytm_wallet));
            }
            else{
                paytmValue.setVisibility(View.GONE);
                paytmLabel.setText(homeActivity.getResources().getString(R.string.nl_add_paytm_wallet));
            }

            if(Data.userData.getMobikwikEnabled() == 1){
                mobikwikValue.setVisibility(View.VISIBLE);
                mobikwikLabel.setText(homeActivity.getResources().getString(R.string.mobikwik_wallet));
            }
            else{
                mobikwikValue.setVisibility(View.GONE);
                mobikwikLabel.setText(homeActivity.getResources().getString(R.string.add_mobikwik_wallet));
            }

            if(Data.userData.getFreeChargeEnabled() == 1){
                freeChargeValue.setVisibility(View.VISIBLE);
                freeChargeLabel.setText(homeActivity.getResources().getString(R.string.freecharge_wallet));
            }
            else{
                freeChargeValue.setVisibility(View.GONE);
                freeChargeLabel.setText(homeActivity.getResources().getString(R.string.add_freecharge_wallet));
            }

			// Radios go last, after the rows exist and the pickup option has been normalized.
			updateSelectedRadio();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Maps the tapped row's id to a PaymentOption and lets WalletCore.selectPaymentOption handle
     * it with the activity's payment selector. Ids must match the row ids wired in onCreateView.
     */
    @Override
    public void onClick(View view) {
        try {
            switch (view.getId()) {
                case R.id.relativeLayoutPaytm:
                    MyApplication.getInstance().getWalletCore().selectPaymentOption(homeActivity, PaymentOption.PAYTM, homeActivity.getPaymentOptionSelector());
                    break;
                case R.id.relativeLayoutMobikwik:
                    MyApplication.getInstance().getWalletCore().selectPaymentOption(homeActivity, PaymentOption.MOBIKWIK, homeActivity.getPaymentOptionSelector());
                    break;
                case R.id.relativeLayoutFreeCharge:
                    MyApplication.getInstance().getWalletCore().selectPaymentOption(homeActivity, PaymentOption.FREECHARGE, homeActivity.getPaymentOptionSelector());
                    break;
                case R.id.linearLayoutCash:
                    MyApplication.getInstance().getWalletCore().selectPaymentOption(homeActivity, PaymentOption.CASH, homeActivity.getPaymentOptionSelector());
                    break;
                case R.id.llOtherModesToPay:
                    MyApplication.getInstance().getWalletCore().selectPaymentOption(homeActivity, PaymentOption.RAZOR_PAY, homeActivity.getPaymentOptionSelector());
                    break;
                case R.id.relativeLayoutMpesa:
                    MyApplication.getInstance().getWalletCore().selectPaymentOption(homeActivity, PaymentOption.MPESA, homeActivity.getPaymentOptionSelector());
                    break;
                case R.id.relativeLayoutStripeCard:
                    MyApplication.getInstance().getWalletCore().selectPaymentOption(homeActivity, PaymentOption.STRIPE_CARDS, homeActivity.getPaymentOptionSelector());
                    break;
                case R.id.relativeLayoutAcceptCard:
                    MyApplication.getInstance().getWalletCore().selectPaymentOption(homeActivity, PaymentOption.ACCEPT_CARD, homeActivity.getPaymentOptionSelector());
                    break;
                case R.id.relativeLayoutPayStack:
                     MyApplication.getInstance().getWalletCore().selectPaymentOption(homeActivity, PaymentOption.PAY_STACK_CARD, homeActivity.getPaymentOptionSelector());
                     break;
                case R.id.llCorporate:
                    MyApplication.getInstance().getWalletCore().selectPaymentOption(homeActivity, PaymentOption.CORPORATE, homeActivity.getPaymentOptionSelector());
                    break;
				case R.id.llPos:
					MyApplication.getInstance().getWalletCore().selectPaymentOption(homeActivity, PaymentOption.POS, homeActivity.getPaymentOptionSelector());
					break;
                // An unknown id changes no option, but the estimate refresh and analytics event
                // below still run.
                default:
                    break;
            }
            // Fare estimates are recomputed for the pickup location and the region selected in the
            // ride options fragment after every click.
            homeActivity.updateEstimates(Data.autoData.getPickupLatLng(), homeActivity.getSlidingBottomPanel().getRequestRideOptionsFragment().getSelectedRegion());
            try {
                // Logs the name of whatever pickup option is current after the click. Failures
                // here are dropped without even a stack trace.
                GAUtils.event("Rides ", "Home Wallet Selected ", MyApplication.getInstance().getWalletCore().getPaymentOptionName(Data.autoData.getPickupPaymentOption(), homeActivity));
            } catch (Exception e) {
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_sliding_bottom_cash, container, false);
        // The host must be a HomeActivity, or this cast throws ClassCastException.
        homeActivity = (HomeActivity) getActivity();

		rootScrollView = (ScrollView) rootView.findViewById(R.id.linearLayoutRoot);

        try {
            // ASSL is applied only when the root scroll view exists, and a failure is logged
            // without stopping the setup.
            if (rootScrollView != null)
                new ASSL(getActivity(), rootScrollView, 1134, 720, false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        walletContainer = (LinearLayout) rootView.findViewById(R.id.linearLayoutWalletContainer);
        paytmRadio = (ImageView) rootView.findViewById(R.id.imageViewRadioPaytm);
        stripeCardRadio = (ImageView) rootView.findViewById(R.id.imageViewRadioStripeCard);
        acceptCardRadio = (ImageView) rootView.findViewById(R.id.imageViewRadioAcceptCard);
        payStackRadio = (ImageView) rootView.findViewById(R.id.imageViewRadioPayStack);
        mpesaRadio = (ImageView) rootView.findViewById(R.id.imageViewRadioMpesa);
        mobikwikRadio = (ImageView) rootView.findViewById(R.id.imageViewRadioMobikwik);
        cashRadio = (ImageView) rootView.findViewById(R.id.imageViewRadioCash);
        freeChargeRadio = (ImageView) rootView.findViewById(R.id.imageViewRadioFreeCharge);
        otherModesRadio = (ImageView) rootView.findViewById(R.id.ivOtherModesToPay);
		corporateRadio = (ImageView) rootView.findViewById(R.id.ivCorporate);
		posRadio = (ImageView) rootView.findViewById(R.id.ivPos);

		// Only layout managers are set here; populatePaymentModes supplies the adapters and adds
		// the lists to the container.
		corporatesList = rootView.findViewById(R.id.rvCorporates);
		corporatesList.setLayoutManager(new LinearLayoutManager(homeActivity));
        corporatesList.setHasFixedSize(false);

		stripeCardsList = rootView.findViewById(R.id.rvStripeCardsSlidingBottom);
		stripeCardsList.setLayoutManager(new LinearLayoutManager(homeActivity));
		stripeCardsList.setHasFixedSize(false);

        paytmValue = (TextView) rootView.findViewById(R.id.textViewPaytmValue);
        paytmValue.setTypeface(Fonts.regularFont(getActivity()));
        paytmLabel = (TextView) rootView.findViewById(R.id.textViewPaytm);
        paytmLabel.setTypeface(Fonts.regularFont(getActivity()));
        stripeCardLabel = (TextView) rootView.findViewById(R.id.textViewStripeCard);
        acceptCardLabel = (TextView) rootView.findViewById(R.id.textViewAcceptCard);
        payStackLabel = (TextView) rootView.findViewById(R.id.textViewPayStack);
        acceptCardIcon = (ImageView) rootView.findViewById(R.id.ivAcceptCardIcon);
        payStackIcon = (ImageView) rootView.findViewById(R.id.ivPayStackIcon);
        stripeCardLabel.setTypeface(Fonts.regularFont(getActivity()));
        acceptCardLabel.setTypeface(Fonts.regularFont(getActivity()));
        payStackLabel.setTypeface(Fonts.regularFont(getActivity()));

        mpesaValue = (TextView) rootView.findViewById(R.id.textViewMpesaValue);
        mpesaValue.setTypeface(Fonts.regularFont(getActivity()));
        mpesaLabel = (TextView) rootView.findViewById(R.id.textViewMpesa);
        mpesaLabel.setTypeface(Fonts.regularFont(getActivity()));

        mobikwikLabel = (TextView) rootView.findViewById(R.id.textViewMobikwik);
        mobikwikLabel.setTypeface(Fonts.regularFont(getActivity()));
        mobikwikValue = (TextView) rootView.findViewById(R.id.textViewMobikwikValue);
        mobikwikValue.setTypeface(Fonts.regularFont(getActivity()));

        freeChargeLabel = (TextView) rootView.findViewById(R.id.textViewFreeCharge);
        freeChargeLabel.setTypeface(Fonts.regularFont(getActivity()));
        freeChargeValue = (TextView) rootView.findViewById(R.id.textViewFreeChargeValue);
        freeChargeValue.setTypeface(Fonts.regularFont(getActivity()));
        otherModesLabel = (TextView) rootView.findViewById(R.id.tvOtherModesToPay);

        paytmLayout = (RelativeLayout) rootView.findViewById(R.id.relativeLayoutPaytm);
		stripeCardLayout = (RelativeLayout) rootView.findViewById(R.id.relativeLayoutStripeCard);
        acceptCardLayout = (RelativeLayout) rootView.findViewById(R.id.relativeLayoutAcceptCard);
        payStackLayout = (RelativeLayout) rootView.findViewById(R.id.relativeLayoutPayStack);
        mpesaLayout = (RelativeLayout) rootView.findViewById(R.id.relativeLayoutMpesa);
        mobikwikLayout = (RelativeLayout) rootView.findViewById(R.id.relativeLayoutMobikwik);
        cashLayout = (LinearLayout) rootView.findViewById(R.id.linearLayoutCash);
        otherModesLayout = (LinearLayout) rootView.findViewById(R.id.llOtherModesToPay);
		corporateLayout = (LinearLayout) rootView.findViewById(R.id.llCorporate);
		posLayout = (LinearLayout) rootView.findViewById(R.id.llPos);

        ((TextView)rootView.findViewById(R.id.textViewCash)).setTypeface(Fonts.regularFont(getActivity()));

        freeChargeLayout = (RelativeLayout) rootView.findViewById(R.id.relativeLayoutFreeCharge);

        // Every row reports to this fragment's onClick, including the corporate row that the
        // corporates list callback clicks programmatically.
        paytmLayout.setOnClickListener(this);
		stripeCardLayout.setOnClickListener(this);
        acceptCardLayout.setOnClickListener(this);
        payStackLayout.setOnClickListener(this);
        mpesaLayout.setOnClickListener(this);
        mobikwikLayout.setOnClickListener(this);
        cashLayout.setOnClickListener(this);
        freeChargeLayout.setOnClickListener(this);
        otherModesLayout.setOnClickListener(this);
		corporateLayout.setOnClickListener(this);
		posLayout.setOnClickListener(this);

        // Hands the scroll view to the sliding up panel as its scrollable view.
        homeActivity.getSlidingBottomPanel().getSlidingUpPanelLayout().setScrollableView(rootScrollView);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // updateWalletBalances builds the rows and adapters before it reaches updateSelectedRadio,
        // which clears and updates those adapters.
        updateWalletBalances(); // populate all modes, refresh wallet balances and the selected mode
    }

	/**
	 * Sets the selected drawable on the first radio and the normal drawable on the rest. If a
	 * radio is null, the exception stops the loop and the later radios keep their old drawable.
	 */
	private void selectRadio(ImageView currentRadio, ImageView... otherRadios){
		try {
            currentRadio.setImageResource(R.drawable.ic_radio_button_selected);
            for (ImageView otherRadio : otherRadios) {
                otherRadio.setImageResource(R.drawable.ic_radio_button_normal);
            }
		} catch(Exception e){
            e.printStackTrace();
		}
	}


    /**
     * Sets every radio given to the normal drawable, so no radio is shown selected.
     */
    private void resetRadios(ImageView... otherRadios){
		try {
            for (ImageView otherRadio : otherRadios) {
                otherRadio.setImageResource(R.drawable.ic_radio_button_normal);
            }
		} catch(Exception e){
            e.printStackTrace();
		}
	}

}
