/*
 * Dialog button listener that loads the URL given at construction into the WebView given at
 * construction, whichever button was pressed.
 */
package app.exam.callbacks;

import android.content.DialogInterface;
import android.webkit.WebView;

public final class ReloadUrlDialogListener implements DialogInterface.OnClickListener {
    public final String failingUrl;
    public final WebView webView;

    public ReloadUrlDialogListener(WebView webView, String failingUrl) {
        this.webView = webView;
        this.failingUrl = failingUrl;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        webView.loadUrl(failingUrl);
    }
}
