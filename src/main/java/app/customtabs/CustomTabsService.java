package app.customtabs;

import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

import android.support.customtabs.ICustomTabsCallback;

/**
 * Interface to a Custom Tabs Service, responsible for warming up a browser.
 */
public interface CustomTabsService extends IInterface {
    /**
     * Local-side IPC counterpart for CustomTabsService.
     */
    public abstract static class CustomTabsServiceStub extends Binder implements CustomTabsService {

        /**
         * Proxy to run CustomTabsService methods across process boundaries.
         */
        public static final class CustomTabsServiceProxy implements CustomTabsService {

            public IBinder remote;

            public CustomTabsServiceProxy(final IBinder remote) {
                this.remote = remote;
            }

            @Override
            public final IBinder asBinder() {
                return this.remote;
            }

            /**
             * Sends transaction 2 with the interface token and a long 0, then reads the reply. Any
             * nonzero reply int counts as success, and zero as failure.
             */
            @Override
            public final boolean warmup() {
                try {
                    boolean warmupSucceeded = false;
                    final Parcel requestParcel = Parcel.obtain();
                    final Parcel responseParcel = Parcel.obtain();
                    try {
                        // AIDL-based services check this token before reading arguments, so it
                        // must match their descriptor exactly.
                        requestParcel.writeInterfaceToken("android.support.customtabs.ICustomTabsService");
                        requestParcel.writeLong(0L);
                        this.remote.transact(2, requestParcel, responseParcel, 0);

                        // Rethrows an exception the service wrote into the reply, before the
                        // result int is read.
                        responseParcel.readException();
                        if(responseParcel.readInt() != 0) {
                            warmupSucceeded = true;
                        }

                        return warmupSucceeded;
                    }
                    finally {
                        // Both parcels go back to the pool on every path, including when the
                        // transaction or readException throws.
                        responseParcel.recycle();
                        requestParcel.recycle();
                    }
                } catch (Throwable thrown) {
                    // RemoteException leaves unchecked here because the interface methods declare
                    // no checked exceptions.
                    throw sneakyThrow(thrown);
                }
            }

            /**
             * Sends transaction 3 with the callback as a strong binder. A nonzero reply int means
             * the session was created.
             */
            @Override
            public final boolean newSession(final ICustomTabsCallback.Stub callback) {
                try {
                    boolean newSessionCreated = false;
                    final Parcel requestParcel = Parcel.obtain();
                    final Parcel responseParcel = Parcel.obtain();
                    try {
                        requestParcel.writeInterfaceToken("android.support.customtabs.ICustomTabsService");
                        requestParcel.writeStrongBinder(callback);
                        this.remote.transact(3, requestParcel, responseParcel, 0);

                        responseParcel.readException();
                        if(responseParcel.readInt() != 0) {
                            newSessionCreated = true;
                        }

                        return newSessionCreated;
                    }
                    finally {
                        responseParcel.recycle();
                        requestParcel.recycle();
                    }
                } catch (Throwable thrown) {
                    throw sneakyThrow(thrown);
                }
            }

            /**
             * Transaction 4 carries, in this order, the callback binder, the uri, the bundle and a
             * null list. The uri and bundle are written without a null check, so both must be
             * non-null.
             */
            @Override
            public final boolean mayLaunchUrl(final ICustomTabsCallback callback, final Uri uri,
                                        final Bundle bundle) {
                try {
                    boolean urlMayLaunched = false;
                    final Parcel requestParcel = Parcel.obtain();
                    final Parcel responseParcel = Parcel.obtain();
                    try {
                        requestParcel.writeInterfaceToken("android.support.customtabs.ICustomTabsService");
                        // A null callback is sent as a null binder rather than failing.
                        IBinder callbackBinder = null;
                        if(callback != null) {
                            callbackBinder = (ICustomTabsCallback.Stub) callback;
                        }

                        requestParcel.writeStrongBinder(callbackBinder);
                        // The 1 marks a present parcelable and its fields follow. The service
                        // reads the marker and the fields in this same order.
                        requestParcel.writeInt(1);
                        uri.writeToParcel(requestParcel, 0);
                        requestParcel.writeInt(1);
                        bundle.writeToParcel(requestParcel, 0);
                        requestParcel.writeTypedList(null);
                        this.remote.transact(4, requestParcel, responseParcel, 0);

                        responseParcel.readException();
                        if(responseParcel.readInt() != 0) {
                            urlMayLaunched = true;
                        }

                        return urlMayLaunched;
                    }
                    finally {
                        responseParcel.recycle();
                        requestParcel.recycle();
                    }
                } catch (Throwable thrown) {
                    throw sneakyThrow(thrown);
                }
            }

            /**
             * Rethrows a checked exception (such as a RemoteException) without declaring it.
             */
            private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
                // Erasure makes this cast a no-op, so the original exception is thrown unchanged.
                // The return type only lets callers write "throw".
                throw (T) thrown;
            }
        }


    }

    /**
     * Asks the service to warm up the browser.
     * @return     Whether the service reported success.
     */
    boolean warmup();

    /**
     * Tells the browser of a likely future navigation to a URL.
     * @param callback  The callback to identify the service client.
     * @param uri       The likely URL.
     * @param bundle    Extra arguments.
     * @return           Whether the request has been honored.
     */
    boolean mayLaunchUrl(final ICustomTabsCallback callback, final Uri uri, final Bundle bundle);

    /**
     * Creates a new session for the given callback.
     *
     * @param callback  The callback to associate with the session.
     * @return            Whether the session creation was successful.
     */
    boolean newSession(final ICustomTabsCallback.Stub callback);

}
