/*
 * Converts objects to and from JSON through one Gson instance created when the class loads.
 */
package com.zalnotra.utils;

import com.google.gson.Gson;

public class TKJsonUtil {

    private static  Gson gson;

    static{
        if(gson==null){
            gson=new Gson();
        }
    }

    public static String objectToJson(Object object){
        return gson!=null ? gson.toJson(object):null;
    }

    public static<T> T jsonToBean(String jsonString,Class<T> cl){
        return gson !=null ? gson.fromJson(jsonString, cl):null;
    }
}
