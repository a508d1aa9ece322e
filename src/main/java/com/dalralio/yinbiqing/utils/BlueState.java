package com.dalralio.yinbiqing.utils;

public class BlueState {
    /** When the current stimulation started (ms), 0 when none. */
    public static long starttime;
}
