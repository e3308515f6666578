/*
 * Drives MainActivity under Robolectric against a local exam server, clicking its check button and
 * asserting on started activities, toasts and dialogs. Each test may start a server into the
 * shared field, which the @After method stops. Preferences and installed packages are set before
 * the activity is built, so they are in place for its checks. startMain then waits until both
 * startup answers are stored before any click.
 */
package com.elsavo.examora.ui.main

import android.content.Intent
import android.content.pm.PackageInfo
import android.os.Looper
import android.view.KeyEvent
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import prefs.ExamPreferences

import com.elsavo.examora.R
import com.elsavo.examora.idleUntil
import com.elsavo.examora.startExamServer
import com.elsavo.examora.ui.token.TokenActivity

import com.sun.net.httpserver.HttpServer

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowView

import java.nio.file.Files
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Stays null in tests that start no server, so the stop is skipped; otherwise stop(0) ends it
     * without waiting for open exchanges.
     */
    private var server: HttpServer? = null

    @After
    fun stopServer() {
        server?.stop(0)
    }

    private fun startMain(): MainActivity {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // A zero version or an empty list means that answer has not arrived yet; clicking earlier
        // would test the unanswered state instead.
        idleUntil { activity.latestVersion != 0 && activity.restrictedPackages.isNotEmpty() }
        return activity
    }

    private fun latestDialog() = ShadowDialog.getLatestDialog() as AlertDialog

    @Test
    fun checkOpensTheTokenScreen() {
        server = startExamServer()
        val activity = startMain()
        ShadowView.clickOn(activity.binding.checkButton)
        assertEquals(TokenActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertTrue(activity.isFinishing)
        // Checks that the click itself switched the button off.
        assertFalse(activity.binding.checkButton.isEnabled)
    }

    @Test
    fun checkDuringTheLockOutTellsTheTimeLeft() {
        server = startExamServer()
        // The stored time lies 125 900 ms ahead, which is 2 min 5.9 s. The expected 2 and 6 show
        // the seconds are rounded up, and the spare 900 ms keeps that result while setup runs.
        ExamPreferences(app).putLong("lastCheat", System.currentTimeMillis() + 125_900)
        val activity = startMain()
        activity.binding.checkButton.performClick()
        assertEquals(activity.getString(R.string.cheat_delay_message, 2L, 6L), ShadowToast.getTextOfLatestToast())
        assertFalse(activity.isFinishing)
        assertTrue(shadowOf(activity).nextStartedActivity == null)
    }

    @Test
    fun aNewerVersionAsksForTheUpdate() {
        val data = Files.createTempFile("exam-server", ".json")
        // The test expects version 23 to exceed the build under test. The listed package is not
        // installed, so only the update dialog can appear.
        Files.writeString(data, """{"versioncode": 23, "restrictedPackages": ["com.example.cheatsheet"], "exams": {}}""")
        server = startExamServer(data)
        val activity = startMain()
        activity.binding.checkButton.performClick()
        val dialog = latestDialog()
        assertEquals(activity.getString(R.string.update_required_message), dialog.findViewById<TextView>(android.R.id.message)!!.text)
        assertFalse(shadowOf(dialog).isCancelable)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Runs the work the button posted to the main thread, so the store intent has been started
        // before it is read.
        shadowOf(Looper.getMainLooper()).idle()
        val store = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, store.action)
        assertEquals("play.google.com", store.data!!.host)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun anInstalledRestrictedAppClosesTheApp() {
        server = startExamServer()
        // Installed before the activity is built so its check sees it; the default data file has
        // to list this name as restricted.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.example.answerfinder" })
        val activity = startMain()
        activity.binding.checkButton.performClick()
        val dialog = latestDialog()
        assertEquals(activity.getString(R.string.restricted_app_message), dialog.findViewById<TextView>(android.R.id.message)!!.text)
        assertTrue(dialog.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)))
        assertFalse(dialog.isShowing)
        assertTrue(activity.isFinishing)
        assertTrue(shadowOf(activity).nextStartedActivity == null)
    }

    @Test
    fun anUnreachableServerIsReportedAndAskedAgain() {
        // Built without startMain, whose wait would never end with no server answering.
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.binding.checkButton.performClick()
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.check_version_fail_message)))
        assertEquals(activity.getString(R.string.check_restricted_fail_message), ShadowToast.getTextOfLatestToast())
        assertFalse(activity.isFinishing)
        // The calls made by the click are refused at once; the list is asked again 500 ms later.
        Thread.sleep(500)
        shadowOf(Looper.getMainLooper()).idle()
        server = startExamServer()
        // Advances the looper clock 500 ms so the delayed request for the list runs against the
        // server just started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        idleUntil { activity.restrictedPackages.isNotEmpty() }
        // Only the list is asked again; the version keeps its unset 0.
        assertEquals(0, activity.latestVersion)
    }
}
