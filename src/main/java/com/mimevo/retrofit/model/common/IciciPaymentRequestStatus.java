package com.mimevo.retrofit.model.common;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.mimevo.enums.IciciPaymentOrderStatus;

/**
 * Answer of getIciciPaymentRequestStatus: the status of an ICICI UPI order's payment request.
 */
public class IciciPaymentRequestStatus {

    @SerializedName("flag")
    @Expose
    private int flag;
    @SerializedName("error")
    @Expose
    private String error;
    @SerializedName("message")
    @Expose
    private String message;
    @SerializedName("status")
    @Expose
    private int status;
    @SerializedName("toast_message")
    @Expose
    private String toastMessage;

    public int getFlag() {
        return flag;
    }

    public String getError() {
        return error;
    }

    public String getMessage() {
        return message;
    }

    public IciciPaymentOrderStatus getStatus() {
        return IciciPaymentOrderStatus.fromOrdinal(status);
    }

    public String getToastMessage() {
        return toastMessage;
    }

    /**
     * The payment status that an order status update (the INTENT_ICICI_PAYMENT_STATUS_UPDATE
     * broadcast) reports. Menus and fresh orders report the same payment status ordinals, so
     * isMenus only tells which service the order belongs to; with defaultPending an unknown
     * ordinal counts as PENDING instead of null.
     */
    public static IciciPaymentOrderStatus fromOrderStatus(boolean isMenus, int status, boolean defaultPending) {
        IciciPaymentOrderStatus orderStatus = IciciPaymentOrderStatus.fromOrdinal(status);
        if (orderStatus == null && defaultPending) {
            orderStatus = IciciPaymentOrderStatus.PENDING;
        }
        return orderStatus;
    }
}
