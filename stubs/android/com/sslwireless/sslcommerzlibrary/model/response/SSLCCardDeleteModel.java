// Stand-in for the SSLCommerz SDK's SSLCCardDeleteModel response (the SDK is not served here).
package com.sslwireless.sslcommerzlibrary.model.response;

public class SSLCCardDeleteModel {
    private String status;
    private String message;

    public String getStatus() { return status; }

    public String getMessage() { return message; }
}
