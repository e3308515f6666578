/*
 * Checks that ExamTimerObserver.execute returns what the store's source loads for the observer's
 * own key, matched by identity.
 */
package app.exam.callbacks

import keys.StoreKey
import store.Store

import org.junit.Assert.assertEquals
import org.junit.Test

class ExamTimerObserverTest {
    @Test
    fun executeLoadsItsKeyThroughTheStoresSource() {
        val key = StoreKey()
        val store = Store { if (it === key) "stored" else "other" }
        assertEquals("stored", ExamTimerObserver(store, key).execute())
    }
}
