/*
 * Carries a flag and two binders across a Parcel in tagged fields 1 to 3, and
 * InterfaceBinderParcelCreator passes the values it reads back to the package-private constructor.
 * The first binder is wrapped with RemoteStub.asInterface when the object is built and unwrapped
 * with asBinder when it is written, so only the binder itself goes into the parcel. The second
 * binder stays raw until getBinderInterface is called.
 */
package app.parcel;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.internal.ads.si;
import com.google.android.gms.internal.ads.ti;

import remote.RemoteInterface;
import remote.RemoteStub;

import safeparcel.ParcelableBase;
import safeparcel.ParcelWriter;

public final class InterfaceBinderParcel extends ParcelableBase
{
	public static final Parcelable.Creator<InterfaceBinderParcel> CREATOR = new InterfaceBinderParcelCreator();

	private final RemoteInterface boundInterface;
	private final IBinder binder;

	private final boolean enabled;

	InterfaceBinderParcel(boolean enabled, IBinder boundBinder, IBinder binder)
	{
		this.enabled = enabled;
		// A null binder leaves boundInterface null, and writeToParcel then writes a null binder
		// for field 2.
		boundInterface = boundBinder != null ? RemoteStub.asInterface(boundBinder) : null;
		this.binder = binder;
	}

	public final RemoteInterface getBoundInterface()
	{
		return boundInterface;
	}

	public final ti getBinderInterface()
	{
		// With no binder this returns null instead of passing null to si.F7.
		if (binder == null)
		{
			return null;
		}
		return si.F7(binder);
	}

	public final boolean isEnabled()
	{
		return enabled;
	}

	@Override
	public final void writeToParcel(Parcel dest, int flags)
	{
		int start = ParcelWriter.beginHeader(dest);
		ParcelWriter.writeBoolean(dest, 1, enabled);
		ParcelWriter.writeBinder(dest, 2, boundInterface == null ? null : boundInterface.asBinder(), false);
		ParcelWriter.writeBinder(dest, 3, binder, false);
		ParcelWriter.finishHeader(dest, start);
	}
}
