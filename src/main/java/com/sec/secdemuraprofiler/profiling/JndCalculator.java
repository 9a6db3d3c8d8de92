/*
 * Builds a before/after JND summary image for a compensation run. The four DNG captures in dir,
 * the [255] and [80] before and after shots, are each warped with the chessboard crop, corrected
 * with applyLsc using CaptureDevice's reference LSC matrices, clipped and corner-inpainted. Each
 * result then goes to native calculateAllResult along with a _JND.png path. Each capture takes one
 * quadrant of a screen-sized canvas with a title, an attached image chosen by AttachImageType and
 * three score lines, and the canvas is saved as Summary.png in dir.
 */
package com.sec.secdemuraprofiler.profiling;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.util.Log;
import android.util.Pair;

import com.sec.adl.secburninprofiler.device.BurninDevice;
import com.sec.adl.secburninprofiler.device.CaptureDevice;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

public class JndCalculator {
    public static native float calculate(ImageData img, String summaryFilePath);
    public static native float calculateAllResult(ImageData img, String summaryFilePath, float[] result);

    /**
     * Chooses what is drawn in each quadrant: nothing, the warped JPG capture, the image read from
     * the JND path, or both side by side.
     */
    public static enum AttachImageType{
        NONE,
        CROP_ONLY,
        JND_ONLY,
        CROP_AND_JND
    }
    /**
     * dir is joined to file names by plain concatenation, so it must end with a path separator;
     * the DNG files and, for the crop types, matching .jpg files are read from it.
     */
    public static void createJndSummary(String dir, ChessboardCropAndWarp ccwarp, AttachImageType type){
        List<String> fileNames = Arrays.asList(
                "[255]Before.dng", "[255]After.dng", "[80]Before.dng", "[80]After.dng"
        );
        // One title per capture, in the same order as fileNames.
        List<String> titles = Arrays.asList(new String[]{
                "\ubcf4\uc815 \uc804(255)",
                "\ubcf4\uc815 \ud6c4(255)",
                "\ubcf4\uc815 \uc804(80)",
                "\ubcf4\uc815 \ud6c4(80)"
        });

        CaptureDevice captureDevice = CaptureDevice.getInstance();
        Pair<Integer, Integer> lscSize = captureDevice.getLscSize();
        BurninDevice burninDevice = BurninDevice.getInstance();
        // The canvas has the screen's size and is filled opaque white.
        Bitmap summary = Bitmap.createBitmap(burninDevice.getScreenWidth(), burninDevice.getScreenHeight(), Bitmap.Config.ARGB_8888);
        Canvas summaryCanvas = new Canvas(summary);
        summaryCanvas.drawARGB(255, 255, 255, 255);
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(50);
        paint.setColor(Color.GRAY);
        float halfWidth = summary.getWidth() / 2.0f;
        float halfHeight = summary.getHeight() / 2.0f;
        float padding = 15;
        for(int i = 0; i < 4; ++ i){
            String beforeAfter = fileNames.get(i);
            Log.i("createJndSummary", "crop " + beforeAfter);
            ImageData cropImage = new ImageData(dir + beforeAfter, ImageData.FILE_TYPE.DNG);
            // getColorMax is read from the loaded DNG, since cropImage is reassigned only after
            // the whole chain finishes.
            cropImage = new ImageProcessing(cropImage).warping(ccwarp)
                    .applyLsc(lscSize.first, lscSize.second,
                            captureDevice.getReferenceLscMatrixColor(0),
                            captureDevice.getReferenceLscMatrixColor(1),
                            captureDevice.getReferenceLscMatrixColor(2))
                    .clipping(cropImage.getColorMax())
                    .applyCornerInpainting2()
                    .getImage();
            String jndFilePath = dir + beforeAfter.replace(".dng", "_JND.png");
            Log.i("createJndSummary", "create " + jndFilePath);

            // result needs four slots; indices 1 to 3 are read as the maximum, horizontal and
            // vertical scores, shown with one decimal.
            float[] result = new float[4];
            calculateAllResult(cropImage, jndFilePath, result);
            float jnd_w_max = result[1];
            float jnd_w_max_hor = result[2];
            float jnd_w_max_ver = result[3];
            String jndMax = String.format("JND Max : %.1f", jnd_w_max);
            String jndH = String.format("JND(H) : %.1f", jnd_w_max_hor);
            String jndV = String.format("JND(V) : %.1f", jnd_w_max_ver);
            Bitmap attachImage;
            switch (type){
                case CROP_ONLY:
                    ImageProcessing attachImageData = new ImageProcessing(
                            new ImageData(dir + beforeAfter.replace(".dng", ".jpg"), ImageData.FILE_TYPE.JPG))
                            .warping(ccwarp);

                    attachImage = attachImageData.getImage().convertToBitmap(ImageData.BITMAP_CONFIG.ARGB_8888);
                    break;
                case JND_ONLY:
                    attachImage = new ImageData(jndFilePath, ImageData.FILE_TYPE.PNG)
                            .convertToBitmap(ImageData.BITMAP_CONFIG.ARGB_8888);
                    break;
                case CROP_AND_JND:
                    Bitmap crop = new ImageProcessing(
                            new ImageData(dir + beforeAfter.replace(".dng", ".jpg"), ImageData.FILE_TYPE.JPG))
                            .warping(ccwarp)
                            .getImage()
                            .convertToBitmap(ImageData.BITMAP_CONFIG.ARGB_8888);
                    Bitmap jnd = new ImageData(jndFilePath, ImageData.FILE_TYPE.PNG)
                            .convertToBitmap(ImageData.BITMAP_CONFIG.ARGB_8888);
                    // The side-by-side image is twice the JND image's width: the JPG crop is
                    // scaled to fit within the JND image's size at the left and the JND image is
                    // drawn unscaled at the right.
                    attachImage = Bitmap.createBitmap(jnd.getWidth() * 2, jnd.getHeight(), Bitmap.Config.ARGB_8888);
                    float scale = Math.min(jnd.getWidth() / (float) crop.getWidth(), jnd.getHeight() / (float) crop.getHeight());

                    Canvas canvas = new Canvas(attachImage);
                    canvas.save();
                    canvas.scale(scale, scale);
                    canvas.drawBitmap(crop, 0, 0, null);
                    canvas.restore();
                    canvas.drawBitmap(jnd, jnd.getWidth(), 0, null);
                  break;
                default:
                    // NONE gives a blank, fully transparent screen-sized bitmap, so the layout
                    // math below stays the same.
                    attachImage = Bitmap.createBitmap(burninDevice.getScreenWidth(), burninDevice.getScreenHeight(), Bitmap.Config.ARGB_8888);

            }
            // i selects the quadrant: 0 top-left, 1 top-right, 2 bottom-left, 3 bottom-right.
            float position_x = i % 2 == 0 ? 0 : halfWidth;
            float position_y = i < 2 ? 0 : halfHeight;
            float imageW = halfWidth - padding * 2;
            // Six text rows of 65 pixels (text size 50 plus padding 15) are reserved per quadrant;
            // on a 1440x3088 screen the image box is 690 by 1154, and the image is scaled
            // uniformly to fit it.
            float imageH = halfHeight - (paint.getTextSize() + padding) * 6;
            float scaleToFitX = imageW / attachImage.getWidth();
            float scaleToFitY = imageH / attachImage.getHeight();
            float scale = Math.min(scaleToFitX, scaleToFitY);
            summaryCanvas.save();
            summaryCanvas.translate(position_x, position_y);
            summaryCanvas.drawText(titles.get(i),
                    halfWidth / 2,
                    paint.getTextSize() + padding,
                    paint);
            summaryCanvas.restore();
            summaryCanvas.save();
            // Centers the image horizontally in its quadrant and places its top 115 pixels down,
            // below the title baseline at 65.
            summaryCanvas.translate(
                    (halfWidth - attachImage.getWidth() * scale) /2 + position_x,
                    paint.getTextSize() * 2 + padding + position_y);
            summaryCanvas.scale(scale, scale);
            summaryCanvas.drawBitmap(attachImage, 0,0,null);
            summaryCanvas.restore();

            summaryCanvas.save();
            // The score lines start below the scaled image, with baselines 65, 130 and 195 pixels
            // beneath it.
            summaryCanvas.translate(
                    position_x,
                    paint.getTextSize() * 2 + padding + position_y + attachImage.getHeight() * scale
            );
            summaryCanvas.drawText(jndMax,
                    halfWidth / 2,
                    paint.getTextSize() + padding,
                    paint);
            summaryCanvas.drawText(jndH,
                    halfWidth / 2,
                    (paint.getTextSize() + padding) * 2,
                    paint);
            summaryCanvas.drawText(jndV,
                    halfWidth / 2,
                    (paint.getTextSize() + padding) * 3,
                    paint);
            summaryCanvas.restore();
        }
        // Files.newOutputStream needs API 26, so older devices use FileOutputStream; the quality
        // argument 100 has no effect for PNG.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try (OutputStream out = Files.newOutputStream(Paths.get(dir + "Summary.png"))) {
                summary.compress(Bitmap.CompressFormat.PNG, 100, out);
            }catch (IOException e){
                throw new RuntimeException(e);
            }
        } else {
            try (FileOutputStream out = new FileOutputStream(dir + "Summary.png")) {
                summary.compress(Bitmap.CompressFormat.PNG, 100, out);
            }catch (IOException e){
                throw new RuntimeException(e);
            }
        }
    }
}
