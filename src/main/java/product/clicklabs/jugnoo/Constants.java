package product.clicklabs.jugnoo;

/**
 * Marker interface of the app's shared constants; the classes that implement it read none yet.
 */
public interface Constants {
}
