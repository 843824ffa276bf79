package kpn.soft.dev.kpntunnel.activities;

import android.content.res.AssetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import kpn.soft.dev.kpntunnel.App;
import kpn.soft.dev.kpntunnel.util.ConfigKeys;
import kpn.soft.dev.kpntunnel.util.NetUtils;
import kpn.soft.dev.kpntunnel.util.RootShell;

/**
 * This task extracts the bundled binaries and scripts from the apk assets into the
 * app data directory and makes them executable.
 */
class BinaryInitTask implements Runnable {

    /** Directory holding the extracted binaries and scripts. */
    private static final String DATA_FILE_PATH = "/data/data/phiexpe.ivan.vpn/files";

    /** Object that contains the main activity. */
    final MainActivity mainActivity;

    /**
     * Create the task.
     *
     * @param mainActy the activity to use
     */
    BinaryInitTask(MainActivity mainActy) {
        mainActivity = mainActy;
    }

    /**
     * Recursively delete everything in dir.
     *
     * @param fileOrDirectory The directory or file to be deleted.
     */
    private void deleteRecursive(File fileOrDirectory) {
        // listFiles returns null when the directory cannot be read, which would throw here.
        if (fileOrDirectory.isDirectory()) {
            for (File child : fileOrDirectory.listFiles())
                deleteRecursive(child);
        }
        fileOrDirectory.delete();
    }

    /**
     * Copy all data from source to sink.
     *
     * @param source the data to read
     * @param sink where to write
     * @throws IOException Signals that an I/O exception has occurred.
     */
    private void copyStream(InputStream source, OutputStream sink) throws IOException {
        // Data is copied in 1024-byte chunks, writing only the count each read returned.
        byte[] buffer = new byte[1024];
        int length;

        while ((length = source.read(buffer)) != -1) {
            sink.write(buffer, 0, length);
        }
    }

    /**
     * Checks whether all binaries and scripts exist in the data directory.
     *
     * @return true, if successful
     */
    private boolean binariesPresent() {
        // All process and script files must exist; any single one missing forces a full
        // re-extract.
        File binaryDir = new File(DATA_FILE_PATH);
        if (!binaryDir.exists()) {
            return false;
        }

        for (String processName : ConfigKeys.processNames) {
            if (!new File(DATA_FILE_PATH + "/" + processName).exists())
                return false;
        }

        for (String processName : ConfigKeys.scriptNames) {
            if (!new File(DATA_FILE_PATH + "/" + processName).exists())
                return false;
        }

        return true;
    }

    /**
     * Copies the given files from the given asset path into the data directory.
     *
     * @param files the file list
     * @param path the path in the apk
     * @return true, if successful
     */
    private boolean extractBinaries(String[] files, String path) {
        AssetManager assetMan = App.getAppContext().getAssets();
        try {
            // Both streams are closed even if a copy throws, and the first failing file aborts the
            // rest.
            for (String fileName : files) {
                try (InputStream fileReader = assetMan.open(path + fileName);
                     OutputStream fileWriter = new FileOutputStream(DATA_FILE_PATH + "/" + fileName)) {
                    copyStream(fileReader, fileWriter);
                    fileWriter.flush();
                }
            }
            return true;
        } catch (Exception e) {
            App.showMessage(null, "Initialize binaries failed, " + e);
            return false;
        }
    }

    @Override
    public void run() {
        // Extraction runs only when something is missing; a complete directory is left untouched.
        if (!binariesPresent()) {
            RootShell rootRunner = new RootShell();
            List<String> commands = new ArrayList<>();
            File binaryDir = new File(DATA_FILE_PATH);

            // The directory is wiped first so partial or stale files from an earlier run cannot
            // remain.
            if (binaryDir.exists())
                deleteRecursive(binaryDir);
            binaryDir.mkdir();

            // Extragerea fisierelor
            boolean result;
            // Lollipop and later load the position-independent builds from bin/pie/.
            if(NetUtils.isLollipopOrLater){
                result = extractBinaries(ConfigKeys.processNames, "bin/pie/");
            } else {
                result = extractBinaries(ConfigKeys.processNames, "bin/");
            }
            // Scripts are extracted only if the binaries succeeded, and chmod is skipped on any
            // failure.
            result = result && extractBinaries(ConfigKeys.scriptNames, "shell/");
            if (!result)
                return; // Giving up at this point

            // Seteaza proprietatile si permisiunile
            commands.add("chmod 771 " + DATA_FILE_PATH);
            for (String file : ConfigKeys.scriptNames) {
                commands.add("chmod 700 " + DATA_FILE_PATH + "/" + file);
            }
            for (String file : ConfigKeys.processNames) {
                commands.add("chmod 700 " + DATA_FILE_PATH + "/" + file);
            }

            // The permissions are set through the plain shell, not as root.
            rootRunner.runAsShell(commands);
            if (rootRunner.isSuccess()) {
                App.showMessage(null, "All binary prepared");
            } else {
                App.showMessage(null, rootRunner.getStderr());
            }
        }
    }

}
