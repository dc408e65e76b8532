// Stand-in for the SSLCommerz SDK's payment option callback (the SDK is not served here).
package adapter.listener;

import java.util.ArrayList;

public interface PaymentOptionCallback {
    void onItemSelected(int position, ArrayList list, boolean isCheck);
}
