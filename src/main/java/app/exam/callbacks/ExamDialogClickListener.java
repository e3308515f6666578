/*
 * Dialog button listener whose kind picks an action on the owning activity. Kind 0 steps the exam
 * WebView back one page, 1 reloads it, and 2 blanks it and leaves the exam. Any other kind treats
 * the owner as the token screen and opens a store page in a viewer app. The owner must be of the
 * type each branch casts to, or the cast throws ClassCastException.
 */
package app.exam.callbacks;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.app.AppCompatActivity;

import com.elsavo.examora.ui.exam.ExamActivity;
import com.elsavo.examora.ui.token.TokenActivity;

public final class ExamDialogClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final AppCompatActivity owner;

    public ExamDialogClickListener(AppCompatActivity owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        int kind = this.kind;
        AppCompatActivity owner = this.owner;
        switch (kind) {
            case 0:
                ExamActivity examActivity = (ExamActivity) owner;
                // canGoBack is checked first, so when there is no history a press does nothing and
                // leaves backRemaining unchanged.
                if (examActivity.binding.webView.canGoBack()) {
                    examActivity.binding.webView.goBack();
                    // backRemaining falls only when the WebView really went back, so the count
                    // the confirmation shows counts real steps back.
                    examActivity.backRemaining--;
                    return;
                } else {
                    return;
                }
            case 1:
                ExamActivity examActivity2 = (ExamActivity) owner;
                // Reload keeps the current URL and history, unlike the blank page loaded by kind
                // 2.
                examActivity2.binding.webView.reload();
                return;
            case 2:
                // Clear the page and end the exam
                ExamActivity examActivity3 = (ExamActivity) owner;
                examActivity3.binding.webView.loadUrl("about:blank");
                // examEnded is set before leaveExam so that later lock state changes are
                // ignored.
                examActivity3.examEnded = true;
                examActivity3.leaveExam();
                return;
            default:
                TokenActivity tokenActivity = (TokenActivity) owner;
                // The dialog is dismissed before the viewing intent starts, so it is already
                // closed when the user comes back to the token screen.
                dialogInterface.dismiss();
                // ACTION_VIEW with a web URI lets the system pick the handling app. startActivity
                // throws ActivityNotFoundException if no app can handle it.
                tokenActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.example.quizapp.pro")));
                return;
        }
    }
}
