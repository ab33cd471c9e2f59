// Stand-in for play-services-analytics' ecommerce ProductAction, which no registry serves: it only
// keeps what the app sets, under the library's own names, for the analytics stand-in to log.
package com.google.android.gms.analytics.ecommerce;

public class ProductAction {

    public static final String ACTION_PURCHASE = "purchase";

    private final String action;
    private String transactionId, transactionAffiliation;
    private double transactionRevenue, transactionTax, transactionShipping;

    public ProductAction(String action) {
        this.action = action;
    }

    public ProductAction setTransactionId(String transactionId) {
        this.transactionId = transactionId;
        return this;
    }

    public ProductAction setTransactionAffiliation(String transactionAffiliation) {
        this.transactionAffiliation = transactionAffiliation;
        return this;
    }

    public ProductAction setTransactionRevenue(double transactionRevenue) {
        this.transactionRevenue = transactionRevenue;
        return this;
    }

    public ProductAction setTransactionTax(double transactionTax) {
        this.transactionTax = transactionTax;
        return this;
    }

    public ProductAction setTransactionShipping(double transactionShipping) {
        this.transactionShipping = transactionShipping;
        return this;
    }

    @Override
    public String toString() {
        return "ProductAction{" + action + ", id=" + transactionId + ", affiliation=" + transactionAffiliation
                + ", revenue=" + transactionRevenue + ", tax=" + transactionTax + ", shipping=" + transactionShipping + "}";
    }
}
