/*
 * Writes three fields into one Parcel through ParcelWriter. It then reads them back from position
 * 0 with a second ParcelWriter to check field lookup and the end bound of a child.
 */
package app.parcel;

import static org.junit.Assert.*;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ParcelWriterTest {
    @Test
    public void fieldsWrittenWithBackFilledLengthsAreFoundByHasField() {
        Parcel parcel = Parcel.obtain();
        ParcelWriter writer = new ParcelWriter(parcel);
        // Each startField comes before its payload, and the test relies on the writer filling in
        // each field's length afterwards.
        writer.startField(1);
        parcel.writeInt(11);
        writer.startField(2);
        parcel.writeString("x");
        writer.startField(3);
        parcel.writeInt(33);

        parcel.setDataPosition(0);
        ParcelWriter reader = new ParcelWriter(parcel);
        // A successful hasField(2) leaves the position at field 2's payload, which readString then
        // consumes.
        assertTrue(reader.hasField(2));
        assertEquals("x", parcel.readString());
        // a child read now stops at field 3's header, 12 bytes before the end
        assertEquals(parcel.dataSize() - 12, reader.createChild().endPosition);
        // Lookups depend on the position: after field 2 has been read, field 1 is not found, while
        // field 3 is, and its int follows.
        assertFalse(reader.hasField(1));
        assertTrue(reader.hasField(3));
        assertEquals(33, parcel.readInt());
        parcel.recycle();
    }
}
