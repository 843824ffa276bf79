package kpn.soft.dev.kpntunnel;

import static org.junit.Assert.assertEquals;

import android.widget.Button;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import kpn.soft.dev.kpntunnel.activities.MainActivity;
import phiexpe.ivan.vpn.R;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Test
    public void mainScreenOpensWithConnectButton() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("CONNECT", ((Button) activity.findViewById(R.id.service_button)).getText().toString());
        assertEquals("8989", ((EditText) activity.findViewById(R.id.localport)).getText().toString());
    }
}
