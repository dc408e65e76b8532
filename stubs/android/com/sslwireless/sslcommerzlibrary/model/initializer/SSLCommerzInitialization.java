// Stand-in for the SSLCommerz SDK's SSLCommerzInitialization (the SDK is not served here).
// It only keeps what the app gives it, so the stand-in and tests can read it back.
package com.sslwireless.sslcommerzlibrary.model.initializer;

public class SSLCommerzInitialization {
    private final String storeId;
    private final String storePassword;
    private final double totalAmount;
    private final String currency;
    private final String transactionId;
    private final String productCategory;
    private final String sdkType;

    public SSLCommerzInitialization(String storeId, String storePassword, double totalAmount, String currency,
                                    String transactionId, String productCategory, String sdkType) {
        this.storeId = storeId;
        this.storePassword = storePassword;
        this.totalAmount = totalAmount;
        this.currency = currency;
        this.transactionId = transactionId;
        this.productCategory = productCategory;
        this.sdkType = sdkType;
    }

    public String getStoreId() { return storeId; }

    public String getStorePassword() { return storePassword; }

    public double getTotalAmount() { return totalAmount; }

    public String getCurrency() { return currency; }

    public String getTransactionId() { return transactionId; }

    public String getProductCategory() { return productCategory; }

    /** "TESTBOX" or "LIVE". */
    public String getSdkType() { return sdkType; }
}
