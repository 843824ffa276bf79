/*
 * Main screen of the tunnel client. onResume calls updateUi to copy the settings held by App into
 * the inputs, and the listeners wired in onCreate write user changes back to App. The service
 * button runs validateInput and then toggleService to start or stop SocketService; when a VPN is
 * involved, it first goes through requestVpnPermission and onActivityResult. After each start or
 * stop, statusHandler gets a START_MESSAGE or STOP_MESSAGE code. Most menu actions first check
 * rejectIfServiceRunning, so settings can't change under a live service.
 */
package kpn.soft.dev.kpntunnel.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.VpnService;
import android.os.Bundle;
import android.os.Handler;
import android.os.Process;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import kpn.soft.dev.kpntunnel.App;
import kpn.soft.dev.kpntunnel.cores.SocketService;
import kpn.soft.dev.kpntunnel.util.IpListener;
import kpn.soft.dev.kpntunnel.util.IpWatcher;
import kpn.soft.dev.kpntunnel.util.NetUtils;
import kpn.soft.dev.kpntunnel.views.CustomCardView;
import kpn.soft.dev.kpntunnel.views.MaskingTransformationMethod;

import phiexpe.ivan.vpn.R;

public class MainActivity    extends android.support.v7.app.AppCompatActivity
                             implements IpListener {

    /**
     * Codes sent to statusHandler. STOP_MESSAGE (0) follows a start request or a running service,
     * and START_MESSAGE (1) follows a stop or a stopped service.
     */
    static final int    START_MESSAGE   = 1;
    static final int    STOP_MESSAGE    = 0;
    
    static final String CONNECT_LABEL   = "CONNECT";
    static final String STOP_LABEL      = "STOP";
    
    /**
     * Gets the START_MESSAGE and STOP_MESSAGE codes from toggleService and onCreate; the handler
     * is bound to this activity instance.
     */
    @SuppressLint("HandlerLeak") private final Handler statusHandler = new MainActivityHandler(this);

    /**
     * Receives one empty message, 2000 ms after onCreate.
     */
    @SuppressLint("HandlerLeak") private Handler             startupHandler     = new AdHandler(this);          
    /**
     * Started in onCreate with this activity as its IpListener, so it calls back into
     * onLocalIpChanged. onDestroy stops it.
     */
    private IpWatcher                                       ipWatcher;

    private DrawerLayout                                    drawer;

    // ads related
    LinearLayout                                 adsLayout;
    /**
     * Only read in this class, and may stay null, so every lifecycle call on it checks for null
     * first.
     */
    com.google.android.gms.ads.AdView                adView;

    // ui
    private TextView                           statusText;
    /**
     * Package-visible because ServiceButtonListener reads its label to choose between connect and
     * stop.
     */
    Button                           serviceButton;
    private EditText                        payloadInput;
    private EditText                   remoteServerInput;
    private EditText                      localPortInput;
    /**
     * Package-visible so the per-checkbox listener classes can read isChecked and store the value
     * in App.
     */
    CheckBox                           debugCheck,    routeCheck,
                                  establishCheck, wakelockCheck,
                                               sshCheck;
    private CustomCardView                    messageCard;
    private TextView                          messageText;
    
    
    /**
     * Returns bufferSize unchanged when it parses as an int no larger than 9999999. Otherwise it
     * shows a message and returns defaultValue for an empty string or null for anything else. For
     * example, "8192" gives "8192", and "10000000" gives a message and null. For "", the parse
     * fails, a message shows, and defaultValue comes back.
     */
    final String validateBufferSize(String parameterName, String bufferSize, String defaultValue) {
        try {
            int size = Integer.valueOf(bufferSize);
            
            if (size > 9999999) {
                App.showMessage(null, parameterName + " buffer too large, max 9999999");
            } else {
                return bufferSize;
            }
        } catch (Exception error) {
            App.showMessage(null, parameterName + " " + error.toString());
        }
        
        if (bufferSize.equals("")) {
            return defaultValue;
        } else {
            return null;
        }
    }
    
    /**
     * With enable true, starts SocketService only if it isn't already running and shows a message
     * otherwise. With enable false, stops it if it is running. Either way it then posts the
     * matching status code.
     */
    private void toggleService(View view, boolean enable) {
        Intent intent = new Intent(this, SocketService.class);
        
        if (enable) {
            if (!SocketService.isRunning()) {
                startService(intent);
                
                drawer.closeDrawer(Gravity.START);
            } else {
                App.showMessage(view, "Switch off service please, because recent service is alive. then switch on service again");
            }
            
            // Sent even when the start was refused because a service was already alive, so the
            // status still matches the running service.
            statusHandler.sendEmptyMessage(STOP_MESSAGE);
        } else {
            if (SocketService.isRunning()) {
                stopService(intent);
            }    
            
            statusHandler.sendEmptyMessage(START_MESSAGE);
        }
    }
    
    /**
     * When checkService is true, refuses to open the screen while the service runs. The flags keep
     * a single copy of the target on top.
     */
    private void openActivity(Class<?> activityClass, boolean checkService) {
        if (checkService && rejectIfServiceRunning()) {
            return;
        }
        
        Intent intent = new Intent(this, activityClass);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    // Bridges for the listener classes, which cannot reach the private methods
    static void accessToggleService(MainActivity activity, View view, boolean enable) {
        activity.toggleService(view, enable);
    }

    static void accessSetInputsEnabled(MainActivity activity, boolean enabled) {
        activity.setInputsEnabled(enabled);
    }

    /**
     * Checks run in a fixed order, and the first failure shows its message and returns false. The
     * order is: an empty payload while a server is set, a server spec that isn't a valid address,
     * then SSH on with no SSH host. Returns true only when all three pass.
     */
    private boolean validateInput(View view) {
        // An empty payload is an error only when a remote server is set; both empty goes on to the
        // address check.
        if (App.getPayload().equals("")  && !App.getServerSpec().equals("")) {
            App.showMessage(view, "Payload is empty");
        } else if (!NetUtils.isValidServerAddress(App.getServerSpec(), true)) {
            if (App.getServerSpec().contains("@")) {
                App.showMessage(view, "Unknown format (host:port@user:pass or leave empty)");
            } else {
                App.showMessage(view, "Unknown format (host:port or leave empty)");
            }
        } else if (App.isSshEnabled() && App.getSshHost().equals("")) {
            App.showMessage(view, "SSH host is empty");  
        } else {
            return true;
        }
        
        // Every branch that reaches here has already shown its error.
        return false;
    }

    static boolean accessValidateInput(MainActivity activity, View view) {
        return activity.validateInput(view);
    }
    
    /**
     * Fields locked by the payload or remote server lock are left alone, so re-enabling the inputs
     * never unlocks them.
     */
    private void setInputsEnabled(boolean enabled) {
        if (!App.isLockPayload()) {
            payloadInput.setEnabled(enabled);
        }
        
        if (!App.isLockRemote()) {
            remoteServerInput.setEnabled(enabled);
        }
        
        localPortInput.setEnabled(enabled);
        debugCheck.setEnabled(enabled);
        establishCheck.setEnabled(enabled);
        sshCheck.setEnabled(enabled);
        routeCheck.setEnabled(enabled);
        wakelockCheck.setEnabled(enabled);
    }
    
    /**
     * Refreshes every widget from App on each resume, so values changed in other screens, such as
     * a generated payload, show up on return. setText fires the text watchers added in onCreate.
     */
    final void updateUi() {
        payloadInput.setText(App.getPayload());
        remoteServerInput.setText(App.getServerSpec());
        
        boolean lockPayload      = App.isLockPayload();
        boolean lockRemoteServer = App.isLockRemote();
        String  message          = App.getExportMsg();
        boolean noMessage        = message.equals("");
        
        // An empty option text hides the message card completely instead of showing a blank card.
        messageCard.setVisibility(noMessage ? View.GONE : View.VISIBLE);
        messageText.setText(message);
        
        // A locked field is masked with MaskingTransformationMethod; passing null removes any
        // earlier mask.
        payloadInput.setTransformationMethod(lockPayload ? new MaskingTransformationMethod() : null);
        
        // Enablement is only touched while the service is stopped, so it doesn't undo inputs
        // disabled for a running service.
        if (!SocketService.isRunning()) {
            payloadInput.setEnabled(!lockPayload);
        }
        
        remoteServerInput.setTransformationMethod(lockRemoteServer ? new MaskingTransformationMethod() : null);
        
        if (!SocketService.isRunning()) {
            remoteServerInput.setEnabled(!lockRemoteServer);
        }
        
        localPortInput.setText(String.valueOf(App.getLocalPort()));
        debugCheck.setChecked(App.isDebug());
        routeCheck.setChecked(App.isRoute());
        establishCheck.setChecked(App.isEstablish());
        wakelockCheck.setChecked(App.isWakelock());
        sshCheck.setChecked(App.isSshEnabled());
    }
    
    /**
     * VpnService.prepare returns null when permission is already granted. In that case
     * onActivityResult is called directly with RESULT_OK, so both paths end in the same
     * validate-and-start step.
     */
    final void requestVpnPermission() {
        Intent intent = VpnService.prepare(this);
        
        if (intent != null) {
            startActivityForResult(intent, 5);
        } else {
            onActivityResult(5, RESULT_OK, null);
        }
    }
    
    /**
     * Prefills the two fields with App's request and receive buffer sizes. Save and Cancel get no
     * listener here; the built dialog and both fields go to DialogShowListener, which is attached
     * before show.
     */
    @SuppressLint("InflateParams")
    private void showBufferDialog() {
        if (rejectIfServiceRunning()) {
            return;
        }
        
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);

        View view = LayoutInflater.from(this).inflate(R.layout.buffer_dialog, null, false);
        
        final EditText requestBuffer = view.findViewById(R.id.request_buffer);
        final EditText receiveBuffer = view.findViewById(R.id.receive_buffer);

        requestBuffer.setText(String.valueOf(App.getRequestBufferSize()));
        receiveBuffer.setText(String.valueOf(App.getReceiveBufferSize()));
        
        builder.setView(view);
        builder.setTitle("Buffer Size");
        builder.setPositiveButton("Save", null);
        builder.setNegativeButton("Cancel", null);
        builder.setNeutralButton("Reset", new MainBufferDialogListener(this));
        builder.setCancelable(false);
        
        final android.support.v7.app.AlertDialog dialog = builder.create();
        
        dialog.setOnShowListener(new DialogShowListener(this, dialog, requestBuffer, receiveBuffer));
        
        dialog.show();
    }

    /**
     * Shows a message and returns true while SocketService runs. Callers return at once on true.
     */
    private boolean rejectIfServiceRunning() {
        boolean isRunning = SocketService.isRunning(); 
        
        if (isRunning) {
            App.showMessage(serviceButton.getRootView(), "Can't start action, service is running");
        }
        
        return isRunning;
    }
    
    /**
     * Allowed only while the service is stopped; the task runs on the UI thread.
     */
    private void runRecovery() {
        if (rejectIfServiceRunning()) {
            return;
        }
        
        runOnUiThread(new CrashRecoverTask(this));
    }
    
    /**
     * Unlike the other menu actions, this one needs the service running and Wi-Fi tethering
     * already enabled, and it stops at the first check that fails.
     */
    private void startWifiTether() {
        if (!SocketService.isRunning()) {
            App.showMessage(null, "Service not Running");

            return;
        }
        
        if (!NetUtils.isWifiApEnabled()) {
            App.showMessage(null, "Please Enable Wi-Fi Tether");
            
            return;
        }
        
        runOnUiThread(new VpnTetherTask(this));
    }
    
    private void refreshStatus() {
        runOnUiThread(new BinaryInitTask(this));
    }

    /**
     * Each of the three buttons, Injector, SSH and All, has its own listener, and dismissing the
     * dialog goes to MainDismissListener.
     */
    private void showResetDialog() {
        if (rejectIfServiceRunning()) {
            return;
        }
        
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
        
        builder.setTitle("Reset");
        builder.setMessage("Reset application preferences ?");
        builder.setPositiveButton("Injector", new ClearInjectorDialogListener(this));
        builder.setNegativeButton("SSH", new ClearSshDialogListener(this));
        builder.setNeutralButton("All", new ClearAllDialogListener(this));
        builder.setOnDismissListener(new MainDismissListener(this));

        builder.create().show();
    }
    
    @Override
    public void onLocalIpChanged(String ip) {
        // A null IP shows a fixed string resource in place of an address.
        if (ip == null) {
            statusText.setText(R.string.wenz_software_developer);
        } else{
            statusText.setText(ip);
        }
    }

    /**
     * Reached from the system permission dialog and also directly from requestVpnPermission. It
     * does not check the request code: any RESULT_OK validates the input and starts the service.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        View view = serviceButton.getRootView();
        
        if (resultCode == RESULT_OK) {
            if (validateInput(view)) {
                toggleService(view, true);
            }
        } else {
            App.showMessage(view, "VPN Service not granted by user");
        }
    }

    /**
     * The asset copy that DownloadAssets held back for storage access runs once it is granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1234 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            DownloadAssets.download(this);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Runs before the rest of the setup.
        DownloadAssets.download(this);

        // Keeps the soft keyboard hidden when the screen opens, even though it holds text fields.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        
        Toolbar toolbar = findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);

        drawer = findViewById(R.id.main_drawer);
        
        android.support.v7.app.ActionBarDrawerToggle toggle = new android.support.v7.app.ActionBarDrawerToggle(this, drawer, toolbar, 0, 0);
        
        drawer.setDrawerListener(toggle);

        toggle.syncState();
        
        android.support.v7.app.ActionBar bar = getSupportActionBar();
        
        if (bar != null) {
            bar.setHomeButtonEnabled(true);
        }

        adsLayout           = findViewById(R.id.ads_layout);
        
        statusText          = findViewById(R.id.kpn_status);
        serviceButton       = findViewById(R.id.service_button);
        payloadInput        = findViewById(R.id.payload);
        remoteServerInput   = findViewById(R.id.remote_server);
        localPortInput      = findViewById(R.id.localport);
        debugCheck          = findViewById(R.id.debug);
        routeCheck          = findViewById(R.id.route);
        establishCheck      = findViewById(R.id.establish);
        wakelockCheck       = findViewById(R.id.wakelock); 
        sshCheck            = findViewById(R.id.ssh);
        messageCard         = findViewById(R.id.main_card_msg);
        messageText         = findViewById(R.id.main_text_msg);
        
        // Needs the views above to exist already, because onLocalIpChanged writes to statusText.
        ipWatcher           = new IpWatcher(this, this);
        
        ipWatcher      .start();
        startupHandler .sendEmptyMessageDelayed(0, 2000);
        serviceButton  .setOnClickListener(new ServiceButtonListener(this));
        payloadInput   .addTextChangedListener(new PayloadTextWatcher(this));
        remoteServerInput.addTextChangedListener(new RemoteServerTextWatcher(this));
        localPortInput .addTextChangedListener(new LocalPortTextWatcher(this));
        debugCheck     .setOnClickListener(new DebugCheckListener(this));
        routeCheck     .setOnClickListener(new RouteCheckListener(this));
        establishCheck .setOnClickListener(new EstablishCheckListener(this));
        wakelockCheck  .setOnClickListener(new MainWakelockClickListener(this));
        sshCheck       .setOnClickListener(new MainVpnClickListener(this));

        refreshStatus();
        // Sets the starting status from whether a service already runs, for example after the
        // activity is recreated while connected.
        statusHandler.sendEmptyMessage(SocketService.isRunning() ? STOP_MESSAGE : START_MESSAGE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        
        if (ipWatcher != null) {
            ipWatcher.stop();
        }
        
        if (adView != null) {
            adView.destroy();
        }
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case R.id.menu_ssh_tunnel:
            openActivity(MainSSHTunnel.class, false);
            
            break;
        case R.id.menu_generator:
            // The generator is refused for configs with a payload or remote lock. It also checks
            // the service state when it opens.
            if (App.isLockPayload() || App.isLockRemote()) {
                App.showMessage(serviceButton.getRootView(), "Unable to open payload generator, this config contain lock method");
            } else {
                openActivity(PayloadGenerator.class, true);
            }

            break;
        case R.id.menu_import_config:
            openActivity(ImportConfig.class, true);

            break;
        case R.id.menu_export_config: 
            // Export is refused if any of the four locks is set.
            if (App.isLockPayload() || App.isLockRemote() || App.isLockSshServer() || App.isLockSshAccount()) {
                App.showMessage(serviceButton.getRootView(), "Unable to export config, this config contain lock method");
            } else {
                openActivity(ExportConfig.class, false);
            }
                
            break;
        case R.id.menu_reset:
            showResetDialog();
            
            break;
        case R.id.menu_ipfinder:
            openActivity(IpFinder.class, false);

            break;
        case R.id.menu_vpn_tehter:
            startWifiTether();
            
            break;
        case R.id.menu_buffer:
            showBufferDialog();
            
            break;
        case R.id.menu_recovery:
            runRecovery();
            
            break;
        case R.id.menu_about:
            openActivity(About.class, false);

            break;
        case R.id.menu_exit:
            // Exiting is blocked while the service runs.
            if (rejectIfServiceRunning()) {
                return super.onOptionsItemSelected(item);
            }

            // killProcess ends this process, so nothing after it runs and the case needs no break.
            Process.killProcess(Process.myPid());
        }
        
        return super.onOptionsItemSelected(item);
    }
    
    @Override
    public void onPause() {
        super.onPause();
        
        if (adView != null) {
            adView.pause();
        }
    }
    
    @Override
    public void onResume() {
        super.onResume();
        
        // Runs on every resume, not only the first, so edits made while away are picked up.
        updateUi();
        
        if (adView != null) {
            adView.resume();
        }
    }
}
