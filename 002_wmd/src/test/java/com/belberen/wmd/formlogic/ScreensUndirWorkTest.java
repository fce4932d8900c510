/*
 * Drives the count, assembly, inbound quality, pick list, cluster pick, work selection and UDIA
 * forms through scripted RfTerminal sessions, then checks transcripts, terminal variables and
 * database rows. Class setup seeds the base inventory, puts SUZLOC in count zone SUZZ, and adds
 * count batch SUZCB of type SUZCT, the manual count type MAN, and work order SUZWO1 on line
 * SUZLINE with start_flg 1. It also adds trailer SUZQT of carrier SUZCQ with truck SUZQTK. After
 * each test, the loads at RDT001 are deleted along with their sub-loads and details. Tests that
 * alter the shared work order, count type or attribute setup set them back, several of them in
 * finally blocks.
 */
package com.belberen.wmd.formlogic;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import com.belberen.mtf.terminal.RfTerminal;

/** The U-Z count, assembly, quality, pick and work screens. */
public class ScreensUndirWorkTest extends ScreensUtoZBase {

    /**
     * Clears each seeded table by its SUZ key, plus the MAN count type, before inserting.
     */
    @BeforeClass
    public static void rows() throws Exception {
        inventory();
        sql("delete from cntwrk where cntbat = 'SUZCB'", "delete from cnttyp where cnttyp in ('SUZCT', 'MAN')",
            "delete from usropr where oprcod = 'SUZOP'", "delete from cntzon where cntzon_id = 'SUZZ'",
            "delete from wkohdr where wkonum = 'SUZWO1'", "delete from wko_typ where wko_typ = 'SUZT'",
            "delete from trlr where trlr_id = 'SUZQT'", "delete from rcvtrk where trknum = 'SUZQTK'");
        // User SUPER gets operation SUZOP, the operation that count type SUZCT names. MAN counts
        // details (dtl_flg 1) with end_loc_cnt 0, and work order type SUZT has disass_flg 0.
        sql("update locmst set cntzon_id = 'SUZZ' where stoloc = 'SUZLOC'",
            "insert into cntzon (cntzon_id, wh_id) values ('SUZZ', 'SUZW')",
            "insert into cnttyp (cnttyp, dtl_flg, oprcod) values ('SUZCT', 1, 'SUZOP')",
            "insert into cnttyp (cnttyp, dtl_flg, end_loc_cnt) values ('MAN', 1, 0)",
            "insert into usropr (usr_id, oprcod, wh_id) values ('SUPER', 'SUZOP', 'SUZW')",
            "insert into cntwrk (cntbat, stoloc, wh_id, cntsts, cnttyp, cntgrp) values ('SUZCB', 'SUZLOC', 'SUZW', 'R', 'SUZCT', 'G1')",
            "insert into wko_typ (wh_id, wko_typ, disass_flg) values ('SUZW', 'SUZT', 0)",
            "insert into wkohdr (wkonum, wkorev, client_id, wh_id, prdlin, wko_typ, start_flg, prtnum, prt_client_id)"
                + " values ('SUZWO1', '1', '----', 'SUZW', 'SUZLINE', 'SUZT', 1, 'SUZP1', '----')",
            "insert into trlr (trlr_id, carcod, trlr_num) values ('SUZQT', 'SUZCQ', 'SUZQN')",
            "insert into rcvtrk (trknum, wh_id, trlr_id) values ('SUZQTK', 'SUZW', 'SUZQT')");
    }

    /** The picked cartons leave the device again, as the other screens of the group expect it empty. */
    @After
    public void emptyTheDevice() throws Exception {
        // Details are deleted first, then sub-loads, then loads, because the first two deletes
        // find their rows through the loads at RDT001.
        sql("delete from invdtl where subnum in (select s.subnum from invsub s, invlod l where s.lodnum = l.lodnum and l.stoloc = 'RDT001' and l.wh_id = 'SUZW')",
            "delete from invsub where lodnum in (select lodnum from invlod where stoloc = 'RDT001' and wh_id = 'SUZW')",
            "delete from invlod where stoloc = 'RDT001' and wh_id = 'SUZW'");
    }

    @Test
    public void cycleCountTakesTheNextCountOfTheBatchToTheAudit() {
        // Batch SUZCB, location SUZLOC and a blank lead to the audit screen with the batch handed
        // on.
        RfTerminal t = term("SUZCB\nSUZLOC\n\n");
        shows(t.runForm("UNDIR_CYCLE_COUNT"), "[COUNT_AUDIT]", "cntbat: SUZCB");
    }

    @Test
    public void cycleCountOffersTheNextLocationOfTheBatchAfterACount() throws Exception {
        // Batch SUZCB2 covers SUZLC8 (count sequence 8, part SUZP1) and SUZLC9 (sequence 9). Type
        // SUZCS has dtl_flg 0, and SUZP1's default footprint has a CS unit of 10.
        sql("delete from cntwrk where cntbat = 'SUZCB2'", "delete from locmst where stoloc in ('SUZLC8', 'SUZLC9')",
            "delete from cnttyp where cnttyp = 'SUZCS'", "delete from prtftp where prtnum = 'SUZP1'", "delete from prtftp_dtl where prtnum = 'SUZP1'",
            "insert into locmst (stoloc, wh_id, arecod, cntseq) values ('SUZLC8', 'SUZW', 'SUZAR', 8)",
            "insert into locmst (stoloc, wh_id, arecod, cntseq) values ('SUZLC9', 'SUZW', 'SUZAR', 9)",
            "insert into cnttyp (cnttyp, dtl_flg, oprcod) values ('SUZCS', 0, 'SUZOP')",
            "insert into prtftp (prtnum, prt_client_id, wh_id, ftpcod, defftp_flg) values ('SUZP1', '----', 'SUZW', 'SUZF', 1)",
            "insert into prtftp_dtl (prtnum, prt_client_id, ftpcod, wh_id, uomcod, untqty) values ('SUZP1', '----', 'SUZF', 'SUZW', 'CS', 10)",
            "insert into cntwrk (cntbat, stoloc, wh_id, cntsts, cnttyp, cntgrp, prtnum, prt_client_id) values ('SUZCB2', 'SUZLC8', 'SUZW', 'R', 'SUZCS', 'G1', 'SUZP1', '----')",
            "insert into cntwrk (cntbat, stoloc, wh_id, cntsts, cnttyp, cntgrp) values ('SUZCB2', 'SUZLC9', 'SUZW', 'R', 'SUZCS', 'G1')");
        // the batch's first location: its part counted as 2 cases of 10, done, complete; the batch's other location comes next
        shows(term("SUZCB2\n\n\nSUZLC8\n\n2\nF6\nY\nY\n").runForm("UNDIR_CYCLE_COUNT"), "[CYCLE_COUNT_COMPLETE]", "stoloc: SUZLC9");
        // 2 cases times 10 units per case gives cntqty 20 on the completed SUZLC8 row.
        assertEquals("C", first("select cntsts from cntwrk where cntbat = 'SUZCB2' and stoloc = 'SUZLC8' and cntqty = 20"));
        // Removes the CS footprint line so later tests see only their own unit setup.
        sql("delete from prtftp_dtl where prtnum = 'SUZP1' and uomcod = 'CS'");
    }

    @Test
    public void cycleCountRejectsAnUnknownBatchLocationAndZone() {
        // NOBAT fails the batch check. After a blank, batch SUZCB is accepted and NOLOC fails the
        // location check.
        shows(term("NOBAT\n\nSUZCB\nNOLOC\n").runForm("UNDIR_CYCLE_COUNT"), "errInvaidCountBatch", "errInvalidLocnum");
        // an empty location is not translated
        String out = term("\n\nNOZ\n").runForm("UNDIR_CYCLE_COUNT");
        shows(out, "errInvalidCountZone");
        // A limit -1 split giving one piece means errInvalidLocnum never appears.
        assertEquals(1, out.split("errInvalidLocnum", -1).length);
    }

    @Test
    public void manualDetailCountRecordsTheCountedDetailsAndCompletesTheCount() throws Exception {
        // Resets the MAN counts and adjustments at SUZLOC, sets lot, origin and revision of the
        // SUZDT details to '----', and gives SUZP1 a default EA footprint of 1.
        sql("delete from cntwrk where cnttyp = 'MAN' and stoloc = 'SUZLOC'", "delete from rf_invadj where stoloc = 'SUZLOC'",
            "update invdtl set lotnum = '----', orgcod = '----', revlvl = '----' where dtlnum like 'SUZDT%'",
            "delete from prtftp where prtnum = 'SUZP1'", "delete from prtftp_dtl where prtnum = 'SUZP1'",
            "insert into prtftp (prtnum, prt_client_id, wh_id, ftpcod, defftp_flg) values ('SUZP1', '----', 'SUZW', 'SUZF', 1)",
            "insert into prtftp_dtl (prtnum, prt_client_id, ftpcod, wh_id, uomcod, untqty) values ('SUZP1', '----', 'SUZF', 'SUZW', 'EA', 1)");
        // an unknown id first; the manual count type counts details on INV_ADJUST: sub-load SUZSB1 counted 5, SUZSB2 6 (of 7), done
        shows(term("NOID\n\nSUZLOC\nSUZSB1\nSUZP1\n5\nSUZSB2\nSUZP1\n6\nF6\n\n").runForm("UNDIR_MAN_COUNT"),
            "errInvIdManCnt", "[INV_ADJUST]");
        // cntqty 11 is 5 + 6 as counted, untqty 12 is the quantity on hand, and C marks the count
        // complete.
        assertEquals("11 12 C", first("select cntqty || ' ' || untqty || ' ' || cntsts from cntwrk where cnttyp = 'MAN' and stoloc = 'SUZLOC' and prtnum = 'SUZP1'"));
    }

    @Test
    public void manualSummaryCountCountsThePartsOfTheLocationOnCycleCount() throws Exception {
        // dtl_flg 0 turns MAN into a summary count; it is set back to 1 before the assertion.
        sql("delete from cntwrk where cnttyp = 'MAN' and stoloc = 'SUZLOC'", "update cnttyp set dtl_flg = 0 where cnttyp = 'MAN'",
            "delete from prtftp where prtnum = 'SUZP1'", "delete from prtftp_dtl where prtnum = 'SUZP1'",
            "insert into prtftp (prtnum, prt_client_id, wh_id, ftpcod, defftp_flg) values ('SUZP1', '----', 'SUZW', 'SUZF', 1)",
            "insert into prtftp_dtl (prtnum, prt_client_id, ftpcod, wh_id, uomcod, untqty) values ('SUZP1', '----', 'SUZF', 'SUZW', 'EA', 1)");
        // a summary count: the location's part counted on CYCLE_COUNT (11 of the 12 there), then done
        shows(term("SUZLOC\nSUZP1\n11\nF6\n\n").runForm("UNDIR_MAN_COUNT"), "[CYCLE_COUNT]", "stsDiscrepancyFound");
        sql("update cnttyp set dtl_flg = 1 where cnttyp = 'MAN'");
        // 11 counted against 12 on hand is the discrepancy the status reported.
        assertEquals("11 12 C", first("select cntqty || ' ' || untqty || ' ' || cntsts from cntwrk where cnttyp = 'MAN' and stoloc = 'SUZLOC' and prtnum = 'SUZP1'"));
    }

    @Test
    public void assemblyHandsThePartOfTheStartedWorkOrderToIdentify() throws Exception {
        // the one started work order (in process) fills the rest; its line has no components
        sql("update wkohdr set wkosts = 'I' where wkonum = 'SUZWO1'");
        // With SUZWO1 in process, NOPART is refused and SUZP1 leads to IDENTIFY_LOAD with the work
        // order's part.
        RfTerminal t = term("NOPART\n\nSUZP1\n");
        String out = t.runForm("UNDIR_ASSEMBLY");
        shows(out, "errInvalidPrtnum", "[IDENTIFY_LOAD]", "prev_form: UNDIR_ASSEMBLY", "prtnum: SUZP1");
        assertEquals("SUZWO1", t.getVariable("UNDIR_ASSEMBLY.wkonum"));
        // With the status cleared, the same entry fails with err11248. With start_flg 0, no work
        // order matches; start_flg is restored at the end.
        sql("update wkohdr set wkosts = null where wkonum = 'SUZWO1'");
        shows(term("SUZP1\n").runForm("UNDIR_ASSEMBLY"), "err11248");
        sql("update wkohdr set start_flg = 0 where wkonum = 'SUZWO1'");
        shows(term("SUZP1\n").runForm("UNDIR_ASSEMBLY"), "errNoMatchedWorkOrder");
        sql("update wkohdr set start_flg = 1 where wkonum = 'SUZWO1'");
    }

    @Test
    public void assemblyStopsWhenAComponentOfTheWorkOrderIsNotAtItsLine() throws Exception {
        // the started work order's line needs a component with no inventory at the line's staging location
        sql("update wkohdr set wkosts = 'I' where wkonum = 'SUZWO1'", "delete from prdlin_mst where prdlin = 'SUZLINE'",
            "delete from wkodtl where wkonum = 'SUZWO1'",
            "insert into prdlin_mst (prdlin, wh_id, stgloc) values ('SUZLINE', 'SUZW', 'SUZSTG')",
            "insert into wkodtl (wkonum, wkorev, client_id, wkolin, wh_id, prtnum, prt_client_id, bom_cnsqty)"
                + " values ('SUZWO1', '1', '----', '1', 'SUZW', 'SUZCMP', '----', 1)");
        try {
            // Component SUZCMP has no inventory at SUZSTG, the line's staging location, so the
            // form reports ERROR -1403 and never opens IDENTIFY_LOAD.
            String out = term("SUZP1\n\n").runForm("UNDIR_ASSEMBLY");
            shows(out, "ERROR -1403");
            assertEquals(out, -1, out.indexOf("[IDENTIFY_LOAD]"));
        } finally {
            // Restores the work order and removes the line and component rows even when an
            // assertion fails.
            sql("update wkohdr set wkosts = null where wkonum = 'SUZWO1'", "delete from prdlin_mst where prdlin = 'SUZLINE'",
                "delete from wkodtl where wkonum = 'SUZWO1'");
        }
    }

    @Test
    public void inboundQualityFillsTheTrailerAndTruckOfTheCarrier() {
        // Carrier SUZCQ owns trailer SUZQT, numbered SUZQN, which carries truck SUZQTK, so both
        // values are filled in.
        RfTerminal t = term("SUZCQ\n");
        t.runForm("UNDIR_INBOUND_QUALITY");
        assertEquals("SUZQN", t.getVariable("UNDIR_INBOUND_QUALITY.trlr_num"));
        assertEquals("SUZQTK", t.getVariable("UNDIR_INBOUND_QUALITY.trknum"));
        shows(term("NOCAR\n").runForm("UNDIR_INBOUND_QUALITY"), "errInvalidCarcod");
    }

    @Test
    public void inboundQualityLogsTheCarrierIssueOfTheTruck() throws Exception {
        // Clears earlier issues of SUZQTK and puts invoice SUZQINV from SUZSUP on the truck.
        sql("delete from inb_qlty_issue where trknum = 'SUZQTK'", "delete from rcvinv where trknum = 'SUZQTK'",
            "insert into rcvinv (trknum, invnum, supnum, client_id, wh_id) values ('SUZQTK', 'SUZQINV', 'SUZSUP', '----', 'SUZW')");
        // carrier, invoice, part, id, then the carrier's issue and quantity; no vendor issue
        shows(term("SUZCQ\nSUZQINV\nSUZP1\n\nDMG\n2\n\n", "INIT_POLICIES.client_id=----").runForm("UNDIR_INBOUND_QUALITY"),
            "stsQualityIssueLogged");
        // The logged row holds the issue code DMG, quantity 2 and the carrier SUZCQ.
        assertEquals("DMG 2 SUZCQ", first("select ib_issue || ' ' || inbqty || ' ' || carcod from inb_qlty_issue where trknum = 'SUZQTK'"));
    }

    @Test
    public void pickListSummaryShowsTheTotalsOfTheListGroup() throws Exception {
        // Two picks of group SUZG: 10 units at 5 per case (2 cases, BOX) and 4 units at 2 per case
        // (2 cases, TOTE).
        sql("delete from pckwrk_hdr where list_grp_id = 'SUZG'",
            "insert into pckwrk_hdr (wrkref, wh_id, list_id, list_grp_id, prtnum, prt_client_id, pckqty, untcas, ctncod) values ('SUZPL1', 'SUZW', 'SUZL1', 'SUZG', 'SUZP1', '----', 10, 5, 'BOX')",
            "insert into pckwrk_hdr (wrkref, wh_id, list_id, list_grp_id, prtnum, prt_client_id, pckqty, untcas, ctncod) values ('SUZPL2', 'SUZW', 'SUZL2', 'SUZG', 'SUZP1', '----', 4, 2, 'TOTE')");
        // the goal minutes recorded for the warehouse's activities give the estimate: 2 open picks at 4 minutes
        sql("delete from lms_act where wh_id = 'SUZW'", "insert into lms_act (wh_id, actcod, goltim) values ('SUZW', 'LSTPCK', 3)",
            "insert into lms_act (wh_id, actcod, goltim) values ('SUZW', 'LSTPCK', 5)");
        // the list's pick (PICKUP_A, as UNDIR_LIST_PICK opens it), F9: the summary, then back to the pick
        String out = start("PICKUP_A", "F9\n\n", "UNDIR_LIST_PICK.list_id=SUZL1", "UNDIR_LIST_PICK.list_grp_id=SUZG",
            "UNDIR_LIST_PICK.wrkref=SUZPL1", "UNDIR_LIST_PICK.clusterListPckFlg=0");
        // Removes the activity rows before the assertions, so a failure does not leave them.
        sql("delete from lms_act where wh_id = 'SUZW'");
        // Expected totals: 2 picks, 10/5 + 4/2 = 4 cases, carton codes BOX and TOTE joined by a
        // comma, and an 8-minute goal.
        shows(out, "LblListGrpId: SUZG", "LblTotalPicks: 2.0", "LblTotalCases: 4.0", "LblCtnCod: BOX,TOTE", "LblGolTim: 8 min");
        // The last PICKUP_A header comes after the summary, so F9's summary returned to the pick.
        assertEquals(true, out.lastIndexOf("[PICKUP_A]") > out.indexOf("[UNDIR_PICK_LIST_SUMMARY]"));
    }

    @Test
    public void clusterPickPicksTheBatchedCartonsOntoTheDevice() throws Exception {
        // Part SUZCP1 is picked at detail level with an EA unit of 1, from source detail SUZCD1 of
        // 20 units at SUZCSRC.
        sql("delete from pckwrk_hdr where wrkref like 'SUZ_K_'", "delete from pckwrk_dtl where wrkref like 'SUZ_K_'",
            "delete from invdtl where dtlnum = 'SUZCD1'", "delete from invsub where subnum = 'SUZCS1'", "delete from invlod where lodnum = 'SUZCL1'",
            "delete from prtmst where prtnum = 'SUZCP1'", "delete from prtftp_dtl where prtnum = 'SUZCP1'", "delete from locmst where stoloc = 'SUZCSRC'",
            "insert into prtmst (prtnum, prt_client_id, wh_id_tmpl, lodlvl, stkuom) values ('SUZCP1', '----', 'SUZW', 'D', 'EA')",
            "insert into prtftp_dtl (prtnum, prt_client_id, wh_id, ftpcod, uomcod, untqty) values ('SUZCP1', '----', 'SUZW', 'SUZF', 'EA', 1)",
            "insert into locmst (stoloc, wh_id, arecod) values ('SUZCSRC', 'SUZW', 'SUZAR')",
            "insert into invlod (lodnum, stoloc, wh_id) values ('SUZCL1', 'SUZCSRC', 'SUZW')", "insert into invsub (subnum, lodnum) values ('SUZCS1', 'SUZCL1')",
            "insert into invdtl (dtlnum, subnum, prtnum, prt_client_id, untqty, invsts) values ('SUZCD1', 'SUZCS1', 'SUZCP1', '----', 20, 'A')");
        // three released cartons: each a kit pick (K) holding the carton and a pick (P) of 3, 2 and 1 units into it
        for (int i = 1; i <= 3; i++) {
            // 4 - i gives pick quantities 3, 2 and 1 for cartons SUZCN1, SUZCN2 and SUZCN3.
            sql("insert into pckwrk_hdr (wrkref, wrktyp, prtnum, pcksts, appqty, pckqty, ctncod, wh_id) values ('SUZKK" + i + "', 'K', 'KITPART', 'R', 0, 1, 'BOX', 'SUZW')",
                "insert into pckwrk_dtl (wrkref, wrkref_dtl, subnum) values ('SUZKK" + i + "', 'SUZKD" + i + "', 'SUZCN" + i + "')",
                "insert into pckwrk_hdr (wrkref, wrktyp, prtnum, prt_client_id, pcksts, appqty, pckqty, ctnnum, srcloc, ftpcod, wh_id) values ('SUZWK" + i
                    + "', 'P', 'SUZCP1', '----', 'R', 0, " + (4 - i) + ", 'SUZCN" + i + "', 'SUZCSRC', 'SUZF', 'SUZW')");
        }
        // from the menu, an unknown carton, then two cartons and done (F6); the third carton is
        // skipped (F4); each carton's pick from the source detail into the carton (no asset categories, as signed in), then the deposit
        String out = caller(term("NOCTN\n\nSUZCN1\nSUZCN2\nF6\nF4\nSUZCD1\nSUZCSRC\nSUZCP1\n3\nEA\nSUZCN1\n\n\n"
            + "SUZCD1\nSUZCSRC\nSUZCP1\n2\nEA\nSUZCN2\n\n\n\n", "INIT_POLICIES.inventory_asset_cat_enabled=0"), "UNDIR_MENU").runForm("UNDIR_CLUSTER_PICK");
        // NOCTN is refused, two cartons join the batch, SUZCN3 is shown and skipped, and the batch
        // completes at the deposit.
        shows(out, "errInvalidCarton", "stsAddedToBatch", "[BOX_TO_BATCH_DSP]", "1 SUZCN3", "errCartonPickIsComplete", "stsBatchComplete", "[DEPOSIT_A]");
        // The picks for SUZCN1 and SUZCN2 got their full 3 and 2 units, while the skipped carton's
        // pick stays at 0.
        assertEquals("3 2 0", first("select listagg(appqty, ' ') within group (order by wrkref) from pckwrk_hdr where wrkref like 'SUZWK_'"));
        // The kit picks of the two picked cartons each count 1.
        assertEquals("1 1 0", first("select listagg(appqty, ' ') within group (order by wrkref) from pckwrk_hdr where wrkref like 'SUZKK_'"));
        // On the device, each carton is a sub-load holding its picked units and tied to its pick
        // work.
        assertEquals("SUZCN1 3 SUZWK1 SUZCN2 2 SUZWK2", first("select listagg(s.subnum || ' ' || d.untqty || ' ' || d.wrkref, ' ') within group (order by s.subnum)"
            + " from invlod l, invsub s, invdtl d where l.stoloc = 'RDT001' and l.wh_id = 'SUZW' and s.lodnum = l.lodnum and d.subnum = s.subnum"));
        // 20 - 3 - 2 = 15 units remain in the source detail.
        assertEquals("15", first("select untqty from invdtl where dtlnum = 'SUZCD1'"));
        // Removes the pick works; the device contents go in emptyTheDevice.
        sql("delete from pckwrk_hdr where wrkref like 'SUZ_K_'", "delete from pckwrk_dtl where wrkref like 'SUZ_K_'");
    }

    @Test
    public void clusterPickAsksForACartonWhenNoBulkPickIsUnderWay() {
        // no bulk pick quantity left: no bulk deposit, the screen asks for the first carton
        String out = term("\n").runForm("UNDIR_CLUSTER_PICK");
        // The subnum prompt appears with the entry-required error for the blank.
        shows(out, "> subnum: ", "errEntryRequired");
        assertEquals(false, out.contains("[BULK_PICK_DEP]"));
    }

    @Test
    public void workSelectionListsTheYardWorkAndOpensTheFormOfTheOneChosen() throws Exception {
        // Two pending works of operation SUZYW refer to trailers SUZYT1 and SUZYT2 with priorities
        // 1 and 2. rf_wrk_frm maps SUZYW from LOOK_WORK to UNDIR_PUTAWAY.
        sql("delete from wrkque where reqnum in ('9161', '9162')", "delete from trlr where trlr_id in ('SUZYT1', 'SUZYT2')",
            "delete from rf_wrk_frm where oprcod = 'SUZYW'",
            "insert into trlr (trlr_id, trlr_num, trlr_stat) values ('SUZYT1', 'SUZYN1', 'O')",
            "insert into trlr (trlr_id, trlr_num, trlr_stat) values ('SUZYT2', 'SUZYN2', 'O')",
            "insert into wrkque (reqnum, wh_id, oprcod, refloc, wrksts, effpri) values ('9161', 'SUZW', 'SUZYW', 'SUZYT1', 'PEND', 1)",
            "insert into wrkque (reqnum, wh_id, oprcod, refloc, wrksts, effpri) values ('9162', 'SUZW', 'SUZYW', 'SUZYT2', 'PEND', 2)",
            "insert into rf_wrk_frm (oprcod, prvfrmnam, nxtfrm, wh_id) values ('SUZYW', 'LOOK_WORK', 'UNDIR_PUTAWAY', 'SUZW')");
        // the list shows the trailer of each work (baseline display column, labelled by its id)
        RfTerminal t = term("2\n\n");
        // Choosing entry 2 selects request 9162 and opens UNDIR_PUTAWAY.
        shows(t.runForm("WORK_SELECTION"), "1 trlr_num SUZYN1", "2 trlr_num SUZYN2", "[UNDIR_PUTAWAY]");
        assertEquals("9162", t.getVariable("WORK_SELECTION.reqnum"));
        sql("delete from wrkque where reqnum in ('9161', '9162')");
    }

    @Test
    public void workSelectionSaysThereIsNoWorkWhenNoneIsListed() {
        // the yard work list is a product command, not rebuilt: the screen says so and leaves
        String out = term("\n").runForm("WORK_SELECTION");
        // With no pending work the screen reports errNoEligibleWork, and no NullPointerException
        // text reaches the output.
        shows(out, "errNoEligibleWork");
        assertEquals(false, out.contains("NullPointerException"));
    }

    @Test
    public void udiaCaptureTakesTheTrackedAttributeOfTheIdentifiedLoad() throws Exception {
        firstAttributeTracked();
        // Makes SUZUS a valid orgcod value and removes any earlier load SUZUDL with its sub-loads
        // and details.
        sql("delete from codmst where codval = 'SUZUS'", "insert into codmst (colnam, codval) values ('orgcod', 'SUZUS')",
            "delete from invdtl where subnum in (select subnum from invsub where lodnum = 'SUZUDL')",
            "delete from invsub where lodnum = 'SUZUDL'", "delete from invlod where lodnum = 'SUZUDL'");
        try {
            // IDENTIFY_LOAD_PART as the product's IDENTIFY_LOAD opens it: origin and revision, then UDIA_CAPTURE asks the
            // part's tracked attribute (an empty entry is refused) and the load is created with it
            String out = start("IDENTIFY_LOAD_PART", "SUZUS\nR1\n\nBLUE\n", "IDENTIFY_LOAD.lodlvl=L", "IDENTIFY_LOAD.lodnum=SUZUDL",
                "IDENTIFY_LOAD.prtnum=SUZP1", "IDENTIFY_LOAD.prt_client_id=----", "IDENTIFY_LOAD.trknum=SUZQTK", "IDENTIFY_LOAD.supnum=SUZSUP",
                "IDENTIFY_LOAD.client_id=----", "IDENTIFY_LOAD.rcvqty=5", "IDENTIFY_LOAD.rcvuom=EA", "IDENTIFY_LOAD.invsts=A",
                "IDENTIFY_LOAD.ftpcod=SUZF", "IDENTIFY_LOAD.wrkuntpak=1", "IDENTIFY_LOAD.wrkuntcas=5", "IDENTIFY_LOAD.wrkuntpal=5");
            // The empty attribute entry is refused before BLUE is taken.
            shows(out, "[UDIA_CAPTURE]", "LblInvtid: SUZUDL", "errEntryRequired");
            // The created detail carries BLUE in inv_attr_str1 and SUZUS as its origin.
            assertEquals("BLUE SUZUS", first("select d.inv_attr_str1 || ' ' || d.orgcod from invsub s, invdtl d where s.lodnum = 'SUZUDL' and d.subnum = s.subnum"));
        } finally {
            // Resets the attribute setup and removes the created load in any case.
            noAttributeTracked();
            sql("delete from invdtl where subnum in (select subnum from invsub where lodnum = 'SUZUDL')",
                "delete from invsub where lodnum = 'SUZUDL'", "delete from invlod where lodnum = 'SUZUDL'");
        }
    }

    @Test
    public void udiaDisplayShowsTheConfiguredAttributeOfTheItem() throws Exception {
        firstAttributeTracked();
        showsTheFirstAttributeOfTheItem();
    }

    @Test
    public void udiaDisplayShowsTheAttributeOfTheItemWhenOnlyThatAttributeIsConfigured() throws Exception {
        // Only inv_attr_str1 is configured in les_var_config, and SUZP1's attr_str1 is set to R.
        sql("delete from les_var_config where var_nam like 'inv_attr_%'", "update prtmst set attr_str1 = 'R' where prtnum = 'SUZP1'",
            "insert into les_var_config (var_nam, appl_id, frm_id, addon_id, cust_lvl, ena_flg, vis_flg) values ('inv_attr_str1', 'LES', 'LES', 'LES', 0, 1, 1)");
        showsTheFirstAttributeOfTheItem();
    }

    /** UDIA_DISPLAY shows part SUZP1 with the first attribute handed on; then no attribute is tracked again. */
    private static void showsTheFirstAttributeOfTheItem() throws Exception {
        try {
            // The display runs in mode 0 with the part and attribute value preset; one blank entry
            // ends the screen.
            RfTerminal t = term("\n", "UDIA_DISPLAY.displayMode=0", "UDIA_DISPLAY.prtnum=SUZP1", "UDIA_DISPLAY.prt_client_id=----",
                "UDIA_DISPLAY.inv_attr_str1=BLUE");
            shows(t.runForm("UDIA_DISPLAY"), "LblPrtnum: SUZP1", "LblInv_attr_str1: BLUE");
        } finally {
            // Runs after either caller's setup, so each display test ends with no attribute
            // tracked.
            noAttributeTracked();
        }
    }

    @Test
    public void udiaDisplayAsksTheDutyStampOfATrackedItem() {
        // Duty stamp tracking is on, so the screen asks for the flag, shown as 0, and keeps the
        // typed 1.
        RfTerminal t = term("1\n", "UDIA_DISPLAY.dty_stmp_trk_flg=1", "UDIA_DISPLAY.displayMode=0",
            "UDIA_DISPLAY.prtnum=SUZP1");
        shows(t.runForm("UDIA_DISPLAY"), "LblPrtnum: SUZP1", "> LblDty_stmp_flg: 0");
        assertEquals("1", t.getVariable("UDIA_DISPLAY.dty_stmp_flg"));
        // no duty stamp tracking and no UDIA: the screen leaves at once
        assertEquals(false, term("", "UDIA_DISPLAY.dty_stmp_trk_flg=0").runForm("UDIA_DISPLAY").contains("[UDIA_DISPLAY]"));
    }
}
