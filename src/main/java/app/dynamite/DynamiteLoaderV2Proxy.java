/*
 * Follows the same Parcel pattern as the first loader proxy but is bound to the IDynamiteLoaderV2
 * interface name. Both methods write a wrapper, a string, an int and a second wrapper, then read
 * one binder back.
 */
package app.dynamite;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class DynamiteLoaderV2Proxy extends l2.a_2 {
    public DynamiteLoaderV2Proxy(final IBinder binder) {
        super(binder, "com.google.android.gms.dynamite.IDynamiteLoaderV2", 1);
    }

    public final j2.a_2 createModuleContextV2(final j2.b_2 wrapper, final String s, final int i, final j2.b_2 loaderWrapper) throws RemoteException {
        final Parcel data = B();
        m2.b_2.c(data, wrapper);
        data.writeString(s);
        data.writeInt(i);
        m2.b_2.c(data, loaderWrapper);
        final Parcel reply = A(data, 2);
        j2.a_2 result = j2.a_2.a_3.B(reply.readStrongBinder());
        reply.recycle();
        return result;
    }

    public final j2.a_2 createModuleContextV2WithLoader(final j2.b_2 wrapper, final String s, final int i, final j2.b_2 loaderWrapper) throws RemoteException {
        final Parcel data = B();
        m2.b_2.c(data, wrapper);
        data.writeString(s);
        data.writeInt(i);
        m2.b_2.c(data, loaderWrapper);
        // The arguments match createModuleContextV2 exactly; only the number handed to A differs,
        // 3 instead of 2.
        final Parcel reply = A(data, 3);
        j2.a_2 result = j2.a_2.a_3.B(reply.readStrongBinder());
        reply.recycle();
        return result;
    }
}
