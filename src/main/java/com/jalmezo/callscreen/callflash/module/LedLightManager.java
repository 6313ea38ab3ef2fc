package com.jalmezo.callscreen.callflash.module;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceView;

import com.jalmezo.callscreen.callflash.FlashApplication;
import com.jalmezo.callscreen.callflash.utils.LogE;

/** Blinks the camera flash (torch mode) every 300 ms while a call rings. */
public class LedLightManager {
    private static LedLightManager instance;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private CameraManager cameraManager;
    private String cameraId;
    private boolean running;
    private boolean torchOn;

    private final Runnable blink = new Runnable() {
        @Override
        public void run() {
            if (!running) return;
            setTorch(!torchOn);
            handler.postDelayed(this, 300);
        }
    };

    public static synchronized LedLightManager get() {
        if (instance == null) instance = new LedLightManager();
        return instance;
    }

    /** Starts blinking; the SurfaceView is not needed for torch mode. */
    public void startFlashlLight(SurfaceView surfaceView) {
        if (running) return;
        try {
            cameraManager = (CameraManager) FlashApplication.getInstance().getSystemService(Context.CAMERA_SERVICE);
            cameraId = null;
            for (String id : cameraManager.getCameraIdList()) {
                if (Boolean.TRUE.equals(cameraManager.getCameraCharacteristics(id).get(CameraCharacteristics.FLASH_INFO_AVAILABLE))) {
                    cameraId = id;
                    break;
                }
            }
        } catch (CameraAccessException | SecurityException | IllegalArgumentException e) {
            if (LogE.isLog) LogE.e("wbb", "startFlashlLight: " + e);
            cameraId = null;
        }
        if (cameraId == null) return;
        running = true;
        torchOn = false;
        handler.post(blink);
    }

    /** Stops the blinking and turns the torch off. */
    public static synchronized void releaseAll() {
        if (instance == null) return;
        instance.running = false;
        instance.handler.removeCallbacks(instance.blink);
        if (instance.cameraId != null) instance.setTorch(false);
    }

    private void setTorch(boolean on) {
        try {
            cameraManager.setTorchMode(cameraId, on);
            torchOn = on;
        } catch (CameraAccessException | SecurityException | IllegalArgumentException e) {
            if (LogE.isLog) LogE.e("wbb", "setTorchMode: " + e);
        }
    }
}
