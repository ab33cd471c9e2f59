package product.clicklabs.jugnoo.datastructure;

/**
 * A coupon the rider holds.
 */
public class CouponInfo extends PromoCoupon {

    public CouponInfo() {
    }

    public CouponInfo(int id, String title) {
        super(id, title);
    }
}
