/*
 * Logs any number of objects at one of five levels under one fixed tag, but only while IS_DEBUG is
 * true. Each call first logs a line naming the calling class, method, file and line. It then logs
 * each object's toString, cut into pieces of at most 200 characters.
 */
package com.callerix.sppet.utils;

import android.util.Log;

import java.util.ArrayList;

public class LogUtils {
    public static final String TAG = "移动学习";
    public static final String SPLITE = "\n";
    /**
     * Starts as false. Every public log method does nothing unless this is true.
     */
    private static boolean IS_DEBUG;

    private enum TagType {
        E, V, D, I, W
    }

    public static void e(Object... objects) {
        printLogObjectsfilter(TagType.E, objects);
    }

    public static void v(Object... objects) {
        printLogObjectsfilter(TagType.V, objects);
    }

    public static void d(Object... objects) {
        printLogObjectsfilter(TagType.D, objects);
    }

    public static void i(Object... objects) {
        printLogObjectsfilter(TagType.I, objects);
    }

    public static void w(Object... objects) {
        printLogObjectsfilter(TagType.W, objects);
    }

    private static void printLogObjectsfilter(TagType type, Object... objects) {
        if (IS_DEBUG) {
            printLogObjects(type, objects);
        }
    }

    /**
     * 打印log
     * @param type    log的等级
     * @param objects 要打印的内容
     */
    private static synchronized void printLogObjects(TagType type, Object... objects) {
        printLog(type, get$Location());
        for (int i = 0; i < objects.length; i++) {
            // Writes "null" into the varargs array itself, so a caller that passes its own array
            // sees it changed.
            if (objects[i] == null) {
                objects[i] = "null";
            }
            String body = objects[i].toString();
            printSplitText(type, body);
        }
    }

    /**
     * 过滤太长的log
     * @param type log等级
     * @param body 打印的字串
     */
    private static void printSplitText(TagType type, String body) {
        final int maxlength = 200;
        final int length = body.length();
        // The chunk count rounds up: 450 characters give 3 chunks covering 0–200, 200–400 and
        // 400–450. Exactly 200 characters gives a single chunk through the loop.
        int count = (int) (Math.ceil(length * 1.0 / maxlength));
        // Shorter bodies, including the empty string, are logged as one line.
        if (length < maxlength) {
            printLog(type, body);
            return;
        }
        for (int i = 0; i < count; i++) {
            int endIndex = (i + 1) * maxlength;
            // Clamps the last chunk to the body's end so substring never goes past it.
            if (endIndex > body.length()) {
                endIndex = body.length();
            }
            String tmp = body.substring(i * maxlength, endIndex);
            printLog(type, tmp);
        }
    }

    private static void printLog(TagType type, String body) {
        switch (type) {
            case E:
                Log.e(TAG, body);
                break;
            case V:
                Log.v(TAG, body);
                break;
            case D:
                Log.d(TAG, body);
                break;
            case I:
                Log.i(TAG, body);
                break;
            case W:
                Log.w(TAG, body);
                break;
        }
    }

    /**
     * 获取到那个类中那个方法调用的此方法
     * @return 调用位置
     */
    private static String get$Location() {
        String result = "";
        // Frame 0 belongs to this method, so its class is LogUtils. Frames of that class are
        // skipped until the first frame from another class, which is the code that called a public
        // log method. The loop stops after collecting that one frame.
        StackTraceElement[] stackList = new Throwable().getStackTrace();

        String className = stackList[0].getClassName();
        ArrayList<StackTraceElement> elements = new ArrayList<>();
        for (StackTraceElement element : stackList) {
            if (element.getClassName().equals(className) && elements.size() <= 0) {
                continue;
            }
            elements.add(0, element);
            if (elements.size() >= 1) {
                break;
            }
        }

        for (StackTraceElement element : elements) {
            // Called from Foo.bar, this gives
            // "=================Foo.bar(Foo.java:N)=================" followed by a newline. If no
            // outside frame exists, it returns an empty string.
            result += "=================" + element.getClassName() +
                    "." + element.getMethodName() + "(" +
                    element.getFileName() + ":" + element.getLineNumber() + ")" +
                    "=================" + SPLITE;
        }
        return result;
    }

}
