/*
 * Defines the callbacks a payment service sends back to an app, together with the binder code that
 * carries them. On the app's side, a Stub subclass receives each transaction in onTransact, checks
 * the interface token and unpacks the arguments. On the service's side, asInterface wraps the
 * app's binder in a Proxy whose methods pack the same arguments in the same order and send them
 * one-way. Both sides share the TRANSACTION_ codes and the _Parcel null-flag encoding, so any
 * change to a signature, argument order or code must be made in Proxy and onTransact together.
 */
package com.calvotro.sdk.v3.payment.raw.listener;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.calvotro.sdk.v3.payment.raw.model.EntryMode;

/**
 * The app's side of a payment: the service answers each step of IRawExtTransactionService through
 * the listener that openSession hands it. Every callback is one-way, so a slow app never holds the
 * terminal up.
 */
public interface IRawExtTransactionServiceListener extends IInterface {
  /**
   * Every Proxy call writes this string as the interface token and onTransact checks it, so both
   * processes must use the same string.
   */
  String DESCRIPTOR = "com.calvotro.sdk.v3.payment.raw.listener.IRawExtTransactionServiceListener";

  /** Answers checkEvent: how the card was presented. */
  void onCheckEvent(EntryMode entryMode) throws RemoteException;

  /** Answers getCardData. */
  void onGetCardData(String pan, String cardholderName, String expirationDate) throws RemoteException;

  /** Answers getPinForSwipe with the PIN block, hex. */
  void onGetPinForSwipe(String pinBlock) throws RemoteException;

  /** Answers goOnChip: true when the payment must go online. */
  void onGoOnChip(boolean online) throws RemoteException;

  /** Answers finishChip. */
  void onFinishChip(boolean approved) throws RemoteException;

  /** Answers exchangeContactless with the card's response APDU, hex. */
  void onExchangeContactless(String response) throws RemoteException;

  /**
   * The app extends this and implements the six callbacks. The object is itself the Binder given
   * to the service, since asBinder returns this.
   */
  public static abstract class Stub extends Binder implements IRawExtTransactionServiceListener {
    public Stub() {
      // Registers this object under DESCRIPTOR so that queryLocalInterface in the same process
      // returns it directly.
      this.attachInterface(this, DESCRIPTOR);
    }

    /**
     * Returns null for a null binder, and the object itself when it lives in this process.
     * Otherwise it returns a Proxy that marshals every call.
     */
    public static IRawExtTransactionServiceListener asInterface(IBinder obj) {
      // A null binder, as when openSession receives no listener, gives null here, so callers must
      // check it before calling back.
      if (obj == null) return null;
      // Only a Stub in this process has attached itself under DESCRIPTOR; a binder from another
      // process answers null.
      IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      // The instanceof check stops an object attached under this descriptor with some other type
      // from being cast.
      if (iin != null && iin instanceof IRawExtTransactionServiceListener) {
        return (IRawExtTransactionServiceListener) iin;
      } else {
        return new Proxy(obj);
      }
    }

    @Override
    public IBinder asBinder() {
      return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
      String descriptor = DESCRIPTOR;
      // Only call codes carry the interface token. System codes such as INTERFACE_TRANSACTION
      // arrive without one, so the check is skipped for them.
      if (code >= FIRST_CALL_TRANSACTION && code <= LAST_CALL_TRANSACTION) {
        // Throws SecurityException when the caller wrote a different token, so a parcel meant for
        // another interface is rejected before any argument is read.
        data.enforceInterface(descriptor);
      }
      switch (code) {
        case INTERFACE_TRANSACTION: {
            // Answers a descriptor query with DESCRIPTOR; this is the only case that writes to
            // reply.
            reply.writeString(descriptor);
            return true;
          }
      }
      // Every callback arrives as a one-way call, so nothing is written to reply.
      switch (code) {
        case TRANSACTION_onCheckEvent: {
            // readTypedObject reads the null flag first, so a null EntryMode sent by Proxy arrives
            // as null.
            this.onCheckEvent(_Parcel.readTypedObject(data, EntryMode.CREATOR));
            return true;
          }
        case TRANSACTION_onGetCardData: {
            String _arg0 = data.readString();
            String _arg1 = data.readString();
            String _arg2 = data.readString();
            this.onGetCardData(_arg0, _arg1, _arg2);
            return true;
          }
        case TRANSACTION_onGetPinForSwipe: {
            this.onGetPinForSwipe(data.readString());
            return true;
          }
        case TRANSACTION_onGoOnChip: {
            // Booleans cross as ints and any nonzero value reads as true, matching the 1 or 0 that
            // Proxy writes.
            this.onGoOnChip(data.readInt() != 0);
            return true;
          }
        case TRANSACTION_onFinishChip: {
            this.onFinishChip(data.readInt() != 0);
            return true;
          }
        case TRANSACTION_onExchangeContactless: {
            this.onExchangeContactless(data.readString());
            return true;
          }
        default: {
          // Unknown codes fall through to Binder.onTransact, which returns false for codes it does
          // not handle.
          return super.onTransact(code, data, reply, flags);
        }
      }
    }

    /**
     * Service side: each callback writes the interface token, then its arguments in the order the
     * stub reads them, and returns once the data is queued.
     */
    private static class Proxy implements IRawExtTransactionServiceListener {
      /**
       * The remote listener's binder as asInterface received it. asBinder returns it unchanged, so
       * it is a different object from the Proxy.
       */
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
      public void onCheckEvent(EntryMode entryMode) throws RemoteException {
        // Parcel.obtain takes a parcel from a pool, and the finally block returns it with recycle
        // even when transact throws. A one-way call needs no reply parcel.
        Parcel _data = Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          // Writes 1 and then the enum's name, or 0 for null, which is what readTypedObject in
          // onTransact expects.
          _Parcel.writeTypedObject(_data, entryMode, 0);
          // FLAG_ONEWAY tells the binder not to wait for the app's callback to finish, and the
          // null reply means no answer is read back.
          mRemote.transact(Stub.TRANSACTION_onCheckEvent, _data, null, IBinder.FLAG_ONEWAY);
        } finally {
          _data.recycle();
        }
      }

      @Override
      public void onGetCardData(String pan, String cardholderName, String expirationDate) throws RemoteException {
        Parcel _data = Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          // The three strings go in the order the stub reads them: pan, cardholder name, expiry.
          // All are strings, so swapping two of them here would swap them at the app without any
          // error.
          _data.writeString(pan);
          _data.writeString(cardholderName);
          _data.writeString(expirationDate);
          mRemote.transact(Stub.TRANSACTION_onGetCardData, _data, null, IBinder.FLAG_ONEWAY);
        } finally {
          _data.recycle();
        }
      }

      @Override
      public void onGetPinForSwipe(String pinBlock) throws RemoteException {
        Parcel _data = Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(pinBlock);
          mRemote.transact(Stub.TRANSACTION_onGetPinForSwipe, _data, null, IBinder.FLAG_ONEWAY);
        } finally {
          _data.recycle();
        }
      }

      @Override
      public void onGoOnChip(boolean online) throws RemoteException {
        Parcel _data = Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeInt(online ? 1 : 0);
          mRemote.transact(Stub.TRANSACTION_onGoOnChip, _data, null, IBinder.FLAG_ONEWAY);
        } finally {
          _data.recycle();
        }
      }

      @Override
      public void onFinishChip(boolean approved) throws RemoteException {
        Parcel _data = Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeInt(approved ? 1 : 0);
          mRemote.transact(Stub.TRANSACTION_onFinishChip, _data, null, IBinder.FLAG_ONEWAY);
        } finally {
          _data.recycle();
        }
      }

      @Override
      public void onExchangeContactless(String response) throws RemoteException {
        Parcel _data = Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(response);
          mRemote.transact(Stub.TRANSACTION_onExchangeContactless, _data, null, IBinder.FLAG_ONEWAY);
        } finally {
          _data.recycle();
        }
      }
    }

    /** Codes are offsets from FIRST_CALL_TRANSACTION and must match on both sides. */
    static final int TRANSACTION_onCheckEvent = IBinder.FIRST_CALL_TRANSACTION + 0;

    /**
     * The offsets follow the order the callbacks are declared, 0 through 5, and both processes
     * must agree on each one.
     */
    static final int TRANSACTION_onGetCardData = IBinder.FIRST_CALL_TRANSACTION + 1;

    static final int TRANSACTION_onGetPinForSwipe = IBinder.FIRST_CALL_TRANSACTION + 2;

    static final int TRANSACTION_onGoOnChip = IBinder.FIRST_CALL_TRANSACTION + 3;

    static final int TRANSACTION_onFinishChip = IBinder.FIRST_CALL_TRANSACTION + 4;

    static final int TRANSACTION_onExchangeContactless = IBinder.FIRST_CALL_TRANSACTION + 5;
  }

  /** Nullable object encoding: the flag 1 and the object, or 0 for null. */
  static class _Parcel {
    /**
     * Reads the flag int and calls the creator only when it is nonzero. For EntryMode, that reads
     * a name and calls valueOf.
     */
    private static <T> T readTypedObject(Parcel parcel, Parcelable.Creator<T> c) {
      if (parcel.readInt() != 0) {
        return c.createFromParcel(parcel);
      }
      else {
        return null;
      }
    }

    /**
     * Writes the null flag and then lets the object write itself with the caller's flags; Proxy
     * passes 0.
     */
    private static <T extends Parcelable> void writeTypedObject(Parcel parcel, T value, int parcelableFlags) {
      if (value != null) {
        parcel.writeInt(1);
        value.writeToParcel(parcel, parcelableFlags);
      }
      else {
        parcel.writeInt(0);
      }
    }
  }
}
