/*
 * Receives the reply to a saved-card delete started by CardDeleteDialogListener and reads the
 * fragment, card list and position from it. On success it removes the card and updates the views.
 * Both outcomes hide the progress dialog and toast the server message.
 */
package payment.ui;

import android.view.View;

import com.sslwireless.sslcommerzlibrary.model.response.SSLCCardDeleteModel;
import com.sslwireless.sslcommerzlibrary.model.util.SSLCEnums;
import com.sslwireless.sslcommerzlibrary.viewmodel.listener.SSLCCardDeleteListener;

import util.SessionUtils;

public final class CardDeleteListener implements SSLCCardDeleteListener {
    private final CardDeleteDialogListener dialogListener;

    public CardDeleteListener(CardDeleteDialogListener dialogListener) { this.dialogListener = dialogListener; }

    @Override
    public void cardDeleteSuccess(SSLCCardDeleteModel mDeleteResponse) {
        dialogListener.fragment.progressDialog.hide();
        // Both sides are lower-cased and compared ignoring case, so "success" and "SUCCESS" both
        // count.
        if (mDeleteResponse.getStatus().toLowerCase().equalsIgnoreCase(SSLCEnums.StatusType.SUCCESS.name().toLowerCase())) {
            SessionUtils.showToast(dialogListener.fragment.getActivity(), mDeleteResponse.getMessage());
            dialogListener.cards.remove(dialogListener.position);
            // When one entry is left after removal, the new-card form is shown and the saved-card
            // views are hidden. With more entries left, the adapter is told the list changed; for
            // example, 3 cards minus 1 leaves 2, so the adapter refreshes.
            if (dialogListener.cards.size() == 1) {
                dialogListener.fragment.newCardLayout.setVisibility(View.VISIBLE);
                dialogListener.fragment.savedCardsLayout.setVisibility(View.GONE);
                dialogListener.fragment.cardListContainer.setVisibility(View.GONE);
            } else {
                dialogListener.fragment.cardAdapter.notifyDataSetChanged();
            }
        } else {
            SessionUtils.showToast(dialogListener.fragment.getActivity(), mDeleteResponse.getMessage());
        }
    }

    @Override
    public void cardDeleteFail(String message) {
        dialogListener.fragment.progressDialog.hide();
        SessionUtils.showToast(dialogListener.fragment.getActivity(), message);
    }
}
