/*
 * Callback contract for a purchase flow, with one method each for a completed purchase, an error
 * message and code, a queried inventory, and a loaded price string.
 */
package com.lansarix.triviasurvivalnew.vendutils.callback;

import com.lansarix.triviasurvivalnew.vendutils.utils.Inventory;
import com.lansarix.triviasurvivalnew.vendutils.utils.Purchase;

public interface PayPalCallBack {
	public void onSuccess(Purchase purchase);
	
	public void onHandlerError(String msg, int errorCode);
	
	public void onQueryInventory(Inventory inventory);
	
	public void onLoadSkuPrice(String price);
}
