/*
 * Holds the image view for one grid key. bind records the key and loads its local file into the
 * ImageView with Glide. setListener keeps the listener weakly, so KeyImageClickListener can report
 * taps together with the bound key. The key and listener fields are package-private so that the
 * click listener can read them.
 */
package com.google.android.apps.live_case.artists.artist3.keyboard.grid.holder;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.apps.live_case.R;
import com.google.android.apps.live_case.artists.artist3.model.Artist3KeyboardImageKey;

import java.lang.ref.WeakReference;

public class KeyImageHolder extends RecyclerView.ViewHolder {

    /**
     * Null until the first setListener call, and replaced on each call after that.
     */
    WeakReference<KeyImageListener> listenerRef;
    /**
     * Updated by every bind, so a recycled holder reports whichever key it currently shows.
     */
    Artist3KeyboardImageKey key;
    private ImageView imageView;

    public KeyImageHolder(View itemView) {
        super(itemView);
        imageView = itemView.findViewById(R.id.image);
        imageView.setOnClickListener(new KeyImageClickListener(this));
    }


    public void bind(Artist3KeyboardImageKey artist3KeyboardImageKey, boolean showLabel, String label) {

        key = artist3KeyboardImageKey;

        // A GIF key is loaded as an animation with disk caching turned off; any other file is
        // loaded as a still image fitted to the center.
        if (artist3KeyboardImageKey.getLocalKeyUri().endsWith(".gif")) {


            // Static frame shown while the animated key loads
            Drawable d = BitmapDrawable
                    .createFromPath(artist3KeyboardImageKey.getLocalKeyUri()
                            .replace("_key","_static"));



            Glide.with(imageView.getContext())
                    .load("file://" + artist3KeyboardImageKey.getLocalKeyUri())
                    .asGif()
                    .placeholder(d)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(imageView);
            imageView.setContentDescription(label);
        } else {
            Glide.with(imageView.getContext())
                    .load("file://" + artist3KeyboardImageKey.getLocalKeyUri())
                    .fitCenter()
                    .into(imageView);
            imageView.setContentDescription(label);
        }

    }

    /**
     * Clears the old weak reference before replacing it; the old listener object itself is left
     * alone.
     */
    public void setListener(KeyImageListener l) {
        if (listenerRef != null) {
            listenerRef.clear();
        }

        listenerRef = new WeakReference<>(l);
    }

    public interface KeyImageListener {
        void onKeyClicked(Artist3KeyboardImageKey key);
    }

}
