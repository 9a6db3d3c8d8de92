package com.sec.adl.secburninprofiler.camera;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.SensorManager;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.media.Image;
import android.media.ImageReader;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.util.Size;
import android.view.Surface;
import android.view.TextureView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.sec.adl.secburninprofiler.R;
import com.sec.adl.secburninprofiler.common.CommonFunctions;
import com.sec.adl.secburninprofiler.device.CaptureDevice;
import com.sec.secdemuraprofiler.profiling.ImageData;
import com.sec.secdemuraprofiler.profiling.ImageProcessing;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Camera screen: opens the back camera in manual mode, shows the preview under the guide lines and
 * runs the measurement sequence when the user starts it.
 */
public class CameraActivity extends AppCompatActivity {
    private static final String TAG = "CameraActivity";

    public Button mButton_Auto;

    private final CameraState mCameraState = CameraState.getInstance();
    private final CaptureDevice mCaptureDevice = CaptureDevice.getInstance();
    private final CommonFunctions mCommonFunctions = new CommonFunctions();

    private TextureView mTextureView;
    private CameraProgress mCameraProgress;
    private CameraAction mCameraAction;

    private HandlerThread mBackgroundThread;
    private Handler mBackgroundHandler;
    private CameraDevice mCameraDevice;
    private CameraCaptureSession mCaptureSession;
    private CameraCharacteristics mCharacteristics;
    private ImageReader mImageReader;
    private ImageReader mRawImageReader;
    private volatile CaptureResult mLastResult;

    /**
     * Returns the entry of the list nearest to the exposure; on a tie the shorter one.
     */
    public static long findNearestExposure(long exposure, long[] exposureList) {
        long nearest = exposureList[0];
        for (long candidate : exposureList) {
            if (Math.abs(candidate - exposure) < Math.abs(nearest - exposure)) {
                nearest = candidate;
            }
        }
        return nearest;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);
        mCameraState.initState();

        mTextureView = findViewById(R.id.texture);
        mCameraProgress = new CameraProgress(this, findViewById(R.id.progressBar), findViewById(R.id.textViewProgress));
        mButton_Auto = findViewById(R.id.autocapturestart);
        Button afButton = findViewById(R.id.af);
        Button aeButton = findViewById(R.id.ae);
        mButton_Auto.setEnabled(false);
        afButton.setEnabled(false);
        aeButton.setEnabled(false);

        mButton_Auto.setOnClickListener(v -> {
            mButton_Auto.setEnabled(false);
            new AutoCaptureThread(this, (SensorManager) getSystemService(Context.SENSOR_SERVICE),
                    mCameraAction, mCameraProgress).start();
        });
        afButton.setOnClickListener(v -> mCameraAction.doAF());
        aeButton.setOnClickListener(v -> new Thread(mCameraAction::doAE).start());

        mBackgroundThread = new HandlerThread("CameraBackground");
        mBackgroundThread.start();
        mBackgroundHandler = new Handler(mBackgroundThread.getLooper());

        mTextureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                openCamera(surface);
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            }
        });
        if (mTextureView.isAvailable()) {
            openCamera(mTextureView.getSurfaceTexture());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mCaptureSession != null) {
            mCaptureSession.close();
        }
        if (mCameraDevice != null) {
            mCameraDevice.close();
        }
        mBackgroundThread.quitSafely();
    }

    private void openCamera(SurfaceTexture surfaceTexture) {
        CameraManager manager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
        try {
            String cameraId = null;
            for (String id : manager.getCameraIdList()) {
                Integer facing = manager.getCameraCharacteristics(id).get(CameraCharacteristics.LENS_FACING);
                if (cameraId == null || (facing != null && facing == CameraCharacteristics.LENS_FACING_BACK)) {
                    cameraId = id;
                }
            }
            mCharacteristics = manager.getCameraCharacteristics(cameraId);
            Size size = mCharacteristics.get(CameraCharacteristics.SENSOR_INFO_PIXEL_ARRAY_SIZE);
            mImageReader = ImageReader.newInstance(size.getWidth(), size.getHeight(), ImageFormat.JPEG, 2);
            mImageReader.setOnImageAvailableListener(this::onJpegAvailable, mBackgroundHandler);
            mRawImageReader = ImageReader.newInstance(size.getWidth(), size.getHeight(), ImageFormat.RAW_SENSOR, 2);
            mRawImageReader.setOnImageAvailableListener(reader -> new ImageSaver(this, reader.acquireNextImage(),
                    mCameraAction.rawImageOutputStream, mCameraAction.subInformationStream, mCharacteristics,
                    mLastResult).run(), mBackgroundHandler);
            surfaceTexture.setDefaultBufferSize(size.getWidth(), size.getHeight());
            Surface previewSurface = new Surface(surfaceTexture);

            manager.openCamera(cameraId, new CameraDevice.StateCallback() {
                @Override
                public void onOpened(CameraDevice camera) {
                    mCameraDevice = camera;
                    createCaptureSession(previewSurface);
                }

                @Override
                public void onDisconnected(CameraDevice camera) {
                    camera.close();
                    mCameraDevice = null;
                }

                @Override
                public void onError(CameraDevice camera, int error) {
                    Log.e(TAG, "camera error " + error);
                    camera.close();
                    mCameraDevice = null;
                    runOnUiThread(() -> mCameraProgress.updateProgress(getString(R.string.IDS_BURNIN_CAMERA_ERROR)));
                }
            }, mBackgroundHandler);
        } catch (CameraAccessException | SecurityException e) {
            Log.e(TAG, "openCamera", e);
            mCameraProgress.updateProgress(getString(R.string.IDS_BURNIN_CAMERA_ERROR));
        }
    }

    private void createCaptureSession(Surface previewSurface) {
        try {
            CaptureRequest.Builder previewRequestBuilder = mCameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_MANUAL);
            previewRequestBuilder.addTarget(previewSurface);
            mCameraDevice.createCaptureSession(
                    Arrays.asList(previewSurface, mImageReader.getSurface(), mRawImageReader.getSurface()),
                    new CameraCaptureSession.StateCallback() {
                        @Override
                        public void onConfigured(CameraCaptureSession session) {
                            mCaptureSession = session;
                            CameraAction.setManualMode(previewRequestBuilder);
                            CaptureRequest previewRequest = previewRequestBuilder.build();
                            mCameraAction = new CameraAction(CameraActivity.this, mCameraDevice, session, previewRequest,
                                    previewRequestBuilder, mImageReader, mRawImageReader, mCaptureCallback,
                                    mBackgroundHandler, mCameraProgress);
                            try {
                                session.setRepeatingRequest(previewRequest, mCaptureCallback, mBackgroundHandler);
                            } catch (CameraAccessException e) {
                                Log.e(TAG, "preview", e);
                            }
                            runOnUiThread(() -> {
                                mButton_Auto.setEnabled(true);
                                findViewById(R.id.af).setEnabled(true);
                                findViewById(R.id.ae).setEnabled(true);
                            });
                        }

                        @Override
                        public void onConfigureFailed(CameraCaptureSession session) {
                            runOnUiThread(() -> mCameraProgress.updateProgress(getString(R.string.IDS_BURNIN_CAMERA_ERROR)));
                        }
                    }, mBackgroundHandler);
        } catch (CameraAccessException e) {
            Log.e(TAG, "createCaptureSession", e);
        }
    }

    /**
     * Keeps the last result for the image savers, the exposure the camera really used, and the
     * lens position once an AF scan has locked.
     */
    private final CameraCaptureSession.CaptureCallback mCaptureCallback = new CameraCaptureSession.CaptureCallback() {
        @Override
        public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request, TotalCaptureResult result) {
            mLastResult = result;
            Long exposure = result.get(CaptureResult.SENSOR_EXPOSURE_TIME);
            if (exposure != null) {
                mCameraState.currentCaptureExposure.set(exposure);
            }
            if (mCameraState.getState() == 1) {
                Integer afState = result.get(CaptureResult.CONTROL_AF_STATE);
                Float focus = result.get(CaptureResult.LENS_FOCUS_DISTANCE);
                if (afState != null && focus != null && (afState == CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED
                        || afState == CaptureResult.CONTROL_AF_STATE_NOT_FOCUSED_LOCKED)) {
                    mCameraState.setLastAFResult(focus);
                    mCameraState.setState(0);
                    mCameraState.setWaited(false);
                }
            }
        }
    };

    /**
     * In AE mode each JPEG is measured and the exposure moved toward the target gray; otherwise the
     * JPEG is saved to the stream the running step chose.
     */
    private void onJpegAvailable(ImageReader reader) {
        Image image = reader.acquireNextImage();
        if (!mCameraState.getAEMode()) {
            new ImageSaver(this, image, mCameraAction.imageOutputStream, mCharacteristics, mLastResult).run();
            return;
        }
        byte[] jpeg = mCommonFunctions.imageToByteArray(image);
        image.close();
        float brightness = measureBrightness(new ImageData(jpeg, ImageData.FILE_TYPE.JPG));
        int target = mCaptureDevice.getAETargetGray();
        long exposure = mCameraState.getExposure();
        Log.d(TAG, "AE brightness " + brightness + " target " + target + " exposure " + exposure);
        if (Math.abs(brightness - target) <= mCaptureDevice.getAETargetGrayMargin()) {
            finishAE();
            return;
        }
        long wanted = brightness >= 255f ? exposure / 2 : (long) (exposure * target / Math.max(brightness, 1f));
        long[] exposureList = mCaptureDevice.getExposureForStandardAPI();
        long next = findNearestExposure(wanted, exposureList);
        if (!mCaptureDevice.shouldSetExposureFromList()) {
            next = Math.max(exposureList[0], Math.min(wanted, exposureList[exposureList.length - 1]));
        }
        if (next == exposure) {
            finishAE();
            return;
        }
        mCameraState.setExposure(next);
    }

    private void finishAE() {
        mCameraState.setAEMode(false);
        mCameraState.setFirstCapturedAfterAE(false);
        mCameraState.setWaited(false);
    }

    /**
     * Mean of the brightest channel over the middle third of the frame, where the target's screen
     * sits.
     */
    private static float measureBrightness(ImageData jpeg) {
        int width = jpeg.getWidth();
        int height = jpeg.getHeight();
        ArrayList<float[]> minMax = new ImageProcessing(
                new ImageProcessing(jpeg).getCropArea(width / 3, height / 3, width * 2 / 3, height * 2 / 3)).getMinMax();
        float brightness = 0;
        for (float[] channel : minMax) {
            brightness = Math.max(brightness, channel[2]);
        }
        return brightness;
    }
}
