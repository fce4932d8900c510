package com.belberen.wmd.pm;

import java.util.concurrent.Callable;

import org.apache.log4j.Logger;

/**
 * Callable object that manifests a single shipment.
 * Should not be added directly to an executor, but submitted
 * using executeGroupAsynchronously in ManifestExecutor.
 */
public class ShipmentManifesterCallable implements Callable<Object> {

    private static final Logger log = Logger.getLogger(ShipmentManifesterCallable.class);
    private final String _shipmentID;

    /**
     * Constructor
     * Do not use for anything but manifesting a shipment in a 
     * separate thread.
     * 
     * @param shipmentID
     */
    public ShipmentManifesterCallable(String shipmentID) {
        super();
        _shipmentID = shipmentID;
    }

    @Override
    public Object call() throws Exception {
        log.debug(Thread.currentThread().getName() + ": manifesting shipment " + _shipmentID);
        // Built on the worker thread, so the manifester binds to the context current on that
        // thread.
        ShipmentManifester manifester = new ShipmentManifesterImpl();
        ShipmentManifestResult result = manifester.processShipment(_shipmentID);
        log.debug(Thread.currentThread().getName() + ": done manifesting shipment " + _shipmentID +
                "  Time: " + result.getManifestTime());
        // Returned as Object, so callers cast it back to ShipmentManifestResult. If
        // processShipment throws, the second log line is skipped.
        return result;
    }

}
