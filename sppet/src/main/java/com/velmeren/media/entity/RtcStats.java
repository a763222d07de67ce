/*
 * A mutable set of five counters. add folds another round into this one, field by field, so
 * repeated calls build a running total, and reSet zeroes all five to begin a new total.
 */
package com.velmeren.media.entity;

/** Traffic totals of one stats round: bytes and packets sent and received, packets lost. */
public class RtcStats {
    public long bytesSent;
    public long bytesReceived;
    public long packetsSent;
    public long packetsReceived;
    public long packetsLost;

    public void add(RtcStats other) {
        // A null round is skipped, which leaves the totals unchanged.
        if (other == null) {
            return;
        }
        bytesSent += other.bytesSent;
        bytesReceived += other.bytesReceived;
        packetsSent += other.packetsSent;
        packetsReceived += other.packetsReceived;
        packetsLost += other.packetsLost;
    }

    public void reSet() {
        bytesSent = bytesReceived = packetsSent = packetsReceived = packetsLost = 0;
    }
}
