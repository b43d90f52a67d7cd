// Stand-in for the Google Maps Android API (a renderer). No tiles are drawn: the map is a plain
// area that lists each marker as a tappable row (icon and title). Tapping a row calls the marker
// listener; tapping the area around the rows calls the map listener with the camera's centre.
package com.google.android.gms.maps;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public class GoogleMap {

    public static final int MAP_TYPE_NORMAL = 1;

    private LatLng target = new LatLng(0, 0);
    private float zoom = 2;
    private OnMarkerClickListener markerClickListener;
    private OnMapClickListener mapClickListener;
    private final ViewGroup markerRows;

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    GoogleMap(View area, ViewGroup markerRows) {
        this.markerRows = markerRows;
        area.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mapClickListener != null) {
                    mapClickListener.onMapClick(target);
                }
            }
        });
    }

    public Marker addMarker(MarkerOptions options) {
        final Marker marker = new Marker(options);
        TextView row = new TextView(markerRows.getContext());
        row.setText(marker.getTitle());
        row.setCompoundDrawablesWithIntrinsicBounds(marker.getIcon().getResourceId(), 0, 0, 0);
        row.setCompoundDrawablePadding(8);
        row.setPadding(8, 8, 8, 8);
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (markerClickListener != null) {
                    // The return value is ignored, unlike Google Maps, where false also centres
                    // the marker and opens its info window.
                    markerClickListener.onMarkerClick(marker);
                }
            }
        });
        markerRows.addView(row);
        return marker;
    }

    public void clear() {
        markerRows.removeAllViews();
    }

    public void moveCamera(CameraUpdate update) {
        if (update.target != null) {
            target = update.target;
        }
        zoom = update.zoom != null ? update.zoom : zoom + update.zoomBy;
    }

    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        moveCamera(update);
        // onFinish runs at once, unlike Google Maps, which calls it when the animation ends.
        if (callback != null) {
            callback.onFinish();
        }
    }

    /**
     * Both setters do nothing here, unlike Google Maps, which changes the tiles and shows the
     * location layer.
     */
    public void setMapType(int type) {
    }

    public void setMyLocationEnabled(boolean enabled) {
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }
}
