/*
 * Carries a request's outcome to its callback: the request code, a message, the raw body and, for
 * errors, an error code.
 */
package com.callerix.sppet.utils.XutilsUtil;

import org.xutils.common.Callback;

/**
 * 网络请求返回结果
 *
 */
public class NetResultBean {
    /**
     * Set when no connection exists, so the request is never sent.
     */
    public static final int CODE_ERROR_NONET = 1;
    /**
     * Default code, kept when the transport fails without an HttpException.
     */
    public static final int CODE_ERROR_NET_FAIL = 2;
    /**
     * Set when the reply is JSON but its status is not 1.
     */
    public static final int CODE_ERROR_DATA_FAIL = 3;
    /**
     * Set when the reply body is not JSON.
     */
    public static final int CODE_ERROR_DATA_PARASE_FAIL = 4;
    public static final int CODE_NO_DATA = 5;

    public static class Result {
        public int requestCode;// 请求代码
        public String resultMessage;// 返回信息
        public String resultString;
        /**
         * Only filled by NetXutils.httpRequest; removeRequestQueueAll uses it to cancel the
         * request in flight.
         */
        public Callback.Cancelable cancelable;

        public Result(int mRequestCode, String mResultMessage) {
            requestCode = mRequestCode;
            resultMessage = mResultMessage;
        }

        @Override
        public String toString() {
            return "Result{" +
                    "requestCode=" + requestCode +
                    ", resultMessage='" + resultMessage + '\'' +
                    '}';
        }
    }

    /**
     * NetXutils creates one of these per request and passes it to both onNetSuccess and
     * onNetError, so errorCode holds its default even on success.
     */
    public static class ResultError extends Result {
        public int requestCode;
        public int errorCode;

        public ResultError(int mRequestCode, String resultMessage, int mErrorCode) {
            super(mRequestCode, resultMessage);
            // This class declares its own requestCode, and the constructor sets both it and the
            // inherited one to the same value.
            requestCode = mRequestCode;
            errorCode = mErrorCode;
        }

        @Override
        public String toString() {
            return "ResultError{" +
                    "requestCode=" + requestCode +
                    ", resultMessage='" + resultMessage + '\'' +
                    ", errorCode=" + errorCode +
                    '}';
        }
    }
}
