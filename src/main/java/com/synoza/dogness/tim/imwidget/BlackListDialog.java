/*
 * Shows a confirm dialog with the given message. The OK button runs the caller's listener. Cancel
 * has no listener and only closes the dialog.
 */
package com.synoza.dogness.tim.imwidget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

import com.synoza.dogness.R;

/**
 * Asks to confirm a blacklist change; OK runs the given listener.
 */
public class BlackListDialog extends DialogFragment {

    private String message;
    private DialogInterface.OnClickListener okListener;

    /**
     * The message and listener must be stored before show(), because onCreateDialog() reads them
     * when the dialog is built.
     */
    public void showConfirm(String message, FragmentManager fragmentManager, DialogInterface.OnClickListener okListener) {
        this.message = message;
        this.okListener = okListener;
        show(fragmentManager, "BlackListDialog");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setMessage(message)
                .setPositiveButton(R.string.ok, okListener)
                .setNegativeButton(R.string.cancel, null)
                .create();
    }
}
