package com.belberen.wmd.formlogic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Screens CAPTURE_SER_ASSET_INFORMATION, CARTON_EXCEPTION, CARTON_RESIZE, CASE_CONFIRM,
 * CASESPLIT and CATCH_QTY_CAP.
 */
public class ScreensCaToCaTest extends ScreensAtoCBase {

    private static void serialAsset(int tempFlg) throws Exception {
        sql("delete from ser_asset where asset_id = 'I12A1'", "delete from asset_typ where asset_typ = 'I12SER'",
            "insert into ser_asset (asset_id, asset_tag, ser_num, asset_typ) values ('I12A1', 'TAG1', 'SN1', 'I12SER')",
            "insert into asset_typ (asset_typ, asset_cat, ser_flg, temp_flg) values ('I12SER', 'INV', 1, " + tempFlg + ")");
    }

    @Test
    public void captureSerAssetReceivesKnownAssetOnNewLoadAtTruck() throws Exception {
        serialAsset(0);
        sql("delete from asset_link where asset_id = 'I12A1'", "insert into asset_link (asset_id, asset_num) values ('I12A1', 'I12OLD')",
            "delete from invlod where stoloc = 'I12STRK'", "delete from wh where wh_id = '" + WH + "'",
            "insert into wh (wh_id, adr_id) values ('" + WH + "', 'I12ADR')");
        String out = new Term("I12A1\n\n\n\n\n\n\n\nY\n").var("ASSET_IDENTIFY.asset_typ", "I12SER").var("ASSET_IDENTIFY.mode", "EA")
                .var("ASSET_IDENTIFY.asset_stat", "AVL").var("UNDIR_IDENTIFY.trknum", "I12STRK").open("CAPTURE_SER_ASSET_INFORMATION");
        shows(out, "dlgOKToCreateAsset", "[PUTAWAY_ASSET]");
        String lod = first("select lodnum from invlod where stoloc = 'I12STRK' and asset_typ = 'I12SER'");
        assertEquals(lod, first("select asset_num from asset_link where asset_id = 'I12A1'"));
        assertEquals("AVL", first("select asset_stat from ser_asset where asset_id = 'I12A1'"));
    }

    @Test
    public void captureSerAssetOfTemporaryTypeAlreadyExists() throws Exception {
        serialAsset(1);
        String out = new Term("I12A1\n\n\n\n\n\n\n\n").var("ASSET_IDENTIFY.asset_typ", "I12SER")
                .open("CAPTURE_SER_ASSET_INFORMATION");
        assertTrue(out, out.contains("errAssetIdExists"));
    }

    @Test
    public void cartonExceptionFromClusterPickResizesCartonAndPrintsItsLabel() throws Exception {
        sql("delete from ctnmst where ctncod in ('I12CC', 'I12CC2')", "delete from mnu_opt where mnu_grp = 'mtfmnuCtnFull'",
            "delete from pckwrk_hdr where wrkref like 'I12E_K_' or (wh_id = '" + WH + "' and ctnnum is not null and ackdevcod is null)",
            "delete from pckwrk_dtl where wrkref like 'I12EKK_'", "delete from rftmst where devcod = 'RDT001' and wh_id = '" + WH + "'", "delete from locmst where stoloc = 'I12ESRC'",
            "insert into rftmst (devcod, wh_id) values ('RDT001', '" + WH + "')",
            "insert into locmst (stoloc, wh_id, arecod) values ('I12ESRC', '" + WH + "', 'I12AR')",
            "insert into ctnmst (ctncod, wh_id, lngdsc) values ('I12CC', '" + WH + "', 'I12 BOX')",
            "insert into ctnmst (ctncod, wh_id) values ('I12CC2', '" + WH + "')",
            "insert into mnu_opt (mnu_grp, srtseq, opt_typ, exec_nam, itm_desc) values ('mtfmnuCtnFull', 1, 'O', 'CARTON_RESIZE', 'RESIZE')");
        // two cartons, each a kit pick (K) and a pick (P) into it
        for (int i = 1; i <= 2; i++) {
            sql("insert into pckwrk_hdr (wrkref, wrktyp, prtnum, pcksts, appqty, pckqty, ctncod, wh_id) values ('I12EKK" + i + "', 'K', 'KITPART', 'R', 0, 1, 'I12CC', '" + WH + "')",
                "insert into pckwrk_dtl (wrkref, wrkref_dtl, subnum) values ('I12EKK" + i + "', 'I12EKD" + i + "', 'I12ECN" + i + "')",
                "insert into pckwrk_hdr (wrkref, wrktyp, prtnum, prt_client_id, pcksts, appqty, pckqty, ctnnum, srcloc, wh_id) values ('I12EWK" + i
                    + "', 'P', 'I12P1', '----', 'R', 0, 2, 'I12ECN" + i + "', 'I12ESRC', '" + WH + "')");
        }
        // the first carton batched (the other skipped), then at its pick the carton exception (F8): its one option, a new
        // carton code (an unknown one first) and its label
        String out = new Term("I12ECN1\nF6\nF4\nF8\nI12NOCC\n\nI12CC2\nY\n").var("INIT_POLICIES.inventory_asset_cat_enabled", "0")
                .from("UNDIR_MENU").open("UNDIR_CLUSTER_PICK");
        shows(out, "[PICKUP_A]", "[CARTON_RESIZE]", "lblCtnNum: I12ECN1", "errInvalidCarton", "stsPrintedToPrinter");
        assertEquals("I12CC2 I12CC2", first("select listagg(ctncod, ' ') from pckwrk_hdr where wrkref in ('I12EKK1', 'I12EWK1')"));
        assertEquals("1", first("select count(*) from pckwrk_hdr where ctnnum = 'I12ECN1' and lblprtdte is not null"));
        sql("delete from pckwrk_hdr where wrkref like 'I12E_K_'");
    }

    @Test
    public void caseConfirmFindsFirstMoveOfCartonPick() throws Exception {
        sql("delete from pckwrk_hdr where wrkref in ('I12WK', 'I12WR1')", "delete from pckwrk_dtl where wrkref = 'I12WK'",
            "delete from pckmov where cmbcod = 'I12CMB'", "delete from locmst where stoloc = 'I12SRC'",
            "delete from invsub where subnum = 'I12S1'", "delete from invdtl where subnum = 'I12S1'",
            "insert into pckwrk_hdr (pcksts, wrkref, wrktyp, wh_id) values ('R', 'I12WK', 'K', '" + WH + "')",
            "insert into pckwrk_dtl (wrkref, wrkref_dtl, subnum) values ('I12WK', 'I12WKD', 'I12S1')",
            "insert into pckwrk_hdr (pcksts, wrkref, cmbcod, srcloc, appqty, pckqty, wrktyp, wh_id, ctnnum)"
                + " values ('R', 'I12WR1', 'I12CMB', 'I12SRC', 0, 5, 'P', '" + WH + "', 'I12S1')",
            "insert into pckmov (cmbcod, seqnum, stoloc) values ('I12CMB', 2, 'I12LAST')",
            "insert into pckmov (cmbcod, seqnum, stoloc) values ('I12CMB', 1, 'I12NXT')",
            "insert into locmst (stoloc, wh_id, trvseq) values ('I12SRC', '" + WH + "', '1')");
        Term t = new Term("I12S1\n");
        String out = t.open("CASE_CONFIRM");
        assertEquals("I12WR1", t.t.getVariable("CASE_CONFIRM.wrkref"));
        assertEquals("I12NXT", t.t.getVariable("CASE_CONFIRM.nxtloc"));
        assertEquals("R", t.t.getVariable("CASE_CONFIRM.pcksts"));
        // an empty carton gets a new load number for its kit and goes on to the pick
        assertEquals("Y", t.t.getVariable("CASE_CONFIRM.crekit"));
        assertTrue(t.t.getVariable("CASE_CONFIRM.lodnum"), !t.t.getVariable("CASE_CONFIRM.lodnum").isEmpty());
        shows(out, "=== ttlPickupA [PICKUP_A]", "Label4: I12S1");
    }

    @Test
    public void caseConfirmRejectsUnknownOrUnreleasedCarton() throws Exception {
        String out = new Term("I12NOSUB\n").open("CASE_CONFIRM");
        assertTrue(out, out.contains("errInvalidSubnum"));
        sql("delete from pckwrk_hdr where wrkref = 'I12WK2'", "delete from pckwrk_dtl where wrkref = 'I12WK2'",
            "insert into pckwrk_hdr (pcksts, wrkref, wrktyp, wh_id) values ('C', 'I12WK2', 'K', '" + WH + "')",
            "insert into pckwrk_dtl (wrkref, wrkref_dtl, subnum) values ('I12WK2', 'I12WK2D', 'I12S2')");
        out = new Term("I12S2\n").open("CASE_CONFIRM");
        assertTrue(out, out.contains("errCasePickNotReleased"));
    }

    @Test
    public void casesplitCountsSubloadsThenSplits() throws Exception {
        sql("delete from invlod where lodnum = 'I12CL'", "delete from invsub where lodnum = 'I12CL'",
            "delete from invdtl where subnum in ('I12CSRC', 'I12S1', 'I12S2')",
            "insert into invlod (lodnum, stoloc, wh_id) values ('I12CL', 'I12LOC', '" + WH + "')",
            "insert into invsub (lodnum, subnum) values ('I12CL', 'I12CSRC')",
            "insert into invdtl (subnum, dtlnum, prtnum, prt_client_id, untqty, untcas) values ('I12CSRC', 'I12CD1', 'I12P1', '----', 20, 10)");
        String out = new Term("I12S1\nI12S2\n").var("CASESPLIT.invtid", "I12CSRC").var("CASESPLIT.numsub", "2")
                .var("CASESPLIT.prcsub", "0").open("CASESPLIT");
        assertTrue(out, out.contains("prcsub: 1"));
        assertTrue(out, out.contains("prcsub: 2"));
        // the 20 units went into the two scanned cases, 10 each, on the same load
        assertEquals("10", first("select sum(d.untqty) from invdtl d join invsub s on s.subnum = d.subnum where s.subnum = 'I12S1' and s.lodnum = 'I12CL'"));
        assertEquals("10", first("select sum(d.untqty) from invdtl d join invsub s on s.subnum = d.subnum where s.subnum = 'I12S2' and s.lodnum = 'I12CL'"));
    }

    @Test
    public void casesplitSameSubloadTwiceIsRejected() throws Exception {
        String out = new Term("I12S1\nI12S1\n").var("CASESPLIT.invtid", "I12L1").var("CASESPLIT.numsub", "3")
                .var("CASESPLIT.prcsub", "0").open("CASESPLIT");
        assertTrue(out, out.contains("errInvalidSubload"));
    }

    @Test
    public void catchQtyCapCapturesWeightOfEachCaseForCaller() throws Exception {
        sql("delete from prtmst where prtnum = 'I12P1' and wh_id_tmpl = '" + WH + "'", "delete from prtdsc where colval = 'I12P1|----|" + WH + "'",
            "delete from prtftp where prtnum = 'I12P1' and wh_id = '" + WH + "'",
            "delete from prtftp_dtl where prtnum = 'I12P1' and wh_id = '" + WH + "'",
            "insert into prtmst (prtnum, prt_client_id, wh_id_tmpl, stkuom) values ('I12P1', '----', '" + WH + "', 'EA')",
            "insert into prtdsc (colnam, colval, lngdsc, locale_id) values ('prtnum|prt_client_id|wh_id_tmpl', 'I12P1|----|" + WH + "', 'I12 WIDGET', 'US_ENGLISH')",
            "insert into prtftp (prtnum, prt_client_id, wh_id, ftpcod, defftp_flg) values ('I12P1', '----', '" + WH + "', 'I12FTP', 1)",
            "insert into prtftp_dtl (prtnum, prt_client_id, ftpcod, wh_id, uomcod, untqty) values ('I12P1', '----', 'I12FTP', '" + WH + "', 'CS', 10)");
        // from IDENTIFY_PART, as it hands the part and quantity on; a zero weight is out of tolerance and not taken
        Term t = new Term("0\nN\n10.5\n10.2\n5.1\n").var("CATCH_QTY_CAP.prtnum", "I12P1").var("CATCH_QTY_CAP.prt_client_id", "----")
                .var("CATCH_QTY_CAP.ftpcod", "I12FTP").var("CATCH_QTY_CAP.uomcod", "CS").var("CATCH_QTY_CAP.totqty", "25")
                .var("CATCH_QTY_CAP.untqty", "25").var("CATCH_QTY_CAP.current_num", "1").var("CATCH_QTY_CAP.barcod_flg", "0")
                .var("CATCH_QTY_CAP.orig_frm", "IDENTIFY_PART").from("IDENTIFY_PART");
        String out = t.open("CATCH_QTY_CAP");
        // 25 units are 2 full cases and a part case: 3 to capture
        assertTrue(out, out.contains("total_nums: 3"));
        assertTrue(out, out.contains("prtdsc: I12 WIDGET"));
        shows(out, "dlgCatchQtyToleranceNotMet");
        // the weights of the three cases go back to the caller
        assertEquals(25.8, Double.parseDouble(t.t.getVariable("IDENTIFY_PART.catch_qty")), 0.001);
    }

    @Test
    public void catchQtyCapOfPartWithoutPackDetailOfUnitShowsError() throws Exception {
        sql("delete from prtmst where prtnum = 'I12CQ2' and wh_id_tmpl = '" + WH + "'",
            "delete from prtftp where prtnum = 'I12CQ2' and wh_id = '" + WH + "'",
            "insert into prtmst (prtnum, prt_client_id, wh_id_tmpl, stkuom) values ('I12CQ2', '----', '" + WH + "', 'EA')",
            "insert into prtftp (prtnum, prt_client_id, wh_id, ftpcod, defftp_flg) values ('I12CQ2', '----', '" + WH + "', 'I12FTP', 1)");
        // no pack detail in the unit: the lookup's error is shown, not a crash
        Term t = new Term("\n").var("CATCH_QTY_CAP.prtnum", "I12CQ2").var("CATCH_QTY_CAP.prt_client_id", "----")
                .var("CATCH_QTY_CAP.ftpcod", "I12FTP").var("CATCH_QTY_CAP.uomcod", "CS").var("CATCH_QTY_CAP.totqty", "25")
                .var("CATCH_QTY_CAP.untqty", "25").var("CATCH_QTY_CAP.current_num", "1").var("CATCH_QTY_CAP.barcod_flg", "0")
                .var("CATCH_QTY_CAP.orig_frm", "IDENTIFY_PART").from("IDENTIFY_PART");
        String out = t.open("CATCH_QTY_CAP");
        assertTrue(out, out.contains("ERROR -1403") && !out.contains("Exception"));
        sql("delete from prtmst where prtnum = 'I12CQ2'", "delete from prtftp where prtnum = 'I12CQ2'");
    }
}
