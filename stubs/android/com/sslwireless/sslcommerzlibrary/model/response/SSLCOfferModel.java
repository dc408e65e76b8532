// Stand-in for the SSLCommerz SDK's SSLCOfferModel (card discount offers; the SDK is not served here).
package com.sslwireless.sslcommerzlibrary.model.response;

import java.util.List;

public class SSLCOfferModel {
    private Data data;

    public Data getData() { return data; }

    public static class Data {
        private Offers data;

        public Offers getData() { return data; }
    }

    public static class Offers {
        private List<DiscountList> discountList;

        public List<DiscountList> getDiscountList() { return discountList; }
    }

    public static class DiscountList {
        private List<String> allowedBIN;
        private String availDiscountId;
        private String discountTitle;

        public List<String> getAllowedBIN() { return allowedBIN; }

        public String getAvailDiscountId() { return availDiscountId; }

        public String getDiscountTitle() { return discountTitle; }
    }
}
