/*
 * Dialog key listener that, on the back key, dismisses the dialog and calls finishAffinity on the
 * MainActivity, closing it together with the activities below it that share its affinity.
 */
package app.ui.listeners;

import android.content.DialogInterface;
import android.view.KeyEvent;

import kotlin.jvm.internal.Intrinsics;

import com.elsavo.examora.ui.main.MainActivity;

public final class BackKeyListener implements DialogInterface.OnKeyListener {
    public final MainActivity activity;
    public final int mode;

    public BackKeyListener(MainActivity activity, int mode) {
        // Both branches store the same fields, so mode only decides which case onKey enters later.
        switch (mode) {
            case 1:
                this.mode = mode;
                this.activity = activity;
                return;
            default:
                this.mode = mode;
                this.activity = activity;
                return;
        }
    }

    @Override
    public final boolean onKey(final DialogInterface dialogInterface, final int keyCode, final KeyEvent keyEvent) {
        // Both cases behave identically and return true for every key code. Keys other than back
        // are therefore consumed as well, and the dialog's default handling never sees them.
        switch (this.mode) {
            case 1: {
                Intrinsics.checkNotNullParameter(this.activity, "this$0");
                Intrinsics.checkNotNullParameter(dialogInterface, "dialogInterface");
                // The dialog is dismissed before the activity is finished, so the dialog is gone
                // before its owner closes.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialogInterface.dismiss();
                    this.activity.finishAffinity();
                }
                return true;
            }
            default: {
                Intrinsics.checkNotNullParameter(this.activity, "this$0");
                Intrinsics.checkNotNullParameter(dialogInterface, "dialogInterface");
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialogInterface.dismiss();
                    this.activity.finishAffinity();
                }
                return true;
            }
        }
    }
}
