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
 * detail to the distribution location. This class can handle the deposit of
 * a set of distribution details.
 *
 */
public class CDistributionDepositForDistro implements IDistributionDeposit {

    /**
     * Session information
     */
    private IFrameworkSession _session = null;

    /**
     * The distribution ID will be processed.
     */
    private String _distributionID;

    /**
     * The work reference which the distribution deposited with.
     */
    private String _workReference;

    /**
     * The customer of this distro_id
     */
    private String _customer;

    /**
     * Store all scanned source details with its unit quantity.
     * <p>
     * <code>Map<dtlnum, untqty></code>
     */
    private Map<String, Integer> _detailsForDistro;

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
    public CDistributionDepositForDistro(IFrameworkSession session) {
        // Only the session and the MTF utility are set here; the distribution, customer, detail
        // map and total stay unset.
        _session = session;
        wmdMtf = (CWmdMtfUtil) _session.getGlobalObjMap().get("WMDMTF");
    }

    /**
     * Constructor.
     *
     * @param session
     *            The session
     * @param distributionID
     *            The distribution ID
     * @param workReference
     *            The work reference
     * @param customer
     *            The customer
     * @param detailNumber
     *            The first detail number
     */
    public CDistributionDepositForDistro(IFrameworkSession session,
            String distributionID, String workReference, String customer,
            String detailNumber) {
        _session = session;
        _distributionID = distributionID;
        _workReference = workReference;
        _customer = customer;
        _detailsForDistro = new HashMap<String, Integer>();
        // The total is the sum of unit quantities over all details sharing the given detail's
        // distro_id, or 0 if the query fails.
        _totalQuantity = getRelatedDetailsForDistro(_detailsForDistro,
                detailNumber);
        wmdMtf = (CWmdMtfUtil) _session.getGlobalObjMap().get("WMDMTF");
    }

    @Override
    public String getDistributionID() {
        return _distributionID;
    }

    @Override
    public String getWorkReference() {
        return _workReference;
    }

    @Override
    public String getCustomer() {
        return _customer;
    }

    /**
     * Distro deposits are keyed by distribution ID and customer, so the shipment ID is always an
     * empty string.
     */
    @Override
    public String getShipmentID() {
        return "";
    }

    @Override
    public int getTotalQuantity() {
        return _totalQuantity;
    }

    @Override
    public Map<String, Integer> getDetailList() {
        return _detailsForDistro;
    }

    /**
     * Check if the distribution storage area is enabled in location
     *
     * @param depositLocation
     *            The deposit location
     * @return True if the distribution storage area is enable in the location,
     *         or false if not.
     */
    @Override
    public boolean checkDistributionEnabledInArea(String depositLocation,
            String warehouseID) {
        // Check the area id
        try {
            _session.executeCommand(" [select 'X'" + "     from locmst, "
                    + "         aremst "
                    + "   where aremst.arecod = locmst.arecod "
                    + "     and aremst.wh_id = locmst.wh_id "
                    + "     and aremst.dstr_flg = 1 "
                    + "     and locmst.stoloc = '" + escapeQuotes(depositLocation) + "'"
                    + "     and locmst.wh_id = '" + escapeQuotes(warehouseID) + "']");
        } catch (MocaException ex) {
            return false;
        }

        // The area lookup succeeded, so distribution is enabled
        return true;
    }

    /**
     * Retrieve the existing distribution deposit load or carton for the
     * customer at the storage location.
     *
     * @param storageLocation
     * @param cartonFlag
     * @param warehouseID
     * @return The inventory identifier, or an empty string if none exists.
     * @throws MocaException
     */
    @Override
    public String getExistedCartonOrLoadForShipmentOrStoreAtLocation(
            String storageLocation, String cartonFlag, String warehouseID)
            throws MocaException {

        MocaResults rs = null;

        // An empty flag defaults to 0 so that the unquoted type_flag literal stays valid. A null
        // flag throws NullPointerException here.
        if (cartonFlag.isEmpty())
            cartonFlag = "0";

        // Only NotFoundException maps to an empty string; other MocaExceptions reach the caller.
        try {
            // Search for the deposit inventory
            rs = _session
                    .executeCommand(String
                            .format("get rf default inventory for distro at location "
                                    + "   where stoloc = '%s' "
                                    + "     and type_flag = %s "
                                    + "     and wh_id = '%s' "
                                    + "     and cstnum = '%s' ", escapeQuotes(storageLocation),
                                    cartonFlag, escapeQuotes(warehouseID), escapeQuotes(_customer)));

            rs.next();
            return rs.getString("invtid");
        } catch (NotFoundException ex) {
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
            boolean cartonFlag, String loadLevel) throws MocaException {

        StringBuffer destIdentifierClause = new StringBuffer();

        // Set the Destination Clause first
        if (cartonFlag)
            destIdentifierClause.append(String.format(" and dstsub = '%s'",
                    escapeQuotes(cartonID)));
        else
            destIdentifierClause.append(String.format(" and dstlod = '%s'",
                    escapeQuotes(destinationLoad)));

        // Integer.valueOf accepts whole numbers only, so "7.0" or an empty string throws
        // NumberFormatException.
        int scannedTotalQuantity = Integer.valueOf(ScannedQuantity);

        // Details get min(remaining, their quantity) in HashMap order. For example, scanned 7 with
        // quantities 5 and 4 deposits 5, then 2.
        for (String sourceDetail : _detailsForDistro.keySet()) {

            if (scannedTotalQuantity <= 0)
                break;

            // distro_flg = 1 marks a distribution deposit. Unlike the bulk pick class, the
            // destination clause stays the same for every detail.
            _session.executeCommand(String.format(
                    "deposit rf pieces to put to store location "
                            + " where wh_id = '%s'" + "    and srcdtl = '%s'"
                            + "    %s " + "    and dstloc = '%s'"
                            + "    and prtnum = '%s'"
                            + "    and prt_client_id = '%s'" + "    and dpsqty = "
                            + "%s " + "    and distro_flg = 1 "
                            + "    and oprcod = '%s' ", escapeQuotes(warehoudID),
                            escapeQuotes(sourceDetail),
                            destIdentifierClause, escapeQuotes(destinationLocation),
                            escapeQuotes(itemNumber), escapeQuotes(ItemClientID),
                            (scannedTotalQuantity > _detailsForDistro.get(sourceDetail)) ? 
                            _detailsForDistro.get(sourceDetail) :
                            scannedTotalQuantity,
                            escapeQuotes(wmdMtf.getWrkQue().getOprCod())));

            // Update the remaining scanned quantity
            scannedTotalQuantity -= _detailsForDistro.get(sourceDetail);
        }
        
        // Clear the stored details after the deposit
        clearInventoryDetails();
    }

    /**
     * Remove the deposited distribution details from current distribution list.
     *
     * @param sourceDetail
     *            The source detail
     * @param devcod
     *            The device location
     * @return False if the detail is still at the device location, true
     *         otherwise.
     */
    @Override
    public boolean removeDepositedInventoryDetails(String sourceDetail, String devcod) {
        // Check if all the detail has deposited yet.
        try {
            // Finding a row means the detail's sub is still at the device location (checked
            // through invsub.stoloc).
            _session.executeCommand(String.format(
                    " [select 'x' " 
                    + "    from invdtl,"
                    + "          invsub,"
                    + "          invlod "
                    + "   where invdtl.subnum = invsub.subnum "
                    + "     and invsub.lodnum = invlod.lodnum "
                    + "     and invdtl.dtlnum = '%s' " 
                    + "     and invsub.stoloc = '%s']", escapeQuotes(sourceDetail),
                    escapeQuotes(devcod)));

            return false;
        } catch (MocaException ex) {
            // Check if the detail num does not exist any more
            if (ex.getErrorCode() == WMDErrors.eSRV_NO_ROWS_AFFECTED || ex.getErrorCode() == WMDErrors.eDB_NO_ROWS_AFFECTED)
                _detailsForDistro.remove(sourceDetail);
            // Any MocaException returns true, but the detail leaves the map only for codes 510 and
            // -1403.
            return true;
        }
    }

    /**
     * Clear all stored details
     */
    @Override
    public void clearInventoryDetails() {
        _detailsForDistro.clear();
    }

    /**
     * Add the scanned detail with its unit quantity to the stored map.
     *
     * @param detailNumber
     * @param unitQuantity
     */
    @Override
    public void addScannedInventoryDetail(String detailNumber, int unitQuantity) {
        _detailsForDistro.put(detailNumber, unitQuantity);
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
        // called exactly once per pass.
        Iterator<String> detailsItr = _detailsForDistro.keySet().iterator();

        while (detailsItr.hasNext()){
            try{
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
     * Collect all details sharing the distribution ID of the given detail.
     *
     * @param details The map to fill with detail numbers and unit quantities
     * @param detailNumber The detail number
     * @return The total unit quantity, or 0 on error.
     */
    private int getRelatedDetailsForDistro(Map<String, Integer> details,
            String detailNumber) {
        MocaResults rs = null;
        int totalQuantity = 0;

        try {
            // The given detail shares its own distro_id, so it is in the result whenever it
            // exists.
            rs = _session
                    .executeCommand(String
                            .format(" [select iv2.dtlnum,"
                                    + "          iv2.untqty "
                                    + "    from invdtl iv1,"
                                    + "          invdtl iv2"
                                    + "     where iv1.distro_id = iv2.distro_id "
                                    + "     and iv1.dtlnum = '%s'] ",
                                    escapeQuotes(detailNumber)));

            while (rs.next()) {
                details.put(rs.getString("dtlnum"), rs.getInt("untqty"));
                totalQuantity += rs.getInt("untqty");
            }
        } catch (MocaException ex) {
            totalQuantity = 0;
        }

        return totalQuantity;
    }

    /**
     * Get the latest unit qty from the stored distribution detail.
     */
    private void refreshUnitQuantityFromDetail() {
        MocaResults result = null;

        // Replacing the value of an existing key does not invalidate the key-set iterator; a zero
        // quantity or a failed lookup drops the detail.
        Iterator<String> details = _detailsForDistro.keySet().iterator();

        while (details.hasNext()) {
            String detailNumber = details.next();
            try {
                result = _session.executeCommand(String.format(
                        "[select untqty " + "   from invdtl "
                                + "  where dtlnum = '%s']", escapeQuotes(detailNumber)));
                result.next();

                if (result.getInt("untqty") == 0) {
                    details.remove();
                } else {
                    _detailsForDistro.put(detailNumber, result.getInt("untqty"));
                }

            } catch (MocaException ex) {
                details.remove();
            }
        }
    }

    /**
     * Double the single quotes of a value placed in a quoted literal.
     */
    private static String escapeQuotes(String value) {
        // Doubling the quotes keeps the value inside its literal, so "A'B" becomes "A''B". A null
        // stays null and prints as "null".
        return value == null ? null : value.replace("'", "''");
    }
}
