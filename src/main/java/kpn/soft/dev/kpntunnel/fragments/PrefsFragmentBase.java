/*
 * Base class for settings screens that sync values with App by hand. Subclasses load after the
 * activity is created, save on pause and when state is saved, and run onStopped after stop.
 */
package kpn.soft.dev.kpntunnel.fragments;

import android.os.Bundle;
import android.preference.PreferenceFragment;

public abstract class PrefsFragmentBase extends PreferenceFragment
{
    protected abstract void loadPrefs();

    protected abstract void savePrefs();

    protected abstract void onStopped();

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreate, so preferences found there are available to loadPrefs.
        loadPrefs();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }


    @Override
    public void onPause()
    {
        super.onPause();
        savePrefs();
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Saving can run twice in a row, on pause and again here, so savePrefs must be safe to
        // repeat.
        savePrefs();
    }

    @Override
    public void onStop()
    {
        super.onStop();
        onStopped();
    }
}
