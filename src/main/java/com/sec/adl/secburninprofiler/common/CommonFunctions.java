/*
 * Stateless helpers: decoding a big-endian int, copying a JPEG image's bytes, turning a colour
 * temperature into RGGB white-balance gains, and mapping channel view IDs to channel numbers and
 * then to dense indices 0 to 25. idToChannelNumber and channelNumberToIndex share a default,
 * channel 149 and its index 21, so an unknown view ID and an unknown channel number land on the
 * same slot.
 */
package com.sec.adl.secburninprofiler.common;

import android.graphics.ImageFormat;
import android.hardware.camera2.params.RggbChannelVector;
import android.media.Image;
import android.util.Log;

import com.sec.adl.secburninprofiler.R;

import java.nio.ByteBuffer;

public class CommonFunctions
{
    /**
     * Reads the first four bytes as a big-endian signed int; bytes past index 3 are ignored and
     * fewer than four throw ArrayIndexOutOfBoundsException. Example: {0, 0, 1, 2} gives 258, and
     * four 0xFF bytes give -1.
     */
    public int decode(byte[] array)
    {
        // Each byte is masked with 0xff so its sign is not extended before it is shifted into
        // place.
        return ((array[3] & 0xff)) | ((array[2] & 0xff)<<8) | ((array[1] & 0xff)<<16) | ((array[0] & 0xff)<<24);
    }

    /*
    ARGS : image (JPEG)
    RETURN : raw JPEG byte array, or null for any other format
     */
    public byte[] imageToByteArray(Image image)
    {
        byte[] byteArray = null;
        // Only JPEG images are copied, from their single plane; the array is sized by the buffer's
        // capacity, and get() advances the buffer's position.
        if (image.getFormat() == ImageFormat.JPEG)
        {
            ByteBuffer buffer = image.getPlanes()[0].getBuffer();
            byteArray = new byte[buffer.capacity()];
            buffer.get(byteArray);
        }
        return byteArray;
    }

    /**
     * Works in hundreds with integer division (6550 becomes 65) and clamps each channel to 0..255
     * before scaling. Worked example, 4000: 40 gives red 255, green 99.47*ln 40 - 161.12 ≈ 205.8
     * and blue 138.52*ln 30 - 305.04 ≈ 166.1, so the vector is about (2.0, 0.81, 0.81, 1.30).
     */
    public RggbChannelVector colorTemperature(int temperature)
    {
        float red;
        float green;
        float blue;

        //Calculate red
        if (temperature / 100 <= 66)
        {
            red = 255;
        }
        else
        {
            // Above 6699 the hundreds value is offset by 60, so 6700 gives 7 and red = 329.7 *
            // 7^-0.133 ≈ 254.4.
            red = temperature / 100 - 60;
            red = (float) (329.698727446 * (Math.pow((double) red, -0.1332047592)));
            if (red < 0)
            {
                red = 0;
            }
            if (red > 255)
            {
                red = 255;
            }
        }

        //Calculate green
        if (temperature / 100 <= 66)
        {
            // For inputs below 100 the hundreds value is 0, so Math.log gives -Infinity, and the
            // clamp below turns green into 0.
            green = temperature / 100;
            green = (float) (99.4708025861 * Math.log(green) - 161.1195681661);
            if (green < 0)
            {
                green = 0;
            }
            if (green > 255)
            {
                green = 255;
            }
        }
        else
        {
            green = temperature / 100 - 60;
            green = (float) (288.1221695283 * (Math.pow((double) green, -0.0755148492)));
            if (green < 0)
            {
                green = 0;
            }
            if (green > 255)
            {
                green = 255;
            }
        }

        //calculate blue
        if (temperature / 100 >= 66)
        {
            blue = 255;
        }
        else if (temperature / 100 <= 19)
        {
            blue = 0;
        }
        else
        {
            // From 2000 to 6599 blue follows a log curve on hundreds minus 10; at 1999 or below it
            // stays 0, and from 6600 up it is 255.
            blue = temperature / 100 - 10;
            blue = (float) (138.5177312231 * Math.log(blue) - 305.0447927307);
            if (blue < 0)
            {
                blue = 0;
            }
            if (blue > 255)
            {
                blue = 255;
            }
        }
        Log.v("jroe", "red=" + red + ", green=" + green + ", blue=" + blue);
        // Red and blue are scaled to 0..2 and both greens to 0..1. At 6600 all three channels
        // reach 255 (green ≈ 255.6, clamped), so the result is (2, 1, 1, 2).
        return new RggbChannelVector(2*red/255f, green/255f, green/255f, 2*blue/255f);
    };

    /**
     * Compares the view ID against each channel view in turn and returns that view's channel
     * number; any other ID yields 149.
     */
    public int idToChannelNumber(int id) {
        if(id == R.id.channel1) return 1;
        else if(id == R.id.channel2) return 2;
        else if(id == R.id.channel3) return 3;
        else if(id == R.id.channel4) return 4;
        else if(id == R.id.channel5) return 5;
        else if(id == R.id.channel6) return 6;
        else if(id == R.id.channel7) return 7;
        else if(id == R.id.channel8) return 8;
        else if(id == R.id.channel9) return 9;
        else if(id == R.id.channel10) return 10;
        else if(id == R.id.channel11) return 11;
        else if(id == R.id.channel12) return 12;
        else if(id == R.id.channel13) return 13;
        else if(id == R.id.channel36) return 36;
        else if(id == R.id.channel40) return 40;
        else if(id == R.id.channel44) return 44;
        else if(id == R.id.channel48) return 48;
        else if(id == R.id.channel52) return 52;
        else if(id == R.id.channel56) return 56;
        else if(id == R.id.channel60) return 60;
        else if(id == R.id.channel64) return 64;
        else if(id == R.id.channel149) return 149;
        else if(id == R.id.channel153) return 153;
        else if(id == R.id.channel157) return 157;
        else if(id == R.id.channel161) return 161;
        else if(id == R.id.channel165) return 165;
        return 149;
    }
    /**
     * Maps channel numbers to consecutive indices in ascending order: 1..13 to 0..12, 36..64 to
     * 13..20 and 149..165 to 21..25. Any unlisted number returns 21, the index of 149.
     */
    public int channelNumberToIndex (int channelNumber) {
        switch (channelNumber) {
            case 1:
                return 0;
            case 2:
                return 1;
            case 3:
                return 2;
            case 4:
                return 3;
            case 5:
                return 4;
            case 6:
                return 5;
            case 7:
                return 6;
            case 8:
                return 7;
            case 9:
                return 8;
            case 10:
                return 9;
            case 11:
                return 10;
            case 12:
                return 11;
            case 13:
                return 12;
            case 36:
                return 13;
            case 40:
                return 14;
            case 44:
                return 15;
            case 48:
                return 16;
            case 52:
                return 17;
            case 56:
                return 18;
            case 60:
                return 19;
            case 64:
                return 20;
            case 149:
                return 21;
            case 153:
                return 22;
            case 157:
                return 23;
            case 161:
                return 24;
            case 165:
                return 25;
        }
        return 21;
    }
}
