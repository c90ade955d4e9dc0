// Stand-in for the MSA OAID SDK (not served): hears whether the device has ids, and which.
package com.bun.miitmdid.interfaces;

public interface IIdentifierListener {
    void OnSupport(boolean isSupport, IdSupplier supplier);
}
