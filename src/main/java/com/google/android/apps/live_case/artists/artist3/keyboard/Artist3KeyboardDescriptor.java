/*
 * Describes the Artist3 keyboard asset. It supplies a new Artist3KeyboardView as the keyboard
 * service, and from getColors it returns a one-element array that holds a single drawable resource
 * id rather than color values.
 */
package com.google.android.apps.live_case.artists.artist3.keyboard;

import android.content.Context;

import com.google.android.apps.live_case.R;
import com.google.android.apps.live_case.artists.Artist;
import com.google.android.apps.live_case.artists.artist3.keyboard.view.Artist3KeyboardView;
import com.google.android.apps.live_case.assets.KeyboardAsset;
import com.google.android.apps.live_case.keyboard.BaseKeyboardService;

public class Artist3KeyboardDescriptor extends KeyboardAsset {

    @Override
    public BaseKeyboardService getKeyboard() {
        return new Artist3KeyboardView();
    }

    @Override
    public int[] getColors(Artist artist, Context context) {
        int images[] = new int[1];
        images[0] = R.drawable.js_onboard_4;
        return images;
    }


}
