/*
 * Settings screen for the SSH connection. onCreate inflates the preference XML and finds each
 * entry. loadPrefs copies the current values from App into the entries, and savePrefs writes them
 * back under SSH_ keys. onPreferenceChange enables or disables the DNS and UDP gateway entries
 * according to the forwarder choice and the two DNS boxes. It runs on user changes and once at
 * load. When the fragment stops, SSH_ keys are removed from the default preferences. While the SSH
 * service runs, the whole screen is disabled.
 */
package kpn.soft.dev.kpntunnel.fragments;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;

import kpn.soft.dev.kpntunnel.App;
import kpn.soft.dev.kpntunnel.cores.SSHTunnelService;
import kpn.soft.dev.kpntunnel.views.CustomEditTextPreference;
import kpn.soft.dev.kpntunnel.views.CustomIPv4EditTextPreference;
import kpn.soft.dev.kpntunnel.views.CustomListPreference;
import kpn.soft.dev.kpntunnel.views.CustomPasswordEditTextPreference;

import phiexpe.ivan.vpn.R;

public class SshPrefsFragment extends PrefsFragmentBase implements Preference.OnPreferenceChangeListener
{
    private CustomEditTextPreference host;
    private CustomEditTextPreference port;
    private CustomEditTextPreference username;
    private CustomPasswordEditTextPreference password;
    private CheckBoxPreference reconnect;
    private CheckBoxPreference compression;
    private CustomEditTextPreference pinger;
    private CustomEditTextPreference portForward;
    private CustomEditTextPreference socksPort;
    private CustomEditTextPreference timeout;
    private CheckBoxPreference sound;
    private CustomListPreference forwarder;
    private CustomEditTextPreference udpgwPort;

    /**
     * The SSH_DNS box gates enableDns, and enableDns in turn gates the two address fields.
     */
    private CheckBoxPreference dnsEnabled;
    private CheckBoxPreference enableDns;
    private CustomIPv4EditTextPreference primaryDns;
    private CustomIPv4EditTextPreference secondaryDns;

    /**
     * Sets this fragment as the change listener, then applies the rules once with the value stored
     * in the default preferences, or def when none is stored. It changes only enabled states, not
     * the shown value.
     */
    private void bindStringPref(Preference pref, String def)
    {
        pref.setOnPreferenceChangeListener(this);
        onPreferenceChange(pref, App.getDefaultPreferences().getString(pref.getKey(), def));
    }

    /**
     * Boolean version of bindStringPref; onPreferenceChange turns the Boolean into "true" or
     * "false".
     */
    private void bindBoolPref(Preference pref, boolean def)
    {
        pref.setOnPreferenceChangeListener(this);
        onPreferenceChange(pref, App.getDefaultPreferences().getBoolean(pref.getKey(), def));
    }

    @Override
    protected void loadPrefs()
    {
        // When the server is locked, host and port are left disabled and unfilled. savePrefs then
        // skips their keys, so the stored values stay as they were.
        if (App.isLockSshServer())
        {
            host.setEnabled(false);
            port.setEnabled(false);
        } else
        {
            host.setText(App.getSshHost());
            port.setText(String.valueOf(App.getSshPort()));
        }

        // The account follows the same rule: when locked, username and password are neither shown
        // nor saved.
        if (App.isLockSshAccount())
        {
            username.setEnabled(false);
            password.setEnabled(false);
        } else
        {
            username.setText(App.getSshUsername());
            password.setText(App.getSshPassword());
        }

        reconnect.setChecked(App.isSshReconnect());
        compression.setChecked(App.isSshCompression());
        pinger.setText(App.getSshPinger());
        portForward.setText(App.getPortForwardConfig());
        // Numbers are shown as text because these are text entries, and savePrefs stores them back
        // as strings.
        socksPort.setText(String.valueOf(App.getSshSocksPort()));
        timeout.setText(String.valueOf(App.getSshTimeout()));
        sound.setChecked(App.isSshSound());

        forwarder.setValue(App.getSshForwarder());

        udpgwPort.setText(App.getSshUdpgw());

        dnsEnabled.setChecked(App.isSshDns());
        enableDns.setChecked(App.isSshEnableDns());

        primaryDns.setText(App.getSshPrimaryDns());
        secondaryDns.setText(App.getSshSecondaryDns());

        // Binding runs after all values are set, in this order: the forwarder rule sets the
        // baseline, then the two DNS rules narrow it. For example, with forwarder "0" stored,
        // dnsEnabled is disabled first. Its binding then keeps enableDns and both address fields
        // locked even if SSH_DNS is true.
        bindStringPref(forwarder, "0");
        bindBoolPref(dnsEnabled, false);
        bindBoolPref(enableDns, false);
    }

    @Override
    protected void savePrefs()
    {
        // Writes to App.getPreferences() as one batch applied asynchronously; port, socks port and
        // timeout are stored as strings.
        SharedPreferences.Editor e = App.getPreferences().edit();
        if (!App.isLockSshServer())
        {
            e.putString("SSH_HOST", host.getText());
            e.putString("SSH_PORT", port.getText());
        }

        if (!App.isLockSshAccount())
        {
            e.putString("SSH_USERNAME", username.getText());
            e.putString("SSH_PASSWORD", password.getText());
        }

        e.putBoolean("SSH_RECONNECT", reconnect.isChecked());
        e.putBoolean("SSH_COMPRESSION", compression.isChecked());
        e.putString("SSH_PINGER", pinger.getText());
        e.putString("SSH_PORT_FORWARD", portForward.getText());
        e.putString("SSH_SOCKS", socksPort.getText());
        e.putString("SSH_TIMEOUT", timeout.getText());
        e.putBoolean("SSH_SOUND", sound.isChecked());
        e.putString("SSH_FORWARDER", forwarder.getValue());
        e.putString("SSH_UDPGW", udpgwPort.getText());
        e.putBoolean("SSH_DNS", dnsEnabled.isChecked());
        e.putBoolean("SSH_ENABLE_DNS", enableDns.isChecked());
        e.putString("SSH_PRIMARY_DNS", primaryDns.getText());
        e.putString("SSH_SECONDARY_DNS", secondaryDns.getText());
        e.apply();
    }

    @Override
    protected void onStopped()
    {
        // Posted to the UI thread; ClearPrefsTask deletes every SSH_ key from the default
        // preferences.
        getActivity().runOnUiThread(new ClearPrefsTask(this));
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The entries must exist before findPreference is called. Each cast expects the XML to
        // declare that key with the matching preference class.
        addPreferencesFromResource(R.xml.sshtunnel);

        host = (CustomEditTextPreference) findPreference("SSH_HOST");
        port = (CustomEditTextPreference) findPreference("SSH_PORT");
        username = (CustomEditTextPreference) findPreference("SSH_USERNAME");
        password = (CustomPasswordEditTextPreference) findPreference("SSH_PASSWORD");
        reconnect = (CheckBoxPreference) findPreference("SSH_RECONNECT");
        compression = (CheckBoxPreference) findPreference("SSH_COMPRESSION");
        pinger = (CustomEditTextPreference) findPreference("SSH_PINGER");
        portForward = (CustomEditTextPreference) findPreference("SSH_PORT_FORWARD");
        socksPort = (CustomEditTextPreference) findPreference("SSH_SOCKS");
        timeout = (CustomEditTextPreference) findPreference("SSH_TIMEOUT");
        sound = (CheckBoxPreference) findPreference("SSH_SOUND");
        forwarder = (CustomListPreference) findPreference("SSH_FORWARDER");
        udpgwPort = (CustomEditTextPreference) findPreference("SSH_UDPGW");
        dnsEnabled = (CheckBoxPreference) findPreference("SSH_DNS");
        enableDns = (CheckBoxPreference) findPreference("SSH_ENABLE_DNS");
        primaryDns = (CustomIPv4EditTextPreference) findPreference("SSH_PRIMARY_DNS");
        secondaryDns = (CustomIPv4EditTextPreference) findPreference("SSH_SECONDARY_DNS");
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue)
    {
        // newValue is a String for list entries and a Boolean for check boxes. toString turns a
        // Boolean into "true" or "false" for Boolean.valueOf below.
        String key = preference.getKey();
        String value = newValue.toString();

        if (preference instanceof CustomListPreference)
        {
            if (key.equals("SSH_FORWARDER"))
            {
                // "0" locks the UDP gateway and all DNS entries. "1" opens the DNS box but keeps
                // the gateway locked, and "2" opens both. Any other value changes nothing.
                switch (value)
                {
                    case "0":
                        udpgwPort.setEnabled(false);
                        dnsEnabled.setEnabled(false);
                        enableDns.setEnabled(false);
                        primaryDns.setEnabled(false);
                        secondaryDns.setEnabled(false);
                        break;
                    case "1":
                        // Custom DNS stays locked while DNS itself is off.
                        enableDns.setEnabled(dnsEnabled.isChecked());
                        udpgwPort.setEnabled(false);
                        dnsEnabled.setEnabled(true);

                        // The address fields open only when custom DNS is both checked and
                        // enabled. For example, with both DNS boxes checked, choosing "1" enables
                        // both fields.
                        if (enableDns.isChecked() && enableDns.isEnabled())
                        {
                            primaryDns.setEnabled(true);
                            secondaryDns.setEnabled(true);
                        } else
                        {
                            primaryDns.setEnabled(false);
                            secondaryDns.setEnabled(false);
                        }
                        break;
                    case "2":
                        // Same rules as "1", except that the UDP gateway port becomes editable.
                        enableDns.setEnabled(dnsEnabled.isChecked());
                        udpgwPort.setEnabled(true);
                        dnsEnabled.setEnabled(true);

                        if (enableDns.isChecked() && enableDns.isEnabled())
                        {
                            primaryDns.setEnabled(true);
                            secondaryDns.setEnabled(true);
                        } else
                        {
                            primaryDns.setEnabled(false);
                            secondaryDns.setEnabled(false);
                        }
                        break;
                }
            }
        } else if (preference instanceof CheckBoxPreference)
        {
            // The new state is read from value because the listener runs before the check box
            // stores it.
            if (key.equals("SSH_DNS"))
            {
                // A DNS box that forwarder "0" disabled keeps its dependants locked too.
                if (Boolean.valueOf(value) && preference.isEnabled())
                {
                    // With DNS on, custom DNS becomes editable and the address fields follow its
                    // checked state.
                    enableDns.setEnabled(true);

                    if (enableDns.isChecked() && enableDns.isEnabled())
                    {
                        primaryDns.setEnabled(true);
                        secondaryDns.setEnabled(true);
                    } else
                    {
                        primaryDns.setEnabled(false);
                        secondaryDns.setEnabled(false);
                    }
                } else
                {
                    enableDns.setEnabled(false);
                    primaryDns.setEnabled(false);
                    secondaryDns.setEnabled(false);
                }
            } else if (key.equals("SSH_ENABLE_DNS"))
            {
                // The address fields open only for a checked and enabled custom DNS box. A box
                // disabled by the SSH_DNS or forwarder rules keeps them locked even when checked.
                if (Boolean.valueOf(value))
                {
                    if (preference.isEnabled())
                    {
                        primaryDns.setEnabled(true);
                        secondaryDns.setEnabled(true);
                    } else
                    {
                        primaryDns.setEnabled(false);
                        secondaryDns.setEnabled(false);
                    }
                } else
                {
                    primaryDns.setEnabled(false);
                    secondaryDns.setEnabled(false);
                }
            }
        }
        // Returning true lets the preference store the new value.
        return true;
    }

    @Override
    public void onStart()
    {
        super.onStart();

        // While SSHTunnelService reports that it is running, the whole preference screen is
        // disabled.
        if (SSHTunnelService.isRunning())
            getPreferenceScreen().setEnabled(false);
    }
}
