// Stand-in for the SSLCommerz SDK's card input controller (the SDK is not served here).
package payment.ui;

public class CardInputController {
    public final PaymentFragment fragment;

    public CardInputController(PaymentFragment fragment) { this.fragment = fragment; }
}
