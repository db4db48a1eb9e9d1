/*
 * Defines a Binder IPC contract of four calls, each carrying one string from a client to a
 * service. A service extends Stub and implements the calls, and a client turns the IBinder it
 * received into an ImRemote with Stub.asInterface. Calls from another process go through Proxy,
 * which writes the descriptor token and the string into a Parcel and transacts with a numeric
 * code. Stub.onTransact checks the token, reads the string and dispatches on the same code. Both
 * sides must keep the descriptor string and the code-to-method mapping identical.
 */
package com.torvilor.weimai.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ImRemote extends IInterface {
    /**
     * Service-side base. Implementations extend it and supply the four methods, and the Binder it
     * extends receives the incoming transactions.
     */
    abstract class Stub extends Binder implements ImRemote {
        public Stub() {
            // Registering this object under the descriptor lets queryLocalInterface in the same
            // process return it directly instead of wrapping it in a Proxy.
            attachInterface(this, "com.torvilor.weimai.service.ImRemote");
        }

        /**
         * Returns null for a null binder, and the local object when the binder lives in this
         * process. Otherwise it returns a Proxy that marshals every call over the binder.
         */
        public static ImRemote asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iInterface = obj.queryLocalInterface("com.torvilor.weimai.service.ImRemote");
            if (iInterface != null && iInterface instanceof ImRemote)
                return (ImRemote) iInterface;
            else
                return new Proxy(obj);
        }

        /**
         * The stub is its own binder, so handing it to a client shares the object that receives
         * transactions.
         */
        public IBinder asBinder() {
            return this;
        }

        /**
         * Codes 1 to 4 match the codes used by the Proxy method of the same name. enforceInterface
         * rejects a parcel whose interface token differs from this descriptor before any data is
         * read. Returning true marks the code as handled; unknown codes fall through to Binder's
         * default handling.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case 1:
                    data.enforceInterface("com.torvilor.weimai.service.ImRemote");
                    String arg1 = data.readString();
                    this.sendMessage(arg1);
                    // Writes the no-exception marker that the Proxy side reads with readException
                    // before returning to its caller.
                    reply.writeNoException();
                    return true;
                case 2:
                    data.enforceInterface("com.torvilor.weimai.service.ImRemote");
                    String arg2 = data.readString();
                    this.sendCommand(arg2);
                    reply.writeNoException();
                    return true;
                case 3:
                    data.enforceInterface("com.torvilor.weimai.service.ImRemote");
                    String arg3 = data.readString();
                    this.sendStatus(arg3);
                    reply.writeNoException();
                    return true;
                case 4:
                    data.enforceInterface("com.torvilor.weimai.service.ImRemote");
                    String arg4 = data.readString();
                    this.sendNotice(arg4);
                    reply.writeNoException();
                    return true;
                case IBinder.INTERFACE_TRANSACTION:
                    // interface transaction: answer with the descriptor
                    reply.writeString("com.torvilor.weimai.service.ImRemote");
                    return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Client-side implementation used when the binder belongs to another process. Its only
         * state is the remote binder.
         */
        private static class Proxy implements ImRemote {
            private IBinder remote;

            Proxy(IBinder object) {
                this.remote = object;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            /**
             * Obtains two pooled Parcels and writes the token, then the string, in the order
             * onTransact reads them. Flags 0 makes transact block until the other side replies,
             * and readException rethrows an exception reported in the reply. The finally block
             * returns both parcels to the pool even when transact throws.
             */
            public void sendMessage(String msgStr) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.torvilor.weimai.service.ImRemote");
                    _data.writeString(msgStr);
                    this.remote.transact(1, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Same marshalling as sendMessage, but with code 2, which onTransact routes to
             * sendCommand.
             */
            public void sendCommand(String data) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.torvilor.weimai.service.ImRemote");
                    _data.writeString(data);
                    this.remote.transact(2, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Same marshalling with code 3, routed to sendStatus.
             */
            public void sendStatus(String data) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.torvilor.weimai.service.ImRemote");
                    _data.writeString(data);
                    this.remote.transact(3, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Same marshalling with code 4, routed to sendNotice.
             */
            public void sendNotice(String data) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.torvilor.weimai.service.ImRemote");
                    _data.writeString(data);
                    this.remote.transact(4, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }

    /**
     * When reached through Proxy, each of these calls may throw RemoteException if the transaction
     * fails.
     */
    void sendMessage(String msgStr) throws RemoteException;

    void sendCommand(String data) throws RemoteException;

    void sendStatus(String data) throws RemoteException;

    void sendNotice(String data) throws RemoteException;
}
