/*
 * Handles the reply to a plain OTP send. It toasts the message. When the data object is present
 * and its status contains success, it focuses the OTP field now and after 100 ms and replaces the
 * send layout with the OTP input. It then starts the 20-second countdown and hides the card number
 * info layout. A request failure hides the progress dialog and toasts.
 */
package payment.ui;

import android.graphics.Color;
import android.os.Handler;
import android.view.View;

import com.sslwireless.sslcommerzlibrary.model.response.SSLCSendOtpToRegisterModel;
import com.sslwireless.sslcommerzlibrary.model.util.SSLCEnums;
import com.sslwireless.sslcommerzlibrary.viewmodel.listener.SSLCSendOtpToRegisterListener;

import util.FocusRunnable;
import util.OtpCountdownTimer;
import util.SessionUtils;

public final class SendOtpListener implements SSLCSendOtpToRegisterListener {
    private final PaymentFragment fragment;

    public SendOtpListener(PaymentFragment fragment) { this.fragment = fragment; }

    @Override
    public void sendOtpToRegSuccess(SSLCSendOtpToRegisterModel mSendOtpResponse) {
        fragment.progressDialog.hide();
        SessionUtils.showToast(fragment.getActivity(), mSendOtpResponse.getMessage());
        // The status is read from the nested data, not the top-level reply; a null data object
        // skips all the layout changes.
        if (mSendOtpResponse.getData() != null
                && mSendOtpResponse.getData().getStatus().toLowerCase().contains(SSLCEnums.StatusType.SUCCESS.name().toLowerCase())) {
            fragment.otpEditText.requestFocus();
            new Handler().postDelayed(new FocusRunnable(fragment.otpEditText), 100);

            fragment.otpInputLayout.setVisibility(View.VISIBLE);
            fragment.otpSendLayout.setVisibility(View.GONE);
            fragment.sendOtpLabel.setEnabled(false);
            new OtpCountdownTimer(20000, fragment.sendOtpLabel, fragment.resendOtpLabel, fragment.verifyOtpLabel, Color.parseColor("#" + fragment.sdkMainResponse.getPrimaryColor()), fragment.getActivity()).start();
            // Unlike the registration flow, the masked card number row is hidden here and the card
            // details layout is left as it is.
            fragment.cardNumberInfoLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void sendOtpToRegFail(String message) {
        fragment.progressDialog.hide();
        SessionUtils.showToast(fragment.getActivity(), message);
    }
}
