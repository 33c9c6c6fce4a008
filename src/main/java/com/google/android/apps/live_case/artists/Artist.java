/*
 * Abstract base for every artist: subclasses supply identity, card assets, card order, permissions
 * and NFC handling. From getId and getCards, the base derives card filters, the audio check, an
 * action prefix and resource lookups. Resource names are built from the lower-cased id, so an id
 * of NONE makes every resource helper return an empty or zero result without any lookup.
 */
package com.google.android.apps.live_case.artists;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;

import com.google.android.apps.live_case.model.AppAction;
import com.google.android.apps.live_case.artists.ArtistRegistry.ArtistId;
import com.google.android.apps.live_case.assets.ArtistAsset;
import com.google.android.apps.live_case.utility.NfcOptionUtility;

import java.util.ArrayList;
import java.util.List;

/**
 * All partner integration points exist here.
 */
public abstract class Artist {
    public abstract ArtistId getId();

    public abstract String getName();

    public abstract int[] getOrder();

    public abstract boolean isComingSoon();

    public abstract boolean isLive();

    public abstract List<ArtistAsset> getCards();

    /**
     * Walks getCards on each call and returns a new list of the matches in card order; the list is
     * empty when nothing matches.
     */
    public List<ArtistAsset> getCardsByType(ArtistAsset.AssetType type) {
        List<ArtistAsset> results = new ArrayList<>();

        for (ArtistAsset asset : getCards()) {
            if (asset.getType() == type) {
                results.add(asset);
            }
        }

        return results;
    }

    /**
     * Stops at the first card of the given type; an artist with no cards gives false.
     */
    public boolean hasCardOfType(ArtistAsset.AssetType type) {
        for (ArtistAsset asset : getCards()) {
            if (asset.getType().equals(type)) {
                return true;
            }
        }

        return false;
    }

    /**
     * An artist has audio when its card order holds the audio card, type 6 in HomeCardAdapter.
     */
    public boolean hasAudio() {
        for (int cardType : getOrder()) {
            if (cardType == 6) {
                return true;
            }
        }
        return false;
    }

    public abstract boolean needsPermissions(Activity activity);

    public abstract void requestPermissions(Activity activity);

    public abstract NfcOptionUtility.ActionLabel getNfcAction(String action, Context context);

    public abstract List<AppAction> getChoices(Context context);

    public abstract boolean handleAction(String action, Context context);

    public abstract ArtistRegistry.CardLayout getLayoutType();

    /**
     * Prefix of this artist's own broadcast actions, e.g.
     * "com.google.android.apps.live_case.skrillex" for SKRILLEX.
     */
    public String getActionPrefix() {
        return "com.google.android.apps.live_case." + getId().toString().toLowerCase();
    }

    /*Helper Methods*/
    public String getStringResource(Context context, String name) {
        if (getId() == ArtistId.NONE) {
            return "";
        }

        // The name is the lower-cased id, an underscore, then the suffix, e.g. JEFF_KOONS and
        // "name" give "string/jeff_koons_name".
        String resourceString = "string/" + getId().toString().toLowerCase() + "_" + name;
        // getIdentifier returns 0 when no resource has this name, and getString then throws
        // Resources.NotFoundException rather than returning an empty string.
        int id = context.getResources().getIdentifier(resourceString, "id", context.getPackageName());
        return context.getString(id);
    }

    public CharSequence getTextResource(Context context, String name) {
        if (getId() == ArtistId.NONE) {
            return "";
        }

        // Same lookup as getStringResource, but getText keeps any styling in the string.
        String resourceString = "string/" + getId().toString().toLowerCase() + "_" + name;
        int id = context.getResources().getIdentifier(resourceString, "id", context.getPackageName());
        return context.getText(id);
    }

    public int getArrayResourceId(Context context, String name) {
        int id = 0;
        if (getId() != ArtistId.NONE) {
            String resourceString = "array/" + getId().toString().toLowerCase() + "_" + name;
            // Resolves the array by name, then reads its first element as a resource id, or -1 if
            // that element is not a resource. recycle hands the TypedArray back once it has been
            // read.
            TypedArray arrayResource = context.getResources().obtainTypedArray(context.getResources().getIdentifier(resourceString, "id", context.getPackageName()));
            id = arrayResource.getResourceId(0, -1);
            arrayResource.recycle();
        }

        // This stays 0 for the NONE artist.
        return id;
    }
}
