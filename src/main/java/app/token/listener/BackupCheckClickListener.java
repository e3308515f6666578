/*
 * Handles the backup token dialog's check button by reading the typed text and comparing it with
 * the backup token of the exam that TokenActivity last received. A match closes the dialog and
 * hands that exam to TokenActivity.openExam. Any other input leaves the dialog open and shows a
 * short toast, so the user can try again.
 */
package app.token.listener;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.elsavo.examora.R;
import com.elsavo.examora.data.network.response.Exam;
import com.elsavo.examora.databinding.DialogBackupTokenBinding;
import com.elsavo.examora.ui.token.TokenActivity;

import java.util.Locale;

/**
 * Check button of the backup token dialog: the upper-cased input must equal the exam's backup
 * token before the exam opens.
 */
public final class BackupCheckClickListener implements View.OnClickListener {
    public final DialogBackupTokenBinding binding;
    public final TokenActivity activity;
    public final AlertDialog dialog;

    public BackupCheckClickListener(DialogBackupTokenBinding binding, TokenActivity activity, AlertDialog dialog) {
        this.binding = binding;
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        String input = ((EditText) binding.dialogBackupEtToken).getText().toString();
        // examData is read without a null check, so the token check's answer must already be
        // stored before this runs.
        Exam exam = activity.examData.getData();
        // Only the input is upper-cased, in the device locale, and the stored token is compared as
        // it is: typing abc1 matches a stored ABC1 but not a stored abc1.
        if (TextUtils.equals(input.toUpperCase(Locale.getDefault()), exam.getTokenBackup())) {
            dialog.dismiss();
            activity.openExam(exam);
        } else {
            Toast.makeText(activity, activity.getString(R.string.token_backup_wrong), Toast.LENGTH_SHORT).show();
        }
    }
}
