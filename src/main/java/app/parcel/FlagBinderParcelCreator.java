/*
 * Rebuilds a FlagBinderParcel from a parcel written by its writeToParcel. It reads tagged fields
 * until the end position returned by validateHeader: field 1 is the flag, field 2 is the binder,
 * and any other id is skipped.
 */
package app.parcel;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import safeparcel.ParcelReader;

public final class FlagBinderParcelCreator implements Parcelable.Creator {
	public final Object createFromParcel(Parcel parcel) {
		int end = ParcelReader.validateHeader(parcel);
		boolean enabled = false;
		IBinder binder = null;
		// Fields can arrive in any order. A field that is absent keeps its default of false or
		// null, and a repeated id keeps its last value.
		while (parcel.dataPosition() < end) {
			int header = ParcelReader.readHeader(parcel);
			int fieldId = ParcelReader.getFieldId(header);
			if (fieldId != 1) {
				if (fieldId != 2) {
					ParcelReader.skipField(parcel, header);
				} else {
					binder = ParcelReader.readBinder(parcel, header);
				}
			} else {
				enabled = ParcelReader.readBoolean(parcel, header);
			}
		}
		ParcelReader.ensureAtEnd(parcel, end);
		return new FlagBinderParcel(enabled, binder);
	}

	public final Object[] newArray(int size) {
		return new FlagBinderParcel[size];
	}
}
