// Stand-in for Google Play services common (not available here): unchecked here, because callers
// of MapsInitializer.initialize both catch it and leave it uncaught. The stand-in never throws it.
package com.google.android.gms.common;

public class GooglePlayServicesNotAvailableException extends RuntimeException {
}
