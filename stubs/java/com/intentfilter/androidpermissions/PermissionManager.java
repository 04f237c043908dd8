// Stand-in for com.github.intentfilter:android-permissions (not served here): only what the app calls.
package com.intentfilter.androidpermissions;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.intentfilter.androidpermissions.models.DeniedPermissions;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** Reports granted permissions at once; asks for missing ones through a headless fragment of the given activity. */
public class PermissionManager {
    public interface PermissionRequestListener {
        void onPermissionGranted();
        void onPermissionDenied(DeniedPermissions deniedPermissions);
    }

    private final Context context;

    private PermissionManager(Context context) { this.context = context; }

    public static PermissionManager getInstance(Context context) { return new PermissionManager(context); }

    public void checkPermissions(Collection<String> permissions, PermissionRequestListener listener) {
        List<String> missing = missing(context, permissions);
        // Missing permissions are reported denied at once unless the context is a FragmentActivity
        // whose state is not yet saved; the android-permissions library can ask for them from any
        // context, services included.
        if (missing.isEmpty()) listener.onPermissionGranted();
        else if (!(context instanceof FragmentActivity) || ((FragmentActivity) context).getSupportFragmentManager().isStateSaved())
            listener.onPermissionDenied(new DeniedPermissions(missing));
        else {
            RequestFragment request = new RequestFragment();
            request.permissions = missing;
            request.listener = listener;
            ((FragmentActivity) context).getSupportFragmentManager().beginTransaction().add(request, null).commitNow();
        }
    }

    private static List<String> missing(Context context, Collection<String> permissions) {
        List<String> missing = new ArrayList<>();
        for (String p : permissions)
            if (ContextCompat.checkSelfPermission(context, p) != PackageManager.PERMISSION_GRANTED) missing.add(p);
        return missing;
    }

    public static class RequestFragment extends Fragment {
        List<String> permissions;
        PermissionRequestListener listener;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (listener == null) requireFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            else requestPermissions(permissions.toArray(new String[0]), 1);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] names, @NonNull int[] results) {
            List<String> denied = missing(requireContext(), permissions);
            requireFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            if (denied.isEmpty()) listener.onPermissionGranted();
            else listener.onPermissionDenied(new DeniedPermissions(denied));
        }
    }
}
