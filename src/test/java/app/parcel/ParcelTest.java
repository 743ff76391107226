/*
 * Robolectric tests, on real Parcel objects, of the ad-options builder and of FlagBinderParcel and
 * InterfaceBinderParcel written and read back. Every read must stop exactly at the end of the
 * written data, so a field read twice or missed fails the test. The last case builds a parcel by
 * hand with ParcelWriter to check that an unknown field id is skipped.
 */
package app.parcel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Binder;
import android.os.Parcel;
import android.os.Parcelable;
import media.VideoSettings;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import safeparcel.ParcelWriter;

/** The ad-options builder, and the two field-tagged binder parcels through a Parcel. */
@RunWith(RobolectricTestRunner.class)
public class ParcelTest {

    @Test
    public void builderKeepsDefaultsAndSetValues() {
        AdRequestOptions defaults = new AdRequestOptions.Builder().build();
        assertEquals(1, defaults.getMediaAspectRatio());
        assertEquals(-1, defaults.getImageOrientation());
        assertEquals(0, defaults.getAdChoicesPlacement());
        assertNull(defaults.getVideoOptions());
        assertFalse(defaults.shouldRequestMultipleImages() || defaults.shouldReturnUrlsForImages() || defaults.shouldStartMuted());

        VideoSettings video = new VideoSettings();
        AdRequestOptions set = new AdRequestOptions.Builder().setMediaAspectRatio(3).setImageOrientation(2)
                .setAdChoicesPlacement(1).setVideoOptions(video).setRequestMultipleImages(true)
                .setReturnUrlsForImages(true).setStartMuted(true).build();
        assertEquals(3, set.getMediaAspectRatio());
        assertEquals(2, set.getImageOrientation());
        assertEquals(1, set.getAdChoicesPlacement());
        // The options keep the same VideoSettings instance rather than a copy.
        assertSame(video, set.getVideoOptions());
        assertTrue(set.shouldRequestMultipleImages() && set.shouldReturnUrlsForImages() && set.shouldStartMuted());
    }

    @Test
    public void flagBinderParcelRoundTrips() {
        Binder binder = new Binder();
        FlagBinderParcel read = roundTrip(new FlagBinderParcel(true, binder), FlagBinderParcel.CREATOR);
        assertTrue(read.isEnabled());
        // Within one process a Parcel hands back the same local Binder object, so the wrapper's
        // asBinder is that very instance.
        assertSame(binder, read.getBinderInterface().asBinder());

        read = roundTrip(new FlagBinderParcel(false, null), FlagBinderParcel.CREATOR);
        assertFalse(read.isEnabled());
        // A null binder reads back as no interface at all, not a wrapper holding null.
        assertNull(read.getBinderInterface());
    }

    @Test
    public void interfaceBinderParcelRoundTripsAndSkipsUnknownFields() {
        Binder bound = new Binder();
        Binder raw = new Binder();
        InterfaceBinderParcel read = roundTrip(new InterfaceBinderParcel(true, bound, raw), InterfaceBinderParcel.CREATOR);
        assertTrue(read.isEnabled());
        assertSame(bound, read.getBoundInterface().asBinder());
        assertSame(raw, read.getBinderInterface().asBinder());

        // A field the reader does not know (id 9) is stepped over; absent fields stay null.
        Parcel parcel = Parcel.obtain();
        int start = ParcelWriter.beginHeader(parcel);
        // Field 9 is written first, so the reader must skip its 4 data bytes before reaching field
        // 1.
        ParcelWriter.writeBoolean(parcel, 9, false);
        ParcelWriter.writeBoolean(parcel, 1, true);
        ParcelWriter.finishHeader(parcel, start);
        // Rewinds so the CREATOR starts at the object header.
        parcel.setDataPosition(0);
        read = InterfaceBinderParcel.CREATOR.createFromParcel(parcel);
        // Two boolean fields of 8 bytes each follow an 8-byte header, so reading must end at byte
        // 24.
        assertEquals(parcel.dataSize(), parcel.dataPosition());
        assertTrue(read.isEnabled());
        assertNull(read.getBoundInterface());
        assertNull(read.getBinderInterface());
        parcel.recycle();
    }

    private static <T extends Parcelable> T roundTrip(T value, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        // Flags 0: an ordinary write, not a return value.
        value.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        T read = creator.createFromParcel(parcel);
        // Every written byte must be consumed, no more, no fewer.
        assertEquals(parcel.dataSize(), parcel.dataPosition());
        parcel.recycle();
        return read;
    }
}
