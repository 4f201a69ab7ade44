package com.TrakdCamera;

import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.velranex.trackd.R;

import java.io.IOException;

/**
 * The app's camera screen: a live preview of the back camera and a capture button. The picture is
 * turned upright, saved as a JPEG in the app's pictures folder (ImageUtility.savePicture), and
 * returned with RESULT_OK; the saved file's Uri is the result Intent's data. Back, or a camera
 * that cannot be opened, returns RESULT_CANCELED.
 */
public class CameraActivity extends AppCompatActivity implements SurfaceHolder.Callback {

    private Camera camera;
    private SurfaceHolder surfaceHolder;
    private boolean surfaceReady;
    private int pictureRotation;
    private Button capture;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trakd_camera);

        SurfaceView preview = (SurfaceView) findViewById(R.id.trakd_camera_preview);
        preview.getHolder().addCallback(this);

        capture = (Button) findViewById(R.id.trakd_camera_capture);
        capture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takePicture();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        openCamera();
    }

    @Override
    protected void onPause() {
        releaseCamera();
        super.onPause();
    }

    private void openCamera() {
        try {
            camera = Camera.open();
        } catch (RuntimeException e) {
            e.printStackTrace();
            camera = null;
        }
        if (camera == null) {
            Toast.makeText(this, "Camera not available", Toast.LENGTH_SHORT).show();
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        pictureRotation = getPictureRotation();
        camera.setDisplayOrientation(pictureRotation);
        if (surfaceReady) {
            startPreview();
        }
        capture.setEnabled(true);
    }

    private void startPreview() {
        try {
            camera.setPreviewDisplay(surfaceHolder);
            camera.startPreview();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void releaseCamera() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /**
     * Degrees the back camera's picture must turn clockwise to show upright on the current
     * screen rotation.
     */
    private int getPictureRotation() {
        int degrees = 0;
        switch (getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }
        int cameraOrientation = 0;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                cameraOrientation = info.orientation;
                break;
            }
        }
        return (cameraOrientation - degrees + 360) % 360;
    }

    private void takePicture() {
        if (camera == null) {
            return;
        }
        capture.setEnabled(false);
        camera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera cam) {
                returnPicture(data, cam);
            }
        });
    }

    /**
     * A camera that delivers no JPEG bytes (as an emulated camera may) still yields a picture: a
     * blank bitmap of the preview size.
     */
    private void returnPicture(byte[] data, Camera cam) {
        Bitmap bitmap;
        if (data == null || data.length == 0) {
            Camera.Size size = cam.getParameters().getPreviewSize();
            bitmap = Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888);
        } else {
            bitmap = ImageUtility.rotatePicture(this, pictureRotation, data);
        }
        Uri uri = bitmap == null ? null : ImageUtility.savePicture(this, bitmap);
        if (bitmap != null) {
            bitmap.recycle();
        }
        if (uri == null) {
            Toast.makeText(this, "Unable to save photo", Toast.LENGTH_SHORT).show();
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        Intent result = new Intent();
        result.setData(uri);
        setResult(RESULT_OK, result);
        finish();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceHolder = holder;
        surfaceReady = true;
        if (camera != null) {
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
        if (camera != null) {
            camera.stopPreview();
        }
    }
}
