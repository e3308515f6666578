/*
 * Client-side proxy that reads an advertising ID string and a limit-ad-tracking flag from a remote
 * binder. Each request is built by the base class's token-prefixed parcel, and the single value is
 * then read from the reply.
 */
package app.adid;

import android.os.IBinder;
import android.os.Parcel;

public final class AdvertisingIdProxy extends AdvertisingIdProxyBase implements AdvertisingIdInterface {

    public AdvertisingIdProxy(IBinder remote) {
        super(remote);
    }

    @Override
    public final String getId() {
        final Parcel result = transact(newRequestParcel(), 1);
        final String id = result.readString();
        // transact hands the reply to this method, so it is recycled here once the value has been
        // read.
        result.recycle();

        return id;
    }

    @Override
    public final boolean isLimitAdTrackingEnabled() {
        final Parcel p = newRequestParcel();
        p.writeInt(1);
        final Parcel result = transact(p, 2);
        // Any nonzero int in the reply counts as enabled.
        final boolean enabled = (0 != result.readInt());
        result.recycle();

        return enabled;
    }
}
