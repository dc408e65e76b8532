// Stand-in for the SSLCommerz SDK's delayed focus helper (the SDK is not served here).
package util;

import android.view.View;

public class FocusRunnable implements Runnable {
    private final View view;

    public FocusRunnable(View view) { this.view = view; }

    @Override
    public void run() { view.requestFocus(); }
}
