/*
 * Click listener whose kind picks what happens to the target. Kind 0 treats the target as the exam
 * activity, shows a toast and calls startLockTask to pin the screen. Any other kind casts the
 * target to ClickHandler and delegates to it.
 */
package app.exam.callbacks;

import android.view.View;
import android.widget.Toast;

import com.elsavo.examora.R;
import com.elsavo.examora.ui.exam.ExamActivity;

import handlers.ClickHandler;

public final class ExamClickListener implements View.OnClickListener {
    public final int kind;
    public final Object target;

    @Override
    public final void onClick(View view) {
        int kind = this.kind;
        Object target = this.target;
        switch (kind) {
            case 0:
                ExamActivity activity = (ExamActivity) target;
                Toast.makeText(activity, activity.getString(R.string.activate_lock_task_message), Toast.LENGTH_SHORT).show();
                activity.startLockTask();
                return;
            // A target that is not a ClickHandler makes this cast throw ClassCastException.
            default:
                ((ClickHandler) target).handleClick();
                return;
        }
    }

    public ExamClickListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }
}
