/*
 * A writer calls beginHeader, writes its fields, then finishHeader, which patches the length word
 * left as 0. Every field header carries its data size in the upper 16 bits so ParcelReader can
 * skip ids it does not know.
 */
package safeparcel;

import android.os.IBinder;
import android.os.Parcel;

/**
 * Writes a parcel as tagged fields. The object starts with OBJECT_HEADER and its length in bytes;
 * each field is a header word, (size << 16) | fieldId, followed by size bytes of data. ParcelReader
 * reads the same form.
 */
public final class ParcelWriter
{
	static final int OBJECT_HEADER = 0x4f50;

	private ParcelWriter()
	{
	}

	/** Writes the object header and returns the position its fields start at. */
	public static int beginHeader(Parcel parcel)
	{
		parcel.writeInt(OBJECT_HEADER);
		parcel.writeInt(0);
		return parcel.dataPosition();
	}

	/** Puts the length of the fields written since beginHeader into the object header. */
	public static void finishHeader(Parcel parcel, int start)
	{
		int end = parcel.dataPosition();
		// The length word sits just before start; e.g. fields from 8 to 28 store 20 there.
		parcel.setDataPosition(start - 4);
		parcel.writeInt(end - start);
		parcel.setDataPosition(end);
	}

	public static void writeBoolean(Parcel parcel, int fieldId, boolean value)
	{
		parcel.writeInt(4 << 16 | fieldId);
		parcel.writeInt(value ? 1 : 0);
	}

	/** A null binder is left out, or written as an empty field when writeNull is true. */
	public static void writeBinder(Parcel parcel, int fieldId, IBinder binder, boolean writeNull)
	{
		if (binder == null)
		{
			if (writeNull)
			{
				// An id with a zero size is an empty field, which ParcelReader.readBinder returns
				// as null.
				parcel.writeInt(fieldId);
			}
			return;
		}
		int headerPos = parcel.dataPosition();
		parcel.writeInt(0);
		parcel.writeStrongBinder(binder);
		int end = parcel.dataPosition();
		parcel.setDataPosition(headerPos);
		// The size excludes the 4-byte header word itself.
		parcel.writeInt((end - headerPos - 4) << 16 | fieldId);
		parcel.setDataPosition(end);
	}
}
