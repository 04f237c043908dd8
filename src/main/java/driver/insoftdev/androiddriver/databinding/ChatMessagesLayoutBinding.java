/*
 * Binds the chat_messages_layout views: a chatkit MessageInput and MessagesList, a quick-messages
 * container with its icon, and a SimpleTopBar, all under a LinearLayout root. The inflate
 * overloads build the layout and hand the root to bind, which can also be used on a view inflated
 * elsewhere. bind returns an instance only when all five children are present and otherwise
 * throws, so callers may use every field without null checks.
 */
package driver.insoftdev.androiddriver.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.stfalcon.chatkit.messages.MessageInput;
import com.stfalcon.chatkit.messages.MessagesList;

import driver.insoftdev.androiddriver.R;
import driver.insoftdev.androiddriver.userInterface.custom.SimpleTopBar;

public final class ChatMessagesLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MessageInput inputView;

  @NonNull
  public final MessagesList messageList;

  @NonNull
  public final LinearLayout quickMessagesContainer;

  @NonNull
  public final ImageView quickMessagesIcon;

  @NonNull
  public final SimpleTopBar topBar;

  private ChatMessagesLayoutBinding(@NonNull LinearLayout rootView, @NonNull MessageInput inputView,
      @NonNull MessagesList messageList, @NonNull LinearLayout quickMessagesContainer, @NonNull ImageView quickMessagesIcon,
      @NonNull SimpleTopBar topBar) {
    this.rootView = rootView;
    this.inputView = inputView;
    this.messageList = messageList;
    this.quickMessagesContainer = quickMessagesContainer;
    this.quickMessagesIcon = quickMessagesIcon;
    this.topBar = topBar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChatMessagesLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChatMessagesLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches to the parent here; the manual addView that follows runs only when
    // attachToParent is true, and then parent must not be null.
    View root = inflater.inflate(R.layout.chat_messages_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChatMessagesLayoutBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup writes its ID into id before searching, so a break out of this block leaves id
    // pointing at the view that was not found.
    missingId: {
      id = R.id.inputView;
      MessageInput inputView = ViewBindings.findChildViewById(rootView, id);
      if (inputView == null) {
        break missingId;
      }

      id = R.id.messageList;
      MessagesList messageList = ViewBindings.findChildViewById(rootView, id);
      if (messageList == null) {
        break missingId;
      }

      id = R.id.quickMessagesContainer;
      LinearLayout quickMessagesContainer = ViewBindings.findChildViewById(rootView, id);
      if (quickMessagesContainer == null) {
        break missingId;
      }

      id = R.id.quickMessagesIcon;
      ImageView quickMessagesIcon = ViewBindings.findChildViewById(rootView, id);
      if (quickMessagesIcon == null) {
        break missingId;
      }

      // The resource ID is top_bar while the field is topBar; renaming the ID in the layout means
      // changing this reference too, or every bind call throws.
      id = R.id.top_bar;
      SimpleTopBar topBar = ViewBindings.findChildViewById(rootView, id);
      if (topBar == null) {
        break missingId;
      }

      // The cast requires the layout's root element to be a LinearLayout, matching the return type
      // of getRoot.
      return new ChatMessagesLayoutBinding((LinearLayout) rootView, inputView, messageList,
          quickMessagesContainer, quickMessagesIcon, topBar);
    }
    // Reached only by a break above; the resource name of the missing ID is placed in the
    // exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
