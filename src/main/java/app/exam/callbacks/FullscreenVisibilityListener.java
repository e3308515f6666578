package app.exam.callbacks;

import android.view.View;
import android.view.Window;

public final class FullscreenVisibilityListener implements View.OnSystemUiVisibilityChangeListener {
    public final Window window;

    public FullscreenVisibilityListener(Window window) {
        this.window = window;
    }

    @Override
    public final void onSystemUiVisibilityChange(int visibility) {
        // Re-apply immersive fullscreen as soon as the system bars come back
        if ((visibility & 4) == 0) {
            // 5894 has bit 4 set, so this call does not re-enter this branch.
            this.window.getDecorView().setSystemUiVisibility(5894);
        }
    }
}
