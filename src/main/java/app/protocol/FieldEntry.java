/*
 * A mutable map entry bound to its owning MapField: entries order by key alone, compare and hash
 * like any Map.Entry, and send every setValue through the owner's ensureMutable check before the
 * value changes.
 */
package app.protocol;

import java.util.Map;

import app.api.request.PlanMappings;

public final class FieldEntry implements Map.Entry, Comparable {
    public final MapField owner;
    public final Comparable key;
    public Object value;

    public FieldEntry(MapField mapField, Comparable comparable, Object obj) {
        this.owner = mapField;
        this.key = comparable;
        this.value = obj;
    }

    @Override // java.lang.Comparable
    public final int compareTo(Object obj) {
        // Values play no part here, so two entries with the same key compare as 0 even when equals
        // is false.
        return this.key.compareTo(((FieldEntry) obj).key);
    }

    @Override // java.util.Map.Entry
    public final Object getKey() {
        return this.key;
    }

    @Override // java.util.Map.Entry
    public final Object getValue() {
        return this.value;
    }

    @Override // java.util.Map.Entry
    public final Object setValue(Object obj) {
        // The check runs before the swap, so if it throws, the old value stays.
        this.owner.ensureMutable();
        Object obj2 = this.value;
        this.value = obj;
        return obj2;
    }

    @Override // java.util.Map.Entry
    public final int hashCode() {
        Comparable comparable = this.key;
        // Follows the Map.Entry hash rule: key hash XOR value hash, with null counting as 0, so
        // key "a" with a null value hashes to "a".hashCode().
        int hashCode = comparable == null ? 0 : comparable.hashCode();
        Object obj = this.value;
        return hashCode ^ (obj != null ? obj.hashCode() : 0);
    }

    @Override // java.util.Map.Entry
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof Map.Entry)) {
            return false;
        }
        Map.Entry entry = (Map.Entry) obj;
        Object obj2 = this.key;
        Object key = entry.getKey();
        // Any Map.Entry with an equal key and an equal value matches, and null matches only null.
        if (obj2 == null ? key == null : obj2.equals(key)) {
            Object obj3 = this.value;
            Object value = entry.getValue();
            if (obj3 == null ? value == null : obj3.equals(value)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final String toString() {
        String valueOf = String.valueOf(this.key);
        String valueOf2 = String.valueOf(this.value);
        int length = valueOf.length();
        // The buffer is sized for key, value and one separator: key "a" with value 7 gives
        // capacity 3 for "a=7".
        StringBuilder sb = new StringBuilder(valueOf2.length() + length + 1);
        return PlanMappings.append3(sb, valueOf, "=", valueOf2);
    }
}
