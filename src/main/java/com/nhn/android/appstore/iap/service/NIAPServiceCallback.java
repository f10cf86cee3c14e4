/*
 * Carries one optional Bundle across a Binder as a single call with no reply. The callee
 * subclasses Stub. Its onTransact checks the interface token, reads a presence flag and the
 * Bundle, and then calls onReceiveResult. When the binder is a local Stub, asInterface returns
 * that object and calls skip parceling. Otherwise it wraps the binder in Proxy, which writes the
 * same token, flag and Bundle and sends transaction 1.
 */
package com.nhn.android.appstore.iap.service;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface NIAPServiceCallback extends IInterface {
    public static abstract class Stub extends Binder implements NIAPServiceCallback {
        private static final String DESCRIPTOR = "com.nhn.android.appstore.iap.service.NIAPServiceCallback";
        static final int TRANSACTION_onReceiveResult = 1;

        public Stub() {
            // Registering this object under DESCRIPTOR lets queryLocalInterface in asInterface
            // find it when caller and callee share a process.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static NIAPServiceCallback asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }

            IInterface in = obj.queryLocalInterface(DESCRIPTOR);
            // A null or non-matching local interface means the object lives elsewhere, so every
            // call must go through Proxy and be parceled.
            if (((in == null) || !(in instanceof NIAPServiceCallback))) {
                return new NIAPServiceCallback.Stub.Proxy(obj);
            }

            return (NIAPServiceCallback)in;
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            boolean handled;
            Bundle _arg0;
            switch (code) {
                case 1: {
                    data.enforceInterface(DESCRIPTOR);
                    // The int flag written by Proxy says whether a Bundle follows (1) or the
                    // argument is null (0). Reading in the same order Proxy writes keeps the
                    // parcel aligned.
                    if (data.readInt() != 0) {
                        _arg0 = Bundle.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }

                    // Nothing is written to reply, which matches Proxy passing a null reply
                    // parcel.
                    this.onReceiveResult(_arg0);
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

        private static class Proxy implements NIAPServiceCallback {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return "com.nhn.android.appstore.iap.service.NIAPServiceCallback";
            }

            public void onReceiveResult(Bundle result) throws RemoteException {
                Parcel _data = Parcel.obtain();

                try {
                    _data.writeInterfaceToken("com.nhn.android.appstore.iap.service.NIAPServiceCallback");
                    if (result != null) {
                        _data.writeInt(1);
                        result.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }

                    // The reply parcel is null, so nothing is read back after the call.
                    this.mRemote.transact(1, _data, (Parcel)null, 1);
                } finally {
                    // Recycling in finally returns the parcel even when transact throws.
                    _data.recycle();
                }

            }
        }
    }

    /**
     * Receives the result Bundle, which may arrive as null.
     */
    void onReceiveResult(Bundle result) throws RemoteException;
}
