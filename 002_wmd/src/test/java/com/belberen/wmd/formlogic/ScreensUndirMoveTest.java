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
        sql("delete from locmst where stoloc = 'SUZM1'", "delete from rcvtrk where trknum = 'SUZRT1'",
            "delete from trlr where trlr_id = 'SUZRTL'", "delete from rcvinv where trknum = 'SUZRT1'", "delete from asset_typ where asset_typ = 'SUZPAL'");
        sql("insert into locmst (stoloc, wh_id) values ('SUZM1', 'SUZW')",
            "insert into trlr (trlr_id, trlr_stat, trlr_cod) values ('SUZRTL', 'O', 'RCV')",
            "insert into rcvtrk (trknum, wh_id, trlr_id, rcvtrk_stat) values ('SUZRT1', 'SUZW', 'SUZRTL', 'R')",
            "insert into rcvinv (trknum, invnum, supnum, client_id, wh_id) values ('SUZRT1', 'SUZINV1', 'SUZSUP', '----', 'SUZW')",
            "insert into asset_typ (asset_typ, asset_cat, ser_flg) values ('SUZPAL', 'INV', 1)");
    }

    /** Loads SUZTL1 (sub-load SUZTS1, 3 units) and SUZTL2 (SUZTS2, 6 units) at SUZTS; SUZTD a location of the same area. */
    private static void transferStock() throws Exception {
        sql("delete from aremst where arecod = 'SUZTA'", "delete from locmst where stoloc in ('SUZTS', 'SUZTD', 'RDT001') and wh_id = 'SUZW'",
            "delete from invlod where lodnum in ('SUZTL1', 'SUZTL2')", "delete from invsub where subnum in ('SUZTS1', 'SUZTS2')",
            "delete from invdtl where dtlnum in ('SUZTD1', 'SUZTD2')");
        sql("insert into aremst (arecod, wh_id, bldg_id, stgflg, pckcod) values ('SUZTA', 'SUZW', 'SUZB', 0, 'L')",
            "insert into locmst (stoloc, wh_id, arecod) values ('SUZTS', 'SUZW', 'SUZTA')",
            "insert into locmst (stoloc, wh_id, arecod) values ('SUZTD', 'SUZW', 'SUZTA')",
            "insert into locmst (stoloc, wh_id, arecod) values ('RDT001', 'SUZW', 'SUZTA')");
        for (int i = 1; i <= 2; i++) {
            sql("insert into invlod (lodnum, stoloc, wh_id) values ('SUZTL" + i + "', 'SUZTS', 'SUZW')",
                "insert into invsub (subnum, lodnum) values ('SUZTS" + i + "', 'SUZTL" + i + "')",
                "insert into invdtl (dtlnum, subnum, prtnum, prt_client_id, untqty, invsts, asnflg, catch_qty) values ('SUZTD" + i
                    + "', 'SUZTS" + i + "', 'SUZP1', '----', " + (3 * i) + ", 'A', 0, 0)");
        }
    }

    @Test
    public void transferTakesTheLoadOntoTheDeviceForItsDeposit() throws Exception {
        transferStock();
        // the load, then its destination: the load goes onto the device and the deposit opens for the destination
        shows(term("SUZTL1\nSUZTD\n", "INIT_POLICIES.xferdstid=1", "INIT_POLICIES.xfermergeondep=1",
                "INIT_POLICIES.xferlabelload=0").runForm("UNDIR_TRANSFER"), "[DEPOSIT_A]", "dstloc: SUZTD", "lodnum: SUZTL1");
        assertEquals("RDT001", first("select stoloc from invlod where lodnum = 'SUZTL1'"));
        assertEquals("SUZTS", first("select stoloc from invlod where lodnum = 'SUZTL2'"));
    }

    @Test
    public void transferOfADetailFromTheMenuMovesItsQuantityToTheDestinationAndNoPicksDetail() throws Exception {
        transferStock();
        // load SUZDL of a detail-level part at SUZTS: details SUZDD1..SUZDD4 of 2 units, the first and third a pick's
        sql("delete from invsub where subnum in (select subnum from invdtl where dtlnum like 'SUZDD_')", "delete from invdtl where dtlnum like 'SUZDD_'",
            "delete from invlod where lodnum = 'SUZDL' or (stoloc in ('SUZTD', 'RDT001') and wh_id = 'SUZW')", "delete from prtmst where prtnum = 'SUZDP'",
            "delete from prtftp_dtl where prtnum = 'SUZDP'", "delete from prtftp where prtnum = 'SUZDP'",
            "insert into prtftp (prtnum, prt_client_id, wh_id, ftpcod, defftp_flg) values ('SUZDP', '----', 'SUZW', 'SUZDF', 1)",
            "insert into prtmst (prtnum, prt_client_id, wh_id_tmpl, stkuom, lodlvl) values ('SUZDP', '----', 'SUZW', 'EA', 'D')",
            "insert into prtftp_dtl (prtnum, prt_client_id, wh_id, ftpcod, uomcod, untqty, uomlvl) values ('SUZDP', '----', 'SUZW', 'SUZDF', 'EA', 1, 0)",
            "insert into invlod (lodnum, stoloc, wh_id) values ('SUZDL', 'SUZTS', 'SUZW')", "insert into invsub (subnum, lodnum) values ('SUZDS', 'SUZDL')");
        for (int i = 1; i <= 4; i++) {
            sql("insert into invdtl (dtlnum, subnum, prtnum, prt_client_id, untqty, invsts, asnflg, catch_qty, wrkref) values ('SUZDD" + i
                + "', 'SUZDS', 'SUZDP', '----', 2, 'A', 0, 0, " + (i % 2 == 1 ? "'SUZDW'" : "null") + ")");
        }
        // at the menu the transfer, the second detail, its 2 units, the destination, then the deposit there
        shows(start("UNDIR_MENU", "UNDIR_TRANSFER\nSUZDD2\n\n\nSUZTD\n\n", "INIT_POLICIES.xferdstid=1", "INIT_POLICIES.xfermergeondep=1",
            "INIT_POLICIES.xferlabelload=0"), "[DEPOSIT_A]", "dstloc: SUZTD");
        assertEquals("2 -", first("select sum(d.untqty) || ' ' || nvl(max(d.wrkref), '-') from invlod l, invsub s, invdtl d"
            + " where l.stoloc = 'SUZTD' and s.lodnum = l.lodnum and d.subnum = s.subnum and d.prtnum = 'SUZDP'"));
        assertEquals("SUZDD1 SUZDD3", first("select listagg(d.dtlnum, ' ') within group (order by d.dtlnum) from invsub s, invdtl d"
            + " where s.lodnum = 'SUZDL' and d.subnum = s.subnum and d.wrkref = 'SUZDW'"));
        sql("delete from invsub where subnum in (select subnum from invdtl where dtlnum like 'SUZDD_')", "delete from invdtl where dtlnum like 'SUZDD_'",
            "delete from invlod where lodnum = 'SUZDL' or (stoloc in ('SUZTD', 'RDT001') and wh_id = 'SUZW')");
    }

    @Test
    public void transferFromTheMenuOntoALoadAtALocationPutsTheInventoryOnThatLoad() throws Exception {
        transferStock();
        sql("update invlod set stoloc = 'SUZTD' where lodnum = 'SUZTL2'");
        // at the menu the transfer, load SUZTL1, the destination load SUZTL2 (at SUZTD), then the deposit onto that load
        shows(start("UNDIR_MENU", "UNDIR_TRANSFER\nSUZTL1\nSUZTL2\n\n", "INIT_POLICIES.xferdstid=1", "INIT_POLICIES.xferlabelload=0"),
            "[DEPOSIT_A]", "dstloc: SUZTL2");
        assertEquals("SUZTL2 SUZTD", first("select l.lodnum || ' ' || l.stoloc from invlod l, invsub s, invdtl d"
            + " where d.dtlnum = 'SUZTD1' and s.subnum = d.subnum and l.lodnum = s.lodnum"));
    }

    @Test
    public void transferOntoALoadOnAnotherHopIsRefused() throws Exception {
        transferStock();
        sql("delete from invmov where lodnum in ('SUZTL1', 'SUZTL2')",
            "insert into invmov (lodnum, lodlvl, seqnum, stoloc, wh_id) values ('SUZTL1', 'L', 1, 'SUZSTG1', 'SUZW')",
            "insert into invmov (lodnum, lodlvl, seqnum, stoloc, wh_id) values ('SUZTL2', 'L', 1, 'SUZSTG2', 'SUZW')");
        // the two loads go to different next locations: the load onto the other is refused, then a location is taken
        String out = term("SUZTL1\nSUZTL2\n\nSUZTD\n", "INIT_POLICIES.xferdstid=1", "INIT_POLICIES.xfermergeondep=1",
                "INIT_POLICIES.xferlabelload=0").runForm("UNDIR_TRANSFER");
        sql("delete from invmov where lodnum in ('SUZTL1', 'SUZTL2')");
        shows(out, "errLoadsArePartOfDiffHops", "[DEPOSIT_A]", "dstloc: SUZTD");
    }

    @Test
    public void transferWithLabellingOnLabelsTheLoadThenOpensItsDeposit() throws Exception {
        transferStock();
        sql("delete from devmst where devcod = 'SUZPRT'", "insert into devmst (devcod, wh_id) values ('SUZPRT', 'SUZW')");
        // labelling on (the default): the load, its destination location, then at LABEL_LOAD a station and the load's label
        shows(term("SUZTL1\nSUZTD\nSUZPRT\nSUZTL1\n", "INIT_POLICIES.xferdstid=1", "INIT_POLICIES.xfermergeondep=1",
                "INIT_POLICIES.xferlabelload=1").runForm("UNDIR_TRANSFER"), "[LABEL_LOAD]", "lodnum: SUZTL1", "[DEPOSIT_A]", "dstloc: SUZTD");
        assertEquals("RDT001", first("select stoloc from invlod where lodnum = 'SUZTL1'"));
    }

    @Test
    public void transferOfALocationTakesAllItsLoadsOntoTheDevice() throws Exception {
        transferStock();
        // the location of both loads, then the destination: its 9 units go onto the device for the deposit
        String out = term("SUZTS\nSUZTD\n", "INIT_POLICIES.xferdstid=1", "INIT_POLICIES.xfermergeondep=1",
                "INIT_POLICIES.xferlabelload=0").runForm("UNDIR_TRANSFER");
        shows(out, "LblUntqty: 9", "[DEPOSIT_A]", "dstloc: SUZTD");
        assertEquals("2", first("select count(*) from invlod where lodnum in ('SUZTL1', 'SUZTL2') and stoloc = 'RDT001'"));
    }

    @Test
    public void caseTransferTakesTheCaseOntoTheDeviceForItsDeposit() throws Exception {
        transferStock();
        sql("update prtmst set stkuom = 'EA', lotflg = 0, sup_lot_flg = 0, revflg = 0, orgflg = 0 where prtnum = 'SUZP1'",
            "delete from prtftp_dtl where prtnum = 'SUZP1'", "delete from prtftp where prtnum = 'SUZP1'",
            "insert into prtftp (prtnum, prt_client_id, wh_id, ftpcod, defftp_flg) values ('SUZP1', '----', 'SUZW', 'SUZF', 1)",
            "insert into prtftp_dtl (prtnum, prt_client_id, wh_id, ftpcod, uomcod, untqty) values ('SUZP1', '----', 'SUZW', 'SUZF', 'EA', 1)");
        // the case, its 6 units (each), then the destination: the case goes onto the device, its load stays behind empty
        shows(term("SUZTS2\n6\n\nSUZTD\n", "INIT_POLICIES.xferdstid=1", "INIT_POLICIES.xfermergeondep=1").runForm("UNDIR_CASE_TRANSFER"),
            "[DEPOSIT_A]", "dstloc: SUZTD", "lodnum: SUZTS2");
        assertEquals("RDT001", first("select l.stoloc from invlod l, invsub s where s.lodnum = l.lodnum and s.subnum = 'SUZTS2'"));
        assertEquals(null, first("select lodnum from invlod where lodnum = 'SUZTL2'"));
    }

    @Test
    public void caseTransferTakesACaseWhoseIdHoldsAQuoteOntoTheDevice() throws Exception {
        transferStock();
        sql("delete from invsub where subnum = 'SUZT''S2'", "update invsub set subnum = 'SUZT''S2' where subnum = 'SUZTS2'",
            "update invdtl set subnum = 'SUZT''S2' where subnum = 'SUZTS2'",
            "update prtmst set stkuom = 'EA', lotflg = 0, sup_lot_flg = 0, revflg = 0, orgflg = 0 where prtnum = 'SUZP1'",
            "delete from prtftp_dtl where prtnum = 'SUZP1'", "delete from prtftp where prtnum = 'SUZP1'",
            "insert into prtftp (prtnum, prt_client_id, wh_id, ftpcod, defftp_flg) values ('SUZP1', '----', 'SUZW', 'SUZF', 1)",
            "insert into prtftp_dtl (prtnum, prt_client_id, wh_id, ftpcod, uomcod, untqty) values ('SUZP1', '----', 'SUZW', 'SUZF', 'EA', 1)");
        shows(term("SUZT'S2\n6\n\nSUZTD\n", "INIT_POLICIES.xferdstid=1", "INIT_POLICIES.xfermergeondep=1").runForm("UNDIR_CASE_TRANSFER"),
            "[DEPOSIT_A]", "dstloc: SUZTD");
        assertEquals("RDT001", first("select l.stoloc from invlod l, invsub s where s.lodnum = l.lodnum and s.subnum = 'SUZT''S2'"));
    }

    @Test
    public void caseTransferPutsTheCaseOnANewLoadOfTheIdScanned() throws Exception {
        transferStock();
        sql("delete from invlod where lodnum = 'SUZNEWC'", "update prtmst set stkuom = 'EA', lotflg = 0, sup_lot_flg = 0, revflg = 0, orgflg = 0 where prtnum = 'SUZP1'",
            "delete from prtftp_dtl where prtnum = 'SUZP1'", "delete from prtftp where prtnum = 'SUZP1'",
            "insert into prtftp (prtnum, prt_client_id, wh_id, ftpcod, defftp_flg) values ('SUZP1', '----', 'SUZW', 'SUZF', 1)",
            "insert into prtftp_dtl (prtnum, prt_client_id, wh_id, ftpcod, uomcod, untqty) values ('SUZP1', '----', 'SUZW', 'SUZF', 'EA', 1)");
        // a destination that is no location, load or serialized asset: a new load (L) of that id takes the case onto the device
        shows(term("SUZTS2\n6\n\nSUZNEWC\nL\n", "INIT_POLICIES.xferdstid=1",
            "INIT_POLICIES.inventory_asset_cat_enabled=0").runForm("UNDIR_CASE_TRANSFER"), "dlgNewInvtidLvl");
        assertEquals("RDT001", first("select l.stoloc from invlod l, invsub s where s.lodnum = l.lodnum and s.subnum = 'SUZTS2' and l.lodnum = 'SUZNEWC'"));
    }

    @Test
    public void caseTransferQuantityCaptureCountsInTheFootprintOfTheCaseLoad() throws Exception {
        transferStock();
        sql("update prtmst set stkuom = 'EA', lotflg = 0, sup_lot_flg = 0, revflg = 0, orgflg = 0 where prtnum = 'SUZP1'",
            "delete from prtftp_dtl where prtnum = 'SUZP1'", "delete from prtftp where prtnum = 'SUZP1'",
            "insert into prtftp (prtnum, prt_client_id, wh_id, ftpcod, defftp_flg) values ('SUZP1', '----', 'SUZW', 'SUZF', 1)",
            "insert into prtftp (prtnum, prt_client_id, wh_id, ftpcod, defftp_flg) values ('SUZP1', '----', 'SUZW', 'SUZF2', 0)",
            "insert into prtftp_dtl (prtnum, prt_client_id, wh_id, ftpcod, uomcod, untqty) values ('SUZP1', '----', 'SUZW', 'SUZF', 'EA', 1)",
            "insert into prtftp_dtl (prtnum, prt_client_id, wh_id, ftpcod, uomcod, untqty) values ('SUZP1', '----', 'SUZW', 'SUZF2', 'CS', 3)",
            "update invdtl set ftpcod = 'SUZF' where dtlnum = 'SUZTD1'", "update invdtl set ftpcod = 'SUZF2' where dtlnum = 'SUZTD2'");
        // the case of load SUZTL2, then the quantity capture key: only that load's footprint is offered, not SUZTL1's too
        shows(term("SUZTS2\nF9\n").runForm("UNDIR_CASE_TRANSFER"), "[QUANTITY_CAPTURE]", "lblFtpCod: SUZF2", "total_nums: 1");
        eachFootprint();
    }

    @Test
    public void caseTransferOfTheWholeCaseCountedInCasesTakesTheCaseOntoTheDevice() throws Exception {
        transferStock();
        sql("update prtmst set stkuom = 'EA', lotflg = 0, sup_lot_flg = 0, revflg = 0, orgflg = 0 where prtnum = 'SUZP1'",
            "delete from prtftp_dtl where prtnum = 'SUZP1'", "delete from prtftp where prtnum = 'SUZP1'",
            "insert into prtftp (prtnum, prt_client_id, wh_id, ftpcod, defftp_flg) values ('SUZP1', '----', 'SUZW', 'SUZF2', 1)",
            "insert into prtftp_dtl (prtnum, prt_client_id, wh_id, ftpcod, uomcod, untqty) values ('SUZP1', '----', 'SUZW', 'SUZF2', 'CS', 3)",
            "update invdtl set ftpcod = 'SUZF2' where dtlnum = 'SUZTD2'");
        // the case of 6 units counted as 2 cases of 3 through the quantity capture key: it goes whole, keeping its id
        shows(term("SUZTS2\nF9\n2\n\n\nSUZTD\n", "INIT_POLICIES.xferdstid=1", "INIT_POLICIES.xfermergeondep=1").runForm("UNDIR_CASE_TRANSFER"),
            "[DEPOSIT_A]", "dstloc: SUZTD", "lodnum: SUZTS2");
        assertEquals("RDT001", first("select l.stoloc from invlod l, invsub s where s.lodnum = l.lodnum and s.subnum = 'SUZTS2'"));
        eachFootprint();
    }

    /** Part SUZP1 back to its one footprint SUZF of eaches, which the other screens' tests count in. */
    private static void eachFootprint() throws Exception {
        sql("delete from prtftp_dtl where prtnum = 'SUZP1'", "delete from prtftp where prtnum = 'SUZP1'",
            "insert into prtftp (prtnum, prt_client_id, wh_id, ftpcod, defftp_flg) values ('SUZP1', '----', 'SUZW', 'SUZF', 1)",
            "insert into prtftp_dtl (prtnum, prt_client_id, wh_id, ftpcod, uomcod, untqty) values ('SUZP1', '----', 'SUZW', 'SUZF', 'EA', 1)");
    }

    @Test
    public void caseTransferShowsTheAttributesOfTheCaseWhereThePartTracksThem() throws Exception {
        transferStock();
        firstAttributeTracked();
        sql("update invdtl set inv_attr_str1 = 'RED' where dtlnum = 'SUZTD2'");
        try {
            shows(term("SUZTS2\n").runForm("UNDIR_CASE_TRANSFER"), "[UDIA_DISPLAY]", "LblInv_attr_str1: RED");
        } finally {
            noAttributeTracked();
        }
    }

    /**
     * Load SUZHL of part SUZHP (load level lodlvl) on device RDT001, which a threshold pick SUZHW of 4 took whole (its
     * sub-loads and details are each test's), and the sign-in location SUZHLOG.
     */
    private static void thresholdPickLoadOnDevice(String lodlvl) throws Exception {
        sql("delete from invlod where lodnum in ('SUZHL', 'SUZHSL') or stoloc = 'RDT001'", "delete from invsub where lodnum = 'SUZHL'",
            "delete from invdtl where dtlnum like 'SUZHD_'", "delete from pckwrk_hdr where wrkref = 'SUZHW'", "delete from pckwrk_dtl where wrkref = 'SUZHW'",
            "delete from prtmst where prtnum = 'SUZHP'", "delete from prtftp_dtl where prtnum = 'SUZHP'", "delete from locmst where stoloc in ('RDT001', 'SUZHLOG')",
            "delete from rftmst where devcod = 'RDT001'", "delete from vehacc where vehtyp = 'SUZVT'",
            "insert into rftmst (devcod, wh_id, vehtyp) values ('RDT001', 'SUZW', 'SUZVT')", "insert into vehacc (vehtyp) values ('SUZVT')",
            "delete from aremst where arecod = 'SUZHA'", "insert into aremst (arecod, wh_id, expflg, shpflg, adjflg, stgflg, rcv_stgflg, pckcod, xdaflg)"
                + " values ('SUZHA', 'SUZW', 0, 0, 0, 0, 0, 'N', 0)",
            "insert into locmst (stoloc, wh_id, arecod) values ('SUZHLOG', 'SUZW', 'SUZAR')", "insert into locmst (stoloc, wh_id, arecod) values ('RDT001', 'SUZW', 'SUZHA')",
            "insert into prtmst (prtnum, prt_client_id, wh_id_tmpl, stkuom, lodlvl) values ('SUZHP', '----', 'SUZW', 'EA', '" + lodlvl + "')",
            "insert into prtftp_dtl (prtnum, prt_client_id, wh_id, ftpcod, uomcod, untqty, uomlvl) values ('SUZHP', '----', 'SUZW', 'SUZHF', 'EA', 1, 0)",
            "insert into pckwrk_hdr (wrkref, prtnum, prt_client_id, pckqty, appqty, wh_id, ftpcod, pck_uom, thresh_pck_flg)"
                + " values ('SUZHW', 'SUZHP', '----', 4, 4, 'SUZW', 'SUZHF', 'EA', 1)",
            "insert into pckwrk_dtl (wrkref_dtl, wrkref, cmbcod, pckqty, wh_id, ship_line_id) values ('SUZHWD', 'SUZHW', 'SUZHC', 4, 'SUZW', 'SUZHSL')",
            "insert into invlod (lodnum, stoloc, wh_id) values ('SUZHL', 'RDT001', 'SUZW')");
    }

    @Test
    public void thresholdSplitTransferOfASubLoadOfThePickLeavesThePickItsQuantityOnTheLoad() throws Exception {
        // a threshold pick of 4 took load SUZHL (four sub-loads of 2 units, the first two the pick's) onto the device
        thresholdPickLoadOnDevice("S");
        for (int i = 1; i <= 4; i++) {
            String pick = i <= 2 ? "'SUZHW', 'SUZHWD', 'SUZHSL'" : "null, null, null";
            sql("insert into invsub (lodnum, subnum) values ('SUZHL', 'SUZHS" + i + "')",
                "insert into invdtl (subnum, dtlnum, prtnum, prt_client_id, untqty, wrkref, wrkref_dtl, ship_line_id, invsts, ftpcod, asnflg)"
                    + " values ('SUZHS" + i + "', 'SUZHD" + i + "', 'SUZHP', '----', 2, " + pick + ", 'A', 'SUZHF', 0)");
        }
        try {
            // sign-in recovery opens THRESH_SPLIT: the split load, an unknown sub-load, then the pick's first sub-load; a sub-load
            // that is none of the pick's completes the split, no location is found for the split load, it is deposited and the menu follows
            String out = start("LOGIN_FORM", "SUZUSR\npw\nSUZHLOG\n\n\n\nSUZHSL\nSUZHSX\n\nSUZHS1\n\nSUZHSL\nSUZHS4\n\n\nSUZHLOG\n");
            shows(out, "[THRESH_SPLIT]", "LblSpltqtyrqd: 4", "ERROR 10323", "[UNDIR_TRANSFER]", "ERROR -1403");
            assertEquals(out, true, out.indexOf("[UNDIR_MENU]") > out.indexOf("[DEPOSIT_A]") && !out.contains("[PICKUP_A]"));
            assertEquals("SUZHLOG", first("select stoloc from invlod where lodnum = 'SUZHSL'"));
            assertEquals("SUZHSL -", first("select s.lodnum || ' ' || nvl(d.wrkref, '-') from invsub s, invdtl d where d.dtlnum = 'SUZHD1' and s.subnum = d.subnum"));
            // the load keeps the pick's 4 units: a sub-load that was none of the pick's takes the first one's place
            assertEquals("SUZHD2 SUZHD3", first("select listagg(d.dtlnum, ' ') within group (order by d.dtlnum) from invsub s, invdtl d"
                + " where s.lodnum = 'SUZHL' and d.subnum = s.subnum and d.wrkref = 'SUZHW' and d.wrkref_dtl = 'SUZHWD' and d.ship_line_id = 'SUZHSL'"));
        }
        finally {
            sql("delete from rftmst where devcod = 'RDT001'", "delete from invlod where stoloc = 'RDT001'");
        }
    }

    @Test
    public void thresholdSplitTransferOfADetailMovesTheDetailScanned() throws Exception {
        // a threshold pick of 4 took load SUZHL of a detail-level part onto the device: sub-load SUZHS1 holds the pick's
        // details SUZHD1 and SUZHD2, sub-load SUZHS2 the details SUZHD3 and SUZHD4 (2 units each)
        thresholdPickLoadOnDevice("D");
        sql("insert into invsub (lodnum, subnum) values ('SUZHL', 'SUZHS1')", "insert into invsub (lodnum, subnum) values ('SUZHL', 'SUZHS2')");
        for (int i = 1; i <= 4; i++) {
            String pick = i <= 2 ? "'SUZHW', 'SUZHWD', 'SUZHSL'" : "null, null, null";
            sql("insert into invdtl (subnum, dtlnum, prtnum, prt_client_id, untqty, wrkref, wrkref_dtl, ship_line_id, invsts, ftpcod, asnflg)"
                + " values ('SUZHS" + (i + 1) / 2 + "', 'SUZHD" + i + "', 'SUZHP', '----', 2, " + pick + ", 'A', 'SUZHF', 0)");
        }
        try {
            // sign-in recovery opens THRESH_SPLIT: the split load, then the second detail of SUZHS2, transferred onto it
            String out = start("LOGIN_FORM", "SUZUSR\npw\nSUZHLOG\n\n\n\nSUZHSL\nSUZHD4\n\n");
            shows(out, "[UNDIR_TRANSFER]", "LblOrigqty: 6");
            assertEquals("SUZHD4", first("select listagg(d.dtlnum, ' ') within group (order by d.dtlnum) from invsub s, invdtl d"
                + " where s.lodnum = 'SUZHSL' and d.subnum = s.subnum"));
        }
        finally {
            sql("delete from rftmst where devcod = 'RDT001'", "delete from invlod where stoloc = 'RDT001'");
        }
    }

    @Test
    public void sortedDepositTakesTheLoadOntoTheDevice() throws Exception {
        sql("delete from invlod where lodnum = 'SUZSDL'", "delete from invsub where subnum = 'SUZSDS'",
            "insert into invlod (lodnum, stoloc, wh_id) values ('SUZSDL', 'SUZM1', 'SUZW')",
            "insert into invsub (subnum, lodnum) values ('SUZSDS', 'SUZSDL')");
        // an unknown id first, then a sub-load of the load
        shows(term("SUZL1\n\nSUZSDS\n").runForm("UNDIR_SORTEDDEPOSIT"), "ERROR -1403");
        assertEquals("RDT001", first("select stoloc from invlod where lodnum = 'SUZSDL'"));
    }

    @Test
    public void inventorySplitSplitsTheSubLoadIntoNewSubLoads() throws Exception {
        sql("delete from invlod where lodnum = 'SUZSPL'", "delete from invsub where lodnum = 'SUZSPL'",
            "delete from invdtl where dtlnum = 'SUZSPD' or subnum in ('SUZNS1', 'SUZNS2')",
            "insert into invlod (lodnum, stoloc, wh_id) values ('SUZSPL', 'SUZM1', 'SUZW')",
            "insert into invsub (subnum, lodnum) values ('SUZSPS', 'SUZSPL')",
            "insert into invdtl (dtlnum, subnum, prtnum, prt_client_id, untqty, untcas, invsts) values ('SUZSPD', 'SUZSPS', 'SUZP1', '----', 8, 2, 'A')");
        // an unknown id, then more cases than the sub-load holds, then two
        String out = term("SUZL1\n\nSUZSPS\n5\n\n2\nSUZNS1\nSUZNS2\nY\n").runForm("UNDIR_INVSPLIT");
        shows(out, "ERROR -1403", "[CASESPLIT]", "LblUntqty: 4");
        assertEquals("4", first("select untqty from invdtl where subnum = 'SUZNS1'"));
        assertEquals("4", first("select untqty from invdtl where subnum = 'SUZNS2'"));
    }

    @Test
    public void inventoryAdjustListsTheInventoryOfTheLocationForAdjustment() throws Exception {
        sql("delete from rf_invadj where stoloc = 'SUZLOC'");
        String out = term("NOLOC\n\nSUZLOC\n").runForm("UNDIR_INVADJ");
        shows(out, "errInvalidLocnum", "[INV_ADJUSTMENT_DSP]", "SUZLD1 5 SUZP1", "SUZLD1 7 SUZP1");
        assertEquals("2", first("select count(*) from rf_invadj where stoloc = 'SUZLOC'"));
    }

    @Test
    public void reverseProductionTakesTheProducedLoadBackFromItsWorkOrder() throws Exception {
        sql("delete from wkohdr where prtnum = 'SUZP1' and wh_id = 'SUZW'", "delete from invlod where lodnum = 'SUZRPL'",
            "delete from invsub where subnum = 'SUZRPS'", "delete from invdtl where dtlnum = 'SUZRPD'",
            "insert into wkohdr (wkonum, wkorev, client_id, wh_id, prdlin, start_flg, prtnum, prt_client_id, tot_dlvqty)"
                + " values ('SUZRWO', '1', '----', 'SUZW', 'SUZLINE', 1, 'SUZP1', '----', 10)",
            "insert into invlod (lodnum, stoloc, wh_id) values ('SUZRPL', 'SUZLINE', 'SUZW')",
            "insert into invsub (subnum, lodnum) values ('SUZRPS', 'SUZRPL')",
            "insert into invdtl (dtlnum, subnum, prtnum, prt_client_id, untqty, invsts) values ('SUZRPD', 'SUZRPS', 'SUZP1', '----', 4, 'A')");
        // stock of the part that was not produced (SUZLD1, at SUZLOC) is refused; the load produced on the line is reversed
        shows(term("SUZLD1\n\nSUZRPL\nY\n").runForm("UNDIR_REVERSE_PRODUCTION"), "ERROR -1403", "dlgOkToReverse");
        assertEquals("6", first("select tot_dlvqty from wkohdr where wkonum = 'SUZRWO'"));
        assertEquals(null, first("select lodnum from invlod where lodnum = 'SUZRPL'"));
    }

    @Test
    public void identifyTakesTheTruckAndNewLoadToIdentifyLoad() throws Exception {
        sql("delete from supmst where supnum = 'SUZSUP'", "insert into supmst (supnum, client_id) values ('SUZSUP', '----')");
        // a location that is no receipt first, then the truck and the new load
        RfTerminal t = term("SUZM1\n\nSUZRT1\nSUZNEWL\n");
        String out = t.runForm("UNDIR_IDENTIFY");
        shows(out, "errInvalidRcvtrk", "lblInvNum: SUZINV1", "[IDENTIFY_LOAD]", "prev_form: UNDIR_IDENTIFY");
        assertEquals("SUZRT1", t.getVariable("UNDIR_IDENTIFY.trknum"));
        shows(term("SUZRT1\n\n\n").runForm("UNDIR_RECEIPT_DSP"), "lblInvNum: SUZINV1");
    }

    @Test
    public void identifyLooksUpTheReceiveLanesForACheckedInTruckWithoutOne() throws Exception {
        // a checked-in truck on no trailer and with no receive lane: with no lane free the user is told, else asked to check it in
        sql("delete from rcvtrk where trknum = 'SUZRT5'",
            "insert into rcvtrk (trknum, wh_id, rcvtrk_stat) values ('SUZRT5', 'SUZW', 'CI')");
        String out = term("SUZRT5\n").runForm("UNDIR_IDENTIFY");
        assertEquals(true, out.contains("errNoAvRcvAStg") || out.contains("dlgTruckNotCheckedIn"));
    }

    @Test
    public void identifyTakesAnAsnLoadOfAnotherReceiptOffItWhenTheUserAgrees() throws Exception {
        sql("delete from supmst where supnum = 'SUZSUP'", "delete from rcvtrk where trknum = 'SUZRT9'", "delete from rcvlin where trknum = 'SUZRT9'",
            "delete from aremst where arecod = 'SUZEXP'", "delete from locmst where stoloc = 'SUZRT9'",
            "delete from invlod where stoloc = 'SUZRT9'", "delete from invsub where subnum like 'SUZAS%'", "delete from invdtl where dtlnum like 'SUZAD%'",
            "insert into supmst (supnum, client_id) values ('SUZSUP', '----')",
            "insert into rcvtrk (trknum, wh_id, trlr_id, rcvtrk_stat) values ('SUZRT9', 'SUZW', 'SUZRTL', 'R')",
            "insert into aremst (arecod, wh_id, expflg, rcv_dck_flg) values ('SUZEXP', 'SUZW', 1, 0)",
            "insert into locmst (stoloc, wh_id, arecod) values ('SUZRT9', 'SUZW', 'SUZEXP')",
            "insert into rcvlin (trknum, invnum, supnum, client_id, wh_id, rcvkey, prtnum, prt_client_id, expqty)"
                + " values ('SUZRT9', 'SUZINV9', 'SUZSUP', '----', 'SUZW', 'SUZRK9', 'SUZP1', '----', 9)");
        for (int i = 1; i <= 2; i++) {
            sql("insert into invlod (lodnum, stoloc, wh_id) values ('SUZAL" + i + "', 'SUZRT9', 'SUZW')",
                "insert into invsub (subnum, lodnum) values ('SUZAS" + i + "', 'SUZAL" + i + "')",
                "insert into invdtl (dtlnum, subnum, prtnum, prt_client_id, untqty, invsts, asnflg, rcvkey) values ('SUZAD" + i
                    + "', 'SUZAS" + i + "', 'SUZP1', '----', " + (i + 3) + ", 'A', 1, 'SUZRK9')");
        }
        // an unknown truck, then the truck and an ASN load of receipt SUZRT9: taken off it, the id is identified anew
        shows(term("NOTRK\n\nSUZRT1\nSUZAL1\nY\n").runForm("UNDIR_IDENTIFY"), "errInvalidRcvtrk", "dlgAsnOnDifferentMasterReceipt",
            "[IDENTIFY_LOAD]");
        assertEquals("SUZAL2", first("select listagg(lodnum, ',') from invlod where stoloc = 'SUZRT9'"));
        assertEquals("5", first("select expqty from rcvlin where rcvkey = 'SUZRK9'"));
    }

    @Test
    public void receiptDisplayOpensTheReceiptOfTheTruckAtTheDock() throws Exception {
        sql("delete from rcvlin where trknum = 'SUZRT1'");
        for (int i = 1; i <= 2; i++) {
            sql("insert into rcvlin (trknum, invnum, invlin, supnum, client_id, wh_id, prtnum, prt_client_id, expqty, rcvqty)"
                + " values ('SUZRT1', 'SUZINV1', '" + i + "', 'SUZSUP', '----', 'SUZW', 'SUZRP" + i + "', '----', " + (4 * i) + ", " + (4 * i) + ")");
        }
        // an unknown truck first, then the truck, its dock and its one invoice as shown: the receipt display
        // (RECEIPT_DSP) opens on them, finds no discrepancy on its lines and lists them all (baseline display columns)
        RfTerminal t = term("NOTRK\n\nSUZRT1\nSUZM1\n\n\n");
        shows(t.runForm("UNDIR_RECEIPT_DSP"), "errInvalidRcvtrk", "errNoDiscrepancyFound", "prtnum SUZRP1", "expqty 4",
            "prtnum SUZRP2", "expqty 8");
        assertEquals("SUZRT1", t.getVariable("RECEIPT_DSP.trknum"));
        assertEquals("SUZM1", t.getVariable("RECEIPT_DSP.yard_loc"));
        assertEquals("SUZINV1", t.getVariable("RECEIPT_DSP.invnum"));
    }

    @Test
    public void identifyTakesTheInvoiceTypedAfterTheLoad() throws Exception {
        sql("delete from supmst where supnum = 'SUZSUP'", "delete from rcvtrk where trknum = 'SUZRT2'", "delete from rcvinv where trknum = 'SUZRT2'",
            "insert into supmst (supnum, client_id) values ('SUZSUP', '----')",
            "update trlr set stoloc_wh_id = 'SUZW' where trlr_id = 'SUZRTL'",
            "insert into rcvtrk (trknum, wh_id, trlr_id, rcvtrk_stat) values ('SUZRT2', 'SUZW', 'SUZRTL', 'R')",
            "insert into rcvinv (trknum, invnum, supnum, client_id, wh_id) values ('SUZRT2', 'SUZINV3', 'SUZSUP', '----', 'SUZW')",
            "insert into rcvinv (trknum, invnum, supnum, client_id, wh_id) values ('SUZRT2', 'SUZINV4', 'SUZSUP', '----', 'SUZW')");
        // a truck of two invoices: back from the load's identification the next load is asked, then its invoice
        RfTerminal t = term("SUZRT2\nSUZNEWL\n\nSUZNEWL2\nSUZINV4\n");
        String out = t.runForm("UNDIR_IDENTIFY");
        assertEquals(2, out.split("\\[IDENTIFY_LOAD\\]", -1).length - 1);
        assertEquals("SUZINV4", t.getVariable("UNDIR_IDENTIFY.invnum"));
    }

    @Test
    public void reverseReceiptTakesTheReceivedLoadOffItsReceiveLine() throws Exception {
        sql("delete from rcvlin where trknum = 'SUZRT1'", "delete from invlod where lodnum = 'SUZRRL'",
            "delete from invsub where subnum = 'SUZRRS'", "delete from invdtl where dtlnum = 'SUZRRD'",
            "insert into rcvlin (trknum, invnum, supnum, client_id, wh_id, rcvkey, prtnum, prt_client_id, rcvqty, idnqty)"
                + " values ('SUZRT1', 'SUZINV1', 'SUZSUP', '----', 'SUZW', 'SUZRK', 'SUZP1', '----', 10, 10)",
            "insert into invlod (lodnum, stoloc, wh_id) values ('SUZRRL', 'SUZLOC', 'SUZW')",
            "insert into invsub (subnum, lodnum) values ('SUZRRS', 'SUZRRL')",
            "insert into invdtl (dtlnum, subnum, prtnum, prt_client_id, untqty, invsts, rcvkey) values ('SUZRRD', 'SUZRRS', 'SUZP1', '----', 4, 'A', 'SUZRK')");
        // declined: the form opens anew (left with F1) and nothing is reversed
        shows(term("SUZRRL\nN\nF1\n").runForm("UNDIR_REVERSE_RECEIPT"), "dlgOkToReverse");
        assertEquals("10", first("select rcvqty from rcvlin where rcvkey = 'SUZRK'"));
        assertEquals("SUZRRL", first("select lodnum from invlod where lodnum = 'SUZRRL'"));
        shows(term("SUZRRL\nY\n").runForm("UNDIR_REVERSE_RECEIPT"), "dlgOkToReverse");
        assertEquals("6", first("select rcvqty from rcvlin where rcvkey = 'SUZRK'"));
        assertEquals(null, first("select lodnum from invlod where lodnum = 'SUZRRL'"));
        shows(term("NOID\n").runForm("UNDIR_REVERSE_RECEIPT"), "errInvalidInvtid");
    }

    @Test
    public void reverseReceiptFromPutToStoreRefusesADetailWhoseAreaIsNotFound() throws Exception {
        sql("delete from rcvlin where rcvkey = 'SUZRK2'", "delete from invlod where lodnum = 'SUZRRL2'",
            "delete from invsub where subnum = 'SUZRRS2'", "delete from invdtl where dtlnum = 'SUZRRD2'",
            "insert into rcvlin (trknum, invnum, supnum, client_id, wh_id, rcvkey, prtnum, prt_client_id, rcvqty, idnqty)"
                + " values ('SUZRT1', 'SUZINV1', 'SUZSUP', '----', 'SUZW', 'SUZRK2', 'SUZP1', '----', 10, 10)",
            "insert into invlod (lodnum, stoloc, wh_id) values ('SUZRRL2', 'SUZM1', 'SUZW')",
            "insert into invsub (subnum, lodnum) values ('SUZRRS2', 'SUZRRL2')",
            "insert into invdtl (dtlnum, subnum, prtnum, prt_client_id, untqty, invsts, rcvkey) values ('SUZRRD2', 'SUZRRS2', 'SUZP1', '----', 4, 'A', 'SUZRK2')");
        // the detail handed from put-to-store stands at SUZM1, a location of no area: its error is shown, nothing is reversed
        String out = term("\nY\n", "UNDIR_REVERSE_RECEIPT.ComeFromPutToStore=1", "PUT_TO_STORE.dtlnum=SUZRRD2").runForm("UNDIR_REVERSE_RECEIPT");
        shows(out, "ERROR -1403");
        assertEquals(false, out.contains("dlgOkToReverse"));
        assertEquals("10", first("select rcvqty from rcvlin where rcvkey = 'SUZRK2'"));
    }

    @Test
    public void reverseAssetReversesTheReceiptOfTheSerializedAsset() throws Exception {
        sql("delete from rcv_asset where trknum = 'SUZRT1'",
            "insert into rcv_asset (asset_id, asset_stat, asset_typ, client_id, invnum, rcvqty, supnum, trknum, wh_id)"
                + " values ('SUZA1', 'G', 'SUZPAL', '----', 'SUZINV1', 1, 'SUZSUP', 'SUZRT1', 'SUZW')");
        String out = term("SUZRT1\nSUZINV2\n\nSUZINV1\nSUZPAL\nSUZA1\nY\n").runForm("UNDIR_REVERSE_ASSET");
        // an unknown invoice is refused, a serialised asset type asks for the asset id
        shows(out, "ERROR -1403", "LblAssetTyp: SUZPAL", "dlgOkToReverse");
        assertEquals("0", first("select rcvqty from rcv_asset where asset_id = 'SUZA1'"));
        // an unknown truck: no trailer is found for it
        shows(term("NOTRK\n").runForm("UNDIR_REVERSE_ASSET"), "ERROR 11486");
    }
}
