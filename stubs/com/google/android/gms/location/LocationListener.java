// Stand-in for Google Play services' location listener (com.google.android.gms.location.LocationListener),
// written from the app's calls (SkrillexWallpaperEngine). Fixes come from the LocationServices
// stand-in, on the main thread.
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {

    void onLocationChanged(Location location);
}
