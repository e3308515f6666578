/*
 * Client-side proxy that sends calls over a Binder to a remote object, bound to the
 * IDynamiteLoader interface name given to the superclass. Each method fills a Parcel from B() with
 * its arguments in a fixed order and hands it to A with its own number. It then reads one strong
 * binder from the reply, wraps it as a j2.a_2 and recycles the reply. The methods share no state
 * beyond what the constructor passes to the superclass.
 */
package app.dynamite;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class DynamiteLoaderProxy extends l2.a_2 {
    public DynamiteLoaderProxy(final IBinder binder) {
        super(binder, "com.google.android.gms.dynamite.IDynamiteLoader", 1);
    }

    /**
     * The remote side reads the wrapper, then the string, then the int, in the order they are
     * written here, so swapping two writes would shift every field it reads.
     */
    public final j2.a_2 createModule(final j2.b_2 wrapper, final String s, final int i) throws RemoteException {
        final Parcel data = B();
        m2.b_2.c(data, wrapper);
        data.writeString(s);
        data.writeInt(i);
        final Parcel reply = A(data, 4);
        // The binder must be read before recycle, because a recycled Parcel may not be read again.
        j2.a_2 result = j2.a_2.a_3.B(reply.readStrongBinder());
        reply.recycle();
        return result;
    }

    public final j2.a_2 createModuleContext(final j2.b_2 wrapper, final String s, final int i) throws RemoteException {
        final Parcel data = B();
        m2.b_2.c(data, wrapper);
        data.writeString(s);
        data.writeInt(i);
        final Parcel reply = A(data, 2);
        j2.a_2 result = j2.a_2.a_3.B(reply.readStrongBinder());
        reply.recycle();
        return result;
    }

    public final j2.a_2 createModuleContextWithLoader(final j2.b_2 wrapper, final String s, final int i, final j2.b_2 loaderWrapper) throws RemoteException {
        final Parcel data = B();
        m2.b_2.c(data, wrapper);
        data.writeString(s);
        data.writeInt(i);
        m2.b_2.c(data, loaderWrapper);
        final Parcel reply = A(data, 8);
        j2.a_2 result = j2.a_2.a_3.B(reply.readStrongBinder());
        reply.recycle();
        return result;
    }

    public final j2.a_2 createModuleWithVersion(final j2.b_2 wrapper, final String s, final boolean b, final long n) throws RemoteException {
        final Parcel data = B();
        m2.b_2.c(data, wrapper);
        data.writeString(s);
        // Unlike the other methods, the flag travels as an int 1 or 0 and is followed by a long,
        // so true and 5 become writeInt(1) then writeLong(5).
        data.writeInt(b ? 1 : 0);
        data.writeLong(n);
        final Parcel reply = A(data, 7);
        j2.a_2 result = j2.a_2.a_3.B(reply.readStrongBinder());
        reply.recycle();
        return result;
    }
}
