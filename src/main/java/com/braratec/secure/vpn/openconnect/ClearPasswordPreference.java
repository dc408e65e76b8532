/*
 * A dialog preference that, once confirmed, blanks every stored value whose key begins with
 * FORMDATA- or ACCEPTED-CERT- and leaves other settings alone.
 */
package com.braratec.secure.vpn.openconnect;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.DialogPreference;
import android.util.AttributeSet;

import java.util.Map;

public class ClearPasswordPreference extends DialogPreference {
    public ClearPasswordPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDialogClosed (boolean positiveResult) {
        // A cancelled or dismissed dialog passes false, so nothing changes.
        if (positiveResult==true) {
			SharedPreferences pref = this.getPreferenceManager().getSharedPreferences();
			Map<String, ?> prefAll = pref.getAll();
			for (Map.Entry<String, ?> entry: prefAll.entrySet()) {
				String key = entry.getKey();
				// Matching keys are set to an empty string, not removed, and each is committed
				// synchronously in its own edit.
				if (key.startsWith("FORMDATA-") || key.startsWith("ACCEPTED-CERT-"))
					pref.edit().putString(key, "").commit();
			}
        }
    }

}
