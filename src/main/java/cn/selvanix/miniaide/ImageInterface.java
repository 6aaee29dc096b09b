/*
 * Binder interface for fetching one Bitmap across processes. Stub is the serving side: it answers
 * the getBitmap transaction by calling its own getBitmap and writing the result with a presence
 * flag. Proxy is the calling side: it writes the interface token, transacts, and rebuilds the
 * Bitmap from the reply. asInterface returns the local object when the binder lives in the same
 * process and wraps it in a Proxy otherwise. A fallback implementation can be registered once and
 * is used when a transaction is not handled.
 */
package cn.selvanix.miniaide;

import android.graphics.Bitmap;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface ImageInterface extends IInterface {

    /**
     * Returns null for both the bitmap and the binder, so it can serve as a do-nothing fallback
     * implementation.
     */
    public static class Default implements ImageInterface {
        @Override
        public Bitmap getBitmap() throws RemoteException {
            return null;
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }

    public static abstract class Stub extends Binder implements ImageInterface {
        /**
         * Token written by Proxy and checked by enforceInterface. Both sides must use the same
         * string or the call is rejected.
         */
        private static final String DESCRIPTOR = "cn.selvanix.miniaide.ImageInterface";

        /**
         * Proxy and onTransact must agree on this code for the call to reach getBitmap.
         */
        static final int TRANSACTION_getBitmap = (Binder.FIRST_CALL_TRANSACTION + 0);

        public Stub() {
            // Registers this object under DESCRIPTOR so that queryLocalInterface finds it, letting
            // asInterface skip the Proxy within the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static ImageInterface asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof ImageInterface))) {
                return ((ImageInterface) iin);
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_getBitmap: {
                    data.enforceInterface(DESCRIPTOR);
                    Bitmap _result = this.getBitmap();
                    reply.writeNoException();
                    // Reply layout is the no-exception header, then 1 followed by the Bitmap, or 0
                    // for null. Proxy.getBitmap reads the fields in this same order.
                    if ((_result != null)) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply,
                                Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                default: {
                    // Codes other than the two above are left to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        private static class Proxy implements ImageInterface {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public Bitmap getBitmap() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                Bitmap _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Flags 0 makes this a blocking call that waits for the reply.
                    boolean _status = mRemote.transact(Stub.TRANSACTION_getBitmap, _data, _reply, 0);

                    // A false status means the remote side did not handle the code. The registered
                    // fallback answers instead if one exists.
                    if (!_status && getDefaultImpl() != null) {
                        return getDefaultImpl().getBitmap();
                    }
                    // Rethrows any exception the remote side wrote into the reply header.
                    _reply.readException();
                    if ((0 != _reply.readInt())) {
                        _result = Bitmap.CREATOR.createFromParcel(_reply);
                    } else {
                        _result = null;
                    }
                } finally {
                    // Both parcels are recycled on every exit path, including the early fallback
                    // return.
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            public static ImageInterface sDefaultImpl;
        }

        /**
         * Any second call throws once an implementation is set. Passing null stores nothing and
         * returns false.
         */
        public static boolean setDefaultImpl(ImageInterface impl) {
            if (Stub.Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            }
            if (impl != null) {

                Stub.Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        public static ImageInterface getDefaultImpl() {
            return Stub.Proxy.sDefaultImpl;
        }
    }

    Bitmap getBitmap() throws RemoteException;
}
