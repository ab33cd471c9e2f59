package product.clicklabs.jugnoo.datastructure;

import com.google.gson.annotations.SerializedName;

/**
 * The rider's Jugnoo Pay account.
 */
public class PayData {

    @SerializedName("pay")
    private Pay pay;

    public Pay getPay() {
        return pay;
    }

    public static class Pay {
        /** 1 when the rider has registered for pay. */
        @SerializedName("registered")
        private Integer registered;
        /** 1 when the rider has a UPI id. */
        @SerializedName("has_vpa")
        private int hasVpa;

        public Integer getRegistered() {
            return registered;
        }

        public int getHasVpa() {
            return hasVpa;
        }
    }
}
