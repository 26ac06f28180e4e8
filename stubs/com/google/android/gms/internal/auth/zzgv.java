/*
 * Stand-in for a Play services (auth-base) internal that no served library carries: the sorted map
 * that owns zzgp entries. Only the member zzgp calls is here: the owner's mutability check, run
 * before an entry's value is replaced.
 */
package com.google.android.gms.internal.auth;

class zzgv {
    /** Set once the owning map has been made immutable. */
    boolean zzb;

    static void zzi(zzgv owner) {
        if (owner.zzb) {
            throw new UnsupportedOperationException();
        }
    }
}
