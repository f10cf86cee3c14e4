package com.nhn.android.lclient;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Remote interface of the licence agent (implemented by DRMAgentServiceStub, bound by
 * DRMAgentManagerBinder and by client apps).
 */
public interface ArmAIDL extends IInterface {
    public static abstract class Stub extends Binder implements ArmAIDL {
        private static final String DESCRIPTOR = "com.nhn.android.lclient.ArmAIDL";
        static final int TRANSACTION_checkLicense = 1;
        static final int TRANSACTION_cmd = 2;
        static final int TRANSACTION_checkClientSDK = 3;
        static final int TRANSACTION_getSDK = 4;
        static final int TRANSACTION_isEnable = 5;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static ArmAIDL asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }

            IInterface in = obj.queryLocalInterface(DESCRIPTOR);
            if (((in == null) || !(in instanceof ArmAIDL))) {
                return new ArmAIDL.Stub.Proxy(obj);
            }

            return (ArmAIDL)in;
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case TRANSACTION_checkLicense: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    String _arg1 = data.readString();
                    String _arg2 = data.readString();
                    String _arg3 = data.readString();
                    String _arg4 = data.readString();
                    String _arg5 = data.readString();
                    int _result = this.checkLicense(_arg0, _arg1, _arg2, _arg3, _arg4, _arg5);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_cmd: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    String _result = this.cmd(_arg0);
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_checkClientSDK: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    int _result = this.checkClientSDK(_arg0);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_getSDK: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    String _result = this.getSDK(_arg0);
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_isEnable: {
                    data.enforceInterface(DESCRIPTOR);
                    int _result = this.isEnable();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                // Interface descriptor query
                case 1598968902: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements ArmAIDL {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            public int checkLicense(String appCode, String apkHash, String apkVer, String sdkVer, String userId,
                    String packageName) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(appCode);
                    _data.writeString(apkHash);
                    _data.writeString(apkVer);
                    _data.writeString(sdkVer);
                    _data.writeString(userId);
                    _data.writeString(packageName);
                    this.mRemote.transact(TRANSACTION_checkLicense, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public String cmd(String command) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(command);
                    this.mRemote.transact(TRANSACTION_cmd, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public int checkClientSDK(String clientApkHashB64) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(clientApkHashB64);
                    this.mRemote.transact(TRANSACTION_checkClientSDK, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public String getSDK(int index) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(index);
                    this.mRemote.transact(TRANSACTION_getSDK, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public int isEnable() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    this.mRemote.transact(TRANSACTION_isEnable, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }

    int checkLicense(String appCode, String apkHash, String apkVer, String sdkVer, String userId, String packageName)
            throws RemoteException;

    String cmd(String command) throws RemoteException;

    int checkClientSDK(String clientApkHashB64) throws RemoteException;

    String getSDK(int index) throws RemoteException;

    int isEnable() throws RemoteException;
}
