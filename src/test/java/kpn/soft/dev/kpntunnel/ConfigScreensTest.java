package kpn.soft.dev.kpntunnel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import kpn.soft.dev.kpntunnel.activities.MainActivity;
import phiexpe.ivan.vpn.R;

@RunWith(RobolectricTestRunner.class)
public class ConfigScreensTest {

    private final File exported = new File("/sdcard/SampleTunnel_Config/roundtrip.sampletunnel");

    @After
    public void removeExport() {
        exported.delete();
    }

    /** Opens the screen that the menu item starts, as the system would. */
    private static <T extends Activity> T open(MainActivity main, int menuId, Class<T> type) {
        TestSupport.menu(main, menuId);
        return Robolectric.buildActivity(type, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    @Test
    public void exportedConfigImportsWithLockAndMessage() {
        new File("/sdcard").mkdirs(); // the device's storage, which this machine lacks
        MainActivity main = TestSupport.launch();
        ((EditText) main.findViewById(R.id.payload)).setText("GET / HTTP/1.1[crlf*2]");
        ((EditText) main.findViewById(R.id.remote_server)).setText("proxy.test:8080");
        App.prefs.edit().putString("SSH_HOST", "ssh.test").putString("SSH_USERNAME", "user").apply();

        Activity export = open(main, R.id.menu_export_config, kpn.soft.dev.kpntunnel.activities.ExportConfig.class);
        ((EditText) export.findViewById(R.id.export_name)).setText("roundtrip");
        ((CheckBox) export.findViewById(R.id.lock_payload)).setChecked(true);
        ((EditText) export.findViewById(R.id.export_msg)).setText("hello from export");
        export.findViewById(R.id.export_config).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(ShadowToast.getTextOfLatestToast(), export.isFinishing());
        assertTrue(exported.exists());

        TestSupport.menu(main, R.id.menu_reset);
        TestSupport.click(TestSupport.latestDialog(), DialogInterface.BUTTON_NEUTRAL);
        assertEquals("", App.getSshHost());

        Activity importer = open(main, R.id.menu_import_config, kpn.soft.dev.kpntunnel.activities.ImportConfig.class);
        ListView list = importer.findViewById(R.id.file_list_view);
        int position = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (TestSupport.texts(list.getAdapter().getView(i, null, list)).contains("roundtrip.sampletunnel")) position = i;
        }
        list.performItemClick(null, position, position);
        ShadowLooper.idleMainLooper();
        assertTrue(importer.isFinishing());

        assertEquals("GET / HTTP/1.1[crlf*2]", App.getPayload());
        assertEquals("proxy.test:8080", App.getServerSpec());
        assertEquals("ssh.test", App.getSshHost());
        MainActivity after = TestSupport.launch();
        assertEquals(View.VISIBLE, after.findViewById(R.id.main_card_msg).getVisibility());
        assertTrue(TestSupport.texts(after.findViewById(R.id.main_card_msg)).contains("hello from export"));
        assertTrue(!after.findViewById(R.id.payload).isEnabled());

        // A locked config can neither be exported again nor opened in the generator.
        shadowOf(after).clearNextStartedActivities();
        TestSupport.menu(after, R.id.menu_export_config);
        assertEquals(null, shadowOf(after).getNextStartedActivity());
        assertTrue(TestSupport.shown(after).contains("Unable to export config, this config contain lock method"));
    }

    @Test
    public void exportRefusesBadNamesAndNoSection() {
        Activity export = open(TestSupport.launch(), R.id.menu_export_config, kpn.soft.dev.kpntunnel.activities.ExportConfig.class);
        EditText name = export.findViewById(R.id.export_name);
        String[][] cases = {{"a/b", "Char \"/\" not Allowed"}, {"", "Unknown config name"}, {"ok", "Please select export option"}};
        ((CheckBox) export.findViewById(R.id.export_inject)).setChecked(false);
        ((CheckBox) export.findViewById(R.id.export_ssh)).setChecked(false);
        for (String[] c : cases) {
            name.setText(c[0]);
            export.findViewById(R.id.export_config).performClick();
            ShadowLooper.idleMainLooper();
            assertEquals(c[1], ShadowToast.getTextOfLatestToast());
            assertTrue(!export.isFinishing());
        }
    }

    /** Opens the generator, types the URLs, ticks the options and presses Generate. */
    private static Activity generate(String urls, int... options) {
        Activity generator = open(TestSupport.launch(), R.id.menu_generator, kpn.soft.dev.kpntunnel.activities.PayloadGenerator.class);
        ((EditText) generator.findViewById(R.id.payload_url)).setText(urls);
        for (int option : options) generator.findViewById(option).performClick();
        generator.findViewById(R.id.payload_generate).performClick();
        return generator;
    }

    @Test
    public void generatorJoinsRandomUrlsIntoThePayload() {
        Activity generator = generate("http://a.test/x;http://b.test", R.id.payload_front_inject, R.id.payload_host, R.id.payload_random);
        assertTrue(generator.isFinishing());
        assertEquals("CONNECT http://a.test/x HTTP/1.1[crlf]Host: a.test[crlf*2][real_raw][random]"
                + "CONNECT http://b.test HTTP/1.1[crlf]Host: b.test[crlf*2][real_raw]", App.getPayload());
        assertEquals(App.getPayload(), ((EditText) TestSupport.launch().findViewById(R.id.payload)).getText().toString());
    }

    @Test
    public void generatorKeepAliveWithoutQueryStartsEachUrlFromTheRequestLine() {
        generate("http://a.test;http://b.test", R.id.payload_keep_alive, R.id.payload_repeat);
        String each = "[method] [host_port] [protocol][crlf]Connection: Keep-Alive[crlf]Proxy-Connection: Keep-Alive[crlf*2]";
        assertEquals(each + "[repeat]" + each, App.getPayload());
    }
}
