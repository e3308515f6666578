package app.exam.callbacks;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.e0_2;

import com.elsavo.examora.R;
import com.elsavo.examora.ui.exam.ExamActivity;

import data.ExamSession;

import java.util.Locale;

public final class TokenSubmitClickListener implements View.OnClickListener {
    public final e0_2 container;

    public TokenSubmitClickListener(e0_2 container, ExamActivity activity, Button button) {
        this.container = container;
        this.activity = activity;
        this.button = button;
    }

    @Override
    public final void onClick(View view) {
        e0_2 container = this.container;
        ExamActivity activity = this.activity;
        String input = ((EditText) container.p).getText().toString();
        Locale locale = Locale.getDefault();
        String upperCase = input.toUpperCase(locale);
        ExamSession session = activity.examData;
        // The exit token unlocks the exit button
        if (TextUtils.equals(upperCase, session.exitToken)) {
            // On a match, exit is allowed and the passed button enabled. Both container controls
            // are disabled, so the token cannot be submitted again.
            activity.exitAllowed = true;
            button.setEnabled(true);
            ((Button) container.o).setEnabled(false);
            ((EditText) container.p).setEnabled(false);
            Toast.makeText(activity, activity.getString(R.string.exam_exit_token_success), 0).show();
        } else {
            Toast.makeText(activity, activity.getString(R.string.exam_exit_token_wrong), 0).show();
        }
    }

    public final Button button;
    public final ExamActivity activity;
}
