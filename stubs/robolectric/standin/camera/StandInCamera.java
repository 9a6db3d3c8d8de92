package standin.camera;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.DngCreator;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.impl.CameraCaptureSessionImpl;
import android.hardware.camera2.params.LensShadingMap;
import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;
import android.os.Looper;
import android.util.Size;
import android.view.Surface;
import android.view.TextureView;

import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfByte;
import org.opencv.core.Rect;
import org.opencv.core.Scalar;
import org.opencv.imgcodecs.Imgcodecs;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCameraCaptureSessionImpl;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowCaptureResult;
import org.robolectric.shadows.ShadowImageReader;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowTotalCaptureResult;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import standin.nativeimage.Images;
import standin.target.TargetPhone;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for the camera phone's camera (a device that cannot be had here): one back camera whose
 * capture session answers each request with a result carrying the request's exposure, sensitivity
 * and focus (locked on the target after an AF start) and with JPEG and RAW images of what the
 * stand-in target shows, scaled by the exposure time. Its "DNG" is the RAW frame as a 16-bit TIFF.
 */
public final class StandInCamera {
    public static final int WIDTH = 960;
    public static final int HEIGHT = 1280;
    /** Raw counts per second of full-level light, per channel: red and blue pixels see less. */
    static final double[] SENSITIVITY = {7200, 12000, 7200};
    /** Where the camera finds the target's screen, in diopters. */
    public static volatile float targetFocus = 4.5f;

    private StandInCamera() {}

    /** The phone's camera and accelerometer, as its system lists them. */
    public static void install(Context context) {
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics shadow = Shadow.extract(characteristics);
        shadow.set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        shadow.set(CameraCharacteristics.SENSOR_INFO_PIXEL_ARRAY_SIZE, new Size(WIDTH, HEIGHT));
        shadow.set(CameraCharacteristics.SENSOR_INFO_WHITE_LEVEL, (int) Images.DNG_WHITE_LEVEL);
        shadowOf((CameraManager) context.getSystemService(Context.CAMERA_SERVICE)).addCamera("0", characteristics);
        shadowOf((SensorManager) context.getSystemService(Context.SENSOR_SERVICE))
                .addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
    }

    /** The preview texture becoming ready, as the display system reports it. */
    public static void showPreview(TextureView textureView) {
        textureView.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(false), WIDTH, HEIGHT);
    }

    /** The frame in raw counts: the target's screen upright in the middle, the rest dark. */
    static Mat expose(long exposureNanos, int iso) {
        Mat frame = new Mat(HEIGHT, WIDTH, CvType.CV_32FC3, Scalar.all(0));
        TargetPhone target = TargetPhone.current();
        if (target == null) {
            return frame;
        }
        int height = HEIGHT * 4 / 5;
        int width = height * 1080 / 2340;
        Mat screen = target.render(width, height);
        double seconds = exposureNanos / 1e9 * iso / 50.0;
        Core.multiply(screen, new Scalar(SENSITIVITY[0] * seconds, SENSITIVITY[1] * seconds, SENSITIVITY[2] * seconds), screen);
        Core.min(screen, Scalar.all(Images.DNG_WHITE_LEVEL), screen);
        screen.copyTo(frame.submat(new Rect((WIDTH - width) / 2, (HEIGHT - height) / 2, width, height)));
        return frame;
    }

    static byte[] jpeg(Mat raw) {
        Mat bgr = Images.to8Bit(new Images.Img(raw, Images.DNG_WHITE_LEVEL));
        MatOfByte bytes = new MatOfByte();
        Imgcodecs.imencode(".jpg", bgr, bytes);
        return bytes.toArray();
    }

    /** One captured image: a single plane holding the encoded frame. */
    static final class FrameImage extends Image {
        private final int format;
        private final ByteBuffer data;
        private final long timestamp = System.nanoTime();

        FrameImage(int format, byte[] bytes) {
            this.format = format;
            this.data = ByteBuffer.wrap(bytes);
        }

        @Override public int getFormat() { return format; }
        @Override public int getWidth() { return WIDTH; }
        @Override public int getHeight() { return HEIGHT; }
        @Override public long getTimestamp() { return timestamp; }
        @Override public int getTransform() { return 0; }
        @Override public int getScalingMode() { return 0; }
        /**
         * Does nothing, so the bytes stay readable after close, where a platform Image throws
         * IllegalStateException once it is closed.
         */
        @Override public void close() {}

        /**
         * A RAW_SENSOR image here carries a whole encoded TIFF in its one plane, with strides of
         * 0. The platform gives bare 16-bit pixels with a pixel stride of 2.
         */
        @Override
        public Plane[] getPlanes() {
            return new Plane[]{new Plane() {
                @Override public int getRowStride() { return 0; }
                @Override public int getPixelStride() { return 0; }
                @Override public ByteBuffer getBuffer() { return data; }
            }};
        }
    }

    /** Image readers that hand out the frames the session delivers to their surface. */
    @Implements(value = ImageReader.class, isInAndroidSdk = false)
    public static class ShadowFrameImageReader extends ShadowImageReader {
        static final Map<Surface, ShadowFrameImageReader> BY_SURFACE = new ConcurrentHashMap<>();
        @RealObject ImageReader reader;
        final ConcurrentLinkedQueue<Image> frames = new ConcurrentLinkedQueue<>();
        ImageReader.OnImageAvailableListener listener;
        Handler handler;

        @Implementation
        protected void setOnImageAvailableListener(ImageReader.OnImageAvailableListener listener, Handler handler) {
            this.listener = listener;
            this.handler = handler;
            BY_SURFACE.put(reader.getSurface(), this);
        }

        /**
         * Hands out queued frames without limit, where the platform ImageReader throws
         * IllegalStateException once maxImages images are held unclosed.
         */
        @Implementation
        protected Image acquireNextImage() {
            return frames.poll();
        }

        void deliver(Image image) {
            frames.add(image);
            handler.post(() -> listener.onImageAvailable(reader));
        }
    }

    /** Writes the RAW frame as the camera's "DNG". */
    @Implements(value = DngCreator.class, isInAndroidSdk = false)
    public static class ShadowFrameDngCreator {
        /**
         * The characteristics and result are ignored, so none of their metadata reaches the file,
         * unlike the platform's DNG writer.
         */
        @Implementation
        protected void __constructor__(CameraCharacteristics characteristics, CaptureResult metadata) {
        }

        /**
         * Copies the image's bytes as they are, whatever the format, where the platform requires
         * RAW_SENSOR and writes a real DNG.
         */
        @Implementation
        protected void writeImage(OutputStream dngOutput, Image image) throws IOException {
            ByteBuffer buffer = image.getPlanes()[0].getBuffer().duplicate();
            byte[] bytes = new byte[buffer.remaining()];
            buffer.get(bytes);
            dngOutput.write(bytes);
        }
    }

    /** A capture session that shoots each request on its own thread, in order. */
    @Implements(value = CameraCaptureSessionImpl.class, isInAndroidSdk = false)
    public static class ShadowFrameCaptureSession extends ShadowCameraCaptureSessionImpl {
        @RealObject CameraCaptureSessionImpl session;
        final ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor();
        final AtomicLong repeating = new AtomicLong();

        /**
         * Returns 1 for every call, where the platform returns a distinct sequence id each time.
         */
        @Implementation
        @Override
        protected int capture(CaptureRequest request, CameraCaptureSession.CaptureCallback callback, Handler handler) {
            worker.execute(() -> shoot(request, callback, handler));
            return 1;
        }

        @Implementation
        @Override
        protected int setRepeatingRequest(CaptureRequest request, CameraCaptureSession.CaptureCallback callback, Handler handler) {
            long generation = repeating.incrementAndGet();
            worker.execute(() -> repeat(generation, request, callback, handler));
            return 1;
        }

        /**
         * Shoots every 100 ms until stopRepeating, abortCaptures, close or a newer repeating
         * request bumps the generation, rather than at the sensor's frame rate.
         */
        private void repeat(long generation, CaptureRequest request, CameraCaptureSession.CaptureCallback callback, Handler handler) {
            if (repeating.get() == generation) {
                shoot(request, callback, handler);
                worker.schedule(() -> repeat(generation, request, callback, handler), 100, TimeUnit.MILLISECONDS);
            }
        }

        @Implementation
        protected void stopRepeating() {
            repeating.incrementAndGet();
        }

        /**
         * Only ends the repeating request. Single captures already queued on the worker still run,
         * where the platform discards pending captures.
         */
        @Implementation
        protected void abortCaptures() {
            repeating.incrementAndGet();
        }

        @Implementation
        @Override
        protected void close() {
            repeating.incrementAndGet();
            worker.shutdown();
            super.close();
        }

        /**
         * Calls only onCaptureCompleted, never onCaptureStarted, which the platform always calls.
         * Missing exposure and sensitivity take fixed values, not auto-exposure results. An AF
         * trigger locks focus at once, without a scanning state first.
         */
        private void shoot(CaptureRequest request, CameraCaptureSession.CaptureCallback callback, Handler handler) {
            long exposure = valueOr(request.get(CaptureRequest.SENSOR_EXPOSURE_TIME), 33_333_333L);
            int iso = valueOr(request.get(CaptureRequest.SENSOR_SENSITIVITY), 50);
            float focus = valueOr(request.get(CaptureRequest.LENS_FOCUS_DISTANCE), 0f);
            boolean afStart = valueOr(request.get(CaptureRequest.CONTROL_AF_TRIGGER), 0) == CameraMetadata.CONTROL_AF_TRIGGER_START;
            if (afStart) {
                focus = targetFocus;
            }
            TotalCaptureResult result = ShadowTotalCaptureResult.newTotalCaptureResult();
            ShadowCaptureResult values = Shadow.extract(result);
            values.set(CaptureResult.SENSOR_EXPOSURE_TIME, exposure);
            values.set(CaptureResult.SENSOR_SENSITIVITY, iso);
            values.set(CaptureResult.LENS_FOCUS_DISTANCE, focus);
            values.set(CaptureResult.CONTROL_AF_STATE, afStart
                    ? CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED : CaptureResult.CONTROL_AF_STATE_INACTIVE);
            float[] shading = new float[4 * 13 * 17];
            Arrays.fill(shading, 1f);
            values.set(CaptureResult.STATISTICS_LENS_SHADING_CORRECTION_MAP, new LensShadingMap(shading, 13, 17));

            List<ShadowFrameImageReader> raw = new ArrayList<>();
            List<ShadowFrameImageReader> jpeg = new ArrayList<>();
            for (Surface surface : request.getTargets()) {
                ShadowFrameImageReader reader = ShadowFrameImageReader.BY_SURFACE.get(surface);
                if (reader != null) {
                    (reader.reader.getImageFormat() == ImageFormat.RAW_SENSOR ? raw : jpeg).add(reader);
                }
            }
            Handler last = null;
            if (!raw.isEmpty() || !jpeg.isEmpty()) {
                Mat frame = expose(exposure, iso);
                for (ShadowFrameImageReader reader : raw) {
                    reader.deliver(new FrameImage(ImageFormat.RAW_SENSOR, Images.encodeDng(frame)));
                    last = reader.handler;
                }
                for (ShadowFrameImageReader reader : jpeg) {
                    reader.deliver(new FrameImage(ImageFormat.JPEG, jpeg(frame)));
                    last = reader.handler;
                }
            }
            if (callback != null) {
                // the result follows the frame's images, once their readers have taken them
                Handler target = handler != null ? handler : new Handler(Looper.getMainLooper());
                Runnable complete = () -> target.post(() -> callback.onCaptureCompleted(session, request, result));
                if (last != null) {
                    last.post(complete);
                } else {
                    complete.run();
                }
            }
        }

        private static <T> T valueOr(T value, T fallback) {
            return value != null ? value : fallback;
        }
    }
}
