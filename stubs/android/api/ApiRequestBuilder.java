// Stand-in for the SSLCommerz SDK's API request builder (the SDK, a billing service, is not served
// here). Its client sends nothing: every request is answered, on the main looper, with a failure.
package api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sslwireless.sslcommerzlibrary.viewmodel.listener.SSLCCardDeleteListener;

import java.util.Map;

public class ApiRequestBuilder {
    public final Context context;
    public final ApiClient apiClient = new ApiClient();
    public SSLCCardDeleteListener cardDeleteListener;

    public ApiRequestBuilder(Context context) { this.context = context; }

    void onRequestFailed(String action, String message) {
        if ("delete_card".equals(action) && cardDeleteListener != null) cardDeleteListener.cardDeleteFail(message);
    }

    public static class ApiClient {
        public void request(Context context, String url, final String action, String method,
                            Map<String, String> params, final ApiRequestBuilder callback) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onRequestFailed(action, "SSLCommerz is not available in this build");
                }
            });
        }
    }
}
