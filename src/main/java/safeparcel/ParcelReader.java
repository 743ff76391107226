/*
 * The calls go in order: validateHeader gives the end position; then, while before it, readHeader
 * and getFieldId pick a typed read or skipField; ensureAtEnd confirms the last field ended exactly
 * there. Each field header's upper 16 bits hold its byte count, which is how an unknown field is
 * stepped over.
 */
package safeparcel;

import android.os.BadParcelableException;
import android.os.IBinder;
import android.os.Parcel;

/** Reads the tagged fields that ParcelWriter writes. */
public final class ParcelReader
{
	private ParcelReader()
	{
	}

	/** Reads the object header and returns the position its fields end at. */
	public static int validateHeader(Parcel parcel)
	{
		int header = parcel.readInt();
		int length = parcel.readInt();
		int start = parcel.dataPosition();
		// Rejects a foreign header, a negative length or one running past the data, e.g. start 8
		// and length 20 in a 24-byte parcel.
		if (header != ParcelWriter.OBJECT_HEADER || length < 0 || start + length > parcel.dataSize())
		{
			throw new BadParcelableException("Bad object header " + header + " of length " + length);
		}
		return start + length;
	}

	public static int readHeader(Parcel parcel)
	{
		return parcel.readInt();
	}

	public static int getFieldId(int header)
	{
		return header & 0xffff;
	}

	public static void skipField(Parcel parcel, int header)
	{
		parcel.setDataPosition(parcel.dataPosition() + (header >>> 16));
	}

	/** An empty field reads as null. */
	public static IBinder readBinder(Parcel parcel, int header)
	{
		return header >>> 16 == 0 ? null : parcel.readStrongBinder();
	}

	public static boolean readBoolean(Parcel parcel, int header)
	{
		return parcel.readInt() != 0;
	}

	public static void ensureAtEnd(Parcel parcel, int end)
	{
		if (parcel.dataPosition() != end)
		{
			throw new BadParcelableException("Read to " + parcel.dataPosition() + ", expected end " + end);
		}
	}
}
