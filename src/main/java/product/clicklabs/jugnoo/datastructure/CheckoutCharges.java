package product.clicklabs.jugnoo.datastructure;

/**
 * A charge an app type adds to every checkout, with the title it is shown under.
 */
public class CheckoutCharges {

    private String title;
    private double amount;

    public String getTitle() {
        return title;
    }

    public double getAmount() {
        return amount;
    }
}
