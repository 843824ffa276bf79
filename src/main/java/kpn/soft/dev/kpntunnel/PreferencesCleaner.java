/*
 * Removes entries from App.prefs by key prefix: keys starting with SSH_ when clearSsh is set, all
 * others when clearNonSsh is set, and setting both flags clears everything.
 */
package kpn.soft.dev.kpntunnel;

import android.content.SharedPreferences;

import java.util.Map;

final class PreferencesCleaner implements Runnable {

    final boolean clearNonSsh;
    final boolean clearSsh;

    PreferencesCleaner(boolean clearNonSsh, boolean clearSsh) {
        this.clearNonSsh = clearNonSsh;
        this.clearSsh = clearSsh;
    }

    @Override
    public void run() {
        final SharedPreferences.Editor options = App.prefs.edit();

        for (Map.Entry<String, ?> entry : App.prefs.getAll().entrySet()) {
            try {
                final String key = entry.getKey();

                if (clearNonSsh && !key.startsWith("SSH_")) {
                    options.remove(key);
                }

                if (clearSsh && key.startsWith("SSH_")) {
                    options.remove(key);
                }
            } catch (Exception ignored) {
                // ignored
            }
        }

        // Removals are batched in one editor and written once by apply after the loop.
        options.apply();
    }
}
