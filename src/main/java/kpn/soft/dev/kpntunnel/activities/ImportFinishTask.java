package kpn.soft.dev.kpntunnel.activities;

import kpn.soft.dev.kpntunnel.config.ImportSource;
import kpn.soft.dev.kpntunnel.config.ProfileSaver;

/**
 * Imports the profile read by the source and closes the activity on success.
 */
class ImportFinishTask implements Runnable {

    /** The activity that is importing. */
    final ImportConfig importConfig;

    /** The source of the import. */
    final ImportSource importSource;

    /**
     * Create the finish task.
     *
     * @param config the activity config
     * @param source the import source
     */
    ImportFinishTask(ImportConfig config, ImportSource source) {
        importConfig = config;
        importSource = source;
    }

    @Override
    public void run() {
        // A failed import leaves the activity open; only a true result from importConfig closes
        // it.
        if (ProfileSaver.importConfig(importSource.getPath())) {
            importConfig.finish();
        }
    }

}
