/*
 * Click handler for the backup token dialog's check button. It upper-cases the typed text and
 * compares it with the exam's exit token. A match sets exitAllowed, enables the button passed in,
 * and disables the check button and text field so the token cannot be entered again. A mismatch
 * only shows a toast.
 */
package app.exam.callbacks;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.elsavo.examora.R;
import com.elsavo.examora.data.network.response.Exam;
import com.elsavo.examora.databinding.DialogBackupTokenBinding;
import com.elsavo.examora.ui.exam.ExamActivity;

import java.util.Locale;

public final class TokenSubmitClickListener implements View.OnClickListener {
    public final DialogBackupTokenBinding container;

    public TokenSubmitClickListener(DialogBackupTokenBinding container, ExamActivity activity, Button button) {
        this.container = container;
        this.activity = activity;
        this.button = button;
    }

    @Override
    public final void onClick(View view) {
        DialogBackupTokenBinding container = this.container;
        ExamActivity activity = this.activity;
        String input = container.dialogBackupEtToken.getText().toString();
        Locale locale = Locale.getDefault();
        // Upper-casing uses the default locale, so typed abc12 becomes ABC12. The stored token is
        // compared as is, so a token holding lower-case letters never matches.
        String upperCase = input.toUpperCase(locale);
        Exam session = activity.examData;
        // The exit token unlocks the exit button
        if (TextUtils.equals(upperCase, session.getTokenExit())) {
            activity.exitAllowed = true;
            button.setEnabled(true);
            container.dialogBackupBtnCheck.setEnabled(false);
            container.dialogBackupEtToken.setEnabled(false);
            Toast.makeText(activity, activity.getString(R.string.exam_exit_token_success), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(activity, activity.getString(R.string.exam_exit_token_wrong), Toast.LENGTH_SHORT).show();
        }
    }

    public final Button button;
    public final ExamActivity activity;
}
