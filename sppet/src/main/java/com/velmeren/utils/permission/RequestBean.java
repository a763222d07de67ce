/*
 * Node of a singly linked list of pending permission requests, chained through nextNode.
 */
package com.velmeren.utils.permission;

/** One permission request waiting in a RequestQueue. */
public class RequestBean {
    public String[] permissions;
    public int requestCode;
    RequestBean nextNode;
}
