package com.callerix.sppet.utils;

import android.widget.Toast;

import com.callerix.sppet.MyApplication;

/** A short message on the screen, from anywhere in the app. */
public class ToastUtils {
    public static void show(String message) {
        Toast.makeText(MyApplication.getContext(), message, Toast.LENGTH_SHORT).show();
    }
}
