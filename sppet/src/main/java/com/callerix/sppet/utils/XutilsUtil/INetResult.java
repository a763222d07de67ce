/*
 * Receives each request's outcome as a success or an error callback.
 */
package com.callerix.sppet.utils.XutilsUtil;

/**
 * 网络结果
 *
 */
public interface INetResult {
    void onNetSuccess(NetResultBean.Result result);

    void onNetError(NetResultBean.ResultError e);
}
