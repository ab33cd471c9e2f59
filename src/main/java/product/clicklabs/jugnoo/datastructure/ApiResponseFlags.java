/*
 * Maps the server's numeric "flag" values to names. Replies are compared with getOrdinal(), which
 * is not the same as Enum.ordinal().
 */
package product.clicklabs.jugnoo.datastructure;

/**
 * The "flag" numbers of the server's answers.
 */
public enum ApiResponseFlags {
    ACTION_COMPLETE(143),
    ACTION_FAILED(144),
    INSUFFICIENT_BALANCE(160),
    MEALS_PRICE_MISMATCH(161),
    USER_IN_DEBT(162),
    INVALID_DELIVERY_SLOT(163),
    INVALID_ACCESS_TOKEN(101);

    private final int ordinal;

    ApiResponseFlags(int ordinal) {
        this.ordinal = ordinal;
    }

    public int getOrdinal() {
        return ordinal;
    }
}
