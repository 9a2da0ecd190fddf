// Stands in for Google Maps' UiSettings (the toolbar switch only; nothing is drawn).
package com.google.android.gms.maps;

public final class UiSettings {
    /**
     * Ignored here; Google Maps shows or hides its marker toolbar.
     */
    public void setMapToolbarEnabled(boolean enabled) {
    }
}
