/*
 * Dialog button listener that ends the exam on the given activity. Both kinds set examEnded and
 * call leaveExam; kind 0 first loads a blank page so the exam content is cleared from the WebView.
 */
package app.exam.callbacks;

import android.content.DialogInterface;

import com.elsavo.examora.ui.exam.ExamActivity;

public final class ExamFinishDialogListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final ExamActivity activity;

    public ExamFinishDialogListener(ExamActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        int kind = this.kind;
        ExamActivity examActivity = this.activity;
        switch (kind) {
            case 0:
                examActivity.binding.webView.loadUrl("about:blank");
                // examEnded is set before leaveExam so that later lock state changes are
                // ignored.
                examActivity.examEnded = true;
                examActivity.leaveExam();
                return;
            // Other kinds leave the WebView's current page in place and only end the exam.
            default:
                examActivity.examEnded = true;
                examActivity.leaveExam();
                return;
        }
    }
}
