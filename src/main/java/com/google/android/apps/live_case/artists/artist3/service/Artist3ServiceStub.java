/*
 * Declares an empty package-private class with no fields, methods or behavior.
 */
package com.google.android.apps.live_case.artists.artist3.service;

class Artist3ServiceStub {
}
