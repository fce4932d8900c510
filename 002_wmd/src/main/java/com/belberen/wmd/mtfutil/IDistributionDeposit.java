/*
 * Contract for depositing scanned pieces into a distribution location. It combines an area check,
 * a lookup of an existing carton or load at a location, and the deposit itself, which are the only
 * members that declare MocaException besides the area check. It also exposes read accessors and an
 * in-memory map of item quantities that scans add to and deposits or filters remove from.
 */
package com.belberen.wmd.mtfutil;

import com.belberen.moca.MocaException;

import java.util.Map;

public interface IDistributionDeposit {
    public boolean checkDistributionEnabledInArea(String whID, String areaID);
    
    public String getExistedCartonOrLoadForShipmentOrStoreAtLocation(String shipment, String locID, String whID) throws MocaException;
    
    public void depositPiecesToDistributionLocation(String whID, String workRef, String shipment, 
            String locID, String devcod, String cartonID, String lodnum,
            boolean deleteFromDeviceContext, String userID) throws MocaException;
    
    public String getDistributionID();

    public String getWorkReference();

    public String getCustomer();

    public String getShipmentID();

    public int getTotalQuantity();

    public Map<String, Integer> getDetailList();
    
    public void clearInventoryDetails();

    public void addScannedInventoryDetail(String itmnum, int quantity);
    
    public boolean removeDepositedInventoryDetails(String locID, String dstLoc);
    
    public void filterInvalidInventoryDetails(String orgID);
}
