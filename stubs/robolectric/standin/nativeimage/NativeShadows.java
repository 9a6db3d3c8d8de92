/*
 * Backs the image classes' native handles with entries kept by Images: each long handle is a key
 * that put hands out, get looks up and remove drops when the Java object is destroyed. A
 * ChessboardCropAndWarp handle holds Corners, which find the screen in the folder's calibration
 * capture for each colour the first time that colour is asked for. BurstImage then reads each
 * frame, warps it with those corners to the screen resolution, sums the frames per colour and
 * averages them, and the average is copied into an ImageData. The average's gains are written as a
 * block file with two previews. PROGRESS is reset when a burst starts, counted up once per frame,
 * and is what getProgress reports.
 */
package standin.nativeimage;

import android.content.res.AssetManager;

import com.sec.adl.secburninprofiler.camera.CameraAction;
import com.sec.adl.secburninprofiler.camera.SequenceHandler.SequenceContext;
import com.sec.adl.secburninprofiler.device.BurninDevice;
import com.sec.adl.secburninprofiler.device.MdnieBuilder;
import com.sec.adl.secburninprofiler.main.MainActivity;
import com.sec.secdemuraprofiler.camera.BurstImage;
import com.sec.secdemuraprofiler.profiling.ChessboardCropAndWarp;
import com.sec.secdemuraprofiler.profiling.ImageData;
import com.sec.secdemuraprofiler.profiling.ImageProcessing;
import com.sec.secdemuraprofiler.profiling.JndCalculator;

import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Point;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

import standin.nativeimage.Images.Img;

/**
 * Stand-in for the native methods of the app's image classes, whose library the project does not
 * hold. Each shadow replaces the natives of one class with plain work on OpenCV (see {@link Images}).
 */
public final class NativeShadows {
    private NativeShadows() {}

    static final String[] COLOR_NAMES = {"R", "G", "B", "W"};
    static final AtomicInteger PROGRESS = new AtomicInteger();

    static Img img(ImageData data) {
        return Images.get(data.getNativeObject());
    }

    static long result(Img source, Mat mat) {
        return Images.newImage(mat, source.colorMax);
    }

    static int[] screenSize() {
        int[] resolution = BurninDevice.getInstance().getScreenResolution();
        return new int[]{resolution[0], resolution[1]};
    }

    /** The screen corners of a colour, found in its calibration capture on first use. */
    static final class Corners {
        final String folder;
        final Point[][] points = new Point[4][];

        Corners(String folder) {
            this.folder = folder;
        }

        Point[] find(int color) {
            if (points[color] == null) {
                points[color] = Images.findScreen(Images.read(folder + "cali_" + COLOR_NAMES[color] + ".jpg"));
            }
            return points[color];
        }

        /** The colour's corners, else white's, else any colour's that were found. */
        Point[] forColor(int color) {
            Point[] found = find(color);
            for (int other = 3; found == null && other >= 0; other--) {
                found = find(other);
            }
            return found;
        }
    }

    static Corners corners(ChessboardCropAndWarp ccwp) {
        return Images.get(ccwp.getNativeObject());
    }

    static Mat warp(Img image, ChessboardCropAndWarp ccwp, int color, int width, int height) {
        Point[] points = corners(ccwp).forColor(color);
        if (image.isEmpty() || points == null) {
            return new Mat(0, 0, CvType.CV_32FC3);
        }
        return Images.warp(image.mat, points, width, height);
    }

    @Implements(value = ImageData.class, isInAndroidSdk = false)
    public static class ShadowImageData {
        @RealObject ImageData real;

        @Implementation
        protected long newNativeObject(int height, int width) {
            return Images.put(Images.black(height, width));
        }

        @Implementation
        protected long newNativeObjectFromPath(String path, int fileType) {
            return Images.put(Images.read(path));
        }

        @Implementation
        protected long newNativeObjectFromBuffer(byte[] buffer, int bufferLen, int fileType) {
            return Images.put(Images.decode(buffer));
        }

        @Implementation
        protected void destroyNativeInstance() {
            Images.remove(real.getNativeObject());
        }

        @Implementation
        protected void fillWithValue(int color, float value) {
            Img image = img(real);
            List<Mat> channels = new ArrayList<>();
            Core.split(image.mat, channels);
            channels.get(color).setTo(Scalar.all(value));
            Core.merge(channels, image.mat);
        }

        @Implementation
        protected void saveFile(String path) {
            Images.write(img(real), path);
        }

        @Implementation
        protected void imWrite(String path, boolean side) {
            Images.write(img(real), path);
        }

        @Implementation
        protected void imWriteHistogram(String path, float rangeMin, float rangeMax) {
            Images.writeHistogram(img(real), path, rangeMin, rangeMax);
        }

        @Implementation
        protected int getWidth() {
            return img(real).mat.cols();
        }

        @Implementation
        protected int getHeight() {
            return img(real).mat.rows();
        }

        @Implementation
        protected ArrayList<float[]> getColorFloatArray() {
            List<Mat> channels = new ArrayList<>();
            Core.split(img(real).mat, channels);
            ArrayList<float[]> result = new ArrayList<>();
            for (Mat channel : channels) {
                float[] values = new float[(int) channel.total()];
                channel.get(0, 0, values);
                result.add(values);
            }
            return result;
        }

        @Implementation
        protected int native_getColorMax() {
            return Math.round(img(real).colorMax);
        }

        /** A new image holding what the operation writes, with this image's full scale. */
        private long compute(Consumer<Mat> operation) {
            Mat result = new Mat();
            operation.accept(result);
            return result(img(real), result);
        }

        @Implementation
        protected long native_minus(long arg) {
            return compute(result -> Core.subtract(img(real).mat, Images.<Img>get(arg).mat, result));
        }

        @Implementation
        protected long native_minus_value(float arg) {
            return compute(result -> Core.subtract(img(real).mat, Scalar.all(arg), result));
        }

        @Implementation
        protected long native_add(long arg) {
            return compute(result -> Core.add(img(real).mat, Images.<Img>get(arg).mat, result));
        }

        @Implementation
        protected long native_mul(float arg) {
            return compute(result -> Core.multiply(img(real).mat, Scalar.all(arg), result));
        }

        /** Multiplies pixel by pixel, the other image scaled to this one's size first. */
        @Implementation
        protected long native_mul_imageData(ImageData arg) {
            Mat other = img(arg).mat;
            if (!other.size().equals(img(real).mat.size())) {
                Mat resized = new Mat();
                Imgproc.resize(other, resized, img(real).mat.size());
                other = resized;
            }
            Mat factor = other;
            return compute(result -> Core.multiply(img(real).mat, factor, result));
        }
    }

    /** Works on the image it wraps, in place, and hands itself back. */
    @Implements(value = ImageProcessing.class, isInAndroidSdk = false)
    public static class ShadowImageProcessing {
        @RealObject ImageProcessing real;

        Img image() {
            return Images.get(real.getNativeObject());
        }

        @Implementation
        protected long newNativeObject(long dataNativeObject) {
            return Images.put(Images.get(dataNativeObject));
        }

        @Implementation
        protected void destroyNativeInstance() {
            Images.remove(real.getNativeObject());
        }

        @Implementation
        protected long native_getImage() {
            return Images.put(image());
        }

        @Implementation
        protected long native_getCropArea(int startX, int startY, int endX, int endY) {
            Mat mat = image().mat;
            org.opencv.core.Rect area = new org.opencv.core.Rect(new Point(Math.max(0, startX), Math.max(0, startY)),
                    new Point(Math.min(mat.cols(), endX), Math.min(mat.rows(), endY)));
            return result(image(), mat.submat(area).clone());
        }

        @Implementation
        protected ImageProcessing warping(ChessboardCropAndWarp ccwp) {
            int[] size = screenSize();
            image().mat = warp(image(), ccwp, 3, size[0], size[1]);
            return real;
        }

        @Implementation
        protected ImageProcessing warping(ChessboardCropAndWarp ccwp, boolean isScaleDown, int option) {
            return warping(ccwp);
        }

        @Implementation
        protected ImageProcessing applyLsc(int dataWidth, int dataHeight, float[] lscR, float[] lscGr, float[] lscB) {
            Mat mat = image().mat;
            if (mat.empty()) {
                return real;
            }
            List<Mat> channels = new ArrayList<>();
            Core.split(mat, channels);
            float[][] grids = {lscR, lscGr, lscB};
            for (int c = 0; c < 3; c++) {
                Mat grid = new Mat(dataHeight, dataWidth, CvType.CV_32F);
                grid.put(0, 0, grids[c]);
                Mat scale = new Mat();
                Imgproc.resize(grid, scale, mat.size(), 0, 0, Imgproc.INTER_LINEAR);
                Core.multiply(channels.get(c), scale, channels.get(c));
            }
            Core.merge(channels, mat);
            return real;
        }

        @Implementation
        protected ImageProcessing applyCornerInpainting2() {
            return real;
        }

        @Implementation
        protected ImageProcessing clipping(float max) {
            if (!image().isEmpty()) {
                Core.min(image().mat, Scalar.all(max), image().mat);
            }
            return real;
        }

        /** Per channel: min, max, average and the value at the centre. */
        @Implementation
        protected ArrayList<float[]> getMinMax() {
            ArrayList<float[]> result = new ArrayList<>();
            Mat mat = image().mat;
            for (int c = 0; c < 3; c++) {
                Mat channel = Images.channel(mat, c);
                Core.MinMaxLocResult range = Core.minMaxLoc(channel);
                float centre = (float) channel.get(channel.rows() / 2, channel.cols() / 2)[0];
                result.add(new float[]{(float) range.minVal, (float) range.maxVal, (float) Core.mean(channel).val[0], centre});
            }
            return result;
        }

        @Implementation
        protected static ImageData resizeImageData(ImageData img, int newWidth, int newHeight, int interpolation) {
            Mat resized = new Mat();
            Imgproc.resize(img(img).mat, resized, new Size(newWidth, newHeight), 0, 0, interpolation);
            return new ImageData(result(img(img), resized));
        }
    }

    @Implements(value = ChessboardCropAndWarp.class, isInAndroidSdk = false)
    public static class ShadowChessboardCropAndWarp {
        @RealObject ChessboardCropAndWarp real;

        @Implementation
        protected long newNativeObject(String folder) {
            return Images.put(new Corners(folder));
        }

        @Implementation
        protected void destroyNativeInstance() {
            Images.remove(real.getNativeObject());
        }

        /** 0 when the screen is found in that colour's calibration capture. */
        @Implementation
        protected int getWarpingPoints(int type) {
            Corners corners = corners(real);
            corners.points[type] = null;
            return corners.find(type) == null ? 1 : 0;
        }

        @Implementation
        protected void copyWaripingInfo(int type, int refValue) {
            Corners corners = corners(real);
            corners.points[refValue] = corners.points[type];
        }
    }

    /** Sums the warped frames of each colour, then averages them. */
    @Implements(value = BurstImage.class, isInAndroidSdk = false)
    public static class ShadowBurstImage {
        @RealObject BurstImage real;

        static final class Sums {
            final String folder;
            final Mat[] sum = new Mat[4];
            final int[] count = new int[4];
            float colorMax = Images.DNG_WHITE_LEVEL;

            Sums(String folder) {
                this.folder = folder;
            }
        }

        Sums sums() {
            return Images.get(ReflectionHelpers.<Long>getField(real, "nativeObj"));
        }

        @Implementation
        protected long newNativeObj(String folder) {
            PROGRESS.set(0);
            return Images.put(new Sums(folder));
        }

        @Implementation
        protected void destroyNativeInstance() {
            Images.remove(ReflectionHelpers.<Long>getField(real, "nativeObj"));
        }

        @Implementation
        protected void setDebugMode() {
        }

        @Implementation
        protected void readAndAdd(ChessboardCropAndWarp ccwp, int color, int first, int last) {
            Sums sums = sums();
            int[] size = screenSize();
            for (int i = first; i < last; i++) {
                String name = sums.folder + COLOR_NAMES[color] + i;
                Img frame;
                if (BurstImage.doesItUseByteStream() && BurstImage.imageStreamMap.containsKey(name + ".dng")) {
                    frame = Images.decode(BurstImage.imageStreamMap.remove(name + ".dng").toByteArray());
                } else {
                    frame = Images.read(new File(name + ".dng").exists() ? name + ".dng" : name + ".dat");
                }
                Mat warped = warp(frame, ccwp, color, size[0], size[1]);
                if (!warped.empty()) {
                    if (sums.sum[color] == null) {
                        sums.sum[color] = warped;
                    } else {
                        Core.add(sums.sum[color], warped, sums.sum[color]);
                        warped.release();
                    }
                    sums.count[color]++;
                    sums.colorMax = frame.colorMax;
                }
                frame.mat.release();
                PROGRESS.incrementAndGet();
            }
        }

        @Implementation
        protected void averaging() {
            Sums sums = sums();
            for (int c = 0; c < 4; c++) {
                if (sums.count[c] > 0) {
                    Core.multiply(sums.sum[c], Scalar.all(1.0 / sums.count[c]), sums.sum[c]);
                    sums.count[c] = 1;
                }
            }
        }

        /** Each channel from the average of its own colour (red is channel 2), or all three from white's. */
        @Implementation
        protected void native_getCropAndWapredAveragingImageData(ImageData resultImage, ChessboardCropAndWarp ccwp) {
            Sums sums = sums();
            Img result = img(resultImage);
            result.colorMax = sums.colorMax;
            if (sums.sum[3] != null) {
                result.mat = sums.sum[3].clone();
                return;
            }
            List<Mat> channels = new ArrayList<>();
            for (int c = 2; c >= 0; c--) {
                if (sums.sum[c] == null) {
                    return;
                }
                channels.add(Images.channel(sums.sum[c], 2 - c));
            }
            Core.merge(channels, result.mat);
        }
    }

    @Implements(value = JndCalculator.class, isInAndroidSdk = false)
    public static class ShadowJndCalculator {
        @Implementation
        protected static float calculateAllResult(ImageData img, String summaryFilePath, float[] result) {
            float[] jnd = Images.jnd(img(img).mat, summaryFilePath);
            System.arraycopy(jnd, 0, result, 0, Math.min(result.length, jnd.length));
            return jnd[1];
        }
    }

    /** Builds mdnie_block and the two preview images from the average's non-uniformity. */
    @Implements(value = MdnieBuilder.class, isInAndroidSdk = false)
    public static class ShadowMdnieBuilder {
        @RealObject MdnieBuilder real;
        boolean debug;

        @Implementation
        protected long newNativeObject(boolean hanjiMode) {
            return Images.put(hanjiMode);
        }

        @Implementation
        protected void destroyNativeInstance() {
            Images.remove(real.getNativeObject());
        }

        @Implementation
        protected void setDebugMode(boolean onOff) {
            debug = onOff;
        }

        @Implementation
        protected void build(SequenceContext context) {
            ImageData average = ReflectionHelpers.getField(real, "averageImage");
            String dir = ReflectionHelpers.getField(real, "dir");
            if (debug) {
                Images.write(img(average), dir + "[debug]average002_gamma_max180.png");
            }
            writeCompensation(img(average), dir, "mdnie_block");
        }
    }

    static int writeCompensation(Img average, String dir, String fileName) {
        if (average.isEmpty()) {
            return -1;
        }
        Mat grid = Images.gains(average.mat);
        try {
            Images.writeGains(grid, dir + fileName);
        } catch (IOException e) {
            return -1;
        }
        int[] size = screenSize();
        Images.writePreview(grid, 255, size[0], size[1], dir + "Preview_W.png");
        Images.writePreview(grid, 80, size[0], size[1], dir + "Preview_W_Low.png");
        PROGRESS.set(CameraAction.getBurstSize() * 3);
        return 0;
    }

    @Implements(value = MainActivity.class, isInAndroidSdk = false)
    public static class ShadowMainActivity extends ShadowActivity {
        static float[] measure(String path, String name, int width, int height, ChessboardCropAndWarp ccwp, boolean writeFiles) {
            Img capture = Images.read(path + name + ".dng");
            Mat warped = warp(capture, ccwp, 3, width, height);
            if (writeFiles) {
                Images.write(new Img(warped, capture.colorMax), path + name + "_Crop.png");
            }
            return Images.jnd(warped, writeFiles ? path + name + "_JND.png" : null);
        }

        @Implementation
        protected static int doMeasuringBefore(AssetManager assetManager, String modelName, int width, int height,
                                               int checkerWidth, int checkerHeight, String path, float screenSizeInMM,
                                               float[] result, ChessboardCropAndWarp ccwp) {
            float[] high = measure(path, "[255]Before", width, height, ccwp, false);
            float[] low = measure(path, "[80]Before", width, height, ccwp, false);
            if (high[1] < 0 || low[1] < 0) {
                return -1;
            }
            System.arraycopy(high, 1, result, 0, 3);
            System.arraycopy(low, 1, result, 3, 3);
            return 0;
        }

        @Implementation
        protected static int doCompare(AssetManager assetManager, String modelName, int width, int height,
                                       int checkerWidth, int checkerHeight, String path, float screenSizeInMM,
                                       float[] result, String afcApplied, ChessboardCropAndWarp ccwp) {
            String[] names = afcApplied.contains("YES") ? new String[]{"Before", "After", "AFC"} : new String[]{"Before", "After"};
            String[] levels = {"255", "80"};
            for (int level = 0; level < levels.length; level++) {
                for (int n = 0; n < names.length; n++) {
                    float[] jnd = measure(path, "[" + levels[level] + "]" + names[n], width, height, ccwp, true);
                    for (int k = 0; k < 3; k++) {
                        int index = level * 9 + n * 3 + k;
                        if (index < result.length) {
                            result[index] = jnd[k + 1];
                        }
                    }
                }
            }
            return 0;
        }

        @Implementation
        protected static int doProfiling(AssetManager assetManager, String modelName, int width, int height,
                                         int checkerWidth, int checkerHeight, String path, int burstSize, boolean engMode,
                                         int algorithm, ImageData average, ChessboardCropAndWarp ccwp) {
            return writeCompensation(img(average), path, "poc.vec");
        }

        @Implementation
        protected static int getProgress() {
            return PROGRESS.get();
        }
    }
}
