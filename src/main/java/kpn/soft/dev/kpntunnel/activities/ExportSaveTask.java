package kpn.soft.dev.kpntunnel.activities;

import kpn.soft.dev.kpntunnel.config.ProfileSaver;

/**
 * This class actually does all of the work in saving the profile.
 */
class ExportSaveTask implements Runnable {

    /** The click listener that started this task. */
    final ExportClickListener clickListener;

    /**
     * Create the task.
     *
     * @param conf the click listener holding the export activity
     */
    ExportSaveTask(ExportClickListener conf) {
        clickListener = conf;
    }

    @Override
    public void run() {
        // The argument order must match exportProfile's parameters, since several are adjacent
        // booleans that would swap silently.
        if (ProfileSaver.exportProfile(
                clickListener.exportConfig.nameInput.getText().toString(),
                clickListener.exportConfig.includeInjectorCheck.isChecked(),
                clickListener.exportConfig.includeSshCheck.isChecked(),
                clickListener.exportConfig.includeProxyCheck.isChecked(),
                clickListener.exportConfig.lockCheck.isChecked(),
                clickListener.exportConfig.hideInjectorCheck.isChecked(),
                clickListener.exportConfig.hideSshCheck.isChecked(),
                clickListener.exportConfig.messageInput.getText().toString())) {
            // The activity stays open when the export reports failure, so the user can correct the
            // inputs and retry.
            clickListener.exportConfig.finish();
        }
    }

}
