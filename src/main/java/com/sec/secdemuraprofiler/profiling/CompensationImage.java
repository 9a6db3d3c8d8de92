/*
 * Compensation image whose data lives in a native object stored in the inherited nativeObject
 * field. The default size is the screen resolution, read once when the class loads. copy and every
 * makePreviewImage overload wrap handles returned by native calls into new Java objects. The
 * preview overloads all route to native_makePreviewImage: gray variants copy one value into all
 * three channels, and variants without intervals pass 1 and 1.
 */
package com.sec.secdemuraprofiler.profiling;

import com.sec.adl.secburninprofiler.device.BurninDevice;

/**
 * 보상 이미지를 표현하는 클래스. ImageData클래스를 상속하고 nativeObject를 설정한다.
 *
 */
public class CompensationImage extends ImageData {

    /**
     * The first element is passed as width and the second as height. Because it is read only once
     * at class load, a later change in resolution is not seen.
     */
    private static int[] displaySize;

    static {
        BurninDevice device = BurninDevice.getInstance();
        displaySize = device.getScreenResolution();
    }

    private native long newNativeObject(int width, int height);


    public native float getCalcWeight();

    public native void applyWeight(float weight);

    public native void saveNormalizedFile(String filename);

    private native long native_copy();

    @Override
    public native void destroyNativeInstance();

    @Override
    public long getNativeObject() {
        return this.nativeObject;
    }

    /**
     * 화면 resolution 정보로 새로운 객체를 생성한다.
     *
     */
    public CompensationImage() {
        super();
        this.nativeObject = newNativeObject(displaySize[0], displaySize[1]);
    }

    public CompensationImage(int width, int height) {
        // super() is not called explicitly here, but Java still runs ImageData's no-argument
        // constructor first.
        this.nativeObject = newNativeObject(width, height);
    }

    public CompensationImage(long nativeObject) {
        // Takes over an existing native handle instead of allocating one. copy uses it to wrap the
        // handle from native_copy.
        this.nativeObject = nativeObject;
    }

    @Override
    public CompensationImage copy() {
        long obj = native_copy();
        return new CompensationImage(obj);
    }

    private native long native_makePreviewImage(int red, int green, int blue, float aging, int interval_x, int interval_y);

    public ImageData makePreviewImage(int gray, float aging) {
        // The gray level goes into red, green and blue alike, with intervals of 1 in both
        // directions.
        long obj = native_makePreviewImage(gray, gray, gray, aging, 1, 1);
        ImageData image = new ImageData(obj);
        return image;
    }

    public ImageData makePreviewImage(int red, int green, int blue, float aging) {

        long obj = native_makePreviewImage(red, green, blue, aging, 1, 1);
        ImageData image = new ImageData(obj);
        return image;
    }

    public ImageData makePreviewImage(int gray, float aging, int interval_x, int interval_y) {
        long obj = native_makePreviewImage(gray, gray, gray, aging, interval_x, interval_y);
        ImageData image = new ImageData(obj);
        return image;
    }

    public ImageData makePreviewImage(int red, int green, int blue, float aging, int interval_x, int interval_y) {
        long obj = native_makePreviewImage(red, green, blue, aging, interval_x, interval_y);
        ImageData image = new ImageData(obj);
        return image;
    }

}
