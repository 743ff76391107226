/*
 * Registers itself with attachInterface, so a same-process queryLocalInterface for the descriptor
 * returns this object instead of a proxy. Each user transaction is token-checked here before
 * dispatchTransaction reads its arguments and writes the reply.
 */
package ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Receiving end of a binder interface: checks each call's interface token against the descriptor
 * and hands the transaction to the subclass.
 */
public abstract class BaseStub extends Binder implements IInterface {
  private final String descriptor;

  protected BaseStub(String descriptor) {
    this.descriptor = descriptor;
    attachInterface(this, descriptor);
  }

  @Override
  public IBinder asBinder() {
    return this;
  }

  /** Reads the call's arguments from in and writes its reply to out; false for an unknown code. */
  protected abstract boolean dispatchTransaction(int code, Parcel in, Parcel out, int flags)
      throws RemoteException;

  @Override
  protected boolean onTransact(int code, Parcel data, Parcel reply, int flags)
      throws RemoteException {
    // System codes (interface query, dump, ping) are answered by Binder itself.
    if (code > LAST_CALL_TRANSACTION) {
      return super.onTransact(code, data, reply, flags);
    }
    // enforceInterface throws SecurityException when the caller's token is not this descriptor, so
    // dispatchTransaction never sees a mismatched call.
    data.enforceInterface(descriptor);
    return dispatchTransaction(code, data, reply, flags);
  }
}
