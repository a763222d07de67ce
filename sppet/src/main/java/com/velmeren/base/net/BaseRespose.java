package com.velmeren.base.net;

import com.velmeren.utils.TypeUtil;

import thirdpatry.gson.Gson;

public class BaseRespose<T>
{
    private int code;
    private T entity;
    private String msg;

    /**
     * Replaces whatever was parsed into entity with TypeUtil.getClassType(this, 0) and returns
     * that.
     */
    public T getEntity()
    {
    	new Gson().toJson(entity);
    	entity = TypeUtil.getClassType(this, 0);
        return entity;
    }

    public int getCode()
    {
        return code;
    }

    public String getMsg()
    {
        return msg;
    }

}
