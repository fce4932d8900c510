/*
 * Redirects picks and inventory bound for a ship staging location to an override staging location
 * in the same warehouse. execProcessRFStagingLocationOverride checks and trims its inputs and
 * confirms the load is still recorded at the original location. It then checks both areas'
 * override flags and resource codes and selects the affected picks: released picks for the
 * original area that share the resource code and carrier service level when both areas use Follow
 * the Leader, otherwise only this load's picks at that location. Each pick passes through
 * processOverride, which calls processPickSplit and then rewrites the related rows in one MOCA
 * command. Confirm-inventory services for the load are then removed, and a one-row summary is
 * returned.
 */
package com.belberen.wmd.rf;

import com.belberen.mcs.MissingArgumentException;
import com.belberen.moca.EditableResults;
import com.belberen.moca.MocaContext;
import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.moca.MocaType;
import com.belberen.moca.SimpleResults;
import com.belberen.moca.util.MocaUtils;
import com.belberen.wmd.WMDErrors;

public class ProcessRFStagingLocationOverride
{
    /**
     * Context taken when the object is built; every command in the three methods runs through it,
     * so an instance belongs to the context that was current at construction.
     */
    private final MocaContext _moca = MocaUtils.currentContext();

    /* lodnum    Pallet id,
     * for RF staging override, a sub or dtl id is passed.
    */
    public MocaResults execProcessRFStagingLocationOverride(String dsploc,
                        String dstloc, 
                        String wrkref, 
                        String lodnum,
                        String wh_id,
                        String devcod)
        throws MocaException
    {
        // The single summary row is built only after all picks are processed, so any exception on
        // the way returns no result at all.
        EditableResults results = new SimpleResults();
        MocaResults rs = null;
        String cmd = null;
        String dspare = null;
        String dstare = null;
        String dsp_rescod = null;
        String dst_rescod = null;
        int dsp_ftlflg = 0;
        int dst_ftlflg = 0;


        // A whitespace-only value counts as missing, because the check trims before measuring the
        // length.
        if (dsploc == null || dsploc.trim().length() == 0)
        {
            throw new MissingArgumentException("dsploc");
        }
        
        if (dstloc == null || dstloc.trim().length() == 0)
        {
            throw new MissingArgumentException("dstloc");
        }
        
        if (wrkref == null || wrkref.trim().length() == 0)
        {
            throw new MissingArgumentException("wrkref");
        }
                
        if (lodnum == null || lodnum.trim().length() == 0)
        {
            throw new MissingArgumentException("lodnum");
        }
 
        if (wh_id == null || wh_id.trim().length() == 0)
        {
            throw new MissingArgumentException("wh_id");
        }

        // Trimming happens only after every check has passed, so each value embedded in the
        // commands below is known to be non-null and non-blank.
        dsploc = dsploc.trim();
        dstloc = dstloc.trim();
        wrkref = wrkref.trim();
        lodnum = lodnum.trim();
        wh_id = wh_id.trim();

        // check if the lod is still in the orig staging location
        cmd = " [select 'x' " +
              "    from invdtl, " +
              "         invsub, " +
              "         invlod, " +
              "         invmov, " +
              "         pckwrk_view " +
              "   where invdtl.subnum = invsub.subnum " +
              "     and invsub.lodnum = invlod.lodnum " +
              "     and (  (invmov.lodlvl = 'L' and invmov.lodnum = invlod.lodnum) " +
              "        or (invmov.lodlvl = 'S' and invmov.lodnum = invsub.subnum) " +
              "        or (invmov.lodlvl = 'D' and invmov.lodnum = invdtl.dtlnum)) " +
              "    and invmov.stoloc = '" + literal(dsploc) + "'" +
              "    and invmov.wh_id = pckwrk_view.wh_id" +
              "    and invdtl.wrkref = pckwrk_view.wrkref" +
              "    and (pckwrk_view.wrkref = '" + literal(wrkref) + "'" +
              "         or pckwrk_view.pallet_id = '" + literal(lodnum) + "')" +
              "   and pckwrk_view.wh_id='" + literal(wh_id) + "']";

        // Every failure of this check is reported as eINT_STGLOC_IS_OVERRIDEN_OR_OVERRIDING,
        // including finding no invmov row at dsploc for this pick or pallet. The original
        // exception is discarded.
        try
        {
            rs = _moca.executeCommand(cmd);
        }
        catch(MocaException ex)
        {
            _moca.trace(1, "The lod is not in dsploc, " +
                        "stage location is already overriden!");
            throw new MocaException(WMDErrors.eINT_STGLOC_IS_OVERRIDEN_OR_OVERRIDING);
        }

        // The trace is written only after the load has been confirmed at dsploc.
        _moca.trace(1, "Processing ship staging location override: original location = '" +
                    dsploc + "' and override location = '" + dstloc + "' for warehouse ID='" + wh_id + "'.");

        // Retrieve area and resource code attributes of the
        // original and override locations.
        cmd = "[select dspare.arecod dsp_arecod,        " +
              "        dspare.shp_stg_ovrd_flg dsp_shp_stg_ovrd_flg,        " +
              "        dspare.ftl_flg dsp_ftl_flg,        " +
              "        dsploc.rescod dsp_rescod,        " +
              "        dstare.arecod dst_arecod,        " +
              "        dstare.shp_stg_ovrd_flg dst_shp_stg_ovrd_flg,        " +
              "        dstare.ftl_flg dst_ftl_flg,        " +
              "        dstloc.rescod dst_rescod  " +
              "  from aremst dspare," +
              "       aremst dstare," +
              "       locmst dsploc," +
              "       locmst dstloc " +
              " where dspare.arecod=dsploc.arecod   " +
              "   and dspare.wh_id=dsploc.wh_id   " +
              "   and dstare.arecod=dstloc.arecod   " +
              "   and dstare.wh_id=dstloc.wh_id   " +
              "   and dsploc.stoloc='" + literal(dsploc) + "'" +
              "   and dsploc.wh_id='" + literal(wh_id) + "'" +
              "   and dstloc.stoloc='" + literal(dstloc) + "'" +
              "   and dstloc.wh_id='" + literal(wh_id) + "']";

        // One joined row is expected for the location pair. No rows means dsploc or dstloc is not
        // a known location with an area in wh_id, which is reported as eINT_INVALID_LOCATION. Any
        // other error is rethrown unchanged.
        try
        {
            rs = _moca.executeCommand(cmd);
        }
        catch(MocaException ex)
        {
            _moca.trace(1, "Unable to retrieve location and area attributes for original and override locations");

            if ((ex.getErrorCode() == WMDErrors.eDB_NO_ROWS_AFFECTED) ||
                (ex.getErrorCode() == WMDErrors.eSRV_NO_ROWS_AFFECTED))
            {
                throw new MocaException(WMDErrors.eINT_INVALID_LOCATION);
            }
            else
            {
                throw ex;
            }
        }

        // The return value of next() is not checked, because the query either raised above or
        // returned at least one row.
        rs.next();

        // Both areas must have the override flag set, and the original location must have a
        // resource code. The override location may have none, which is handled at the next step.
        if (rs.getInt("dsp_shp_stg_ovrd_flg") == 0 ||
            rs.getInt("dst_shp_stg_ovrd_flg") == 0 ||
            rs.isNull("dsp_rescod") )
        {
            _moca.trace(1,"Original and/or override areas are not configured " +
            " for ship staging location override or" +
            " original  location has no assigned resource code");
            throw new MocaException(WMDErrors.eINT_INVALID_AREA_FOR_SHIP_STAGING_OVERRIDE);
        }

        dsp_rescod = rs.getString("dsp_rescod");

        // A null destination resource code is accepted here, and processOverride later copies the
        // original code onto the location. A non-null code must equal the original one exactly;
        // for example, "R1" against "R2" fails.
        if (!rs.isNull("dst_rescod"))
        {
            dst_rescod = rs.getString("dst_rescod");
            if (!dst_rescod.equals(dsp_rescod))
            {
                _moca.trace(1, "Resource code for override location = '" + dst_rescod +
                "' does not match resource code for  orginal " +
                "location ='" + dsp_rescod + "'");
                throw new MocaException(WMDErrors.eINT_BAD_RESOURCE_CODE);
            }
        }

        // These four values are read while rs still points at the attribute row, before rs is
        // cleared and reused for the pick list.
        dspare         = rs.getString("dsp_arecod");
        dstare         = rs.getString("dst_arecod");
        dsp_ftlflg     = rs.getInt("dsp_ftl_flg");
        dst_ftlflg     = rs.getInt("dst_ftl_flg");

        rs = null;


        // *************** Follow pick processing. ************** //
        // NOTE: At this point, dspare is the original area and dstare
        //       is the staging override area.
        // Follow the same resource code and carrier service
        // for follow similar pick processing.
        if (dsp_ftlflg == 1 && dst_ftlflg == 1)
        {
            // FTL query: picks whose pckmov leg in the original area has not fully arrived (arrqty
            // < pckqty), is not already at dstloc and has the same resource code, on shipments
            // sharing carrier and service level with the initiating pick's shipment. The decode
            // ordering puts the initiating wrkref last. Its inventory therefore stays recorded at
            // dsploc while the other picks are processed, and the invmov step in processOverride
            // checks for exactly that.
            _moca.trace(1, "Original and override areas are " +
            "configured for Follow the Leader functionality. " +
            "Outstanding released picks destined to original " +
            "area that share the same resource code and " +
            "carrier service will follow this override.");

            cmd = " [select pckwrk_view.*," +
            "          pckmov.arrqty," +
            "          pckmov.stoloc " +
            "    from pckwrk_view," +
            "         pckmov " +
            "   where pckwrk_view.cmbcod = pckmov.cmbcod " +
            "     and pckwrk_view.wh_id  = pckmov.wh_id " +
            "     and pckmov.arrqty < pckwrk_view.pckqty " +
            "     and pckmov.arecod = '" + literal(dspare) + "'" +
            "     and pckmov.stoloc != '" + literal(dstloc) + "'" +
            "     and pckmov.rescod = '" + literal(dsp_rescod) + "'" +
            "     and pckwrk_view.ship_id in " +
            "       (select s1.ship_id" +
            "          from shipment s1," +
            "               shipment s2 " +
            "         where s1.carcod = s2.carcod " +
            "           and s1.srvlvl = s2.srvlvl " +
            "           and s2.ship_id in " +
            "               (select ship_id " +
            "                  from pckwrk_dtl" +
            "                 where wrkref = '" + literal(wrkref) + "'))" +
            "    and pcksts = '" + "R" + "'" +
            "  order by decode(pckwrk_view.wrkref," +
                             "'" + literal(wrkref) + "', 1, 0) asc]";

        }

        // Conversely, only the same picks will follow this override
        // when FTL is not configured.
        else
        {
            // Non-FTL query: only pckmov legs at dsploc itself with arrqty below the approved
            // quantity. It takes picks on pallet lodnum, picks whose inventory details lie on subs
            // of load lodnum, and wrkrefs of subs on that load reached through pckwrk_view rows of
            // type 'K'.
            _moca.trace(1, "Original and/or override areas are not " +
                "configured for Follow the Leader functionality. " +
                "Outstanding released picks destined to original " +
                "area that share the same  resource code and " +
                "carrier service will not follow this override.");

            cmd = " [select pckwrk_view.*," +
                  "          pckmov.arrqty," +
                  "          pckmov.stoloc " +
                  "    from pckwrk_view," +
                  "         pckmov " +
                  "   where pckwrk_view.cmbcod = pckmov.cmbcod " +
                  "     and pckwrk_view.wh_id  = pckmov.wh_id " +
                  "     and pckmov.arrqty < pckwrk_view.appqty " +
                  "     and pckmov.arecod = '" + literal(dspare) + "'" +
                  "     and pckmov.stoloc = '" + literal(dsploc) + "'" +
                  "     and (pckwrk_view.pallet_id = '" + literal(lodnum) + "' " +
                  "      or pckwrk_view.wrkref in " +
                  "             (select distinct invdtl.wrkref Wrkref " +
                  "                from invdtl " +
                  "                join invsub " +
                  "                  on invsub.subnum = invdtl.subnum " +
                  "               where invsub.lodnum = '" + literal(lodnum) + "'" +
                  "              union " +
                  "              select distinct invsub.wrkref Wrkref " +
                  "                from invsub, " +
                  "                     pckwrk_view pw1, " +
                  "                     pckwrk_view pw2 " +
                  "               where pw2.subnum = invsub.subnum " +
                  "                 and invsub.lodnum = pw1.pallet_id " +
                  "                 and pw2.wrktyp = '" + "K" + "'" +
                  "                 and pw1.ctnnum = pw2.subnum " +
                  "                 and invsub.lodnum = '" + literal(lodnum) + "'" +
                  "))]";

        }


        // Proceed by processing picks destined to old staging location
        // and that also share the same resource code
        rs = _moca.executeCommand(cmd);

        // Zero picks is not an error: the loop is skipped, and the services cleanup and summary
        // still run.
        _moca.trace(1, "Found " + rs.getRowCount() +
                    " picks for overriding the staging location.");

        // An 11398 or any other error from processOverride ends the loop and the method. A pick's
        // update command that finds no rows is passed over there, and the loop moves on. Picks
        // skipped by the split are silently passed over.
        while (rs.next())
        {
            // Each row is handed over with the cursor still on it. prc_ftl is true only when both
            // areas have the FTL flag set to 1, which turns on the wrkque update in
            // processOverride.
            processOverride(wrkref, rs, dspare, dsploc, dsp_rescod,
                            dstare, dstloc, dst_rescod,
                            dsp_ftlflg == 1 && dst_ftlflg == 1,
                            wh_id, lodnum);
       }
        
        // remove the confirm inventory services for the lod
        cmd = "list confirm inventory services " +
              "    where invtid = '" + literal(lodnum) + "' catch(-1403)" +
              " | " +
              "if(@? = 0) " +
              " { " +
              "    remove confirm inventory service " +
              "        where cnfrm_serv_id = @cnfrm_serv_id " +
              " } ";
         
        // catch(-1403) lets a load with no confirm services pass. When services are listed, the
        // piped remove runs once for each published cnfrm_serv_id.
        _moca.executeCommand(cmd);
        // The columns are declared before addRow so that the setters below can address them by
        // name.
        results.addColumn("rescod", MocaType.STRING);
        results.addColumn("dspare", MocaType.STRING);
        results.addColumn("dstare", MocaType.STRING);
        results.addColumn("dsploc", MocaType.STRING);
        results.addColumn("dstloc", MocaType.STRING);
        results.addColumn("wh_id", MocaType.STRING);

        results.addRow();

        results.setStringValue("wh_id", wh_id);
        results.setStringValue("dspare", dspare);
        results.setStringValue("dsploc", dsploc);
        results.setStringValue("dstare", dstare);
        results.setStringValue("dstloc", dstloc);
        // rescod is the original location's code, which by now is also the override location's
        // code, either because they matched or because processOverride copied it over.
        results.setStringValue("rescod", dsp_rescod);
        
        return results;
    }

    /**
     * Applies the override to one pick row. It splits the pick first, then builds one command from
     * "; "-separated statements ending in a piped deallocate, and runs it once. When the split
     * returns null, nothing is changed for that pick. initWrkref is the wrkref passed by the
     * caller and is used only in the invmov check. prc_ftl adds the wrkque update, and a missing
     * or different dst_rescod adds the locmst update.
     */
    private void processOverride(String initWrkref, MocaResults rs, String dspare,
                                 String dsploc, String dsp_rescod, String dstare,
                                 String dstloc, String dst_rescod, boolean prc_ftl,
                                 String wh_id, String lodnum)
        throws MocaException
    {
        String cmd = null;
        String buf = null;
        String old_wrkref = null;

        // Read before the split, because rs is replaced below by the row processPickSplit returns.
        old_wrkref = rs.getString("wrkref").trim();

        // Process a split on pckmov, wrkdtl and ivd
        rs = processPickSplit(rs,lodnum);

        // Skip pick if the split was not successful
        if (rs == null)
        {
            // processPickSplit returns null when the quantities fail its checks or the split found
            // no rows. The pick is left entirely unchanged.
            return;
        }

        // cmd starts empty, so the first statement takes no leading separator. Each later
        // statement is joined with "; " and runs in sequence.
        cmd = "";
        buf = "";

        // Update pckwrk_dtl.dstloc with new destination location and
        // the corresponding pckwrk_dtl.dstare.
        // Notice that this is also applied to picks destined
        // to other staging locations that match the old area and
        // resource code
        cmd += "[update pckwrk_dtl " +
               "    set dstloc = decode(dstloc, NULL, NULL, '" + literal(dstloc) + "')," +
               "        dstare = '" + literal(dstare) + "'" +
               "  where wrkref = '" + literal(rs.getString("wrkref")) + "'" +
               "    and wrkref_dtl = '" + literal(rs.getString("wrkref_dtl")) + "']";

        // Update pckmov to reflect new location
        cmd += (cmd.length() == 0) ? "" : "; ";
        // The cmbcod comes from the row returned by the split. After a split, only the detail's
        // remaining quantity, still on the moved combination, is redirected here. Only legs in the
        // original area are moved.
        cmd += " [update pckmov " +
               "     set stoloc = '" + literal(dstloc) + "', " +
               "         arecod = '" + literal(dstare) + "'" +
               "   where cmbcod = '" + literal(rs.getString("cmbcod")) + "'" +
               "     and arecod = '" + literal(dspare) + "']";

        // Update wrkque with new destination location for FTL-configured
        // picks; without a work request for the pick itself, the work
        // requests of the pick's shipment lines are updated instead
        if (prc_ftl)
        {
            // The first update matches the work request by the pick's wrkref. When it finds no
            // rows (-1403), work requests on loads holding inventory of the pick's shipment lines
            // are looked up instead. Each one still pointing at dsploc is redirected, and no-row
            // results are caught at every step.
            cmd += (cmd.length() == 0) ? "" : "; ";
            cmd += "[update wrkque " +
            "    set dstloc = '" + literal(dstloc) + "' " +
            "  where dstloc = '" + literal(dsploc) + "' " +
            "        and wrkref = '" + literal(old_wrkref) + "' " +
            "        and wh_id = '" + literal(wh_id) + "' " +
            "        ] catch(-1403) " +
            "| " +
            "if (@? = -1403)" +
            "{ " +
            "   [select distinct wrkque.reqnum " +
            "      from wrkque, " +
            "           invsub, " +
            "           invdtl, " +
            "           shipment_line, " +
            "           pckwrk_dtl " +
            "     where wrkque.wh_id  = '" + literal(wh_id) + "' " +
            "       and wrkque.lodnum = invsub.lodnum " +
            "       and invsub.subnum = invdtl.subnum " +
            "       and invdtl.ship_line_id = shipment_line.ship_line_id " +
            "       and shipment_line.ship_line_id = pckwrk_dtl.ship_line_id " +
            "       and pckwrk_dtl.wrkref  = '" + literal(old_wrkref) + "'" +
            "   ] catch(-1403) " +
            "   | " +
            "   if(@? = 0) " +
            "   { " +
            "       [update wrkque " +
            "           set dstloc = '" + literal(dstloc) + "' " +
            "         where dstloc = '" + literal(dsploc) + "' " +
            "           and reqnum = @reqnum " +
            "       ] catch(-1403) " +
            "   } " +
            "}";
        }


        // Update locmst. Change resource code of the destination
        // location to match that of the original location if
        // the destination loc has no rescod or rescod not matching
        if ((dst_rescod == null) ||
            !(dst_rescod.equals(dsp_rescod)))
        {
            // execProcessRFStagingLocationOverride rejects a non-null code that differs from the
            // original one, so this runs only when the override location has no resource code. It
            // then receives the original location's code.
            cmd += (cmd.length() == 0) ? "" : "; ";
            cmd += "[update locmst" +
                   "    set rescod = '" + literal(dsp_rescod) + "'" +
                   "  where stoloc = '" + literal(dstloc) + "' " +
                   "    and wh_id = '" + literal(wh_id) + "']";
        }


        // Move the staging-area invmov entries of this pick or load
        // from the original location to the override location, and
        // point the matching qvlwrk rows at the override location
        buf = "[select distinct invmov.lodnum," +
              "        invmov.lodlvl," +
              "        invmov.seqnum," +
              "        invmov.stoloc," +
              "        '" + literal(dsploc) + "' dsploc," +
              "        invmov.wh_id" +
              "   from invdtl, " +
              "        invsub, " +
              "        invlod, " +
              "        invmov, " +
              "        pckwrk_hdr " +
              "  where invdtl.subnum = invsub.subnum " +
              "    and invsub.lodnum = invlod.lodnum " +
              "    and (   (invmov.lodlvl = '" + "L" + "'" +
              "             and invmov.lodnum = invlod.lodnum)" +
              "         or (invmov.lodlvl = '" + "S" + "'" +
              "             and invmov.lodnum = invsub.subnum)" +
              "         or (invmov.lodlvl = '" + "D" + "'" +
              "             and invmov.lodnum = invdtl.dtlnum))" +
              "    and invmov.wh_id = pckwrk_hdr.wh_id" +
              "    and invdtl.wrkref = pckwrk_hdr.wrkref " +
              "    and (pckwrk_hdr.wrkref = '" + literal(old_wrkref) + "'" +
              "     or pckwrk_hdr.pallet_id = '" + literal(lodnum) + "')" +
              "    and exists (select 'x' " +
              "                  from locmst lm," +
              "                       aremst am " +
              "                 where lm.stoloc = invmov.stoloc " +
              "                   and am.wh_id  = invmov.wh_id " +
              "                   and am.arecod = lm.arecod" +
              "                   and am.stgflg = 1)] catch(-1403)" +
              " | " +
              " if(@? = 0)" +
              " { " +
              "      if (@stoloc = @dsploc) " +
              "      {" +
              "          [update invmov " +
              "              set stoloc = '" + literal(dstloc) + "'" +
              "            where lodnum = @lodnum" +
              "              and lodlvl = @lodlvl " +
              "              and seqnum = @seqnum " +
              "              and stoloc = @stoloc " +
              "              and wh_id = @wh_id] " +
              "       }" +
              "       else if (@stoloc <> '" + literal(dstloc) + "')" +
              "       {" +
              "          [select distinct 'x' " +
              "             from invdtl," +
              "                  invsub," +
              "                  invlod," +
              "                  invmov," +
              "                  pckwrk_view" +
              "            where invdtl.subnum = invsub.subnum " +
              "              and invsub.lodnum = invlod.lodnum " +
              "              and (  (invmov.lodlvl = 'L' " +
              "                      and invmov.lodnum = invlod.lodnum)" +
              "                  or (invmov.lodlvl = 'S' " +
              "                      and invmov.lodnum = invsub.subnum)" +
              "                  or (invmov.lodlvl = 'D' " +
              "                      and invmov.lodnum = invdtl.dtlnum))" +
              "              and invmov.stoloc = @dsploc " +
              "              and invmov.wh_id = pckwrk_view.wh_id" +
              "              and invdtl.wrkref = pckwrk_view.wrkref" +
              "              and pckwrk_view.wrkref = '" + literal(initWrkref) + "'" +
              "              and pckwrk_view.wh_id='" + literal(wh_id) + "'] catch(-1403)" +
              "            |" +
              "            if (@? = -1403) " +
              "            {" +
              "               set return status where status = 11398 " +
              "            }" +
              "            else " +
              "            {" +
              "                [update invmov " +
              "                    set stoloc = '" + literal(dstloc) + "'" +
              "                  where lodnum = @lodnum" +
              "                    and lodlvl = @lodlvl " +
              "                    and seqnum = @seqnum " +
              "                    and stoloc = @stoloc " +
              "                    and wh_id = @wh_id] " +
              "            }" +
              "       }" +
              " } " +
              "| " +
              "[select distinct 'x' " +
              "   from qvlwrk " +
              "  where wh_id = '" + literal(wh_id) + "'" +
              "    and prtnum = '" + literal(rs.getString("prtnum").trim()) + "'" +
              "    and prt_client_id = '" + literal(rs.getString("prt_client_id").trim()) + "'" +
              "    and stoloc = @stoloc ] catch(-1403)" +
              " | " +
              " if(@? = 0)" +
              " { " +
              "      [update qvlwrk " +
              "          set stoloc = '" + literal(dstloc) + "'" +
              "        where stoloc = @stoloc " +
              "          and prtnum = '" + literal(rs.getString("prtnum").trim()) + "'" +
              "          and wh_id  = '" + literal(wh_id) + "'" +
              "          and prt_client_id = '" + literal(rs.getString("prt_client_id").trim()) + "'] catch(-1403)" +
              " } " +
              " | " +
              " publish data " +
              "   where stoloc = nvl (@stoloc, '" + literal(dsploc) + "')";

        // The invmov block is wrapped in braces so that its own pipes stay inside it. It selects
        // invmov rows of this pick or pallet that lie in staging areas. Rows at dsploc move to
        // dstloc. Rows at a third location move only if the initiating pick still has inventory at
        // dsploc; otherwise status 11398 is raised. Rows already at dstloc stay as they are.
        // Matching qvlwrk rows for the part and client follow. The published stoloc is the invmov
        // location, or dsploc when none was found.
        cmd += (cmd.length() == 0) ? "{" : "; {";
        cmd += buf + "}";
                     
        // Deallocate dsploc
        cmd += (cmd.length() == 0) ? "" : "|";
        // Piped after the block, so @stoloc is the location published by the block. ignore_errors
        // = 1 keeps a failed deallocation from failing the whole command.
        cmd += "deallocate resource location" +
               "    where stoloc = @stoloc " +
               "      and wh_id = '" + literal(wh_id) + "'" +
               "      and ignore_errors = 1 " ;

        try
        {
            // The whole chain runs as one call, so a raised status stops any statement after it in
            // that call.
            rs = _moca.executeCommand(cmd);
        }
        catch(MocaException ex)
        {
            // The error code is traced before it is classified, so dropped no-row errors still
            // leave a record.
            _moca.trace(1, "Get error code :" + ex.getErrorCode());

            // 11398 is re-raised, so the caller stops. No rows (-1403 or 510), as when an earlier
            // detail of the same pick already moved the shared pckmov rows, is traced and dropped.
            // Any other error propagates.
            if (ex.getErrorCode() == WMDErrors.eINT_STGLOC_IS_OVERRIDEN_OR_OVERRIDING)
            {
                // A fresh exception with the same code is raised, so the caller's loop ends and
                // the exception propagates from execProcessRFStagingLocationOverride.
                throw new MocaException(WMDErrors.eINT_STGLOC_IS_OVERRIDEN_OR_OVERRIDING);
            }
            else if ((ex.getErrorCode() != WMDErrors.eDB_NO_ROWS_AFFECTED) &&
                     (ex.getErrorCode() != WMDErrors.eSRV_NO_ROWS_AFFECTED))
            {
                // Rethrown unchanged for every code other than the two no-row codes.
                throw ex;
            }
        }
    }

    /**
     * Returns the pick row to override, or null to skip the pick. When arrqty is 0, the row is
     * returned as it is. Otherwise the arrived quantity is split off so that only the rest is
     * redirected: either the whole pick detail with its pckmov rows is split, or only pckmov is
     * split when the quantity comes from pending inventory. When a split runs, the returned row is
     * a fresh pckwrk_view read of the detail.
     */
    private MocaResults processPickSplit(MocaResults rs, String lodnum)
        throws MocaException
    {
        String cmd = null;
        int pckqty = 0;
        int appqty = 0;
        int arrqty = 0;
        int pckmovArrqty = 0;
        boolean splitOnlyPckmov = false;
        MocaResults res = null;

        // Detail-level quantities are compared with the pckmov arrqty from the caller's query. For
        // a full split, pckmovArrqty keeps the pckmov value even if arrqty is recomputed below.
        pckqty = rs.getInt("dtl_pckqty");
        appqty = rs.getInt("dtl_appqty");
        arrqty = rs.getInt("arrqty");
        pckmovArrqty = arrqty;

        // Log the pick to be processed for override staging location
        _moca.trace(1, "wrkref='" + rs.getString("wrkref") +
                    "', wrkref_dtl=" + rs.getString("wrkref_dtl") +
                    "', pckqty=" + pckqty + ", appqty=" + appqty + ".");

        //Case arrqty is 0 a simple update in invmov will do the trick
        if (arrqty == 0)
        {
            // Nothing has arrived at the leg, so the whole pick can be redirected with no split.
            return rs;
        }
        
        //Case we arrive here it means that a split need to be done!!
                
        // When the combination is shared by several pick details, take
        // the arrived quantity from the inventory at the pckmov location
        // or, failing that, from the pending inventory there.
        cmd = "[select count(wrkref_dtl) wrkrefCnt" +
              "   from pckwrk_dtl " +
              "  where cmbcod = '" + literal(rs.getString("cmbcod")) + "']";
        try
        {
            // With only one detail on the combination, the pckmov arrqty already belongs to this
            // detail and is kept as it is.
            res = _moca.executeInline(cmd);
            res.next();
            if (res.getInt("wrkrefCnt") > 1)
            {
                // With shared combinations, the arrived quantity is recomputed from this detail's
                // inventory on loads at the pckmov location.
                cmd = "[select invdtl.untqty " +
                      "   from invdtl, " +
                      "        invsub, " +
                      "        invlod, " +
                      "        locmst " +
                      "  where invdtl.subnum = invsub.subnum " +
                      "    and invsub.lodnum = invlod.lodnum " +
                      "    and invlod.stoloc = locmst.stoloc " +
                      "    and invlod.wh_id  = locmst.wh_id " +
                      "    and invdtl.wrkref = '" + literal(rs.getString("wrkref")) + "'" +
                      "    and invdtl.wrkref_dtl = '" + literal(rs.getString("wrkref_dtl")) + "'" +
                      "    and locmst.stoloc = '" + literal(rs.getString("stoloc")) + "']";
                
                try
                {
                    // Only the first row is read. A query that finds nothing raises an exception
                    // and falls back to pending inventory.
                    res = _moca.executeInline(cmd);
                    res.next();
                    arrqty = res.getInt("untqty");
                    
                }
                catch (MocaException ex)
                {
                    // Fallback: pending inventory of this wrkref and load headed to the pckmov
                    // location.
                    cmd = "[select untqty " +
                          "  from pndinv_view " +
                          " where wrkref = '" + literal(rs.getString("wrkref")) + "'" +
                          "   and lodnum = '" + literal(lodnum) + "'" +
                          "   and pndloc = '" + literal(rs.getString("stoloc")) + "']";
                    try
                    {
                        res = _moca.executeInline(cmd);
                        res.next();
                        arrqty = res.getInt("untqty");
                        // Set only when pending inventory was found. This skips the quantity
                        // checks and selects the pckmov-only split.
                        splitOnlyPckmov = true;
                    }
                    catch (MocaException ex1)
                    {
                        // No pending inventory; keep the pckmov arrqty
                    }
                }
            }
        }
        catch (MocaException ex)
        {
            // Lookup failed; keep the pckmov arrqty
        }
        
        // Example: pckqty 10, appqty 10, arrqty 4 passes and is split into 4 and 6. arrqty 10 is
        // skipped because arrqty >= pckqty, and so are arrqty 5 with appqty 3, or appqty 12 with
        // pckqty 10.
        if (!splitOnlyPckmov && (arrqty < 0 || arrqty > appqty || arrqty >= pckqty ||
            appqty < 0 || appqty > pckqty))
        {
            _moca.trace("Skipping pick for override processing as " +
                "arrqty < 0 or arrqty > appqty or arrqty >= pckqty or " +
                "appqty < 0 or appqty > pckqty");

            // Null tells processOverride to leave this pick alone.
            return null;
        }
        
        // pckmov-only split under a new cmbcod. pm_seq is the sequence of the leg at the pick's
        // location. Legs at or after it are copied with arrqty and prcqty 0. Earlier legs are
        // copied with arrqty (and prcqty when nonzero) and are reduced on the old combination,
        // floored at 0. The detail is then moved to the new cmbcod, and its refreshed row is
        // returned.
        if (splitOnlyPckmov)
        {
            _moca.trace("Pick split is not needed, splitting only pckmov");
            cmd = "generate next number " +
                  "   where numcod = 'cmbcod' | " +
                  "publish data " +
                  "   where new_cmbcod = @nxtnum | " + 
                  " {" +
                  "    [select seqnum pm_seq " +
                  "      from pckmov " +
                  "     where cmbcod = '" + literal(rs.getString("cmbcod")) + "'" +
                  "       and stoloc = '" + literal(rs.getString("stoloc")) + "']" +
                  "   | " +
                  "   [select * " +
                  "      from pckmov " +
                  "     where cmbcod = '" + literal(rs.getString("cmbcod")) + "']" +
                  "   | " +
                  "   hide stack variable " +
                  "       where name = 'rowid' " +
                  "   | " +
                  "   if (@seqnum >= @pm_seq) " +
                  "   {" +
                  "       create record " +
                  "         where table  = 'pckmov'" +
                  "           and cmbcod = @new_cmbcod " +
                  "           and arrqty = 0" +
                  "           and prcqty = 0 " +
                  "   }" +
                  "   else if (@prcqty = 0) " +
                  "   {" +
                  "       create record " +
                  "         where table  = 'pckmov'" +
                  "           and cmbcod = @new_cmbcod " +
                  "           and arrqty = " + arrqty +
                  "           and prcqty = 0 " +
                  "   }" +
                  "   else " +
                  "   {" +
                  "       create record" +
                  "         where table  = 'pckmov'" +
                  "           and cmbcod = @new_cmbcod " +
                  "           and arrqty = " + arrqty +
                  "           and prcqty = " + arrqty +
                  "   } " +
                  "   | " +
                  "   if (@seqnum < @pm_seq) " +
                  "   {" +
                  "       [update pckmov" +
                  "           set arrqty = decode(sign(arrqty - " + arrqty +
                  "                   ), -1, 0, arrqty - " + arrqty + "), " +
                  "               prcqty = decode(sign(prcqty - " + arrqty +
                  "                   ), -1, 0, prcqty - " + arrqty + ") " +
                  "         where cmbcod = '" + literal(rs.getString("cmbcod")) + "'" +
                  "           and seqnum = @seqnum ]" +
                  "   }" +
                  " } " +
                  " | " +
                  " [update pckwrk_dtl " +
                  "     set cmbcod = @new_cmbcod " +
                  "   where wrkref = '" + literal(rs.getString("wrkref")) + "'" +
                  "     and wrkref_dtl = '" + literal(rs.getString("wrkref_dtl")) + "'" +
                  " ]" +
                  " | " +
                  " [select * " +
                  "    from pckwrk_view" +
                  "   where wrkref = '" + literal(rs.getString("wrkref")) + "'" +
                  "     and wrkref_dtl = '" + literal(rs.getString("wrkref_dtl")) + "'" +
                  "]";
            try
            {
                // The refreshed pckwrk_view row is positioned with next() so that processOverride
                // can read it directly.
                rs = _moca.executeInline(cmd);
                rs.next();
            }
            catch (MocaException ex)
            {
                // No rows anywhere in the chain skips the pick; other errors propagate to
                // processOverride and beyond.
                if ((ex.getErrorCode() == WMDErrors.eDB_NO_ROWS_AFFECTED) ||
                    (ex.getErrorCode() == WMDErrors.eSRV_NO_ROWS_AFFECTED))
                {
                    _moca.trace(1, "Unable to perform pckmov split. " +
                                "The pick will be skipped for override processing.");
                    rs = null;
                }
                else
                {
                    throw ex;
                }
            }
            
            // Returns the detail's row under its new cmbcod, or null.
            return rs;
            
        }
        // Entering here means we must split the pick.
        _moca.trace("Pick split is needed as arrqty > 0. " +
                    "Remaining quantity will be redirected to " +
                    "the override location.");
        // The above check validates the split. Proceed with
        // pckwrk and then pckdtl splits.. An arrqty 0 corresponds
        // to a plain entire pick override, in which case no split needed.
        cmd = "generate next number " +
              "   where numcod = 'wrkref' | " +
              "publish data " +
              "   where new_wrkref = @nxtnum | " +
              "generate next number " +
              "   where numcod = 'cmbcod' | " +
              "publish data " +
              "   where new_cmbcod = @nxtnum | " +
              "generate next number " +
              "     where numcod = 'wrkref_dtl' | " +
              "publish data " +
              "   where new_wrkref_dtl = @nxtnum  " +
              " | " +
              " {" +
              "    [select * " +
              "       from pckwrk_view " +
              "      where wrkref = '" + literal(rs.getString("wrkref")) + "'" +
              "        and wrkref_dtl = '" + literal(rs.getString("wrkref_dtl")) + "']" +
              "   | " +
              "   hide stack variable" +
              "       where name = 'rowid' " +
              "   | " +
              "   create pick work" +
              "       where wrkref = @new_wrkref" +
              "         and wrkref_dtl = @new_wrkref_dtl" +
              "         and cmbcod = @new_cmbcod" +
              "         and pckqty = " + arrqty +
              "         and appqty = " + arrqty +
              "   |" +
              "   [update pckwrk_hdr" +
              "       set pckqty = pckqty - " + arrqty + " , " +
              "           appqty = appqty - " + arrqty +
              "     where wrkref = '" + literal(rs.getString("wrkref")) + "']" +
              "   |" +
              "   [update pckwrk_dtl" +
              "       set pckqty = " + (pckqty - arrqty) + " , " +
              "           appqty = " + (appqty - arrqty) +
              "     where wrkref = '" + literal(rs.getString("wrkref")) + "'" +
              "       and wrkref_dtl = '" + literal(rs.getString("wrkref_dtl")) + "']" +
              " } " +
              " | " +
              " { " +
              "    [select * " +
              "       from pckmov" +
              "      where cmbcod = '" + literal(rs.getString("cmbcod")) + "']" +
              "   | " +
              "   hide stack variable " +
              "       where name = 'rowid' " +
              "   | " +
              "   if (@prcqty = 0) " +
              "   {" +
              "       create record " +
              "         where table  = 'pckmov'" +
              "           and cmbcod = @new_cmbcod " +
              "           and arrqty = " + pckmovArrqty +
              "           and prcqty = 0 " +
              "   }" +
              "   else { " +
              "       create record" +
              "         where table  = 'pckmov'" +
              "           and cmbcod = @new_cmbcod " +
              "           and arrqty = " + pckmovArrqty +
              "           and prcqty = " + pckmovArrqty +
              "   } " +
              "   | " +
              "   [update pckmov" +
              "       set arrqty = decode(sign(arrqty - " + pckmovArrqty +
              "                    ), -1, 0, arrqty - " + pckmovArrqty + "), " +
              "           prcqty = decode(sign(prcqty - " + pckmovArrqty +
              "                    ), -1, 0, prcqty - " + pckmovArrqty + ") " +
              "     where cmbcod = '" + literal(rs.getString("cmbcod")) + "'" +
              "       and seqnum = @seqnum ]" +
              " } " +
              " | " +
              " [update invdtl " +
              "    set wrkref = @new_wrkref, " +
              "        wrkref_dtl = @new_wrkref_dtl " +
              "  where dtlnum in (select invdtl.dtlnum " +
              "                     from invdtl, " +
              "                          invsub, " +
              "                          invlod, " +
              "                          locmst " +
              "                    where invdtl.subnum = invsub.subnum " +
              "                      and invsub.lodnum = invlod.lodnum " +
              "                      and invlod.stoloc = locmst.stoloc " +
              "                      and invlod.wh_id  = locmst.wh_id " +
              "                      and invdtl.wrkref = '" + literal(rs.getString("wrkref")) + "'" +
              "                      and invdtl.wrkref_dtl = '" + literal(rs.getString("wrkref_dtl")) + "'" +
              "                      and locmst.stoloc = '" + literal(rs.getString("stoloc")) + "')" +
              " ]" +
              " | " +
              " [update pckwrk_dtl " +
              "    set cmbcod = @new_cmbcod " +
              "  where wrkref_dtl != '" + literal(rs.getString("wrkref_dtl")) + "'" +
              "    and cmbcod = '" + literal(rs.getString("cmbcod")) + "'" +
              " ] catch(-1403)" +
              " | " +
              " [select * " +
              "   from pckwrk_view" +
              "  where wrkref = '" + literal(rs.getString("wrkref")) + "'" +
              "    and wrkref_dtl = '" + literal(rs.getString("wrkref_dtl")) + "' ]";

        // Full split, for example arrqty 4 of pckqty 10. A new pick work of 4 is created under new
        // wrkref, wrkref_dtl and cmbcod. The header loses 4, and the detail becomes pckqty 6 and
        // appqty 6. pckmov rows are copied to the new cmbcod with pckmovArrqty, and the old rows
        // are reduced (arrqty 4 minus 4 gives 0; prcqty 3 minus 4 floors at 0). Inventory at the
        // pckmov location moves to the new pick, and the other details on the old cmbcod move to
        // the new one, leaving only this detail's remainder to be redirected.
        try
        {
            // The row read back is the original detail with its reduced quantities, still on the
            // old cmbcod.
            rs = _moca.executeInline(cmd);
            rs.next();
        }
        catch (MocaException ex)
        {
            // Any step of the chain finding no rows turns into a skip; this does not undo the
            // steps that already succeeded in the call.
            if ((ex.getErrorCode() == WMDErrors.eDB_NO_ROWS_AFFECTED) ||
                (ex.getErrorCode() == WMDErrors.eSRV_NO_ROWS_AFFECTED))
            {
                _moca.trace(1, "Unable to perform pick split. " +
                            "The pick will be skipped for override processing.");
                rs = null;
            }
            else
            {
                throw ex;
            }
        }

        // Either the reduced original detail or null.
        return rs;
    }

    /**
     * Doubles single quotes so a value can sit inside a quoted SQL string; for example, A'1
     * becomes A''1. Null is returned as null, and string concatenation then embeds it as the text
     * null.
     */
    private static String literal(String value)
    {
        return (value == null) ? null : value.replace("'", "''");
    }
}
