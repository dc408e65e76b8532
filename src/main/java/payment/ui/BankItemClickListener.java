/*
 * Handles a tap in the bank popup list. For any row after the first, it reads the chosen text from
 * the fragment's bank list and shows the part before the first dash as the bank name. It then
 * hides the bank error, confirms the choice with a toast and closes the popup.
 */
package payment.ui;

import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.widget.ListPopupWindow;

import util.SessionUtils;

public final class BankItemClickListener implements AdapterView.OnItemClickListener {
    private final PaymentFragment fragment;
    private final androidx.appcompat.widget.ListPopupWindow popup;

    public BankItemClickListener(PaymentFragment fragment, androidx.appcompat.widget.ListPopupWindow popup) {
        this.fragment = fragment;
        this.popup = popup;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Row 0 is ignored, so tapping it changes nothing and the popup stays open.
        if (position > 0) {
            String selectedItem = fragment.bankList.get(position);
            String[] parts = selectedItem.split("-");
            // split drops trailing empty strings, so an item made only of dashes gives an empty
            // array; that pick is ignored and the popup stays open.
            if (parts.length > 0) {
                fragment.bankErrorView.setVisibility(View.GONE);
                fragment.bankNameView.setText(parts[0]);
                SessionUtils.showToast(fragment.getActivity(), "You select : " + selectedItem);
                popup.dismiss();
            }
        }
    }
}
