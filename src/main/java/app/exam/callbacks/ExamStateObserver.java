package app.exam.callbacks;

import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.Observer;

import com.elsavo.examora.R;
import com.elsavo.examora.ui.exam.ExamActivity;

import databinding.ExamActivityBinding;

import java.util.Arrays;

/**
 * Handles two LiveData streams chosen by kind. Kind 0 must receive the lock task state as a
 * Boolean, and any other kind a countdown tick as a Long. A payload of the wrong type fails the
 * cast.
 */
public final class ExamStateObserver implements Observer {
    public final int kind;
    public final ExamActivity activity;
    public final ExamActivityBinding binding;

    @Override
    public final void onChanged(Object obj) {
        int kind = this.kind;
        ExamActivityBinding binding = this.binding;
        ExamActivity activity = this.activity;
        switch (kind) {
            case 0:
                // Lock task state: the overlay is shown while the screen is not pinned
                Boolean bool = (Boolean) obj;
                // Once examEnded is set or the activity is finishing, changes are ignored, so
                // the overlay and counters stay as they are after the exam ends.
                if (!activity.isFinishing() && !activity.examEnded) {
                    if (!bool.booleanValue()) {
                        View view = binding.dialogLayout;
                        if (view.getVisibility() == View.GONE) {
                            view.setVisibility(View.VISIBLE);
                        }
                        // Before the first pin an unpinned state is expected, so nothing is
                        // recorded. After that, every unpinning stamps the time and emits it on
                        // lockExitEvents.
                        if (!activity.isFirstRun) {
                            ExamViewModel viewModel = activity.examViewModel;
                            long now = System.currentTimeMillis();
                            viewModel.lockExitTime = now;
                            viewModel.lockExitEvents.emit(now);
                            activity.pinLeft = true;
                            return;
                        }
                        return;
                    }
                    activity.pinLeft = false;
                    View view = binding.dialogLayout;
                    if (view.getVisibility() == View.VISIBLE) {
                        view.setVisibility(View.GONE);
                        binding.pinScreenButton.setOnClickListener(new ExamClickListener(0, activity));
                    }
                    // The greeting is shown only on the first pin. isFirstRun is cleared before
                    // the dialog is built, and the dialog is tracked in openDialogs only if it was
                    // actually shown.
                    if (activity.isFirstRun) {
                        activity.isFirstRun = false;
                        AlertDialog dialog = new AlertDialog.Builder(activity).create();
                        dialog.setCancelable(true);
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.setTitle(activity.getString(R.string.exam_greeting));
                        dialog.setButton(AlertDialog.BUTTON_POSITIVE, activity.getString(R.string.start_exam), new DismissDialogListener(3));
                        if (!activity.isFinishing()) {
                            dialog.show();
                            activity.openDialogs.add(dialog);
                            return;
                        }
                        return;
                    }
                    // Each later re-pin refills countdownSecondsLeft to 5 but costs one of
                    // repinsLeft. Starting from 3, three re-pins leave none, and the next unpinned
                    // tick ends the exam.
                    activity.countdownSecondsLeft = 5;
                    activity.repinsLeft--;
                    return;
                }
                return;
            default:
                // Countdown while the screen is unpinned; running out ends the exam
                Long tick = (Long) obj;
                // Ticks are ignored while pinned and before the first pin.
                if (!activity.isLockTaskActive() && !activity.isFirstRun) {
                    TextView textView = binding.dialogMessage;
                    String string = activity.getString(R.string.lock_task_countdown);
                    Object[] args = {Integer.valueOf(activity.countdownSecondsLeft), Integer.valueOf(activity.repinsLeft)};
                    String format = String.format(string, Arrays.copyOf(args, args.length));
                    textView.setText(format);
                    // The text is updated before the check, so a zero is displayed first. With
                    // countdownSecondsLeft at 5 the ticks show 5, 4, 3, 2, 1, 0, and the exam ends
                    // on the sixth unpinned tick.
                    if (activity.countdownSecondsLeft == 0 || activity.repinsLeft == 0) {
                        activity.examEnded = true;
                        // Blocks re-entry for ten minutes
                        long timeMillis = System.currentTimeMillis() + 600000;
                        // This is an absolute deadline in epoch milliseconds, not a duration.
                        activity.preferences.putLong("lastCheat", timeMillis);
                        Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.cheat_warning), Toast.LENGTH_SHORT).show();
                        activity.leaveExam();
                    }
                    activity.countdownSecondsLeft--;
                    return;
                }
                return;
        }
    }

    public ExamStateObserver(ExamActivity activity, ExamActivityBinding binding, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.binding = binding;
    }
}
