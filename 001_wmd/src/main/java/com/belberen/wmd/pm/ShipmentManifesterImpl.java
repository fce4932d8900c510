package com.belberen.wmd.pm;

import com.belberen.moca.MocaArgument;
import com.belberen.moca.MocaContext;
import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.moca.util.MocaUtils;

public class ShipmentManifesterImpl implements ShipmentManifester {

    /**
     * Constructor that uses the current MOCA context.
     */
    public ShipmentManifesterImpl() {
        _moca = MocaUtils.currentContext();
    }

    public ShipmentManifesterImpl(MocaContext context) {
        _moca = context;
    }

    /**
     * Manifests the shipment to hold, then registers the shipment allocation
     * as complete with the manifest outcome.
     * 
     * @param shipmentID
     * @return the shipment ID and the manifest time in seconds
     * @throws MocaException
     */
    @Override
    public ShipmentManifestResult processShipment(String shipmentID) throws MocaException {
        long startTime = System.nanoTime();
        ShipmentManifestResult result = new ShipmentManifestResult();
        
        // The manifest_failed flag from this call is passed to the register call, which runs
        // whether or not the manifest failed.
        MocaResults mocaResult = _moca.executeInline(new StringBuilder()
            .append("manifest pm shipment to hold ")
            .append("  where ship_id = @ship_id").toString(),
            new MocaArgument("ship_id", shipmentID));
        
        // The manifest returns a single row with the manifest_failed column
        mocaResult.next();
        _moca.executeInline(new StringBuilder()
            .append("register pm shipment allocation complete ")
            .append(" where ship_id = @ship_id")
            .append("    and manifest_failed = ")
            .append(mocaResult.getInt("manifest_failed")).toString(),
            new MocaArgument("ship_id", shipmentID));

        long endTime = System.nanoTime();
        // Truncates to tenths of a second over both commands: 2,345,000,000 ns gives 23 tenths,
        // which becomes 2.3 seconds.
        long tenths = (endTime - startTime) / 100000000;
        double seconds = Double.valueOf(tenths) / 10;
        result.setManifestTime(seconds);
        result.setShipmentID(shipmentID);
        return result;
    }
    private final MocaContext _moca;

}
