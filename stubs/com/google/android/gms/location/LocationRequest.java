// Stand-in for Google Play services' location request (com.google.android.gms.location.LocationRequest),
// written from the app's calls (SkrillexWallpaperEngine.createLocationRequest). The LocationServices
// stand-in asks android.location.LocationManager for updates at the interval; fastest interval and
// priority are kept only.
package com.google.android.gms.location;

public class LocationRequest {

    public static final int PRIORITY_LOW_POWER = 104;

    private long interval;
    private long fastestInterval;
    private int priority = PRIORITY_LOW_POWER;

    public LocationRequest setInterval(long millis) {
        interval = millis;
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        fastestInterval = millis;
        return this;
    }

    public LocationRequest setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    long getInterval() {
        return interval;
    }
}
