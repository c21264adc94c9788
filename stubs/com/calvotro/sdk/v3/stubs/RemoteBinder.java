package com.calvotro.sdk.v3.stubs;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Stand-in for the binder between the app's process and the service's: no device or second
 * process runs here. It attaches no interface, so asInterface hands out the real Proxy, and it
 * passes every transaction on to the service's binder, so each call is written by Proxy and read
 * by Stub as it is across processes.
 */
public class RemoteBinder extends Binder {
  private final IBinder service;

  public RemoteBinder(IBinder service) {
    this.service = service;
  }

  @Override
  protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
    // The service's code runs here on the caller's thread, and one-way calls wait until it
    // finishes, unlike a binder across processes, where a binder thread of the service runs the
    // call and a one-way call returns at once.
    return service.transact(code, data, reply, flags);
  }
}
