package com.sec.adl.secburninprofiler;

/**
 * Menu resource identifiers; each names one menu definition in the app resources.
 */
public abstract class R$menu {
    public static int menu_channellist = 2131623936;
    public static int menu_hidden = 2131623937;
    public static int menu_network = 2131623938;
    public static int menu_oss = 2131623939;
}
