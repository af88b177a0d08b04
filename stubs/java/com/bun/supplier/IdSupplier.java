// Stand-in for the MSA device-identifier SDK (not served here): only the members this app calls.
package com.bun.supplier;

public interface IdSupplier {

    String getOAID();

    String getVAID();

    String getAAID();
}
