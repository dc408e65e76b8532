// Stand-in for the SSLCommerz SDK's SSLCSdkMainResponseModel, the session the SDK opens
// (the SDK is not served here). Serializable because it travels as an Intent extra.
package com.sslwireless.sslcommerzlibrary.model.response;

import java.io.Serializable;

public class SSLCSdkMainResponseModel implements Serializable {
    private String primaryColor;
    private int emiStatus;
    private String sessionkey;

    /** Hex digits without '#'. */
    public String getPrimaryColor() { return primaryColor; }

    public int getEmiStatus() { return emiStatus; }

    public String getSessionkey() { return sessionkey; }

    /** One payment option. */
    public static class Desc implements Serializable {
        private String rFlag;
        private String name;

        public String getRFlag() { return rFlag; }

        public String getName() { return name; }
    }
}
