// Stand-in for the SSLCommerz SDK's SSLCTransactionResponseListener callback interface (the SDK is not served here).
package com.sslwireless.sslcommerzlibrary.viewmodel.listener;

import com.sslwireless.sslcommerzlibrary.model.response.SSLCTransactionInfoModel;

public interface SSLCTransactionResponseListener {
    void transactionSuccess(SSLCTransactionInfoModel info);

    void transactionFail(String message);

    void closed(String message);
}
