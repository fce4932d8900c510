/*
 * Applies host ASN refresh and change requests to one inventory detail that was staged for a truck
 * in a warehouse. Each public entry method does the same steps. It copies and trims its arguments
 * into instance fields, loads the truck's cached detail set, and checks the part, footprint,
 * status and supplier. It then picks one cached detail and issues MOCA commands for each value
 * that differs from that detail. The helpers take no parameters and share the per-call fields, so
 * the fields and cacheInvDtlSet must be set before findInvdtl and updateInvdtl run. The refresh
 * path also flags the matched detail as edited, which hides it from later matches.
 */
package com.belberen.wmd.integrtr;

import com.belberen.mcs.MissingArgumentException;
import com.belberen.moca.MocaContext;
import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.moca.SimpleResults;
import com.belberen.moca.util.MocaUtils;
import com.belberen.wmd.WMDErrors;

import java.security.InvalidParameterException;
import java.util.HashMap;
import java.util.Set;

public class RefreshHostReceiptASN
{
    /**
     * Bound once, when the object is built, to the MOCA context current at that moment; every
     * query, command and trace in this class goes through it.
     */
    private final MocaContext _moca = MocaUtils.currentContext();
    
    /**
     * Per-call copies of the command arguments, shared by all the private helpers, which read
     * these fields instead of taking parameters; string values pass through getArgString, so a
     * blank argument is stored as null and means "not given".
     */
    private String asset_typ;
    private String age_pflnam;
    private String catch_qty;
    private String cnsg_flg;
    private String distro_id;
    private String dtlnum;
    private String expdte;
    private String ftpcod;
    private String invsts;
    /**
     * Load attribute flags are stored as passed, without trimming; null means leave the load's
     * flag unchanged.
     */
    private Integer load_attr1_flg;
    private Integer load_attr2_flg;
    private Integer load_attr3_flg;
    private Integer load_attr4_flg;
    private Integer load_attr5_flg;
    private String lodnum;
    private String lotnum;
    private String mandte;
    private String orgcod;
    private String prt_client_id;
    private String prtnum;
    private String revlvl;
    private String ship_line_id;
    private String subnum;
    private String supnum;
    private String trknum;
    /**
     * Primitive case and pack quantities, unboxed from the Integer arguments and compared directly
     * with the cached detail's values in changeInventoryProperty.
     */
    private int untcas;
    private int untpak;
    /**
     * Target unit quantity; null tells changeUnitQuantity to skip quantity handling and return
     * false.
     */
    private Integer untqty;
    private String usr_id;
    private String wh_id;
    
    /**
     * Staged details for the current truck and warehouse, filled by validateTruckAttributes;
     * getCacheInvdtl iterates it, so it must be loaded before any lookup runs.
     */
    private Set<Invdtl> cacheInvDtlSet;
    // Inventory detail matched in the cache.
    private Invdtl invdtl;
    /**
     * Used with invnum only in the supplier tracking query and the delete inventory commands.
     */
    private String client_id;
    private String invnum;
    
    /**
     * execRefreshHostReceiptASN
     * <p>
     * Refreshes an inventory detail of a truck-based ASN receipt from the
     * passed in values and marks the cached detail as edited.
     * </p>
     * @throws InvalidParameterException
     * @throws MissingArgumentException
     * @throws MocaException 
     **/
    public MocaResults execRefreshHostReceiptASN (String age_pflnam, 
        String asset_typ, String catch_qty, String cnsg_flg, String distro_id,
        String dtlnum, String expdte, String fifdte, String ftpcod,
        String invsts, String lodnum, String lotnum, String mandte, String orgcod,
        String prt_client_id, String prtnum, String revlvl, String ship_line_id,
        String srcloc, String sub_asset_typ, String subnum, String supnum, String trknum,
        String trntyp, Integer untcas, Integer untpak, Integer untqty, String usr_id, 
        String wh_id, Integer load_attr1_flg, Integer load_attr2_flg, 
        Integer load_attr3_flg, Integer load_attr4_flg, Integer load_attr5_flg, String client_id,
        String invnum) throws MocaException 
    { 
    	// Clears any match left from an earlier call on the same object, so a failed validation
    	// cannot leave a previous detail or cache in place.
    	cacheInvDtlSet = null;
        invdtl = null;
        
        // Trimmed copies; blank strings become null, so later checks treat a blank argument the
        // same as a missing one.
        this.age_pflnam = getArgString(age_pflnam);
        this.asset_typ = getArgString(asset_typ);
        this.catch_qty = getArgString(catch_qty);
        this.cnsg_flg = getArgString(cnsg_flg);
        this.distro_id = getArgString(distro_id);
        this.dtlnum = getArgString(dtlnum);
        this.expdte = getArgString(expdte);
        this.ftpcod = getArgString(ftpcod);
        this.invsts = getArgString(invsts);
        // Flags are not trimmed; updateInvdtl compares each non-null flag with the cached detail's
        // value.
        this.load_attr1_flg = load_attr1_flg;
        this.load_attr2_flg = load_attr2_flg;
        this.load_attr3_flg = load_attr3_flg;
        this.load_attr4_flg = load_attr4_flg;
        this.load_attr5_flg = load_attr5_flg;
        this.lodnum = getArgString(lodnum);
        this.lotnum = getArgString(lotnum);
        this.mandte = getArgString(mandte);
        this.orgcod = getArgString(orgcod);
        this.prt_client_id = getArgString(prt_client_id);
        this.prtnum = getArgString(prtnum);
        this.revlvl = getArgString(revlvl);
        this.ship_line_id = getArgString(ship_line_id);
        this.subnum = getArgString(subnum);
        this.supnum = getArgString(supnum);
        this.trknum = getArgString(trknum);
        this.untcas = untcas;
        this.untpak = untpak;
        this.untqty = untqty;
        this.usr_id = getArgString(usr_id);
        this.wh_id = getArgString(wh_id);
        this.client_id =  getArgString(client_id);
        this.invnum =  getArgString(invnum);
        
        // Truck validation must run first because it loads cacheInvDtlSet, which findInvdtl needs.
        // Part, status and supplier checks then run before any data is changed, so a bad value
        // stops the request with no updates made.
        validateTruckAttributes();
        validatePartAttributes();
        
        _moca.trace("ASN Change: Get the matching inventory details from the casche.");
        // findInvdtl either returns a cached detail or throws InvalidParameterException("dtlnum");
        // it tries dtlnum first, then lodnum and subnum, then the six part attributes.
        invdtl = findInvdtl();        
        if(invdtl != null)
        {
            updateInvdtl();
            // Marked only after the update succeeds. getCacheInvdtl skips edited details, so a
            // second refresh segment that names the same detail in this cached set fails to match
            // and throws.
            invdtl.setEditFlag(true);
        }
        else
        {
            _moca.trace("ASN Refresh: Failed to find the matching record.");
        }
        
        // Results are always empty; the work is done by the commands issued above.
        return new SimpleResults();
    }
    
    /**
     * execChangeHostReceiptASN
     * <p>
     * Changes an inventory detail of a truck-based ASN receipt from the
     * passed in values.
     * </p>
     * @throws InvalidParameterException
     * @throws MissingArgumentException
     * @throws MocaException 
     **/
    public MocaResults execChangeHostReceiptASN (String age_pflnam, 
        String asset_typ, String catch_qty, String cnsg_flg, String distro_id,
        String dtlnum, String expdte, String fifdte, String ftpcod, String invsts,
        String lodnum, String lotnum, String mandte, String orgcod, String prt_client_id,
        String prtnum, String revlvl, String ship_line_id, String srcloc,
        String sub_asset_typ, String subnum, String supnum, String trknum,
        String trntyp, Integer untcas, Integer untpak, Integer untqty, String usr_id, 
        String wh_id, Integer load_attr1_flg, Integer load_attr2_flg, 
        Integer load_attr3_flg, Integer load_attr4_flg, 
        Integer load_attr5_flg, String client_id, String invnum) throws MocaException 
    {
        // Same reset as the refresh path, so nothing from a previous call leaks into this match.
        cacheInvDtlSet = null;
        invdtl = null;
        
        this.age_pflnam = getArgString(age_pflnam);
        this.asset_typ = getArgString(asset_typ);
        this.catch_qty = getArgString(catch_qty);
        this.cnsg_flg = getArgString(cnsg_flg);
        this.distro_id = getArgString(distro_id);
        this.dtlnum = getArgString(dtlnum);
        this.expdte = getArgString(expdte);
        this.ftpcod = getArgString(ftpcod);
        this.invsts = getArgString(invsts);
        this.load_attr1_flg = load_attr1_flg;
        this.load_attr2_flg = load_attr2_flg;
        this.load_attr3_flg = load_attr3_flg;
        this.load_attr4_flg = load_attr4_flg;
        this.load_attr5_flg = load_attr5_flg;
        this.lodnum = getArgString(lodnum);
        this.lotnum = getArgString(lotnum);
        this.mandte = getArgString(mandte);
        this.orgcod = getArgString(orgcod);
        this.prt_client_id = getArgString(prt_client_id);
        this.prtnum = getArgString(prtnum);
        this.revlvl = getArgString(revlvl);
        this.ship_line_id = getArgString(ship_line_id);
        this.subnum = getArgString(subnum);
        this.supnum = getArgString(supnum);
        this.trknum = getArgString(trknum);
        this.untcas = untcas;
        this.untpak = untpak;
        this.untqty = untqty;
        this.usr_id = getArgString(usr_id);
        this.wh_id = getArgString(wh_id);
        this.client_id =  getArgString(client_id);
        this.invnum =  getArgString(invnum);
        
        // Same validation order as the refresh path: the truck cache is loaded first, then the
        // part, status and supplier values are checked.
        validateTruckAttributes();
        validatePartAttributes();
        
        _moca.trace("ASN Change: Get the matching inventory details from the cache.");
        invdtl = findInvdtl();        
        if(invdtl != null)
        {
            // Unlike the refresh path, the edit flag is left unset, so the same cached detail can
            // be matched again by later change requests.
            updateInvdtl();
        }
        else
        {
            _moca.trace("ASN Change: Failed to find the matching record.");
        }
        
        return new SimpleResults();
    }
    
    /*
     * Updates the required fields of inventory and sublpn etc.
     */
    
    private void updateInvdtl() throws MocaException
    {
        // Holds the SET list for invdtl, not a filter; invLodWhere likewise collects the SET list
        // for invlod.
        String where = "";
        StringBuilder invLodWhere = new StringBuilder();    
        _moca.trace("ASN Refresh,Change: updating inventory detail ='" + invdtl.getDtlnum() + "'");
        
        // A true result means the inventory was deleted and recreated from the passed values,
        // which already carry them, so all other changes are skipped. False covers a missing,
        // reduced or unchanged quantity, and the attribute changes below then run in order.
        if(!changeUnitQuantity())
        {
            changeInventoryIdentifier();
            
            changeInventoryProperty();
            
            // Status is changed only when a non-empty status is passed and it differs from the
            // cached detail; changeInventoryStatus validates the code first.
            if(invsts != null && !invsts.isEmpty() && invdtl.getInvsts().compareTo(invsts)!= 0)
            {
                _moca.trace("ASN : updating inventory status for detail ='" 
                        + invdtl.getDtlnum() + "'");
                changeInventoryStatus();
            }
            
            // Runs before the direct invdtl update and uses the passed expiration and manufacture
            // dates and other attributes as load arguments.
            changeExpirationDateForLoad();
            
            // Builds a comma-separated SET list from values that differ from the cache. For
            // example, a changed distro_id D1 and prt_client_id C2 give " distro_id = 'D1' ,
            // prt_client_id = 'C2'".
            if(distro_id != null && !distro_id.isEmpty()&&
                    !distro_id.equals(invdtl.getDistro_id()))
            { 
                where += " distro_id = '" + escapeQuotes(distro_id) + "'";
            }
            
            if(ship_line_id != null && !ship_line_id.isEmpty()&&
                    !ship_line_id.equals(invdtl.getShip_line_id()))
            {
                where += ((where.length() > 0) ? 
                        (" , ship_line_id = '" + escapeQuotes(ship_line_id) + "'") : 
                        (" ship_line_id = '" + escapeQuotes(ship_line_id) + "'"));
            }
            
            if(prt_client_id != null && !prt_client_id.isEmpty()&&
                    !prt_client_id.equals(invdtl.getPrt_client_id()))
           { 
                where += ((where.length() > 0) ? 
                        (" , prt_client_id = '" + escapeQuotes(prt_client_id) + "'") : 
                        (" prt_client_id = '" + escapeQuotes(prt_client_id) + "'"));
            }
            
            // Keyed by the dtlnum field, which findInvdtl may have filled from the cached match;
            // catch(-1403) ignores the no-rows error when no row is updated.
            if(!where.isEmpty())
            {
                _moca.executeInline(
                    "[update invdtl " + 
                    "   set " + where +
                    " where dtlnum = '" + escapeQuotes(dtlnum) + "'] catch(-1403)");
            }

            // No empty check is needed here because getArgString already turned a blank asset type
            // into null.
            if(asset_typ != null && !asset_typ.equals(invdtl.getAsset_typ()))
            {
                invLodWhere.append("asset_typ = '")
                            .append(escapeQuotes(asset_typ))
                            .append("' ");
            }
            // Each non-null flag that differs from the cached value adds "load_attrN_flg = value",
            // with a comma separator once the list is non-empty.
            if(load_attr1_flg != null && invdtl.getLoadAttr1Flg() != load_attr1_flg.intValue())
            {
                if(invLodWhere.length()>0)
                    invLodWhere.append(", ");
                invLodWhere.append("load_attr1_flg = ")
                            .append(load_attr1_flg);
            }
            if(load_attr2_flg != null && invdtl.getLoadAttr2Flg() != load_attr2_flg.intValue())
            {
                if(invLodWhere.length()>0)
                    invLodWhere.append(", ");
                invLodWhere.append("load_attr2_flg = ")
                            .append(load_attr2_flg);
            }
            if(load_attr3_flg != null && invdtl.getLoadAttr3Flg() != load_attr3_flg.intValue())
            {
                if(invLodWhere.length()>0)
                    invLodWhere.append(", ");
                invLodWhere.append("load_attr3_flg = ")
                            .append(load_attr3_flg);
            }
            if(load_attr4_flg != null && invdtl.getLoadAttr4Flg() != load_attr4_flg.intValue())
            {
                if(invLodWhere.length()>0)
                    invLodWhere.append(", ");
                invLodWhere.append("load_attr4_flg = ")
                            .append(load_attr4_flg);
            }
            if(load_attr5_flg != null && invdtl.getLoadAttr5Flg() != load_attr5_flg.intValue())
            {
                if(invLodWhere.length()>0)
                    invLodWhere.append(", ");
                invLodWhere.append("load_attr5_flg = ")
                            .append(load_attr5_flg);
            }
            // Updates the load named by the cached detail's lodnum; catch(-1403) ignores the
            // no-rows error when no load row is updated.
            if(invLodWhere.length()>0)
            {
                _moca.executeInline(String.format(
                    "[update invlod" + 
                        "     set %s" +
                        "   where lodnum = '%s' ] catch(-1403)",
                    invLodWhere.toString(), escapeQuotes(invdtl.getLodnum())));
            }
        }
    }
    /*
     * Method to compare and change subnum and lodnum associated with the detail
     */
    private void changeInventoryIdentifier() throws MocaException
    {        
        // Holds the part's load level, which the change inventory identifier command needs in
        // order to tell whether the ids name a sub or a load.
        MocaResults resDetail = null; 
        String lodlvl = null;
        
        _moca.trace("ASN Refresh,Change: Check for Inventory Identifier"
                + "change.");
        // Reads the part master's lodlvl for this detail by joining the detail to its sub, load
        // and the part row for the load's warehouse template and part client.
        resDetail = _moca.executeInline(
                "[select prtmst_view.lodlvl" +
                "    from invdtl," +
                "         prtmst_view," +
                "         invsub," +
                "         invlod" +
                "   where invdtl.prtnum        = prtmst_view.prtnum" +
                "     and invdtl.subnum        = invsub.subnum" +
                "     and invsub.lodnum        = invlod.lodnum" +
                "     and invlod.wh_id         = prtmst_view.wh_id_tmpl" +
                "     and invdtl.prt_client_id = prtmst_view.prt_client_id" +
                "     and dtlnum               = '" + escapeQuotes(dtlnum) + "']");
        
        // Reads only the first row; a detail has one sub, one load and one part, so one lodlvl is
        // expected.
        resDetail.next();
        lodlvl = resDetail.getString("lodlvl");
        
        // If to subnum is specified and doesn't match the invdtl's subnum,
        // then we need to change inventory identifier
        if(subnum != null && !subnum.isEmpty() &&
                (invdtl.getSubnum().compareTo(subnum) != 0))
        {
            // Renames the sub from the cached subnum to the passed one. This runs before the load
            // check, so both renames can happen in one call.
            _moca.executeInline(
                    "change inventory identifier" +
                    "   where lodlvl  = '" + escapeQuotes(lodlvl) + "'" +
                    "    and from_id = '" + escapeQuotes(invdtl.getSubnum()) + "'" +
                    "    and to_id   = '" + escapeQuotes(subnum) + "'");
        }
        
        // If to lodnum is specified and doesn't match the invdtl's lodnum,
        // then we need to change inventory identifier
        if(lodnum != null && !lodnum.isEmpty() &&
                (invdtl.getLodnum().compareTo(lodnum) != 0))
        {
            // Renames the load from the cached lodnum to the passed one when they differ.
            _moca.executeInline(
                    "change inventory identifier" +
                    "   where lodlvl  = '" + escapeQuotes(lodlvl) + "'" + 
                    "    and from_id = '" + escapeQuotes(invdtl.getLodnum()) + "'" +
                    "    and to_id   = '" + escapeQuotes(lodnum) + "'");
        }        
    }
    
    /*
     * Method to compare and change inventory property associated with the detail
     */
    private void changeInventoryProperty() throws MocaException
    {    
        // Accumulates " and to_x = value" argument clauses that are appended to the change
        // inventory property command.
        String where = "";
        String cmd = null;
        MocaResults rs = null;
        
        // A value is sent only when it was given and either the cached detail has none or the two
        // differ. Blank values never reach this point, since they were nulled earlier.
        if(catch_qty != null && ((invdtl.getCatch_qty() == null) ||
                (invdtl.getCatch_qty().compareTo(catch_qty)!= 0)))
        {
            where += " and to_catch_qty = '" + escapeQuotes(catch_qty) + "'";
        }
        // Case and pack quantities are always sent: the new value when it differs, otherwise the
        // current one. For example, cached untcas 12 and passed 12 still add " and to_untcas =
        // 12".
        if(invdtl.getUntcas() != untcas)
        {
            where += " and to_untcas = " + untcas;
        }
        else
        {
            where += " and to_untcas = " + invdtl.getUntcas();
        }
        if(invdtl.getUntpak() != untpak)
        {
            where += " and to_untpak = " + untpak;
        }
        else
        {
            where += " and to_untpak = " + invdtl.getUntpak();
        }
        if(cnsg_flg != null && ((invdtl.getCnsg_flg() == null) ||
                (invdtl.getCnsg_flg().compareTo(cnsg_flg) != 0)))
        {
            where += " and to_cnsg_flg = '" + escapeQuotes(cnsg_flg) + "'";
        }
        if(expdte != null && ((invdtl.getExpdte() == null) ||
                (invdtl.getExpdte().compareTo(expdte) != 0)))
        {
            where += " and to_expire_dte = '" + escapeQuotes(expdte) + "'";
        }
        if(ftpcod != null && ((invdtl.getFtpcod() == null) ||
                (invdtl.getFtpcod().compareTo(ftpcod) != 0)))
        {
            where += " and to_ftpcod = '" + escapeQuotes(ftpcod) + "'";
        }
        if(lotnum != null && ((invdtl.getLotnum() == null) ||
                (invdtl.getLotnum().compareTo(lotnum) != 0)))
        {
            where += " and to_lotnum = '" + escapeQuotes(lotnum) + "'";
        }        
        if(mandte != null && ((invdtl.getMandte() == null) ||
                (invdtl.getMandte().compareTo(mandte) != 0)))
        {
            where += " and to_mandte = '" + escapeQuotes(mandte) + "'";
        }
        if(orgcod != null && ((invdtl.getOrgcod() == null) ||
                (invdtl.getOrgcod().compareTo(orgcod) != 0)))
        {
            where += " and to_orgcod = '" + escapeQuotes(orgcod) + "'";
        }
        if(prtnum != null && ((invdtl.getPrtnum() == null) ||
                (invdtl.getPrtnum().compareTo(prtnum) != 0)))
        {
            where += " and to_prtnum = '" + escapeQuotes(prtnum) + "'";
        }
        if(revlvl != null && ((invdtl.getRevlvl() == null) ||
                (invdtl.getRevlvl().compareTo(revlvl) != 0)))
        {
            where += " and to_revlvl = '" + escapeQuotes(revlvl) + "'";
        }
        
        // Computes whether the supplier tracks consignment for this part. TRKNONE gives 0 and
        // TRKALL gives 1. TRKPARTS gives 1 only when an override row exists for the part in this
        // warehouse, and TRKPRTSEXPT gives 1 only when none exists. The outer join keeps the
        // supplier row even without an override, and catch(-1403) turns an unknown supplier into
        // zero rows.
        cmd ="[select decode(supmst.trk_cnsg_cod, " +
                "               'TRKNONE', 0, " +
                "               'TRKALL', 1, " +
                "               'TRKPARTS', " +
                "               decode(sup_prt_cnsg_ovr.prtnum, null, 0, 1), " +
                "               'TRKPRTSEXPT', " +
                "               decode(sup_prt_cnsg_ovr.prtnum, null, 1, 0)) SupplierTrackEnabled" +
                
                "    from supmst" +
                "    left outer join sup_prt_cnsg_ovr" +
                "      on sup_prt_cnsg_ovr.supnum = supmst.supnum" +
                "     and sup_prt_cnsg_ovr.client_id = supmst.client_id" +
                "    and sup_prt_cnsg_ovr.prt_client_id = supmst.client_id" +
                "    and sup_prt_cnsg_ovr.prtnum = '" + escapeQuotes(prtnum) + "'" +
                "    and sup_prt_cnsg_ovr.wh_id = '" + escapeQuotes(wh_id) + "'" +
                
                "  where supmst.supnum = '" + escapeQuotes(supnum) + "'" +
                "    and supmst.client_id = '" + escapeQuotes(client_id) + "']catch(-1403)";
        
        rs = _moca.executeCommand(cmd);
        rs.next();
        
        // The supplier is changed only when tracking is enabled ("1"), a supplier was passed and
        // it differs from or fills in the cached value; with zero rows, getRowCount stops the
        // check before any value is read.
        if(rs.getRowCount() > 0 && rs.getString("SupplierTrackEnabled").equals("1")
        	&& supnum != null && ((invdtl.getSupnum() == null) ||
                (invdtl.getSupnum().compareTo(supnum)!= 0)))
        {
            where += " and to_supnum = '" + escapeQuotes(supnum) + "'";
        }
        // Skips the command when no argument clause was built.
        if(where.isEmpty())
        {
            return; //nothing to change ...
        }
        
        // is_asn_dwnld = 1 marks the change as coming from an ASN download; the detail is
        // addressed by dtlnum and wh_id.
        _moca.executeCommand("change inventory property " +
                "   where dtlnum       = '" + escapeQuotes(dtlnum) + "'" + 
                "      and wh_id        = '" + escapeQuotes(wh_id) + "'" +
                "      and is_asn_dwnld = 1" + where);
        
        _moca.trace("ASN : Modified prtnum, prt_client_id, supnum, revlvl, orgcod, "
        		+ "expire_dte, catch_qty,ftp_cod, mandte, lotnum"
        		+ " for detail ='" + invdtl.getDtlnum() + "'");
    }
    
    /*
     * Method to change inventory status.
     */
    private void changeInventoryStatus() throws MocaException
    {
        // A failing code lookup with any non-zero error code becomes
        // InvalidParameterException("invsts"), so the direct update below runs only for a status
        // found in the code table.
        try
        {
            // Check whether code exists
            _moca.executeInline("list code descriptions " + 
                                "    where colnam = 'invsts' " + 
                                "      and codval = '" + escapeQuotes(invsts) + "'");
        }
        catch(MocaException ex)
        {
            if(ex.getErrorCode() != 0)
            {
                throw new InvalidParameterException("invsts");
            }
        }
        
        // Writes the status straight to the invdtl row instead of going through an inventory move
        // command.
        _moca.executeInline(
                "[update invdtl " +
                "    set invsts = '" + escapeQuotes(invsts) + "'" +
                "  where dtlnum = '" + escapeQuotes(dtlnum) + "']");
        _moca.trace("ASN :  Inventory status for detail ='"
                            + invdtl.getDtlnum() + "' is changed.");
    }
    
    
    /*
     * Method to change expiration date for load when an expiration date is
     * passed in for the detail.
     */
    private void changeExpirationDateForLoad() throws MocaException
    { 
        // Collects optional " and name = value" arguments for the change expiration date for load
        // command.
        String where = "";
        
        // Acts only when a non-empty expiration date is passed and it differs from, or fills in,
        // the cached detail's date.
        if(expdte != null && !expdte.isEmpty() && (invdtl.getExpdte() == null ||
                invdtl.getExpdte().compareTo(expdte)!= 0))
        {
            // Each optional argument is added only when given. For example, mandte and prtnum
            // alone produce " and mandte = '…' and prtnum = '…'".
            if(mandte != null && !mandte.isEmpty())
            {
                where += " and mandte = '" + escapeQuotes(mandte) + "'";
            }
            if(expdte != null && !expdte.isEmpty())
            {
                where += " and expire_dte = '" + escapeQuotes(expdte) + "'";
            }
            if(age_pflnam != null && !age_pflnam.isEmpty())
            {
                where += " and age_pflnam = '" + escapeQuotes(age_pflnam) + "'";
            }
            if(prtnum != null && !prtnum.isEmpty())
            {
                where += " and prtnum = '" + escapeQuotes(prtnum) + "'";
            }
            if(lotnum != null && !lotnum.isEmpty())
            {
                where += " and lotnum = '" + escapeQuotes(lotnum) + "'";
            }
            // The passed status is sent as cur_invsts, the load's current status argument.
            if(invsts != null && !invsts.isEmpty())
            {
                where += " and cur_invsts = '" + escapeQuotes(invsts) + "'";
            }
            
            _moca.trace("ASN : Changing expiration date for lodnum :" + lodnum);
            
            // wh_id is always sent; the remaining arguments follow it.
            _moca.executeInline("change expiration date for load" +
                                "  where wh_id = '" + escapeQuotes(wh_id) + "'" +
                                    where);
        }
    }
    
    /*
     * Method to change the unit quantity for the inventory.
     */
    
    private boolean changeUnitQuantity() throws MocaException
    {
        // Returns true only when the inventory was deleted and recreated; a reduction or no change
        // returns false, so the caller still applies the attribute changes.
        MocaResults rs = null;
        String cmd = null;
        Integer difQuantity = null;
        // No quantity given means the quantity is left as is.
        if(untqty == null)
        {
            return false;
        }
        // For an increase, the whole current quantity is deleted and a new detail is created with
        // the target quantity. For example, cached 10 and passed 15 delete with difqty 10 and then
        // create untqty 15.
        if(invdtl.getUntqty() < untqty)
        {            
            _moca.trace("ASN : Unit quantity in database is less then the unit "
                    + "quantity in IFD for detail ='" + invdtl.getDtlnum()
                    + "'. Delete and re-create the" + " inventory. ");
            
            // Need to delete the old inventory.
            cmd = "delete inventory for process host receipt asn " +
                    "    where srcdtl = '" + escapeQuotes(dtlnum) + "' " +
                    "      and difqty = '" +  invdtl.getUntqty()+ "'" +
                    "      and dtlnum = '" + escapeQuotes(dtlnum) + "'" +
                    "      and supnum = '" + escapeQuotes(supnum) + "'" +
                    "      and prtnum = '" + escapeQuotes(prtnum) + "'" +
                    "      and client_id = '" + escapeQuotes(client_id) + "'" + 
                    "      and prt_client_id = '" + escapeQuotes(prt_client_id) + "'" +
                    "      and invnum = '" + escapeQuotes(invnum) + "'" + 
                    "      and wh_id  = '" + escapeQuotes(wh_id) + "'";

            // Deletion comes first, so the create below reuses the same dtlnum.
            _moca.executeCommand(cmd);
            
            //And then create new
            
            //If subnum is not passed then set it as the existing subnum.
            if(subnum == null)
            {
                subnum = invdtl.getSubnum();
            }
            
            //If lodnum is not passed then set it as the existing lodnum.
            if(lodnum == null)
            {
                lodnum = invdtl.getLodnum();
            }
            
            // Defaults for create inventory: catch quantity "0.0" and an empty user id.
            if(catch_qty == null)
            {
                catch_qty = "0.0";
            }
            
            if(usr_id == null)
            {
                usr_id = "";
            }
            
            //Get the invsub details
            cmd = "[select invsub.* " +
                    "   from invsub," +
                    "         invlod" +
                    "   where invsub.lodnum = invlod.lodnum" +
                    "     and invsub.subnum = '" + escapeQuotes(subnum) + "']catch(-1403)";
            rs  =  _moca.executeCommand(cmd);
            rs.next();
            // If the sub still exists, the new inventory is created into it through dstlod and
            // dstsub. Otherwise a new load and sub are created at location trknum. Both commands
            // pipe into explode inventory for serialization.
            if(rs.getRowCount() > 0)
            {
                // orgcod, lotnum, revlvl and invsts fall back to the cached detail's values when
                // they were not passed.
                cmd = "create inventory " +
                        "    where prtnum        = '" + escapeQuotes(prtnum) + "'" +
                        "      and prt_client_id = '" + escapeQuotes(prt_client_id) +"'" +
                        "      and untqty        = '" + untqty + "'" +
                        "      and orgcod        = '" + escapeQuotes((orgcod != null && !orgcod.isEmpty())?
                                orgcod:invdtl.getOrgcod()) + "'" +
                        "      and lotnum        = '" + escapeQuotes((lotnum != null && !lotnum.isEmpty())?
                                lotnum:invdtl.getLotnum()) + "'" +
                        "      and untcas        = '" + untcas + "'" +
                        "      and revlvl        = '" + escapeQuotes((revlvl != null && !revlvl.isEmpty())?
                                revlvl:invdtl.getRevlvl()) + "'" +
                        "      and untpak        = '" + untpak + "'" +
                        "      and invsts        = '" + escapeQuotes((invsts != null && !invsts.isEmpty())?
                                invsts:invdtl.getInvsts()) + "'" +
                        "   and dstlod        = '" + escapeQuotes(lodnum) + "'" +
                        "   and dstsub        = '" + escapeQuotes(subnum) + "'" +
                        "   and dtlnum        = '" + escapeQuotes(dtlnum) + "'" +
                        "   and usr_id        = '" + escapeQuotes(usr_id) + "'" +
                        "   and asnflg        = '1'" +
                        "   and supnum        = '" + escapeQuotes(supnum) + "'" +
                        "   and catch_qty     = '" + escapeQuotes(catch_qty) + "'" +
                        "   and trknum        = '" + escapeQuotes(trknum) + "'" +
                        "   and wh_id         = '" + escapeQuotes(wh_id) + "'" + 
                        " | process host explode inventory for serialization";
            }
            else
            {
                // Creates the load and sub afresh at the truck location, using the same fallbacks
                // to the cached orgcod, lotnum, revlvl and invsts.
                cmd = "create inventory " +
                        "    where prtnum        = '" + escapeQuotes(prtnum) + "'" +
                        "      and prt_client_id = '" + escapeQuotes(prt_client_id) + "'" +
                        "      and untqty        = '" + untqty + "'" +
                        "      and orgcod        = '" + escapeQuotes((orgcod != null && !orgcod.isEmpty())?
                                orgcod:invdtl.getOrgcod()) + "'" +
                        "      and lotnum        = '" + escapeQuotes((lotnum != null && !lotnum.isEmpty())?
                                lotnum:invdtl.getLotnum()) + "'" +
                        "      and untcas        = '" + untcas + "'" +
                        "      and revlvl        = '" + escapeQuotes((revlvl != null && !revlvl.isEmpty())?
                                revlvl:invdtl.getRevlvl()) + "'" +
                        "      and untpak        = '" + untpak + "'" +
                        "      and invsts        = '" + escapeQuotes((invsts != null && !invsts.isEmpty())?
                                invsts:invdtl.getInvsts()) + "'" +
                        "      and dstloc        = '" + escapeQuotes(trknum) + "'" +
                        "      and lodnum        = '" + escapeQuotes(lodnum) + "'" +
                        "      and subnum        = '" + escapeQuotes(subnum) + "'" +
                        "      and dtlnum        = '" + escapeQuotes(dtlnum) + "'" +
                        "      and usr_id        = '" + escapeQuotes(usr_id) + "'" +
                        "      and asnflg        = '1'" +
                        "      and supnum        = '" + escapeQuotes(supnum) + "'" +
                        "      and catch_qty     = '" + escapeQuotes(catch_qty) + "'" +
                        "      and trknum        = '" + escapeQuotes(trknum) + "'" +
                        "      and wh_id         = '" + escapeQuotes(wh_id) + "'" + 
                        " | process host explode inventory for serialization";
            }
                    
            _moca.executeCommand(cmd);
            _moca.trace("ASN : Create inventory is done for the detail ='"
                    + invdtl.getDtlnum() + "'");
            // Tells updateInvdtl to skip the remaining attribute changes.
            return true;
        }
        else if (invdtl.getUntqty() > untqty)
        {
            // For a decrease, only the difference is deleted. For example, cached 10 and passed 6
            // give difqty 4, and the method returns false.
            _moca.trace("ASN : Reduce the unit quantity for detail ='"
                    + invdtl.getDtlnum() + "'");
            
            difQuantity = invdtl.getUntqty() - untqty;
            cmd = "delete inventory for process host receipt asn " +
                    "    where srcdtl = '" + escapeQuotes(dtlnum) + "' " +
                    "      and difqty = '" +  difQuantity + "'" +
                    "      and dtlnum = '" + escapeQuotes(dtlnum) + "'" +
                    "      and supnum = '" + escapeQuotes(supnum) + "'" +
                    "      and prtnum = '" + escapeQuotes(prtnum) + "'" +
                    "      and client_id = '" + escapeQuotes(client_id) + "'" + 
                    "      and prt_client_id = '" + escapeQuotes(prt_client_id) + "'" +
                    "      and invnum = '" + escapeQuotes(invnum) + "'" + 
                    "      and wh_id  = '" + escapeQuotes(wh_id) + "'";

            _moca.executeCommand(cmd);
        }
        else
        {
            // Equal quantities need no quantity command.
            _moca.trace("ASN Refresh,Change: There is no change in unit quantity.");
        }
        return false;
    }
    
    /*
     * Method to validate the truck attributes and get the matching inventory set
     * if Truck attribute is valid.
     */
    private void validateTruckAttributes() throws MocaException
    {
        // trknum is checked before wh_id, so a request missing both reports trknum. Both must be
        // present before the cache can be read.
        if(trknum != null && !trknum.isEmpty())
        {
            if(wh_id != null && !wh_id.isEmpty())
            {
                // Loads the staged detail set for this truck and warehouse; a null result means no
                // refresh cache exists and becomes InvalidParameterException("trknum").
                cacheInvDtlSet = CacheForRefreshHostReceiptASN.getInvdtlSet(
                        trknum, wh_id);
                
                if(cacheInvDtlSet == null)
                {
                    _moca.trace("ASN Refresh: unable to locate refresh cache for Truck='"
                                    + trknum + "', Warehouse ID='" + wh_id + "'");
                    throw new InvalidParameterException("trknum");
                }
            }
            else
            {
                throw new MissingArgumentException("wh_id");
            }              
        }   
        else
        {
            throw new MissingArgumentException("trknum");
        }
    }
    
    /*
     * Method to validate the part attributes.
     */
    private void validatePartAttributes() throws MocaException
    {
        // Filter for list part footprints, starting with prtnum and narrowed by ftpcod when one is
        // given.
        String where = "";
        
        // Each check runs only for a value that was passed; blank values were nulled earlier and
        // are skipped.
        if(prtnum != null && !prtnum.isEmpty())
        {
            where += " where prtnum = '" + escapeQuotes(prtnum) + "'";
            if(ftpcod != null && !ftpcod.isEmpty())
            {
                where += " and ftpcod = '" + escapeQuotes(ftpcod) + "'";
            }
               
            try
            {
                // The result is not used; the call only confirms that a matching footprint exists.
                _moca.executeInline("list part footprints" + where);
            }
            catch(MocaException ex)
            {
                // Only the two no-rows error codes mean an invalid part or footprint and become
                // InvalidParameterException("prtnum"); any other failure is rethrown unchanged.
                if(ex.getErrorCode() == WMDErrors.eDB_NO_ROWS_AFFECTED ||
                        ex.getErrorCode() == WMDErrors.eSRV_NO_ROWS_AFFECTED)
                {
                    _moca.trace("ASN Refresh: invalid prtnum");
                    throw new InvalidParameterException("prtnum");
                }
                else
                {
                    throw ex;
                }
            }
        }
        
        if(invsts != null && !invsts.isEmpty())
        {
            try
            {
                // Confirms the status exists; no rows becomes InvalidParameterException("invsts")
                // and other errors are rethrown.
                _moca.executeInline("list inventory statuses " +
                                    "   where invsts = '" + escapeQuotes(invsts) + "'");
            }
            catch(MocaException ex)
            {
                if(ex.getErrorCode() == WMDErrors.eDB_NO_ROWS_AFFECTED ||
                        ex.getErrorCode() == WMDErrors.eSRV_NO_ROWS_AFFECTED)
                {
                    _moca.trace("ASN Refresh: invalid Inventory Status: " + invsts);
                    throw new InvalidParameterException("invsts");
                }
                else
                {
                    throw ex;
                }
            }             
        }
        if(supnum != null && !supnum.isEmpty())
        {
            // host_ext_id is hidden from the stack before validate supplier runs, so that command
            // cannot pick it up from the caller; its own errors propagate unchanged.
            _moca.executeInline(
                "hide stack variable" +
                " where name = 'host_ext_id' " +
                "| validate supplier " +
                "    where supnum = '" + escapeQuotes(supnum) + "'");
        }
    }
      
    /**
     * Method to check whether the inventory detail that is getting refreshed
     * is a valid one.
     * @return - returns Invdtl
     * @throws MocaException
     */
    private Invdtl findInvdtl() throws MocaException
    { 
        // Tries three lookups in order (dtlnum, then lodnum and subnum, then the six part
        // attributes), searching only cached details not yet flagged as edited.
        String cmd = null;
        MocaResults rs = null;
        HashMap<String, String> htInvDetail = new HashMap<String, String>();
       
        /* Get the inventory detail*/        
        if(dtlnum != null)
        {
            // With a dtlnum, only an exact match in the cache counts; no match throws, with no
            // fallback to the other strategies.
            htInvDetail.put("dtlnum", dtlnum);
            // check the dictionary for the existence of the dtlnum.
            Invdtl dtl = getCacheInvdtl(htInvDetail);
            if (dtl == null)
            {
                 _moca.trace("ASN Refresh: inventory detail '" + dtlnum
                                 + "' is invalid for the truck/" + "invoice/receipt line or was specified in multiple "
                                 + "ASN segments of the transaction.");
                 throw new InvalidParameterException("dtlnum");
            }
             _moca.trace("ASN Refresh,Change: inventory detail '" + dtlnum
                             + "' is valid for the truck/" + "invoice/receipt line or was specified in multiple "
                             + "ASN segments of the transaction.");
             return dtl;
        }
        else if (subnum != null || lodnum != null)
        {
            // Without a dtlnum, the detail is first looked up in the database by load and/or sub,
            // and the dtlnum found must then be in the cache.
            _moca.trace("ASN Refresh, Change: Detail num is not passed, "
                    + "so try to get the matching record by using lodnum "
                    + "and subnum.");
            
            // Joins detail to sub to load; each given id adds one filter, and catch(-1403) turns
            // no match into zero rows.
            cmd = "select * " +
                    "   from invdtl," +
                    "         invsub," +
                    "         invlod" +
                    "   where invdtl.subnum = invsub.subnum" +
                    "     and invsub.lodnum = invlod.lodnum ";
            
            if(lodnum != null)
            {
                cmd = cmd + " and invlod.lodnum = '" + escapeQuotes(lodnum) + "'";
            }
            if(subnum != null)
            {
                cmd = cmd + " and invsub.subnum = '" + escapeQuotes(subnum) + "'";
            }
            cmd = "[ " + cmd + " ] catch (-1403)";
            
            rs = _moca.executeInline(cmd);
            rs.next();
            
            // Only a single row is accepted. Zero or several rows fall through to the
            // part-attribute match below.
            if(rs.getRowCount() == 1)
            {
                htInvDetail.clear();
                htInvDetail.put("dtlnum", rs.getString("dtlnum"));
                
                Invdtl dtl = getCacheInvdtl(htInvDetail);
                
                if (dtl == null)
                {
                     _moca.trace("ASN Refresh: inventory detail '" + dtlnum
                                     + "' is invalid for the truck/" + "invoice/receipt line or was specified in multiple "
                                     + "ASN segments of the transaction.");
                     throw new InvalidParameterException("dtlnum");
                }
                else
                {
                    // Stores the matched dtlnum in the field because the later update commands are
                    // keyed by the dtlnum field.
                    dtlnum = dtl.getDtlnum();
                    return dtl;
                }
            }
        }           
        // All six values must be given for this lookup; otherwise the method ends with
        // InvalidParameterException("dtlnum").
        if(prtnum != null && prt_client_id != null &&
                        supnum != null && orgcod != null &&
                        revlvl != null && lotnum != null)
        {
            // Removes the single dtlnum key so the map size tells getCacheInvdtl to use the
            // six-field match.
            htInvDetail.clear();
               htInvDetail.put("prtnum", prtnum);
               htInvDetail.put("prt_client_id", prt_client_id);
               htInvDetail.put("supnum", supnum);
               htInvDetail.put("orgcod", orgcod);
               htInvDetail.put("revlvl", revlvl);
               htInvDetail.put("lotnum", lotnum);
               
            // check the dictionary for the existence of the passed in combination
               Invdtl dtl = getCacheInvdtl(htInvDetail);
            
            if (dtl == null)
            {
                    _moca.trace("ASN Refresh,Change : inventory detail '" + dtlnum
                                 + "' is invalid for the truck/" + "invoice/receipt line or was specified in multiple "
                                 + "ASN segments of the transaction.");
                 throw new InvalidParameterException("dtlnum");
            }
            else
            {
                // Stores the matched detail's dtlnum in the field for the update commands, as in
                // the sub and load path.
                dtlnum = dtl.getDtlnum();
                return dtl;
            }
    }
        _moca.trace("ASN Refresh: could not find an inventory detail to "
                        + "update that matches prtnum, prt_client_id, supnum, orgcod, revlvl and "
                        + "lotnum from the ASN segment.");
        throw new InvalidParameterException("dtlnum");
    }
    
    /**
     * The key count selects the match: one key compares dtlnum only, more compares all six part
     * attributes, and an empty map returns null. Edited details are skipped. The first match in
     * the set's iteration order wins, and no match returns null.
     */
    private Invdtl getCacheInvdtl(HashMap<String, String> htInvDetail)
    {
    	_moca.trace("ASN Refresh,Change : Try to get the Inventorydetails from the casche for the passed in values.");
        if(htInvDetail.size() == 1)
        {
        	for(Invdtl dtl : cacheInvDtlSet) 
        	{
        	    if(dtl.isEditFlag())
        	    {
        	        continue;
        	    }
        		if(dtl.getDtlnum().compareTo(htInvDetail.get("dtlnum")) == 0)
        		{
        			return dtl;
        		}
        	}
        }
        else if (htInvDetail.size() > 1)
        {
        	for(Invdtl dtl : cacheInvDtlSet)
        	{
        	    if(dtl.isEditFlag())
        	    {
        	        continue;
        	    }
        		// The map values are non-null because findInvdtl only builds this map when all six
        		// fields are set, so equals is called on them.
        		if(dtl.getPrtnum().compareTo(htInvDetail.get("prtnum")) == 0 &&
        				htInvDetail.get("prt_client_id").equals(dtl.getPrt_client_id()) &&
        				htInvDetail.get("supnum").equals(dtl.getSupnum()) &&
        				htInvDetail.get("orgcod").equals(dtl.getOrgcod()) &&
        				htInvDetail.get("revlvl").equals(dtl.getRevlvl()) &&
        				htInvDetail.get("lotnum").equals(dtl.getLotnum()))
        		{
        			return dtl;
        		}
        	}
        }
        return null;
    }
    
    /**
     * null stays null; otherwise the value is trimmed and an empty result becomes null. For
     * example, "  AB " gives "AB" and "   " gives null.
     */
    protected static String getArgString(String arg)
    {
        if(arg == null)
            return arg;
        
        arg = arg.trim();
        
        if (arg.isEmpty())
            return null;
        
        return arg;
    }
    
    /**
     * Doubles each single quote so the value can sit inside a quoted literal, e.g. O'Neil becomes
     * O''Neil. String.valueOf turns a null value into the text null.
     */
    private static String escapeQuotes(Object value)
    {
        return String.valueOf(value).replace("'", "''");
    }
}
