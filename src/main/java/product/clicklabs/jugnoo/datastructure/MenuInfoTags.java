package product.clicklabs.jugnoo.datastructure;

/**
 * Tags of the menu entries the server can turn on for a rider ("offers", ...).
 */
public enum MenuInfoTags {
    OFFERS("offers");

    private final String tag;

    MenuInfoTags(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }
}
