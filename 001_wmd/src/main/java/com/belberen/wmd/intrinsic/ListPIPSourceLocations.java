/*
 * Builds the ranked list of pick-in-place source locations for one part, client and warehouse, and
 * returns it as a result set of location, UOM and quantity columns. The entry method runs a chain
 * of commands that share one argument map. It resolves the inventory statuses, collects assigned
 * and unassigned candidate locations with their free capacity, reads the picking area policies for
 * the buildings involved, and loads the part's footprint UOM levels and the UOMs each area allows.
 * It then pairs areas with policies and locations, turns capacity into unit quantities, sorts the
 * rows and publishes them. Helper methods fill instance fields (UOM levels, unit counts, the
 * quoted area list, the open footprint result set) that later steps read, so they must run in the
 * order the entry method calls them; several stages throw NotFoundException when they produce no
 * rows.
 */
package com.belberen.wmd.intrinsic;

import com.belberen.mcs.MissingArgumentException;
import com.belberen.moca.EditableResults;
import com.belberen.moca.MocaContext;
import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.moca.MocaType;
import com.belberen.moca.NotFoundException;
import com.belberen.moca.SimpleResults;
import com.belberen.moca.util.MocaUtils;
import com.belberen.wmd.WMDErrors;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 ************************************************************************
 * Class name    : ListPIPSourceLocations<br>
 * Description   : Use Case List Pick In Place Source Locations.<br>
 *                 Retrieve the assigned and available locations
 *                 for the pick transaction.<br>
 ************************************************************************
 */
public class ListPIPSourceLocations
{
    /**
     * Taken from MocaUtils.currentContext() when the object is built, and used for every command
     * and trace in the class.
     */
    private final MocaContext _moca;

    /**
     * One candidate location from step 2. avl_qvl and inc_qvl are still capacity values (qvl),
     * with any pending quantity already added to avl_qvl; step 6 converts them into unit
     * quantities using the pick UOM of each matching area. inc_pct_flg records whether inc_qvl
     * came from a percentage of maxqvl (1) or straight from inc_unt.
     */
    private class AvailableLocation {
        public String wh_id = "";
        public String arecod = "";
        public String loccod = "";
        public String stoloc = "";
        public String devcod = "";
        public String invsts = "";
        public double inc_qvl;
        public double avl_qvl;
        public boolean assigned_flg;
        public int inc_pct_flg;

        public AvailableLocation(String wh_id, String arecod, String stoloc,
                double inc_qvl, double avl_qvl, boolean assigned_flg,
                String loccod, String devcod, String invsts, int inc_pct_flg) {
            this.wh_id = wh_id;
            this.arecod = arecod;
            this.stoloc = stoloc;
            this.inc_qvl = inc_qvl;
            this.avl_qvl = avl_qvl;
            this.assigned_flg = assigned_flg;
            this.loccod =loccod;
            this.devcod = devcod;
            this.invsts = invsts;
            this.inc_pct_flg = inc_pct_flg;
        }
    }

    /**
     * One entry per footprint detail row read by getPartUOMList. Every entry carries the same
     * part, client and warehouse, and later steps read only the first entry, using its footprint
     * for the qvl calculation and the area UOM lookup.
     */
    private class PartUOM {
        public String prtnum = "";
        public String prt_client_id = "";
        public String wh_id = "";
        public String ftpcod ="";

        public PartUOM(String prtnum,
                String prt_client_id,
                String wh_id,
                String ftpcod) {
            this.prtnum = prtnum;
            this.prt_client_id = prt_client_id;
            this.wh_id = wh_id;
            this.ftpcod = ftpcod;
        }
    }

    /**
     * One pairing of an area with a UOM, built by getAvailablePIAAreaUOMs. The three flags say
     * whether that UOM level counts as a load, sub or detail pick level for the part, and lodlvl
     * holds the matching letter L, S or D, or stays empty. uomqty is the unit quantity of the UOM
     * in the footprint, and the same area can appear several times, once per UOM and sometimes
     * twice for one UOM.
     */
    private class Area {
        public String arecod;
        public String wh_id;
        public String pia_uom;
        public String lodlvl;
        public int uomlvl;
        public int uomqty;
        public boolean loduom;
        public boolean subuom;
        public boolean dtluom;

        public Area(String arecod, String wh_id, String pia_uom, boolean loduom,
                boolean subuom, boolean dtluom, int uomlvl, int uomqty, String lodlvl) {
            this.arecod = arecod;
            this.wh_id = wh_id;
            this.pia_uom = pia_uom;
            this.loduom = loduom;
            this.subuom = subuom;
            this.dtluom = dtluom;
            this.uomlvl = uomlvl;
            this.uomqty = uomqty;
            this.lodlvl = lodlvl;
        }
    }

    /**
     * One published result row. assigned_flg and uomlvl feed only the SortResult ordering and are
     * never written to an output column. The three pick flags come from the matching picking area
     * policy, not from the Area.
     */
    private class ReturnRow {
        public String wh_id = "";
        public String arecod = "";
        public String loccod = "";
        public String stoloc = "";
        public String devcod = "";
        public String pia_uom = "";
        public String invsts = "";
        public int uomqty = 0;
        public int avl_qty = 0;
        public int inc_qty = 0;
        public int assigned_flg = 0;
        public String lodlvl = "";
        public int uomlvl = 0;
        public boolean lodflg = false;
        public boolean subflg = false;
        public boolean dtlflg = false;
        public boolean lstpck_flg = false;


        public ReturnRow(String wh_id, String arecod, String loccod, String stoloc,
                String devcod, String pia_uom, int uomqty, int avl_qty, int inc_qty,
                int assigned_flg, String lodlvl, int uomlvl,
                boolean lodflg, boolean subflg, boolean dtlflg, String invsts, boolean lstpck_flg) {
            this.wh_id = wh_id;
            this.arecod = arecod;
            this.loccod = loccod;
            this.stoloc = stoloc;
            this.devcod = devcod;
            this.pia_uom = pia_uom;
            this.uomqty = uomqty;
            this.avl_qty = avl_qty;
            this.inc_qty = inc_qty;
            this.assigned_flg = assigned_flg;
            this.lodlvl = lodlvl;
            this.uomlvl = uomlvl;
            this.lodflg = lodflg;
            this.subflg = subflg;
            this.dtlflg = dtlflg;
            this.invsts = invsts;
            this.lstpck_flg = lstpck_flg;
        }
    }

    /**
     * One row returned by the picking area list command. A policy matches an Area when the area,
     * the policy and the policy's area flag all allow the same level. An empty uomcod matches any
     * area UOM, and a non-blank reg_uom sends the area through skipAreaByUom first.
     */
    private class PickAreaPolicy {
        public String wh_id = "";
        public String arecod = "";
        public boolean lodflg;
        public boolean subflg;
        public boolean dtlflg;
        public boolean area_lodflg;
        public boolean area_subflg;
        public boolean area_dtlflg;
        public String uomcod = "";
        public boolean lstpck_flg;
        public String reg_uom = "";

        public PickAreaPolicy(String wh_id_i,
                String arecod_i,
                boolean lodflg_i,
                boolean subflg_i,
                boolean dtlflg_i,
                boolean area_lodflg_i,
                boolean area_subflg_i,
                boolean area_dtlflg_i,
                String uomcod_i,
                boolean lstpck_flg_i,
                String reg_uom_i) {
            this.wh_id = wh_id_i;
            this.arecod = arecod_i;
            this.lodflg = lodflg_i;
            this.subflg = subflg_i;
            this.dtlflg = dtlflg_i;
            this.area_lodflg = area_lodflg_i;
            this.area_subflg = area_subflg_i;
            this.area_dtlflg = area_dtlflg_i;
            this.uomcod = uomcod_i;
            this.lstpck_flg = lstpck_flg_i;
            this.reg_uom = reg_uom_i;
        }
    }

    /**
     * Orders result rows by three keys, each descending: UOM level, then assigned before
     * unassigned, then available quantity. Rows with (uomlvl, assigned, avl_qty) of (2,0,90),
     * (3,0,10) and (2,1,5) sort as (3,0,10), (2,1,5), (2,0,90).
     */
    private class SortResult implements Comparator<ReturnRow>
    {
        public SortResult() {
        }

        @Override
        public int compare(ReturnRow arg0, ReturnRow arg1)
        {
            if (arg0.uomlvl > arg1.uomlvl)
                return -1;
            else if (arg0.uomlvl < arg1.uomlvl)
                return 1;

            if (arg0.assigned_flg > arg1.assigned_flg)
                return -1;
            else if (arg0.assigned_flg < arg1.assigned_flg)
                return 1;

            if (arg0.avl_qty > arg1.avl_qty)
                return -1;
            else if (arg0.avl_qty < arg1.avl_qty)
                return 1;

            return 0;
        }
    }

    /**
     * Units per case and per pallet, taken from the footprint rows flagged as case and pallet;
     * both stay 0 when getPartUOMList finds no such row. _untcas is passed to the qvl calculation,
     * and _untpal scales capacity for rows the calculation returns with loccod P.
     */
    private int _untcas = 0;
    private int _untpal = 0;
    /**
     * _partUomlist holds the footprint detail read by getPartUOMList. _partUomRes stays open after
     * getPartUOMRes because skipAreaByUom rewinds and rescans it for every regulated area; it is
     * closed only after step 6.
     */
    private MocaResults _partUomlist;
    private MocaResults _partUomRes;
    /**
     * UOM levels of the footprint rows flagged as pallet, case and stock. getAvailablePIAAreaUOMs
     * compares each area UOM against them to classify it as a load, sub or detail level. Each
     * stays 0 if no footprint row carries its flag.
     */
    private int _lodUomlvl;
    private int _subUomlvl;
    private int _dtlUomlvl;
    /**
     * _areaList holds the quoted, comma separated area codes built by getDistinctAreaLists, which
     * two later commands paste into their in clauses; _cmd is reused for every command text in
     * turn.
     */
    private String _areaList;
    private String _cmd;

    /**
     * Working lists filled stage by stage during one call. Nothing in this class clears them, so a
     * second call on the same instance starts with the rows left by the first.
     */
    private ArrayList<PickAreaPolicy> _pickAreaPolicies = new ArrayList<PickAreaPolicy>();
    private ArrayList<PartUOM> _partUOMs = new ArrayList<PartUOM>();
    private ArrayList<AvailableLocation> _availLocs = new ArrayList<AvailableLocation>();
    private ArrayList<Area> _areas = new ArrayList<Area>();
    private ArrayList<ReturnRow> _returnResults = new ArrayList<ReturnRow>();

    /**
     * Constructor
     */
    public ListPIPSourceLocations() {
        _moca = MocaUtils.currentContext();
    }


    /**
     * This method is the commands execution method.
     *
     * @param prtnum
     * @param prtClientId
     * @param dstare
     * @param pcktyp
     * @param clientId
     * @param whId
     * @param alcSearchPath
     * @param invstsPrg
     * @param ftpcod
     * @param pcklvl
     * @param ordinv
     * @param ordnum
     * @param ordlin
     * @param ordsln
     * @param wkonum
     * @param wkorev
     * @param wkolin
     * @param pckFtpcod
     * @param quantity
     * @throws MocaException
     */
    public MocaResults execListPIPSourceLocations(String prtnum,
                                                  String prtClientId,
                                                  String dstare,
                                                  String pcktyp,
                                                  String clientId,
                                                  String whId,
                                                  String alcSearchPath,
                                                  String invstsPrg,
                                                  String ftpcod,
                                                  String pcklvl,
                                                  String ordinv,
                                                  String ordnum,
                                                  String ordlin,
                                                  String ordsln,
                                                  String wkonum,
                                                  String wkorev,
                                                  String wkolin,
                                                  String pckFtpcod,
                                                  int quantity) throws MocaException {

        // Part, client, inventory status program and warehouse are required; each is rejected when
        // it is null or only whitespace.
        if ((prtnum == null) || (prtnum.trim().length() == 0)) {
            throw new MissingArgumentException("prtnum");
        }
        if ((prtClientId == null) || (prtClientId.trim().length() == 0)) {
            throw new MissingArgumentException("prt_client_id");
        }
        if ((invstsPrg == null) || (invstsPrg.trim().length() == 0)) {
            throw new MissingArgumentException("invsts_prg");
        }
        if ((whId == null) || (whId.trim().length() == 0)) {
            throw new MissingArgumentException("wh_id");
        }

        // Optional arguments that are null or blank become empty strings, so every bound argument
        // has a value. An empty dstare later sets i_dstare_flg to 0, and an empty ftpcod makes the
        // footprint queries fall back as described in getPartUOMList and getPartUOMRes.
        if ((dstare == null) || (dstare.trim().length() == 0)) {
            dstare = "";
        }
        if ((clientId == null) || (clientId.trim().length() == 0)) {
            clientId = "";
        }
        if ((pcktyp == null) || (pcktyp.trim().length() == 0)) {
            pcktyp = "";
        }
        if ((alcSearchPath == null) || (alcSearchPath.trim().length() == 0)) {
            alcSearchPath = "";
        }
        if ((ftpcod == null) || (ftpcod.trim().length() == 0)) {
            ftpcod = "";
        }
        if ((pcklvl == null) || (pcklvl.trim().length() == 0)) {
            pcklvl = "";
        }

        if ((ordinv == null) || (ordinv.trim().length() == 0)) {
            ordinv = "";
        }
        if ((ordnum == null) || (ordnum.trim().length() == 0)) {
            ordnum = "";
        }
        if ((ordlin == null) || (ordlin.trim().length() == 0)) {
            ordlin = "";
        }
        if ((ordsln == null) || (ordsln.trim().length() == 0)) {
            ordsln = "";
        }
        if ((wkonum == null) || (wkonum.trim().length() == 0)) {
            wkonum = "";
        }
        if ((wkorev == null) || (wkorev.trim().length() == 0)) {
            wkorev = "";
        }
        if ((wkolin == null) || (wkolin.trim().length() == 0)) {
            wkolin = "";
        }

        // assignedLoc, avlQty and incQty are reused for every result row built in step 6 and are
        // reassigned before each use.
        int assignedLoc = 0;
        int avlQty = 0;
        int incQty = 0;
        MocaResults invsts ;
        String invstsSet = "";
        // One argument map serves every command in this method. Later steps add keys to it, such
        // as the bound status list, the current location and the qvl calculation inputs, and
        // overwrite them on each loop pass.
        Map<String, Object> args = new HashMap<String, Object>();
        args.put("i_prtnum", prtnum);
        args.put("i_prt_client_id", prtClientId);
        args.put("i_wh_id", whId);
        args.put("i_invsts_prg", invstsPrg);
        args.put("i_dstare", dstare);
        // Passed as 1 or 0 so that the building command can test whether a destination area was
        // given.
        args.put("i_dstare_flg", dstare.length() > 0 ? 1 : 0);
        args.put("i_pcktyp", pcktyp);
        args.put("i_client_id", clientId);
        args.put("i_alc_search_path", alcSearchPath);
        args.put("i_pcklvl", pcklvl);
        args.put("i_ordinv", ordinv);
        args.put("i_ordnum", ordnum);
        args.put("i_ordlin", ordlin);
        args.put("i_ordsln", ordsln);
        args.put("i_wkonum", wkonum);
        args.put("i_wkorev", wkorev);
        args.put("i_wkolin", wkolin);

        //Step 1: retrieve the inventory status by the inventory status program.
        _cmd = "[select invsts    from prgmst   "
                + "where alcflg = 1     and invsts_prg = @i_invsts_prg]"
                + " >> res "
                + "| convert column results to string "
                + "  where column = 'invsts' "
                + "    and result = 'res' ";
        // If the status lookup throws NotFoundException, it is traced and rethrown, so no location
        // search runs.
        try {
            invsts = _moca.executeInline(_cmd, args);
        } catch(NotFoundException e) {
            _moca.trace("There is no available inventory status. Can not find any assigned or unassigned location for PIA.");
            throw e;
        }

        // result_string is split on commas, and each piece is bound as its own argument: for A,B
        // the set becomes (@i_invsts_0, @i_invsts_1). Each row overwrites invstsSet, so only the
        // last row read is used.
        while(invsts.next()) {
            String resultString = String.valueOf(invsts.getString("result_string"));
            invstsSet = "(" + bindList("i_invsts_", Arrays.asList(resultString.split(",")), args) + ")";
        }

        //Step 2: retrieve the assigned and unassigned locations for the inventory status
        _cmd = "[select rplcfg.wh_id,         "
                + "rplcfg.arecod,         "
                + "rplcfg.stoloc,         "
                + "rplcfg.invsts,         "
                + "rplcfg.inc_pct_flg,         "
                + "decode (rplcfg.inc_pct_flg, 1, locmst.maxqvl*rplcfg.inc_unt*0.01, 0, inc_unt) inc_qvl,         "
                + "nvl(locmst.erfpct, 100)*locmst.maxqvl*0.01-curqvl-pndqvl avl_qvl,        "
                + "1 assigned_flg,         "
                + "locmst.devcod,         "
                + "am.loccod   "
                + "from rplcfg   "
                + "inner join locmst      on rplcfg.stoloc        = locmst.stoloc     "
                + "and rplcfg.wh_id         = locmst.wh_id   "
                + "inner join aremst am      on am.arecod            = locmst.arecod     "
                + "and am.wh_id             = locmst.wh_id     "
                + "and am.dyn_slot_flg      = 0   "
                + "where rplcfg.prtnum        = @i_prtnum"
                + "    and rplcfg.prt_client_id = @i_prt_client_id"
                + "    and rplcfg.invsts in " + invstsSet
                + "    and rplcfg.stoloc is not null "
                + "    and locmst.locsts        != '" + "I" + "' "
                + "    and locmst.useflg        = 1 "
                + "    and locmst.pckflg        = 1 "
                + "    and locmst.cipflg        = 0 "
                + "    and rplcfg.wh_id         = @i_wh_id] "
                + "catch (" + WMDErrors.eDB_NO_ROWS_AFFECTED + ") "
                + "& { "
                + "    [select arecod, "
                + "            maxloc, "
                + "            prtnum, "
                + "            prt_client_id, "
                + "            wh_id, "
                + "            inc_unt, "
                + "            invsts, "
                + "            inc_pct_flg "
                + "       from rplcfg "
                + "      where rplcfg.prtnum = @i_prtnum"
                + "        and rplcfg.invsts in "  + invstsSet
                + "        and rplcfg.stoloc is null "
                + "        and rplcfg.prt_client_id = @i_prt_client_id"
                + "        and rplcfg.wh_id = @i_wh_id] "
                + "   catch (" + WMDErrors.eDB_NO_ROWS_AFFECTED + ") "
                + "   | "
                + "   if (@? != " + WMDErrors.eDB_NO_ROWS_AFFECTED + ") "
                + "   { "
                + "       [select locmst.wh_id, "
                + "               locmst.arecod, "
                + "               locmst.stoloc, "
                + "               @invsts invsts, "
                + "               @inc_pct_flg inc_pct_flg, "
                + "               decode (@inc_pct_flg, 1, locmst.maxqvl*@inc_unt*0.01, 0, @inc_unt) inc_qvl, "
                + "               nvl(locmst.erfpct, 100)*locmst.maxqvl*0.01-locmst.curqvl-locmst.pndqvl avl_qvl , "
                + "               0 assigned_flg, "
                + "               locmst.devcod, "
                + "               am.loccod "
                + "          from locmst "
                + "         inner join aremst am "
                + "            on am.arecod       = @arecod "
                + "           and am.wh_id        = @wh_id "
                + "           and am.dyn_slot_flg = 0 "
                + "         where locmst.arecod   = @arecod "
                + "           and locmst.wh_id    = @wh_id "
                + "           and locmst.locsts   != '" + "I" + "' "
                + "           and (locmst.curqvl  != 0 "
                + "            or locmst.pndqvl   != 0 )"
                + "           and not exists (select 'x' from invsum "
                + "                            where invsum.stoloc = locmst.stoloc "
                + "                              and invsum.wh_id = @i_wh_id "
                + "                              and ((invsum.prtnum != @i_prtnum and invsum.prt_client_id = @i_prt_client_id) "
                + "                               or (invsum.prtnum = @i_prtnum and invsum.prt_client_id != @i_prt_client_id) "
                + "                               or (invsum.prtnum != @i_prtnum and invsum.prt_client_id != @i_prt_client_id) ) ) "
                + "           and locmst.useflg   = 1 "
                + "           and locmst.pckflg   = 1 "
                + "           and not exists "
                + "               (select 'x' "
                + "                  from rplcfg "
                + "                 where rplcfg.stoloc = locmst.stoloc) "
                + "         order by avl_qvl desc] catch (" + WMDErrors.eDB_NO_ROWS_AFFECTED + ") >> res1 "
                + "       | "
                + "       if(@? = 0) "
                + "       { "
                + "           publish top rows "
                + "             where res  = @res1 "
                + "              and  rows = @maxloc "
                + "       } >> res1 "
                + "       | "
                + "       publish data where rowcount = @maxloc - rowcount(@res1) "
                + "       | "
                + "       if (@rowcount > 0) "
                + "       { "
                + "           [select locmst.wh_id, "
                + "                   locmst.arecod, "
                + "                   locmst.stoloc, "
                + "                   @invsts invsts, "
                + "                   @inc_pct_flg inc_pct_flg, "
                + "                   decode (@inc_pct_flg, 1, locmst.maxqvl*@inc_unt*0.01, 0, @inc_unt) inc_qvl, "
                + "                   nvl(locmst.erfpct, 100)*locmst.maxqvl*0.01 avl_qvl , "
                + "                   0 assigned_flg, "
                + "                   locmst.devcod, "
                + "                   am.loccod "
                + "              from locmst "
                + "             inner join aremst am "
                + "                on am.arecod       = @arecod "
                + "               and am.wh_id        = @wh_id "
                + "               and am.dyn_slot_flg = 0 "
                + "             where locmst.arecod   = @arecod "
                + "               and locmst.wh_id    = @wh_id "
                + "               and locmst.locsts   != '" + "I" + "' "
                + "               and locmst.curqvl   = 0 "
                + "               and locmst.pndqvl   = 0 "
                + "               and locmst.useflg   = 1 "
                + "               and locmst.pckflg   = 1 "
                + "               and locmst.cipflg   = 0 "
                + "               and not exists "
                + "                   (select 'x' "
                + "                      from rplcfg "
                + "                     where rplcfg.stoloc = locmst.stoloc) "
                + "               and not exists "
                + "                   (select 'x' "
                + "                      from pckwrk_hdr "
                + "                     where pckwrk_hdr.pipflg = 1"
                + "                       and pckwrk_hdr.pckqty > pckwrk_hdr.appqty "
                + "                       and pckwrk_hdr.srcloc = locmst.stoloc"
                + "                       and ((pckwrk_hdr.prtnum != @i_prtnum"
                + "                      and pckwrk_hdr.prt_client_id = @i_prt_client_id) "
                + "                        or (pckwrk_hdr.prtnum = @i_prtnum"
                + "                      and pckwrk_hdr.prt_client_id != @i_prt_client_id) "
                + "                        or (pckwrk_hdr.prtnum != @i_prtnum"
                + "                      and pckwrk_hdr.prt_client_id != @i_prt_client_id) ))"
                + "             order by avl_qvl desc] catch (" + WMDErrors.eDB_NO_ROWS_AFFECTED + ") >> res2 "
                + "             | "
                + "             if(@? = 0) "
                + "             { "
                + "                 publish top rows "
                + "                   where res  = @res2 "
                + "                     and rows = @rowcount "
                + "             } >> res2 "
                + "       } "
                + "       | "
                + "       publish data combination "
                + "         where res1 = @res1 "
                + "           and res2 = @res2 "
                + "   } "
                + "} ";

        // Runs the location search. Assigned locations come from rplcfg rows that name a stoloc;
        // they are limited to locations with useflg and pckflg set and cipflg clear in a non
        // dynamic-slot area, and carry assigned_flg 1. The block after & handles rplcfg rows
        // without a stoloc. For each one it takes up to maxloc locations of that area that hold or
        // expect stock of no other part or client, largest avl_qvl first, then tops up with empty
        // locations that have no pckwrk_hdr row with pipflg set and pckqty above appqty for
        // another part or client. With maxloc 5 and 3 stocked locations found, 2 empty ones are
        // added.
        MocaResults locations = _moca.executeInline(_cmd, args);

        // Step 3: retrieve the pending quantity of an assigned location.
        if (locations.getRowCount() == 0) {
            // An empty search ends the call here, before any policy or UOM lookup.
            _moca.trace("There is no assigned or unassigned location for PIA.");
            throw new NotFoundException();
        } else {
            while (locations.next()) {
                // Only locations with positive free capacity or a positive increment are kept. In
                // the search, avl_qvl is erfpct percent (100 when null) of maxqvl, minus curqvl
                // and pndqvl. inc_qvl is maxqvl times inc_unt percent when inc_pct_flg is 1, else
                // inc_unt itself. For maxqvl 200, inc_unt 25 with the flag set, curqvl 120 and
                // pndqvl 30, avl_qvl is 200 - 120 - 30 = 50 and inc_qvl is 50.
                if (locations.getDouble("avl_qvl") > 0 ||
                        locations.getDouble("inc_qvl") > 0) {
                    // Looks up stock of this part pending into the location, restricted to rows
                    // where both invsum pndqty and locmst pndqvl are positive. The area and
                    // location are bound for each row through i_loc_arecod and i_loc_stoloc.
                    _cmd = "[select am.loccod, "
                            + "      im.pndqty "
                            + "  from locmst lm, "
                            + "       aremst am, "
                            + "       invsum im "
                            + "  where am.arecod = lm.arecod "
                            + "   and am.wh_id = lm.wh_id "
                            + "   and lm.stoloc = im.stoloc "
                            + "   and am.arecod = im.arecod "
                            + "   and am.wh_id = im.wh_id "
                            + "   and am.arecod = @i_loc_arecod"
                            + "   and lm.stoloc = @i_loc_stoloc"
                            + "   and im.prtnum = @i_prtnum"
                            + "   and im.prt_client_id = @i_prt_client_id"
                            + "   and am.wh_id = @i_wh_id"
                            + "   and im.pndqty > 0 "
                            + "   and lm.pndqvl > 0 ]";
                    args.put("i_loc_arecod", locations.getString("arecod"));
                    args.put("i_loc_stoloc", locations.getString("stoloc"));
                    // Starts as an empty result, so a NotFoundException, which is swallowed below,
                    // leaves nothing to read and addi_qvl stays 0.
                    MocaResults _addi_qvl = new SimpleResults();
                    Double addi_qvl = 0.0;
                    try {
                        _addi_qvl = _moca.executeInline(_cmd, args);
                    } catch (NotFoundException e) {}
                    // Only the first returned row is read, and its pndqty is added only when that
                    // row's loccod is E; any other loccod leaves addi_qvl at 0, although the trace
                    // still prints. For avl_qvl 50 and pndqty 8, the stored avl_qvl becomes 58.
                    if (_addi_qvl != null && _addi_qvl.next()) {
                        String loccod = _addi_qvl.getString("loccod");
                        if(loccod.equals("E"))
                        {
                            addi_qvl = _addi_qvl.getDouble("pndqty");
                        }
                        _moca.trace("There is inventory pending to current loc,"
                                + addi_qvl + " which needs to be added as ava_qvl.");
                    }
                    // assigned_flg comes from the search as 1 or 0 and is read here as a boolean.
                    _availLocs.add(new AvailableLocation(locations.getString("wh_id"), locations.getString("arecod"),
                            locations.getString("stoloc"), locations.getDouble("inc_qvl"),
                            (locations.getDouble("avl_qvl") + addi_qvl),
                            locations.getBoolean("assigned_flg"), locations.getString("loccod"),
                            locations.getString("devcod"), locations.getString("invsts"),
                            locations.getInt("inc_pct_flg")));
                }
            }
        }

        //Step 4.Reroute, convert the destination area into the appropriate building ID.
        getDistinctAreaLists();
        // For each distinct building of the candidate areas, the command checks the destination
        // when one was given. It publishes the building only if pck_bldg_seq links it to a
        // building of dstare, with a failed lookup caught and tested through @?. Without a dstare
        // the flag is 0 and every building passes. The picking area list is then requested once
        // per surviving building, with pipflg 1 and all order and work order arguments passed
        // through.
        _cmd = "{[select distinct bldg_id    from aremst    where arecod in ("
                + _areaList + ") "
                + "     and wh_id = @i_wh_id] "
                + "   | "
                + "   if (@i_dstare_flg = 1)"
                + "   { "
                + "       [select distinct bldg_id dst_bldg_id"
                + "          from aremst "
                + "         where arecod in (@i_dstare) "
                + "           and wh_id = @i_wh_id]"
                + "       |"
                + "       [select 'x' "
                + "          from pck_bldg_seq "
                + "         where pck_bldg_seq.dst_bldg_id = @dst_bldg_id"
                + "           and pck_bldg_seq.src_bldg_id = @bldg_id "
                + "           and pck_bldg_seq.wh_id = @i_wh_id]"
                + "       catch(-1403)"
                + "       | "
                + "       if (@? = 0) "
                + "       {"
                + "           publish data where bldg_id = @bldg_id "
                + "       } "
                + "   }"
                + "} >> bldg_ids"
                + "|"
                + "publish data combination where res = @bldg_ids "
                + "| "
                + "get picking area list "
                + "    where prtnum        = @i_prtnum"
                + "      and prt_client_id = @i_prt_client_id"
                + "      and dstare        = @i_dstare"
                + "      and pcktyp        = @i_pcktyp"
                + "      and bldg_id       = @bldg_id "
                + "      and client_id     = @i_client_id"
                + "  and wh_id             = @i_wh_id"
                + "  and alc_search_path   = @i_alc_search_path"
                + "  and pcklvl            = @i_pcklvl"
                + "  and ordinv            = @i_ordinv"
                + "  and ordnum            = @i_ordnum"
                + "  and ordlin            = @i_ordlin"
                + "  and ordsln            = @i_ordsln"
                + "  and wkonum            = @i_wkonum"
                + "  and wkorev            = @i_wkorev"
                + "  and wkolin            = @i_wkolin"
                + "  and pipflg = 1 ";
        try {
            // Each returned row becomes one PickAreaPolicy. Several policies may name the same
            // area, and step 6 scans them in the order they are read here.
            MocaResults pickAreaResult = _moca.executeCommand(_cmd, args);
            while(pickAreaResult.next()) {
                String whIdTmp = pickAreaResult.getString("wh_id");
                String arecodTmp = pickAreaResult.getString("arecod");
                String regUom = pickAreaResult.getString("reg_uom");
                boolean lodflgTmp = pickAreaResult.getBoolean("lodflg");
                boolean subflgTmp = pickAreaResult.getBoolean("subflg");
                boolean dtlflgTmp = pickAreaResult.getBoolean("dtlflg");
                boolean areaLodflgTmp = pickAreaResult.getBoolean("area_lodflg");
                boolean areaSubflgTmp = pickAreaResult.getBoolean("area_subflg");
                boolean areaDtlflgTmp = pickAreaResult.getBoolean("area_dtlflg");
                String uomcodTmp = pickAreaResult.getString("uomcod");
                boolean lstpckflgTmp = pickAreaResult.getBoolean("lstpck_flg");

                _pickAreaPolicies.add(new PickAreaPolicy(
                        whIdTmp,
                        arecodTmp,
                        lodflgTmp,
                        subflgTmp,
                        dtlflgTmp,
                        areaLodflgTmp,
                        areaSubflgTmp,
                        areaDtlflgTmp,
                        uomcodTmp,
                        lstpckflgTmp,
                        regUom));
            }
        } catch (NotFoundException e) {
            // A not-found policy lookup is only traced. Processing continues with whatever
            // policies were read, and with none, every Area stays unmatched.
            _moca.trace(Arrays.toString(e.getStackTrace()));
        }

        _moca.trace("Get the area list from pick policy.");
        // Loads the footprint UOM levels and unit counts, which the area classification in step 5
        // compares against.
        getPartUOMList(prtnum, prtClientId, whId, ftpcod);

        // Opens the footprint result set that skipAreaByUom rescans for regulated areas; it must
        // be open before step 6 and is closed after it.
        getPartUOMRes(prtnum, prtClientId, whId, ftpcod);

        //Step 5: get the common area list between arealist based on pick policy and avalible location list.
        getAvailablePIAAreaUOMs();

        //Step 6: get the valid location based on the intersection of common PIA area list and available location list.
        // Use the uom level to find the corrent pick uom.
        for (Area area : _areas) {
            // Policies are scanned in list order for each Area. A policy matches when it names the
            // same area and warehouse, at least one level is allowed by the area, the policy and
            // the policy's area flag together, and its uomcod equals the area UOM or is empty.
            // Areas whose three flags are all false never match.
            for (PickAreaPolicy pa : _pickAreaPolicies) {
                if ((pa.arecod.equals(area.arecod) && pa.wh_id.equals(area.wh_id)) &&
                    (((area.loduom && pa.lodflg && pa.area_lodflg) || (area.subuom && pa.subflg && pa.area_subflg)
                    || (area.dtluom && pa.dtlflg && pa.area_dtlflg))) && ((area.pia_uom.equals(pa.uomcod)) || (pa.uomcod.length() == 0))) {

                    _moca.trace("Checking if skipping PIA area " + pa.arecod + " for Path Regulating UOM: " + pa.reg_uom);

                    // A non-blank regulating UOM can rule the policy out. When skipAreaByUom
                    // returns true, continue moves on to the next policy for the same Area, so a
                    // later policy can still match.
                    if ((pa.reg_uom != null) && (pa.reg_uom.trim().length() > 0)) {
                        if (skipAreaByUom(pa.reg_uom, quantity, pckFtpcod, pa.arecod, prtnum, prtClientId, whId)) {
                            _moca.trace("Skipping Picking Area "
                                    + pa.arecod + " due to Path Regulating UOM: " + pa.reg_uom);
                            continue;
                        }
                    }

                    // Each candidate location in the matching area gets its own row; locations in
                    // other areas are passed over.
                    for (AvailableLocation aloc : _availLocs) {
                        if (area.arecod.equals(aloc.arecod) &&
                                area.wh_id.equals(aloc.wh_id)) {
                            // The quantity of one loc is the product of assigned quvl and an area quantity based on common area uomcod.
                            // Need to use calculate by quantity to calculate the new quvl.
                            _cmd = "calculate qvl by quantity "
                                    + "    where prtnum        = @i_prtnum"
                                    + "      and prt_client_id = @i_prt_client_id"
                                    + "      and wh_id         = @i_wh_id"
                                    + "      and srcloc        = @i_calc_srcloc"
                                    + "      and arecod        = @i_calc_arecod"
                                    + "      and ftpcod        = @i_calc_ftpcod"
                                    + "      and qty           = @i_calc_qty"
                                    + "      and untcas        = @i_calc_untcas";
                            // The calculation takes the area UOM's unit quantity, the first
                            // footprint loaded and the case unit count; the qvl it returns is the
                            // divisor that turns location capacity back into units.
                            args.put("i_calc_srcloc", aloc.stoloc);
                            args.put("i_calc_arecod", aloc.arecod);
                            args.put("i_calc_ftpcod", _partUOMs.get(0).ftpcod);
                            args.put("i_calc_qty", String.valueOf(area.uomqty));
                            args.put("i_calc_untcas", String.valueOf(_untcas));
                            MocaResults resqvl = _moca.executeCommand(_cmd, args);

                            // Only add the pia location info when its qvl is able to be calculated.
                            if (resqvl.next()) {
                                // The boolean flag becomes 1 or 0 so that SortResult can compare
                                // it.
                                if (aloc.assigned_flg) {
                                    assignedLoc = 1;
                                } else {
                                    assignedLoc =0;
                                }

                                //Equivalent quanlity (untpal strip) and inc_qvl for a pallet Area.
                                if (resqvl.getString("loccod").equals("P")) {
                                    // Rows with loccod P multiply capacity by the pallet unit
                                    // count and truncate it, so avl_qvl 2.5 with _untpal 40 gives
                                    // 100. A percentage increment is rounded up the same way, and
                                    // a fixed increment is used as it is.
                                    avlQty = (int)(aloc.avl_qvl * _untpal);
                                    if (aloc.inc_pct_flg == 1) {
                                        incQty = (int) Math.ceil(aloc.inc_qvl * _untpal);
                                    } else {
                                        incQty = (int)aloc.inc_qvl;
                                    }
                                //Equivalent quantity (area uomqty strip) and inc_qvl for a pick Area.
                                } else {
                                    // Other rows divide capacity by the calculated qvl for uomqty
                                    // units, scale it by uomqty and truncate it: avl_qvl 50, qvl
                                    // 10 and uomqty 12 give 60. A percentage increment is first
                                    // rounded up to whole UOMs: inc_qvl 25 gives ceil(2.5) = 3,
                                    // times 12 is 36.
                                    avlQty = (int)(aloc.avl_qvl / resqvl.getDouble("qvl")
                                            * area.uomqty);
                                    if (aloc.inc_pct_flg == 1) {
                                        incQty = (int)Math.ceil(aloc.inc_qvl * 1.0
                                                        /resqvl.getDouble("qvl")) * area.uomqty;
                                    } else {
                                        incQty = (int)aloc.inc_qvl;
                                    }
                                }
                                // avl_qvl subtracts current and pending amounts and can go
                                // negative; it is clamped to 0 here, and the row is still added.
                                if (avlQty < 0) {
                                    avlQty = 0;
                                }
                                // Level, UOM and quantity come from the Area, the location fields
                                // from the candidate, and the pick flags and lstpck_flg from the
                                // matching policy.
                                _returnResults.add(new ReturnRow(area.wh_id,
                                                                     area.arecod,
                                                                     aloc.loccod,
                                                                     aloc.stoloc,
                                                                     aloc.devcod,
                                                                     area.pia_uom,
                                                                     area.uomqty,
                                                                     avlQty,
                                                                     incQty,
                                                                     assignedLoc,
                                                                     area.lodlvl,
                                                                     area.uomlvl,
                                                                     pa.lodflg,
                                                                     pa.subflg,
                                                                     pa.dtlflg,
                                                                     aloc.invsts,
                                                                     pa.lstpck_flg));
                            }
                        }
                    }
                    // Reached after the first policy that matches and is not skipped, so each Area
                    // yields rows from at most one policy.
                    break;
                }
            }
        }

        // The footprint result set is no longer needed once every regulated area has been checked.
        _partUomRes.close();

        // This is also reached when the picking area lookup found or matched nothing, because
        // a not-found lookup is only traced.
        if (_returnResults.isEmpty() == true) {
            _moca.trace("There is no avlidate location for PIA.");
            throw new NotFoundException();
        }

        // Collections.sort is stable, so rows tied on all three keys keep the area-then-location
        // order in which they were built.
        Collections.sort(_returnResults, new SortResult());

        // Publish data for return results when everything is ready.
        EditableResults ret_result = new SimpleResults();
        // Columns are declared once, before any row is added, and the setters below address them
        // by these names, so a renamed column must change in both places.
        ret_result.addColumn("wh_id", MocaType.STRING);
        ret_result.addColumn("arecod", MocaType.STRING);
        ret_result.addColumn("loccod", MocaType.STRING);
        ret_result.addColumn("stoloc", MocaType.STRING);
        ret_result.addColumn("devcod", MocaType.STRING);
        ret_result.addColumn("pia_uom", MocaType.STRING);
        ret_result.addColumn("uomqty", MocaType.INTEGER);
        ret_result.addColumn("avl_qty", MocaType.INTEGER);
        ret_result.addColumn("inc_qty", MocaType.INTEGER);
        ret_result.addColumn("lodlvl", MocaType.STRING);
        ret_result.addColumn("lodflg", MocaType.BOOLEAN);
        ret_result.addColumn("subflg", MocaType.BOOLEAN);
        ret_result.addColumn("dtlflg", MocaType.BOOLEAN);
        ret_result.addColumn("invsts", MocaType.STRING);
        ret_result.addColumn("lstpck_flg", MocaType.BOOLEAN);

        // One output row per ReturnRow, in sorted order.
        for(ReturnRow row : _returnResults) {
            ret_result.addRow();
            ret_result.setStringValue("wh_id", row.wh_id);
            ret_result.setStringValue("arecod", row.arecod);
            ret_result.setStringValue("loccod", row.loccod);
            ret_result.setStringValue("stoloc", row.stoloc);
            ret_result.setStringValue("devcod", row.devcod);
            ret_result.setStringValue("pia_uom", row.pia_uom);
            ret_result.setIntValue("uomqty", row.uomqty);
            ret_result.setIntValue("avl_qty", row.avl_qty);
            ret_result.setIntValue("inc_qty", row.inc_qty);
            ret_result.setStringValue("lodlvl", row.lodlvl);
            ret_result.setBooleanValue("lodflg", row.lodflg);
            ret_result.setBooleanValue("subflg", row.subflg);
            ret_result.setBooleanValue("dtlflg", row.dtlflg);
            ret_result.setStringValue("invsts", row.invsts);
            ret_result.setBooleanValue("lstpck_flg", row.lstpck_flg);
        }

        return ret_result;
    }

    /**
     * Will load all UOM details of the part's footprint
     *
     * @param prtnum
     * @param prtClientId
     * @param whId
     * @param ftpcod
     * @throws MocaException
     */
    public void getPartUOMList(String prtnum, String prtClientId, String whId, String ftpcod)
            throws MocaException {

        Map<String, Object> args = new HashMap<String, Object>();
        args.put("i_prtnum", prtnum);
        args.put("i_prt_client_id", prtClientId);
        args.put("i_wh_id", whId);
        args.put("i_ftpcod", ftpcod);

        String ftpcodClause = "";
        // With a footprint code, the join keeps only that footprint; otherwise it keeps only the
        // part's footprint with defftp_flg set. Because the caller turns a missing code into an
        // empty string, an omitted code selects the default footprint.
        if ((ftpcod != null) && (ftpcod.length() != 0)) {
            ftpcodClause = "and prtftp.ftpcod = @i_ftpcod";
        } else {
            ftpcodClause = "and prtftp.defftp_flg = 1";
        }

        _cmd = "[select uomcod,         "
                + "uomlvl,         "
                + "untqty,         "
                + "stk_flg,         "
                + "pal_flg,         "
                + "cas_flg,         "
                + "prtftp_dtl.ftpcod "
                + "   from prtftp_dtl "
                + "join prtftp "
                + "     on prtftp.prtnum        = prtftp_dtl.prtnum "
                + "    and prtftp.prt_client_id = prtftp_dtl.prt_client_id "
                + "    and prtftp.wh_id         = prtftp_dtl.wh_id "
                + "   and prtftp.ftpcod        = prtftp_dtl.ftpcod "
                + ftpcodClause
                + "  where prtftp.prtnum        = @i_prtnum"
                + "    and prtftp.prt_client_id = @i_prt_client_id"
                + "    and prtftp.wh_id         = @i_wh_id]";

        // Each detail row may set one or more level fields through its flags. When several rows
        // carry the same flag, the last one read wins, and a level no row flags keeps its earlier
        // value (0 on a fresh instance).
        _partUomlist = _moca.executeInline(_cmd, args);
        while(_partUomlist.next()) {
            if (_partUomlist.getBoolean("stk_flg")) {
                _dtlUomlvl = _partUomlist.getInt("uomlvl");
            }
            if (_partUomlist.getBoolean("cas_flg")) {
                _untcas = _partUomlist.getInt("untqty");
                _subUomlvl = _partUomlist.getInt("uomlvl");
            }
            if (_partUomlist.getBoolean("pal_flg")) {
                _lodUomlvl = _partUomlist.getInt("uomlvl");
                _untpal =  _partUomlist.getInt("untqty");
            }

            // Every row adds a PartUOM with its footprint code; later steps read only the first
            // entry.
            _partUOMs.add(new PartUOM(prtnum, prtClientId, whId, _partUomlist.getString("ftpcod")));
        }
    }

    public void getPartUOMRes(String prtnum, String prtClientId, String whId, String ftpcod)
            throws MocaException {

        Map<String, Object> args = new HashMap<String, Object>();
        args.put("i_prtnum", prtnum);
        args.put("i_prt_client_id", prtClientId);
        args.put("i_wh_id", whId);
        args.put("i_ftpcod", ftpcod);

        String ftpcodClause = "";
        // Unlike getPartUOMList, an empty footprint code here adds no footprint filter, so rows of
        // every footprint of the part are returned.
        if ((ftpcod != null) && (ftpcod.length() != 0)) {
            ftpcodClause = " and pd1.ftpcod = @i_ftpcod";
        } else {
            ftpcodClause = " and 1 = 1";
        }

        // Rows come grouped by footprint, with larger unit quantities first, for example 480, 12,
        // 1 within one footprint. skipAreaByUom depends on this order to find the UOM listed just
        // before the regulating one.
        _cmd = "[select pd1.ftpcod,         "
                + "pd1.uomcod,         "
                + "pd1.untqty "
                + "   from prtftp_dtl pd1   "
                + "left outer join prtftp_dtl pd2 "
                + "     on (pd1.wh_id = pd2.wh_id "
                + "    and pd1.prtnum = pd2.prtnum "
                + "    and pd1.prt_client_id = pd2.prt_client_id "
                + "    and pd1.ftpcod = pd2.ftpcod "
                + "    and pd2.cas_flg = 1) "
                + "  where pd1.prtnum = @i_prtnum"
                + "    and pd1.prt_client_id = @i_prt_client_id"
                + ftpcodClause
                + "    and pd1.wh_id = @i_wh_id"
                + "  order by pd1.ftpcod, pd1.untqty DESC ]";
        // The result is kept open in a field rather than consumed, because skipAreaByUom resets
        // and rescans it.
        _partUomRes = _moca.executeInline(_cmd, args);
    }

    /**
     * Register each value as a command argument under prefix + index
     * and return the comma separated list of their references.
     */
    private String bindList(String prefix, List<String> values, Map<String, Object> args) {
        // For prefix i_invsts_ and values A and B, this stores i_invsts_0 = A and i_invsts_1 = B
        // in args and returns @i_invsts_0, @i_invsts_1. Only the generated names enter the command
        // text, and an empty list returns an empty string.
        StringBuilder refs = new StringBuilder();
        for (int i = 0; i < values.size(); i++) {
            args.put(prefix + i, values.get(i));
            if (i > 0) {
                refs.append(", ");
            }
            refs.append('@').append(prefix).append(i);
        }
        return refs.toString();
    }

    /**
     * Build the quoted, comma separated list of distinct areas
     * of the available locations.
     */
    public void getDistinctAreaLists() {
        // Collects each area code once, in first-seen order; the contains check keeps duplicates
        // out.
        ArrayList<String> areaList = new ArrayList<String>();
        for (AvailableLocation loc : _availLocs) {
            if (!areaList.contains(loc.arecod)) {
                areaList.add(loc.arecod);
            }
        }
        // Rewrites the list's toString form into quoted items, so [A1, B2] becomes 'A1','B2'. The
        // result is pasted into the area in clauses of step 4 and of getAvailablePIAAreaUOMs.
        _areaList = areaList.toString().replace(", ", "','").replace("]", "'").replace("[", "'");
    }

    /**
     * Get the avliable PIA pick uom and corresponding quantity from are_uom table
     * based on the pia area list.
     *
     * @throws MocaException
     */
    public void getAvailablePIAAreaUOMs() throws MocaException {
        // Part, client, warehouse and footprint are read from the first PartUOM, so getPartUOMList
        // must have run and found at least one row.
        String prtnum = _partUOMs.get(0).prtnum;
        String prtClientId = _partUOMs.get(0).prt_client_id;
        String whId = _partUOMs.get(0).wh_id;
        String ftpcod = _partUOMs.get(0).ftpcod;
        Map<String, Object> args = new HashMap<String, Object>();
        args.put("i_prtnum", prtnum);
        args.put("i_prt_client_id", prtClientId);
        args.put("i_wh_id", whId);
        args.put("i_ftpcod", ftpcod);

        // For each candidate area, the are_uom rows are grouped and their pckflg values summed.
        // When the sum is 0, the area's UOMs are matched on pipflg alone; otherwise only UOMs with
        // both pckflg and pipflg set match. The left join keeps every footprint UOM, so UOMs the
        // area does not allow come back with a null arecod.
        _cmd = "[select sum(pckflg) rcount, "
                + "                    arecod  from are_uom where arecod in ("
                + _areaList + ") "
                + "   and wh_id = @i_wh_id"
                + " group by arecod,"
                + "       wh_id] catch (" + WMDErrors.eDB_NO_ROWS_AFFECTED + ") "
                + "| "
                + "if (@? != " + WMDErrors.eDB_NO_ROWS_AFFECTED + " and @rcount = 0)"
                + "{ "
                + "    [select au.arecod, "
                + "            au.wh_id, "
                + "            au.uomcod, "
                + "            pd.untqty uomqty,"
                + "            pd.uomlvl"
                + "       from prtftp_dtl pd "
                + "       left join are_uom au "
                + "         on au.uomcod = pd.uomcod "
                + "        and au.wh_id = pd.wh_id "
                + "        and au.pipflg = 1 "
                + "        and au.arecod = @arecod "
                + "      where pd.prtnum = @i_prtnum"
                + "        and pd.prt_client_id = @i_prt_client_id"
                + "        and pd.ftpcod = @i_ftpcod"
                + "        and pd.wh_id = @i_wh_id] "
                + "      catch (" + WMDErrors.eDB_NO_ROWS_AFFECTED + ") "
                + "} "
                + "else if (@? != " + WMDErrors.eDB_NO_ROWS_AFFECTED + " and @rcount != 0) "
                + "{ "
                + "    [select au.arecod,"
                + "            au.wh_id, "
                + "            au.uomcod,"
                + "            pd.untqty uomqty,"
                + "            pd.uomlvl"
                + "       from prtftp_dtl pd"
                + "       left join are_uom au"
                + "         on au.uomcod = pd.uomcod "
                + "        and au.wh_id = pd.wh_id"
                + "        and au.arecod = @arecod "
                + "        and au.pckflg = 1 "
                + "        and au.pipflg = 1"
                + "      where pd.prtnum = @i_prtnum"
                + "        and pd.ftpcod = @i_ftpcod"
                + "        and pd.prt_client_id = @i_prt_client_id"
                + "        and pd.wh_id = @i_wh_id] catch (" + WMDErrors.eDB_NO_ROWS_AFFECTED + ") "
                + "}";
        MocaResults restmpl = _moca.executeCommand(_cmd, args);

        // An empty result ends the whole call with NotFoundException.
        if (restmpl.getRowCount() == 0) {
            _moca.trace("Areas don't support PIA at UOM level.");
            throw new NotFoundException();
        }
        else {
            for(;restmpl.next();){
                boolean lodflg = false;
                boolean subflg = false;
                boolean dtlflg = false;
                String lodlvl = "";
                int uomlvl = 0;

                // Footprint UOMs the area does not list come back from the left join with no area
                // code and are skipped.
                if (restmpl.getString("arecod") != null) {
                    // Convert the aloc data into different kind of pick Area
                    uomlvl = restmpl.getInt("uomlvl");
                    // Convert the dtl_uomlvl into both dtl and subl level.
                    if (_dtlUomlvl == _subUomlvl) {
                        // When the stock and case levels coincide, a UOM at that level yields two
                        // Areas: first one with only dtlflg and lodlvl D, then one with lodlvl S.
                        // dtlflg is not reset between them, so the second Area carries both subflg
                        // and dtlflg. A level strictly between that level and the pallet level
                        // yields S, the pallet level yields L, and any other level adds nothing.
                        if (uomlvl == _dtlUomlvl) {
                             // Could pick by DTLLVL
                            dtlflg = true;
                            lodlvl = "D";
                            // AvLocs use Case as Piece Pick
                            _areas.add(new Area(restmpl.getString("arecod"), restmpl.getString("wh_id"),restmpl.getString("uomcod"),
                                    lodflg, subflg, dtlflg, restmpl.getInt("uomlvl"), restmpl.getInt("uomqty"), lodlvl));
                            // Could pick by SUBLVL
                            subflg = true;
                            lodlvl = "S";
                            _areas.add(new Area(restmpl.getString("arecod"), restmpl.getString("wh_id"),restmpl.getString("uomcod"),
                                    lodflg, subflg, dtlflg, restmpl.getInt("uomlvl"), restmpl.getInt("uomqty"), lodlvl));
                        } else if ((uomlvl > _subUomlvl) && (uomlvl < _lodUomlvl)) {
                            // AvLocs use Pallet As Piece Pick, might break pallet for some invs.
                            // Could pick by SUBLVL
                            subflg = true;
                            lodlvl = "S";
                            _areas.add(new Area(restmpl.getString("arecod"), restmpl.getString("wh_id"),restmpl.getString("uomcod"),
                                    lodflg, subflg, dtlflg, restmpl.getInt("uomlvl"), restmpl.getInt("uomqty"), lodlvl));
                        } else if (uomlvl == _lodUomlvl) {
                            // AvLocs use Pallet As Pallet Pick.
                            // Could pick by LODLVL
                            lodflg = true;
                            lodlvl = "L";
                            _areas.add(new Area(restmpl.getString("arecod"), restmpl.getString("wh_id"),restmpl.getString("uomcod"),
                                    lodflg, subflg, dtlflg, restmpl.getInt("uomlvl"), restmpl.getInt("uomqty"), lodlvl));
                        }
                    } else {
                        // With distinct levels the ranges are half open: detail runs from
                        // _dtlUomlvl to just below _subUomlvl, sub from _subUomlvl to just below
                        // _lodUomlvl, and load is only _lodUomlvl. With levels 1, 2 and 4, a UOM
                        // at level 3 becomes S, and one at level 5 matches none.
                        if ((uomlvl >= _dtlUomlvl) && (uomlvl < _subUomlvl)){
                             // AvLocs use Piece pick, could pick by DTLLVL.
                            dtlflg = true;
                            lodlvl = "D";
                        } else if ((uomlvl >= _subUomlvl) && (uomlvl < _lodUomlvl)) {
                            // AvLocs use Case as Piece Pick, could pick by SUBLVL.
                            subflg = true;
                            lodlvl = "S";
                        } else if (uomlvl == _lodUomlvl) {
                            // AvLocs use Pallet As Piece Pick, could pick by LODLVL.
                            lodflg = true;
                            lodlvl = "L";
                        }
                        // Added even when no level matches, with all flags cleared.
                        _areas.add(new Area(restmpl.getString("arecod"), restmpl.getString("wh_id"),restmpl.getString("uomcod"),
                                lodflg, subflg, dtlflg, restmpl.getInt("uomlvl"), restmpl.getInt("uomqty"), lodlvl));
                    }
                }
            }
        }
    }

    /**
     * Determine if an area should be skipped by looking into the uomcod for the UOM
     * and if the quantity to pick is greater then the unit quantity of the next
     * available UOM.
     *
     * @param regUom
     * @param pckqty
     * @param pckFtpcod
     * @param arecod
     * @param prtnum
     * @param prtClientId
     * @param whId
     * @throws MocaException
     */
    public boolean skipAreaByUom(String regUom, int pckqty, String pckFtpcod, String arecod, String prtnum, String prtClientId, String whId)
            throws MocaException {

        // untqty, curReguom and ftpcod carry the candidate next UOM between the two passes.
        // savFtpcod remembers the last footprint confirmed to have inventory in the area, and
        // status records whether the last such check found any.
        int untqty = 0;
        String curReguom = "";
        String ftpcod = "";
        String savFtpcod = "";
        boolean status = false;
        Map<String, Object> args = new HashMap<String, Object>();
        args.put("i_prtnum", prtnum);
        args.put("i_prt_client_id", prtClientId);
        args.put("i_arecod", arecod);
        args.put("i_wh_id", whId);

        // First pass: rows are read until one has uomcod equal to regUom, and the row before it is
        // remembered. With rows U3 480, U2 12, U1 1 for one footprint and regUom U2, the pass
        // records U3 with 480. If regUom is the first row, nothing is recorded and untqty stays 0;
        // if it never appears, the last row is recorded.
        _partUomRes.reset();
        while (_partUomRes.next() && !regUom.equals(_partUomRes.getString("uomcod"))) {
            untqty = _partUomRes.getInt("untqty");
            curReguom = _partUomRes.getString("uomcod");
            ftpcod = _partUomRes.getString("ftpcod");
        }

        // Reset the pointer for a 2nd pass
        _partUomRes.reset();

        _moca.trace("Next uomcod of regulating uom [" + regUom + "] is [" + curReguom
                + "] with untqty: " + untqty + " and ftpcod [" + ftpcod + "]");

        // Second pass: only rows whose uomcod equals the remembered curReguom are considered.
        while (_partUomRes.next()) {

            if (!curReguom.equals(_partUomRes.getString("uomcod"))) {
                continue;
            }

            // A row from the footprint being picked decides the result at once: its untqty is
            // taken and the scan stops.
            if ((pckFtpcod != null) && (pckFtpcod.length() != 0) && pckFtpcod.equals(_partUomRes.getString("ftpcod"))) {
                untqty = _partUomRes.getInt("untqty");
                break;
            }

            // Check to see if this ftpcod has inventory
            //  If so, assume this location is not skippable
            if (!ftpcod.equals(savFtpcod)){
                // Checks whether the area holds inventory of this part in the remembered
                // footprint, but only when that footprint has not already been confirmed. A hit
                // sets status and savFtpcod. A miss clears status and leaves savFtpcod unchanged,
                // so the check repeats on the next row.
                _cmd = "[select 'x1'     from dual   "
                        + "where exists         (select 'y1'            from invlod il, "
                        + "                invsub ib, "
                        + "                invdtl it, "
                        + "                locmst lm            where il.lodnum = ib.lodnum "
                        + "            and ib.subnum = it.subnum "
                        + "            and il.stoloc = lm.stoloc "
                        + "            and il.wh_id = lm.wh_id "
                        + "            and it.prtnum = @i_prtnum"
                        + "            and it.prt_client_id = @i_prt_client_id"
                        + "            and it.ftpcod = @i_ftpcod"
                        + "            and lm.arecod = @i_arecod"
                        + "            and lm.wh_id = @i_wh_id)]";
                args.put("i_ftpcod", ftpcod);
                try {
                    _moca.executeCommand(_cmd, args);
                    status = true;
                    savFtpcod = ftpcod;
                } catch (NotFoundException e) {
                    status = false;
                }
            }

            // The remembered UOM is kept when its footprint has stock in the area and its untqty
            // does not exceed this row's. Otherwise this row's footprint is checked for stock in
            // the area; on a hit, its untqty and footprint replace the remembered ones, and on a
            // miss they stay. With 480 remembered and stocked, a row of 600 is ignored, while a
            // stocked row of 240 replaces it.
            if (status && (untqty <= _partUomRes.getInt("untqty"))) {
                // Skip
            } else {
                // Check to see if this ftpcod has inventory
                //  If so, assume this location is not skippable
                _cmd = "[select 'x2'    from dual   "
                        + "where exists         (select 'y3'            from invlod il, "
                        + "                invsub ib, "
                        + "                invdtl it, "
                        + "                locmst lm            where il.lodnum = ib.lodnum "
                        + "            and ib.subnum = it.subnum "
                        + "            and il.stoloc = lm.stoloc "
                        + "            and il.wh_id = lm.wh_id "
                        + "            and it.prtnum = @i_prtnum"
                        + "            and it.prt_client_id = @i_prt_client_id"
                        + "            and it.ftpcod = @i_ftpcod"
                        + "            and lm.arecod = @i_arecod"
                        + "            and lm.wh_id = @i_wh_id)]";
                // The shared i_ftpcod argument switches to this row's footprint; the earlier check
                // sets it back to the remembered footprint whenever that check runs.
                args.put("i_ftpcod", _partUomRes.getString("ftpcod"));
                try {
                    _moca.executeCommand(_cmd, args);
                    untqty = _partUomRes.getInt("untqty");
                    ftpcod = _partUomRes.getString("ftpcod");
                    // Don't Skip if found inventory for this ftpcod
                } catch (NotFoundException e) {
                    // Skip, for now ... Don't Change untqty or ftpcod
                }
            }
        }

        // The area is skipped only when a next UOM was found and the pick quantity reaches its
        // unit quantity: with untqty 480, a pckqty of 500 returns true and a pckqty of 100 returns
        // false.
        _moca.trace("Smallest next uomcod's untqty: " + untqty + " and ftpcod [" + ftpcod + "]");

        // No next UOM was found.
        if (untqty == 0) {
            return false;
        } else if (untqty <= pckqty) {
           // OK (Skip)
            return true;
        } else {
            // Not OK (Don't Skip)
            return false;
        }
    }
}
