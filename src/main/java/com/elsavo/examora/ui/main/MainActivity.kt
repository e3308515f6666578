/*
 * Runs the first screen. onCreate inflates the motion layout, reads the stored cheat lock-out time
 * and fires two server requests. Their answers land in latestVersion and restrictedPackages on the
 * main looper. It then wires the check button to CheckClickListener and posts MainDelayedRunnable
 * half a second later for the intro. onUpdateRequired and onRestrictedAppInstalled show dialogs
 * that back and outside touches cannot dismiss. Their buttons go to ExitDialogClickListener and
 * their key events to BackKeyListener, each with a number that tells the cases apart.
 */
package com.elsavo.examora.ui.main

import android.os.Bundle
import android.os.Handler

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.motion.widget.MotionLayout

import app.databinding.MainActivityBinding
import app.ui.listeners.BackKeyListener
import app.ui.listeners.CheckClickListener
import app.ui.listeners.ExitDialogClickListener
import app.ui.listeners.MainDelayedRunnable
import prefs.ExamPreferences

import com.elsavo.examora.R
import com.elsavo.examora.data.network.ApiService
import com.elsavo.examora.data.network.response.VersionCodeData

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MainActivity : AppCompatActivity() {

    lateinit var binding: MainActivityBinding
    private lateinit var apiService: ApiService

    // 0 until the server has answered; CheckClickListener asks again then.
    @JvmField
    var latestVersion: Int = 0
    // Empty until the server has answered.
    @JvmField
    var restrictedPackages: List<String> = emptyList()
    // An exam left by cheating locks the check button out until this time.
    @JvmField
    var cheatDelayUntil: Long = 0L

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Inflated without a parent, so the MotionLayout itself is the root handed to both the
        // binding and setContentView.
        val root = layoutInflater.inflate(R.layout.activity_main, null, false) as MotionLayout
        binding = MainActivityBinding(root, root.findViewById(R.id.main_btn_check))
        setContentView(root)
        // getLong gives 0 for a key never written, so a fresh install starts with no lock-out.
        cheatDelayUntil = ExamPreferences(this).getLong("lastCheat")
        // Must come before checkVersion and loadRestrictedPackages, which both go through
        // apiService.
        apiService = ApiService.create(this)
        checkVersion()
        loadRestrictedPackages()
        binding.checkButton.setOnClickListener(CheckClickListener(binding, this))
        Handler(mainLooper).postDelayed(MainDelayedRunnable(this, 0), 500)
    }

    // A failure leaves the value unknown; the check button reports it and asks again.
    fun checkVersion() {
        apiService.getVersionCode().enqueue(object : Callback<VersionCodeData> {
            override fun onResponse(call: Call<VersionCodeData>, response: Response<VersionCodeData>) {
                // Retrofit gives no body for an error status, so such an answer sets 0 again, the
                // same as no answer at all.
                latestVersion = response.body()?.versioncode ?: 0
            }

            override fun onFailure(call: Call<VersionCodeData>, t: Throwable) {}
        })
    }

    fun loadRestrictedPackages() {
        apiService.getRestrictedPackages().enqueue(object : Callback<List<String>> {
            override fun onResponse(call: Call<List<String>>, response: Response<List<String>>) {
                // A bodiless answer keeps the list empty, which is the state the field had before
                // any answer.
                restrictedPackages = response.body() ?: emptyList()
            }

            override fun onFailure(call: Call<List<String>>, t: Throwable) {}
        })
    }

    fun onUpdateRequired() {
        // The builder's create is used rather than show, so the buttons, cancel rules and key
        // listener can be set on the dialog itself before it is shown.
        AlertDialog.Builder(this).create().apply {
            setCancelable(false)
            setCanceledOnTouchOutside(false)
            setMessage(getString(R.string.update_required_message))
            setButton(
                AlertDialog.BUTTON_POSITIVE,
                getString(R.string.update),
                ExitDialogClickListener(this@MainActivity, 0)
            )
            setButton(
                AlertDialog.BUTTON_NEGATIVE,
                getString(R.string.exit),
                ExitDialogClickListener(this@MainActivity, 1)
            )
            setOnKeyListener(BackKeyListener(this@MainActivity, 0))
            show()
        }
    }

    fun onRestrictedAppInstalled() {
        AlertDialog.Builder(this).create().apply {
            setCancelable(false)
            setCanceledOnTouchOutside(false)
            setMessage(getString(R.string.restricted_app_message))
            setButton(
                AlertDialog.BUTTON_POSITIVE,
                getString(R.string.exit),
                ExitDialogClickListener(this@MainActivity, 1)
            )
            setOnKeyListener(BackKeyListener(this@MainActivity, 1))
            show()
        }
    }
}
