/*
 * Has no methods of its own; it bounds NetServiceProxy.create and holds the shared callback type.
 */
package com.velmeren.base.net;

/**
 * A server's HTTP API described as an interface: each method is a @POST or @GET call, its last
 * parameter the Respose that gets the reply. NetServiceProxy makes an implementation.
 */
public interface NetService {
    /** The reply of a call, on the main thread: the body as T (String: as it came), or why there is none. */
    interface Respose<T> {
        void onSuccess(int code, T response);

        /**
         * code is -1 when no HTTP status was read.
         */
        void onFailure(int code, Throwable error);
    }
}
