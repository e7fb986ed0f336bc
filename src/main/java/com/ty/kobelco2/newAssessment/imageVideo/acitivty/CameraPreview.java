/*
 * Draws the camera preview on this surface at the preview size it was given, turned 90 degrees.
 * The preview starts only when the surface is created. Later size changes and the destruction of
 * the surface are left empty here.
 */
package com.ty.kobelco2.newAssessment.imageVideo.acitivty;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * Shows the camera's preview at the given preview size, turned 90 degrees for portrait. The
 * activity that owns the camera opens and releases it.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
    private Camera mCamera;
    private int width;
    private int height;

    public CameraPreview(Context context, Camera camera, int width, int height) {
        super(context);
        mCamera = camera;
        this.width = width;
        this.height = height;
        getHolder().addCallback(this);
        // Push buffers were needed for camera preview before Android 3.0; newer versions set this
        // on their own and ignore the call.
        getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            Camera.Parameters parameters = mCamera.getParameters();
            // The size must be one the camera supports, or setParameters throws; the catch below
            // only logs it, so the surface then stays blank.
            parameters.setPreviewSize(width, height);
            mCamera.setParameters(parameters);
            // setDisplayOrientation turns only the preview on screen, not the pictures or video
            // the camera records.
            mCamera.setDisplayOrientation(90);
            mCamera.setPreviewDisplay(holder);
            mCamera.startPreview();
        } catch (Exception e) {
            Log.d("CameraPreview", "Error setting camera preview: " + e.getMessage());
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }
}
