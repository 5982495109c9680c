package com.bun.supplier;

/**
 * Stand-in for the OAID SDK's listener: it receives the supplier that holds the ids.
 */
public interface IIdentifierListener {

    void OnSupport(boolean isSupport, IdSupplier supplier);
}
