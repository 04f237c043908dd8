/*
 * Shows a chat dialog for one booking. show(booking, conversation) checks the booking and turns
 * the conversation's messages into ChatMessage rows. onCreateView then builds a list adapter keyed
 * on the driver id and seeds it with those rows. It also subscribes to chat notifications, parsing
 * each one and adding it when its booking id matches. Typed input goes through sendMessage, which
 * posts and displays only while the notification manager is connected; dismissing unregisters the
 * observer and clears the shared visibility flag.
 */
package driver.insoftdev.androiddriver.userInterface.chat

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.google.gson.Gson
import com.squareup.picasso.Picasso
import com.stfalcon.chatkit.commons.ImageLoader
import com.stfalcon.chatkit.messages.MessagesListAdapter
import com.stfalcon.chatkit.utils.DateFormatter
import driver.insoftdev.androiddriver.R
import driver.insoftdev.androiddriver.Utilities
import driver.insoftdev.androiddriver.databinding.ChatMessagesLayoutBinding
import driver.insoftdev.androiddriver.managers.ColorManager
import driver.insoftdev.androiddriver.managers.GlobalNotifier
import driver.insoftdev.androiddriver.managers.Localization
import driver.insoftdev.androiddriver.managers.account.AccountManager
import driver.insoftdev.androiddriver.managers.notification.NotificationCenter
import driver.insoftdev.androiddriver.managers.notification.NotificationObserver
import driver.insoftdev.androiddriver.managers.notification.SNotificationManager
import driver.insoftdev.androiddriver.managers.notification.chat.Conversation
import driver.insoftdev.androiddriver.managers.notification.chat.Message
import driver.insoftdev.androiddriver.model.booking.Booking_Obj
import driver.insoftdev.androiddriver.model.enums.CSUserType
import driver.insoftdev.androiddriver.userInterface.base.BaseDialogFragment
import java.util.Date
import java.util.Locale

class ChatConversationDialogFragment : BaseDialogFragment() {

    private var booking: Booking_Obj? = null
    private var messages: ArrayList<ChatMessage> = ArrayList()
    private var adapter: MessagesListAdapter<ChatMessage>? = null
    private val notificationObserver: NotificationObserver = NotificationObserver()

    /**
     * Returns with a warning, without showing, when the booking, its client or the client id is
     * null. Otherwise it replaces the pending list, so rows from an earlier conversation are
     * dropped. Driver-typed messages get the "you" label and all others "client".
     */
    fun show(booking: Booking_Obj?, conversation: Conversation? = null) {
        if (booking == null || booking.Client==null || booking.Client.id_client == null) {
            GlobalNotifier.displayWarningMessage(Localization.capitalizedSentence(R.string.invalid_booking))
            return
        }
        this.booking = booking
        messages = ArrayList<ChatMessage>()
        // A null conversation opens an empty chat.
        conversation?.let {
            for (msg in conversation.messages) {
                val user =
                    ChatUser(
                        msg.id_user.toString(),
                        msg.user_type,
                        Localization.capitalizeEachWord(if (msg.user_type == CSUserType.Driver) R.string.you else R.string.client),
                        userThumbnail(msg)
                    )
                val m =
                    ChatMessage(
                        user,
                        msg.message,
                        Utilities.getDateFromString(msg.timestamp)
                    )
                messages.add(m)
            }
        }
        show()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        isShowing = true
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        val self: ChatMessagesLayoutBinding = ChatMessagesLayoutBinding.inflate(inflater)

        self.topBar.setLeftIcon(R.string.fa_chevron_left_solid) { dismiss() }
        self.topBar.setTitle(Localization.capitalizeEachWord(R.string.quick_messages).uppercase(Locale.getDefault()))

        // userThumbnail returns the "dummyURL" marker for client messages, and this loader shows
        // the bundled default avatar for it; any other url is loaded with Picasso. Both cases get
        // the same scale type.
        val imageLoader = ImageLoader { imageView, url, payload ->
            when (url) {
                "dummyURL" -> {
                    imageView.setImageResource(R.drawable.default_avatar)
                }
                else -> {
                    Picasso.get().load(url).into(imageView)
                }
            }
            imageView.scaleType = ImageView.ScaleType.FIT_XY
        }
        // ChatKit compares this driver id with each message author's id to decide which messages
        // are drawn as the current user's own.
        adapter = MessagesListAdapter<ChatMessage>(AccountManager.getInstance().driver_2.id_driver.toString(), imageLoader)
        adapter!!.enableSelectionMode {  }
        adapter?.setLoadMoreListener { page, total -> }
        adapter?.setDateHeadersFormatter { date: Date? -> DateFormatter.format(date, DateFormatter.Template.TIME) }

        self.messageList.setAdapter(adapter)
        // Adds the rows that show() built before the view existed; the true flag reverses their
        // order before adding.
        adapter?.addToEnd(messages, true)

        self.inputView.setInputListener { input: CharSequence ->
            sendMessage(input.toString())
        }
        self.inputView.setAttachmentsListener { }

        // The observer stays registered until onDismiss. A payload that fails to parse leaves msg
        // null and is dropped silently. A message for any other booking id is ignored.
        notificationObserver.registerNotification(NotificationCenter.CSNotificationChatMessage) {json ->
            var msg: Message? = null
            try {
                msg = Gson().fromJson(json.toString(), Message::class.java)
            } catch (e: Exception) {}

            msg?.let {
                if (msg.id_booking == this.booking?.Booking?.id_booking) {
                    val user =
                        ChatUser(
                            msg.id_user.toString(),
                            msg.user_type,
                            userTypeName(msg),
                            userThumbnail(msg)
                        )
                    val m =
                        ChatMessage(
                            user,
                            msg.message,
                            Utilities.getDateFromString(msg.timestamp)
                        )
                    adapter?.addToStart(m, true)
                }
            }
        }

        // The quick messages icon appears only for status "Confirmed" or "DOW"; any other status,
        // including a null booking or status, hides the whole container.
        when(booking?.Booking?.status) {
            "Confirmed", "DOW" -> {
                ColorManager.setTintedImage(self.quickMessagesIcon, R.drawable.simple_message_icon, ColorManager.controlsColor)
                self.quickMessagesIcon.setOnClickListener {
                    SNotificationManager.getInstance().showAvailableQuickNotifications(booking)
                }
            }
            else -> {
                self.quickMessagesContainer.visibility = View.GONE
            }
        }

        return self.root
    }

    private fun userTypeName(msg: Message): String {
        return if (msg.user_type == CSUserType.Driver) {
            Localization.capitalizeEachWord(R.string.you)
        } else {
            Localization.capitalizedSentence(R.string.client)
        }
    }

    /**
     * Any non-client type, not only Driver, gets the logged-in driver's picture path.
     */
    private fun userThumbnail(msg: Message): String {
        return if (msg.user_type == CSUserType.Client) {
            "dummyURL"
        } else {
            AccountManager.getInstance().driver_2.picturePath
        }
    }

    /**
     * When not connected, it returns false and neither sends nor displays anything. When
     * connected, it adds the message locally with the current time, without waiting for the
     * server. Its result is what the input listener hands back to the input view.
     */
    private fun sendMessage(message: String): Boolean {
        if (SNotificationManager.getInstance().isConnected) {
            val user =
                ChatUser(
                    AccountManager.getInstance().driver_2.id_driver.toString(),
                    CSUserType.Driver,
                    Localization.capitalizedSentence(R.string.you)
                )
            SNotificationManager.getInstance().sendChatMessage(message, booking?.Client?.id_client, booking?.Booking?.id_booking)
            val m: ChatMessage = ChatMessage(user, message, Date())
            adapter?.addToStart(m, true)
            return true
        }
        return false
    }

    /**
     * Unregistering here stops later chat notifications from updating the adapter of a dismissed
     * dialog.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        notificationObserver.unregisterNotifications()
        isShowing = false
    }

    companion object {
        /**
         * Backs isShowing, which only this class can set through isShowing; chatVisible itself
         * stays publicly writable.
         */
        var chatVisible = false
        var isShowing: Boolean get() { return ChatConversationDialogFragment.chatVisible }
            private set (value) { ChatConversationDialogFragment.chatVisible = value }
    }
}
