package com.google.android.gms.common;

/** Stand-in for Google Play Services' GooglePlayServicesRepairableException (never thrown here). */
public class GooglePlayServicesRepairableException extends Exception {
}
