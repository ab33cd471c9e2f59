/*
 * Shows a payment mode picker as a full-screen translucent dialog and keeps its rows and radio
 * marks in step with a shared selector. show() inflates the layout and binds the views. It then
 * has addPaymentModes() rebuild the row list from the WalletCore mode config, filtered by enabled
 * flag, region restrictions and an optional single mode. Next, updateWalletLabels() fills in
 * wallet balances and refreshSelection() marks the current mode. A tap on a row goes through
 * onClick(), which records the mode through WalletCore and the selector and reports to the
 * Callback, while card lists report through their own adapter callbacks. All views are fields set
 * in show(), so the other public methods depend on show() having run; otherwise they end in their
 * catch blocks.
 */
package product.clicklabs.jugnoo.home.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mimevo.home.CallbackPaymentOptionSelector;

import java.util.ArrayList;
import java.util.List;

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
import product.clicklabs.jugnoo.utils.Log;
import product.clicklabs.jugnoo.utils.Prefs;
import product.clicklabs.jugnoo.wallet.WalletCore;
import product.clicklabs.jugnoo.wallet.models.PaymentModeConfigData;
import production.green.rider.R;

public class PaymentOptionDialog implements View.OnClickListener {
	private Activity activity;
	/**
	 * Holds the currently selected payment option as an ordinal and is read and rewritten by
	 * refreshSelection(), updateWalletLabels() and the card callbacks, so the caller sees every
	 * change made here.
	 */
	private CallbackPaymentOptionSelector selector;
	private Callback callback;
	/**
	 * Created in show(), so it is null until then; dismissDialog() checks for that, while the
	 * other methods rely on it existing.
	 */
	private Dialog dialog;

	private TextView payForRidesText, paytmText, stripeCardText, acceptCardText, payStackText;
	private TextView paytmValue, mobikwikText, mobikwikValue, freeChargeText, freeChargeValue;
	private TextView otherModesText, mpesaText, mpesaValue;

	private RecyclerView corporatesRecycler, stripeCardsRecycler, payStackRecycler;
	/**
	 * Built only once, the first time a CORPORATE mode with corporates is added, and reused on
	 * later addPaymentModes() calls; the two card adapters below are rebuilt on each call instead.
	 */
	private CorporatesAdapter corporatesAdapter;
	private StripeCardAdapter stripeCardAdapter;
	private StripeCardAdapter payStackAdapter;
	private LinearLayout walletContainer;
	private RelativeLayout paytmLayout;
	private LinearLayout stripeCardLayout;
	private LinearLayout acceptCardLayout;
	private LinearLayout payStackLayout;
	private RelativeLayout mobikwikLayout;
	private RelativeLayout freeChargeLayout, mpesaLayout;
	private LinearLayout cashLayout;
	private LinearLayout otherModesLayout, corporateLayout, posLayout;
	private ImageView paytmRadio, mobikwikRadio, cashRadio, freeChargeRadio, otherModesRadio;
	private ImageView mpesaRadio, stripeCardRadio, acceptCardRadio, payStackRadio, corporateRadio, posRadio;
	private ImageView stripeCardIcon, acceptCardIcon, payStackIcon;


	/**
	 * Only stores the collaborators; no view exists until show() is called.
	 */
	public PaymentOptionDialog(Activity activity, CallbackPaymentOptionSelector selector, Callback callback) {
		this.activity = activity;
		this.callback = callback;
		this.selector = selector;
	}


	@Override
	public void onClick(View view) {
		try {
			// Each row id maps to one PaymentOption that WalletCore.selectPaymentOption applies
			// through the selector; an id not listed here selects nothing but still reaches
			// onWalletOptionClicked() below.
			switch (view.getId()) {
				case R.id.relativeLayoutPaytm:
					MyApplication.getInstance().getWalletCore().selectPaymentOption(activity, PaymentOption.PAYTM, selector);
					callback.onPaymentModeUpdated();
					break;

				case R.id.relativeLayoutMobikwik:
					MyApplication.getInstance().getWalletCore().selectPaymentOption(activity, PaymentOption.MOBIKWIK, selector);
					callback.onPaymentModeUpdated();
					break;

				case R.id.relativeLayoutFreeCharge:
					MyApplication.getInstance().getWalletCore().selectPaymentOption(activity, PaymentOption.FREECHARGE, selector);
					callback.onPaymentModeUpdated();
					break;

				case R.id.relativeLayoutMpesa:
					MyApplication.getInstance().getWalletCore().selectPaymentOption(activity, PaymentOption.MPESA, selector);
					callback.onPaymentModeUpdated();
					break;
				case R.id.linearLayoutCash:
					MyApplication.getInstance().getWalletCore().selectPaymentOption(activity, PaymentOption.CASH, selector);
					callback.onPaymentModeUpdated();
					break;
				case R.id.llOtherModesToPay:
					MyApplication.getInstance().getWalletCore().selectPaymentOption(activity, PaymentOption.RAZOR_PAY, selector);
					callback.onPaymentModeUpdated();
					break;
				// This branch only records STRIPE_CARDS; onPaymentModeUpdated for a chosen Stripe
				// card is sent from the card list callback in addPaymentModes().
				case R.id.relativeLayoutStripeCard:
					MyApplication.getInstance().getWalletCore().selectPaymentOption(activity, PaymentOption.STRIPE_CARDS, selector);
					break;
				case R.id.relativeLayoutAcceptCard:
					MyApplication.getInstance().getWalletCore().selectPaymentOption(activity, PaymentOption.ACCEPT_CARD, selector);
					callback.onPaymentModeUpdated();
					break;
				case R.id.relativeLayoutPayStack:
					MyApplication.getInstance().getWalletCore().selectPaymentOption(activity, PaymentOption.PAY_STACK_CARD, selector);
					callback.onPaymentModeUpdated();
					break;
				case R.id.llCorporate:
					MyApplication.getInstance().getWalletCore().selectPaymentOption(activity, PaymentOption.CORPORATE, selector);
					callback.onPaymentModeUpdated();
					break;
				case R.id.llPos:
					MyApplication.getInstance().getWalletCore().selectPaymentOption(activity, PaymentOption.POS, selector);
					callback.onPaymentModeUpdated();
					break;

			}
			// Runs after every click, whatever the id, unless the selection above threw, in which
			// case the catch skips it.
			selector.onWalletOptionClicked();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Settles the selected option against the region's restricted modes, then marks exactly one
	 * radio or card row, and finally dismisses the dialog. When reached from show(), the dismiss
	 * listener is not set yet and dialog.show() runs afterwards, so the dialog still appears.
	 */
	private void refreshSelection() {
		try {

			int selectedMode = selector.getSelectedPaymentOption();
			// Region rules apply only inside HomeActivity; from any other activity the selection
			// is written back unchanged.
			if(activity instanceof HomeActivity) {
				ArrayList<Region> regionArrayList = Data.autoData.getRegions();
				Region selectedRegion = null;
				// With more than one region the region chosen in the ride options fragment
				// decides; with exactly one, that region is used; with none, selectedRegion stays
				// null and no restriction applies.
				if (regionArrayList.size() > 1) {
					selectedRegion = ((HomeActivity) activity).getSlidingBottomPanel().getRequestRideOptionsFragment().getSelectedRegion();

				} else if (regionArrayList.size() > 0) {
					selectedRegion = regionArrayList.get(0);
				}

				if(selectedRegion!=null && selectedRegion.getRestrictedPaymentModes().size()>0 ){

					// A selected mode that the region forbids is swapped for whatever
					// HomeUtil.getAllowedPaymentOption returns; for example, if the selection is
					// MPESA and the region restricts MPESA, the replacement is stored before any
					// radio is marked.
					if(selectedRegion.getRestrictedPaymentModes().contains(selectedMode)){
						selector.setSelectedPaymentOption(HomeUtil.getAllowedPaymentOption(selector.getSelectedPaymentOption(),(HomeActivity)activity));
					} else {
						selector.setSelectedPaymentOption(selectedMode);
					}
				} else {
					selector.setSelectedPaymentOption(selectedMode);

				}
			}else {
				selector.setSelectedPaymentOption(selectedMode);
			}

			// The lists are cleared first, so only the branch below can mark a row. Otherwise a
			// card row and a radio could both look selected.
			if (corporatesAdapter != null) {
				corporatesAdapter.clearSelection();
			}

			if (stripeCardAdapter != null) {
				stripeCardAdapter.clearSelection();
			}

			if (payStackAdapter != null) {
				payStackAdapter.clearSelection();
			}


			// Each branch passes the chosen radio first and the other ten after it, so exactly one
			// of the eleven radios ends up marked.
			if (PaymentOption.PAYTM.getOrdinal() == selector.getSelectedPaymentOption()) {
				selectRadio(paytmRadio, mobikwikRadio, cashRadio, freeChargeRadio, otherModesRadio, mpesaRadio,stripeCardRadio,acceptCardRadio, payStackRadio,corporateRadio, posRadio);

			} else if (PaymentOption.MOBIKWIK.getOrdinal() == selector.getSelectedPaymentOption()) {
				selectRadio(mobikwikRadio, paytmRadio, cashRadio, freeChargeRadio , otherModesRadio, mpesaRadio,stripeCardRadio,acceptCardRadio, payStackRadio,corporateRadio, posRadio);

			} else if (PaymentOption.FREECHARGE.getOrdinal() == selector.getSelectedPaymentOption()) {
				selectRadio(freeChargeRadio, mobikwikRadio, paytmRadio, cashRadio, otherModesRadio, mpesaRadio,stripeCardRadio,acceptCardRadio, payStackRadio,corporateRadio, posRadio);

			} else if (PaymentOption.MPESA.getOrdinal() == selector.getSelectedPaymentOption()) {
				selectRadio(mpesaRadio, otherModesRadio, freeChargeRadio, mobikwikRadio, paytmRadio, cashRadio,stripeCardRadio,acceptCardRadio, payStackRadio,corporateRadio, posRadio);
			}else if (PaymentOption.RAZOR_PAY.getOrdinal() == selector.getSelectedPaymentOption()) {
				selectRadio(otherModesRadio, freeChargeRadio, mobikwikRadio, paytmRadio, cashRadio, mpesaRadio,stripeCardRadio,acceptCardRadio, payStackRadio,corporateRadio, posRadio);
			}  else if (PaymentOption.STRIPE_CARDS.getOrdinal() == selector.getSelectedPaymentOption()) {
				// the selected card is marked in the card list, so every radio is cleared
				resetRadios(stripeCardRadio,freeChargeRadio, mobikwikRadio, paytmRadio, cashRadio, mpesaRadio,otherModesRadio,acceptCardRadio, payStackRadio,corporateRadio, posRadio);
				if(stripeCardAdapter != null) {
					stripeCardAdapter.updateSelection();
				}
			}else if (PaymentOption.ACCEPT_CARD.getOrdinal() == selector.getSelectedPaymentOption()) {
				selectRadio(acceptCardRadio,freeChargeRadio, mobikwikRadio, paytmRadio, cashRadio, mpesaRadio,otherModesRadio,stripeCardRadio, payStackRadio,corporateRadio, posRadio);

			}else if (PaymentOption.PAY_STACK_CARD.getOrdinal() == selector.getSelectedPaymentOption()) {
				selectRadio(payStackRadio,freeChargeRadio, mobikwikRadio, paytmRadio, cashRadio, mpesaRadio,otherModesRadio,stripeCardRadio,acceptCardRadio, corporateRadio, posRadio);
				if(payStackAdapter != null) {
					payStackAdapter.updateSelection();
				}

			}else if (PaymentOption.POS.getOrdinal() == selector.getSelectedPaymentOption()) {
				selectRadio(posRadio,payStackRadio,freeChargeRadio, mobikwikRadio, paytmRadio, cashRadio, mpesaRadio,otherModesRadio,stripeCardRadio,acceptCardRadio, corporateRadio);

			} else if (PaymentOption.CORPORATE.getOrdinal() == selector.getSelectedPaymentOption()) {
				selectRadio(corporateRadio,payStackRadio,freeChargeRadio, mobikwikRadio, paytmRadio, cashRadio, mpesaRadio,otherModesRadio,stripeCardRadio,acceptCardRadio, posRadio);
				if (corporatesAdapter != null) {
					corporatesAdapter.updateSelection();
				}
			} else {
				selectRadio(cashRadio, paytmRadio, mobikwikRadio, freeChargeRadio, otherModesRadio, mpesaRadio,stripeCardRadio,acceptCardRadio, payStackRadio,corporateRadio, posRadio);
			}

			dialog.dismiss();

		} catch (Exception e) {
			e.printStackTrace();
		}

	}


	/**
	 * Builds and shows the dialog. onlyPaymentOption is -1 for all modes, otherwise the one mode
	 * to show. title replaces the heading only when non-empty.
	 */
	public PaymentOptionDialog show(int onlyPaymentOption, String title) {
		try {

			// A translucent no-title theme lets the layout cover the whole window, so taps on its
			// outer area can be caught by the relative view's listener below.
			dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
			dialog.setContentView(R.layout.dialog_payment_option);
			RelativeLayout relative = dialog.findViewById(R.id.relative);

			new ASSL(activity, relative, 1134, 720, false);

			// FLAG_DIM_BEHIND is needed for dimAmount to take effect; 0.6 darkens the screen
			// behind to sixty percent.
			dialog.getWindow().getAttributes().dimAmount = 0.6f;
			dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

			dialog.setCancelable(true);
			dialog.setCanceledOnTouchOutside(true);

			LinearLayout linearLayoutInner = dialog.findViewById(R.id.linearLayoutInner);
			payForRidesText = dialog.findViewById(R.id.textViewPayForRides);
			payForRidesText.setTypeface(Fonts.mediumFont(activity), Typeface.BOLD);
			// A null or empty title keeps the heading text from the layout.
			if (!TextUtils.isEmpty(title)) {
				payForRidesText.setText(title);
			}


			walletContainer = dialog.findViewById(R.id.linearLayoutWalletContainer);
			paytmLayout = dialog.findViewById(R.id.relativeLayoutPaytm);
			stripeCardLayout = (LinearLayout) dialog.findViewById(R.id.relativeLayoutStripeCard);
			acceptCardLayout = (LinearLayout) dialog.findViewById(R.id.relativeLayoutAcceptCard);
			payStackLayout = (LinearLayout) dialog.findViewById(R.id.relativeLayoutPayStack);
			mobikwikLayout = dialog.findViewById(R.id.relativeLayoutMobikwik);
			freeChargeLayout = dialog.findViewById(R.id.relativeLayoutFreeCharge);
			cashLayout = (LinearLayout) dialog.findViewById(R.id.linearLayoutCash);
			mpesaLayout = dialog.findViewById(R.id.relativeLayoutMpesa);
			otherModesLayout =  dialog.findViewById(R.id.llOtherModesToPay);
			corporateLayout =  dialog.findViewById(R.id.llCorporate);
			posLayout =  dialog.findViewById(R.id.llPos);

			paytmRadio = dialog.findViewById(R.id.radio_paytm);
			mobikwikRadio = (ImageView) dialog.findViewById(R.id.imageViewRadioMobikwik);
			freeChargeRadio = (ImageView) dialog.findViewById(R.id.imageViewRadioFreeCharge);
			cashRadio = dialog.findViewById(R.id.radio_cash);
			mpesaRadio = (ImageView) dialog.findViewById(R.id.imageViewRadioMpesa);
			stripeCardRadio = (ImageView) dialog.findViewById(R.id.imageViewRadioStripeCard);
			acceptCardRadio = (ImageView) dialog.findViewById(R.id.imageViewRadioAcceptCard);
			payStackRadio = (ImageView) dialog.findViewById(R.id.imageViewRadioPayStack);
			stripeCardIcon = (ImageView) dialog.findViewById(R.id.ivStripeCardIcon);
			acceptCardIcon = (ImageView) dialog.findViewById(R.id.ivAcceptCardIcon);
			payStackIcon = (ImageView) dialog.findViewById(R.id.ivPayStackIcon);
			otherModesRadio = (ImageView)dialog.findViewById(R.id.ivOtherModesToPay);
			corporateRadio = (ImageView)dialog.findViewById(R.id.ivCorporate);
			posRadio = (ImageView)dialog.findViewById(R.id.ivPos);

			corporatesRecycler = (RecyclerView)dialog.findViewById(R.id.rvCorporates);
			// RecyclerView shows nothing without a layout manager, so each of the three lists gets
			// a vertical LinearLayoutManager before any adapter is set.
			corporatesRecycler.setLayoutManager(new LinearLayoutManager(activity));
			corporatesRecycler.setHasFixedSize(false);
			stripeCardsRecycler = (RecyclerView)dialog.findViewById(R.id.rvStripeCards);
			payStackRecycler = (RecyclerView)dialog.findViewById(R.id.rvPayStack);
			stripeCardsRecycler.setLayoutManager(new LinearLayoutManager(activity));
			stripeCardsRecycler.setHasFixedSize(false);
			payStackRecycler.setLayoutManager(new LinearLayoutManager(activity));
			payStackRecycler.setHasFixedSize(false);

			paytmValue = (TextView) dialog.findViewById(R.id.textViewPaytmValue);
			paytmValue.setTypeface(Fonts.regularFont(activity));
			paytmText = (TextView) dialog.findViewById(R.id.textViewPaytm);
			paytmText.setTypeface(Fonts.regularFont(activity));
			stripeCardText = (TextView) dialog.findViewById(R.id.textViewStripeCard);
			acceptCardText = (TextView) dialog.findViewById(R.id.textViewAcceptCard);
			payStackText = (TextView) dialog.findViewById(R.id.textViewPayStack);
			stripeCardText.setTypeface(Fonts.regularFont(activity));
			acceptCardText.setTypeface(Fonts.regularFont(activity));
			payStackText.setTypeface(Fonts.regularFont(activity));
			mobikwikValue = (TextView) dialog.findViewById(R.id.textViewMobikwikValue);
			mobikwikValue.setTypeface(Fonts.regularFont(activity));
			mobikwikText =  dialog.findViewById(R.id.textViewMobikwik);
			mobikwikText.setTypeface(Fonts.regularFont(activity));
			TextView textViewCash = dialog.findViewById(R.id.textViewCash);
			textViewCash.setTypeface(Fonts.regularFont(activity));


			freeChargeText = dialog.findViewById(R.id.textViewFreeCharge);
			freeChargeText.setTypeface(Fonts.regularFont(activity));
			freeChargeValue = dialog.findViewById(R.id.textViewFreeChargeValue);
			freeChargeValue.setTypeface(Fonts.regularFont(activity));


			mpesaText = dialog.findViewById(R.id.textViewMpesa);
			mpesaText.setTypeface(Fonts.regularFont(activity));

			mpesaValue = dialog.findViewById(R.id.textViewMpesaValue);
			mpesaValue.setTypeface(Fonts.regularFont(activity));

			otherModesText = dialog.findViewById(R.id.tvOtherModesToPay);



			// Every row shares this class as its listener, and onClick() tells the rows apart by
			// view id.
			paytmLayout.setOnClickListener(this);
			stripeCardLayout.setOnClickListener(this);
			acceptCardLayout.setOnClickListener(this);
			payStackLayout.setOnClickListener(this);
			mobikwikLayout.setOnClickListener(this);
			freeChargeLayout.setOnClickListener(this);
			cashLayout.setOnClickListener(this);
			mpesaLayout.setOnClickListener(this);
			otherModesLayout.setOnClickListener(this);
			corporateLayout.setOnClickListener(this);
			posLayout.setOnClickListener(this);

			// Rows must be placed before updateWalletLabels(), because its refreshSelection() asks
			// the card adapters that addPaymentModes() creates to mark their selected card.
			addPaymentModes(onlyPaymentOption);
			updateWalletLabels();

			ImageView imageViewClose = (ImageView) dialog.findViewById(R.id.imageViewClose);
			imageViewClose.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});

			// An empty listener makes the inner panel clickable so it consumes taps; without it, a
			// tap inside the panel would reach the outer view and dismiss the dialog.
			linearLayoutInner.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});

			relative.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});


			// Fires for every way the dialog closes: the close icon, an outside or back cancel, a
			// card pick, or a later refreshSelection().
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialogInterface) {
					callback.onDialogDismissed();
				}
			});

			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Returns this even when setup throws, so getDialog() may then give null or a dialog that
		// was never shown.
		return this;
	}

	public Dialog getDialog(){
    	return dialog;
    }


	/**
	 * Can be called again while the dialog is open to refresh balances and the selection; it needs
	 * show() to have bound the views first.
	 */
	public void updateWalletLabels() {
		try {

			// WalletCore maps the stored option to a valid one before anything is drawn, so the
			// radios never reflect an option it rejects.
			selector.setSelectedPaymentOption(MyApplication.getInstance().getWalletCore().getValidPaymentOption(selector.getSelectedPaymentOption()));

			paytmValue.setText(String.format(activity.getResources().getString(R.string.rupees_value_format), Data.userData.getPaytmBalance()));
			paytmValue.setTextColor(Data.userData.getPaytmBalanceColor(activity));
			mobikwikValue.setText(String.format(activity.getResources().getString(R.string.rupees_value_format), Data.userData.getMobikwikBalance()));
			mobikwikValue.setTextColor(Data.userData.getMobikwikBalanceColor(activity));
			freeChargeValue.setText(String.format(activity.getResources().getString(R.string.rupees_value_format), Data.userData.getFreeChargeBalance()));
			freeChargeValue.setTextColor(Data.userData.getFreeChargeBalanceColor(activity));


			// An enabled flag of exactly 1 shows the balance next to the wallet name; any other
			// value hides the balance and turns the label into an add-wallet prompt.
			if (Data.userData.getPaytmEnabled() == 1) {
				paytmValue.setVisibility(View.VISIBLE);
				paytmText.setText(activity.getResources().getString(R.string.paytm_wallet));
			} else {
				paytmValue.setVisibility(View.GONE);
				paytmText.setText(activity.getResources().getString(R.string.nl_add_paytm_wallet));
			}

			if (Data.userData.getMobikwikEnabled() == 1) {
				mobikwikValue.setVisibility(View.VISIBLE);
				mobikwikText.setText(activity.getResources().getString(R.string.mobikwik_wallet));
			} else {
				mobikwikValue.setVisibility(View.GONE);
				mobikwikText.setText(activity.getResources().getString(R.string.add_mobikwik_wallet));
			}

			if (Data.userData.getFreeChargeEnabled() == 1) {
				freeChargeValue.setVisibility(View.VISIBLE);
				freeChargeText.setText(activity.getResources().getString(R.string.freecharge_wallet));
			} else {
				freeChargeValue.setVisibility(View.GONE);
				freeChargeText.setText(activity.getResources().getString(R.string.add_freecharge_wallet));
			}


			refreshSelection();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Marks the first radio and resets the rest; a null view throws into the catch and leaves the
	 * radios after it unchanged.
	 */
	private void selectRadio(ImageView selectedRadio, ImageView... otherRadios) {
		try {


			selectedRadio.setImageResource(R.drawable.ic_radio_button_selected);

			for (ImageView otherRadio : otherRadios) {
				otherRadio.setImageResource(R.drawable.ic_radio_button_normal);

			}


		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Used when no radio should look selected, as for Stripe cards, whose selection lives in the
	 * card list.
	 */
	private void resetRadios(ImageView... otherRadios) {
		try {

			for (ImageView otherRadio : otherRadios) {
				otherRadio.setImageResource(R.drawable.ic_radio_button_normal);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// onlyPaymentOption == -1 shows every enabled mode, otherwise only that mode is shown
	public void addPaymentModes(int onlyPaymentOption) {
		try {
			ArrayList<PaymentModeConfigData> paymentModeConfigData = MyApplication.getInstance().getWalletCore().getPaymentModeConfigDatas();
			if (paymentModeConfigData != null && paymentModeConfigData.size() > 0) {
				// Detaching every child lets each row view be added again below without a second
				// parent; rows for disabled or restricted modes simply stay detached.
				walletContainer.removeAllViews();

				// Region choice follows the same rule as refreshSelection(): more than one region
				// uses the fragment's selected region, exactly one uses that region, and none
				// leaves the list empty so nothing is restricted.
				List<Integer> restrictedModes = new ArrayList<>();
				if (activity instanceof HomeActivity) {
					ArrayList<Region> regionArrayList = Data.autoData.getRegions();
					if (regionArrayList.size() > 1) {
						restrictedModes = ((HomeActivity) activity).getSlidingBottomPanel().getRequestRideOptionsFragment().getSelectedRegion().getRestrictedPaymentModes();

					} else if (regionArrayList.size() > 0) {
						restrictedModes = regionArrayList.get(0).getRestrictedPaymentModes();
					}
				}

				for (PaymentModeConfigData paymentModeConfig : paymentModeConfigData) {

					// A mode is kept when it is enabled and either there are no restricted modes
					// or it is not among them; for example, restrictions holding only the CASH
					// ordinal drop the cash row and keep the others.
					if (paymentModeConfig.getEnabled() == 1
						&& (restrictedModes.size()>0 &&  !restrictedModes.contains(paymentModeConfig.getPaymentOption()) || restrictedModes.size()==0)
					) {
						// With a specific mode requested, every other entry is skipped before any
						// row is added.
						if(onlyPaymentOption != -1 && onlyPaymentOption != paymentModeConfig.getPaymentOption())
							continue;

						if(paymentModeConfig.getPaymentOption() == PaymentOption.PAYTM.getOrdinal()) {
							walletContainer.addView(paytmLayout);

						}else if(paymentModeConfig.getPaymentOption() == PaymentOption.MOBIKWIK.getOrdinal()) {
							walletContainer.addView(mobikwikLayout);

						} else if(paymentModeConfig.getPaymentOption() == PaymentOption.FREECHARGE.getOrdinal()) {
							walletContainer.addView(freeChargeLayout);

						} else if(paymentModeConfig.getPaymentOption() == PaymentOption.MPESA.getOrdinal()) {
							walletContainer.addView(mpesaLayout);
							mpesaText.setText(paymentModeConfig.getDisplayName());
						}
						else if(paymentModeConfig.getPaymentOption() == PaymentOption.CASH.getOrdinal()) {
							walletContainer.addView(cashLayout);
						} else if (paymentModeConfig.getPaymentOption() == PaymentOption.POS.getOrdinal()) {
							walletContainer.addView(posLayout);

						} else if (paymentModeConfig.getPaymentOption() == PaymentOption.CORPORATE.getOrdinal()) {
							walletContainer.addView(corporateLayout);
							// The corporates list sits directly under the corporate row and is
							// re-added on every rebuild, even when no adapter exists because the
							// config has no corporates.
							walletContainer.addView(corporatesRecycler);
							if (corporatesAdapter == null) {
								if(paymentModeConfig.getCorporates() != null) {
									corporatesAdapter = new CorporatesAdapter(paymentModeConfig.getCorporates(), corporatesRecycler,
											Fonts.regularFont(activity), new CorporatesAdapter.OnSelectedCallback() {
										@Override
										public void onCorporateSelected(Corporate corporate) {
											// If the pickup payment is not yet CORPORATE, the pick
											// is routed through onClick() to select it; if it
											// already is, the dialog only closes.
											if (Data.autoData.getPickupPaymentOption() != PaymentOption.CORPORATE.getOrdinal()) {
												PaymentOptionDialog.this.onClick(corporateLayout);
											} else {
												dismissDialog();
											}
										}
									});
								}
							}
							corporatesRecycler.setAdapter(corporatesAdapter);

						} else if(paymentModeConfig.getPaymentOption() == PaymentOption.RAZOR_PAY.getOrdinal() && selector.isRazorpayEnabled()) {
							walletContainer.addView(otherModesLayout);
							otherModesText.setText(paymentModeConfig.getDisplayName());
						} else if (paymentModeConfig.getPaymentOption() == PaymentOption.STRIPE_CARDS.getOrdinal()) {
							// The saved card list comes before the add-card row, so cards appear
							// above it; with no card data only the add-card row is shown.
							if (paymentModeConfig.getCardsData() != null) {
								walletContainer.addView(stripeCardsRecycler);
								stripeCardAdapter = new StripeCardAdapter(paymentModeConfig.getCardsData(),
										stripeCardsRecycler, Fonts.regularFont(activity), new StripeCardAdapter.OnSelectedCallback() {
									@Override
									public void onCardSelected(StripeCardData stripeCardData, int position) {
										// Acts only while the dialog is showing, so a tap arriving
										// after dismissal changes nothing. The card id is saved
										// before the selector and the callback are told, so both
										// can read it back from Prefs.
										if (dialog != null && dialog.isShowing()) {
											dialog.dismiss();
											Prefs.with(activity).save("selected_stripe_card", stripeCardData.getCardId());
											selector.onPaymentOptionSelected(PaymentOption.STRIPE_CARDS);
											callback.onPaymentModeUpdated();
										}

										Log.i("check", stripeCardData.getCardId());

									}
								}, activity);
								stripeCardsRecycler.setAdapter(stripeCardAdapter);
								stripeCardAdapter.updateSelection();
							}
							walletContainer.addView(stripeCardLayout);
							stripeCardIcon.setImageResource(R.drawable.ic_card_default);
							stripeCardText.setText(activity.getString(R.string.action_add_card_stripe));

						} else if (paymentModeConfig.getPaymentOption() == PaymentOption.ACCEPT_CARD.getOrdinal()) {
							walletContainer.addView(acceptCardLayout);
							if (paymentModeConfig.getCardsData() != null && paymentModeConfig.getCardsData().size() > 0) {
								// Only the first card in the list is shown on the row; with no
								// cards the row becomes an add-card prompt.
								WalletCore.setCardDetails(activity, paymentModeConfig.getCardsData().get(0), acceptCardText, acceptCardIcon);
							} else {
								acceptCardIcon.setImageResource(R.drawable.ic_card_default);
								acceptCardText.setText(activity.getString(R.string.action_add_card_accept_card));
							}
						} else if (paymentModeConfig.getPaymentOption() == PaymentOption.PAY_STACK_CARD.getOrdinal()) {
							if (paymentModeConfig.getCardsData() != null) {
								walletContainer.addView(payStackRecycler);
								payStackAdapter = new StripeCardAdapter(paymentModeConfig.getCardsData(),
										payStackRecycler, Fonts.regularFont(activity), new StripeCardAdapter.OnSelectedCallback() {
									@Override
									public void onCardSelected(StripeCardData stripeCardData, int position) {
										if (dialog != null && dialog.isShowing()) {
											dialog.dismiss();
											// Saved under the same preference key that Stripe
											// cards use, so the latest card chosen from either
											// list replaces the earlier one.
											Prefs.with(activity).save("selected_stripe_card", stripeCardData.getCardId());
											selector.onPaymentOptionSelected(PaymentOption.PAY_STACK_CARD);
											callback.onPaymentModeUpdated();
										}

										Log.i("check", stripeCardData.getCardId());

									}
								}, activity);
								payStackRecycler.setAdapter(payStackAdapter);
								payStackAdapter.updateSelection();
							}
							walletContainer.addView(payStackLayout);
							payStackIcon.setImageResource(R.drawable.ic_card_default);
							payStackText.setText(activity.getString(R.string.action_add_card_stripe));

						}

						// Once the requested mode has been added the scan stops, since no later
						// entry can match it.
						if (onlyPaymentOption == paymentModeConfig.getPaymentOption())
							return;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Safe to call before show(); with no dialog it does nothing, otherwise dismissal also
	 * triggers onDialogDismissed.
	 */
	public void dismissDialog(){
    	if(dialog != null) {
    		dialog.dismiss();
		}
	}

	/**
	 * onPaymentModeUpdated follows a new selection made in the dialog; onDialogDismissed follows
	 * any dismissal, including those made after a selection.
	 */
	public interface Callback {
    	void onPaymentModeUpdated();
    	void onDialogDismissed();
	}
}
