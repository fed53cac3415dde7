package com.galberia.barcodescanner;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

/**
 * The camera's preview, with each frame read for a bar code or QR code by ZXing; the first code
 * found goes to the result handler and the scanning stops.
 */
public class ZXingScannerView extends FrameLayout implements Camera.PreviewCallback {

    /** Told the code the camera read. */
    public interface ResultHandler {
        void handleResult(Result result);
    }

    private final SurfaceView preview;
    private final MultiFormatReader reader = new MultiFormatReader();
    private ResultHandler resultHandler;
    private Camera camera;

    public ZXingScannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        preview = new SurfaceView(context);
        addView(preview);
    }

    public void setResultHandler(ResultHandler resultHandler) {
        this.resultHandler = resultHandler;
    }

    /**
     * Opens the back camera and shows its preview; a camera that can't be had (no permission, in
     * use) throws a RuntimeException.
     */
    public void startCamera(Activity activity) throws java.io.IOException {
        camera = Camera.open();
        camera.setPreviewDisplay(preview.getHolder());
        camera.setPreviewCallback(this);
        camera.startPreview();
    }

    public void stopCamera() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /** A preview frame in the camera's NV21 format: its first width × height bytes are the luminance. */
    @Override
    public void onPreviewFrame(byte[] data, Camera frameCamera) {
        Camera.Size size = frameCamera.getParameters().getPreviewSize();
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
                0, 0, size.width, size.height, false);
        Result result;
        try {
            result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (NotFoundException e) {
            return;
        } finally {
            reader.reset();
        }
        stopCamera();
        if (resultHandler != null) {
            resultHandler.handleResult(result);
        }
    }
}
