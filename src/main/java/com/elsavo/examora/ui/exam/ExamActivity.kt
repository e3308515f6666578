package com.elsavo.examora.ui.exam

import android.annotation.SuppressLint
import android.app.ActivityManager
import android.app.KeyguardManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.media.AudioManager
import android.os.BatteryManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.PowerManager
import android.text.InputFilter
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider

import databinding.ExamActivityBinding
import app.exam.callbacks.CloseDialogListener
import app.exam.callbacks.ConsumeKeyListener
import app.exam.callbacks.ConsumeLongClickListener
import app.exam.callbacks.ConsumeTouchListener
import app.exam.callbacks.DismissDialogListener
import app.exam.callbacks.EnableButtonRunnable
import app.exam.callbacks.ExamClickListener
import app.exam.callbacks.ExamDialogClickListener
import app.exam.callbacks.ExamFinishDialogListener
import app.exam.callbacks.ExamStateObserver
import app.exam.callbacks.ExamTimerObserver
import app.exam.callbacks.ExamViewModel
import app.exam.callbacks.FullscreenVisibilityListener
import app.exam.callbacks.ReloadUrlDialogListener
import app.exam.callbacks.TokenSubmitClickListener
import livedata.LiveDataUtils
import prefs.ExamPreferences

import com.elsavo.examora.R
import com.elsavo.examora.data.network.response.Exam
import com.elsavo.examora.databinding.DialogBackupTokenBinding
import com.elsavo.examora.ui.main.MainActivity
import com.elsavo.examora.util.CppUtil

class ExamActivity : AppCompatActivity() {

    companion object {
        /**
         * Immersive-sticky set that onWindowFocusChanged puts back on the decor view. The
         * HIDE_NAVIGATION and FULLSCREEN flags hide the navigation and status bars. The LAYOUT_
         * flags lay content out as if those bars were already hidden, so it does not shift when
         * they appear. IMMERSIVE_STICKY lets a swipe show the bars only for a moment.
         */
        const val DEFAULT_FLAGS = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or
            View.SYSTEM_UI_FLAG_FULLSCREEN or
            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        const val WEB_CLIENT_CODE = 0
    }

    lateinit var examViewModel: ExamViewModel
    /**
     * Set in onCreate only when the intent carries an Exam. Without one, onCreate finishes the
     * activity and returns before anything reads this field.
     */
    lateinit var examData: Exam
    lateinit var binding: ExamActivityBinding
    lateinit var keyguardManager: KeyguardManager
    lateinit var powerManager: PowerManager

    @JvmField
    var examEnded: Boolean = false
    @JvmField
    var fiveMinuteNoticeDue: Boolean = true
    @JvmField
    var thirtyMinuteNoticeDue: Boolean = true
    @JvmField
    var isFirstRun: Boolean = true
    @JvmField
    var timeUpNoticeDue: Boolean = true
    @JvmField
    var pinLeft: Boolean = false
    var intentUrlLoading: Boolean = false
    @JvmField
    var exitAllowed: Boolean = false
    /**
     * Set by onPause when the screen is still on, and cleared by every onResume.
     */
    var interactiveOnPause: Boolean = false
    /**
     * True only between the muting in onCreate and the unmuting in leaveExam. While it is true,
     * dispatchKeyEvent swallows volume key presses.
     */
    var audioMuted: Boolean = false

    @JvmField
    var countdownSecondsLeft: Int = 5
    /**
     * Gates the back-navigation dialog and is shown in its message. At 0, the menu item only shows
     * a limit toast.
     */
    @JvmField
    var backRemaining: Int = 3
    @JvmField
    var repinsLeft: Int = 3

    @JvmField
    var hoursLeft: Long = 0L
    @JvmField
    var secondsLeft: Long = 0L
    @JvmField
    var minutesLeft: Long = 0L

    lateinit var fallbackUrl: String
    /**
     * Kept in fields so that leaveExam can remove the same instances that onCreate registered with
     * observeForever.
     */
    lateinit var lockTaskObserver: ExamStateObserver
    lateinit var currentTimeObserver: ExamTimerObserver
    lateinit var lockTaskCountdownObserver: ExamStateObserver
    /**
     * Each of these four strings is compared for exact equality with every page URL in
     * onPageStarted, and a match blanks the WebView.
     */
    val illegalUrl1: String = CppUtil.a() + CppUtil.b(1)
    val illegalUrl2: String = CppUtil.a() + CppUtil.b(2)
    val illegalUrl3: String = CppUtil.a() + CppUtil.b(3)
    val illegalUrl4: String = CppUtil.a() + CppUtil.b(4)

    /**
     * Dialogs the activity shows are added here so that leaveExam can dismiss any still on screen
     * before finishing.
     */
    @JvmField
    val openDialogs = ArrayList<AlertDialog>()
    /**
     * onResume uses this to store the lastCheat timestamp.
     */
    @JvmField
    val preferences: ExamPreferences = ExamPreferences(this)

    /**
     * While audioMuted is set, a volume key press (ACTION_DOWN) is consumed by returning true, so
     * the muted streams cannot be turned up. The matching ACTION_UP and every other key go through
     * normal dispatch.
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        val action: Int = event.action
        val keyCode: Int = event.keyCode
        return when (keyCode) {
            KeyEvent.KEYCODE_VOLUME_UP -> if (action == KeyEvent.ACTION_DOWN && audioMuted) true else super.dispatchKeyEvent(event)
            KeyEvent.KEYCODE_VOLUME_DOWN -> if (action == KeyEvent.ACTION_DOWN && audioMuted) true else super.dispatchKeyEvent(event)
            else -> super.dispatchKeyEvent(event)
        }
    }

    /**
     * Super is not called, so the system back button never finishes the activity and only shows a
     * hint toast. Page history is reached through the back menu item instead.
     */
    override fun onBackPressed() {
        Toast.makeText(this, getString(R.string.exam_back_btn_info), Toast.LENGTH_SHORT).show()
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Hide notification bar.
        val window: Window = window
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        // Show over the lock screen and dismiss the keyguard.
        val flags: Int = WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD or
            WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
        window.addFlags(flags)
        // Keep the device awake.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        // Activity should ignore any attempts to take a screenshot.
        window.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
        // Listen for system UI visibility changes.
        window.decorView.setOnSystemUiVisibilityChangeListener(FullscreenVisibilityListener(window))
        // Bind layout views and initialise variables.
        val view: View = layoutInflater.inflate(R.layout.activity_exam, null, false)
        // requireChildView throws if any of these IDs is missing from the layout, so a layout
        // change fails here at startup rather than at first use.
        val pinScreenButton: Button = requireChildView(view, R.id.exam_btn_pin_screen)
        val dialogLayout: ConstraintLayout = requireChildView(view, R.id.exam_cl_dialog)
        val dialogIcon: ImageView = requireChildView(view, R.id.exam_iv_dialog_icon)
        val dialogMessage: TextView = requireChildView(view, R.id.exam_tv_dialog_message)
        val dialogTitle: TextView = requireChildView(view, R.id.exam_tv_dialog_title)
        val timeText: TextView = requireChildView(view, R.id.exam_tv_time)
        val webView: WebView = requireChildView(view, R.id.exam_webview)
        val toolbar: Toolbar = requireChildView(view, R.id.toolbar)
        val root = view as ConstraintLayout
        // The binding is built by hand from the looked-up views. It is assigned before anything
        // that reads it: the battery receiver, the WebView client, the observers and the menu.
        binding = ExamActivityBinding(
            root,
            pinScreenButton,
            dialogLayout,
            dialogIcon,
            dialogMessage,
            dialogTitle,
            timeText,
            webView,
            toolbar
        )
        setContentView(root)
        // Taking the ViewModel from the activity's own store gives back the same ExamViewModel
        // instance across configuration changes.
        val provider: ViewModelProvider = ViewModelProvider(
            viewModelStore,
            defaultViewModelProviderFactory,
            defaultViewModelCreationExtras
        )
        examViewModel = provider.get(ExamViewModel::class.java)
        keyguardManager = getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
        powerManager = getSystemService(Context.POWER_SERVICE) as PowerManager
        // The Exam must arrive as a parcelable extra under INTENT_TOKEN_TO_EXAM. Without it, the
        // activity starts MainActivity, finishes and returns, so the receiver, WebView and
        // observers are never set up.
        intent.getParcelableExtra<Exam?>("INTENT_TOKEN_TO_EXAM")?.let {
            examData = it
        } ?: run {
            val mainIntent = Intent(this, MainActivity::class.java)
            startActivity(mainIntent)
            finish()
            Toast.makeText(applicationContext, getString(R.string.illegal_access_message), Toast.LENGTH_SHORT).show()
            return
        }
        // A null isAudioEnabled is treated the same as false, so the device is muted.
        if (examData.isAudioEnabled != true) {
            // On API 23 and up, each stream is muted with ADJUST_MUTE and no UI flags. A
            // SecurityException from one call skips the calls after it, yet audioMuted is still
            // set to true below.
            val audioManager = baseContext
                .getSystemService(Context.AUDIO_SERVICE) as AudioManager
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                try {
                    audioManager.adjustStreamVolume(AudioManager.STREAM_NOTIFICATION, AudioManager.ADJUST_MUTE, 0)
                    audioManager.adjustStreamVolume(AudioManager.STREAM_ALARM, AudioManager.ADJUST_MUTE, 0)
                    audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_MUTE, 0)
                    audioManager.adjustStreamVolume(AudioManager.STREAM_SYSTEM, AudioManager.ADJUST_MUTE, 0)
                } catch (ex: SecurityException) {
                    // Failed to change audio.
                }
            } else {
                // Before API 23, setStreamMute is the per-stream mute that is available.
                @Suppress("DEPRECATION")
                audioManager.setStreamMute(AudioManager.STREAM_NOTIFICATION, true)
                @Suppress("DEPRECATION")
                audioManager.setStreamMute(AudioManager.STREAM_ALARM, true)
                @Suppress("DEPRECATION")
                audioManager.setStreamMute(AudioManager.STREAM_MUSIC, true)
                @Suppress("DEPRECATION")
                audioManager.setStreamMute(AudioManager.STREAM_SYSTEM, true)
            }
            audioMuted = true
        }
        // Setup toolbar & assorted views.
        binding.toolbar.also {
            setSupportActionBar(it)
            // White title and subtitle. The subtitle later holds the battery text written by
            // batteryReceiver.
            it.setTitleTextColor(it.resources.getColor(R.color.white))
            it.setSubtitleTextColor(it.resources.getColor(R.color.white))
        }
        // Register battery receiver and get initial charge value.
        val filter = IntentFilter(Intent.ACTION_BATTERY_CHANGED)
        // ACTION_BATTERY_CHANGED is a sticky broadcast, so registering delivers the last value to
        // batteryReceiver at once. leaveExam unregisters it.
        registerReceiver(batteryReceiver, filter)
        // Set timer visibility
        if ((examData.examTimeStart != null && examData.examTimeStart != -1L)
            && (examData.examTimeEnd != null && examData.examTimeEnd != -1L)) {
            binding.timeText.visibility = View.VISIBLE
        }
        // Initialise WebSettings and load permitted exam URL.
        with (binding.webView) {

            // Long clicks are disabled here and consumed below, so no selection or context menu
            // appears. Pinch zoom works while the on-screen zoom buttons stay hidden.
            isLongClickable = false
            isHapticFeedbackEnabled = false
            with (settings) {
                loadsImagesAutomatically = true
                builtInZoomControls = true
                displayZoomControls = false
                javaScriptEnabled = true
                databaseEnabled = true
                domStorageEnabled = true
            }
            // Removes context menu on LongClick.
            setOnLongClickListener(ConsumeLongClickListener())

            webViewClient = object : WebViewClient() {

                override fun onPageStarted(
                    view: WebView,
                    url: String,
                    favicon: Bitmap?
                ) {
                    // Enforce URLs access permissions.
                    when (url) {
                        // Matching is exact equality with the whole URL, query string included. On
                        // a match, the page is replaced with about:blank and history is cleared,
                        // so back cannot return to it.
                        illegalUrl1, illegalUrl2, illegalUrl3, illegalUrl4 -> {
                            binding.webView.loadUrl("about:blank")
                            binding.webView.clearHistory()
                            Toast.makeText(
                                applicationContext,
                                getString(R.string.illegal_access_message),
                                Toast.LENGTH_LONG
                            ).show()
                        }
                    }
                    // Find and store intent fallback URL, consume intent.
                    if (url.startsWith("intent://")) {
                        // The flag and the blank default are set before parsing. So even an
                        // unparsable intent URI leaves about:blank as the fallback that
                        // onReceivedError will load.
                        intentUrlLoading = true
                        fallbackUrl = "about:blank"
                        try {
                            // URI_INTENT_SCHEME reads the #Intent;...;end fragment. For example,
                            // scheme=https with S.browser_fallback_url=X gives scheme https and
                            // fallbackUrl X, while scheme=market keeps the blank page.
                            val intent = Intent.parseUri(
                                url,
                                Intent.URI_INTENT_SCHEME
                            )
                            // Only an http or https intent gives a fallback. Any other keeps the
                            // blank page set above.
                            if (intent.scheme == "https" || intent.scheme == "http") {
                                fallbackUrl = intent.getStringExtra("browser_fallback_url")
                                    ?: "about:blank"
                            }
                        } catch (e: Exception) {
                            // Invalid intent URI.
                        }
                    } else {
                        // Any other page start clears the flag, including the about:blank loads
                        // this client makes itself.
                        intentUrlLoading = false
                    }
                }

                override fun onReceivedError(
                    view: WebView,
                    errorCode: Int,
                    description: String,
                    failingUrl: String
                ) {
                    view.stopLoading()
                    if (view.canGoBack()) {
                        view.goBack()
                    }
                    if (intentUrlLoading) {
                        view.loadUrl(fallbackUrl)
                    } else {
                        view.loadUrl("about:blank")
                        // Back and outside touches cannot cancel this dialog, and once it is shown
                        // its key events go to ConsumeKeyListener.
                        AlertDialog.Builder(this@ExamActivity).create().apply {
                            setCancelable(false)
                            setCanceledOnTouchOutside(false)
                            setTitle(getString(R.string.failure))
                            setMessage(getString(R.string.web_load_fail_message))
                            setButton(
                                AlertDialog.BUTTON_POSITIVE,
                                getString(R.string.reload),
                                ReloadUrlDialogListener(view, failingUrl)
                            )
                            setButton(
                                AlertDialog.BUTTON_NEGATIVE,
                                getString(R.string.exit),
                                ExamFinishDialogListener(this@ExamActivity, 1)
                            )
                            // The dialog joins openDialogs even when the activity is finishing and
                            // the dialog is never shown. In that case leaveExam skips it, because
                            // isShowing is false.
                            openDialogs.add(this@apply)
                            if (!this@ExamActivity.isFinishing) {
                                show()
                                this@apply.setOnKeyListener(ConsumeKeyListener())
                                this@apply
                                    .getButton(AlertDialog.BUTTON_NEGATIVE)
                                    .apply { setEnabled(false) }
                                    .also {
                                        // The negative button starts disabled and
                                        // EnableButtonRunnable runs 3000 ms after the dialog is
                                        // shown.
                                        Handler(mainLooper)
                                            .postDelayed(
                                                EnableButtonRunnable(it, 5),
                                                3000
                                            )
                                    }
                                // Both buttons start disabled. EnableButtonRunnable is posted for
                                // Reload after 1000 ms and for Exit after 3000 ms, so neither can
                                // be tapped straight away.
                                this@apply
                                    .getButton(AlertDialog.BUTTON_POSITIVE)
                                    .apply {
                                        setEnabled(false)
                                    }
                                    .also {
                                        Handler(mainLooper)
                                            .postDelayed(
                                                EnableButtonRunnable(it, 1),
                                                1000
                                            )
                                    }
                            }
                        }
                    }
                    super.onReceivedError(view, errorCode, description, failingUrl)
                }
            }
            // about:blank is loaded when the exam has no URL, and that load also passes through
            // the client above.
            loadUrl(examData.examUrl ?: "about:blank")
        }
        // Make background view unclickable.
        binding.dialogLayout.setOnTouchListener(ConsumeTouchListener())
        // The pin button listener and the three observers all receive this activity, each with an
        // integer code.
        binding.pinScreenButton.setOnClickListener(ExamClickListener(0, this))
        lockTaskObserver = ExamStateObserver(this, binding, 0)
        currentTimeObserver = ExamTimerObserver(this, binding)
        lockTaskCountdownObserver = ExamStateObserver(this, binding, 1)
        // observeForever is not tied to the activity lifecycle, so these observers keep getting
        // updates until leaveExam removes them.
        LiveDataUtils.wrap(examViewModel.lockTaskState).observeForever(lockTaskObserver)
        LiveDataUtils.wrap(examViewModel.currentTime).observeForever(currentTimeObserver)
        examViewModel.countdown.observeForever(lockTaskCountdownObserver)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu, this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.menu_exam, menu)
        // Returning true makes the inflated menu visible.
        return true
    }

    /**
     * Each item opens a non-cancelable dialog whose confirm button passes an integer code to
     * ExamDialogClickListener or ExamFinishDialogListener. The method always ends by returning the
     * super result.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handle item selection.
        when (item.itemId) {
            // With backRemaining at 3, the message is formatted with 3. Once it reaches 0, only
            // the limit toast appears.
            R.id.menu_exam_back -> if (backRemaining > 0) {
                AlertDialog.Builder(this).create().apply {
                    setCancelable(false)
                    setCanceledOnTouchOutside(false)
                    setMessage(
                        String.format(
                            getString(R.string.webview_back_confirm),
                            backRemaining
                        )
                    )
                    setButton(
                        AlertDialog.BUTTON_POSITIVE,
                        getString(R.string.webview_back_yes),
                        ExamDialogClickListener(this@ExamActivity, 0)
                    )
                    setButton(
                        AlertDialog.BUTTON_NEGATIVE,
                        getString(R.string.abort),
                        DismissDialogListener(0)
                    )
                    if (!this@ExamActivity.isFinishing) {
                        openDialogs.add(this@apply)
                        show()
                    }
                }
            } else {
                Toast.makeText(
                    this,
                    getString(R.string.webview_back_limit),
                    Toast.LENGTH_SHORT
                ).show()
            }
            // The token dialog appears only when the exam defines a non-empty exit token and exit
            // is not yet allowed. Otherwise a plain yes/no confirmation is shown.
            R.id.menu_exam_exit -> if (!examData.tokenExit.isNullOrEmpty() && !exitAllowed) {
                val dialogView: View = layoutInflater.inflate(R.layout.dialog_exit_token, null, false)
                val checkButton: Button = requireChildView(dialogView, R.id.dialog_exit_btn_check)
                val tokenText: EditText = requireChildView(dialogView, R.id.dialog_exit_et_token)
                DialogBackupTokenBinding(dialogView as ConstraintLayout, checkButton, tokenText, 1).apply {
                    dialogBackupEtToken.setText("")
                    // Typed text is forced to upper case and capped at 30 characters. This binding
                    // is later handed to the check button's listener.
                    dialogBackupEtToken.filters = arrayOf<InputFilter>(
                        InputFilter.AllCaps(),
                        InputFilter.LengthFilter(30)
                    )
                    AlertDialog.Builder(this@ExamActivity).create().apply {
                        setView(dialogView)
                    }.also {
                        it.setCancelable(false)
                        it.setCanceledOnTouchOutside(false)
                        it.setMessage(getString(R.string.exam_exit_token_info))
                        it.setButton(
                            AlertDialog.BUTTON_POSITIVE,
                            getString(R.string.exit),
                            ExamFinishDialogListener(this@ExamActivity, 0)
                        )
                        it.setButton(
                            AlertDialog.BUTTON_NEGATIVE,
                            getString(R.string.abort),
                            CloseDialogListener(0)
                        )
                        if (!this@ExamActivity.isFinishing) {
                            openDialogs.add(it)
                            it.show()
                            // The Exit button takes its enabled state from exitAllowed, which is
                            // false in this branch, so it starts disabled.
                            // TokenSubmitClickListener receives this binding, the activity and the
                            // Exit button.
                            it
                                .getButton(AlertDialog.BUTTON_POSITIVE)
                                .apply { isEnabled = exitAllowed }
                                .also { confirmButton ->
                                    checkButton
                                        .setOnClickListener(
                                            TokenSubmitClickListener(
                                                this@apply,
                                                this@ExamActivity,
                                                confirmButton
                                            )
                                        )
                                }
                        }
                    }
                }
            } else {
                AlertDialog.Builder(this).create().apply {
                    setCancelable(false)
                    setCanceledOnTouchOutside(false)
                    setMessage(getString(R.string.exam_exit_confirm))
                    setButton(
                        AlertDialog.BUTTON_POSITIVE,
                        getString(R.string.yes),
                        ExamDialogClickListener(this@ExamActivity, 2)
                    )
                    setButton(
                        AlertDialog.BUTTON_NEGATIVE,
                        getString(R.string.no),
                        DismissDialogListener(2)
                    )
                    if (!this@ExamActivity.isFinishing) {
                        openDialogs.add(this@apply)
                        show()
                        // Yes starts disabled, and EnableButtonRunnable for it is posted after
                        // 2000 ms.
                        getButton(AlertDialog.BUTTON_POSITIVE)
                            .apply { setEnabled(false) }
                            .also {
                                Handler(mainLooper).postDelayed(
                                    EnableButtonRunnable(it, 0),
                                    2000
                                )
                            }
                    }
                }
            }
            // Reload confirmation. It is added to openDialogs and shown only while the activity is
            // not finishing.
            R.id.menu_exam_refresh -> AlertDialog.Builder(this).create().apply {
                setCancelable(false)
                setCanceledOnTouchOutside(false)
                setMessage(getString(R.string.webview_reload_confirm))
                setButton(
                    AlertDialog.BUTTON_POSITIVE,
                    getString(R.string.webview_reload_yes),
                    ExamDialogClickListener(this@ExamActivity, 1)
                )
                setButton(
                    AlertDialog.BUTTON_NEGATIVE,
                    getString(R.string.abort),
                    DismissDialogListener(1)
                )
                if (!this@ExamActivity.isFinishing) {
                    openDialogs.add(this@apply)
                    show()
                }
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onPause() {
        // Records whether the screen was on when the activity lost the foreground. A pause while
        // the device is not interactive leaves the flag unchanged.
        if (powerManager.isInteractive) {
            interactiveOnPause = true
        }
        super.onPause()
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        // This runs before the menu is shown, so the back item is enabled only when the WebView
        // has history to return to.
        menu.findItem(R.id.menu_exam_back).isEnabled = binding.webView.canGoBack()
        return super.onPrepareOptionsMenu(menu)
    }

    override fun onResume() {
        super.onResume()
        // Once the pin was left, leaving the app with the screen on, or returning while the
        // keyguard is locked, ends the exam. Any other resume clears the flag, so a pause before
        // the pin was left is not held against a later resume.
        if ((interactiveOnPause && pinLeft)
            || (keyguardManager.isKeyguardLocked && pinLeft)) {
            interactiveOnPause = false
            examEnded = true
            // 10 * 60 * 1000 = 600000 ms. For example, a resume at 1,000,000 ms stores 1,600,000
            // under lastCheat.
            val lockTimer: Long = System
                .currentTimeMillis() + 10 * 60 * 1000
            preferences.putLong("lastCheat", lockTimer)
            Toast.makeText(
                applicationContext,
                getString(R.string.cheat_warning),
                Toast.LENGTH_SHORT
            ).show()
            leaveExam()
        } else {
            interactiveOnPause = false
        }
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // The immersive flags are put back every time the window gains focus, so bars revealed
        // while focus was elsewhere are hidden again.
        if (hasFocus) {
            window.decorView.systemUiVisibility = DEFAULT_FLAGS
        }
    }

    /**
     * Teardown runs in this order: observers first, so no update reaches the finishing activity,
     * then audio, lock task, receiver and dialogs, and finally a return to MainActivity. The
     * audioMuted check, the lock-task check and the receiver catch let a repeated call skip those
     * steps.
     */
    fun leaveExam() {
        LiveDataUtils.wrap(examViewModel.currentTime)
            .removeObserver(currentTimeObserver)
        LiveDataUtils.wrap(examViewModel.lockTaskState)
            .removeObserver(lockTaskObserver)
        examViewModel.countdown.removeObserver(lockTaskCountdownObserver)
        // Unmutes only what onCreate muted. On API 23 and up, a SecurityException stops the
        // remaining unmute calls, and audioMuted is cleared either way.
        if (audioMuted) {
            val audioManager = application.getSystemService(Context.AUDIO_SERVICE)
                    as AudioManager
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                try {
                    audioManager.adjustStreamVolume(AudioManager.STREAM_NOTIFICATION, AudioManager.ADJUST_UNMUTE, 0)
                    audioManager.adjustStreamVolume(AudioManager.STREAM_ALARM, AudioManager.ADJUST_UNMUTE, 0)
                    audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_UNMUTE, 0)
                    audioManager.adjustStreamVolume(AudioManager.STREAM_SYSTEM, AudioManager.ADJUST_UNMUTE, 0)
                } catch (ex: SecurityException) {
                    // Failed to change audio.
                }
            } else {
                @Suppress("DEPRECATION")
                audioManager.setStreamMute(AudioManager.STREAM_NOTIFICATION, false)
                @Suppress("DEPRECATION")
                audioManager.setStreamMute(AudioManager.STREAM_ALARM, false)
                @Suppress("DEPRECATION")
                audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false)
                @Suppress("DEPRECATION")
                audioManager.setStreamMute(AudioManager.STREAM_SYSTEM, false)
            }
            audioMuted = false
        }
        if (isLockTaskActive()) {
            stopLockTask()
        }
        try {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered, as happens on a second call.
            unregisterReceiver(batteryReceiver)
        } catch (e: IllegalArgumentException) {
            // Already unregistered.
        }
        for (x in openDialogs) {
            if (x.isShowing) {
                x.dismiss()
            }
        }
        val mainIntent = Intent(this, MainActivity::class.java)
        startActivity(mainIntent)
        finish()
    }

    /**
     * On API 23 and up, both pinned and locked modes count as active, because only
     * LOCK_TASK_MODE_NONE gives false. Older versions use the deprecated boolean.
     */
    fun isLockTaskActive(): Boolean {
        val manager = getSystemService(Context.ACTIVITY_SERVICE)
                as ActivityManager
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            manager.lockTaskModeState != ActivityManager.LOCK_TASK_MODE_NONE
        } else {
            @Suppress("DEPRECATION")
            manager.isInLockTaskMode
        }
    }

    // Looks up a child view of an inflated layout, failing if it is missing.
    private fun <T : View> requireChildView(root: View, id: Int): T {
        // The cast to T is unchecked, so a view of the wrong type throws ClassCastException where
        // the caller assigns it. A missing ID throws NullPointerException that names the resource.
        val found: View? = root.findViewById(id)
        @Suppress("UNCHECKED_CAST")
        return found as T?
            ?: throw NullPointerException(
                "Missing required view with ID: " + root.resources.getResourceName(id)
            )
    }

    /**
     * EXTRA_LEVEL is used as the percentage, with 0 when the extra is absent, and formatted into
     * the battery_level string as the toolbar subtitle. The receiver runs on the main thread, so
     * it can update the toolbar directly.
     */
    val batteryReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val percentCharge: Int = intent
                .getIntExtra(BatteryManager.EXTRA_LEVEL, 0)
            binding.toolbar.subtitle = String
                .format(getString(R.string.battery_level), percentCharge)
        }
    }
}
