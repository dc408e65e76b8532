/*
 * Watches a security-code field for one saved card and switches the pay button on or off, through
 * the controller's fragment, as the typed length changes. It also hides the keyboard from the
 * fragment's focused view once the code is long enough.
 */
package payment.ui;

import android.text.Editable;

import com.sslwireless.sslcommerzlibrary.model.response.SSLCVerifyOtpAndLoginModel;
import com.sslwireless.sslcommerzlibrary.model.util.SSLCEnums;

import util.CardTypeChecker;
import util.SessionUtils;
import watcher.TextWatcherBase;

public final class SavedCardCvvWatcher extends TextWatcherBase {
    private final CardInputController cardHandler;
    private final SSLCVerifyOtpAndLoginModel.CardNo cardInfo;

    public SavedCardCvvWatcher(CardInputController cardHandler, SSLCVerifyOtpAndLoginModel.CardNo cardInfo) {
        this.cardHandler = cardHandler;
        this.cardInfo = cardInfo;
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Pay enables and the keyboard hides once the text reaches 4 characters for Amex and 3 for
        // any other type. Below that, pay is disabled unless skipPayDisable is set.
        if ((CardTypeChecker.isCardType(SSLCEnums.CardType.Amex, cardInfo.getType().toLowerCase()) && s.length() >= 4)
                || !CardTypeChecker.isCardType(SSLCEnums.CardType.Amex, cardInfo.getType().toLowerCase()) && s.length() >= 3) {
            // Enabling passes the card's type along, while disabling sends an empty string.
            cardHandler.fragment.payButtonListener.onBtnPayActive(true, cardInfo.getType());
            SessionUtils.hideKeyboard(cardHandler.fragment.focusedView);
        } else {
            if (!cardHandler.fragment.skipPayDisable) {
                cardHandler.fragment.payButtonListener.onBtnPayActive(false, "");
            }
        }
    }

    /**
     * Nothing is done before an edit, since the length is judged only after it.
     */
    @Override
    public void beforeTextChanged() {}
}
