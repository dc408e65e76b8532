/*
 * Thin static wrappers around platform calls: one builds a notification channel group and one
 * registers a broadcast receiver with flags on an activity. The empty method does nothing.
 */
package payment.ui;

import android.app.NotificationChannelGroup;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.fragment.app.FragmentActivity;

public final class ApiCompatHelper {

    public static NotificationChannelGroup createChannelGroup(String id, CharSequence name) {
        return new NotificationChannelGroup(id, name);
    }

    public static Intent registerReceiver(FragmentActivity activity, BroadcastReceiver receiver,
                                          IntentFilter filter, int flags) {
        // Returns what the activity's registerReceiver returns, which is a sticky broadcast intent
        // matching the filter, or null.
        return activity.registerReceiver(receiver, filter, flags);
    }

    public static void noOp() {}
}
