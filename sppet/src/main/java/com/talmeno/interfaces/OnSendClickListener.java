/*
 * Callbacks from the question input: the text sent, and each edit.
 */
package com.talmeno.interfaces;

/** The question input: the text to send, and each change of it. */
public interface OnSendClickListener {
    void ShowText(String text);

    void textChange(String text);
}
