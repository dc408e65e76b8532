// Stand-in for the SSLCommerz SDK's session helpers (the SDK is not served here). The session
// values are read from default shared preferences, where the SDK's screens keep them.
package util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

public final class SessionUtils {
    private SessionUtils() {}

    public static void showToast(Context context, String message) {
        if (context != null) Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void hideKeyboard(View view) {
        if (view == null) return;
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities caps = cm == null ? null : cm.getNetworkCapabilities(cm.getActiveNetwork());
        return caps != null && caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
    }

    public static String getToken(Context context) { return get(context, "token", ""); }

    public static String getRegId(Context context) { return get(context, "reg_id", ""); }

    public static String getEncKey(Context context) { return get(context, "enc_key", ""); }

    /** "LIVE" or "TESTBOX". */
    public static String getEnvironment(Context context) { return get(context, "environment", "TESTBOX"); }

    public static String getLanguage(Context context) { return get(context, "lang", "en"); }

    @SuppressWarnings("deprecation")
    private static String get(Context context, String key, String fallback) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, fallback);
    }
}
