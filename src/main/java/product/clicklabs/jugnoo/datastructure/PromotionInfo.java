package product.clicklabs.jugnoo.datastructure;

/**
 * A promotion that applies to every rider who meets its terms.
 */
public class PromotionInfo extends PromoCoupon {
}
