/*
 * Screen for choosing what goes into an exported config: a name prefilled with the current time,
 * inject and SSH sections each with their own lock options, and a message field. onCreate binds
 * the views, checks inject and SSH by default, and passes this activity to listener objects on
 * those two boxes and on the export button. onResume applies the dependency rule between sections
 * and their lock boxes. On API 23 and up, read permission is requested, and refusing it closes the
 * screen.
 */
package kpn.soft.dev.kpntunnel.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import java.text.SimpleDateFormat;
import java.util.Date;

import phiexpe.ivan.vpn.R;

@SuppressLint("SimpleDateFormat")
public class ExportConfig extends android.support.v7.app.AppCompatActivity {
    EditText exportName;
    CheckBox injectCheck;
    CheckBox payloadCheck;
    CheckBox remoteCheck;
    CheckBox sshCheck;
    CheckBox sshServerCheck;
    CheckBox sshAccountCheck;
    EditText exportMessage;

    @TargetApi(23)
    private void requestStoragePermission() {
        if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // onRequestPermissionsResult does not look at this code; it treats every result the
            // same way.
            int REQUEST_STORAGE_PERMISSION = 23621;
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_STORAGE_PERMISSION);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.export_config);

        android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // checkSelfPermission and requestPermissions exist only from API 23, hence this guard and
        // the @TargetApi on the helper; older versions grant storage at install time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestStoragePermission();
        }

        exportName = findViewById(R.id.export_name);
        injectCheck = findViewById(R.id.export_inject);
        sshCheck = findViewById(R.id.export_ssh);

        payloadCheck = findViewById(R.id.lock_payload);
        remoteCheck = findViewById(R.id.lock_remote);
        sshServerCheck = findViewById(R.id.lock_ssh_server);
        sshAccountCheck = findViewById(R.id.lock_ssh_account);

        exportMessage = findViewById(R.id.export_msg);
        Button exportButton = findViewById(R.id.export_config);

        // The pattern gives a name that sorts by time: eight date digits, an underscore, then six
        // time digits on a 24-hour clock.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");

        exportName.setText(sdf.format(new Date()));
        // Both sections start checked, so the first onResume leaves all four lock boxes enabled.
        injectCheck.setChecked(true);
        sshCheck.setChecked(true);

        injectCheck.setOnCheckedChangeListener(new InjectCheckListener(this));
        sshCheck.setOnCheckedChangeListener(new ExportCheckedListener(this));
        exportButton.setOnClickListener(new ExportClickListener(this));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        // Always reports the item as handled; only the home arrow closes the screen.
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A denial of the first permission, or an interrupted request with no results, ends the
        // screen with RESULT_CANCELED.
        if (grantResults.length == 0 || grantResults[0] == PackageManager.PERMISSION_DENIED) {
            setResult(Activity.RESULT_CANCELED);
            finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A lock box under an unchecked section is cleared and disabled. E.g. inject off with SSH
        // on: payload and remote are unchecked and greyed out, the SSH lock boxes stay usable, and
        // the message field stays enabled because one section is still on.
        boolean inject = injectCheck.isChecked();
        if (!inject) {
            payloadCheck.setChecked(false);
            remoteCheck.setChecked(false);
        }
        payloadCheck.setEnabled(inject);
        remoteCheck.setEnabled(inject);

        boolean ssh = sshCheck.isChecked();
        if (!ssh) {
            sshServerCheck.setChecked(false);
            sshAccountCheck.setChecked(false);
        }
        sshServerCheck.setEnabled(ssh);
        sshAccountCheck.setEnabled(ssh);

        // The message is disabled only when both sections are off.
        exportMessage.setEnabled(inject || ssh);
    }
}
