// Stand-in for the Sigmob ads SDK (not served here): only the members this app calls.
package com.sigmob.windad;

public class WindAdError {

    private final int errorCode;
    private final String message;

    public WindAdError(int errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }

    @Override
    public String toString() {
        return "WindAdError(" + errorCode + ", " + message + ")";
    }
}
