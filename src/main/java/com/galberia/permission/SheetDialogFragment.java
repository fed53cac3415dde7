package com.galberia.permission;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

/**
 * The sheet that explains a permission before asking for it, or sends the user to Settings when it
 * was denied for good. Its buttons report to the activity, a SheetActionListener.
 */
public class SheetDialogFragment extends DialogFragment {

    public interface SheetActionListener {
        void onRetryPermission();

        void onCancelPermission();

        void onOpenSettings();
    }

    private boolean showIcon;

    public static SheetDialogFragment newInstance(String title, String message, String allowButtonText,
                                                  String denyButtonText, int icon, boolean showSettings) {
        SheetDialogFragment sheet = new SheetDialogFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        args.putString("allow", allowButtonText);
        args.putString("deny", denyButtonText);
        args.putInt("icon", icon);
        args.putBoolean("showSettings", showSettings);
        sheet.setArguments(args);
        return sheet;
    }

    public void setShowIcon(boolean showIcon) {
        this.showIcon = showIcon;
    }

    public boolean isShowing() {
        return getDialog() != null && getDialog().isShowing();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("showIcon", showIcon);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Bundle args = getArguments();
        if (savedInstanceState != null) {
            showIcon = savedInstanceState.getBoolean("showIcon", showIcon);
        }
        final SheetActionListener listener = (SheetActionListener) getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(args.getString("title"))
                .setMessage(args.getString("message"))
                .setPositiveButton(args.getString("allow"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (args.getBoolean("showSettings")) {
                            listener.onOpenSettings();
                        } else {
                            listener.onRetryPermission();
                        }
                    }
                })
                .setNegativeButton(args.getString("deny"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onCancelPermission();
                    }
                });
        if (showIcon) {
            builder.setIcon(args.getInt("icon"));
        }
        setCancelable(false);
        return builder.create();
    }
}
