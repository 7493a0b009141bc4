package com.garnodex.util;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Simple dialogs for the SDK's screens.
 */
public class UIUtil {

    /**
     * Shows a message with one OK button that closes it.
     */
    public static void messageBox(Context context, String title, String message) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
