package standin.nativeimage;

import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfByte;
import org.opencv.core.MatOfPoint;
import org.opencv.core.MatOfPoint2f;
import org.opencv.core.Point;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the app's native image library (not in the project, served by no registry): the
 * image work its shadows do, on OpenCV Mats. Images are BGR, as OpenCV reads them (the app's
 * fillWithValue calls take channel 2 for red), 32-bit float per channel. "DNG" is
 * what the stand-in camera writes: a 16-bit TIFF whose white level is {@link #DNG_WHITE_LEVEL}.
 * ".dat" is this stand-in's own raw dump. Compensation files (mdnie_block, poc.vec) are grids of
 * per-block BGR gains: little-endian int columns, int rows, then columns x rows x 3 floats.
 */
public final class Images {
    static {
        System.loadLibrary("opencv_java4");
    }

    public static final float DNG_WHITE_LEVEL = 1023f;
    public static final int BLOCK = 40;

    private Images() {}

    /** One image as the native side keeps it: shared by every handle that wraps it. */
    public static final class Img {
        public Mat mat;
        public float colorMax;

        public Img(Mat mat, float colorMax) {
            this.mat = mat;
            this.colorMax = colorMax;
        }

        public boolean isEmpty() {
            return mat.empty();
        }
    }

    private static final Map<Long, Object> HEAP = new ConcurrentHashMap<>();
    private static final AtomicLong NEXT_HANDLE = new AtomicLong(1);

    public static long put(Object object) {
        long handle = NEXT_HANDLE.getAndIncrement();
        HEAP.put(handle, object);
        return handle;
    }

    @SuppressWarnings("unchecked")
    public static <T> T get(long handle) {
        return (T) HEAP.get(handle);
    }

    public static void remove(long handle) {
        HEAP.remove(handle);
    }

    public static long newImage(Mat mat, float colorMax) {
        return put(new Img(mat, colorMax));
    }

    public static Img empty() {
        return new Img(new Mat(0, 0, CvType.CV_32FC3), 255f);
    }

    /** Made here, after OpenCV is loaded, even when it is the first image of a run. */
    public static Img black(int height, int width) {
        return new Img(new Mat(height, width, CvType.CV_32FC3, Scalar.all(0)), 255f);
    }

    // ---- reading and writing ----

    public static Img decode(byte[] bytes) {
        if (bytes == null || bytes.length == 0) {
            return empty();
        }
        Mat raw = Imgcodecs.imdecode(new MatOfByte(bytes), Imgcodecs.IMREAD_UNCHANGED);
        if (raw.empty()) {
            return empty();
        }
        Mat bgr = raw;
        if (raw.channels() != 3) {
            bgr = new Mat();
            Imgproc.cvtColor(raw, bgr, raw.channels() == 1 ? Imgproc.COLOR_GRAY2BGR : Imgproc.COLOR_BGRA2BGR);
        }
        float colorMax = raw.depth() == CvType.CV_16U ? DNG_WHITE_LEVEL : 255f;
        Mat result = new Mat();
        bgr.convertTo(result, CvType.CV_32FC3);
        return new Img(result, colorMax);
    }

    public static Img read(String path) {
        File file = new File(path);
        if (!file.isFile()) {
            return empty();
        }
        if (path.endsWith(".dat")) {
            return readDat(path);
        }
        try {
            return decode(Files.readAllBytes(file.toPath()));
        } catch (IOException e) {
            return empty();
        }
    }

    /** 16-bit TIFF bytes of a float image holding raw sensor values. */
    public static byte[] encodeDng(Mat bgr) {
        Mat wide = new Mat();
        bgr.convertTo(wide, CvType.CV_16UC3);
        MatOfByte bytes = new MatOfByte();
        Imgcodecs.imencode(".tiff", wide, bytes);
        return bytes.toArray();
    }

    /** Writes by the name's extension: .dat dump, .dng raw, .tif float, else 8-bit PNG or JPG. */
    public static void write(Img img, String path) {
        if (img.isEmpty()) {
            return;
        }
        try {
            if (path.endsWith(".dat")) {
                writeDat(img, path);
            } else if (path.endsWith(".dng")) {
                Files.write(new File(path).toPath(), encodeDng(img.mat));
            } else if (path.endsWith(".tif") || path.endsWith(".tiff")) {
                Imgcodecs.imwrite(path, img.mat);
            } else {
                Imgcodecs.imwrite(path, to8Bit(img));
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public static Mat to8Bit(Img img) {
        Mat small = new Mat();
        img.mat.convertTo(small, CvType.CV_8UC3, 255.0 / (img.colorMax > 0 ? img.colorMax : 255.0));
        return small;
    }

    private static void writeDat(Img img, String path) throws IOException {
        Mat mat = img.mat;
        float[] data = new float[(int) mat.total() * 3];
        mat.get(0, 0, data);
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(path))) {
            out.writeInt(mat.rows());
            out.writeInt(mat.cols());
            out.writeFloat(img.colorMax);
            ByteBuffer buffer = ByteBuffer.allocate(data.length * 4);
            buffer.asFloatBuffer().put(data);
            out.write(buffer.array());
        }
    }

    private static Img readDat(String path) {
        try (DataInputStream in = new DataInputStream(new FileInputStream(path))) {
            int rows = in.readInt();
            int cols = in.readInt();
            float colorMax = in.readFloat();
            byte[] bytes = new byte[rows * cols * 3 * 4];
            in.readFully(bytes);
            float[] data = new float[rows * cols * 3];
            ByteBuffer.wrap(bytes).asFloatBuffer().get(data);
            Mat mat = new Mat(rows, cols, CvType.CV_32FC3);
            mat.put(0, 0, data);
            return new Img(mat, colorMax);
        } catch (IOException e) {
            return empty();
        }
    }

    /** A plain histogram of the channel mean: 256 bins over [min, max] (the image's range if both are 0). */
    public static void writeHistogram(Img img, String path, float rangeMin, float rangeMax) {
        if (img.isEmpty()) {
            return;
        }
        Mat gray = luminance(img.mat);
        if (rangeMin == 0f && rangeMax == 0f) {
            Core.MinMaxLocResult range = Core.minMaxLoc(gray);
            rangeMin = (float) range.minVal;
            rangeMax = (float) Math.max(range.maxVal, range.minVal + 1);
        }
        float[] values = new float[(int) gray.total()];
        gray.get(0, 0, values);
        int[] bins = new int[256];
        int top = 1;
        for (float value : values) {
            int bin = (int) ((value - rangeMin) / (rangeMax - rangeMin) * 255);
            if (bin >= 0 && bin < 256) {
                top = Math.max(top, ++bins[bin]);
            }
        }
        Mat plot = new Mat(128, 256, CvType.CV_8UC3, new Scalar(255, 255, 255));
        for (int bin = 0; bin < 256; bin++) {
            int height = bins[bin] * 127 / top;
            Imgproc.line(plot, new Point(bin, 127), new Point(bin, 127 - height), new Scalar(80, 80, 80));
        }
        Imgcodecs.imwrite(path, plot);
    }

    // ---- measuring ----

    public static Mat luminance(Mat bgr) {
        Mat y = new Mat();
        Mat weights = new Mat(1, 3, CvType.CV_32F);
        weights.put(0, 0, 0.0722f, 0.7152f, 0.2126f);
        Core.transform(bgr, y, weights);
        return y;
    }

    public static Mat channel(Mat bgr, int index) {
        List<Mat> channels = new ArrayList<>();
        Core.split(bgr, channels);
        return channels.get(index);
    }

    /**
     * Finds the lit screen in a capture: the largest bright region, as its four corners in the
     * order top-left, top-right, bottom-right, bottom-left; null when no screen shows.
     */
    public static Point[] findScreen(Img capture) {
        if (capture.isEmpty()) {
            return null;
        }
        Mat gray = new Mat();
        Core.reduce(capture.mat.reshape(1, (int) capture.mat.total()), gray, 1, Core.REDUCE_MAX);
        gray = gray.reshape(1, capture.mat.rows());
        Mat gray8 = new Mat();
        gray.convertTo(gray8, CvType.CV_8U, 255.0 / capture.colorMax);
        double brightest = Core.minMaxLoc(gray8).maxVal;
        if (brightest < 24) {
            return null;
        }
        Mat binary = new Mat();
        Imgproc.threshold(gray8, binary, brightest / 4, 255, Imgproc.THRESH_BINARY);
        List<MatOfPoint> contours = new ArrayList<>();
        Imgproc.findContours(binary, contours, new Mat(), Imgproc.RETR_EXTERNAL, Imgproc.CHAIN_APPROX_SIMPLE);
        MatOfPoint largest = null;
        for (MatOfPoint contour : contours) {
            if (largest == null || Imgproc.contourArea(contour) > Imgproc.contourArea(largest)) {
                largest = contour;
            }
        }
        if (largest == null || Imgproc.contourArea(largest) < 0.01 * gray8.total()) {
            return null;
        }
        MatOfPoint2f curve = new MatOfPoint2f(largest.toArray());
        MatOfPoint2f approx = new MatOfPoint2f();
        Imgproc.approxPolyDP(curve, approx, 0.02 * Imgproc.arcLength(curve, true), true);
        Point[] points = approx.toArray();
        if (points.length != 4) {
            points = new Point[4];
            Imgproc.minAreaRect(curve).points(points);
        }
        Point[] ordered = new Point[4];
        for (Point p : points) {
            if (ordered[0] == null || p.x + p.y < ordered[0].x + ordered[0].y) ordered[0] = p;
            if (ordered[1] == null || p.x - p.y > ordered[1].x - ordered[1].y) ordered[1] = p;
            if (ordered[2] == null || p.x + p.y > ordered[2].x + ordered[2].y) ordered[2] = p;
            if (ordered[3] == null || p.x - p.y < ordered[3].x - ordered[3].y) ordered[3] = p;
        }
        return ordered;
    }

    /** Crops the quadrilateral and warps it to width x height. */
    public static Mat warp(Mat src, Point[] corners, int width, int height) {
        MatOfPoint2f from = new MatOfPoint2f(corners);
        MatOfPoint2f to = new MatOfPoint2f(new Point(0, 0), new Point(width, 0), new Point(width, height), new Point(0, height));
        Mat transform = Imgproc.getPerspectiveTransform(from, to);
        Mat result = new Mat();
        Imgproc.warpPerspective(src, result, transform, new Size(width, height), Imgproc.INTER_AREA);
        return result;
    }

    /**
     * JND figures of a warped screen from the deviation of its smoothed luminance from the mean, in
     * thousandths: {mean luminance, max, horizontal (row profile), vertical (column profile)}. A
     * map of the deviation goes to mapPath when it is not null.
     */
    public static float[] jnd(Mat bgr, String mapPath) {
        if (bgr.empty()) {
            return new float[]{-1, -1, -1, -1};
        }
        Mat y = luminance(bgr);
        Mat small = new Mat();
        Imgproc.resize(y, small, new Size(Math.max(1, y.cols() / 20), Math.max(1, y.rows() / 20)), 0, 0, Imgproc.INTER_AREA);
        double mean = Math.max(Core.mean(small).val[0], 1e-6);
        Mat deviation = new Mat();
        Core.absdiff(small, new Scalar(mean), deviation);
        Core.multiply(deviation, new Scalar(1000.0 / mean), deviation);
        Mat rows = new Mat();
        Mat cols = new Mat();
        Core.reduce(small, rows, 1, Core.REDUCE_AVG);
        Core.reduce(small, cols, 0, Core.REDUCE_AVG);
        float max = (float) Core.minMaxLoc(deviation).maxVal;
        float horizontal = profileDeviation(rows, mean);
        float vertical = profileDeviation(cols, mean);
        if (mapPath != null) {
            Mat map8 = new Mat();
            deviation.convertTo(map8, CvType.CV_8U, 255.0 / 200.0);
            Mat colored = new Mat();
            Imgproc.applyColorMap(map8, colored, Imgproc.COLORMAP_JET);
            Mat shown = new Mat();
            Imgproc.resize(colored, shown, new Size(Math.max(1, bgr.cols() / 4), Math.max(1, bgr.rows() / 4)), 0, 0, Imgproc.INTER_NEAREST);
            Imgcodecs.imwrite(mapPath, shown);
        }
        return new float[]{(float) mean, max, horizontal, vertical};
    }

    private static float profileDeviation(Mat profile, double mean) {
        Core.MinMaxLocResult range = Core.minMaxLoc(profile);
        return (float) (Math.max(range.maxVal - mean, mean - range.minVal) * 1000.0 / mean);
    }

    // ---- compensation ----

    /**
     * Per-block BGR gains that bring every block of the averaged capture down to the dimmest one of
     * its channel.
     */
    public static Mat gains(Mat average) {
        Mat grid = new Mat();
        Imgproc.resize(average, grid, new Size(Math.max(1, (average.cols() + BLOCK - 1) / BLOCK),
                Math.max(1, (average.rows() + BLOCK - 1) / BLOCK)), 0, 0, Imgproc.INTER_AREA);
        List<Mat> channels = new ArrayList<>();
        Core.split(grid, channels);
        for (Mat channel : channels) {
            Core.max(channel, new Scalar(1e-6), channel);
            double dimmest = Core.minMaxLoc(channel).minVal;
            Core.divide(dimmest, channel, channel);
        }
        Mat result = new Mat();
        Core.merge(channels, result);
        return result;
    }

    public static void writeGains(Mat grid, String path) throws IOException {
        float[] data = new float[(int) grid.total() * 3];
        grid.get(0, 0, data);
        ByteBuffer buffer = ByteBuffer.allocate(8 + data.length * 4).order(ByteOrder.LITTLE_ENDIAN);
        buffer.putInt(grid.cols()).putInt(grid.rows());
        buffer.asFloatBuffer().put(data);
        Files.write(new File(path).toPath(), buffer.array());
    }

    public static Mat readGains(byte[] bytes) {
        ByteBuffer buffer = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
        int cols = buffer.getInt();
        int rows = buffer.getInt();
        float[] data = new float[cols * rows * 3];
        buffer.asFloatBuffer().get(data);
        Mat grid = new Mat(rows, cols, CvType.CV_32FC3);
        grid.put(0, 0, data);
        return grid;
    }

    /** The compensated screen at a gray level: what the target will show once the gains apply. */
    public static void writePreview(Mat grid, int level, int width, int height, String path) {
        Mat full = new Mat();
        Imgproc.resize(grid, full, new Size(width, height), 0, 0, Imgproc.INTER_LINEAR);
        Core.multiply(full, new Scalar(level, level, level), full);
        write(new Img(full, 255f), path);
    }
}
