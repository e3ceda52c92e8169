/*
 * Thin wrappers over the android.hardware.Camera API, plus the rotation to give
 * Camera.setDisplayOrientation.
 */
package com.pelvador.push.util;

import android.app.Activity;
import android.hardware.Camera;
import android.view.Surface;

/**
 * The device's cameras.
 */
public class CameraHelper {
    public int getNumberOfCameras() {
        return Camera.getNumberOfCameras();
    }

    public Camera openCamera(int id) {
        return Camera.open(id);
    }

    public void getCameraInfo(int cameraId, Camera.CameraInfo cameraInfo) {
        Camera.getCameraInfo(cameraId, cameraInfo);
    }

    /**
     * The clockwise rotation that makes the camera's picture upright on the screen.
     */
    public int getCameraDisplayOrientation(Activity activity, int cameraId) {
        int degrees;
        // Maps the screen's rotation constant to degrees; any other value counts as 0.
        switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
            default:
                degrees = 0;
                break;
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        getCameraInfo(cameraId, info);
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // The front camera's picture is mirrored, so the sum is subtracted from 360:
            // orientation 270 with display 90 gives (360 - 0) % 360 = 0.
            return (360 - (info.orientation + degrees) % 360) % 360;
        }
        // Back camera: orientation 90 with display 270 gives (90 - 270 + 360) % 360 = 180; adding
        // 360 keeps the result from going negative.
        return (info.orientation - degrees + 360) % 360;
    }
}
