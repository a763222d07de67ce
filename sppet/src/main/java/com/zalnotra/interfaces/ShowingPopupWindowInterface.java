/*
 * A single callback carrying the kind of popup as an int. The kinds are not defined here.
 */
package com.zalnotra.interfaces;

/** Told which tool popup is showing (its kind), so others can close. */
public interface ShowingPopupWindowInterface {
    void popupWindowShowing(int type);
}
