// Stand-in for the MSA device-identifier SDK (not served here): only the members this app calls.
package com.bun.supplier;

public interface IIdentifierListener {

    void OnSupport(boolean isSupport, IdSupplier supplier);
}
