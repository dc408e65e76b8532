/*
 * Handles the reply to sending a registration OTP. The server message is toasted in every case. On
 * a success status it focuses the OTP field, shows the OTP input and card details, and starts a
 * 20-second resend countdown in the response's primary color. It also shows a masked card number,
 * sets the EMI notice and sets the card brand logo. A request failure only hides the progress
 * dialog and toasts.
 */
package payment.ui;

import android.graphics.Color;
import android.os.Handler;
import android.view.View;

import com.sslwireless.sslcommerzlibrary.R;
import com.sslwireless.sslcommerzlibrary.model.response.SSLCSendOtpToRegisterModel;
import com.sslwireless.sslcommerzlibrary.model.util.SSLCEnums;
import com.sslwireless.sslcommerzlibrary.viewmodel.listener.SSLCSendOtpToRegisterListener;

import util.CardTypeChecker;
import util.FocusRunnable;
import util.OtpCountdownTimer;
import util.SessionUtils;

public final class RegisterOtpListener implements SSLCSendOtpToRegisterListener {
    private final PaymentFragment fragment;

    public RegisterOtpListener(PaymentFragment fragment) { this.fragment = fragment; }

    @Override
    public void sendOtpToRegSuccess(SSLCSendOtpToRegisterModel mSendOtpResponse) {
        fragment.progressDialog.hide();
        SessionUtils.showToast(fragment.getActivity(), mSendOtpResponse.getMessage());
        // This uses contains on lower-cased text, so any status that includes "success" passes.
        if (mSendOtpResponse.getStatus().toLowerCase().contains(SSLCEnums.StatusType.SUCCESS.name().toLowerCase())) {

            fragment.otpEditText.requestFocus();
            // Focus is requested now and again 100 ms later through FocusRunnable, posted on a
            // Handler bound to the current thread's looper.
            new Handler().postDelayed(new FocusRunnable(fragment.otpEditText), 100);

            fragment.cardDetailsLayout.setVisibility(View.VISIBLE);

            fragment.otpInputLayout.setVisibility(View.VISIBLE);
            fragment.otpSendLayout.setVisibility(View.GONE);
            fragment.sendOtpLabel.setEnabled(false);
            // The primary color gets a "#" prefix before parsing, so it must be six or eight hex
            // digits without "#" for Color.parseColor to accept it.
            new OtpCountdownTimer(20000, fragment.sendOtpLabel, fragment.resendOtpLabel, fragment.verifyOtpLabel, Color.parseColor("#" + fragment.sdkMainResponse.getPrimaryColor()), fragment.getActivity()).start();

            fragment.newCardLayout.setVisibility(View.GONE);
            fragment.cardNumberInfoLayout.setVisibility(View.VISIBLE);

            // mask cc number
            String cardNumberOutput = fragment.cardNumberInput.getText().toString();
            // Only the last four characters are kept: "1234567812345678" becomes " **** **** ****
            // 5678". Input of four characters or fewer is shown as typed.
            if (cardNumberOutput.length() > 4) {
                cardNumberOutput = " **** **** **** " + cardNumberOutput.substring(cardNumberOutput.length() - 4);
            }
            fragment.cardNumberDisplayView.setText(cardNumberOutput);

            // The EMI notice is set only when EMI status is 1 and the bank name text has a digit;
            // for example "Bank 06" strips to "06" and passes.
            if (fragment.sdkMainResponse.getEmiStatus() == 1) {
                String bankCode = fragment.bankNameView.getText().toString();
                bankCode = bankCode.replaceAll("\\D+", "");
                if (bankCode != null && !bankCode.isEmpty()) {
                    fragment.emiNoticeView.setText(R.string.ssl_has_emi);
                }
            }


            // set cardLogo
            if (CardTypeChecker.isCardType(SSLCEnums.CardType.Visa, fragment.cardNumber)) {
                // Brands are tested in the order Visa, Mastercard, Amex, UnionPay, Diners Club
                // against fragment.cardNumber, not the typed input. The first match wins, and with
                // no match the logo view keeps its current image.
                fragment.cardLogoView.setImageDrawable(fragment.getResources().getDrawable(R.drawable.ic_visa_new));
            } else if (CardTypeChecker.isCardType(SSLCEnums.CardType.Mastercard, fragment.cardNumber)) {
                fragment.cardLogoView.setImageDrawable(fragment.getResources().getDrawable(R.drawable.ic_mastercard_new));
            } else if (CardTypeChecker.isCardType(SSLCEnums.CardType.Amex, fragment.cardNumber)) {
                fragment.cardLogoView.setImageDrawable(fragment.getResources().getDrawable(R.drawable.ic_amex_new));
            } else if (CardTypeChecker.isCardType(SSLCEnums.CardType.Unionpay, fragment.cardNumber)) {
                fragment.cardLogoView.setImageDrawable(fragment.getResources().getDrawable(R.drawable.ic_unionpay));
            } else {
                if (CardTypeChecker.isCardType(SSLCEnums.CardType.Dinersclub, fragment.cardNumber)) {
                    fragment.cardLogoView.setImageDrawable(fragment.getResources().getDrawable(R.drawable.ic_dinnerclub));
                }
            }

        }
    }

    @Override
    public void sendOtpToRegFail(String message) {
        fragment.progressDialog.hide();
        SessionUtils.showToast(fragment.getActivity(), message);
    }
}
