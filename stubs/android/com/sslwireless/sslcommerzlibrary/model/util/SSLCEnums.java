// Stand-in for the SSLCommerz SDK's SSLCEnums (the SDK is not served here).
package com.sslwireless.sslcommerzlibrary.model.util;

public final class SSLCEnums {
    private SSLCEnums() {}

    public enum StatusType { SUCCESS }

    public enum TransactionType { otp, moto }

    public enum CardType { Visa, Mastercard, Amex, Unionpay, Dinersclub }
}
