package livedata

import android.os.Handler
import android.os.Looper

import androidx.lifecycle.LiveData

/**
 * A value read once a second while its LiveData is observed. Only a value that differs from the
 * last one is delivered, so observers see changes, not polls.
 */
class PolledStream<T>(private val read: () -> T) {

    internal val liveData: LiveData<T> = object : LiveData<T>(), Runnable {
        private val handler = Handler(Looper.getMainLooper())

        override fun onActive() = run()

        override fun onInactive() = handler.removeCallbacks(this)

        override fun run() {
            val next = read()
            if (next != value) {
                value = next
            }
            handler.postDelayed(this, 1000)
        }
    }
}

object LiveDataUtils {
    /**
     * The same stream always gives the same LiveData, so an observer added through one call is
     * removed through another.
     */
    @JvmStatic
    fun <T> wrap(stream: PolledStream<T>): LiveData<T> = stream.liveData
}
