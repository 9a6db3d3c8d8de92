package com.sec.adl.secburninprofiler;

/**
 * Identifiers of array resources. Look each one up by name rather than computing one from another.
 */
public abstract class R$array {
    public static int sequence_afc_check = 2130903040;
    public static int sequence_algorithm3 = 2130903041;
    public static int sequence_algorithm4 = 2130903042;
    public static int sequence_algorithm5 = 2130903043;
    public static int sequence_algorithm5_white = 2130903044;
    public static int sequence_algorithm_hanji = 2130903045;
    public static int sequence_algorithm_hanji_white = 2130903046;
    public static int sequence_colorGain = 2130903047;
    public static int sequence_lineByline = 2130903048;
    public static int sequence_pre_measure = 2130903049;
    public static int sequence_pre_measure_hanji = 2130903050;
    public static int sequence_test = 2130903051;
}
