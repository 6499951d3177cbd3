/*
 * Extends IabHelper's QueryInventoryFinishedListener with two more methods, restoreInventory and
 * initQueryOptions, and each of them takes an Inventory.
 */
package com.lansarix.triviasurvivalnew.vendutils.callback;

import com.lansarix.triviasurvivalnew.vendutils.utils.IabHelper;
import com.lansarix.triviasurvivalnew.vendutils.utils.Inventory;

public interface QueryInventoryListener extends
		IabHelper.QueryInventoryFinishedListener {
	public void restoreInventory(Inventory inventory);
	
	public void initQueryOptions(Inventory inventory);
}
