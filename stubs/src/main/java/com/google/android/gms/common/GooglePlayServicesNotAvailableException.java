package com.google.android.gms.common;

/** Stand-in for Google Play Services' GooglePlayServicesNotAvailableException. */
public class GooglePlayServicesNotAvailableException extends Exception {

    public GooglePlayServicesNotAvailableException(final int errorCode) {
        super("Google Play services not available: " + errorCode);
    }
}
