/*
 * Callbacks to delete the item at an index, to go back, and to ask whether an index may be
 * deleted.
 */
package com.callerix.cloudclassroom_gaojian.widget;

public interface OnDeleteListioner {

	public void onDelete(int index);
	
	public void onBack();
	
	public boolean isCandelete(int index);
	
}
