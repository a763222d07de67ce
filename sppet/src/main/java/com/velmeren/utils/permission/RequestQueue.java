/*
 * Keeps permission requests as a singly linked list headed by firstNode and chained through each
 * node's nextNode.
 */
package com.velmeren.utils.permission;

public class RequestQueue {
    RequestBean firstNode;

    public void add(RequestBean requestBean) {
        if (firstNode != null) {
            RequestBean node = firstNode;
            // Walks to the last node, so each add appends at the tail.
            while (true) {
                if (node.nextNode == null) {
                    node.nextNode = requestBean;
                    break;
                } else {
                    node = node.nextNode;
                }
            }
        } else {
            firstNode = requestBean;
        }
    }


}
