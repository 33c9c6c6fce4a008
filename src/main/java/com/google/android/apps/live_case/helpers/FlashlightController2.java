/*
 * Switches the device torch on and off on API 23 and later through one shared instance.
 * getInstance creates that instance on its first call. toggle then flips the torch of the first
 * camera that has a flash and records the new state in lightOn. The state is held only in lightOn,
 * which starts false, so the first toggle always asks for the torch on.
 */
package com.google.android.apps.live_case.helpers;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.util.Log;

/**
 * Torch control for API 23 and later, through CameraManager.setTorchMode; FlashlightController
 * does the same for older releases.
 */
@TargetApi(23)
public class FlashlightController2 {

    private static final String TAG = "FlashlightAction";

    private static FlashlightController2 sInstance;

    private final CameraManager cameraManager;
    /**
     * Holds the state this class last asked for. It flips only after setTorchMode returns, so a
     * failed call leaves it unchanged.
     */
    private boolean lightOn;

    private FlashlightController2(Activity activity) {
        // The application context is used, so the shared instance does not keep the activity
        // alive.
        cameraManager = (CameraManager) activity.getApplicationContext()
                .getSystemService(Context.CAMERA_SERVICE);
    }

    /**
     * Created on first use and then shared, so the light state is the same for every caller.
     */
    public static FlashlightController2 getInstance(Activity activity) {
        // On later calls the activity argument is ignored.
        if (sInstance == null) sInstance = new FlashlightController2(activity);
        return sInstance;
    }

    /**
     * Turns the torch of the first camera with a flash on or off.
     */
    public void toggle() {
        try {
            for (String cameraId : cameraManager.getCameraIdList()) {
                Boolean hasFlash = cameraManager.getCameraCharacteristics(cameraId)
                        .get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
                // FLASH_INFO_AVAILABLE can be null, so the null check must come before the Boolean
                // is unboxed.
                if (hasFlash != null && hasFlash) {
                    Log.d(TAG, lightOn ? "turning light off" : "turning light on");
                    cameraManager.setTorchMode(cameraId, !lightOn);
                    lightOn = !lightOn;
                    // Returning after the first match means only one camera's torch is ever
                    // changed. With no flash camera the loop ends and nothing happens.
                    return;
                }
            }
        } catch (CameraAccessException e) {
            Log.w(TAG, "Unable to toggle the torch", e);
        }
    }
}
