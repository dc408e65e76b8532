// Stand-in for the SSLCommerz SDK's SSLCResendOtpListener callback interface (the SDK is not served here).
package com.sslwireless.sslcommerzlibrary.viewmodel.listener;

import com.sslwireless.sslcommerzlibrary.model.response.SSLCResendOtpModel;

public interface SSLCResendOtpListener {
    void resendOtpSuccess(SSLCResendOtpModel response);

    void resendOtpFail(String message);
}
