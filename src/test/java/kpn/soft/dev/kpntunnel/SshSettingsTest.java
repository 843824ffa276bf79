/*
 * Opens the SSH settings screen from the main menu, edits two preferences in its preference
 * fragment, and checks that its log window scrolls as lines arrive. The values are checked through
 * App after the screen is paused, so by then they must have reached the prefs App reads.
 */
package kpn.soft.dev.kpntunnel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.preference.EditTextPreference;
import android.preference.PreferenceFragment;
import android.view.ViewGroup;
import android.widget.ScrollView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import kpn.soft.dev.kpntunnel.activities.MainActivity;
import kpn.soft.dev.kpntunnel.activities.MainSSHTunnel;
import kpn.soft.dev.kpntunnel.util.Log;
import phiexpe.ivan.vpn.R;

@RunWith(RobolectricTestRunner.class)
public class SshSettingsTest {

    @Test
    public void sshScreenSavesItsSettingsAndScrollsItsLog() {
        MainActivity main = TestSupport.launch();
        TestSupport.menu(main, R.id.menu_ssh_tunnel);
        ActivityController<MainSSHTunnel> controller = Robolectric.buildActivity(MainSSHTunnel.class, shadowOf(main).getNextStartedActivity()).setup();
        MainSSHTunnel screen = controller.get();
        // The preferences sit in a framework PreferenceFragment found through getFragmentManager,
        // while the log fragment is found through getSupportFragmentManager.
        PreferenceFragment prefs = (PreferenceFragment) screen.getFragmentManager().findFragmentById(R.id.ssh_prefs);
        ((EditTextPreference) prefs.findPreference("SSH_HOST")).setText("ssh.test");
        ((EditTextPreference) prefs.findPreference("SSH_USERNAME")).setText("alice");

        // The ScrollView is the first child of the log fragment's root view.
        ScrollView scroll = (ScrollView) ((ViewGroup) screen.getSupportFragmentManager().findFragmentById(R.id.log_window_ssh).getView()).getChildAt(0);
        // 200 lines are more than the view shows, so a scroll position above zero means the view
        // followed the new lines. Idling the looper first delivers them.
        for (int i = 0; i < 200; i++) Log.log("line " + i);
        ShadowLooper.idleMainLooper();
        assertTrue(scroll.getScrollY() > 0);

        controller.pause();
        assertEquals("ssh.test", App.getSshHost());
        assertEquals("alice", App.getSshUsername());
    }
}
