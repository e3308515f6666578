/*
 * Drives ExamActivity under Robolectric, starting each test with the intent the token screen's
 * start button produces for a built Exam. Tests move the main looper's clock with idle to fire the
 * one-second polls and delayed runnables. They set lock task, power and keyguard states through
 * shadows. Results are read from toasts, dialogs, the WebView's shadow, window flags and stored
 * preferences. lockTask keeps the view model's ActivityManager in step with the activity's. unpin
 * resets that manager after each test, because it outlives a single test.
 */
package com.elsavo.examora.ui.exam

import android.app.ActivityManager
import android.app.KeyguardManager
import android.content.Intent
import android.media.AudioManager
import android.os.BatteryManager
import android.os.Looper
import android.os.PowerManager
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import app.token.listener.ExamStartClickListener
import livedata.LiveDataUtils

import com.elsavo.examora.R
import com.elsavo.examora.data.network.response.Exam
import com.elsavo.examora.ui.main.MainActivity
import com.elsavo.examora.ui.token.TokenActivity

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ExamActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    private val audio = app.getSystemService(AudioManager::class.java)!!

    /**
     * The defaults give a muted exam with exit token LEAVE22, no start or end time and URL as its
     * page.
     */
    private fun exam(audio: Boolean? = false, tokenExit: String? = "LEAVE22", start: Long? = null, end: Long? = null, url: String? = URL) =
        Exam(audio, null, "Mathematics", url, null, tokenExit, null, start, end, null)

    // Started with the intent the token screen's start button sends.
    private fun startExam(exam: Exam): ActivityController<ExamActivity> {
        // The token activity serves only as the sender; its next started intent is the one
        // ExamActivity is built with.
        val token = Robolectric.buildActivity(TokenActivity::class.java).setup().get()
        ExamStartClickListener(token, exam).onClick(null)
        return Robolectric.buildActivity(ExamActivity::class.java, shadowOf(token).nextStartedActivity).setup()
    }

    /**
     * idleFor advances the looper clock by that many seconds and runs every task due by then,
     * which is what makes the one-second polls tick.
     */
    private fun idle(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    private fun latestDialog() = ShadowDialog.getLatestDialog() as AlertDialog

    /**
     * Idles after the click, so anything the button posts has run before the next assertion.
     */
    private fun AlertDialog.click(which: Int) {
        getButton(which).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    // A device has one lock task state; Robolectric keeps one per ActivityManager, so the one
    // ExamViewModel reads, its application's, is set to follow the activity's. (lifecycle's
    // factory keeps the first test's application for every view model.)
    private fun lockTask(activity: ExamActivity, change: () -> Unit) {
        change()
        // startLockTask and stopLockTask change the activity's manager, so the state is read there
        // and copied to the view model's.
        val state = activity.getSystemService(ActivityManager::class.java)!!.lockTaskModeState
        val application = activity.examViewModel.getApplication<android.app.Application>()
        viewModelActivityManager = application.getSystemService(ActivityManager::class.java)
        shadowOf(viewModelActivityManager).setLockTaskModeState(state)
        // One second lets the polled lockTaskState read the copied state and deliver it.
        idle(1)
    }

    /**
     * Kept so unpin can reset the same manager once the test ends.
     */
    private var viewModelActivityManager: ActivityManager? = null

    @After
    fun unpin() {
        // Without this reset a pinned state would carry into the next test through the view
        // model's application.
        viewModelActivityManager?.let { shadowOf(it).setLockTaskModeState(ActivityManager.LOCK_TASK_MODE_NONE) }
    }

    /**
     * Each step idles a second, so the view model sees the pin first and then the exit.
     */
    private fun pinThenLeavePin(activity: ExamActivity) {
        lockTask(activity) { activity.binding.pinScreenButton.performClick() }
        lockTask(activity) { activity.stopLockTask() }
    }

    private fun assertLeft(activity: ExamActivity) {
        assertTrue(activity.isFinishing)
        // Leaving means finishing and starting MainActivity as the next activity.
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    private fun assertLastCheatInTenMinutes(activity: ExamActivity) {
        assertEquals(activity.getString(R.string.cheat_warning), ShadowToast.getTextOfLatestToast())
        // lastCheat must be about 600000 ms, ten minutes, ahead of now; the 1000 ms tolerance
        // covers the time between the write and this read.
        assertEquals(System.currentTimeMillis() + 600000.0, activity.preferences.getLong("lastCheat").toDouble(), 1000.0)
    }

    @Test
    fun opensTheExamPageFullScreenSecureAndMuted() {
        val activity = startExam(exam()).get()
        assertEquals(URL, shadowOf(activity.binding.webView).lastLoadedUrl)
        val flags = activity.window.attributes.flags
        for (flag in listOf(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)) {
            // Each flag is checked on its own: flags and flag equals flag only when that bit is
            // set.
            assertEquals(flag, flags and flag)
        }
        assertTrue(audio.isStreamMute(AudioManager.STREAM_MUSIC))
        // true means the activity consumed the volume key instead of passing it on.
        assertTrue(activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)))
        // Back is answered with a toast, not a finish.
        activity.onBackPressed()
        assertFalse(activity.isFinishing)
        assertEquals(activity.getString(R.string.exam_back_btn_info), ShadowToast.getTextOfLatestToast())
        // With no start or end time the timer text is hidden.
        assertEquals(View.GONE, activity.binding.timeText.visibility)

        // The activity's battery receiver writes the level into the toolbar subtitle once the
        // broadcast is handled.
        app.sendBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 57))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(activity.getString(R.string.battery_level, 57), activity.supportActionBar!!.subtitle)
        idle(1)
        // A second later the clock's poll replaces the battery text with the current time in the
        // shape of the regex, such as 2000-01-01 00:00:00.
        assertTrue(Regex("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d").matches(activity.supportActionBar!!.subtitle!!))
    }

    @Test
    fun withAudioAllowedNothingIsMutedAndAMissingUrlOpensABlankPage() {
        val activity = startExam(exam(audio = true, url = null)).get()
        assertFalse(audio.isStreamMute(AudioManager.STREAM_MUSIC))
        assertFalse(activity.audioMuted)
        // A null url loads about:blank rather than nothing.
        assertEquals("about:blank", shadowOf(activity.binding.webView).lastLoadedUrl)
    }

    @Test
    fun pinningHidesTheOverlayAndLeavingThePinCountsDownToTheEnd() {
        val activity = startExam(exam()).get()
        val overlay = activity.binding.dialogLayout
        // Before any pin, the overlay covers the page.
        assertEquals(View.VISIBLE, overlay.visibility)
        lockTask(activity) { activity.binding.pinScreenButton.performClick() }
        assertEquals(activity.getString(R.string.activate_lock_task_message), ShadowToast.getTextOfLatestToast())
        assertEquals(View.GONE, overlay.visibility)
        // The first pin also shows a greeting dialog.
        assertEquals(activity.getString(R.string.exam_greeting), shadowOf(latestDialog()).title)
        // Kept to prove that the second pin shows no greeting.
        val dialogs = ShadowDialog.getShownDialogs().size

        lockTask(activity) { activity.stopLockTask() }
        assertEquals(View.VISIBLE, overlay.visibility)
        idle(1)
        val message = activity.binding.dialogMessage
        // One second after leaving, the arguments are 5 seconds left and 3 re-pins left; after the
        // re-pin below, the second argument drops to 2.
        assertEquals(activity.getString(R.string.lock_task_countdown, 5, 3), message.text)
        // Pinned again: the countdown starts over, one re-pin fewer, and no second greeting.
        lockTask(activity) { activity.startLockTask() }
        assertEquals(View.GONE, overlay.visibility)
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size)
        lockTask(activity) { activity.stopLockTask() }
        // The six ticks show 5 down to 0, the exam is still open before each one, and after the
        // tick that shows 0 it has left.
        for (left in 5 downTo 0) {
            assertFalse(activity.isFinishing)
            idle(1)
            assertEquals(activity.getString(R.string.lock_task_countdown, left, 2), message.text)
        }
        assertLeft(activity)
        assertLastCheatInTenMinutes(activity)
    }

    @Test
    fun leavingTheAppWithTheScreenOnAfterThePinWasLeftEndsTheExam() {
        val controller = startExam(exam())
        val activity = controller.get()
        // A pause with the screen on before the pin was left is not held against a later one.
        controller.pause().resume()
        pinThenLeavePin(activity)
        // With the screen off, the following pause does not count as leaving the app.
        shadowOf(app.getSystemService(PowerManager::class.java)).setIsInteractive(false)
        controller.pause().resume()
        assertFalse(activity.isFinishing)
        shadowOf(app.getSystemService(PowerManager::class.java)).setIsInteractive(true)
        // Screen on and the pin already left: this pause ends the exam.
        controller.pause().resume()
        assertLeft(activity)
        assertLastCheatInTenMinutes(activity)
    }

    @Test
    fun aLockedKeyguardEndsTheExamOnlyAfterThePinWasLeft() {
        val controller = startExam(exam())
        val activity = controller.get()
        // Screen off with the keyguard locked before pinning; while the pin holds, the next pause
        // is ignored.
        shadowOf(app.getSystemService(PowerManager::class.java)).setIsInteractive(false)
        shadowOf(app.getSystemService(KeyguardManager::class.java)).setKeyguardLocked(true)
        lockTask(activity) { activity.binding.pinScreenButton.performClick() }
        controller.pause().resume()
        assertFalse(activity.isFinishing)
        lockTask(activity) { activity.stopLockTask() }
        // Once the pin is left, the same locked-keyguard pause ends the exam.
        controller.pause().resume()
        assertLeft(activity)
    }

    @Test
    fun theTimerShowsTheTimeLeftRemindsOnceAndTurnsYellowThenRed() {
        // A little over five minutes left; the observer reads the real clock.
        val end = (System.currentTimeMillis() + 302_000) / 1000
        // start is set an hour before end.
        val activity = startExam(exam(start = end - 3600, end = end)).get()
        val time = activity.binding.timeText
        assertEquals(View.VISIBLE, time.visibility)
        // Hours 0 and minutes 5 are fixed, while seconds 0 to 2 are accepted because the real
        // clock moves between computing end and the first render.
        assertTrue(time.text in (0L..2L).map { activity.getString(R.string.exam_remaining_time, 0L, 5L, it) })
        // With five minutes and some seconds left, the first reminder names 5.
        assertEquals(activity.getString(R.string.exam_time_remainder, 5L), ShadowToast.getTextOfLatestToast())
        idle(2)
        // Two seconds in, the colour animation has reached yellow.
        assertEquals(activity.getColor(R.color.yellow), time.currentTextColor)
        // Toast count taken before the five-minute mark is crossed.
        val toasts = ShadowToast.shownToastCount()
        // Sleeps on the real clock until 100 ms past the moment when exactly 300 s remain, because
        // the observer reads the real time, not the looper clock.
        Thread.sleep(end * 1000 - 300_000 - System.currentTimeMillis() + 100)
        idle(2)
        assertEquals(activity.getString(R.string.exam_time_remainder, 4L), ShadowToast.getTextOfLatestToast())
        // Exactly one more toast, so the four-minute reminder is not repeated on every tick.
        assertEquals(toasts + 1, ShadowToast.shownToastCount())
        // Once under five minutes, the text is red.
        assertEquals(activity.getColor(R.color.red), time.currentTextColor)
    }

    @Test
    fun anExamPastItsEndShowsNoTimeLeftAndTimeUpOnce() {
        // Ended a minute ago.
        val end = System.currentTimeMillis() / 1000 - 60
        val activity = startExam(exam(start = end - 3600, end = end)).get()
        // The remaining time stops at 0, 0, 0 instead of going negative.
        assertEquals(activity.getString(R.string.exam_remaining_time, 0L, 0L, 0L), activity.binding.timeText.text)
        assertEquals(activity.getString(R.string.exam_time_up), ShadowToast.getTextOfLatestToast())
        val toasts = ShadowToast.shownToastCount()
        idle(2)
        // Two more ticks add no toast, so time-up is shown once.
        assertEquals(toasts, ShadowToast.shownToastCount())
        // Time running out does not close the exam.
        assertFalse(activity.isFinishing)
    }

    @Test
    fun menuBackGoesBackThreeTimesAtMostAndMenuRefreshReloads() {
        val activity = startExam(exam()).get()
        val web = activity.binding.webView
        // Idles so the toolbar menu exists before its items are read.
        shadowOf(Looper.getMainLooper()).idle()
        val backItem = { activity.binding.toolbar.menu.findItem(R.id.menu_exam_back) }
        // Back is disabled while the WebView reports no history.
        assertFalse(backItem().isEnabled)
        shadowOf(web).setCanGoBack(true)
        // The menu is rebuilt to pick up the new canGoBack.
        activity.invalidateOptionsMenu()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(backItem().isEnabled)
        // Each confirmed back uses one of three, and the dialog names how many remain: 3, then 2,
        // then 1.
        for (left in 3 downTo 1) {
            shadowOf(activity).clickMenuItem(R.id.menu_exam_back)
            val dialog = latestDialog()
            assertEquals(activity.getString(R.string.webview_back_confirm, left),
                dialog.findViewById<TextView>(android.R.id.message)!!.text)
            dialog.click(AlertDialog.BUTTON_POSITIVE)
        }
        assertEquals(3, shadowOf(web).goBackInvocations)
        // A fourth try shows the limit toast instead of a dialog.
        shadowOf(activity).clickMenuItem(R.id.menu_exam_back)
        assertEquals(activity.getString(R.string.webview_back_limit), ShadowToast.getTextOfLatestToast())

        shadowOf(activity).clickMenuItem(R.id.menu_exam_refresh)
        // Refresh also goes through a confirmation dialog before reloading.
        latestDialog().click(AlertDialog.BUTTON_POSITIVE)
        assertEquals(1, shadowOf(web).reloadInvocations)
    }

    /**
     * After leaving through the menu, nothing may keep running. The polled streams and the
     * countdown must have no observers. Sound must be unmuted, lock task dropped, the battery
     * receiver unregistered and every tracked dialog closed.
     */
    private fun assertLeftCleanly(activity: ExamActivity) {
        val viewModel = activity.examViewModel
        // wrap returns the stream's single LiveData, so this is the same object the activity
        // observed.
        assertFalse(LiveDataUtils.wrap(viewModel.currentTime).hasObservers())
        assertFalse(LiveDataUtils.wrap(viewModel.lockTaskState).hasObservers())
        assertFalse(viewModel.countdown.hasObservers())
        assertFalse(audio.isStreamMute(AudioManager.STREAM_MUSIC))
        assertFalse(activity.isLockTaskActive())
        assertFalse(shadowOf(app).hasReceiverForIntent(Intent(Intent.ACTION_BATTERY_CHANGED)))
        assertTrue(activity.openDialogs.none { it.isShowing })
        assertLeft(activity)
    }

    @Test
    fun menuExitWithATokenLeavesOnlyAfterTheRightToken() {
        val activity = startExam(exam(tokenExit = "LEAVE22")).get()
        lockTask(activity) { activity.binding.pinScreenButton.performClick() }
        shadowOf(activity).clickMenuItem(R.id.menu_exam_exit)
        val dialog = latestDialog()
        val exit = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
        val input = dialog.findViewById<EditText>(R.id.dialog_exit_et_token)!!
        val check = dialog.findViewById<Button>(R.id.dialog_exit_btn_check)!!
        // The exit button stays disabled until a token is accepted.
        assertFalse(exit.isEnabled)
        // The empty input is rejected first.
        check.performClick()
        assertEquals(activity.getString(R.string.exam_exit_token_wrong), ShadowToast.getTextOfLatestToast())
        assertFalse(exit.isEnabled)
        // Lower-case input matches the stored LEAVE22.
        input.setText("leave22")
        check.performClick()
        assertEquals(activity.getString(R.string.exam_exit_token_success), ShadowToast.getTextOfLatestToast())
        assertTrue(exit.isEnabled)
        // After a match, the input and check button are disabled, so the accepted token cannot be
        // edited.
        assertFalse(input.isEnabled || check.isEnabled)

        dialog.click(AlertDialog.BUTTON_POSITIVE)
        // Leaving blanks the page before the activity finishes.
        assertEquals("about:blank", shadowOf(activity.binding.webView).lastLoadedUrl)
        assertLeftCleanly(activity)
        // The clock no longer writes the subtitle.
        activity.supportActionBar!!.subtitle = "left"
        idle(2)
        // Two seconds of ticks later the subtitle is untouched.
        assertEquals("left", activity.supportActionBar!!.subtitle)
    }

    @Test
    fun menuExitWithoutATokenAsksAndEnablesYesAfterTwoSeconds() {
        val activity = startExam(exam(tokenExit = null)).get()
        shadowOf(activity).clickMenuItem(R.id.menu_exam_exit)
        val dialog = latestDialog()
        assertEquals(activity.getString(R.string.exam_exit_confirm), dialog.findViewById<TextView>(android.R.id.message)!!.text)
        // Yes starts disabled.
        assertFalse(dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled)
        // Two seconds later Yes is enabled and can be clicked.
        idle(2)
        dialog.click(AlertDialog.BUTTON_POSITIVE)
        assertEquals("about:blank", shadowOf(activity.binding.webView).lastLoadedUrl)
        assertLeftCleanly(activity)
    }

    @Test
    fun blockedAddressesGiveABlankPageWithoutHistory() {
        // The blocked address is formed from a base property and a numbered path property, here
        // the base plus answers.
        System.setProperty("examora.blocked.base", "https://blocked.example.org/")
        System.setProperty("examora.blocked.2", "answers")
        try {
            val activity = startExam(exam()).get()
            val web = activity.binding.webView
            // Called directly, as the WebView would call it when navigation starts.
            shadowOf(web).webViewClient.onPageStarted(web, "https://blocked.example.org/answers", null)
            assertEquals("about:blank", shadowOf(web).lastLoadedUrl)
            // The history is cleared too, so going back cannot reach the blocked page.
            assertTrue(shadowOf(web).wasClearHistoryCalled())
            assertEquals(activity.getString(R.string.illegal_access_message), ShadowToast.getTextOfLatestToast())
        } finally {
            System.clearProperty("examora.blocked.base")
            System.clearProperty("examora.blocked.2")
        }
    }

    @Test
    fun anIntentAddressLoadsItsBrowserFallbackWhenItFails() {
        val activity = startExam(exam()).get()
        val web = activity.binding.webView
        @Suppress("DEPRECATION")
        fun fail(url: String): String {
            shadowOf(web).webViewClient.onPageStarted(web, url, null)
            // -10 is WebViewClient.ERROR_UNSUPPORTED_SCHEME, the error an intent address gives.
            shadowOf(web).webViewClient.onReceivedError(web, -10, "unknown scheme", url)
            return shadowOf(web).lastLoadedUrl
        }
        // With scheme=market the fallback is not loaded, even though it is an https address, so
        // the page goes blank.
        assertEquals("about:blank", fail("intent://scan/#Intent;scheme=market;S.browser_fallback_url=https%3A%2F%2Fmarket.example.org%2F;end"))
        // With scheme=https the percent-encoded fallback is decoded and loaded.
        assertEquals("https://fallback.example.org/", fail("intent://scan/#Intent;scheme=https;S.browser_fallback_url=https%3A%2F%2Ffallback.example.org%2F;end"))
        // A later intent without an http fallback does not reuse the earlier one.
        assertEquals("about:blank", fail("intent://scan/#Intent;scheme=market;end"))
    }

    @Test
    fun anyOtherLoadErrorOffersReloadAfterOneSecondAndExitAfterThree() {
        val activity = startExam(exam()).get()
        val web = activity.binding.webView
        @Suppress("DEPRECATION")
        shadowOf(web).webViewClient.onReceivedError(web, -2, "host lookup", URL)
        var dialog = latestDialog()
        // Back is consumed and the dialog stays open.
        assertTrue(dialog.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)))
        assertTrue(dialog.isShowing)
        assertFalse(dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled)
        idle(1)
        assertTrue(dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled)
        // At one second reload is enabled but exit is not yet.
        assertFalse(dialog.getButton(AlertDialog.BUTTON_NEGATIVE).isEnabled)
        dialog.click(AlertDialog.BUTTON_POSITIVE)
        // Reload loads the exam URL again.
        assertEquals(URL, shadowOf(web).lastLoadedUrl)

        @Suppress("DEPRECATION")
        shadowOf(web).webViewClient.onReceivedError(web, -2, "host lookup", URL)
        dialog = latestDialog()
        // Each error opens a new dialog; after three seconds its exit button is enabled and leaves
        // the exam.
        idle(3)
        dialog.click(AlertDialog.BUTTON_NEGATIVE)
        assertLeft(activity)
    }

    @Test
    fun startedWithoutAnExamGoesBackToTheMainScreen() {
        // Only create runs, with no exam in the intent, so the activity leaves at once.
        val activity = Robolectric.buildActivity(ExamActivity::class.java).create().get()
        assertLeft(activity)
        assertEquals(activity.getString(R.string.illegal_access_message), ShadowToast.getTextOfLatestToast())
    }

    companion object {
        /**
         * The exam page every test expects unless it passes another url.
         */
        const val URL = "https://exams.example.org/mathematics"
    }
}
