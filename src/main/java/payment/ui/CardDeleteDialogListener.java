/*
 * Runs when the user confirms deleting a saved card. It closes the dialog, shows the fragment's
 * progress dialog and posts a delete request for the card at the stored position. The request
 * carries the session token, registration id, encryption key, card index and language read through
 * SessionUtils. A CardDeleteListener wraps this object, so the reply can update the same fragment
 * and card list.
 */
package payment.ui;

import android.content.Context;
import android.content.DialogInterface;

import com.sslwireless.sslcommerzlibrary.R;
import com.sslwireless.sslcommerzlibrary.model.response.SSLCVerifyOtpAndLoginModel;

import java.util.HashMap;
import java.util.List;

import api.ApiRequestBuilder;
import util.SessionUtils;

public final class CardDeleteDialogListener implements DialogInterface.OnClickListener {
    final PaymentFragment fragment;
    final List cards;
    final int position;

    public CardDeleteDialogListener(PaymentFragment fragment, List cards, int position) {
        this.fragment = fragment;
        this.cards = cards;
        this.position = position;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // The raw list is cast item by item, and position must still be a valid index, or this
        // throws before any request is made.
        SSLCVerifyOtpAndLoginModel.CardNo card = (SSLCVerifyOtpAndLoginModel.CardNo) cards.get(position);
        fragment.progressDialog.show();

        ApiRequestBuilder request = new ApiRequestBuilder(fragment.getActivity());
        String token = SessionUtils.getToken(fragment.getActivity());
        String regId = SessionUtils.getRegId(fragment.getActivity());
        String encKey = SessionUtils.getEncKey(fragment.getActivity());
        String cardIndex = card.getCardindex();
        // The callback is attached before the branch below, so the network path and the offline
        // path both report to it.
        request.cardDeleteListener = new CardDeleteListener(this);

        HashMap<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("card_index", cardIndex);
        params.put("reg_id", regId);
        params.put("enc_key", encKey);
        params.put("lang", SessionUtils.getLanguage(request.context));
        if (SessionUtils.isNetworkAvailable(request.context)) {
            Context context = request.context;
            // The stored environment picks the endpoint: exactly "LIVE" selects the production
            // URL, and any other value selects the sandbox one.
            request.apiClient.request(context, SessionUtils.getEnvironment(context).equals("LIVE")
                            ? "https://api-epay.sslcommerz.com/securepay/api.php/"
                            : "https://sandbox.sslcommerz.com/securepay/api.php/",
                    "delete_card", "POST", params, request);
        } else {
            // With no network the failure callback runs at once with the localized no-connection
            // text, which also hides the progress dialog shown above.
            request.cardDeleteListener.cardDeleteFail(request.context.getResources().getString(R.string.ssl_internet_connection));
        }
    }
}
