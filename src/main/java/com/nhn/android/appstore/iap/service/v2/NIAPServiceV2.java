/*
 * Defines the v2 in-app purchase Binder interface: product details, buy intents, purchase lists,
 * single purchase lookup and consume, each with a variant that takes an extra int memberNo. On the
 * service side, Stub.onTransact reads a call's arguments in declared order, runs the
 * implementation, then writes an exception header and the result. Bundle results are preceded by a
 * presence int, and int results are written bare. On the client side, Proxy builds each data
 * parcel with obtainData, which writes the token and package name first, then appends the other
 * arguments in the same order. It passes the parcel to transactForBundle or transactForInt, which
 * send it, read the reply and recycle both parcels.
 */
package com.nhn.android.appstore.iap.service.v2;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

/**
 * In-app purchase service v2, implemented by NIAPServiceV2Impl. Every call carries the calling
 * package name; results are Bundles, except the consume calls which answer an int.
 */
public interface NIAPServiceV2 extends IInterface {
    public static abstract class Stub extends Binder implements NIAPServiceV2 {
        /**
         * obtainData writes this token and enforceInterface checks it, so both sides must use the
         * same string or every call is rejected with a SecurityException.
         */
        private static final String DESCRIPTOR = "com.nhn.android.appstore.iap.service.v2.NIAPServiceV2";
        /**
         * Each code is shared by a case label in onTransact and a transact call in Proxy. A caller
         * using other numbers would reach the wrong method, and the arguments would be read in the
         * wrong layout.
         */
        static final int TRANSACTION_getProductDetails = 1;
        static final int TRANSACTION_getBuyIntent = 2;
        static final int TRANSACTION_getBuyIntentWithMemberNo = 3;
        static final int TRANSACTION_getPurchases = 4;
        static final int TRANSACTION_getPurchasesWithMemberNo = 5;
        static final int TRANSACTION_getSinglePurchase = 6;
        static final int TRANSACTION_getSinglePurchaseWithMemberNo = 7;
        static final int TRANSACTION_consumePurchase = 8;
        static final int TRANSACTION_consumePurchaseWithMemberNo = 9;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, the Stub itself when it is in this process, and a Proxy
         * otherwise, so callers use the same interface either way.
         */
        public static NIAPServiceV2 asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }

            IInterface in = obj.queryLocalInterface(DESCRIPTOR);
            if (((in == null) || !(in instanceof NIAPServiceV2))) {
                return new NIAPServiceV2.Stub.Proxy(obj);
            }

            return (NIAPServiceV2)in;
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case TRANSACTION_getProductDetails: {
                    data.enforceInterface(DESCRIPTOR);
                    // In every call the package name is read first, matching what obtainData
                    // writes.
                    String _arg0 = data.readString();
                    Bundle _arg1;
                    // The SKU Bundle follows a presence int: 0 gives null, and any other value
                    // means a Bundle is read.
                    if (data.readInt() != 0) {
                        _arg1 = Bundle.CREATOR.createFromParcel(data);
                    } else {
                        _arg1 = null;
                    }

                    Bundle _result = this.getProductDetails(_arg0, _arg1);
                    reply.writeNoException();
                    writeBundle(reply, _result);
                    return true;
                }
                case TRANSACTION_getBuyIntent: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    // Product code is read before payload, in the order getBuyIntent writes them.
                    String _arg1 = data.readString();
                    String _arg2 = data.readString();
                    Bundle _result = this.getBuyIntent(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    writeBundle(reply, _result);
                    return true;
                }
                case TRANSACTION_getBuyIntentWithMemberNo: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    String _arg1 = data.readString();
                    String _arg2 = data.readString();
                    // In every WithMemberNo call, the memberNo int comes after all the strings.
                    int _arg3 = data.readInt();
                    Bundle _result = this.getBuyIntentWithMemberNo(_arg0, _arg1, _arg2, _arg3);
                    reply.writeNoException();
                    writeBundle(reply, _result);
                    return true;
                }
                case TRANSACTION_getPurchases: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    // getPurchases carries only the package name.
                    Bundle _result = this.getPurchases(_arg0);
                    reply.writeNoException();
                    writeBundle(reply, _result);
                    return true;
                }
                case TRANSACTION_getPurchasesWithMemberNo: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    int _arg1 = data.readInt();
                    Bundle _result = this.getPurchasesWithMemberNo(_arg0, _arg1);
                    reply.writeNoException();
                    writeBundle(reply, _result);
                    return true;
                }
                case TRANSACTION_getSinglePurchase: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    String _arg1 = data.readString();
                    Bundle _result = this.getSinglePurchase(_arg0, _arg1);
                    reply.writeNoException();
                    writeBundle(reply, _result);
                    return true;
                }
                case TRANSACTION_getSinglePurchaseWithMemberNo: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    String _arg1 = data.readString();
                    int _arg2 = data.readInt();
                    Bundle _result = this.getSinglePurchaseWithMemberNo(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    writeBundle(reply, _result);
                    return true;
                }
                case TRANSACTION_consumePurchase: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    String _arg1 = data.readString();
                    // Consume results are plain ints with no presence flag; transactForInt reads
                    // them that way.
                    int _result = this.consumePurchase(_arg0, _arg1);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_consumePurchaseWithMemberNo: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    String _arg1 = data.readString();
                    int _arg2 = data.readInt();
                    int _result = this.consumePurchaseWithMemberNo(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                // Interface descriptor query
                case 1598968902: {
                    // This reply holds only the descriptor string, with no exception header in
                    // front.
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                default:
                    // Other codes go to Binder's own handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static void writeBundle(Parcel reply, Bundle result) {
            if (result != null) {
                reply.writeInt(1);
                // The presence int tells transactForBundle whether to read a Bundle after it.
                result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
            } else {
                reply.writeInt(0);
            }
        }

        private static class Proxy implements NIAPServiceV2 {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                // This is the same constant that obtainData writes as the interface token.
                return DESCRIPTOR;
            }

            /**
             * A data parcel that already holds the interface token and the package name.
             */
            private Parcel obtainData(String packageName) {
                // Each parcel made here must be passed exactly once to transactForBundle or
                // transactForInt, which recycle it; callers must not recycle it themselves.
                Parcel _data = Parcel.obtain();
                _data.writeInterfaceToken(DESCRIPTOR);
                _data.writeString(packageName);
                return _data;
            }

            /**
             * Sends the filled data parcel, recycles it and reads back a Bundle (or null).
             */
            private Bundle transactForBundle(int code, Parcel _data) throws RemoteException {
                Parcel _reply = Parcel.obtain();

                try {
                    // Flags 0 makes a two-way call that blocks until the service has written its
                    // reply.
                    this.mRemote.transact(code, _data, _reply, 0);
                    // readException rethrows any exception the service reported in the header,
                    // before any result is read.
                    _reply.readException();
                    return (_reply.readInt() != 0) ? Bundle.CREATOR.createFromParcel(_reply) : null;
                } finally {
                    // Both parcels go back to the pool in finally, even when transact throws
                    // RemoteException.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Sends the filled data parcel, recycles it and reads back an int.
             */
            private int transactForInt(int code, Parcel _data) throws RemoteException {
                Parcel _reply = Parcel.obtain();

                try {
                    this.mRemote.transact(code, _data, _reply, 0);
                    _reply.readException();
                    // The int is read with no presence flag in front, because onTransact writes it
                    // bare.
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public Bundle getProductDetails(String packageName, Bundle skus) throws RemoteException {
                Parcel _data = obtainData(packageName);
                // Uses the same null-Bundle convention as the service side: 0 for null, or 1
                // followed by the Bundle.
                if (skus != null) {
                    _data.writeInt(1);
                    skus.writeToParcel(_data, 0);
                } else {
                    _data.writeInt(0);
                }

                return transactForBundle(TRANSACTION_getProductDetails, _data);
            }

            public Bundle getBuyIntent(String packageName, String productCode, String payload) throws RemoteException {
                Parcel _data = obtainData(packageName);
                // The strings follow the package name in the order onTransact reads them: product
                // code, then payload.
                _data.writeString(productCode);
                _data.writeString(payload);
                return transactForBundle(TRANSACTION_getBuyIntent, _data);
            }

            public Bundle getBuyIntentWithMemberNo(String packageName, String productCode, String payload, int memberNo)
                    throws RemoteException {
                Parcel _data = obtainData(packageName);
                _data.writeString(productCode);
                _data.writeString(payload);
                // memberNo is written last, after both strings, where onTransact expects it.
                _data.writeInt(memberNo);
                return transactForBundle(TRANSACTION_getBuyIntentWithMemberNo, _data);
            }

            public Bundle getPurchases(String packageName) throws RemoteException {
                // No arguments follow the package name, so the parcel from obtainData is sent as
                // it is.
                return transactForBundle(TRANSACTION_getPurchases, obtainData(packageName));
            }

            public Bundle getPurchasesWithMemberNo(String packageName, int memberNo) throws RemoteException {
                Parcel _data = obtainData(packageName);
                _data.writeInt(memberNo);
                return transactForBundle(TRANSACTION_getPurchasesWithMemberNo, _data);
            }

            public Bundle getSinglePurchase(String packageName, String paymentSeq) throws RemoteException {
                Parcel _data = obtainData(packageName);
                // The paymentSeq string follows the package name and is the only other argument.
                _data.writeString(paymentSeq);
                return transactForBundle(TRANSACTION_getSinglePurchase, _data);
            }

            public Bundle getSinglePurchaseWithMemberNo(String packageName, String paymentSeq, int memberNo)
                    throws RemoteException {
                Parcel _data = obtainData(packageName);
                _data.writeString(paymentSeq);
                _data.writeInt(memberNo);
                return transactForBundle(TRANSACTION_getSinglePurchaseWithMemberNo, _data);
            }

            public int consumePurchase(String packageName, String purchaseToken) throws RemoteException {
                Parcel _data = obtainData(packageName);
                // The purchase token follows the package name, and the int answer is returned
                // unchanged.
                _data.writeString(purchaseToken);
                return transactForInt(TRANSACTION_consumePurchase, _data);
            }

            public int consumePurchaseWithMemberNo(String packageName, String purchaseToken, int memberNo)
                    throws RemoteException {
                Parcel _data = obtainData(packageName);
                _data.writeString(purchaseToken);
                _data.writeInt(memberNo);
                // The int answer is read bare by transactForInt and returned unchanged.
                return transactForInt(TRANSACTION_consumePurchaseWithMemberNo, _data);
            }
        }
    }

    /**
     * When called from another process these run on a binder thread; when asInterface returned the
     * local Stub they run on the caller's thread.
     */
    Bundle getProductDetails(String packageName, Bundle skus) throws RemoteException;

    Bundle getBuyIntent(String packageName, String productCode, String payload) throws RemoteException;

    Bundle getBuyIntentWithMemberNo(String packageName, String productCode, String payload, int memberNo)
            throws RemoteException;

    Bundle getPurchases(String packageName) throws RemoteException;

    Bundle getPurchasesWithMemberNo(String packageName, int memberNo) throws RemoteException;

    Bundle getSinglePurchase(String packageName, String paymentSeq) throws RemoteException;

    Bundle getSinglePurchaseWithMemberNo(String packageName, String paymentSeq, int memberNo) throws RemoteException;

    /**
     * Unlike the other calls, both consume calls answer with an int instead of a Bundle.
     */
    int consumePurchase(String packageName, String purchaseToken) throws RemoteException;

    int consumePurchaseWithMemberNo(String packageName, String purchaseToken, int memberNo) throws RemoteException;
}
