package com.belberen.wmd.formlogic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/** Fluid load, inline transfer, inventory summary and attribute capture screens. */
public class ScreensLoadTest extends ScreensDtoKBase {

    @Before
    public void rows() throws Exception {
        sql("delete from invlod where lodnum like 'I13%'",
            "delete from locmst where stoloc like 'I13%'",
            "delete from aremst where arecod like 'I13%'",
            "delete from trlr where trlr_id like 'I13%'",
            "delete from trlr_act where trlr_id like 'I13%'",
            "delete from prtftp_dtl where prtnum = 'I13P1'");
        sql("insert into aremst (arecod, pckcod, bldg_id, wh_id) values ('I13ARE', 'I13PCK', 'I13B', '" + WH + "')",
            "insert into locmst (stoloc, arecod, wh_id) values ('" + DEV + "', 'I13ARE', '" + WH + "')",
            "insert into locmst (stoloc, arecod, wh_id) values ('I13DOCK', 'I13ARE', '" + WH + "')",
            "insert into invlod (lodnum, stoloc, wh_id) values ('I13LODF', '" + DEV + "', '" + WH + "')",
            "insert into trlr (trlr_id, trlr_num, carcod, yard_loc, yard_loc_wh_id, trlr_stat) values ('I13T1', 'I13TN1', 'I13CAR', 'I13DOCK', '" + WH + "', 'O')");
    }

    @Test
    public void fluidLoadChecksDockThenHandsLoadToDeposit() throws Exception {
        Term t = new Term("I13BAD\n\nI13DOCK\nI13LODF\n").from("LOAD_TRLR").var("FLUID_LOAD.invtid", "I13LODF")
            .var("FLUID_LOAD.trlr_id", "I13T1").var("FLUID_LOAD.yard_loc", "I13DOCK").var("FLUID_LOAD.trlr_num", "I13TN1");
        String out = t.open("FLUID_LOAD");
        assertTrue(out, out.contains("errInvalidLocnum"));
        // the trailer is being loaded; the user's own activity ends with the deposit step
        assertEquals("Load", first("select act_typ from trlr_act where trlr_id = 'I13T1' and usr_id = 'SYSTEM'"));
        assertEquals(null, first("select act_typ from trlr_act where trlr_id = 'I13T1' and usr_id = '" + USR + "'"));
        // DEPOSIT_A is a product screen outside the project
        assertTrue(out, out.contains("[DEPOSIT_A]"));
    }

    @Test
    public void fluidLoadAsksSerialNumbersOfLoadFirst() throws Exception {
        // the part's serial numbers are captured per detail: two units, one serial number recorded
        sql("delete from invsub where subnum = 'I13SUBF'", "delete from invdtl where dtlnum = 'I13DTLF'",
            "delete from prtmst where prtnum = 'I13PSER'", "delete from inv_ser_num where invtid = 'I13DTLF'",
            "insert into prtmst (prtnum, prt_client_id, wh_id_tmpl, ser_lvl) values ('I13PSER', '----', '" + WH + "', 'D')",
            "insert into invsub (subnum, lodnum) values ('I13SUBF', 'I13LODF')",
            "insert into invdtl (dtlnum, subnum, prtnum, prt_client_id, untqty) values ('I13DTLF', 'I13SUBF', 'I13PSER', '----', 2)",
            "insert into inv_ser_num (invtid, ser_lvl, ser_num) values ('I13DTLF', 'D', 'I13SN1')");
        String out = new Term("\n").from("LOAD_TRLR").var("FLUID_LOAD.invtid", "I13LODF")
            .var("FLUID_LOAD.trlr_id", "I13T1").var("FLUID_LOAD.yard_loc", "I13DOCK").open("FLUID_LOAD");
        assertTrue(out, out.contains("errSerialNumNotCaptured"));
    }

    @Test
    public void fluidLoadSingleScanNamesLoadsWithSerialNumbersToCapture() throws Exception {
        // single-scan loading on: two loads on the device, one with a detail whose serial number isn't captured
        sql("delete from invsub where subnum = 'I13SUBF'", "delete from invdtl where dtlnum = 'I13DTLF'",
            "delete from prtmst where prtnum = 'I13PSER'", "delete from inv_ser_num where invtid = 'I13DTLF'",
            "insert into prtmst (prtnum, prt_client_id, wh_id_tmpl, ser_lvl) values ('I13PSER', '----', '" + WH + "', 'D')",
            "insert into invlod (lodnum, stoloc, wh_id) values ('I13LODG', '" + DEV + "', '" + WH + "')",
            "insert into invsub (subnum, lodnum) values ('I13SUBF', 'I13LODG')",
            "insert into invdtl (dtlnum, subnum, prtnum, prt_client_id, untqty) values ('I13DTLF', 'I13SUBF', 'I13PSER', '----', 1)");
        Term t = new Term("\n").from("LOAD_TRLR").var("INIT_POLICIES.issglscnlodenabled", "1").var("FLUID_LOAD.invtid", "I13LODF")
            .var("FLUID_LOAD.trlr_id", "I13T1").var("FLUID_LOAD.yard_loc", "I13DOCK");
        String out = t.open("FLUID_LOAD");
        assertTrue(out, out.contains("errSerialNumNotCapturedForLoads"));
        // the load whose serial numbers are to be captured first
        assertEquals("I13LODG", t.t.getVariable("FLUID_LOAD.invtid"));
    }

    @Test
    public void fluidLoadNothingOnDeviceGoesBack() throws Exception {
        sql("delete from invlod where lodnum = 'I13LODF'");
        String out = new Term("\n").from("LOAD_TRLR").var("FLUID_LOAD.invtid", "I13LODF")
            .var("FLUID_LOAD.trlr_id", "I13T1").open("FLUID_LOAD");
        assertTrue(out, !out.contains("> DstlocLbl"));
    }

    @Test
    public void inlineTransferWithoutAssetOnDeviceAsksSource() throws Exception {
        String out = new Term("\n").from("UNDIR_MENU").open("INLINE_TRANSFER");
        assertTrue(out, out.contains("> LblSrcid") && !out.contains("ERROR 501"));
    }

    @Test
    public void inlineTransferTakesLoadOntoDeviceLabelsItAndHandsItToDeposit() throws Exception {
        // a pallet-type load (no serialized asset) of a part that stays at the location
        sql("delete from invsub where subnum like 'I13%'", "delete from invdtl where dtlnum like 'I13%'",
            "delete from prtftp where prtnum = 'I13P1'",
            "insert into locmst (stoloc, arecod, wh_id) values ('I13LOC1', 'I13ARE', '" + WH + "')",
            "insert into locmst (stoloc, arecod, wh_id) values ('I13LOC2', 'I13ARE', '" + WH + "')",
            "insert into invlod (lodnum, stoloc, wh_id, asset_typ) values ('I13LODT', 'I13LOC1', '" + WH + "', 'I13PAL')",
            "insert into invsub (subnum, lodnum) values ('I13SUBT', 'I13LODT')",
            "insert into invdtl (dtlnum, subnum, prtnum, prt_client_id, untqty, invsts, ftpcod) values ('I13DTLT', 'I13SUBT', 'I13P1', '----', 4, 'A', 'I13F')",
            "insert into invlod (lodnum, stoloc, wh_id) values ('I13LODU', 'I13LOC1', '" + WH + "')",
            "insert into invsub (subnum, lodnum) values ('I13SUBU', 'I13LODU')",
            "insert into invdtl (dtlnum, subnum, prtnum, prt_client_id, untqty, invsts, ftpcod) values ('I13DTLU', 'I13SUBU', 'I13P1', '----', 9, 'A', 'I13F')",
            "insert into prtftp (prtnum, prt_client_id, ftpcod, wh_id, defftp_flg) values ('I13P1', '----', 'I13F', '" + WH + "', 1)",
            "insert into prtftp_dtl (prtnum, prt_client_id, ftpcod, wh_id, uomcod, untqty) values ('I13P1', '----', 'I13F', '" + WH + "', 'EA', 1)");
        sql("delete from invlod where lodnum = 'I13LODF'", "delete from devmst where devcod = 'I13PRT'", "insert into devmst (devcod, wh_id) values ('I13PRT', '" + WH + "')");
        // from the menu after sign-in: the load, its quantity and unit, the destination, then at LABEL_LOAD (labelling
        // on by default) a print station and the load's label
        String out = new Term("INLINE_TRANSFER\nI13LODT\n\nEA\nI13LOC2\nI13PRT\nI13LODT\n").open("INIT_POLICIES");
        assertTrue(out, !out.contains("ERROR 5"));
        shows(out, "[LABEL_LOAD]", "lodnum: I13LODT", "[DEPOSIT_A]", "dstloc: I13LOC2");
        assertEquals(DEV, first("select stoloc from invlod where lodnum = 'I13LODT'"));
    }

    @Test
    public void invSummaryDspDetailKeyListsInventoryOfLocation() throws Exception {
        sql("delete from invsub where subnum like 'I13%'", "delete from invdtl where dtlnum like 'I13%'",
            "insert into locmst (stoloc, arecod, wh_id) values ('I13LOC1', 'I13ARE', '" + WH + "')",
            "insert into invlod (lodnum, stoloc, wh_id) values ('I13LODS', 'I13LOC1', '" + WH + "')",
            "insert into invsub (subnum, lodnum) values ('I13SUBS', 'I13LODS')",
            "insert into invdtl (dtlnum, subnum, prtnum, prt_client_id, untqty, invsts) values ('I13DTLS', 'I13SUBS', 'I13P1', '----', 10, 'A')");
        Term t = new Term("F4\n\n").from("UNDIR_RACKQUIZ");
        t.mtf().setSummaryDspRS(t.t.getSession().executeDSQL("[select 'I13P1' prtnum, '----' prt_client_id,"
            + " 'I13LOC1' stoloc, 10 untqty, 1 recnum, 1 totrec, '" + WH + "' wh_id from dual]"));
        String out = t.open("INV_SUMMARY_DSP");
        shows(out, "[RACKQUIZ]", "I13LODS");
    }

    @Test
    public void invSummaryDspShowsCallersRowsWithTheirColumns() throws Exception {
        Term t = new Term("\n\n").from("UNDIR_RACKQUIZ");
        // the rack quiz leaves the inventory summary rows with WMDMTF
        t.mtf().setSummaryDspRS(t.t.getSession().executeDSQL("[select 'I13P1' prtnum, '----' prt_client_id,"
            + " 'I13LOC1' stoloc, 10 untqty, 'L1' lotnum, 1 recnum, 2 totrec, '" + WH + "' wh_id from dual"
            + " union all select 'I13P2', '----', 'I13LOC1', 4, 'L2', 2, 2, '" + WH + "' from dual]"));
        String out = t.open("INV_SUMMARY_DSP");
        assertTrue(out, out.contains("recnum: 1 of 2"));
        assertTrue(out, out.contains("lblprtnum: I13P1") && out.contains("lbluntqty: 10"));
        // a column the caller's rows carry beyond the fixed ones gets its own field
        assertTrue(out, out.contains("lotnum: L1"));
    }

    @Test
    public void invSummaryDspPreviousKeyOnTheOnlyRecordShowsItAgain() throws Exception {
        Term t = new Term("F3\n").from("UNDIR_RACKQUIZ");
        t.mtf().setSummaryDspRS(t.t.getSession().executeDSQL("[select 'I13P1' prtnum, '----' prt_client_id,"
            + " 'I13LOC1' stoloc, 10 untqty, 'L1' lotnum, 1 recnum, 1 totrec, '" + WH + "' wh_id from dual]"));
        String out = t.open("INV_SUMMARY_DSP");
        String after = out.substring(out.lastIndexOf("[INV_SUMMARY_DSP]"));
        shows(after, "recnum: 1 of 1", "lblprtnum: I13P1");
    }
}
