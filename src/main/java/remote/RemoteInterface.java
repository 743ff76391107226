package remote;

import android.os.IInterface;

/** A remote object reached through its binder; InterfaceBinderParcel carries one as field 2. */
public interface RemoteInterface extends IInterface
{
}
