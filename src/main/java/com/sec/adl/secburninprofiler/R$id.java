package com.sec.adl.secburninprofiler;

/**
 * View and menu item identifiers. Compare them only for equality; their values carry no usable
 * order or spacing.
 */
public abstract class R$id {
    public static int about_oss = 2131296270;
    public static int ae = 2131296328;
    public static int af = 2131296329;
    public static int autocapturestart = 2131296347;
    public static int bluetooth = 2131296355;
    public static int burnin_level = 2131296361;
    public static int burnin_mode_button = 2131296362;
    public static int burnin_simul = 2131296363;
    public static int buttonCompare = 2131296369;
    public static int buttonFileSendTest = 2131296370;
    public static int buttonLibRawTest = 2131296371;
    public static int buttonNext = 2131296372;
    public static int button_CaptureStart = 2131296374;
    public static int button_Disconnect = 2131296375;
    public static int button_Discover = 2131296376;
    /**
     * Channel ids ascend in name order, not numeric order. channel10 to channel13 and channel149
     * all come before channel2, so channel2 minus channel1 is not 1.
     */
    public static int channel1 = 2131296393;
    public static int channel10 = 2131296394;
    public static int channel11 = 2131296395;
    public static int channel12 = 2131296396;
    public static int channel13 = 2131296397;
    public static int channel149 = 2131296398;
    public static int channel153 = 2131296399;
    public static int channel157 = 2131296400;
    public static int channel161 = 2131296401;
    public static int channel165 = 2131296402;
    public static int channel2 = 2131296403;
    public static int channel3 = 2131296404;
    public static int channel36 = 2131296405;
    public static int channel4 = 2131296406;
    public static int channel40 = 2131296407;
    public static int channel44 = 2131296408;
    public static int channel48 = 2131296409;
    public static int channel5 = 2131296410;
    public static int channel52 = 2131296411;
    public static int channel56 = 2131296412;
    public static int channel6 = 2131296413;
    public static int channel60 = 2131296414;
    public static int channel64 = 2131296415;
    public static int channel7 = 2131296416;
    public static int channel8 = 2131296417;
    public static int channel9 = 2131296418;
    public static int continuousABC = 2131296436;
    public static int control = 2131296438;
    public static int createRefLsc = 2131296443;
    public static int devOptions = 2131296460;
    public static int dev_layout = 2131296463;
    public static int find_available_ev = 2131296501;
    public static int find_ev_target = 2131296502;
    public static int guidelineview = 2131296524;
    public static int hanji_mode_button = 2131296525;
    /**
     * These ids run in name order across the Before, After and AFC groups, so fetch each view by
     * its own id instead of by offset.
     */
    public static int imageViewAFC_255 = 2131296538;
    public static int imageViewAFC_80 = 2131296539;
    public static int imageViewAfter_255 = 2131296540;
    public static int imageViewAfter_80 = 2131296541;
    public static int imageViewBefore_255 = 2131296542;
    public static int imageViewBefore_80 = 2131296543;
    public static int layout_summary = 2131296557;
    public static int lineBylineCheckBox = 2131296563;
    public static int menuWifiChannel = 2131296593;
    public static int mode_button_group = 2131296597;
    public static int network_method = 2131296636;
    public static int oss_addr = 2131296651;
    public static int oss_license = 2131296653;
    public static int oss_title = 2131296655;
    public static int oss_type = 2131296656;
    public static int picture = 2131296671;
    public static int progressBar = 2131296676;
    public static int supportmsgview = 2131296764;
    public static int test_process = 2131296779;
    public static int textView = 2131296787;
    public static int textViewProgress = 2131296791;
    public static int textViewUSB = 2131296792;
    public static int textView_AFC = 2131296793;
    public static int textView_AFCTitle = 2131296794;
    public static int textView_AFC_255 = 2131296795;
    public static int textView_AFC_255_JNDMax = 2131296796;
    public static int textView_AFC_255_JND_H = 2131296797;
    public static int textView_AFC_255_JND_V = 2131296798;
    public static int textView_AFC_80 = 2131296799;
    public static int textView_AFC_80_JNDMax = 2131296800;
    public static int textView_AFC_80_JND_H = 2131296801;
    public static int textView_AFC_80_JND_V = 2131296802;
    public static int textView_After_255 = 2131296803;
    public static int textView_After_255_JNDMax = 2131296804;
    public static int textView_After_255_JND_H = 2131296805;
    public static int textView_After_255_JND_V = 2131296806;
    public static int textView_After_80 = 2131296807;
    public static int textView_After_80_JNDMax = 2131296808;
    public static int textView_After_80_JND_H = 2131296809;
    public static int textView_After_80_JND_V = 2131296810;
    public static int textView_Before_255 = 2131296811;
    public static int textView_Before_255_JNDMax = 2131296812;
    public static int textView_Before_255_JND_H = 2131296813;
    public static int textView_Before_255_JND_V = 2131296814;
    public static int textView_Before_80 = 2131296815;
    public static int textView_Before_80_JNDMax = 2131296816;
    public static int textView_Before_80_JND_H = 2131296817;
    public static int textView_Before_80_JND_V = 2131296818;
    public static int textView_DeviceName = 2131296819;
    public static int textView_IMEI = 2131296820;
    public static int textView_ModelName = 2131296821;
    public static int textView_SerialNumber = 2131296822;
    public static int texture = 2131296832;
    public static int wifi = 2131296864;
}
