package com.belberen.wmd.alloc;

import com.belberen.moca.EditableResults;
import com.belberen.moca.MocaResults;
import com.belberen.moca.util.MocaUtils;
import com.belberen.wmd.util.UserDefinedInventoryAttributes;

/**
 * AllocInfo holds all of the detail for allocating an order.<br>
 * <br>
 * AllocInfo is not thread safe.<br>
 *
 */
public class AllocInfo {

    /*CONSTANT VALUES USED FOR DEFAULTS*/
    private static final UserDefinedInventoryAttributes DEFAULT_UDIA_VALUE 
        = null;
    /**
     * Passing this null into setRuleResults still produces an empty, non-null result set.
     */
    private static final MocaResults DEFAULT_MOCA_RESULTS_VALUE = null;
    /**
     * Unset strings are "" rather than null. compareStrings treats "" and null as different, so a
     * defaulted field does not match a field explicitly set to null.
     */
    private static final String DEFAULT_STRING_VALUE = "";
    /**
     * Integer.MIN_VALUE is used as "not set" so that 0 stays available as a real quantity.
     */
    private static final int DEFAULT_INT_VALUE = Integer.MIN_VALUE;
    /**
     * Negative infinity is used as "not set" for the case volume. Any real volume, including 0.0,
     * compares greater than it.
     */
    private static final double DEFAULT_DOUBLE_VALUE = 
        Double.NEGATIVE_INFINITY;
    /**
     * Boolean.FALSE is unboxed to the primitive false, so unset flags read as false.
     */
    private static final boolean DEFAULT_BOOL_VALUE  = Boolean.FALSE;
    
    /**
     * Constructor is provided with defaults to allow construction with
     * non-default values for just the attributes that need to be set, rather
     * than having to fill out all the attributes.
     */
    public AllocInfo() {
        // Fills every field with a sentinel that marks it as unset. Ints get Integer.MIN_VALUE,
        // the double gets negative infinity, Strings get "", booleans get false, and the UDIA and
        // rule results get null. Code reading these fields tells "unset" apart from a real value
        // by these sentinels. For example, an unset pick quantity reads as Integer.MIN_VALUE, not
        // 0.
        this(DEFAULT_INT_VALUE,     //_allocatedCases
                     DEFAULT_STRING_VALUE,  //_allocatedFootprint
                DEFAULT_INT_VALUE,          //_allocatedInnerPacks
                     DEFAULT_INT_VALUE,     //_allocatedPallets
                     DEFAULT_STRING_VALUE,  //_allocationSearchPath
                DEFAULT_STRING_VALUE,       //_assetType
                DEFAULT_STRING_VALUE,       //_btoSequenceNumber
                DEFAULT_STRING_VALUE,       //_carrierCode
                DEFAULT_DOUBLE_VALUE,       //_caseVolume
                 DEFAULT_STRING_VALUE,      //_clientId
                DEFAULT_BOOL_VALUE,         //_complexFlag
                 DEFAULT_BOOL_VALUE,        //_countFlag
                DEFAULT_BOOL_VALUE,         //_crossDockFlag
                DEFAULT_BOOL_VALUE,         //_crossDockInserted
                 DEFAULT_BOOL_VALUE,        //_customsBondFlag
                     DEFAULT_INT_VALUE,     //_detailRowCount
                DEFAULT_STRING_VALUE,       //_destinationArea
                DEFAULT_STRING_VALUE,       //_destinationLocation
                DEFAULT_STRING_VALUE,       //_distroId
                 DEFAULT_BOOL_VALUE,        //_dutyStampFlag
                DEFAULT_STRING_VALUE,       //_enteredDate
                DEFAULT_STRING_VALUE,       //_expirationDate
                DEFAULT_STRING_VALUE,       //_footprintCode
                DEFAULT_STRING_VALUE,       //_freshnessDate
                DEFAULT_BOOL_VALUE,         //_freshnessProcessFlag
                DEFAULT_STRING_VALUE,       //_inventoryStatusProgression
                DEFAULT_BOOL_VALUE,         //_isDistro
                DEFAULT_STRING_VALUE,       //_lotNumber
                DEFAULT_STRING_VALUE,       //_manufactureDate
                DEFAULT_STRING_VALUE,       //_marriedCode
                    DEFAULT_INT_VALUE,      //_minimumShelfHours
                DEFAULT_BOOL_VALUE,         //_nonAllocateableOrderLineFlag
                DEFAULT_STRING_VALUE,       //_orderLine
                DEFAULT_STRING_VALUE,       //_orderNumber
                DEFAULT_STRING_VALUE,       //_orderSubLine
                DEFAULT_STRING_VALUE,       //_orderType
                DEFAULT_STRING_VALUE,       //_originCode
                DEFAULT_STRING_VALUE,       //_partClientId
                DEFAULT_BOOL_VALUE,         //_partialFlag
                DEFAULT_STRING_VALUE,       //_partNumber
                     DEFAULT_INT_VALUE,     //_pickQuantity
                DEFAULT_STRING_VALUE,       //_processingPriority
                DEFAULT_STRING_VALUE,       //_revisionLevel
                DEFAULT_STRING_VALUE,       //_rotationId
                DEFAULT_BOOL_VALUE,         //_roundPickQtyFlag
                DEFAULT_STRING_VALUE,       //_routeToCustomer
                DEFAULT_STRING_VALUE,       //_ruleName
                DEFAULT_MOCA_RESULTS_VALUE, //_ruleResults
                DEFAULT_STRING_VALUE,       //_sendToCustomer
                DEFAULT_STRING_VALUE,       //_serviceLevel
                DEFAULT_STRING_VALUE,       //_shipId
                DEFAULT_STRING_VALUE,       //_shipLineId
                DEFAULT_STRING_VALUE,       //_slot
                DEFAULT_BOOL_VALUE,         //_splitFlag
                DEFAULT_BOOL_VALUE,         //_standardCaseFlag
                DEFAULT_STRING_VALUE,       //_stopId
                DEFAULT_STRING_VALUE,       //_supplierLotNumber
                DEFAULT_STRING_VALUE,       //_supplierNumber
              DEFAULT_UDIA_VALUE,           //_udia
                 DEFAULT_INT_VALUE,         //_unitsPerPallet
                Integer.MIN_VALUE,          //_unitsPerCase
                DEFAULT_BOOL_VALUE,         //_validRuleFlag
                DEFAULT_STRING_VALUE,       //_warehouseId
                DEFAULT_STRING_VALUE);      //_bulkPickRuleValue
    }
    
    /**
     * Creates an AllocInfo with every attribute given.
     * @param allocatedCases
     * @param allocatedFootprint
     * @param allocatedInnerPacks
     * @param allocatedPallets
     * @param allocationSearchPath
     * @param assetType
     * @param btoSequenceNumber
     * @param carrierCode
     * @param caseVolume
     * @param clientId
     * @param complexFlag
     * @param countFlag
     * @param crossDockFlag
     * @param crossDockInserted
     * @param customsBondFlag
     * @param detailRowCount
     * @param destinationArea
     * @param destinationLocation
     * @param distroId
     * @param dutyStampFlag
     * @param enteredDate
     * @param expirationDate
     * @param footprintCode
     * @param freshnessDate
     * @param freshnessProcessFlag
     * @param inventoryStatusProgression
     * @param isDistro
     * @param lotNumber
     * @param manufactureDate
     * @param marriedCode
     * @param minimumShelfHours
     * @param nonAllocateableOrderLineFlag
     * @param orderLine
     * @param orderNumber
     * @param orderSubLine
     * @param orderType
     * @param originCode
     * @param partClientId
     * @param partialFlag
     * @param partNumber
     * @param pickQuantity
     * @param processingPriority
     * @param revisionLevel
     * @param rotationId
     * @param roundPickQtyFlag
     * @param routeToCustomer
     * @param ruleName
     * @param ruleResults
     * @param sendToCustomer
     * @param serviceLevel
     * @param shipId
     * @param shipLineId
     * @param slot
     * @param splitFlag
     * @param standardCaseFlag
     * @param stopId
     * @param supplierLotNumber
     * @param supplierNumber
     * @param udia
     * @param unitsPerPallet
     * @param unitsPerCase
     * @param validRuleFlag
     * @param warehouseId
     * @param bulkPickRuleValue
     */
    @SuppressWarnings("PMD.ExcessiveParameterList")
    public AllocInfo(
            int allocatedCases,
            String allocatedFootprint,
            int allocatedInnerPacks,
            int allocatedPallets,
            String allocationSearchPath, String assetType,
            String btoSequenceNumber,
            String carrierCode,
            double caseVolume, String clientId,
            boolean complexFlag,
            boolean countFlag,
            boolean crossDockFlag,
            boolean crossDockInserted,
            boolean customsBondFlag,
            int detailRowCount, String destinationArea,
            String destinationLocation,
            String distroId,
            boolean dutyStampFlag,
            String enteredDate,
            String expirationDate,
            String footprintCode,
            String freshnessDate,
            boolean freshnessProcessFlag,
            String inventoryStatusProgression,
            boolean isDistro,
            String lotNumber, String manufactureDate,
            String marriedCode,
            int minimumShelfHours,
            boolean nonAllocateableOrderLineFlag,
            String orderLine, String orderNumber,
            String orderSubLine,
            String orderType, String originCode,
            String partClientId,
            boolean partialFlag,
            String partNumber,
            int pickQuantity,
            String processingPriority,
            String revisionLevel,
            String rotationId,
            boolean roundPickQtyFlag,
            String routeToCustomer,
            String ruleName, MocaResults ruleResults,
            String sendToCustomer,
            String serviceLevel,
            String shipId, String shipLineId, String slot,
            boolean splitFlag,
            boolean standardCaseFlag,
            String stopId,
            String supplierLotNumber,
            String supplierNumber,
            UserDefinedInventoryAttributes udia,
            int unitsPerPallet,
            int unitsPerCase,
            boolean validRuleFlag,
            String warehouseId,
            String bulkPickRuleValue) {

        // Every field is assigned through its setter, so setter behaviour (fresh rule results,
        // copied UDIA) also applies during construction. The long list of same-typed parameters
        // must stay in the same order here, in the default constructor and in copy(). Swapping two
        // String or int arguments still compiles and silently puts values in the wrong fields.
        setAllocatedCases(allocatedCases);
        setAllocatedFootprint(allocatedFootprint);
        setAllocatedInnerPacks(allocatedInnerPacks);
        setAllocatedPallets(allocatedPallets);
        setAllocationSearchPath(allocationSearchPath);
        setAssetType(assetType);
        setBtoSequenceNumber(btoSequenceNumber);
        setCarrierCode(carrierCode);
        setCaseVolume(caseVolume);
        setClientId(clientId);
        setComplexFlag(complexFlag);
        setCountFlag(countFlag);
        setCrossDockFlag(crossDockFlag);
        setCrossDockInserted(crossDockInserted);
        setCustomsBondFlag(customsBondFlag);
        setDetailRowCount(detailRowCount);
        setDestinationArea(destinationArea);
        setDestinationLocation(destinationLocation);
        setDistroId(distroId);
        setDutyStampFlag(dutyStampFlag);
        setEnteredDate(enteredDate);
        setExpirationDate(expirationDate);
        setFootprintCode(footprintCode);
        setFreshnessDate(freshnessDate);
        setFreshnessProcessFlag(freshnessProcessFlag);
        setInventoryStatusProgression(inventoryStatusProgression);
        setIsDistro(isDistro);
        setLotNumber(lotNumber);
        setManufactureDate(manufactureDate);
        setMarriedCode(marriedCode);
        setMinimumShelfHours(minimumShelfHours);
        setNonAllocateableOrderLineFlag(nonAllocateableOrderLineFlag);
        setOrderLine(orderLine);
        setOrderNumber(orderNumber);
        setOrderSubLine(orderSubLine);
        setOrderType(orderType);
        setOriginCode(originCode);
        setPartClientId(partClientId);
        setPartialFlag(partialFlag);
        setPartNumber(partNumber);
        setPickQuantity(pickQuantity);
        setProcessingPriority(processingPriority);
        setRevisionLevel(revisionLevel);
        setRotationId(rotationId);
        setRoundPickQtyFlag(roundPickQtyFlag);
        setRouteToCustomer(routeToCustomer);
        setRuleName(ruleName);
        setRuleResults(ruleResults);
        setSendToCustomer(sendToCustomer);
        setServiceLevel(serviceLevel);
        setShipId(shipId);
        setShipLineId(shipLineId);
        setSlot(slot);
        setSplitFlag(splitFlag);
        setStandardCaseFlag(standardCaseFlag);
        setStopId(stopId);
        setSupplierLotNumber(supplierLotNumber);
        setSupplierNumber(supplierNumber);
        setUserDefinedInventoryAttributes(udia);
        setUnitsPerPallet(unitsPerPallet);
        setUnitsPerCase(unitsPerCase);
        setValidRuleFlag(validRuleFlag);
        setWarehouseId(warehouseId);
        setBulkPickRuleValue(bulkPickRuleValue);
    }
    
    /**
     * Copy method.  This method creates and returns 
     * a brand new object having the identical state to that
     * of the given object.
     * 
     * @param obj
     */
    public static AllocInfo copy(AllocInfo obj) {
        // Create the new rule results.
        EditableResults newRes = MocaUtils.currentContext().newResults();
        // The copy's rule results come from a result set created here, so the new object does not
        // take over the source's result set object. A source with null or zero-row rule results
        // gives the copy an empty result set.
        if (obj.getRuleResults() != null && 
           obj.getRuleResults().getRowCount() > 0) {
            // This also runs again inside the constructor's setRuleResults, which builds its own
            // result set from newRes.
            MocaUtils.copyResults(newRes, obj.getRuleResults());
        }
        
        // Create a brand new AllocInfo Object using the given one.
        return new AllocInfo(obj.getAllocatedCases(),
                obj.getAllocatedFootprint(),
                obj.getAllocatedInnerPacks(),
                obj.getAllocatedPallets(),
                obj.getAllocationSearchPath(),
                obj.getAssetType(),
                obj.getBtoSequenceNumber(),
                obj.getCarrierCode(),
                obj.getCaseVolume(),
                obj.getClientId(),
                obj.getComplexFlag(),
                obj.getCountFlag(),
                obj.getCrossDockFlag(),
                obj.getCrossDockInserted(),
                obj.getCustomsBondFlag(),
                obj.getDetailRowCount(),
                obj.getDestinationArea(),
                obj.getDestinationLocation(),
                obj.getDistroId(),
                obj.getDutyStampFlag(),
                obj.getEnteredDate(),
                obj.getExpirationDate(),
                obj.getFootprintCode(),
                obj.getFreshnessDate(),
                obj.getFreshnessProcessFlag(),
                obj.getInventoryStatusProgression(),
                obj.isDistro(),
                obj.getLotNumber(),
                obj.getManufactureDate(),
                obj.getMarriedCode(),
                obj.getMinimumShelfHours(),
                obj.getNonAllocateableOrderLineFlag(),
                obj.getOrderLine(),
                obj.getOrderNumber(),
                obj.getOrderSubLine(),
                obj.getOrderType(),
                obj.getOriginCode(),
                obj.getPartClientId(),
                obj.getPartialFlag(),
                obj.getPartNumber(),
                obj.getPickQuantity(),
                obj.getProcessingPriority(),
                obj.getRevisionLevel(),
                obj.getRotationId(),
                obj.getRoundPickQtyFlag(),
                obj.getRouteToCustomer(),
                obj.getRuleName(),
                newRes,
                obj.getSendToCustomer(),
                obj.getServiceLevel(),
                obj.getShipId(),
                obj.getShipLineId(),
                obj.getSlot(),
                obj.getSplitFlag(),
                obj.getStandardCaseFlag(),
                obj.getStopId(),
                obj.getSupplierLotNumber(),
                obj.getSupplierNumber(),
                obj.getUdia() != null ? obj.getUdia().copy() : null,
                obj.getUnitsPerPallet(),
                obj.getUnitsPerCase(),
                obj.getValidRuleFlag(),
                obj.getWarehouseId(),
                obj.getbulkPickRuleValue());
       
    }

    /**
     * Look at the rule name and see if they match to determine if the
     * attributes match. 
     */
    public static boolean checkAttributeMatchInRule(AllocInfo obj1, 
            AllocInfo obj2) {
        // Both arguments must be non-null; their rule names are read without a null check.
        boolean matchFound = false;
        String rule1 = obj1.getRuleName();
        String rule2 = obj2.getRuleName();

        //The method returns true if either both rule names 
        //are null or empty or both are non-empty and equal
        // else we compare the attributes. 
        if ((rule1 == null || rule1.isEmpty())
        && (rule2 == null || rule2.isEmpty())) {
            matchFound = true;
        }
        else if (rule1 == null || rule1.isEmpty() 
                || rule2 == null || rule2.isEmpty()) {
            matchFound = false;
        }
        else if (rule1.equals(rule2)) {
            matchFound = true;
        }
        else if (compareAttributes(obj1, obj2)) {
            matchFound = true;
        }
        else if (obj1.getComplexFlag() && obj2.getComplexFlag()
                && obj1.getDetailRowCount() == obj2.getDetailRowCount()) {
            matchFound = compareRuleResults(obj1.getRuleResults(), 
                    obj2.getRuleResults());
        }

        return matchFound;
    }

    /**
     * Compare individual attributes for simple rules.
     */
    private static boolean compareAttributes(AllocInfo obj1, AllocInfo obj2) {
        // Stays false unless both rules are simple. A complex rule on either side never matches
        // here.
        boolean compareOk = false;
        // if both rules are simple then verify that their attributes
        // are the same for the following attributes.
        if (!obj1.getComplexFlag() && !obj2.getComplexFlag()) {
            // Each check uses compareStrings, so null matches only null, and "" does not match
            // null.
            if (compareStrings(obj1.getLotNumber(), obj2.getLotNumber())
                    && compareStrings(obj1.getSupplierLotNumber(), 
                            obj2.getSupplierLotNumber())
                    && compareStrings(obj1.getRevisionLevel(), 
                            obj2.getRevisionLevel())
                    && compareStrings(obj1.getOriginCode(), 
                            obj2.getOriginCode())
                    && compareStrings(obj1.getManufactureDate(), 
                            obj2.getManufactureDate())
                    && compareStrings(obj1.getExpirationDate(), 
                            obj2.getExpirationDate())
                    && compareStrings(obj1.getRotationId(), 
                            obj2.getRotationId())
                    && obj1.getCustomsBondFlag() == obj2.getCustomsBondFlag()
                    && obj1.getDutyStampFlag() == obj2.getDutyStampFlag()
                    && UserDefinedInventoryAttributes.compare(obj1.getUdia(), 
                            obj2.getUdia())) {
                compareOk = true;
            }
        }
        return compareOk;
    }

    /**
     * Compare two strings and see if they are the same.
     */
    private static boolean compareStrings(String str1, String str2) {
        // Null-aware, case-sensitive equality. Two nulls are equal, one null against a non-null is
        // never equal, and "" differs from null. For example, ("", null) gives false, (null, null)
        // gives true, and ("abc", "ABC") gives false.
        boolean retRes = false;

        if (str1 == null && str2 == null) {
            retRes = true;
        }
        else if (str1 != null && str2 != null) {
            retRes = str1.equals(str2);
        }
        return retRes;
    }

    /**
     * Compares the rule result sets of complex rules to see if they contain
     * the same values.
     */
    private static boolean compareRuleResults(MocaResults res1, 
            MocaResults res2) {
        // Starts as true, so when either result set is null, or res1 has no rows, the two rule
        // results count as matching.
        boolean compareOk = true;
        if ((res1 != null) && (res2 != null)) {
            // Rows are paired by position: the nth row of res1 is checked against the nth row of
            // res2 on the grpopr, field_name, operator and value columns. The same conditions in a
            // different row order do not match. Row counts are not compared here; the only caller
            // first requires equal detailRowCount values. Both cursors are reset to the start, then
            // advanced and left where the loop stopped, so anything that reads these results
            // afterward starts from that position.
            res1.reset();
            res2.reset();
            while (res1.next()) {
                res2.next();
                if (!compareStrings(res1.getString("grpopr"),
                        res2.getString("grpopr"))
                        || !compareStrings(res1.getString("field_name"), 
                                res2.getString("field_name"))
                        || !compareStrings(res1.getString("operator"), 
                                res2.getString("operator"))
                        || !compareStrings(res1.getString("value"), 
                                res2.getString("value"))) {
                    compareOk = false;
                    break;
                }
            }
        }
        return compareOk;
    }
    
    /**
     * Gets the _ruleResults.
     * 
     * @return MocaResults
     */
    public MocaResults getRuleResults() {
        // Returns the stored result set itself, not a copy. Moving its cursor, including through
        // compareRuleResults, changes the position seen by every later reader of this instance.
        return _ruleResults;
    }

    /**
     * Gets the _udia.
     * 
     * @return UserDefinedInventoryAttributes.
     */
    public UserDefinedInventoryAttributes getUdia() {
        return _udia;
    }   

    /**
     * Gets the _allocatedFootprint.
     * 
     * @return String
     */
    public String getAllocatedFootprint() {
        return _allocatedFootprint;
    }

    /**
     * Gets the _allocationSearchPath.
     * 
     * @return String
     */
    public String getAllocationSearchPath() {
        return _allocationSearchPath;
    }

    /**
     * Gets the _assetType.
     * 
     * @return String
     */
    public String getAssetType() {
        return _assetType;
    }

    /**
     * Gets the _btoSequenceNumber.
     * 
     * @return String
     */
    public String getBtoSequenceNumber() {
        return _btoSequenceNumber;
    }

    /**
     * Gets the _carrierCode.
     * 
     * @return String
     */
    public String getCarrierCode() {
        return _carrierCode;
    }
    
    /**
     * Gets the _clientId.
     * 
     * @return String
     */
    public String getClientId() {
        return _clientId;
    }

    /**
     * Gets the _destinationArea.
     * 
     * @return String
     */
    public String getDestinationArea() {
        return _destinationArea;
    }
    
    /**
     * Gets the _destinationLocation.
     * 
     * @return String
     */
    public String getDestinationLocation()  {
        return _destinationLocation;
    }
    
    /**
     * Gets the _distroId.
     * 
     * @return String
     */
    public String getDistroId() {
        return _distroId;
    } 

    /**
     * Gets the _enteredDate.
     * 
     * @return String
     */
    public String getEnteredDate() {
        return _enteredDate;
    }
    
    /**
     * Gets the _expirationDate.
     * 
     * @return String
     */
    public String getExpirationDate() {
        return _expirationDate;
    }
    
    /**
     * Gets the _footprintCode.
     * 
     * @return String
     */
    public String getFootprintCode() {
        return _footprintCode;
    }
    
    /**
     * Gets the _freshnessDate.
     * 
     * @return String
     */
    public String getFreshnessDate() {
        return _freshnessDate;
    }

    /**
     * Gets the _inventoryStatusProgression.
     * 
     * @return String
     */
    public String getInventoryStatusProgression() {
        return _inventoryStatusProgression;
    }

    /**
     * Gets the _lotNumber.
     * 
     * @return String
     */
    public String getLotNumber() {
        return _lotNumber;
    }

    /**
     * Gets the _manufactureDate.
     * 
     * @return String
     */
    public String getManufactureDate() {
        return _manufactureDate;
    }
    
    /**
     * Gets the _marriedCode.
     * 
     * @return String
     */
    public String getMarriedCode() {
        return _marriedCode;
    }

    /**
     * Gets the _orderLine.
     * 
     * @return String
     */
    public String getOrderLine() {
        return _orderLine;
    }

    /**
     * Gets the _orderNumber.
     * 
     * @return String
     */
    public String getOrderNumber() {
        return _orderNumber;
    }

    /**
     * Gets the _orderSubLine.
     * 
     * @return String
     */
    public String getOrderSubLine() {
        return _orderSubLine;
    }

    /**
     * Gets the _orderType.
     * 
     * @return String
     */
    public String getOrderType() {
        return _orderType;
    }
    
    /**
     * Gets the _originCode.
     * 
     * @return String
     */
    public String getOriginCode() {
        return _originCode;
    }    
    
    /**
     * Gets the _partClientId.
     * 
     * @return String
     */
    public String getPartClientId() {
        return _partClientId;
    }
    
    /**
     * Gets the _partNumber.
     * 
     * @return String
     */
    public String getPartNumber() {
        return _partNumber;
    }

    /**
     * Gets the _processingPriority.
     * 
     * @return String
     */
    public String getProcessingPriority() {
        return _processingPriority;
    }

    /**
     * Gets the _revisionLevel.
     * 
     * @return String
     */
    public String getRevisionLevel() {
        return _revisionLevel;
    }

    /**
     * Gets the _rotationId.
     * 
     * @return String
     */
    public String getRotationId() {
        return _rotationId;
    }

    /**
     * Gets the _routeToCustomer.
     * 
     * @return String
     */
    public String getRouteToCustomer() {
        return _routeToCustomer;
    }

    /**
     * Gets the _ruleName.
     * 
     * @return String
     */
    public String getRuleName() {
        return _ruleName;
    }

    /**
     * Gets the _sendToCustomer.
     * 
     * @return String
     */
    public String getSendToCustomer() {
        return _sendToCustomer;
    }

    /**
     * Gets the _serviceLevel.
     * 
     * @return String
     */
    public String getServiceLevel() {
        return _serviceLevel;
    }
    
    /**
     * Gets the _shipId.
     * 
     * @return String
     */
    public String getShipId() {
        return _shipId;
    }
    
    /**
     * Gets the _shipLineId.
     * 
     * @return String
     */
    public String getShipLineId() {
        return _shipLineId;
    }
    
    /**
     * Gets the _slot.
     * 
     * @return String
     */
    public String getSlot() {
        return _slot;
    }

    /**
     * Gets the _stopId.
     * 
     * @return String
     */
    public String getStopId() {
        return _stopId;
    }

    /**
     * Gets the _supplierLotNumber.
     * 
     * @return String
     */
    public String getSupplierLotNumber() {
        return _supplierLotNumber;
    }

    /**
     * Gets the _supplierNumber.
     * 
     * @return String
     */
    public String getSupplierNumber() {
        return _supplierNumber;
    }
    
    /**
     * Gets the _warehouseId.
     * 
     * @return String
     */
    public String getWarehouseId() {
        return _warehouseId;
    }

    /**
     * Gets the _bulkPickRuleValue.
     * 
     * @return String
     */
    public String getbulkPickRuleValue() {
        return _bulkPickRuleValue;
    }

    /**
     * Gets the _caseVolume.
     * 
     * @return double
     */
    public double getCaseVolume() {
        return _caseVolume;
    }

    /**
     * Gets the _allocatedCases.
     * 
     * @return int
     */
    public int getAllocatedCases() {
        return _allocatedCases;
    }
    
    /**
     * Gets the _allocatedInnerPacks.
     * 
     * @return int
     */
    public int getAllocatedInnerPacks() {
        return _allocatedInnerPacks;
    }
    
    /**
     * Gets the _allocatedPallets.
     * 
     * @return int.
     */
    public int getAllocatedPallets() {
        return _allocatedPallets;
    }
    
    /**
     * Gets the _detailRowCount.
     * 
     * @return int.
     */
    public int getDetailRowCount() {
        return _detailRowCount;
    }

    /**
     * Gets the _minimumShelfHours.
     * 
     * @return int.
     */
    public int getMinimumShelfHours() {
        return _minimumShelfHours;
    }
    /**
     * Gets the _pickQuantity.
     * 
     * @return int.
     */
    public int getPickQuantity() {
        return _pickQuantity;
    }
    
    /**
     * Gets the _unitsPerPallet.
     * 
     * @return int.
     */
    public int getUnitsPerPallet() {
        return _unitsPerPallet;
    }
    
    /**
     * Gets the _unitsPerCase.
     * 
     * @return int.
     */
    public int getUnitsPerCase() {
        return _unitsPerCase;
    }

    /**
     * Gets the _complexFlag.
     * 
     * @return boolean.
     */
    public boolean getComplexFlag() {
        return _complexFlag;
    }
    
    /**
     * Gets the _countFlag.
     * 
     * @return boolean.
     */
    public boolean getCountFlag() {
        return _countFlag;
    }
    
    /**
     * Gets the _crossDockFlag.
     * 
     * @return boolean.
     */
    public boolean getCrossDockFlag() {
        return _crossDockFlag;
    }

    /**
     * Gets the _crossDockInserted.
     * 
     * @return boolean.
     */
    public boolean getCrossDockInserted() {
        return _crossDockInserted;
    }

    /**
     * Gets the _customsBondFlag.
     * 
     * @return boolean.
     */
    public boolean getCustomsBondFlag() {
        return _customsBondFlag;
    }
    
    /**
     * Gets the _dutyStampFlag.
     * 
     * @return boolean.
     */
    public boolean getDutyStampFlag() {
        return _dutyStampFlag;
    }
    
    /**
     * Gets the _freshnessProcessFlag.
     * 
     * @return boolean.
     */
    public boolean getFreshnessProcessFlag() {
        return _freshnessProcessFlag;
    }
    
    /**
     * Gets the _isDistro.
     * 
     * @return boolean.
     */
    public boolean isDistro() {
        return _isDistro;
    }

    /**
     * Gets the _nonAllocateableOrderLineFlag.
     * 
     * @return boolean
     */
    public boolean getNonAllocateableOrderLineFlag() {
        return _nonAllocateableOrderLineFlag;
    }

    /**
     * Gets the _partialFlag.
     * 
     * @return boolean
     */
    public boolean getPartialFlag() {
        return _partialFlag;
    }
    
    /**
     * Gets the _roundPickQtyFlag.
     * 
     * @return boolean
     */
    public boolean getRoundPickQtyFlag() {
        return _roundPickQtyFlag;
    }
    
    /**
     * Gets the _splitFlag.
     * 
     * @return boolean
     */
    public boolean getSplitFlag() {    
        return _splitFlag;
    }
    
    /**
     * Gets the _standardCaseFlag.
     * 
     * @return boolean
     */
    public boolean getStandardCaseFlag() {
        return _standardCaseFlag;
    }

    /**
     * Gets the _validRuleFlag.
     * 
     * @return boolean
     */
    public boolean getValidRuleFlag() {
        return _validRuleFlag;
    }
    
    /**
     * Sets the _ruleResults.
     * 
     * @param ruleResults
     */
    public void setRuleResults(MocaResults ruleResults) {
        // A fresh result set is always created from the current MOCA context, even for a null or
        // empty argument. After any call, _ruleResults holds a non-null, possibly empty, result
        // set and is never the caller's object. This needs a current MOCA context, and because the
        // constructor calls this setter, so does every constructor.
        _ruleResults = MocaUtils.currentContext().newResults();
        // Rows are copied only when the source has at least one row. A null or zero-row source
        // leaves the new result set empty.
        if (ruleResults != null && ruleResults.getRowCount() > 0) {
            MocaUtils.copyResults(_ruleResults, ruleResults);
        }
    }

    /**
     * Sets the _udia.
     * 
     * @param udia.
     */
    public void setUserDefinedInventoryAttributes(
            UserDefinedInventoryAttributes udia) {
        // Stores what udia.copy() returns rather than the argument itself. A null argument leaves
        // the field null, which is also the default.
        _udia = udia != null ? udia.copy() : DEFAULT_UDIA_VALUE;
    }

    /**
     * Sets the _allocatedFootprint.
     * 
     * @param allocatedFootprint
     */ 
    public void setAllocatedFootprint(String allocatedFootprint) {
        _allocatedFootprint = allocatedFootprint;
    }

    /**
     * Sets the _allocationSearchPath.
     * 
     * @param allocationSearchPath
     */ 
    public void setAllocationSearchPath(String allocationSearchPath) {
        _allocationSearchPath = allocationSearchPath;
    }

    /**
     * Sets the _assetType.
     * 
     * @param assetType
     */
    public void setAssetType(String assetType) {
        _assetType = assetType;
    }
    
    /**
     * Sets the _btoSequenceNumber.
     * 
     * @param btoSequenceNumber
     */ 
    public void setBtoSequenceNumber(String btoSequenceNumber) {
        _btoSequenceNumber = btoSequenceNumber;
    }

    /**
     * Sets the _carrierCode.
     * 
     * @param carrierCode
     */
    public void setCarrierCode(String carrierCode) {
        _carrierCode = carrierCode;
    }

    /**
     * Sets the _clientId.
     * 
     * @param clientId
     */
    public void setClientId(String clientId) {
        _clientId = clientId;
    }
    
    /**
     * Sets the _destinationArea.
     * 
     * @param destinationArea
     */
    public void setDestinationArea(String destinationArea) {
        _destinationArea = destinationArea;
    }

    /**
     * Sets the _destinationLocation.
     * 
     * @param destinationLocation
     */
    public void setDestinationLocation(String destinationLocation) {
        _destinationLocation = destinationLocation;
    }
          
    /**
     * Sets the _distroId.
     * 
     * @param distroId
     */
    public void setDistroId(String distroId) {
        _distroId = distroId;
    }

    /**
     * Sets the _enteredDate.
     * 
     * @param enteredDate
     */
    public void setEnteredDate(String enteredDate) {
        _enteredDate = enteredDate;
    }

    /**
     * Sets the _expirationDate.
     * 
     * @param expirationDate
     */
    public void setExpirationDate(String expirationDate) {
        _expirationDate = expirationDate;
    }

    /**
     * Sets the _footprintCode.
     * 
     * @param footprintCode
     */
    public void setFootprintCode(String footprintCode) {
        _footprintCode = footprintCode;
    }

    /**
     * Sets the _freshnessDate.
     * 
     * @param freshnessDate
     */
    public void setFreshnessDate(String freshnessDate) {
        _freshnessDate = freshnessDate;
    }

    /**
     * Sets the _inventoryStatusProgression.
     * 
     * @param inventoryStatusProgression
     */
    public void setInventoryStatusProgression(
            String inventoryStatusProgression) {
        _inventoryStatusProgression = inventoryStatusProgression;
    }

    /**
     * Sets the _lotNumber.
     * 
     * @param lotNumber
     */
    public void setLotNumber(String lotNumber) {
        _lotNumber = lotNumber;
    }

    /**
     * Sets the _manufactureDate.
     * 
     * @param manufactureDate
     */
    public void setManufactureDate(String manufactureDate) {
        _manufactureDate = manufactureDate;
    }

    /**
     * Sets the _marriedCode.
     * 
     * @param marriedCode
     */
    public void setMarriedCode(String marriedCode) {
        _marriedCode = marriedCode;
    }
    
    /**
     * Sets the _orderLine.
     * 
     * @param orderLine
     */
    public void setOrderLine(String orderLine) {
        _orderLine = orderLine;
    }

    /**
     * Sets the _orderNumber.
     * 
     * @param orderNumber
     */
    public void setOrderNumber(String orderNumber) {
        _orderNumber = orderNumber;
    }

    /**
     * Sets the _orderSubLine.
     * 
     * @param orderSubLine
     */
    public void setOrderSubLine(String orderSubLine) {
        _orderSubLine = orderSubLine;
    }

    /**
     * Sets the _orderType.
     * 
     * @param orderType
     */
    public void setOrderType(String orderType) {
        _orderType = orderType;
    }

    /**
     * Sets the _originCode.
     * 
     * @param originCode
     */
    public void setOriginCode(String originCode) {
        _originCode = originCode;
    }
    
    /**
     * Sets the _partClientId.
     * 
     * @param partClientId
     */
    public void setPartClientId(String partClientId) {
        _partClientId = partClientId;
    }
    
    /**
     * Sets the _partNumber.
     * 
     * @param partNumber
     */
    public void setPartNumber(String partNumber) {
        _partNumber = partNumber;
    }

    /**
     * Sets the _processingPriority.
     * 
     * @param processingPriority
     */
    public void setProcessingPriority(String processingPriority) {
        _processingPriority = processingPriority;
    }

    /**
     * Sets the _revisionLevel.
     * 
     * @param revisionLevel
     */
    public void setRevisionLevel(String revisionLevel) {
        _revisionLevel = revisionLevel;
    }

    /**
     * Sets the _rotationId.
     * 
     * @param rotationId
     */
    public void setRotationId(String rotationId) {    
        _rotationId = rotationId;
    }

    /**
     * Sets the _routeToCustomer.
     * 
     * @param routeToCustomer
     */
    public void setRouteToCustomer(String routeToCustomer) {
        _routeToCustomer = routeToCustomer;
    }

    /**
     * Sets the _ruleName.
     * 
     * @param ruleName
     */
    public void setRuleName(String ruleName) {
        // An empty or null name makes this object match only others whose rule name is also empty
        // or null.
        _ruleName = ruleName;
    }

    /**
     * Sets the _sendToCustomer.
     * 
     * @param sendToCustomer
     */
    public void setSendToCustomer(String sendToCustomer) {
        _sendToCustomer = sendToCustomer;
    }

    /**
     * Sets the _serviceLevel.
     * 
     * @param serviceLevel
     */
    public void setServiceLevel(String serviceLevel) {
        _serviceLevel = serviceLevel;
    }

    /**
     * Sets the _shipId.
     * 
     * @param shipId
     */
    public void setShipId(String shipId) {
        _shipId = shipId;
    }

    /**
     * Sets the _shipLineId.
     * 
     * @param shipLineId
     */
    public void setShipLineId(String shipLineId) {
        _shipLineId = shipLineId;
    }
    
    /**
     * Sets the _slot.
     * 
     * @param slot
     */
    public void setSlot(String slot) {
        _slot = slot;
    }

    /**
     * Sets the _stopId.
     * 
     * @param stopId
     */
    public void setStopId(String stopId) {
        _stopId = stopId;
    }

    /**
     * Sets the _supplierLotNumber.
     * 
     * @param supplierLotNumber
     */
    public void setSupplierLotNumber(String supplierLotNumber) {
        _supplierLotNumber = supplierLotNumber;
    }

    /**
     * Sets the _supplierNumber.
     * 
     * @param supplierNumber
     */
    public void setSupplierNumber(String supplierNumber) {
        _supplierNumber = supplierNumber;
    }

    /**
     * Sets the _warehouseId.
     * 
     * @param warehouseId
     */
    public void setWarehouseId(String warehouseId) {
        _warehouseId = warehouseId;
    }


    /**
     * Sets the _bulkPickRuleValue.
     * 
     * @param bulkPickRuleValue
     */
    public void setBulkPickRuleValue(String bulkPickRuleValue) {
        _bulkPickRuleValue = bulkPickRuleValue;
    }

    /**
     * Sets the _caseVolume.
     * 
     * @param caseVolume
     */
    public void setCaseVolume(double caseVolume) {
        _caseVolume = caseVolume;
    }

    /**
     * Sets the _allocatedCases.
     * 
     * @param allocatedCases
     */
    public void setAllocatedCases(int allocatedCases) {
        _allocatedCases = allocatedCases;
    }

    /**
     * Sets the _allocatedInnerPacks.
     * 
     * @param allocatedInnerPacks
     */
    public void setAllocatedInnerPacks(int allocatedInnerPacks) {
        _allocatedInnerPacks = allocatedInnerPacks;
    }

    /**
     * Sets the _allocatedPallets.
     * 
     * @param allocatedPallets
     */
    public void setAllocatedPallets(int allocatedPallets) {
        _allocatedPallets = allocatedPallets;
    }

    /**
     * Sets the _detailRowCount.
     * 
     * @param detailRowCount
     */
    public void setDetailRowCount(int detailRowCount) {
        // checkAttributeMatchInRule relies on this count to pair complex rules before their rule
        // results are compared, so keep it in step with those results.
        _detailRowCount = detailRowCount;
    }

    /**
     * Sets the _minimumShelfHours.
     * 
     * @param minimumShelfHours
     */
    public void setMinimumShelfHours(int minimumShelfHours) {
        _minimumShelfHours = minimumShelfHours;
    }

    /**
     * Sets the _pickQuantity.
     * 
     * @param pickQuantity
     */
    public void setPickQuantity(int pickQuantity) {
        _pickQuantity = pickQuantity;
    }
    
    /**
     * Sets the _unitsPerPallet.
     * 
     * @param unitsPerPallet
     */
    public void setUnitsPerPallet(int unitsPerPallet) {
        _unitsPerPallet = unitsPerPallet;
    }
    
    /**
     * Sets the _unitsPerCase.
     * 
     * @param unitsPerCase
     */
    public void setUnitsPerCase(int unitsPerCase) {
        _unitsPerCase = unitsPerCase;
    }

    /**
     * Sets the _complexFlag.
     * 
     * @param complexFlag
     */
    public void setComplexFlag(boolean complexFlag) {
        // Changing this flag after construction changes which branch checkAttributeMatchInRule
        // takes for this object.
        _complexFlag = complexFlag;
    }
    
    /**
     * Sets the _countFlag.
     * 
     * @param countFlag
     */
    public void setCountFlag(boolean countFlag) {
        _countFlag = countFlag;
    }
        
    /**
     * Sets the _crossDockFlag.
     * 
     * @param crossDockFlag
     */    
    public void setCrossDockFlag(boolean crossDockFlag) {
        _crossDockFlag = crossDockFlag;
    }
    
    /**
     * Sets the _crossDockInserted.
     * 
     * @param crossDockInserted
     */    
    public void setCrossDockInserted(boolean crossDockInserted) {
        _crossDockInserted = crossDockInserted;
    }
    
    /**
     * Sets the _customsBondFlag.
     * 
     * @param customsBondFlag
     */    
    public void setCustomsBondFlag(boolean customsBondFlag) {
        // This flag is part of the simple-rule attribute match, so changing it can change the
        // outcome of checkAttributeMatchInRule.
        _customsBondFlag = customsBondFlag;
    }

    /**
     * Sets the _dutyStampFlag.
     * 
     * @param dutyStampFlag
     */
    public void setDutyStampFlag(boolean dutyStampFlag) {
        // This flag is part of the simple-rule attribute match, so changing it can change the
        // outcome of checkAttributeMatchInRule.
        _dutyStampFlag = dutyStampFlag;
    }
    
    /**
     * Sets the _freshnessProcessFlag.
     * 
     * @param freshnessProcessFlag
     */    
    public void setFreshnessProcessFlag(boolean freshnessProcessFlag) {
        _freshnessProcessFlag = freshnessProcessFlag;
    }

    /**
     * Sets the _isDistro.
     * 
     * @param isDistro
     */
    public void setIsDistro(boolean isDistro) {
        _isDistro = isDistro;
    }

    /**
     * Sets the _nonAllocateableOrderLineFlag.
     * 
     * @param nonAllocateableOrderLineFlag
     */
    public void setNonAllocateableOrderLineFlag(
            boolean nonAllocateableOrderLineFlag) {
        _nonAllocateableOrderLineFlag = nonAllocateableOrderLineFlag;
    }

    /**
     * Sets the _partialFlag.
     * 
     * @param partialFlag
     */
    public void setPartialFlag(boolean partialFlag) {
        _partialFlag = partialFlag;
    }
    
    /**
     * Sets the _roundPickQtyFlag.
     * 
     * @param roundPickQtyFlag
     */
    public void setRoundPickQtyFlag(boolean roundPickQtyFlag) {
        _roundPickQtyFlag = roundPickQtyFlag;
    }
    
    /**
     * Sets the _splitFlag.
     * 
     * @param splitFlag
     */
    public void setSplitFlag(boolean splitFlag) {
        _splitFlag = splitFlag;
    }

    /**
     * Sets the _standardCaseFlag.
     * 
     * @param standardCaseFlag
     */
    public void setStandardCaseFlag(boolean standardCaseFlag) {
        _standardCaseFlag = standardCaseFlag;
    }

    /**
     * Sets the _validRuleFlag.
     * 
     * @param validRuleFlag
     */
    public void setValidRuleFlag(boolean validRuleFlag) {
        _validRuleFlag = validRuleFlag;
    }
    
    /**
     * This method compares the shipIds of both objects.
     * 
     * @param obj1
     * @param obj2
     */
    public static boolean compareShipId(AllocInfo obj1, AllocInfo obj2) {
        // The compare* helpers below share one rule. Two null objects count as equal, one null
        // object against a non-null one does not, and two non-null objects are decided by
        // compareStrings on the single field named in the method.
        boolean compareOk = false;
        if (obj1 == null && obj2 == null) {
            compareOk = true;
        }
        else if ((obj1 != null) && (obj2 != null)) {
           // Both objects are non-null here; a null shipId on both sides still counts as equal.
           compareOk = compareStrings(obj1.getShipId(), 
                   obj2.getShipId());
        }
        
        return compareOk;
    }
    
    /**
     * This method compares the sendToCustomer of both objects.
     * 
     * @param obj1
     * @param obj2
     */
    public static boolean compareSendToCustomer(AllocInfo obj1, AllocInfo obj2) {
        boolean compareOk = false;
        if (obj1 == null && obj2 == null) {
            compareOk = true;
        }
        else if ((obj1 != null) && (obj2 != null)) {
           // Both objects are non-null here; the send-to-customer values follow compareStrings, so
           // "" does not equal null.
           compareOk = compareStrings(obj1.getSendToCustomer(), 
                   obj2.getSendToCustomer());
        }
        
        return compareOk;
    }
    
    /**
     * This method compares the routeToCustomer of both objects.
     * 
     * @param obj1
     * @param obj2
     */
    public static boolean compareRouteToCustomer(AllocInfo obj1, AllocInfo obj2) {
        boolean compareOk = false;
        if (obj1 == null && obj2 == null) {
            compareOk = true;
        }
        else if ((obj1 != null) && (obj2 != null)) {
           // Both objects are non-null here; the route-to-customer values follow compareStrings,
           // so "" does not equal null.
           compareOk = compareStrings(obj1.getRouteToCustomer(), 
                   obj2.getRouteToCustomer());
        }
        
        return compareOk;
    }
    
    /**
     * This method compares the stopIds of both objects.
     * 
     * @param obj1
     * @param obj2
     */
    public static boolean compareStopId(AllocInfo obj1, AllocInfo obj2) {
        boolean compareOk = false;
        if (obj1 == null && obj2 == null) {
            compareOk = true;
        }
        else if ((obj1 != null) && (obj2 != null)) {
           // Both objects are non-null here; stop ids are compared case-sensitively.
           compareOk = compareStrings(obj1.getStopId(), 
                   obj2.getStopId());
        }
        
        return compareOk;
    }
    
    /**
     * This method compares the order numbers of both objects.
     * 
     * @param obj1
     * @param obj2
     */
    public static boolean compareOrderNumber(AllocInfo obj1, AllocInfo obj2) {
        boolean compareOk = false;
        if (obj1 == null && obj2 == null) {
            compareOk = true;
        }
        else if ((obj1 != null) && (obj2 != null)) {
           // Both objects are non-null here; order numbers are compared case-sensitively and
           // exactly as stored.
           compareOk = compareStrings(obj1.getOrderNumber(), 
                   obj2.getOrderNumber());
        }
        
        return compareOk;
    }
    
    /**
     * This method compares the clientIds of both objects.
     * 
     * @param obj1
     * @param obj2
     */
    public static boolean compareClientId(AllocInfo obj1, AllocInfo obj2) {
        boolean compareOk = false;
        if (obj1 == null && obj2 == null) {
            compareOk = true;
        }
        else if ((obj1 != null) && (obj2 != null)) {
           // Both objects are non-null here; client ids are compared case-sensitively.
           compareOk = compareStrings(obj1.getClientId(), obj2.getClientId());
        }
        
        return compareOk;
    }
        
    /*MEMBER VARIABLES*/
    private EditableResults _ruleResults;
    /**
     * Held through a copy made by its setter. It stays null when no UDIA is given, unlike the rule
     * results, which are never null after construction.
     */
    private UserDefinedInventoryAttributes _udia;  
    private String _allocatedFootprint;
    private String _allocationSearchPath;
    private String _assetType;
    private String _btoSequenceNumber;
    private String _carrierCode;
    private String _clientId;
    private String _destinationArea;
    private String _destinationLocation;
    private String _distroId;
    private String _enteredDate;
    private String _expirationDate;
    private String _footprintCode;
    private String _freshnessDate;
    private String _inventoryStatusProgression;
    private String _lotNumber;
    private String _manufactureDate;
    private String _marriedCode;
    private String _orderLine;
    private String _orderNumber;
    private String _orderSubLine;
    private String _orderType;
    private String _originCode;
    private String _partClientId;
    private String _partNumber;
    private String _processingPriority;
    private String _revisionLevel;
    private String _rotationId;
    private String _routeToCustomer;
    private String _ruleName;
    private String _sendToCustomer;
    private String _serviceLevel;
    private String _shipId;
    private String _shipLineId;
    private String _slot;
    private String _stopId;
    private String _supplierLotNumber;
    private String _supplierNumber;
    private String _warehouseId;
    private String _bulkPickRuleValue;
    
    /**
     * Negative infinity while unset; see DEFAULT_DOUBLE_VALUE.
     */
    private double _caseVolume;
    
    /**
     * All int fields hold Integer.MIN_VALUE while unset.
     */
    private int _allocatedCases;
    private int _allocatedInnerPacks;
    private int _allocatedPallets;
    /**
     * Two complex rules are compared row by row only when these counts are equal, so this should
     * match the number of rows in the rule results.
     */
    private int _detailRowCount;
    private int _minimumShelfHours;
    private int _pickQuantity;
    private int _unitsPerPallet;   
    private int _unitsPerCase;
    
    /**
     * complexFlag decides which comparison checkAttributeMatchInRule uses: attributes for two
     * simple rules, rule result rows for two complex ones.
     */
    private boolean _complexFlag;
    private boolean _countFlag;
    private boolean _crossDockFlag;
    private boolean _crossDockInserted;
    private boolean _customsBondFlag;
    private boolean _dutyStampFlag;
    private boolean _freshnessProcessFlag;
    private boolean _isDistro;
    private boolean _nonAllocateableOrderLineFlag;
    private boolean _partialFlag;
    private boolean _roundPickQtyFlag;
    private boolean _splitFlag;
    private boolean _standardCaseFlag;    
    private boolean _validRuleFlag;    
}
