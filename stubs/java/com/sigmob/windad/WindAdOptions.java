// Stand-in for the Sigmob ads SDK (not served here): only the members this app calls.
package com.sigmob.windad;

public class WindAdOptions {

    public WindAdOptions(String appId, String appKey) {
    }
}
