/*
 * Suggests asset types and five load attribute settings for the order lines behind a replenishment
 * reference. It tries the order line, then the customer, then the customer type. The public method
 * puts the warehouse, the replenishment reference and the unit of measure into one shared argument
 * map, then runs each tier in its own try block. It keeps the first non-null value found for each
 * load attribute. Asset types come from the first tier that yields any, and the customer tiers
 * match them on the given unit of measure. The result holds one row per asset type, or a single
 * row with an empty asset_typ, and every row carries the same load attributes.
 */
package com.belberen.wmd.pick;

import com.belberen.moca.EditableResults;
import com.belberen.moca.MocaContext;
import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.moca.NotFoundException;
import com.belberen.moca.SimpleResults;
import com.belberen.moca.exceptions.MissingArgumentException;
import com.belberen.moca.util.MocaUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Given a replenishment reference, retrieve the asset details and load attributes
 * related to the line items
 *
 */
public class ListSuggestedAssetsForShortedInventory
{
    /**
     * The context is taken once at construction, so every command runs in the context that was
     * current then.
     */
    private final MocaContext _moca = MocaUtils.currentContext();
    
    //Holds all the load attributes available in the current ord_line
    private ArrayList<String> _loadAttrVars = new ArrayList<String>();
    
    /**
     * The five names serve as query column aliases and as keys of the load attribute map. Every
     * helper walks this list.
     */
    public ListSuggestedAssetsForShortedInventory()
    {
        _loadAttrVars.add("load_attr1_cfg");
        _loadAttrVars.add("load_attr2_cfg");
        _loadAttrVars.add("load_attr3_cfg");
        _loadAttrVars.add("load_attr4_cfg");
        _loadAttrVars.add("load_attr5_cfg");
    }
    
    public MocaResults execListSuggestedAssetsForShortedInventory(String whId,
            String rplref, String uomcod) throws MocaException
    {
        //This holds the values of the ord line load config values found
        Map<String, Object> loadAttrSet = new TreeMap<String, Object>();
        
        //Because it's easier to pass these along now than to include them in the
        //text of every command
        Map<String, Object> mocaArgs = new HashMap<String, Object>();
        
        // At most one tier fills this list, because the customer and customer type asset queries
        // run only while it is empty.
        ArrayList<String> suggestedAssets = new ArrayList<String>();
        
        // This starts as an empty result so the close after the tiers works even if the first
        // query throws.
        MocaResults rs = new SimpleResults();
        
        EditableResults finalResults = new SimpleResults();
        
        // rplref is the only required filter. The empty-map check below amounts to testing rplref,
        // since no other key has been added by then.
        if ( rplref != null && !rplref.isEmpty())
            mocaArgs.put("rplref", rplref);
        
        if (mocaArgs.isEmpty())
            throw new MissingArgumentException("rplref");
        
        // uomcod is stored even when it is null or empty. The customer tiers compare
        // cst_asset_cfg.pck_uom with @uomcod.
        if ( whId != null && !whId.isEmpty())
        {
            mocaArgs.put("wh_id", whId);
            mocaArgs.put("uomcod", uomcod);
            
            try
            {
                // Tier one aggregates the order lines linked to the replenishment work, so it
                // yields at most one asset type and one value per attribute. @+rplwrk.rplref
                // filters on the reference held in mocaArgs.
                rs = _moca.executeCommand (
                        String.format(
                                "[select max(ord_line.asset_typ) asset_typ, " +
                                "        max(ord_line.load_attr1_cfg) load_attr1_cfg, " +
                                "        max(ord_line.load_attr2_cfg) load_attr2_cfg, " +
                                "        max(ord_line.load_attr3_cfg) load_attr3_cfg, " +
                                "        max(ord_line.load_attr4_cfg) load_attr4_cfg, " +
                                "        max(ord_line.load_attr5_cfg) load_attr5_cfg " + 
                                "   from ord_line, " +  
                                "        rplwrk " +    
                                "  where rplwrk.ordnum = ord_line.ordnum " +  
                                "    and rplwrk.client_id = ord_line.client_id " + 
                                "    and rplwrk.ordlin = ord_line.ordlin " +
                                "    and rplwrk.ordsln = ord_line.ordsln " +  
                                "    and rplwrk.wh_id = ord_line.wh_id " +
                                "    and rplwrk.wh_id = @wh_id " +
                                "    and @+rplwrk.rplref ]")
                               , mocaArgs
                        );
                    
                // The row must be current before the helpers read it. Null columns are skipped.
                rs.next();
                
                fillLoadAttrSet(rs, loadAttrSet);
                fillAssetList(rs, suggestedAssets);
            }
            catch(NotFoundException e)
            {
                // Eat the exceptions so that in case any executions did return data,
                // it can still be used
            }
            
            
            // In tier two, a NotFoundException from the customer load query also skips the
            // customer asset query in this block.
            try
            {
                // Only gaps are filled here, so values taken from the order line are never
                // replaced.
                if (!loadConfigsAllFound(loadAttrSet))
                {
                    // If not, check to see if any load config values are set
                    rs = _moca.executeCommand(
                            String.format(
                                "[select max(cstmst.load_attr1_cfg) load_attr1_cfg, " +
                                "        max(cstmst.load_attr2_cfg) load_attr2_cfg, " +
                                "        max(cstmst.load_attr3_cfg) load_attr3_cfg, " +
                                "        max(cstmst.load_attr4_cfg) load_attr4_cfg, " +
                                "        max(cstmst.load_attr5_cfg) load_attr5_cfg " +
                                "   from cstmst, " +
                                "        rplwrk " +
                                "   left outer join cst_asset_cfg " +
                                "     on rplwrk.stcust = cst_asset_cfg.cstnum " +
                                "  where rplwrk.stcust = cstmst.cstnum " +
                                "    and rplwrk.client_id = cstmst.client_id " +
                                "    and rplwrk.wh_id = @wh_id " +
                                "    and @+rplwrk.rplref "   +
                                "    and cst_asset_cfg.pck_uom = @uomcod ]")
                            , mocaArgs
                    );
    
                    rs.next();
                    fillLoadAttrSet(rs, loadAttrSet);
                }
                
                // Unlike the picked-inventory lookup, there is no count check here, and every row
                // returned is added as a suggestion.
                if (suggestedAssets.isEmpty())
                {
                    //Asset types configured for the customer and unit of measure
                    rs = _moca.executeCommand(
                            String.format(
                                    "[select cst_asset_cfg.asset_typ " +
                                    "   from cstmst, " +
                                    "        rplwrk, " + 
                                    "        cst_asset_cfg " +
                                    "  where rplwrk.stcust = cstmst.cstnum " +
                                    "    and rplwrk.client_id = cstmst.client_id " +
                                    "    and rplwrk.stcust = cst_asset_cfg.cstnum " +
                                    "    and rplwrk.wh_id = @wh_id " +
                                    "    and cst_asset_cfg.asset_typ is not null " +
                                    "    and cst_asset_cfg.pck_uom = @uomcod " +
                                    "    and @+rplwrk.rplref ]")
                            , mocaArgs
                    );

                    while(rs.next())
                        suggestedAssets.add(rs.getString("asset_typ"));
                }
            }
            catch(NotFoundException e)
            {
                // Eat the exceptions so that in case any executions did return data,
                // it can still be used
            }
            
            
            try
            {
                // Tier three fills the remaining gaps from the customer type profile, reached
                // through cstmst.mc_csttyp.
                if (!loadConfigsAllFound(loadAttrSet))
                {
                    // If not, check to see if any load config values are set
                    rs = _moca.executeCommand(
                            String.format(
                                    "[select max(csttyp_pfl.load_attr1_cfg) load_attr1_cfg, " +
                                    "        max(csttyp_pfl.load_attr2_cfg) load_attr2_cfg, " +
                                    "        max(csttyp_pfl.load_attr3_cfg) load_attr3_cfg, " +
                                    "        max(csttyp_pfl.load_attr4_cfg) load_attr4_cfg, " +
                                    "        max(csttyp_pfl.load_attr5_cfg) load_attr5_cfg " +
                                    "   from rplwrk, " +
                                    "        csttyp_pfl, " +
                                    "        cstmst " +
                                    "   left outer join cst_asset_cfg " +
                                    "     on cstmst.mc_csttyp = cst_asset_cfg.mc_csttyp " +
                                    "  where rplwrk.stcust = cstmst.cstnum " +
                                    "    and rplwrk.client_id = cstmst.client_id " +
                                    "    and rplwrk.wh_id = @wh_id " +
                                    "    and cstmst.mc_csttyp = csttyp_pfl.csttyp " +
                                    "    and @+rplwrk.rplref "   +
                                    "    and cst_asset_cfg.pck_uom = @uomcod ]")
                            , mocaArgs
                    );
    
                    rs.next();
                    fillLoadAttrSet(rs, loadAttrSet);
                }
                
                // This is reached only when neither the order line nor the customer configuration
                // gave an asset type.
                if (suggestedAssets.isEmpty())
                {
                    //Asset types configured for the customer type and unit of measure
                    rs = _moca.executeCommand(
                            String.format(
                                    "[select cst_asset_cfg.asset_typ " +
                                    "   from cstmst, " +
                                    "        rplwrk, " +
                                    "        cst_asset_cfg " +
                                    "  where rplwrk.stcust = cstmst.cstnum " +
                                    "    and rplwrk.client_id = cstmst.client_id " +
                                    "    and rplwrk.wh_id = @wh_id " +
                                    "    and cstmst.mc_csttyp = cst_asset_cfg.mc_csttyp " +
                                    "    and cst_asset_cfg.asset_typ is not null " +
                                    "    and @+rplwrk.rplref " +
                                    "    and cst_asset_cfg.pck_uom = @uomcod ]")
                            , mocaArgs
                    );
            
                    while(rs.next())
                        suggestedAssets.add(rs.getString("asset_typ"));
                }
            }
            catch(NotFoundException e)
            {
                //Just here to catch the not found exception and keep us going.
            }
            
            // This closes whichever result rs last held.
            rs.close();
            
            // The method throws only when no tier found either an asset type or a load value.
            if (suggestedAssets.isEmpty() && loadAttrSet.isEmpty()) //Nothing to do, not
                throw new NotFoundException();                      //the most useful exception
                                                                    //but it's the easiest
        
            fillMissingLoadValues(loadAttrSet);
                
            // With no suggestion, one row still carries the load attributes, with an empty string
            // for asset_typ.
            if (suggestedAssets.isEmpty())
            {
                loadAttrSet.put("asset_typ", "");
                finalResults.addRow(loadAttrSet);
            }
            else
            {
                // This gives one row per asset type, with the load attributes repeated in each.
                // For example, three types give three rows.
                for(String assetType : suggestedAssets)
                {
                    loadAttrSet.put("asset_typ", assetType);
                    finalResults.addRow(loadAttrSet);
                }
            }
        }
        else
            throw new MissingArgumentException("wh_id");
        
        return finalResults;
    }
    
    /**
     * The first value wins: a key set by an earlier tier is left alone, and a null column never
     * creates a key.
     */
    private void fillLoadAttrSet(MocaResults rs, Map<String, Object> loadAttrSet)
    {
        for(String curVar : _loadAttrVars)
        {
            if (rs.getString(curVar) != null && !loadAttrSet.containsKey(curVar))
                loadAttrSet.put(curVar, rs.getString(curVar));
        }
    }
    
    /**
     * This reads asset_typ from the current row and is called only after the order line query.
     */
    private void fillAssetList(MocaResults rs, ArrayList<String> assetList)
    {
        if (rs.getString("asset_typ") != null)
            assetList.add(rs.getString("asset_typ"));
    }
    
    /**
     * This runs after the empty check, so the null entries only make sure every row has all five
     * columns.
     */
    private void fillMissingLoadValues(Map<String, Object> loadAttrSet)
    {
        for(String curVar : _loadAttrVars)
        {
            if (!loadAttrSet.containsKey(curVar))
                loadAttrSet.put(curVar, null);
        }
    }
    
    /**
     * This returns true once all five names are keys, which stops the later load queries from
     * running.
     */
    private boolean loadConfigsAllFound(Map<String, Object> loadAttrSet)
    {
        for(String curVar : _loadAttrVars)
        {
            if (!loadAttrSet.containsKey(curVar))
                return false;
        }
        
        return true;
    }
}
