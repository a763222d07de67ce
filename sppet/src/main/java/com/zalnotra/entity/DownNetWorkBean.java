/*
 * Holds one peer's id and four long counters, all set and read through plain accessors with no
 * checks. The counters start at 0, and the id starts null.
 */
package com.zalnotra.entity;

/** The downstream of one played stream. */
public class DownNetWorkBean {
    private String peerId;
    private long bitsPerSecond;
    /**
     * Lost and total packets are kept apart, so any loss rate is left to the reader: 5 lost of 200
     * gives 2.5 percent, and a totalPackets of 0 needs a guard before dividing.
     */
    private long packetsLost;
    private long totalPackets;
    private long currentDelay;

    public String getPeerId() {
        return peerId;
    }

    public void setPeerId(String peerId) {
        this.peerId = peerId;
    }

    public long getBitsPerSecond() {
        return bitsPerSecond;
    }

    public void setBitsPerSecond(long bitsPerSecond) {
        this.bitsPerSecond = bitsPerSecond;
    }

    public long getPacketsLost() {
        return packetsLost;
    }

    public void setPacketsLost(long packetsLost) {
        this.packetsLost = packetsLost;
    }

    public long getTotalPackets() {
        return totalPackets;
    }

    public void setTotalPackets(long totalPackets) {
        this.totalPackets = totalPackets;
    }

    public long getCurrentDelay() {
        return currentDelay;
    }

    public void setCurrentDelay(long currentDelay) {
        this.currentDelay = currentDelay;
    }
}
