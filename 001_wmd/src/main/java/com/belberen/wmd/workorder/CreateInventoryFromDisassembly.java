/*
 * Receives the stock produced by disassembling a started work order as inventory, and returns the
 * inventory detail rows it leaves on the resulting load. The one public method runs in a fixed
 * order. It validates the work order, then reads part and policy data and fills in missing dates.
 * Next it collects the work order lines for the part, or creates one when policy allows, and
 * filters and weights them against the caller's attributes. It then spreads the unit quantity over
 * the lines that remain. Last, it makes sure a receive truck and invoice exist, and for each line
 * it creates or reuses a receive line, raises the disassembled quantity, creates inventory and
 * raises the identified quantity, with an optional move after that. All database work goes through
 * the one MOCA context held by the instance.
 */
package com.belberen.wmd.workorder;

import com.belberen.moca.MocaContext;
import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.moca.NotFoundException;
import com.belberen.moca.SimpleResults;
import com.belberen.moca.util.MocaUtils;
import com.belberen.wmd.WMDErrors;
import com.belberen.wmd.util.UserDefinedInventoryAttributes;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;

/**
 * Instance state is the MOCA context captured at construction plus the shared wildcard constant;
 * every other value lives in locals of the public method.
 */
public class CreateInventoryFromDisassembly {

    private final MocaContext _moca;
    /**
     * A work order line whose lot, revision, origin, string attribute or date field is empty or
     * equal to this marker accepts any caller value for that field but gains no weight; the
     * footprint code check does not honour this marker.
     */
    private static final String WILDCARD = "----";
    
    /**
     * Constructor
     */
    public CreateInventoryFromDisassembly() {
        // The context is taken from the current thread once, so the object must be built where a
        // MOCA context is already current; every command below runs through it.
        _moca = MocaUtils.currentContext();
    }
    
    /**
     * The result comes from the final query on the load that received the inventory. untqty must
     * not be null because it is unboxed into leftqty straight away; the catch quantity and the
     * optional attributes may be null and are defaulted below.
     */
    public MocaResults execCreateInventoryFromDisassembly(String wkonum, String client_id, String wkorev,
                                                          String prtnum, String prt_client_id, String lotnum,
                                                          String sup_lotnum, String orgcod, String revlvl,
                                                          String invsts, Integer untqty, String arecod,
                                                          String dstlod, String asset_typ, String dstsub,
                                                          String lodnum, String subnum, String dtlnum,
                                                          String usr_id, String movref, String actcod,
                                                          String devcod, String ftpcod, String fifdte,
                                                          String mandte, Integer untcas, Integer untpak,
                                                          String prdlin, String cmpkey, String age_pflnam,
                                                          Double catch_qty, String expire_dte, String wh_id,
                                                          String inv_attr_str1, String inv_attr_str2,
                                                          String inv_attr_str3, String inv_attr_str4, String inv_attr_str5, 
                                                          String inv_attr_str6, String inv_attr_str7, String inv_attr_str8, 
                                                          String inv_attr_str9, String inv_attr_str10, String inv_attr_str11,
                                                          String inv_attr_str12, String inv_attr_str13, String inv_attr_str14, 
                                                          String inv_attr_str15, String inv_attr_str16, String inv_attr_str17,
                                                          String inv_attr_str18, Integer inv_attr_int1, Integer inv_attr_int2,
                                                          Integer inv_attr_int3, Integer inv_attr_int4, Integer inv_attr_int5,
                                                          Double inv_attr_flt1, Double inv_attr_flt2, Double inv_attr_flt3,
                                                          String inv_attr_dte1, String inv_attr_dte2) throws MocaException {
        // Both result holders start empty and are replaced by every command result they are
        // assigned.
        MocaResults rs = new SimpleResults();
        MocaResults rsPolicy = new SimpleResults();
        // Holds the candidate work order lines; they are pruned by the status and attribute
        // checks, then sorted by weight and given their share of the quantity.
        ArrayList<WorkOrderLineInfo> selectedLines = new ArrayList<WorkOrderLineInfo>();
        String polvar, polval;
        // Area and location for an optional move after creation; both stay empty when no matching
        // policy row exists, and an empty location means no move is made.
        String postCreateMoveArecod = "";
        String postCreateMoveStoloc = "";
        // Area of the receive truck, taken from the wip expected receipt area command and used to
        // create or relocate the truck.
        String wiprcvArecod = "";
        String udiaWhereClause = "";
        // Accumulates date conditions for the receive line lookup; it is created once per call and
        // appended to inside the per-line loop.
        StringBuffer whereClause = new StringBuffer();
        // True only when the receiving policy explicitly allows a status that differs from the
        // work order line status.
        boolean unexpectStatusPolicy = false;
        // Sum over the selected lines of maxqty minus disass_qty, used to reject a unit quantity
        // larger than what is left to disassemble.
        int sumMaxqty = 0;
        // Quantity still to be assigned to lines; consumable lines and a newly created line set it
        // to zero at once.
        int leftqty = untqty;
        
        // One flag per numeric attribute records whether the caller supplied a value, because the
        // values are about to be replaced by zero and a real zero must stay distinguishable from
        // an absent one.
        boolean inv_attr_int1_flg = false;
        boolean inv_attr_int2_flg = false;
        boolean inv_attr_int3_flg = false;
        boolean inv_attr_int4_flg = false;
        boolean inv_attr_int5_flg = false;
        boolean inv_attr_flt1_flg = false;
        boolean inv_attr_flt2_flg = false;
        boolean inv_attr_flt3_flg = false;

        /*
         * Set integer and double "exists" flags
         */
        inv_attr_int1_flg = (inv_attr_int1 == null ? false : true);
        inv_attr_int2_flg = (inv_attr_int2 == null ? false : true);
        inv_attr_int3_flg = (inv_attr_int3 == null ? false : true);
        inv_attr_int4_flg = (inv_attr_int4 == null ? false : true);
        inv_attr_int5_flg = (inv_attr_int5 == null ? false : true);
        inv_attr_flt1_flg = (inv_attr_flt1 == null ? false : true);
        inv_attr_flt2_flg = (inv_attr_flt2 == null ? false : true);
        inv_attr_flt3_flg = (inv_attr_flt3 == null ? false : true);
        
/*************************** SET DEFAULT VALUES **************************/
        lotnum = (lotnum == null ? "" : lotnum);
        sup_lotnum = (sup_lotnum == null ? "" : sup_lotnum);
        orgcod = (orgcod == null ? "" : orgcod);
        revlvl = (revlvl == null ? "" : revlvl);
        asset_typ = (asset_typ == null ? "" : asset_typ);
        dstlod = (dstlod == null ? "" : dstlod);
        dstsub = (dstsub == null ? "" : dstsub);
        lodnum = (lodnum == null ? "" : lodnum);
        subnum = (subnum == null ? "" : subnum);
        dtlnum = (dtlnum == null ? "" : dtlnum);
        usr_id = (usr_id == null ? "" : usr_id);
        actcod = (actcod == null ? "" : actcod);
        ftpcod = (ftpcod == null ? "" : ftpcod);
        fifdte = (fifdte == null ? "" : fifdte);
        mandte = (mandte == null ? "" : mandte);
        age_pflnam = (age_pflnam == null ? "" : age_pflnam);
        expire_dte = (expire_dte == null ? "" : expire_dte);
        cmpkey = (cmpkey == null ? "" : cmpkey);
        movref = (movref == null ? "" : movref);
        devcod = (devcod == null ? "" : devcod);
        // A zero default makes the per-line catch quantity 0.0, which also keeps the catch_qty
        // argument off the create inventory command.
        catch_qty = (catch_qty == null ? Double.valueOf(0.0) : catch_qty);

        inv_attr_str1 = (inv_attr_str1 == null ? "" : inv_attr_str1);
        inv_attr_str2 = (inv_attr_str2 == null ? "" : inv_attr_str2);
        inv_attr_str3 = (inv_attr_str3 == null ? "" : inv_attr_str3);
        inv_attr_str4 = (inv_attr_str4 == null ? "" : inv_attr_str4);
        inv_attr_str5 = (inv_attr_str5 == null ? "" : inv_attr_str5);
        inv_attr_str6 = (inv_attr_str6 == null ? "" : inv_attr_str6);
        inv_attr_str7 = (inv_attr_str7 == null ? "" : inv_attr_str7);
        inv_attr_str8 = (inv_attr_str8 == null ? "" : inv_attr_str8);
        inv_attr_str9 = (inv_attr_str9 == null ? "" : inv_attr_str9);
        inv_attr_str10 = (inv_attr_str10 == null ? "" : inv_attr_str10);
        inv_attr_str11 = (inv_attr_str11 == null ? "" : inv_attr_str11);
        inv_attr_str12 = (inv_attr_str12 == null ? "" : inv_attr_str12);
        inv_attr_str13 = (inv_attr_str13 == null ? "" : inv_attr_str13);
        inv_attr_str14 = (inv_attr_str14 == null ? "" : inv_attr_str14);
        inv_attr_str15 = (inv_attr_str15 == null ? "" : inv_attr_str15);
        inv_attr_str16 = (inv_attr_str16 == null ? "" : inv_attr_str16);
        inv_attr_str17 = (inv_attr_str17 == null ? "" : inv_attr_str17);
        inv_attr_str18 = (inv_attr_str18 == null ? "" : inv_attr_str18);

        // Absent numeric attributes become zero only for the attribute object below, whose
        // constructor takes primitives; the flags allow them to be set back to null later.
        inv_attr_int1 = (inv_attr_int1 == null ? Integer.valueOf(0) : inv_attr_int1);
        inv_attr_int2 = (inv_attr_int2 == null ? Integer.valueOf(0) : inv_attr_int2);
        inv_attr_int3 = (inv_attr_int3 == null ? Integer.valueOf(0) : inv_attr_int3);
        inv_attr_int4 = (inv_attr_int4 == null ? Integer.valueOf(0) : inv_attr_int4);
        inv_attr_int5 = (inv_attr_int5 == null ? Integer.valueOf(0) : inv_attr_int5);

        inv_attr_flt1 = (inv_attr_flt1 == null ? Double.valueOf(0.0) : inv_attr_flt1);
        inv_attr_flt2 = (inv_attr_flt2 == null ? Double.valueOf(0.0) : inv_attr_flt2);
        inv_attr_flt3 = (inv_attr_flt3 == null ? Double.valueOf(0.0) : inv_attr_flt3);

        inv_attr_dte1 = (inv_attr_dte1 == null ? "" : inv_attr_dte1);
        inv_attr_dte2 = (inv_attr_dte2 == null ? "" : inv_attr_dte2);
        
        // Caller dates are expected as yyyyMMddHHmmss. A value that fails to parse is ignored and
        // reaches the attribute object as a null Date, while the raw string is still used in
        // comparisons and commands.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
        Date inv_attr_date1 = null;
        Date inv_attr_date2 = null;

        if(!inv_attr_dte1.equals("")){
            try {
                inv_attr_date1 = formatter.parse(inv_attr_dte1);
            } catch(ParseException p){
                
            }
        }
        if(!inv_attr_dte2.equals("")){
            try {
                inv_attr_date2 = formatter.parse(inv_attr_dte2);
            } catch(ParseException p){
                
            } 
        }
       
        /*
         * User defined inventory Attributes
         */
        UserDefinedInventoryAttributes udia = new UserDefinedInventoryAttributes(
                inv_attr_str1, inv_attr_str2, inv_attr_str3,
                inv_attr_str4, inv_attr_str5, inv_attr_str6,
                inv_attr_str7, inv_attr_str8, inv_attr_str9,
                inv_attr_str10, inv_attr_str11, inv_attr_str12,
                inv_attr_str13, inv_attr_str14, inv_attr_str15,
                inv_attr_str16, inv_attr_str17, inv_attr_str18,
                inv_attr_int1.intValue(), inv_attr_int2.intValue(), inv_attr_int3.intValue(),
                inv_attr_int4.intValue(), inv_attr_int5.intValue(), inv_attr_flt1.doubleValue(),
                inv_attr_flt2.doubleValue(), inv_attr_flt3.doubleValue(), inv_attr_date1,
                inv_attr_date2, inv_attr_int1_flg, inv_attr_int2_flg,
                inv_attr_int3_flg, inv_attr_int4_flg, inv_attr_int5_flg,
                inv_attr_flt1_flg, inv_attr_flt2_flg, inv_attr_flt3_flg,
                "", "", "", "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "", "", "", "", "", "");
       
        // The clause produced here is appended, when non-empty, to both the receive line lookup
        // and the create receive invoice line command, so both match on the same user-defined
        // attributes.
        udiaWhereClause = UserDefinedInventoryAttributes.getUdiaClause(
                udia, null, /*If clause or work query clause*/ false); 

/*************************************************************************************/
        String prtfam = "";
        String dte_code = "";
        // Sequence number of the receive line used for the current work order line; it is set in
        // the loop and reused by the idnqty update.
        int nextSeq = 0;
  
        // Call this to throw an error if no started work order for part
        try {
            // Runs before any other work so that nothing is read or written for a work order that
            // is not started; its error propagates unchanged.
            rs = _moca.executeCommand("validate work order started " +
                    "   where wkonum = '" + escapeQuotes(wkonum) + "' " +
                    "     and wkorev = '" + escapeQuotes(wkorev) + "' " +
                    "     and client_id = '" + escapeQuotes(client_id) + "' " +
                    "     and wh_id = '" + escapeQuotes(wh_id) + "' ");
        }
        catch(MocaException ex) {
            throw ex;
        }
        
        // Get part family
        try {
            // A NotFoundException here also skips the policy scan below. prtfam and dte_code then
            // stay empty, so no dates are derived and no post-create move is set up.
            rs = _moca.executeCommand(
                    "[select prtfam, dte_code " +
                    "  from prtmst_view " +
                    " where prtnum = '" + escapeQuotes(prtnum) + "' " +
                    "   and prt_client_id = '" + escapeQuotes(prt_client_id) + "' " +
                    "   and wh_id = '" + escapeQuotes(wh_id) + "'] ");

            rs.next();
            prtfam = (rs.getString("prtfam") == null ? "" : rs.getString("prtfam"));
            dte_code = (rs.getString("dte_code") == null ? "" : rs.getString("dte_code"));
            
            // Check if there is a policy for post-create move
            rsPolicy = _moca.executeCommand(
                    "[select polvar, polval, rtstr1, rtstr2, rtnum1, rtnum2 " +
                    "  from poldat_view " +
                    " where polcod = 'WORK-ORDER-PROCESSING' " +
                    "   and wh_id = '" + escapeQuotes(wh_id) + "' " +
                    " order by polvar, polval, srtseq] ");
            while (rsPolicy.next()) {
                polvar = (rsPolicy.getString("polvar") == null ? "" : rsPolicy.getString("polvar"));
                polval = (rsPolicy.getString("polval") == null ? "" : rsPolicy.getString("polval")); 
                
                if (polvar.equals("POST-CREATE-MOVE-INVENTORY-TO") && polval.equals(prtfam)) {
                    postCreateMoveArecod = (rsPolicy.getString("rtstr1") == null ? "" : rsPolicy.getString("rtstr1"));
                    postCreateMoveStoloc = (rsPolicy.getString("rtstr2") == null ? "" : rsPolicy.getString("rtstr2"));
                    break;
                }
            }
        }
        catch (NotFoundException ex) {
            // ignore
        }
        catch (MocaException ex) {
            throw ex;
        }
        
        // Set mandte value as required
        if (dte_code.length() > 0) {
            if ((dte_code.equals("B") || dte_code.equals("M")) && (mandte.length() == 0)) {
                try {
                    // The manufacturing date is derived from the work order only when the caller
                    // left mandte empty.
                    rs = _moca.executeCommand("  get manufacturing date " +
                            "where wkonum = '" + escapeQuotes(wkonum) + "' " +
                            "  and client_id = '" + escapeQuotes(client_id) + "' " +
                            "  and prt_client_id = '" + escapeQuotes(prt_client_id) + "' "+
                            "  and wkorev = '" + escapeQuotes(wkorev) + "' " +
                            "  and wh_id = '" + escapeQuotes(wh_id) + "' ");
                    rs.next();
                    mandte = rs.getString("mandte");
                }
                catch(MocaException ex) {
                    throw ex;
                }
            }
            
            // Set expire_dte as required
            if ((dte_code.equals("E")) && (expire_dte.length() == 0)) {
                try {
                    // The expiration date is derived from the work order only when the caller left
                    // expire_dte empty.
                    rs = _moca.executeCommand("  get expiration date " +
                            "where wkonum = '" + escapeQuotes(wkonum) + "' " +
                            "  and client_id = '" + escapeQuotes(client_id) + "' " +
                            "  and wkorev = '" + escapeQuotes(wkorev) + "' " +
                            "  and wh_id = '" + escapeQuotes(wh_id) + "' ");
                    rs.next();
                    expire_dte = rs.getString("expire_dte");
                }
                catch(MocaException ex) {
                    throw ex;
                }
            }
            
            // The check applies only to code B with a non-empty expiration date. It compares the
            // two strings lexically, so it relies on both dates using the same fixed-width format.
            if (dte_code.equals("B") &&
                    (expire_dte.length() > 0) &&
                    (expire_dte.compareTo(mandte) < 0)) {
                // Expiration date must be greater than or equal to the manufactured date.
                throw new MocaException(WMDErrors.eINT_INVALID_LOCATION);
            }
        }
        
        // Set post-create move location
        if (postCreateMoveArecod.length() > 0 && postCreateMoveStoloc.length() == 0) {
            try {
                rs = _moca.executeCommand(
                        "[select min(stoloc) stoloc " +
                        "  from locmst " +
                        " where arecod = '" + escapeQuotes(postCreateMoveArecod) + "' " +
                        "   and wh_id = '" + escapeQuotes(wh_id) + "' ]");
                rs.next();
                postCreateMoveStoloc = rs.getString("stoloc");
            }
            catch (MocaException ex) {
                // No location found for area ?
                throw new MocaException(WMDErrors.eINT_MISSING_POLDAT);
            }
        }
        
        // Get wip expected receipt area (do before create receive invoice)
        try {
            // Read before the receive truck is created or changed, because the truck is placed in
            // this area.
            rs = _moca.executeCommand("  get wip expected receipt area " +
                                      "where arecod = '" + escapeQuotes(arecod) + "' " +
                                      "  and wh_id = '" + escapeQuotes(wh_id) + "' ");
            rs.next();
            wiprcvArecod = (rs.getString("arecod") == null ? "" : rs.getString("arecod"));
        }
        catch(MocaException ex) {
            throw ex;
        }
        
        // Check policy for allow unexpected status
        try {
            // Only rtnum1 equal to 1 allows a status mismatch; a missing policy leaves the
            // mismatch disallowed.
            rs = _moca.executeCommand("get cached policy " +
                    " where polcod  = 'RCVTRKOPR' " +
                    "   and polvar  = 'MISCELLANEOUS' " +
                    "   and polval = 'ALLOW-UNEXPECTED-STATUS' " +
                    "   and wh_id = '" + escapeQuotes(wh_id) + "'");
            rs.next();
            if (rs.getInt("rtnum1") == 1) {
                unexpectStatusPolicy = true;
            }
        }
        catch (NotFoundException ex) {
            // ignore
        }
        catch (MocaException ex) {
            throw ex;
        }
        
/************** Set null for un-used integer and double values **************/
        inv_attr_int1 = (inv_attr_int1_flg == false ? null : inv_attr_int1);
        inv_attr_int2 = (inv_attr_int2_flg == false ? null : inv_attr_int2);
        inv_attr_int3 = (inv_attr_int3_flg == false ? null : inv_attr_int3);
        inv_attr_int4 = (inv_attr_int4_flg == false ? null : inv_attr_int4);
        inv_attr_int5 = (inv_attr_int5_flg == false ? null : inv_attr_int5);
        inv_attr_flt1 = (inv_attr_flt1_flg == false ? null : inv_attr_flt1);
        inv_attr_flt2 = (inv_attr_flt2_flg == false ? null : inv_attr_flt2);
        inv_attr_flt3 = (inv_attr_flt3_flg == false ? null : inv_attr_flt3);

/***************************************************************************
 * STEP #1 - Get work order details qualified lines 
 ***************************************************************************/
 
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        
        try { 
            // Lists every detail line of this work order for the part; when there is none, the
            // NotFoundException branch below decides whether a line may be created.
            rs = _moca.executeCommand
                    (" list work order details where wkonum = '" + escapeQuotes(wkonum) + "' " +
                     "  and client_id = '" + escapeQuotes(client_id) + "' " +
                     "  and wkorev = '" + escapeQuotes(wkorev) + "' " +
                     "  and wh_id = '" + escapeQuotes(wh_id) + "' " + 
                     "  and prtnum = '" + escapeQuotes(prtnum) + "'" +
                     "  and prt_client_id = '" + escapeQuotes(prt_client_id) + "'");
                 
            // Each row becomes a WorkOrderLineInfo with nulls turned into empty strings, so the
            // equality checks later never see null.
            while (rs.next()) {
                WorkOrderLineInfo lineinfo = new WorkOrderLineInfo();
                lineinfo.invsts = (rs.getString("invsts") == null ? "" : rs.getString("invsts"));
                lineinfo.lotnum = (rs.getString("lotnum") == null ? "" : rs.getString("lotnum"));
                lineinfo.sup_lotnum = (rs.getString("sup_lotnum") == null ? "" : rs.getString("sup_lotnum"));
                lineinfo.revlvl = (rs.getString("revlvl") == null ? "" : rs.getString("revlvl"));
                lineinfo.orgcod = (rs.getString("orgcod") == null ? "" : rs.getString("orgcod"));
                lineinfo.ftpcod = (rs.getString("ftpcod") == null ? "" : rs.getString("ftpcod"));
                lineinfo.bom_cnsqty = rs.getInt("bom_cnsqty");
                lineinfo.exp_scp = rs.getInt("exp_scp");
                lineinfo.wkolin = rs.getString("wkolin");
                lineinfo.disass_qty = rs.getInt("disass_qty");

                lineinfo.inv_attr_str1 = (rs.getString("inv_attr_str1") == null ? "" : rs.getString("inv_attr_str1"));
                lineinfo.inv_attr_str2 = (rs.getString("inv_attr_str2") == null ? "" : rs.getString("inv_attr_str2"));
                lineinfo.inv_attr_str3 = (rs.getString("inv_attr_str3") == null ? "" : rs.getString("inv_attr_str3"));
                lineinfo.inv_attr_str4 = (rs.getString("inv_attr_str4") == null ? "" : rs.getString("inv_attr_str4"));
                lineinfo.inv_attr_str5 = (rs.getString("inv_attr_str5") == null ? "" : rs.getString("inv_attr_str5"));
                lineinfo.inv_attr_str6 = (rs.getString("inv_attr_str6") == null ? "" : rs.getString("inv_attr_str6"));
                lineinfo.inv_attr_str7 = (rs.getString("inv_attr_str7") == null ? "" : rs.getString("inv_attr_str7"));
                lineinfo.inv_attr_str8 = (rs.getString("inv_attr_str8") == null ? "" : rs.getString("inv_attr_str8"));
                lineinfo.inv_attr_str9 = (rs.getString("inv_attr_str9") == null ? "" : rs.getString("inv_attr_str9"));
                lineinfo.inv_attr_str10 = (rs.getString("inv_attr_str10") == null ? "" : rs.getString("inv_attr_str10"));
                lineinfo.inv_attr_str11 = (rs.getString("inv_attr_str11") == null ? "" : rs.getString("inv_attr_str11"));
                lineinfo.inv_attr_str12 = (rs.getString("inv_attr_str12") == null ? "" : rs.getString("inv_attr_str12"));
                lineinfo.inv_attr_str13 = (rs.getString("inv_attr_str13") == null ? "" : rs.getString("inv_attr_str13"));
                lineinfo.inv_attr_str14 = (rs.getString("inv_attr_str14") == null ? "" : rs.getString("inv_attr_str14"));
                lineinfo.inv_attr_str15 = (rs.getString("inv_attr_str15") == null ? "" : rs.getString("inv_attr_str15"));
                lineinfo.inv_attr_str16 = (rs.getString("inv_attr_str16") == null ? "" : rs.getString("inv_attr_str16"));
                lineinfo.inv_attr_str17 = (rs.getString("inv_attr_str17") == null ? "" : rs.getString("inv_attr_str17"));
                lineinfo.inv_attr_str18 = (rs.getString("inv_attr_str18") == null ? "" : rs.getString("inv_attr_str18"));
                // The column is tested through getString for null and only then read as a
                // date-time and formatted, so an absent date stays an empty string.
                lineinfo.inv_attr_dte1 = (rs.getString("inv_attr_dte1") == null ? "" : sdf.format(rs.getDateTime("inv_attr_dte1")));
                lineinfo.inv_attr_dte2 = (rs.getString("inv_attr_dte2") == null ? "" : sdf.format(rs.getDateTime("inv_attr_dte2")));
                lineinfo.inv_attr_int1 = rs.getInt("inv_attr_int1");
                lineinfo.inv_attr_int2 = rs.getInt("inv_attr_int2");
                lineinfo.inv_attr_int3 = rs.getInt("inv_attr_int3");
                lineinfo.inv_attr_int4 = rs.getInt("inv_attr_int4");
                lineinfo.inv_attr_int5 = rs.getInt("inv_attr_int5");
                lineinfo.inv_attr_flt1 = rs.getDouble("inv_attr_flt1");
                lineinfo.inv_attr_flt2 = rs.getDouble("inv_attr_flt2");
                lineinfo.inv_attr_flt3 = rs.getDouble("inv_attr_flt3");
                
                //Consumable
                if (lineinfo.bom_cnsqty == 0) {
                    lineinfo.untqty = untqty;
                    leftqty = 0;
                }    
                selectedLines.add(lineinfo);
            }

        } catch (NotFoundException ex) {
            // Allow the unexpected disassembly part
            boolean partPolicyDisabled = false;
            try {
                rs = _moca.executeCommand("get cached policy " +
                                          " where polcod  = 'WORK-ORDER-PROCESSING' " +
                                          "   and polvar  = 'MISCELLANEOUS' " +
                                          "   and polval = 'ALLOW-UNEXPECTED-PART' " +
                                          "   and wh_id = '" + escapeQuotes(wh_id) + "'");
                // A policy row whose rtnum1 is not 1 refuses the part. A missing policy also ends
                // in the invalid-part error, while any other policy failure rethrows the original
                // not-found error from the line listing.
                if(rs != null && rs.next()){
                    if (rs.getInt("rtnum1") != 1){
                        partPolicyDisabled = true;
                    }
                }
                
            } catch (NotFoundException e) {
                throw new MocaException(WMDErrors.eINT_INVALID_PRTNUM);
            } catch (MocaException e) {
                throw ex;
            }
            if (partPolicyDisabled) {
                throw new MocaException(WMDErrors.eINT_INVALID_PRTNUM);
            }
            
            // Get the max workorder line number
            rs = _moca.executeCommand("[select ltrim(to_char((max(wkolin) + 1),'0000')) wkolin " +
                                      "   from wkodtl " +
                                      "  where wkonum = '" + escapeQuotes(wkonum) + "' " +
                                      "    and client_id = '" + escapeQuotes(client_id) + "' " +
                                      "    and wkorev = '" + escapeQuotes(wkorev) + "'" +
                                      "    and wh_id = '" + escapeQuotes(wh_id) + "'" +
                                      "    and seqnum = 0] catch (-1403)" +
                                      "| " +
                                      "if(@? = -1403)" +
                                      "{" +
                                      "  publish data " +
                                      "    where wkolin = '0001' " +
                                      "}" +
                                      "|" +
                                      "create work order detail" +
                                      " where wkonum = '" + escapeQuotes(wkonum) + "' " +
                                      "   and client_id = '" + escapeQuotes(client_id) + "' " +
                                      "   and wkorev = '" + escapeQuotes(wkorev) + "' " +
                                      "   and wkolin = @wkolin" +
                                      "   and seqnum = 0 " +
                                      "   and linsts = 'I'" +
                                      "   and wh_id = '" + escapeQuotes(wh_id) + "' " +
                                      "   and prtnum = '" + escapeQuotes(prtnum) + "'" +
                                      "   and prt_client_id = '" + escapeQuotes(prt_client_id) + "'" +
                                      "   and invsts = '" + escapeQuotes(invsts) + "'" +
                                      "   and bom_cnsqty = 0 " + 
                                      "   and disass_qty = 0 " +
                                      "   and disass_catch_qty = 0 " +
                                      "   and ftpcod = '" + escapeQuotes(ftpcod) +"'" +
                                      "   and lotnum = '" + escapeQuotes(lotnum) + "'" +
                                      "   and sup_lotnum = '" + escapeQuotes(sup_lotnum) + "'" +
                                      "   and revlvl = '" + escapeQuotes(revlvl) + "'" +
                                      "   and orgcod = '" + escapeQuotes(orgcod) + "'" +
                                      (untcas != null ? "   and untcas = '" + untcas + "'" : "") +
                                      (untpak != null ? "   and untpak = '" + untpak + "'" : "") +

                                      "   and inv_attr_str1 = '" + escapeQuotes(inv_attr_str1) + "'" +
                                      "   and inv_attr_str2 = '" + escapeQuotes(inv_attr_str2) + "'" +
                                      "   and inv_attr_str3 = '" + escapeQuotes(inv_attr_str3) + "'" +
                                      "   and inv_attr_str4 = '" + escapeQuotes(inv_attr_str4) + "'" +
                                      "   and inv_attr_str5 = '" + escapeQuotes(inv_attr_str5) + "'" +
                                      "   and inv_attr_str6 = '" + escapeQuotes(inv_attr_str6) + "'" +
                                      "   and inv_attr_str7 = '" + escapeQuotes(inv_attr_str7) + "'" +
                                      "   and inv_attr_str8 = '" + escapeQuotes(inv_attr_str8) + "'" +
                                      "   and inv_attr_str9 = '" + escapeQuotes(inv_attr_str9) + "'" +
                                      "   and inv_attr_str10 = '" + escapeQuotes(inv_attr_str10) + "'" +
                                      "   and inv_attr_str11 = '" + escapeQuotes(inv_attr_str11) + "'" +
                                      "   and inv_attr_str12 = '" + escapeQuotes(inv_attr_str12) + "'" +
                                      "   and inv_attr_str13 = '" + escapeQuotes(inv_attr_str13) + "'" +
                                      "   and inv_attr_str14 = '" + escapeQuotes(inv_attr_str14) + "'" +
                                      "   and inv_attr_str15 = '" + escapeQuotes(inv_attr_str15) + "'" +
                                      "   and inv_attr_str16 = '" + escapeQuotes(inv_attr_str16) + "'" +
                                      "   and inv_attr_str17 = '" + escapeQuotes(inv_attr_str17) + "'" +
                                      "   and inv_attr_str18 = '" + escapeQuotes(inv_attr_str18) + "'" +
                                      "   and inv_attr_int1 = " + inv_attr_int1 + 
                                      "   and inv_attr_int2 = " + inv_attr_int2 + 
                                      "   and inv_attr_int3 = " + inv_attr_int3 + 
                                      "   and inv_attr_int4 = " + inv_attr_int4 + 
                                      "   and inv_attr_int5 = " + inv_attr_int5 + 
                                      "   and inv_attr_flt1 = " + inv_attr_flt1 +
                                      "   and inv_attr_flt2 = " + inv_attr_flt2 +
                                      "   and inv_attr_flt3 = " + inv_attr_flt3 +
                                      "   and inv_attr_dte1 = '" + escapeQuotes(inv_attr_dte1) + "'" +
                                      "   and inv_attr_dte2 = '" + escapeQuotes(inv_attr_dte2) + "'" +
                                      "   and exp_scp = 0" +
                                      "   and linqty = 0");

            // The row published by create work order detail is read back as the only candidate
            // line.
            rs.next();
            
            WorkOrderLineInfo lineinfo = new WorkOrderLineInfo();
            lineinfo.invsts = (rs.getString("invsts") == null ? "" : rs.getString("invsts"));
            lineinfo.lotnum = (rs.getString("lotnum") == null ? "" : rs.getString("lotnum"));
            lineinfo.sup_lotnum = (rs.getString("sup_lotnum") == null ? "" : rs.getString("sup_lotnum"));
            lineinfo.revlvl = (rs.getString("revlvl") == null ? "" : rs.getString("revlvl"));
            lineinfo.orgcod = (rs.getString("orgcod") == null ? "" : rs.getString("orgcod"));
            lineinfo.ftpcod = (rs.getString("ftpcod") == null ? "" : rs.getString("ftpcod"));

            lineinfo.inv_attr_str1 = (rs.getString("inv_attr_str1") == null ? "" : rs.getString("inv_attr_str1"));
            lineinfo.inv_attr_str2 = (rs.getString("inv_attr_str2") == null ? "" : rs.getString("inv_attr_str2"));
            lineinfo.inv_attr_str3 = (rs.getString("inv_attr_str3") == null ? "" : rs.getString("inv_attr_str3"));
            lineinfo.inv_attr_str4 = (rs.getString("inv_attr_str4") == null ? "" : rs.getString("inv_attr_str4"));
            lineinfo.inv_attr_str5 = (rs.getString("inv_attr_str5") == null ? "" : rs.getString("inv_attr_str5"));
            lineinfo.inv_attr_str6 = (rs.getString("inv_attr_str6") == null ? "" : rs.getString("inv_attr_str6"));
            lineinfo.inv_attr_str7 = (rs.getString("inv_attr_str7") == null ? "" : rs.getString("inv_attr_str7"));
            lineinfo.inv_attr_str8 = (rs.getString("inv_attr_str8") == null ? "" : rs.getString("inv_attr_str8"));
            lineinfo.inv_attr_str9 = (rs.getString("inv_attr_str9") == null ? "" : rs.getString("inv_attr_str9"));
            lineinfo.inv_attr_str10 = (rs.getString("inv_attr_str10") == null ? "" : rs.getString("inv_attr_str10"));
            lineinfo.inv_attr_str11 = (rs.getString("inv_attr_str11") == null ? "" : rs.getString("inv_attr_str11"));
            lineinfo.inv_attr_str12 = (rs.getString("inv_attr_str12") == null ? "" : rs.getString("inv_attr_str12"));
            lineinfo.inv_attr_str13 = (rs.getString("inv_attr_str13") == null ? "" : rs.getString("inv_attr_str13"));
            lineinfo.inv_attr_str14 = (rs.getString("inv_attr_str14") == null ? "" : rs.getString("inv_attr_str14"));
            lineinfo.inv_attr_str15 = (rs.getString("inv_attr_str15") == null ? "" : rs.getString("inv_attr_str15"));
            lineinfo.inv_attr_str16 = (rs.getString("inv_attr_str16") == null ? "" : rs.getString("inv_attr_str16"));
            lineinfo.inv_attr_str17 = (rs.getString("inv_attr_str17") == null ? "" : rs.getString("inv_attr_str17"));
            lineinfo.inv_attr_str18 = (rs.getString("inv_attr_str18") == null ? "" : rs.getString("inv_attr_str18"));
            lineinfo.inv_attr_dte1 = (rs.getString("inv_attr_dte1") == null ? "" : sdf.format(rs.getDateTime("inv_attr_dte1")));
            lineinfo.inv_attr_dte2 = (rs.getString("inv_attr_dte2") == null ? "" : sdf.format(rs.getDateTime("inv_attr_dte2")));
            lineinfo.inv_attr_int1 = rs.getInt("inv_attr_int1");
            lineinfo.inv_attr_int2 = rs.getInt("inv_attr_int2");
            lineinfo.inv_attr_int3 = rs.getInt("inv_attr_int3");
            lineinfo.inv_attr_int4 = rs.getInt("inv_attr_int4");
            lineinfo.inv_attr_int5 = rs.getInt("inv_attr_int5");
            lineinfo.inv_attr_flt1 = rs.getDouble("inv_attr_flt1");
            lineinfo.inv_attr_flt2 = rs.getDouble("inv_attr_flt2");
            lineinfo.inv_attr_flt3 = rs.getDouble("inv_attr_flt3");
            
            lineinfo.bom_cnsqty = rs.getInt("bom_cnsqty");
            lineinfo.exp_scp = rs.getInt("exp_scp");
            lineinfo.wkolin = rs.getString("wkolin");
            lineinfo.disass_qty = rs.getInt("disass_qty");
            
            // The created line takes the whole quantity, just as a consumable line does, because
            // its zero bom_cnsqty gives it no expected or maximum quantity later.
            lineinfo.untqty = untqty;
            leftqty = 0;
            
            selectedLines.add(lineinfo);
        } catch (MocaException ex) {
            throw ex;
        }
        
        /*
         * Eliminate lines whose inventory status does not match
         */
        Iterator<WorkOrderLineInfo> itr = selectedLines.iterator();
        while (itr.hasNext()) {
            WorkOrderLineInfo line = itr.next();
            if(!invsts.equals(line.invsts) && !unexpectStatusPolicy) {
                itr.remove();
            }
        }
       
        // Throw exception if no matched work order details found
        if (selectedLines.isEmpty()) {
            // No match line on this work order
            throw new MocaException(WMDErrors.eINT_NO_ALLOW_UNEXPECTED_STATUS);
        }
        
        // Weight the attributes and fields from the qualified the lines
        itr = selectedLines.iterator();
        while (itr.hasNext()) {
            WorkOrderLineInfo line = itr.next();
            // Example: a line with lotnum L1 and revlvl ---- against a caller with L1 and R2 has
            // weight 1 after these two checks; a line with lotnum L9 is removed at once.
            if (line.lotnum.equals(lotnum)) {
                line.weight ++;
            } else if(line.lotnum.isEmpty() || line.lotnum.equals(WILDCARD)) {
            } else {
                itr.remove();
                _moca.trace("Lot number (" +
                        lotnum +
                        ") does not match in line (" +
                        line.wkolin +
                        ").");
                continue;
            }
            
            if (line.revlvl.equals(revlvl)) {
                line.weight ++;
            } else if(line.revlvl.isEmpty() || line.revlvl.equals(WILDCARD)) {
            } else {
                itr.remove();                   
                _moca.trace("Revision Level (" +
                        revlvl +
                        ") does not match in line (" +
                        line.wkolin +
                        ").");
                continue;
            }
            
            if (line.orgcod.equals(orgcod)) {
                line.weight ++;
            } else if(line.orgcod.isEmpty() || line.orgcod.equals(WILDCARD)) {
            } else {
                itr.remove();                   
                _moca.trace("Origin Code (" +
                        orgcod +
                        ") does not match in line (" +
                        line.wkolin +
                        ").");
                continue;
            }
            
            // The eighteen string attributes follow the same match, wildcard or remove rule as the
            // lot, revision and origin fields.
            if (line.inv_attr_str1.equals(inv_attr_str1)) {
                line.weight ++;
            } else if(line.inv_attr_str1.isEmpty() || line.inv_attr_str1.equals(WILDCARD)) {
            } else {
                itr.remove();                   
                _moca.trace("Inventory Attribute (" +
                        inv_attr_str1 +
                        ") does not match in line (" +
                        line.wkolin +
                        ").");
                continue;
            }
            
            if (line.inv_attr_str2.equals(inv_attr_str2)) {
                line.weight ++;
            } else if(line.inv_attr_str2.isEmpty() || line.inv_attr_str2.equals(WILDCARD)) {
            } else {
                itr.remove();                   
                _moca.trace("Inventory Attribute (" +
                        inv_attr_str2 +
                        ") does not match in line (" +
                        line.wkolin +
                        ").");
                continue;
            }
            
            if (line.inv_attr_str3.equals(inv_attr_str3)) {
                line.weight ++;
            } else if(line.inv_attr_str3.isEmpty() || line.inv_attr_str3.equals(WILDCARD)) {
            } else {
                itr.remove();                   
                _moca.trace("Inventory Attribute (" +
                        inv_attr_str3 +
                        ") does not match in line (" +
                        line.wkolin +
                        ").");
                continue;
            }
            
            if (line.inv_attr_str4.equals(inv_attr_str4)) {
                line.weight ++;
            } else if(line.inv_attr_str4.isEmpty() || line.inv_attr_str4.equals(WILDCARD)) {
            } else {
                itr.remove();                   
                _moca.trace("Inventory Attribute (" +
                        inv_attr_str4 +
                        ") does not match in line (" +
                        line.wkolin +
                        ").");
                continue;
            }
            
            if (line.inv_attr_str5.equals(inv_attr_str5)) {
                line.weight ++;
            } else if(line.inv_attr_str5.isEmpty() || line.inv_attr_str5.equals(WILDCARD)) {
            } else {
                itr.remove();                   
                _moca.trace("Inventory Attribute (" +
                        inv_attr_str5 +
                        ") does not match in line (" +
                        line.wkolin +
                        ").");
                continue;
            }
            
            if (line.inv_attr_str6.equals(inv_attr_str6)) {
                line.weight ++;
            } else if(line.inv_attr_str6.isEmpty() || line.inv_attr_str6.equals(WILDCARD)) {
            } else {
                itr.remove();                   
                _moca.trace("Inventory Attribute (" +
                        inv_attr_str6 +
                        ") does not match in line (" +
                        line.wkolin +
                        ").");
                continue;
            }
            
            if (line.inv_attr_str7.equals(inv_attr_str7)) {
                line.weight ++;
            } else if(line.inv_attr_str7.isEmpty() || line.inv_attr_str7.equals(WILDCARD)) {
            } else {
                itr.remove();                   
                _moca.trace("Inventory Attribute (" +
                        inv_attr_str7 +
                        ") does not match in line (" +
                        line.wkolin +
                        ").");
                continue;
            }
            
            if (line.inv_attr_str8.equals(inv_attr_str8)) {
                line.weight ++;
            } else if(line.inv_attr_str8.isEmpty() || line.inv_attr_str8.equals(WILDCARD)) {
            } else {
                itr.remove();                   
                _moca.trace("Inventory Attribute (" +
                        inv_attr_str8 +
                        ") does not match in line (" +
                        line.wkolin +
                        ").");
                continue;
            }
            
            if (line.inv_attr_str9.equals(inv_attr_str9)) {
                line.weight ++;
            } else if(line.inv_attr_str9.isEmpty() || line.inv_attr_str9.equals(WILDCARD)) {
            } else {
                itr.remove();                   
                _moca.trace("Inventory Attribute (" +
                        inv_attr_str9 +
                        ") does not match in line (" +
                        line.wkolin +
                        ").");
                continue;
            }
            
            if (line.inv_attr_str10.equals(inv_attr_str10)) {
                line.weight ++;
            } else if(line.inv_attr_str10.isEmpty() || line.inv_attr_str10.equals(WILDCARD)) {
            } else {
                itr.remove();                   
                _moca.trace("Inventory Attribute (" +
                        inv_attr_str10 +
                        ") does not match in line (" +
                        line.wkolin +
                        ").");
                continue;
            }
            
            if (line.inv_attr_str11.equals(inv_attr_str11)) {
                line.weight ++;
            } else if(line.inv_attr_str11.isEmpty() || line.inv_attr_str11.equals(WILDCARD)) {
            } else {
                itr.remove();                   
                _moca.trace("Inventory Attribute (" +
                        inv_attr_str11 +
                        ") does not match in line (" +
                        line.wkolin +
                        ").");
                continue;
            }
            
            if (line.inv_attr_str12.equals(inv_attr_str12)) {
                line.weight ++;
            } else if(line.inv_attr_str12.isEmpty() || line.inv_attr_str12.equals(WILDCARD)) {
            } else {
                itr.remove();                   
                _moca.trace("Inventory Attribute (" +
                        inv_attr_str12 +
                        ") does not match in line (" +
                        line.wkolin +
                        ").");
                continue;
            }
            
            if (line.inv_attr_str13.equals(inv_attr_str13)) {
                line.weight ++;
            } else if(line.inv_attr_str13.isEmpty() || line.inv_attr_str13.equals(WILDCARD)) {
            } else {
                itr.remove();                   
                _moca.trace("Inventory Attribute (" +
                        inv_attr_str13 +
                        ") does not match in line (" +
                        line.wkolin +
                        ").");
                continue;
            }
            
            if (line.inv_attr_str14.equals(inv_attr_str14)) {
                line.weight ++;
            } else if(line.inv_attr_str14.isEmpty() || line.inv_attr_str14.equals(WILDCARD)) {
            } else {
                itr.remove();                   
                _moca.trace("Inventory Attribute (" +
                        inv_attr_str14 +
                        ") does not match in line (" +
                        line.wkolin +
                        ").");
                continue;
            }
            
            if (line.inv_attr_str15.equals(inv_attr_str15)) {
                line.weight ++;
            } else if(line.inv_attr_str15.isEmpty() || line.inv_attr_str15.equals(WILDCARD)) {
            } else {
                itr.remove();                   
                _moca.trace("Inventory Attribute (" +
                        inv_attr_str15 +
                        ") does not match in line (" +
                        line.wkolin +
                        ").");
                continue;
            }
            
            if (line.inv_attr_str16.equals(inv_attr_str16)) {
                line.weight ++;
            } else if(line.inv_attr_str16.isEmpty() || line.inv_attr_str16.equals(WILDCARD)) {
            } else {
                itr.remove();                   
                _moca.trace("Inventory Attribute (" +
                        inv_attr_str16 +
                        ") does not match in line (" +
                        line.wkolin +
                        ").");
                continue;
            }
            
            if (line.inv_attr_str17.equals(inv_attr_str17)) {
                line.weight ++;
            } else if(line.inv_attr_str17.isEmpty() || line.inv_attr_str17.equals(WILDCARD)) {
            } else {
                itr.remove();                   
                _moca.trace("Inventory Attribute (" +
                        inv_attr_str17 +
                        ") does not match in line (" +
                        line.wkolin +
                        ").");
                continue;
            }
            
            if (line.inv_attr_str18.equals(inv_attr_str18)) {
                line.weight ++;
            } else if(line.inv_attr_str18.isEmpty() || line.inv_attr_str18.equals(WILDCARD)) {
            } else {
                itr.remove();                   
                _moca.trace("Inventory Attribute (" +
                        inv_attr_str18 +
                        ") does not match in line (" +
                        line.wkolin +
                        ").");
                continue;
            }
            
            // A numeric attribute is checked only when the caller supplied it. A line value of 0
            // acts as the wildcard, and the Integer is unboxed so the values are compared
            // numerically.
            if (inv_attr_int1 != null) {
                if (line.inv_attr_int1 == inv_attr_int1) {
                    line.weight ++;
                } else if (line.inv_attr_int1 == 0) {
                } else {
                    itr.remove();                   
                    _moca.trace("Inventory Attribute (" +
                            inv_attr_int1 +
                            ") does not match in line (" +
                            line.wkolin +
                            ").");
                    continue;
                }
            }
            
            if (inv_attr_int2 != null) {
                if (line.inv_attr_int2 == inv_attr_int2) {
                    line.weight ++;
                } else if (line.inv_attr_int2 == 0) {
                } else {
                    itr.remove();                   
                    _moca.trace("Inventory Attribute (" +
                            inv_attr_int2 +
                            ") does not match in line (" +
                            line.wkolin +
                            ").");
                    continue;
                }
            }
            
            if (inv_attr_int3 != null) {
                if (line.inv_attr_int3 == inv_attr_int3) {
                    line.weight ++;
                } else if (line.inv_attr_int3 == 0) {
                } else {
                    itr.remove();                   
                    _moca.trace("Inventory Attribute (" +
                            inv_attr_int3 +
                            ") does not match in line (" +
                            line.wkolin +
                            ").");
                    continue;
                }
            }
            
            if (inv_attr_int4 != null) {
                if (line.inv_attr_int4 == inv_attr_int4) {
                    line.weight ++;
                } else if (line.inv_attr_int4 == 0) {
                } else {
                    itr.remove();                   
                    _moca.trace("Inventory Attribute (" +
                            inv_attr_int4 +
                            ") does not match in line (" +
                            line.wkolin +
                            ").");
                    continue;
                }
            }
            
            if (inv_attr_int5 != null) {
                if (line.inv_attr_int5 == inv_attr_int5) {
                    line.weight ++;
                } else if (line.inv_attr_int5 == 0) {
                } else {
                    itr.remove();                   
                    _moca.trace("Inventory Attribute (" +
                            inv_attr_int5 +
                            ") does not match in line (" +
                            line.wkolin +
                            ").");
                    continue;
                }
            }
            
            // Float attributes are compared for exact equality after unboxing, and a line value of
            // 0.0 acts as the wildcard.
            if (inv_attr_flt1 != null) {
                if (line.inv_attr_flt1 == inv_attr_flt1) {
                    line.weight ++;
                } else if (line.inv_attr_flt1 == 0.0) {
                } else {
                    itr.remove();                   
                    _moca.trace("Inventory Attribute (" +
                            inv_attr_flt1 +
                            ") does not match in line (" +
                            line.wkolin +
                            ").");
                    continue;
                }
            }
            
            if (inv_attr_flt2 != null) {
                if (line.inv_attr_flt2 == inv_attr_flt2) {
                    line.weight ++;
                } else if (line.inv_attr_flt2 == 0.0) {
                } else {
                    itr.remove();                   
                    _moca.trace("Inventory Attribute (" +
                            inv_attr_flt2 +
                            ") does not match in line (" +
                            line.wkolin +
                            ").");
                    continue;
                }
            }
            
            if (inv_attr_flt3 != null) {
                if (line.inv_attr_flt3 == inv_attr_flt3) {
                    line.weight ++;
                } else if (line.inv_attr_flt3 == 0.0) {
                } else {
                    itr.remove();                   
                    _moca.trace("Inventory Attribute (" +
                            inv_attr_flt3 +
                            ") does not match in line (" +
                            line.wkolin +
                            ").");
                    continue;
                }
            }
            
            // Dates are compared as yyyyMMddHHmmss strings: the line side was formatted while
            // loading and the caller side is the raw input string.
            if (line.inv_attr_dte1.equals(inv_attr_dte1)) {
                line.weight ++;
            } else if(line.inv_attr_dte1.isEmpty() || line.inv_attr_dte1.equals(WILDCARD)) {
            } else {
                itr.remove();                   
                _moca.trace("Inventory Attribute (" +
                        inv_attr_dte1 +
                        ") does not match in line (" +
                        line.wkolin +
                        ").");
                continue;
            }
            
            if (line.inv_attr_dte2.equals(inv_attr_dte2)) {
                line.weight ++;
            } else if(line.inv_attr_dte2.isEmpty() || line.inv_attr_dte2.equals(WILDCARD)) {
            } else {
                itr.remove();                   
                _moca.trace("Inventory Attribute (" +
                        inv_attr_dte2 +
                        ") does not match in line (" +
                        line.wkolin +
                        ").");
                continue;
            }
            
            // For the footprint code only an empty line value is a wildcard; a line holding ----
            // must equal the caller's ftpcod or it is removed.
            if (line.ftpcod.equals(ftpcod)) {
                line.weight ++;
            } else if(line.ftpcod.isEmpty()) {
            } else {
                itr.remove();                   
                _moca.trace("Footprint Code (" +
                        ftpcod +
                        ") does not match in line (" +
                        line.wkolin +
                        ").");
                continue;
            }
        }
        
        // Throw exception if no matched work order details found
        if (selectedLines.isEmpty()) {
            // No line for this attribute.
            throw new MocaException(WMDErrors.eINT_INVALID_ITEM_ATTRIBUTES);
        }
        
// ********************** STEP #2 - Work order quantity checking**********************/
        for (WorkOrderLineInfo line : selectedLines ) {
            int tot_dlvqty = 0;
            int wkoqty = 0;
            
            try {
                rs = _moca.executeCommand(
                        " [select wkoqty," +
                        "         tot_dlvqty " +
                        "    from wkohdr " +
                        "   where wkonum = '" + escapeQuotes(wkonum) + "' " +
                        "     and client_id = '" + escapeQuotes(client_id) + "' " +
                        "     and wkorev = '" + escapeQuotes(wkorev) + "' " +
                        "     and wh_id = '" + escapeQuotes(wh_id) + "'] ");
                rs.next();
                wkoqty = rs.getInt("wkoqty");
                tot_dlvqty = rs.getInt("tot_dlvqty");
                
                //Work order line's expected quantity
                line.expqty = (int) Math.floor(wkoqty * line.bom_cnsqty * (1 - line.exp_scp / 100.0));
                _moca.trace("Work order line:" + line.wkolin + " Expect quantity:" + line.expqty);
                //Work Order line's maximum quantity
                line.maxqty = tot_dlvqty * line.bom_cnsqty;
                _moca.trace("Work order line:" + line.wkolin + " Maximum quantity:" + line.maxqty);
                //Sum of all lines' maximum quantity    
                sumMaxqty += (line.maxqty - line.disass_qty);
            } catch (MocaException ex) {
                throw ex;
            }
        }
        _moca.trace(" The sum of all lines\' max quantity:" + sumMaxqty); 
        //Sum of all lines' maximum quantity < unit quantity? 
        if (untqty > sumMaxqty && sumMaxqty > 0) {
            throw new MocaException(WMDErrors.eINT_DISASS_EXCEEDS_DLV);
        }
/*************************************************************************************************
 * STEP #3 - Assign unit quantity to each line.
 *************************************************************************************************/
        Comparator<WorkOrderLineInfo> comparator = new Comparator<WorkOrderLineInfo>(){
            @Override
            public int compare(WorkOrderLineInfo lineA, WorkOrderLineInfo lineB) {
                if(lineA.weight != lineB.weight) {
                    return lineB.weight - lineA.weight;
                } else {
                    return lineA.expqty - lineB.expqty;
                }
            }
        };
        Collections.sort(selectedLines, comparator);
        int ceilqty = 0;
        // First pass: each line is filled up to its ceiling, the smaller of expqty and maxqty,
        // minus what it has already disassembled. Lines are taken in sorted order until leftqty
        // runs out.
        for (WorkOrderLineInfo line : selectedLines ) {
            ceilqty = 0;
            //Work Order line Ceil quantity
            ceilqty = (line.expqty > line.maxqty ? line.maxqty : line.expqty);
            if (ceilqty - line.disass_qty > 0) {
                if (ceilqty - line.disass_qty > leftqty) {
                    line.untqty += leftqty;
                } else {
                    line.untqty += (ceilqty - line.disass_qty);
                }
                // leftqty is reduced by the line's total untqty, which for a line that started at
                // zero equals the amount just added.
                leftqty = leftqty - line.untqty;
            }
        }
        // Second pass: whatever is left goes, in the same order, into each line's remaining room
        // up to maxqty minus disass_qty minus what it already has.
        if(leftqty > 0) {
            for (WorkOrderLineInfo line : selectedLines ) {
                int addqty = Math.min(leftqty, line.maxqty - line.disass_qty - line.untqty);
                line.untqty += addqty;
                leftqty = leftqty - addqty;
            }
        }

/*************************************************************************************************
 * STEP #4 - Create and update receive invoice, invoice line and receive line.
 * Create or update inventory
 *************************************************************************************************/
            

        //Create receive truck
        try {
            //Check if there is a receive truck record
            rs = _moca.executeCommand(" [select rcvtrk.*, " +
                                      "        locmst.arecod " +
                                      "   from rcvtrk, " +
                                      "        locmst " +
                                      "  where locmst.stoloc = rcvtrk.trknum " +
                                      "    and locmst.wh_id  = rcvtrk.wh_id " + 
                                      "    and rcvtrk.trknum = '" + escapeQuotes(wkonum) + "' " +
                                      "    and rcvtrk.wh_id  = '" + escapeQuotes(wh_id) + "'] ");
            rs.next();
            // A truck already in another area is moved to the wip receipt area so that it matches
            // the current receiving setup.
            if (!wiprcvArecod.equals(rs.getString("arecod"))) {
                _moca.executeCommand("change receive truck " +
                                     " where trknum = '" + escapeQuotes(wkonum) + "' " +
                                     "   and wh_id  = '" + escapeQuotes(wh_id) + "' " +
                                     "   and arecod = '" + escapeQuotes(wiprcvArecod) + "' ");
            }
        } catch (NotFoundException e) {
            // The truck is created only when the lookup finds none, using the production line as
            // reference and today as ship and expected date.
            _moca.executeCommand("create receive truck " +
                                 " where trknum = '" + escapeQuotes(wkonum) + "' " +
                                 " and wh_id  = '" + escapeQuotes(wh_id) + "' " +
                                 " and trkref = '" + escapeQuotes(prdlin) + "' " +
                                 " and shpdte = sysdate " +
                                 " and expdte = sysdate " +
                                 " and devcod = '" + escapeQuotes(devcod) + "' " +
                                 " and lblflg = '0' " +
                                 " and arecod = '" + escapeQuotes(wiprcvArecod) + "' ");
        } catch (MocaException ex) {
            throw ex;
        }
        
       //Create receive invoice
        try {
            // An invoice for this work order is identified by the truck, supplier PROD, client and
            // the work order revision as invoice number; if one exists nothing is created.
            _moca.executeCommand("[select 'x' " +
                                 "  from rcvinv " +
                                 " where trknum    = '" + escapeQuotes(wkonum) + "' " +
                                 "   and wh_id     = '" + escapeQuotes(wh_id) + "' " +
                                 "   and supnum    = '" + "PROD" + "' " +
                                 "   and client_id = '" + escapeQuotes(client_id) + "' " +
                                 "   and invnum    = '" + escapeQuotes(wkorev) + "'] ");
        } catch (NotFoundException e) {
            try {
                // The invoice type comes from the RECEIVING-DEFAULTS policy row whose rtstr1 is
                // invtyp. Without it no invoice is created and a missing policy data error is
                // raised.
                rs = _moca.executeCommand("[select rtstr2 " +
                                          "  from poldat_view " +
                                          " where polcod = 'WORK-ORDER-PROCESSING' " +
                                          "   and polvar = 'MISCELLANEOUS' " +
                                          "   and polval = 'RECEIVING-DEFAULTS' " +
                                          "  and rtstr1 = 'invtyp' " +
                                          "   and wh_id = '" + escapeQuotes(wh_id) + "'] ");
            rs.next();
            } catch (NotFoundException ex) {
                throw new MocaException(WMDErrors.eINT_MISSING_POLDAT);
            } 
            
            _moca.executeCommand("create receive invoice " +
                                 " where trknum  = '" + escapeQuotes(wkonum) + "' " +
                                 "   and wh_id     = '" + escapeQuotes(wh_id) + "' " +
                                 "   and supnum    = '" + "PROD" + "' " +
                                 "   and client_id = '" + escapeQuotes(client_id) + "' " +
                                 "   and invnum    = '" + escapeQuotes(wkorev) + "' " +
                                 "   and invtyp    = '" + escapeQuotes(rs.getString("rtstr2")) + "' " +
                                 "   and invdte    = sysdate " +
                                 "   and sadnum    = '" + escapeQuotes(prdlin) + "' ");
        }  catch (MocaException ex) {
            throw ex;
        }
        
        //Create or add a receive invoice line.
        for (WorkOrderLineInfo line : selectedLines ) {
            String rcvkey = "";
            
            _moca.trace("Work order line:" + line.wkolin + " unit quantity:" + line.untqty);
            // A line that received no quantity in step 3 is skipped entirely: it gets no receive
            // line, no inventory and no update.
            if (line.untqty == 0){
                continue;
            }  
            try{
                // Date conditions are added only for non-empty dates; otherwise a neutral 1 = 1 is
                // appended so the clause shape stays the same.
                if(mandte != null && !mandte.isEmpty()){
                    whereClause.append(" and mandte = to_date('"+escapeQuotes(mandte)+"')");
                }else{
                    whereClause.append(" and 1 = 1");
                }
                if(expire_dte != null && !expire_dte.isEmpty()){
                    whereClause.append(" and expire_dte = to_date('"+escapeQuotes(expire_dte)+"')");
                }else{
                    whereClause.append(" and 1 = 1");
                }
            
                // An existing receive line is reused when it matches this work order line as
                // invlin, the status, the lot, revision and origin (a null value is replaced by
                // the wildcard) and the user-defined attributes; its rcvkey and seqnum then drive
                // the updates below.
                rs = _moca.executeCommand("[select rcvkey, " +
                                          "        seqnum " +
                                          "   from rcvlin " +
                                          "  where trknum    = '" + escapeQuotes(wkonum) + "' " +
                                          "    and wh_id     = '" + escapeQuotes(wh_id) + "' " +
                                          "    and prtnum     = '" + escapeQuotes(prtnum) + "' " +
                                          "    and supnum    = '" + "PROD" + "' " +
                                          "    and client_id = '" + escapeQuotes(client_id) + "' " +
                                          "    and invnum    = '" + escapeQuotes(wkorev) + "' " + 
                                          whereClause +
                                          "    and invlin= '" + escapeQuotes(line.wkolin) + "' " +
                                          "    and rcvsts = '" + escapeQuotes(invsts) + "'" +
                                          "    and lotnum = nvl('" + escapeQuotes(lotnum) + "','----') " +
                                          "    and revlvl = nvl('" + escapeQuotes(revlvl) + "','----') " +
                                          "    and orgcod = nvl('" + escapeQuotes(orgcod) + "','----') " +
                                          (udiaWhereClause != null && udiaWhereClause.length() > 0 ? udiaWhereClause : "") +
                                          "] ");
                            
                rs.next();
                rcvkey = rs.getString("rcvkey");
                nextSeq = rs.getInt("seqnum");
            } catch (NotFoundException ex) {
                //Generate a new rcvkey
                rcvkey = generateNextNum("rcvkey");
                //Get next seq num
                try {
                    // The next sequence is one more than the highest seqnum on this invoice, or 1
                    // when there is none; any failure falls back to 0.
                    rs = _moca.executeCommand("[select nvl(max(seqnum), 0) + 1 nxtseq " +
                                              "   from rcvlin " +
                                              "  where trknum    = '" + escapeQuotes(wkonum) + "' " +
                                              "    and wh_id     = '" + escapeQuotes(wh_id) + "' " +
                                              "    and supnum    = '" + "PROD" + "' " +
                                              "    and client_id = '" + escapeQuotes(client_id) + "' " +
                                              "    and invnum    = '" + escapeQuotes(wkorev) + "'] ");
                    rs.next();
                    nextSeq = rs.getInt("nxtseq");
                } catch(MocaException e) {
                    nextSeq = 0;
                }
                //Add a new receive invoice line.
                _moca.executeCommand(" create receive invoice line " +
                                     " where trknum    = '" + escapeQuotes(wkonum) + "' " +
                                     "   and wh_id     = '" + escapeQuotes(wh_id) + "' " +
                                     "   and supnum    = '" + "PROD" + "' " +
                                     "   and client_id = '" + escapeQuotes(client_id) + "' " +
                                     "   and invnum    = '" + escapeQuotes(wkorev) + "' " +
                                     "   and invlin    = '" + escapeQuotes(line.wkolin) + "' " +
                                     "   and invsln    = '" + "0000000000" + "' " +
                                     "   and seqnum    = " + nextSeq + " " +
                                     "   and rcvkey    = '" + escapeQuotes(rcvkey) + "' " +
                                     "   and expqty    = " + line.expqty + 
                                     "   and idnqty    = 0 " +
                                     "   and rcvqty    = 0 " +
                                     "   and rptqty    = 0 " +
                                     "   and exp_catch_qty = 0 " +
                                     "   and rcvsts    = '" + escapeQuotes(invsts) + "' " +
                                     "   and mandte    = '" + escapeQuotes(mandte) + "' " +
                                     "   and expire_dte    = '" + escapeQuotes(expire_dte) + "' " +
                                     "   and prtnum    = '" + escapeQuotes(prtnum) + "' " +
                                     "   and prt_client_id = '" + escapeQuotes(prt_client_id) + "' " +
                                     "   and lotnum    = '" + escapeQuotes(lotnum) + "' " +
                                     "   and sup_lotnum = '" + escapeQuotes(line.sup_lotnum) + "' " +
                                     "   and revlvl    = '" + escapeQuotes(revlvl) + "' " +
                                     "   and orgcod    = '" + escapeQuotes(orgcod) + "' " +
                                     (udiaWhereClause != null && udiaWhereClause.length() > 0 ? udiaWhereClause : ""));
            } catch (MocaException ex) {
                throw ex;
            }
            
            // The catch quantity is split in proportion to the line's share. Example: catch_qty
            // 12.0 with 20 of 30 units on this line gives 8.0.
            double lineCatchQty = catch_qty.doubleValue() * line.untqty / untqty;
            // 1. Update disassembly quantity for work order detail
            _moca.trace("Updating work order detail identify quantities...");
            try {
                // Raising disass_qty here keeps later calls from counting these units again when
                // they compute each line's remaining room.
                _moca.executeCommand("[update wkodtl" +
                                     "     set disass_qty = disass_qty + " + line.untqty + "," +
                                            "        disass_catch_qty = nvl(disass_catch_qty,0) + " + String.valueOf(lineCatchQty) +
                                      " where wkonum = '" + escapeQuotes(wkonum) + "' " +
                                     "   and client_id = '" + escapeQuotes(client_id) + "' " +
                                     "   and wkorev = '" + escapeQuotes(wkorev) + "' " +
                                     "   and wkolin = '" + escapeQuotes(line.wkolin) + "' " +
                                     "   and wh_id = '" + escapeQuotes(wh_id) + "' " +
                                     "   and prtnum = '" + escapeQuotes(prtnum) + "'" +
                                     "   and prt_client_id = '" + escapeQuotes(prt_client_id) + "']");
            } catch (MocaException ex) {
                _moca.trace("Update of work order detail failed.");
                throw ex;
            }
            
            //Create or add inventory
            try {
                // Inventory is created at the location named after the work order, the receive
                // truck location, and is tied to the receive line through rcvkey, trknum, invnum,
                // client and supplier PROD. untcas, untpak and catch_qty are passed only when
                // positive.
                rs = _moca.executeCommand("create inventory " +
                                          " where prtnum = '" + escapeQuotes(prtnum) + "' " +
                                          "   and prt_client_id = '" + escapeQuotes(prt_client_id) + "' " +
                                          ((untcas != null && untcas > 0) ? " and untcas = " + untcas : "") +
                                          ((untpak != null && untpak > 0) ? " and untpak = " + untpak : "") +
                                          ((catch_qty != null && lineCatchQty > 0.0) ? " and catch_qty = " + String.valueOf(lineCatchQty) : "") +
                                          " and invsts = '" + escapeQuotes(invsts) + "' " +
                                          " and untqty = " + line.untqty + " " +
                                          " and orgcod = '" + escapeQuotes(orgcod) + "' " +
                                          " and revlvl = '" + escapeQuotes(revlvl) + "' " +
                                          " and lotnum = '" + escapeQuotes(lotnum) + "' " +
                                          " and sup_lotnum = '" + escapeQuotes(sup_lotnum) + "' " +
                                          " and inv_attr_str1 = '" + escapeQuotes(inv_attr_str1) + "'" +
                                          " and inv_attr_str2 = '" + escapeQuotes(inv_attr_str2) + "'" +
                                          " and inv_attr_str3 = '" + escapeQuotes(inv_attr_str3) + "'" +
                                          " and inv_attr_str4 = '" + escapeQuotes(inv_attr_str4) + "'" +
                                          " and inv_attr_str5 = '" + escapeQuotes(inv_attr_str5) + "'" +
                                          " and inv_attr_str6 = '" + escapeQuotes(inv_attr_str6) + "'" +
                                          " and inv_attr_str7 = '" + escapeQuotes(inv_attr_str7) + "'" +
                                          " and inv_attr_str8 = '" + escapeQuotes(inv_attr_str8) + "'" +
                                          " and inv_attr_str9 = '" + escapeQuotes(inv_attr_str9) + "'" +
                                          " and inv_attr_str10 = '" + escapeQuotes(inv_attr_str10) + "'" +
                                          " and inv_attr_str11 = '" + escapeQuotes(inv_attr_str11) + "'" +
                                          " and inv_attr_str12 = '" + escapeQuotes(inv_attr_str12) + "'" +
                                          " and inv_attr_str13 = '" + escapeQuotes(inv_attr_str13) + "'" +
                                          " and inv_attr_str14 = '" + escapeQuotes(inv_attr_str14) + "'" +
                                          " and inv_attr_str15 = '" + escapeQuotes(inv_attr_str15) + "'" +
                                          " and inv_attr_str16 = '" + escapeQuotes(inv_attr_str16) + "'" +
                                          " and inv_attr_str17 = '" + escapeQuotes(inv_attr_str17) + "'" +
                                          " and inv_attr_str18 = '" + escapeQuotes(inv_attr_str18) + "'" +
                                          " and inv_attr_int1 = " + inv_attr_int1 + 
                                          " and inv_attr_int2 = " + inv_attr_int2 + 
                                          " and inv_attr_int3 = " + inv_attr_int3 + 
                                          " and inv_attr_int4 = " + inv_attr_int4 + 
                                          " and inv_attr_int5 = " + inv_attr_int5 + 
                                          " and inv_attr_flt1 = " + inv_attr_flt1 +
                                          " and inv_attr_flt2 = " + inv_attr_flt2 +
                                          " and inv_attr_flt3 = " + inv_attr_flt3 +
                                          " and inv_attr_dte1 = '" + escapeQuotes(inv_attr_dte1) + "'" +
                                          " and inv_attr_dte2 = '" + escapeQuotes(inv_attr_dte2) + "'" +
                                          " and dstloc = '" + escapeQuotes(wkonum) + "' " +
                                          " and dstlod = '" + escapeQuotes(dstlod) + "' " +
                                          " and asset_typ = '" + escapeQuotes(asset_typ) + "' " +
                                          " and dstsub = '" + escapeQuotes(dstsub) + "' " +
                                          " and lodnum = '" + escapeQuotes(lodnum) + "' " +
                                          " and subnum = '" + escapeQuotes(subnum) + "' " +
                                          " and dtlnum = '" + escapeQuotes(dtlnum) + "' " +
                                          " and usr_id = '" + escapeQuotes(usr_id) + "' " +
                                          " and actcod = '" + escapeQuotes(actcod) + "' " +
                                          " and devcod = '" + escapeQuotes(devcod) + "' " +
                                          " and movref = '" + escapeQuotes(movref) + "' " +
                                          " and rcvkey = '" + escapeQuotes(rcvkey) + "' " +
                                          " and ftpcod = '" + escapeQuotes(ftpcod) + "' " +
                                          " and fifdte = '" + escapeQuotes(fifdte) + "' " +
                                          " and mandte = '" + escapeQuotes(mandte) + "' " +
                                          " and trknum = '" + escapeQuotes(wkonum) + "' " +
                                          " and invnum = '" + escapeQuotes(wkorev) + "' " +
                                          " and client_id = '" + escapeQuotes(client_id) + "' " +
                                          " and supnum = '" + "PROD" + "' " +
                                          " and age_pflnam = '" + escapeQuotes(age_pflnam) + "' " +
                                          " and expire_dte = '" + escapeQuotes(expire_dte) + "' " +
                                          " and wh_id      = '" + escapeQuotes(wh_id) + "' ");
                rs.next();
                // When the caller gave no load, it is taken from dstlod or else from the created
                // inventory. Once set, the same load is passed to the create inventory call of
                // every later line.
                if(lodnum.length() == 0){
                    if(dstlod.length() > 0){
                        lodnum = dstlod;
                    }else{
                        lodnum = rs.getString("dstlod");
                    }
                }
                
                // The sub-load is resolved the same way as the load: from the caller, then dstsub,
                // then the created inventory.
                if(subnum.length() == 0){
                    if(dstsub.length() > 0){
                        subnum = dstsub;
                    }else{
                        subnum = rs.getString("dstsub");
                    }
                }
                
            } catch (MocaException ex) {  
                throw ex;
            }
            
            //Update the idnqty
            try {
                // The identified quantity is raised on the receive line found or created above,
                // addressed by the same keys including invsln 0000000000 and nextSeq.
                _moca.executeCommand("[update rcvlin " +
                                     "    set idnqty = idnqty +  " + line.untqty + " " +
                                     " where rcvkey = '" + escapeQuotes(rcvkey) + "' " +
                                     "    and trknum = '" + escapeQuotes(wkonum) + "' " +
                                     "    and client_id= '" + escapeQuotes(client_id) + "' " +
                                     "    and supnum= '" + "PROD" + "' " +
                                     "    and invnum= '" + escapeQuotes(wkorev) + "' " +
                                     "    and invlin= '" + escapeQuotes(line.wkolin) + "' " +
                                     "    and invsln= '" + "0000000000" + "' " +
                                     "    and seqnum= '" + nextSeq + "' " +
                                     "    and wh_id= '" + escapeQuotes(wh_id) + "' ]");
            } catch (MocaException ex) {
                _moca.trace("Update of idnqty failed.");
                throw ex;
            }
            
            // STEP #5 - Post-Create Move to Location
            if (postCreateMoveStoloc.length() > 0) {
                _moca.executeCommand(" move inventory" +
                                     " where lodnum = '" + escapeQuotes(lodnum) + "' " +
                                     "  and subnum = '" + escapeQuotes(subnum) + "' " +
                                     "  and dtlnum = '" + escapeQuotes(dtlnum) + "' " +
                                     "  and usr_id = '" + escapeQuotes(usr_id) + "' " +
                                     "  and actcod = '" + escapeQuotes(actcod) + "' " +
                                     "  and devcod = '" + escapeQuotes(devcod) + "' " +
                                     "  and movref = '" + escapeQuotes(movref) + "' " +
                                     "  and srcloc = '" + escapeQuotes(wkonum) + "' " +
                                     "  and dstloc = '" + escapeQuotes(postCreateMoveStoloc) + "' " +
                                     "  and wh_id  = '" + escapeQuotes(wh_id) + "' ");
            }
        }

        try {
            // The returned rows list the inventory details on the resolved load, narrowed to the
            // sub-load and detail number when those are given, with the work order keys added as
            // constant columns.
            rs = _moca.executeCommand("[select '" + escapeQuotes(wkonum) + "' wkonum, " +
                                      "        '" + escapeQuotes(wkorev) + "' wkorev, " +
                                      "        '" + escapeQuotes(client_id) + "' client_id, " +
                                      "        '" + escapeQuotes(wh_id) + "' wh_id, " +
                                      "        invdtl.rcvkey, " +
                                      "        invdtl.prtnum, " +
                                      "        invdtl.prt_client_id, " +
                                      "        invdtl.invsts, " +
                                      "        invdtl.inv_attr_str1, " +
                                      "        invdtl.inv_attr_str2, " +
                                      "        invdtl.inv_attr_str3, " +
                                      "        invdtl.inv_attr_str4, " +
                                      "        invdtl.inv_attr_str5, " +
                                      "        invdtl.inv_attr_str6, " +
                                      "        invdtl.inv_attr_str7, " + 
                                      "        invdtl.inv_attr_str8, " +
                                      "        invdtl.inv_attr_str9, " +
                                      "        invdtl.inv_attr_str10, " +
                                      "        invdtl.inv_attr_str11, " +
                                      "        invdtl.inv_attr_str12, " +
                                      "        invdtl.inv_attr_str13, " +
                                      "        invdtl.inv_attr_str14, " +
                                      "        invdtl.inv_attr_str15, " +
                                      "        invdtl.inv_attr_str16, " +
                                      "        invdtl.inv_attr_str17, " +
                                      "        invdtl.inv_attr_str18, " +
                                      "        invdtl.inv_attr_int1, " + 
                                      "        invdtl.inv_attr_int2, " +
                                      "        invdtl.inv_attr_int3, " +
                                      "        invdtl.inv_attr_int4, " +
                                      "        invdtl.inv_attr_int5, " +
                                      "        invdtl.inv_attr_flt1, " +
                                      "        invdtl.inv_attr_flt2, " +
                                      "        invdtl.inv_attr_flt3, " +
                                      "        invdtl.inv_attr_dte1, " +
                                      "        invdtl.inv_attr_dte2, " +
                                      "        invdtl.lotnum, " +
                                      "        invdtl.sup_lotnum, " +
                                      "        invdtl.revlvl, " +
                                      "        invdtl.orgcod, " +
                                      "        invdtl.untcas, " +
                                      "        invdtl.untpak, " +
                                      "        invdtl.untqty " +
                                      "   from invdtl, " +
                                      "        invsub " +
                                      "  where invdtl.subnum = invsub.subnum " +
                                      "    and invsub.lodnum = '" + escapeQuotes(lodnum) + "' " +
                                      "    and invsub.subnum = nvl('" + escapeQuotes(subnum) + "', invsub.subnum) " +
                                      "    and invdtl.dtlnum = nvl('" + escapeQuotes(dtlnum) + "', invdtl.dtlnum)] ");
            
            return rs;
        } catch (MocaException ex) {
            throw ex;
        }
    }
    
    /**
     * Generates a key with the given sequence code.
     * @param key Sequence Code
     * @return Next Sequence Number
     */
    private String generateNextNum(String key) {
        // The result holder is replaced by the command result before it is read.
        MocaResults rs = new SimpleResults();

        try {
            // The sequence code is put into the command as it is, without quote escaping.
            rs = _moca.executeCommand("generate next number " +
                                      "  where numcod = '" + key + "'");
            rs.next();

            return rs.getString("nxtnum");

        } catch (MocaException ex) {
            // Any MOCA failure, including a missing result, yields an empty string instead of an
            // exception, so the caller must cope with an empty key.
            return "";
        }
    }
    
    /**
     * Doubles every single quote so a value can sit inside a quoted MOCA or SQL literal, for
     * example a'b becomes a''b. Null stays null.
     */
    private static String escapeQuotes(String value) {
        return value == null ? null : value.replace("'", "''");
    }
    
    /**
     * Working copy of one work order detail line. It holds the line's attributes for matching and
     * the quantities computed for it in steps 2 and 3.
     */
    private class WorkOrderLineInfo {
        String wkolin = "";
        String invsts = "";
        String lotnum = "";
        String sup_lotnum = "";
        String revlvl = "";
        String orgcod = "";
        /**
         * Unlike the other strings this field starts as null, but both paths that fill a line
         * assign it an empty or real value before it is compared.
         */
        String ftpcod;
        
        /**
         * Number of fields whose line value exactly equals the caller's value; the sort uses it,
         * highest first.
         */
        int weight = 0;
        int bom_cnsqty = 0;
        int exp_scp = 0;
        /**
         * Floor of wkoqty times bom_cnsqty reduced by the scrap percentage; it caps the first
         * allocation pass and becomes the receive line's expqty.
         */
        int expqty = 0;
        /**
         * tot_dlvqty times bom_cnsqty; it caps both allocation passes and feeds sumMaxqty.
         */
        int maxqty = 0;
        /**
         * Quantity already disassembled on the line before this call; it is subtracted from every
         * cap.
         */
        int disass_qty = 0;
        /**
         * Quantity assigned to this line by this call; zero means the line is skipped in step 4.
         */
        int untqty = 0;
        
        String inv_attr_str1 = "";
        String inv_attr_str2 = "";
        String inv_attr_str3 = "";
        String inv_attr_str4 = "";
        String inv_attr_str5 = "";
        String inv_attr_str6 = "";
        String inv_attr_str7 = "";
        String inv_attr_str8 = "";
        String inv_attr_str9 = "";
        String inv_attr_str10 = "";
        String inv_attr_str11 = "";
        String inv_attr_str12 = "";
        String inv_attr_str13 = "";
        String inv_attr_str14 = "";
        String inv_attr_str15 = "";
        String inv_attr_str16 = "";
        String inv_attr_str17 = "";
        String inv_attr_str18 = "";
        
        /**
         * Zero is the line-side wildcard for the numeric attributes in the matching loop.
         */
        int inv_attr_int1 = 0;
        int inv_attr_int2 = 0;
        int inv_attr_int3 = 0;
        int inv_attr_int4 = 0;
        int inv_attr_int5 = 0;
        
        double inv_attr_flt1 = 0.0;
        double inv_attr_flt2 = 0.0;
        double inv_attr_flt3 = 0.0;
        
        /**
         * Held as yyyyMMddHHmmss strings, or empty when the column is null, so they compare
         * directly with the caller's date strings.
         */
        String inv_attr_dte1 = "";
        String inv_attr_dte2 = "";

        public WorkOrderLineInfo() {}
    }
}
