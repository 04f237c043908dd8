/*
 * Opens the system document picker filtered to a list of MIME types and hands the chosen file back
 * through a callback. pickImage and pickStandardUploadFile only choose the MIME list and pass it
 * to pickFile. pickFile stores the callback in a static field and starts the picker from the
 * default activity. The picker's outcome must then be passed to filePicked, which turns the
 * returned Intent into a File and calls the stored callback. Because the callback is static, only
 * one pick can be pending, and starting another replaces the earlier callback.
 */
package driver.insoftdev.androiddriver.managers;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import driver.insoftdev.androiddriver.R;
import driver.insoftdev.androiddriver.Utilities;
import driver.insoftdev.androiddriver.managers.appSettings.AppSettings;
import driver.insoftdev.androiddriver.serverQuery.base.SQError;

import java.io.File;

public class FilePicker {
    /**
     * Set by pickFile and read by filePicked; it is never cleared, so a later filePicked call
     * reaches the same callback again.
     */
    private static OnFilePicked currentPickerCallback;

    public static void pickImage(OnFilePicked pickedCallback) {
        String[] mimeTypes = new String[] {"image/*"};
        pickFile(mimeTypes, pickedCallback);
    }

    public static void pickStandardUploadFile(OnFilePicked pickedCallback) {
        String[] mimeTypes =
                new String[] {
                    "image/*",
                    "application/msword",
                    "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
                    "application/pdf",
                    "text/plain",
                    "application/vnd.ms-excel",
                    "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"
                };
        pickFile(mimeTypes, pickedCallback);
    }

    public static void pickFile(String[] mimeTypes, OnFilePicked pickedCallback) {
        FilePicker.currentPickerCallback = pickedCallback;

        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.setType("*/*");

        String[] mimeTypesDefault =
                new String[] {
                    "image/*",
                    "application/doc",
                    "application/docx",
                    "application/pdf",
                    "application/txt",
                    "application/xls",
                    "application/xlsx"
                };
        // A null list falls back to the defaults above, so the picker is never left unfiltered.
        if (mimeTypes == null) {
            intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypesDefault);
        } else {
            intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
        }

        intent.addCategory(Intent.CATEGORY_OPENABLE);
        try {
            // Request code 16 tags the result sent back to the default activity, and filePicked
            // expects that result's code and data. If no app can handle the open-document intent,
            // a warning toast is shown and the callback is never called.
            AppSettings.getDefaultActivity().startActivityForResult(intent, 16);
        } catch (ActivityNotFoundException e1) {
            GlobalNotifier.displayWarningMessage(
                    Localization.capitalizedSentence(R.string.no_app_for_action));
        }
    }

    public static void filePicked(Intent data, int resultCode, Context context) {
        File returnedFile = null;
        String errorString = SQError.NoErr;
        // -1 and 0 are Activity.RESULT_OK and RESULT_CANCELED. On success the error stays
        // SQError.NoErr; otherwise the file stays null and the error names the cause.
        if (resultCode == -1) {
            returnedFile = Utilities.getFileFromIntent(data, context);
        } else if (resultCode == 0) {
            errorString = SQError.CanceledError;
        } else {
            errorString = Localization.capitalizedSentence(R.string.unexpected_error);
        }
        if (currentPickerCallback != null) {
            currentPickerCallback.onComplete(returnedFile, errorString);
        }
    }

    /**
     * On cancel or failure, file is null and error is set; on success, error is SQError.NoErr.
     */
    public static interface OnFilePicked {
        abstract void onComplete(File file, String error);
    }
}
