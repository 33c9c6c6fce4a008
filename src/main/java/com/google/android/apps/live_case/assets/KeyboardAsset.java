/*
 * Base for keyboard assets: fixes the type to KEYBOARD and leaves subclasses to supply the
 * keyboard service and an artist's color array.
 */
package com.google.android.apps.live_case.assets;

import android.content.Context;

import com.google.android.apps.live_case.artists.Artist;
import com.google.android.apps.live_case.keyboard.BaseKeyboardService;

public abstract class KeyboardAsset extends ArtistAsset {

    public abstract BaseKeyboardService getKeyboard();

    @Override
    public AssetType getType() { return AssetType.KEYBOARD; }

    public abstract int[] getColors(Artist artist, Context context);

}
