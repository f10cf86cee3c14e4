package com.nhn.android.nstore;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * A service's binder as another app's process holds it: it offers no local interface, so
 * Stub.asInterface wraps it in the Proxy, and each call goes through a Parcel to the service's
 * onTransact, as Android carries a call from another process.
 */
public final class RemoteBinder extends Binder {

    private final IBinder service;

    public RemoteBinder(IBinder service) {
        this.service = service;
    }

    @Override
    public IInterface queryLocalInterface(String descriptor) {
        return null;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        return service.transact(code, data, reply, flags);
    }
}
