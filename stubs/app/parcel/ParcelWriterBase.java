// Stand-in for androidx.versionedparcelable.VersionedParcel: the caches and the field calls.
package app.parcel;

import collection.CacheMap;

public abstract class ParcelWriterBase {
    /**
     * These caches are untyped here, while VersionedParcel's three caches map names to Methods and
     * Classes.
     */
    public final CacheMap fieldMap;
    public final CacheMap nameMap;
    public final CacheMap valueMap;

    public ParcelWriterBase(CacheMap fieldMap, CacheMap nameMap, CacheMap valueMap) {
        this.fieldMap = fieldMap;
        this.nameMap = nameMap;
        this.valueMap = valueMap;
    }

    public abstract ParcelWriterBase createChild();

    public abstract boolean hasField(int fieldId);

    public abstract void startField(int fieldId);
}
