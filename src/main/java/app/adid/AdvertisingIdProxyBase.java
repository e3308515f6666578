/*
 * Wraps a remote IBinder and turns request parcels into synchronous binder calls. newRequestParcel
 * builds a parcel that starts with the interface token, and the transact methods send it with a
 * caller-chosen code. They then surface any exception the remote side wrote into the reply. Each
 * send method recycles the request parcel in a finally block, so callers must not reuse it, while
 * a returned reply belongs to the caller.
 */
package app.adid;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class AdvertisingIdProxyBase implements IInterface {

    /**
     * Selects a branch in newRequestParcel and transact; the one-argument constructor sets 0.
     */
    public final int version;
    public final IBinder remote;
    public final String descriptor;

    /**
     * Defaults to version 0 and a fixed service descriptor string.
     */
    public AdvertisingIdProxyBase(IBinder remote) {
        this.version = 0;
        this.remote = remote;
        this.descriptor = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";
    }

    public AdvertisingIdProxyBase(IBinder remote, String descriptor, int version) {
        this.version = version;
        this.remote = remote;
        this.descriptor = descriptor;
    }

    @Override
    public final IBinder asBinder() {
        return remote;
    }

    /**
     * Every version branch builds the same parcel: a fresh pooled one whose first entry is the
     * descriptor token, which must come before any argument a caller writes.
     */
    public final Parcel newRequestParcel() {
        switch (version) {
            case 0: {
                Parcel p = Parcel.obtain();
                p.writeInterfaceToken(descriptor);
                return p;
            }
            case 1: {
                Parcel p = Parcel.obtain();
                p.writeInterfaceToken(descriptor);
                return p;
            }
            default: {
                Parcel p = Parcel.obtain();
                p.writeInterfaceToken(descriptor);
                return p;
            }
        }
    }

    /**
     * Flags 0 make the call synchronous, and readException rethrows any exception written into the
     * reply. The request parcel is recycled in every case, and on a RuntimeException the reply is
     * recycled too before rethrowing. Otherwise the caller receives the reply and must recycle it.
     */
    public final Parcel transactAndReadException(Parcel data, int code)
            throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
            remote.transact(code, data, reply, 0);
            reply.readException();

        } catch (RuntimeException e) {
            reply.recycle();
            throw e;
        } finally {
            data.recycle();
        }
        return reply;
    }

    /**
     * Same send-and-check sequence as transactAndReadException, but a checked RemoteException from
     * the binder escapes undeclared, so callers need no throws clause.
     */
    public final Parcel transact(Parcel data, int code) {
        try {
            switch (version) {
                case 0: {
                    Parcel reply = Parcel.obtain();
                    try {
                        remote.transact(code, data, reply, 0);
                        reply.readException();

                    } catch (RuntimeException e) {
                        reply.recycle();
                        throw e;
                    } finally {
                        data.recycle();
                    }
                    return reply;
                }
                default: {
                    Parcel reply = Parcel.obtain();
                    try {
                        remote.transact(code, data, reply, 0);
                        reply.readException();

                    } catch (RuntimeException e) {
                        reply.recycle();
                        throw e;
                    } finally {
                        data.recycle();
                    }
                    return reply;
                }
            }
        } catch (Throwable thrown) {
            // rethrowUnchecked never returns; the throw keyword only lets the compiler see that
            // this branch ends.
            throw rethrowUnchecked(thrown);
        }
    }

    /**
     * For calls whose reply carries no value: both parcels are recycled before returning, and
     * exceptions escape as in transact.
     */
    public final void transactVoid(Parcel data, int code) {
        try {
            Parcel reply = Parcel.obtain();
            try {
                remote.transact(code, data, reply, 0);
                reply.readException();

            } finally {
                data.recycle();
                reply.recycle();
            }
        } catch (Throwable thrown) {
            throw rethrowUnchecked(thrown);
        }
    }

    // Rethrows a checked exception such as RemoteException without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
