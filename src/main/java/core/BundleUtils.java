/*
 * Turns a picker result's extras into the chosen items with one typed read.
 */
package core;

import android.os.Bundle;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Reads picker results from a Bundle.
 */
public final class BundleUtils {
    /** Returns the "selectedItems" list, read with the typed getter of API 33, or null. */
    public static ArrayList<Parcelable> getSelectedItems(Bundle bundle) {
        // The result is null when the key is absent, and the Class argument avoids an unchecked
        // cast of the list.
        return bundle.getParcelableArrayList("selectedItems", Parcelable.class);
    }
}
