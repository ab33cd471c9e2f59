package product.clicklabs.jugnoo.datastructure;

/**
 * The app's services; coupons and payments are kept per product.
 */
public enum ProductType {
    AUTO(0),
    FRESH(1),
    MEALS(2),
    GROCERY(3),
    MENUS(4),
    DELIVERY_CUSTOMER(8);

    private final int ordinal;

    ProductType(int ordinal) {
        this.ordinal = ordinal;
    }

    public int getOrdinal() {
        return ordinal;
    }
}
