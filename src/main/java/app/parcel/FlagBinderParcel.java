package app.parcel;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.internal.ads.si;
import com.google.android.gms.internal.ads.ti;

import safeparcel.ParcelableBase;
import safeparcel.ParcelWriter;

/**
 * Carries a flag as field 1 and an optional binder as field 2; FlagBinderParcelCreator must read
 * the same ids.
 */
public final class FlagBinderParcel extends ParcelableBase
{
	public static final Parcelable.Creator<FlagBinderParcel> CREATOR = new FlagBinderParcelCreator();

	private final boolean enabled;
	private final IBinder binder;

	FlagBinderParcel(boolean enabled, IBinder binder)
	{
		this.enabled = enabled;
		this.binder = binder;
	}

	public boolean isEnabled()
	{
		return enabled;
	}

	public final ti getBinderInterface()
	{
		// A null binder yields null, and si.F7 is not called.
		if (binder == null)
		{
			return null;
		}

		return si.F7(binder);
	}

	@Override
	public final void writeToParcel(Parcel parcel, int flags)
	{
		// Every field is written between beginHeader and finishHeader, which closes the header
		// with the length of the fields from the start position it returned.
		int start = ParcelWriter.beginHeader(parcel);
		ParcelWriter.writeBoolean(parcel, 1, isEnabled());
		ParcelWriter.writeBinder(parcel, 2, binder, false);
		ParcelWriter.finishHeader(parcel, start);
	}
}
