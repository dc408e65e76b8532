/*
 * Handles the reply to a pay-with-card request. A successful reply whose transaction type is otp
 * or moto opens the web view activity at the returned URL through the host activity's launcher,
 * passing the session key and the shared main response. A successful reply of any other type only
 * hides the progress dialog. Failures and validation errors hide it and toast the message.
 */
package payment.ui;

import android.content.Intent;

import com.sslwireless.sslcommerzlibrary.model.response.SSLCTransactionInfo;
import com.sslwireless.sslcommerzlibrary.model.util.SSLCEnums;
import com.sslwireless.sslcommerzlibrary.view.activity.MainUIActivitySSLC;
import com.sslwireless.sslcommerzlibrary.view.activity.WebViewActivitySSLC;
import com.sslwireless.sslcommerzlibrary.viewmodel.listener.SSLCPayWithCardInfoListener;

import util.SessionUtils;

public final class CardInfoListener implements SSLCPayWithCardInfoListener {
    private final PaymentFragment fragment;

    public CardInfoListener(PaymentFragment fragment) { this.fragment = fragment; }

    @Override
    public void payWithCardInfoSuccess(SSLCTransactionInfo response) {
        fragment.progressDialog.hide();
        if (response.getStatus().toLowerCase().equalsIgnoreCase(SSLCEnums.StatusType.SUCCESS.name().toLowerCase())) {
            // The type is matched against the otp and moto enum names ignoring case; any other
            // type on a success status leaves the screen unchanged.
            if (response.getData().getType().toLowerCase().equalsIgnoreCase(SSLCEnums.TransactionType.otp.name().toLowerCase())
                    || response.getData().getType().toLowerCase().equalsIgnoreCase(SSLCEnums.TransactionType.moto.name().toLowerCase())) {
                Intent intent = new Intent(fragment.getActivity(), WebViewActivitySSLC.class);
                intent.putExtra("redirectUrl", response.getData().getUrl());
                intent.putExtra("merchantName", "");
                intent.putExtra("session_key", fragment.sdkMainResponse.getSessionkey());
                // The host activity is cast to MainUIActivitySSLC, so the fragment must be
                // attached to that activity type when this reply arrives.
                intent.putExtra("sdkMainResponse", PaymentFragment.SDK_MAIN_RESPONSE);
                ((MainUIActivitySSLC) fragment.getActivity()).a0.launch(intent);
            }
        } else {
            SessionUtils.showToast(fragment.getActivity(), response.getMessage());
        }
    }

    @Override
    public void payWithCardInfoFail(String message) {
        fragment.progressDialog.hide();
        SessionUtils.showToast(fragment.getActivity(), message);
    }

    @Override
    public void payWithCardInfoValidationError(String message) {
        fragment.progressDialog.hide();
        SessionUtils.showToast(fragment.getActivity(), message);
    }
}
