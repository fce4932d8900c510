/*
 * Drives RF screens for fluid trailer loading, inline transfer and the inventory summary through a
 * scripted terminal. Each test seeds rows, opens a screen, and checks the printed text and the
 * rows or variables the screen leaves. The @Before method rebuilds a shared fixture: an area, the
 * device's location DEV, a dock location SDKDOCK, load SDKLODF sitting on DEV, and trailer SDKT1
 * at the dock; tests add their own rows on top. A Term takes its keyed lines as one
 * newline-separated string, and var presets screen variables before open enters the named screen.
 */
package com.belberen.wmd.formlogic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/** Fluid load, inline transfer, inventory summary and attribute capture screens. */
public class ScreensLoadTest extends ScreensDtoKBase {

    /**
     * Deletes run before inserts so each test starts from the same rows whatever an earlier run
     * left; the 'SDK%' patterns keep every delete to this suite's own keys, and prtftp_dtl is
     * cleared here because the inline-transfer test inserts into it.
     */
    @Before
    public void rows() throws Exception {
        sql("delete from invlod where lodnum like 'SDK%'",
            "delete from locmst where stoloc like 'SDK%'",
            "delete from aremst where arecod like 'SDK%'",
            "delete from trlr where trlr_id like 'SDK%'",
            "delete from trlr_act where trlr_id like 'SDK%'",
            "delete from prtftp_dtl where prtnum = 'SDKP1'");
        // A load "on the device" is just an invlod row whose stoloc is DEV, which is why DEV gets
        // a locmst row like any other location; trailer SDKT1 has status 'O' and yard location
        // SDKDOCK, the dock the fluid-load tests key.
        sql("insert into aremst (arecod, pckcod, bldg_id, wh_id) values ('SDKARE', 'SDKPCK', 'SDKB', '" + WH + "')",
            "insert into locmst (stoloc, arecod, wh_id) values ('" + DEV + "', 'SDKARE', '" + WH + "')",
            "insert into locmst (stoloc, arecod, wh_id) values ('SDKDOCK', 'SDKARE', '" + WH + "')",
            "insert into invlod (lodnum, stoloc, wh_id) values ('SDKLODF', '" + DEV + "', '" + WH + "')",
            "insert into trlr (trlr_id, trlr_num, carcod, yard_loc, yard_loc_wh_id, trlr_stat) values ('SDKT1', 'SDKTN1', 'SDKCAR', 'SDKDOCK', '" + WH + "', 'O')");
    }

    /**
     * The keyed lines are the bad location SDKBAD (rejected with errInvalidLocnum), an empty line,
     * the trailer's yard location SDKDOCK, then the load id. The preset FLUID_LOAD variables give
     * the load, trailer, yard location and trailer number a calling screen would leave.
     */
    @Test
    public void fluidLoadChecksDockThenHandsLoadToDeposit() throws Exception {
        Term t = new Term("SDKBAD\n\nSDKDOCK\nSDKLODF\n").from("LOAD_TRLR").var("FLUID_LOAD.invtid", "SDKLODF")
            .var("FLUID_LOAD.trlr_id", "SDKT1").var("FLUID_LOAD.yard_loc", "SDKDOCK").var("FLUID_LOAD.trlr_num", "SDKTN1");
        String out = t.open("FLUID_LOAD");
        assertTrue(out, out.contains("errInvalidLocnum"));
        // the trailer is being loaded; the user's own activity ends with the deposit step
        assertEquals("Load", first("select act_typ from trlr_act where trlr_id = 'SDKT1' and usr_id = 'SYSTEM'"));
        // The test expects first to give null here, meaning the signed-in user USR has no trlr_act
        // row for SDKT1 yet, while the SYSTEM row already reads 'Load'.
        assertEquals(null, first("select act_typ from trlr_act where trlr_id = 'SDKT1' and usr_id = '" + USR + "'"));
        // DEPOSIT_A is a product screen outside the project
        assertTrue(out, out.contains("[DEPOSIT_A]"));
    }

    /**
     * The gap between untqty 2 and the single inv_serv_num row is what must stop the Enter on
     * FLUID_LOAD with errSerialNumNotCaptured. rows() doesn't clear these tables, so the test
     * deletes its own keys before inserting.
     */
    @Test
    public void fluidLoadAsksSerialNumbersOfLoadFirst() throws Exception {
        // the part's serial numbers are captured per detail: two units, one serial number recorded
        sql("delete from invsub where subnum = 'SDKSUBF'", "delete from invdtl where dtlnum = 'SDKDTLF'",
            "delete from prtmst where prtnum = 'SDKPSER'", "delete from inv_ser_num where invtid = 'SDKDTLF'",
            "insert into prtmst (prtnum, prt_client_id, wh_id_tmpl, ser_lvl) values ('SDKPSER', '----', '" + WH + "', 'D')",
            "insert into invsub (subnum, lodnum) values ('SDKSUBF', 'SDKLODF')",
            "insert into invdtl (dtlnum, subnum, prtnum, prt_client_id, untqty) values ('SDKDTLF', 'SDKSUBF', 'SDKPSER', '----', 2)",
            "insert into inv_ser_num (invtid, ser_lvl, ser_num) values ('SDKDTLF', 'D', 'SDKSN1')");
        String out = new Term("\n").from("LOAD_TRLR").var("FLUID_LOAD.invtid", "SDKLODF")
            .var("FLUID_LOAD.trlr_id", "SDKT1").var("FLUID_LOAD.yard_loc", "SDKDOCK").open("FLUID_LOAD");
        assertTrue(out, out.contains("errSerialNumNotCaptured"));
    }

    /**
     * The detail with the uncaptured serial number sits on a second load, SDKLODG, not on the load
     * named in FLUID_LOAD.invtid. With issglscnlodenabled at 1 the screen must look past the named
     * load to the others on DEV. It then reports errSerialNumNotCapturedForLoads and repoints
     * FLUID_LOAD.invtid, which the test reads back through t.t.getVariable.
     */
    @Test
    public void fluidLoadSingleScanNamesLoadsWithSerialNumbersToCapture() throws Exception {
        // single-scan loading on: two loads on the device, one with a detail whose serial number isn't captured
        sql("delete from invsub where subnum = 'SDKSUBF'", "delete from invdtl where dtlnum = 'SDKDTLF'",
            "delete from prtmst where prtnum = 'SDKPSER'", "delete from inv_ser_num where invtid = 'SDKDTLF'",
            "insert into prtmst (prtnum, prt_client_id, wh_id_tmpl, ser_lvl) values ('SDKPSER', '----', '" + WH + "', 'D')",
            "insert into invlod (lodnum, stoloc, wh_id) values ('SDKLODG', '" + DEV + "', '" + WH + "')",
            "insert into invsub (subnum, lodnum) values ('SDKSUBF', 'SDKLODG')",
            "insert into invdtl (dtlnum, subnum, prtnum, prt_client_id, untqty) values ('SDKDTLF', 'SDKSUBF', 'SDKPSER', '----', 1)");
        Term t = new Term("\n").from("LOAD_TRLR").var("INIT_POLICIES.issglscnlodenabled", "1").var("FLUID_LOAD.invtid", "SDKLODF")
            .var("FLUID_LOAD.trlr_id", "SDKT1").var("FLUID_LOAD.yard_loc", "SDKDOCK");
        String out = t.open("FLUID_LOAD");
        assertTrue(out, out.contains("errSerialNumNotCapturedForLoads"));
        // the load whose serial numbers are to be captured first
        assertEquals("SDKLODG", t.t.getVariable("FLUID_LOAD.invtid"));
    }

    /**
     * With SDKLODF deleted, DEV holds no load, so the screen must leave before it asks for a
     * destination; the check is that the '> DstlocLbl' prompt never appears.
     */
    @Test
    public void fluidLoadNothingOnDeviceGoesBack() throws Exception {
        sql("delete from invlod where lodnum = 'SDKLODF'");
        String out = new Term("\n").from("LOAD_TRLR").var("FLUID_LOAD.invtid", "SDKLODF")
            .var("FLUID_LOAD.trlr_id", "SDKT1").open("FLUID_LOAD");
        assertTrue(out, !out.contains("> DstlocLbl"));
    }

    /**
     * The fixture load SDKLODF on DEV has no asset_typ, so entering INLINE_TRANSFER from
     * UNDIR_MENU must prompt for a source id (LblSrcid) and print no ERROR 501.
     */
    @Test
    public void inlineTransferWithoutAssetOnDeviceAsksSource() throws Exception {
        String out = new Term("\n").from("UNDIR_MENU").open("INLINE_TRANSFER");
        assertTrue(out, out.contains("> LblSrcid") && !out.contains("ERROR 501"));
    }

    /**
     * Two loads of part SDKP1 sit at SDKLOC1: 4 units on SDKLODT with asset type SDKPAL, and 9 on
     * SDKLODU. Their default footprint SDKF holds 1 per EA. SDKLODF is removed so DEV starts
     * empty, and device SDKPRT is added so LABEL_LOAD has a print station to accept.
     */
    @Test
    public void inlineTransferTakesLoadOntoDeviceLabelsItAndHandsItToDeposit() throws Exception {
        // a pallet-type load (no serialized asset) of a part that stays at the location
        sql("delete from invsub where subnum like 'SDK%'", "delete from invdtl where dtlnum like 'SDK%'",
            "delete from prtftp where prtnum = 'SDKP1'",
            "insert into locmst (stoloc, arecod, wh_id) values ('SDKLOC1', 'SDKARE', '" + WH + "')",
            "insert into locmst (stoloc, arecod, wh_id) values ('SDKLOC2', 'SDKARE', '" + WH + "')",
            "insert into invlod (lodnum, stoloc, wh_id, asset_typ) values ('SDKLODT', 'SDKLOC1', '" + WH + "', 'SDKPAL')",
            "insert into invsub (subnum, lodnum) values ('SDKSUBT', 'SDKLODT')",
            "insert into invdtl (dtlnum, subnum, prtnum, prt_client_id, untqty, invsts, ftpcod) values ('SDKDTLT', 'SDKSUBT', 'SDKP1', '----', 4, 'A', 'SDKF')",
            "insert into invlod (lodnum, stoloc, wh_id) values ('SDKLODU', 'SDKLOC1', '" + WH + "')",
            "insert into invsub (subnum, lodnum) values ('SDKSUBU', 'SDKLODU')",
            "insert into invdtl (dtlnum, subnum, prtnum, prt_client_id, untqty, invsts, ftpcod) values ('SDKDTLU', 'SDKSUBU', 'SDKP1', '----', 9, 'A', 'SDKF')",
            "insert into prtftp (prtnum, prt_client_id, ftpcod, wh_id, defftp_flg) values ('SDKP1', '----', 'SDKF', '" + WH + "', 1)",
            "insert into prtftp_dtl (prtnum, prt_client_id, ftpcod, wh_id, uomcod, untqty) values ('SDKP1', '----', 'SDKF', '" + WH + "', 'EA', 1)");
        sql("delete from invlod where lodnum = 'SDKLODF'", "delete from devmst where devcod = 'SDKPRT'", "insert into devmst (devcod, wh_id) values ('SDKPRT', '" + WH + "')");
        // from the menu after sign-in: the load, its quantity and unit, the destination, then at LABEL_LOAD (labelling
        // on by default) a print station and the load's label
        String out = new Term("INLINE_TRANSFER\nSDKLODT\n\nEA\nSDKLOC2\nSDKPRT\nSDKLODT\n").open("INIT_POLICIES");
        // The input runs from INIT_POLICIES through the menu, so any text beginning "ERROR 5"
        // anywhere in the chain fails the test before the screen checks.
        assertTrue(out, !out.contains("ERROR 5"));
        shows(out, "[LABEL_LOAD]", "lodnum: SDKLODT", "[DEPOSIT_A]", "dstloc: SDKLOC2");
        // Taking the load onto the device shows as SDKLODT's invlod.stoloc now being DEV, while
        // SDKLODU stays at SDKLOC1.
        assertEquals(DEV, first("select stoloc from invlod where lodnum = 'SDKLODT'"));
    }

    /**
     * The summary rows are handed to the screen through mtf().setSummaryDspRS, built by a DSQL
     * select from dual that yields one row, recnum 1 of totrec 1, at SDKLOC1. F4 must then list
     * SDKLODS, the load the inserted rows put at that location, before control reaches RACKQUIZ.
     */
    @Test
    public void invSummaryDspDetailKeyListsInventoryOfLocation() throws Exception {
        sql("delete from invsub where subnum like 'SDK%'", "delete from invdtl where dtlnum like 'SDK%'",
            "insert into locmst (stoloc, arecod, wh_id) values ('SDKLOC1', 'SDKARE', '" + WH + "')",
            "insert into invlod (lodnum, stoloc, wh_id) values ('SDKLODS', 'SDKLOC1', '" + WH + "')",
            "insert into invsub (subnum, lodnum) values ('SDKSUBS', 'SDKLODS')",
            "insert into invdtl (dtlnum, subnum, prtnum, prt_client_id, untqty, invsts) values ('SDKDTLS', 'SDKSUBS', 'SDKP1', '----', 10, 'A')");
        Term t = new Term("F4\n\n").from("UNDIR_RACKQUIZ");
        // The bracketed select goes to the terminal session's executeDSQL; its result replaces
        // reading a summary from tables, so the columns and values here are all the screen gets.
        t.mtf().setSummaryDspRS(t.t.getSession().executeDSQL("[select 'SDKP1' prtnum, '----' prt_client_id,"
            + " 'SDKLOC1' stoloc, 10 untqty, 1 recnum, 1 totrec, '" + WH + "' wh_id from dual]"));
        String out = t.open("INV_SUMMARY_DSP");
        shows(out, "[RACKQUIZ]", "SDKLODS");
    }

    /**
     * Two union-all rows, recnum 1 and 2 with totrec 2, make the counter read "1 of 2". The first
     * row's prtnum and untqty land in lblprtnum and lbluntqty.
     */
    @Test
    public void invSummaryDspShowsCallersRowsWithTheirColumns() throws Exception {
        Term t = new Term("\n\n").from("UNDIR_RACKQUIZ");
        // the rack quiz leaves the inventory summary rows with WMDMTF
        t.mtf().setSummaryDspRS(t.t.getSession().executeDSQL("[select 'SDKP1' prtnum, '----' prt_client_id,"
            + " 'SDKLOC1' stoloc, 10 untqty, 'L1' lotnum, 1 recnum, 2 totrec, '" + WH + "' wh_id from dual"
            + " union all select 'SDKP2', '----', 'SDKLOC1', 4, 'L2', 2, 2, '" + WH + "' from dual]"));
        String out = t.open("INV_SUMMARY_DSP");
        assertTrue(out, out.contains("recnum: 1 of 2"));
        assertTrue(out, out.contains("lblprtnum: SDKP1") && out.contains("lbluntqty: 10"));
        // a column the caller's rows carry beyond the fixed ones gets its own field
        assertTrue(out, out.contains("lotnum: L1"));
    }

    /**
     * With one row, F3 (previous) has no earlier record to move to. Cutting the output at the last
     * [INV_SUMMARY_DSP] heading checks only the screen drawn after F3, which must still show
     * record 1 of 1 and part SDKP1.
     */
    @Test
    public void invSummaryDspPreviousKeyOnTheOnlyRecordShowsItAgain() throws Exception {
        Term t = new Term("F3\n").from("UNDIR_RACKQUIZ");
        t.mtf().setSummaryDspRS(t.t.getSession().executeDSQL("[select 'SDKP1' prtnum, '----' prt_client_id,"
            + " 'SDKLOC1' stoloc, 10 untqty, 'L1' lotnum, 1 recnum, 1 totrec, '" + WH + "' wh_id from dual]"));
        String out = t.open("INV_SUMMARY_DSP");
        String after = out.substring(out.lastIndexOf("[INV_SUMMARY_DSP]"));
        shows(after, "recnum: 1 of 1", "lblprtnum: SDKP1");
    }
}
