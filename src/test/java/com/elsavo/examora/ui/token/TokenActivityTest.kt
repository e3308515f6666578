/*
 * Drives TokenActivity under Robolectric: a token is typed and checked against the local exam
 * server, and the test follows the resulting dialogs to the start of ExamActivity. The check
 * helper waits by watching the button, which is off during a request and on again once an answer
 * or a failure arrives. startedExam confirms the exam dialog and reads the Exam parcel from the
 * intent.
 */
package com.elsavo.examora.ui.token

import android.content.Intent
import android.os.Looper
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import com.elsavo.examora.R
import com.elsavo.examora.data.network.response.Exam
import com.elsavo.examora.idleUntil
import com.elsavo.examora.startExamServer
import com.elsavo.examora.ui.exam.ExamActivity

import com.sun.net.httpserver.HttpServer

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class TokenActivityTest {
    private var server: HttpServer? = null

    @After
    fun stopServer() {
        server?.stop(0)
    }

    // Types the token and waits for the server's answer; the button is off meanwhile.
    private fun check(token: String): TokenActivity {
        val activity = Robolectric.buildActivity(TokenActivity::class.java).setup().get()
        activity.binding.tokenInput.setText(token)
        activity.binding.checkButton.performClick()
        // Off right after the click, so the re-enabling awaited next marks the reply, not the
        // initial state.
        assertFalse(activity.binding.checkButton.isEnabled)
        idleUntil { activity.binding.checkButton.isEnabled }
        return activity
    }

    private fun latestDialog() = ShadowDialog.getLatestDialog() as AlertDialog

    private fun AlertDialog.message() = findViewById<TextView>(android.R.id.message)!!.text

    private fun startedExam(activity: TokenActivity): Exam {
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        assertTrue(activity.isFinishing)
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(ExamActivity::class.java.name, intent.component!!.className)
        // The one-argument getParcelableExtra is deprecated from API 33 on.
        @Suppress("DEPRECATION")
        return intent.getParcelableExtra("INTENT_TOKEN_TO_EXAM")!!
    }

    @Test
    fun aKnownTokenOpensTheExamTheServerHolds() {
        server = startExamServer()
        // MATH22 is a key of the default data's exams, so the server sends that exam's fields,
        // which are asserted below.
        val activity = check("MATH22")
        assertEquals("Mathematics", shadowOf(latestDialog()).title)
        val exam = startedExam(activity)
        assertEquals("https://exams.example.org/mathematics", exam.examUrl)
        assertEquals("LEAVE22", exam.tokenExit)
        assertEquals(false, exam.isAudioEnabled)
    }

    @Test
    fun anUnknownTokenShowsTheServersMessageAndTheDownloadButtonOnlyWhenAsked() {
        server = startExamServer()
        // An empty token is no key, so the server's fallback message quotes it as "". It also
        // sends showDownload false, which keeps the neutral download button hidden.
        val activity = check("")
        assertEquals("No exam has the token \"\".", latestDialog().message())
        assertFalse(latestDialog().getButton(AlertDialog.BUTTON_NEUTRAL).isShown)

        // Called directly with the flag on, since the server always sends showDownload false.
        activity.showMessage("Update the app", true)
        latestDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val store = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, store.action)
        assertEquals("play.google.com", store.data!!.host)
    }

    @Test
    fun anExamPastItsBackupTimeNeedsTheBackupToken() {
        server = startExamServer()
        // In the default data PHYS22's exam is past its backup time, so the toast and the
        // backup-token dialog come before any exam dialog.
        val activity = check("PHYS22")
        assertEquals(activity.getString(R.string.token_backup_info), ShadowToast.getTextOfLatestToast())
        val dialog = latestDialog()
        assertEquals(activity.getString(R.string.token_backup_input_info), shadowOf(dialog).title)
        val input = dialog.findViewById<EditText>(R.id.dialog_backup_et_token)!!
        val check = dialog.findViewById<Button>(R.id.dialog_backup_btn_check)!!
        input.setText("BACKUP")
        check.performClick()
        assertEquals(activity.getString(R.string.token_backup_wrong), ShadowToast.getTextOfLatestToast())
        assertTrue(dialog.isShowing)
        // Lower case is accepted for the stored BACKUP22, so the comparison ignores letter case.
        input.setText("backup22")
        check.performClick()
        assertFalse(dialog.isShowing)
        assertEquals("Physics", shadowOf(latestDialog()).title)
        assertEquals("BACKUP22", startedExam(activity).tokenBackup)
    }

    @Test
    fun anUnreachableServerAsksToCheckTheConnection() {
        // No server is started, so the request fails; check still returns because the button is
        // switched on again after a failure too.
        val activity = check("MATH22")
        assertEquals(activity.getString(R.string.error_check_connection), latestDialog().message())
    }
}
