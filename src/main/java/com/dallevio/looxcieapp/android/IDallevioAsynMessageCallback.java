/*
 * Binder interface written in the AIDL stub style that delivers batches of DallevioAsynMessage
 * across processes. The Proxy writes the interface token and the list into a parcel and transacts
 * code 1. Stub.onTransact checks the token, rebuilds the list with CREATOR, calls consumeMessage
 * on the local implementation and writes a no-exception reply. asInterface returns the local
 * object when caller and implementation share a process, which skips parceling.
 */
package com.dallevio.looxcieapp.android;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.dallevio.looxcieapp.android.streaming.DallevioAsynMessage;

import java.util.List;

public interface IDallevioAsynMessageCallback extends IInterface {
    
    void consumeMessage(List<DallevioAsynMessage> msgList) throws RemoteException;
    
    static abstract class Stub extends Binder implements IDallevioAsynMessageCallback {
        /**
         * Both sides must use this string; enforceInterface rejects a call whose token does not
         * match.
         */
        private static final String DESCRIPTOR = "com.dallevio.looxcieapp.android.IDallevioAsynMessageCallback";

        /**
         * Must be the same number in the Proxy's transact call and in the switch in onTransact.
         */
        static final int TRANSACTION_consumeMessage = 1;

        public Stub() {
            // Registers this object under DESCRIPTOR, so queryLocalInterface in asInterface can
            // find it within the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IDallevioAsynMessageCallback asInterface(IBinder obj) {
            // A null binder gives a null interface, not a proxy.
            if (obj == null)
                return null;
            IInterface iface = obj.queryLocalInterface(DESCRIPTOR);
            if ((iface != null) && (iface instanceof IDallevioAsynMessageCallback))
                return (IDallevioAsynMessageCallback) iface;
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
            case INTERFACE_TRANSACTION:
                reply.writeString(DESCRIPTOR);
                return true;
            case TRANSACTION_consumeMessage:
                data.enforceInterface(DESCRIPTOR);
                // Read with DallevioAsynMessage.CREATOR, matching the writeTypedList call in Proxy.
                List<DallevioAsynMessage> msgs = data.createTypedArrayList(DallevioAsynMessage.CREATOR);
                consumeMessage(msgs);
                reply.writeNoException();
                return true;
            }
            // Unknown transaction codes fall through to the Binder default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IDallevioAsynMessageCallback {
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
            public void consumeMessage(List<DallevioAsynMessage> msgList) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeTypedList(msgList);
                    // Flags 0 makes this a blocking call that waits for the reply parcel.
                    mRemote.transact(Stub.TRANSACTION_consumeMessage, _data, _reply, 0);
                    // Rethrows on this side any exception that the remote onTransact wrote into
                    // the reply.
                    _reply.readException();
                } finally {
                    // Parcels come from a pool, so both are recycled even when the transaction
                    // throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
