package product.clicklabs.jugnoo.home.models;

/**
 * Kinds of ride; the ordinal is the server's "ride_type".
 */
public enum RideTypeValue {
    NORMAL(0),
    POOL(2);

    private final int ordinal;

    RideTypeValue(int ordinal) {
        this.ordinal = ordinal;
    }

    public int getOrdinal() {
        return ordinal;
    }
}
