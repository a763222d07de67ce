package com.velmeren.signaling;

/** What a SignalConnection needs to connect; each connection kind has its own. */
public abstract class SignalingParams {
}
