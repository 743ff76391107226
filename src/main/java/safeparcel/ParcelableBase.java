/*
 * Returns 0 from describeContents for every subclass, meaning no file descriptors; each subclass
 * still writes its own fields.
 */
package safeparcel;

import android.os.Parcelable;

/**
 * Base of the parcels written field by field through ParcelWriter; subclasses write their fields
 * and carry a CREATOR that reads them back through ParcelReader.
 */
public abstract class ParcelableBase implements Parcelable
{
	@Override
	public int describeContents()
	{
		return 0;
	}
}
