package com.belberen.wmd.pick;

import com.belberen.mcs.MissingArgumentException;
import com.belberen.moca.EditableResults;
import com.belberen.moca.MocaArgument;
import com.belberen.moca.MocaContext;
import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.moca.NotFoundException;
import com.belberen.moca.SimpleResults;
import com.belberen.moca.exceptions.InvalidArgumentException;
import com.belberen.moca.util.MocaUtils;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

/**
 * Compares a picked load's asset type and load attribute flags with the suggested assets. It
 * always returns one row holding all six mismatch keys as booleans.
 */
public class ValidateAssetForShipment 
{
	public static final String ASSET_MISMATCH = "asset_typ_mismatch";
	public static final String ATTR1_MISMATCH = "load_attr1_flg_mismatch";
	public static final String ATTR2_MISMATCH = "load_attr2_flg_mismatch";
	public static final String ATTR3_MISMATCH = "load_attr3_flg_mismatch";
	public static final String ATTR4_MISMATCH = "load_attr4_flg_mismatch";
	public static final String ATTR5_MISMATCH = "load_attr5_flg_mismatch";
	public static final String FLG_MISMATCH = "_flg_mismatch";
	private ArrayList<String> _loadAttrVars;
	
	public ValidateAssetForShipment() throws Exception
	{
		_loadAttrVars = new ArrayList<String>();
		_loadAttrVars.add("load_attr1");
		_loadAttrVars.add("load_attr2");
		_loadAttrVars.add("load_attr3");
		_loadAttrVars.add("load_attr4");
		_loadAttrVars.add("load_attr5");
	}
	
	public MocaResults execValidateAssetForPickedInventory(
	                    String whId,
	                    String lodnum) throws MocaException 
    {
	    Map<String, Object> retVals = new TreeMap<String, Object>();
	    EditableResults finalResult = new SimpleResults();
	    MocaResults currentInv;
        if (whId == null || whId.isEmpty())
        {
            throw new MissingArgumentException("wh_id");
        }
        
        if (lodnum == null || lodnum.isEmpty())
        {
            throw new MissingArgumentException("lodnum");
        }
		//Get Asset type for the Inventory. 
		//Get values of all load attribute flags for the picked inventory
        try
        {
		    // A load number with no invlod row is reported as an invalid lodnum argument.
		    currentInv = _moca.executeSQL(
		    		 " select invlod.asset_typ, "
				    +"        invlod.load_attr1_flg, "
				    +"        invlod.load_attr2_flg, "
				    +"        invlod.load_attr3_flg, "
				    +"        invlod.load_attr4_flg, "
				    +"        invlod.load_attr5_flg "
		            +"   from invlod "
		            +"  where invlod.lodnum = :lodnum ", new MocaArgument("lodnum", 
		            															lodnum));
		    currentInv.next();
        }
        catch(NotFoundException e)
        {
            throw new InvalidArgumentException("lodnum", lodnum);
        }
		
	    MocaResults requiredInv;
        try
        {
            requiredInv = _moca.executeCommand(     
            " list suggested assets for picked inventory "            
          + "     where wh_id = @wh_id "
          + "       and lodnum = @lodnum ",
          new MocaArgument("wh_id", whId),
          new MocaArgument("lodnum", lodnum));
        }
        catch(NotFoundException e)
        {
            // No asset requirement, thus no need to validate
            fillMissingValues(retVals);
            finalResult.addRow(retVals);
            return finalResult;
        }
        
		requiredInv.next();

		//validate picked inventory for Load Attribute flags requirements.
		validateLoadAttrReqs(currentInv, requiredInv, retVals);
		
		//Validate picked inventory for asset type requirements.
		requiredInv.reset();
		if(isAssetMismatched(currentInv, requiredInv))
		{
			retVals.put(ASSET_MISMATCH, true);
		}
		fillMissingValues(retVals);

        finalResult.addRow(retVals);
		return finalResult;
    }

	/**
	 * Validates the load attribute flag associated with the inventory picked with
	 * requirements for the Shipment.
	 * 
	 * @param currentInv List_Attributes for inventory picked for the shipment.
	 * @param requiredInv List attributes required for the shipment.
	 * @param returnResultsMap Results map that is returned to shipping.
	 */
	private void validateLoadAttrReqs(
			MocaResults currentInv, 
			MocaResults requiredInv,
			Map<String, Object> returnResultsMap) 
	{
		for (String curVar : _loadAttrVars)
		{
			// Only a _cfg value of "1" is a requirement. A null or other value is ignored. For
			// example, load_attr2_cfg "1" with a picked load_attr2_flg of "0" stores
			// load_attr2_flg_mismatch = true, which is the ATTR2_MISMATCH key.
			String requiredLoadAttr = requiredInv.getString(curVar + "_cfg");
			if(requiredLoadAttr != null)
			{
				if(requiredLoadAttr.equals("1") && 
				   !requiredLoadAttr.equals(currentInv.getString(curVar + "_flg")))
				{
					returnResultsMap.put(curVar + FLG_MISMATCH, true);
				}
			}
		}
	}
	
	/**
	 * Validates the asset type associated with the inventory picked with
	 * requirements for the Shipment.
	 * 
	 * @param currentInv Asset type for inventory picked for the shipment.
	 * @param requiredInv Asset type required for the shipment.
	 * @return true if none of the required asset types matches the picked one
	 */
	
	private boolean isAssetMismatched(MocaResults currentInv, MocaResults requiredInv) 
	{
		while(requiredInv.next())
		{
			//If one of the asset types required for the shipment matches the currently
			//picked then no need to check for the rest.
			if(requiredInv.getString("asset_typ") == null || requiredInv.getString("asset_typ").isEmpty() || 
			   requiredInv.getString("asset_typ").equals(currentInv.getString("asset_typ")))
			{
				return false;      
			}
		}
		// Returns true only when no suggested row matched.
		return true;
	}
	
	/**
	 * Fill missing values with false so that return result view can be formatted properly. 
	 * 
	 * @param retVals Map for values to be returned. 
	 */
	
	private void fillMissingValues(Map<String, Object> retVals) 
	{
		// Keys that were not set are added as false, so every result row has the same keys.
		for (String curVar : _loadAttrVars) 
		{	
			if(retVals.containsKey(curVar + FLG_MISMATCH)  == false)
			{
				retVals.put(curVar + FLG_MISMATCH, false);
			}
		}
		if (retVals.containsKey(ASSET_MISMATCH) == false)
		{
			retVals.put(ASSET_MISMATCH, false);
		}
	}
	
	private final MocaContext _moca = MocaUtils.currentContext();
}
