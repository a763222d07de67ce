/*
 * These are the values TKMediaEngine.Observer.onIceStatusChanged receives; TKRoomManagerImpl acts
 * only on CONNECTED.
 */
package com.velmeren.media.entity;

/** The ICE connection state of one peer connection. */
public enum IceState {
    NEW, CHECKING, CONNECTED, COMPLETED, FAILED, DISCONNECTED, CLOSED
}
