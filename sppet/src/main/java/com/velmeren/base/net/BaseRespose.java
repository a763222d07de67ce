package com.velmeren.base.net;

import com.velmeren.utils.TypeUtil;

import com.google.gson.Gson;

public class BaseRespose<T>
{
    private int code;
    private T entity;
    private String msg;

    /**
     * Returns the parsed entity, falling back to TypeUtil.getClassType(this, 0) only when nothing
     * was parsed.
     */
    public T getEntity()
    {
    	new Gson().toJson(entity);
    	if (entity == null) entity = TypeUtil.getClassType(this, 0);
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
