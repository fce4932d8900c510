package com.belberen.wmd.formlogic;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import com.belberen.mtf.terminal.RfTerminal;

/** The U-Z count, assembly, quality, pick and work screens. */
public class ScreensUndirWorkTest extends ScreensUtoZBase {

    @BeforeClass
    public static void rows() throws Exception {
        inventory();
        sql("delete from cntwrk where cntbat = 'I16CB'", "delete from cnttyp where cnttyp in ('I16CT', 'MAN')",
            "delete from usropr where oprcod = 'I16OP'", "delete from cntzon where cntzon_id = 'I16Z'",
            "delete from wkohdr where wkonum = 'I16WO1'", "delete from wko_typ where wko_typ = 'I16T'",
            "delete from trlr where trlr_id = 'I16QT'", "delete from rcvtrk where trknum = 'I16QTK'");
        sql("update locmst set cntzon_id = 'I16Z' where stoloc = 'I16LOC'",
            "insert into cntzon (cntzon_id, wh_id) values ('I16Z', 'I16W')",
            "insert into cnttyp (cnttyp, dtl_flg, oprcod) values ('I16CT', 1, 'I16OP')",
            "insert into cnttyp (cnttyp, dtl_flg, end_loc_cnt) values ('MAN', 1, 0)",
            "insert into usropr (usr_id, oprcod, wh_id) values ('SUPER', 'I16OP', 'I16W')",
            "insert into cntwrk (cntbat, stoloc, wh_id, cntsts, cnttyp, cntgrp) values ('I16CB', 'I16LOC', 'I16W', 'R', 'I16CT', 'G1')",
            "insert into wko_typ (wh_id, wko_typ, disass_flg) values ('I16W', 'I16T', 0)",
            "insert into wkohdr (wkonum, wkorev, client_id, wh_id, prdlin, wko_typ, start_flg, prtnum, prt_client_id)"
                + " values ('I16WO1', '1', '----', 'I16W', 'I16LINE', 'I16T', 1, 'I16P1', '----')",
            "insert into trlr (trlr_id, carcod, trlr_num) values ('I16QT', 'I16CQ', 'I16QN')",
            "insert into rcvtrk (trknum, wh_id, trlr_id) values ('I16QTK', 'I16W', 'I16QT')");
    }

    /** The picked cartons leave the device again, as the other screens of the group expect it empty. */
    @After
    public void emptyTheDevice() throws Exception {
        sql("delete from invdtl where subnum in (select s.subnum from invsub s, invlod l where s.lodnum = l.lodnum and l.stoloc = 'RDT001' and l.wh_id = 'I16W')",
            "delete from invsub where lodnum in (select lodnum from invlod where stoloc = 'RDT001' and wh_id = 'I16W')",
            "delete from invlod where stoloc = 'RDT001' and wh_id = 'I16W'");
    }

    @Test
    public void cycleCountTakesTheNextCountOfTheBatchToTheAudit() {
        RfTerminal t = term("I16CB\nI16LOC\n\n");
        shows(t.runForm("UNDIR_CYCLE_COUNT"), "[COUNT_AUDIT]", "cntbat: I16CB");
    }

    @Test
    public void cycleCountOffersTheNextLocationOfTheBatchAfterACount() throws Exception {
        sql("delete from cntwrk where cntbat = 'I16CB2'", "delete from locmst where stoloc in ('I16LC8', 'I16LC9')",
            "delete from cnttyp where cnttyp = 'I16CS'", "delete from prtftp where prtnum = 'I16P1'", "delete from prtftp_dtl where prtnum = 'I16P1'",
            "insert into locmst (stoloc, wh_id, arecod, cntseq) values ('I16LC8', 'I16W', 'I16AR', 8)",
            "insert into locmst (stoloc, wh_id, arecod, cntseq) values ('I16LC9', 'I16W', 'I16AR', 9)",
            "insert into cnttyp (cnttyp, dtl_flg, oprcod) values ('I16CS', 0, 'I16OP')",
            "insert into prtftp (prtnum, prt_client_id, wh_id, ftpcod, defftp_flg) values ('I16P1', '----', 'I16W', 'I16F', 1)",
            "insert into prtftp_dtl (prtnum, prt_client_id, ftpcod, wh_id, uomcod, untqty) values ('I16P1', '----', 'I16F', 'I16W', 'CS', 10)",
            "insert into cntwrk (cntbat, stoloc, wh_id, cntsts, cnttyp, cntgrp, prtnum, prt_client_id) values ('I16CB2', 'I16LC8', 'I16W', 'R', 'I16CS', 'G1', 'I16P1', '----')",
            "insert into cntwrk (cntbat, stoloc, wh_id, cntsts, cnttyp, cntgrp) values ('I16CB2', 'I16LC9', 'I16W', 'R', 'I16CS', 'G1')");
        // the batch's first location: its part counted as 2 cases of 10, done, complete; the batch's other location comes next
        shows(term("I16CB2\n\n\nI16LC8\n\n2\nF6\nY\nY\n").runForm("UNDIR_CYCLE_COUNT"), "[CYCLE_COUNT_COMPLETE]", "stoloc: I16LC9");
        assertEquals("C", first("select cntsts from cntwrk where cntbat = 'I16CB2' and stoloc = 'I16LC8' and cntqty = 20"));
        sql("delete from prtftp_dtl where prtnum = 'I16P1' and uomcod = 'CS'");
    }

    @Test
    public void cycleCountRejectsAnUnknownBatchLocationAndZone() {
        shows(term("NOBAT\n\nI16CB\nNOLOC\n").runForm("UNDIR_CYCLE_COUNT"), "errInvaidCountBatch", "errInvalidLocnum");
        // an empty location is not translated
        String out = term("\n\nNOZ\n").runForm("UNDIR_CYCLE_COUNT");
        shows(out, "errInvalidCountZone");
        assertEquals(1, out.split("errInvalidLocnum", -1).length);
    }

    @Test
    public void manualDetailCountRecordsTheCountedDetailsAndCompletesTheCount() throws Exception {
        sql("delete from cntwrk where cnttyp = 'MAN' and stoloc = 'I16LOC'", "delete from rf_invadj where stoloc = 'I16LOC'",
            "update invdtl set lotnum = '----', orgcod = '----', revlvl = '----' where dtlnum like 'I16DT%'",
            "delete from prtftp where prtnum = 'I16P1'", "delete from prtftp_dtl where prtnum = 'I16P1'",
            "insert into prtftp (prtnum, prt_client_id, wh_id, ftpcod, defftp_flg) values ('I16P1', '----', 'I16W', 'I16F', 1)",
            "insert into prtftp_dtl (prtnum, prt_client_id, ftpcod, wh_id, uomcod, untqty) values ('I16P1', '----', 'I16F', 'I16W', 'EA', 1)");
        // an unknown id first; the manual count type counts details on INV_ADJUST: sub-load I16SB1 counted 5, I16SB2 6 (of 7), done
        shows(term("NOID\n\nI16LOC\nI16SB1\nI16P1\n5\nI16SB2\nI16P1\n6\nF6\n\n").runForm("UNDIR_MAN_COUNT"),
            "errInvIdManCnt", "[INV_ADJUST]");
        assertEquals("11 12 C", first("select cntqty || ' ' || untqty || ' ' || cntsts from cntwrk where cnttyp = 'MAN' and stoloc = 'I16LOC' and prtnum = 'I16P1'"));
    }

    @Test
    public void manualSummaryCountCountsThePartsOfTheLocationOnCycleCount() throws Exception {
        sql("delete from cntwrk where cnttyp = 'MAN' and stoloc = 'I16LOC'", "update cnttyp set dtl_flg = 0 where cnttyp = 'MAN'",
            "delete from prtftp where prtnum = 'I16P1'", "delete from prtftp_dtl where prtnum = 'I16P1'",
            "insert into prtftp (prtnum, prt_client_id, wh_id, ftpcod, defftp_flg) values ('I16P1', '----', 'I16W', 'I16F', 1)",
            "insert into prtftp_dtl (prtnum, prt_client_id, ftpcod, wh_id, uomcod, untqty) values ('I16P1', '----', 'I16F', 'I16W', 'EA', 1)");
        // a summary count: the location's part counted on CYCLE_COUNT (11 of the 12 there), then done
        shows(term("I16LOC\nI16P1\n11\nF6\n\n").runForm("UNDIR_MAN_COUNT"), "[CYCLE_COUNT]", "stsDiscrepancyFound");
        sql("update cnttyp set dtl_flg = 1 where cnttyp = 'MAN'");
        assertEquals("11 12 C", first("select cntqty || ' ' || untqty || ' ' || cntsts from cntwrk where cnttyp = 'MAN' and stoloc = 'I16LOC' and prtnum = 'I16P1'"));
    }

    @Test
    public void assemblyHandsThePartOfTheStartedWorkOrderToIdentify() throws Exception {
        // the one started work order (in process) fills the rest; its line has no components
        sql("update wkohdr set wkosts = 'I' where wkonum = 'I16WO1'");
        RfTerminal t = term("NOPART\n\nI16P1\n");
        String out = t.runForm("UNDIR_ASSEMBLY");
        shows(out, "errInvalidPrtnum", "[IDENTIFY_LOAD]", "prev_form: UNDIR_ASSEMBLY", "prtnum: I16P1");
        assertEquals("I16WO1", t.getVariable("UNDIR_ASSEMBLY.wkonum"));
        sql("update wkohdr set wkosts = null where wkonum = 'I16WO1'");
        shows(term("I16P1\n").runForm("UNDIR_ASSEMBLY"), "err11248");
        sql("update wkohdr set start_flg = 0 where wkonum = 'I16WO1'");
        shows(term("I16P1\n").runForm("UNDIR_ASSEMBLY"), "errNoMatchedWorkOrder");
        sql("update wkohdr set start_flg = 1 where wkonum = 'I16WO1'");
    }

    @Test
    public void assemblyStopsWhenAComponentOfTheWorkOrderIsNotAtItsLine() throws Exception {
        // the started work order's line needs a component with no inventory at the line's staging location
        sql("update wkohdr set wkosts = 'I' where wkonum = 'I16WO1'", "delete from prdlin_mst where prdlin = 'I16LINE'",
            "delete from wkodtl where wkonum = 'I16WO1'",
            "insert into prdlin_mst (prdlin, wh_id, stgloc) values ('I16LINE', 'I16W', 'I16STG')",
            "insert into wkodtl (wkonum, wkorev, client_id, wkolin, wh_id, prtnum, prt_client_id, bom_cnsqty)"
                + " values ('I16WO1', '1', '----', '1', 'I16W', 'I16CMP', '----', 1)");
        try {
            String out = term("I16P1\n\n").runForm("UNDIR_ASSEMBLY");
            shows(out, "ERROR -1403");
            assertEquals(out, -1, out.indexOf("[IDENTIFY_LOAD]"));
        } finally {
            sql("update wkohdr set wkosts = null where wkonum = 'I16WO1'", "delete from prdlin_mst where prdlin = 'I16LINE'",
                "delete from wkodtl where wkonum = 'I16WO1'");
        }
    }

    @Test
    public void inboundQualityFillsTheTrailerAndTruckOfTheCarrier() {
        RfTerminal t = term("I16CQ\n");
        t.runForm("UNDIR_INBOUND_QUALITY");
        assertEquals("I16QN", t.getVariable("UNDIR_INBOUND_QUALITY.trlr_num"));
        assertEquals("I16QTK", t.getVariable("UNDIR_INBOUND_QUALITY.trknum"));
        shows(term("NOCAR\n").runForm("UNDIR_INBOUND_QUALITY"), "errInvalidCarcod");
    }

    @Test
    public void inboundQualityLogsTheCarrierIssueOfTheTruck() throws Exception {
        sql("delete from inb_qlty_issue where trknum = 'I16QTK'", "delete from rcvinv where trknum = 'I16QTK'",
            "insert into rcvinv (trknum, invnum, supnum, client_id, wh_id) values ('I16QTK', 'I16QINV', 'I16SUP', '----', 'I16W')");
        // carrier, invoice, part, id, then the carrier's issue and quantity; no vendor issue
        shows(term("I16CQ\nI16QINV\nI16P1\n\nDMG\n2\n\n", "INIT_POLICIES.client_id=----").runForm("UNDIR_INBOUND_QUALITY"),
            "stsQualityIssueLogged");
        assertEquals("DMG 2 I16CQ", first("select ib_issue || ' ' || inbqty || ' ' || carcod from inb_qlty_issue where trknum = 'I16QTK'"));
    }

    @Test
    public void pickListSummaryShowsTheTotalsOfTheListGroup() throws Exception {
        sql("delete from pckwrk_hdr where list_grp_id = 'I16G'",
            "insert into pckwrk_hdr (wrkref, wh_id, list_id, list_grp_id, prtnum, prt_client_id, pckqty, untcas, ctncod) values ('I16PL1', 'I16W', 'I16L1', 'I16G', 'I16P1', '----', 10, 5, 'BOX')",
            "insert into pckwrk_hdr (wrkref, wh_id, list_id, list_grp_id, prtnum, prt_client_id, pckqty, untcas, ctncod) values ('I16PL2', 'I16W', 'I16L2', 'I16G', 'I16P1', '----', 4, 2, 'TOTE')");
        // the goal minutes recorded for the warehouse's activities give the estimate: 2 open picks at 4 minutes
        sql("delete from lms_act where wh_id = 'I16W'", "insert into lms_act (wh_id, actcod, goltim) values ('I16W', 'LSTPCK', 3)",
            "insert into lms_act (wh_id, actcod, goltim) values ('I16W', 'LSTPCK', 5)");
        // the list's pick (PICKUP_A, as UNDIR_LIST_PICK opens it), F9: the summary, then back to the pick
        String out = start("PICKUP_A", "F9\n\n", "UNDIR_LIST_PICK.list_id=I16L1", "UNDIR_LIST_PICK.list_grp_id=I16G",
            "UNDIR_LIST_PICK.wrkref=I16PL1", "UNDIR_LIST_PICK.clusterListPckFlg=0");
        sql("delete from lms_act where wh_id = 'I16W'");
        shows(out, "LblListGrpId: I16G", "LblTotalPicks: 2.0", "LblTotalCases: 4.0", "LblCtnCod: BOX,TOTE", "LblGolTim: 8 min");
        assertEquals(true, out.lastIndexOf("[PICKUP_A]") > out.indexOf("[UNDIR_PICK_LIST_SUMMARY]"));
    }

    @Test
    public void clusterPickPicksTheBatchedCartonsOntoTheDevice() throws Exception {
        sql("delete from pckwrk_hdr where wrkref like 'I16_K_'", "delete from pckwrk_dtl where wrkref like 'I16_K_'",
            "delete from invdtl where dtlnum = 'I16CD1'", "delete from invsub where subnum = 'I16CS1'", "delete from invlod where lodnum = 'I16CL1'",
            "delete from prtmst where prtnum = 'I16CP1'", "delete from prtftp_dtl where prtnum = 'I16CP1'", "delete from locmst where stoloc = 'I16CSRC'",
            "insert into prtmst (prtnum, prt_client_id, wh_id_tmpl, lodlvl, stkuom) values ('I16CP1', '----', 'I16W', 'D', 'EA')",
            "insert into prtftp_dtl (prtnum, prt_client_id, wh_id, ftpcod, uomcod, untqty) values ('I16CP1', '----', 'I16W', 'I16F', 'EA', 1)",
            "insert into locmst (stoloc, wh_id, arecod) values ('I16CSRC', 'I16W', 'I16AR')",
            "insert into invlod (lodnum, stoloc, wh_id) values ('I16CL1', 'I16CSRC', 'I16W')", "insert into invsub (subnum, lodnum) values ('I16CS1', 'I16CL1')",
            "insert into invdtl (dtlnum, subnum, prtnum, prt_client_id, untqty, invsts) values ('I16CD1', 'I16CS1', 'I16CP1', '----', 20, 'A')");
        // three released cartons: each a kit pick (K) holding the carton and a pick (P) of 3, 2 and 1 units into it
        for (int i = 1; i <= 3; i++) {
            sql("insert into pckwrk_hdr (wrkref, wrktyp, prtnum, pcksts, appqty, pckqty, ctncod, wh_id) values ('I16KK" + i + "', 'K', 'KITPART', 'R', 0, 1, 'BOX', 'I16W')",
                "insert into pckwrk_dtl (wrkref, wrkref_dtl, subnum) values ('I16KK" + i + "', 'I16KD" + i + "', 'I16CN" + i + "')",
                "insert into pckwrk_hdr (wrkref, wrktyp, prtnum, prt_client_id, pcksts, appqty, pckqty, ctnnum, srcloc, ftpcod, wh_id) values ('I16WK" + i
                    + "', 'P', 'I16CP1', '----', 'R', 0, " + (4 - i) + ", 'I16CN" + i + "', 'I16CSRC', 'I16F', 'I16W')");
        }
        // from the menu, an unknown carton, then two cartons and done (F6); the third carton is
        // skipped (F4); each carton's pick from the source detail into the carton (no asset categories, as signed in), then the deposit
        String out = caller(term("NOCTN\n\nI16CN1\nI16CN2\nF6\nF4\nI16CD1\nI16CSRC\nI16CP1\n3\nEA\nI16CN1\n\n\n"
            + "I16CD1\nI16CSRC\nI16CP1\n2\nEA\nI16CN2\n\n\n\n", "INIT_POLICIES.inventory_asset_cat_enabled=0"), "UNDIR_MENU").runForm("UNDIR_CLUSTER_PICK");
        shows(out, "errInvalidCarton", "stsAddedToBatch", "[BOX_TO_BATCH_DSP]", "1 I16CN3", "errCartonPickIsComplete", "stsBatchComplete", "[DEPOSIT_A]");
        assertEquals("3 2 0", first("select listagg(appqty, ' ') within group (order by wrkref) from pckwrk_hdr where wrkref like 'I16WK_'"));
        assertEquals("1 1 0", first("select listagg(appqty, ' ') within group (order by wrkref) from pckwrk_hdr where wrkref like 'I16KK_'"));
        assertEquals("I16CN1 3 I16WK1 I16CN2 2 I16WK2", first("select listagg(s.subnum || ' ' || d.untqty || ' ' || d.wrkref, ' ') within group (order by s.subnum)"
            + " from invlod l, invsub s, invdtl d where l.stoloc = 'RDT001' and l.wh_id = 'I16W' and s.lodnum = l.lodnum and d.subnum = s.subnum"));
        assertEquals("15", first("select untqty from invdtl where dtlnum = 'I16CD1'"));
        sql("delete from pckwrk_hdr where wrkref like 'I16_K_'", "delete from pckwrk_dtl where wrkref like 'I16_K_'");
    }

    @Test
    public void clusterPickAsksForACartonWhenNoBulkPickIsUnderWay() {
        // no bulk pick quantity left: no bulk deposit, the screen asks for the first carton
        String out = term("\n").runForm("UNDIR_CLUSTER_PICK");
        shows(out, "> subnum: ", "errEntryRequired");
        assertEquals(false, out.contains("[BULK_PICK_DEP]"));
    }

    @Test
    public void workSelectionListsTheYardWorkAndOpensTheFormOfTheOneChosen() throws Exception {
        sql("delete from wrkque where reqnum in ('9161', '9162')", "delete from trlr where trlr_id in ('I16YT1', 'I16YT2')",
            "delete from rf_wrk_frm where oprcod = 'I16YW'",
            "insert into trlr (trlr_id, trlr_num, trlr_stat) values ('I16YT1', 'I16YN1', 'O')",
            "insert into trlr (trlr_id, trlr_num, trlr_stat) values ('I16YT2', 'I16YN2', 'O')",
            "insert into wrkque (reqnum, wh_id, oprcod, refloc, wrksts, effpri) values ('9161', 'I16W', 'I16YW', 'I16YT1', 'PEND', 1)",
            "insert into wrkque (reqnum, wh_id, oprcod, refloc, wrksts, effpri) values ('9162', 'I16W', 'I16YW', 'I16YT2', 'PEND', 2)",
            "insert into rf_wrk_frm (oprcod, prvfrmnam, nxtfrm, wh_id) values ('I16YW', 'LOOK_WORK', 'UNDIR_PUTAWAY', 'I16W')");
        // the list shows the trailer of each work (baseline display column, labelled by its id)
        RfTerminal t = term("2\n\n");
        shows(t.runForm("WORK_SELECTION"), "1 trlr_num I16YN1", "2 trlr_num I16YN2", "[UNDIR_PUTAWAY]");
        assertEquals("9162", t.getVariable("WORK_SELECTION.reqnum"));
        sql("delete from wrkque where reqnum in ('9161', '9162')");
    }

    @Test
    public void workSelectionSaysThereIsNoWorkWhenNoneIsListed() {
        // the yard work list is a product command, not rebuilt: the screen says so and leaves
        String out = term("\n").runForm("WORK_SELECTION");
        shows(out, "errNoEligibleWork");
        assertEquals(false, out.contains("NullPointerException"));
    }

    @Test
    public void udiaCaptureTakesTheTrackedAttributeOfTheIdentifiedLoad() throws Exception {
        firstAttributeTracked();
        sql("delete from codmst where codval = 'I16US'", "insert into codmst (colnam, codval) values ('orgcod', 'I16US')",
            "delete from invdtl where subnum in (select subnum from invsub where lodnum = 'I16UDL')",
            "delete from invsub where lodnum = 'I16UDL'", "delete from invlod where lodnum = 'I16UDL'");
        try {
            // IDENTIFY_LOAD_PART as the product's IDENTIFY_LOAD opens it: origin and revision, then UDIA_CAPTURE asks the
            // part's tracked attribute (an empty entry is refused) and the load is created with it
            String out = start("IDENTIFY_LOAD_PART", "I16US\nR1\n\nBLUE\n", "IDENTIFY_LOAD.lodlvl=L", "IDENTIFY_LOAD.lodnum=I16UDL",
                "IDENTIFY_LOAD.prtnum=I16P1", "IDENTIFY_LOAD.prt_client_id=----", "IDENTIFY_LOAD.trknum=I16QTK", "IDENTIFY_LOAD.supnum=I16SUP",
                "IDENTIFY_LOAD.client_id=----", "IDENTIFY_LOAD.rcvqty=5", "IDENTIFY_LOAD.rcvuom=EA", "IDENTIFY_LOAD.invsts=A",
                "IDENTIFY_LOAD.ftpcod=I16F", "IDENTIFY_LOAD.wrkuntpak=1", "IDENTIFY_LOAD.wrkuntcas=5", "IDENTIFY_LOAD.wrkuntpal=5");
            shows(out, "[UDIA_CAPTURE]", "LblInvtid: I16UDL", "errEntryRequired");
            assertEquals("BLUE I16US", first("select d.inv_attr_str1 || ' ' || d.orgcod from invsub s, invdtl d where s.lodnum = 'I16UDL' and d.subnum = s.subnum"));
        } finally {
            noAttributeTracked();
            sql("delete from invdtl where subnum in (select subnum from invsub where lodnum = 'I16UDL')",
                "delete from invsub where lodnum = 'I16UDL'", "delete from invlod where lodnum = 'I16UDL'");
        }
    }

    @Test
    public void udiaDisplayShowsTheConfiguredAttributeOfTheItem() throws Exception {
        firstAttributeTracked();
        showsTheFirstAttributeOfTheItem();
    }

    @Test
    public void udiaDisplayShowsTheAttributeOfTheItemWhenOnlyThatAttributeIsConfigured() throws Exception {
        sql("delete from les_var_config where var_nam like 'inv_attr_%'", "update prtmst set attr_str1 = 'R' where prtnum = 'I16P1'",
            "insert into les_var_config (var_nam, appl_id, frm_id, addon_id, cust_lvl, ena_flg, vis_flg) values ('inv_attr_str1', 'LES', 'LES', 'LES', 0, 1, 1)");
        showsTheFirstAttributeOfTheItem();
    }

    /** UDIA_DISPLAY shows part I16P1 with the first attribute handed on; then no attribute is tracked again. */
    private static void showsTheFirstAttributeOfTheItem() throws Exception {
        try {
            RfTerminal t = term("\n", "UDIA_DISPLAY.displayMode=0", "UDIA_DISPLAY.prtnum=I16P1", "UDIA_DISPLAY.prt_client_id=----",
                "UDIA_DISPLAY.inv_attr_str1=BLUE");
            shows(t.runForm("UDIA_DISPLAY"), "LblPrtnum: I16P1", "LblInv_attr_str1: BLUE");
        } finally {
            noAttributeTracked();
        }
    }

    @Test
    public void udiaDisplayAsksTheDutyStampOfATrackedItem() {
        RfTerminal t = term("1\n", "UDIA_DISPLAY.dty_stmp_trk_flg=1", "UDIA_DISPLAY.displayMode=0",
            "UDIA_DISPLAY.prtnum=I16P1");
        shows(t.runForm("UDIA_DISPLAY"), "LblPrtnum: I16P1", "> LblDty_stmp_flg: 0");
        assertEquals("1", t.getVariable("UDIA_DISPLAY.dty_stmp_flg"));
        // no duty stamp tracking and no UDIA: the screen leaves at once
        assertEquals(false, term("", "UDIA_DISPLAY.dty_stmp_trk_flg=0").runForm("UDIA_DISPLAY").contains("[UDIA_DISPLAY]"));
    }
}
