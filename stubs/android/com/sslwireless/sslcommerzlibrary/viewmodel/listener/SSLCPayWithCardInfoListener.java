// Stand-in for the SSLCommerz SDK's SSLCPayWithCardInfoListener callback interface (the SDK is not served here).
package com.sslwireless.sslcommerzlibrary.viewmodel.listener;

import com.sslwireless.sslcommerzlibrary.model.response.SSLCTransactionInfo;

public interface SSLCPayWithCardInfoListener {
    void payWithCardInfoSuccess(SSLCTransactionInfo response);

    void payWithCardInfoFail(String message);

    void payWithCardInfoValidationError(String message);
}
