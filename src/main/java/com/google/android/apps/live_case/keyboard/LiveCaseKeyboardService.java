/*
 * Input method service that hands its work to a keyboard object fetched from ArtistAssets.
 * onCreate obtains and initializes it for one fixed artist, onBindInput passes it the client uid,
 * and onCreateInputView asks it to build its view and returns that view. The key-action listener
 * callbacks do nothing here.
 */
package com.google.android.apps.live_case.keyboard;

import android.inputmethodservice.InputMethodService;
import android.inputmethodservice.KeyboardView;
import android.view.View;

import com.google.android.apps.live_case.artists.ArtistRegistry;
import com.google.android.apps.live_case.assets.ArtistAssets;
import com.google.android.apps.live_case.assets.KeyboardAsset;

public class LiveCaseKeyboardService extends InputMethodService
        implements KeyboardView.OnKeyboardActionListener {

    private View inputView;
    /**
     * Keyboard delegate set in onCreate, which the framework runs before onBindInput and
     * onCreateInputView, so those methods rely on it being present.
     */
    private BaseKeyboardService keyboard;



    private ArtistRegistry.ArtistId selectedArtist;
    /**
     * Main initialization of the input method component.
     * Be sure to call to super class.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        if(keyboard != null)
            keyboard = null;
        // The selection is fixed here: the ARTIST3 ordinal and index 0 pick the keyboard asset,
        // and selectedArtist is set to match a few lines below.
        keyboard = ArtistAssets.getKeyboard(ArtistRegistry.ArtistId.ARTIST3.ordinal(), 0)
                .getKeyboard();
        keyboard.initialize(this.getApplicationContext());
        selectedArtist = ArtistRegistry.ArtistId.ARTIST3;
    }

    @Override
    public void onBindInput() {

        super.onBindInput();

        // There may be no input binding yet, so the uid is only forwarded when one exists.
        if (getCurrentInputBinding() != null) {
            int uid = getCurrentInputBinding().getUid();
            keyboard.bindUid(uid);
        }
    }



   @Override
    public View onCreateInputView() {
        if (keyboard != null) {
            boolean hasKeyboard= false;
            // Scans the selected artist's cards and sets hasKeyboard when any of them is a
            // KeyboardAsset; the scan keeps going after a match.
            for(int j = 0; j<ArtistRegistry.artists.get(selectedArtist.ordinal()).getCards().size();j++){
                if(ArtistRegistry.artists.get(selectedArtist.ordinal()).getCards().get(j) instanceof KeyboardAsset){
                    hasKeyboard = true;
                }
            }
            // Both branches currently build the same view.
            if (selectedArtist != ArtistRegistry.ArtistId.NONE &&hasKeyboard) {
                keyboard.createKeyboardView(getLayoutInflater());
                inputView = keyboard.getKeyboardView();
            } else {
                keyboard.createKeyboardView(getLayoutInflater());
                inputView = keyboard.getKeyboardView();
            }
        } else {
            keyboard.createKeyboardView(getLayoutInflater());
            inputView = keyboard.getKeyboardView();
        }

        return inputView;
    }

    @Override
    public void onPress(int primaryCode) {
    }

    @Override
    public void onRelease(int primaryCode) {
    }

    @Override
    public void onKey(int primaryCode, int[] keyCodes) {
    }

    @Override
    public void onText(CharSequence text) {
    }

    @Override
    public void swipeLeft() {
    }

    @Override
    public void swipeRight() {
    }

    @Override
    public void swipeDown() {
    }

    @Override
    public void swipeUp() {
    }

}
