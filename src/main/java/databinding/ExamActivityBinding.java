/*
 * Gathers the exam screen's views so that ExamActivity and its listeners share one set of
 * references. These are the pin button, the overlay with its icon, title and message, and the
 * remaining-time text that TimerColorUpdateListener recolours. They also include the WebView that
 * shows the exam page and the toolbar that hosts the menu. Every field is final and set once, in
 * the constructor's parameter order.
 */
package databinding;

import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

/**
 * The views of activity_exam that ExamActivity looks up; dialogLayout is the overlay shown while
 * the screen is not pinned.
 */
public final class ExamActivityBinding {
    public final ConstraintLayout root;
    public final Button pinScreenButton;
    public final ConstraintLayout dialogLayout;
    public final ImageView dialogIcon;
    public final TextView dialogMessage;
    public final TextView dialogTitle;
    public final TextView timeText;
    public final WebView webView;
    public final Toolbar toolbar;

    public ExamActivityBinding(ConstraintLayout root, Button pinScreenButton, ConstraintLayout dialogLayout,
            ImageView dialogIcon, TextView dialogMessage, TextView dialogTitle, TextView timeText,
            WebView webView, Toolbar toolbar) {
        this.root = root;
        this.pinScreenButton = pinScreenButton;
        this.dialogLayout = dialogLayout;
        this.dialogIcon = dialogIcon;
        this.dialogMessage = dialogMessage;
        this.dialogTitle = dialogTitle;
        this.timeText = timeText;
        this.webView = webView;
        this.toolbar = toolbar;
    }
}
