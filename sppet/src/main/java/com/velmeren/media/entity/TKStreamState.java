/*
 * Both fields are mutable: ts is set at construction and later updates, and isBroken starts false
 * until it is set.
 */
package com.velmeren.media.entity;

/** When a stream last delivered data, and whether it is reported frozen. */
public class TKStreamState {
    public long ts;
    public boolean isBroken;

    public TKStreamState(long ts) {
        this.ts = ts;
    }
}
