package app.exam.callbacks;

import android.view.View;
import android.view.Window;

import com.elsavo.examora.ui.exam.ExamActivity;

public final class FullscreenVisibilityListener implements View.OnSystemUiVisibilityChangeListener {
    public final Window window;

    public FullscreenVisibilityListener(Window window) {
        this.window = window;
    }

    @Override
    public final void onSystemUiVisibilityChange(int visibility) {
        // Re-apply immersive fullscreen as soon as the system bars come back
        if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
            // DEFAULT_FLAGS holds SYSTEM_UI_FLAG_FULLSCREEN, so this call does not re-enter this
            // branch.
            this.window.getDecorView().setSystemUiVisibility(ExamActivity.DEFAULT_FLAGS);
        }
    }
}
