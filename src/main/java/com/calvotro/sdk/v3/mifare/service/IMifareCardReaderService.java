/*
 * Defines a Binder IPC contract for a MIFARE card reader service and the code that carries each
 * call between processes. A client passes an IBinder to Stub.asInterface and gets either the local
 * implementation or a Proxy. Each Proxy method writes the interface token and its request into a
 * Parcel, sends it with a fixed transaction code, then reads back an exception header and the
 * result. On the serving side, Stub.onTransact checks the token, switches on that code, calls the
 * concrete method and writes the reply in the same layout. Both sides share the transaction codes,
 * the descriptor string and _Parcel's null-marker format, so these must match in every process
 * that talks over this interface.
 */
package com.calvotro.sdk.v3.mifare.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.calvotro.sdk.v3.mifare.model.MifareCard;
import com.calvotro.sdk.v3.mifare.model.MifareCardDataRequest;
import com.calvotro.sdk.v3.mifare.model.MifareCardLightDataRequest;
import com.calvotro.sdk.v3.mifare.model.MifareCardUuid;
import com.calvotro.sdk.v3.mifare.model.MifareCardWriteRequest;
import com.calvotro.sdk.v3.mifare.model.MifareMobileDriverLicense;
import com.calvotro.sdk.v3.mifare.model.MifareMobileDriverLicenseRequest;

public interface IMifareCardReaderService extends IInterface {
  /**
   * Each Proxy call writes this as its interface token, onTransact checks it, and the Stub
   * constructor registers it. Processes that disagree on this string cannot call each other.
   */
  String DESCRIPTOR = "com.calvotro.sdk.v3.mifare.service.IMifareCardReaderService";

  void openSession() throws RemoteException;

  MifareCardUuid cardUuid() throws RemoteException;

  MifareCard cardUltralightRead(MifareCardLightDataRequest cardDataRequest) throws RemoteException;

  MifareCard cardUltralightEv1Read(MifareCardLightDataRequest cardDataRequest) throws RemoteException;

  MifareCard cardClassicRead(MifareCardDataRequest cardDataRequest) throws RemoteException;

  boolean writeCard(MifareCardWriteRequest cardWriteRequest) throws RemoteException;

  MifareMobileDriverLicense mobileDriverLicenseRead(MifareMobileDriverLicenseRequest driverLicenseRequest) throws RemoteException;

  void cancel() throws RemoteException;

  void closeSession() throws RemoteException;

  abstract class Stub extends Binder implements IMifareCardReaderService {
    /**
     * The codes follow the interface method order, from 1 for openSession to 9 for closeSession.
     * Proxy and onTransact must use the same numbers. All of them fall inside the
     * FIRST_CALL_TRANSACTION to LAST_CALL_TRANSACTION range, so the token check in onTransact
     * applies to each one.
     */
    static final int TRANSACTION_cancel = 8;
    static final int TRANSACTION_cardClassicRead = 5;
    static final int TRANSACTION_cardUltralightEv1Read = 4;
    static final int TRANSACTION_cardUltralightRead = 3;
    static final int TRANSACTION_cardUuid = 2;
    static final int TRANSACTION_closeSession = 9;
    static final int TRANSACTION_mobileDriverLicenseRead = 7;
    static final int TRANSACTION_openSession = 1;
    static final int TRANSACTION_writeCard = 6;

    public Stub() {
      // Registering this object under DESCRIPTOR lets queryLocalInterface in asInterface return it
      // directly, so callers in the same process skip parceling.
      attachInterface(this, DESCRIPTOR);
    }

    /**
     * Returns null for a null binder. Returns the object itself when the binder is local and
     * implements this interface. Otherwise it returns a new Proxy that marshals every call, and
     * that Proxy is created fresh on each call rather than cached.
     */
    public static IMifareCardReaderService asInterface(IBinder obj) {
      if (obj == null)
        return null;
      IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      if (iin != null && iin instanceof IMifareCardReaderService)
        return (IMifareCardReaderService)iin;
      return new Proxy(obj);
    }

    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
      MifareCardUuid uuid;
      MifareCard card;
      MifareMobileDriverLicense license;
      // Calls with a code in the user range must begin with the token written by
      // writeInterfaceToken, and enforceInterface rejects them when it differs.
      // INTERFACE_TRANSACTION lies outside that range, so it is answered without a token.
      if (code >= FIRST_CALL_TRANSACTION && code <= LAST_CALL_TRANSACTION)
        data.enforceInterface(DESCRIPTOR);
      if (code == IBinder.INTERFACE_TRANSACTION) {
        reply.writeString(DESCRIPTOR);
        return true;
      }
      // For each code, writeNoException comes before the result so the Proxy's readException can
      // consume that header first. Both sides must write and read fields in the same order.
      switch (code) {
        case TRANSACTION_openSession:
          openSession();
          reply.writeNoException();
          return true;
        case TRANSACTION_cardUuid:
          uuid = cardUuid();
          reply.writeNoException();
          // Return values are written with PARCELABLE_WRITE_RETURN_VALUE. A null result arrives at
          // the caller as null.
          _Parcel.writeTypedObject(reply, uuid, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
          return true;
        case TRANSACTION_cardUltralightRead:
          // The request is read with the same marker format the Proxy wrote, so a null request
          // from the client reaches the implementation as null.
          card = cardUltralightRead(_Parcel.readTypedObject(data, MifareCardLightDataRequest.CREATOR));
          reply.writeNoException();
          _Parcel.writeTypedObject(reply, card, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
          return true;
        case TRANSACTION_cardUltralightEv1Read:
          card = cardUltralightEv1Read(_Parcel.readTypedObject(data, MifareCardLightDataRequest.CREATOR));
          reply.writeNoException();
          _Parcel.writeTypedObject(reply, card, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
          return true;
        case TRANSACTION_cardClassicRead:
          card = cardClassicRead(_Parcel.readTypedObject(data, MifareCardDataRequest.CREATOR));
          reply.writeNoException();
          _Parcel.writeTypedObject(reply, card, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
          return true;
        case TRANSACTION_writeCard:
          boolean written = writeCard(_Parcel.readTypedObject(data, MifareCardWriteRequest.CREATOR));
          reply.writeNoException();
          // Booleans travel as an int, 1 for true and 0 for false.
          reply.writeInt(written ? 1 : 0);
          return true;
        case TRANSACTION_mobileDriverLicenseRead:
          license = mobileDriverLicenseRead(_Parcel.readTypedObject(data, MifareMobileDriverLicenseRequest.CREATOR));
          reply.writeNoException();
          _Parcel.writeTypedObject(reply, license, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
          return true;
        case TRANSACTION_cancel:
          cancel();
          reply.writeNoException();
          return true;
        case TRANSACTION_closeSession:
          closeSession();
          reply.writeNoException();
          return true;
      }
      // Codes not handled above fall through to Binder's default handling.
      return super.onTransact(code, data, reply, flags);
    }

    public IBinder asBinder() {
      return this;
    }

    private static class Proxy implements IMifareCardReaderService {
      /**
       * All calls are sent through this remote binder. asBinder returns it, so the Proxy stands
       * for that binder when compared or passed on.
       */
      private IBinder mRemote;

      Proxy(IBinder remote) {
        this.mRemote = remote;
      }

      public IBinder asBinder() {
        return this.mRemote;
      }

      public String getInterfaceDescriptor() {
        return IMifareCardReaderService.DESCRIPTOR;
      }

      /**
       * Each Proxy method follows the same steps. It obtains two pooled Parcels, writes the token
       * and any request, and transacts synchronously with flags 0. It then rethrows any exception
       * the server wrote via readException and reads the result.
       */
      public void openSession() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
          _data.writeInterfaceToken(IMifareCardReaderService.DESCRIPTOR);
          this.mRemote.transact(Stub.TRANSACTION_openSession, _data, _reply, 0);
          _reply.readException();
        } finally {
          _reply.recycle();
          _data.recycle();
        }
      }

      public MifareCardUuid cardUuid() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
          _data.writeInterfaceToken(IMifareCardReaderService.DESCRIPTOR);
          this.mRemote.transact(Stub.TRANSACTION_cardUuid, _data, _reply, 0);
          _reply.readException();
          // The return expression is evaluated before the finally block runs, so the result object
          // is fully read out of the reply before the reply is recycled.
          return _Parcel.readTypedObject(_reply, MifareCardUuid.CREATOR);
        } finally {
          _reply.recycle();
          _data.recycle();
        }
      }

      public MifareCard cardUltralightRead(MifareCardLightDataRequest cardDataRequest) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
          _data.writeInterfaceToken(IMifareCardReaderService.DESCRIPTOR);
          // Flags 0 mark this as an argument rather than a return value, unlike the server's reply
          // writes.
          _Parcel.writeTypedObject(_data, cardDataRequest, 0);
          this.mRemote.transact(Stub.TRANSACTION_cardUltralightRead, _data, _reply, 0);
          _reply.readException();
          return _Parcel.readTypedObject(_reply, MifareCard.CREATOR);
        } finally {
          _reply.recycle();
          _data.recycle();
        }
      }

      public MifareCard cardUltralightEv1Read(MifareCardLightDataRequest cardDataRequest) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
          _data.writeInterfaceToken(IMifareCardReaderService.DESCRIPTOR);
          _Parcel.writeTypedObject(_data, cardDataRequest, 0);
          this.mRemote.transact(Stub.TRANSACTION_cardUltralightEv1Read, _data, _reply, 0);
          _reply.readException();
          return _Parcel.readTypedObject(_reply, MifareCard.CREATOR);
        } finally {
          _reply.recycle();
          _data.recycle();
        }
      }

      public MifareCard cardClassicRead(MifareCardDataRequest cardDataRequest) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
          _data.writeInterfaceToken(IMifareCardReaderService.DESCRIPTOR);
          _Parcel.writeTypedObject(_data, cardDataRequest, 0);
          this.mRemote.transact(Stub.TRANSACTION_cardClassicRead, _data, _reply, 0);
          _reply.readException();
          return _Parcel.readTypedObject(_reply, MifareCard.CREATOR);
        } finally {
          _reply.recycle();
          _data.recycle();
        }
      }

      public boolean writeCard(MifareCardWriteRequest cardWriteRequest) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
          _data.writeInterfaceToken(IMifareCardReaderService.DESCRIPTOR);
          _Parcel.writeTypedObject(_data, cardWriteRequest, 0);
          this.mRemote.transact(Stub.TRANSACTION_writeCard, _data, _reply, 0);
          _reply.readException();
          // Any nonzero int reads as true, matching the 1 or 0 written in onTransact.
          return _reply.readInt() != 0;
        } finally {
          _reply.recycle();
          _data.recycle();
        }
      }

      public MifareMobileDriverLicense mobileDriverLicenseRead(MifareMobileDriverLicenseRequest driverLicenseRequest) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
          _data.writeInterfaceToken(IMifareCardReaderService.DESCRIPTOR);
          _Parcel.writeTypedObject(_data, driverLicenseRequest, 0);
          this.mRemote.transact(Stub.TRANSACTION_mobileDriverLicenseRead, _data, _reply, 0);
          _reply.readException();
          return _Parcel.readTypedObject(_reply, MifareMobileDriverLicense.CREATOR);
        } finally {
          _reply.recycle();
          _data.recycle();
        }
      }

      public void cancel() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
          _data.writeInterfaceToken(IMifareCardReaderService.DESCRIPTOR);
          this.mRemote.transact(Stub.TRANSACTION_cancel, _data, _reply, 0);
          _reply.readException();
        } finally {
          _reply.recycle();
          _data.recycle();
        }
      }

      public void closeSession() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
          _data.writeInterfaceToken(IMifareCardReaderService.DESCRIPTOR);
          this.mRemote.transact(Stub.TRANSACTION_closeSession, _data, _reply, 0);
          _reply.readException();
        } finally {
          _reply.recycle();
          _data.recycle();
        }
      }
    }
  }

  class _Parcel {
    /**
     * Reads the int marker written by writeTypedObject. A 0 yields null; any other value makes the
     * creator build the object from the rest of the parcel.
     */
    private static <T> T readTypedObject(Parcel parcel, Parcelable.Creator<T> c) {
      if (parcel.readInt() != 0)
        return c.createFromParcel(parcel);
      return null;
    }

    /**
     * Writes 1 followed by the object's fields, or only 0 for null. For example, a null MifareCard
     * reply is just the int 0 after the exception header, which readTypedObject turns back into
     * null.
     */
    private static <T extends Parcelable> void writeTypedObject(Parcel parcel, T value, int parcelableFlags) {
      if (value != null) {
        parcel.writeInt(1);
        value.writeToParcel(parcel, parcelableFlags);
      } else {
        parcel.writeInt(0);
      }
    }
  }

  /**
   * A no-op implementation. Every read returns null, writeCard returns false, and the session and
   * cancel calls do nothing. asBinder returns null, so no Binder backs it.
   */
  class Default implements IMifareCardReaderService {
    public void openSession() throws RemoteException {}

    public MifareCardUuid cardUuid() throws RemoteException {
      return null;
    }

    public MifareCard cardUltralightRead(MifareCardLightDataRequest cardDataRequest) throws RemoteException {
      return null;
    }

    public MifareCard cardUltralightEv1Read(MifareCardLightDataRequest cardDataRequest) throws RemoteException {
      return null;
    }

    public MifareCard cardClassicRead(MifareCardDataRequest cardDataRequest) throws RemoteException {
      return null;
    }

    public boolean writeCard(MifareCardWriteRequest cardWriteRequest) throws RemoteException {
      return false;
    }

    public MifareMobileDriverLicense mobileDriverLicenseRead(MifareMobileDriverLicenseRequest driverLicenseRequest) throws RemoteException {
      return null;
    }

    public void cancel() throws RemoteException {}

    public void closeSession() throws RemoteException {}

    public IBinder asBinder() {
      return null;
    }
  }
}
