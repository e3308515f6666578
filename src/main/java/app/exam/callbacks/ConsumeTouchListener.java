/*
 * Returns true for every touch event, so the view's own touch handling is skipped for it.
 */
package app.exam.callbacks;

import android.view.MotionEvent;
import android.view.View;

public final class ConsumeTouchListener implements View.OnTouchListener {
    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        return true;
    }
}
