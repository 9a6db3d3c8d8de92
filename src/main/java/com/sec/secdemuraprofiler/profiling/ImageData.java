/*
 * Wraps a handle to a native image object and exposes its operations through JNI, loading the
 * OpenCV Java library first. Constructors obtain the handle from a size, a file path or an encoded
 * byte buffer; arithmetic methods and copy wrap each handle returned by a native call in a new
 * instance. To build an Android Bitmap, getColorArray reads the three float channel arrays, scales
 * them by getColorMax and packs them into color ints across eight threads. getColorHalfFloatArray
 * does the same into four 16-bit halves per pixel. finalize releases any nonzero handle.
 */
package com.sec.secdemuraprofiler.profiling;

import android.graphics.Bitmap;
import android.os.Build;

import java.io.ByteArrayOutputStream;
import java.nio.Buffer;
import java.nio.IntBuffer;
import java.util.ArrayList;

import org.opencv.core.Mat;

public class ImageData {
    static {
        // Runs once when the class is initialized, so the library is loaded before any constructor
        // or native method of an instance can run.
        System.loadLibrary("opencv_java4");
    }
    /**
     * Handle of the native image; zero means there is nothing for finalize to release.
     */
    protected long nativeObject;
    public long getNativeObject(){
        return nativeObject;
    }
    public String metadata ="";
    @Override
    protected void finalize(){ // 객체 소멸 전 호출되는 함수
        if(nativeObject != 0) {
            destroyNativeInstance();
        }
    }

    public enum FILE_TYPE{
        BMP,
        TIFF,
        JPG,
        PNG,
        RAW,
        DNG
    }

    public enum BITMAP_CONFIG{
        ARGB_8888,
        RGBA_1010102;

        /**
         * Any Bitmap config other than ARGB_8888 and RGBA_1010102, such as RGB_565, is treated as
         * ARGB_8888.
         */
        public static BITMAP_CONFIG toImageDataConfig(Bitmap.Config config){
            switch(config){
                case ARGB_8888:
                    return ARGB_8888;
                case RGBA_1010102:
                    return RGBA_1010102;
                default:
                    return ARGB_8888;
            }
        }
        public Bitmap.Config toBitmapConfig(){
            switch(this){
                case ARGB_8888:
                    return Bitmap.Config.ARGB_8888;
                case RGBA_1010102:
                    // RGBA_1010102 bitmaps need API 33 (TIRAMISU), so older devices get ARGB_8888
                    // instead.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        return Bitmap.Config.RGBA_1010102;
                    }else {
                        return Bitmap.Config.ARGB_8888;
                    }
                default:
                    return Bitmap.Config.ARGB_8888;
            }
        }
    }

    public ImageData(){
        nativeObject = newNativeObject(1, 1);
    }
    /**
     * Takes height before width, the reverse of Bitmap.createBitmap.
     */
    public ImageData(int height, int width){
        nativeObject = newNativeObject(height, width);

    }

    /**
     * Adopts the handle as is; finalize of this instance will destroy it if nonzero, so each
     * handle should be wrapped by one instance only.
     */
    public ImageData(long nativeObject){
        this.nativeObject = nativeObject;
    }
    public ImageData(String path, FILE_TYPE fileType){
        nativeObject = newNativeObjectFromPath(path, convertTypeToInt(fileType));
    }

    public ImageData(byte[] buffer) {
        // Without an explicit type the buffer is decoded as DNG; a null buffer throws on
        // buffer.length before the native call.
        int dngType = convertTypeToInt(FILE_TYPE.DNG);
        nativeObject = newNativeObjectFromBuffer(buffer, buffer.length, dngType);
    }

    public ImageData(byte[] buffer, FILE_TYPE fileType){
        nativeObject = newNativeObjectFromBuffer(buffer,buffer.length, convertTypeToInt(fileType));
    }
    public native void fillWithValue(int color, float value);
    public native void loadFile(String path);
    public native void saveFile(String path);
    public native void imWrite(String path, boolean side);
    public native void imWriteHistogram(String path, float rangeMin, float rangeMax);
    public native void destroyNativeInstance();
    public native int getWidth();
    public native int getHeight();
    public ImageData copy(){ return new ImageData(native_copy()); }
    /**
     * Defaults side to false.
     */
    public void imWrite(String path){ imWrite(path, false); }
    /**
     * Passes 0 for both range bounds.
     */
    public void imWriteHistogram(String path) { imWriteHistogram(path, 0.f, 0.f); }
    public native ArrayList<int[]> getColorIntArray();
    public native int[] getColorMergedIntArray();

    public native ArrayList<float[]> getColorFloatArray();
    /**
     * getColorMax
     * <p>
     * return max value of color array
     */
    public int getColorMax(){
        // getColorArray and getColorHalfFloatArray divide by this value, treating 0 and -1 as 255.
        return native_getColorMax();
    }
    @Deprecated
    public Mat getMat(){
        return new Mat(native_getMat());
    }
    /**
     * setMat
     * <p>
     * input : Mat of opencv
     */
    @Deprecated
    public void setMat(Mat m) {
        // Only the Mat's native handle is passed; a null Mat throws here.
        native_setMat(m.nativeObj);
    }
    /**
     * getSplitMatrix
     * <p>
     * return array of Matrix splited channel
     */
    @Deprecated
    public ArrayList<Mat> getSplitMatrix(){
        ArrayList<Mat> result = new ArrayList<Mat>();
        // Always three handles, one per channel, each wrapped in its own Mat.
        long[] arrMatNative = new long[3];
        native_getSplitMat(arrMatNative);
        for (long mat : arrMatNative) {
            Mat m = new Mat(mat);
            result.add(m);
        }
        return result;
    }

    /**
     * setSplitMatrix
     * <p>
     * input : array of Matrix
     */
    @Deprecated
    public void setSplitMatrix(ArrayList<Mat> arrMat){
        long[] arrMatNative = new long[3];
        for(int idx=0; idx<3; idx++){
            // Only the first three Mats are read; a list with fewer than three throws
            // IndexOutOfBoundsException.
            arrMatNative[idx] = arrMat.get(idx).nativeObj;
        }
        native_setSplitMat(arrMatNative);
    }

    public ImageData minus(ImageData arg){
        // Passes the argument's handle; the returned handle becomes a new ImageData.
        return new ImageData(native_minus(arg.nativeObject));
    }
    public ImageData minus(float arg){
        return new ImageData(native_minus_value(arg));
    }
    public ImageData add(ImageData arg){
        return new ImageData(native_add(arg.nativeObject));
    }

    public ImageData div(float arg){
        return new ImageData(native_div(arg));
    }
    public ImageData mul(float arg){
        return new ImageData(native_mul(arg));
    }
    public ImageData mul(ImageData arg){
        // Unlike the other binary operations, this passes the Java object rather than its handle.
        return new ImageData(native_mul_imageData(arg));
    }
    public ImageData pow(float arg){
        return new ImageData(native_pow(arg));
    }

    private native long native_copy();
    private native int native_getColorMax();
    private native long native_getMat();
    private native void native_setMat(long m);
    private native void native_getSplitMat(long[] arrMat);
    private native void native_setSplitMat(long[] arrMat);
    private native long native_minus(long arg);
    private native long native_minus_value(float arg);
    private native long native_add(long arg);
    private native long native_div(float arg);
    private native long native_mul(float arg);
    private native long native_mul_imageData(ImageData arg);
    private native long native_pow(float arg);
    private native long newNativeObjectFromBuffer(byte[] buffer, int bufferLen, int fileType);
    private native long newNativeObjectFromPath(String path, int fileType);

    private native long newNativeObject(int height, int width);


    /**
     * Codes follow declaration order, BMP 0 through DNG 5; a null type throws on the switch.
     */
    private int convertTypeToInt(FILE_TYPE fileType) {
        switch(fileType){
            case BMP:
                return 0;
            case TIFF:
                return 1;
            case JPG:
                return 2;
            case PNG:
                return 3;
            case RAW:
                return 4;
            case DNG:
                return 5;
            default:
                return 0;
        }
    }

    public static ImageData fromBitmap(Bitmap bitmap){
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // PNG is lossless, so the bitmap reaches the native decoder unchanged in color values.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        return new ImageData(stream.toByteArray(), FILE_TYPE.PNG);
    }

    public static ImageData fromBitmap(Bitmap bitmap, Bitmap.CompressFormat format, int quality){
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(format, quality, stream);
        // Only JPEG is labelled JPG; every other format is decoded as PNG.
        return new ImageData(stream.toByteArray(), format == Bitmap.CompressFormat.JPEG ? FILE_TYPE.JPG : FILE_TYPE.PNG);
    }

    public Bitmap convertToBitmap(BITMAP_CONFIG config){
        Bitmap bitmap;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            bitmap = Bitmap.createBitmap(getWidth(), getHeight(), config.toBitmapConfig());
            if(config == BITMAP_CONFIG.RGBA_1010102) {
                // setPixels treats ints as ARGB_8888 colors, so the packed 10-bit values are
                // copied raw with copyPixelsFromBuffer instead.
                int[] arr = getColorArray(config);
                Buffer buf = IntBuffer.wrap(arr);
                bitmap.copyPixelsFromBuffer(buf);
            }else{
                bitmap.setPixels(getColorArray(config),0, getWidth(), 0,0, getWidth(), getHeight());
            }
        }else {
            // Without RGBA_1010102 bitmaps, every config is drawn as ARGB_8888 color ints.
            bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            bitmap.setPixels(getColorArray(BITMAP_CONFIG.ARGB_8888),0, getWidth(), 0,0, getWidth(), getHeight());
        }
        return bitmap;
    }

    public int[] getColorArray(BITMAP_CONFIG config){
        int height = getHeight(), width = getWidth();
        final int K = 8;
        // convert
        int cValue = (config == BITMAP_CONFIG.RGBA_1010102) ? 1023 : 255;
        int cMax = getColorMax();
        // Guards the division below; with the fallback an ARGB_8888 ratio is exactly 1.
        if(cMax == 0 || cMax == -1){ // fall back to 255
            cMax = 255;
        }
        // Example: cMax 4095 and ARGB_8888 give ratio 255/4095, about 0.0623, so a sample of 2048
        // becomes 127.56 and rounds to 128.
        float ratio = (float)cValue/cMax;
        int[] values = new int[height*width];
        ArrayList<float[]> data = getColorFloatArray();
        final float[] rData = data.get(0);
        final float[] gData = data.get(1);
        final float[] bData = data.get(2);
        // Rows are split into K bands; height 1085 gives 135 rows per thread and the last thread
        // also takes the 5 leftover rows, 945 to 1084. With height under 8 every row goes to the
        // last thread.
        int countBy = height/K;
        int remain = height%K;
        Thread[] threads = new Thread[K];
        for(int tIdx = 0; tIdx < K; ++tIdx){
            final int thIdx = tIdx;
            // Each thread writes only its own rows of values, so no locking is needed; the joins
            // below make the writes visible.
            threads[tIdx] = new Thread(()-> {
                int startYindex = countBy * thIdx;
                int endYindex = (thIdx + 1) * countBy;
                if (thIdx == K - 1) {
                    endYindex += remain;
                }

                for (int yIdx = startYindex; yIdx < endYindex; yIdx++) {
                    for (int xIdx = 0; xIdx < width; xIdx++) {
                        int index = yIdx * width + xIdx;
                        // Math.min keeps rounded values at or below cValue, so samples above cMax
                        // cannot spill into the next channel's bits.
                        int r = Math.min(Math.round(rData[index] * ratio), cValue);
                        int g = Math.min(Math.round(gData[index] * ratio), cValue);
                        int b = Math.min(Math.round(bData[index] * ratio), cValue);
                        int color;
                        switch (config) {
                            case RGBA_1010102:
                                // Layout from the high bits: 2-bit alpha set to 3, then blue,
                                // green and red at 10 bits each; red 1023 alone packs to
                                // 0xC00003FF.
                                color = 0b11 << 30; // A
                                color |= (b & 1023) << 20; // B
                                color |= (g & 1023) << 10; // G
                                color |= r & 1023; // R
                                break;
                            case ARGB_8888:
                            default:
                                // Opaque ARGB: red 128, green 64, blue 0 packs to 0xFF804000.
                                color = 255 << 24; // A
                                color |= (r & 255) << 16; // R
                                color |= (g & 255) << 8; // G
                                color |= b & 255; // B
                                break;
                        }
                        values[index] = color;
                    }
                }
            });
            threads[tIdx].start();

        }
        // Every worker must finish before values is returned. An interrupt is kept for the caller
        // and the same thread is joined again.
        boolean interrupted = false;
        for(int tIdx = 0; tIdx < K; ++tIdx){
            try {
                threads[tIdx].join();
            } catch (InterruptedException e) {
                interrupted = true;
                --tIdx;
            }
        }
        // Restores the interrupt status that join cleared, after all workers have finished.
        if (interrupted)
            Thread.currentThread().interrupt();
        return values;
    }

    public short[] getColorHalfFloatArray(){
        int height = getHeight(), width = getWidth();
        final int K = 8;
        // convert
        int cMax = getColorMax();
        // Channels are scaled to 0..4095 as floats before conversion to half precision.
        final int cValue = 4095;
        if(cMax == 0 || cMax == -1){ // fall back to 255
            cMax = 255;
        }
        float ratio = (float)cValue/cMax;
        // Four shorts per pixel: a first slot with all bits set, then blue, green and red.
        short[] values = new short[height*width*4];
        ArrayList<float[]> data = getColorFloatArray();
        final float[] rData = data.get(0);
        final float[] gData = data.get(1);
        final float[] bData = data.get(2);
        int countBy = height/K;
        int remain = height%K;
        Thread[] threads = new Thread[K];
        for(int tIdx = 0; tIdx < K; ++tIdx){
            final int thIdx = tIdx;
            threads[tIdx] = new Thread(()-> {
                int startYindex = countBy * thIdx;
                int endYindex = (thIdx + 1) * countBy;
                if (thIdx == K - 1) {
                    endYindex += remain;
                }

                for (int yIdx = startYindex; yIdx < endYindex; yIdx++) {
                    for (int xIdx = 0; xIdx < width; xIdx++) {
                        int index = yIdx * width + xIdx;
                        // Rounding happens only in float32ToFloat16, which truncates; 4095 becomes
                        // 4094 there.
                        short r = float32ToFloat16(Math.min(rData[index]*ratio, cValue));
                        short g = float32ToFloat16(Math.min(gData[index]*ratio, cValue));
                        short b = float32ToFloat16(Math.min(bData[index]*ratio, cValue));
                        values[index*4] = (short)(-1);
                        values[index*4 + 1] = b;
                        values[index*4 + 2] = g;
                        values[index*4 + 3] = r;
                    }
                }
            });
            threads[tIdx].start();
        }
        boolean interrupted = false;
        // Same wait as in getColorArray: each worker is joined again after an interrupt, then the
        // flag is restored.
        for(int tIdx = 0; tIdx < K; ++tIdx){
            try {
                threads[tIdx].join();
            } catch (InterruptedException e) {
                interrupted = true;
                --tIdx;
            }
        }
        if (interrupted)
            Thread.currentThread().interrupt();
        return values;
    }

    // sign bit is not carried over
    private static short float32ToFloat16(float floatBits) {
        int bits = Float.floatToIntBits(floatBits);

        // Shifting by 23 drops the mantissa, and the mask removes the sign bit.
        int e = (bits >> (31 -8)) & 0x000000FF;
        int m = bits & 0x007FFFFF;

        e = e - 127 + 15;
        // Below the smallest normal half (about 6.1e-5), zero included, the value becomes zero.
        if (e <= 0)
            return 0;
        // Keeps the top 10 mantissa bits; the low 13 are discarded.
        int m16 = m >> 13;

        int h = (e << 10) | m16;

        return (short)(h & 0xFFFF);
    }
}
