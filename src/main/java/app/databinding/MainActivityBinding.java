/*
 * Holds the main screen's motion root and its check button, which MainActivity.onCreate builds
 * once.
 */
package app.databinding;

import android.widget.Button;

import androidx.constraintlayout.motion.widget.MotionLayout;

public final class MainActivityBinding {
    public final MotionLayout root;
    public final Button checkButton;

    public MainActivityBinding(MotionLayout root, Button checkButton) {
        this.root = root;
        this.checkButton = checkButton;
    }
}
