package product.clicklabs.jugnoo.datastructure;

/**
 * The ways a ride or an order can be paid; the ordinal is the number the server uses.
 */
public enum PaymentOption {
    CASH(1),
    PAYTM(9),
    MOBIKWIK(11),
    FREECHARGE(12),
    JUGNOO_PAY(13),
    RAZOR_PAY(14),
    MPESA(15),
    UPI_RAZOR_PAY(16),
    ICICI_UPI(17),
    STRIPE_CARDS(18),
    ACCEPT_CARD(19),
    PAY_STACK_CARD(20),
    CORPORATE(21),
    POS(22);

    private final int ordinal;

    PaymentOption(int ordinal) {
        this.ordinal = ordinal;
    }

    public int getOrdinal() {
        return ordinal;
    }
}
