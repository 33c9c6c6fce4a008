/*
 * Describes one artist entry for the registry with a fixed name, id, card layout and a single
 * wallpaper card, and marks it as not live and coming soon. It also checks and requests the
 * storage and location runtime permissions. All NFC behaviour is handed to the static helpers in
 * SkrillexNfc, which match action-type strings against string resources.
 */
package com.google.android.apps.live_case.artists.skrillex;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import com.google.android.apps.live_case.artists.Artist;
import com.google.android.apps.live_case.artists.ArtistRegistry;
import com.google.android.apps.live_case.artists.skrillex.nfc.SkrillexNfc;
import com.google.android.apps.live_case.artists.skrillex.wallpaper.SkrillexCard;
import com.google.android.apps.live_case.assets.ArtistAsset;
import com.google.android.apps.live_case.model.AppAction;
import com.google.android.apps.live_case.utility.NfcOptionUtility;

import java.util.Arrays;
import java.util.List;

public class SkrillexArtist extends Artist {

    /**
     * Returns the displayName associated to this artist.
     */
    @Override
    public final String getName() {
        return "Skrillex";
    }

    @Override
    public int[] getOrder() {
        // A new array is built on every call, so a caller that changes its contents does not
        // affect the values later callers get.
        return new int[] {3,2,1};
    }

    /**
     * Returns the artistId of this artist.
     */
    @Override
    public ArtistRegistry.ArtistId getId() {
        return ArtistRegistry.ArtistId.SKRILLEX;
    }

    /**
     * Returns the layoutType associated to this artist.
     */
    @Override
    public ArtistRegistry.CardLayout getLayoutType() {
        return ArtistRegistry.CardLayout.CARD_VIEW;
    }

    /**
     * Returns the wallpaper assets offered by this artist.
     */
    @Override
    public List<ArtistAsset> getCards(){
        // Arrays.asList returns a fixed-size list backed by the array, so calling add or remove on
        // the result throws UnsupportedOperationException.
        return Arrays.asList(new ArtistAsset[]{new SkrillexCard()});
    }

    /**
     * Both status flags are constants and do not depend on any state.
     */
    @Override
    public boolean isLive() {
        return false;
    }

    @Override
    public boolean isComingSoon() {
        return true;
    }

    /**
     * Activity.checkSelfPermission exists only from API 23, and the annotation only silences the
     * lint check, so callers must not reach this on older platforms.
     */
    @TargetApi(23)
    @Override
    public boolean needsPermissions(Activity activity) {
        boolean storagePerm, finePerm, coarsePerm;
        storagePerm = activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
        coarsePerm = activity.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
        finePerm = activity.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;

        // Any single missing grant is enough to report true; for example, storage and coarse
        // granted with fine denied still returns true.
        return !finePerm || !coarsePerm || !storagePerm;
    }

    @TargetApi(23)
    @Override
    public void requestPermissions(final Activity activity) {
        boolean storagePerm, finePerm, coarsePerm;

        storagePerm = activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
        coarsePerm = activity.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
        finePerm = activity.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;

        // Only one request is made per call, and its request code tells the result callback which
        // group was asked for: 0 for all three, 1 for storage alone, 2 for both location
        // permissions. If storage and fine are missing but coarse is granted, the second branch
        // asks only for storage with code 1, and location is requested on a later call. When all
        // three are granted, nothing is requested.
        if (!storagePerm && !finePerm && !coarsePerm) {
            activity.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.ACCESS_FINE_LOCATION},
                    0);
        } else if (!storagePerm) {
            activity.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    1);
        } else if (!finePerm || !coarsePerm) {
            activity.requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.ACCESS_FINE_LOCATION},
                    2);
        }
    }

    /** Handles the NFC actions for Skrillex **/
    @Override
    public boolean handleAction(final String actionType, final Context context) {
        // Unrecognised action types return false, and the list, label and action lookups all use
        // the same resource strings.
        return SkrillexNfc.handleNfcAction(actionType, context);
    }

    /**
     * Returns the NFC choices offered for this artist.
     */
    @Override
    public List<AppAction> getChoices(final Context context) {
        return SkrillexNfc.buildNfcChoices(context);
    }

    /**
     * Returns a action to be displayed on the NFC prompt.
     */
    @Override
    public NfcOptionUtility.ActionLabel getNfcAction(final String actionType, final Context context) {
        return SkrillexNfc.getNfcActionLabel(actionType, context);
    }
}
