/*
 * Wraps a binder in a lambda whose asBinder returns it; null in, null out.
 */
package remote;

import android.os.IBinder;

/** Turns a binder into the RemoteInterface it stands for. */
public final class RemoteStub
{
	private RemoteStub()
	{
	}

	public static RemoteInterface asInterface(IBinder binder)
	{
		if (binder == null)
		{
			return null;
		}
		return () -> binder;
	}
}
