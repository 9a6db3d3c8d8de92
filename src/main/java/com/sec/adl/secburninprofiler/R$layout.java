package com.sec.adl.secburninprofiler;

/**
 * Layout resource identifiers; each names one layout file in the app resources.
 */
public abstract class R$layout {
    public static int activity_camera = 2131492892;
    public static int activity_compare = 2131492893;
    public static int activity_main = 2131492894;
    public static int oss_layout = 2131492969;
}
