/*
 * Wraps android.util.Log so that every log call writes only while isDebug is true. Toasts go
 * through one shared Toast, so a new message replaces the previous one instead of waiting behind
 * it.
 */
package com.soltemex.easycomicviewer.utils;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

public class Logs {

    private static String TAG = "EasycomicLog";
    private static Toast mToast;
    /**
     * Gate checked by every e, d and printException overload; while it is false, none of them
     * write anything.
     */
    private static boolean isDebug = false;

    // Error 메시지의 Log 화면 출력
    public static void e(String msg) {
        if(isDebug) Log.e(TAG, msg);
    }

    // Error 메시지와 tag의 Log 화면 출력
    public static void e(String tag, String msg) {
        if(isDebug) Log.e(tag, msg);
    }

    // Debug 메시지의 Log 화면 출력
    public static void d(String msg) {
        if(isDebug)  Log.d(TAG, msg);
    }

    // Debug 메시지와 tag의 Log 화면 출력
    public static void d(String tag, String msg) {
        if(isDebug) Log.d(tag, msg);
    }

    // Exception 발생시 Stack 메시지의 Log 화면 출력
    public static void printException(Exception e) {
        if(isDebug) Log.e(TAG, "printException >> " + Log.getStackTraceString(e));
    }

    public static void printException(String msg) {
        if(isDebug) Log.e(TAG, "printException >> " + msg);
    }

    public static void printException(String tag, String msg) {
        if(isDebug) Log.e(TAG, tag + ", aprintException >> " + msg);
    }

    /**
     * Msg is a string resource id, resolved through the context before delegating to the String
     * overload.
     */
    public static void showToast(Context context, int Msg) {
        String msg = context.getString(Msg);
        showToast(context, msg);
    }

    public static void showToast(Context context, String msg) {

        // Cancelling the held toast first keeps messages from queueing up; mToast always refers to
        // the most recently shown toast.
        if(mToast!=null) {
            mToast.cancel();
            mToast = null;
        }
        mToast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
        // Shown at the bottom, shifted 400 pixels upward.
        mToast.setGravity(Gravity.BOTTOM, 0, 400);
        mToast.show();
    }


}
