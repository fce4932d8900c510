/*
 * Runs the carton and asset capture screens end to end against a database. Each test first deletes
 * and reinserts the rows it depends on with sql, then opens a form through a Term built from
 * newline-separated input lines, with var presetting other forms' variables and from setting the
 * form it is reached from. The text returned by open is checked with shows and contains. first
 * reads single values back to prove what the form wrote, such as asset links, carton codes, case
 * quantities and captured weights.
 */
package com.belberen.wmd.formlogic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Screens CAPTURE_SER_ASSET_INFORMATION, CARTON_EXCEPTION, CARTON_RESIZE, CASE_CONFIRM,
 * CASESPLIT and CATCH_QTY_CAP.
 */
public class ScreensCaToCaTest extends ScreensAtoCBase {

    /**
     * Resets serial asset SACA1 of type SACSER, deleting before inserting so a rerun starts from
     * the same rows; tempFlg is stored as asset_typ.temp_flg, 0 in the load test and 1 in the
     * refusal test, while ser_flg is always 1.
     */
    private static void serialAsset(int tempFlg) throws Exception {
        sql("delete from ser_asset where asset_id = 'SACA1'", "delete from asset_typ where asset_typ = 'SACSER'",
            "insert into ser_asset (asset_id, asset_tag, ser_num, asset_typ) values ('SACA1', 'TAG1', 'SN1', 'SACSER')",
            "insert into asset_typ (asset_typ, asset_cat, ser_flg, temp_flg) values ('SACSER', 'INV', 1, " + tempFlg + ")");
    }

    @Test
    public void captureSerAssetReceivesKnownAssetOnNewLoadAtTruck() throws Exception {
        serialAsset(0);
        // The asset_link row to SACOLD is seeded so the check below proves it gets overwritten,
        // and any load already at truck SACSTRK is removed so the lodnum lookup finds only the
        // load this run creates.
        sql("delete from asset_link where asset_id = 'SACA1'", "insert into asset_link (asset_id, asset_num) values ('SACA1', 'SACOLD')",
            "delete from invlod where stoloc = 'SACSTRK'", "delete from wh where wh_id = '" + WH + "'",
            "insert into wh (wh_id, adr_id) values ('" + WH + "', 'SACADR')");
        // SACA1 is scanned, the blank lines pass the remaining fields and Y answers the create
        // dialog; the preset ASSET_IDENTIFY and UNDIR_IDENTIFY variables supply the type, mode,
        // status and truck number.
        String out = new Term("SACA1\n\n\n\n\n\n\n\nY\n").var("ASSET_IDENTIFY.asset_typ", "SACSER").var("ASSET_IDENTIFY.mode", "EA")
                .var("ASSET_IDENTIFY.asset_stat", "AVL").var("UNDIR_IDENTIFY.trknum", "SACSTRK").open("CAPTURE_SER_ASSET_INFORMATION");
        shows(out, "dlgOKToCreateAsset", "[PUTAWAY_ASSET]");
        // The new load is found by its truck location and asset type, and the asset's link must
        // now name that load instead of SACOLD.
        String lod = first("select lodnum from invlod where stoloc = 'SACSTRK' and asset_typ = 'SACSER'");
        assertEquals(lod, first("select asset_num from asset_link where asset_id = 'SACA1'"));
        assertEquals("AVL", first("select asset_stat from ser_asset where asset_id = 'SACA1'"));
    }

    @Test
    public void captureSerAssetOfTemporaryTypeAlreadyExists() throws Exception {
        // Same asset but with a temporary type, so entering its existing id is refused.
        serialAsset(1);
        String out = new Term("SACA1\n\n\n\n\n\n\n\n").var("ASSET_IDENTIFY.asset_typ", "SACSER")
                .open("CAPTURE_SER_ASSET_INFORMATION");
        assertTrue(out, out.contains("errAssetIdExists"));
    }

    @Test
    public void cartonExceptionFromClusterPickResizesCartonAndPrintsItsLabel() throws Exception {
        // The pckwrk_hdr delete also drops every other carton pick of the warehouse that has a
        // carton number and no ackdevcod, leaving only the two cartons built below as open carton
        // picks; SACE_K_ matches both SACEKK<n> and SACEWK<n>. The menu group is emptied first so
        // CARTON_RESIZE is its one option.
        sql("delete from ctnmst where ctncod in ('SACCC', 'SACCC2')", "delete from mnu_opt where mnu_grp = 'mtfmnuCtnFull'",
            "delete from pckwrk_hdr where wrkref like 'SACE_K_' or (wh_id = '" + WH + "' and ctnnum is not null and ackdevcod is null)",
            "delete from pckwrk_dtl where wrkref like 'SACEKK_'", "delete from rftmst where devcod = 'RDT001' and wh_id = '" + WH + "'", "delete from locmst where stoloc = 'SACESRC'",
            "insert into rftmst (devcod, wh_id) values ('RDT001', '" + WH + "')",
            "insert into locmst (stoloc, wh_id, arecod) values ('SACESRC', '" + WH + "', 'SACAR')",
            "insert into ctnmst (ctncod, wh_id, lngdsc) values ('SACCC', '" + WH + "', 'SAC BOX')",
            "insert into ctnmst (ctncod, wh_id) values ('SACCC2', '" + WH + "')",
            "insert into mnu_opt (mnu_grp, srtseq, opt_typ, exec_nam, itm_desc) values ('mtfmnuCtnFull', 1, 'O', 'CARTON_RESIZE', 'RESIZE')");
        // two cartons, each a kit pick (K) and a pick (P) into it
        for (int i = 1; i <= 2; i++) {
            // The kit header holds carton code SACCC and ties carton SACECN<i> through its
            // detail's subnum, while the pick header names the same carton in ctnnum and takes 2
            // units of SACP1 from SACESRC.
            sql("insert into pckwrk_hdr (wrkref, wrktyp, prtnum, pcksts, appqty, pckqty, ctncod, wh_id) values ('SACEKK" + i + "', 'K', 'KITPART', 'R', 0, 1, 'SACCC', '" + WH + "')",
                "insert into pckwrk_dtl (wrkref, wrkref_dtl, subnum) values ('SACEKK" + i + "', 'SACEKD" + i + "', 'SACECN" + i + "')",
                "insert into pckwrk_hdr (wrkref, wrktyp, prtnum, prt_client_id, pcksts, appqty, pckqty, ctnnum, srcloc, wh_id) values ('SACEWK" + i
                    + "', 'P', 'SACP1', '----', 'R', 0, 2, 'SACECN" + i + "', 'SACESRC', '" + WH + "')");
        }
        // the first carton batched (the other skipped), then at its pick the carton exception (F8): its one option, a new
        // carton code (an unknown one first) and its label
        String out = new Term("SACECN1\nF6\nF4\nF8\nSACNOCC\n\nSACCC2\nY\n").var("INIT_POLICIES.inventory_asset_cat_enabled", "0")
                .from("UNDIR_MENU").open("UNDIR_CLUSTER_PICK");
        // errInvalidCarton comes from the unknown code SACNOCC, entered before SACCC2 is accepted.
        shows(out, "[PICKUP_A]", "[CARTON_RESIZE]", "lblCtnNum: SACECN1", "errInvalidCarton", "stsPrintedToPrinter");
        // Both the kit header and the pick of the first carton take the new code; the two values
        // are equal, so the order listagg joins them in does not matter.
        assertEquals("SACCC2 SACCC2", first("select listagg(ctncod, ' ') from pckwrk_hdr where wrkref in ('SACEKK1', 'SACEWK1')"));
        // Only SACEWK1 carries ctnnum SACECN1, so a count of 1 means its label print date was set.
        assertEquals("1", first("select count(*) from pckwrk_hdr where ctnnum = 'SACECN1' and lblprtdte is not null"));
        // Removes the four pick headers this test inserted.
        sql("delete from pckwrk_hdr where wrkref like 'SACE_K_'");
    }

    @Test
    public void caseConfirmFindsFirstMoveOfCartonPick() throws Exception {
        // Kit pick SACWK holds carton SACS1 in its detail, and pick SACWR1 points at that carton
        // through ctnnum and at its moves through cmbcod. The move with seqnum 2 is inserted
        // before seqnum 1, so the next location must follow seqnum and not insertion order.
        sql("delete from pckwrk_hdr where wrkref in ('SACWK', 'SACWR1')", "delete from pckwrk_dtl where wrkref = 'SACWK'",
            "delete from pckmov where cmbcod = 'SACCMB'", "delete from locmst where stoloc = 'SACSRC'",
            "delete from invsub where subnum = 'SACS1'", "delete from invdtl where subnum = 'SACS1'",
            "insert into pckwrk_hdr (pcksts, wrkref, wrktyp, wh_id) values ('R', 'SACWK', 'K', '" + WH + "')",
            "insert into pckwrk_dtl (wrkref, wrkref_dtl, subnum) values ('SACWK', 'SACWKD', 'SACS1')",
            "insert into pckwrk_hdr (pcksts, wrkref, cmbcod, srcloc, appqty, pckqty, wrktyp, wh_id, ctnnum)"
                + " values ('R', 'SACWR1', 'SACCMB', 'SACSRC', 0, 5, 'P', '" + WH + "', 'SACS1')",
            "insert into pckmov (cmbcod, seqnum, stoloc) values ('SACCMB', 2, 'SACLAST')",
            "insert into pckmov (cmbcod, seqnum, stoloc) values ('SACCMB', 1, 'SACNXT')",
            "insert into locmst (stoloc, wh_id, trvseq) values ('SACSRC', '" + WH + "', '1')");
        Term t = new Term("SACS1\n");
        String out = t.open("CASE_CONFIRM");
        // The carton's pick, its first move SACNXT (seqnum 1) and its status R are copied into
        // CASE_CONFIRM's variables.
        assertEquals("SACWR1", t.t.getVariable("CASE_CONFIRM.wrkref"));
        assertEquals("SACNXT", t.t.getVariable("CASE_CONFIRM.nxtloc"));
        assertEquals("R", t.t.getVariable("CASE_CONFIRM.pcksts"));
        // an empty carton gets a new load number for its kit and goes on to the pick
        assertEquals("Y", t.t.getVariable("CASE_CONFIRM.crekit"));
        assertTrue(t.t.getVariable("CASE_CONFIRM.lodnum"), !t.t.getVariable("CASE_CONFIRM.lodnum").isEmpty());
        shows(out, "=== ttlPickupA [PICKUP_A]", "Label4: SACS1");
    }

    @Test
    public void caseConfirmRejectsUnknownOrUnreleasedCarton() throws Exception {
        // An id with no kit pick detail is refused as an unknown subnum.
        String out = new Term("SACNOSUB\n").open("CASE_CONFIRM");
        assertTrue(out, out.contains("errInvalidSubnum"));
        sql("delete from pckwrk_hdr where wrkref = 'SACWK2'", "delete from pckwrk_dtl where wrkref = 'SACWK2'",
            "insert into pckwrk_hdr (pcksts, wrkref, wrktyp, wh_id) values ('C', 'SACWK2', 'K', '" + WH + "')",
            "insert into pckwrk_dtl (wrkref, wrkref_dtl, subnum) values ('SACWK2', 'SACWK2D', 'SACS2')");
        // A kit pick in status C is refused as not released, unlike the status R accepted above.
        out = new Term("SACS2\n").open("CASE_CONFIRM");
        assertTrue(out, out.contains("errCasePickNotReleased"));
    }

    @Test
    public void casesplitCountsSubloadsThenSplits() throws Exception {
        // Source subload SACCSRC on load SACCL holds 20 units at 10 per case; the preset variables
        // below ask for two subloads with none processed yet.
        sql("delete from invlod where lodnum = 'SACCL'", "delete from invsub where lodnum = 'SACCL'",
            "delete from invdtl where subnum in ('SACCSRC', 'SACS1', 'SACS2')",
            "insert into invlod (lodnum, stoloc, wh_id) values ('SACCL', 'SACLOC', '" + WH + "')",
            "insert into invsub (lodnum, subnum) values ('SACCL', 'SACCSRC')",
            "insert into invdtl (subnum, dtlnum, prtnum, prt_client_id, untqty, untcas) values ('SACCSRC', 'SACCD1', 'SACP1', '----', 20, 10)");
        String out = new Term("SACS1\nSACS2\n").var("CASESPLIT.invtid", "SACCSRC").var("CASESPLIT.numsub", "2")
                .var("CASESPLIT.prcsub", "0").open("CASESPLIT");
        // prcsub counts the scanned subloads up to numsub: 1 after SACS1, then 2 after SACS2.
        assertTrue(out, out.contains("prcsub: 1"));
        assertTrue(out, out.contains("prcsub: 2"));
        // the 20 units went into the two scanned cases, 10 each, on the same load
        assertEquals("10", first("select sum(d.untqty) from invdtl d join invsub s on s.subnum = d.subnum where s.subnum = 'SACS1' and s.lodnum = 'SACCL'"));
        assertEquals("10", first("select sum(d.untqty) from invdtl d join invsub s on s.subnum = d.subnum where s.subnum = 'SACS2' and s.lodnum = 'SACCL'"));
    }

    @Test
    public void casesplitSameSubloadTwiceIsRejected() throws Exception {
        // The second scan repeats SACS1 while numsub 3 still wants more, so it is refused.
        String out = new Term("SACS1\nSACS1\n").var("CASESPLIT.invtid", "SACL1").var("CASESPLIT.numsub", "3")
                .var("CASESPLIT.prcsub", "0").open("CASESPLIT");
        assertTrue(out, out.contains("errInvalidSubload"));
    }

    @Test
    public void catchQtyCapCapturesWeightOfEachCaseForCaller() throws Exception {
        // Part SACP1 gets an English description and a default footprint SACFTP whose CS unit
        // holds 10 units; the form below is given this footprint and unit.
        sql("delete from prtmst where prtnum = 'SACP1' and wh_id_tmpl = '" + WH + "'", "delete from prtdsc where colval = 'SACP1|----|" + WH + "'",
            "delete from prtftp where prtnum = 'SACP1' and wh_id = '" + WH + "'",
            "delete from prtftp_dtl where prtnum = 'SACP1' and wh_id = '" + WH + "'",
            "insert into prtmst (prtnum, prt_client_id, wh_id_tmpl, stkuom) values ('SACP1', '----', '" + WH + "', 'EA')",
            "insert into prtdsc (colnam, colval, lngdsc, locale_id) values ('prtnum|prt_client_id|wh_id_tmpl', 'SACP1|----|" + WH + "', 'SAC WIDGET', 'US_ENGLISH')",
            "insert into prtftp (prtnum, prt_client_id, wh_id, ftpcod, defftp_flg) values ('SACP1', '----', '" + WH + "', 'SACFTP', 1)",
            "insert into prtftp_dtl (prtnum, prt_client_id, ftpcod, wh_id, uomcod, untqty) values ('SACP1', '----', 'SACFTP', '" + WH + "', 'CS', 10)");
        // from IDENTIFY_PART, as it hands the part and quantity on; a zero weight is out of tolerance and not taken
        Term t = new Term("0\nN\n10.5\n10.2\n5.1\n").var("CATCH_QTY_CAP.prtnum", "SACP1").var("CATCH_QTY_CAP.prt_client_id", "----")
                .var("CATCH_QTY_CAP.ftpcod", "SACFTP").var("CATCH_QTY_CAP.uomcod", "CS").var("CATCH_QTY_CAP.totqty", "25")
                .var("CATCH_QTY_CAP.untqty", "25").var("CATCH_QTY_CAP.current_num", "1").var("CATCH_QTY_CAP.barcod_flg", "0")
                .var("CATCH_QTY_CAP.orig_frm", "IDENTIFY_PART").from("IDENTIFY_PART");
        String out = t.open("CATCH_QTY_CAP");
        // 25 units are 2 full cases and a part case: 3 to capture
        assertTrue(out, out.contains("total_nums: 3"));
        // The description is read from the prtdsc row keyed by part, client and warehouse.
        assertTrue(out, out.contains("prtdsc: SAC WIDGET"));
        // After the zero is refused, N answers the tolerance dialog, and 10.5, 10.2 and 5.1 are
        // taken for the three cases, giving 10.5 + 10.2 + 5.1 = 25.8.
        shows(out, "dlgCatchQtyToleranceNotMet");
        // the weights of the three cases go back to the caller
        assertEquals(25.8, Double.parseDouble(t.t.getVariable("IDENTIFY_PART.catch_qty")), 0.001);
    }

    @Test
    public void catchQtyCapOfPartWithoutPackDetailOfUnitShowsError() throws Exception {
        // The footprint has no prtftp_dtl row, so the lookup for unit CS finds nothing.
        sql("delete from prtmst where prtnum = 'SACCQ2' and wh_id_tmpl = '" + WH + "'",
            "delete from prtftp where prtnum = 'SACCQ2' and wh_id = '" + WH + "'",
            "insert into prtmst (prtnum, prt_client_id, wh_id_tmpl, stkuom) values ('SACCQ2', '----', '" + WH + "', 'EA')",
            "insert into prtftp (prtnum, prt_client_id, wh_id, ftpcod, defftp_flg) values ('SACCQ2', '----', '" + WH + "', 'SACFTP', 1)");
        // no pack detail in the unit: the lookup's error is shown, not a crash
        Term t = new Term("\n").var("CATCH_QTY_CAP.prtnum", "SACCQ2").var("CATCH_QTY_CAP.prt_client_id", "----")
                .var("CATCH_QTY_CAP.ftpcod", "SACFTP").var("CATCH_QTY_CAP.uomcod", "CS").var("CATCH_QTY_CAP.totqty", "25")
                .var("CATCH_QTY_CAP.untqty", "25").var("CATCH_QTY_CAP.current_num", "1").var("CATCH_QTY_CAP.barcod_flg", "0")
                .var("CATCH_QTY_CAP.orig_frm", "IDENTIFY_PART").from("IDENTIFY_PART");
        String out = t.open("CATCH_QTY_CAP");
        // The output must carry the lookup error and no exception text.
        assertTrue(out, out.contains("ERROR -1403") && !out.contains("Exception"));
        // Removes the part and footprint rows.
        sql("delete from prtmst where prtnum = 'SACCQ2'", "delete from prtftp where prtnum = 'SACCQ2'");
    }
}
