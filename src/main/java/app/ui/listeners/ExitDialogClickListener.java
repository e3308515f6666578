/*
 * Dialog button handler for MainActivity that always closes the activity's affinity group; in mode
 * 0 it also launches a view intent for a store page.
 */
package app.ui.listeners;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import kotlin.jvm.internal.Intrinsics;

import com.elsavo.examora.ui.main.MainActivity;

public final class ExitDialogClickListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;
    public final int mode;

    /**
     * Both branches assign the same fields, so the switch has no effect on construction.
     */
    public ExitDialogClickListener(MainActivity activity, int mode) {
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
    public final void onClick(final DialogInterface dialogInterface, final int which) {
        // Mode 0 opens the store listing, any other mode only closes the app
        switch (this.mode) {
            case 0:
                Intrinsics.checkNotNullParameter(this.activity, "this$0");
                // If no app can handle the view intent, the ActivityNotFoundException is
                // swallowed. Because finishAffinity has already run by then, the app still closes.
                try {
                    this.activity.finishAffinity();
                    this.activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.example.app")));
                }
                catch (ActivityNotFoundException ex) {}
                return;
            default:
                Intrinsics.checkNotNullParameter(this.activity, "this$0");
                this.activity.finishAffinity();
        }
    }
}
