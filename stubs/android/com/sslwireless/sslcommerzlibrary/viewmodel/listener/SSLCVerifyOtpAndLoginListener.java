// Stand-in for the SSLCommerz SDK's SSLCVerifyOtpAndLoginListener callback interface (the SDK is not served here).
package com.sslwireless.sslcommerzlibrary.viewmodel.listener;

import com.sslwireless.sslcommerzlibrary.model.response.SSLCVerifyOtpAndLoginModel;

public interface SSLCVerifyOtpAndLoginListener {
    void verifyOtpAndLoginSuccess(SSLCVerifyOtpAndLoginModel response);

    void verifyOtpAndLoginFail(String message);
}
