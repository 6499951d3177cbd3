package com.google.android.gms.common;

/**
 * Stand-in for Play services' ConnectionResult: only the status codes that the stand-in
 * GooglePlayServicesUtil gives.
 */
public final class ConnectionResult {
    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;

    /**
     * Not constructible here, unlike Play services.
     */
    private ConnectionResult() {}
}
