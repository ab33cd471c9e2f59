package com.mimevo.enums;

/**
 * Status of the payment request of an order paid with ICICI UPI. The checkout acts on the
 * terminal ones; PENDING is the status of a request that the user has not paid yet.
 */
public enum IciciPaymentOrderStatus {
    PENDING(0),
    SUCCESSFUL(1),
    PROCESSED(2),
    COMPLETED(3),
    FAILURE(4),
    EXPIRED(5),
    CANCELLED(6);

    private final int ordinal;

    IciciPaymentOrderStatus(int ordinal) {
        this.ordinal = ordinal;
    }

    public int getOrdinal() {
        return ordinal;
    }

    /** The status with the given ordinal, or null for an unknown one. */
    public static IciciPaymentOrderStatus fromOrdinal(int ordinal) {
        for (IciciPaymentOrderStatus status : values()) {
            if (status.ordinal == ordinal) {
                return status;
            }
        }
        return null;
    }
}
