/*
 * Returns true for every key, so each key event counts as consumed and the dialog does no handling
 * of its own.
 */
package app.exam.callbacks;

import android.content.DialogInterface;
import android.view.KeyEvent;

public final class ConsumeKeyListener implements DialogInterface.OnKeyListener {
    @Override
    public final boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
        return true;
    }
}
