package com.mimevo.fragments;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import com.mimevo.adapters.CheckoutChargesAdapter;
import com.mimevo.adapters.DeliverySlotsAdapter;
import com.mimevo.adapters.FreshCartItemsAdapter;
import com.mimevo.adapters.MenusCartItemsAdapter;
import com.mimevo.analytics.GAAction;
import com.mimevo.datastructure.ApplicablePaymentMode;
import com.mimevo.dialogs.CheckoutRequestPaymentDialog;
import com.mimevo.home.FreshActivity;
import com.mimevo.retrofit.model.DeliverySlot;
import com.mimevo.retrofit.model.Slot;
import com.mimevo.retrofit.model.SlotViewType;
import com.mimevo.retrofit.model.SubItem;
import com.mimevo.retrofit.model.common.IciciPaymentRequestStatus;
import com.mimevo.retrofit.model.menus.Item;
import com.mimevo.retrofit.model.menus.Subcategory;
import com.mimevo.retrofit.model.menus.Tax;
import com.mimevo.utils.Utils;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.MyApplication;
import product.clicklabs.jugnoo.SplashNewActivity;
import product.clicklabs.jugnoo.adapters.StripeCardAdapter;
import product.clicklabs.jugnoo.apis.ApiFetchWalletBalance;
import product.clicklabs.jugnoo.config.Config;
import product.clicklabs.jugnoo.datastructure.ApiResponseFlags;
import product.clicklabs.jugnoo.datastructure.CouponInfo;
import product.clicklabs.jugnoo.datastructure.PaymentOption;
import product.clicklabs.jugnoo.datastructure.PromoCoupon;
import product.clicklabs.jugnoo.datastructure.PromotionInfo;
import product.clicklabs.jugnoo.home.HomeUtil;
import product.clicklabs.jugnoo.home.adapters.PromoCouponsRecyclerAdapter;
import product.clicklabs.jugnoo.home.dialogs.PromoCouponDialog;
import product.clicklabs.jugnoo.retrofit.RestClient;
import product.clicklabs.jugnoo.utils.Log;
import product.clicklabs.jugnoo.utils.NonScrollListView;
import product.clicklabs.jugnoo.utils.Prefs;

import production.green.rider.R;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class FreshCheckoutMergedFragment extends Fragment implements GAAction,
		DeliverySlotsAdapter.Callback, FreshCartItemsAdapter.Callback,
		PromoCouponDialog.Callback, MenusCartItemsAdapter.Callback {

	private final String logTag = FreshCheckoutMergedFragment.class.getSimpleName();
	private FreshActivity activity;

	private RecyclerView vehiclesRecyclerView;

	private ArrayList<Slot> deliverySlots = new ArrayList<>();
	private DeliverySlotsAdapter deliverySlotsAdapter;

	private TextView extraAmountText, paytmBalanceText, cashAmountText;
	private LinearLayout bottomLayout;

	private RecyclerView deliverySlotsRecycler;
	private EditText etPromoInput;
	private TextView deliveryNoteText;
	private TextView textViewAddress;
	private FreshCartItemsAdapter cartItemsAdapter;
	private RecyclerView cartRecycler;
	private MenusCartItemsAdapter menusCartAdapter;
	private NonScrollListView cartListView;
	private RecyclerView itemsRecyclerView;

	public ArrayList<SubItem> subItems;
	private ArrayList<PromoCoupon> promoCoupons = new ArrayList<>();

	private PromoCouponsRecyclerAdapter promoCouponsAdapter;

	private Tax taxInfo;
	private NonScrollListView chargesListView;
	private CheckoutChargesAdapter chargesAdapter;

	private double amountDiscount = 0.0;

	private List<com.google.android.gms.analytics.ecommerce.Product> analyticsProducts = new ArrayList<>();
	private String subscriptionJson;
	private int cartType;
	/**
	 * Id -1 marks "no coupon". updateWalletDiscount counts only ids above -1 as a real coupon.
	 */
	private PromoCoupon defaultCoupon = new CouponInfo(-1, "");
	private ArrayList<Item> cartItems = new ArrayList<>();

	private ImageView paytmRadio;
	private ImageView addPaytmIcon;
	private ImageView stripeRadio;
	private StripeCardAdapter stripeCardAdapter;
	private ImageView mobikwikRadio;
	private ImageView addMobikwikIcon;
	private ImageView freeChargeRadio;
	private ImageView addFreeChargeIcon;
	private ImageView jugnooPayRadio;
	private ImageView addJugnooPayIcon;
	private ImageView cashRadio;
	private ImageView ivCardPlaceholder;
	private ImageView ivSlotIcon;
	private ImageView ivCheckoutIcon;
	private ImageView ivPaymentIcon;
	private ImageView ivSliderIcon;

	// Re-applies the coupon saved for the current client, then clears the saved keys.
	// Returns true when the saved coupon is found in the list.
	private boolean restoreSavedCoupon() {
		String clientId = Config.getClientId(activity);
		boolean couponFound = false;
		try {
			int couponId = Prefs.with(activity).getInt("sp_use_coupon_" + clientId, -1);
			boolean isCoupon = Prefs.with(activity).getBoolean("sp_use_coupon_is_coupon_" + clientId, false);

			// -1 is the "nothing saved" default, so ids of 0 or below are never restored.
			if (couponId > 0) {
				for (int k = 0; k < promoCoupons.size(); k++) {
					PromoCoupon promoCoupon = promoCoupons.get(k);
					// Coupon and promotion ids are matched only within the type recorded by the
					// saved flag. The same id under the other type is skipped.
					if ((isCoupon && (promoCoupon instanceof CouponInfo)) ||
							(!isCoupon && (promoCoupon instanceof PromotionInfo))
							) {
						if (promoCoupon.getId() == couponId) {
							if (promoCoupon.getIsValid() == 1) {
								if (applyPromoCoupon(k)) {
									Utils.showToast(activity, activity.getString(R.string.offer_applied), 1);
								}
							}
							// Found is reported even when the coupon is invalid or applying it
							// fails. Callers only learn that the id matched.
							couponFound = true;
							break;
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			couponFound = false;
		}
		// The saved keys are reset after every attempt, whether the coupon was found, applied,
		// invalid or threw. This means a saved coupon is tried once only.
		Prefs.with(activity).saveInt("sp_use_coupon_" + clientId, -1);
		Prefs.with(activity).saveBoolean("sp_use_coupon_is_coupon_" + clientId, false);
		return couponFound;
	}

	/**
	 * Picks the coupon to use after a checkout response arrives. When the server asks for a reset,
	 * it returns the old selection's instance from the new list, or null if that id is gone. The
	 * selection becomes the coupon the server marked selected, or defaultCoupon if none is marked.
	 * Without a reset, it returns the current selection and clears it to defaultCoupon only when
	 * the list is empty. It returns null when there is no response.
	 */
	private PromoCoupon resolveSelectedCoupon() {
		if (activity.getUserCheckoutResponse() != null && activity.getUserCheckoutResponse().getResetCoupon() == 1) {
			PromoCoupon coupon = activity.getSelectedPromoCoupon();
			activity.setSelectedPromoCoupon(defaultCoupon);
			boolean flag = false;
			for (PromoCoupon promoCoupon : promoCoupons) {
				if (coupon.getId() == promoCoupon.getId()) {
					coupon = promoCoupon;
					flag = true;
					break;
				}
			}
			if (!flag) {
				coupon = null;
			}
			for (PromoCoupon promoCoupon : promoCoupons) {
				if (promoCoupon.getIsSelected() == 1) {
					activity.setSelectedPromoCoupon(promoCoupon);
					break;
				}
			}
			return coupon;
		} else if (activity.getUserCheckoutResponse() != null) {
			PromoCoupon coupon = activity.getSelectedPromoCoupon();
			if (promoCoupons.size() == 0) {
				activity.setSelectedPromoCoupon(defaultCoupon);
			}
			return coupon;
		}
		return null;
	}

	/**
	 * This only ever sets couponApplied to true and never clears it.
	 */
	private void checkCouponFromHome() {
		if (HomeUtil.getCouponForLocation(activity, activity.getSelectedLatLng(), false) != null) {
			couponApplied = true;
		}
	}

	private void updateDeliverySlots() {
		if (activity.getUserCheckoutResponse() != null && activity.getUserCheckoutResponse().getCheckoutData() != null
				&& activity.getUserCheckoutResponse().getCheckoutData().getDeliverySlots() != null) {
			deliverySlots.clear();
			// An inactive selection is dropped first. A selection absent from the new slot groups
			// is dropped next.
			if (activity.getSlotSelected() != null && activity.getSlotSelected().getIsActiveSlot() != 1)
				activity.setSlotSelected(null);
			if (activity.getSlotSelected() != null) {
				boolean slotPresent = false;
				for (DeliverySlot slotGroup : activity.getUserCheckoutResponse().getCheckoutData().getDeliverySlots()) {
					if (slotGroup.getSlots().contains(activity.getSlotSelected())) {
						slotPresent = true;
						break;
					}
				}
				if (!slotPresent)
					activity.setSlotSelected(null);
			}
			// Every slot is tagged with its group's day name and the time view type before being
			// added to the flat list.
			for (DeliverySlot slotGroup : activity.getUserCheckoutResponse().getCheckoutData().getDeliverySlots()) {
				for (Slot slot : slotGroup.getSlots()) {
					slot.setSlotViewType(SlotViewType.SLOT_TIME);
					slot.setDayName(slotGroup.getDayName());
					deliverySlots.add(slot);
					// Only the first active slot in list order is picked. Once an active slot is
					// selected, the condition fails for every later slot, so a still-valid earlier
					// selection is kept.
					if (!(activity.getSlotSelected() != null && activity.getSlotSelected().getIsActiveSlot() == 1)
							&& slot.getIsActiveSlot() == 1) {
						activity.setSlotSelected(slot);
					}
				}
			}
			// An empty slot list shows the delivery note instead.
			if (deliverySlots.size() == 0) {
				deliveryNoteText.setVisibility(View.VISIBLE);
			} else {
				deliveryNoteText.setVisibility(View.GONE);
			}
			deliverySlotsAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * The order matters here. The wallet default is resolved first, then a cash-only payment mode
	 * overrides it, and only then are the radios drawn from the final option. Any exception skips
	 * every later step, including refreshMinOrderState.
	 */
	private void updatePaymentUi() {
		try {
			activity.setPaymentOption(MyApplication.getInstance().getWalletCore().getDefaultPaymentOption(
					MyApplication.getInstance().getWalletCore().getPaymentOptionFromInt(activity.getPaymentOption().getOrdinal())));


			if (stripeCardAdapter != null) {
				stripeCardAdapter.clearSelection();
			}
			if (payStackCardAdapter != null) {
				payStackCardAdapter.clearSelection();
			}
			try {
				if (isMenuOrDeliveryCart()) {
					// A cash-only mode forces CASH even if a wallet was the default.
					if (activity.getOpenedVendor().getApplicablePaymentMode() == ApplicablePaymentMode.CASH.getOrdinal()) {
						activity.setPaymentOption(PaymentOption.CASH);
					}
				} else {
					if (getSelectedPaymentModeOrdinal() == ApplicablePaymentMode.CASH.getOrdinal()) {
						activity.setPaymentOption(PaymentOption.CASH);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (promoCouponsAdapter != null
					&& (promoCoupons != null && promoCoupons.size() > 0)) {
				if (restoreSavedCoupon()) {
					promoCouponsAdapter.notifyDataSetChanged();
				}
			}


			paytmBalanceText.setText(String.format(activity.getResources().getString(R.string.rupees_value_format), Data.userData.getPaytmBalanceStr()));
			paytmBalanceText.setTextColor(Data.userData.getPaytmBalanceColor(activity));
			cashAmountText.setText(String.format(activity.getResources().getString(R.string.rupees_value_format), Data.userData.getMobikwikBalanceStr()));
			cashAmountText.setTextColor(Data.userData.getMobikwikBalanceColor(activity));
			extraAmountText.setText(String.format(activity.getResources().getString(R.string.rupees_value_format), Data.userData.getFreeChargeBalanceStr()));
			extraAmountText.setTextColor(Data.userData.getFreeChargeBalanceColor(activity));
			if (Data.userData.getPaytmEnabled() == 1) {
				paytmBalanceText.setVisibility(View.VISIBLE);
				addPaytmIcon.setVisibility(View.GONE);
			} else {
				paytmBalanceText.setVisibility(View.GONE);
				addPaytmIcon.setVisibility(View.VISIBLE);
			}
			if (Data.userData.getMobikwikEnabled() == 1) {
				cashAmountText.setVisibility(View.VISIBLE);
				addMobikwikIcon.setVisibility(View.GONE);
			} else {
				cashAmountText.setVisibility(View.GONE);
				addMobikwikIcon.setVisibility(View.VISIBLE);
			}
			if (Data.userData.getFreeChargeEnabled() == 1) {
				extraAmountText.setVisibility(View.VISIBLE);
				addFreeChargeIcon.setVisibility(View.GONE);
			} else {
				extraAmountText.setVisibility(View.GONE);
				addFreeChargeIcon.setVisibility(View.VISIBLE);
			}

			if (Data.getPayData() != null && Data.getPayData().getPay().getHasVpa() == 1) {
				addJugnooPayIcon.setVisibility(View.GONE);
			} else {
				addJugnooPayIcon.setVisibility(View.VISIBLE);
			}

			// Every radio is reset before one is marked, so at most one shows as selected.
			paytmRadio.setImageResource(R.drawable.ic_radio_button_normal);
			stripeRadio.setImageResource(R.drawable.ic_radio_button_normal);
			mobikwikRadio.setImageResource(R.drawable.ic_radio_button_normal);
			freeChargeRadio.setImageResource(R.drawable.ic_radio_button_normal);
			jugnooPayRadio.setImageResource(R.drawable.ic_radio_button_normal);
			cashRadio.setImageResource(R.drawable.ic_radio_button_normal);
			ivCardPlaceholder.setImageResource(R.drawable.ic_radio_button_normal);
			ivSlotIcon.setImageResource(R.drawable.ic_radio_button_normal);
			iciciRadio.setImageResource(R.drawable.ic_radio_button_normal);

			if (activity.getPaymentOption() == PaymentOption.PAYTM) {
				paytmRadio.setImageResource(R.drawable.ic_radio_button_selected);
			} else if (activity.getPaymentOption() == PaymentOption.STRIPE_CARDS) {
				// When the card list exists, selection is shown on its default card and the stripe
				// radio stays unselected.
				if (stripeCardAdapter != null) {
					stripeCardAdapter.selectDefaultCard();
				} else {
					stripeRadio.setImageResource(R.drawable.ic_radio_button_selected);
				}
			} else if (activity.getPaymentOption() == PaymentOption.PAY_STACK_CARD) {
				if (payStackCardAdapter != null) {
					payStackCardAdapter.selectDefaultCard();
				} else {
					payStackRadio.setImageResource(R.drawable.ic_radio_button_selected);
				}
			} else if (activity.getPaymentOption() == PaymentOption.MOBIKWIK) {
				mobikwikRadio.setImageResource(R.drawable.ic_radio_button_selected);
			} else if (activity.getPaymentOption() == PaymentOption.FREECHARGE) {
				freeChargeRadio.setImageResource(R.drawable.ic_radio_button_selected);
			} else if (activity.getPaymentOption() == PaymentOption.JUGNOO_PAY) {
				jugnooPayRadio.setImageResource(R.drawable.ic_radio_button_selected);
			} else if (activity.getPaymentOption() == PaymentOption.RAZOR_PAY) {
				if (isEditingCart) {
					ivSlotIcon.setImageResource(R.drawable.ic_radio_button_selected);
				} else {
					ivCardPlaceholder.setImageResource(R.drawable.ic_radio_button_selected);
				}
			} else if (activity.getPaymentOption() == PaymentOption.UPI_RAZOR_PAY) {
				// This also sets isEditingCart, so a later RAZOR_PAY pass marks ivSlotIcon instead
				// of ivCardPlaceholder.
				isEditingCart = true;
				ivSlotIcon.setImageResource(R.drawable.ic_radio_button_selected);
			} else if (activity.getPaymentOption() == PaymentOption.ICICI_UPI) {
				iciciRadio.setImageResource(R.drawable.ic_radio_button_selected);
			} else {
				// Any option not listed above, CASH included, marks the cash radio.
				cashRadio.setImageResource(R.drawable.ic_radio_button_selected);
			}

			// The promo input and hint appear only for ICICI_UPI.
			etPromoInput.setVisibility(activity.getPaymentOption() == PaymentOption.ICICI_UPI ? View.VISIBLE : View.GONE);
			iciciHintText.setVisibility(activity.getPaymentOption() == PaymentOption.ICICI_UPI ? View.VISIBLE : View.GONE);

			refreshMinOrderState();

		} catch (Exception e) {
			e.printStackTrace();
		}


	}

	private void updateSelectedPaymentMode() {
		try {
			if (isMenuOrDeliveryCart()) {
				updatePaymentModeViews(activity.getOpenedVendor().getApplicablePaymentMode());
			} else {
				updatePaymentModeViews(getSelectedPaymentModeOrdinal());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private ApiFetchWalletBalance walletBalanceApi = null;

	/**
	 * The discount is the selected coupon's discount only when it is a real coupon and the amount
	 * is positive. Otherwise it is 0, including on any exception. For example, 50.0 gives 50.0 and
	 * -5.0 gives 0.
	 */
	private void updateWalletDiscount() {
		try {
			if (activity.getSelectedPromoCoupon() != null && activity.getSelectedPromoCoupon().getId() > -1) {

				amountDiscount = (activity.getSelectedPromoCoupon().getDiscount() != null && activity.getSelectedPromoCoupon().getDiscount() > 0)
						? activity.getSelectedPromoCoupon().getDiscount() : 0;
			} else {
				amountDiscount = 0;
			}
		} catch (Exception e) {
			e.printStackTrace();
			amountDiscount = 0;
		}
	}

	/**
	 * The slider animates from its current start margin back to 0. The overlay stays opaque only
	 * when viewAlpha is tagged "Disabled".
	 */
	private void resetSlider() {
		animateSlider(sliderLayoutParams.getMarginStart(), 0.0f);
		activity.rlSliderContainer.setBackgroundResource(R.drawable.bg_rectangle_gradient_normal);
		activity.relativeLayoutSlider.setBackgroundResource(R.drawable.capsule_slider_color_bg);
		activity.sliderText.setVisibility(View.VISIBLE);
		activity.viewAlpha.setAlpha(activity.viewAlpha.getTag() != null && activity.viewAlpha.getTag().equals("Disabled") ? 1.0f : 0.0f);
	}


	ArrayList<HashMap<String, Object>> analyticsItemMaps = new ArrayList<>();

	/**
	 * Only sub items with a positive quantity are sent, for example
	 * [{"sub_item_id":12,"quantity":2}]. Each call appends to analyticsProducts and
	 * analyticsItemMaps without clearing them.
	 */
	private String buildSubItemsJson() {
		JSONArray itemsArray = new JSONArray();
		for (SubItem subItem : subItems) {
			if (subItem.getQuantity() > 0) {
				try {
					JSONObject dataJson = new JSONObject();
					dataJson.put("sub_item_id", subItem.getSubItemId());
					dataJson.put("quantity", subItem.getQuantity());

					itemsArray.put(dataJson);
				} catch (Exception e) {
					e.printStackTrace();
				}

				// This is a separate try, so an analytics failure does not remove the JSON entry
				// already added.
				try {
					int quantity = subItem.getQuantity();
					String category = subItem.getSubItemName();
					int productId = subItem.getSubItemId();
					String productName = subItem.getSubItemName();
					double productPrice = subItem.getPrice();
					com.google.android.gms.analytics.ecommerce.Product product = new com.google.android.gms.analytics.ecommerce.Product()
							.setCategory(category)
							.setId("" + productId)
							.setName(productName)
							.setPrice(productPrice)
							.setQuantity(quantity);
					analyticsProducts.add(product);


					HashMap<String, Object> hashMap = new HashMap<>();
					hashMap.put("Product Name", productName);
					hashMap.put("Product ID", productId);
					hashMap.put("Quantity", quantity);
					analyticsItemMaps.add(hashMap);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return itemsArray.toString();
	}

	/**
	 * A category's subcategories take precedence. Its own items are read only when subcategories
	 * is null. It returns "[]" when there is no menu response.
	 */
	private String buildCategoriesJson() {
		JSONArray itemsArray = new JSONArray();
		if (activity.getMenuProductsResponse() != null && activity.getMenuProductsResponse().getCategories() != null) {
			for (com.mimevo.retrofit.model.menus.Category category : activity.getMenuProductsResponse().getCategories()) {
				if (category.getSubcategories() != null) {
					for (Subcategory subcategory : category.getSubcategories()) {
						addItemsJson(subcategory.getItems(), itemsArray);
					}
				} else if (category.getItems() != null) {
					addItemsJson(category.getItems(), itemsArray);
				}
			}
		}
		return itemsArray.toString();
	}

	private Callback<IciciPaymentRequestStatus> iciciStatusCallback;

	/**
	 * The callback is built once and reused for later status checks. Menu and delivery carts query
	 * the menus service, and other carts query the fresh service.
	 */
	private void fetchIciciPaymentStatus() {
		if (MyApplication.getInstance().isOnline()) {
			HashMap<String, String> params = new HashMap<>();
			params.put("order_id", String.valueOf(activity.getPlaceOrderResponse().getOrderId()));
			params.put("access_token", Data.userData.accessToken);
			// This falls back to the default client id when none was last opened.
			params.put("client_id", Prefs.with(activity).getString("last_opened_client_id", Config.getDefaultClientId()));
			HomeUtil.addDefaultParams(params);

			if (iciciStatusCallback == null) {
				iciciStatusCallback = new Callback<IciciPaymentRequestStatus>() {
					@Override
					public void success(IciciPaymentRequestStatus iciciPaymentRequestStatus, Response response) {
						if (!SplashNewActivity.handleCommonApiErrors(activity, iciciPaymentRequestStatus.getFlag(),
								iciciPaymentRequestStatus.getError(), iciciPaymentRequestStatus.getMessage())) {
							if (iciciPaymentRequestStatus.getFlag() == ApiResponseFlags.ACTION_COMPLETE.getOrdinal()) {
								onIciciStatusResponse(iciciPaymentRequestStatus.getStatus(), iciciPaymentRequestStatus.getToastMessage());
							}
						}
						// The dialog is dismissed on every success reply, but the status is
						// handled only for ACTION_COMPLETE without a common API error.
						if (checkoutPaymentDialog != null && checkoutPaymentDialog.isShowing()) {
							checkoutPaymentDialog.dismiss();
						}
					}

					@Override
					public void failure(RetrofitError error) {
						if (checkoutPaymentDialog != null && checkoutPaymentDialog.isShowing()) {
							checkoutPaymentDialog.dismiss();
							checkoutPaymentDialog.setRequestSuccessful(false);
						}
					}
				};
			}

			if (isMenuOrDeliveryCart()) {
				RestClient.getMenusApiService().getIciciPaymentRequestStatus(params, iciciStatusCallback);
			} else {
				RestClient.getFreshApiService().getIciciPaymentRequestStatus(params, iciciStatusCallback);
			}

		} else {
			// Offline, the dialog is closed and marked unsuccessful just as on a network failure.
			if (checkoutPaymentDialog != null && checkoutPaymentDialog.isShowing()) {
				checkoutPaymentDialog.dismiss();
				checkoutPaymentDialog.setRequestSuccessful(false);
			}
			Log.e("TAG", "No net tried to hit get status icici api");
		}
	}

	private RelativeLayout cartTopLayout;

	private LinearLayout addressContainer;

	private ImageView payStackRadio;
	private StripeCardAdapter payStackCardAdapter;
	private ImageView payStackIcon;
	private RelativeLayout addPayStackCardLayout;

	private ImageView iciciRadio;
	private TextView iciciHintText;

	private boolean isEditingCart;

	private boolean couponApplied = false;

	private void checkEmptyCart() {
		if (isMenuOrDeliveryCart()) {
			if (cartItems.size() == 0) {
				activity.setCartChanged(false);
			}
		} else {
			// An empty fresh cart also zeroes the activity's cart totals. An empty menu cart only
			// clears the changed flag.
			if (subItems.size() == 0) {
				activity.updateCartValues(0.0, 0);
				if (activity.isCartChanged()) {
					activity.setCartChanged(false);
				}
				activity.setCartChanged(false);
			}
		}
	}

	private RelativeLayout.LayoutParams sliderLayoutParams;
	private CheckoutRequestPaymentDialog checkoutPaymentDialog;

	/**
	 * With cartType 2, the server total amount is used first, then the menus charges amount, and
	 * the locally computed cart total only as a last resort. Other cart types use the menus cart
	 * helper when present. Otherwise they use the fresh cart total, which the server total
	 * replaces whenever it is set.
	 */
	private double computeGrandTotal() {
		double grandTotal;
		if (cartType == 2) {
            grandTotal = (activity.getUserCheckoutResponse() != null && activity.getUserCheckoutResponse().getCharges().getTotalAmount() != null)?
                    activity.getUserCheckoutResponse().getCharges().getTotalAmount():
                    (activity.getUserCheckoutResponse() != null && activity.getUserCheckoutResponse().getMenusCharges() != null
							&& activity.getUserCheckoutResponse().getMenusCharges().getAmount() != null)?
							activity.getUserCheckoutResponse().getMenusCharges().getAmount():
							activity.getMenusCart().getCartHelper().getTotal(cartType, getPayableAmount(false));

		} else {
			if (activity.getMenusCart() != null && activity.getMenusCart().getCartHelper() != null) {
				grandTotal = activity.getMenusCart().getCartHelper().getTotal(cartType, getPayableAmount(false));
			} else {
				grandTotal = activity.getFreshCart().getCartHelper().getTotal(cartType, getPayableAmount(false));
				if (activity.getUserCheckoutResponse() != null
						&& activity.getUserCheckoutResponse().getCharges().getTotalAmount() != null) {
					grandTotal = activity.getUserCheckoutResponse().getCharges().getTotalAmount();
				}
			}
		}
		// This override runs last and beats every total above: when the user has no active
		// subscription and the response offers one with both a description and a price, the
		// payable total becomes that price. For example, a 450.0 cart with a 99.0 subscription
		// offer yields 99.0.
		if (!Data.userData.isSubscriptionActive() && activity.getUserCheckoutResponse() != null
				&& activity.getUserCheckoutResponse().getSubscriptionInfo() != null
				&& activity.getUserCheckoutResponse().getSubscriptionInfo().getDescription() != null
				&& activity.getUserCheckoutResponse().getSubscriptionInfo().getPrice() != null) {
			grandTotal = activity.getUserCheckoutResponse().getSubscriptionInfo().getPrice();
		}
		return grandTotal;
	}

	/**
	 * The API object is created once. Success and failure run the same refresh, so payment options
	 * and the cart are redrawn even when the balance fetch fails.
	 */
	private void fetchWalletBalance() {
		try {
			if (walletBalanceApi == null) {
				walletBalanceApi = new ApiFetchWalletBalance(activity, new ApiFetchWalletBalance.Callback() {
					@Override
					public void onFailure() {
						try {
							activity.setPaymentOption(getCurrentPaymentOption());
							refreshPaymentOptions();
							updatePaymentUi();
							activity.refreshCart();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onRetry(View parent) {

					}

					@Override
					public void onNoRetry(View parent) {

					}

					@Override
					public void onSuccess() {
						try {
							activity.setPaymentOption(getCurrentPaymentOption());
							refreshPaymentOptions();
							updatePaymentUi();
							activity.refreshCart();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFinish() {

					}
				});
			}
			walletBalanceApi.fetchBalance(true, false, activity.getSelectedLatLng());

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
