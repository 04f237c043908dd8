/*
 * Shows a voucher-code entry dialog and lets the caller check the code and report back. show must
 * be called first, since it creates the binding and the AlertDialog that every other method uses.
 * Pressing confirm shows a progress state, disables the button and passes the typed text to the
 * callback. The caller then calls showErrorMessage, which re-enables entry for another try, or
 * showSuccessMessage, which locks the field and turns confirm into an OK button that closes.
 */
package driver.insoftdev.androiddriver.userInterface.dialogs;

import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import driver.insoftdev.androiddriver.R;
import driver.insoftdev.androiddriver.databinding.SimpleAddVoucherDialogBinding;
import driver.insoftdev.androiddriver.interfaces.StringCallback;
import driver.insoftdev.androiddriver.managers.ColorManager;
import driver.insoftdev.androiddriver.managers.Localization;
import driver.insoftdev.androiddriver.managers.appSettings.AppSettings;

public class SimpleVoucherDialog {
    /**
     * Set in show and called from validateCode with the entered code.
     */
    StringCallback voucherCodeCallback;
    public SimpleAddVoucherDialogBinding self;
    public AlertDialog alert;

    public void show(StringCallback callback){
        // Inflates with the default activity's inflater; the dialog itself is built on the default
        // context.
        self = SimpleAddVoucherDialogBinding.inflate(AppSettings.getDefaultActivity().getLayoutInflater());
        ColorManager.setSimpleViewColor(self.getRoot(), ColorManager.subviewsColor);
        voucherCodeCallback = callback;
        self.titleLabel.setText(Localization.capitalizeEachWord(R.string.validate_voucher));
        self.subtitleLabel.setText(Localization.capitalizeEachWord(R.string.promo_code));
        self.confirmButton.setText(Localization.capitalizeEachWord(R.string.save));
        self.declineButton.setText(Localization.capitalizeEachWord(R.string.cancel));

        self.descriptionLabel.setVisibility(View.GONE);
        self.progressBar.setVisibility(View.INVISIBLE);

        self.titleLabel.setTextColor(ColorManager.textColor);
        self.subtitleLabel.setTextColor(ColorManager.labelsColor);
        self.declineButton.setTextColor(ColorManager.labelsColor);

        self.progressBar.getIndeterminateDrawable().setColorFilter(ColorManager.controlsColor,PorterDuff.Mode.SRC_IN);

        ColorManager.setSimpleButtonColor(self.confirmButton, ColorManager.controlsColor);

        // Starts with the fail icon; description and spinner stay hidden until validation starts.
        self.validationImage.setImageResource(R.drawable.simple_delete_icon);
        ColorManager.setColorForImageView(self.validationImage, ColorManager.failColor);

        self.declineButton.setOnClickListener(view -> {
            close();
        });

        self.confirmButton.setOnClickListener(view -> {
            validateCode();
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(AppSettings.getDefaultContext());
        builder.setView(self.getRoot());
        alert = builder.create();
        // Only the dialog's own buttons can close it.
        alert.setCancelable(false);

        // A transparent window lets the root view's own background colour show.
        alert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alert.show();
    }

    /**
     * Switches to the waiting state before calling back, so the caller can reply through
     * showErrorMessage or showSuccessMessage.
     */
    private void validateCode(){
        self.progressBar.setVisibility(View.VISIBLE);
        self.validationImage.setVisibility(View.INVISIBLE);

        self.descriptionLabel.setVisibility(View.VISIBLE);
        self.descriptionLabel.setText(Localization.capitalizedSentence(R.string.validating_please_wait));
        self.descriptionLabel.setTextColor(ColorManager.controlsColor);

        toggleConfirmButton(false);

        // Passes the raw text without trimming; an empty field is sent as an empty string.
        voucherCodeCallback.onComplete(self.editText.getText().toString());
    }

    /**
     * Re-enables confirm so the user can edit the code and try again; a null message hides the
     * description.
     */
    public void showErrorMessage(String message){
        toggleConfirmButton(true);

        self.progressBar.setVisibility(View.INVISIBLE);
        self.validationImage.setVisibility(View.VISIBLE);
        self.validationImage.setImageResource(R.drawable.simple_delete_icon);
        ColorManager.setColorForImageView(self.validationImage, ColorManager.failColor);

        if(message != null){
            self.descriptionLabel.setVisibility(View.VISIBLE);
            self.descriptionLabel.setText(message);
            self.descriptionLabel.setTextColor(ColorManager.failColor);
        }else{
            self.descriptionLabel.setVisibility(View.GONE);
        }
    }

    /**
     * Ends the flow: the field is locked, the decline row is hidden and confirm now closes the
     * dialog.
     */
    public void showSuccessMessage(String message){
        toggleConfirmButton(true);

        self.progressBar.setVisibility(View.INVISIBLE);
        self.validationImage.setVisibility(View.VISIBLE);
        self.validationImage.setImageResource(R.drawable.simple_ok_icon);
        ColorManager.setColorForImageView(self.validationImage, ColorManager.successColor);

        if(message != null){
            self.descriptionLabel.setVisibility(View.VISIBLE);
            self.descriptionLabel.setText(message);
            self.descriptionLabel.setTextColor(ColorManager.successColor);
        }else{
            self.descriptionLabel.setVisibility(View.GONE);
        }

        self.editText.setEnabled(false);
        self.editText.clearFocus();

        self.confirmButton.setText(Localization.capitalizedSentence(R.string.ok));
        self.confirmButton.setOnClickListener(view -> {
            close();
        });

        self.declineContainer.setVisibility(View.GONE);
    }

    /**
     * Restyles and toggles the button only when its state would actually change.
     */
    private void toggleConfirmButton(Boolean enabled){
        if(self.confirmButton.isEnabled() != enabled){
            ColorManager.setSimpleButtonColor(self.confirmButton,(enabled)?ColorManager.controlsColor:ColorManager.labelsColor);
            self.confirmButton.setEnabled(enabled);
        }
    }

    /**
     * Dismisses the dialog if it exists and clears the reference, so calling close twice does
     * nothing more.
     */
    public void close() {
        if (alert != null) {
            alert.dismiss();
        }
        alert = null;
    }
}
