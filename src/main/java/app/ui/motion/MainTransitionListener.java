package app.ui.motion;

import androidx.constraintlayout.motion.widget.MotionLayout;

import app.databinding.MainActivityBinding;

import com.elsavo.examora.ui.main.MainActivity;

/**
 * Installed by MainDelayedRunnable on the main screen's intro transition; the mode passed at
 * construction only tells instances apart.
 */
public final class MainTransitionListener implements MotionLayout.TransitionListener {
    public final MainActivityBinding binding;
    public final int mode;
    public final MainActivity activity;

    public MainTransitionListener(MainActivityBinding binding, int mode, MainActivity activity) {
        this.binding = binding;
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onTransitionStarted(MotionLayout motionLayout, int startId, int endId) {
    }

    @Override
    public final void onTransitionChange(MotionLayout motionLayout, int startId, int endId, float progress) {
    }

    /**
     * The check button takes taps from the start; the intro's end enables it again.
     */
    @Override
    public final void onTransitionCompleted(MotionLayout motionLayout, int currentId) {
        binding.checkButton.setEnabled(true);
    }

    @Override
    public final void onTransitionTrigger(MotionLayout motionLayout, int triggerId, boolean positive, float progress) {
    }
}
