/*
 * Launcher screen for driver sign-in. onCreate first initializes the application settings and,
 * once per process, the foreground manager. It then skips straight to MainActivity when a driver
 * is logged in or a session file for this app version exists. Otherwise it shows either the
 * welcome-back screen, when remembered credentials exist, or the plain login form; both paths end
 * in login, which shows the loading animation until AccountManager answers. A successful login
 * saves the session and replaces this screen with MainActivity. Registration fetches the settings
 * first, then opens its dialog and fills in the new account's email.
 */
package driver.insoftdev.androiddriver.userInterface.activities

import android.animation.ValueAnimator
import android.content.Intent
import android.os.Bundle
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.EditText

import driver.insoftdev.androiddriver.BuildConfig
import driver.insoftdev.androiddriver.R
import driver.insoftdev.androiddriver.databinding.LoginLayoutBinding
import driver.insoftdev.androiddriver.interfaces.RegisterAccountCallback
import driver.insoftdev.androiddriver.managers.ColorManager
import driver.insoftdev.androiddriver.managers.GlobalNotifier
import driver.insoftdev.androiddriver.managers.Localization
import driver.insoftdev.androiddriver.managers.account.AccountManager
import driver.insoftdev.androiddriver.managers.appSettings.AppSettings
import driver.insoftdev.androiddriver.managers.storage.DefaultsManager
import driver.insoftdev.androiddriver.serverQuery.base.LoginCredentials
import driver.insoftdev.androiddriver.serverQuery.base.SQError
import driver.insoftdev.androiddriver.userInterface.base.BaseActivity
import driver.insoftdev.androiddriver.userInterface.dialogs.RegisterAccountDialog
import driver.insoftdev.androiddriver.userInterface.dialogs.simple.SimpleMessageDialog
import driver.insoftdev.androidpassenger.Config

class LoginActivity : BaseActivity() {
    /**
     * Only set when the form is shown. When onCreate jumps to MainActivity it stays uninitialized,
     * which is why onDestroy touches only the animator.
     */
    lateinit var self: LoginLayoutBinding
    /**
     * Null until the first fingerprint tap.
     */
    private var fingerprintAnimator: ValueAnimator? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // the launcher: the application set-up every other screen relies on
        AppSettings.initSettings(this)
        // The companion flag lives as long as the process, so recreating this activity does not
        // start the foreground manager again, while initSettings runs every time.
        if (!foregroundStarted) {
            AppSettings.initForegroundManager(application)
            foregroundStarted = true
        }

        // a driver still logged in (or with a saved session MainActivity restores) goes straight on
        if (AccountManager.getInstance().isLogged || DefaultsManager.readStringFromFile(AccountManager.CSLoginSessionCurrent + "-" + AppSettings.CSAppVersionCode) != null) {
            showMainActivity()
            // Returning here means the layout is never inflated.
            return
        }

        self = LoginLayoutBinding.inflate(layoutInflater)
        setContentView(self.root)
        initUI()

        val saved = rememberedCredentials()
        if (saved != null) showWelcomeBackScreen(saved) else showVanilaLoginScreen()
        // A non-empty "logoutReason" extra from whoever started this screen is shown in a dialog
        // over either screen.
        intent.getStringExtra("logoutReason")?.takeIf { it.isNotEmpty() }?.let { SimpleMessageDialog().show(it) }
    }

    override fun onDestroy() {
        // Stops the endless pulse if the screen closes during a login.
        fingerprintAnimator?.cancel()
        super.onDestroy()
    }

    private fun initUI() {
        self.versionTextView.text = Localization.capitalizedSentence(R.string.version) + " " + BuildConfig.VERSION_NAME
        // The company field appears only in the generic configuration.
        self.companyFieldContainer.visibility = if (Config.CSGeneric) View.VISIBLE else View.GONE
        self.companyField.setText(DefaultsManager.getCompanyID())
        self.companyField.hint = Localization.capitalizedSentence(R.string.company)
        self.usernameField.hint = Localization.capitalizedSentence(R.string.ui_email)
        self.passwordField.hint = Localization.capitalizedSentence(R.string.ui_password)
        self.passwordField.transformationMethod = PasswordTransformationMethod.getInstance()
        self.rememberMeSwitch.text = Localization.capitalizedSentence(R.string.stay_logged_in)
        self.rememberMeSwitch.isChecked = DefaultsManager.getRememberDriverAccountFlag()
        self.registerButton.text = Localization.capitalizeEachWord(R.string.register_account)
        updateServerButton()

        // The switch starts from the stored flag and writes each change at once, not only at
        // login.
        self.rememberMeSwitch.setOnCheckedChangeListener { _, checked -> DefaultsManager.setRememberDriverAccount(checked) }
        self.showPasswordButton.setOnClickListener { togglePasswordVisibility() }
        self.companySaveButton.setOnClickListener {
            // The confirmation appears only when the company field was filled.
            if (saveCompany()) GlobalNotifier.displayInfoMessage(Localization.capitalizedSentence(R.string.update_complete))
        }
        self.loginButton.setOnClickListener { vanillaLogin() }
        self.registerButton.setOnClickListener { showRegisterDialog() }
        self.toggleServerButton.setOnClickListener {
            // Switches the API environment, then relabels the button with the new one.
            AppSettings.toggleAPI()
            updateServerButton()
        }
        self.welcomeBackButton.setOnClickListener {
            self.usernameField.setText("")
            self.passwordField.setText("")
            showVanilaLoginScreen()
        }
        // Leads back to the welcome-back screen. Its icon is shown only when remembered
        // credentials exist.
        self.fingerprintIcon.setOnClickListener { rememberedCredentials()?.let { showWelcomeBackScreen(it) } }
    }

    private fun rememberedCredentials(): LoginCredentials? {
        val saved = DefaultsManager.getSavedCredentials()
        // Credentials count only when the remember flag is set and both username and password are
        // stored, so turning the switch off hides the welcome-back screen on the next launch.
        return if (DefaultsManager.getRememberDriverAccountFlag() && saved?.username != null && saved.password != null) saved else null
    }

    fun showWelcomeBackScreen(credentials: LoginCredentials) {
        self.vanilaLoginContainer.visibility = View.GONE
        // Shows the saved name, or the username when there is no name.
        self.welcomeBackSubtitle.text = credentials.name ?: credentials.username
        self.welcomeBackFingerprint.setIcon(R.string.fa_fingerprint_solid, 100, ColorManager.controlsColor, 2)
        registerFingerprintListener(credentials)
        // Starts fully transparent, then fades in over 300 ms.
        self.welcomeBackContainer.alpha = 0f
        self.welcomeBackContainer.visibility = View.VISIBLE
        self.welcomeBackContainer.animate().alpha(1f).setDuration(300).setListener(WelcomeBackFadeInListener())
    }

    fun showVanilaLoginScreen() {
        self.welcomeBackContainer.visibility = View.GONE
        self.fingerprintIcon.visibility = if (rememberedCredentials() != null) View.VISIBLE else View.GONE
        self.vanilaLoginContainer.alpha = 0f
        self.vanilaLoginContainer.visibility = View.VISIBLE
        self.vanilaLoginContainer.animate().alpha(1f).setDuration(300).setListener(VanilaLoginFadeInListener())
    }

    // the remembered driver confirms with the fingerprint icon, which pulses while the login runs
    private fun registerFingerprintListener(credentials: LoginCredentials) {
        self.welcomeBackFingerprint.setOnClickListener {
            // Cancels any earlier animator so repeated taps do not stack pulses.
            fingerprintAnimator?.cancel()
            // The icon colour swings between the controls and text colours, 600 ms each way,
            // forever, until the login callback or onDestroy cancels it.
            fingerprintAnimator = ValueAnimator.ofArgb(ColorManager.controlsColor, ColorManager.textColor).apply {
                duration = 600
                repeatCount = ValueAnimator.INFINITE
                repeatMode = ValueAnimator.REVERSE
                addUpdateListener(FingerprintIconColorAnimator(this@LoginActivity))
                start()
            }
            // The saved credentials are sent as stored, without the form checks.
            login(LoginCredentials.smartCar(credentials.username, credentials.password))
        }
    }

    private fun vanillaLogin() {
        val fields = mutableListOf<Pair<EditText, Int>>()
        // List order is check order, so in the generic configuration the company is checked first.
        if (Config.CSGeneric) fields.add(Pair(self.companyField, R.string.company))
        fields.add(Pair(self.usernameField, R.string.ui_email))
        fields.add(Pair(self.passwordField, R.string.ui_password))
        if (!requireFilled(fields)) return
        // The company ID is stored before the login request starts.
        if (Config.CSGeneric) saveCompany()
        // The username is trimmed; the password is sent exactly as typed.
        login(LoginCredentials.smartCar(self.usernameField.text.toString().trim(), self.passwordField.text.toString()))
    }

    private fun login(credentials: LoginCredentials) {
        showLoadingAnimation()
        AccountManager.getInstance().startLoginRequest(credentials) { errorString ->
            stopLoadingAnimation()
            // Every outcome stops both the loading animation and the fingerprint pulse.
            fingerprintAnimator?.cancel()
            if (errorString == SQError.NoErr) {
                // Saves the session under CSLoginSessionCurrent, the name onCreate builds its
                // session check from.
                AccountManager.saveApplicationSession(AccountManager.CSLoginSessionCurrent, this)
                showMainActivity()
            } else if (errorString != SQError.CanceledError) {
                SimpleMessageDialog().show(errorString)
            }
        }
    }

    /** Marks the first empty field as required; true when all are filled. */
    private fun requireFilled(fields: List<Pair<EditText, Int>>): Boolean {
        for ((field, name) in fields) {
            // Whitespace-only text counts as empty.
            if (field.text.toString().trim().isEmpty()) {
                field.error = String.format(Localization.capitalizedSentence(R.string.field_X_is_required), Localization.getString(name))
                field.requestFocus()
                // Stops at the first empty field, so only one error shows at a time.
                return false
            }
        }
        return true
    }

    private fun saveCompany(): Boolean {
        // Shared by the save button, the login and registration.
        if (!requireFilled(listOf(Pair(self.companyField, R.string.company)))) return false
        DefaultsManager.setCompanyID(self.companyField.text.toString().trim())
        return true
    }

    private fun togglePasswordVisibility() {
        // The text is hidden when the password transformation is in use.
        val hidden = self.passwordField.transformationMethod is PasswordTransformationMethod
        self.passwordField.transformationMethod = if (hidden) null else PasswordTransformationMethod.getInstance()
        // Changing the transformation moves the cursor, so it is put back at the end of the text.
        self.passwordField.setSelection(self.passwordField.text?.length ?: 0)
        // The button's selected state marks the password as visible.
        self.showPasswordButton.isSelected = hidden
    }

    private fun updateServerButton() {
        self.toggleServerButton.text = AppSettings.getEnvironment().uppercase()
    }

    private fun showRegisterDialog() {
        // In the generic configuration, an empty company stops registration with a field error.
        if (Config.CSGeneric && !saveCompany()) return
        // the dialog asks the back-office at once: its URL comes with the settings, as for a login
        showLoadingAnimation()
        // The settings are fetched again before every dialog.
        AppSettings.getInstance().fetchSettings { settingsError ->
            stopLoadingAnimation()
            if (settingsError != SQError.NoErr) {
                SimpleMessageDialog().show(settingsError)
                // Returns only from the callback lambda; no dialog is opened.
                return@fetchSettings
            }
            val dialog = RegisterAccountDialog()
            dialog.completion = RegisterAccountCallback { driver, errorString ->
                if (errorString == SQError.NoErr && driver != null) {
                    // Pre-fills the login with the new account's email, and the message says the
                    // account waits for verification.
                    self.usernameField.setText(driver.email)
                    SimpleMessageDialog().show(Localization.capitalizedSentence(R.string.account_registered), Localization.capitalizedSentence(R.string.wait_for_account_verification))
                } else if (errorString != SQError.NoErr && errorString != SQError.CanceledError) {
                    SimpleMessageDialog().show(errorString)
                }
            }
            dialog.show()
        }
    }

    private fun showMainActivity() {
        val intent = Intent(this, MainActivity::class.java)
        // CLEAR_TOP together with finish() keeps this screen off the back stack, so Back from
        // MainActivity does not return to login.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(intent)
        finish()
    }

    companion object {
        /**
         * Process-wide, shared by every instance of this screen.
         */
        private var foregroundStarted = false
    }
}
