package com.belberen.wmd.alloc;

import com.belberen.moca.EditableResults;
import com.belberen.moca.MocaContext;
import com.belberen.moca.MocaResults;
import com.belberen.moca.util.MocaUtils;
import com.belberen.wmd.util.UserDefinedInventoryAttributes;

/**
 * This class is used to for allocation failure information tree nodes for
 * printing the exclusion rules and user-defined inventory attributes for
 * a given allocation rule. The class contains a bunch of getter fields
 * for the columns of the allocation rule
 */
public class AllocFailInfo {
	
	/**
	 * Attributes stay null when none are given; setUserDefinedInventoryAttributes falls back to
	 * this value for a null argument.
	 */
	private static final UserDefinedInventoryAttributes DEFAULT_UDIA_VALUE = null;
	/**
	 * Passing this null still yields an empty results set, because setRuleResults always creates a
	 * new one.
	 */
	private static final MocaResults DEFAULT_MOCA_RESULTS_VALUE = null;
	private static final String DEFAULT_STRING_VALUE = "";
	/**
	 * Unset int fields read Integer.MIN_VALUE (-2147483648) rather than 0, so a real zero count or
	 * quantity can be told apart from one never given.
	 */
	private static final int DEFAULT_INT_VALUE = Integer.MIN_VALUE;
	private static final boolean DEFAULT_BOOL_VALUE = false;
	
	/**
	 * Owned by this node: always a set created in setRuleResults, never the object the caller
	 * passed in.
	 */
	private EditableResults _ruleResults;
	/**
	 * Holds a copy of the caller's attributes, or null.
	 */
	private UserDefinedInventoryAttributes _udia;
	private String _destinationArea;
	private String _destinationLocation;
	private String _expirationDate;
	private String _footprintCode;
    private String _freshnessDate;
    private String _inventoryStatusProgression;
    private String _lotNumber;
    private String _manufactureDate;
    private String _originCode;
    private String _preInventoryPickingLoadLevel;
    private String _partClientId;
    private String _partNumber;
    private String _revisionLevel;
    private String _rotationId;
    private String _ruleName;
    private String _supplierLotNumber;
    private String _supplierNumber;
    private String _warehouseId;
    
    /**
     * Set on its own; it is not derived from the row count of _ruleResults.
     */
    private int _detailRowCount;
    private int _minimumShelfHours;
    private int _preInventoryPickingQuantity;
    private int _unitsPerCase;
    private int _unitsPerInnerPack;
    private int _unitsPerPallet;
    
    private boolean _complexFlag;
    private boolean _customsBondFlag;
    private boolean _dutyStampFlag;
    private boolean _freshnessProcessFlag;
    private boolean _nonAllocateableOrderLineFlag;
    private boolean _splitCaseFlag;
    private boolean _validRuleFlag;
    
    /**
     * Creates an instance of <code>AllocFailInfo</code>
     */
	public AllocFailInfo() {
        // Arguments are positional and must follow the order of the full constructor. Many
        // neighbouring parameters share a type, so a swap still compiles and silently fills the
        // wrong field. The default rule results become an empty set, and the default attributes
        // stay null.
        this(DEFAULT_BOOL_VALUE, DEFAULT_BOOL_VALUE, DEFAULT_STRING_VALUE, DEFAULT_STRING_VALUE,
             DEFAULT_INT_VALUE, DEFAULT_BOOL_VALUE, DEFAULT_STRING_VALUE, DEFAULT_STRING_VALUE,
             DEFAULT_STRING_VALUE, DEFAULT_BOOL_VALUE, DEFAULT_STRING_VALUE, DEFAULT_STRING_VALUE,
             DEFAULT_STRING_VALUE, DEFAULT_INT_VALUE, DEFAULT_BOOL_VALUE, DEFAULT_STRING_VALUE,
             DEFAULT_STRING_VALUE, DEFAULT_INT_VALUE, DEFAULT_STRING_VALUE, DEFAULT_STRING_VALUE,
             DEFAULT_STRING_VALUE, DEFAULT_STRING_VALUE, DEFAULT_STRING_VALUE, DEFAULT_MOCA_RESULTS_VALUE,
             DEFAULT_BOOL_VALUE, DEFAULT_STRING_VALUE, DEFAULT_STRING_VALUE, DEFAULT_UDIA_VALUE,
             DEFAULT_INT_VALUE, DEFAULT_INT_VALUE, DEFAULT_INT_VALUE, DEFAULT_BOOL_VALUE, DEFAULT_STRING_VALUE);
	}
	
	 /**
     * Creates an instance of <code>AllocFailInfo</code> Every parameter listed
     * within this constructor line up with a variable name within this class
     */
    public AllocFailInfo(boolean complexFlag,
                         boolean customsBondFlag,
                         String destinationArea,
                         String destinationLocation,
                         int detailRowCount,
                         boolean dutyStampFlag,
                         String expirationDate,
                         String footprintCode,
                         String freshnessDate,
                         boolean freshnessProcessFlag,
                         String inventoryStatusProgression,
                         String lotNumber,
                         String manufactureDate,
                         int minimumShelfHours,
                         boolean nonAllocateableOrderLineFlag,
                         String originCode,
                         String preInventoryPickingLoadLevel,
                         int preInventoryPickingQuantity,
                         String partClientId,
                         String partNumber,
                         String revisionLevel,
                         String rotationId,
                         String ruleName,
                         MocaResults ruleResults,
                         boolean splitCaseFlag,
                         String supplierLotNumber,
                         String supplierNumber,
                         UserDefinedInventoryAttributes udia,
                         int unitsPerCase,
                         int unitsPerInnerPack,
                         int unitsPerPallet,
                         boolean validRuleFlag,
                         String warehouseId) {
    	
    	// Every field goes through its setter so that the copying in setRuleResults and
    	// setUserDefinedInventoryAttributes applies here too. Construction therefore needs a
    	// current MocaContext.
    	setComplexFlag(complexFlag);
    	setCustomsBondFlag(customsBondFlag);
    	setDestinationArea(destinationArea);
    	setDestinationLocation(destinationLocation);
    	setDetailRowCount(detailRowCount);
    	setDutyStampFlag(dutyStampFlag);
    	setExpirationDate(expirationDate);
    	setFootprintCode(footprintCode);
    	setFreshnessDate(freshnessDate);
    	setFreshnessProcessFlag(freshnessProcessFlag);
    	setInventoryStatusProgression(inventoryStatusProgression);
    	setLotNumber(lotNumber);
    	setManufactureDate(manufactureDate);
    	setMinimumShelfHours(minimumShelfHours);
    	setNonAllocateableOrderLineFlag(nonAllocateableOrderLineFlag);
    	setOriginCode(originCode);
    	setPreInventoryPickingLoadLevel(preInventoryPickingLoadLevel);
    	setPreInventoryPickingQuantity(preInventoryPickingQuantity);
    	setPartClientId(partClientId);
    	setPartNumber(partNumber);
    	setRevisionLevel(revisionLevel);
    	setRotationId(rotationId);
    	setRuleName(ruleName);
    	// Copies the rows, so later changes to ruleResults do not reach this node.
    	setRuleResults(ruleResults);
    	setSplitCaseFlag(splitCaseFlag);
    	setSupplierLotNumber(supplierLotNumber);
    	setSupplierNumber(supplierNumber);
    	setUserDefinedInventoryAttributes(udia);
    	setUnitsPerCase(unitsPerCase);
    	setUnitsPerInnerPack(unitsPerInnerPack);
    	setUnitsPerPallet(unitsPerPallet);
    	setValidRuleFlag(validRuleFlag);
    	setWarehouseId(warehouseId);
    }
    
    /**
	 * Creates a new instance of the <code>AllocFailInfo</code> object and 
	 * initializes it to the specified node.
	 * @param node the node to copy
	 * @return a new copy of the node specified
	 */
	public static AllocFailInfo copy(AllocFailInfo node) {
	    // Needs a current MocaContext. The node argument must not be null, since it is
	    // dereferenced straight away.
	    MocaContext context = MocaUtils.currentContext();
	    
	    EditableResults newRules = context.newResults();
	    // Null or empty source results leave newRules as an empty set, and copyResults is never
	    // called for them.
	    if(node.getRuleResults() != null && node.getRuleResults().getRowCount()>0) 
	        MocaUtils.copyResults(newRules, node.getRuleResults());
	    
	    // Arguments follow the same positional order as the constructor. The constructor copies
	    // newRules and the attribute copy once more, so the result shares no mutable state with
	    // node.
	    return new AllocFailInfo(node.getComplexFlag(), 
	                            node.getCustomsBondFlag(), 
	                            node.getDestinationArea(),
	                            node.getDestinationLocation(),
	                            node.getDetailRowCount(),
	                            node.getDutyStampFlag(),
	                            node.getExpirationDate(),
	                            node.getFootprintCode(),
	                            node.getFreshnessDate(),
	                            node.getFreshnessProcessFlag(),
	                            node.getInventoryStatusProgression(),
	                            node.getLotNumber(),
	                            node.getManufactureDate(),
	                            node.getMinimumShelfHours(),
	                            node.getNonAllocateableOrderLineFlag(),
	                            node.getOriginCode(),
	                            node.getPreInventoryPickingLoadLevel(),
	                            node.getPreInventoryPickingQuantity(),
	                            node.getPartClientId(),
	                            node.getPartNumber(),
	                            node.getRevisionLevel(),
	                            node.getRotationId(),
	                            node.getRuleName(),
	                            newRules,
	                            node.getSplitCaseFlag(),
	                            node.getSupplierLotNumber(),
	                            node.getSupplierNumber(),
	                            (node.getUdia()!= null) ? node.getUdia().copy() : null,
	                            node.getUnitsPerCase(),
	                            node.getUnitsPerInnerPack(),
	                            node.getUnitsPerPallet(),
	                            node.getValidRuleFlag(),
	                            node.getWarehouseId());
	    
	}
	
	/**
     * Returns result set of the rules
     * 
     * @return
     */
	public MocaResults getRuleResults() {
        // Returns the internal set, not a copy, and it is never null once the object is built. A
        // later setRuleResults replaces it, so a reference taken before that call no longer
        // reflects this node.
        return _ruleResults;
    }
	
	/**
	 * Returns the user-defined inventory attributes 
	 * 
	 * @return
	 */
	public UserDefinedInventoryAttributes getUdia() {
		// Returns the stored copy itself, so changes made through it alter this node.
		return _udia;
	}
	
	/**
	 * Returns the destination area
	 * 
	 * @return
	 */
	public String getDestinationArea() {
		return _destinationArea;
	}
	
	/**
	 * Returns the destination location
	 * 
	 * @return
	 */
	public String getDestinationLocation() {
		return _destinationLocation;
	}
	
	/**
	 * Returns the expiration date
	 * 
	 * @return
	 */
	public String getExpirationDate() {
		return _expirationDate;
	}
	
	/**
	 * Returns the footprint code
	 * 
	 * @return
	 */
	public String getFootprintCode() {
		return _footprintCode;
	}
	
	/**
	 * Returns the freshness date
	 * 
	 * @return
	 */
	public String getFreshnessDate() {
		return _freshnessDate;
	}
	
	/**
	 * Returns the inventory status progression
	 * 
	 * @return
	 */
	public String getInventoryStatusProgression() {
		return _inventoryStatusProgression;
	}
	
	/**
	 * Returns the lot number
	 * 
	 * @return
	 */
	public String getLotNumber() {
		return _lotNumber;
	}
	
	/**
	 * Returns the manufacture date
	 * 
	 * @return
	 */
	public String getManufactureDate() {
		return _manufactureDate;
	}
	
	/**
	 * Returns the origin code
	 * 
	 * @return
	 */
	public String getOriginCode() {
		return _originCode;
	}
	
	/**
	 * Returns the pre inventory picking load level
	 * 
	 * @return
	 */
	public String getPreInventoryPickingLoadLevel() {
		return _preInventoryPickingLoadLevel;
	}
	
	/**
	 * Returns the part client id
	 * 
	 * @return
	 */
	public String getPartClientId() {
		return _partClientId;
	}
	
	/**
	 * Returns the part number
	 * 
	 * @return
	 */
	public String getPartNumber() {
		return _partNumber;
	}
	
	/**
	 * Returns the revision level
	 * 
	 * @return
	 */
	public String getRevisionLevel() {
		return _revisionLevel;
	}
	
	/**
	 * Returns the rotation id
	 * 
	 * @return
	 */
	public String getRotationId() {
		return _rotationId;
	}
	
	/**
	 * Returns the rule name
	 * 
	 * @return
	 */
	public String getRuleName() {
		return _ruleName;
	}
	
	/**
	 * Returns the supplier lot number
	 * 
	 * @return
	 */
	public String getSupplierLotNumber() {
		return _supplierLotNumber;
	}
	
	/**
	 * Returns the supplier number
	 * 
	 * @return
	 */
	public String getSupplierNumber() {
		return _supplierNumber;
	}
	
	/**
	 * Returns the warehouse id
	 * 
	 * @return
	 */
	public String getWarehouseId() {
		return _warehouseId;
	}
	
	/**
	 * Returns the number of rows
	 * 
	 * @return
	 */
	public int getDetailRowCount() {
		// On an instance built with the no-argument constructor this is Integer.MIN_VALUE, not 0.
		return _detailRowCount;
	}
	
	/**
	 * Returns the minimum shelf hours
	 * 
	 * @return
	 */
	public int getMinimumShelfHours() {
		return _minimumShelfHours;
	}
	
	/**
	 * Returns the pre inventory picking quantity
	 * 
	 * @return
	 */
	public int getPreInventoryPickingQuantity() {
		return _preInventoryPickingQuantity;
	}
	
	/**
	 * Returns the units per case
	 * 
	 * @return
	 */
	public int getUnitsPerCase() {
		return _unitsPerCase;
	}
	
	/**
	 * Returns the units per inner pack
	 * 
	 * @return
	 */
	public int getUnitsPerInnerPack() {
		return _unitsPerInnerPack;
	}
	
	/**
	 * Returns the units per pallet
	 * 
	 * @return
	 */
	public int getUnitsPerPallet() {
		return _unitsPerPallet;
	}
	
	/**
	 * Returns the complex flag
	 * 
	 * @return
	 */
	public boolean getComplexFlag() {
		return _complexFlag;
	}
	
	/**
	 * Returns the customs bond flag
	 * 
	 * @return
	 */
	public boolean getCustomsBondFlag() {
		return _customsBondFlag;
	}
	
	/**
	 * Returns the duty stamp flag
	 * 
	 * @return
	 */
	public boolean getDutyStampFlag() {
		return _dutyStampFlag;
	}
	
	/**
	 * Returns the freshness process flag
	 * 
	 * @return
	 */
	public boolean getFreshnessProcessFlag() {
		return _freshnessProcessFlag;
	}
	
	/**
	 * Returns the non-allocatable order line flag
	 * 
	 * @return
	 */
	public boolean getNonAllocateableOrderLineFlag() {
		return _nonAllocateableOrderLineFlag;
	}
	
	/**
	 * Returns the split case flag
	 * 
	 * @return
	 */
	public boolean getSplitCaseFlag() {
		return _splitCaseFlag;
	}
	
	/**
	 * Returns true if the rule is valid
	 * 
	 * @return
	 */
	public boolean getValidRuleFlag() {
		return _validRuleFlag;
	}
	
	/**
	 * Always replaces the field with a fresh set from the current MocaContext. Rows are copied in
	 * only when ruleResults is non-null and has at least one row, so a null or empty argument
	 * clears the earlier rules rather than keeping them.
	 */
	public void setRuleResults(MocaResults ruleResults) {
		MocaContext context = MocaUtils.currentContext();
		
		_ruleResults = context.newResults();
		if(ruleResults != null && ruleResults.getRowCount() > 0) {
		    MocaUtils.copyResults(_ruleResults, ruleResults);
		}
	}
	
	/**
     * This method sets the udia variable based on th e arguments passed
     * 
     * @param udia
     *            - UserDefinedInventoryAttributes object.
     */
	public void setUserDefinedInventoryAttributes(UserDefinedInventoryAttributes udia) {
		// Stores a copy so later edits to the caller's object do not change this node. A null
		// argument stays null.
		_udia = (udia != null) ? udia.copy() : DEFAULT_UDIA_VALUE;
	}
	
	/**
	 * @param destinationArea the destinationArea to set
	 */
	public void setDestinationArea(String destinationArea) {
		_destinationArea = destinationArea;
	}

	/**
	 * @param destinationLocation the destinationLocation to set
	 */
	public void setDestinationLocation(String destinationLocation) {
		_destinationLocation = destinationLocation;
	}

	/**
	 * @param expirationDate the expirationDate to set
	 */
	public void setExpirationDate(String expirationDate) {
		_expirationDate = expirationDate;
	}

	/**
	 * @param footprintCode the footprintCode to set
	 */
	public void setFootprintCode(String footprintCode) {
		_footprintCode = footprintCode;
	}

	/**
	 * @param freshnessDate the freshnessDate to set
	 */
	public void setFreshnessDate(String freshnessDate) {
		_freshnessDate = freshnessDate;
	}

	/**
	 * @param inventoryStatusProgression the inventoryStatusProgression to set
	 */
	public void setInventoryStatusProgression(String inventoryStatusProgression) {
		_inventoryStatusProgression = inventoryStatusProgression;
	}

	/**
	 * @param lotNumber the lotNumber to set
	 */
	public void setLotNumber(String lotNumber) {
		_lotNumber = lotNumber;
	}

	/**
	 * @param manufactureDate the manufactureDate to set
	 */
	public void setManufactureDate(String manufactureDate) {
		_manufactureDate = manufactureDate;
	}

	/**
	 * @param originCode the originCode to set
	 */
	public void setOriginCode(String originCode) {
		_originCode = originCode;
	}

	/**
	 * @param preInventoryPickingLoadLevel the preInventoryPickingLoadLevel to set
	 */
	public void setPreInventoryPickingLoadLevel(
			String preInventoryPickingLoadLevel) {
		_preInventoryPickingLoadLevel = preInventoryPickingLoadLevel;
	}

	/**
	 * @param partClientId the partClientId to set
	 */
	public void setPartClientId(String partClientId) {
		_partClientId = partClientId;
	}

	/**
	 * @param partNumber the partNumber to set
	 */
	public void setPartNumber(String partNumber) {
		_partNumber = partNumber;
	}

	/**
	 * @param revisionLevel the revisionLevel to set
	 */
	public void setRevisionLevel(String revisionLevel) {
		_revisionLevel = revisionLevel;
	}

	/**
	 * @param rotationId the rotationId to set
	 */
	public void setRotationId(String rotationId) {
		_rotationId = rotationId;
	}

	/**
	 * @param ruleName the ruleName to set
	 */
	public void setRuleName(String ruleName) {
		_ruleName = ruleName;
	}

	/**
	 * @param supplierLotNumber the supplierLotNumber to set
	 */
	public void setSupplierLotNumber(String supplierLotNumber) {
		_supplierLotNumber = supplierLotNumber;
	}

	/**
	 * @param supplierNumber the supplierNumber to set
	 */
	public void setSupplierNumber(String supplierNumber) {
		_supplierNumber = supplierNumber;
	}

	/**
	 * @param warehouseId the warehouseId to set
	 */
	public void setWarehouseId(String warehouseId) {
		_warehouseId = warehouseId;
	}

	/**
	 * @param detailRowCount the detailRowCount to set
	 */
	public void setDetailRowCount(int detailRowCount) {
		_detailRowCount = detailRowCount;
	}

	/**
	 * @param minimumShelfHours the minimumShelfHours to set
	 */
	public void setMinimumShelfHours(int minimumShelfHours) {
		_minimumShelfHours = minimumShelfHours;
	}

	/**
	 * @param preInventoryPickingQuantity the preInventoryPickingQuantity to set
	 */
	public void setPreInventoryPickingQuantity(int preInventoryPickingQuantity) {
		_preInventoryPickingQuantity = preInventoryPickingQuantity;
	}

	/**
	 * @param unitsPerCase the unitsPerCase to set
	 */
	public void setUnitsPerCase(int unitsPerCase) {
		_unitsPerCase = unitsPerCase;
	}

	/**
	 * @param unitsPerInnerPack the unitsPerInnerPack to set
	 */
	public void setUnitsPerInnerPack(int unitsPerInnerPack) {
		_unitsPerInnerPack = unitsPerInnerPack;
	}

	/**
	 * @param unitsPerPallet the unitsPerPallet to set
	 */
	public void setUnitsPerPallet(int unitsPerPallet) {
		_unitsPerPallet = unitsPerPallet;
	}

	/**
	 * @param complexFlag the complexFlag to set
	 */
	public void setComplexFlag(boolean complexFlag) {
		_complexFlag = complexFlag;
	}

	/**
	 * @param customsBondFlag the customsBondFlag to set
	 */
	public void setCustomsBondFlag(boolean customsBondFlag) {
		_customsBondFlag = customsBondFlag;
	}

	/**
	 * @param dutyStampFlag the dutyStampFlag to set
	 */
	public void setDutyStampFlag(boolean dutyStampFlag) {
		_dutyStampFlag = dutyStampFlag;
	}

	/**
	 * @param freshnessProcessFlag the freshnessProcessFlag to set
	 */
	public void setFreshnessProcessFlag(boolean freshnessProcessFlag) {
		_freshnessProcessFlag = freshnessProcessFlag;
	}

	/**
	 * @param nonAllocateableOrderLineFlag the nonAllocateableOrderLineFlag to set
	 */
	public void setNonAllocateableOrderLineFlag(boolean nonAllocateableOrderLineFlag) {
		_nonAllocateableOrderLineFlag = nonAllocateableOrderLineFlag;
	}

	/**
	 * @param splitCaseFlag the splitCaseFlag to set
	 */
	public void setSplitCaseFlag(boolean splitCaseFlag) {
		_splitCaseFlag = splitCaseFlag;
	}

	/**
	 * @param validRuleFlag the validRuleFlag to set
	 */
	public void setValidRuleFlag(boolean validRuleFlag) {
		_validRuleFlag = validRuleFlag;
	}
}
