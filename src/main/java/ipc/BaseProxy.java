/*
 * A subclass takes a parcel from obtainRequest, writes its arguments after the interface token,
 * and sends it with transactForReply or transactVoid. The request is recycled in finally, even
 * when transact throws; the returned reply belongs to the caller.
 */
package ipc;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Calling end of a binder interface: each request starts with the interface token, and the reply
 * is checked for an exception the other side wrote.
 */
public class BaseProxy implements IInterface {
  private final IBinder remote;
  private final String descriptor;

  protected BaseProxy(IBinder remote, String descriptor) {
    this.remote = remote;
    this.descriptor = descriptor;
  }

  @Override
  public IBinder asBinder() {
    return remote;
  }

  protected Parcel obtainRequest() {
    Parcel request = Parcel.obtain();
    request.writeInterfaceToken(descriptor);
    return request;
  }

  /** Sends the request and recycles it; the caller reads the reply and recycles it. */
  protected Parcel transactForReply(int code, Parcel request) throws RemoteException {
    Parcel reply = Parcel.obtain();
    try {
      remote.transact(code, request, reply, 0);
      // Throws any exception the stub wrote at the front of the reply; otherwise the position
      // moves past that marker to the return value.
      reply.readException();
    } finally {
      request.recycle();
    }
    return reply;
  }

  /** Sends the request for a call with no return value; both parcels are recycled. */
  protected void transactVoid(int code, Parcel request) throws RemoteException {
    transactForReply(code, request).recycle();
  }
}
