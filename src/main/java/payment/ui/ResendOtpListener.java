/*
 * Handles the reply to an OTP resend. Every reply that arrives first disables and greys the resend
 * and verify labels. Only a status equal to success then starts a new 20-second countdown with the
 * same labels, and the server message is toasted either way. A request failure hides the progress
 * dialog and toasts.
 */
package payment.ui;

import android.graphics.Color;

import com.sslwireless.sslcommerzlibrary.R;
import com.sslwireless.sslcommerzlibrary.model.response.SSLCResendOtpModel;
import com.sslwireless.sslcommerzlibrary.model.util.SSLCEnums;
import com.sslwireless.sslcommerzlibrary.viewmodel.listener.SSLCResendOtpListener;

import util.OtpCountdownTimer;
import util.SessionUtils;

public final class ResendOtpListener implements SSLCResendOtpListener {
    private final PaymentFragment fragment;

    public ResendOtpListener(PaymentFragment fragment) { this.fragment = fragment; }

    @Override
    public void resendOtpSuccess(SSLCResendOtpModel mResendOtpResponse) {
        fragment.progressDialog.hide();
        // The labels are greyed before the status is checked, so a non-success reply leaves resend
        // and verify disabled and starts no countdown.
        fragment.resendOtpLabel.setEnabled(false);
        fragment.verifyOtpLabel.setEnabled(false);
        fragment.resendOtpLabel.setTextColor(fragment.getResources().getColor(R.color.grey));
        fragment.verifyOtpLabel.setTextColor(fragment.getResources().getColor(R.color.grey));

        // Unlike the send flows, which use contains, this requires the whole status to equal
        // success ignoring case.
        if (mResendOtpResponse.getStatus().toLowerCase().equalsIgnoreCase(SSLCEnums.StatusType.SUCCESS.name().toLowerCase())) {
            fragment.sendOtpLabel.setEnabled(false);
            new OtpCountdownTimer(20000, fragment.sendOtpLabel, fragment.resendOtpLabel, fragment.verifyOtpLabel, Color.parseColor("#" + fragment.sdkMainResponse.getPrimaryColor()), fragment.getActivity()).start();
        }
        SessionUtils.showToast(fragment.getActivity(), mResendOtpResponse.getMessage());
    }

    @Override
    public void resendOtpFail(String message) {
        fragment.progressDialog.hide();
        SessionUtils.showToast(fragment.getActivity(), message);
    }
}
