// Stand-in for Google Play services' connection result (com.google.android.gms.common.ConnectionResult),
// written from the app's calls (SkrillexWallpaperEngine.onConnectionFailed). The GoogleApiClient
// stand-in never fails to connect, so no result is ever made.
package com.google.android.gms.common;

public class ConnectionResult {

    private ConnectionResult() {
    }
}
