// Stand-in for the SSLCommerz SDK's SSLCCardDeleteListener callback interface (the SDK is not served here).
package com.sslwireless.sslcommerzlibrary.viewmodel.listener;

import com.sslwireless.sslcommerzlibrary.model.response.SSLCCardDeleteModel;

public interface SSLCCardDeleteListener {
    void cardDeleteSuccess(SSLCCardDeleteModel response);

    void cardDeleteFail(String message);
}
