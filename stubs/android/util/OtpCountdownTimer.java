// Stand-in for the SSLCommerz SDK's OTP countdown (the SDK is not served here). While it runs the
// resend label shows the seconds left; at the end resend and verify are enabled in the given colour
// (the send label stays as the caller left it).
package util;

import android.app.Activity;
import android.os.CountDownTimer;
import android.widget.TextView;

public class OtpCountdownTimer extends CountDownTimer {
    private final TextView resendLabel, verifyLabel;
    private final CharSequence resendText;
    private final int color;
    private final Activity activity;

    public OtpCountdownTimer(long millis, TextView sendLabel, TextView resendLabel, TextView verifyLabel,
                             int color, Activity activity) {
        super(millis, 1000);
        this.resendLabel = resendLabel;
        this.verifyLabel = verifyLabel;
        this.resendText = resendLabel.getText();
        this.color = color;
        this.activity = activity;
    }

    @Override
    public void onTick(long millisLeft) {
        resendLabel.setText(resendText + " (" + (millisLeft / 1000) + ")");
    }

    @Override
    public void onFinish() {
        if (activity == null || activity.isFinishing()) return;
        resendLabel.setText(resendText);
        for (TextView label : new TextView[] {resendLabel, verifyLabel}) {
            label.setEnabled(true);
            label.setTextColor(color);
        }
    }
}
