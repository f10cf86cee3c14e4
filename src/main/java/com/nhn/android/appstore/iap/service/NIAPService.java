/*
 * Defines the v1 in-app purchase Binder interface and how its calls are packed into parcels. Stub
 * is the service side: asInterface hands back the local object when it lives in this process and
 * otherwise wraps the binder in Proxy, and onTransact unpacks each call, runs the implementation
 * and writes the reply. Proxy is the client side and writes arguments in the order onTransact
 * reads them: interface token, a presence int, the Bundle, then the callback binder for the
 * callback variant. Replies carry an exception header, a presence int and the Bundle.
 */
package com.nhn.android.appstore.iap.service;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

/**
 * In-app purchase service v1, implemented by NIAPServiceImpl. Requests and results are Bundles;
 * sendRequestWithCallback also carries the caller's NIAPServiceCallback binder.
 */
public interface NIAPService extends IInterface {
    public static abstract class Stub extends Binder implements NIAPService {
        /**
         * enforceInterface on the service side rejects any parcel whose token differs from this
         * string, so Proxy must write exactly this value.
         */
        private static final String DESCRIPTOR = "com.nhn.android.appstore.iap.service.NIAPService";
        /**
         * These codes must agree with the case labels in onTransact and the codes Proxy passes to
         * transact; changing only one side sends calls to the wrong method.
         */
        static final int TRANSACTION_sendRequest = 1;
        static final int TRANSACTION_sendRequestWithCallback = 2;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static NIAPService asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }

            // queryLocalInterface finds this Stub only inside the same process. Calls then go
            // straight to the object with no parcels.
            IInterface in = obj.queryLocalInterface(DESCRIPTOR);
            if (((in == null) || !(in instanceof NIAPService))) {
                return new NIAPService.Stub.Proxy(obj);
            }

            return (NIAPService)in;
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            boolean handled;
            Bundle _arg0;
            Bundle _result;
            switch (code) {
                case 1: {
                    data.enforceInterface(DESCRIPTOR);
                    // A leading int of 0 marks a null Bundle, and any other value means a Bundle
                    // follows. Proxy writes the same flag.
                    if (data.readInt() != 0) {
                        _arg0 = Bundle.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }

                    _result = this.sendRequest(_arg0);
                    // The exception header must come before the result, because Proxy calls
                    // readException before it reads the flag and the Bundle.
                    reply.writeNoException();
                    writeBundle(reply, _result);
                    handled = true;
                    return handled;
                }
                case 2: {
                    data.enforceInterface(DESCRIPTOR);
                    if (data.readInt() != 0) {
                        _arg0 = Bundle.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }

                    // The callback binder is read after the Bundle and turned back into an
                    // NIAPServiceCallback that the service can call.
                    NIAPServiceCallback _arg1 = NIAPServiceCallback.Stub.asInterface(data.readStrongBinder());
                    _result = this.sendRequestWithCallback(_arg0, _arg1);
                    reply.writeNoException();
                    writeBundle(reply, _result);
                    handled = true;
                    return handled;
                }
                // Interface descriptor query
                case 1598968902: {
                    reply.writeString(DESCRIPTOR);
                    handled = true;
                    return handled;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static void writeBundle(Parcel reply, Bundle result) {
            if (result != null) {
                reply.writeInt(1);
                // The int written first tells Proxy whether a Bundle follows;
                // PARCELABLE_WRITE_RETURN_VALUE marks it as a return value.
                result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
            } else {
                reply.writeInt(0);
            }
        }

        private static class Proxy implements NIAPService {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return "com.nhn.android.appstore.iap.service.NIAPService";
            }

            public Bundle sendRequest(Bundle params) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    // This literal equals DESCRIPTOR, the token that enforceInterface checks on
                    // the service side.
                    _data.writeInterfaceToken("com.nhn.android.appstore.iap.service.NIAPService");
                    if (params != null) {
                        _data.writeInt(1);
                        params.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }

                    this.mRemote.transact(1, _data, _reply, 0);
                    _reply.readException();
                    // A flag of 0 yields null; any other value means the Bundle is read from the
                    // rest of the reply.
                    return (_reply.readInt() != 0) ? Bundle.CREATOR.createFromParcel(_reply) : null;
                } finally {
                    // Both parcels come from Parcel.obtain's pool. They go back in finally, also
                    // when transact or readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public Bundle sendRequestWithCallback(Bundle params, NIAPServiceCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken("com.nhn.android.appstore.iap.service.NIAPService");
                    if (params != null) {
                        _data.writeInt(1);
                        params.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }

                    // A null callback is sent as a null binder, so the parcel layout stays the
                    // same.
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    this.mRemote.transact(2, _data, _reply, 0);
                    _reply.readException();
                    return (_reply.readInt() != 0) ? Bundle.CREATOR.createFromParcel(_reply) : null;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }

    Bundle sendRequest(Bundle params) throws RemoteException;

    Bundle sendRequestWithCallback(Bundle params, NIAPServiceCallback callback) throws RemoteException;
}
