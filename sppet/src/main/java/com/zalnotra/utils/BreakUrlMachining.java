/*
 * Decodes a key=value URL fragment, unescapes HTML entities when "&quot;" appears, and encodes
 * only the value again. For example, "key=a b" becomes "key=a+b".
 */
package com.zalnotra.utils;

import java.net.URLDecoder;
import java.net.URLEncoder;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * 解码URL后重新编码"="后面的参数值
 */
public class BreakUrlMachining {

    public static String machiningUrl(String url) {
        if (url.isEmpty()) {
            return "";
        }
        String machining = "";
        try {
            String decode = URLDecoder.decode(url);
            if (decode.contains("&quot;")) {
                machining = StringEscapeUtils.unescapeHtml4(decode);
            } else {
                machining = decode;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A failed decode leaves machining empty, which splits into a single part and returns "".
        // Input such as "a=b=c" also returns "" because it splits into three parts.
        String[] stringList = machining.split("=");
        if (stringList.length == 2) {
            String newUrl = URLEncoder.encode(stringList[1]);
            machining = stringList[0] + "=" + newUrl;
        } else {
            return "";
        }
        return machining;
    }
}
