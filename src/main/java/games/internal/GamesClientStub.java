/*
 * Answers binder transactions for GamesClient: code 1001 calls getClientInfo and writes its result
 * to the reply, and any other code returns false.
 */
package games.internal;

import android.os.Parcel;

import ipc.BaseStub;
import ipc.ParcelHelper;

/** Stub class defining games client. */
public abstract class GamesClientStub extends BaseStub
    implements GamesClient {

  /** Constructor. */
  public GamesClientStub() {
    super("com.google.android.gms.games.internal.IGamesClient");
  }

  @Override
  protected final boolean dispatchTransaction(int code, Parcel in, Parcel out, int flags) {
    switch (code) {
      case 1001:
        ClientInfo clientInfo = getClientInfo();
        // The no-exception header must precede the return value, because the reader expects it
        // first.
        out.writeNoException();
        ParcelHelper.writeReturnValue(out, clientInfo);
        break;
      default:
        return false;
    }
    return true;
  }
}
