// Stand-in for the SSLCommerz SDK's SSLCSendOtpToRegisterModel response (the SDK is not served here).
package com.sslwireless.sslcommerzlibrary.model.response;

public class SSLCSendOtpToRegisterModel {
    private String status;
    private String message;
    private Data data;

    public String getStatus() { return status; }

    public String getMessage() { return message; }

    public Data getData() { return data; }

    public static class Data {
        private String status;

        public String getStatus() { return status; }
    }
}
