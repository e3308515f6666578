/*
 * Starts ExamActivity with the chosen exam attached under the INTENT_TOKEN_TO_EXAM extra. It then
 * finishes the token activity together with the activities below it in the same task affinity, so
 * back navigation cannot return to them.
 */
package app.token.listener;

import android.content.Intent;
import android.view.View;

import com.elsavo.examora.data.network.response.Exam;
import com.elsavo.examora.ui.exam.ExamActivity;
import com.elsavo.examora.ui.token.TokenActivity;

/**
 * Listener for exam start button clicks
 */
public final class ExamStartClickListener implements View.OnClickListener {
    public final TokenActivity activity;
    public final Exam exam;

    public ExamStartClickListener(TokenActivity activity, Exam exam) {
        this.activity = activity;
        this.exam = exam;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(activity, ExamActivity.class);
        intent.putExtra("INTENT_TOKEN_TO_EXAM", exam);
        activity.startActivity(intent);
        activity.finishAffinity();
    }
}
