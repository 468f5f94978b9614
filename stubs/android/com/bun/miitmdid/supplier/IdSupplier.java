package com.bun.miitmdid.supplier;

/**
 * Stand-in for the MSA device-identifier SDK: the ids that a supporting device gives.
 */
public interface IdSupplier {

    String getOAID();

    String getVAID();

    String getAAID();
}
