/*
 * Runnable that re-enables the button given at construction. Both branches of the switch on kind
 * call setEnabled(true), so kind has no effect. Because it touches a view, it belongs on the UI
 * thread.
 */
package app.exam.callbacks;

import android.widget.Button;

public final class EnableButtonRunnable implements Runnable {
    public final int kind;
    public final Button button;

    public EnableButtonRunnable(Button button, int kind) {
        this.kind = kind;
        this.button = button;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        switch (kind) {
            case 0:
                button.setEnabled(true);
                return;
            default:
                button.setEnabled(true);
                return;
        }
    }
}
