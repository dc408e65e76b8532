// Stand-in for the SSLCommerz SDK's card payment fragment that the payment/ui listeners update
// (the SDK is not served here): only the fields they use, and no layout of its own.
package payment.ui;

import android.app.Dialog;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.sslwireless.sslcommerzlibrary.model.response.SSLCOfferModel;
import com.sslwireless.sslcommerzlibrary.model.response.SSLCSdkMainResponseModel;

import java.util.ArrayList;
import java.util.List;

public class PaymentFragment extends Fragment {
    public static SSLCSdkMainResponseModel SDK_MAIN_RESPONSE;

    public ArrayList<String> bankList = new ArrayList<>();
    public SSLCSdkMainResponseModel sdkMainResponse;
    public SSLCOfferModel offerResponse;
    public Dialog progressDialog;
    public BaseAdapter cardAdapter;
    public PayButtonListener payButtonListener;
    public VerifyListener verifyListener;
    public View focusedView;
    public boolean skipPayDisable;
    public String selectedDiscountId = "0";
    public String selectedBankCode = "0";
    public String cardNumber = "";

    public View bankErrorView, newCardLayout, savedCardsLayout, cardListContainer, cardSelectLayout,
            otpInputLayout, cardDetailsLayout, saveCardLayout, saveCardInfoLayout, otpSendLayout,
            cardNumberInfoLayout;
    public TextView bankNameView, sendOtpLabel, resendOtpLabel, verifyOtpLabel, cardNumberDisplayView, emiNoticeView;
    public EditText otpEditText, cardNumberInput;
    public CheckBox saveCardCheckBox;
    public ImageView cardLogoView;

    /** The SDK lists the saved cards here; the stand-in has no card list. */
    public void showCards(List<?> cards) {}

    public interface PayButtonListener {
        void onBtnPayActive(boolean active, String label);
    }

    public interface VerifyListener {
        void onUserVerify(String customerName, boolean verified);
    }
}
