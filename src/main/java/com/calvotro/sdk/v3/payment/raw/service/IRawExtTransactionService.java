/*
 * Defines a Binder IPC contract for driving a card transaction on a remote service, and supplies
 * both ends of it. Stub is subclassed by the service to receive calls; Proxy is what asInterface
 * hands a client that holds a remote IBinder. Each proxy method writes the DESCRIPTOR token and
 * its arguments into a Parcel and sends a numbered transaction. onTransact checks the token, reads
 * the same fields in the same order and invokes the matching method. Calls sent with FLAG_ONEWAY
 * return at once and carry no reply parcel, while the rest block until the service writes its
 * reply.
 */
package com.calvotro.sdk.v3.payment.raw.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.calvotro.sdk.v3.payment.raw.listener.IRawExtTransactionServiceListener;
import com.calvotro.sdk.v3.payment.raw.model.EntryMode;
import com.calvotro.sdk.v3.payment.raw.model.ExchangeContactlessRequest;
import com.calvotro.sdk.v3.payment.raw.model.FinishChipRequest;
import com.calvotro.sdk.v3.payment.raw.model.GetCardDataRequest;
import com.calvotro.sdk.v3.payment.raw.model.GoOnChipRequest;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.IntStream;

public interface IRawExtTransactionService extends IInterface {
  /**
   * Every proxy call writes this as the interface token and onTransact enforces it, so both
   * processes must agree on the exact string or each call-range transaction is rejected.
   */
  String DESCRIPTOR = "com.calvotro.sdk.v3.payment.raw.service.IRawExtTransactionService";

  /**
   * The listener travels as a strong binder object, so the service can call back into the client's
   * process.
   */
  void openSession(IRawExtTransactionServiceListener listener) throws RemoteException;

  /**
   * The result crosses the wire as a count followed by key/value string pairs, with a count of -1
   * standing for a null map.
   */
  Map<String, String> getInfo() throws RemoteException;

  void checkEvent(List<EntryMode> entryModes, int amount) throws RemoteException;

  void getCardData(GetCardDataRequest request) throws RemoteException;

  void getPinForSwipe() throws RemoteException;

  void goOnChip(GoOnChipRequest request) throws RemoteException;

  void finishChip(FinishChipRequest request) throws RemoteException;

  void waitForCardRemoval() throws RemoteException;

  void cancelTransaction() throws RemoteException;

  void closeSession() throws RemoteException;

  void exchangeContactless(ExchangeContactlessRequest request) throws RemoteException;

  /**
   * Server-side base: a service returns an instance of a subclass from its binder, and incoming
   * transactions are routed through onTransact to the abstract methods.
   */
  public static abstract class Stub extends Binder implements IRawExtTransactionService {
    public Stub() {
      // Registering under DESCRIPTOR lets queryLocalInterface find this object, so same-process
      // callers of asInterface get it directly instead of a proxy.
      this.attachInterface(this, DESCRIPTOR);
    }

    /**
     * Returns null for a null binder, the local object when the binder lives in this process and
     * implements the interface, and otherwise a Proxy that marshals each call.
     */
    public static IRawExtTransactionService asInterface(IBinder obj) {
      if (obj == null) return null;
      IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      if (iin != null && iin instanceof IRawExtTransactionService) {
        return (IRawExtTransactionService) iin;
      } else {
        return new Proxy(obj);
      }
    }

    @Override
    public IBinder asBinder() {
      return this;
    }

    @Override
    @SuppressWarnings("UnnecessaryUnboxing")
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
      String descriptor = DESCRIPTOR;
      // The token check runs only for user call codes; framework codes such as
      // INTERFACE_TRANSACTION carry no token and skip it.
      if (code >= FIRST_CALL_TRANSACTION && code <= LAST_CALL_TRANSACTION) {
        data.enforceInterface(descriptor);
      }
      switch (code) {
        // Answers a descriptor query with DESCRIPTOR before any method dispatch.
        case INTERFACE_TRANSACTION: {
            reply.writeString(descriptor);
            return true;
          }
      }
      switch (code) {
        case TRANSACTION_openSession: {
            this.openSession(IRawExtTransactionServiceListener.Stub.asInterface(data.readStrongBinder()));
            reply.writeNoException();
            return true;
          }
        case TRANSACTION_getInfo: {
            Map<String, String> _result = this.getInfo();
            reply.writeNoException();
            // The -1 marker lets the proxy tell a null map from an empty one, which is written as
            // a count of 0. For example, {"k"="v"} is written as 1, "k", "v".
            if (_result == null) {
              reply.writeInt(-1);
            }
            else {
              reply.writeInt(_result.size());
              // Pairs are written in the map's own iteration order. The proxy rebuilds them into a
              // HashMap, so that order does not survive the trip.
              _result.forEach((key, value) -> {
                reply.writeString(key);
                reply.writeString(value);
              });
            }

            return true;
          }
        case TRANSACTION_checkEvent: {
            List<EntryMode> _arg0;
            // Reads the layout that _Parcel.writeTypedList produces: a count, then a presence
            // marker before each element.
            _arg0 = data.createTypedArrayList(EntryMode.CREATOR);
            int _arg1;
            _arg1 = data.readInt();
            this.checkEvent(_arg0, _arg1);
            // No writeNoException here because the caller sent this one-way and passes no reply
            // parcel. The same holds for the other one-way cases below.
            return true;
          }
        case TRANSACTION_getCardData: {
            GetCardDataRequest _arg0;
            // A leading 0 marker yields null, so the implementation must accept a null request.
            _arg0 = _Parcel.readTypedObject(data, GetCardDataRequest.CREATOR);
            this.getCardData(_arg0);
            return true;
          }
        case TRANSACTION_getPinForSwipe: {
            this.getPinForSwipe();
            return true;
          }
        case TRANSACTION_goOnChip: {
            GoOnChipRequest _arg0;
            _arg0 = _Parcel.readTypedObject(data, GoOnChipRequest.CREATOR);
            this.goOnChip(_arg0);
            return true;
          }
        case TRANSACTION_finishChip: {
            FinishChipRequest _arg0;
            _arg0 = _Parcel.readTypedObject(data, FinishChipRequest.CREATOR);
            this.finishChip(_arg0);
            return true;
          }
        case TRANSACTION_waitForCardRemoval: {
            // Two-way call: the client's transact blocks until this method returns and the reply
            // is written.
            this.waitForCardRemoval();
            reply.writeNoException();
            return true;
          }
        case TRANSACTION_cancelTransaction: {
            this.cancelTransaction();
            reply.writeNoException();
            return true;
          }
        case TRANSACTION_closeSession: {
            this.closeSession();
            reply.writeNoException();
            return true;
          }
        case TRANSACTION_exchangeContactless: {
            ExchangeContactlessRequest _arg0;
            _arg0 = _Parcel.readTypedObject(data, ExchangeContactlessRequest.CREATOR);
            this.exchangeContactless(_arg0);
            // Of the methods that take a request object, this is the only one the proxy sends
            // two-way, so it alone can report a thrown exception back to the caller.
            reply.writeNoException();
            return true;
          }
        default: {
          // Codes not handled here are deferred to Binder's own handling.
          return super.onTransact(code, data, reply, flags);
        }
      }
    }

    /**
     * Client-side stub: turns each interface call into a transact on the wrapped remote binder.
     */
    private static class Proxy implements IRawExtTransactionService {
      private IBinder mRemote;

      Proxy(IBinder remote) {
        mRemote = remote;
      }

      @Override
      public IBinder asBinder() {
        // Returns the remote handle, which the framework uses when this interface is passed on
        // inside another parcel.
        return mRemote;
      }

      public String getInterfaceDescriptor() {
        return DESCRIPTOR;
      }

      @Override
      public void openSession(IRawExtTransactionServiceListener listener) throws RemoteException {
        // Both parcels come from a shared pool and are recycled in the finally block even when
        // transact or readException throws, so they are not used after return.
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeStrongInterface(listener);
          mRemote.transact(Stub.TRANSACTION_openSession, _data, _reply, 0);
          // Rethrows on the client any exception the service recorded in the reply, before the
          // method returns.
          _reply.readException();
        } finally {
          _reply.recycle();
          _data.recycle();
        }
      }

      @Override
      public Map<String, String> getInfo() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        Map<String, String> _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          mRemote.transact(Stub.TRANSACTION_getInfo, _data, _reply, 0);
          _reply.readException();
          // A negative size means the service sent null.
          final int size = _reply.readInt();
          // A null result needs no loop guard, because IntStream.range(0, -1) is empty and _final
          // is never dereferenced.
          if (size < 0) {
            _result = null;
          }
          else {
            _result = new HashMap<String, String>();
          }
          // The lambda needs an effectively final reference, and _result is assigned on two
          // branches.
          final Map<String, String> _final = _result;
          // Each entry consumes two strings. For example, a size of 2 reads key, value, key,
          // value.
          IntStream.range(0, size).forEach((idx) -> {
          // The key is read into its own variable first, so the parcel is consumed key-then-value
          // to match the stub's write order.
          String key = _reply.readString();
          _final.put(key, _reply.readString());
          });
        } finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }

      @Override
      public void checkEvent(List<EntryMode> entryModes, int amount) throws RemoteException {
        Parcel _data = Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _Parcel.writeTypedList(_data, entryModes, 0);
          _data.writeInt(amount);
          // FLAG_ONEWAY with a null reply makes transact return without waiting, so exceptions
          // thrown by the service never reach this caller.
          mRemote.transact(Stub.TRANSACTION_checkEvent, _data, null, android.os.IBinder.FLAG_ONEWAY);
        } finally {
          _data.recycle();
        }
      }

      @Override
      public void getCardData(GetCardDataRequest request) throws RemoteException {
        Parcel _data = Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _Parcel.writeTypedObject(_data, request, 0);
          mRemote.transact(Stub.TRANSACTION_getCardData, _data, null, android.os.IBinder.FLAG_ONEWAY);
        } finally {
          _data.recycle();
        }
      }

      @Override
      public void getPinForSwipe() throws RemoteException {
        Parcel _data = Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          mRemote.transact(Stub.TRANSACTION_getPinForSwipe, _data, null, android.os.IBinder.FLAG_ONEWAY);
        } finally {
          _data.recycle();
        }
      }

      @Override
      public void goOnChip(GoOnChipRequest request) throws RemoteException {
        Parcel _data = Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _Parcel.writeTypedObject(_data, request, 0);
          mRemote.transact(Stub.TRANSACTION_goOnChip, _data, null, android.os.IBinder.FLAG_ONEWAY);
        } finally {
          _data.recycle();
        }
      }

      @Override
      public void finishChip(FinishChipRequest request) throws RemoteException {
        Parcel _data = Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _Parcel.writeTypedObject(_data, request, 0);
          mRemote.transact(Stub.TRANSACTION_finishChip, _data, null, android.os.IBinder.FLAG_ONEWAY);
        } finally {
          _data.recycle();
        }
      }

      @Override
      public void waitForCardRemoval() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          mRemote.transact(Stub.TRANSACTION_waitForCardRemoval, _data, _reply, 0);
          _reply.readException();
        } finally {
          _reply.recycle();
          _data.recycle();
        }
      }

      @Override
      public void cancelTransaction() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          mRemote.transact(Stub.TRANSACTION_cancelTransaction, _data, _reply, 0);
          _reply.readException();
        } finally {
          _reply.recycle();
          _data.recycle();
        }
      }

      @Override
      public void closeSession() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          mRemote.transact(Stub.TRANSACTION_closeSession, _data, _reply, 0);
          _reply.readException();
        } finally {
          _reply.recycle();
          _data.recycle();
        }
      }

      @Override
      public void exchangeContactless(ExchangeContactlessRequest request) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _Parcel.writeTypedObject(_data, request, 0);
          mRemote.transact(Stub.TRANSACTION_exchangeContactless, _data, _reply, 0);
          _reply.readException();
        } finally {
          _reply.recycle();
          _data.recycle();
        }
      }
    }

    /**
     * Codes are consecutive offsets from FIRST_CALL_TRANSACTION. Proxy and Stub must use identical
     * numbering, so inserting or reordering a method shifts every later code on both sides.
     */
    static final int TRANSACTION_openSession = IBinder.FIRST_CALL_TRANSACTION + 0;

    static final int TRANSACTION_getInfo = IBinder.FIRST_CALL_TRANSACTION + 1;

    static final int TRANSACTION_checkEvent = IBinder.FIRST_CALL_TRANSACTION + 2;

    static final int TRANSACTION_getCardData = IBinder.FIRST_CALL_TRANSACTION + 3;

    static final int TRANSACTION_getPinForSwipe = IBinder.FIRST_CALL_TRANSACTION + 4;

    static final int TRANSACTION_goOnChip = IBinder.FIRST_CALL_TRANSACTION + 5;

    static final int TRANSACTION_finishChip = IBinder.FIRST_CALL_TRANSACTION + 6;

    static final int TRANSACTION_waitForCardRemoval = IBinder.FIRST_CALL_TRANSACTION + 7;

    static final int TRANSACTION_cancelTransaction = IBinder.FIRST_CALL_TRANSACTION + 8;

    static final int TRANSACTION_closeSession = IBinder.FIRST_CALL_TRANSACTION + 9;

    static final int TRANSACTION_exchangeContactless = IBinder.FIRST_CALL_TRANSACTION + 10;
  }

  /**
   * No-op implementation: each void method does nothing, and getInfo and asBinder return null.
   */
  class Default implements IRawExtTransactionService {
    @Override
    public void openSession(IRawExtTransactionServiceListener listener) throws RemoteException {
    }

    @Override
    public Map<String, String> getInfo() throws RemoteException {
      return null;
    }

    @Override
    public void checkEvent(List<EntryMode> entryModes, int amount) throws RemoteException {
    }

    @Override
    public void getCardData(GetCardDataRequest request) throws RemoteException {
    }

    @Override
    public void getPinForSwipe() throws RemoteException {
    }

    @Override
    public void goOnChip(GoOnChipRequest request) throws RemoteException {
    }

    @Override
    public void finishChip(FinishChipRequest request) throws RemoteException {
    }

    @Override
    public void waitForCardRemoval() throws RemoteException {
    }

    @Override
    public void cancelTransaction() throws RemoteException {
    }

    @Override
    public void closeSession() throws RemoteException {
    }

    @Override
    public void exchangeContactless(ExchangeContactlessRequest request) throws RemoteException {
    }

    @Override
    public IBinder asBinder() {
      return null;
    }
  }

  /**
   * Nullable encoding helpers shared by Stub and Proxy. Each writer has a reader that must consume
   * exactly what it wrote.
   */
  static class _Parcel {
    private static <T> T readTypedObject(
        Parcel parcel,
        Parcelable.Creator<T> c) {
      // A nonzero marker means the object's fields follow; 0 means null and nothing else was
      // written.
      if (parcel.readInt() != 0) {
        return c.createFromParcel(parcel);
      }
      else {
        return null;
      }
    }

    private static <T extends Parcelable> void writeTypedObject(
        Parcel parcel, T value,
        int parcelableFlags) {
      // Writes marker 1 and then the object's own fields, which readTypedObject reads back after
      // the marker.
      if (value != null) {
        parcel.writeInt(1);
        value.writeToParcel(parcel, parcelableFlags);
      }
      else {
        parcel.writeInt(0);
      }
    }

    private static <T extends Parcelable> void writeTypedList(
        Parcel parcel, List<T> val,
        int parcelableFlags) {
      // A null list is encoded as -1 and carries no elements, while an empty list is encoded as 0.
      if (val == null) {
        parcel.writeInt(-1);
      }
      else {
        final int N = val.size();
        int i=0;
        // Each element gets its own marker, so null elements survive. For example, [a, null] is
        // written as 2, 1, fields of a, 0.
        parcel.writeInt(N);
        while (i<N) {
          writeTypedObject(parcel, val.get(i), parcelableFlags);
          i++;
        }
      }
    }
  }
}
