/*
 * Robolectric tests of the main screen. Each test starts from a fresh MainActivity got through
 * TestSupport.launch and drives it through its views, option-menu items and dialog buttons. Typed
 * values and checkbox states must reach the shared prefs that App reads, so a second launch in the
 * same test shows them again. Other tests cover the connect checks, the reset and buffer dialogs,
 * copying and clearing the log window, the exit guard while SocketService exists, the About
 * screen, the ad banner, asset copying after storage is granted, and the receivers of the flipper
 * views.
 */
package kpn.soft.dev.kpntunnel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;


import kpn.soft.dev.kpntunnel.activities.About;
import kpn.soft.dev.kpntunnel.activities.MainActivity;
import kpn.soft.dev.kpntunnel.cores.SocketService;
import kpn.soft.dev.kpntunnel.util.Log;
import phiexpe.ivan.vpn.R;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * A fresh launch shows CONNECT and local port 8989. The status line is read only after two
     * seconds of main-looper time, so delayed posts have run, and it must then include the address
     * from NetUtils.
     */
    @Test
    public void mainScreenOpensWithConnectButton() {
        MainActivity activity = TestSupport.launch();
        assertEquals("CONNECT", ((Button) activity.findViewById(R.id.service_button)).getText().toString());
        assertEquals("8989", ((EditText) activity.findViewById(R.id.localport)).getText().toString());
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        String status = ((android.widget.TextView) activity.findViewById(R.id.kpn_status)).getText().toString();
        assertTrue(status, status.contains(kpn.soft.dev.kpntunnel.util.NetUtils.getLocalIpAddress()));
    }

    @Test
    public void inputsAndChecksAreSavedAndShownAgain() {
        MainActivity activity = TestSupport.launch();
        ((EditText) activity.findViewById(R.id.payload)).setText("GET / HTTP/1.1[crlf*2]");
        ((EditText) activity.findViewById(R.id.remote_server)).setText("proxy.test:8080");
        ((EditText) activity.findViewById(R.id.localport)).setText("9090");
        // Each checkbox's first state is recorded before its click. The later check then expects
        // every box flipped whatever its default was, so a box that starts checked must come back
        // unchecked.
        int[] checks = {R.id.debug, R.id.route, R.id.establish, R.id.wakelock, R.id.ssh};
        boolean[] before = new boolean[checks.length];
        for (int i = 0; i < checks.length; i++) {
            before[i] = ((CheckBox) activity.findViewById(checks[i])).isChecked();
            activity.findViewById(checks[i]).performClick();
        }

        // The second launch must rebuild the screen from what the first one stored, not from view
        // state.
        MainActivity again = TestSupport.launch();
        assertEquals("GET / HTTP/1.1[crlf*2]", ((EditText) again.findViewById(R.id.payload)).getText().toString());
        assertEquals("proxy.test:8080", ((EditText) again.findViewById(R.id.remote_server)).getText().toString());
        // The port is read back through App rather than from the field, which checks that 9090 was
        // parsed and stored.
        assertEquals(9090, App.getLocalPort());
        for (int i = 0; i < checks.length; i++) {
            assertEquals(!before[i], ((CheckBox) again.findViewById(checks[i])).isChecked());
        }
    }

    @Test
    public void connectRefusesBadServerAndEmptyPayload() {
        MainActivity activity = TestSupport.launch();
        // The proxy tests describe this click as turning ssh off, so the plain-proxy checks apply
        // here.
        activity.findViewById(R.id.ssh).performClick();
        ((EditText) activity.findViewById(R.id.remote_server)).setText("proxy.test:8080");
        activity.findViewById(R.id.service_button).performClick();
        // With the payload left empty, the first refusal is about the payload even though the
        // server field is valid.
        assertTrue(TestSupport.shown(activity).contains("Payload is empty"));

        ((EditText) activity.findViewById(R.id.payload)).setText("[real_raw]");
        ((EditText) activity.findViewById(R.id.remote_server)).setText("proxy.test");
        activity.findViewById(R.id.service_button).performClick();
        // A host without ":port" is refused with the format message.
        assertTrue(TestSupport.shown(activity).contains("Unknown format (host:port or leave empty)"));
        // Neither refused press may have started a service.
        assertEquals(null, shadowOf(activity.getApplication()).getNextStartedService());
    }

    @Test
    public void resetDialogClearsOnlySshSettings() {
        MainActivity activity = TestSupport.launch();
        ((EditText) activity.findViewById(R.id.payload)).setText("kept");
        // SSH_HOST is written straight to prefs, so the negative reset has something to clear.
        App.prefs.edit().putString("SSH_HOST", "ssh.test").apply();

        TestSupport.menu(activity, R.id.menu_reset);
        // Negative on the reset dialog clears the SSH setting but leaves the payload text in
        // place.
        TestSupport.click(TestSupport.latestDialog(), DialogInterface.BUTTON_NEGATIVE);

        assertEquals("", App.getSshHost());
        assertEquals("kept", ((EditText) activity.findViewById(R.id.payload)).getText().toString());

        TestSupport.menu(activity, R.id.menu_reset);
        // Neutral is the wider reset and also empties the payload field on the open screen.
        TestSupport.click(TestSupport.latestDialog(), DialogInterface.BUTTON_NEUTRAL);
        assertEquals("", ((EditText) activity.findViewById(R.id.payload)).getText().toString());
    }

    @Test
    public void bufferDialogValidatesSavesAndResets() {
        MainActivity activity = TestSupport.launch();
        TestSupport.menu(activity, R.id.menu_buffer);
        Dialog dialog = TestSupport.latestDialog();
        ((EditText) dialog.findViewById(R.id.request_buffer)).setText("2048");
        ((EditText) dialog.findViewById(R.id.receive_buffer)).setText("10000000");
        // 10000000 is refused for the receive buffer, so the dialog stays open and the receive
        // size keeps 4092. The request size of 2048 is stored even though the receive value was
        // refused.
        TestSupport.click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertTrue(dialog.isShowing());
        assertEquals(2048, App.getRequestBufferSize());
        assertEquals(4092, App.getReceiveBufferSize());

        ((EditText) dialog.findViewById(R.id.receive_buffer)).setText("8192");
        // With a valid 8192, the positive button both stores the value and closes the dialog.
        TestSupport.click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertFalse(dialog.isShowing());
        assertEquals(8192, App.getReceiveBufferSize());

        TestSupport.menu(activity, R.id.menu_buffer);
        // Neutral restores 1024 for requests and 4092 for receiving, the same receive value kept
        // after the refusal above.
        TestSupport.click(TestSupport.latestDialog(), DialogInterface.BUTTON_NEUTRAL);
        assertEquals(1024, App.getRequestBufferSize());
        assertEquals(4092, App.getReceiveBufferSize());
    }

    @Test
    public void logIsCopiedAndCleared() {
        MainActivity activity = TestSupport.launch();
        Log.logBlock("Test", "hello log");
        // Log.logBlock reaches the log window through the main looper, so the looper is idled
        // before the view is searched.
        ShadowLooper.idleMainLooper();
        View fragmentView = activity.getSupportFragmentManager().findFragmentById(R.id.log_window_main).getView();
        // The log view is the first child of the first child of the fragment's root. Changing the
        // log fragment's layout would break this lookup.
        View logView = ((ViewGroup) ((ViewGroup) fragmentView).getChildAt(0)).getChildAt(0);

        logView.performClick();
        // Clicking the log opens a dialog whose positive button puts the log text on the
        // clipboard, so the clip must hold the logged line.
        TestSupport.click(TestSupport.latestDialog(), DialogInterface.BUTTON_POSITIVE);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().contains("hello log"));

        logView.performClick();
        TestSupport.click(TestSupport.latestDialog(), DialogInterface.BUTTON_NEGATIVE);
        // Negative on the same dialog clears the log, so no text under the view may still hold the
        // line.
        assertFalse(TestSupport.texts(logView).contains("hello log"));
    }

    @Test
    public void exitIsRefusedWhileTheServiceRuns() {
        MainActivity activity = TestSupport.launch();
        // Only create is called, never start. That alone must make the exit item see the service
        // as running, refuse, and leave the activity open.
        Robolectric.buildService(SocketService.class).create();
        TestSupport.menu(activity, R.id.menu_exit);
        assertTrue(TestSupport.shown(activity).contains("Can't start action, service is running"));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aboutOpensFromTheMenu() {
        MainActivity activity = TestSupport.launch();
        TestSupport.menu(activity, R.id.menu_about);
        // The menu item starts About through an intent. About is then built on its own to check
        // that it sets up a window.
        assertEquals(About.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertNotNull(Robolectric.buildActivity(About.class).setup().get().getWindow().getDecorView());
    }

    @Test
    public void adBannerLoadsAfterStartup() {
        MainActivity activity = TestSupport.launch();
        // The banner is looked for after three seconds of main-looper time.
        ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
        LinearLayout ads = activity.findViewById(R.id.ads_layout);
        assertTrue(TestSupport.texts(ads).contains("Ad"));
    }

    @Test
    public void assetsAreCopiedOnceStorageIsGranted() {
        // The target file lies under external storage. It must not exist right after launch,
        // because no storage permission has been granted yet.
        File copied = new File(Environment.getExternalStorageDirectory(), "vpn/text/notes/readme.txt");
        MainActivity activity = TestSupport.launch();
        assertFalse(copied.exists());
        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        shadowOf(activity.getApplication()).grantPermissions(storage);
        // The grant is made on the shadow and then the result callback is called by hand. The file
        // must exist as soon as the call returns.
        activity.onRequestPermissionsResult(1234, storage, new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertTrue(copied.exists());
    }

    @Test
    public void flipperTabsShowImagesAndItsPagesLetGoOfTheirReceivers() {
        MainActivity activity = TestSupport.launch();
        com.view.flipper.Button tabs = new com.view.flipper.Button(activity, null);
        // Only even child indexes are checked, and each must be an ImageView with a drawable set.
        for (int i = 0; i < tabs.getChildCount(); i += 2) assertNotNull(((ImageView) tabs.getChildAt(i)).getDrawable());
        LinearLayout parent = activity.findViewById(R.id.ads_layout);
        com.view.flipper.Content pages = new com.view.flipper.Content(activity, null);
        // Adding and then removing the pages view attaches and detaches it. Afterwards no receiver
        // for the flipper_1 action may be left in the application.
        parent.addView(pages);
        parent.removeView(pages);
        assertFalse(shadowOf(activity.getApplication()).hasReceiverForIntent(new Intent("flipper_1")));
    }
}
