// Stand-in for the SSLCommerz SDK's SSLCTransactionInfo response to a card payment
// (the SDK is not served here).
package com.sslwireless.sslcommerzlibrary.model.response;

public class SSLCTransactionInfo {
    private String status;
    private String message;
    private Data data;

    public String getStatus() { return status; }

    public String getMessage() { return message; }

    public Data getData() { return data; }

    public static class Data {
        private String type;
        private String url;

        public String getType() { return type; }

        public String getUrl() { return url; }
    }
}
