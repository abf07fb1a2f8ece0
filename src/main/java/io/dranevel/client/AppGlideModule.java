package io.dranevel.client;

import com.google.android.gms.internal.play_billing.M_2;

/**
 * Adds no members; all behaviour comes from the superclass.
 */
public final class AppGlideModule extends M_2 {
}
