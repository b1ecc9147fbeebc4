/*
 * Thin wrappers that forward info and debug lines to android.util.Log under the given tag.
 */
package com.zalrezo.mobileanjian.ipc.utils;

import android.util.Log;

//日志输出
public class CLog {

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
