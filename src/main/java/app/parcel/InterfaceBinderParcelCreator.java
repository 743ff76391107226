/*
 * Reads back what InterfaceBinderParcel.writeToParcel writes: field 1 is the flag, field 2 is the
 * binder later wrapped as the remote interface, and field 3 is the raw binder. Other ids are
 * skipped, fields may come in any order, and missing fields stay false or null.
 */
package app.parcel;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import safeparcel.ParcelReader;

public final class InterfaceBinderParcelCreator implements Parcelable.Creator {
	public final Object createFromParcel(Parcel parcel) {
		boolean enabled = false;
		int end = ParcelReader.validateHeader(parcel);
		IBinder boundBinder = null;
		IBinder binder = null;
		while (parcel.dataPosition() < end) {
			int header = ParcelReader.readHeader(parcel);
			int fieldId = ParcelReader.getFieldId(header);
			if (fieldId == 1) {
				enabled = ParcelReader.readBoolean(parcel, header);
			} else if (fieldId == 2) {
				boundBinder = ParcelReader.readBinder(parcel, header);
			} else if (fieldId != 3) {
				ParcelReader.skipField(parcel, header);
			} else {
				binder = ParcelReader.readBinder(parcel, header);
			}
		}
		ParcelReader.ensureAtEnd(parcel, end);
		return new InterfaceBinderParcel(enabled, boundBinder, binder);
	}

	public final Object[] newArray(int size) {
		return new InterfaceBinderParcel[size];
	}
}
