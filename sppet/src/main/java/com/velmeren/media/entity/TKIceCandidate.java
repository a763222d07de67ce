/*
 * An immutable candidate in which sdpMid and sdpLineIndex name the media section of the session
 * description that the sdp line belongs to.
 */
package com.velmeren.media.entity;

/** An ICE candidate as the signalling carries it. */
public class TKIceCandidate {
    public final String sdpMid;
    public final int sdpLineIndex;
    public final String sdp;

    public TKIceCandidate(String sdpMid, int sdpLineIndex, String sdp) {
        this.sdpMid = sdpMid;
        this.sdpLineIndex = sdpLineIndex;
        this.sdp = sdp;
    }
}
