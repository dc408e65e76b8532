/*
 * Handles the reply to OTP verification and login. On a success status it builds the customer's
 * full name, reports the verified user to the fragment and saves name, session and mobile number
 * in the default shared preferences. It then hides the keyboard and chooses the card layouts from
 * two inputs: whether the account has saved cards, and whether the save-card box is checked. Any
 * other status, or a request failure, hides the progress dialog and toasts the message.
 */
package payment.ui;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;

import com.sslwireless.sslcommerzlibrary.model.response.SSLCVerifyOtpAndLoginModel;
import com.sslwireless.sslcommerzlibrary.model.util.SSLCEnums;
import com.sslwireless.sslcommerzlibrary.viewmodel.listener.SSLCVerifyOtpAndLoginListener;

import util.SessionUtils;

public final class OtpLoginListener implements SSLCVerifyOtpAndLoginListener {
    private final PaymentFragment fragment;

    public OtpLoginListener(PaymentFragment fragment) { this.fragment = fragment; }

    @Override
    public void verifyOtpAndLoginSuccess(SSLCVerifyOtpAndLoginModel mOtpLoginResponse) {
        fragment.progressDialog.hide();
        // This uses contains on lower-cased text, so any status that includes "success" in any
        // case passes.
        if (mOtpLoginResponse.getStatus().toLowerCase().contains(SSLCEnums.StatusType.SUCCESS.name().toLowerCase())) {
            String customerName = mOtpLoginResponse.getData().getData().getCustFName();
            String custLastName = mOtpLoginResponse.getData().getData().getCustLName();

            // The last name is added with a space only when it is non-empty: "First" and "" gives
            // "First", while "First" and "Last" gives "First Last".
            if (!custLastName.isEmpty()) {
                customerName = customerName + " " + custLastName;
            }
            // The verify callback runs before the preferences are written, so at that point it has
            // the name only as this argument.
            fragment.verifyListener.onUserVerify(customerName, true);

            // Each value goes through its own editor with a synchronous commit, so all three are
            // stored before the keyboard is hidden and the layouts change.
            SharedPreferences.Editor nameEditor = PreferenceManager.getDefaultSharedPreferences(fragment.getActivity()).edit();
            nameEditor.putString("customer_name", customerName);
            nameEditor.commit();

            SharedPreferences.Editor sessionEditor = PreferenceManager.getDefaultSharedPreferences(fragment.getActivity()).edit();
            sessionEditor.putString("cust_session", mOtpLoginResponse.getData().getData().getCustSession());
            sessionEditor.commit();

            SharedPreferences.Editor mobileEditor = PreferenceManager.getDefaultSharedPreferences(fragment.getActivity()).edit();
            mobileEditor.putString("mobile_no", mOtpLoginResponse.getData().getData().getMobileNo());
            mobileEditor.commit();

            SessionUtils.hideKeyboard(fragment.getView());

            // With saved cards, both branches show the card list container and fill it through
            // showCards. A checked save-card box also enables pay with the typed card number and
            // shows the card-select and new-card layouts. It also hides the card details and the
            // save-card row.
            if (mOtpLoginResponse.getData().getData().getCardNos().size() > 0) {
                if (fragment.saveCardCheckBox.isChecked()) {
                    fragment.payButtonListener.onBtnPayActive(true, fragment.cardNumberInput.getText().toString());
                    fragment.cardSelectLayout.setVisibility(View.VISIBLE);
                    fragment.newCardLayout.setVisibility(View.VISIBLE);
                    fragment.otpInputLayout.setVisibility(View.GONE);
                    fragment.cardDetailsLayout.setVisibility(View.GONE);
                    fragment.saveCardLayout.setVisibility(View.GONE);
                    fragment.savedCardsLayout.setVisibility(View.GONE);
                    fragment.cardListContainer.setVisibility(View.VISIBLE);
                    fragment.showCards(mOtpLoginResponse.getData().getData().getCardNos());
                } else {
                    // When the box is unchecked, the new-card form is hidden, leaving only the
                    // saved list to choose from.
                    fragment.newCardLayout.setVisibility(View.GONE);
                    fragment.otpInputLayout.setVisibility(View.GONE);
                    fragment.savedCardsLayout.setVisibility(View.GONE);
                    fragment.cardListContainer.setVisibility(View.VISIBLE);
                    fragment.showCards(mOtpLoginResponse.getData().getData().getCardNos());
                }
            } else {
                // With no saved cards, the new-card form stays visible and the saved-card views
                // are hidden. A checked box also enables pay with the typed number and hides the
                // card details.
                if (fragment.saveCardCheckBox.isChecked()) {
                    fragment.payButtonListener.onBtnPayActive(true, fragment.cardNumberInput.getText().toString());
                    fragment.newCardLayout.setVisibility(View.VISIBLE);
                    fragment.otpInputLayout.setVisibility(View.GONE);
                    fragment.cardDetailsLayout.setVisibility(View.GONE);
                    fragment.saveCardLayout.setVisibility(View.GONE);
                } else {
                    fragment.newCardLayout.setVisibility(View.VISIBLE);
                    fragment.otpInputLayout.setVisibility(View.GONE);
                    fragment.saveCardLayout.setVisibility(View.GONE);
                }
                fragment.savedCardsLayout.setVisibility(View.GONE);
                fragment.cardListContainer.setVisibility(View.GONE);
            }
        } else {
            SessionUtils.showToast(fragment.getActivity(), mOtpLoginResponse.getMessage());
        }
    }

    @Override
    public void verifyOtpAndLoginFail(String message) {
        fragment.progressDialog.hide();
        SessionUtils.showToast(fragment.getActivity(), message);
    }
}
