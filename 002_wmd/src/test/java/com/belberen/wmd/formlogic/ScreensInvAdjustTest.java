/*
 * Drives the inventory adjustment, count audit and put-to-store screens through scripted sessions
 * and checks their output, terminal variables and the rows they write. rows() rebuilds a fixed
 * start before each test: load SDKLOD1 at SDKLOC1 holds one sub-load with a detail of 10 units of
 * SDKP1, and SDKLOC2 in the same area is empty. adjust() opens INV_ADJUST over UNDIR_MENU, while
 * the other tests run whole flows from INIT_POLICIES or LOGOUT_FORM. distributedLoadOnDevice() and
 * countBatchOfLocationWithSecondLoad() add the rows their flows need. Policy, configuration and
 * distribution rows, which the SDK deletes do not reach, are removed in each test's finally.
 */
package com.belberen.wmd.formlogic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/**
 * Inventory adjustment screens. INV_ADJUST reads the form below it on the stack: in
 * the real flow the undirected menu (a menu of the product) or a count screen opens it.
 */
public class ScreensInvAdjustTest extends ScreensDtoKBase {

    /**
     * Runs before each test and clears every SDK load, location, area, adjustment line and
     * session, including those a test made itself. SDKP1 is deleted and inserted again, which
     * drops lotflg, lodlvl, stkuom and rcvsts set by earlier tests. Its prtftp and prtftp_dtl rows
     * are not deleted here, so tests that need a footprint delete and insert it themselves.
     */
    @Before
    public void rows() throws Exception {
        sql("delete from invdtl where subnum in (select subnum from invsub where lodnum like 'SDK%')",
            "delete from invlod where lodnum like 'SDK%'",
            "delete from invsub where lodnum like 'SDK%'",
            "delete from invdtl where dtlnum like 'SDK%'",
            "delete from locmst where stoloc like 'SDK%'",
            "delete from aremst where arecod like 'SDK%'",
            "delete from rf_invadj where lodnum like 'SDK%'",
            "delete from invadj where sesnum like 'SDK%'", "delete from invlod where lodnum = 'SDKNEW'",
            "delete from prtmst where prtnum = 'SDKP1'");
        // Area SDKARE has adjflg 0, so its locations can be adjusted. SDKLOC2 holds nothing, which
        // invAdjustLoadAtOtherLocationRejected relies on.
        sql("insert into aremst (arecod, pckcod, bldg_id, wh_id, adjflg) values ('SDKARE', 'SDKPCK', 'SDKB', '" + WH + "', 0)",
            "insert into locmst (stoloc, arecod, wh_id) values ('SDKLOC1', 'SDKARE', '" + WH + "')",
            "insert into locmst (stoloc, arecod, wh_id) values ('SDKLOC2', 'SDKARE', '" + WH + "')",
            "insert into invlod (lodnum, stoloc, wh_id) values ('SDKLOD1', 'SDKLOC1', '" + WH + "')",
            "insert into invsub (subnum, lodnum) values ('SDKSUB1', 'SDKLOD1')",
            "insert into invdtl (dtlnum, subnum, prtnum, prt_client_id, untqty, invsts) values ('SDKDTL1', 'SDKSUB1', 'SDKP1', '----', 10, 'A')",
            "insert into prtmst (prtnum, prt_client_id, wh_id_tmpl) values ('SDKP1', '----', '" + WH + "')");
    }

    /**
     * cntaudloc names the location the INV_ADJUST run works at. lodmin 1 and lodmax 30 bound a
     * load number's length, and invAdjustIdentifyRejectsTooLongLoad narrows lodmax to 8 with a
     * later var().
     */
    private Term adjust(String input, String location) throws Exception {
        return new Term(input).from("UNDIR_MENU").var("INIT_POLICIES.cntaudloc", location)
            .var("INIT_POLICIES.lodmin", "1").var("INIT_POLICIES.lodmax", "30");
    }

    @Test
    public void manualCountAddsLoadOfTwoSubloadsWithACountLineEach() throws Exception {
        // Count type MAN has dtl_flg 1 and operation MANAUD, the oprcod the query below expects on
        // the lines. SDKP1 gets sub-load level S and a footprint of one EA per unit.
        sql("delete from cnttyp where cnttyp = 'MAN'", "insert into cnttyp (cnttyp, dtl_flg, end_loc_cnt, oprcod) values ('MAN', 1, 0, 'MANAUD')",
            "delete from prtftp where prtnum = 'SDKP1'", "delete from prtftp_dtl where prtnum = 'SDKP1'",
            "update prtmst set lodlvl = 'S', stkuom = 'EA', rcvsts = 'A' where prtnum = 'SDKP1'",
            "insert into prtftp (prtnum, prt_client_id, ftpcod, wh_id, defftp_flg) values ('SDKP1', '----', 'SDKF', '" + WH + "', 1)",
            "insert into prtftp_dtl (prtnum, prt_client_id, ftpcod, wh_id, uomcod, untqty) values ('SDKP1', '----', 'SDKF', '" + WH + "', 'EA', 1)");
        // from the menu: a manual count of SDKLOC1; a load not there is added (an unknown part first): 2 units in two sub-loads
        String out = new Term("UNDIR_MAN_COUNT\nSDKLOC1\nSDKNEW\nY\n\nSDKNOPRT\n\nSDKP1\n2\nEA\nSDKS1\nSDKS2\n").open("INIT_POLICIES");
        // Y answers dlgInvNoExistOkToAdd for SDKNEW, and SDKNOPRT gives errInvalidPrtnum before
        // SDKP1 is accepted.
        shows(out, "[INV_ADJUST]", "dlgInvNoExistOkToAdd", "[INV_ADJUST_IDENTIFY]", "errInvalidPrtnum", "[IDENTIFY_SUB]");
        // lastIndexOf compares where each form last shows. INV_ADJUST printed after the last
        // IDENTIFY_SUB means the flow came back to the count screen once both sub-loads were
        // identified.
        assertTrue(out, out.lastIndexOf("[INV_ADJUST]") > out.lastIndexOf("[IDENTIFY_SUB]"));
        // The 2 units become one line per sub-load, each with scanned_qty 1, listed in sub-load
        // order.
        assertEquals("SDKS1 1 SDKS2 1", first("select listagg(subnum || ' ' || scanned_qty, ' ') within group (order by subnum) from rf_invadj"
            + " where lodnum = 'SDKNEW' and oprcod = 'MANAUD' and devcod = '" + DEV + "'"));
    }

    @Test
    public void invAdjustLoadAtOtherLocationRejected() throws Exception {
        // SDKLOD1 is at SDKLOC1 while the run works at SDKLOC2, so scanning it gives
        // errInvAtWrongLoc.
        String out = adjust("SDKLOD1\n\n\n", "SDKLOC2").open("INV_ADJUST");
        assertTrue(out, out.contains("errInvAtWrongLoc"));
    }

    @Test
    public void invAdjustNotAddingUnknownLoadAsksAgain() throws Exception {
        // SDKNEW has no invlod row, so the run asks whether to add it, and N declines.
        Term t = adjust("SDKNEW\n\nN\n", "SDKLOC1");
        String out = t.open("INV_ADJUST");
        assertTrue(out, !out.contains("[INV_ADJUST_IDENTIFY]"));
        // The identify form's load number is still the empty string, so nothing was handed on to
        // it.
        assertEquals("", t.t.getVariable("INV_ADJUST_IDENTIFY.lodnum"));
    }

    @Test
    public void invAdjustIdentifyRejectsTooLongLoad() throws Exception {
        // opened from INV_ADJUST as the program does: an unknown load is to be added
        Term t = adjust("SDKNEWLONG\n\nY\n\n\n\n", "SDKLOC1").var("INIT_POLICIES.lodmax", "8");
        String out = t.open("INV_ADJUST");
        assertTrue(out, out.contains("LblStoloc: SDKLOC1"));
        assertTrue(out, out.contains("LblLodnum: SDKNEWLONG"));
        // The refusal must be the form's own message, not ERROR 501.
        assertTrue(out, !out.contains("ERROR 501"));
        assertTrue(out, out.contains("errLodnumTooLong"));
    }

    @Test
    public void countAuditWarnsOfADifferingCountThenAsksItsReferences() throws Exception {
        // User SDKUSR gets SDKCNT, the operation of count type SDKREF, for batch SDKBAT of SDKLOC1
        // in status R. The detail gets footprint SDKF so counts in EA apply to it.
        sql("delete from cntwrk where cntbat = 'SDKBAT'", "delete from cnttyp where cnttyp = 'SDKREF'", "delete from usropr where usr_id = '" + USR + "'",
            "delete from prtftp where prtnum = 'SDKP1'", "delete from prtftp_dtl where prtnum = 'SDKP1'",
            "insert into prtftp (prtnum, prt_client_id, ftpcod, wh_id, defftp_flg) values ('SDKP1', '----', 'SDKF', '" + WH + "', 1)",
            "insert into prtftp_dtl (prtnum, prt_client_id, ftpcod, wh_id, uomcod, untqty) values ('SDKP1', '----', 'SDKF', '" + WH + "', 'EA', 1)",
            "update invdtl set ftpcod = 'SDKF' where dtlnum = 'SDKDTL1'",
            // a count type that adjusts by hand (adj_mthd M), asks reasons and sums a count given twice
            "insert into cnttyp (cnttyp, dtl_flg, end_loc_cnt, oprcod, adj_mthd, rf_prmpt_rea_flg, sum_retry_flg) values ('SDKREF', 1, 0, 'SDKCNT', 'M', 1, 1)",
            "insert into cntwrk (cntbat, stoloc, cntgrp, cnttyp, cntsts, wh_id) values ('SDKBAT', 'SDKLOC1', 'SDKG', 'SDKREF', 'R', '" + WH + "')",
            "insert into usropr (usr_id, oprcod, wh_id) values ('" + USR + "', 'SDKCNT', '" + WH + "')");
        // REACOD-REQUIRED with rtnum1 1 brings errReacodIsRequired when the reason is left empty.
        // It is set before the try, and the finally deletes every CNTAUDOPR row of SDKW so later
        // tests run without it.
        policy("CNTAUDOPR", "MISCELLANEOUS", "REACOD-REQUIRED", 1, null);
        try {
            // from the menu: SDKLOD1 counted 7 (not its 10) is warned of (ERROR_DISPLAY), counted 7 again it asks the
            // references (INV_ADJUST_REFRNC), the reason left out first
            String out = new Term("UNDIR_CYCLE_COUNT\nSDKBAT\nSDKLOC1\n\nSDKLOC1\nSDKLOD1\n\n7\n\nSDKLOD1\n\n7\nSDKREF1\nSDKREF2\n\n\nSDKREF1\nSDKREF2\nDAMG\n")
                .open("INIT_POLICIES");
            // errUnexpectedEntry is the warning on the first count of 7 against 10, and
            // INV_ADJUST_REFRNC follows the second 7.
            shows(out, "[COUNT_AUDIT]", "[INV_ADJUST]", "errUnexpectedEntry [any key]", "[INV_ADJUST_REFRNC]", "errReacodIsRequired");
            // The line of SDKLOD1 in batch SDKBAT holds the 7, both references and the reason DAMG
            // entered after the error.
            assertEquals("7 SDKREF1 SDKREF2 DAMG", first("select scanned_qty || ' ' || adj_ref1 || ' ' || adj_ref2 || ' ' || reacod from rf_invadj"
                + " where lodnum = 'SDKLOD1' and cntbat = 'SDKBAT' and cnt_seq_num <> 0"));
        }
        finally {
            sql("delete from poldat where polcod = 'CNTAUDOPR' and wh_id_tmpl = '" + WH + "'");
        }
    }

    /** A load on the device with a distribution of qty units to be put at its store's location (its move); returns its clean-up. */
    private static String[] distributedLoadOnDevice(int qty) throws Exception {
        // The array is run first to clear rows left by an earlier run, then returned for the
        // test's finally. It holds a delete for each row inserted below, plus the menu option and
        // serial rows that tests add. SDKFD2 is outside it, so the test that adds it deletes it
        // itself.
        String[] rows = {"delete from aremst where arecod = 'SDKPTA'", "delete from locmst where stoloc = 'SDKST1'",
            "delete from invlod where lodnum = 'SDKPTL'", "delete from invsub where lodnum = 'SDKPTL'", "delete from invdtl where dtlnum = 'SDKFD1'",
            "delete from invmov where lodnum = 'SDKFD1'", "delete from distro where distro_id = 'SDKDS1'", "delete from distro_typ where distro_typ = 'SDKDT'",
            "delete from prtftp_dtl where prtnum = 'SDKP1'", "delete from device_context where devcod = '" + DEV + "'",
            "delete from mnu_opt where mnu_grp = 'mtfmnuAdjDistroInv'", "delete from locmst where stoloc = '" + DEV + "'",
            "delete from inv_ser_num where invtid = 'SDKFD1'"};
        sql(rows);
        // SDKPTA is a put-to-store distribution area holding store location SDKST1. The device
        // gets its own locmst row named SDKDEV so load SDKPTL can sit on it. The invmov row, keyed
        // by the detail number at level D, moves detail SDKFD1 to SDKST1.
        sql("insert into aremst (arecod, wh_id, put_to_sto_flg, dstr_flg) values ('SDKPTA', '" + WH + "', 1, 1)",
            "insert into locmst (stoloc, wh_id, arecod) values ('" + DEV + "', '" + WH + "', 'SDKARE')",
            "insert into locmst (stoloc, wh_id, arecod, trvseq) values ('SDKST1', '" + WH + "', 'SDKPTA', '1')",
            "insert into prtftp_dtl (prtnum, prt_client_id, wh_id, ftpcod, uomcod, untqty, uomlvl, stk_flg) values ('SDKP1', '----', '" + WH + "', 'SDKFTP', 'EA', 1, 1, 1)",
            "insert into distro_typ (distro_typ, adj_open_rec_flg) values ('SDKDT', 0)",
            "insert into invlod (lodnum, stoloc, wh_id) values ('SDKPTL', '" + DEV + "', '" + WH + "')",
            "insert into invsub (lodnum, subnum) values ('SDKPTL', 'SDKPTS')",
            "insert into distro (distro_id, distro_typ, stcust, wh_id) values ('SDKDS1', 'SDKDT', 'SDKCST1', '" + WH + "')",
            "insert into invdtl (subnum, dtlnum, prtnum, prt_client_id, untqty, ftpcod, distro_id, distro_flg) values ('SDKPTS', 'SDKFD1', 'SDKP1', '----', "
                + qty + ", 'SDKFTP', 'SDKDS1', 1)",
            "insert into invmov (lodnum, lodlvl, seqnum, stoloc, wh_id) values ('SDKFD1', 'D', 1, 'SDKST1', '" + WH + "')");
        return rows;
    }

    @Test
    public void invAdjPutToStoreCapsQuantityThenAdjustsDistributionDetail() throws Exception {
        // The detail holds 10 units.
        String[] rows = distributedLoadOnDevice(10);
        // the users' menu option of adjusting distributed inventory
        sql("insert into mnu_opt (mnu_grp, srtseq, opt_nam, opt_typ) values ('mtfmnuAdjDistroInv', 1, 'optAdjDistroInv', 'O')");
        try {
            // logging out with it opens PUT_TO_STORE; its negative adjustment (F9) refuses more than there is, then takes 8
            String out = new Term("Y\n\nF9\n12\n\n8\nR1\nR2\nDAMG\nY\n").var("INIT_POLICIES.inventory_asset_cat_enabled", "0")
                .open("LOGOUT_FORM");
            // 12 is refused because the detail holds only 10, giving errNewQtyExceeded. 8 is then
            // taken with references R1, R2 and DAMG, leaving the detail at 8.
            shows(out, "[PUT_TO_STORE]", "[INV_ADJ_PUT_TO_STORE]", "errNewQtyExceeded");
            assertEquals(out, "8", first("select untqty from invdtl where dtlnum = 'SDKFD1'"));
        }
        finally {
            // The helper's deletes include the menu option inserted above.
            sql(rows);
        }
    }

    @Test
    public void invAttributeCaptureOfDistributionOfTwoLotsOffersRemainingInLargestUom() throws Exception {
        // Lot SDKLA in SDKFD1 and lot SDKLB in SDKFD2 each hold 12 units, so the distribution
        // holds 24.
        String[] rows = distributedLoadOnDevice(12);
        // the distribution's 24 units are of two lots of a lot-tracked part: which is put away is asked (INV_ATTRIBUTE_CAPTURE),
        // cases of 12 first
        sql("delete from invdtl where dtlnum = 'SDKFD2'", "delete from invmov where lodnum = 'SDKFD2'", "update prtmst set lotflg = 1 where prtnum = 'SDKP1'",
            "update invdtl set lotnum = 'SDKLA' where dtlnum = 'SDKFD1'",
            "insert into invdtl (subnum, dtlnum, prtnum, prt_client_id, untqty, ftpcod, distro_id, distro_flg, lotnum) values ('SDKPTS', 'SDKFD2', 'SDKP1', '----', 12, 'SDKFTP', 'SDKDS1', 1, 'SDKLB')",
            "insert into invmov (lodnum, lodlvl, seqnum, stoloc, wh_id) values ('SDKFD2', 'D', 1, 'SDKST1', '" + WH + "')",
            "insert into prtftp_dtl (prtnum, prt_client_id, wh_id, ftpcod, uomcod, untqty, uomlvl) values ('SDKP1', '----', '" + WH + "', 'SDKFTP', 'CS', 12, 2)");
        try {
            Term t = new Term("Y\n\nSDKSL1\nY\n").var("INIT_POLICIES.inventory_asset_cat_enabled", "0");
            String out = t.open("LOGOUT_FORM");
            shows(out, "[PUT_TO_STORE]", "[INV_ATTRIBUTE_CAPTURE]");
            // The remainder offered is 24 units in cases of 12, that is 2 CS, since CS at level 2
            // is the footprint's unit above EA at level 1.
            assertEquals(out, "2", t.t.getVariable("INV_ATTRIBUTE_CAPTURE.rem_qty"));
            assertEquals("CS", t.t.getVariable("INV_ATTRIBUTE_CAPTURE.rem_uomcod"));
        }
        finally {
            sql(rows);
            // SDKFD2 and its move are outside the helper's deletes, so they go here.
            sql("delete from invdtl where dtlnum = 'SDKFD2'", "delete from invmov where lodnum = 'SDKFD2'");
        }
    }

    @Test
    public void getSerialNumberOfDistributionPutToStore() throws Exception {
        String[] rows = distributedLoadOnDevice(2);
        // Two serial numbers at detail level, one for each of the 2 units of SDKFD1.
        sql("insert into inv_ser_num (invtid, ser_lvl, ser_num) values ('SDKFD1', 'D', 'SDKSN1')",
            "insert into inv_ser_num (invtid, ser_lvl, ser_num) values ('SDKFD1', 'D', 'SDKSN2')");
        try {
            // logging out with it opens PUT_TO_STORE: the new load, then each serial number of the 2 units (an unknown one first)
            String out = new Term("Y\n\nSDKSL1\nY\nSDKSNX\n\nSDKSN1\nSDKSN2\n\n").var("INIT_POLICIES.inventory_asset_cat_enabled", "0")
                .open("LOGOUT_FORM");
            // SDKSNX has no serial row and gives errSerNumHadDevice. Then capture_count goes from
            // 1 of 2 to 2 of 2 as SDKSN1 and SDKSN2 are taken.
            shows(out, "[PUT_TO_STORE]", "[GET_SERIAL_NUMBER]", "capture_count: 1 lblOf 2", "errSerNumHadDevice", "capture_count: 2 lblOf 2");
            // The detail ends on the new load SDKSL1 at store location SDKST1 with its 2 units.
            assertEquals(out, "SDKST1 SDKSL1 2", first("select l.stoloc || ' ' || l.lodnum || ' ' || d.untqty from invlod l, invsub s, invdtl d"
                + " where d.dtlnum = 'SDKFD1' and s.subnum = d.subnum and l.lodnum = s.lodnum"));
        }
        finally {
            sql(rows);
        }
    }

    /** Count batch SDKBAT of SDKLOC1 (a detailed count type of the user's operation), where load SDKLOD2 with 6 of SDKP1 joins SDKLOD1. */
    private static void countBatchOfLocationWithSecondLoad() throws Exception {
        // SDKLOD2's 6 units join SDKLOD1's 10 at SDKLOC1, so the location holds 16. Count type
        // SDKDTL has dtl_flg 1, and its operation SDKCNT is given to the user.
        sql("delete from cntwrk where cntbat = 'SDKBAT'", "delete from cnttyp where cnttyp = 'SDKDTL'", "delete from usropr where usr_id = '" + USR + "'",
            "insert into cnttyp (cnttyp, dtl_flg, end_loc_cnt, oprcod) values ('SDKDTL', 1, 0, 'SDKCNT')",
            "insert into cntwrk (cntbat, stoloc, cntgrp, cnttyp, cntsts, wh_id) values ('SDKBAT', 'SDKLOC1', 'SDKG', 'SDKDTL', 'R', '" + WH + "')",
            "insert into usropr (usr_id, oprcod, wh_id) values ('" + USR + "', 'SDKCNT', '" + WH + "')",
            "insert into invlod (lodnum, stoloc, wh_id) values ('SDKLOD2', 'SDKLOC1', '" + WH + "')",
            "insert into invsub (subnum, lodnum) values ('SDKSUB2', 'SDKLOD2')",
            "insert into invdtl (dtlnum, subnum, prtnum, prt_client_id, untqty, invsts) values ('SDKDTL2', 'SDKSUB2', 'SDKP1', '----', 6, 'A')");
    }

    @Test
    public void countAuditListsUnscannedInventoryThenCountsTheLocation() throws Exception {
        countBatchOfLocationWithSecondLoad();
        // from the menu: the count of SDKLOC1 opens its audit; the location scanned (another first), back (F1) from
        // INV_ADJUST, then F4 lists the location's unscanned inventory and the first line's details show
        String out = new Term("UNDIR_CYCLE_COUNT\nSDKBAT\nSDKLOC1\n\nSDKLOC2\n\nSDKLOC1\nF1\nF4\n\n").open("INIT_POLICIES");
        // Label2 and Label11 are the first line's load SDKLOD1 and its 10 units.
        shows(out, "[COUNT_AUDIT]", "[INV_ADJUST]", "[INV_ADJUST_DSP]", "1 SDKLOD1", "2 SDKLOD2", "[INV_ADJUST_DTL_DSP]", "Label2: SDKLOD1", "Label11: 10");
        assertTrue(out, !out.contains("ERROR -904"));
        // the audit again: both loads counted (10 and 6 eaches) and done (F6): the count takes what was counted
        sql("delete from prtftp where prtnum = 'SDKP1'", "delete from prtftp_dtl where prtnum = 'SDKP1'",
            "insert into prtftp (prtnum, prt_client_id, ftpcod, wh_id, defftp_flg) values ('SDKP1', '----', 'SDKF', '" + WH + "', 1)",
            "insert into prtftp_dtl (prtnum, prt_client_id, ftpcod, wh_id, uomcod, untqty) values ('SDKP1', '----', 'SDKF', '" + WH + "', 'EA', 1)",
            "update invdtl set ftpcod = 'SDKF' where dtlnum in ('SDKDTL1', 'SDKDTL2')");
        // The footprint of one EA per unit comes first so counts in eaches apply. SDKLOD1 is
        // counted 10 and SDKLOD2 6 before F6 ends the count.
        out = new Term("UNDIR_CYCLE_COUNT\nSDKBAT\nSDKLOC1\n\nSDKLOC1\nSDKLOD1\n\n10\nSDKLOD2\n\n6\nF6\n").open("INIT_POLICIES");
        shows(out, "errNoMoreCnt");
        // cntqty is 10 + 6 = 16, both counts together.
        assertEquals("16", first("select cntqty from cntwrk where cntbat = 'SDKBAT'"));
    }

    @Test
    public void unscannedInventoryListShownAgainAfterItsLastDetailListsEachLineOnce() throws Exception {
        countBatchOfLocationWithSecondLoad();
        // the audit's unscanned list (F4), its first line's details (its item detail, F2, and back), whose last line goes back to the list
        String out = new Term("UNDIR_CYCLE_COUNT\nSDKBAT\nSDKLOC1\n\nSDKLOC1\nF1\nF4\n1\nF2\nF1\n\n\n").open("INIT_POLICIES");
        shows(out, "[INV_ADJUST_DTL_DSP]", "Label2: SDKLOD1", "[ITEM_DETAIL]", "stsLastInventoryDisplayed", "[INV_ADJUST_DSP]", "1 SDKLOD1", "2 SDKLOD2");
        // A line numbered 3 would mean SDKLOD1 came back after the list was shown again; each load
        // must show once.
        assertTrue(out, !out.contains("3 SDKLOD1") && !out.contains("ERROR"));
    }

    @Test
    public void invAdjustmentDtlOfInventoryWithAnAttributeAdjustsTheLine() throws Exception {
        // The detail gets inv_attr_str1 SDKRED and fixed case, pack, lot, origin and revision
        // values, and invsum puts its 10 units at SDKLOC1. The enabled and visible les_var_config
        // row brings inv_attr_str1 into the line, and the finally deletes that row.
        sql("update invdtl set inv_attr_str1 = 'SDKRED', ftpcod = 'SDKF', untcas = 1, untpak = 1, lotnum = '----', orgcod = '----', revlvl = '----'"
                + " where dtlnum = 'SDKDTL1'",
            "update prtmst set stkuom = 'EA' where prtnum = 'SDKP1'", "delete from prtftp where prtnum = 'SDKP1'",
            "delete from prtftp_dtl where prtnum = 'SDKP1'", "delete from invsum where stoloc = 'SDKLOC1'",
            "insert into invsum (stoloc, wh_id, prtnum, prt_client_id, untqty, comqty) values ('SDKLOC1', '" + WH + "', 'SDKP1', '----', 10, 0)",
            "insert into prtftp (prtnum, prt_client_id, wh_id, ftpcod, defftp_flg) values ('SDKP1', '----', '" + WH + "', 'SDKF', 1)",
            "insert into prtftp_dtl (prtnum, prt_client_id, ftpcod, wh_id, uomcod, untqty) values ('SDKP1', '----', 'SDKF', '" + WH + "', 'EA', 1)",
            "delete from les_var_config where var_nam = 'inv_attr_str1'",
            "insert into les_var_config (var_nam, appl_id, frm_id, addon_id, cust_lvl, ena_flg, vis_flg) values ('inv_attr_str1', 'LES', 'LES', 'LES', 0, 1, 1)");
        try {
            // the location's line 1 shows with its attribute, which picks the line counted down from 10 to 7
            String out = new Term("UNDIR_INVADJ\nSDKLOC1\n1\n7\n\nR1\nR2\nDAMG\nY\n").open("INIT_POLICIES");
            // The line counted down to 7 keeps number 1 and load SDKLOD1.
            shows(out, "[INV_ADJUSTMENT_DTL]", "[INV_ADJUSTMENT_REF]", "1 SDKLOD1 7 SDKP1");
        }
        finally {
            sql("delete from les_var_config where var_nam = 'inv_attr_str1'");
        }
    }

    @Test
    public void invAdjustmentDtlDeleteOfALoadSetsItsLineToNothing() throws Exception {
        sql("delete from prtftp where prtnum = 'SDKP1'", "delete from prtftp_dtl where prtnum = 'SDKP1'",
            "update prtmst set stkuom = 'EA' where prtnum = 'SDKP1'",
            "update invdtl set untcas = 1, untpak = 1, lotnum = '----', sup_lotnum = '----', orgcod = '----', revlvl = '----', supnum = '----' where dtlnum = 'SDKDTL1'",
            "insert into prtftp (prtnum, prt_client_id, wh_id, ftpcod, defftp_flg) values ('SDKP1', '----', '" + WH + "', 'SDKF', 1)",
            "insert into prtftp_dtl (prtnum, prt_client_id, ftpcod, wh_id, uomcod, untqty) values ('SDKP1', '----', 'SDKF', '" + WH + "', 'EA', 1)");
        // the location's line 1 deleted (F4) with its references: the line stays, counted to nothing
        String out = new Term("UNDIR_INVADJ\nSDKLOC1\n1\nF4\nR1\nR2\nDAMG\nY\n").open("INIT_POLICIES");
        shows(out, "[INV_ADJUSTMENT_REF]", "dlgOkToDeleteInventory", "1 SDKLOD1 0 SDKP1");
        assertTrue(out, !out.contains("errDeletingInventory"));
    }

    @Test
    public void undirInvadjRemovesAndAddsInventoryThenPlaysTheSession() throws Exception {
        // invsum puts SDKLOC1's 10 units in the summary. Area SDKADJ has adjflg 1, so its location
        // SDKADJLOC is refused. rows() removes both through its SDK deletes.
        sql("delete from invsum where stoloc = 'SDKLOC1'", "delete from prtftp where prtnum = 'SDKP1'", "delete from prtftp_dtl where prtnum = 'SDKP1'",
            "update prtmst set rcvsts = 'A', stkuom = 'EA', lodlvl = 'L' where prtnum = 'SDKP1'",
            "update invdtl set untcas = 1, untpak = 1, lotnum = '----', sup_lotnum = '----', orgcod = '----', revlvl = '----', supnum = '----' where dtlnum = 'SDKDTL1'",
            "insert into invsum (stoloc, wh_id, prtnum, prt_client_id, untqty, comqty) values ('SDKLOC1', '" + WH + "', 'SDKP1', '----', 10, 0)",
            "insert into prtftp (prtnum, prt_client_id, wh_id, ftpcod, defftp_flg) values ('SDKP1', '----', '" + WH + "', 'SDKF', 1)",
            "insert into prtftp_dtl (prtnum, prt_client_id, ftpcod, wh_id, uomcod, untqty) values ('SDKP1', '----', 'SDKF', '" + WH + "', 'EA', 1)",
            "insert into aremst (arecod, wh_id, adjflg) values ('SDKADJ', '" + WH + "', 1)",
            "insert into locmst (stoloc, arecod, wh_id) values ('SDKADJLOC', 'SDKADJ', '" + WH + "')");
        // an adjustment area's location is refused; at SDKLOC1 line 1 down from 10 to 7, a new load SDKNEW of 4 added (F3),
        // done (F6), then back (F1) plays the session
        Term t = new Term("UNDIR_INVADJ\nSDKADJLOC\n\nSDKLOC1\n1\n7\n\nR1\nR2\nDAMG\nY\nF3\nSDKNEW\nSDKP1\n4\nEA\nR1\nR2\nDAMG\nY\nF6\nY\n\nF1\n\nY\n");
        String out = t.open("INIT_POLICIES");
        shows(out, "ERROR -1403", "[INV_ADJUSTMENT_DSP]", "1 SDKLOD1 10 SDKP1", "[INV_ADJUSTMENT_DTL]", "[INV_ADJUSTMENT_REF]",
            "1 SDKLOD1 7 SDKP1", "2 SDKNEW 4 SDKP1", "stsAdjustmentCompleted", "[INV_ADJUSTMENT_PLAY]");
        // Playing the session wrote the count: SDKDTL1 is down from 10 to 7.
        assertEquals("7", first("select untqty from invdtl where dtlnum = 'SDKDTL1'"));
        // The new load SDKNEW holds 4 units of SDKP1 at SDKLOC1.
        assertEquals("4 SDKLOC1", first("select d.untqty || ' ' || l.stoloc from invlod l, invsub s, invdtl d"
            + " where l.lodnum = 'SDKNEW' and s.lodnum = l.lodnum and d.subnum = s.subnum and d.prtnum = 'SDKP1'"));
    }
}
