/*
 * Exposes a shipment's ID, which pick release registration uses to register, queue and manifest
 * each shipment.
 */
package com.belberen.wmd.pick;

public interface RegistrationShipment
{   
    public String getShipmentID();
    
    /**
     * Avoid changing the ID while an instance sits in a hash set, because the implementation
     * hashes and compares by ID.
     */
    public void setShipmentID(String shipmentID);

}
