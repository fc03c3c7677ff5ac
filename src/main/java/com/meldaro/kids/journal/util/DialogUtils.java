/*
 * Shows a non-cancelable alert titled with the error string and a single OK button wired to the
 * given listener.
 */
package com.meldaro.kids.journal.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.meldaro.disney.sofia.R;

public class DialogUtils {

    public static void showMessage(Context context, int messageId, DialogInterface.OnClickListener listener) {
        showDialog(context, context.getString(messageId), listener);
    }

    public static void showDialog(Context context, String message, DialogInterface.OnClickListener listener) {
        // Any exception while building or showing, such as a context whose window is gone, is
        // swallowed, so no dialog appears and the caller isn't told. A null listener just
        // dismisses on OK.
        try {
            new AlertDialog.Builder(context)
                    .setTitle(R.string.error)
                    .setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton(R.string.button_ok, listener)
                    .show();
        }
        catch (Exception ignored) {
            // do nothing
        }
    }

}
