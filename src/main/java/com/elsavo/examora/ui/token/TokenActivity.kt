/*
 * Runs the token entry screen. The check button's click reaches handleClick through
 * ExamClickListener, which disables the button and sends the typed token to the server.
 * TokenCheckCallback receives the answer, stores it in examData and enables the button again.
 * openExam shows a dialog titled with the exam, whose start button launches it. showMessage shows
 * a message with an OK button and, on request, a download button.
 */
package com.elsavo.examora.ui.token

import android.content.DialogInterface
import android.os.Bundle

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout

import app.databinding.TokenActivityBinding
import app.exam.callbacks.CloseDialogListener
import app.exam.callbacks.ExamClickListener
import app.exam.callbacks.ExamDialogClickListener
import app.token.listener.DialogBackKeyListener
import app.token.listener.ExamStartClickListener
import app.token.listener.TokenCheckCallback
import handlers.ClickHandler

import com.elsavo.examora.R
import com.elsavo.examora.data.network.ApiService
import com.elsavo.examora.data.network.response.Exam
import com.elsavo.examora.data.network.response.ExamData

class TokenActivity : AppCompatActivity(), ClickHandler {

    lateinit var binding: TokenActivityBinding
    private lateinit var apiService: ApiService

    // The server's last answer; TokenCheckCallback sets it.
    @JvmField
    var examData: ExamData? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val root = layoutInflater.inflate(R.layout.activity_token, null, false) as ConstraintLayout
        binding = TokenActivityBinding(
            root,
            root.findViewById(R.id.token_et_token),
            root.findViewById(R.id.token_btn_check)
        )
        setContentView(root)
        apiService = ApiService.create(this)
        // ExamClickListener gets this activity as the ClickHandler whose handleClick it calls.
        binding.checkButton.setOnClickListener(ExamClickListener(1, this))
    }

    /**
     * The button stays disabled while the server answers; TokenCheckCallback enables it again.
     */
    override fun handleClick() {
        binding.checkButton.isEnabled = false
        // The token is sent exactly as typed, with no trimming or case change.
        apiService.checkToken(binding.tokenInput.text.toString()).enqueue(TokenCheckCallback(this))
    }

    fun openExam(exam: Exam) {
        AlertDialog.Builder(this).create().apply {
            setTitle(exam.examTitle)
            // Added with no listener; the view listener set after show replaces the dialog's own
            // button handling, so a tap no longer dismisses the dialog by itself.
            setButton(
                AlertDialog.BUTTON_POSITIVE,
                getString(R.string.start_exam),
                null as DialogInterface.OnClickListener?
            )
            // Key events on this dialog, back included, go to DialogBackKeyListener.
            setOnKeyListener(DialogBackKeyListener())
            show()
            // ExamStartClickListener is a view listener, so it goes on the shown button.
            getButton(AlertDialog.BUTTON_POSITIVE)
                .setOnClickListener(ExamStartClickListener(this@TokenActivity, exam))
        }
    }

    fun showMessage(message: String, showDownload: Boolean) {
        AlertDialog.Builder(this).create().apply {
            setMessage(message)
            setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.ok), CloseDialogListener(1))
            // With showDownload false the dialog has the OK button alone.
            if (showDownload) {
                setButton(
                    AlertDialog.BUTTON_NEUTRAL,
                    getString(R.string.download),
                    ExamDialogClickListener(this@TokenActivity, 3)
                )
            }
            show()
        }
    }
}
