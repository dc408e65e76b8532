// Stand-in for the SSLCommerz SDK's TextWatcher base (the SDK is not served here).
package watcher;

import android.text.TextWatcher;

public abstract class TextWatcherBase implements TextWatcher {
    public abstract void beforeTextChanged();

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) { beforeTextChanged(); }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {}
}
