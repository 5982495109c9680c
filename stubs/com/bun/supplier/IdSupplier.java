package com.bun.supplier;

/**
 * Stand-in for the OAID SDK's id supplier, which holds the device's OAID.
 */
public class IdSupplier {

    private final String oaid;

    public IdSupplier(String oaid) {
        this.oaid = oaid;
    }

    public String getOAID() {
        return oaid;
    }
}
