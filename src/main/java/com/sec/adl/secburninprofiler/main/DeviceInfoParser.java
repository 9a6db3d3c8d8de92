/*
 * Turns a "[ClientInfo]key:value/key:value" string into a map by swapping the tag for "/" so every
 * pair, including the first, matches "/key:value"; a later duplicate key overwrites an earlier
 * one.
 */
package com.sec.adl.secburninprofiler.main;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class DeviceInfoParser {

    public static HashMap<String, String> parseDeviceInfo(String receivedString) {
        String line = receivedString.replaceFirst("\\[ClientInfo\\]", "/");
        System.out.println(line);

        HashMap<String, String> returnValue = new HashMap<>();

        Pattern p = Pattern.compile("/([^:]+):([^/]+)");
        Matcher m = p.matcher(line);

        while (m.find()) {
            returnValue.put(m.group(1), m.group(2));
        }

        // The final pair is re-read and trimmed: "[ClientInfo]A:1/B:2 " gives A="1" and B="2 "
        // from the regex, then B is overwritten with "2".
        String[] ss = line.split("/");
        if (ss.length > 1) {
            String last = ss[ss.length - 1];
            if (!last.isEmpty()) {
                //extract remained one
                String[] array = last.split(":", 2);
                if (array.length == 2) {
                    returnValue.put(array[0], array[1].trim());
                }
            }
        }

        return returnValue;
    }
}
