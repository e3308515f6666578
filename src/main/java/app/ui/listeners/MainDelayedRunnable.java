/*
 * Deferred task that the main screen posts on a Handler. Mode 0 moves the MotionLayout to its end
 * state and attaches a transition listener. Other modes reload the restricted package list, which
 * is how CheckClickListener uses it with mode 1.
 */
package app.ui.listeners;

import androidx.constraintlayout.motion.widget.MotionLayout;

import app.databinding.MainActivityBinding;
import app.ui.motion.MainTransitionListener;

import kotlin.jvm.internal.Intrinsics;

import com.elsavo.examora.ui.main.MainActivity;

public final class MainDelayedRunnable implements Runnable {
    public final int mode;
    public final MainActivity activity;

    @Override
    public final void run() {
        // Mode 0 runs the layout transition, any other mode reloads the restricted package list
        switch (this.mode) {
            case 0: {
                Intrinsics.checkNotNullParameter(this.activity, "this$0");
                // The activity's binding must be set before this runs. If it is null, an
                // uninitialized-property exception is thrown instead of a plain null dereference.
                final MainActivityBinding binding = this.activity.binding;
                if (binding != null) {
                    final MainTransitionListener onTransitionChangeListener = new MainTransitionListener(binding, 1, this.activity);
                    final MotionLayout root = binding.root;
                    // Jumps the layout to its end state (progress 1.0) and attaches a
                    // MainTransitionListener built with the binding, mode 1 and the activity.
                    root.setProgress(1.0f);
                    root.setTransitionListener(onTransitionChangeListener);
                    return;
                }
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                throw null;
            }
            default: {
                Intrinsics.checkNotNullParameter(this.activity, "this$0");
                this.activity.loadRestrictedPackages();
            }
        }
    }

    public MainDelayedRunnable(MainActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }
}
