// Stand-in for Google Maps' CameraUpdate: holds the target position and zoom level that
// GoogleMap.moveCamera and animateCamera keep.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {
    final LatLng target;
    final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
