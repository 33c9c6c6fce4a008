/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.google.android.apps.live_case.activity;

class ActivityPlaceholder {
}
