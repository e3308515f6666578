package app.token.listener;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Listener for dialog key events; dismisses the dialog on back and consumes every key
 */
public final class DialogBackKeyListener implements DialogInterface.OnKeyListener {
    @Override
    public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            dialogInterface.dismiss();
        }
        // Returning true consumes every key, not only back, so no key reaches the dialog's default
        // handling.
        return true;
    }
}
