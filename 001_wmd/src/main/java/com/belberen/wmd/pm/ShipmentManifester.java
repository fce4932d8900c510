/*
 * Contract for manifesting one shipment by ID and reporting its result.
 */
package com.belberen.wmd.pm;

import com.belberen.moca.MocaException;

public interface ShipmentManifester {
    public ShipmentManifestResult processShipment(String shipmentID) throws MocaException;
}
