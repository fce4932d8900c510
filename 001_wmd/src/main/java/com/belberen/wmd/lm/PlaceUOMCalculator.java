/*
 * Works out how inventory being placed at a destination location is counted as PA, CS or EA, and
 * the quantity, weight and volume of that unit, plus the item number, client and description.
 * calculateUnitOfMeasureQuantity first calls setMaxHandlingUnitOfUOMForDeposit to read the
 * destination area's cap into _maxUnitOfDeposit. It then sums the selected inventory and reads its
 * footprint, picks the unit under that cap, and fills the quantity, weight and volume either
 * through the InventoryMoveEntry (mixed or carton inventory) or from the footprint row. The
 * getters only return fields written by that call, so they hold their initial values until it
 * runs.
 */
package com.belberen.wmd.lm;

import com.belberen.moca.MocaContext;
import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.moca.SimpleResults;
import com.belberen.moca.util.MocaUtils;
import com.belberen.wmd.WMDErrors;

import java.util.HashMap;
import java.util.Map;

public class PlaceUOMCalculator implements UOMCalculator { 
	private String _unitOfMeasure;
	private String _itemNumber;
	private String _itemClientID;
	private String _itemDescription;
	/**
	 * Null until set; holds PA, CS or EA, mapped from the area codes L, S and D.
	 */
	private String _maxUnitOfDeposit;
	private String _warehouseID;
	private int _unitOfMeasureQuantity;
	/**
	 * Zero means no limit; otherwise it caps the summed moving quantity.
	 */
	private int _sourceQuantity;
	private double _unitOfMeasureWeight;
	private double _unitOfMeasureVolume;
	private InventoryMoveEntry _invEntry;
	private MocaContext _moca;

	private static final String MAXIMUM_HANDLING_UNIT_FOR_DEPOSIT =
			"[ select aremst.max_mhu_deposit " +
			"    from aremst " +
			"    join locmst " +
			"      on aremst.arecod = locmst.arecod " +
			"     and aremst.wh_id = locmst.wh_id " +
			"   where locmst.stoloc = @dstloc " +
			"     and locmst.wh_id = @wh_id ]";
	
	
	/**
	 * Creates a calculator for the given inventory move entry.
	 * @param invEntry
	 * @param sourceQuantity
	 * @param warehouseID
	 */
	public PlaceUOMCalculator(InventoryMoveEntry invEntry, int sourceQuantity, String warehouseID) {
		_invEntry = invEntry;
		_sourceQuantity = sourceQuantity;
		_warehouseID = warehouseID;
		_unitOfMeasure = ""; 
		_unitOfMeasureQuantity = 0;
		// The context is captured when the calculator is built, and every later query and trace
		// uses it.
		_moca = MocaUtils.currentContext();
	}
	
	/**
	 * Determines the unit of measure, its quantity, weight and volume for the inventory being placed.
	 */
	@Override
	public void calculateUnitOfMeasureQuantity() throws MocaException {
		MocaResults rs = null;
		Map<String,Object> argsMap = new HashMap<String,Object>();
		int movingQuantity = 0;

		_moca.trace("Start calculate Unit Of Measure Quantity...");
			
		// The cap lookup runs before the identifier check, so it queries even when the check below
		// then throws.
		setMaxHandlingUnitOfUOMForDeposit();
		if (_invEntry.getLoadNumber().isEmpty() && _invEntry.getSubNumber().isEmpty() && _invEntry.getDetailNumber().isEmpty()) {
			_moca.trace("No inventory identifier.");
			throw new MocaException(WMDErrors.eDB_NO_ROWS_AFFECTED);
		}		
		// Only non-empty identifiers are put into argsMap, so the query receives just the keys
		// that were set.
		if (!_invEntry.getLoadNumber().isEmpty()) {
			argsMap.put("lodnum", _invEntry.getLoadNumber());
		}
		if (!_invEntry.getSubNumber().isEmpty()) {
			argsMap.put("subnum", _invEntry.getSubNumber());
		}
		if (!_invEntry.getDetailNumber().isEmpty()) {
			argsMap.put("dtlnum", _invEntry.getDetailNumber());
		}
		if (!_invEntry.getWarehouseId().isEmpty()) {
			argsMap.put("wh_id", _invEntry.getWarehouseId());
		}
		
		// determine the total quantity of the selected inventory
		rs = _moca.executeCommand("[ select sum(invdtl.untqty) untqty,          nvl(pd3.untqty, 0) untcas,          pd3.len caslen,          pd3.wid caswid,          pd3.hgt cashgt,          nvl(pd1.untqty, 0) untpal,          pd1.len pallen,          pd1.wid palwid,          pd1.hgt palhgt,          pd2.len untlen,          pd2.wid untwid,          invdtl.prtnum,          invdtl.prt_client_id,          pd2.hgt unthgt,          1.0 * pd3.grswgt / nullif(pd3.untqty, 0) untwgt,          prtdsc.lngdsc prtdsc     from invlod     join invsub       on invlod.lodnum        = invsub.lodnum     join invdtl       on invsub.subnum        = invdtl.subnum     join prtdsc       on prtdsc.colnam = 'prtnum|prt_client_id|wh_id_tmpl'      and prtdsc.colval = invdtl.prtnum||'|'||invdtl.prt_client_id||                          '|'||invlod.wh_id      and prtdsc.locale_id = nvl(@locale_id, @@locale_id)     join prtftp_dtl pd1       on invdtl.prtnum        = pd1.prtnum      and invdtl.prt_client_id = pd1.prt_client_id      and invdtl.ftpcod        = pd1.ftpcod      and @+pd1.wh_id      and pd1.pal_flg = 1     join prtftp_dtl pd2       on invdtl.prtnum        = pd2.prtnum      and invdtl.prt_client_id = pd2.prt_client_id      and invdtl.ftpcod        = pd2.ftpcod      and @+pd2.wh_id      and pd2.stk_flg = 1     left outer     join prtftp_dtl pd3       on invdtl.prtnum        = pd3.prtnum      and invdtl.prt_client_id = pd3.prt_client_id      and invdtl.ftpcod        = pd3.ftpcod      and @+pd3.wh_id      and pd3.cas_flg = 1    where @+invlod.lodnum      and @+invsub.subnum      and @+invdtl.dtlnum      and @+invlod.wh_id    group by pd1.untqty,             pd3.untqty,             invdtl.prtnum,             invdtl.prt_client_id,             pd3.len,             pd3.wid,             pd3.hgt,             pd1.len,             pd1.wid,             pd1.hgt,             pd2.len,             pd2.wid,             pd2.hgt,             pd3.grswgt,             prtdsc.lngdsc ]", argsMap);
		// Each part and footprint group comes back as its own row, so the total moving quantity is
		// summed over all of them.
		while (rs.next()) {
			movingQuantity += rs.getInt("untqty");
		} 
		// After summing, the cursor is rewound to the first row; item fields and every footprint
		// value used below come from that row only.
		rs.reset();
		rs.next();
		_itemNumber = rs.getString("prtnum");
		_itemClientID = rs.getString("prt_client_id");
		_itemDescription = rs.getString("prtdsc");

		// Example: a summed 120 with a source quantity of 50 moves 50; a source quantity of 0
		// keeps 120.
		if (_sourceQuantity != 0) {
			movingQuantity = movingQuantity > _sourceQuantity ? _sourceQuantity : movingQuantity;
		}	
		// determine uom - threshold for fit uom  	
		_moca.trace("Moving Quantity : " + movingQuantity + "   Maximun handling UOM : " + _maxUnitOfDeposit);
		// With a PA or CS cap, that unit is used only when the moving quantity fills at least one
		// pallet or case. Otherwise the general-move UOM is used, but never above the cap. An EA
		// cap always yields EA, and so does a CS cap for an item without a case quantity.
		if (_maxUnitOfDeposit != null && !_maxUnitOfDeposit.equals("")) {
			if (_maxUnitOfDeposit.equals("PA")) {
				// Example: with untpal 100 and a moving quantity of 50, the pallet test fails and
				// the general-move UOM is used.
				if (movingQuantity >= rs.getInt("untpal")) {
					_unitOfMeasure = "PA";
				} else {
					_unitOfMeasure = _invEntry.determineUOMForGeneralMove();
				}
			} else if (_maxUnitOfDeposit.equals("CS")) {
				if (rs.getInt("untcas") > 0 && movingQuantity >= rs.getInt("untcas")) {
					_unitOfMeasure = "CS";
				} else {
					_unitOfMeasure = _invEntry.determineUOMForGeneralMove();
					// Example: untcas 12 and moving 5 falls to the general move; if that returns
					// PA it is lowered to CS, and with untcas 0 any result becomes EA.
					if (_unitOfMeasure.equals("PA") || rs.getInt("untcas") == 0) {
						_unitOfMeasure = rs.getInt("untcas") > 0 ? "CS" : "EA";
					}
				}
			} else if (_maxUnitOfDeposit.equals("EA")) {
				_unitOfMeasure = "EA";
			}
		} else {
			_unitOfMeasure = _invEntry.determineUOMForGeneralMove();
		}
		
		_moca.trace("After check on the max handing uom in the area,  UOM is " + _unitOfMeasure);
		// determine the UOM quantity
		if (_invEntry.isMixInventory()) {
			_invEntry.setupInventoryStruture();
			
			if (_unitOfMeasure.equals("PA")) {
				_unitOfMeasureQuantity = 1;
				_invEntry.calculateQuantityForCartonInventoryAndMixedInventory(_unitOfMeasure);
			} else {
				_invEntry.calculatePhysicalUOMQuantityForInventoryStruture();
				_invEntry.calculateQuantityForCartonInventoryAndMixedInventory(_unitOfMeasure);
				if (_unitOfMeasure.equals("CS")) {
					_unitOfMeasureQuantity = _invEntry.getCountSubForMixedInventory();
				} else if (_unitOfMeasure.equals("EA")) {
					_unitOfMeasureQuantity = _invEntry.getCountDetailForMixedInventory();
				} 
			}

			_unitOfMeasureWeight = _invEntry.getUnitWeightForMixedInventory();
			_unitOfMeasureVolume = _invEntry.getUnitVolumeForMixedInventory();
			
			// Placeholders replace the item values read from the first query row, since that row
			// describes only one of the mixed parts.
			_itemNumber = "MIXEDPART";
			_itemClientID = "MIXEDPART";
			_itemDescription = "No Description";
		} else if (_invEntry.hasCartonInventory()) {
			_invEntry.calculatePhysicalUOMQuantityForInventoryStruture();
			_invEntry.calculateQuantityForCartonInventoryAndMixedInventory(_unitOfMeasure);
			if (_unitOfMeasure.equals("PA")) {
				_unitOfMeasureQuantity = 1;
			} else if (_unitOfMeasure.equals("CS")) {
				_unitOfMeasureQuantity = _invEntry.getCountSubForMixedInventory();
			} else if (_unitOfMeasure.equals("EA")) {
				_unitOfMeasureQuantity = _invEntry.getCountDetailForMixedInventory();
			} 
			_unitOfMeasureWeight = _invEntry.getUnitWeightForMixedInventory();
			_unitOfMeasureVolume = _invEntry.getUnitVolumeForMixedInventory();
		} else {
			if (_unitOfMeasure.equals("PA")) {
				// A partial pallet is weighed by moving quantity and sized by cases rounded up;
				// example: moving 30, untcas 12 gives ceil(2.5) = 3 case volumes.
				if (rs.getDouble("untpal") > movingQuantity) {
					_unitOfMeasureWeight = movingQuantity * rs.getDouble("untwgt");
					_unitOfMeasureVolume = (int) Math.ceil(movingQuantity/rs.getDouble("untcas")) * 
							(rs.getDouble("caslen") * rs.getDouble("caswid") * rs.getDouble("cashgt"));
				} else {
					// A full pallet records the weight and volume of one pallet, not of all
					// pallets moved.
					_unitOfMeasureWeight = rs.getDouble("untpal") * rs.getDouble("untwgt");
					_unitOfMeasureVolume = rs.getDouble("pallen") * rs.getDouble("palwid") * rs.getDouble("palhgt");
				}
				// Example: moving 250 with untpal 100 gives ceil(2.5) = 3 pallets.
				_unitOfMeasureQuantity = (int) Math.ceil(movingQuantity/rs.getDouble("untpal"));
			} else if (_unitOfMeasure.equals("CS")) {
				// Weight is for one case, or for the moving quantity when it is less than a case;
				// example: moving 30, untcas 12 gives a quantity of ceil(2.5) = 3.
				_unitOfMeasureWeight = (rs.getDouble("untcas") > movingQuantity ? movingQuantity : rs.getDouble("untcas")) * rs.getDouble("untwgt");
				_unitOfMeasureVolume = rs.getDouble("caslen") * rs.getDouble("caswid") * rs.getDouble("cashgt"); 
				_unitOfMeasureQuantity = (int) Math.ceil(movingQuantity/rs.getDouble("untcas"));
			} else if (_unitOfMeasure.equals("EA")) {
				// Each counts as one unit, so weight and volume are per unit and the quantity
				// equals the moving quantity.
				_unitOfMeasureWeight = rs.getDouble("untwgt");
				_unitOfMeasureVolume = rs.getDouble("untlen") * rs.getDouble("untwid") * rs.getDouble("unthgt");
				_unitOfMeasureQuantity = movingQuantity;
			}	
		}
		_moca.trace(
				  "End of place UOM calculator:\n"
				+ " unit of measure : " + _unitOfMeasure + "\n" 
				+ " unit of measure quantity : " + _unitOfMeasureQuantity +  "\n" 
				+ " unit of measure weight : " + _unitOfMeasureWeight +  "\n" 
				+ " unit of meansure volume : " + _unitOfMeasureVolume +  "\n" 
				+ " item number : " + _itemNumber +  "\n" 
				+ " item client id : " + _itemClientID +  "\n" 
				+ " item description : " + _itemDescription 
			);
	}
	
	
	/**
	 * Determine maximum handling unit of measure for deposit based on area configuration.
	 */
	public void setMaxHandlingUnitOfUOMForDeposit() {
		// The empty SimpleResults is replaced by the query result before it is read.
		MocaResults rs = new SimpleResults();
		Map<String,Object> argsMap = new HashMap<String,Object>();
		
		String destinationLocation = _invEntry.getDestinationLocation();
		argsMap.put("dstloc", destinationLocation);
		argsMap.put("wh_id", _warehouseID);

		try {
			rs = _moca.executeCommand(MAXIMUM_HANDLING_UNIT_FOR_DEPOSIT, argsMap);

			rs.next();
			// A null or empty code, or any code other than L, S or D, leaves _maxUnitOfDeposit
			// unset, so no cap is applied.
			if (rs.getString("max_mhu_deposit") == null ||
				rs.getString("max_mhu_deposit").isEmpty()) {
				return;
			} else if (rs.getString("max_mhu_deposit")
					.equals("L")) {
				_moca.trace("Maximum Handling Unit for Deposit is Load.");
				_maxUnitOfDeposit = "PA";
			} else if (rs.getString("max_mhu_deposit")
					.equals("S")) {
				_moca.trace("Maximum Handling Unit is Sub Load.");
				_maxUnitOfDeposit = "CS";
			} else if (rs.getString("max_mhu_deposit")
					.equals("D")) {
				_moca.trace("Maximum Handling Unit is Detail.");
				_maxUnitOfDeposit = "EA";
			}
		}
		catch(MocaException e){
			_moca.trace("Cannot get max handling uom for this area.");
		}
	}	

	
	@Override
	public String getItemClientId() {
		// Null until calculateUnitOfMeasureQuantity runs; MIXEDPART for mixed inventory.
		return _itemClientID;
	}

	@Override
	public String getItemNumber() {
		return _itemNumber;
	}

	@Override
	public String getItemNumberDescription() {
		return _itemDescription;
	}

	
	@Override
	public String getUnitOfMeasure() {
		// Empty until calculateUnitOfMeasureQuantity runs, then PA, CS or EA, or still empty if no
		// branch set it.
		return _unitOfMeasure;
	}

	
	@Override
	public int getUnitOfMeasureQuantity() {
		// Count of the chosen unit, rounded up for partial pallets or cases.
		return _unitOfMeasureQuantity;
	}

	
	@Override
	public double getUnitOfMeasureVolume() {
		return _unitOfMeasureVolume;
	}

	
	@Override
	public double getUnitOfMeasureWeight() {
		return _unitOfMeasureWeight;
	}

}
