// Stand-in for Firebase Remote Config (the maker's project can't be reached): the server's values
// are the JSON object in remote_config.json in the data folder (see com.google.firebase.LocalStore),
// e.g. {"community_enable": true}. fetch reads them, activateFetched makes them the ones the
// getters give; until then, and for keys they lack, the defaults apply.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.firebase.LocalStore;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class FirebaseRemoteConfig {
    private static final String FILE = "remote_config.json";
    /** The values Remote Config reads as true. */
    private static final List<String> TRUE = Arrays.asList("1", "true", "t", "yes", "y", "on");
    private static FirebaseRemoteConfig instance;
    private FirebaseRemoteConfigSettings settings;
    private Map<String, Object> defaults = new HashMap<>();
    private Map<String, Object> fetched;
    private Map<String, Object> activated = new HashMap<>();

    private FirebaseRemoteConfig() {
    }

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    /** Kept; developer mode changes nothing here, where every fetch reads the file. */
    public void setConfigSettings(FirebaseRemoteConfigSettings settings) {
        this.settings = settings;
    }

    public void setDefaults(Map<String, Object> defaults) {
        this.defaults = new HashMap<>(defaults);
    }

    /** Reads the server's values from the file; the cache expiration changes nothing here. */
    @SuppressWarnings("unchecked")
    public Task<Void> fetch(long cacheExpirationSeconds) {
        Map<String, Object> values = (Map<String, Object>) LocalStore.fromJson(LocalStore.read(FILE));
        synchronized (this) {
            fetched = values;
        }
        return LocalStore.done(null);
    }

    /** Makes the last fetched values the active ones; false when nothing was fetched since. */
    public synchronized boolean activateFetched() {
        if (fetched == null) {
            return false;
        }
        activated = fetched;
        fetched = null;
        return true;
    }

    public synchronized boolean getBoolean(String key) {
        return TRUE.contains(getString(key).toLowerCase(Locale.US));
    }

    /** The active value, else the default, else "" (as Remote Config answers for a key it lacks). */
    public synchronized String getString(String key) {
        Object value = activated.containsKey(key) ? activated.get(key) : defaults.get(key);
        return value == null ? "" : value.toString();
    }
}
