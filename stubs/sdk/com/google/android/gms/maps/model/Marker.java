// Stands in for Google Maps' Marker: a plain tappable view on the map showing the pin's icon,
// described by its title; it keeps the options it was added with.
package com.google.android.gms.maps.model;

import android.content.Context;
import android.widget.ImageView;

public final class Marker extends ImageView {
    private final MarkerOptions options;

    public Marker(Context context, MarkerOptions options) {
        super(context);
        this.options = options;
        // A missing icon throws here, while Google Maps draws its default pin when none is set.
        setImageResource(options.getIcon().resourceId);
        setContentDescription(options.getTitle());
    }

    public String getTitle() { return options.getTitle(); }

    public String getSnippet() { return options.getSnippet(); }
}
