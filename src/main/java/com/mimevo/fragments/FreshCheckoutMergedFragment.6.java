package com.mimevo.fragments;
import android.app.ProgressDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.gms.analytics.ecommerce.Product;
import com.mimevo.adapters.CheckoutChargesAdapter;
import com.mimevo.adapters.DeliverySlotsAdapter;
import com.mimevo.adapters.FreshCartItemsAdapter;
import com.mimevo.adapters.MenusCartItemsAdapter;
import com.mimevo.adapters.VehicleTypeAdapterMenus;
import com.mimevo.analytics.GAAction;
import com.mimevo.analytics.GAUtils;
import com.mimevo.dialogs.CheckoutPriceMismatchDialog;
import com.mimevo.home.FreshActivity;
import com.mimevo.retrofit.model.Category;
import com.mimevo.retrofit.model.PlaceOrderResponse;
import com.mimevo.retrofit.model.SubItem;
import com.mimevo.retrofit.model.UserCheckoutResponse;
import com.mimevo.retrofit.model.menus.Item;
import com.mimevo.retrofit.model.menus.Tax;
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
import product.clicklabs.jugnoo.datastructure.CouponInfo;
import product.clicklabs.jugnoo.datastructure.DialogErrorType;
import product.clicklabs.jugnoo.datastructure.PaymentOption;
import product.clicklabs.jugnoo.datastructure.PromotionInfo;
import product.clicklabs.jugnoo.datastructure.SubscriptionData;
import product.clicklabs.jugnoo.home.HomeUtil;
import product.clicklabs.jugnoo.home.dialogs.PromoCouponDialog;
import product.clicklabs.jugnoo.retrofit.RestClient;
import product.clicklabs.jugnoo.utils.DialogPopup;
import product.clicklabs.jugnoo.utils.Log;
import product.clicklabs.jugnoo.utils.NonScrollListView;
import product.clicklabs.jugnoo.utils.Prefs;
import product.clicklabs.jugnoo.wallet.UserDebtDialog;
import production.green.rider.R;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

/**
 * Checkout screen for two kinds of cart. Menus and delivery carts keep their lines in cartItems
 * with menusCartAdapter. Every other cart type keeps them in subItems with cartItemsAdapter. Most
 * methods branch on isMenuOrDeliveryCart() to choose which pair to touch.
 */
public class FreshCheckoutMergedFragment extends Fragment implements GAAction,
		DeliverySlotsAdapter.Callback, FreshCartItemsAdapter.Callback,
		PromoCouponDialog.Callback, MenusCartItemsAdapter.Callback {

	private RelativeLayout rlMain;
	private RelativeLayout rlCharges;
	private NonScrollListView listViewCharges;
	private CheckoutChargesAdapter chargesAdapter;
	private TextView tvTotalLabel;
	private TextView tvTotalAmount;
	private ImageView ivHeaderIcon;
	private ImageView ivHeaderArrow;
	private ImageView ivHeaderDivider;
	private LinearLayout llCart;
	private TextView tvCartItemsTitle;
	private NonScrollListView listViewCartItems;
	private FreshCartItemsAdapter cartItemsAdapter;
	private LinearLayout llDeliverySlots;
	private RecyclerView recyclerViewDeliverySlots;
	private RecyclerView recyclerViewMenusCart;
	private TextView tvDeliverySlotTitle;
	private RelativeLayout rlAddress;
	private ImageView ivAddressType;
	private ImageView ivAddressEdit;
	private TextView tvAddress;
	private ImageView ivWalletIcon;
	private ImageView ivCardIcon;
	private ImageView ivCashIcon;
	private TextView tvDeliveryNotes;
	private TextView tvPromoTitle;
	private TextView tvPlaceOrderAmount;
	private int cartType;
	private String couponCode;
	private MenusCartItemsAdapter menusCartAdapter;
	private boolean autoApplyEnabled;
	private EditText etPromoInput;
	private LinearLayout llVehicleTypes;
	private TextView tvVehicleTypeTitle;
	private RecyclerView recyclerViewVehicleTypes;
	private VehicleTypeAdapterMenus vehicleTypeAdapter;
	private int selectedVehicleType;
	private int selectedPaymentPosition;
	private CheckoutPriceMismatchDialog priceMismatchDialog;

	private final String logTag = FreshCheckoutMergedFragment.class.getSimpleName();

	private boolean isEditingCart;

	private boolean cartChanged = false;


	private HashMap<String, String> paymentParams;
	private List<Product> analyticsProducts = new ArrayList<Product>();

	/**
	 * -1 means no slot is selected.
	 */
	private int selectedSlotIndex = -1;

	private SubscriptionData.Subscription subscription = null;

	public ArrayList<SubItem> subItems;
	private ArrayList<Item> cartItems = new ArrayList<>();

	private double cartTotal = 0;

	private String couponCode2 = "";

	private ArrayList<Tax> taxes;
	private Tax taxInfo;
	private Tax totalTax;

	/**
	 * -1 means no vehicle is selected. A vehicle_type is sent only when this is set and
	 * vehiclesList is non-empty.
	 */
	private int selectedVehicleIndex = -1;
	private List<UserCheckoutResponse.VehiclesList> vehiclesList;
	private FreshActivity activity;

	private int pendingRetryCount = 0;
	HashMap<String, Object> analyticsParams = new HashMap();
	ArrayList<HashMap<String, Object>> analyticsItemMaps = new ArrayList<>();

	private boolean isPlacingOrder = false;

	/**
	 * 30000 ms is 30 seconds.
	 */
	private long pollIntervalMs = 30000L;
	/**
	 * A refresh runs only when the cart changed while checkout was hidden. Auto-apply is
	 * re-enabled on every resume.
	 */
	@Override
	public void onResumeCheckout() {
		if(cartChanged){
			refreshCheckout(subscription, false);
		}
		autoApplyEnabled = true;

	}

	/**
	 * The address counts as missing when the type is empty or the id is 0 or negative.
	 */
	public boolean isAddressMissing() {
		return TextUtils.isEmpty(activity.getSelectedAddressType()) || activity.getSelectedAddressId() <= 0;
	}


	/**
	 * Selections are zeroed and pushed to the activity before refreshMinOrderState and before the
	 * list is cleared. This keeps the activity's copy of the cart in step with this screen.
	 */
	public void clearCart(){
		if(isMenuOrDeliveryCart()) {
			for(Item item: cartItems){
				item.getItemSelectedList().clear();
			}
			refreshMinOrderState();
			cartItems.clear();
			menusCartAdapter.notifyDataSetChanged();
			checkEmptyCart();
		} else{
			for(SubItem subItem : subItems) {
				subItem.setQuantitySelected(0);
				activity.updateCartItem(subItem);
			}
			refreshMinOrderState();
			subItems.clear();
			cartItemsAdapter.notifyDataSetChanged();
			checkEmptyCart();
		}

	}


	/**
	 * Cart types 4 and 8 are tagged "Menus" and "Delivery Customer" in placeOrder analytics. These
	 * carts go to the menus API, send restaurant_id and prev_order_id, and never send a delivery
	 * slot.
	 */
	public boolean isMenuOrDeliveryCart(){
		return cartType == 4 || cartType == 8;
	}

	public boolean isPriceMismatchShowing() {
		return priceMismatchDialog != null && priceMismatchDialog.isShowing();
	}


	/**
	 * Sends the order and handles the server's answer. When the cart is not a menus or delivery
	 * cart, activity.getSelectedSlot() must be non-null, because it is dereferenced for analytics
	 * and delivery_slot_id. The request is asynchronous, so the place-order button is re-enabled
	 * as soon as the call is queued, not when the server answers.
	 */
	public void placeOrder() {
		try {
			if (MyApplication.getInstance().isOnline()) {
				analyticsProducts.clear();

				DialogPopup.showLoadingDialog(activity, activity.getResources().getString(R.string.loading));

				analyticsParams.clear();
				analyticsItemMaps.clear();
				analyticsParams.put("Payment mode", "" + activity.getPaymentOption());
				analyticsParams.put("Total Amount", "" + getPayableAmount(false));
				analyticsParams.put("Discount Amount", "" + getDiscountAmount());
				if(!isMenuOrDeliveryCart()) {
					analyticsParams.put("Start Time", "" + activity.getSelectedSlot().getStartTime());
					analyticsParams.put("End Time", "" + activity.getSelectedSlot().getEndTime());
				}
				analyticsParams.put("City", Data.userData.getCity());


				final HashMap<String, String> params = new HashMap<>();
				params.put("access_token", Data.userData.accessToken);
				params.put("latitude", String.valueOf(Data.latitude));
				params.put("longitude", String.valueOf(Data.longitude));

				params.put("menu_latitude", String.valueOf(activity.getMenuLatLng().latitude));
				params.put("menu_longitude", String.valueOf(activity.getMenuLatLng().longitude));

				params.put("delivery_latitude", String.valueOf(activity.getDeliveryLatLng().latitude));
				params.put("delivery_longitude", String.valueOf(activity.getDeliveryLatLng().longitude));

				if(vehiclesList != null && !vehiclesList.isEmpty()) {
					if(selectedVehicleIndex != -1) {
						if(selectedVehicleType != 2217)
							params.put("vehicle_type", "" + selectedVehicleType);
					}
				}

				// UPI through Razorpay is sent as the plain RAZOR_PAY mode. ICICI UPI keeps its
				// own mode and also sends the VPA typed into etPromoInput.
				if (activity.getPaymentOption().getOrdinal() == PaymentOption.UPI_RAZOR_PAY.getOrdinal()) {
					params.put("payment_mode", String.valueOf(PaymentOption.RAZOR_PAY.getOrdinal()));
				} else {
					params.put("payment_mode", String.valueOf(activity.getPaymentOption().getOrdinal()));
					if (activity.getPaymentOption().getOrdinal() == PaymentOption.ICICI_UPI.getOrdinal()) {
						params.put("vpa", etPromoInput.getText().toString().trim());
					}
				}

				if(!isMenuOrDeliveryCart()) {
					params.put("delivery_slot_id", String.valueOf(activity.getSelectedSlot()
							.getDeliverySlotId()));
				}
				params.put("delivery_address", String.valueOf(activity.getSelectedAddress()));
				if (activity.getSelectedAddressId() > 0) {
					params.put("delivery_address_id", String.valueOf(activity.getSelectedAddressId()));
					params.put("delivery_address_type", String.valueOf(activity.getSelectedAddressType()));
				}
				params.put("delivery_notes", String.valueOf(activity.getDeliveryNotes()));
				params.put("client_id", Config.getClientId(activity));
				if(isMenuOrDeliveryCart()){
					params.put("cart", buildCategoriesJson());
				} else {
					params.put("cart", buildSubItemsJson());
				}

				if(activity.getPaymentOption().getOrdinal() == PaymentOption.STRIPE_CARDS.getOrdinal()){
					// Stripe and PayStack both read the card from the "selected_stripe_card"
					// preference. The default "0" means no saved card, and then card_id is left
					// out.
					String cardId = Prefs.with(activity).getString("selected_stripe_card", "0");
					if(!cardId.equalsIgnoreCase("0")){
						params.put("card_id", cardId);
					}
				}
				if(activity.getPaymentOption().getOrdinal() == PaymentOption.PAY_STACK_CARD.getOrdinal()){
					String cardId = Prefs.with(activity).getString("selected_stripe_card", "0");
					if(!cardId.equalsIgnoreCase("0")){
						params.put("card_id", cardId);
					}
				}

				// An id of -1 or lower means no offer is chosen. A CouponInfo is sent as
				// account_id and a PromotionInfo as order_offer_id.
				if (activity.getSelectedPromoCoupon() != null && activity.getSelectedPromoCoupon().getId() > -1) {
					if (activity.getSelectedPromoCoupon() instanceof CouponInfo) {
						params.put("account_id", String.valueOf(activity.getSelectedPromoCoupon().getId()));
					} else if (activity.getSelectedPromoCoupon() instanceof PromotionInfo) {
						params.put("order_offer_id", String.valueOf(activity.getSelectedPromoCoupon().getId()));
					}
					if (activity.getSelectedPromoCoupon().hasReferralCode()) {
						params.put("refferal_code", activity.getSelectedPromoCoupon().getReferralCode());
					}
					params.put("master_coupon", String.valueOf(activity.getSelectedPromoCoupon()
							.getMasterCoupon()));
					GAUtils.event(activity.getGaCategory(), "Checkout Offer Selected ", activity.getSelectedPromoCoupon().getTitle());
				}

				// The selected coupon can be null here, so the title lookup is wrapped and any
				// exception is dropped. A missing coupon only loses the analytics field and does
				// not stop the order.
				try {
					analyticsParams.put("Coupons Used", activity.getSelectedPromoCoupon().getTitle());
				} catch (Exception e) {
					e.printStackTrace();
				}


				if (cartType == 2) {
					params.put("is_early_bird_discount", activity.isEarlyBirdDiscount() ? "1" : "0");
					params.put("store_id", "2");
					// The group id comes from the first sub item of the first category, so type 2
					// carts need both lists to be non-empty.
					params.put("group_id", "" + ((Category) activity.getProductsResponse().getCategories().get(0)).getSubItems().get(0).getGroupId());
					analyticsParams.put("Type", "Meals");
				}
				else if (cartType == 3) {
					analyticsParams.put("Type", "Grocery");
				}
				else if (cartType == 4) {
					analyticsParams.put("Type", "Menus");
				}
				else if(cartType == 8){
					analyticsParams.put("Type", "Delivery Customer");
				}
				else {
					analyticsParams.put("Type", "Fresh");
				}

				params.put("integrated", "1");

				if(isMenuOrDeliveryCart()){
					params.put("restaurant_id", String.valueOf(activity.getOpenedRestaurant().getRestaurantId()));
				}

				if(subscription != null) {
					JSONObject object = new JSONObject();
					object.put("subscription_id", subscription.getId());
					params.put("subscription_info", object.toString());
				}

				// the access token is left out of the logged parameters
				HashMap<String, String> loggedParams = new HashMap<>(params);
				loggedParams.remove("access_token");
				Log.i(logTag, "getAllProducts params=" + loggedParams.toString());

				if (activity.getSelectedSlot() != null) {
					GAUtils.event(activity.getGaCategory(), "Checkout Delivery Slot Selected ", activity.getSelectedSlot().getDate() + " " + activity.getSelectedSlot().getDay());
				}
				GAUtils.event(activity.getGaCategory(), "Checkout Wallet Selected ", String.valueOf(activity.getPaymentOption()));
				if (!TextUtils.isEmpty(activity.getDeliveryNotes()))
					GAUtils.event(activity.getGaCategory(), "Checkout ", "Notes Added ");

				if(cartType == 1){
					params.put("vendor_id", String.valueOf(activity.getOpenedVendorId()));
				}
				if(isMenuOrDeliveryCart()){
					// The key for the stored reorder id depends on whether the app type is 4. The
					// default -1 means this order is not a reorder.
					int reorderId = Prefs.with(activity).getInt(activity.getAppType() == 4 ? "cart_status_reorder_id"
							: "cart_status_reorder_id_customer_delivery", -1);
					if(reorderId != -1){
						params.put("prev_order_id", String.valueOf(reorderId));
					}
				}

				Callback callback = new Callback<PlaceOrderResponse>() {
					@Override
					public void success(PlaceOrderResponse placeOrderResponse, Response response) {
						// The raw body is parsed again as JSON because the flag and optional keys
						// such as payment_object and redirect are read from it directly, not from
						// the model.
						String responseStr = new String(((TypedByteArray) response.getBody()).getBytes());
						Log.i(logTag, "getAllProducts response = " + responseStr);
						// When this stays true, the slider is reset shortly after the response.
						// Branches that hand off to a payment flow or to onOrderPlaced set it to
						// false so the slider stays put.
						boolean resetSlider = true;
						try {
							JSONObject jObj = new JSONObject(responseStr);

							String message = JSONParser.getServerMessage(jObj);

							if (!SplashNewActivity.handleCommonApiErrors(activity, jObj)) {
								int flag = jObj.getInt("flag");
								if (ApiResponseFlags.ACTION_COMPLETE.getOrdinal() == flag) {

									// Hosted gateway: the progress dialog stays up for 3000 ms
									// before the payment starts. This branch leaves resetSlider
									// true.
									if (jObj.has("payment_object")) {
										activity.setPlaceOrderResponse(placeOrderResponse);

										final ProgressDialog progressDialog = DialogPopup.showProgressDialog(activity, activity.getString(R.string.loading));
										activity.getHandler().postDelayed(new Runnable() {
											@Override
											public void run() {
												if (progressDialog != null) {
													progressDialog.dismiss();
												}
												activity.getPaymentGatewayHelper().startPayment(activity,
														activity.getPlaceOrderResponse().getPaymentObject());
											}
										}, 3000L);

									} else if (jObj.has("razorpay_payment_object")) {
										activity.setPlaceOrderResponse(placeOrderResponse);
										activity.startRazorPayPayment(jObj.getJSONObject("razorpay_payment_object"), isEditingCart);
										resetSlider = false;
									} else if ((Integer.parseInt(placeOrderResponse.getPaymentMode())) == PaymentOption.ICICI_UPI.getOrdinal()
											&& placeOrderResponse.getUpiPaymentInfo() != null) {
										activity.setPlaceOrderResponse(placeOrderResponse);
										startUpiPayment(placeOrderResponse.getUpiPaymentInfo(), String.valueOf(placeOrderResponse.getOrderId()));
									}

									else {
										// The sent params are kept for use after the order
										// succeeds.
										paymentParams = params;
										onOrderPlaced(placeOrderResponse);
										resetSlider = false;
									}

								} else if (ApiResponseFlags.MEALS_PRICE_MISMATCH.getOrdinal() == flag) {
									// On a price mismatch the checkout data is refreshed with true
									// instead of showing an error.
									refreshCheckout(subscription, true);
								} else if (ApiResponseFlags.USER_IN_DEBT.getOrdinal() == flag) {
									String userDebtMsg = jObj.optString("message", "");
									double userDebt = jObj.optDouble("user_debt", 0);
									Log.e("USER_IN_DEBT message", "=" + userDebtMsg);
									UserDebtDialog dialog = new UserDebtDialog(activity, Data.userData, new UserDebtDialog.Callback() {
										@Override
										public void onDebtPaid(double payable) {
											activity.setPaymentOption(getCurrentPaymentOption());
											updatePaymentUi();
											activity.refreshCheckoutData();
										}
									});
									dialog.showUserDebtDialog(userDebt, userDebtMsg);
								} else if (ApiResponseFlags.INSUFFICIENT_BALANCE.getOrdinal() == flag) {
									DialogPopup.alertPopupWithListener(activity, "", message, new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											fetchWalletBalance();
										}
									});
								} else if (ApiResponseFlags.INVALID_DELIVERY_SLOT.getOrdinal() == flag) {
									DialogPopup.alertPopupWithListener(activity, "", message, new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											refreshCheckout(subscription, false);
										}
									});
								}

								else {
									// -1 means the key is absent. When it is present, the back
									// stack is popped through the fragment name and the cart is
									// flagged for refresh. Both count branches currently pick the
									// same name.
									final int validStockCount = jObj.optInt("valid_stock_count", -1);
									if(validStockCount > -1){
										DialogPopup.alertPopupWithListener(activity, "", message, new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												try {
													String fragmentName;
													if(validStockCount == 0){
														fragmentName = cartType == 2 && activity.hasMealAddons() ?
																MealAddonItemsFragment.class.getName() : FreshCheckoutMergedFragment.class.getName();
													} else{
														fragmentName = cartType == 2 && activity.hasMealAddons() ?
																MealAddonItemsFragment.class.getName() : FreshCheckoutMergedFragment.class.getName();
													}
													activity.setRefreshCart(true);
													activity.getSupportFragmentManager().popBackStack(fragmentName, FragmentManager.POP_BACK_STACK_INCLUSIVE);
												} catch (Exception e){
													e.printStackTrace();
												}
											}
										});
									} else {
										// These keys default to 0 when absent. out_of_range is
										// only honoured for menus and delivery carts.
										final int redirect = jObj.optInt("redirect", 0);
										final int isEmpty = jObj.optInt("is_empty", 0);
										final int emptyCart = jObj.optInt("empty_cart", 0);
										int outOfRange = jObj.optInt("out_of_range", 0);
										if (isMenuOrDeliveryCart() && outOfRange == 1) {
											showCartChangeDialog(message);
										} else {
											DialogPopup.alertPopupWithListener(activity, "", message, new View.OnClickListener() {
												@Override
												public void onClick(View v) {
													if (emptyCart == 1) {
														resetCheckout(true);
													} else {
														if (isMenuOrDeliveryCart() && ApiResponseFlags.ACTION_FAILED.getOrdinal() == flag && isEmpty == 1) {
															activity.clearCartForApp(activity.getAppType());
															if (activity.getMenusFragment() != null) {
																activity.setRefreshCart(true);
																activity.performBackPressed(false);
															}
															activity.setRefreshCart(true);
															activity.performBackPressed(false);
														} else {
															if (redirect == 1) {
																activity.setRefreshCart(true);
																activity.performBackPressed(false);
																activity.setRefreshCart(true);
																activity.performBackPressed(false);
															}
														}
													}
												}
											});
										}
									}

								}
							}
						} catch (Exception exception) {
							// Any parse or handling failure ends in a server-error dialog. The
							// loading dialog is dismissed below on every success path.
							exception.printStackTrace();
							showErrorDialog(DialogErrorType.SERVER_ERROR, 1);
						}
						DialogPopup.dismissLoadingDialog();
						// The 200 ms delay lets the dialogs above settle before the slider is
						// reset.
						if (resetSlider) {
							activity.getHandler().postDelayed(new Runnable() {
								@Override
								public void run() {
									resetSlider();
								}
							}, 200);
						}
					}

					@Override
					public void failure(RetrofitError error) {
						// On a network failure the slider is reset at once, before the dialogs
						// change.
						resetSlider();
						Log.e(logTag, "paytmAuthenticateRecharge error " + error.toString());
						DialogPopup.dismissLoadingDialog();
						showErrorDialog(DialogErrorType.CONNECTION_LOST, 1);
					}
				};

				// The default params are added after logging, so the logged copy never contains
				// them.
				new HomeUtil().putDefaultParams(params);

				if (isMenuOrDeliveryCart()) {
					RestClient.getMenusApiService().placeOrder(params, callback);
				} else {
					RestClient.getFreshApiService().placeOrder(params, callback);
				}

			} else {
				resetSlider();
				showErrorDialog(DialogErrorType.NO_NET, 1);
			}
		} catch (Exception e) {
			resetSlider();
			e.printStackTrace();
		}
		activity.buttonPlaceOrder.setEnabled(true);
	}




}
