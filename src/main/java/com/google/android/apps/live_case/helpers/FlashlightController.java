/*
 * Singleton torch switch built on the deprecated android.hardware.Camera API: toggle opens the
 * camera and starts a preview in FLASH_MODE_TORCH, and the next toggle stops the preview and
 * releases it. The camera handle and the lightOn flag persist in the single instance between
 * calls.
 */
package com.google.android.apps.live_case.helpers;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.util.Log;

import java.io.IOException;

@SuppressWarnings("deprecation")
public class FlashlightController {
    
    private static final String TAG = "FlashlightAction";
    
    private static FlashlightController sInstance;
    
    private Camera camera;
    private boolean lightOn;
    
    private FlashlightController() {}
    
    public static FlashlightController getInstance() {
        if (sInstance == null) sInstance = new FlashlightController();
        return sInstance;
    }

    public void toggle() {
        if (lightOn) {
            Log.d(TAG, "turning light off");
            // Uses the camera opened by the previous toggle; lightOn true means camera was set.
            camera.stopPreview();
            camera.release();
            lightOn = false;
        } else {
            Log.d(TAG, "turning light on");
            camera = Camera.open();
            Parameters p = camera.getParameters();
            p.setFlashMode(Parameters.FLASH_MODE_TORCH);
            camera.setParameters(p);
            // The preview needs a texture to run, which keeps the torch lit.
            SurfaceTexture dummyTexture = new SurfaceTexture(0);
            try {
				camera.setPreviewTexture(dummyTexture);
			} catch (IOException e) {}
            camera.startPreview();
            // Set only after startPreview returns, so if Camera.open throws the flag stays false.
            lightOn = true;
        }
    }
}
