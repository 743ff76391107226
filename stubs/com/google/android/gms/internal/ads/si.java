// Stand-in for the ads SDK class whose F7 turns a binder into a ti, as app/parcel calls it.
package com.google.android.gms.internal.ads;

import android.os.IBinder;

public final class si {
    private si() {
    }

    public static ti F7(IBinder binder) {
        if (binder == null) {
            return null;
        }
        return () -> binder;
    }
}
