/*
 * Picks receiving dock doors for a trailer and returns them as rows of warehouse, building, area,
 * location, status, use flag and a suggestion code. It finds the building of the trailer's
 * receiving truck location and walks the destination buildings from the storage building sequence.
 * For each building it matches the inbound dock configurations against the trailer's expected
 * receipt lines and against the storage area headers and details, which yields destination areas.
 * Those areas yield aisles weighted by expected pallets, and the aisles yield dock doors that pass
 * availability and appointment checks; rows from the no-optimize door command are appended last. A
 * shared TreeSet keeps each door once, and the four global part fields written during rule checks
 * are read later by the aisle lookup, so the rule loop must run before it.
 */
package com.belberen.wmd.receiving;

import com.belberen.mcs.MissingArgumentException;
import com.belberen.moca.EditableResults;
import com.belberen.moca.MocaContext;
import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.moca.MocaType;
import com.belberen.moca.SimpleResults;
import com.belberen.moca.util.MocaUtils;
import com.belberen.wmd.WMDErrors;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;

/*******************************************************************************
 *
 *  Purpose:
 *             Get a list of optimal dock doors for unloading, based on the
 *             dock door configurations overall.
 *
 ******************************************************************************/
public class ListOptimalDockDoorsForReceiving
{
    /**
     * The context is captured once, when the object is built, so every command this instance runs
     * goes through that same context.
     */
    public ListOptimalDockDoorsForReceiving()
    {
        _moca = MocaUtils.currentContext();
    }

    /***************************************************************************
     * Function:
     *            execListOptimalDockDoorsForReceiving
     *
     * Comments:
     *            Returns a list of optimal dock doors for receiving the
     *            trailer, based on the dock door configurations of the
     *            buildings. If the trailer is not associated with a building,
     *            all available yard locations of the warehouse are returned.
     *
     * Input Parameters:
     *             wh_id   - String
     *             trlr_id - String
     *             exp_arecod - String
     *
     * Output Parameters:
     *             wh_id  -   String
     *             bldg_id  -   String
     *             arecod - String
     *             stoloc - String
     *             locsts - String
     *             useflg - boolean
     *             sugcod - String
     *
     * Return Codes:
     *             MocaResults object containg cursor result.
     ***************************************************************************/
    public MocaResults execListOptimalDockDoorsForReceiving(
            String wh_id_i,
            String trlr_id_i,
            String exp_arecod_i) throws MocaException
    {
        
        //** Initialize all working and return variables **
        final EditableResults returnRes = new SimpleResults();
        // areaRes gathers the destination areas (wh_id and arecod) chosen by the building loop; it
        // is handed to the aisle lookup only if at least one row was added.
        EditableResults areaRes = new SimpleResults();
        // locAisleRes stays an empty result when no area was found, so the door loop below then
        // adds nothing and only the no-optimize rows are returned.
        EditableResults locAisleRes = new SimpleResults();
        // Records every door already emitted; each of the three places that add rows checks it
        // first, so a door appears once even when several aisles or commands return it.
        final TreeSet<String> dockDoorSet = new TreeSet<String>();
        MocaResults cmdRes = _moca.newResults();
        MocaResults bldgRulesRes = _moca.newResults();
        MocaResults stoCfgHdrRes = _moca.newResults();
        MocaResults stoCfgDtlRes = _moca.newResults();
        String bldgId = null;
        String dstBldgId = null;
        String cmd = null;
        String outArecod = null;
        String sortAttrLocsts = null;
        String prtNum = null;
        String prtClientId = null;
        String prtFam = null;
        String prtFamGrp = null;
        // sugCod is cleared after each door row; an empty value is what lets each later step in
        // the suggestion chain set its own code.
        String sugCod = "";
        // Stays the empty string when no expected area is passed, and that value is what the final
        // no-optimize command receives.
        String exp_arecod = "";
        
        // Once set, breakRule ends both the rule loop and the building loop at their next check,
        // so areas are taken from one building: the first in sequence that produces any.
        boolean breakRule = false;
        boolean sortDefFlg = false;
        boolean boolGetDefArea = false;
        // Tells both the threshold check and the aisle lookup to join the prtfam table; it is set
        // when a rule uses a part family value or flag.
        boolean incPrtFamFlg = false;
        
        // ruleColCount counts how many of the four part columns a rule fills; dtlCount starts from
        // it for each storage area and must reach zero for that area to match.
        int ruleColCount = 0;
        int dtlCount = 0;
        
        MocaResults bldgRes = _moca.newResults();
        
        // ** Set Up Output Column Headings **
        returnRes.addColumn("wh_id", MocaType.STRING);
        returnRes.addColumn("bldg_id", MocaType.STRING);
        returnRes.addColumn("arecod", MocaType.STRING);
        returnRes.addColumn("stoloc", MocaType.STRING);
        returnRes.addColumn("locsts", MocaType.STRING);
        returnRes.addColumn("useflg", MocaType.BOOLEAN);
        returnRes.addColumn("sugcod", MocaType.STRING);
        
        // ** Validate input values
        this.validateRequiredArguments(wh_id_i, trlr_id_i);
        
        // ** Strip the inputs of leading and trailing blanks
        wh_id_i = wh_id_i.trim();
        trlr_id_i = trlr_id_i.trim();
        // The expected area is optional: null or empty leaves exp_arecod as the empty string.
        if (exp_arecod_i != null && !exp_arecod_i.isEmpty())
        {
            exp_arecod = exp_arecod_i.trim();
        }
        
        // ** Get the associated Building ID.
        cmd =  "[select aremst.bldg_id "
                + "   from rcvtrk, "
                + "        aremst, "
                + "        locmst "
                + "  where rcvtrk.trlr_id = @trlr_id"
                + "    and rcvtrk.trknum  = locmst.stoloc "
                + "    and rcvtrk.wh_id   = locmst.wh_id "
                + "    and locmst.wh_id   = @wh_id"
                + "    and aremst.wh_id   = locmst.wh_id "
                + "    and aremst.arecod  = locmst.arecod "
                + "    and rownum         < 2]";
        
        // The query joins the trailer's receiving truck record to its location and area to read
        // the building; rownum < 2 keeps at most one row, so a trailer spread over several areas
        // yields the building of whichever row the database returns first.
        try
        {
            cmdRes = _moca.executeCommand(cmd,
                    bindArgs("trlr_id", trlr_id_i, "wh_id", wh_id_i));
            cmd = "";
            
            // A select that finds nothing surfaces as one of the two no-rows error codes rather
            // than an empty result, which is why the catch below, not a false next(), is the path
            // for a trailer with no building.
            cmdRes.next();
            bldgId = cmdRes.getString("bldg_id");
            cmdRes.close();
        }
        catch( MocaException ex)
        {
            // ** No building found for the trailer, so all available
            //*  dock doors of the warehouse are returned.
            
            if(ex.getErrorCode() != WMDErrors.eDB_NO_ROWS_AFFECTED
                    && ex.getErrorCode() != WMDErrors.eSRV_NO_ROWS_AFFECTED)
            {
                _moca.trace("Failed to get bldg_id for trailer");
                throw ex;
            }
            
            // Fallback: with no building, every yard location of the warehouse whose status is not
            // 'F' and whose use flag is 1 is returned; the leading select feeds trlr_cod 'RCV' and
            // an empty exp_arecod into the piped command.
            _moca.trace("Trailer not associated with a building so we return all available dock doors for all buildings.");
            
            cmd = " [select 'RCV' trlr_cod, '' exp_arecod from dual] "
                    + " | list yard locations for trailers "
                    + "   where locsts <> 'F' "
                    + "     and useflg = 1 "
                    + "     and wh_id = @wh_id";
            
            try
            {
                // If this command finds no rows, cmdRes is still the empty result created at the
                // start, so the loop adds nothing and only the column headings are returned.
                cmdRes = _moca.executeCommand(cmd,
                        bindArgs("wh_id", wh_id_i));
            }
            catch(MocaException exc)
            {
                
                if(exc.getErrorCode() != WMDErrors.eDB_NO_ROWS_AFFECTED
                        && exc.getErrorCode() != WMDErrors.eSRV_NO_ROWS_AFFECTED)
                {
                    _moca.trace("Failed to get all available dock doors in the warehouse " + wh_id_i);
                    throw exc;
                }
            }
            
            while(cmdRes.next())
            {
                // Locations can repeat in the piped output; the set keeps the first row for each
                // stoloc.
                if(!dockDoorSet.contains(cmdRes.getString("stoloc") ))
                {
                    dockDoorSet.add(cmdRes.getString("stoloc")) ;
                    
                    returnRes.addRow();
                    returnRes.setStringValue("wh_id", wh_id_i);
                    returnRes.setStringValue("bldg_id",  cmdRes.getString("bldg_id"));
                    returnRes.setStringValue("arecod", cmdRes.getString("arecod"));
                    returnRes.setStringValue("stoloc", cmdRes.getString("stoloc"));
                    returnRes.setStringValue("locsts", cmdRes.getString("locsts"));
                    returnRes.setBooleanValue("useflg", cmdRes.getBoolean("useflg"));
                }
            }
            cmdRes.close();
            // This early return skips the rule, aisle and no-optimize steps entirely.
            return returnRes;
        }
        // ** End Get associated building
        
        // Get storage building sequences for the building
        cmd =  "get storage building sequences "
                + "   where src_bldg_id = @bldg_id"
                + "     and wh_id = @wh_id";
        
        try
        {
            // Each row names a destination building in dst_bldg_id for the trailer's source
            // building; with no rows, bldgRes stays empty, the building loop is skipped, and the
            // result comes only from the no-optimize command.
            bldgRes = _moca.executeCommand(cmd,
                    bindArgs("bldg_id", bldgId, "wh_id", wh_id_i));
        }
        catch( MocaException ex)
        {
            if(ex.getErrorCode() != WMDErrors.eDB_NO_ROWS_AFFECTED
                    && ex.getErrorCode() != WMDErrors.eSRV_NO_ROWS_AFFECTED)
            {
                _moca.trace("Failed to get storage building sequences for trailer - "
                        + trlr_id_i );
                throw ex;
            }
            _moca.trace("Trailer not associated with a building - ");
            
        }
        cmd =  "";
        
        // Initialize EditableResults
        areaRes.addColumn("wh_id", MocaType.STRING);
        // areaRes gets its columns before the loop because rows are added to it at four separate
        // places inside.
        areaRes.addColumn("arecod", MocaType.STRING);
        
        //** Get inbound dock configurations for all of the receiving buildings
        while (bldgRes.next())
        {
            // The check sits at the top of the loop so the building that set breakRule still
            // finishes its own sort-default step before the loop stops.
            if (breakRule)
            {
                break;
            }
            
            dstBldgId = bldgRes.getString("dst_bldg_id");
            
            cmd =  "[select sort_attr_locsts, "
                    + "       sort_default_flg "
                    + "  from bldg_mst "
                    + "  where wh_id = @wh_id"
                    + "    and bldg_id = @bldg_id]";
            
            try
            {
                // The bldg_mst row of the destination building is required; any error here,
                // including no rows, is rethrown.
                cmdRes = _moca.executeCommand(cmd,
                        bindArgs("wh_id", wh_id_i, "bldg_id", dstBldgId));
            }
            catch( MocaException ex)
            {
                throw ex;       
            }
            cmdRes.next();
            // sort_default_flg decides whether this building's no-detail default areas are added
            // after its rules have been tried.
            sortDefFlg = cmdRes.getBoolean("sort_default_flg");
            // When the column is null, the value read for an earlier building is kept; only 'P'
            // changes the aisle query, and any other value selects empty locations.
            if (!cmdRes.isNull("sort_attr_locsts"))
            {
                sortAttrLocsts = cmdRes.getString("sort_attr_locsts");
            }
            cmdRes.close();
            
            // ** get sto_area_id from sto_area_hdr
            cmd =  "[select dstare, "
                    + "        sto_area_id "
                    + "   from sto_area_hdr"
                    + "  where sto_area_hdr.bldg_id = @bldg_id"
                    + "    and sto_area_hdr.wh_id = @wh_id"
                    + "    order by srtseq]";
            
            try
            {
                // Headers come in srtseq order and are reused, through reset, for every rule of
                // the building; a building without headers is skipped entirely, including its
                // sort-default step.
                stoCfgHdrRes = _moca.executeCommand(cmd,
                        bindArgs("bldg_id", dstBldgId, "wh_id", wh_id_i));
            }
            catch( MocaException ex)
            {
                if(ex.getErrorCode() != WMDErrors.eDB_NO_ROWS_AFFECTED
                        && ex.getErrorCode() != WMDErrors.eSRV_NO_ROWS_AFFECTED)
                {
                    _moca.trace("Failed to get storage rules for the building - "
                            + dstBldgId );
                    throw ex;
                }
                _moca.trace("No  storage rules for the building - "
                        + dstBldgId );
                continue;
            }
            
            // Get inbound dock configurations
            cmd = "list inbound dock configurations "
                    + "    where bldg_id = @bldg_id"
                    + "      and wh_id   = @wh_id";
            
            try
            {
                // A building with headers but no inbound dock configurations is skipped too;
                // continue jumps past its sort-default step to the next building.
                bldgRulesRes = _moca.executeCommand(cmd,
                        bindArgs("bldg_id", dstBldgId, "wh_id", wh_id_i));
            }
            catch(MocaException ex)
            {
                if( ex.getErrorCode() != WMDErrors.eDB_NO_ROWS_AFFECTED
                        && ex.getErrorCode() != WMDErrors.eSRV_NO_ROWS_AFFECTED)
                {
                    _moca.trace("Failed to get inbound dock configurations for the building - "
                            + dstBldgId );
                    throw ex;
                }
                _moca.trace("No inbound dock configurations set for building - "
                        + dstBldgId + ", wh - " + wh_id_i);
                continue;
            }
            /* Loop through inbound dock configurations */
            while(bldgRulesRes.next())
            {
                // Once a rule has produced areas, the remaining rules of this building are not
                // evaluated.
                if (breakRule)
                {
                    break;
                }
                
                // These values are cleared for each rule because checkInboundDockConfigValid
                // treats an empty string as no filter for that column.
                prtNum = "";
                prtClientId = "";
                prtFam = "";
                prtFamGrp = "";
                boolGetDefArea = false;
                ruleColCount = 0;             
                
                // A rule with none of the four part columns set is a catch-all: it skips header
                // matching and takes the building's default areas, but only if its threshold check
                // below passes.
                if (bldgRulesRes.isNull("prtnum") && bldgRulesRes.isNull("prt_client_id")
                        && bldgRulesRes.isNull("prtfam") && bldgRulesRes.isNull("prtfamgrp"))
                {
                    _moca.trace("Fields are null for - " + bldgRulesRes.getInt("inb_dock_id"));
                    boolGetDefArea = true;
                }
                else
                {
                    if(!bldgRulesRes.isNull("prtnum"))
                    {
                        // Example: a rule with prtnum 'A' and prt_client_id 'C' and no family
                        // values ends with ruleColCount 2.
                        ruleColCount++;
                        prtNum = bldgRulesRes.getString("prtnum");
                    }
                    
                    if(!bldgRulesRes.isNull("prt_client_id"))
                    {                        
                        ruleColCount++;
                        prtClientId = bldgRulesRes.getString("prt_client_id");
                    }
                    
                    if(!bldgRulesRes.isNull("prtfam"))
                    {                        
                        ruleColCount++;
                        prtFam = bldgRulesRes.getString("prtfam");
                    }
                    
                    if(!bldgRulesRes.isNull("prtfamgrp"))
                    {                        
                        ruleColCount++;
                        prtFamGrp = bldgRulesRes.getString("prtfamgrp");
                    }
                }
                // Join the part family table when the rule uses part family columns
                if (!bldgRulesRes.isNull("prtfam") || !bldgRulesRes.isNull("prtfamgrp")
                        || bldgRulesRes.getBoolean("prtfam_flg") || bldgRulesRes.getBoolean("prtfamgrp_flg"))
                {
                    incPrtFamFlg = true;
                }
                
                // Check if this inbound dock configuration can be used for this trailer
                if (!checkInboundDockConfigValid(trlr_id_i, prtNum, prtClientId,
                        prtFam, prtFamGrp, bldgRulesRes.getBoolean("prtnum_flg"),
                        bldgRulesRes.getBoolean("prt_client_id_flg"),
                        bldgRulesRes.getBoolean("prtfam_flg"),
                        bldgRulesRes.getBoolean("prtfamgrp_flg"),
                        bldgRulesRes.getDouble("thresh_pct"),
                        incPrtFamFlg))
                {
                    continue;
                }
                
                // Rewinds the shared header results so every rule scans the headers from the first
                // srtseq.
                stoCfgHdrRes.reset();
                //** check if the Storage Area has associated storage
                //*  configuration or if it is default storage area
                // **
                while (stoCfgHdrRes.next() && !boolGetDefArea)
                {
                    // Each header starts from the rule's column count; each detail column that the
                    // rule's results also contain lowers it by one.
                    dtlCount = ruleColCount;
                    // ** get details of storage config
                    cmd =  "[select colnam, "
                            + "        colval "
                            + "   from sto_area_dtl "
                            + "  where sto_area_id = @sto_area_id"
                            + "    and colnam != 'sto_suffix']";
                    
                    // Set to true only after the detail query returns rows; a header without
                    // detail rows is skipped here, since those default headers are picked up by
                    // the catch-all and sort-default queries.
                    boolean boolMatchingRule;
                    try
                    {
                        stoCfgDtlRes = _moca.executeCommand(cmd,
                                bindArgs("sto_area_id", stoCfgHdrRes.getString("sto_area_id")));
                        boolMatchingRule = true;
                    }
                    catch(MocaException ex)
                    {
                        if( ex.getErrorCode() != WMDErrors.eDB_NO_ROWS_AFFECTED
                                && ex.getErrorCode() != WMDErrors.eSRV_NO_ROWS_AFFECTED)
                        {
                            _moca.trace("Failed to get storage rules for the building");
                            throw ex;
                        }
                        _moca.trace("No details found for - "
                                + stoCfgHdrRes.getString("sto_area_id"));
                        continue;
                    }
                    
                    while (stoCfgDtlRes.next() && boolMatchingRule)
                    {
                        // Compare rows in inbound dock configurations
                        if(bldgRulesRes.containsColumn(stoCfgDtlRes.getString("colnam")))
                        {
                            // A column counts toward the match whenever the rule results contain
                            // it, even when the rule's value is null; only non-null rule values
                            // are compared.
                            dtlCount--;
                            
                            if(!bldgRulesRes.isNull(stoCfgDtlRes.getString("colnam")))
                            {
                                // The comparison is an exact string equals, so case and padding
                                // must agree for the header to match.
                                if(!bldgRulesRes.getString(stoCfgDtlRes.getString("colnam"))
                                        .equals(stoCfgDtlRes.getString("colval"))
                                        )
                                {
                                    boolMatchingRule = false;
                                    _moca.trace("Mis-match column "
                                            + stoCfgDtlRes.getString("colnam")
                                            + " colval "
                                            + stoCfgDtlRes.getString("colval")
                                            + "Rule value "
                                            + bldgRulesRes.getString(stoCfgDtlRes.getString("colnam"))
                                            + " storage rule for the building");
                                }
                            }
                            else if(bldgRulesRes.isNull(stoCfgDtlRes.getString("colnam")))
                            {
                                _moca.trace("Storage config has a Column"
                                        + stoCfgDtlRes.getString("colnam")
                                        + " but it is null for inbound dock config."
                                        + " Ignore the column and continue");
                            }
                        }
                        else //** Go to the next column in the config
                        {
                            // Detail columns that the rule results do not contain neither lower
                            // the count nor fail the match.
                            _moca.trace("Storage config has a Column"
                                    + stoCfgDtlRes.getString("colnam")
                                    + " which inbound dock config does not have then"
                                    + " look for the next column in the config");
                        }
                    }
                    stoCfgDtlRes.close();
                    //Inbound Dock configuration does not match the number of fields in the dock configuration
                    if(dtlCount > 0 )
                    {
                        // Example: a rule with prtnum 'A' and client 'C' starts at 2; a header
                        // whose details list only prtnum = 'A' leaves 1 here and is rejected, one
                        // listing both values reaches 0 and is accepted, and a detail of prtnum =
                        // 'B' fails on the comparison instead.
                        _moca.trace("Remaining Count = " + dtlCount);
                        boolMatchingRule = false;
                    }
                    if(boolMatchingRule)
                    {
                        // The dstare of the matching header becomes a destination area; breakRule
                        // then stops the rule and building loops at their next check.
                        outArecod = stoCfgHdrRes.getString("dstare");
                        _moca.trace("Got destination area - " + outArecod );
                        areaRes.addRow();
                        areaRes.setStringValue("wh_id", wh_id_i);
                        areaRes.setStringValue("arecod", outArecod );
                        breakRule = true;
                    }
                }
                if(boolGetDefArea)
                {
                    // Catch-all rules take every header of the building that has no detail rows,
                    // in srtseq order.
                    cmd = "[select dstare, "
                            + "        sto_area_id "
                            + "   from sto_area_hdr"
                            + "  where sto_area_hdr.bldg_id = @bldg_id"
                            + "    and sto_area_hdr.wh_id = @wh_id"
                            + "    and not exists "
                            + "         (select 1 "
                            + "           from sto_area_dtl "
                            + "          where sto_area_dtl.sto_area_id "
                            + "              = sto_area_hdr.sto_area_id)"
                            + "   order by srtseq]";
                    
                    try
                    {
                        stoCfgHdrRes = _moca.executeCommand(cmd,
                                bindArgs("bldg_id", dstBldgId, "wh_id", wh_id_i));
                    }
                    catch( MocaException ex)
                    {
                        
                        if(ex.getErrorCode() != WMDErrors.eDB_NO_ROWS_AFFECTED
                                && ex.getErrorCode() != WMDErrors.eSRV_NO_ROWS_AFFECTED)
                        {
                            _moca.trace("Failed to get storage rules for the building - "
                                    + dstBldgId );
                            throw ex;
                        }
                        _moca.trace("No default storage rules exist for the building - "
                                + dstBldgId );
                        // With no default headers the next rule is tried, and breakRule stays
                        // false.
                        continue;
                    }
                    while(stoCfgHdrRes.next())
                    {
                        _moca.trace("Got destination area - "
                                + stoCfgHdrRes.getString("dstare") );
                        areaRes.addRow();
                        areaRes.setStringValue("wh_id", wh_id_i);
                        areaRes.setStringValue("arecod", stoCfgHdrRes.getString("dstare"));
                    }
                    // Set after the loop, which added at least one row since the query returned
                    // rows.
                    breakRule = true;
                }
            } // End inbound dock configuration
            // Both result sets of this building are closed before the sort-default step, so the
            // next building starts from fresh queries.
            stoCfgHdrRes.close();
            bldgRulesRes.close();
            //**********************************************************************************
            // ** Checking if sort_default_flg is set to true
            if(sortDefFlg)
            {
                cmd = "[select dstare, "
                        + "        sto_area_id "
                        + "   from sto_area_hdr"
                        + "  where sto_area_hdr.bldg_id = @bldg_id"
                        + "    and sto_area_hdr.wh_id = @wh_id"
                        + "    and not exists "
                        + "        (select 1 "
                        + "          from sto_area_dtl "
                        + "         where sto_area_dtl.sto_area_id "
                        + "             = sto_area_hdr.sto_area_id)"
                        + "   order by srtseq]";
                try
                {
                    stoCfgHdrRes = _moca.executeCommand(cmd,
                            bindArgs("bldg_id", dstBldgId, "wh_id", wh_id_i));
                }
                catch( MocaException ex)
                {
                    
                    if(ex.getErrorCode() != WMDErrors.eDB_NO_ROWS_AFFECTED
                            && ex.getErrorCode() != WMDErrors.eSRV_NO_ROWS_AFFECTED)
                    {
                        _moca.trace("Failed to get storage rules for the building - "
                                + dstBldgId );
                        throw ex;
                    }
                    
                    //** Get default storage area with fwiflg = 1
                    
                    cmd = "[select arecod "
                            + "   from aremst  "
                            + "  where bldg_id     = @bldg_id"
                            + "    and wh_id       = @wh_id"
                            + "    and fwiflg      = 1 "
                            + "    and adjflg      = 0 "
                            + "    and praflg      = 0 "
                            + "    and rdtflg      = 0 "
                            + "    and stgflg      = 0 "
                            + "    and expflg      = 0 "
                            + "    and rcv_dck_flg = 0"
                            + "    and shp_dck_flg = 0]" ;
                    try
                    {
                        // If the building has no no-detail headers, areas with fwiflg = 1 and
                        // every other listed area flag 0 are used instead; here a no-rows error is
                        // rethrown like any other.
                        cmdRes = _moca.executeCommand(cmd,
                                bindArgs("bldg_id", dstBldgId, "wh_id", wh_id_i));
                    }
                    catch(MocaException exNoArea)
                    {
                        _moca.trace("Failed to get areas with fwiflg = 1 for building - "
                                + dstBldgId );
                        throw exNoArea;
                    }
                    
                    //** Loop through all areas and return them. **
                    
                    while(cmdRes.next())
                    {
                        _moca.trace("Got destination area - " + cmdRes.getString("arecod"));
                        areaRes.addRow();
                        areaRes.setStringValue("wh_id", wh_id_i);
                        areaRes.setStringValue("arecod", cmdRes.getString("arecod"));
                    }
                    breakRule = true;
                    // continue returns to the loop head, where breakRule ends the building loop.
                    continue;
                }
                while(stoCfgHdrRes.next())
                {
                    _moca.trace("Got destination area- " + stoCfgHdrRes.getString("dstare"));
                    areaRes.addRow();
                    areaRes.setStringValue("wh_id", wh_id_i);
                    areaRes.setStringValue("arecod", stoCfgHdrRes.getString("dstare"));
                }
                
                stoCfgHdrRes.close();
                // breakRule is set after the default headers are added, so no further building is
                // tried.
                breakRule = true;
            }
            // end check for sort_default_flg is set to true
            //**********************************************************************************
        } // end loop for each building
        // End Get inbound dock configurations
        
        bldgRes.close();
        
        // The aisle lookup runs only with at least one area; otherwise locAisleRes stays the empty
        // result made at the start.
        if (areaRes.getRowCount() > 0)
        {
            locAisleRes = getLocationsandAislesForAreas(wh_id_i,
                    trlr_id_i, sortAttrLocsts, areaRes,incPrtFamFlg);
        }
        
        // These two persist across all aisles and doors, turning the first two distinct aisle
        // weights met into the MODD and SODD codes.
        int currWeightage = 0;
        int countSugcod = 0;
        
        // fill the MocaResults and return the same
        while(locAisleRes.next())
        {
            // ** get the dock door for the aisle
            cmd =  "[select distinct ad.dckloc stoloc, "
                    + "        ad.bldg_id, "
                    + "        locmst.arecod, "
                    + "        locmst.locsts, "
                    + "        locmst.useflg, "
                    + "        ad.seqnum_primary "
                    + "   from aisle_dckloc ad, "
                    + "        locmst "
                    + "  where ad.stgloc in ( "
                    + "       select ad1.stgloc "
                    + "         from aisle_dckloc ad1 "
                    + "        where ad1.aisle_id = @aisle_id "
                    + "          and ad1.dckmode = 'R')"
                    + "    and ad.dckmode = 'R' "
                    + "    and ad.dckloc is not null "
                    + "    and ad.dckloc = locmst.stoloc "
                    + "    and locmst.wh_id = @wh_id "
                    + "  order by ad.seqnum_primary ]";
            
            try
            {
                // The query finds the staging locations served by the aisle in receiving mode 'R',
                // then every receiving door of those staging locations, ordered by seqnum_primary;
                // an aisle without doors is skipped.
                cmdRes = _moca.executeCommand(cmd,
                        bindArgs("aisle_id", locAisleRes.getString("aisle_id"),
                                "wh_id", wh_id_i));
            }
            catch( MocaException ex)
            {
                if(ex.getErrorCode() != WMDErrors.eDB_NO_ROWS_AFFECTED
                        && ex.getErrorCode() != WMDErrors.eSRV_NO_ROWS_AFFECTED)
                {
                    _moca.trace("Failed to get dock door for the aisle");
                    throw ex;
                }
                continue;
            }
            
            while(cmdRes.next())
            {
                // Together with the next test, a door goes on only when it is new and passes
                // validateDockDoor; for a door already in the set the first test short-circuits
                // without calling validateDockDoor and the second skips it.
                if(!((dockDoorSet.contains(cmdRes.getString("stoloc")))) && !(this.validateDockDoor(cmdRes.getString("stoloc"), trlr_id_i, wh_id_i)))
                {
                    continue;
                }
                if ( (dockDoorSet.contains(cmdRes.getString("stoloc") )))
                {
                    continue;
                }
                
                // Recording the door now keeps later aisles and the no-optimize step from adding
                // it again.
                dockDoorSet.add(cmdRes.getString("stoloc")) ;
                
                // get current/future appointment
                cmd = "[select 1 "
                        + "   from appt "
                        + "  where stoloc = @stoloc"
                        + "    and wh_id = @wh_id"
                        + "    and appt_typ != 'E' "
                        + "    and start_dte <= sysdate "
                        + "    and end_dte >= sysdate]";
                try
                {
                    _moca.executeCommand(cmd,
                            bindArgs("stoloc", cmdRes.getString("stoloc"), "wh_id", wh_id_i));
                    // A current appointment at the door (started, not yet ended, type not 'E')
                    // gives CA; no rows leaves sugCod empty.
                    sugCod = "CA";
                }
                catch(MocaException ex)
                {
                    if(ex.getErrorCode() != WMDErrors.eDB_NO_ROWS_AFFECTED
                            && ex.getErrorCode() != WMDErrors.eSRV_NO_ROWS_AFFECTED)
                    {
                        _moca.trace("Failed to get current appointment for trailer");
                        throw ex;
                    }
                }
                
                if (sugCod.isEmpty())
                {
                    cmd = "[select 1 "
                            + "   from appt "
                            + "  where stoloc = @stoloc"
                            + "    and wh_id = @wh_id"
                            + "    and appt_typ != 'E' "
                            + "    and start_dte > sysdate]";
                    try
                    {
                        _moca.executeCommand(cmd,
                                bindArgs("stoloc", cmdRes.getString("stoloc"), "wh_id", wh_id_i));
                        // Without a current appointment, any appointment starting later gives FA.
                        sugCod = "FA";
                    }
                    catch(MocaException ex)
                    {
                        if(ex.getErrorCode() != WMDErrors.eDB_NO_ROWS_AFFECTED
                                && ex.getErrorCode() != WMDErrors.eSRV_NO_ROWS_AFFECTED)
                        {
                            _moca.trace("Failed to get future appointments for trailer");
                            throw ex;
                        }
                    }
                }
                if (sugCod.isEmpty())
                {
                    // Weight codes apply only to doors without an appointment; the counter rises
                    // when the aisle weight differs from the last one counted, at most twice.
                    // Example: doors from aisles weighing -6, -6, -4, -2 get MODD, MODD, SODD,
                    // SODD. currWeightage starts at 0, so a door whose aisle weighs 0 before any
                    // change keeps countSugcod 0 and falls through to ARD.
                    if(currWeightage != locAisleRes.getInt("weightage") && countSugcod < 2)
                    {
                        countSugcod ++;
                        currWeightage = locAisleRes.getInt("weightage");
                    }
                    
                    if(countSugcod == 1)
                    {
                        sugCod = "MODD";
                    }
                    else if (countSugcod == 2)
                    {
                        sugCod = "SODD";
                    }
                }
                if (sugCod.isEmpty())
                {
                    // ARD is the code left for any door that no earlier step marked.
                    sugCod = "ARD";
                }
                
                returnRes.addRow();
                returnRes.setStringValue("wh_id", wh_id_i);
                returnRes.setStringValue("bldg_id",  cmdRes.getString("bldg_id"));
                returnRes.setStringValue("arecod", cmdRes.getString("arecod"));
                returnRes.setStringValue("stoloc", cmdRes.getString("stoloc"));
                returnRes.setStringValue("locsts", cmdRes.getString("locsts"));
                returnRes.setBooleanValue("useflg", cmdRes.getBoolean("useflg"));
                returnRes.setStringValue("sugcod", sugCod);
                // Cleared so the next door starts the chain from CA again.
                sugCod = "";
            }
            cmdRes.close();
        }
        locAisleRes.close();
        
        // ** get optimal dock doors with no optimize if there are any
        cmd = "list dock doors no optimize "
                + "    where trlr_id = @trlr_id"
                + "      and wh_id   = @wh_id"
                + "      and exp_arecod = @exp_arecod";
        
        try
        {
            // The no-optimize command takes the trailer, warehouse and expected area; its rows
            // come after all optimized ones and keep the sugcod they carry.
            cmdRes = _moca.executeCommand(cmd,
                    bindArgs("trlr_id", trlr_id_i, "wh_id", wh_id_i,
                            "exp_arecod", exp_arecod));
        }
        catch(MocaException ex)
        {
            if( ex.getErrorCode() != WMDErrors.eDB_NO_ROWS_AFFECTED
                    && ex.getErrorCode() != WMDErrors.eSRV_NO_ROWS_AFFECTED)
            {
                _moca.trace("Failed to get optimal dock doors with no optimize for trailer - "
                        + trlr_id_i  + ", wh - " + wh_id_i);
                throw ex;
            }
            // A no-rows answer becomes an empty result, so the loop below runs zero times.
            cmdRes = _moca.newResults();
        }
        
        while(cmdRes.next())
        {
            // Doors already listed by the optimized path keep their first row and code.
            if ( (dockDoorSet.contains(cmdRes.getString("stoloc") )))
            {
                continue;
            }
            
            dockDoorSet.add(cmdRes.getString("stoloc")) ;
            
            returnRes.addRow();
            returnRes.setStringValue("wh_id", wh_id_i);
            returnRes.setStringValue("bldg_id",  cmdRes.getString("bldg_id"));
            returnRes.setStringValue("arecod", cmdRes.getString("arecod"));
            returnRes.setStringValue("stoloc", cmdRes.getString("stoloc"));
            returnRes.setStringValue("locsts", cmdRes.getString("locsts"));
            returnRes.setBooleanValue("useflg", cmdRes.getBoolean("useflg"));
            returnRes.setStringValue("sugcod", cmdRes.getString("sugcod"));
        }
        cmdRes.close();
        
        // ** End get optimal dock doors with no optimize
        
        return returnRes;
    }
    
    // Check if required values were passed
    private void validateRequiredArguments(String whId, String trlrId) throws MissingArgumentException
    {
        // Whitespace-only ids count as missing; the warehouse id is checked first, so a call
        // missing both reports wh_id.
        if (whId == null || whId.trim().isEmpty())
        {
            throw new MissingArgumentException("wh_id");
        }
        
        if (trlrId == null || trlrId.trim().isEmpty())
        {
            throw new MissingArgumentException("trlr_id");
        }
        
    }
    
    /**
     * Runs three checks in order and returns false at the first that rules the door out: it must
     * be listed by the available receiving dock doors command, must have no pending TRL work queue
     * move to it, and must have no current appointment for another trailer. Any error from the
     * first command, and any error other than no rows from the third, also yields false; true is
     * returned only when all three pass.
     */
    private boolean validateDockDoor(String stoLoc, String trlrId, String whId)
            throws MocaException
    {
        String cmd = "";
        //** Check whether this is an available dock door
        //   if not an available dock door then continue***
        
        cmd = "list available receiving dock doors "
                + "    where stoloc = @stoloc"
                + "      and wh_id  = @wh_id";
        
        try
        {
            _moca.executeCommand(cmd,
                    bindArgs("stoloc", stoLoc, "wh_id", whId));
        }
        catch(MocaException ex)
        {
            // Any exception here, not only no rows, treats the door as unavailable.
            _moca.trace("Not a valid dock door " + ex.getErrorCode());
            return false;
        }
        
        cmd =  "[select distinct '*' "
                + "   from wrkque "
                + "  where wh_id  = @wh_id"
                + "    and dstloc = @stoloc"
                + "    and refloc is not null "
                + "    and oprcod = '"
                + "TRL"
                + "']";
        
        try
        {
            // A row found means a trailer move toward this door is pending; every exception from
            // this query is taken as no pending move.
            _moca.executeCommand(cmd,
                    bindArgs("wh_id", whId, "stoloc", stoLoc));
            _moca.trace("Dock door - " + stoLoc + " has a pending trailer on moving.");
            return false; // Trailer is moving to the dock door
        }
        catch(MocaException ex)
        {
            // No trailer is moving to the dock door
        }
        
        //** Check if the dock door has already reserved *
        cmd = "[select 1 "
                + "   from trlr, "
                + "        appt "
                + "  where trlr_id      != @trlr_id"
                + "     and appt.wh_id    = @wh_id"
                + "     and appt.stoloc   = @stoloc"
                + "     and trlr.trlr_num = appt.trlr_num "
                + "     and trlr.carcod   = appt.carcod "
                + "     and appt_typ     != 'E' "
                + "     and start_dte    <= sysdate "
                + "     and end_dte      >= sysdate]";
        try
        {
            // trlr_id != @trlr_id leaves out the trailer being received, so its own current
            // appointment does not block the door.
            _moca.executeCommand(cmd,
                    bindArgs("trlr_id", trlrId, "wh_id", whId, "stoloc", stoLoc));
            _moca.trace("Dock door - " + stoLoc + " has an appointment");
            return false;
        }
        catch(MocaException ex1)
        {
            if( ex1.getErrorCode() != WMDErrors.eDB_NO_ROWS_AFFECTED
                    && ex1.getErrorCode() != WMDErrors.eSRV_NO_ROWS_AFFECTED)
            {
                _moca.trace("Failed to get appointment for dock door - "
                        + stoLoc );
                return false;
            }
        }
        _moca.trace("No appointment");
        // Reached only when the appointment query reported no rows.
        return true;
    }
    
    
    /**
     * Decides whether one inbound dock rule applies to the trailer by comparing the expected
     * quantity of the trailer's largest matching group with the trailer's total expected quantity.
     * Non-empty part values become equality filters and true flags become group-by columns; the
     * rule passes when the first grouped sum, as a percentage of the total, reaches threshPct. On
     * a pass the grouped values of that top row are copied into the global part fields for the
     * aisle lookup.
     */
    private boolean checkInboundDockConfigValid(String trlrId,
            String prtNum, String prtClientId, String prtFam, String prtFamGrp,
            boolean prtNumFlg, boolean prtClientIdFlg, boolean prtFamFlg,
            boolean prtFamGrpFlg,double threshPct, boolean incPrtFamFlg) throws MocaException
    {
        String cmd = "";
        String whereBuffer = "";
        String groupBuffer = "";
        
        int totExpQty = 0;
        int totFiltExpQty = 0;
        
        double pckExpQty = 0.0;
        
        MocaResults cmdRes = _moca.newResults();
        boolean useDockCfg = false;
        // All five names are bound even when a filter is not used, since the same map serves both
        // queries.
        Map<String, Object> args = bindArgs("trlr_id", trlrId,
                "prtnum", prtNum, "client_id", prtClientId,
                "prtfam", prtFam, "prtfamgrp", prtFamGrp);
        // whereBuffer collects filters joined with and, groupBuffer collects group-by columns
        // joined with commas. Example: prtNum 'A' with prtFamFlg true gives where " rcvlin.prtnum
        // = @prtnum" and group " prtmst_view.prtfam ".
        if (!prtNum.isEmpty())
        {
            whereBuffer = " rcvlin.prtnum = @prtnum";
        }
        
        if (prtNumFlg)
        {
            groupBuffer = " rcvlin.prtnum ";
        }
        
        if (!prtClientId.isEmpty())
        {
            // The trimmed-empty test decides between starting the clause and appending to it with
            // and.
            if (whereBuffer.trim().isEmpty())
            {
                whereBuffer = " rcvlin.client_id = @client_id";
            }
            else
            {
                whereBuffer = whereBuffer + " and rcvlin.client_id = @client_id";
            }
        }
        
        if (prtClientIdFlg)
        {
            if (groupBuffer.trim().isEmpty())
            {
                groupBuffer = " rcvlin.client_id ";
            }
            else
            {
                groupBuffer = groupBuffer + ", rcvlin.client_id ";
            }
        }
        
        if (!prtFam.isEmpty())
        {
            if(whereBuffer.trim().isEmpty())
            {
                whereBuffer = " prtmst_view.prtfam = @prtfam";
            }
            else
            {
                whereBuffer = whereBuffer + " and prtmst_view.prtfam = @prtfam";
            }
        }
        
        if (prtFamFlg)
        {
            if (groupBuffer.trim().isEmpty())
            {
                groupBuffer = " prtmst_view.prtfam ";
            }
            else
            {
                groupBuffer = groupBuffer + ", prtmst_view.prtfam ";
            }
        }
        
        if (!prtFamGrp.isEmpty())
        {
            if(whereBuffer.trim().isEmpty())
            {
                whereBuffer = " prtfam.prtfamgrp = @prtfamgrp";
            }
            else
            {
                whereBuffer = whereBuffer + " and prtfam.prtfamgrp = @prtfamgrp";
            }
        }
        
        if (prtFamGrpFlg)
        {
            if (groupBuffer.trim().isEmpty())
            {
                groupBuffer = " prtfam.prtfamgrp ";
            }
            else
            {
                groupBuffer = groupBuffer + ", prtfam.prtfamgrp ";
            }
        }
        
        //Get total expected quantity of rcvlin for the trailer
        cmd = "[select sum(expqty) totexpqty "
                + "   from rcvlin "
                + "  where trknum in "
                + "        (select trknum "
                + "           from rcvtrk "
                + "          where trlr_id = @trlr_id)]";
        try
        {
            // This total covers every receive line of the trailer's trucks, with no part filter,
            // grouping or warehouse condition.
            cmdRes = _moca.executeCommand(cmd, args);
        }
        catch(MocaException ex)
        {
            throw ex;
        }
        cmdRes.next();
        totExpQty = cmdRes.getInt("totexpqty");
        cmdRes.close();
        
        //Get percentage of cartons in this trailer this part number represents
        cmd = "[select sum(expqty) totexpqty";
        // Group columns are also selected so the top row carries the values later copied into the
        // global fields.
        if (!groupBuffer.isEmpty())
        {
            cmd = cmd +  "," +  groupBuffer;
        }
        
        cmd = cmd + "   from rcvlin, "
                +"        prtmst_view, ";
        
        // The prtfam table is joined only when asked, and the prtfamgrp filter and group column
        // refer to it.
        if (incPrtFamFlg)
        {
            cmd = cmd +  " prtfam, ";
        }
        
        cmd = cmd +  "        rcvtrk "
                + "  where rcvtrk.trlr_id   = @trlr_id"
                + "    and rcvtrk.trknum    = rcvlin.trknum "
                + "    and rcvlin.client_id = prtmst_view.prt_client_id "
                + "    and rcvlin.prtnum    = prtmst_view.prtnum "
                + "    and rcvlin.wh_id     = prtmst_view.wh_id ";
        
        if (incPrtFamFlg)
        {
            cmd = cmd +  " and prtfam.prtfam = prtmst_view.prtfam ";
        }
        
        if (!whereBuffer.isEmpty())
        {
            cmd = cmd + " and " + whereBuffer;
        }
        if (!groupBuffer.isEmpty())
        {
            cmd = cmd + " group by " + groupBuffer;
        }
        
        // Descending order puts the largest group first; only that first row is read below, so the
        // rule is judged by its biggest group.
        cmd = cmd + " order by totexpqty desc ";
        
        cmd = cmd + "]";
        
        try
        {
            cmdRes = _moca.executeCommand(cmd, args);
        }
        catch(MocaException ex)
        {
            if( ex.getErrorCode() != WMDErrors.eDB_NO_ROWS_AFFECTED
                    && ex.getErrorCode() != WMDErrors.eSRV_NO_ROWS_AFFECTED)
            {
                throw ex;
            }
            else
                return false;
        }
        cmdRes.next();
        totFiltExpQty = cmdRes.getInt("totexpqty");
        
        // The cast makes the division floating point. Example: 50 of 200 gives 0.25, then 25.0
        // percent.
        pckExpQty = (double)totFiltExpQty/totExpQty;
        pckExpQty = pckExpQty * 100;
        
        // A share equal to the threshold counts as passing.
        if(pckExpQty >= threshPct)
            useDockCfg = true;
        
        // Each global is written only when the threshold is met and the grouped row has that
        // column. A rule without the
        // matching flag therefore leaves the value from an earlier rule in place. prtfam and
        // prtfamgrp are also skipped when their column is null.
        if (useDockCfg && cmdRes.containsColumn("prtnum"))
        {
            globalPrtnum = cmdRes.getString("prtnum");
        }
        
        if (useDockCfg && cmdRes.containsColumn("client_id"))
        {
            globalPrtClientId = cmdRes.getString("client_id");
        }
        
        if (useDockCfg && cmdRes.containsColumn("prtfam") && !cmdRes.isNull("prtfam"))
        {
            globalPrtFam = cmdRes.getString("prtfam");
        }
        
        if (useDockCfg && cmdRes.containsColumn("prtfamgrp") && !cmdRes.isNull("prtfamgrp"))
        {
            globalPrtFamGrp = cmdRes.getString("prtfamgrp");
        }
        
        _moca.trace(" Sampling Quantity - " + totFiltExpQty + " Total Expected Quantity - " + totExpQty);
        
        cmdRes.close();
        
        _moca.trace(" Sampling percent - " + pckExpQty
                + " Threshold Percent - " + threshPct
                + " Use Dock Flag - " + useDockCfg);
        
        return useDockCfg;
    }
    
    /**
     * Builds the weighted aisle list for the chosen areas. It sums expected quantity per part on
     * the trailer, filtered by the global part fields, then for every area and part finds
     * candidate aisles: those with partial locations holding that part when sortAttrLocsts is 'P',
     * otherwise those with empty locations in the area. Each aisle row carries a weight from the
     * part's pallet count, and the rows are sorted by that weight when there are two or more.
     */
    private EditableResults  getLocationsandAislesForAreas(
            String whId, String trlrId, String sortAttrLocsts,
            MocaResults areaRes, boolean incPrtFamFlg)  throws MocaException
    {
        String cmd = null;
        int weightAge = 0;
        MocaResults cmdRes = _moca.newResults();
        MocaResults countRes = _moca.newResults();
        MocaResults untPalRes = _moca.newResults();
        SimpleResults tmpSortRes = new SimpleResults();
        EditableResults sortedLocAisles = new SimpleResults();
        EditableResults retResults = new SimpleResults();
        // ** Set up the columns of the aisle results
        sortedLocAisles.addColumn("wh_id", MocaType.STRING);
        sortedLocAisles.addColumn("arecod", MocaType.STRING);
        sortedLocAisles.addColumn("aisle_id", MocaType.STRING);
        sortedLocAisles.addColumn("weightage", MocaType.INTEGER);
        
        // Rewinds the area rows before the outer loop reads them.
        areaRes.reset();
        cmd = "[select rcvlin.prtnum, "
                + "        sum(expqty) expqty "
                + "   from rcvlin, "
                + "        rcvtrk, "
                + "        prtmst_view ";
        
        if (incPrtFamFlg)
        {
            cmd = cmd + " ,prtfam ";
        }
        
        cmd = cmd + "  where rcvtrk.wh_id     = @wh_id"
                + "    and rcvtrk.trlr_id   = @trlr_id"
                + "    and rcvtrk.trknum    = rcvlin.trknum "
                + "    and rcvtrk.wh_id     = rcvlin.wh_id "
                + "    and rcvlin.prtnum    = prtmst_view.prtnum "
                + "    and rcvlin.wh_id     = prtmst_view.wh_id "
                + "    and rcvlin.client_id = prtmst_view.prt_client_id ";
        
        if (incPrtFamFlg)
        {
            cmd = cmd + " and prtfam.prtfam = prtmst_view.prtfam ";
        }
        
        // Each global field adds a filter only when non-empty; they hold what the most recent
        // passing rule check stored, which may still be empty.
        if (!globalPrtnum.isEmpty())
        {
            cmd = cmd + " and rcvlin.prtnum = @prtnum";
        }
        
        if (!globalPrtClientId.isEmpty())
        {
            cmd = cmd + " and rcvlin.client_id = @client_id";
        }
        
        if (!globalPrtFam.isEmpty())
        {
            cmd = cmd + " and prtmst_view.prtfam = @prtfam";
        }
        
        if (!globalPrtFamGrp.isEmpty())
        {
            cmd = cmd + " and prtfam.prtfamgrp = @prtfamgrp";
        }
        
        cmd = cmd + " group by rcvlin.prtnum]";
        
        try
        {
            // If no part matches, cmdRes stays the empty result made above and no aisles are
            // produced.
            cmdRes = _moca.executeCommand(cmd,
                    bindArgs("wh_id", whId, "trlr_id", trlrId,
                            "prtnum", globalPrtnum, "client_id", globalPrtClientId,
                            "prtfam", globalPrtFam, "prtfamgrp", globalPrtFamGrp));
        }
        catch( MocaException ex)
        {
            if(ex.getErrorCode() != WMDErrors.eDB_NO_ROWS_AFFECTED
                    && ex.getErrorCode() != WMDErrors.eSRV_NO_ROWS_AFFECTED)
            {
                throw ex;
            }
        }
        
        while(areaRes.next())
        {
            // Parts are rewound for every area, so each area and part pair gets its own aisle
            // query.
            cmdRes.reset();
            while(cmdRes.next())
            {
                //** Select aisles based on partial locations
                if("P".equals(sortAttrLocsts))
                {
                    cmd = "[select distinct locmst.aisle_id "
                            + "   from invsum, "
                            + "        locmst "
                            + "  where invsum.wh_id  = @wh_id"
                            + "    and invsum.arecod = @arecod"
                            + "    and invsum.stoloc = locmst.stoloc "
                            + "    and invsum.arecod = locmst.arecod "
                            + "    and invsum.wh_id  = locmst.wh_id "
                            + "    and locmst.aisle_id is not null "
                            + "    and invsum.prtnum = @prtnum"
                            + "    and locmst.useflg = 1 "
                            + "    and locmst.stoflg = 1 "
                            + "    and locmst.locsts = '" + "P" + "']";
                }
                //** Select aisles based on empty locations
                else
                {
                    // This query does not reference @prtnum, so every part of an area finds the
                    // same empty-location aisles.
                    cmd = "[select distinct aisle_id"
                            + "   from locmst "
                            + "  where locmst.wh_id  = @wh_id"
                            + "    and locmst.aisle_id is not null "
                            + "    and locmst.arecod = @arecod"
                            + "    and locmst.useflg = 1 "
                            + "    and locmst.stoflg = 1 "
                            + "    and locmst.locsts = '" + "E" + "']";
                }
                try
                {
                    countRes = _moca.executeCommand(cmd,
                            bindArgs("wh_id", whId, "arecod", areaRes.getString("arecod"),
                                    "prtnum", cmdRes.getString("prtnum")));
                }
                catch( MocaException ex)
                {
                    if(ex.getErrorCode() != WMDErrors.eDB_NO_ROWS_AFFECTED
                            && ex.getErrorCode() != WMDErrors.eSRV_NO_ROWS_AFFECTED)
                    {
                        _moca.trace("Failed to get locations for part");
                        throw ex;
                    }
                    else
                    {
                        if("P".equals(sortAttrLocsts))
                        {
                            _moca.trace("No partial locations exist for "
                                    + cmdRes.getString("prtnum"));
                        }
                        else
                        {
                            _moca.trace("No empty locations exist for "
                                    + cmdRes.getString("prtnum"));
                        }
                        continue;
                    }
                }
                
                // ** Weight the aisles by the pallets expected for the part
                if(countRes.getRowCount() > 0)
                {
                    
                    // min(untqty) over the pallet footprint rows gives the smallest number of
                    // units per pallet for the part.
                    cmd = "[select min(untqty) untpal "
                            + "   from prtftp_dtl "
                            + "  where wh_id   = @wh_id"
                            + "    and prtnum  = @prtnum"
                            + "    and pal_flg = 1]";
                    
                    try
                    {
                        untPalRes = _moca.executeCommand(cmd,
                                bindArgs("wh_id", whId, "prtnum", cmdRes.getString("prtnum")));
                        untPalRes.next();
                        if (untPalRes.getInt("untpal") > 0)
                        {
                            // Pallets are rounded up, then multiplied by the number of aisles
                            // found. Example: expqty 250 with untpal 100 gives 2, the remainder 50
                            // raises it to 3, and 4 aisles give 12.
                            weightAge = cmdRes.getInt("expqty")/untPalRes.getInt("untpal");
                            if (cmdRes.getInt("expqty") %
                                    untPalRes.getInt("untpal") > 0)
                            {
                                weightAge ++;
                            }
                            weightAge = weightAge * countRes.getRowCount();
                            _moca.trace("Part Number - "
                                    + cmdRes.getString("prtnum") +
                                    " Weightage - " + weightAge);
                        }
                    }
                    catch( MocaException ex)
                    {
                        throw ex;
                    }
                }
                
                // Rewinds the aisle rows before they are copied out.
                countRes.reset();
                while (countRes.next())
                {
                    _moca.trace("Selected Aisle: "
                            + countRes.getString("aisle_id"));
                    sortedLocAisles.addRow();
                    sortedLocAisles.setStringValue("wh_id", whId);
                    sortedLocAisles.setStringValue("arecod", areaRes.getString("arecod"));
                    sortedLocAisles.setStringValue("aisle_id", countRes.getString("aisle_id"));
                    // The weight is stored negated, so an ascending sort on weightage puts the
                    // heaviest aisles first; the same aisle can appear once for each area and part
                    // pair.
                    sortedLocAisles.setIntValue("weightage", (weightAge) * -1);
                }
            }
        }
        
        sortedLocAisles.reset();
        // With zero or one row there is nothing to sort.
        if(sortedLocAisles.getRowCount() > 1)
        {
            sortedLocAisles.reset();
            // The cast holds because sortedLocAisles was created as a SimpleResults above.
            tmpSortRes = (SimpleResults)sortedLocAisles;
            tmpSortRes.sort("weightage");
            retResults = tmpSortRes;
        }
        else
        {
            retResults = sortedLocAisles;
        }
        return retResults;
    }
    
    // Builds the named arguments for a command from name/value pairs
    private static Map<String, Object> bindArgs(Object... namesAndValues)
    {
        Map<String, Object> args = new HashMap<String, Object>();
        // Names and values alternate; the loop stops before an unpaired last element, a repeated
        // name keeps the later value, and each name is cast to String.
        for (int i = 0; i + 1 < namesAndValues.length; i += 2)
        {
            args.put((String) namesAndValues[i], namesAndValues[i + 1]);
        }
        return args;
    }
    
    /**
     * Shared by all methods of the instance for running commands and writing trace lines.
     */
    private final MocaContext _moca;
    /**
     * The global part fields start empty and carry filter values from checkInboundDockConfigValid
     * to getLocationsandAislesForAreas; they keep their values for as long as the instance lives.
     */
    private String globalPrtnum = "";
    private String globalPrtClientId = "";
    private String globalPrtFam = "";
    private String globalPrtFamGrp = "";
}
