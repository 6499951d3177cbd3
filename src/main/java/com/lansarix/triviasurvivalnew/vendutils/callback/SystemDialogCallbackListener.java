/*
 * Callback with one method, setYesListener, which receives an int request code.
 */
package com.lansarix.triviasurvivalnew.vendutils.callback;

public interface SystemDialogCallbackListener {
	public void setYesListener(int requestCode);
}
