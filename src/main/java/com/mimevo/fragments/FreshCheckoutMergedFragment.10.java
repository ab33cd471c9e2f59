package com.mimevo.fragments;
import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import com.jugnoo.pay.models.MessageRequest;
import com.jugnoo.pay.models.SendMoneyCallbackResponse;
import com.mimevo.adapters.CheckoutChargesAdapter;
import com.mimevo.adapters.DeliverySlotsAdapter;
import com.mimevo.adapters.FreshCartItemsAdapter;
import com.mimevo.adapters.MenusCartItemsAdapter;
import com.mimevo.analytics.GAAction;
import com.mimevo.analytics.GAUtils;
import com.mimevo.commoncalls.ApiCancelOrder;
import com.mimevo.dialogs.CheckoutRequestPaymentDialog;
import com.mimevo.enums.IciciPaymentOrderStatus;
import com.mimevo.home.FreshActivity;
import com.mimevo.home.OrderCheckoutFailureDialog;
import com.mimevo.retrofit.model.PlaceOrderResponse;
import com.mimevo.retrofit.model.SubItem;
import com.mimevo.retrofit.model.UserCheckoutResponse;
import com.mimevo.retrofit.model.menus.Charges;
import com.mimevo.retrofit.model.menus.Item;
import com.mimevo.retrofit.model.menus.ItemSelected;
import com.mimevo.retrofit.model.menus.Tax;
import com.mimevo.utils.Utils;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.MyApplication;
import product.clicklabs.jugnoo.config.Config;
import product.clicklabs.jugnoo.datastructure.ApiResponseFlags;
import product.clicklabs.jugnoo.datastructure.CouponInfo;
import product.clicklabs.jugnoo.datastructure.DialogErrorType;
import product.clicklabs.jugnoo.datastructure.ProductType;
import product.clicklabs.jugnoo.datastructure.PromoCoupon;
import product.clicklabs.jugnoo.datastructure.SubscriptionData;
import product.clicklabs.jugnoo.home.HomeUtil;
import product.clicklabs.jugnoo.home.dialogs.PromoCouponDialog;
import product.clicklabs.jugnoo.retrofit.RestClient;
import product.clicklabs.jugnoo.utils.DialogPopup;
import product.clicklabs.jugnoo.utils.NonScrollListView;
import product.clicklabs.jugnoo.utils.Prefs;

import production.green.rider.R;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class FreshCheckoutMergedFragment extends Fragment implements GAAction,
		DeliverySlotsAdapter.Callback, FreshCartItemsAdapter.Callback, PromoCouponDialog.Callback,
		MenusCartItemsAdapter.Callback {

	private FreshActivity activity;
	private ImageView arrowImage;
	private RelativeLayout jugnooPayLayout;
	private int cartItemCount;
	private CheckoutRequestPaymentDialog checkoutPaymentDialog;
	private ImageView addStripeCardIcon;
	private ApiCancelOrder apiCancelOrder;
	private boolean isCheckoutPolling;
	private IciciPaymentOrderStatus iciciOrderStatus;
	private TextView titleText;
	private RelativeLayout cartTopLayout;
	private Tax taxInfo;
	private NonScrollListView chargesListView;
	private Tax totalTax;
	private CheckoutChargesAdapter chargesAdapter;
	private TextView cartItemsText;
	private ImageView checkoutIcon;
	private LinearLayout bottomLayout;
	private TextView chargesText;
	private boolean isEditingCart;
	private NonScrollListView cartListView;
	private String couponCode;
	private RecyclerView cartRecycler;
	private ArrayList<PromoCoupon> promoCoupons = new ArrayList<>();
	private double orderAmount = 0d;
	private PromoCoupon defaultCoupon = new CouponInfo(-1, "");
	private SubscriptionData.Subscription subscription = null;
	private ArrayList<Item> cartItems = new ArrayList<>();
	private boolean isPlacingOrder = false;

	// Payment polling
	private long pollIntervalMs = 30000;
	private long iciciPollTimeoutMs = 4 * 60000;
	/**
	 * This reposts itself after every fetch until removeCallbacks stops it, either on a terminal
	 * status or when the dialog timer ends.
	 */
	private Runnable pollingRunnable = new Runnable() {
		@Override
		public void run() {
			fetchIciciPaymentStatus();
			activity.getHandler().postDelayed(this, pollIntervalMs);
		}
	};


	@Override
	public boolean selectPromoCoupon(int pos) {
		final PromoCoupon promoCoupon;
		if (promoCoupons != null && pos > -1 && pos < promoCoupons.size()) {
			promoCoupon = promoCoupons.get(pos);
		} else {
			// An out-of-range position or a null list selects the fallback coupon right away,
			// before its validity is checked.
			promoCoupon = defaultCoupon;
			activity.setSelectedPromoCoupon(promoCoupon);
		}

		boolean promoApplied = false;

		// An invalid coupon only shows a message. The bill is not refreshed and false is returned.
		if(promoCoupon.getIsValid() == 0){
			String warningMessage = activity.getString(R.string.please_check_tnc);
			if(!TextUtils.isEmpty(promoCoupon.getInvalidMessage())){
				warningMessage = promoCoupon.getInvalidMessage();
			}
			DialogPopup.alertPopup(activity, "", warningMessage);
		} else {
			// A valid coupon that does not apply to the current payment option leaves the
			// selection unchanged. The bill is still refreshed, and false is returned.
			if (MyApplication.getInstance().getWalletCore().isCouponApplicable(activity, activity.getPaymentOption().getOrdinal(), promoCoupon)) {
				activity.setSelectedPromoCoupon(promoCoupon);
				promoApplied = true;
			}
			updateWalletDiscount();
			refreshBill();

			if (activity.getSelectedOffer() != null) {
				GAUtils.trackEvent(activity.getGaCategory(), "Checkout Offer Modified ", activity.getSelectedOffer().getOfferName());
			}

		}

		return promoApplied;
	}

	@Override
	public void onCouponSubmitted(String couponCode) {
		fetchCheckoutDetails(subscription, false, couponCode);
	}

	/**
	 * Updates the tax values and the cart item count
	 * @param cartValues total amount and number of items in the cart
	 */
	private void updateCartTotals(Pair<Double, Integer> cartValues) {
		taxInfo.setValue(getPayableAmount(true));
		cartItemCount = cartValues.second;
		cartItemsText.setText(activity.getString(R.string.cart_items_format, String.valueOf(cartValues.second)));
		totalTax.setValue(cartValues.first);
		if (chargesAdapter != null) {
			chargesAdapter.notifyDataSetChanged();
		}
	}

	public void submitOrderMessage(final MessageRequest request) {
		try {

			if (MyApplication.getInstance().isOnline()) {
				DialogPopup.showLoadingDialog(activity, "");

				HashMap<String, String> params = new HashMap<>();
				// This requires a stored place-order response that has a payment. Without one, the
				// exception is only logged by the outer catch.
				params.put("order_id", String.valueOf(activity.getPlaceOrderResponse().getOrderId()));
				params.put("pay_order_id", String.valueOf(activity.getPlaceOrderResponse().getPayment().getOrderId()));
				params.put("access_token", Data.userData.accessToken);
				params.put("client_id", Prefs.with(activity).getString("last_opened_client_id", Config.getDefaultClientId()));

				if (request != null) {
					params.put("message", request.toString());
				}

				Callback<SendMoneyCallbackResponse> callback = new Callback<SendMoneyCallbackResponse>() {
					@Override
					public void success(SendMoneyCallbackResponse sendMoneyCallbackResponse, Response response) {
						DialogPopup.dismissLoadingDialog();
						try {
							int flag = sendMoneyCallbackResponse.getFlag();

							if (flag == ApiResponseFlags.ACTION_COMPLETE.getOrdinal()) {
								// ACTION_FAILED retries by placing the whole order again. Any
								// other flag retries by resending the same message.
								onOrderPlaced(activity.getPlaceOrderResponse());
							} else if (flag == ApiResponseFlags.ACTION_FAILED.getOrdinal()) {
								new OrderCheckoutFailureDialog(getActivity(), new OrderCheckoutFailureDialog.Callback() {
									@Override
									public void onCancelClicked() {

									}

									@Override
									public void onRetryClicked() {
										placeOrder();
									}
								}).show(sendMoneyCallbackResponse.getMessage());
							} else {
								showErrorWithRetry(DialogErrorType.SERVER_ERROR, request);
							}
						} catch (Exception exception) {
							exception.printStackTrace();
							showErrorWithRetry(DialogErrorType.SERVER_ERROR, request);
						}
					}

					@Override
					public void failure(RetrofitError error) {
						DialogPopup.dismissLoadingDialog();
						showErrorWithRetry(DialogErrorType.CONNECTION_LOST, request);
					}
				};

				new HomeUtil().putDefaultParams(params);

				// Menus and delivery carts report to the menus service. All other carts report to
				// the fresh service.
				if (isMenuOrDeliveryCart()) {
					RestClient.getMenusApiService().sendPaymentCallback(params, callback);
				} else {
					RestClient.getFreshApiService().sendPaymentCallback(params, callback);
				}
			} else {
				showErrorWithRetry(DialogErrorType.NO_NET, request);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Shows an error dialog that lets the user resend the message
	 *
	 * @param errType The kind of error to show
	 * @param request The message to send again on retry
	 */
	private void showErrorWithRetry(DialogErrorType errType, final MessageRequest request) {
		DialogPopup.showErrorDialog(activity, errType, new product.clicklabs.jugnoo.utils.Utils.AlertCallBackWithButtonsInterface() {
			@Override
			public void positiveClick(View v) {
				// Retry resends the same message, and the negative button does nothing.
				submitOrderMessage(request);
			}
			@Override
			public void negativeClick(View v) { }
		});
	}

	public void setPlacingOrder(boolean b){
		isPlacingOrder = b;
	}

	private Double computeChargeAmount(Charges chargeObject, List<Charges> allChargesList) {
		// A charge is computed recursively from its dependent charges. Example with orderAmount
		// 200, afterDiscount 0 and dependents totalling 20: a 5 percent subtotal charge gives (200
		// + 20) * 0.05 = 11, and a fixed value of 30 gives 30 + 20 = 50.
		double totalCharge = orderAmount - (chargeObject.getAfterDiscount() == 1 ? getTotalPayable() : 0);

		double currentChildChargeTotal = 0; // total of the dependent charges
		// The dependent ids must not form a cycle. Nothing guards the recursion, and a
		// StackOverflowError is not caught by the Exception handler.
		for(Integer childIdInt : chargeObject.getDependentChargeIds()){
			try{
				// Dependent ids are looked up through indexOf, so an id not in the list gives
				// get(-1), which throws and skips that dependent. A dependent whose value does not
				// parse as a number is also skipped here, because its exception is caught.
				Charges individualChildCharge = allChargesList.get(allChargesList.indexOf(new Charges(childIdInt)));
				currentChildChargeTotal += computeChargeAmount(individualChildCharge, allChargesList);
			} catch (Exception ex){
				continue;
			}
		}

		if(chargeObject.getType() == Charges.ChargeType.SUBTOTAL_LEVEL.getOrdinal()){
			if(chargeObject.getIsPercentage() == 1){
				totalCharge += currentChildChargeTotal; // add nested charges
				totalCharge *= (Double.parseDouble(chargeObject.getValue()) / 100.0f); // parent charge applied by percentage
				return totalCharge;

			} else {
				return Double.parseDouble(chargeObject.getValue()) + currentChildChargeTotal;
			}
		} else if (chargeObject.getType() == Charges.ChargeType.ITEM_LEVEL.getOrdinal()) {
			double computatedCharge = 0;
			for (Item chargedItem : cartItems) {
				// match by charge to tax to apply
				Tax appliedTax = null;

				// the full list of taxes applied to item
				for (Tax taxToMatch : chargedItem.getTaxes()) {
					// For item-level charges, the value holds a tax key. It is matched
					// case-insensitively, and only the first matching tax on each item counts.
					if (taxToMatch.getKey().equalsIgnoreCase(chargeObject.getValue())) {
						appliedTax = taxToMatch;
						break;
					}
				}

				if (appliedTax != null) {
					if (chargeObject.getIsPercentage() == 1) {
						// With a percentage charge, an item priced 150 with a matching tax of 5
						// adds 7.5. Otherwise the tax value is multiplied by the item quantity.
						computatedCharge += (chargedItem.getTotalPrice() * (appliedTax.getValue() / 100));
					} else {
						computatedCharge += (chargedItem.getTotalQuantity() * appliedTax.getValue());
					}
				}
			}
			if(chargeObject.getIsPercentage() == 1) {
				// Item-level charges scale their dependents by getPercentage(), not by the value
				// string.
				currentChildChargeTotal *= (chargeObject.getPercentage() / 100.0f);
			}
			computatedCharge += currentChildChargeTotal;
			return computatedCharge;
		}

		// Charge types other than subtotal-level and item-level add nothing.
		return 0d;
	}

	private void showPaymentRequestDialog(String title, long timeOutMs, ArrayList<String> tagList, Long startTimestamp) {
		if (checkoutPaymentDialog == null) {
			checkoutPaymentDialog = CheckoutRequestPaymentDialog.init(activity);
		}

		checkoutPaymentDialog.setData(title, startTimestamp, timeOutMs, tagList, new CheckoutRequestPaymentDialog.CheckoutRequestPaymentListener() {
			@Override
			public void onCancelOrder(final String pickedReason) {
				if (activity.getPlaceOrderResponse() != null) {
					// The cancel helper is created once and reused. On success it goes through the
					// CANCELLED path, which stops polling and clears the pending order.
					if (apiCancelOrder == null) {
						apiCancelOrder = new ApiCancelOrder(getActivity(), new ApiCancelOrder.Callback() {
							@Override
							public void onSuccess(String msg) {
								handlePaymentStatus(IciciPaymentOrderStatus.CANCELLED, msg);
							}

							@Override
							public void onFailure() {

							}

							@Override
							public void onRetry(View v) {

							}

							@Override
							public void onNoRetry(View v) {

							}
						});
					}
					apiCancelOrder.cancelOrder(activity.getPlaceOrderResponse().getOrderId(),
							Prefs.with(activity).getString("last_opened_client_id", Config.getDefaultClientId()),
							-1, (isMenuOrDeliveryCart() ? ProductType.MENUS : ProductType.FRESH).getOrdinal(), pickedReason, "");
				}
			}

			@Override
			public void onTimerComplete() {
				// Periodic polling stops first, and then one final status check runs.
				isCheckoutPolling = false;
				activity.getHandler().removeCallbacks(pollingRunnable);
				fetchIciciPaymentStatus();
			}

			@Override
			public void onCheckStatus() {
				fetchIciciPaymentStatus();
			}
		}, couponCode);
		checkoutPaymentDialog.showDialog();
	}

	private void startUpiPayment(PlaceOrderResponse.IciciUpi upiPaymentInfo, String dialogTitle) {
		// Resetting the last status makes sure the first status reported for this payment is
		// handled.
		iciciOrderStatus = null;
		isCheckoutPolling = true;
		// The server's timeout and polling interval replace the 4 minute and 30 second defaults.
		iciciPollTimeoutMs = upiPaymentInfo.getTimeoutMillis();
		pollIntervalMs = upiPaymentInfo.getPollingInterval();

		// An existing start time is kept, so the countdown continues from the original start
		// instead of restarting.
		upiPaymentInfo.setStartTime(upiPaymentInfo.getStartTime() == null ? System.currentTimeMillis() : upiPaymentInfo.getStartTime());


		if (activity.getPlaceOrderResponse() != null) {
			activity.getPlaceOrderResponse().setDeliveryAddress(activity.getDeliveryAddress());
			String primaryMerchantName = "";
			if(isMenuOrDeliveryCart() && activity.getVendor()!= null){
				primaryMerchantName = activity.getVendor().getName();
			}

			activity.getPlaceOrderResponse().setVendorName(primaryMerchantName);
		}

		// The order is saved after the delivery address and vendor name are set, so the saved copy
		// includes them.
		Data.savePendingUpiOrder(activity.getPlaceOrderResponse(), activity.getAppType());
		showPaymentRequestDialog(dialogTitle, iciciPollTimeoutMs, upiPaymentInfo.getCancellationReasons(), upiPaymentInfo.getStartTime() == null ? System.currentTimeMillis() : upiPaymentInfo.getStartTime());
		// The first poll runs one interval after the dialog opens, not at once.
		activity.getHandler().postDelayed(pollingRunnable, pollIntervalMs);
	}

	private void handlePaymentStatus(IciciPaymentOrderStatus status, String statusMessage) {
		// Only a change of status is acted on, so repeated polls that return the same status do
		// not dismiss the dialog or place the order twice.
		if (iciciOrderStatus == null || status != iciciOrderStatus) {
			switch (status) {
				case FAILURE:
				case EXPIRED:
				case CANCELLED:

					isCheckoutPolling = false;
					activity.getHandler().removeCallbacks(pollingRunnable);

					if (checkoutPaymentDialog != null && checkoutPaymentDialog.isShowing()) {
						checkoutPaymentDialog.dismiss();
					}

					Toast.makeText(activity, statusMessage, Toast.LENGTH_SHORT).show();
					Data.clearPendingUpiOrder(activity.getAppType());
					break;

				case SUCCESSFUL:
				case PROCESSED:
				case COMPLETED:
					isCheckoutPolling = false;
					activity.getHandler().removeCallbacks(pollingRunnable);

					if (checkoutPaymentDialog != null && checkoutPaymentDialog.isShowing()) {
						checkoutPaymentDialog.dismiss();
					}


					onOrderPlaced(activity.getPlaceOrderResponse());
					// The pending UPI order is cleared only after onOrderPlaced has run with the
					// stored response.
					Data.clearPendingUpiOrder(activity.getAppType());
					break;
				default:
			}
		}
		// The status is recorded even when it is not terminal, so a later change away from it is
		// still handled.
		iciciOrderStatus = status;
	}

	public static void sendOrderViaChat(Context context, ArrayList<Item> list, ArrayList<SubItem> subList,
										FreshActivity activity, Double orderAmount, String latestCurrencySymbol, String latestCurrencyIsoCode) {
		// The current app type is saved before the switch to the chat client.
		activity.lastAppType = activity.getAppType();
		StringBuilder builder = new StringBuilder();
		if (activity.isMenusOrDeliveryOpen()) {
			int count = 0;
			for (Item item : list) {
				for (ItemSelected selected : item.getItemSelectedList()) {
					// Every selected variant with a positive quantity becomes its own entry, such
					// as "2 X Name" with the category on the next line. Entries are separated by a
					// blank line.
					if (selected.getQuantity() > 0) {
						builder.append(selected.getQuantity());
						builder.append(" X ");
						builder.append(item.getItemName() + "\n(" + item.getCategoryName() + ")");
						// This applies the selection to the item itself, so the item keeps the
						// last selection listed.
						item.applyItemSelected(selected);

						if (!TextUtils.isEmpty(selected.getCustomizeText())) {
							builder.append("\n");
							builder.append(selected.getCustomizeText());
						}
						if (!TextUtils.isEmpty(selected.getSpecialInstructions())) {
							builder.append("\n");
							builder.append(context.getString(R.string.special_instructions));
							builder.append(": ");
							builder.append("\n");
							builder.append(selected.getSpecialInstructions());
						}
						builder.append("\n");
						builder.append("\n");
						count++;
					}
				}
			}
			if (count > 0) {
				// This removes one of the two trailing newlines, and the trim below removes
				// whatever remains.
				builder.setLength(builder.length() - 1);
			}
		} else {
			// Fresh carts list every sub item as given, without filtering on quantity.
			for (SubItem subItem : subList) {
				builder.append(subItem.getSubItemQuantitySelected());
				builder.append(" X ");
				builder.append(subItem.getSubItemName());
				builder.append("\n");
			}
		}

		builder.append("\n");
		builder.append(context.getString(R.string.approx_order_amount));
		builder.append(": ");
		builder.append(Utils.formatCurrencyAmount(orderAmount, latestCurrencySymbol, latestCurrencyIsoCode));
		String result = null;
		if (builder.length() > 0) {
			result = builder.toString().trim();
		}
		// getVendor() must be non-null here, because its fields are read without a check.
		activity.setOrderViaChatData(new FreshActivity.OrderViaChatData(activity.getVendor().getPhoneNo(),
				activity.getVendor().getImage(), activity.getVendor().getName(),
				result, activity.getVendor().getRestaurantId()));
		activity.switchClient(Config.getChatClientId());
	}

	private void clearState() {

	}

	private void handleCheckoutResponse(UserCheckoutResponse userCheckoutResponse) {

	}
}
