/*
 * Enum with three constants, two for setup and one for purchase.
 */
package com.lansarix.triviasurvivalnew.vendutils.utils;

public enum Status {
	INITSTART_SETUP, PURCHASE_SETUP, INITSTART_IS_SETUP;
}
