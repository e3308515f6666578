/*
 * Handles the result of a token check request for TokenActivity. A successful body with a true
 * success flag normally opens the exam. The exception is an exam with full timing data, a backup
 * token, and more elapsed time than its backup period: then a non-cancelable dialog asks for the
 * backup token and hands the check to BackupCheckClickListener. HTTP errors, empty bodies, a
 * missing exam and network failures show the connection error, while a server-declared failure
 * shows the server's own message.
 */
package app.token.listener;

import android.content.DialogInterface;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.elsavo.examora.R;
import app.exam.callbacks.DismissDialogListener;
import com.elsavo.examora.data.network.response.Exam;
import com.elsavo.examora.data.network.response.ExamData;
import com.elsavo.examora.databinding.DialogBackupTokenBinding;
import com.elsavo.examora.ui.token.TokenActivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Callback for token validation response
 */
public final class TokenCheckCallback implements Callback<ExamData> {
    public final TokenActivity activity;

    public TokenCheckCallback(TokenActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(@NonNull Call<ExamData> call, @NonNull Response<ExamData> response) {
        if (response.isSuccessful()) {
            ExamData examResponse = response.body();
            if (examResponse != null) {
                // Stored before the success check, so the activity keeps the latest body even when
                // the server reports failure; the exam below is read back from this field.
                activity.examData = examResponse;
                // Boolean.TRUE.equals treats a null success flag as failure without unboxing.
                if (Boolean.TRUE.equals(examResponse.isSuccess())) {
                    Exam exam = activity.examData.getData();
                    if (exam != null) {
                        Long startedAt = exam.getExamTimeStart();
                        Long remainingTime = exam.getExamTimeEnd();
                        Long durationMinutes = exam.getTokenBackupTime();

                        // Missing timing data, or a start or end value of -1, skips the
                        // backup-token check and opens the exam directly.
                        if (startedAt == null || remainingTime == null || durationMinutes == null ||
                                startedAt == -1 || remainingTime == -1) {
                            activity.openExam(exam);
                        } else {
                            // The exam time ran out: ask for the backup token before continuing
                            if (!TextUtils.isEmpty(exam.getTokenBackup())
                                    && (System.currentTimeMillis() - (startedAt * 1000)) > (durationMinutes * 60 * 1000)) {
                                // startedAt is scaled by 1000 and the backup time by 60,000 to
                                // compare with the millisecond clock. For example, with a start of
                                // 1,000,000 and a backup time of 30, the dialog appears once the
                                // clock passes 1,001,800,000.
                                Toast.makeText(activity, activity.getString(R.string.token_backup_info), Toast.LENGTH_SHORT).show();

                                // Neither a back-press cancel nor a touch outside closes this
                                // dialog.
                                AlertDialog dialog = new AlertDialog.Builder(activity).create();
                                dialog.setCancelable(false);
                                dialog.setCanceledOnTouchOutside(false);
                                dialog.setTitle(activity.getString(R.string.token_backup_input_info));

                                // The layout is inflated without a parent, and both views are
                                // looked up by id; a missing view fails at once with a
                                // NullPointerException naming the resource.
                                View dialogView = dialog.getLayoutInflater().inflate(R.layout.dialog_backup_token, null, false);
                                Button checkButton = (Button) dialogView.findViewById(R.id.dialog_backup_btn_check);
                                if (checkButton == null) {
                                    throw new NullPointerException("Missing required view with ID: "
                                            .concat(dialogView.getResources().getResourceName(R.id.dialog_backup_btn_check)));
                                }
                                EditText tokenInput = (EditText) dialogView.findViewById(R.id.dialog_backup_et_token);
                                if (tokenInput == null) {
                                    throw new NullPointerException("Missing required view with ID: "
                                            .concat(dialogView.getResources().getResourceName(R.id.dialog_backup_et_token)));
                                }
                                DialogBackupTokenBinding dialogBinding = new DialogBackupTokenBinding((ConstraintLayout) dialogView, checkButton, tokenInput, 0);
                                // Typed input is converted to upper case and capped at 30
                                // characters.
                                tokenInput.setFilters(new InputFilter[]{new InputFilter.AllCaps(), new InputFilter.LengthFilter(30)});
                                ((Button) dialogBinding.dialogBackupBtnCheck).setOnClickListener(new BackupCheckClickListener(dialogBinding, activity, dialog));

                                dialog.setView((ConstraintLayout) dialogBinding.root);
                                dialog.setButton(DialogInterface.BUTTON_NEGATIVE, activity.getString(R.string.back), new DismissDialogListener(4));
                                // Showing a dialog over a finishing activity can fail, so the
                                // dialog is skipped in that case.
                                if (!activity.isFinishing()) {
                                    dialog.show();
                                }
                            } else {
                                // A blank backup token, or elapsed time still within the backup
                                // period, opens the exam normally.
                                activity.openExam(exam);
                            }
                        }
                    } else {
                        // A success flag with no exam payload is reported as a connection error.
                        activity.showMessage(activity.getString(R.string.error_check_connection), false);
                    }
                } else {
                    String error = examResponse.getMessage();
                    if (error == null) {
                        // A null message becomes empty, and the download button shows only when
                        // showDownload is explicitly true.
                        error = "";
                    }
                    Boolean finishActivity = examResponse.isShowDownload();
                    activity.showMessage(error, finishActivity != null && finishActivity);
                }
            } else {
                // An HTTP success with an empty body is treated like a connection problem.
                activity.showMessage(activity.getString(R.string.error_check_connection), false);
            }
        } else {
            activity.showMessage(activity.getString(R.string.error_check_connection), false);
        }

        ((Button) activity.binding.checkButton).setEnabled(true);
    }

    @Override
    public void onFailure(@NonNull Call<ExamData> call, @NonNull Throwable t) {
        // Transport failures show the same connection error and re-enable the check button so the
        // request can be sent again.
        activity.showMessage(activity.getString(R.string.error_check_connection), false);
        ((Button) activity.binding.checkButton).setEnabled(true);
    }
}
