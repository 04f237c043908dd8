/*
 * Shows a document in a dialog from a URL: images go in an ImageView, anything else in a WebView,
 * and PDF links are first wrapped in the Google Docs viewer URL. showWithDocument or showWithURL
 * must store the URL before show(), because onCreateView reads it when the dialog builds its view.
 * A save button in the bottom-start corner checks the storage permissions through
 * PermissionManager, then downloads the same URL with Utilities.writeFileToStorage. While that
 * runs, a progress dialog is shown and the button is greyed out; the result is reported through
 * GlobalNotifier.
 */
package driver.insoftdev.androiddriver.userInterface.legacy.other;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.intentfilter.androidpermissions.PermissionManager;
import com.intentfilter.androidpermissions.models.DeniedPermissions;

import driver.insoftdev.androiddriver.R;
import driver.insoftdev.androiddriver.Utilities;
import driver.insoftdev.androiddriver.managers.ColorManager;
import driver.insoftdev.androiddriver.managers.GlobalNotifier;
import driver.insoftdev.androiddriver.managers.Localization;
import driver.insoftdev.androiddriver.managers.appSettings.AppSettings;
import driver.insoftdev.androiddriver.model.CompanyDocument;
import driver.insoftdev.androiddriver.serverQuery.base.SQError;
import driver.insoftdev.androiddriver.userInterface.base.BaseDialogFragment;

import java.util.Arrays;

public class DocumentDialogFragment extends BaseDialogFragment {

    /**
     * Source of the content, set by either show method before show(); the view, the PDF wrapping
     * and the download all read it.
     */
    private String documentURL;

    /**
     * Uses the document's completePath() as the URL; a null document only shows a warning and the
     * dialog is never shown.
     */
    public void showWithDocument(CompanyDocument document) {
        if (document == null) {
            GlobalNotifier.displayWarningMessage(Localization.capitalizedSentence(R.string.invalid_document_path));
        } else {
            this.documentURL = document.completePath();
            show();
        }
    }

    /**
     * Same as showWithDocument but takes the URL as given; only a null URL is rejected, so an
     * empty string still opens the dialog.
     */
    public void showWithURL(String url) {
        if (url == null) {
            GlobalNotifier.displayWarningMessage(Localization.capitalizedSentence(R.string.invalid_document_path));
        } else {
            this.documentURL = url;
            show();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Dismisses when no URL was stored, but view building goes on, so every later use of the
        // URL must stand a null value.
        if (this.documentURL == null) {
            this.dismiss();
        }

        RelativeLayout ret = new RelativeLayout(AppSettings.getDefaultContext());

        // check if file extension is pdf.

        String viewURL = this.documentURL;
        // Only an extension that getExtension reports as exactly "pdf" is wrapped; for example
        // "a/b.pdf" becomes the viewer URL with the raw path appended. Other types load directly.
        if (documentURL != null && CompanyDocument.getExtension(documentURL).equals("pdf")) {
            viewURL = "https://docs.google.com/gview?embedded=true&url=" + this.documentURL;
        }

        // Set the content of the view

        RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        // The image test uses the raw URL, not viewURL, so the PDF wrapping never affects which
        // branch is taken.
        if (Utilities.urlIsImage(this.documentURL)) {
            ImageView imageView = new ImageView(getContext());
            Utilities.loadImage(this.documentURL, imageView);

            ret.addView(imageView, layoutParams1);
        } else {

            // setup view to display
            WebView contentWebView = new WebView(AppSettings.getDefaultContext());
            WebSettings webSettings = contentWebView.getSettings();

            // Zoom, scripts, wide viewport and overview mode let the loaded page, including the
            // viewer page, scale to fit the dialog and be zoomed.
            webSettings.setBuiltInZoomControls(true);
            webSettings.setJavaScriptEnabled(true);
            webSettings.setUseWideViewPort(true);
            webSettings.setLoadWithOverviewMode(true);

            webSettings.setDomStorageEnabled(true);
            webSettings.setLoadsImagesAutomatically(true);

            // Lets HTTP resources load inside HTTPS pages instead of being blocked.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);

            // Giving the WebView a plain WebViewClient keeps link navigation inside this view
            // instead of handing it to a browser app.
            contentWebView.setWebViewClient(new WebViewClient());
            contentWebView.loadUrl(viewURL);

            ret.addView(contentWebView, layoutParams1);
        }

        // add download button

        RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(Utilities.getDPFromPixels(35), Utilities.getDPFromPixels(35));
        // Pins the 35-unit square button to the bottom-start corner, with a 5-unit margin on every
        // side.
        layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,RelativeLayout.TRUE);
        layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_START,RelativeLayout.TRUE);
        layoutParams2.setMargins(Utilities.getDPFromPixels(5), Utilities.getDPFromPixels(5),Utilities.getDPFromPixels(5),Utilities.getDPFromPixels(5));

        ImageView button = new ImageView(AppSettings.getDefaultContext());
        button.setImageResource(R.drawable.download_icon);
        ColorManager.setColorForImageView(button, ColorManager.controlsColor);

        button.setOnClickListener(v -> {
            // Both storage permissions are requested together; the save starts only if the
            // listener reports them granted.
            String[] permissions = {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};

            PermissionManager mPermissionManager = PermissionManager.getInstance(AppSettings.getDefaultContext());

            mPermissionManager.checkPermissions(Arrays.asList(permissions), new PermissionManager.PermissionRequestListener() {

                @Override
                public void onPermissionGranted() {

                    ProgressDialog dialog = new ProgressDialog(AppSettings.getDefaultContext());
                    dialog.setTitle(Localization.capitalizedSentence(R.string.saving_file) + "..");
                    dialog.setMessage(Localization.capitalizedSentence(R.string.please_wait) + "..");
                    dialog.show();
                    // disable button while download

                    button.setEnabled(false);
                    button.setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_ATOP);

                    // The callback receives a status string: SQError.NoErr means success, and any
                    // other value is shown to the user as the message.
                    Utilities.writeFileToStorage(DocumentDialogFragment.this.documentURL, s -> {

                        // The button is restored and the progress dialog dismissed before the
                        // result is checked, so this happens on success and on failure alike.
                        button.setEnabled(true);
                        button.setColorFilter(ColorManager.controlsColor, PorterDuff.Mode.SRC_ATOP);

                        dialog.dismiss();

                        if (s.equals(SQError.NoErr)) {
                            GlobalNotifier.displayInfoMessage(Localization.capitalizedSentence(R.string.file_saved_successfully));
                        } else{
                            GlobalNotifier.displayInfoMessage(s);
                        }
                    });
                }

                @Override
                public void onPermissionDenied(DeniedPermissions deniedPermissions) {
                    GlobalNotifier.displayWarningMessage(Localization.capitalizedSentence(R.string.you_denied_the_app_required_permission));
                }
            });
        });

        ret.addView(button, layoutParams2);

        // the download button's word, beside it

        button.setId(Utilities.getNextViewID());
        RelativeLayout.LayoutParams layoutParams3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams3.addRule(RelativeLayout.ALIGN_BOTTOM, button.getId());
        layoutParams3.addRule(RelativeLayout.END_OF, button.getId());

        // The label sits after the button and shares its bottom edge, so the two read as one
        // control.
        TextView buttonLabel = new TextView(AppSettings.getDefaultContext(), null, 0, R.style.buttonWord);
        buttonLabel.setText(Localization.capitalizeEachWord(R.string.save));
        ret.addView(buttonLabel, layoutParams3);

        return ret;
    }

}
