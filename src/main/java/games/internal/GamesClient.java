package games.internal;

import android.os.IInterface;

/** Interface class defining games client. */
public interface GamesClient extends IInterface {
  /**
   * Answered by transaction 1001 in GamesClientStub.
   */
  ClientInfo getClientInfo();
}
