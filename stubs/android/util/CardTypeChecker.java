// Stand-in for the SSLCommerz SDK's card type check (the SDK is not served here). The value is
// either a card type name (as in a saved card) or a card number, matched by its leading digits.
package util;

import com.sslwireless.sslcommerzlibrary.model.util.SSLCEnums;

public final class CardTypeChecker {
    private CardTypeChecker() {}

    public static boolean isCardType(SSLCEnums.CardType type, String value) {
        if (value == null) return false;
        if (value.equalsIgnoreCase(type.name())) return true;
        String n = value.replaceAll("\\D", "");
        switch (type) {
            case Visa: return n.matches("4\\d*");
            case Mastercard: return n.matches("(5[1-5]|222[1-9]|22[3-9]\\d|2[3-6]\\d\\d|27[01]\\d|2720)\\d*");
            case Amex: return n.matches("3[47]\\d*");
            case Unionpay: return n.matches("62\\d*");
            case Dinersclub: return n.matches("(30[0-5]|36|38|39)\\d*");
            default: return false;
        }
    }
}
