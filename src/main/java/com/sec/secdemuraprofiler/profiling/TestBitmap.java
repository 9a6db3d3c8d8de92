/*
 * Builds a test image split into a 3x3 grid of equal blocks over a background where all three
 * channels are 180, then saves images as PNG files. The size comes from the BurninDevice screen or
 * the constructor. createBurninTestBitmap fills the whole pixel array with the background, then
 * calls fillPixels for seven blocks, each with a different mix of lowered channels. writeTestFile
 * saves the finished bitmap to a fixed path and, on newer APIs, also to a copy with a name suffix.
 */
package com.sec.secdemuraprofiler.profiling;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Environment;

import com.sec.adl.secburninprofiler.device.BurninDevice;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;

public class TestBitmap {
    // TestBitmap 크기는 주어지지 않으면 BurninDevice에서 자동으로 읽어오고, 기본 배경색은 180 밝기
    int basicValue = 180;
    /**
     * An opaque color with alpha 255 and red, green and blue each set to basicValue.
     */
    int basicColor = 0xff << 24 | basicValue << 16 | basicValue << 8 | basicValue;
    int width;
    int height;
    int blockWidth;
    int blockHeight;

    public TestBitmap() {
        width = BurninDevice.getInstance().getScreenWidth();
        height = BurninDevice.getInstance().getScreenHeight();
        // Integer division drops any remainder, so a width of 1081 gives blocks 360 wide and
        // column 1080 keeps the background.
        blockWidth = width / 3;
        blockHeight = height / 3;
    }

    public TestBitmap(int width, int height) {
        this.width = width;
        this.height = height;
        blockWidth = width / 3;
        blockHeight = height / 3;
    }

    // 3x3 사각형 블록 중 인덱스 4, 8 블록은 기본 배경색, 나머지 블록은 RGB 채널 조합별로 minvalue 값을 적용한 bitmap을 생성
    public Bitmap createBurninTestBitmap(int minvalue) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        int[] pixels = new int[width*height];
        // Fill the background first, because blocks 4 and 8 and any remainder pixels are never
        // overwritten.
        Arrays.fill(pixels, basicColor);
        // Keeps only the low 8 bits, so 300 becomes 44 and cannot spill into the next channel.
        int _8bit_minvalue = minvalue & 0xff;
        fillPixels(0, 0xff << 24 | _8bit_minvalue << 16 | basicValue << 8 | basicValue, pixels);
        fillPixels(1, 0xff << 24 | basicValue << 16 | _8bit_minvalue << 8 | basicValue, pixels);
        fillPixels(2, 0xff << 24 | basicValue << 16 | basicValue << 8 | _8bit_minvalue, pixels);
        fillPixels(3, 0xff << 24 | _8bit_minvalue << 16 | _8bit_minvalue << 8 | basicValue, pixels);
        fillPixels(5, 0xff << 24 | _8bit_minvalue << 16 | basicValue << 8 | _8bit_minvalue, pixels);
        fillPixels(6, 0xff << 24 | basicValue << 16 | _8bit_minvalue << 8 | _8bit_minvalue, pixels);
        fillPixels(7, 0xff << 24 | _8bit_minvalue << 16 | _8bit_minvalue << 8 | _8bit_minvalue, pixels);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    public static void writeTestFile(String appendName, Bitmap bitmap) {
        String dir = Environment.getExternalStorageDirectory() + "/Burnin/test/";
        new File(dir).mkdirs();
        // An IOException is rethrown unchecked. Each call overwrites burnin_sim.png.
        try (FileOutputStream out = new FileOutputStream(dir + "burnin_sim.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // java.nio.file needs API 26, so older devices keep only burnin_sim.png.
                Files.copy(new File(dir + "burnin_sim.png").toPath(), new File(dir + "burnin_sim_" + appendName + ".png").toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    // 3x3 blocks
    // 0, 1, 2
    // 3, 4, 5
    // 6, 7, 8
    // block index를 받아 pixels 배열 중 해당 블록 위치의 색 설정
    public void fillPixels(int blockIndex, int color, int[] pixels) {
        int x = blockIndex % 3;
        int y = blockIndex / 3;

        int startX = blockWidth * x;
        int endX = blockWidth * (x + 1);

        int startY = blockHeight * y;
        int endY = blockHeight * (y + 1);

        for (int j = startY; j < endY; j++) {
            for (int i = startX; i < endX; i++) {
                // Pixels are stored row-major, so with blockWidth 360 block 4 starts at row
                // blockHeight and column 360.
                int index = j * width + i;
                pixels[index] = color;
            }
        }
    }
}
