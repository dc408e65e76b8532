/*
 * Handles a pick from the popup list for one card number. An entry with a dash counts as a bank
 * choice: it stores the digits of the part before the dash as the bank code and resets the
 * discount. Any other entry clears the bank code and searches the fragment's offer data for a
 * discount whose allowed BINs include the card's first six digits, showing the discount layout on
 * a match. For every row after the first, the popup closes at the end.
 */
package payment.ui;

import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.ListPopupWindow;

import com.sslwireless.sslcommerzlibrary.model.response.SSLCOfferModel;

import util.SessionUtils;

public final class OfferItemClickListener implements AdapterView.OnItemClickListener {
    private final PaymentFragment fragment;
    private final LinearLayout layout;
    private final TextView textView;
    private final String cardNumber;
    private final androidx.appcompat.widget.ListPopupWindow popup;

    public OfferItemClickListener(PaymentFragment fragment, LinearLayout layout, TextView textView,
                                  String cardNumber, androidx.appcompat.widget.ListPopupWindow popup) {
        this.fragment = fragment;
        this.layout = layout;
        this.textView = textView;
        this.cardNumber = cardNumber;
        this.popup = popup;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        if (position > 0) {
            String selectedItem = fragment.bankList.get(position);
            String[] parts = selectedItem.split("-");

            if (parts.length > 1) {
                layout.setVisibility(View.GONE);
                fragment.selectedDiscountId = "0";
                textView.setText(parts[0]);
                // Every run of non-digits is removed; for example "Bank 12 Months" becomes "12".
                fragment.selectedBankCode = parts[0].replaceAll("\\D+", "");
                SessionUtils.showToast(fragment.getActivity(), "You select : " + selectedItem);
            } else {
                fragment.selectedBankCode = "0";
                textView.setText(parts[0]);

                // The card number must be at least six characters long; its first six characters
                // form the BIN compared with each discount's allowed list.
                String bin = cardNumber.substring(0, 6);
                String matchedDiscount = "";

                SSLCOfferModel offerModel = fragment.offerResponse;
                if (offerModel != null) {
                    // The scan never stops early, so when several discounts allow this BIN, the
                    // last one in list order is kept.
                    for (SSLCOfferModel.DiscountList discount : offerModel.getData().getData().getDiscountList()) {
                        for (String allowedBin : discount.getAllowedBIN()) {
                            if (allowedBin.equalsIgnoreCase(bin)) {
                                // Id and title are joined with a double dash and split again
                                // below; only the id part is stored.
                                matchedDiscount = discount.getAvailDiscountId() + "--" + discount.getDiscountTitle();
                            }
                        }
                    }
                }

                if (!matchedDiscount.isEmpty()) {
                    String[] discountParts = matchedDiscount.split("--");
                    // With an empty title, "7--" splits into one element, so no discount is
                    // chosen. The layout then keeps whatever visibility it had.
                    if (discountParts.length > 1) {
                        fragment.selectedDiscountId = discountParts[0];
                        layout.setVisibility(View.VISIBLE);
                    }
                }
            }
            popup.dismiss();
        }
    }
}
