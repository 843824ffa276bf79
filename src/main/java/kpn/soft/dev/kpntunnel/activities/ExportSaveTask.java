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
        // The argument order must match exportConfig's parameters, since several are adjacent
        // booleans that would swap silently.
        if (ProfileSaver.exportConfig(
                clickListener.exportConfig.exportName.getText().toString(),
                clickListener.exportConfig.injectCheck.isChecked(),
                clickListener.exportConfig.sshCheck.isChecked(),
                clickListener.exportConfig.payloadCheck.isChecked(),
                clickListener.exportConfig.remoteCheck.isChecked(),
                clickListener.exportConfig.sshServerCheck.isChecked(),
                clickListener.exportConfig.sshAccountCheck.isChecked(),
                clickListener.exportConfig.exportMessage.getText().toString())) {
            // The activity stays open when the export reports failure, so the user can correct the
            // inputs and retry.
            clickListener.exportConfig.finish();
        }
    }

}
