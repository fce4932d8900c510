package com.belberen.wmd.mtfutil;

import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.moca.NotFoundException;
import com.belberen.mtf.session.IFrameworkSession;
import com.belberen.wmd.WMDErrors;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Handle the business logic for the deposit of the pieces from the source
 * identifiers of a shipment line to the distribution location.
 *
 */
public class CDistributionDepositForBulkPick implements IDistributionDeposit {

    /**
     * Session information
     */
    private IFrameworkSession _session = null;

    /**
     * The deposit shipment ID.
     */
    private String _shipmentID;

    /**
     * The work reference which the destinations deposited with.
     */
    private String _workReference;

    /**
     * Store all source identifiers (detail or sub numbers) with their unit
     * quantity.
     * <p>
     * <code>Map<identifier, untqty></code>
     */
    private Map<String, Integer> _identifiersForShipmentLine;

    /**
     * The total quantity for details that need to deposited.
     */
    private int _totalQuantity;

    /*
     * The MTF utility class
     */
    public CWmdMtfUtil wmdMtf;

    /**
     * Constructor.
     *
     * @param session
     */
    public CDistributionDepositForBulkPick(IFrameworkSession session) {
        // Only the session and the MTF utility are set here; the shipment, work reference,
        // identifier map and total stay unset.
        _session = session;
        // The utility is read from the session's global object map under "WMDMTF"; the deposit
        // step takes the operation code from its work queue.
        wmdMtf = (CWmdMtfUtil)_session.getGlobalObjMap().get("WMDMTF");
    }

    /**
     * Constructor.
     *
     * @param session  The session
     * @param shipmentID The shipment ID
     * @param workReference  The work reference
     * @param detailNumber The detail number
     * @param deviceCode The source device
     */
    public CDistributionDepositForBulkPick(IFrameworkSession session, String shipmentID, String workReference, String detailNumber, String deviceCode) {
        _session = session;
        _shipmentID = shipmentID;
        _workReference = workReference;
        _identifiersForShipmentLine = new HashMap<String, Integer>();
        // This must follow the map's creation because the query fills it. The total is the sum of
        // the related unit quantities, or 0 if the query fails, and the map may still hold rows
        // read before the failure.
        _totalQuantity = getRelatedidentifiersForShipmentLine(_identifiersForShipmentLine,
                detailNumber, deviceCode);
        wmdMtf = (CWmdMtfUtil)_session.getGlobalObjMap().get("WMDMTF");
    }

    /**
     * Bulk pick deposits are keyed by shipment, so the distribution ID and customer are always
     * empty strings.
     */
    @Override
    public String getDistributionID() {
        return "";
    }

    @Override
    public String getCustomer() {
        return "";
    }

    @Override
    public String getShipmentID() {
        return _shipmentID;
    }

    @Override
    public String getWorkReference() {
        return _workReference;
    }

    @Override
    public int getTotalQuantity() {
        return _totalQuantity;
    }

    @Override
    public Map<String, Integer> getDetailList() {
        return _identifiersForShipmentLine;
    }

    /**
     * Check if the distribution storage area is enabled in location
     *
     * @param depositLocation The deposit location
     * @return True if the distribution storage area is enable in the location,
     *         or false if not.
     */
    @Override
    public boolean checkDistributionEnabledInArea(String depositLocation, String warehouseID) {
        // Any MocaException, including no matching row, is read as the location's area not being a
        // distribution area.
        try {
            _session.executeCommand(" [select 'X'"
                    + "     from locmst, "
                    + "         aremst "
                    + "   where aremst.arecod = locmst.arecod "
                    + "     and aremst.wh_id = locmst.wh_id "
                    + "     and aremst.dstr_flg = 1 "
                    + "     and locmst.stoloc = '" + escapeQuotes(depositLocation) + "'"
                    + "     and locmst.wh_id = '" + escapeQuotes(warehouseID) + "']");
        }
        catch (MocaException ex) {
            return false;
        }

        // The area lookup succeeded, so distribution is enabled
        return true;
    }

    /**
     * Retrieve the existing deposit load or carton for the shipment at the
     * storage location.
     *
     * @param storageLocation
     * @param cartonFlag
     * @param warehouseID
     * @return The inventory identifier, or an empty string if none exists.
     * @throws MocaException
     */
    @Override
    public String getExistedCartonOrLoadForShipmentOrStoreAtLocation(String storageLocation,
            String cartonFlag, String warehouseID) throws MocaException {

        MocaResults rs = null;

        // Only NotFoundException maps to an empty string; other MocaExceptions reach the caller.
        // cartonFlag is inserted unquoted, so it must be a numeric literal.
        try{
        // Search for the deposit inventory
        rs = _session.executeCommand(
            String.format("get rf default inventory for shipment at location " +
                          "   where stoloc = '%s' "+
                          "     and type_flag = %s " +
                          "     and wh_id = '%s' " +
                          "     and ship_id = '%s' ",
                           escapeQuotes(storageLocation), cartonFlag,
                           escapeQuotes(warehouseID), escapeQuotes(_shipmentID)));

        rs.next();
        return rs.getString("invtid");
        }
        catch (NotFoundException ex){
            return "";
        }
    }

    /*
     * Override the IDistributionDeposit.depositPiecesToDistributionLocation
     * interface.
     *
     * @throws MocaException
     */
    @Override
    public void depositPiecesToDistributionLocation(String destinationLoad,
        String cartonID, String destinationLocation, String itemNumber,
        String ItemClientID, String ScannedQuantity, String warehoudID,
        boolean cartonFlag, String loadLevel)
    throws MocaException {

        StringBuffer srcIdentifierClause = new StringBuffer();
        StringBuffer destIdentifierClause = new StringBuffer();
        MocaResults rs = null;
        int retStatus = 0;

        // This is the starting destination clause. For loads it may be replaced per identifier
        // further down.
        if(cartonFlag)
            destIdentifierClause.append(String.format(" and dstsub = '%s'", escapeQuotes(cartonID)));
        else
            destIdentifierClause.append(String.format(" and dstlod = '%s'", escapeQuotes(destinationLoad)));


        // The scanned text is parsed as a double and truncated, so "7.9" deposits at most 7.
        // Non-numeric text throws NumberFormatException.
        int scannedTotalQuantity = (Double.valueOf(ScannedQuantity)).intValue();

        // For loadLevel "S" the map is rewritten to subnum keys before the loop, because the loop
        // builds srcsub clauses from its keys. The rewrite stays in the map after this call.
        if("S".equals(loadLevel)){
            replaceDtlNumWithSubNumForCaseTrackingItem();
        }
        // Identifiers are visited in HashMap order, and each gets min(remaining, its quantity).
        // For example, scanned 7 with quantities 5 and 4 deposits 5 and then 2, and the loop stops
        // once the remainder is 0 or below.
        for(String sourceIdentifier : _identifiersForShipmentLine.keySet()){
            if(scannedTotalQuantity <= 0)
                break;

            // Set the Source Clause first
            if("S".equals(loadLevel))
                srcIdentifierClause.append(String.format(" and srcsub = '%s'", escapeQuotes(sourceIdentifier)));
            else
                srcIdentifierClause.append(String.format(" and srcdtl = '%s'", escapeQuotes(sourceIdentifier)));

            // When depositing to a load, use the movement location of the
            // source and generate a new load if the destination load is not
            // at that location.
            if(!cartonFlag){
                // Get the source Destination Location
                try{

                    // Reset so the result and status of the previous identifier do not carry into
                    // this lookup.
                    rs = null;
                    retStatus = 0;

                    rs = _session.executeCommand(" [select stoloc"
                        + "     from invmov"
                        + "    where lodnum = '"+escapeQuotes(sourceIdentifier)+"'"
                        + "     and wh_id  = '"+escapeQuotes(warehoudID)+"'"
                        + "]");
                }
                catch(MocaException ex){
                    retStatus = ex.getErrorCode();
                }

                // If the lookup fails or finds no row, the passed location is kept. Otherwise the
                // movement location replaces it, and the replacement also holds for later
                // identifiers.
                if(retStatus == 0){
                    if(rs.next()){
                        String dstlocFrmInvmov = "";
                        dstlocFrmInvmov = rs.getString("stoloc");
                        if(!destinationLocation.equals(dstlocFrmInvmov))
                            destinationLocation = dstlocFrmInvmov;
                    }
                }

                try{
                    rs = null;
                    retStatus = 0;

                    rs = _session.executeCommand(" [select 'X'"
                        + "     from invlod"
                        + "    where lodnum = '"+escapeQuotes(destinationLoad)+"'"
                        + "     and stoloc = '"+escapeQuotes(destinationLocation)+"'"
                        + "     and wh_id  = '"+escapeQuotes(warehoudID)+"'"
                        +  "]");
                }
                catch(MocaException ex){
                    retStatus = ex.getErrorCode();
                }

                // Only error code -1403 from the load check leads to a new load number; any other
                // outcome goes to the else branch.
                if(retStatus == WMDErrors.eDB_NO_ROWS_AFFECTED)
                {
                    rs = null;
                    retStatus = 0;

                    try{
                        rs = _session.executeDSQL("generate next number " +
                                                  "    where numcod = 'lodnum'");
                    }
                    catch(MocaException ex){
                        retStatus = ex.getErrorCode();
                    }

                    if(retStatus == 0){
                        if(rs.next()){
                            String newLodNum = "";
                            newLodNum = rs.getString("nxtnum");
                            // The clause is emptied first because it already holds a dstlod
                            // condition.
                            destIdentifierClause.setLength(0);
                            destIdentifierClause.append(String.format(" and dstlod = '%s'", escapeQuotes(newLodNum)));
                        }
                    }
                }
                else
                {
                    // Rebuilt because an earlier identifier may have switched the clause to a
                    // newly generated load.
                    destIdentifierClause.setLength(0);
                    destIdentifierClause.append(String.format(" and dstlod = '%s'", escapeQuotes(destinationLoad)));
                }
            }

            _session.executeCommand(String.format(
                "deposit rf pieces to put to store location " +
                " where wh_id = '%s'" +
                "    %s " +
                "    %s " +
                "    and dstloc = '%s'" +
                "    and prtnum = '%s'" +
                "    and prt_client_id = '%s'" +
                "    and dpsqty = %s " +
                "    and distro_flg = 0 " +
                "    and oprcod = '%s' ",
                escapeQuotes(warehoudID),
                srcIdentifierClause, destIdentifierClause,
                escapeQuotes(destinationLocation),
                escapeQuotes(itemNumber), escapeQuotes(ItemClientID),
                ( scannedTotalQuantity > _identifiersForShipmentLine.get(sourceIdentifier)) ?
                    (_identifiersForShipmentLine.get(sourceIdentifier)) : scannedTotalQuantity,
                escapeQuotes(wmdMtf.getWrkQue().getOprCod()) ));

            // Subtracting the full identifier quantity can make the remainder negative, which ends
            // the loop on the next pass.
            scannedTotalQuantity -= _identifiersForShipmentLine.get(sourceIdentifier);

            // The source clause is appended per identifier, so it must be emptied before the next
            // one.
            srcIdentifierClause.setLength(0);
        }

    }

    /**
     * Remove the deposited details from the current list.
     *
     * @param  sourceDetail The source detail
     * @param  devcod The device location
     * @return False if the detail is still at the device location, true
     *         otherwise.
     */
    @Override
    public boolean removeDepositedInventoryDetails(String sourceDetail, String devcod) {
        try{
            // Finding a row means the detail is still on a load at the device location (checked
            // through invlod.stoloc).
            _session.executeCommand(String.format(
                " [select 'x' " +
                "    from invdtl," +
                "          invsub," +
                "          invlod " +
                "   where invdtl.subnum = invsub.subnum " +
                "     and invsub.lodnum = invlod.lodnum " +
                "     and invdtl.dtlnum = '%s' " +
                "     and invlod.stoloc = '%s']", escapeQuotes(sourceDetail), escapeQuotes(devcod)));

            return false;
        }
        catch(MocaException ex){
            // Any MocaException returns true, but the detail leaves the map only for codes 510 and
            // -1403.
            if(ex.getErrorCode() == WMDErrors.eSRV_NO_ROWS_AFFECTED || ex.getErrorCode() == WMDErrors.eDB_NO_ROWS_AFFECTED){
                _identifiersForShipmentLine.remove(sourceDetail);
            }

            return true;
        }
    }

    /**
     * Clear all stored details
     */
    @Override
    public void clearInventoryDetails() {
        _identifiersForShipmentLine.clear();
    }

    /**
     * Add the scanned detail with its unit quantity to the stored map.
     *
     * @param detailNumber
     * @param unitQuantity
     */
    @Override
    public void addScannedInventoryDetail(String detailNumber, int unitQuantity) {
        _identifiersForShipmentLine.put(detailNumber, unitQuantity);
    }

    /**
     * Refine the stored details which can be deposit to the specific destination.
     *
     * @param destinationLocation The storage location that the details deposited
     * to
     */
    @Override
    public void filterInvalidInventoryDetails(String destinationLocation){
        // Removal goes through the iterator so the key set can shrink during the walk. next() is
        // called exactly once per pass, inside the format arguments.
        Iterator<String> detailsItr = _identifiersForShipmentLine.keySet().iterator();

        while (detailsItr.hasNext()){
            try{
                // An identifier is kept only if an invmov row with that lodnum exists at the
                // destination.
                _session.executeCommand(String.format(
                    "[select 'x' " +
                    "   from invmov " +
                    "  where stoloc = '%s' " +
                    "   and lodnum = '%s' ]", escapeQuotes(destinationLocation),
                    escapeQuotes(detailsItr.next())));
            }
            catch(MocaException ex){
                detailsItr.remove();
            }
        }

        // Runs after filtering so that only the surviving entries are re-read.
        this.refreshUnitQuantityFromDetail();
    }

    /**
     * Collect the details at the device that were picked together with the
     * given detail (same combination code).
     *
     * @param details The map to fill with detail numbers and unit quantities
     * @param detailNumber The detail number
     * @param deviceCode The device location
     * @return The total unit quantity, or 0 on error.
     */
    private int getRelatedidentifiersForShipmentLine(Map<String, Integer> details, String detailNumber, String deviceCode) {
        MocaResults rs = null;
        int totalQuantity = 0;

        try{
            // Related details are those whose pick work shares the combination code of the given
            // detail's pick work and whose inventory is at the device location.
            rs = _session.executeCommand(String.format(
                "[select iv2.dtlnum, " +
                "        iv2.untqty " +
                "   from pckwrk_view pv " +
                "   join pckwrk_view pv2 " +
                "     on pv.cmbcod = pv2.cmbcod " +
                "   join invdtl iv1 " +
                "     on iv1.wrkref_dtl = pv.wrkref_dtl " +
                "   join inventory_view iv2 " +
                "     on pv2.wrkref_dtl = iv2.wrkref_dtl " +
                "  where iv1.dtlnum = '%s' " +
                "    and iv2.stoloc = '%s']", escapeQuotes(detailNumber), escapeQuotes(deviceCode)));

            while(rs.next()){
                details.put(rs.getString("dtlnum"), rs.getInt("untqty"));
                totalQuantity += rs.getInt("untqty");
            }
        }
        catch(MocaException ex){
            totalQuantity = 0;
        }

        return totalQuantity;
    }


    /**
     * Get the latest unit qty from the stored distribution detail.
     */
    private void refreshUnitQuantityFromDetail(){
        MocaResults result = null;

        // Replacing the value of an existing key is not a structural change, so the key-set
        // iterator stays valid.
        Iterator<String> details = _identifiersForShipmentLine.keySet().iterator();

        while(details.hasNext()){
            String detailNumber = details.next();
            try{
                result = _session.executeCommand(String.format(
                    "[select untqty " +
                    "   from invdtl " +
                    "  where dtlnum = '%s']", escapeQuotes(detailNumber)));
                result.next();

                // A zero quantity or a failed lookup drops the detail from the map.
                if(result.getInt("untqty") == 0){
                    details.remove();
                }
                else{
                    _identifiersForShipmentLine.put(detailNumber, result.getInt("untqty"));
                }

            }
            catch(MocaException ex){
                details.remove();
            }
        }
    }

    /**
     * Replace the passed dtlnum with their subnum and sum related detail
     * quantity
     */
    private void replaceDtlNumWithSubNumForCaseTrackingItem()
            throws MocaException{
        String separator = "";
        StringBuilder list = new StringBuilder();
        String dtlNumWhereClause = "";
        MocaResults result = null;

        // Construct the dtlnum list here
        for(Map.Entry<String, Integer> entry : _identifiersForShipmentLine.entrySet()){
            // Keys are quoted and comma-joined. For example, keys A and B give " where dtlnum in
            // ('A','B')".
            list.append(String.format("%s'%s'", separator , escapeQuotes(entry.getKey()) ));
            separator = ",";
        }
        dtlNumWhereClause = String.format(" where dtlnum in (%s)", list.toString());

        try{

            // Details are summed per sub. For example, details of 3 and 2 units in one sub become
            // a single entry with casqty 5.
            result = _session.executeCommand(String.format(
                " [select subnum, sum(untqty) casqty " +
                "    from invdtl " +
                "    %s " +
                "   group by subnum ]",dtlNumWhereClause));

            // The map is cleared only after the query succeeds. On failure it keeps the detail
            // keys and the exception reaches the caller.
            _identifiersForShipmentLine.clear();

            while(result.next()){
                _identifiersForShipmentLine.put(result.getString("subnum"), result.getInt("casqty"));
            }

        }
        catch(MocaException ex){
            throw ex;
        }
    }

    /**
     * Double the single quotes of a value placed in a quoted literal.
     */
    private static String escapeQuotes(String value) {
        // Doubling the quotes keeps the value inside its literal, so "A'B" becomes "A''B". A null
        // stays null, which String.format prints as "null".
        return value == null ? null : value.replace("'", "''");
    }

}
