package app.exam.callbacks;

import android.animation.ValueAnimator;
import android.widget.TextView;

import databinding.ExamActivityBinding;

/**
 * Paints the remaining-time text with each colour the animator produces; kind only tells instances
 * apart.
 */
public final class TimerColorUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final int kind;
    public final ExamActivityBinding binding;

    public TimerColorUpdateListener(int kind, ExamActivityBinding binding) {
        this.kind = kind;
        this.binding = binding;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animator) {
        ((TextView) binding.timeText).setTextColor((Integer) animator.getAnimatedValue());
    }
}
