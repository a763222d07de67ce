package com.talmeno;

/** Settings of the whiteboard SDK's requests. */
public final class Config {
    /** The scheme of the room server's HTTP addresses. */
    public static final String REQUEST_HEADERS = "http://";

    private Config() {
    }
}
