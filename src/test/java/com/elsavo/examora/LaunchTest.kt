/*
 * Starts the app's launcher activity with a local HTTP server on the port of server_url and waits
 * for both server answers to reach the main looper. It then checks the intro's end state and
 * prints the first screen's view tree. The server is stopped in finally, so a failed assertion
 * does not leave its port bound.
 */
package com.elsavo.examora

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.elsavo.examora.ui.main.MainActivity

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

import java.time.Duration

/**
 * The README's start: the app's launcher activity, started as Android starts it, against the
 * exam server replacement; it prints what the first screen holds.
 */
@RunWith(RobolectricTestRunner::class)
class LaunchTest {
    @Test
    fun launcherActivityStartsAndShowsTheCheckButton() {
        val context = RuntimeEnvironment.getApplication()
        val server = startExamServer()
        try {
            val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
            @Suppress("UNCHECKED_CAST")
            val launcher = Class.forName(intent.component!!.className) as Class<AppCompatActivity>
            // setup runs create, start and resume, so onCreate has already queued both requests
            // and the delayed intro runnable.
            val activity = Robolectric.buildActivity(launcher, intent).setup().get() as MainActivity
            // Both conditions are needed because the two answers arrive separately and in either
            // order.
            idleUntil { activity.latestVersion != 0 && activity.restrictedPackages.isNotEmpty() }
            // The intro starts 500 ms after the start and jumps to its end.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
            assertEquals(R.id.end, activity.binding.root.currentState)
            assertTrue(activity.binding.checkButton.isEnabled)

            println("Started ${launcher.name}, its first screen holds:")
            printViews(activity.findViewById<View>(android.R.id.content)!!, "  ")
            println("Exam server: latest version ${activity.latestVersion}, restricted packages ${activity.restrictedPackages}")
            // Checked after printing, so the printout appears even when the version differs.
            assertEquals(22, activity.latestVersion)
        } finally {
            server.stop(0)
        }
    }

    private fun printViews(view: View, indent: String) {
        // Only text views print their text and enabled state; every other view prints just its
        // class name.
        val text = if (view is TextView) " \"${view.text}\"" + if (view.isEnabled) " enabled" else " disabled" else ""
        println("$indent${view.javaClass.simpleName}$text")
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) printViews(view.getChildAt(i), "$indent  ")
        }
    }
}
