// Stand-in for the SSLCommerz SDK's IntegrateSSLCommerz (the SDK is a billing service that is
// not served here). It shows no payment UI: every purchase ends in transactionFail, posted on the
// main looper, saying the payment was not completed. Nothing here switches it to a paid answer: only
// a test may, by setting the private field testPaidAnswer itself.
package com.sslwireless.sslcommerzlibrary.view.singleton;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sslwireless.sslcommerzlibrary.model.initializer.SSLCommerzInitialization;
import com.sslwireless.sslcommerzlibrary.model.response.SSLCTransactionInfoModel;
import com.sslwireless.sslcommerzlibrary.viewmodel.listener.SSLCTransactionResponseListener;

import java.util.Locale;

public final class IntegrateSSLCommerz {
    private static final IntegrateSSLCommerz INSTANCE = new IntegrateSSLCommerz();
    private static volatile boolean testPaidAnswer = false;
    private static volatile SSLCommerzInitialization lastInitialization;

    private IntegrateSSLCommerz() {}

    public static IntegrateSSLCommerz getInstance(Context context) { return INSTANCE; }

    public IntegrateSSLCommerz addSSLCommerzInitialization(SSLCommerzInitialization initialization) {
        lastInitialization = initialization;
        return this;
    }

    public void buildApiCall(final SSLCTransactionResponseListener listener) {
        final SSLCommerzInitialization init = lastInitialization;
        final boolean paid = testPaidAnswer;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (init == null) {
                    listener.transactionFail("Payment was not completed: no SSLCommerz initialization");
                } else if (paid) {
                    listener.transactionSuccess(new SSLCTransactionInfoModel(init.getTransactionId(),
                            String.format(Locale.US, "%.2f", init.getTotalAmount())));
                } else {
                    listener.transactionFail("Payment was not completed: SSLCommerz is not available in this build");
                }
            }
        });
    }

    /** The initialization of the last purchase started, or null. */
    public static SSLCommerzInitialization getLastInitialization() { return lastInitialization; }
}
