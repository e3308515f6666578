/*
 * Holds the token screen's root, token input and check button; TokenActivity fills it in onCreate
 * and reads the input in handleClick.
 */
package app.databinding;

import android.widget.Button;
import android.widget.EditText;

import androidx.constraintlayout.widget.ConstraintLayout;

public final class TokenActivityBinding {
    public final ConstraintLayout root;
    public final EditText tokenInput;
    public final Button checkButton;

    public TokenActivityBinding(ConstraintLayout root, EditText tokenInput, Button checkButton) {
        this.root = root;
        this.tokenInput = tokenInput;
        this.checkButton = checkButton;
    }
}
