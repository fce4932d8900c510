package com.belberen.wmd.formlogic;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

import com.belberen.mtf.terminal.RfTerminal;

/**
 * The U-Z screens whose first entry goes to a product validation that is not rebuilt
 * (the screen shows that command's 501 error) and their checks up to there.
 */
public class ScreensUndirMoveTest extends ScreensUtoZBase {

    @BeforeClass
    public static void rows() throws Exception {
        inventory();
        sql("delete from locmst where stoloc = 'I16M1'", "delete from rcvtrk where trknum = 'I16RT1'",
            "delete from trlr where trlr_id = 'I16RTL'", "delete from rcvinv where trknum = 'I16RT1'", "delete from asset_typ where asset_typ = 'I16PAL'");
        sql("insert into locmst (stoloc, wh_id) values ('I16M1', 'I16W')",
            "insert into trlr (trlr_id, trlr_stat, trlr_cod) values ('I16RTL', 'O', 'RCV')",
            "insert into rcvtrk (trknum, wh_id, trlr_id, rcvtrk_stat) values ('I16RT1', 'I16W', 'I16RTL', 'R')",
            "insert into rcvinv (trknum, invnum, supnum, client_id, wh_id) values ('I16RT1', 'I16INV1', 'I16SUP', '----', 'I16W')",
            "insert into asset_typ (asset_typ, asset_cat, ser_flg) values ('I16PAL', 'INV', 1)");
    }

    /** Loads I16TL1 (sub-load I16TS1, 3 units) and I16TL2 (I16TS2, 6 units) at I16TS; I16TD a location of the same area. */
    private static void transferStock() throws Exception {
        sql("delete from aremst where arecod = 'I16TA'", "delete from locmst where stoloc in ('I16TS', 'I16TD', 'RDT001') and wh_id = 'I16W'",
            "delete from invlod where lodnum in ('I16TL1', 'I16TL2')", "delete from invsub where subnum in ('I16TS1', 'I16TS2')",
            "delete from invdtl where dtlnum in ('I16TD1', 'I16TD2')");
        sql("insert into aremst (arecod, wh_id, bldg_id, stgflg, pckcod) values ('I16TA', 'I16W', 'I16B', 0, 'L')",
            "insert into locmst (stoloc, wh_id, arecod) values ('I16TS', 'I16W', 'I16TA')",
            "insert into locmst (stoloc, wh_id, arecod) values ('I16TD', 'I16W', 'I16TA')",
            "insert into locmst (stoloc, wh_id, arecod) values ('RDT001', 'I16W', 'I16TA')");
        for (int i = 1; i <= 2; i++) {
            sql("insert into invlod (lodnum, stoloc, wh_id) values ('I16TL" + i + "', 'I16TS', 'I16W')",
                "insert into invsub (subnum, lodnum) values ('I16TS" + i + "', 'I16TL" + i + "')",
                "insert into invdtl (dtlnum, subnum, prtnum, prt_client_id, untqty, invsts, asnflg, catch_qty) values ('I16TD" + i
                    + "', 'I16TS" + i + "', 'I16P1', '----', " + (3 * i) + ", 'A', 0, 0)");
        }
    }

    @Test
    public void transferTakesTheLoadOntoTheDeviceForItsDeposit() throws Exception {
        transferStock();
        // the load, then its destination: the load goes onto the device and the deposit opens for the destination
        shows(term("I16TL1\nI16TD\n", "INIT_POLICIES.xferdstid=1", "INIT_POLICIES.xfermergeondep=1",
                "INIT_POLICIES.xferlabelload=0").runForm("UNDIR_TRANSFER"), "[DEPOSIT_A]", "dstloc: I16TD", "lodnum: I16TL1");
        assertEquals("RDT001", first("select stoloc from invlod where lodnum = 'I16TL1'"));
        assertEquals("I16TS", first("select stoloc from invlod where lodnum = 'I16TL2'"));
    }

    @Test
    public void transferOfADetailFromTheMenuMovesItsQuantityToTheDestinationAndNoPicksDetail() throws Exception {
        transferStock();
        // load I16DL of a detail-level part at I16TS: details I16DD1..I16DD4 of 2 units, the first and third a pick's
        sql("delete from invsub where subnum in (select subnum from invdtl where dtlnum like 'I16DD_')", "delete from invdtl where dtlnum like 'I16DD_'",
            "delete from invlod where lodnum = 'I16DL' or (stoloc in ('I16TD', 'RDT001') and wh_id = 'I16W')", "delete from prtmst where prtnum = 'I16DP'",
            "delete from prtftp_dtl where prtnum = 'I16DP'", "delete from prtftp where prtnum = 'I16DP'",
            "insert into prtftp (prtnum, prt_client_id, wh_id, ftpcod, defftp_flg) values ('I16DP', '----', 'I16W', 'I16DF', 1)",
            "insert into prtmst (prtnum, prt_client_id, wh_id_tmpl, stkuom, lodlvl) values ('I16DP', '----', 'I16W', 'EA', 'D')",
            "insert into prtftp_dtl (prtnum, prt_client_id, wh_id, ftpcod, uomcod, untqty, uomlvl) values ('I16DP', '----', 'I16W', 'I16DF', 'EA', 1, 0)",
            "insert into invlod (lodnum, stoloc, wh_id) values ('I16DL', 'I16TS', 'I16W')", "insert into invsub (subnum, lodnum) values ('I16DS', 'I16DL')");
        for (int i = 1; i <= 4; i++) {
            sql("insert into invdtl (dtlnum, subnum, prtnum, prt_client_id, untqty, invsts, asnflg, catch_qty, wrkref) values ('I16DD" + i
                + "', 'I16DS', 'I16DP', '----', 2, 'A', 0, 0, " + (i % 2 == 1 ? "'I16DW'" : "null") + ")");
        }
        // at the menu the transfer, the second detail, its 2 units, the destination, then the deposit there
        shows(start("UNDIR_MENU", "UNDIR_TRANSFER\nI16DD2\n\n\nI16TD\n\n", "INIT_POLICIES.xferdstid=1", "INIT_POLICIES.xfermergeondep=1",
            "INIT_POLICIES.xferlabelload=0"), "[DEPOSIT_A]", "dstloc: I16TD");
        assertEquals("2 -", first("select sum(d.untqty) || ' ' || nvl(max(d.wrkref), '-') from invlod l, invsub s, invdtl d"
            + " where l.stoloc = 'I16TD' and s.lodnum = l.lodnum and d.subnum = s.subnum and d.prtnum = 'I16DP'"));
        assertEquals("I16DD1 I16DD3", first("select listagg(d.dtlnum, ' ') within group (order by d.dtlnum) from invsub s, invdtl d"
            + " where s.lodnum = 'I16DL' and d.subnum = s.subnum and d.wrkref = 'I16DW'"));
        sql("delete from invsub where subnum in (select subnum from invdtl where dtlnum like 'I16DD_')", "delete from invdtl where dtlnum like 'I16DD_'",
            "delete from invlod where lodnum = 'I16DL' or (stoloc in ('I16TD', 'RDT001') and wh_id = 'I16W')");
    }

    @Test
    public void transferFromTheMenuOntoALoadAtALocationPutsTheInventoryOnThatLoad() throws Exception {
        transferStock();
        sql("update invlod set stoloc = 'I16TD' where lodnum = 'I16TL2'");
        // at the menu the transfer, load I16TL1, the destination load I16TL2 (at I16TD), then the deposit onto that load
        shows(start("UNDIR_MENU", "UNDIR_TRANSFER\nI16TL1\nI16TL2\n\n", "INIT_POLICIES.xferdstid=1", "INIT_POLICIES.xferlabelload=0"),
            "[DEPOSIT_A]", "dstloc: I16TL2");
        assertEquals("I16TL2 I16TD", first("select l.lodnum || ' ' || l.stoloc from invlod l, invsub s, invdtl d"
            + " where d.dtlnum = 'I16TD1' and s.subnum = d.subnum and l.lodnum = s.lodnum"));
    }

    @Test
    public void transferOntoALoadOnAnotherHopIsRefused() throws Exception {
        transferStock();
        sql("delete from invmov where lodnum in ('I16TL1', 'I16TL2')",
            "insert into invmov (lodnum, lodlvl, seqnum, stoloc, wh_id) values ('I16TL1', 'L', 1, 'I16STG1', 'I16W')",
            "insert into invmov (lodnum, lodlvl, seqnum, stoloc, wh_id) values ('I16TL2', 'L', 1, 'I16STG2', 'I16W')");
        // the two loads go to different next locations: the load onto the other is refused, then a location is taken
        String out = term("I16TL1\nI16TL2\n\nI16TD\n", "INIT_POLICIES.xferdstid=1", "INIT_POLICIES.xfermergeondep=1",
                "INIT_POLICIES.xferlabelload=0").runForm("UNDIR_TRANSFER");
        sql("delete from invmov where lodnum in ('I16TL1', 'I16TL2')");
        shows(out, "errLoadsArePartOfDiffHops", "[DEPOSIT_A]", "dstloc: I16TD");
    }

    @Test
    public void transferWithLabellingOnLabelsTheLoadThenOpensItsDeposit() throws Exception {
        transferStock();
        sql("delete from devmst where devcod = 'I16PRT'", "insert into devmst (devcod, wh_id) values ('I16PRT', 'I16W')");
        // labelling on (the default): the load, its destination location, then at LABEL_LOAD a station and the load's label
        shows(term("I16TL1\nI16TD\nI16PRT\nI16TL1\n", "INIT_POLICIES.xferdstid=1", "INIT_POLICIES.xfermergeondep=1",
                "INIT_POLICIES.xferlabelload=1").runForm("UNDIR_TRANSFER"), "[LABEL_LOAD]", "lodnum: I16TL1", "[DEPOSIT_A]", "dstloc: I16TD");
        assertEquals("RDT001", first("select stoloc from invlod where lodnum = 'I16TL1'"));
    }

    @Test
    public void transferOfALocationTakesAllItsLoadsOntoTheDevice() throws Exception {
        transferStock();
        // the location of both loads, then the destination: its 9 units go onto the device for the deposit
        String out = term("I16TS\nI16TD\n", "INIT_POLICIES.xferdstid=1", "INIT_POLICIES.xfermergeondep=1",
                "INIT_POLICIES.xferlabelload=0").runForm("UNDIR_TRANSFER");
        shows(out, "LblUntqty: 9", "[DEPOSIT_A]", "dstloc: I16TD");
        assertEquals("2", first("select count(*) from invlod where lodnum in ('I16TL1', 'I16TL2') and stoloc = 'RDT001'"));
    }

    @Test
    public void caseTransferTakesTheCaseOntoTheDeviceForItsDeposit() throws Exception {
        transferStock();
        sql("update prtmst set stkuom = 'EA', lotflg = 0, sup_lot_flg = 0, revflg = 0, orgflg = 0 where prtnum = 'I16P1'",
            "delete from prtftp_dtl where prtnum = 'I16P1'", "delete from prtftp where prtnum = 'I16P1'",
            "insert into prtftp (prtnum, prt_client_id, wh_id, ftpcod, defftp_flg) values ('I16P1', '----', 'I16W', 'I16F', 1)",
            "insert into prtftp_dtl (prtnum, prt_client_id, wh_id, ftpcod, uomcod, untqty) values ('I16P1', '----', 'I16W', 'I16F', 'EA', 1)");
        // the case, its 6 units (each), then the destination: the case goes onto the device, its load stays behind empty
        shows(term("I16TS2\n6\n\nI16TD\n", "INIT_POLICIES.xferdstid=1", "INIT_POLICIES.xfermergeondep=1").runForm("UNDIR_CASE_TRANSFER"),
            "[DEPOSIT_A]", "dstloc: I16TD", "lodnum: I16TS2");
        assertEquals("RDT001", first("select l.stoloc from invlod l, invsub s where s.lodnum = l.lodnum and s.subnum = 'I16TS2'"));
        assertEquals(null, first("select lodnum from invlod where lodnum = 'I16TL2'"));
    }

    @Test
    public void caseTransferPutsTheCaseOnANewLoadOfTheIdScanned() throws Exception {
        transferStock();
        sql("delete from invlod where lodnum = 'I16NEWC'", "update prtmst set stkuom = 'EA', lotflg = 0, sup_lot_flg = 0, revflg = 0, orgflg = 0 where prtnum = 'I16P1'",
            "delete from prtftp_dtl where prtnum = 'I16P1'", "delete from prtftp where prtnum = 'I16P1'",
            "insert into prtftp (prtnum, prt_client_id, wh_id, ftpcod, defftp_flg) values ('I16P1', '----', 'I16W', 'I16F', 1)",
            "insert into prtftp_dtl (prtnum, prt_client_id, wh_id, ftpcod, uomcod, untqty) values ('I16P1', '----', 'I16W', 'I16F', 'EA', 1)");
        // a destination that is no location, load or serialized asset: a new load (L) of that id takes the case onto the device
        shows(term("I16TS2\n6\n\nI16NEWC\nL\n", "INIT_POLICIES.xferdstid=1",
            "INIT_POLICIES.inventory_asset_cat_enabled=0").runForm("UNDIR_CASE_TRANSFER"), "dlgNewInvtidLvl");
        assertEquals("RDT001", first("select l.stoloc from invlod l, invsub s where s.lodnum = l.lodnum and s.subnum = 'I16TS2' and l.lodnum = 'I16NEWC'"));
    }

    @Test
    public void caseTransferShowsTheAttributesOfTheCaseWhereThePartTracksThem() throws Exception {
        transferStock();
        firstAttributeTracked();
        sql("update invdtl set inv_attr_str1 = 'RED' where dtlnum = 'I16TD2'");
        try {
            shows(term("I16TS2\n").runForm("UNDIR_CASE_TRANSFER"), "[UDIA_DISPLAY]", "LblInv_attr_str1: RED");
        } finally {
            noAttributeTracked();
        }
    }

    /**
     * Load I16HL of part I16HP (load level lodlvl) on device RDT001, which a threshold pick I16HW of 4 took whole (its
     * sub-loads and details are each test's), and the sign-in location I16HLOG.
     */
    private static void thresholdPickLoadOnDevice(String lodlvl) throws Exception {
        sql("delete from invlod where lodnum in ('I16HL', 'I16HSL') or stoloc = 'RDT001'", "delete from invsub where lodnum = 'I16HL'",
            "delete from invdtl where dtlnum like 'I16HD_'", "delete from pckwrk_hdr where wrkref = 'I16HW'", "delete from pckwrk_dtl where wrkref = 'I16HW'",
            "delete from prtmst where prtnum = 'I16HP'", "delete from prtftp_dtl where prtnum = 'I16HP'", "delete from locmst where stoloc in ('RDT001', 'I16HLOG')",
            "delete from rftmst where devcod = 'RDT001'", "delete from vehacc where vehtyp = 'I16VT'",
            "insert into rftmst (devcod, wh_id, vehtyp) values ('RDT001', 'I16W', 'I16VT')", "insert into vehacc (vehtyp) values ('I16VT')",
            "delete from aremst where arecod = 'I16HA'", "insert into aremst (arecod, wh_id, expflg, shpflg, adjflg, stgflg, rcv_stgflg, pckcod, xdaflg)"
                + " values ('I16HA', 'I16W', 0, 0, 0, 0, 0, 'N', 0)",
            "insert into locmst (stoloc, wh_id, arecod) values ('I16HLOG', 'I16W', 'I16AR')", "insert into locmst (stoloc, wh_id, arecod) values ('RDT001', 'I16W', 'I16HA')",
            "insert into prtmst (prtnum, prt_client_id, wh_id_tmpl, stkuom, lodlvl) values ('I16HP', '----', 'I16W', 'EA', '" + lodlvl + "')",
            "insert into prtftp_dtl (prtnum, prt_client_id, wh_id, ftpcod, uomcod, untqty, uomlvl) values ('I16HP', '----', 'I16W', 'I16HF', 'EA', 1, 0)",
            "insert into pckwrk_hdr (wrkref, prtnum, prt_client_id, pckqty, appqty, wh_id, ftpcod, pck_uom, thresh_pck_flg)"
                + " values ('I16HW', 'I16HP', '----', 4, 4, 'I16W', 'I16HF', 'EA', 1)",
            "insert into pckwrk_dtl (wrkref_dtl, wrkref, cmbcod, pckqty, wh_id, ship_line_id) values ('I16HWD', 'I16HW', 'I16HC', 4, 'I16W', 'I16HSL')",
            "insert into invlod (lodnum, stoloc, wh_id) values ('I16HL', 'RDT001', 'I16W')");
    }

    @Test
    public void thresholdSplitTransferOfASubLoadOfThePickLeavesThePickItsQuantityOnTheLoad() throws Exception {
        // a threshold pick of 4 took load I16HL (four sub-loads of 2 units, the first two the pick's) onto the device
        thresholdPickLoadOnDevice("S");
        for (int i = 1; i <= 4; i++) {
            String pick = i <= 2 ? "'I16HW', 'I16HWD', 'I16HSL'" : "null, null, null";
            sql("insert into invsub (lodnum, subnum) values ('I16HL', 'I16HS" + i + "')",
                "insert into invdtl (subnum, dtlnum, prtnum, prt_client_id, untqty, wrkref, wrkref_dtl, ship_line_id, invsts, ftpcod, asnflg)"
                    + " values ('I16HS" + i + "', 'I16HD" + i + "', 'I16HP', '----', 2, " + pick + ", 'A', 'I16HF', 0)");
        }
        try {
            // sign-in recovery opens THRESH_SPLIT: the split load, an unknown sub-load, then the pick's first sub-load; a sub-load
            // that is none of the pick's completes the split, no location is found for the split load, it is deposited and the menu follows
            String out = start("LOGIN_FORM", "I16USR\npw\nI16HLOG\n\n\n\nI16HSL\nI16HSX\n\nI16HS1\n\nI16HSL\nI16HS4\n\n\nI16HLOG\n");
            shows(out, "[THRESH_SPLIT]", "LblSpltqtyrqd: 4", "ERROR 10323", "[UNDIR_TRANSFER]", "ERROR -1403");
            assertEquals(out, true, out.indexOf("[UNDIR_MENU]") > out.indexOf("[DEPOSIT_A]") && !out.contains("[PICKUP_A]"));
            assertEquals("I16HLOG", first("select stoloc from invlod where lodnum = 'I16HSL'"));
            assertEquals("I16HSL -", first("select s.lodnum || ' ' || nvl(d.wrkref, '-') from invsub s, invdtl d where d.dtlnum = 'I16HD1' and s.subnum = d.subnum"));
            // the load keeps the pick's 4 units: a sub-load that was none of the pick's takes the first one's place
            assertEquals("I16HD2 I16HD3", first("select listagg(d.dtlnum, ' ') within group (order by d.dtlnum) from invsub s, invdtl d"
                + " where s.lodnum = 'I16HL' and d.subnum = s.subnum and d.wrkref = 'I16HW' and d.wrkref_dtl = 'I16HWD' and d.ship_line_id = 'I16HSL'"));
        }
        finally {
            sql("delete from rftmst where devcod = 'RDT001'", "delete from invlod where stoloc = 'RDT001'");
        }
    }

    @Test
    public void thresholdSplitTransferOfADetailMovesTheDetailScanned() throws Exception {
        // a threshold pick of 4 took load I16HL of a detail-level part onto the device: sub-load I16HS1 holds the pick's
        // details I16HD1 and I16HD2, sub-load I16HS2 the details I16HD3 and I16HD4 (2 units each)
        thresholdPickLoadOnDevice("D");
        sql("insert into invsub (lodnum, subnum) values ('I16HL', 'I16HS1')", "insert into invsub (lodnum, subnum) values ('I16HL', 'I16HS2')");
        for (int i = 1; i <= 4; i++) {
            String pick = i <= 2 ? "'I16HW', 'I16HWD', 'I16HSL'" : "null, null, null";
            sql("insert into invdtl (subnum, dtlnum, prtnum, prt_client_id, untqty, wrkref, wrkref_dtl, ship_line_id, invsts, ftpcod, asnflg)"
                + " values ('I16HS" + (i + 1) / 2 + "', 'I16HD" + i + "', 'I16HP', '----', 2, " + pick + ", 'A', 'I16HF', 0)");
        }
        try {
            // sign-in recovery opens THRESH_SPLIT: the split load, then the second detail of I16HS2, transferred onto it
            String out = start("LOGIN_FORM", "I16USR\npw\nI16HLOG\n\n\n\nI16HSL\nI16HD4\n\n");
            shows(out, "[UNDIR_TRANSFER]", "LblOrigqty: 6");
            assertEquals("I16HD4", first("select listagg(d.dtlnum, ' ') within group (order by d.dtlnum) from invsub s, invdtl d"
                + " where s.lodnum = 'I16HSL' and d.subnum = s.subnum"));
        }
        finally {
            sql("delete from rftmst where devcod = 'RDT001'", "delete from invlod where stoloc = 'RDT001'");
        }
    }

    @Test
    public void sortedDepositTakesTheLoadOntoTheDevice() throws Exception {
        sql("delete from invlod where lodnum = 'I16SDL'", "delete from invsub where subnum = 'I16SDS'",
            "insert into invlod (lodnum, stoloc, wh_id) values ('I16SDL', 'I16M1', 'I16W')",
            "insert into invsub (subnum, lodnum) values ('I16SDS', 'I16SDL')");
        // an unknown id first, then a sub-load of the load
        shows(term("I16L1\n\nI16SDS\n").runForm("UNDIR_SORTEDDEPOSIT"), "ERROR -1403");
        assertEquals("RDT001", first("select stoloc from invlod where lodnum = 'I16SDL'"));
    }

    @Test
    public void inventorySplitSplitsTheSubLoadIntoNewSubLoads() throws Exception {
        sql("delete from invlod where lodnum = 'I16SPL'", "delete from invsub where lodnum = 'I16SPL'",
            "delete from invdtl where dtlnum = 'I16SPD' or subnum in ('I16NS1', 'I16NS2')",
            "insert into invlod (lodnum, stoloc, wh_id) values ('I16SPL', 'I16M1', 'I16W')",
            "insert into invsub (subnum, lodnum) values ('I16SPS', 'I16SPL')",
            "insert into invdtl (dtlnum, subnum, prtnum, prt_client_id, untqty, untcas, invsts) values ('I16SPD', 'I16SPS', 'I16P1', '----', 8, 2, 'A')");
        // an unknown id, then more cases than the sub-load holds, then two
        String out = term("I16L1\n\nI16SPS\n5\n\n2\nI16NS1\nI16NS2\nY\n").runForm("UNDIR_INVSPLIT");
        shows(out, "ERROR -1403", "[CASESPLIT]", "LblUntqty: 4");
        assertEquals("4", first("select untqty from invdtl where subnum = 'I16NS1'"));
        assertEquals("4", first("select untqty from invdtl where subnum = 'I16NS2'"));
    }

    @Test
    public void inventoryAdjustListsTheInventoryOfTheLocationForAdjustment() throws Exception {
        sql("delete from rf_invadj where stoloc = 'I16LOC'");
        String out = term("NOLOC\n\nI16LOC\n").runForm("UNDIR_INVADJ");
        shows(out, "errInvalidLocnum", "[INV_ADJUSTMENT_DSP]", "I16LD1 5 I16P1", "I16LD1 7 I16P1");
        assertEquals("2", first("select count(*) from rf_invadj where stoloc = 'I16LOC'"));
    }

    @Test
    public void reverseProductionTakesTheProducedLoadBackFromItsWorkOrder() throws Exception {
        sql("delete from wkohdr where prtnum = 'I16P1' and wh_id = 'I16W'", "delete from invlod where lodnum = 'I16RPL'",
            "delete from invsub where subnum = 'I16RPS'", "delete from invdtl where dtlnum = 'I16RPD'",
            "insert into wkohdr (wkonum, wkorev, client_id, wh_id, prdlin, start_flg, prtnum, prt_client_id, tot_dlvqty)"
                + " values ('I16RWO', '1', '----', 'I16W', 'I16LINE', 1, 'I16P1', '----', 10)",
            "insert into invlod (lodnum, stoloc, wh_id) values ('I16RPL', 'I16LINE', 'I16W')",
            "insert into invsub (subnum, lodnum) values ('I16RPS', 'I16RPL')",
            "insert into invdtl (dtlnum, subnum, prtnum, prt_client_id, untqty, invsts) values ('I16RPD', 'I16RPS', 'I16P1', '----', 4, 'A')");
        // stock of the part that was not produced (I16LD1, at I16LOC) is refused; the load produced on the line is reversed
        shows(term("I16LD1\n\nI16RPL\nY\n").runForm("UNDIR_REVERSE_PRODUCTION"), "ERROR -1403", "dlgOkToReverse");
        assertEquals("6", first("select tot_dlvqty from wkohdr where wkonum = 'I16RWO'"));
        assertEquals(null, first("select lodnum from invlod where lodnum = 'I16RPL'"));
    }

    @Test
    public void identifyTakesTheTruckAndNewLoadToIdentifyLoad() throws Exception {
        sql("delete from supmst where supnum = 'I16SUP'", "insert into supmst (supnum, client_id) values ('I16SUP', '----')");
        // a location that is no receipt first, then the truck and the new load
        RfTerminal t = term("I16M1\n\nI16RT1\nI16NEWL\n");
        String out = t.runForm("UNDIR_IDENTIFY");
        shows(out, "errInvalidRcvtrk", "lblInvNum: I16INV1", "[IDENTIFY_LOAD]", "prev_form: UNDIR_IDENTIFY");
        assertEquals("I16RT1", t.getVariable("UNDIR_IDENTIFY.trknum"));
        shows(term("I16RT1\n\n\n").runForm("UNDIR_RECEIPT_DSP"), "lblInvNum: I16INV1");
    }

    @Test
    public void identifyLooksUpTheReceiveLanesForACheckedInTruckWithoutOne() throws Exception {
        // a checked-in truck on no trailer and with no receive lane: with no lane free the user is told, else asked to check it in
        sql("delete from rcvtrk where trknum = 'I16RT5'",
            "insert into rcvtrk (trknum, wh_id, rcvtrk_stat) values ('I16RT5', 'I16W', 'CI')");
        String out = term("I16RT5\n").runForm("UNDIR_IDENTIFY");
        assertEquals(true, out.contains("errNoAvRcvAStg") || out.contains("dlgTruckNotCheckedIn"));
    }

    @Test
    public void identifyTakesAnAsnLoadOfAnotherReceiptOffItWhenTheUserAgrees() throws Exception {
        sql("delete from supmst where supnum = 'I16SUP'", "delete from rcvtrk where trknum = 'I16RT9'", "delete from rcvlin where trknum = 'I16RT9'",
            "delete from aremst where arecod = 'I16EXP'", "delete from locmst where stoloc = 'I16RT9'",
            "delete from invlod where stoloc = 'I16RT9'", "delete from invsub where subnum like 'I16AS%'", "delete from invdtl where dtlnum like 'I16AD%'",
            "insert into supmst (supnum, client_id) values ('I16SUP', '----')",
            "insert into rcvtrk (trknum, wh_id, trlr_id, rcvtrk_stat) values ('I16RT9', 'I16W', 'I16RTL', 'R')",
            "insert into aremst (arecod, wh_id, expflg, rcv_dck_flg) values ('I16EXP', 'I16W', 1, 0)",
            "insert into locmst (stoloc, wh_id, arecod) values ('I16RT9', 'I16W', 'I16EXP')",
            "insert into rcvlin (trknum, invnum, supnum, client_id, wh_id, rcvkey, prtnum, prt_client_id, expqty)"
                + " values ('I16RT9', 'I16INV9', 'I16SUP', '----', 'I16W', 'I16RK9', 'I16P1', '----', 9)");
        for (int i = 1; i <= 2; i++) {
            sql("insert into invlod (lodnum, stoloc, wh_id) values ('I16AL" + i + "', 'I16RT9', 'I16W')",
                "insert into invsub (subnum, lodnum) values ('I16AS" + i + "', 'I16AL" + i + "')",
                "insert into invdtl (dtlnum, subnum, prtnum, prt_client_id, untqty, invsts, asnflg, rcvkey) values ('I16AD" + i
                    + "', 'I16AS" + i + "', 'I16P1', '----', " + (i + 3) + ", 'A', 1, 'I16RK9')");
        }
        // an unknown truck, then the truck and an ASN load of receipt I16RT9: taken off it, the id is identified anew
        shows(term("NOTRK\n\nI16RT1\nI16AL1\nY\n").runForm("UNDIR_IDENTIFY"), "errInvalidRcvtrk", "dlgAsnOnDifferentMasterReceipt",
            "[IDENTIFY_LOAD]");
        assertEquals("I16AL2", first("select listagg(lodnum, ',') from invlod where stoloc = 'I16RT9'"));
        assertEquals("5", first("select expqty from rcvlin where rcvkey = 'I16RK9'"));
    }

    @Test
    public void receiptDisplayOpensTheReceiptOfTheTruckAtTheDock() throws Exception {
        sql("delete from rcvlin where trknum = 'I16RT1'");
        for (int i = 1; i <= 2; i++) {
            sql("insert into rcvlin (trknum, invnum, invlin, supnum, client_id, wh_id, prtnum, prt_client_id, expqty, rcvqty)"
                + " values ('I16RT1', 'I16INV1', '" + i + "', 'I16SUP', '----', 'I16W', 'I16RP" + i + "', '----', " + (4 * i) + ", " + (4 * i) + ")");
        }
        // an unknown truck first, then the truck, its dock and its one invoice as shown: the receipt display
        // (RECEIPT_DSP) opens on them, finds no discrepancy on its lines and lists them all (baseline display columns)
        RfTerminal t = term("NOTRK\n\nI16RT1\nI16M1\n\n\n");
        shows(t.runForm("UNDIR_RECEIPT_DSP"), "errInvalidRcvtrk", "errNoDiscrepancyFound", "prtnum I16RP1", "expqty 4",
            "prtnum I16RP2", "expqty 8");
        assertEquals("I16RT1", t.getVariable("RECEIPT_DSP.trknum"));
        assertEquals("I16M1", t.getVariable("RECEIPT_DSP.yard_loc"));
        assertEquals("I16INV1", t.getVariable("RECEIPT_DSP.invnum"));
    }

    @Test
    public void identifyTakesTheInvoiceTypedAfterTheLoad() throws Exception {
        sql("delete from supmst where supnum = 'I16SUP'", "delete from rcvtrk where trknum = 'I16RT2'", "delete from rcvinv where trknum = 'I16RT2'",
            "insert into supmst (supnum, client_id) values ('I16SUP', '----')",
            "update trlr set stoloc_wh_id = 'I16W' where trlr_id = 'I16RTL'",
            "insert into rcvtrk (trknum, wh_id, trlr_id, rcvtrk_stat) values ('I16RT2', 'I16W', 'I16RTL', 'R')",
            "insert into rcvinv (trknum, invnum, supnum, client_id, wh_id) values ('I16RT2', 'I16INV3', 'I16SUP', '----', 'I16W')",
            "insert into rcvinv (trknum, invnum, supnum, client_id, wh_id) values ('I16RT2', 'I16INV4', 'I16SUP', '----', 'I16W')");
        // a truck of two invoices: back from the load's identification the next load is asked, then its invoice
        RfTerminal t = term("I16RT2\nI16NEWL\n\nI16NEWL2\nI16INV4\n");
        String out = t.runForm("UNDIR_IDENTIFY");
        assertEquals(2, out.split("\\[IDENTIFY_LOAD\\]", -1).length - 1);
        assertEquals("I16INV4", t.getVariable("UNDIR_IDENTIFY.invnum"));
    }

    @Test
    public void reverseReceiptTakesTheReceivedLoadOffItsReceiveLine() throws Exception {
        sql("delete from rcvlin where trknum = 'I16RT1'", "delete from invlod where lodnum = 'I16RRL'",
            "delete from invsub where subnum = 'I16RRS'", "delete from invdtl where dtlnum = 'I16RRD'",
            "insert into rcvlin (trknum, invnum, supnum, client_id, wh_id, rcvkey, prtnum, prt_client_id, rcvqty, idnqty)"
                + " values ('I16RT1', 'I16INV1', 'I16SUP', '----', 'I16W', 'I16RK', 'I16P1', '----', 10, 10)",
            "insert into invlod (lodnum, stoloc, wh_id) values ('I16RRL', 'I16LOC', 'I16W')",
            "insert into invsub (subnum, lodnum) values ('I16RRS', 'I16RRL')",
            "insert into invdtl (dtlnum, subnum, prtnum, prt_client_id, untqty, invsts, rcvkey) values ('I16RRD', 'I16RRS', 'I16P1', '----', 4, 'A', 'I16RK')");
        // declined: the form opens anew (left with F1) and nothing is reversed
        shows(term("I16RRL\nN\nF1\n").runForm("UNDIR_REVERSE_RECEIPT"), "dlgOkToReverse");
        assertEquals("10", first("select rcvqty from rcvlin where rcvkey = 'I16RK'"));
        assertEquals("I16RRL", first("select lodnum from invlod where lodnum = 'I16RRL'"));
        shows(term("I16RRL\nY\n").runForm("UNDIR_REVERSE_RECEIPT"), "dlgOkToReverse");
        assertEquals("6", first("select rcvqty from rcvlin where rcvkey = 'I16RK'"));
        assertEquals(null, first("select lodnum from invlod where lodnum = 'I16RRL'"));
        shows(term("NOID\n").runForm("UNDIR_REVERSE_RECEIPT"), "errInvalidInvtid");
    }

    @Test
    public void reverseReceiptFromPutToStoreRefusesADetailWhoseAreaIsNotFound() throws Exception {
        sql("delete from rcvlin where rcvkey = 'I16RK2'", "delete from invlod where lodnum = 'I16RRL2'",
            "delete from invsub where subnum = 'I16RRS2'", "delete from invdtl where dtlnum = 'I16RRD2'",
            "insert into rcvlin (trknum, invnum, supnum, client_id, wh_id, rcvkey, prtnum, prt_client_id, rcvqty, idnqty)"
                + " values ('I16RT1', 'I16INV1', 'I16SUP', '----', 'I16W', 'I16RK2', 'I16P1', '----', 10, 10)",
            "insert into invlod (lodnum, stoloc, wh_id) values ('I16RRL2', 'I16M1', 'I16W')",
            "insert into invsub (subnum, lodnum) values ('I16RRS2', 'I16RRL2')",
            "insert into invdtl (dtlnum, subnum, prtnum, prt_client_id, untqty, invsts, rcvkey) values ('I16RRD2', 'I16RRS2', 'I16P1', '----', 4, 'A', 'I16RK2')");
        // the detail handed from put-to-store stands at I16M1, a location of no area: its error is shown, nothing is reversed
        String out = term("\nY\n", "UNDIR_REVERSE_RECEIPT.ComeFromPutToStore=1", "PUT_TO_STORE.dtlnum=I16RRD2").runForm("UNDIR_REVERSE_RECEIPT");
        shows(out, "ERROR -1403");
        assertEquals(false, out.contains("dlgOkToReverse"));
        assertEquals("10", first("select rcvqty from rcvlin where rcvkey = 'I16RK2'"));
    }

    @Test
    public void reverseAssetReversesTheReceiptOfTheSerializedAsset() throws Exception {
        sql("delete from rcv_asset where trknum = 'I16RT1'",
            "insert into rcv_asset (asset_id, asset_stat, asset_typ, client_id, invnum, rcvqty, supnum, trknum, wh_id)"
                + " values ('I16A1', 'G', 'I16PAL', '----', 'I16INV1', 1, 'I16SUP', 'I16RT1', 'I16W')");
        String out = term("I16RT1\nI16INV2\n\nI16INV1\nI16PAL\nI16A1\nY\n").runForm("UNDIR_REVERSE_ASSET");
        // an unknown invoice is refused, a serialised asset type asks for the asset id
        shows(out, "ERROR -1403", "LblAssetTyp: I16PAL", "dlgOkToReverse");
        assertEquals("0", first("select rcvqty from rcv_asset where asset_id = 'I16A1'"));
        // an unknown truck: no trailer is found for it
        shows(term("NOTRK\n").runForm("UNDIR_REVERSE_ASSET"), "ERROR 11486");
    }
}
