// Stands in for Google Maps' Marker: the options it was added with.
package com.google.android.gms.maps.model;

public final class Marker {
    private final MarkerOptions options;

    public Marker(MarkerOptions options) {
        this.options = options;
    }

    public String getTitle() { return options.getTitle(); }

    public String getSnippet() { return options.getSnippet(); }

    /** The icon the pin was drawn with. */
    public BitmapDescriptor getIcon() { return options.getIcon(); }
}
