/*
 * A callback interface with one method, onSingleTapUp, which takes no arguments.
 */
package com.callerix.cloudclassroom_gaojian.widget;

public interface ListViewonSingleTapUpListenner {

	public void onSingleTapUp();
}
