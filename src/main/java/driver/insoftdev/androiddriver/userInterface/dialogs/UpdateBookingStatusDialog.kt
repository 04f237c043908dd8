/*
 * Asks the driver to confirm a booking status change. For a finished airport booking it also lets
 * the driver record an optional parking expense with a proof image. show() either reports true at
 * once or builds a non-cancelable dialog, wiring the file picker and the two buttons. The callback
 * gets false on cancel and true on each confirm that closes the dialog. The picked file is kept in
 * a field shared by the picker callback and the confirm handler. A confirmed parking amount is
 * passed to AccountManager as a negative DriverCompensation.
 */
package driver.insoftdev.androiddriver.userInterface.dialogs

import android.graphics.Color
import android.view.View

import driver.insoftdev.androiddriver.R
import driver.insoftdev.androiddriver.databinding.UpdateJobStatusDialogBinding
import driver.insoftdev.androiddriver.interfaces.BoolCallback
import driver.insoftdev.androiddriver.managers.ColorManager
import driver.insoftdev.androiddriver.managers.FilePicker
import driver.insoftdev.androiddriver.managers.GlobalNotifier
import driver.insoftdev.androiddriver.managers.Localization
import driver.insoftdev.androiddriver.managers.account.AccountManager
import driver.insoftdev.androiddriver.managers.appSettings.AppSettings
import driver.insoftdev.androiddriver.model.DriverCompensation
import driver.insoftdev.androiddriver.model.booking.Booking_Obj
import driver.insoftdev.androiddriver.model.notenums.CSFlightType
import driver.insoftdev.androiddriver.serverQuery.base.SQError
import driver.insoftdev.androiddriver.userInterface.dialogs.simple.SimpleDialogContainer

import java.io.File

class UpdateBookingStatusDialog: SimpleDialogContainer() {


    /**
     * Parking input applies only when CSEnableParking is on, status is exactly "Done" and
     * flight_type is Arrival or Departure. The same test is repeated below to show or hide the
     * parking container.
     */
    fun show(booking: Booking_Obj, status: String, callback: BoolCallback) {

        // Skips the dialog only when confirmation messages are off and the parking case does not
        // apply. For example, messages off and status "Started" gives true with no UI. Messages
        // off with parking on and a Done arrival still opens the dialog.
        if(!AppSettings.getInstance().CSEnableConfirmationMessages &&
            (!AppSettings.getInstance().CSEnableParking || status != "Done"
                    || booking.Booking.flight_type == null || (booking.Booking.flight_type != CSFlightType.Arrival &&
                    booking.Booking.flight_type != CSFlightType.Departure ) ) ) // no confirmation and no parking input needed, confirm directly
        {
            callback.onComplete(true)
        }
        else {

            // A new binding is inflated on each call that reaches the dialog, and this needs a
            // default activity.
            this.self = UpdateJobStatusDialogBinding.inflate(AppSettings.getDefaultActivity()!!.layoutInflater)

            ColorManager.setSimpleViewColor(self.root, ColorManager.subviewsColor)

            self.titleLabel.setTextColor(ColorManager.textColor)
            self.parkingLabel.setTextColor(ColorManager.labelsColor)

            ColorManager.setSimpleViewColor(self.parkingFileButton, ColorManager.controlsColor,ColorManager.controlsColor, 0,0,3,3,0)
            ColorManager.setSimpleButtonColor(self.confirmButton, ColorManager.controlsColor)
            self.declineButton.setTextColor(ColorManager.labelsColor)

            self.titleLabel.text = Localization.capitalizedSentence(R.string.confirmation)
            self.parkingEditText.hint = Localization.capitalizedSentence(R.string.parking_value)
            self.parkingLabel.text = Localization.capitalizedSentence(R.string.optional_parking_value_with_proof_of_payment) + ":"
            self.parkingFileButton.text = Localization.uppercaseString(R.string.select_file)
            self.confirmButton.text = Localization.capitalizedSentence(R.string.confirm)
            self.declineButton.text = Localization.capitalizedSentence(R.string.cancel)

            // Formats the title with the uppercased status and colours that word with the
            // booking-status colour, e.g. "Done" highlights "DONE".
            ColorManager.setSubColor(self.titleLabel, java.lang.String.format(Localization.capitalizedSentence(R.string.update_status_to_X), status.uppercase()), status.uppercase(), ColorManager.getColorForBookingStatus(status))

            self.parkingEditText.background = null
            ColorManager.setSimpleViewColor(self.paymentValueContainer, Color.TRANSPARENT, ColorManager.labelsColor,1, 3)

            self.parkingFileButton.setOnClickListener {
                FilePicker.pickImage {file, s ->
                    if(s == SQError.NoErr || s == SQError.CanceledError) {
                        this.file = file
                        self.parkingFileButton.text = Localization.uppercaseString(R.string.replace)
                    }
                    else {
                        GlobalNotifier.displayFailUserMessage(s)
                    }
                }
            }

            if(AppSettings.getInstance().CSEnableParking && status == "Done"
                && booking.Booking.flight_type != null && (booking.Booking.flight_type == CSFlightType.Arrival ||
                booking.Booking.flight_type == CSFlightType.Departure )
            ) { // enable feature
                self.parkingContainer.visibility = View.VISIBLE
            }
            else {
                self.parkingContainer.visibility = View.GONE
            }

            self.declineButton.setOnClickListener {

                close()
                callback.onComplete(false)
            }

            self.confirmButton.setOnClickListener {

                // Empty or non-numeric text leaves the value at 0.0, because the parse exception
                // is swallowed.
                var parkingValue = 0.0

                try {
                    parkingValue = self.parkingEditText.text.toString().toDouble()
                }
                catch (e: Exception) {}

                // There are three outcomes. A value of 0.0 with no file confirms without any
                // compensation. A value of 0.0 with a file, or a negative number, shows the
                // invalid-sum notice and keeps the dialog open. A positive value is recorded, e.g.
                // "12.5" sends -12.5.
                if(parkingValue == 0.0 && file == null) // if no parking added just leave the method
                {
                    close()
                    callback.onComplete(true)
                }
                else if (parkingValue <= 0.0) {
                    GlobalNotifier.displayFailUserMessage(Localization.capitalizedSentence(R.string.invalid_sum_notice))
                }
                else {
                    val compensation = DriverCompensation()
                    compensation.id_booking = booking.Booking.id_booking
                    // The entered amount is stored negated, and filePath stays null when no proof
                    // image was picked.
                    compensation.value = parkingValue * -1
                    compensation.filePath = file?.absolutePath
                    compensation.type = "parking"

                    // The dialog closes and reports true once this call returns; no upload result
                    // is checked here.
                    AccountManager.getInstance().uploadDriverCompensation(compensation)

                    close()
                    callback.onComplete(true)
                }
            }

            // The dialog cannot be dismissed by cancel gestures, so it ends through the decline
            // button or a confirm that passes the checks.
            isCancelable = false
            showAlertDialog(self.root)
        }
    }

    /**
     * Proof-of-payment image set by the picker callback. The confirm handler reads it both to
     * choose an outcome and to fill filePath.
     */
    private var file: File? = null

    /**
     * Assigned only on the branch that builds the dialog, so reading it after an immediate confirm
     * throws.
     */
    lateinit var self: UpdateJobStatusDialogBinding
}
