package com.sec.adl.secburninprofiler;

/**
 * String resource identifiers, read with Context.getString as CameraProgress does. The values skip
 * numbers between entries, so never step from one id to the next.
 */
public abstract class R$string {
    public static int IDS_BURNIN_APKDOWNLOADING = 2131820545;
    public static int IDS_BURNIN_BATTERY_LOW = 2131820546;
    public static int IDS_BURNIN_CAMERA_ERROR = 2131820555;
    public static int IDS_BURNIN_CLOSE = 2131820556;
    public static int IDS_BURNIN_CONFIRM = 2131820557;
    public static int IDS_BURNIN_DISCOVERING = 2131820558;
    public static int IDS_BURNIN_ERROR = 2131820559;
    public static int IDS_BURNIN_ERROR_MSG2 = 2131820561;
    public static int IDS_BURNIN_ERROR_MSG3 = 2131820562;
    public static int IDS_BURNIN_ERROR_MSG4 = 2131820563;
    public static int IDS_BURNIN_MSG1 = 2131820569;
    public static int IDS_BURNIN_MSG_UNSUPPORT = 2131820574;
    public static int IDS_BURNIN_NO = 2131820575;
    public static int IDS_BURNIN_PROGRESS_CANCEL = 2131820576;
    public static int IDS_BURNIN_PROGRESS_CANCELED = 2131820577;
    public static int IDS_BURNIN_PROGRESS_CAPTURINGORIGINALDISPLAY = 2131820579;
    public static int IDS_BURNIN_PROGRESS_DONE = 2131820580;
    public static int IDS_BURNIN_PROGRESS_ERROR1 = 2131820581;
    public static int IDS_BURNIN_PROGRESS_MAKINGCOMPENSATIONDATA = 2131820582;
    public static int IDS_BURNIN_PROGRESS_MEASURING = 2131820583;
    public static int IDS_BURNIN_PROGRESS_SENDINGCOMPENSATIONDATA = 2131820584;
    public static int IDS_BURNIN_PROGRESS_SETTINGLENSFOCUS = 2131820585;
    public static int IDS_BURNIN_PROGRESS_WARN1 = 2131820586;
    public static int IDS_BURNIN_PROGRESS_WARN2 = 2131820587;
    public static int IDS_BURNIN_STATUS_CONNECT = 2131820588;
    public static int IDS_BURNIN_STATUS_DISCONNECT = 2131820589;
    public static int IDS_BURNIN_TOAST_FAILED = 2131820603;
    public static int IDS_BURNIN_TOAST_FINDINGBESTEXPOSURE = 2131820604;
    public static int IDS_BURNIN_WARNING = 2131820606;
    public static int IDS_BURNIN_YES = 2131820607;
    public static int IDS_HANJI_NOT_SUPPORTED = 2131820608;
    public static int IDS_LOW_OS_VERSION = 2131820609;
}
