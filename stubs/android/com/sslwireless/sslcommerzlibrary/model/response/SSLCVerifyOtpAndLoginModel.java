// Stand-in for the SSLCommerz SDK's SSLCVerifyOtpAndLoginModel response (the SDK is not served here).
package com.sslwireless.sslcommerzlibrary.model.response;

import java.util.List;

public class SSLCVerifyOtpAndLoginModel {
    private String status;
    private String message;
    private Data data;

    public String getStatus() { return status; }

    public String getMessage() { return message; }

    public Data getData() { return data; }

    public static class Data {
        private Customer data;

        public Customer getData() { return data; }
    }

    public static class Customer {
        private List<CardNo> cardNos;
        private String custFName;
        private String custLName;
        private String custSession;
        private String mobileNo;

        public List<CardNo> getCardNos() { return cardNos; }

        public String getCustFName() { return custFName; }

        public String getCustLName() { return custLName; }

        public String getCustSession() { return custSession; }

        public String getMobileNo() { return mobileNo; }
    }

    public static class CardNo {
        private String cardindex;
        private String type;

        public String getCardindex() { return cardindex; }

        public String getType() { return type; }
    }
}
