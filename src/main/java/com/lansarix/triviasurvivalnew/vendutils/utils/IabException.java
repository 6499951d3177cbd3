/*
 * Checked exception that wraps an IabResult. The int-and-message constructors build the result
 * first, and the exception message always comes from the result's getMessage, with an optional
 * cause.
 */
package com.lansarix.triviasurvivalnew.vendutils.utils;

public class IabException extends Exception {
    IabResult mResult;

    public IabException(IabResult r) {
        this(r, null);
    }
    public IabException(int response, String message) {
        this(new IabResult(response, message));
    }
    public IabException(IabResult r, Exception cause) {
        super(r.getMessage(), cause);
        mResult = r;
    }
    public IabException(int response, String message, Exception cause) {
        this(new IabResult(response, message), cause);
    }
    public IabResult getResult() { return mResult; }
}
