// Stand-in for the MSA OAID SDK (not served): the ids a device with the service gives.
package com.bun.miitmdid.interfaces;

public interface IdSupplier {
    String getOAID();

    String getVAID();

    String getAAID();
}
