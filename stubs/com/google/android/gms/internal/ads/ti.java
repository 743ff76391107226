// Stand-in for an ads SDK interface that app/parcel's FlagBinderParcel and InterfaceBinderParcel
// return for their raw binder field (through si.F7). Nothing calls a method of it.
package com.google.android.gms.internal.ads;

import android.os.IInterface;

public interface ti extends IInterface {
}
