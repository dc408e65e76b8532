// Stand-in for the SSLCommerz SDK's WebViewActivitySSLC, the card issuer's page (the SDK is not
// served here). It loads nothing and answers unpaid: RESULT_CANCELED.
package com.sslwireless.sslcommerzlibrary.view.activity;

import android.app.Activity;
import android.os.Bundle;

public class WebViewActivitySSLC extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
