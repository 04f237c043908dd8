/*
 * Shows a camera barcode scanner as a dialog and reports the outcome in one of two ways: the
 * scanned text through codeScannedCallback, or a cancel through onCancelCallback when the dialog
 * closes without a scan. The camera runs only between onResume and onPause.
 */
package driver.insoftdev.androiddriver.managers.jobManagers.codeScanner;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import driver.insoftdev.androiddriver.interfaces.StringCallback;
import driver.insoftdev.androiddriver.serverQuery.base.SQResult;
import driver.insoftdev.androiddriver.userInterface.base.BaseDialogFragment;

import me.dm7.barcodescanner.zbar.ZBarScannerView;

public class CodeScannerDialogFragment extends BaseDialogFragment {

    private ZBarScannerView mScannerView;
    private ZBarScannerView.ResultHandler resultHandler;

    /**
     * Receives the decoded contents of the scan; if it is left null, the result is dropped.
     */
    public StringCallback codeScannedCallback;

    /**
     * Run from onDismiss when the dialog closes; the scan handler nulls it first, so it fires only
     * for closes without a scan.
     */
    public SQResult onCancelCallback;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mScannerView = new ZBarScannerView(getActivity());   // Programmatically initialize the scanner view
        // On a decoded result the dialog closes, the cancel callback is disarmed, and only then is
        // the text handed on.
        resultHandler = result -> {

            dismiss();

            // Prevent onCancel from firing
            if(onCancelCallback != null) onCancelCallback = null;

            if(codeScannedCallback != null) codeScannedCallback.onComplete(result.getContents());
        };
        mScannerView.setResultHandler(resultHandler);
        mScannerView.setAutoFocus(false);
        return mScannerView;
    }

    @Override
    public void onResume() {
        super.onResume();
        mScannerView.startCamera();          // Start camera on resume
        mScannerView.setResultHandler(resultHandler);
    }

    @Override
    public void onPause() {
        super.onPause();
        mScannerView.stopCamera();           // Stop camera on pause
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        resultHandler = null;

        if(onCancelCallback != null) onCancelCallback.onComplete();
    }
}
