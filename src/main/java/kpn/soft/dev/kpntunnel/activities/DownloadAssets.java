/*
 * Copies the bundled asset folder "text" onto external storage under a "vpn" folder, keeping its
 * folder structure. download sets the target root and checks write permission. If permission is
 * held, it starts copyFileOrDir, which walks the asset listings recursively and hands each leaf to
 * copyFile for a byte-by-byte copy. The static szTargetPath is shared state that both helpers
 * read, so they depend on download having set it first.
 */
package kpn.soft.dev.kpntunnel.activities;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DownloadAssets {
    // Path to assets folder
    private static final String ASSETS_PATH = "text";
    private static String szTargetPath;
    public static void download(final Activity activity){
        szTargetPath = Environment.getExternalStorageDirectory()+"/vpn";
        // Without storage access the copy waits for the user's answer: MainActivity calls this
        // again once request 1234 is granted.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // Read access is requested together with write access under code 1234.
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE},1234);
            return;
        }
            copyFileOrDir(activity, ASSETS_PATH);
    }

    private static void copyFileOrDir(final Activity activity,  String path) {
        AssetManager assetManager = activity.getAssets();
        String assets[] = null;
        try {
            // A path with no listed children is treated as a file and copied directly. Otherwise
            // each child goes through the same test, e.g. "text" leads to "text/a.txt".
            assets = assetManager.list(path);

            if (assets.length == 0) {
                copyFile(activity, path);
            } else {
                File dir = new File(szTargetPath);
                if (!dir.exists()) {
                    Log.w("copydir", "Created directory" + szTargetPath);
                    boolean bDirCreateSuccess = dir.mkdirs();
                    Log.w("copydir", "Result of directory creation"+bDirCreateSuccess);
                }
                // The "text" subfolder is created up front because the top asset path is "text",
                // so its files land in vpn/text. This check runs at every folder level, but after
                // the first pass the folder already exists.
                File dirTxt = new File(szTargetPath+"/text");
                if (!dirTxt.exists()) {
                    Log.w("copydir", "Created directory" + szTargetPath);
                    boolean bDirCreateSuccess = dirTxt.mkdirs();
                    Log.w("copydir", "Result of directory creation"+bDirCreateSuccess);
                }
                for (int i = 0; i < assets.length; ++i) {
                    copyFileOrDir(activity, path + "/" + assets[i]);
                }
            }
        } catch (IOException ex) {
            // A listing failure is only printed, so that subtree is skipped without stopping the
            // caller.
            System.out.println("Exception in copyFileOrDir"+ex);
        }

    }

    private static void copyFile(final Activity activity, String szAssetFilePath) {
        AssetManager assetManager = activity.getAssets();

        InputStream in = null;
        OutputStream out = null;
        try {
            in = assetManager.open(szAssetFilePath);
            // The asset path is appended unchanged, so asset "text/a.txt" becomes vpn/text/a.txt
            // under external storage.
            String newFileName = szTargetPath + "/" + szAssetFilePath;
            // A file in a subfolder needs that folder on storage too.
            new File(newFileName).getParentFile().mkdirs();
            out = new FileOutputStream(newFileName);

            // The buffer takes available() when that is above 1024, else 1024 bytes; e.g.
            // available() of 300 gives 1024. The loop still reads until -1, so a low estimate only
            // means more passes.
            byte[] buffer = new byte[Math.max(in.available(), 1024)];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            in.close();
            in = null;
            out.flush();
            out.close();
            out = null;
        } catch (Exception e) {
            // Any failure, including a missing asset, is logged and that one file is skipped; the
            // loop in copyFileOrDir goes on with the rest.
            Log.e("copyFile", "Exception while copying " + szAssetFilePath, e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    Log.e("copyFile", "Exception while closing input stream", e);
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    Log.e("copyFile", "Exception while closing output stream", e);
                }
            }
        }
    }
}
