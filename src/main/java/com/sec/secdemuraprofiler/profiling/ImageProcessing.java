/*
 * Wraps a native image-processing instance created from an ImageData handle and exposes its steps
 * as native calls, most of which return an ImageProcessing so steps can be chained. The getters
 * wrap each returned native handle in a new ImageData or CompensationImage. The Java-side logic
 * turns an Android camera2 LensShadingMap into full-size per-channel correction planes: each gain
 * is inverted, upsampled with OpenCV and warped with a ChessboardCropAndWarp. The planes are then
 * either applied through applyLscMatrix or, in the static text writer, block-averaged to a smaller
 * grid and written out as array literals, with debug images of each stage saved under /sdcard.
 */
package com.sec.secdemuraprofiler.profiling;

import android.hardware.camera2.params.LensShadingMap;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

public class ImageProcessing
{
    static{
        // Loaded when the class is first initialized, before any Mat or Imgproc call below needs
        // OpenCV's native code.
        System.loadLibrary("opencv_java4");
    }

    /**
     * Per-channel statistics for one captured gray level, with three entries per array, one per
     * color channel.
     */
    static public class CaptureGrayLevel{
        public int gray;
        public float[] minValue = {0.f,0.f,0.f};
        public float[] maxValue = {0.f,0.f,0.f};
        public float[] averageValue = {0.f,0.f,0.f};
        public float[] referencePointValue = {0.f,0.f,0.f};

        /**
         * minMaxValue must hold at least three float arrays, one per channel, each read as [min,
         * max, average, reference point]; for example get(1) = {0.2, 0.9, 0.5, 0.6} gives
         * minValue[1] 0.2, maxValue[1] 0.9, averageValue[1] 0.5 and referencePointValue[1] 0.6.
         */
        public CaptureGrayLevel(int gray, ArrayList<float[]> minMaxValue){
            this.gray = gray;
            this.minValue[0] = minMaxValue.get(0)[0];
            this.minValue[1] = minMaxValue.get(1)[0];
            this.minValue[2] = minMaxValue.get(2)[0];
            this.maxValue[0] = minMaxValue.get(0)[1];
            this.maxValue[1] = minMaxValue.get(1)[1];
            this.maxValue[2] = minMaxValue.get(2)[1];
            this.averageValue[0] = minMaxValue.get(0)[2];
            this.averageValue[1] = minMaxValue.get(1)[2];
            this.averageValue[2] = minMaxValue.get(2)[2];
            this.referencePointValue[0] = minMaxValue.get(0)[3];
            this.referencePointValue[1] = minMaxValue.get(1)[3];
            this.referencePointValue[2] = minMaxValue.get(2)[3];

        }

        /**
         * Zeroes every field; the arrays already start at zero from their initializers, so this
         * restates the defaults.
         */
        public CaptureGrayLevel(){
            this.gray = 0;
            this.minValue[0] = 0;
            this.minValue[1] = 0;
            this.minValue[2] = 0;
            this.maxValue[0] = 0;
            this.maxValue[1] = 0;
            this.maxValue[2] = 0;
            this.averageValue[0] = 0;
            this.averageValue[1] = 0;
            this.averageValue[2] = 0;
            this.referencePointValue[0] = 0;
            this.referencePointValue[1] = 0;
            this.referencePointValue[2] = 0;
        }
    }

    /**
     * Its result becomes nativeObject; the argument is the native handle of the source ImageData.
     */
    private native long newNativeObject(long dataNativeObject);
    public native void destroyNativeInstance();
    private native long native_getImage();
    private native long native_getLscMatrix();
    public native long native_getCropArea(int startX, int startY, int endX, int endY);
    private native long native_makeBurninCompensatedImage(int refGray);
    private native long native_makeCompensatedImage(int gray, int brightness);
    public long getNativeObject() {return this.nativeObject;}

    /**
     * Destroys the native instance during garbage collection only when a handle is set, since 0
     * marks no instance.
     */
    @Override
    protected void finalize(){if(this.nativeObject!=0) destroyNativeInstance();}

    /**
     * Native handle that the non-static native methods of this object work on; set once in the
     * constructor.
     */
    private long nativeObject;
    public ImageProcessing(final ImageData data)
    {
        this.nativeObject = newNativeObject(data.getNativeObject());
    }

    public ImageData getImage()
    {
        // Wraps the returned native handle in a new ImageData; the LSC matrix, crop and
        // compensation getters below follow the same pattern.
        return new ImageData(native_getImage());
    }

    public ImageData getLscMatrix()
    {
        return new ImageData(native_getLscMatrix());
    }

    public ImageData getCropArea(int startX, int startY, int endX, int endY){
        return new ImageData(native_getCropArea(startX, startY, endX, endY));
    }

    public CompensationImage makeBurninCompensatedImage(int refGray){
        return new CompensationImage(native_makeBurninCompensatedImage(refGray));
    }

    public CompensationImage makeCompensatedImage(int gray, int brightness){
        return new CompensationImage(native_makeCompensatedImage(gray, brightness));
    }

    /**
     * Steps returning ImageProcessing are chained, as JndCalculator does with warping, applyLsc,
     * clipping and applyCornerInpainting2 before calling getImage.
     */
    public native ImageProcessing blind(int blurRadius, int sigmaColor, int sigmaSpace);
    public native ImageProcessing warping(ChessboardCropAndWarp ccwp);
    public native ImageProcessing warping(ChessboardCropAndWarp ccwp, boolean isScaleDown, int option);
    public native ImageProcessing applyLsc(
            int dataWidth, int dataHeight,
            float[] lscR, float[] lscGr, float[] lscB);
    public native ImageProcessing applyEdgeCompensation();
    public native ImageProcessing applyAllProcess(ChessboardCropAndWarp ccwp);
    public native ImageProcessing applyAllProcessForBurstImageWithRefLsc(
            int dataWidth, int dataHeight,
            float gain,
            float[] lscR, float[] lscGr, float[] lscB);
    public native ImageProcessing applyAllProcessWithRefLsc(ChessboardCropAndWarp ccwp,
                                                            int dataWidth, int dataHeight,
            float gain,
            float[] lscR, float[] lscGr, float[] lscB);

    public native ImageProcessing applyRemoveDust();
    public native ImageProcessing applyCornerInpainting2();
    public native ImageProcessing applyCornerInpainting(long nativeObject);
    public native ImageProcessing applyCornerInpainting3();
    public native ImageProcessing applyLscMatrix(ImageData matrix);
    public native ImageProcessing applyLscUsingMinMaxImage(ImageData ReferenceMinImage, ImageData ReferenceMaxImage);
    public native ImageProcessing applyAllProcessForBurstImageLscUsingMinMax(ImageData ReferenceMinImage, ImageData ReferenceMaxImage);
    public native void setDebugDir(String directory);
    public native ImageProcessing applyBarrelDistortion(float k1, float k2, float laserPositionWarpingLevel);
    public native ImageProcessing normalizeMinMax255Range(
            CaptureGrayLevel captureGrayLevelMin,
            CaptureGrayLevel captureGrayLevelMax);
    public native ImageProcessing normalizeMinMax255RangeSelf();
    public native ImageProcessing clipping(float max);

    public native ArrayList<float[]> getMinMax();

    /**
     * Builds one correction plane per channel from the camera's lens shading gains at the map's
     * own grid size, resizes each to size, warps the planes with ccwp and applies them to this
     * image through applyLscMatrix.
     */
    public ImageProcessing applyLscFromCamera2ApiLsc(LensShadingMap lscMap, Size size, ChessboardCropAndWarp ccwp) {
        int h_count = lscMap.getRowCount();
        int w_count = lscMap.getColumnCount();
        ArrayList<Mat> lscMatList = new ArrayList<Mat>(){{
            add(new Mat(h_count, w_count, CvType.CV_32FC1));
            add(new Mat(h_count, w_count, CvType.CV_32FC1));
            add(new Mat(h_count, w_count, CvType.CV_32FC1));
        }};
        for (int c = 0; c < 3; c++)
        {
            Mat lscMat = lscMatList.get(c);
            int lscChannel;
            // Camera2 lens shading channels are indexed red 0, green-even 1, green-odd 2 and blue
            // 3, so planes 0, 1 and 2 take red, green-even and blue, and green-odd is not read.
            switch(c){
                case 0: lscChannel = 0; break;
                case 1: lscChannel = 1; break;
                case 2: lscChannel = 3; break;
                default: lscChannel = c; break;
            }
            // lsc value from camera api is gain matrix.
            // need div
            for (int idx = 0; idx < h_count * w_count; idx++) {
                // idx walks the grid row-major: with w_count 17, idx 40 gives x 6 and y 2.
                // getGainFactor takes column then row while Mat.put takes row then column, and a
                // gain of 2.0 is stored as 0.5.
                int x = idx % w_count;
                int y = idx / w_count;
                lscMat.put(y, x, 1.0f / lscMap.getGainFactor(lscChannel, x, y));
            }
            // Resizes in place from the gain grid to size, whose width becomes the column count
            // and height the row count.
            Imgproc.resize(lscMat, lscMat, size);
        }

        // Sized from the same size as the resized planes that setSplitMatrix hands it.
        ImageData lscImageData = new ImageData((int)size.width, (int)size.height);
        lscImageData.setSplitMatrix(lscMatList);

        // The warp uses the caller's ChessboardCropAndWarp on an ImageProcessing built over
        // lscImageData; the writes and applyLscMatrix that follow take lscImageData itself.
        new ImageProcessing(lscImageData).warping(ccwp);
        lscImageData.imWrite("/sdcard/lsc_camera.png", true);
        lscImageData.imWriteHistogram("/sdcard/[hist]lsc_camera.png", 0, 1);
        // Returns the result of applyLscMatrix on this object so callers can keep chaining.
        return applyLscMatrix(lscImageData);
    }

    /**
     * Builds the same full-size correction planes as applyLscFromCamera2ApiLsc and writes TIFF and
     * histogram debug images before and after warping. It then averages each plane down to an
     * h_count by w_count grid and writes the grids as text.
     */
    public static void writeFileCamera2ApiLscText(
            LensShadingMap lscMap, Size size, ChessboardCropAndWarp ccwp, int w_count, int h_count)
    {
        int camera_lsc_h_count = lscMap.getRowCount();
        int camera_lsc_w_count = lscMap.getColumnCount();
        ArrayList<Mat> lscMatList = new ArrayList<Mat>(){{
            add(new Mat(camera_lsc_h_count, camera_lsc_w_count, CvType.CV_32FC1));
            add(new Mat(camera_lsc_h_count, camera_lsc_w_count, CvType.CV_32FC1));
            add(new Mat(camera_lsc_h_count, camera_lsc_w_count, CvType.CV_32FC1));
        }};
        for (int c = 0; c < 3; c++)
        {
            Mat lscMat = lscMatList.get(c);
            int lscChannel;
            switch(c){
                case 0: lscChannel = 0; break;
                case 1: lscChannel = 1; break;
                case 2: lscChannel = 3; break;
                default: lscChannel = c; break;
            }
            // lsc value from camera api is gain matrix.
            // need div
            for (int idx = 0; idx < camera_lsc_h_count * camera_lsc_w_count; idx++) {
                int x = idx % camera_lsc_w_count;
                int y = idx / camera_lsc_w_count;
                lscMat.put(y, x, 1.0f / lscMap.getGainFactor(lscChannel, x, y));
            }
            Imgproc.resize(lscMat, lscMat, size);
        }

        ImageData lscImageData = new ImageData((int)size.width, (int)size.height);
        lscImageData.setSplitMatrix(lscMatList);
        lscImageData.imWrite("/sdcard/lsc_camera_full_size.tiff", false);
        lscImageData.imWriteHistogram("/sdcard/[hist]lsc_camera_full_size.png", 0, 1);

        ImageProcessing imageProcessing = new ImageProcessing(lscImageData);
        imageProcessing.warping(ccwp);
        lscImageData.imWrite("/sdcard/lsc_camera_crop.tiff", false);
        lscImageData.imWriteHistogram("/sdcard/[hist]lsc_camera_crop.png", 0, 1);

        // fixed decrease to (h_count x w_count)
        ArrayList<float[]> lscMatColorArray = lscImageData.getColorFloatArray();
        ArrayList<float[][]> resizedLscMatList = new ArrayList<>();

        // just analysis
        double maxV = 0;
        float maxPxV = 0;
        float minPxV = 10000000;

        for(int c = 0 ; c < 3 ; ++ c) {
            float[] lscMatCropped = lscMatColorArray.get(c);
            float[][] lscMatResized = new float[h_count][w_count];
            // Each output cell averages a block of about ratioW by ratioH input pixels. With width
            // 4000 and w_count 17, ratioW is about 235.29, so cell 1 gets startX 235 and endX 470
            // (exclusive); endX and endY are clamped to the image edge.
            double ratioW = (double) lscImageData.getWidth() / w_count;
            double ratioH = (double) lscImageData.getHeight() / h_count;
            int nInputWidth = lscImageData.getWidth();
            int nInputHeight = lscImageData.getHeight();
            for (int j = 0; j < h_count; ++j) {
                int startY = (int) ((j) * ratioH + 0.5);
                int endY = (int) (startY + ratioH + 0.5);
                if (endY >= nInputHeight) endY = nInputHeight;
                for (int i = 0; i < w_count; ++i) {
                    int startX = (int) ((i) * ratioW + 0.5);
                    int endX = (int) (startX + ratioW + 0.5);
                    if (endX >= nInputWidth) endX = nInputWidth;
                    double sum = 0.0;
                    int nCount = 0;
                    float maxVinGrid = 0.f;
                    for (int y = startY; y < endY; ++y) {
                        for (int x = startX; x < endX; ++x) {
                            // The cropped plane is a flat row-major array, indexed y * nInputWidth
                            // + x.
                            float V = lscMatCropped[y * nInputWidth + x];
                            maxPxV = Math.max(maxPxV, V);
                            minPxV = Math.min(minPxV, V);
                            sum += V;
                            ++nCount;
                            maxVinGrid = Math.max(maxVinGrid, V);
                        }
                    }
                    sum /= nCount;
                    // Negative averages are clamped to 0 before being stored.
                    if (sum < 0.0) sum = 0.0;
                    lscMatResized[j][i] = (float) (sum);
                    if (sum > maxV) {
                        maxV = sum;
                    }
                }
            }
            resizedLscMatList.add(lscMatResized);
        }

        // Writes the grids as Java-style array literals: plane 2 as LSC_R, plane 1 as LSC_G and
        // plane 0 as LSC_B. Each row is rendered by Arrays.toString with brackets swapped for
        // braces and a trailing comma, e.g. {0.51, 0.62}, and each block is closed by s.
        try{
            BufferedWriter bw = new BufferedWriter(new FileWriter("/sdcard/resizedCameraLsc.txt"));
            String s = "};\n";
            bw.write("public static float[][] LSC_R = {\n");
            for(int y = 0; y< h_count; y++) {
                bw.write("\t" + Arrays.toString(resizedLscMatList.get(2)[y]).replaceAll("\\[", "{").replaceAll("\\]", "}") + ",\n");
            }
            bw.write(s);
            bw.write("public static float[][] LSC_G = {\n");
            for(int y = 0; y< h_count; y++) {
                bw.write("\t" + Arrays.toString(resizedLscMatList.get(1)[y]).replaceAll("\\[", "{").replaceAll("\\]", "}") + ",\n");
            }
            bw.write(s);
            bw.write("public static float[][] LSC_B = {\n");
            for(int y = 0; y< h_count; y++) {
                bw.write("\t" + Arrays.toString(resizedLscMatList.get(0)[y]).replaceAll("\\[", "{").replaceAll("\\]", "}") + ",\n");
            }
            bw.write(s);
            bw.close();
        }catch (IOException e){
            // A write failure surfaces as an unchecked RuntimeException wrapping the IOException.
            throw new RuntimeException(e);
        }

    }

    public static ImageData resizeImageData(ImageData img, int newWidth, int newHeight){
        // Defaults to INTER_AREA, OpenCV's area-averaging interpolation.
        return resizeImageData(img, newWidth, newHeight, Imgproc.INTER_AREA);
    }

    public static native ImageData resizeImageData(ImageData img, int newWidth, int newHeight, int interpolation);

    public native ImageProcessing applyNotchFilter(
            float NotchTH_R, float NotchTH_G, float NotchTH_B,
            int nfrw_R, int nfrw_G, int nfrw_B,
            int nfrh_R, int nfrh_G, int nfrh_B
    );
    /**
     * Uses the same settings for all three channels: threshold 2.0 and nfrw and nfrh of 7.
     */
    public ImageProcessing applyNotchFilter(){
        float NotchTH_R = 2.0f;
        float NotchTH_G = 2.0f;
        float NotchTH_B = 2.0f;
        int nfrw_R = 7;
        int nfrw_G = 7;
        int nfrw_B = 7;
        int nfrh_R = 7;
        int nfrh_G = 7;
        int nfrh_B = 7;
        return applyNotchFilter(NotchTH_R, NotchTH_G, NotchTH_B,
                nfrw_R, nfrw_G, nfrw_B,
                nfrh_R, nfrh_G, nfrh_B);
    }

    public native ImageProcessing applyGaussianBlur(int ksize, double sigmaX, double sigmaY);
}
