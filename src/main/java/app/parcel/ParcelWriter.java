/*
 * Writes length-prefixed fields into an Android Parcel and scans such fields back by id. Each
 * field begins with an eight-byte header: a length int, written as 0 and filled in when the next
 * field starts, then the field id. startField and hasField both move the parcel's data position,
 * so callers that mix writing and scanning must expect it to change. Child writers share the three
 * caches and indent two more spaces.
 */
package app.parcel;

import android.os.Parcel;
import android.util.SparseIntArray;

import collection.CacheMap;

public final class ParcelWriter extends ParcelWriterBase {
    /**
     * Maps each started field id to the parcel position of its header, so that header's length
     * slot can be back-filled later.
     */
    public final SparseIntArray offsets;
    public int currentFieldId;
    /**
     * Id from the last header hasField read; -1 before any header is read.
     */
    public int pendingFieldValue;
    public final Parcel parcel;
    public final int startPosition;
    public final int endPosition;
    /**
     * Position of the next header hasField will read; it starts at startPosition.
     */
    public int readPosition;
    public final String indent;

    public ParcelWriter(Parcel parcel) {
        // A top-level writer covers the parcel from its current position to its data size, with
        // new caches.
        this(parcel, parcel.dataPosition(), parcel.dataSize(), "", new CacheMap(), new CacheMap(), new CacheMap());
    }

    public ParcelWriter(Parcel parcel, int start, int end, String indent, CacheMap fieldMap, CacheMap nameMap, CacheMap valueMap) {
        super(fieldMap, nameMap, valueMap);
        this.offsets = new SparseIntArray();
        this.currentFieldId = -1;
        this.pendingFieldValue = -1;
        this.parcel = parcel;
        this.startPosition = start;
        this.endPosition = end;
        this.readPosition = start;
        this.indent = indent;
    }

    @Override
    public ParcelWriter createChild() {
        Parcel parcel = this.parcel;
        int dataPosition = parcel.dataPosition();
        int end = this.readPosition;
        // If nothing has been scanned yet, readPosition still equals start, so the child may run
        // to the parent's end; otherwise it stops where scanning reached.
        if (end == this.startPosition) {
            end = this.endPosition;
        }
        return new ParcelWriter(parcel, dataPosition, end, this.indent + "  ", this.fieldMap, this.nameMap, this.valueMap);
    }

    @Override
    public boolean hasField(int fieldId) {
        while (true) {
            int position = this.readPosition;
            int end = this.endPosition;
            if (position >= end) {
                return this.pendingFieldValue == fieldId;
            }
            int current = this.pendingFieldValue;
            if (current == fieldId) {
                return true;
            }
            // Stops early once the pending id sorts after the requested one as decimal text; for
            // example, pending 3 and requested 12 gives false because "3" > "12".
            if (String.valueOf(current).compareTo(String.valueOf(fieldId)) > 0) {
                return false;
            }
            int next = this.readPosition;
            Parcel parcel = this.parcel;
            parcel.setDataPosition(next);
            // Each field header holds its length, then its id.
            int readInt = parcel.readInt();
            this.pendingFieldValue = parcel.readInt();
            // The stored length counts from the header itself, so adding it lands on the next
            // header.
            this.readPosition += readInt;
        }
    }

    @Override
    public void startField(int fieldId) {
        int previousFieldId = this.currentFieldId;
        SparseIntArray offsets = this.offsets;
        Parcel parcel = this.parcel;
        if (previousFieldId >= 0) {
            // Back-fill the length of the previous field.
            int start = offsets.get(previousFieldId);
            int dataPosition = parcel.dataPosition();
            parcel.setDataPosition(start);
            // The length includes the eight header bytes; a header at 100 with the next field
            // starting at 132 stores 32.
            parcel.writeInt(dataPosition - start);
            parcel.setDataPosition(dataPosition);
        }
        this.currentFieldId = fieldId;
        offsets.put(fieldId, parcel.dataPosition());
        // Placeholder length, overwritten when the next field starts.
        parcel.writeInt(0);
        parcel.writeInt(fieldId);
    }
}
