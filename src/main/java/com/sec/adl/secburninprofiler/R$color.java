package com.sec.adl.secburninprofiler;

/**
 * Color resource identifiers, resolved through the app resources.
 */
public abstract class R$color {
    public static int colorPrimary = 2131099695;
    public static int hanji_mode = 2131099744;
}
