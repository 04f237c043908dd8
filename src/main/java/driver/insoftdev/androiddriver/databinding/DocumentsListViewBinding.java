/*
 * Binds a layout with a LinearLayout root and a single required ListView child, giving direct
 * access to both. Either inflate overload leads to bind, which throws if the ListView is not
 * found.
 */
package driver.insoftdev.androiddriver.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import driver.insoftdev.androiddriver.R;

/**
 * ViewBinding class for DocumentsListView.
 */
public final class DocumentsListViewBinding implements ViewBinding {

    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ListView listView;

    private DocumentsListViewBinding(@NonNull LinearLayout rootView,
            @NonNull ListView listView) {
        this.rootView = rootView;
        this.listView = listView;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DocumentsListViewBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DocumentsListViewBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent is used here only for layout params. The view is added by hand when asked,
        // which needs a non-null parent.
        View root = inflater.inflate(R.layout.documents_list_view, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DocumentsListViewBinding bind(@NonNull View rootView) {
        // With only one child there is no chain of lookups, so the error uses this id directly
        // instead of tracking it in a variable.
        ListView listView = ViewBindings.findChildViewById(rootView, R.id.listView);

        if (listView == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(R.id.listView));
        }
        
        // Reached only with a non-null listView. The cast requires the root to be a LinearLayout.
        return new DocumentsListViewBinding((LinearLayout) rootView, listView);
    }
}
