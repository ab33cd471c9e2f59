package com.mimevo.fragments;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import com.google.gson.Gson;
import com.mimevo.adapters.CheckoutChargesAdapter;
import com.mimevo.adapters.DeliverySlotsAdapter;
import com.mimevo.adapters.FreshCartItemsAdapter;
import com.mimevo.adapters.MenusCartItemsAdapter;
import com.mimevo.analytics.GAAction;
import com.mimevo.analytics.GAUtils;
import com.mimevo.home.FreshActivity;
import com.mimevo.home.OrderCompletDialog;
import com.mimevo.retrofit.model.DeliverySlot;
import com.mimevo.retrofit.model.Slot;
import com.mimevo.retrofit.model.SubItem;
import com.mimevo.retrofit.model.UserCheckoutResponse;
import com.mimevo.retrofit.model.menus.Item;
import com.mimevo.retrofit.model.menus.MenusResponse;
import com.mimevo.retrofit.model.menus.Tax;
import com.mimevo.utils.Utils;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import org.json.JSONObject;

import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.JSONParser;
import product.clicklabs.jugnoo.MyApplication;
import product.clicklabs.jugnoo.SplashNewActivity;
import product.clicklabs.jugnoo.config.Config;
import product.clicklabs.jugnoo.datastructure.ApiResponseFlags;
import product.clicklabs.jugnoo.datastructure.DialogErrorType;
import product.clicklabs.jugnoo.datastructure.PromoCoupon;
import product.clicklabs.jugnoo.datastructure.SubscriptionData;
import product.clicklabs.jugnoo.home.HomeUtil;
import product.clicklabs.jugnoo.home.dialogs.PromoCouponDialog;
import product.clicklabs.jugnoo.retrofit.RestClient;
import product.clicklabs.jugnoo.utils.DialogPopup;
import product.clicklabs.jugnoo.utils.Log;
import product.clicklabs.jugnoo.utils.NonScrollListView;

import production.green.rider.R;
import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

public class FreshCheckoutMergedFragment extends Fragment implements GAAction, DeliverySlotsAdapter.Callback, FreshCartItemsAdapter.Callback,
		PromoCouponDialog.Callback, MenusCartItemsAdapter.Callback {

	private final String logTag = FreshCheckoutMergedFragment.class.getSimpleName();
	private FreshActivity activity ;


	private RelativeLayout rootLayout;
	private TextView titleText;
	private ArrayList<PromoCoupon> promoCoupons = new ArrayList<>();
	private double orderAmount = 0.0;
	private boolean cartChanged = false;
	public ArrayList<SubItem> subItems;
	/**
	 * -1 means no delivery slot selected.
	 */
	private int selectedSlotIndex = -1;


	private TextView chooseVehicleView;
	private LinearLayout deliveryVehiclesLayout;
	private RecyclerView deliverySlotsRecycler, vehiclesRecyclerView, itemsRecyclerView;
	private TextView deliveryNoteText;
	private RelativeLayout cartTopLayout;
	private LinearLayout cartSummaryLayout;
	private RelativeLayout deliveryAddressLayout;
	private NonScrollListView cartListView;
	private LinearLayout addressContainer;
	private TextView addressText;
	private ImageView checkoutIcon, cartArrowIcon;
	private LinearLayout bottomLayout;
	private TextView cartCountText;
	private TextView deliveryText;
	private TextView cartItemsText;
	private NonScrollListView chargesListView;
	private CheckoutChargesAdapter chargesAdapter;
	private LinearLayout llPromoEntry;
	private TextView becomeStarView;
	private CardView becomeStarCard;
	private RelativeLayout paymentLayout;
	private ImageView cashImg, paytmImg, mobikwikImg, freeChargeImg, walletImg, iciciImg, stripeImg;
	private TextView paytmBalance, cashAmountText;

	private ImageView cardIcon;
	private boolean vehiclesShown;
	private OrderCompletDialog orderCompleteDialog;

	private int cartType;
	private int selectedVehicleIndex2;
	private List<UserCheckoutResponse.VehiclesList> vehiclesList;
	private EditText deliveryInstructionsEdit;
	private double cartTotal = 0.0;
	private String couponCode1 = "", couponCode2 = "";
	/**
	 * -1 means no vehicle selected. The id actually sent is selectedVehicleIndex2.
	 */
	private int selectedVehicleIndex = -1;
	private FreshCartItemsAdapter cartItemsAdapter;
	private MenusCartItemsAdapter menusCartAdapter;
	private ArrayList<Tax> taxes;
	private SubscriptionData.Subscription subscription = null;
	private ArrayList<Item> cartItems = new ArrayList<>();
	/**
	 * "#" prints whole numbers with half-even rounding: 12.6 becomes "13" and 12.5 becomes "12".
	 */
	private DecimalFormat amountFormat = new DecimalFormat("#");
	private boolean useDeliveryLatLng = false;




	/**
	 * Fetching checkout details and parsing the response
	 */
	public void fetchCheckoutDetails(final SubscriptionData.Subscription subscription, final boolean showLoader, final String referralCode) {
		try {
			if (MyApplication.getInstance().isOnline()) {
				// Tracks whether this call opened the loading dialog, so only the call that opened
				// it dismisses it. The showLoader argument does not control this dialog; it only
				// decides the edge-day alert and the price mismatch dialog below.
				boolean showLoaderTemp = false;
				if (!DialogPopup.isLoadingShown()) {
					DialogPopup.showLoadingDialog((Context) activity, activity.getResources().getString(R.string.loading));
					showLoaderTemp = true;
				}

				final boolean finalShowLoader = showLoaderTemp;
				HashMap<String, String> params = new HashMap<>();
				params.put("access_token", Data.userData.accessToken);

				// latitude and longitude come from the delivery or the selected location.
				// current_latitude and current_longitude are always the device position.
				if (useDeliveryLatLng){
					params.put("latitude", String.valueOf(activity.getDeliveryLatLng().latitude));
					params.put("longitude", String.valueOf(activity.getDeliveryLatLng().longitude));
				} else {
					params.put("latitude", String.valueOf(activity.getSelectedLatLng().latitude));
					params.put("longitude", String.valueOf(activity.getSelectedLatLng().longitude));
				}

				params.put("current_latitude", String.valueOf(Data.latitude));
				params.put("current_longitude", String.valueOf(Data.longitude));

				String referralCodeTemp = referralCode;

				// The referral code falls back to the applied coupon only when the caller passed
				// null and that coupon is a referral coupon.
				if(referralCodeTemp == null){
					if(getAppliedCoupon()!=null) {
						if (getAppliedCoupon().isReferralCoupon()) {
							referralCodeTemp = getAppliedCoupon().getCouponCode();
						}
					}
				}

				if (referralCodeTemp != null) {
					params.put("refferal_code", referralCodeTemp);
				}

				// vehicle_type is sent only when vehicles exist, a vehicle is selected (index not
				// -1) and the id is not 2217.
				int selectedSlotId = selectedVehicleIndex2;
				if (vehiclesList != null && !vehiclesList.isEmpty() && selectedVehicleIndex!=-1 && selectedSlotId!=2217) {
					params.put("vehicle_type", "" + selectedSlotId);
				}

				// Menu and delivery carts send category JSON; other carts send sub-item JSON. The
				// same test picks the API service at the end.
				if(isMenuOrDeliveryCart()) {
					params.put("cart", buildCategoriesJson());
				} else {
					params.put("cart", buildSubItemsJson());
				}

				params.put("order_amount", Utils.getDecimalFormat().format(getPayableAmount(false)));
				if (cartType == 2) {
					params.put("store_id", "2");
					params.put("group_id", "" + activity.getProductsResponse().getCategories().get(0).getGroupId());
				} else if(isMenuOrDeliveryCart()){
					params.put("restaurant_id", String.valueOf(activity.getVendor().getRestaurantId()));
					Gson gson = new Gson();
					params.put("restaurant_data", gson.toJson(activity.getVendor(), MenusResponse.Vendor.class));
				}

				params.put("integrated", "1");
				params.put("client_id", Config.getClientId(activity));
				// -1 means no slot has been picked, and then the key is left out.
				if(this.selectedSlotIndex != -1) {
					params.put("user_selected_slot", String.valueOf(this.selectedSlotIndex));
				}

				if(subscription != null){
					JSONObject subscriptionInfo = new JSONObject();
					subscriptionInfo.put("subscription_id", this.subscription.getId());
					params.put("subscription_info", subscriptionInfo.toString());
				}

				if (cartType == 1) {
					params.put("vendor_id", String.valueOf(activity.getVendorId()));
				}

				Log.i(logTag, "getAllProducts params=" + params.toString());

				final String finalReferralCode = referralCodeTemp;
				final Callback<UserCheckoutResponse> callback = new Callback<UserCheckoutResponse>() {
					@Override
					public void success(UserCheckoutResponse userCheckoutResponse, Response response) {
						// The raw body is parsed again to read flag and error fields that the
						// typed response does not expose.
						String responseStr = new String(((TypedByteArray) response.getBody()).getBytes());
						try {
							JSONObject jsonObject = new JSONObject(responseStr);
							String message = JSONParser.getServerMessage(jsonObject);
							if (!SplashNewActivity.isApiErrorHandled(activity, jsonObject)) {
								int flag = jsonObject.getInt("flag");
								if (ApiResponseFlags.ACTION_COMPLETE.getOrdinal() == flag) {

									FreshCheckoutMergedFragment.this.couponCode1 = userCheckoutResponse.getDeliveryText();
									FreshCheckoutMergedFragment.this.couponCode2 = userCheckoutResponse.getHandlingCharges();
									setupCartAdapter(userCheckoutResponse);
									setupChargesAdapter(userCheckoutResponse.getDeliveryText(), userCheckoutResponse.getHandlingCharges());
									// The response is applied here unless this is cart type 1, it
									// carries a city id and isCityChanged returns true. In that
									// case nothing below runs now: continuing re-fetches checkout,
									// and leaving pops the back stack.
									if (cartType != 1 || userCheckoutResponse.getCityId() == null ||
											!activity.isCityChanged(userCheckoutResponse.getCityId(), new FreshActivity.CityChangeCallback() {
												@Override
												public void continueCheckout() {
													refreshCheckout(FreshCheckoutMergedFragment.this.subscription, false);

												}

												@Override
												public void leaveCheckout() {
													activity.refreshOnCityChange = true;
													if (activity.getFreshFragment() != null) {
														// Flag 1 pops inclusively, so the named
														// FreshFragment entry is removed along with
														// everything above it.
														activity.getSupportFragmentManager().popBackStack(FreshFragment.class.getName(), 1);
													} else {
														activity.getSupportFragmentManager().popBackStack(FreshCheckoutMergedFragment.class.getName(), 1);
													}
												}
											})) {


										activity.setUserCheckoutResponse(userCheckoutResponse);
										if(activity.getUserCheckoutResponse() != null && activity.getUserCheckoutResponse().getSubscriptionInfo() != null
												&& activity.getUserCheckoutResponse().getSubscriptionInfo().getSubscription()==null){
											Utils.showToast((Context) activity, activity.getString(R.string.star_could_not_be_added, getString(com.razorpay.R.string.app_name)));
										}

										showBecomeStarSection();



										if(isMenuOrDeliveryCart()){
											updateCartAdapters(userCheckoutResponse);
											if(userCheckoutResponse.getCartInfo()!=null){
												activity.getCartManager().updateCartInfo(userCheckoutResponse.getCartInfo());
											}
										} else {
											syncCartItems(userCheckoutResponse);
										}



										activity.buttonPlaceOrder.setText(getActivity().getResources().getString(R.string.place_order));
										Log.d(logTag, userCheckoutResponse.getDeliveryData().getSummary() + "");

										handleDeliveryCharges(userCheckoutResponse);

										setVehicleList(userCheckoutResponse.getVehiclesList());
										updateDeliverySlots();
										updateAddressView();
										setMinOrderLabelVisible(userCheckoutResponse.getShowMinOrder() == 1);
										if(isMenuOrDeliveryCart() && userCheckoutResponse.getStoreAddress() != null
												&& !TextUtils.isEmpty(userCheckoutResponse.getStoreAddress().getAddress())){
											updateAddressLabel(userCheckoutResponse.getStoreAddress().getAddress());
										}



										// Coupons go into the shared data object for this cart
										// type. The list is created if null, cleared, then filled
										// with promotions first and coupons after. This keeps the
										// order that the promo list and scroll index rely on.
										if (FreshCheckoutMergedFragment.this.cartType == 2) {
											if(Data.getAllProductsData().getPromoCoupons() == null) {
												Data.getAllProductsData().setPromoCoupons(new ArrayList<PromoCoupon>());
											}
											Data.getAllProductsData().getPromoCoupons().clear();
											if(userCheckoutResponse.getPromotions() != null) {
												Data.getAllProductsData().getPromoCoupons().addAll(userCheckoutResponse.getPromotions());
											}
											if(userCheckoutResponse.getCoupons() != null){
												Data.getAllProductsData().getPromoCoupons().addAll(userCheckoutResponse.getCoupons());
											}


											boolean edgeDayPickup = false;
											if(userCheckoutResponse.getPickupInfo() != null && userCheckoutResponse.getPickupInfo().isEdgeDay()){
												edgeDayPickup = true;
											}

											// The alert appears only when the edge-day pickup
											// state differs from the activity's and showLoader is
											// false. Either way the new state is stored and the
											// cart is marked for refresh.
											if(edgeDayPickup != activity.isEdgeDayPickup()) {
												if(!showLoader) {
													DialogPopup.alertPopup(activity, "", userCheckoutResponse.getEdgeDayMessage(edgeDayPickup));
												}
												activity.setEdgeDayPickup(edgeDayPickup);
												activity.setRefreshCart(true);
											}

											// The price mismatch dialog appears only when the
											// caller passed showLoader true.
											if(showLoader){
												showPriceMismatchDialog();
											}
										} else if (FreshCheckoutMergedFragment.this.cartType == 3) {
											if(Data.getDeliveryCustomerData().getPromoCoupons() == null) {
												Data.getDeliveryCustomerData().setPromoCoupons(new ArrayList<PromoCoupon>());
											}
											Data.getDeliveryCustomerData().getPromoCoupons().clear();
											if(userCheckoutResponse.getPromotions() != null) {
												Data.getDeliveryCustomerData().getPromoCoupons().addAll(userCheckoutResponse.getPromotions());
											}
											if(userCheckoutResponse.getCoupons() != null){
												Data.getDeliveryCustomerData().getPromoCoupons().addAll(userCheckoutResponse.getCoupons());
											}

										} else if (isPaymentModeFour()) {
											if(Data.getPaymentModeFourData().getPromoCoupons() == null) {
												Data.getPaymentModeFourData().setPromoCoupons(new ArrayList<PromoCoupon>());
											}
											Data.getPaymentModeFourData().getPromoCoupons().clear();
											if(userCheckoutResponse.getPromotions() != null) {
												Data.getPaymentModeFourData().getPromoCoupons().addAll(userCheckoutResponse.getPromotions());
											}
											if(userCheckoutResponse.getCoupons() != null){
												Data.getPaymentModeFourData().getPromoCoupons().addAll(userCheckoutResponse.getCoupons());
											}

										} else if (FreshCheckoutMergedFragment.this.cartType == 8) {
											if(Data.getGroceryData().getPromoCoupons() == null) {
												Data.getGroceryData().setPromoCoupons(new ArrayList<PromoCoupon>());
											}
											Data.getGroceryData().getPromoCoupons().clear();
											if(userCheckoutResponse.getPromotions() != null) {
												Data.getGroceryData().getPromoCoupons().addAll(userCheckoutResponse.getPromotions());
											}
											if(userCheckoutResponse.getCoupons() != null){
												Data.getGroceryData().getPromoCoupons().addAll(userCheckoutResponse.getCoupons());
											}

										} else {
											if(Data.getMealsData().getPromoCoupons() == null) {
												Data.getMealsData().setPromoCoupons(new ArrayList<PromoCoupon>());
											}
											Data.getMealsData().getPromoCoupons().clear();
											if(userCheckoutResponse.getPromotions() != null) {
												Data.getMealsData().getPromoCoupons().addAll(userCheckoutResponse.getPromotions());
											}
											if(userCheckoutResponse.getCoupons() != null){
												Data.getMealsData().getPromoCoupons().addAll(userCheckoutResponse.getCoupons());
											}

										}

										loadPromoCoupons();
										refreshMinOrderState();
										updatePaymentUi();
										updateSelectedPaymentMode();


										try {
											if (cartChanged) {
												// indexOf gives -1 when the selected coupon is no
												// longer offered; the try keeps a bad index from
												// breaking the rest of the response handling.
												scrollToPromoCoupon(promoCoupons.indexOf(activity.getSelectedPromoCoupon()));
											}
										} catch (Exception e) {
											e.printStackTrace();
										}

										// Reset only after a fully applied response, so a failed
										// or city-diverted fetch keeps the pending cart change.
										cartChanged = false;
									}

									// Runs whether or not the city-change branch was taken. It has
									// no visible effect once chargesAdapter exists, because
									// setupChargesAdapter only builds it once.
									if (Data.getCheckoutCharges(activity.getAppType()) != null) {
										activity.setCheckoutCharges(Data.getCheckoutCharges(activity.getAppType()));
										setupChargesAdapter(Data.getCheckoutCharges(activity.getAppType()).getTitle(),
												String.valueOf(Data.getCheckoutCharges(activity.getAppType()).getAmount()));
									}
								} else {

									resetSlider();

									// Each flag defaults to 0 when the server leaves it out.
									int redirect = jsonObject.optInt("redirect", 0),
											emptyCart = jsonObject.optInt("empty_cart", 0),
											outOfRange = jsonObject.optInt("out_of_range", 0);


									// Menu and delivery carts that are out of range get the
									// cart-change dialog instead of the plain alert.
									if(isMenuOrDeliveryCart()){
										if (outOfRange == 1) {
											showCartChangeDialog(message);
										} else {
											DialogPopup.alertPopupWithListener(activity, "", message, new View.OnClickListener() {
												@Override
												public void onClick(View v) {
													// An empty cart takes precedence over redirect. A
													// redirect pops one extra screen when a menus
													// fragment exists.
													if (emptyCart == 1) {
														resetCheckout(true);
													} else {
														if (redirect == 1) {
															if (activity.getMenusFragment() != null) {
																activity.performBackPressed(false);
															}
															activity.performBackPressed(false);
														}
													}
												}
											});
										}
									}else{
										DialogPopup.alertPopupWithListener(activity, "", message, new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												if (emptyCart == 1) {
													resetCheckout(true);
												} else {
													if (redirect == 1) {
														if (activity.getMenusFragment() != null) {
															activity.performBackPressed(false);
														}
														activity.performBackPressed(false);
													}
												}
											}
										});
									}

									// A failed flag leaves the place-order button showing the
									// retry text until a later fetch succeeds.
									activity.buttonPlaceOrder.setText(activity.getString(R.string.connection_lost_try_again));
								}
							}
						} catch (Exception exception) {
							// Any parse or handling exception, including one from a missing JSON
							// field, ends in a server-error dialog whose retry keeps the same
							// referral code.
							exception.printStackTrace();
							showErrorDialog(DialogErrorType.SERVER_ERROR, finalReferralCode);
						}


						// Dismissal runs after both the success and failure flag paths, but only
						// when this call showed the loader.
						if (finalShowLoader) {
							DialogPopup.dismissLoadingDialog();
						}

						// Runs after every response, including error flags, so focus and slot or
						// vehicle visibility always follow the latest response.
						llPromoEntry.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
						if (userCheckoutResponse.getDeliveryInfo() != null) {
							selectDeliverySlot(userCheckoutResponse.getDeliveryInfo());
						} else {
							chooseVehicleView.setVisibility(View.GONE);
							deliveryVehiclesLayout.setVisibility(View.GONE);
							vehiclesRecyclerView.setVisibility(View.GONE);
						}
					}

					@Override
					public void failure(RetrofitError error) {
						Log.e(logTag, "paytmAuthenticateRecharge error" + error.toString());
						if (finalShowLoader) {
							DialogPopup.dismissLoadingDialog();
						}
						showErrorDialog(DialogErrorType.CONNECTION_LOST, finalReferralCode);
					}
				};

				new HomeUtil().putDefaultParams(params);

				// The endpoint must match the cart JSON shape chosen above.
				if(isMenuOrDeliveryCart()){
					RestClient.getMenusApiService().userCheckoutData(params, callback);
				}else {
					RestClient.getFreshApiService().userCheckoutData(params, callback);
				}
			} else {
				// Offline: nothing is sent, and the error dialog's retry repeats the fetch with
				// the same referral code.
				showErrorDialog(DialogErrorType.NO_NET, referralCode);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the charges adapter only once. Later calls are ignored, so the first delivery text
	 * and handling charges stay on screen.
	 */
	private void setupChargesAdapter(String deliveryText, String handlingCharges){
		if(chargesAdapter == null) {
			chargesAdapter = new CheckoutChargesAdapter(activity, taxes, deliveryText, handlingCharges);
			chargesListView.setAdapter(chargesAdapter);
		}
	}

	/**
	 * Refresh the checkout data
	 */
	public void refreshCheckout(SubscriptionData.Subscription subscription, final boolean shownLoader) {
		fetchCheckoutDetails(subscription, shownLoader, null);
	}

	/**
	 * Selects the first slot whose id matches. If none matches, or deliveryInfo is null, the
	 * current selection stays.
	 */
	private void selectDeliverySlot(UserCheckoutResponse.DeliveryInfo deliveryInfo){
		if(deliveryInfo!=null){
			for(DeliverySlot deliverySlot:activity.getUserCheckoutResponse().getDeliveryData().getSlots()){
				for(Slot slot:deliverySlot.getSlots()){
					if(slot.getSlotId().equals(deliveryInfo.getSlotId())){
						activity.setSelectedSlot(slot);
						return;
					}
				}
			}
		}
	}

	/**
	 * Retry refetches with the stored subscription and showLoader false.
	 */
	private void showErrorDialog(DialogErrorType dialogErrorType, final String referralCode){
		DialogPopup.showErrorTypeDialog(activity, dialogErrorType, new product.clicklabs.jugnoo.utils.Utils.AlertCallBackWithButtonsInterface() {
			@Override
			public void positiveClick(View v) {
				fetchCheckoutDetails(subscription, false, referralCode);
			}

			@Override
			public void negativeClick(View v) {

			}
		}, Data.getCheckoutCharges(activity.getAppType())==null);
	}

	/**
	 * The star section is considered only when the user may see subscriptions, has none active,
	 * and the response flags star subscriptions with 1. If the response already includes a
	 * subscription, the card is hidden.
	 */
	private void updateCartAdapters(UserCheckoutResponse userCheckoutResponse) {
		if (Data.userData.getShowSubscriptionData() == 1 && !Data.userData.isSubscriptionActive()
				&& userCheckoutResponse.getShowStarSubscriptions().intValue() == 1) {
			if (userCheckoutResponse.getSubscriptionInfo() != null && userCheckoutResponse.getSubscriptionInfo().getSubscription() != null) {
				if (isMenuOrDeliveryCart()) {
					menusCartAdapter.setResults(cartItems, userCheckoutResponse.getSubscriptionInfo(),
							userCheckoutResponse.getDeliveryText(), userCheckoutResponse.getHandlingCharges());
				} else {
					cartItemsAdapter.setResults(subItems, userCheckoutResponse.getSubscriptionInfo(),
							userCheckoutResponse.getDeliveryText(), userCheckoutResponse.getHandlingCharges());
				}
				becomeStarCard.setVisibility(View.GONE);
			} else {
				if (isMenuOrDeliveryCart()) {
					menusCartAdapter.setResults(cartItems, userCheckoutResponse.getSubscriptionInfo(),
							userCheckoutResponse.getDeliveryText(), userCheckoutResponse.getHandlingCharges());
				} else {
					cartItemsAdapter.setResults(subItems, null,
							userCheckoutResponse.getDeliveryText(), userCheckoutResponse.getHandlingCharges());
				}
				becomeStarCard.setVisibility(View.VISIBLE);
			}
		} else {
			becomeStarCard.setVisibility(View.GONE);
		}
	}

	/**
	 * A quantity of 0 removes the row at position. Promo handling is skipped once the cart is
	 * empty. Auto-apply is tried first, and the applied promo is refreshed only if that returns
	 * false.
	 */
	@Override
	public void removeCartItem(int position, int quantity) {
		deliveryInstructionsEdit.clearFocus();
		cartChanged = true;
		refreshMinOrderState();

		if (quantity == 0) {
			cartItems.remove(position);
			checkEmptyCart();
		}
		if (cartItems.size() > 0) {
			if(!tryAutoApplyPromo()){
				refreshPromoIfApplied();
			}
		}
	}

	/**
	 * The "modified" event fires only on the first change since the last successful checkout
	 * refresh.
	 */
	@Override
	public void onCartItemChanged(int quantity, SubItem subItem) {
		if (!cartChanged)
			GAUtils.event(activity.getGACategory(), "Checkout ", "Cart Item Modified ");

		activity.updateItemInCart(subItem);
		activity.setCartUpdated(true);

		deliveryInstructionsEdit.clearFocus();
		cartChanged = true;
		refreshMinOrderState();
		// Cart type 2 with refreshOnChange 1 re-fetches the whole checkout. Otherwise only the
		// promo state is updated locally.
		if (cartType == 2 && activity.getProductsResponse().getCartSettings().getRefreshOnChange() == 1) {
			refreshCheckout(subscription, false);
		} else {
			if(!tryAutoApplyPromo()){
				refreshPromoIfApplied();
			}
		}
		GAUtils.event(activity.getGACategory(), "Checkout ", "Cart Item Increased ");
	}

}
