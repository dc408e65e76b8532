/*
 * Reacts to a payment option being checked or unchecked. An option whose RFlag is "0" shows the
 * save-card info layout, shows the save-card row only if the checkbox is ticked, and hides saved
 * cards. Any other option turns the pay button on, with the option's name, when checked, and off
 * when unchecked.
 */
package payment.ui;

import android.view.View;

import com.sslwireless.sslcommerzlibrary.model.response.SSLCSdkMainResponseModel;

import java.util.ArrayList;

import adapter.listener.PaymentOptionCallback;

public final class PaymentOptionListener implements PaymentOptionCallback {
    private final PaymentFragment fragment;
    private final ArrayList items;

    public PaymentOptionListener(PaymentFragment fragment, ArrayList items) {
        this.fragment = fragment;
        this.items = items;
    }

    @Override
    public void onItemSelected(int position, ArrayList list, boolean isCheck) {
        // The flag comes from the list given at construction, but the name below comes from the
        // list passed to this callback; both use the same position.
        if (((SSLCSdkMainResponseModel.Desc) items.get(position)).getRFlag().equals("0")) {
            if (fragment.saveCardCheckBox.isChecked()) {
                fragment.saveCardLayout.setVisibility(View.VISIBLE);
            }
            fragment.saveCardInfoLayout.setVisibility(View.VISIBLE);
            fragment.savedCardsLayout.setVisibility(View.GONE);
        } else {
            if (isCheck) {
                fragment.payButtonListener.onBtnPayActive(true,
                        ((SSLCSdkMainResponseModel.Desc) list.get(position)).getName());
            } else {
                fragment.payButtonListener.onBtnPayActive(false, "");
            }
        }
    }
}
