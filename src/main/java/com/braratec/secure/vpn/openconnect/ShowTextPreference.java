package com.braratec.secure.vpn.openconnect;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;

/**
 * A DialogPreference that does nothing when clicked. Its value is
 * persisted through setText and can be read back with getPersistedString.
 */
public class ShowTextPreference extends DialogPreference {
    public ShowTextPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ShowTextPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ShowTextPreference(Context context) {
        this(context, null);
    }

    /**
     * Left empty so a click never opens the dialog the superclass would show.
     */
    @Override
    protected void onClick() {
    }

    public void setText(String text) {
        // A null text is stored as an empty string.
        persistString(text != null ? text : "");
        // Dependent preferences re-check their enabled state after each update.
        notifyDependencyChange(shouldDisableDependents());
    }
}
