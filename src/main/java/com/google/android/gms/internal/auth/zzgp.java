/*
 * Map entry that holds a fixed comparable key and a value that can be replaced, and sorts by key.
 * Before setValue replaces the value, it passes the owning zzgv to zzgv.zzi. equals and hashCode
 * follow the Map.Entry contract, so this entry equals any other Map.Entry with an equal key and
 * value.
 */
package com.google.android.gms.internal.auth;

import java.util.Map;

final class zzgp implements Map.Entry, Comparable {
    final zzgv zza;
    private final Comparable zzb;
    private Object zzc;

    public zzgp(zzgv owner, Comparable k, Object v) {
        this.zza = owner;
        this.zzb = k;
        this.zzc = v;
    }

    private static final boolean zzb(Object o1, Object o2) {
        if (o1 == null) {
            return o2 == null;
        }
        return o1.equals(o2);
    }

    @Override
    public final int compareTo(Object o) {
        // Throws ClassCastException if the argument is not a zzgp, and NullPointerException if
        // this entry's key is null.
        return this.zzb.compareTo(((zzgp) o).zzb);
    }

    @Override
    public final boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof Map.Entry)) {
            return false;
        }
        Map.Entry entry = (Map.Entry) o;
        return zzb(this.zzb, entry.getKey()) && zzb(this.zzc, entry.getValue());
    }

    @Override
    public final Object getKey() {
        return this.zzb;
    }

    @Override
    public final Object getValue() {
        return this.zzc;
    }

    @Override
    public final int hashCode() {
        Comparable key = this.zzb;
        int keyHash = key == null ? 0 : key.hashCode();
        Object value = this.zzc;
        // Null key or value counts as hash 0, so the hash is keyHash XOR valueHash, as Map.Entry
        // requires: a key hashing to 6 and a null value give 6 ^ 0 = 6.
        return keyHash ^ (value != null ? value.hashCode() : 0);
    }

    @Override
    public final Object setValue(Object value) {
        zzgv.zzi(this.zza);
        Object oldValue = this.zzc;
        this.zzc = value;
        return oldValue;
    }

    @Override
    public final String toString() {
        return String.valueOf(this.zzb) + "=" + String.valueOf(this.zzc);
    }

    public final Comparable zza() {
        return this.zzb;
    }
}
