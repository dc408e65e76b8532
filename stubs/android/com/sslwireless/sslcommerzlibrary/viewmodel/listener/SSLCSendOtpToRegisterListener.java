// Stand-in for the SSLCommerz SDK's SSLCSendOtpToRegisterListener callback interface (the SDK is not served here).
package com.sslwireless.sslcommerzlibrary.viewmodel.listener;

import com.sslwireless.sslcommerzlibrary.model.response.SSLCSendOtpToRegisterModel;

public interface SSLCSendOtpToRegisterListener {
    void sendOtpToRegSuccess(SSLCSendOtpToRegisterModel response);

    void sendOtpToRegFail(String message);
}
