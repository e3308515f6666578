/*
 * Checks that AdvertisingIdProxy, used through AdvertisingIdInterface, reads the id and the
 * tracking limit over a local Binder. The Binder answers transaction 1 with a fixed id and
 * transaction 2 with the limit it was built with. Building it with 2 and with 0 covers both
 * results.
 */
package app.adid

import android.os.Binder
import android.os.Parcel

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AdvertisingIdProxyTest {
    // Stands in for the ad-identifier service, which is not rebuilt: it checks the request's
    // interface token, answers the id for code 1 and the tracking limit for code 2.
    private class AdvertisingIdService(private val limited: Int) : Binder() {
        override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
            data.enforceInterface("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService")
            reply!!.writeNoException()
            when (code) {
                1 -> reply.writeString("38400000-8cf0-11bd-b23e-10b96e40000d")
                // The limit is written only when the request's int is 1, so the proxy must send 1
                // there to get a non-zero answer.
                2 -> reply.writeInt(if (data.readInt() == 1) limited else 0)
                else -> return false
            }
            return true
        }
    }

    @Test
    fun readsTheIdAndTheTrackingLimitFromTheService() {
        val proxy: AdvertisingIdInterface = AdvertisingIdProxy(AdvertisingIdService(limited = 2))
        assertEquals("38400000-8cf0-11bd-b23e-10b96e40000d", proxy.id)
        assertTrue(proxy.isLimitAdTrackingEnabled)
        assertFalse(AdvertisingIdProxy(AdvertisingIdService(limited = 0)).isLimitAdTrackingEnabled)
    }
}
