/*
 * Gives a view of the coupons that Data.userData keeps for one ProductType. It stores nothing
 * itself, so it always reads and writes the current Data.userData.
 */
package product.clicklabs.jugnoo.datastructure;

import java.util.ArrayList;

import product.clicklabs.jugnoo.Data;

/**
 * One product's offers, as the rider's data holds them.
 */
public class ProductData {

    private final ProductType productType;

    public ProductData(ProductType productType) {
        this.productType = productType;
    }

    public ArrayList<PromoCoupon> getPromoCoupons() {
        // A null context means no vehicle filtering, so this returns the whole stored list,
        // created empty if none exists.
        return Data.userData.getCoupons(productType, null, false);
    }

    public void setPromoCoupons(ArrayList<PromoCoupon> promoCoupons) {
        Data.userData.setCoupons(productType, promoCoupons);
    }
}
