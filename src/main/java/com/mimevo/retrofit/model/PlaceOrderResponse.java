package com.mimevo.retrofit.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import product.clicklabs.jugnoo.datastructure.PromotionInfo;

/**
 * Answer of placeOrder: the order placed, how it is to be paid (a gateway's payment object, the
 * ICICI UPI request, the payment's own order id), the content of the order complete dialog and
 * the rider's promotions after the order. The slot, vendor name and delivery address are set by
 * the app for the dialogs and the pending UPI order.
 */
public class PlaceOrderResponse {

    @SerializedName("order_id")
    @Expose
    private Integer orderId;
    @SerializedName("amount")
    @Expose
    private Double amount;
    @SerializedName("payment_mode")
    @Expose
    private String paymentMode;
    @SerializedName("upi_payment_info")
    @Expose
    private IciciUpi upiPaymentInfo;
    @SerializedName("payment_object")
    @Expose
    private PaymentObject paymentObject;
    @SerializedName("payment")
    @Expose
    private Payment payment;
    @SerializedName("slot")
    @Expose
    private Slot slot;
    @SerializedName("vendor_name")
    @Expose
    private String vendorName;
    @SerializedName("delivery_address")
    @Expose
    private String deliveryAddress;
    @SerializedName("referral_popup_content")
    @Expose
    private ReferralPopupContent referralPopupContent;
    @SerializedName("success_message")
    @Expose
    private String successMessage;
    @SerializedName("promotions_data")
    @Expose
    private PromotionsData promotionsData;

    public Integer getOrderId() {
        return orderId;
    }

    public Double getAmount() {
        return amount;
    }

    public String getPaymentMode() {
        return paymentMode;
    }

    public IciciUpi getUpiPaymentInfo() {
        return upiPaymentInfo;
    }

    public PaymentObject getPaymentObject() {
        return paymentObject;
    }

    public Payment getPayment() {
        return payment;
    }

    public Slot getSlot() {
        return slot;
    }

    public void setSlot(Slot slot) {
        this.slot = slot;
    }

    public String getVendorName() {
        return vendorName;
    }

    public void setVendorName(String vendorName) {
        this.vendorName = vendorName;
    }

    public void setDeliveryAddress(String deliveryAddress) {
        this.deliveryAddress = deliveryAddress;
    }

    public ReferralPopupContent getReferralPopupContent() {
        return referralPopupContent;
    }

    public String getSuccessMessage() {
        return successMessage;
    }

    public PromotionsData getPromotionsData() {
        return promotionsData;
    }

    /**
     * The payment request sent to the rider's UPI app for an order paid with ICICI UPI. The app
     * waits timeoutMillis from startTime, asking for its status every pollingInterval.
     */
    public static class IciciUpi {
        @SerializedName("timeout_millis")
        @Expose
        private long timeoutMillis;
        @SerializedName("polling_interval")
        @Expose
        private long pollingInterval;
        @SerializedName("start_time")
        @Expose
        private Long startTime;
        @SerializedName("cancellation_reasons")
        @Expose
        private ArrayList<String> cancellationReasons;

        public long getTimeoutMillis() {
            return timeoutMillis;
        }

        public long getPollingInterval() {
            return pollingInterval;
        }

        public Long getStartTime() {
            return startTime;
        }

        public void setStartTime(Long startTime) {
            this.startTime = startTime;
        }

        public ArrayList<String> getCancellationReasons() {
            return cancellationReasons;
        }
    }

    /** What a payment gateway needs to take the order's amount. */
    public static class PaymentObject {
        @SerializedName("order_id")
        @Expose
        private String orderId;
        @SerializedName("amount")
        @Expose
        private Double amount;

        public String getOrderId() {
            return orderId;
        }

        public Double getAmount() {
            return amount;
        }
    }

    /** The payment of the order, with its own order id at the payment service. */
    public static class Payment {
        @SerializedName("order_id")
        @Expose
        private Integer orderId;

        public Integer getOrderId() {
            return orderId;
        }
    }

    /** Shown in the order complete dialog to ask the rider to refer friends. */
    public static class ReferralPopupContent {
        @SerializedName("text")
        @Expose
        private String text;
        @SerializedName("button_text")
        @Expose
        private String buttonText;
        @SerializedName("share_text")
        @Expose
        private String shareText;

        public String getText() {
            return text;
        }

        public String getButtonText() {
            return buttonText;
        }

        public String getShareText() {
            return shareText;
        }
    }

    /** The rider's promotions after the order, with the title and subtitle of the banner. */
    public static class PromotionsData {
        @SerializedName("promotions")
        @Expose
        private List<PromotionInfo> promotions;
        @SerializedName("promo_title")
        @Expose
        private String promoTitle;
        @SerializedName("promo_subtitle")
        @Expose
        private String promoSubtitle;

        public List<PromotionInfo> getPromotions() {
            return promotions;
        }

        public String getPromoTitle() {
            return promoTitle;
        }

        public String getPromoSubtitle() {
            return promoSubtitle;
        }
    }
}
