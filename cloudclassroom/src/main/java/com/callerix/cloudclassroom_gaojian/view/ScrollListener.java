/*
 * A callback interface that reports a new scroll position as x and y.
 */
package com.callerix.cloudclassroom_gaojian.view;

public interface ScrollListener {

	public void ScrollChanged(int x, int y);
}
