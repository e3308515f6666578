/*
 * Observer that takes the current time in milliseconds and shows it as the action bar subtitle. It
 * splits the time left until the exam end into hours, minutes and seconds stored on the activity
 * and writes them to the timer text. It raises the thirty-minute, five-minute and time-up notices
 * once each. It also serves as a SyncGuard section; in that role its two Object fields hold a
 * Store and a StoreKey, and execute loads that key from the store's source.
 */
package app.exam.callbacks;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.lifecycle.Observer;

import com.elsavo.examora.R;
import com.elsavo.examora.data.network.response.Exam;
import com.elsavo.examora.ui.exam.ExamActivity;

import databinding.ExamActivityBinding;
import guard.SyncGuard;
import keys.StoreKey;
import store.Store;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Locale;

public final class ExamTimerObserver implements Observer, SyncGuard.Section {
    public final Object activity;
    public final Object binding;

    @Override
    public final void onChanged(Object obj) {
        ExamActivity activity = (ExamActivity) this.activity;
        ExamActivityBinding binding = (ExamActivityBinding) this.binding;
        long now = (Long) obj;
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            // The formatter is built on each tick with Locale.US, so the digits stay ASCII
            // whatever the device locale; the time zone is the device default.
            actionBar.setSubtitle(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(Long.valueOf(now)));
        }
        Exam session = activity.examData;
        Long startTime = session.getExamTimeStart();
        // A missing start or end, or a start of -1, skips the whole countdown and leaves the timer
        // text as it was.
        if (startTime != null && session.getExamTimeEnd() != null && startTime.longValue() != -1) {
            Long endTime = session.getExamTimeEnd();
            if (endTime == null || endTime.longValue() != -1) {
                // End time is stored in seconds
                long remainingMillis = (endTime.longValue() * 1000) - now;
                // Integer division truncates toward zero. For example, an end of 1000 s with now
                // at 998500 ms gives remainingMillis 1500 and remainingSeconds 1. A
                // remainingMillis of -500 gives 0 seconds, which still passes the check below.
                long remainingSeconds = remainingMillis / 1000;
                if (remainingSeconds >= 0) {
                    // For example, 5000 seconds gives 1 hour with 1400 left over, then 23 minutes
                    // and 20 seconds.
                    activity.hoursLeft = remainingSeconds / 3600;
                    long rest = remainingSeconds - activity.hoursLeft * 3600;
                    activity.minutesLeft = rest / 60;
                    activity.secondsLeft = rest - activity.minutesLeft * 60;
                } else {
                    activity.hoursLeft = 0;
                    activity.secondsLeft = 0;
                    activity.minutesLeft = 0;
                }
                TextView textView = binding.timeText;
                String string = activity.getString(R.string.exam_remaining_time);
                Object[] args = {Long.valueOf(activity.hoursLeft), Long.valueOf(activity.minutesLeft), Long.valueOf(activity.secondsLeft)};
                String format = String.format(string, Arrays.copyOf(args, args.length));
                textView.setText(format);
                // Fires once, between 30 and 5 minutes left, because thirtyMinuteNoticeDue is
                // cleared.
                if (remainingMillis < 1800000 && activity.thirtyMinuteNoticeDue && remainingMillis > 300000) {
                    activity.thirtyMinuteNoticeDue = false;
                    ValueAnimator animator = ValueAnimator.ofObject(new ArgbEvaluator(), Integer.valueOf(activity.getResources().getColor(R.color.green)), Integer.valueOf(activity.getResources().getColor(R.color.yellow)));
                    animator.setDuration(1000);
                    animator.addUpdateListener(new TimerColorUpdateListener(0, binding));
                    animator.start();
                    String reminder = activity.getString(R.string.exam_time_remainder);
                    // The toast reports minutesLeft alone. For example, with 1799000 ms left it
                    // shows 29, because the 59 seconds are dropped.
                    Object[] reminderArgs = {Long.valueOf(activity.minutesLeft)};
                    String reminderText = String.format(reminder, Arrays.copyOf(reminderArgs, reminderArgs.length));
                    Toast.makeText(activity, reminderText, Toast.LENGTH_SHORT).show();
                }
                // Fires once, under 5 minutes, because fiveMinuteNoticeDue is cleared.
                if (remainingMillis < 300000 && activity.fiveMinuteNoticeDue && remainingMillis > 0) {
                    activity.fiveMinuteNoticeDue = false;
                    ValueAnimator warningAnimator = ValueAnimator.ofObject(new ArgbEvaluator(), Integer.valueOf(activity.getResources().getColor(R.color.yellow)), Integer.valueOf(activity.getResources().getColor(R.color.red)));
                    warningAnimator.setDuration(1000);
                    warningAnimator.addUpdateListener(new TimerColorUpdateListener(0, binding));
                    warningAnimator.start();
                    String warning = activity.getString(R.string.exam_time_remainder);
                    Object[] warningArgs = {Long.valueOf(activity.minutesLeft)};
                    String warningText = String.format(warning, Arrays.copyOf(warningArgs, warningArgs.length));
                    Toast.makeText(activity, warningText, Toast.LENGTH_SHORT).show();
                }
                // Time-up needs remainingMillis below zero. At exactly zero neither the
                // five-minute notice nor this one fires; time-up waits for the next tick.
                if (remainingMillis < 0 && activity.timeUpNoticeDue) {
                    activity.timeUpNoticeDue = false;
                    Toast.makeText(activity, activity.getString(R.string.exam_time_up), Toast.LENGTH_SHORT).show();
                    return;
                }
                return;
            }
        }
    }

    @Override
    public final Object execute() {
        Store store = (Store) this.activity;
        StoreKey key = (StoreKey) this.binding;
        return store.source.load(key);
    }

    public ExamTimerObserver(Object activity, Object binding) {
        this.activity = activity;
        this.binding = binding;
    }
}
