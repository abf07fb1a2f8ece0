// Stand-in for an outside library's class, which is not served: AppGlideModule's base class.
package com.google.android.gms.internal.play_billing;

/** Base class of AppGlideModule; nothing in the app calls it. */
public class M_2 {
}
