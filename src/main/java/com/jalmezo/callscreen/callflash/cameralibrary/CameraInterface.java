package com.jalmezo.callscreen.callflash.cameralibrary;

/**
 * Whether the camera library currently holds the camera (the flash must then be left alone). Nothing in this app
 * opens the camera through the library, so it stays free.
 */
public class CameraInterface {
    private static volatile boolean holdsCamera;

    public static boolean isCameraInterface() {
        return holdsCamera;
    }
}
