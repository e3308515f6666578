package app.exam.callbacks

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Looper

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

import livedata.PolledStream

/**
 * The exam screen's clocks. lockTaskState and currentTime are read once a second while
 * LiveDataUtils.wrap's LiveData is observed; countdown ticks once a second from the last
 * lockExitEvents.emit on, that is, from when the pin was left, until the task is pinned again.
 */
class ExamViewModel(application: Application) : AndroidViewModel(application) {

    private val activityManager =
        application.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
    private val handler = Handler(Looper.getMainLooper())

    // Pinned and fully locked both count, as in ExamActivity.isLockTaskActive.
    private fun isLockTaskActive(): Boolean =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            activityManager.lockTaskModeState != ActivityManager.LOCK_TASK_MODE_NONE
        } else {
            @Suppress("DEPRECATION")
            activityManager.isInLockTaskMode
        }

    @JvmField
    val lockTaskState = PolledStream(::isLockTaskActive)

    @JvmField
    val currentTime = PolledStream { System.currentTimeMillis() }

    @JvmField
    var lockExitTime: Long = 0L

    // Each tick carries the whole seconds since the pin was left.
    @JvmField
    val countdown = MutableLiveData<Long>()

    @JvmField
    val lockExitEvents = LockExitEvents()

    inner class LockExitEvents : Runnable {
        private var time: Long = 0L

        // A new exit restarts the ticks, so two exits never tick twice a second.
        fun emit(time: Long) {
            this.time = time
            handler.removeCallbacks(this)
            handler.postDelayed(this, 1000)
        }

        override fun run() {
            // Pinned again: no more ticks until the next exit.
            if (isLockTaskActive()) {
                return
            }
            countdown.value = (System.currentTimeMillis() - time) / 1000
            handler.postDelayed(this, 1000)
        }
    }

    override fun onCleared() {
        handler.removeCallbacks(lockExitEvents)
    }
}
