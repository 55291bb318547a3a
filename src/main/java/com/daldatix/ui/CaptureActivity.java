/*
 * Shows the camera preview on a SurfaceView and tries to decode a QR code from every preview
 * frame. The camera is opened by surfaceCreated, or by onResume when a surface already exists, and
 * it is released on pause or when the surface is destroyed. The first frame that decodes passes
 * its text to BackIntegrationActivity as the resultString extra.
 */
package com.daldatix.ui;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.cimen.daldatix.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

/**
 * 扫描小票二维码，识别出的小票编码交给积分退回页面
 */
public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {
    private SurfaceHolder surfaceHolder;
    private Camera camera;
    private Camera.Size previewSize;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        SurfaceView preview_view = (SurfaceView) findViewById(R.id.preview_view);
        preview_view.getHolder().addCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Without a surface there is nothing to show the preview on, so surfaceCreated opens the
        // camera once a surface exists.
        if (surfaceHolder != null) {
            openCamera();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        closeCamera();
    }

    private void openCamera() {
        // Both onResume and surfaceCreated call this, so an already open camera is kept rather
        // than opened twice.
        if (camera != null) {
            return;
        }
        try {
            camera = Camera.open();
            previewSize = camera.getParameters().getPreviewSize();
            camera.setPreviewDisplay(surfaceHolder);
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (Exception e) {
            e.printStackTrace();
            // Releases whatever part was opened and leaves camera null, so a later call can try
            // again.
            closeCamera();
        }
    }

    private void closeCamera() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // Only luminance is read: the first width times height bytes of the frame, which form the
        // Y plane of the camera's default NV21 format.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, previewSize.width, previewSize.height,
                0, 0, previewSize.width, previewSize.height, false);
        try {
            Result result = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)));
            // Closing before starting the next page stops further frames, so one scan opens that
            // page only once.
            closeCamera();
            Intent intent = new Intent(this, BackIntegrationActivity.class);
            intent.putExtra("resultString", result.getText());
            startActivity(intent);
        } catch (Exception e) {
            // 这一帧没有识别出二维码，等下一帧
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceHolder = holder;
        openCamera();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceHolder = null;
        closeCamera();
    }
}
