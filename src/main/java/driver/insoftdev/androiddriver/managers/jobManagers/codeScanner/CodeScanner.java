/*
 * Lets the driver scan a code holding a booking number, then fetches the allocated job with that
 * id and opens it in a job dialog. The callback gets SQError.CanceledError when the scanner is
 * dismissed. When the code is not an integer or no job comes back, it gets a localized message.
 * Otherwise it gets the fetch error.
 */
package driver.insoftdev.androiddriver.managers.jobManagers.codeScanner;

import driver.insoftdev.androiddriver.R;
import driver.insoftdev.androiddriver.interfaces.StringCallback;
import driver.insoftdev.androiddriver.managers.Localization;
import driver.insoftdev.androiddriver.managers.jobManagers.JobManager;
import driver.insoftdev.androiddriver.serverQuery.base.SQError;
import driver.insoftdev.androiddriver.userInterface.jobs.single.JobDialogFragment;

public class CodeScanner {

    public void scanCode(final StringCallback callback) {
        CodeScannerDialogFragment dialog = new CodeScannerDialogFragment();
        dialog.onCancelCallback = () -> callback.onComplete(SQError.CanceledError);
        dialog.codeScannedCallback = code -> {
            int idBooking;
            try {
                // Trimming lets codes with surrounding whitespace parse, so "  1042\n" becomes
                // 1042, while "B1042" falls into the catch.
                idBooking = Integer.parseInt(code.trim());
            } catch (Exception e) {
                callback.onComplete(Localization.capitalizedSentence(R.string.invalid_booking));
                return;
            }
            JobManager.getInstance().fetchAllocatedJob(idBooking, false, (job, error) -> {
                if (job != null) {
                    JobDialogFragment jobDialog = new JobDialogFragment();
                    jobDialog.job = job;
                    jobDialog.show();
                }
                // No job and no error means the booking is gone, so a specific message replaces
                // NoErr; a found job passes the fetch error on as is.
                callback.onComplete(job == null && error.equals(SQError.NoErr) ? Localization.capitalizedSentence(R.string.booking_canceled_or_inexistent) : error);
            });
        };
        dialog.show();
    }
}
