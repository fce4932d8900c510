/*
 * Holds one shipment's ID and manifest time in seconds. ShipmentManifesterImpl fills both, with
 * the time cut down to tenths of a second.
 */
package com.belberen.wmd.pm;

/**
 * An object to collect a result of a shipment manifest operation.
 * 
 */
public class ShipmentManifestResult {
    
    public ShipmentManifestResult() {
    }

    public String getShipmentID() {
        return _shipmentID;
    }
    
    public void setShipmentID(String shipmentID) {
        _shipmentID = shipmentID;
    }
    
    public double getManifestTime() {
        return _manifestTime;
    }
    
    public void setManifestTime(double manifestTime) {
        _manifestTime = manifestTime;
    }
    
    /**
     * Empty ID and zero time until the setters run.
     */
    private String _shipmentID = "";
    private double _manifestTime = 0;
}
