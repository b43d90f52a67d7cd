// Stand-in for the Google Maps Android API (a renderer): a support-library fragment whose view is
// the plain marker list of GoogleMap.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public class SupportMapFragment extends Fragment {

    private GoogleMap map;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout area = new FrameLayout(inflater.getContext());
        area.setBackgroundColor(0xFF2E4A3A);
        LinearLayout markerRows = new LinearLayout(inflater.getContext());
        markerRows.setOrientation(LinearLayout.VERTICAL);
        markerRows.setPadding(0, 56, 0, 0);
        area.addView(markerRows, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        map = new GoogleMap(area, markerRows);
        return area;
    }

    /**
     * Null until the fragment's view exists, as with the real map.
     */
    public GoogleMap getMap() {
        return map;
    }
}
