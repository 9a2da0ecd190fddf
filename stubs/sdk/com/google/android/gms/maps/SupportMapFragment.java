// Stands in for Google Maps' SupportMapFragment (old API with getMap()): its view is the GoogleMap
// stand-in's view (pins, my-location button), made with the map. Nothing renders or fetches.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {
    private GoogleMap map;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        map = new GoogleMap(inflater.getContext());
        return map.view;
    }

    public GoogleMap getMap() {
        return map;
    }
}
