/*
 * Holds the state and helpers for a search for a local IP address that starts with a target
 * prefix. setSearching starts or interrupts an IpFinderThread built with this activity.
 * setMobileDataEnabled switches mobile data either through a root shell or by reflection, and
 * checkIpFound tests the current address against target. The volatile running flag is shared
 * between the UI and the worker thread. onResume loads the target and root setting from App, and
 * log output goes to a SimpleLogFragment looked up in onStart.
 */
package kpn.soft.dev.kpntunnel.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import kpn.soft.dev.kpntunnel.App;
import kpn.soft.dev.kpntunnel.fragments.SimpleLogFragment;
import kpn.soft.dev.kpntunnel.util.Log;
import kpn.soft.dev.kpntunnel.util.NetUtils;
import kpn.soft.dev.kpntunnel.util.RootShell;

import phiexpe.ivan.vpn.R;

public class IpFinder extends android.support.v7.app.AppCompatActivity {
    /**
     * One shell is reused for every toggle, so isSuccess refers to its latest command.
     */
    private RootShell rootShell = new RootShell();
    private Thread worker = null;
    /**
     * It is volatile so a change made on one thread is seen by the other; setSearching and
     * checkIpFound both clear it.
     */
    volatile boolean running = false;

    /**
     * A single prefix, or several joined by ';', that checkIpFound compares the address against.
     */
    String target = "";

    @SuppressLint("HandlerLeak")
    Handler handler = new IpFinderHandler(this);

    EditText inputField;
    Button finderButton;
    private SimpleLogFragment logFragment;
    private CheckBox forceRootCheck;

    void setSearching(boolean flag) {
        if (flag) {
            running = true;
            // A new thread is made on every start, since a Thread that has run cannot be started
            // again.
            worker = new IpFinderThread(this);
            worker.start();
        } else if (running) {
            if ((worker != null) && (worker.isAlive())) {
                // Interrupting only asks the worker to stop. running is cleared as well, after
                // which checkIpFound returns true without reading the address.
                worker.interrupt();
            }
            running = false;
        }
    }

    final boolean setMobileDataEnabled(boolean flag) {
        boolean result = true;
        // Root mode runs a shell command and returns the shell's result instead of using
        // reflection.
        if (App.isIpFinderForceRoot()) {
            if (flag) {
                rootShell.runAsRoot("svc data enable");
            } else {
                rootShell.runAsRoot("svc data disable");
            }
            // Returns whatever RootShell reports for the command just run.
            result = rootShell.isSuccess();
        } else {
            // Toggle mobile data through the hidden connectivity service via reflection
            ConnectivityManager connManager = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
            try {
                // Reads the private mService field of the ConnectivityManager, then calls that
                // object's setMobileDataEnabled(boolean). Any lookup, access or invoke failure is
                // logged and returns false.
                Field iConnectivityManagerField = Class.forName(connManager.getClass().getName()).getDeclaredField("mService");
                iConnectivityManagerField.setAccessible(true);
                Object iConnectivityManager = iConnectivityManagerField.get(connManager);
                Class iConnectivityManagerClazz = Class.forName(iConnectivityManager.getClass().getName());
                Method setMobileDataEnabledMethod = iConnectivityManagerClazz.getDeclaredMethod("setMobileDataEnabled", Boolean.TYPE);
                setMobileDataEnabledMethod.setAccessible(true);
                setMobileDataEnabledMethod.invoke(iConnectivityManager, flag);
            } catch (Exception e) {
                Log.log("IpFinder Error, " + e.toString());
                result = false;
            }
        }

        return result;
    }

    // Returns false only while searching and the current ip matches none of the targets
    final boolean checkIpFound() {
        boolean result = true;
        if (running) {
            String ip = NetUtils.getLocalIpAddress();
            // A missing address clears running and returns true, the same result as outside a
            // search.
            if (ip == null) {
                running = false;
                Log.log("Get ip address error.");
            } else {
                result = false;
                String tmp =";";
                if (target.contains(tmp)) {
                    String[] split = target.split(tmp);
                    for (String szSplit : split) {
                        if (ip.startsWith(szSplit)) {
                            Log.log("Ip found : " + ip);
                            result = true;
                            break;
                        }
                    }
                } else if (ip.startsWith(target)) {
                    Log.log("Ip found : " + ip);
                    result = true;
                }
            }
        }

        return result;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The worker is interrupted and the log cleared before the activity finishes.
        setSearching(false);
        logFragment.clearLog();
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ipfinder);

        inputField = findViewById(R.id.finder_input);
        forceRootCheck = findViewById(R.id.finder_force_root);
        finderButton = findViewById(R.id.finder_button);

        // Keeps the keyboard hidden when the screen opens, even though it has an input field.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        inputField.addTextChangedListener(new FinderTextWatcher(this));
        forceRootCheck.setOnCheckedChangeListener(new IpFinderCheckListener(this));
        finderButton.setOnClickListener(new IpFinderClickListener(this));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId()== android.R.id.home){
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onResume() {
        super.onResume();
        String input = App.getIpFinderTarget();
        inputField.setText(input);
        // The label follows running, so a search still going when the screen comes back shows
        // "Stop".
        if (running) {
            finderButton.setText("Stop");
        } else {
            finderButton.setText("Start");
        }
        forceRootCheck.setChecked(App.isIpFinderForceRoot());
    }

    @Override
    public void onStart() {
        super.onStart();
        // The fragment is looked up here, after onCreate has set the layout that holds it;
        // onBackPressed relies on this field being set.
        logFragment = ((SimpleLogFragment) getSupportFragmentManager().findFragmentById(R.id.log_window_ipfinder));
        // Only the mobile address is logged, and nothing is logged when it is null.
        String localIp = NetUtils.getMobileIpAddress();
        if (localIp != null) {
            Log.log("Local ip : " + localIp);
        }
    }
}
