/*
 * Suggests asset types and five load attribute settings for the pick work tied to the selected
 * inventory. It looks them up in three tiers: order line, then customer, then customer type. The
 * public method builds from and where fragments out of whichever identifiers were given and passes
 * those identifiers to every query through one argument map. Each tier runs in its own try block,
 * so a query that finds nothing does not lose values found earlier. Each load attribute keeps the
 * first non-null value in tier order, and asset types come only from the first tier that yields
 * any. The result has one row per suggested asset type, or a single row with an empty asset_typ,
 * and every row carries the same load attributes.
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
 * Get the asset details and load attributes based on the pick work(s) related 
 * to the inventory selected.
 */
public class ListSuggestedAssetsForPickedInventory
{
    // Joins used when filtering by load, sub-load or detail
    private static final String _FROM_CLAUSE_LOAD = " invlod, invsub, invdtl, ";
    /**
     * The from fragment ends in a comma so it can sit in front of ord_line in each query. These
     * conditions tie the load, sub-load and detail rows to the pick through invdtl.wrkref, and
     * they limit the search to the warehouse on invlod.
     */
    private static final String _WHERE_CLAUSE_LOAD = " and invlod.lodnum = invsub.lodnum " +  
                                             " and invsub.subnum = invdtl.subnum " +
                                             " and invdtl.wrkref = pckwrk_view.wrkref " +
                                             " and invlod.wh_id = @wh_id ";
    
    /**
     * The context is taken once, when the object is built, so every command this instance runs
     * uses the context that was current at construction.
     */
    private final MocaContext _moca = MocaUtils.currentContext();
    
    //Holds all the load attributes available in the current ord_line    
    private ArrayList<String> _loadAttrVars = new ArrayList<String>();
    

    /**
     * The five names are the column aliases read from each query and also the keys of the load
     * attribute map. loadConfigsAllFound and fillMissingLoadValues walk this same list, so a new
     * attribute has to be added here and to every select list.
     */
    public ListSuggestedAssetsForPickedInventory ()
    {
        _loadAttrVars.add("load_attr1_cfg");
        _loadAttrVars.add("load_attr2_cfg");
        _loadAttrVars.add("load_attr3_cfg");
        _loadAttrVars.add("load_attr4_cfg");
        _loadAttrVars.add("load_attr5_cfg");
    }
    
    /**
     * @param whId
     * @param lodnum
     * @param subnum
     * @param dtlnum
     * @param wrkref
     * @param listId
     * @return A result set that has asset_typ and the load config values
     * @throws MocaException
     */
    public MocaResults execListSuggestedAssetsForPickedInventory (String whId,
            String lodnum, String subnum, String dtlnum, String wrkref, String listId) 
    throws MocaException
    {
        //This holds the values of the ord line load config values found
        Map<String, Object> loadAttrSet = new TreeMap<String, Object>();
        
        //Because it's easier to pass these along now than to include them in the
        //text of every command
        Map<String, Object> mocaArgs = new HashMap<String, Object>();
        
        // At most one tier fills this list. The order line adds its single asset_typ, and the
        // customer and customer type asset queries run only while the list is still empty.
        ArrayList<String> suggestedAssets = new ArrayList<String>();
        
        // This starts as an empty result so the close after the tiers still has something to close
        // if the first query throws.
        MocaResults rs = new SimpleResults();
        
        // This receives one row per suggested asset type after all tiers have run.
        EditableResults finalResults = new SimpleResults();
        
        // Both fragments stay empty unless a load, sub-load or detail number is given.
        // String.format puts them into every query, so empty strings leave only the plain ord_line
        // and pckwrk_view join.
        String fromClause = "";
        String whereClause = "";
        
        // Any of the three inventory identifiers switches in the load join, and setting the same
        // fragments again for a second identifier changes nothing. Their keys are added only
        // together with the join, so the invlod, invsub and invdtl placeholders never name a table
        // that is missing from the from clause.
        if (lodnum != null && !lodnum.isEmpty())
        {
            fromClause = _FROM_CLAUSE_LOAD;
            whereClause = _WHERE_CLAUSE_LOAD;
            mocaArgs.put("lodnum", lodnum); 
        }        
        if (subnum != null && !subnum.isEmpty())
        {
            fromClause = _FROM_CLAUSE_LOAD;
            whereClause = _WHERE_CLAUSE_LOAD;
            mocaArgs.put("subnum", subnum); 
        }        
        if (dtlnum != null && !dtlnum.isEmpty())
        {
            fromClause = _FROM_CLAUSE_LOAD;
            whereClause = _WHERE_CLAUSE_LOAD;
            mocaArgs.put("dtlnum", dtlnum); 
        }
        // With no inventory identifier, the warehouse limit goes on pckwrk_view instead. With the
        // load join, its own invlod.wh_id condition already does this, so the fragment is left as
        // it is.
        if (wrkref != null && !wrkref.isEmpty())
        {
            mocaArgs.put("wrkref", wrkref);
            if (whereClause.length() <= 0)
                whereClause = " and pckwrk_view.wh_id = @wh_id ";
        }
        // This follows the same rule as wrkref. For example, list_id alone gives an empty from
        // fragment and a where fragment that limits pckwrk_view.wh_id.
        if (listId != null && !listId.isEmpty())
        {
            mocaArgs.put("list_id", listId);
            if (whereClause.length() <= 0)
                whereClause = " and pckwrk_view.wh_id = @wh_id ";
        }
        
        // This runs before wh_id is added, so it fires only when all five filters are empty. It
        // names lodnum as the missing argument even though any one of the five would do.
        if (mocaArgs.isEmpty())
            throw new MissingArgumentException("lodnum");
        
        // The warehouse is checked only after the filter check, so a call that has neither reports
        // lodnum.
        if (whId != null && !whId.isEmpty())
        {
            mocaArgs.put("wh_id", whId);
            
            // Tier one takes maxima over the order lines of the matching picks, which gives at
            // most one asset type and one value per attribute. The @+ placeholders filter on
            // whichever identifiers were put in mocaArgs.
            try
            {
                // Check to see if line items have specific linked assets
                rs = _moca.executeCommand(
                        String.format(
                                "[select max(ord_line.asset_typ) asset_typ, " +
                                "        max(ord_line.load_attr1_cfg) load_attr1_cfg, " +
                                "        max(ord_line.load_attr2_cfg) load_attr2_cfg, " +
                                "        max(ord_line.load_attr3_cfg) load_attr3_cfg, " +
                                "        max(ord_line.load_attr4_cfg) load_attr4_cfg, " +
                                "        max(ord_line.load_attr5_cfg) load_attr5_cfg " +
                                "   from %s " +
                                "        ord_line, " +
                                "        pckwrk_view " +
                                "  where pckwrk_view.ordnum = ord_line.ordnum " +
                                "    and pckwrk_view.client_id = ord_line.client_id " +
                                "    and pckwrk_view.ordlin = ord_line.ordlin " +
                                "    and pckwrk_view.ordsln = ord_line.ordsln " +
                                "    and pckwrk_view.wh_id = ord_line.wh_id " +
                                "    and @+invlod.lodnum " +
                                "    and @+invsub.subnum " +
                                "    and @+invdtl.dtlnum " +
                                "    and @+pckwrk_view.wrkref " +
                                "    and @+pckwrk_view.list_id " +
                                "    %s ]", fromClause, whereClause)
                            , mocaArgs
                    );
                
                // The cursor must be on the row before the helpers read columns from it. The
                // helpers skip null columns, so a tier with no values adds nothing.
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
            // customer asset queries below it in this block. The customer type tier then runs with
            // suggestedAssets still empty.
            try
            {
                // This query runs only while some of the five keys are missing. fillLoadAttrSet
                // never replaces a key that is already set, so order line values win over customer
                // values.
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
                                    "   from %s " +
                                    "        cstmst, " +
                                    "        pckwrk_view " +
                                    "   left outer join cst_asset_cfg " +
                                    "     on pckwrk_view.stcust = cst_asset_cfg.cstnum " +
                                    "    and pckwrk_view.pck_uom = cst_asset_cfg.pck_uom " +
                                    "  where pckwrk_view.stcust = cstmst.cstnum " +
                                    "    and pckwrk_view.client_id = cstmst.client_id " +
                                    "    and @+invlod.lodnum " +
                                    "    and @+invsub.subnum " +
                                    "    and @+invdtl.dtlnum " + 
                                    "    and @+pckwrk_view.wrkref " +
                                    "    and @+pckwrk_view.list_id " +
                                    "    %s ]", fromClause, whereClause)
                                , mocaArgs
                        );
                        
                    rs.next();
                    fillLoadAttrSet(rs, loadAttrSet);
                }
                
                // Customer asset types are looked up only when the order line gave none.
                if (suggestedAssets.isEmpty())
                {
                    //Count the picks whose customer has an asset configured for the pick UOM
                    rs = _moca.executeCommand(
                            String.format(
                                    "[select count(distinct pckwrk_view.wrkref) pick_count " +
                                    "   from %s " +
                                    "        cstmst, " +
                                    "        pckwrk_view, " +
                                    "        cst_asset_cfg " +
                                    "  where pckwrk_view.stcust = cstmst.cstnum " +
                                    "    and pckwrk_view.client_id = cstmst.client_id " +
                                    "    and pckwrk_view.stcust = cst_asset_cfg.cstnum " +
                                    "    and pckwrk_view.pck_uom = cst_asset_cfg.pck_uom " +
                                    "    and cst_asset_cfg.asset_typ is not null " +
                                    "    and @+invlod.lodnum " +
                                    "    and @+invsub.subnum " +
                                    "    and @+invdtl.dtlnum " +
                                    "    and @+pckwrk_view.wrkref " +
                                    "    and @+pckwrk_view.list_id "  +
                                    "    %s ]", fromClause, whereClause)
                                , mocaArgs
                        );
                
                    // count with no group by yields a single row, so one call to next is enough to
                    // read pick_count.
                    rs.next();
                    
                    // The count is stored in the argument map so the next query can read it as
                    // @pick_count. The customer type tier overwrites it later.
                    mocaArgs.put("pick_count", rs.getInt("pick_count"));
                
                    //Keep only the asset types configured for every one of those picks
                    rs = _moca.executeCommand(
                            String.format(
                                    "[select asset_counts.asset_typ " +
                                    "   from " +
                                    "   ( select cst_asset_cfg.asset_typ, " +
                                    "            count(distinct pckwrk_view.wrkref) asset_ref_count " +
                                    "       from %s " +
                                    "            cstmst, " +
                                    "            pckwrk_view, " +
                                    "            cst_asset_cfg " +
                                    "      where pckwrk_view.stcust = cstmst.cstnum " +
                                    "        and pckwrk_view.client_id = cstmst.client_id " +
                                    "        and pckwrk_view.stcust = cst_asset_cfg.cstnum " +
                                    "        and pckwrk_view.pck_uom = cst_asset_cfg.pck_uom " +
                                    "        and cst_asset_cfg.asset_typ is not null " +
                                    "        and @+invlod.lodnum " +
                                    "        and @+invsub.subnum " +
                                    "        and @+invdtl.dtlnum " +
                                    "        and @+pckwrk_view.wrkref " +
                                    "        and @+pckwrk_view.list_id " + 
                                    "        %s "   +
                                    "      group by cst_asset_cfg.asset_typ ) asset_counts " +
                                    " where asset_ref_count = @pick_count ]", fromClause, whereClause)
                                , mocaArgs
                        );
                
                    // Worked case: with a pick_count of 3, an asset type configured for all 3
                    // matching picks has an asset_ref_count of 3 and is kept. A type configured
                    // for only 2 of them is dropped. Grouping by asset_typ returns each kept type
                    // once.
                    while(rs.next())
                        suggestedAssets.add(rs.getString("asset_typ"));
                }
            }
            catch(NotFoundException e)
            {
                // Eat the exceptions so that in case any executions did return data,
                // it can still be used
            }
            
            
            // Tier three repeats tier two against the customer type profile, reached through
            // cstmst.mc_csttyp. Again it only fills gaps left by earlier tiers.
            try
            {    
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
                                    "   from %s " +
                                    "        cstmst, " +
                                    "        csttyp_pfl, " +
                                    "        pckwrk_view " +
                                    "   left outer join cst_asset_cfg " +
                                    "     on pckwrk_view.stcust = cst_asset_cfg.mc_csttyp " +
                                    "    and pckwrk_view.pck_uom = cst_asset_cfg.pck_uom " + 
                                    "  where pckwrk_view.stcust = cstmst.cstnum " +
                                    "    and pckwrk_view.client_id = cstmst.client_id " +
                                    "    and cstmst.mc_csttyp = csttyp_pfl.csttyp " +
                                    "    and @+invlod.lodnum " +
                                    "    and @+invsub.subnum " +
                                    "    and @+invdtl.dtlnum " +
                                    "    and @+pckwrk_view.wrkref " +
                                    "    and @+pckwrk_view.list_id " +
                                    "    %s ]", fromClause, whereClause)
                                , mocaArgs
                        );
                        
                    rs.next();
                    fillLoadAttrSet(rs, loadAttrSet);
                }
                
                // This is reached only when neither the order line nor the customer tier produced
                // an asset type.
                if (suggestedAssets.isEmpty())
                {
                    //Count the picks whose customer type has an asset configured for the pick UOM
                    rs = _moca.executeCommand(
                            String.format(
                                    "[select count(distinct pckwrk_view.wrkref) pick_count " +
                                    "   from %s " +
                                    "        cstmst, " +
                                    "        pckwrk_view, " +
                                    "        cst_asset_cfg " +
                                    "  where pckwrk_view.stcust = cstmst.cstnum " +
                                    "    and pckwrk_view.client_id = cstmst.client_id " +
                                    "    and cstmst.mc_csttyp = cst_asset_cfg.mc_csttyp " +
                                    "    and pckwrk_view.pck_uom = cst_asset_cfg.pck_uom " +
                                    "    and cst_asset_cfg.asset_typ is not null " +
                                    "    and @+invlod.lodnum " +
                                    "    and @+invsub.subnum " +
                                    "    and @+invdtl.dtlnum " +
                                    "    and @+pckwrk_view.wrkref " +
                                    "    and @+pckwrk_view.list_id " +
                                    "    %s ]", fromClause, whereClause)
                                , mocaArgs
                        );
                
                    rs.next();
                
                    // This replaces the customer tier's count, which is no longer needed at this
                    // point.
                    mocaArgs.put("pick_count", rs.getInt("pick_count"));
                
                    //Keep only the asset types configured for every one of those picks
                    rs = _moca.executeCommand(
                            String.format(
                                    "[select asset_counts.asset_typ " +
                                    "   from " +
                                    "   ( select cst_asset_cfg.asset_typ, " +
                                    "            count(distinct pckwrk_view.wrkref) asset_ref_count " +
                                    "       from %s " +
                                    "            cstmst, " +
                                    "            pckwrk_view, " + 
                                    "            cst_asset_cfg " +
                                    "      where pckwrk_view.stcust = cstmst.cstnum " +
                                    "        and pckwrk_view.client_id = cstmst.client_id " +
                                    "        and pckwrk_view.pck_uom = cst_asset_cfg.pck_uom " +
                                    "        and cstmst.mc_csttyp = cst_asset_cfg.mc_csttyp " +
                                    "        and cst_asset_cfg.asset_typ is not null " +
                                    "        and @+invlod.lodnum " + 
                                    "        and @+invsub.subnum " +
                                    "        and @+invdtl.dtlnum " +
                                    "        and @+pckwrk_view.wrkref " +
                                    "        and @+pckwrk_view.list_id " +
                                    "        %s " +
                                    "      group by cst_asset_cfg.asset_typ ) asset_counts " +
                                    " where asset_ref_count = @pick_count ]", fromClause, whereClause)
                                , mocaArgs
                        );
                
                    // Types here are matched on customer type rather than customer number, with
                    // the same rule that the type must be configured for every counted pick.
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
            
            // The method fails only when all three tiers came back empty. A single load value or a
            // single asset type from any tier is enough to return rows.
            if (suggestedAssets.isEmpty() && loadAttrSet.isEmpty()) //Nothing to do, not
                throw new NotFoundException();                      //the most useful exception
            //but it's the easiest
            
            fillMissingLoadValues(loadAttrSet);
            
            // Without any suggestion, one row is still returned so the load attributes reach the
            // caller. Its asset_typ is an empty string rather than null.
            if (suggestedAssets.isEmpty())
            {
                loadAttrSet.put("asset_typ", "");
                finalResults.addRow(loadAttrSet);                
            }
            else
            {
                // Every row holds the same load attributes and differs only in asset_typ. For
                // example, two suggested types give two rows.
                for(String assetType : suggestedAssets)
                {
                    loadAttrSet.put("asset_typ", assetType);
                    finalResults.addRow(loadAttrSet);
                }
            }          
        }
        else
        {
            throw new MissingArgumentException("wh_id");
        }
        
        return finalResults;
    }
    
    /**
     * This copies each non-null attribute column from the current row unless the key is already
     * present, so the first tier to supply a value keeps it. For example, an order line attr1 of A
     * and a customer attr1 of B leave A.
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
     * This adds the order line's aggregated asset type when it is not null, reading the row rs is
     * already on.
     */
    private void fillAssetList(MocaResults rs, ArrayList<String> assetList)
    {
        if (rs.getString("asset_typ") != null)
            assetList.add(rs.getString("asset_typ"));
    }
    
    /**
     * This returns true only when all five names are keys. During the tiers a key exists only if
     * some query returned a non-null value for it, because the null filling happens afterwards.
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
    
    /**
     * Fills the empty load attribute values in the map with nulls
     * so that a result set with a consistent number of values can
     * be constructed for return
     * 
     * @param loadAttrSet
     */
    private void fillMissingLoadValues(Map<String, Object> loadAttrSet)
    {
        // This runs after the empty check, so the null entries cannot make an empty search look
        // successful.
        for(String curVar : _loadAttrVars)
        {
            if (!loadAttrSet.containsKey(curVar))
                loadAttrSet.put(curVar, null);
        }
    }
}
