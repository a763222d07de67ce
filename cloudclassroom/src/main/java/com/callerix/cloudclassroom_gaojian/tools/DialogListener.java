/*
 * Two callbacks, positive and negative, each receiving an int position.
 */
package com.callerix.cloudclassroom_gaojian.tools;

public interface DialogListener {

		abstract void positive(int position);

		abstract void negative(int position);
}
