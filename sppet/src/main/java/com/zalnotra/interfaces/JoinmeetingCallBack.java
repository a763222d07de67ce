/*
 * A single-method interface, so it can be implemented with a lambda.
 */
package com.zalnotra.interfaces;

/** The join's progress: 0 joined, 1 leaving the room, any other value the failure code. */
public interface JoinmeetingCallBack {
    void callBack(int code);
}
