/*
 * Holds a token dialog's root, check button and token input, plus the number it was built with.
 * BackupCheckClickListener reads the typed token through dialogBackupEtToken. Every field is final
 * and set once in the constructor.
 */
package com.elsavo.examora.databinding;

import android.widget.Button;
import android.widget.EditText;

import androidx.constraintlayout.widget.ConstraintLayout;

/**
 * Binds both token dialogs, which share one shape: kind 0 is dialog_backup_token, kind 1
 * dialog_exit_token.
 */
public final class DialogBackupTokenBinding {
    public final ConstraintLayout root;
    public final Button dialogBackupBtnCheck;
    public final EditText dialogBackupEtToken;
    public final int kind;

    public DialogBackupTokenBinding(ConstraintLayout root, Button dialogBackupBtnCheck, EditText dialogBackupEtToken, int kind) {
        this.root = root;
        this.dialogBackupBtnCheck = dialogBackupBtnCheck;
        this.dialogBackupEtToken = dialogBackupEtToken;
        this.kind = kind;
    }
}
