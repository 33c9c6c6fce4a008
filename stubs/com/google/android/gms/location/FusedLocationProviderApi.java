// Stand-in for Google Play services' fused location provider (com.google.android.gms.location.FusedLocationProviderApi,
// reached as LocationServices.FusedLocationApi), written from the app's calls
// (SkrillexWallpaperEngine). A small working replacement over android.location.LocationManager:
// the last location is the newest last known fix of the enabled providers, and updates come from
// those providers at the request's interval, handed to the listener on the main thread.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderApi {

    /** The LocationManager listener that relays to each app listener. */
    private final Map<LocationListener, Relay> relays = new HashMap<>();

    FusedLocationProviderApi() {
    }

    private static LocationManager locationManager(GoogleApiClient client) {
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }

    /** The newest last known fix of the enabled providers, or null when none has one. */
    public Location getLastLocation(GoogleApiClient client) {
        LocationManager manager = locationManager(client);
        Location newest = null;
        for (String provider : manager.getProviders(true)) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                newest = location;
            }
        }
        return newest;
    }

    public synchronized void requestLocationUpdates(GoogleApiClient client, LocationRequest request,
            LocationListener listener) {
        removeLocationUpdates(client, listener);
        LocationManager manager = locationManager(client);
        Relay relay = new Relay(client, listener);
        for (String provider : manager.getProviders(true)) {
            manager.requestLocationUpdates(provider, request.getInterval(), 0, relay, Looper.getMainLooper());
        }
        relays.put(listener, relay);
    }

    public synchronized void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        Relay relay = relays.remove(listener);
        if (relay != null) {
            locationManager(client).removeUpdates(relay);
        }
    }

    /** Hands fixes on while its client stays connected; stops its updates once it is not. */
    private final class Relay implements android.location.LocationListener {

        private final GoogleApiClient client;
        private final LocationListener listener;

        Relay(GoogleApiClient client, LocationListener listener) {
            this.client = client;
            this.listener = listener;
        }

        @Override
        public void onLocationChanged(Location location) {
            if (!client.isConnected()) {
                synchronized (FusedLocationProviderApi.this) {
                    if (relays.get(listener) == this) {
                        relays.remove(listener);
                    }
                }
                locationManager(client).removeUpdates(this);
                return;
            }
            listener.onLocationChanged(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    }
}
