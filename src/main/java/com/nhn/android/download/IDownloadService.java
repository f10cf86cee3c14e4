/*
 * Carries download-service calls across processes with Binder: asInterface hands a caller the
 * local object when the service lives in the same process and otherwise a Proxy. Each Proxy method
 * writes the interface token and its arguments into a Parcel, sends it with a transaction code,
 * then reads an exception header and the result. On the service side Stub.onTransact matches the
 * code, checks the token, reads the arguments in the same order and calls the subclass's method.
 * The codes, the argument order and the int encoding of booleans must match in Proxy and
 * onTransact.
 */
package com.nhn.android.download;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Remote interface of DownloadService (bound by DownloadRequest, implemented by
 * DownloadService.RemoteBinder).
 */
public interface IDownloadService extends IInterface {
    /**
     * Service-side base: a subclass supplies the ten methods, and each incoming call reaches it
     * through onTransact.
     */
    public static abstract class Stub extends Binder implements IDownloadService {
        /**
         * Written first into every request by the proxy and checked by enforceInterface before any
         * argument is read, so a request carrying another token is refused with an exception.
         */
        private static final String DESCRIPTOR = "com.nhn.android.download.IDownloadService";
        /**
         * A method is known to the other process only by this number, so both sides must use the
         * same values; renumbering one side sends calls to the wrong method.
         */
        static final int TRANSACTION_add = 1;
        static final int TRANSACTION_addForceNewDownload = 2;
        static final int TRANSACTION_addBackgroundDownload = 3;
        static final int TRANSACTION_cancel = 4;
        static final int TRANSACTION_cancelByKey = 5;
        static final int TRANSACTION_getProgress = 6;
        static final int TRANSACTION_getProgressByKey = 7;
        static final int TRANSACTION_getProcessingCount = 8;
        static final int TRANSACTION_getDownloadIdByKey = 9;
        static final int TRANSACTION_pauseByKey = 10;

        /**
         * Registering under DESCRIPTOR is what lets queryLocalInterface in asInterface find this
         * object when caller and service share a process.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IDownloadService asInterface(IBinder obj) {
            // A null binder, such as before the service is connected, gives null rather than a
            // proxy.
            if ((obj == null)) {
                return null;
            }

            IInterface in = obj.queryLocalInterface(DESCRIPTOR);
            // The instanceof test covers a local interface registered under this descriptor but of
            // another type; that case, like the remote one, falls back to a Proxy.
            if (((in == null) || !(in instanceof IDownloadService))) {
                return new IDownloadService.Stub.Proxy(obj);
            }

            // Same-process case: calls go straight to the service object with no parceling, so
            // arguments are passed by reference.
            return (IDownloadService)in;
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * Each handled code returns true; every case must read in exactly the proxy's write order,
         * since a Parcel holds values without names and one mismatch shifts every later read.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case TRANSACTION_add: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    String _arg1 = data.readString();
                    String _arg2 = data.readString();
                    int _result = this.add(_arg0, _arg1, _arg2);
                    // Proxy calls readException before readInt, so this header must come before
                    // the result.
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_addForceNewDownload: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    String _arg1 = data.readString();
                    String _arg2 = data.readString();
                    int _result = this.addForceNewDownload(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_addBackgroundDownload: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    String _arg1 = data.readString();
                    String _arg2 = data.readString();
                    // The boolean travels as an int; any nonzero value counts as true, matching
                    // the 1 or 0 the proxy writes.
                    boolean _arg3 = (data.readInt() != 0);
                    int _result = this.addBackgroundDownload(_arg0, _arg1, _arg2, _arg3);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_cancel: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    boolean _result = this.cancel(_arg0);
                    reply.writeNoException();
                    // Sent back as 1 or 0; Proxy.cancel turns any nonzero int into true.
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_cancelByKey: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    boolean _result = this.cancelByKey(_arg0);
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_getProgress: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    int _result = this.getProgress(_arg0);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_getProgressByKey: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    int _result = this.getProgressByKey(_arg0);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_getProcessingCount: {
                    data.enforceInterface(DESCRIPTOR);
                    // No arguments: only the token is checked.
                    int _result = this.getProcessingCount();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_getDownloadIdByKey: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    int _result = this.getDownloadIdByKey(_arg0);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_pauseByKey: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    // Nothing to return, but the header is still written because Proxy.pauseByKey
                    // reads it.
                    this.pauseByKey(_arg0);
                    reply.writeNoException();
                    return true;
                }
                // Interface descriptor query
                case 1598968902: {
                    // Answered without enforceInterface or the exception header, since the caller
                    // reads only the descriptor string.
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                default:
                    // Other codes go to Binder, which handles its own system codes and returns
                    // false for the rest.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Client-side implementation that turns each method into one synchronous transaction on
         * the remote binder.
         */
        private static class Proxy implements IDownloadService {
            /**
             * The service's binder; any call on it can throw RemoteException, for example when the
             * service process has died.
             */
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            /**
             * Returns the remote binder rather than this object, so the proxy can be handed on and
             * wrapped again by asInterface.
             */
            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            /**
             * Sends three strings and reads back one int.
             */
            private int transactStrings(int code, String a, String b, String c) throws RemoteException {
                // Both parcels come from a pool and go back to it in the finally block even when
                // transact or readException throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(a);
                    _data.writeString(b);
                    _data.writeString(c);
                    // Flag 0 makes the call synchronous: this thread blocks until the service side
                    // has written the reply.
                    this.mRemote.transact(code, _data, _reply, 0);
                    // Rethrows an exception reported by the service; the header has to be consumed
                    // before the int can be read.
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Sends one int and reads back one int.
             */
            private int transactInt(int code, int arg) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(arg);
                    this.mRemote.transact(code, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Sends one string and reads back one int.
             */
            private int transactString(int code, String arg) throws RemoteException {
                // Shared by cancelByKey, getProgressByKey and getDownloadIdByKey, which differ
                // only in code and in how the caller uses the int.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(arg);
                    this.mRemote.transact(code, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public int add(String productId, String title, String url) throws RemoteException {
                // E.g. add("12", "t", "u") writes the token then "12", "t", "u"; the
                // TRANSACTION_add case reads the three strings in that order and replies with the
                // header then the int from add.
                return transactStrings(TRANSACTION_add, productId, title, url);
            }

            public int addForceNewDownload(String productId, String title, String url) throws RemoteException {
                return transactStrings(TRANSACTION_addForceNewDownload, productId, title, url);
            }

            public int addBackgroundDownload(String productId, String title, String url, boolean isBackgroundDownload)
                    throws RemoteException {
                // The fourth argument rules out transactStrings; it is written last, after url, to
                // match the read order in onTransact.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(productId);
                    _data.writeString(title);
                    _data.writeString(url);
                    _data.writeInt(isBackgroundDownload ? 1 : 0);
                    this.mRemote.transact(TRANSACTION_addBackgroundDownload, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public boolean cancel(int id) throws RemoteException {
                // Any nonzero reply is true, so 1 from the service gives true and 0 gives false.
                return transactInt(TRANSACTION_cancel, id) != 0;
            }

            public boolean cancelByKey(String key) throws RemoteException {
                return transactString(TRANSACTION_cancelByKey, key) != 0;
            }

            public int getProgress(int id) throws RemoteException {
                return transactInt(TRANSACTION_getProgress, id);
            }

            public int getProgressByKey(String key) throws RemoteException {
                return transactString(TRANSACTION_getProgressByKey, key);
            }

            public int getProcessingCount() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    this.mRemote.transact(TRANSACTION_getProcessingCount, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public int getDownloadIdByKey(String key) throws RemoteException {
                return transactString(TRANSACTION_getDownloadIdByKey, key);
            }

            /**
             * Returns nothing but still waits for the reply, so a failure on the service side is
             * rethrown here by readException.
             */
            public void pauseByKey(String key) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(key);
                    this.mRemote.transact(TRANSACTION_pauseByKey, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }

    /**
     * Each method declares RemoteException because, through a Proxy, it is a cross-process call
     * that can fail.
     */
    int add(String productId, String title, String url) throws RemoteException;

    int addForceNewDownload(String productId, String title, String url) throws RemoteException;

    int addBackgroundDownload(String productId, String title, String url, boolean isBackgroundDownload)
            throws RemoteException;

    boolean cancel(int id) throws RemoteException;

    boolean cancelByKey(String key) throws RemoteException;

    int getProgress(int id) throws RemoteException;

    int getProgressByKey(String key) throws RemoteException;

    int getProcessingCount() throws RemoteException;

    int getDownloadIdByKey(String key) throws RemoteException;

    void pauseByKey(String key) throws RemoteException;
}
