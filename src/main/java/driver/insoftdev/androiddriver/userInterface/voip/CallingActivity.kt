/*
 * Runs a voice call with a booking's recipient over the Agora RTC SDK. onCreate reads the call
 * details from the intent and closes the screen if any are missing or the call type is unknown. It
 * then builds the UI, creates the engine with an event handler, and fetches a token before joining
 * a channel named after the booking. Engine callbacks are posted to the UI thread: the recipient
 * joining updates the labels, and the recipient leaving ends the call. A declined-call
 * notification plays a busy tone, and onDestroy leaves the channel, destroys the engine and
 * unregisters the observer.
 */
package driver.insoftdev.androiddriver.userInterface.voip

import android.Manifest
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import driver.insoftdev.androiddriver.R
import driver.insoftdev.androiddriver.databinding.CallingActivityBinding
import driver.insoftdev.androiddriver.managers.AudioPlayer
import driver.insoftdev.androiddriver.managers.ColorManager
import driver.insoftdev.androiddriver.managers.GlobalNotifier
import driver.insoftdev.androiddriver.managers.Localization
import driver.insoftdev.androiddriver.managers.notification.NotificationObserver
import driver.insoftdev.androiddriver.managers.notification.SNotificationManager
import driver.insoftdev.androiddriver.managers.storage.DefaultsManager
import driver.insoftdev.androiddriver.model.NotificationTemplate
import driver.insoftdev.androiddriver.serverQuery.base.SQError
import driver.insoftdev.androiddriver.serverQuery.external.AGGetToken
import driver.insoftdev.androiddriver.userInterface.base.BaseActivity
import io.agora.rtc2.ChannelMediaOptions
import io.agora.rtc2.Constants
import io.agora.rtc2.IRtcEngineEventHandler
import io.agora.rtc2.RtcEngine
import io.agora.rtc2.RtcEngineConfig

class CallingActivity: BaseActivity() {

    // Variables
    private lateinit var self: CallingActivityBinding
    /**
     * These four fields are filled from intent extras in onCreate, and later methods assert them
     * non-null on the strength of the checks there.
     */
    var id_booking: Int? = null
    var id_recipient: Int? = null
    var id_user: Int? = null
    var type: String? = null
    /**
     * Kept as a field so onDestroy can drop it. It must be built before setupVoiceSDKEngine, which
     * puts it into the engine config.
     */
    private var mRtcEventHandler: IRtcEngineEventHandler? = null
    private var agoraEngine: RtcEngine? = null
    val notificationObserver = NotificationObserver()
    /**
     * Played only when the callee declines; stopped in onDestroy.
     */
    var busyPlayer: AudioPlayer? = null

    // Constants
    private val PERMISSION_REQ_ID = 22
    private val REQUESTED_PERMISSIONS = arrayOf(Manifest.permission.RECORD_AUDIO)


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        busyPlayer = AudioPlayer(R.raw.busy)

        // The request is asynchronous, so setup below continues either way; a denial later closes
        // the screen through onRequestPermissionsResult.
        if (!checkSelfPermission()) {
            requestPermissions(arrayOf(Manifest.permission.RECORD_AUDIO), PERMISSION_REQ_ID)
        }

        // Get call info
        try {
            type = this.intent.extras?.getString("type")
            id_booking = this.intent.extras?.getInt("id_booking")
            id_recipient = this.intent.extras?.getInt("id_recipient")
            id_user = this.intent.extras?.getInt("id_user")
        }
        catch (e: Exception){
            // Execution continues after this call, so the null checks below still run.
            finishWithError(Localization.capitalizedSentence(R.string.unexpected_error))
        }

        // Bundle.getInt returns 0 for a missing key, so the ids are null only when the intent has
        // no extras at all.
        if (id_booking == null || id_recipient == null || type == null || id_user == null)
        {
            finishWithError(Localization.capitalizedSentence(R.string.unexpected_error))
            return
        }

        // Only these two literals are accepted; setupUI and joinChannel branch on them.
        if ("Incoming" != type && "Outgoing" != type){
            finishWithError(Localization.capitalizedSentence(R.string.unexpected_error))
            return
        }

        self = CallingActivityBinding.inflate(layoutInflater)
        setContentView(self.root)

        mRtcEventHandler = object : IRtcEngineEventHandler() {
            override fun onJoinChannelSuccess(channel: String, uid: Int, elapsed: Int) {
                runOnUiThread{
                    this@CallingActivity.onConnected()
                }
            }

            override fun onUserJoined(uid: Int, elapsed: Int) {
                runOnUiThread {
                    // Remote uids are compared with the recipient id because each side joins using
                    // its own user id as uid, as joinChannel does with id_user.
                    if (id_recipient != null && uid == id_recipient) {
                        this@CallingActivity.onRecipientConnected()
                    }
                }
            }

            override fun onUserOffline(uid: Int, reason: Int) {
                runOnUiThread {
                    if (id_recipient != null && uid == id_recipient) {
                        this@CallingActivity.onRecipientDisconnected()
                    }
                }
            }

            override fun onLeaveChannel(stats: IRtcEngineEventHandler.RtcStats) {

            }
        }

        self.hangupIconContainer.setOnClickListener {
            this.finishCall()
        }

        // A true state turns the speakerphone on.
        self.speekerIcon.setOnChange { state ->
            agoraEngine?.setEnableSpeakerphone(state!!)
        }

        // A true state mutes the local microphone stream.
        self.micIcon.setOnChange { state ->
            agoraEngine?.muteLocalAudioStream(state!!)
        }

        // Order matters: the engine must exist before joinChannel, whose token callback calls
        // agoraEngine?.joinChannel and would silently do nothing on null.
        this.setupUI()
        this.setupVoiceSDKEngine()
        this.joinChannel()

        // Falls back to -1 when the launching intent carried no notification id.
        GlobalNotifier.cancelLocalNotification(this.intent.getIntExtra("id_notification", -1), this)

        registerNotifications()
    }

    private fun setupUI(){
        self.root.setBackgroundColor(ColorManager.backgroundColor)
        self.actionLabel.setTextColor(ColorManager.textColor)
        self.recipientLabel.setTextColor(ColorManager.textColor)

        self.personImage.setImageResource(R.drawable.default_avatar)

        self.hangupIcon.setIcon(R.string.fa_phone_solid, 40, Color.WHITE, 2)
        self.loadingIndicator.setIndicatorColor(ColorManager.textColor)

        ColorManager.setSimpleViewColor(self.hangupIconContainer as View, ColorManager.failColor, 40)

        self.speekerIcon.setIcon(R.string.fa_volume_up_solid, 60)
        self.micIcon.setIcon(R.string.fa_microphone_slash_solid, 60)

        self.actionLabel.text = Localization.capitalizedSentence(R.string.calling)
        self.recipientLabel.text = Localization.capitalizedSentence(R.string.your_passenger)

        // The caller sees "calling" and the callee sees "connecting" until the recipient joins and
        // onRecipientConnected replaces the text.
        if (this.type == "Outgoing"){
            self.actionLabel.text = Localization.capitalizedSentence(R.string.calling)
        }
        else {
            self.actionLabel.text = Localization.capitalizedSentence(R.string.connecting)
        }
    }


    private fun onCallDeclined(){
        this.agoraEngine?.leaveChannel()
        // Leaves the channel but keeps the screen open with the busy message until the user hangs
        // up.
        self.actionLabel.text = Localization.capitalizedSentence(R.string.line_busy)
        self.actionLabel.setTextColor(ColorManager.failColor)
        self.loadingIndicator.visibility = View.GONE

        this.busyPlayer?.play()
    }

    private fun onConnected(){
    }

    private fun onRecipientConnected(){
        self.actionLabel.text = Localization.capitalizedSentence(R.string.in_call_with)
        self.loadingIndicator.visibility = View.GONE
    }

    private fun onRecipientDisconnected(){
        this.finishCall()
    }

    private fun notifyRecipient(){
        // onCreate has already returned on null ids, so these assertions hold once the call
        // reaches this point.
        SNotificationManager.sendIncomingCallNotification(this.id_booking!!, this.id_recipient!!)
    }


    private fun joinChannel(){
        val uid = this.id_user!!
        // Both sides derive the same name from the booking, e.g. booking 42 gives
        // "conversation_for_booking_42".
        val channelName = "conversation_for_booking_" + this.id_booking
        val server = DefaultsManager.agoraTokenServer()

        // Token
        val tokenService = AGGetToken(this)
        tokenService.timeout = 15
        tokenService.getToken(server, uid, channelName, 1){
            val error = tokenService.errorString

            // Only SQError.NoErr proceeds to joining; any other error string is shown to the user
            // before the screen closes.
            if (error.equals(SQError.NoErr)) {
                val token = tokenService.token

                // Set channel options
                val options: ChannelMediaOptions = ChannelMediaOptions()
                options.autoSubscribeAudio = true
                options.clientRoleType = Constants.CLIENT_ROLE_BROADCASTER
                options.channelProfile = Constants.CHANNEL_PROFILE_LIVE_BROADCASTING

                // Join the channel
                this.agoraEngine?.joinChannel(token, channelName, uid, options)

                // Only the caller sends the incoming-call notification, and only after requesting
                // the join, so the callee is invited to a channel the caller is already entering.
                if (this.type == "Outgoing"){
                    this.notifyRecipient()
                }
            }
            else {
                finishWithError(error)
            }
        }
    }


    private fun finishWithError(message: String){
        // Leaving and finishing run in the message callback, so the screen stays up until the
        // message is dealt with.
        GlobalNotifier.displayFailUserMessage(message) {
            this.agoraEngine?.leaveChannel()
            this.finish()
        }
    }


    private fun finishCall(){
        this.agoraEngine?.leaveChannel()
        this.finish()
    }


    fun showMessage(message: String) {
    GlobalNotifier.displayInfoMessage(message)
    }


    /**
     * RtcEngine.create returns a single shared engine that onDestroy releases with the static
     * RtcEngine.destroy.
     */
    private fun setupVoiceSDKEngine() {
        try {
            val config = RtcEngineConfig()
            config.mContext = baseContext
            config.mAppId = DefaultsManager.agoraAppId()
            config.mEventHandler = mRtcEventHandler
            agoraEngine = RtcEngine.create(config)
        } catch (e: Exception) {
            // Any creation failure is rethrown as a RuntimeException, which aborts onCreate.
            throw RuntimeException("Check the error.")
        }
    }


    private fun checkSelfPermission(): Boolean {
        // Only the first entry of REQUESTED_PERMISSIONS, microphone access, is checked.
        if (ContextCompat.checkSelfPermission(this, REQUESTED_PERMISSIONS[0]) != PackageManager.PERMISSION_GRANTED) {
            return false
        }
        return true
    }


    override fun onDestroy() {
        super.onDestroy()
        // Leaves the channel before the engine is destroyed, then clears the reference so later
        // calls through agoraEngine?. do nothing.
        this.agoraEngine?.leaveChannel()
        if (this.agoraEngine != null) {
            RtcEngine.destroy()
            this.agoraEngine = null
        }
        this.mRtcEventHandler = null
        this.unregisterNotifications()
        this.busyPlayer?.stop()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String?>, grantResults: IntArray) {
        if (requestCode == PERMISSION_REQ_ID) {
            // An empty result array, as when the request is cancelled, is treated the same as a
            // denial.
            if (grantResults.isEmpty() || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                this.finishWithError(Localization.getString(R.string.you_denied_the_app_required_permission))
            }
        }
    }



    //
    //  Notifications
    //
    private fun registerNotifications(){
        // Outgoing Call Declined
        notificationObserver.registerNotification(NotificationTemplate.OutgoingCallDeclined){ json, intent ->
            this.runOnUiThread {
                // Engine callbacks and this notification can arrive off the main thread, so both
                // post to the UI thread before touching views.
                this.onCallDeclined()
            }
        }
    }

    /**
     * Called from onDestroy so the declined-call handler cannot fire after the screen is gone.
     */
    private fun unregisterNotifications(){
        notificationObserver.unregisterNotifications()
    }
}
