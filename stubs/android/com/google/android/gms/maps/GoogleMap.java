// Stand-in for Google Maps' GoogleMap: draws nothing, but keeps the markers, listeners, info
// window adapter and camera position that the code sets. The info window is the adapter's view,
// put into the MapFragment's view.
package com.google.android.gms.maps;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    private final MapFragment fragment;
    private final List<Marker> markers = new ArrayList<Marker>();
    private OnMapClickListener mapClickListener;
    private OnInfoWindowClickListener infoWindowClickListener;
    private InfoWindowAdapter infoWindowAdapter;
    private boolean myLocationEnabled;
    private LatLng cameraTarget = new LatLng(0, 0);
    private float cameraZoom;
    private Marker infoWindowMarker;
    private View infoWindowView;

    GoogleMap(MapFragment fragment) {
        this.fragment = fragment;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        markers.add(marker);
        return marker;
    }

    public void clear() {
        if (infoWindowMarker != null) {
            hideInfoWindow(infoWindowMarker);
        }
        markers.clear();
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    public void moveCamera(CameraUpdate update) {
        cameraTarget = update.target;
        cameraZoom = update.zoom;
    }

    /**
     * Moves the camera at once, with no animation, unlike Google Maps, where animateCamera moves
     * it gradually.
     */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    // Called by Marker.showInfoWindow: asks the adapter for the window and shows it in the
    // fragment's view, in place of any window shown before.
    public void showInfoWindow(final Marker marker) {
        // With no adapter, or when both adapter methods return null, this stub shows nothing,
        // unlike Google Maps, which falls back to a default window with the marker's title and
        // snippet.
        if (infoWindowAdapter == null) {
            return;
        }
        View window = infoWindowAdapter.getInfoWindow(marker);
        if (window == null) {
            window = infoWindowAdapter.getInfoContents(marker);
        }
        if (infoWindowMarker != null) {
            hideInfoWindow(infoWindowMarker);
        }
        View mapView = fragment.getView();
        if (window == null || !(mapView instanceof ViewGroup)) {
            return;
        }
        if (window.getParent() instanceof ViewGroup) {
            ((ViewGroup) window.getParent()).removeView(window);
        }
        window.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (infoWindowClickListener != null) {
                    infoWindowClickListener.onInfoWindowClick(marker);
                }
            }
        });
        ((ViewGroup) mapView).addView(window, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        infoWindowMarker = marker;
        infoWindowView = window;
    }

    // Called by Marker.hideInfoWindow: removes the window if it is this marker's.
    public void hideInfoWindow(Marker marker) {
        if (marker != infoWindowMarker) {
            return;
        }
        if (infoWindowView.getParent() instanceof ViewGroup) {
            ((ViewGroup) infoWindowView.getParent()).removeView(infoWindowView);
        }
        infoWindowMarker = null;
        infoWindowView = null;
    }

    // Called by MapFragment when its view is clicked.
    void onMapViewClick() {
        if (mapClickListener != null) {
            // Passes the camera target rather than the tapped point, unlike Google Maps, which
            // reports the position that was clicked.
            mapClickListener.onMapClick(cameraTarget);
        }
    }
}
