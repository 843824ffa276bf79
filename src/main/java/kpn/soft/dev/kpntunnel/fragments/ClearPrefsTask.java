/*
 * Deletes every SSH_-prefixed key from the default preferences in one editor, applied
 * asynchronously, and leaves all other keys untouched.
 */
package kpn.soft.dev.kpntunnel.fragments;

import android.content.SharedPreferences;

import java.util.Map;

import kpn.soft.dev.kpntunnel.App;

class ClearPrefsTask implements Runnable
{
    final SshPrefsFragment fragment;

    ClearPrefsTask(SshPrefsFragment fragment)
    {
        this.fragment = fragment;
    }

    public void run()
    {
        SharedPreferences.Editor e = App.getDefaultPreferences().edit();
        for (Map.Entry<String, ?> item : App.getDefaultPreferences().getAll().entrySet())
        {
            String key = item.getKey();
            if (key.startsWith("SSH_"))
                e.remove(key);
        }
        e.apply();
    }
}
