// STAND-IN for the OpenVPN engine's profile store (native engine, not served by any registry). Profiles
// are kept in memory and saved as JSON in SharedPreferences, so OpenVPNService finds them by UUID.
package com.braratec.secure.vpn.openvpn.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.braratec.secure.vpn.openvpn.VpnProfile;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;

public class ProfileManager {
    private static final String PREFS_NAME = "openvpn_profiles";
    private static final String LIST_KEY = "profile_uuids";
    private static final Gson gson = new Gson();
    private static ProfileManager instance;

    private final HashMap<String, VpnProfile> profiles = new HashMap<>();

    private ProfileManager() {
    }

    /** The first call loads the saved profiles. */
    public static synchronized ProfileManager getInstance(Context context) {
        if (instance == null) {
            instance = new ProfileManager();
            for (String uuid : prefs(context).getStringSet(LIST_KEY, Collections.emptySet())) {
                VpnProfile profile = read(context, uuid);
                if (profile != null) instance.profiles.put(uuid, profile);
            }
        }
        return instance;
    }

    public synchronized VpnProfile getProfileByName(String name) {
        for (VpnProfile profile : profiles.values()) {
            if (name.equals(profile.mName)) return profile;
        }
        return null;
    }

    public synchronized void addProfile(VpnProfile profile) {
        profiles.put(profile.getUUIDString(), profile);
    }

    public synchronized void removeProfile(Context context, VpnProfile profile) {
        profiles.remove(profile.getUUIDString());
        prefs(context).edit().remove(profile.getUUIDString()).apply();
        saveProfileList(context);
    }

    /** Saves which profiles exist; each profile's content is saved by saveProfile. */
    public synchronized void saveProfileList(Context context) {
        prefs(context).edit().putStringSet(LIST_KEY, new HashSet<>(profiles.keySet())).apply();
    }

    public static void saveProfile(Context context, VpnProfile profile) {
        prefs(context).edit().putString(profile.getUUIDString(), gson.toJson(profile)).apply();
    }

    /** The profile with this UUID, from memory or else from what was saved; null if unknown. */
    static VpnProfile get(Context context, String uuid) {
        ProfileManager manager = getInstance(context);
        synchronized (manager) {
            VpnProfile profile = manager.profiles.get(uuid);
            return profile != null ? profile : read(context, uuid);
        }
    }

    private static VpnProfile read(Context context, String uuid) {
        String json = prefs(context).getString(uuid, null);
        if (json == null) return null;
        try {
            return gson.fromJson(json, VpnProfile.class);
        } catch (JsonParseException e) {
            return null;
        }
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
