/*
 * Asks the driver to rate a booking's client with a star bar and an optional comment, then posts
 * the rating to the server. show builds the layout from a fresh binding and displays it in a new
 * non-cancelable SimpleDialogContainer, and the confirm and decline listeners close that
 * container. The completion runs once on each path: at once when the booking has no client, after
 * the server replies on submit, or on decline.
 */
package driver.insoftdev.androiddriver.userInterface.dialogs

import driver.insoftdev.androiddriver.R
import driver.insoftdev.androiddriver.databinding.AddReviewLayoutBinding
import driver.insoftdev.androiddriver.managers.ColorManager
import driver.insoftdev.androiddriver.managers.GlobalNotifier
import driver.insoftdev.androiddriver.managers.Localization
import driver.insoftdev.androiddriver.managers.account.AccountManager
import driver.insoftdev.androiddriver.managers.appSettings.AppSettings
import driver.insoftdev.androiddriver.model.ClientRating
import driver.insoftdev.androiddriver.model.booking.Booking_Obj
import driver.insoftdev.androiddriver.serverQuery.SQPostRating
import driver.insoftdev.androiddriver.serverQuery.base.SQError
import driver.insoftdev.androiddriver.serverQuery.base.SQResult
import driver.insoftdev.androiddriver.userInterface.dialogs.simple.SimpleDialogContainer

class RatingDialog : SimpleDialogContainer() {

    fun show(booking: Booking_Obj, completion: SQResult?) {
        // Without a client there is no one to rate, so the caller is released immediately and no
        // dialog is shown.
        if (booking.Client == null) {
            completion?.onComplete()
            return
        }

        val binding = AddReviewLayoutBinding.inflate(AppSettings.getDefaultActivity().layoutInflater)
        ColorManager.setViewColor(binding.root, ColorManager.subviewsColor)
        binding.titleLabel.setTextColor(ColorManager.textColor)
        ColorManager.setSimpleButtonColor(binding.confirmTextView, ColorManager.controlsColor)
        binding.declineTextView.setTextColor(ColorManager.labelsColor)
        binding.textField.setTextColor(ColorManager.textColor)
        binding.textField.setHintTextColor(ColorManager.labelsColor)

        binding.titleLabel.text = Localization.capitalizeEachWord(R.string.rate_passenger)
        binding.confirmTextView.text = Localization.capitalizeEachWord(R.string.submit)
        binding.declineTextView.text = Localization.capitalizeEachWord(R.string.cancel)
        binding.textField.hint = Localization.capitalizedSentence(R.string.write_a_comment)
        ColorManager.setSimpleViewColor(binding.textField, 0, ColorManager.labelsColor, 1, 3)

        val container = SimpleDialogContainer()
        container.setCancelable(false)
        container.showAlertDialog(binding.root)

        binding.confirmTextView.setOnClickListener {
            // The dialog closes before the request starts, so the result appears as a global
            // success or warning message rather than inside it.
            container.close()
            val rating = ClientRating()
            rating.id_booking = booking.Booking.id_booking
            rating.id_client = booking.Client.id_client
            rating.id_driver = AccountManager.getInstance().driver_2.id_driver
            rating.feed_back = binding.textField.text.toString()
            // The bar's value is doubled into an integer score, e.g. 3.5 stars becomes 7 and 0.5
            // becomes 1.
            rating.client_rating = (binding.ratingBar.rating * 2.0).toInt()

            val req = SQPostRating(AppSettings.getDefaultContext())
            req.submitRating(rating) {
                if (req.errorString == SQError.NoErr) {
                    GlobalNotifier.displaySuccessMessage(Localization.capitalizedSentence(R.string.rating_saved))
                } else {
                    GlobalNotifier.displayWarningMessage(req.errorString)
                }
                // Runs whether the post succeeded or failed, so callers continue in both cases.
                completion?.onComplete()
            }
        }

        binding.declineTextView.setOnClickListener {
            completion?.onComplete()
            container.close()
        }
    }


}
