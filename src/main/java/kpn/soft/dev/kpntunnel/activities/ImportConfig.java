/*
 * Lets the user walk the folder tree and pick a config file. loadDirectory turns one folder into
 * ImportSource rows: sorted folders, then sorted matching files, with a "..." parent row on top.
 * It then installs a new ImportListAdapter. Tapping a folder or the parent row reloads the list at
 * that path and updates currentDir, while tapping a file runs ImportFinishTask. The back key
 * climbs one level until there is no parent and then closes. A permission refusal also closes the
 * screen, and a grant reloads the start folder.
 */
package kpn.soft.dev.kpntunnel.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kpn.soft.dev.kpntunnel.config.ImportListAdapter;
import kpn.soft.dev.kpntunnel.config.ImportSource;

import phiexpe.ivan.vpn.R;

/**
 * File browser listing folders and ".sampletunnel" config files, starting at /sdcard/SampleTunnel_Config/, where ProfileSaver exports.
 */
public class ImportConfig extends android.support.v7.app.AppCompatActivity implements  AdapterView.OnItemClickListener{
    private ListView fileListView;
    /**
     * The folder on screen; onItemClick and the grant handler replace it, and onKeyDown climbs
     * from it.
     */
    private File currentDir;
    private FileFilter fileFilter;
    private ImportListAdapter fileAdapter;


    private void loadDirectory(File dir) {
        File[] files;
        if (this.fileFilter != null) {
            // listFiles returns null for a missing or unreadable directory; looping over it then
            // throws, and the catch leaves both lists empty.
            files = dir.listFiles(this.fileFilter);
        } else {
            files = dir.listFiles();
        }
        // The title shows only the last path segment, prefixed with "/".
        setTitle("/" + dir.getName());
        List<ImportSource> items = new ArrayList<>();
        List<ImportSource> configSource = new ArrayList<>();
        try {
            for (File file : files) {
                // Hidden entries are skipped, and files appear only if their name ends in
                // ".sampletunnel", matched case-sensitively.
                if (file.isDirectory() && (!file.isHidden())) {
                    items.add(new ImportSource(file.getName(), "Folder", file.getAbsolutePath(), true, false));
                } else if (!file.isHidden()) {
                    String szSourceName = file.getName();
                    if(szSourceName.endsWith(".sampletunnel")){
                        configSource.add(new ImportSource(file.getName(), "SAMPLE TUNNEL CONFIG", file.getAbsolutePath(), false, false));
                    }
                }
            }
        } catch (Exception e) {
        }
        // ImportSource is sorted by its own natural order. Folders and files are sorted
        // separately, so every folder comes before every file.
        Collections.sort(items);
        Collections.sort(configSource);
        items.addAll(configSource);
        // The getParentFile() check stops the parent row at the top of the tree. The row's path is
        // the parent, and its parent flag makes onItemClick navigate instead of import.
        if ((!dir.getName().equalsIgnoreCase("/")) && dir.getParentFile() != null) {
            items.add(0, new ImportSource("...", "Parent Directory", dir.getParent(), false, true));
        }

        // Each load builds a fresh adapter; onItemClick reads rows back from it by position.
        this.fileAdapter = new ImportListAdapter(this.fileListView.getContext(), R.layout.file_view, items);
        this.fileListView.setAdapter(this.fileAdapter);
    }

    @TargetApi(23)
    private void requestStoragePermission() {
        if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            int REQUEST_STORAGE_PERMISSION = 23621;
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_STORAGE_PERMISSION);
        }
    }

    @SuppressLint("SdCardPath")
    private void loadDefaultDirectory() {
        // The browser also returns to this fixed path after permission is granted.
        currentDir = new File("/sdcard/SampleTunnel_Config/");
        loadDirectory(currentDir);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.import_config);

        android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        fileListView = findViewById(R.id.file_list_view);
        fileListView.setOnItemClickListener(this);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The first listing may run before the user has answered; the grant handler lists the
            // folder again afterwards.
            requestStoragePermission();
        }

        loadDefaultDirectory();
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        ImportSource source = fileAdapter.itemAt(position);

        if (!source.isFolder() && !source.isParent()) {
            // Only real files reach ImportFinishTask, which is given this activity and the chosen
            // row.
            this.runOnUiThread(new ImportFinishTask(this, source));
        } else {
            currentDir = new File(source.getPath());
            loadDirectory(currentDir);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back goes up one folder instead of leaving, e.g. from /sdcard/SampleTunnel_Config to
            // /sdcard.
            if ((!currentDir.getName().equals("/")) && currentDir.getParentFile() != null) {
                currentDir = currentDir.getParentFile();
                loadDirectory(currentDir);
            } else {
                finish();
            }
            return false;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any menu item, not only the home arrow, closes the browser.
        finish();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An interrupted request delivers no results and counts as a denial.
        if (grantResults.length == 0 || grantResults[0] == PackageManager.PERMISSION_DENIED) {
            // Only the first result is checked; on refusal the caller gets RESULT_CANCELED.
            setResult(Activity.RESULT_CANCELED);
            finish();
        } else {
            loadDefaultDirectory();
        }
    }
}
