/*
 * Builds the settings dialog. It sets colours and localized labels, then sets up four settings,
 * each read from a DefaultsManager key when the view is created. Language, reminder delay and
 * navigator are written back from SimpleListDialog callbacks, and night mode from a checkbox.
 * Changing language or night mode shows a notice that the change applies after logging in again,
 * and changing the reminder delay reschedules reminders for the allocated jobs. The version label
 * shows versionName(versionCode), and a long press on it zips the log files and opens a share
 * chooser.
 */
package driver.insoftdev.androiddriver.userInterface.profile

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.FileProvider

import driver.insoftdev.androiddriver.R
import driver.insoftdev.androiddriver.databinding.SettingsDialogLayoutBinding
import driver.insoftdev.androiddriver.managers.ColorManager
import driver.insoftdev.androiddriver.managers.GlobalNotifier
import driver.insoftdev.androiddriver.managers.Localization
import driver.insoftdev.androiddriver.managers.appSettings.AppSettings
import driver.insoftdev.androiddriver.managers.jobManagers.JobManager
import driver.insoftdev.androiddriver.managers.notification.ReminderManager
import driver.insoftdev.androiddriver.managers.storage.DefaultsManager
import driver.insoftdev.androiddriver.userInterface.base.BaseDialogFragment
import driver.insoftdev.androiddriver.userInterface.dialogs.simple.SimpleListDialog

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.util.Locale
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

class SettingsDialogFragment : BaseDialogFragment() {
    /**
     * Set in onCreateView. Because it is lateinit, any access before that throws.
     */
    lateinit var self: SettingsDialogLayoutBinding

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Inflated with no parent. The root is handed back at the end as the dialog's content.
        self = SettingsDialogLayoutBinding.inflate(AppSettings.getDefaultActivity().layoutInflater)

        self.root.setBackgroundColor(ColorManager.subviewsColor)
        // Passes dismiss as a function reference, so the chevron closes the dialog.
        self.simpleTopBar.setLeftIcon(R.string.fa_chevron_left_solid, ::dismiss)
        self.simpleTopBar.setTitle(Localization.capitalizeEachWord(R.string.ui_settings))

        self.versionTextLabel.setTextColor(ColorManager.textColor)
        self.versionCodeLabel.setTextColor(ColorManager.textColor)
        self.languageTextLabel.setTextColor(ColorManager.textColor)
        self.nightModeLabel.setTextColor(ColorManager.textColor)
        self.reminderLabel.setTextColor(ColorManager.textColor)
        self.navigatorTextLabel.setTextColor(ColorManager.textColor)

        self.reminderLabelDescription.setTextColor(ColorManager.labelsColor)
        self.navigatorDescriptionLabel.setTextColor(ColorManager.labelsColor)

        self.languageValueLabel.setTextColor(ColorManager.controlsColor)
        self.reminderValue.setTextColor(ColorManager.controlsColor)
        self.navigatorValueLabel.setTextColor(ColorManager.controlsColor)

        self.cellLine1.setBackgroundColor(ColorManager.labelsColor)
        self.cellLine2.setBackgroundColor(ColorManager.labelsColor)
        self.cellLine3.setBackgroundColor(ColorManager.labelsColor)
        self.reminderCellLine.setBackgroundColor(ColorManager.labelsColor)

        self.versionTextLabel.text = Localization.capitalizeEachWord(R.string.version)
        self.reminderLabel.text = Localization.capitalizeEachWord(R.string.job_reminder)
        self.languageTextLabel.text = Localization.capitalizeEachWord(R.string.language)
        self.nightModeLabel.text = Localization.capitalizeEachWord(R.string.ui_night_mode)
        self.navigatorTextLabel.text = Localization.capitalizeEachWord(R.string.navigator)
        self.navigatorDescriptionLabel.text = Localization.capitalizeEachWord(R.string.navigator_description_text)

        // These lists are parallel: position i of the display names matches position i of the
        // short codes. Both the lookup below and the write in the click handler rely on this.
        val availableLanguages: List<String> = Localization.getAvailableLanguages()
        val availableLanguagesShort: List<String> = Localization.getAvailableLanguagesShort()
        // Null means no language has been picked, so the label keeps the system-default text.
        val userSelectedLanguage = DefaultsManager.readStringFromFile("CSAppLanguageV2")
        var appLanguageString = Localization.capitalizeEachWord(R.string.system_default)

        if (userSelectedLanguage != null) {
            // Maps the stored short code back to its display name through its position in the
            // short list.
            appLanguageString = availableLanguages[availableLanguagesShort.indexOf(userSelectedLanguage)]
        }

        self.languageValueLabel.text = appLanguageString
        // Both branches of the version block below replace this text.
        self.versionCodeLabel.text = appLanguageString
        self.cellContent2.setOnClickListener {
            val alertSimpleListDialog = SimpleListDialog()
            alertSimpleListDialog.show(Localization.capitalizedSentence(R.string.language), null, availableLanguages)
            { index: Int ->
                if (index < availableLanguages.size && index >= 0) {
                    DefaultsManager.writeStringToFile(availableLanguagesShort[index], "CSAppLanguageV2")
                    self.languageValueLabel.text = availableLanguages[index]
                    showChangesAfterLoginDialog()
                }
            }
        }

        // The key stores day mode, so the checkbox shows the opposite: a stored true leaves "night
        // mode" unchecked.
        val currentMode = DefaultsManager.readBoolFromFile("CSDayMode")
        self.nightModeCheckbox.isChecked = !currentMode
        self.nightModeCheckbox.setOnCheckedChangeListener { _, isChecked ->
            DefaultsManager.writeBoolToFile(!isChecked, "CSDayMode")
            showChangesAfterLoginDialog()
        }

        // Reminder delay
        val reminderValues = arrayOf(
            String.format(Localization.capitalizedSentence(R.string.X_minutes), 5),
            String.format(Localization.capitalizedSentence(R.string.X_minutes), 10),
            String.format(Localization.capitalizedSentence(R.string.X_minutes), 15),
            String.format(Localization.capitalizedSentence(R.string.X_minutes), 30),
            Localization.capitalizedSentence(R.string.one_hour),
            String.format(Localization.capitalizedSentence(R.string.X_hours), 5),
            String.format(Localization.capitalizedSentence(R.string.one_day)),
            Localization.capitalizedSentence(R.string.disabled)
        )

        // Minutes, in the same order as reminderValues. 60 is one hour, 300 is five hours, 1440 is
        // one day and -1 is disabled. Both arrays have eight entries.
        val reminderIntValues = arrayOf(5, 10, 15, 30, 60, 300, 1440, -1)
        var currentDelay: Int? = DefaultsManager.getReminderDelay()

        // Any stored delay not in the list, null included, is reset to 15 both in storage and
        // locally. This keeps indexOf below from returning -1.
        if (!reminderIntValues.contains(currentDelay)) {
            DefaultsManager.setReminderDelay(15)
            currentDelay = 15
        }

        // -1 hides the description. Otherwise the matching label is lowercased into the sentence:
        // for example, a delay of 30 sits at index 3, so reminderValues[3] is used.
        if (currentDelay != -1) {
            self.reminderLabelDescription.setVisibility(View.VISIBLE)
            self.reminderLabelDescription.text = String.format(
                Localization.capitalizedSentence(R.string.notified_X_before_pickup_time),
                reminderValues[reminderIntValues.indexOf(currentDelay)].lowercase(Locale.getDefault())
            )
        } else {
            self.reminderLabelDescription.setVisibility(View.GONE)
        }

        self.reminderValue.setText(reminderValues[reminderIntValues.indexOf(currentDelay)])

        self.reminderCellContent.setOnClickListener {
            // The chosen index is used directly in reminderIntValues, which works because both
            // arrays share the same order.
            SimpleListDialog().show(reminderValues.toMutableList()) { index: Int ->
                currentDelay = reminderIntValues[index]
                DefaultsManager.setReminderDelay(currentDelay)
                if (currentDelay != -1) {
                    self.reminderLabelDescription.setVisibility(View.VISIBLE)
                    self.reminderLabelDescription.text = String.format(
                        Localization.capitalizedSentence(R.string.notified_X_before_pickup_time),
                        reminderValues[index].lowercase(Locale.getDefault())
                    )
                } else {
                    self.reminderLabelDescription.setVisibility(View.GONE)
                }

                self.reminderValue.setText(reminderValues[index])

                // Runs after the new delay is stored, so rescheduling the allocated jobs happens
                // once the saved value has changed.
                ReminderManager.schedule(
                    JobManager.getInstance().allocatedJobs,
                    AppSettings.getDefaultContext()
                )
            }
        }

        // Version
        try {
            // Reads the package info for this app's own package with no extra flags.
            val pInfo = AppSettings.getDefaultActivity().packageManager
                .getPackageInfo(AppSettings.getDefaultActivity().packageName, 0)
            val version = pInfo.versionName
            val verCode = pInfo.versionCode
            // For example, version "2.1" with code 42 shows as "2.1(42)".
            self.versionCodeLabel.text = String.format("%s(%s)", version, verCode)
        } catch (e: Exception) {
            // Any failure while reading the package info shows the localized "unspecified" text.
            self.versionCodeLabel.text = Localization.capitalizeEachWord(R.string.unspecified)
        }

        // The long press is the only way into log sharing from this screen. Returning true marks
        // the press as handled.
        self.versionCodeLabel.setOnLongClickListener {
            shareLogFiles()
            return@setOnLongClickListener true
        }

        // Navigator
        var storageNavigator = DefaultsManager.readUserStringFromFile("CSNavigatorApp")

        // With no stored choice, the Waze key is the default.
        if (storageNavigator == null) {
            storageNavigator = "CSNavigatorWaze"
        }

        // Known keys become localized names. Any other stored string is shown exactly as stored.
        if (storageNavigator == "CSNavigatorGoogle") {
            storageNavigator = Localization.capitalizeEachWord(R.string.google_maps)
        } else if (storageNavigator == "CSNavigatorWaze") {
            storageNavigator = Localization.capitalizeEachWord(R.string.waze)
        }

        self.navigatorValueLabel.text = storageNavigator
        self.navigatorCellContainer.setOnClickListener {
            val optionsList: List<String> = listOf(
                Localization.capitalizeEachWord(R.string.google_maps),
                Localization.capitalizeEachWord(R.string.waze),
            )

            SimpleListDialog().show(optionsList) { index: Int ->
                if (index == 0) {
                    DefaultsManager.writeUserStringToFile("CSNavigatorGoogle", "CSNavigatorApp")
                } else {
                    DefaultsManager.writeUserStringToFile("CSNavigatorWaze", "CSNavigatorApp")
                }

                self.navigatorValueLabel.text = optionsList[index]
            }
        }


        return self.root
    }

    /**
     * Used by both the language and the night mode handlers, since those changes take effect only
     * after logging in again.
     */
    private fun showChangesAfterLoginDialog() {
        GlobalNotifier.displayUserMessage(
            Localization.capitalizedSentence(R.string.save),
            Localization.capitalizedSentence(R.string.changes_applied_after_relog),
            Localization.capitalizedSentence(R.string.ok),
            null
        )
    }

    fun shareLogFiles() {
        // Returns without doing anything when the fragment has no context.
        val context = context ?: return

        val logFilesDir = File(context.filesDir, "logs")
        // listFiles gives null when the directory is missing. In that case, or when it is empty,
        // nothing is zipped or shared.
        val logFiles = logFilesDir.listFiles()

        if (logFiles != null && logFiles.isNotEmpty()) {
            // Uses a fixed name in the cache directory. FileOutputStream truncates the file, so
            // each call replaces the earlier archive.
            val zipFile = File(context.cacheDir, "log_files.zip")
            zipFile.createNewFile()

            try {
                val zipOutputStream = ZipOutputStream(FileOutputStream(zipFile))
                for (logFile in logFiles) {
                    // Each entry is named by the bare file name, so the archive is flat.
                    val entry = ZipEntry(logFile.name)
                    zipOutputStream.putNextEntry(entry)
                    FileInputStream(logFile).copyTo(zipOutputStream)
                    zipOutputStream.closeEntry()
                }
                // Closing writes the zip's central directory, so it has to happen before the file
                // is shared.
                zipOutputStream.close()

                // FileProvider turns the cache file into a content URI. The authority string has
                // to match a provider the app declares.
                val fileUri = FileProvider.getUriForFile(context, "driver.insoftdev.androiddriver.fileprovider", zipFile)

                val intent = Intent(Intent.ACTION_SEND).apply {
                    type = "application/zip"
                    putExtra(Intent.EXTRA_STREAM, fileUri)
                    // Gives the receiving app permission to read the content URI.
                    addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                }

                context.startActivity(Intent.createChooser(intent, "Share Log Files"))
            } catch (e: Exception) {
                // Errors are only printed, and no message is shown to the user.
                e.printStackTrace()
            }
        }
    }
}
