/*
 * Runs the undirected case and serialised-inventory RF forms through a scripted terminal, one form
 * per test. Each form gets a newline-separated list of answers and function keys, and the test
 * checks the screen text; where the form changes stock, it also checks the rows left in the
 * database. A class-wide setup seeds a short pick, its detail and a manifested load that several
 * tests read. Other tests first delete leftovers by their SUZ-prefixed keys and then insert their
 * own, so a rerun after a failed run starts from the same rows. Unpicked or picked stock is
 * expected to end at RDT001.
 */
package com.belberen.wmd.formlogic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import com.belberen.mtf.terminal.RfTerminal;

/** The U-Z screens that work on cases and serialised inventory. */
public class ScreensUndirCaseTest extends ScreensUtoZBase {

    /**
     * The rows seeded here are read by several tests: pick SUZW1, still in status R with 0 of 5
     * units picked; its detail, naming sub-load SUZSB1; and a manifest entry for load SUZLD1.
     */
    @BeforeClass
    public static void rows() throws Exception {
        inventory();
        // Deleting before inserting keeps the inserts from failing on rows left by an aborted run.
        // The SUZW% pattern also matches pick headers that later tests create, such as SUZWU,
        // SUZWK or SUZWS1, so this sweep clears them too.
        sql("delete from pckwrk_hdr where wrkref like 'SUZW%'", "delete from pckwrk_dtl where wrkref like 'SUZW%'",
            "delete from invmov where lodnum like 'SUZSB%' or lodnum = 'SUZCT'",
            "delete from manfst where lodnum = 'SUZLD1'");
        // With appqty 0 against pckqty 5, SUZW1 is unfinished, and that is what the case stage
        // test needs for stsPickNotComplete. The manfst row for SUZLD1 is what the parcel manifest
        // test expects to find already processed.
        sql("insert into pckwrk_hdr (wrkref, wrktyp, appqty, pckqty, pcksts) values ('SUZW1', 'P', 0, 5, 'R')",
            "insert into pckwrk_dtl (wrkref, wrkref_dtl, subnum) values ('SUZW1', 'SUZWD1', 'SUZSB1')",
            "insert into manfst (lodnum, wh_id) values ('SUZLD1', 'SUZW')");
    }

    @Test
    public void caseStageRejectsAnUnknownCaseAndOneStillBeingPicked() {
        // The first scan is a case that no row holds, which yields stsInvalidCaseNumber. After an
        // empty line, the second scan is SUZSB1, whose pick SUZW1 is still short (0 of 5), which
        // yields stsPickNotComplete.
        shows(term("NOCASE\n\nSUZSB1\n").runForm("UNDIR_CASE_STAGE"), "stsInvalidCaseNumber", "stsPickNotComplete");
    }

    @Test
    public void serialCaseShowsWhatTheLoadHolds() {
        // SUZLD1 is not inserted in this file, so the expected location SUZLOC, 12 units over 2
        // cases and part SUZP1 must match rows already present when the class runs.
        String out = term("SUZLD1\n").runForm("UNDIR_SERIALCASE");
        // Each case line reads as sequence number, sub-load and part, so SUZSB1 is listed first
        // and SUZSB2 second.
        shows(out, "stoloc: SUZLOC", "untqty: 12", "numcas: 2", "mxdprt: SUZP1", "1 SUZSB1 SUZP1", "2 SUZSB2 SUZP1");
        // NOID is an identifier that no row in this file holds, so the form reports
        // errInvalidInvtid instead of the load display.
        shows(term("NOID\n").runForm("UNDIR_SERIALCASE"), "errInvalidInvtid");
    }

    @Test
    public void serialCaseKeepsALoadWithoutCasesFromTheCaseDisplay() throws Exception {
        // SUZNCL gets a load row only, with no invsub under it, so it holds no case at all.
        sql("delete from invlod where lodnum = 'SUZNCL'", "insert into invlod (lodnum, stoloc, wh_id) values ('SUZNCL', 'SUZLOC', 'SUZW')");
        // a load that holds no case, then next (F7): its case list is refused and the screen stays
        String out = term("SUZNCL\nF7\n").runForm("UNDIR_SERIALCASE");
        // The empty load is removed straight after the run and before the assertions, so a failing
        // check does not leave it behind for other tests.
        sql("delete from invlod where lodnum = 'SUZNCL'");
        shows(out, "errInvalidInvtid");
        // Besides the error, the case list screen [SERIALCASE] must not appear, and no ERROR text
        // may be printed.
        assertTrue(out, !out.contains("[SERIALCASE]") && !out.contains("ERROR"));
    }

    @Test
    public void serialTransferRejectsAWholeLoad() {
        // only serialised details or cases are transferred, not a load
        shows(term("SUZLD1\n").runForm("UNDIR_SERIAL_TRANSFER"), "errInvalidDtlTrnSernum");
    }

    @Test
    public void serialTransferGathersTheScannedDetailsOnOneLoadForItsDeposit() throws Exception {
        // Part, loads, cases and details are cleared before they are reinserted. The SUZSD_
        // pattern covers the three details the loop below creates.
        sql("delete from prtmst where prtnum = 'SUZSP'", "delete from invlod where lodnum in ('SUZSTL', 'SUZSTN')",
            "delete from invsub where lodnum in ('SUZSTL', 'SUZSTN')", "delete from invdtl where dtlnum like 'SUZSD_'");
        // Part SUZSP has both lodlvl and ser_lvl 'D'. Load SUZSTL at SUZLOC holds case SUZSTS,
        // into which the single-unit details go.
        sql("insert into prtmst (prtnum, prt_client_id, wh_id_tmpl, lodlvl, ser_lvl) values ('SUZSP', '----', 'SUZW', 'D', 'D')",
            "insert into invlod (lodnum, stoloc, wh_id) values ('SUZSTL', 'SUZLOC', 'SUZW')",
            "insert into invsub (subnum, lodnum) values ('SUZSTS', 'SUZSTL')");
        // The loop runs i from 1 to 3, giving dtlnum SUZSD1, SUZSD2 and SUZSD3, each with untqty 1
        // and status A.
        for (int i = 1; i <= 3; i++) {
            sql("insert into invdtl (dtlnum, subnum, prtnum, prt_client_id, untqty, invsts) values ('SUZSD" + i + "', 'SUZSTS', 'SUZSP', '----', 1, 'A')");
        }
        // two serials, done (F6), then the new load's id at the deposit
        shows(term("SUZSD1\nSUZSD2\nF6\nSUZSTN\n").runForm("UNDIR_SERIAL_TRANSFER"), "msgfldd: 2", "[DEPOSIT_A]", "lodnum: SUZSTN");
        // Only the two scanned details may end up under the new load SUZSTN, and that load must
        // stand at RDT001. So the joined count is 2, not 3.
        assertEquals("2", first("select count(*) from invdtl d, invsub s, invlod l where d.subnum = s.subnum and s.lodnum = l.lodnum"
            + " and l.lodnum = 'SUZSTN' and l.stoloc = 'RDT001'"));
        // SUZSD3 was not scanned, so it stays in its original case SUZSTS.
        assertEquals("SUZSTS", first("select subnum from invdtl where dtlnum = 'SUZSD3'"));
    }

    @Test
    public void serialDepositKeepsAKnownIdAndRelabelsAnUnknownOne() {
        // with no load transferred there is nothing to relabel, so a new id is refused
        RfTerminal t = term("SUZLD1\n");
        // SUZLD1 is an existing load, so scanning it must not raise the relabel error. Only the
        // absence of errRelabelingLoad is checked here.
        String out = t.runForm("UNDIR_SERIAL_DEPOSIT");
        assertEquals(false, out.contains("errRelabelingLoad"));
        // SUZNEW is a load id that no row holds, and this fresh terminal carries no transferred
        // load, so the unknown id is refused with errRelabelingLoad.
        shows(term("SUZNEW\n").runForm("UNDIR_SERIAL_DEPOSIT"), "errRelabelingLoad");
    }

    @Test
    public void serialDepositRelabelsTheTransferredLoad() throws Exception {
        // Load SUZSDL1 stands at RDT001 with case SUZSDS1. SUZSDL2 is deleted first, so it is an
        // unknown id when scanned.
        sql("delete from invlod where lodnum in ('SUZSDL1', 'SUZSDL2')", "delete from invsub where subnum = 'SUZSDS1'",
            "insert into invlod (lodnum, stoloc, wh_id) values ('SUZSDL1', 'RDT001', 'SUZW')",
            "insert into invsub (subnum, lodnum) values ('SUZSDS1', 'SUZSDL1')");
        // the load on the device from the serial transfer takes the new number scanned
        term("SUZSDL2\n", "UNDIR_SERIAL_DEPOSIT.trns_lodnum=SUZSDL1").runForm("UNDIR_SERIAL_DEPOSIT");
        // The relabel is checked through the case: SUZSDS1 must now point at load SUZSDL2. The
        // second argument to term names the form's trns_lodnum as SUZSDL1 before the form runs.
        assertEquals("SUZSDL2", first("select lodnum from invsub where subnum = 'SUZSDS1'"));
    }

    @Test
    public void unpickOffersAPartialUnpickOfALoadOfSeveralUnits() throws Exception {
        // While no detail of SUZLD1 carries a work reference, the load counts as not picked, so
        // the form gives errIdNotPicked.
        shows(term("SUZLD1\n").runForm("UNDIR_UNPICK"), "errIdNotPicked");
        // Tying each detail whose dtlnum starts with SUZDT to pick SUZW1 is what turns the second
        // scan into an offer of a partial unpick.
        sql("update invdtl set wrkref = 'SUZW1' where dtlnum like 'SUZDT%'");
        try {
            shows(term("SUZLD1\n").runForm("UNDIR_UNPICK"), "dlgOkToUnpickPartial");
        }
        finally {
            // The finally block resets wrkref to null even if the check fails, so later tests see
            // those details unpicked again.
            sql("update invdtl set wrkref = null where dtlnum like 'SUZDT%'");
        }
        // An unknown identifier is refused before any pick check is made.
        shows(term("NOID\n").runForm("UNDIR_UNPICK"), "errInvalidInvtid");
    }

    @Test
    public void unpickTakesThePickedLoadOffItsPickOntoTheDevice() throws Exception {
        // Footprint rows for SUZP1 are cleared and rebuilt, so the unit entered later has exactly
        // one default footprint.
        sql("delete from invlod where lodnum = 'SUZUL'", "delete from invsub where subnum = 'SUZUS'", "delete from invdtl where dtlnum = 'SUZUD'",
            "delete from pckwrk_hdr where wrkref = 'SUZWU'", "delete from cancod where codval = 'SUZCAN'",
            "delete from prtftp where prtnum = 'SUZP1'", "delete from prtftp_dtl where prtnum = 'SUZP1'");
        // Load SUZUL at SUZLOC holds one 3-unit detail on pick SUZWU, in status C with appqty
        // equal to pckqty. Cancel code SUZCAN has rftflg and defflg set to 1. Part SUZP1 gets
        // default footprint SUZF at 1 EA per unit, so the EA entered has a footprint row.
        sql("insert into invlod (lodnum, stoloc, wh_id) values ('SUZUL', 'SUZLOC', 'SUZW')",
            "insert into invsub (subnum, lodnum) values ('SUZUS', 'SUZUL')",
            "insert into invdtl (dtlnum, subnum, prtnum, prt_client_id, untqty, invsts, wrkref, ship_line_id) values ('SUZUD', 'SUZUS', 'SUZP1', '----', 3, 'A', 'SUZWU', 'SUZSL')",
            "insert into pckwrk_hdr (wrkref, wrktyp, appqty, pckqty, pcksts, wh_id) values ('SUZWU', 'P', 3, 3, 'C', 'SUZW')",
            "insert into cancod (codval, rftflg, defflg) values ('SUZCAN', 1, 1)",
            "insert into prtftp (prtnum, prt_client_id, wh_id, ftpcod, defftp_flg) values ('SUZP1', '----', 'SUZW', 'SUZF', 1)",
            "insert into prtftp_dtl (prtnum, prt_client_id, wh_id, ftpcod, uomcod, untqty) values ('SUZP1', '----', 'SUZW', 'SUZF', 'EA', 1)");
        // the load, yes to its unpick, then the client, part, quantity, unit and cancel code as shown
        shows(term("SUZUL\nY\n\n\n\nEA\n\n").runForm("UNDIR_UNPICK"), "stsIdentifierUnpicked");
        // After the unpick, the load sits at the device location RDT001.
        assertEquals("RDT001", first("select stoloc from invlod where lodnum = 'SUZUL'"));
        // The detail no longer belongs to any pick.
        assertEquals(null, first("select wrkref from invdtl where dtlnum = 'SUZUD'"));
        // All three units were taken back, so the pick's applied quantity falls from 3 to 0.
        assertEquals("0", first("select appqty from pckwrk_hdr where wrkref = 'SUZWU'"));
    }

    @Test
    public void unpickOfAMixedPartLoadTakesOneDetailOffItsPick() throws Exception {
        // The cancel code is deleted and reinserted here as in the other unpick tests, so each
        // test works no matter which ran before it.
        sql("delete from invlod where lodnum = 'SUZMXL'", "delete from invsub where subnum = 'SUZMXS'", "delete from invdtl where dtlnum like 'SUZMXD_'",
            "delete from prtmst where prtnum = 'SUZMXP'", "delete from locmst where stoloc = 'SUZMXLOC'", "delete from pckwrk_hdr where wrkref = 'SUZWMX'", "delete from cancod where codval = 'SUZCAN'");
        // SUZP1 is switched to lodlvl 'D' for this run and set back to 'L' right after it. Load
        // SUZMXL, at SUZMXLOC in area SUZAR, has one case holding SUZMXD1 (3 of SUZP1) and SUZMXD2
        // (2 of SUZMXP), both on pick SUZWMX with appqty 5.
        sql("insert into prtmst (prtnum, prt_client_id, wh_id_tmpl, lodlvl, ser_lvl) values ('SUZMXP', '----', 'SUZW', 'D', 'N')",
            "update prtmst set lodlvl = 'D' where prtnum = 'SUZP1'", "insert into locmst (stoloc, wh_id, arecod) values ('SUZMXLOC', 'SUZW', 'SUZAR')",
            "insert into invlod (lodnum, stoloc, wh_id) values ('SUZMXL', 'SUZMXLOC', 'SUZW')", "insert into invsub (subnum, lodnum) values ('SUZMXS', 'SUZMXL')",
            "insert into invdtl (dtlnum, subnum, prtnum, prt_client_id, untqty, invsts, wrkref, ship_line_id) values ('SUZMXD1', 'SUZMXS', 'SUZP1', '----', 3, 'A', 'SUZWMX', 'SUZSL')",
            "insert into invdtl (dtlnum, subnum, prtnum, prt_client_id, untqty, invsts, wrkref, ship_line_id) values ('SUZMXD2', 'SUZMXS', 'SUZMXP', '----', 2, 'A', 'SUZWMX', 'SUZSL')",
            "insert into pckwrk_hdr (wrkref, wrktyp, appqty, pckqty, pcksts, wh_id) values ('SUZWMX', 'P', 5, 5, 'C', 'SUZW')",
            "insert into cancod (codval, rftflg, defflg) values ('SUZCAN', 1, 1)");
        // a load of two parts may be unpicked in part: its detail is asked (the load alone is refused), then the cancel code
        String out = term("SUZMXL\nY\n\nSUZMXD1\nSUZCAN\n\n").runForm("UNDIR_UNPICK");
        // The part level is restored before the assertions, so SUZP1 is back at 'L' even when a
        // check below fails.
        sql("update prtmst set lodlvl = 'L' where prtnum = 'SUZP1'");
        shows(out, "dlgOkToUnpickPartial", "errDtlnumRequired", "stsIdentifierUnpicked");
        // Location and applied quantity are concatenated so both are checked in one row. SUZMXD1
        // must be on a load at RDT001 and, with d.wrkref null, off its pick. SUZWMX's appqty must
        // drop from 5 to 2 by SUZMXD1's 3 units.
        assertEquals("RDT001 2", first("select l.stoloc || ' ' || h.appqty from invdtl d, invsub s, invlod l, pckwrk_hdr h"
            + " where d.dtlnum = 'SUZMXD1' and s.subnum = d.subnum and l.lodnum = s.lodnum and h.wrkref = 'SUZWMX' and d.wrkref is null"));
        // The detail now sits in a sub-load and load made by the unpick, whose ids the test does
        // not know. They are found through SUZMXD1 and deleted before the detail itself, because
        // both subqueries read the detail row.
        sql("delete from invlod where lodnum = (select s.lodnum from invsub s, invdtl d where d.dtlnum = 'SUZMXD1' and s.subnum = d.subnum)",
            "delete from invsub where subnum = (select subnum from invdtl where dtlnum = 'SUZMXD1')", "delete from invdtl where dtlnum = 'SUZMXD1'");
    }

    @Test
    public void unpickOfASerialisedPartOfAMixedCaseExplodesItsDetailsOnTheNewLoad() throws Exception {
        // Three serial numbers are recorded, one for each unit of the 3-unit detail.
        unpicksTheSerialisedPartOfAMixedCase(3);
    }

    @Test
    public void unpickOfASerialisedPartWithNoSerialNumbersRecordedStillMovesItOntoTheNewLoad() throws Exception {
        // there are no serial numbers to reassign: the unpick still goes on
        unpicksTheSerialisedPartOfAMixedCase(0);
    }

    /** Unpicks part SUZSP1 (3 units, with that many of its serial numbers recorded) of case SUZSXS, which holds SUZSP2 too, onto new load SUZSXN. */
    private static void unpicksTheSerialisedPartOfAMixedCase(int serialNumbers) throws Exception {
        // The statements are kept in one array so the same cleanup runs before the unpick and
        // again in finally. It leaves the parts, pick, cancel code and footprints, which the next
        // call deletes and reinserts itself.
        String[] clean = {"delete from invdtl where subnum like 'SUZSXS%'", "delete from invsub where subnum like 'SUZSXS%'",
            "delete from invlod where lodnum in ('SUZSXL', 'SUZSXN')", "delete from inv_ser_num where ser_num like 'SUZSN%'"};
        sql(clean);
        sql("delete from prtmst where prtnum like 'SUZSP_'", "delete from pckwrk_hdr where wrkref = 'SUZWSX'", "delete from cancod where codval = 'SUZCAN'",
            "delete from prtftp where prtnum = 'SUZSP1'", "delete from prtftp_dtl where prtnum = 'SUZSP1'");
        // Both parts have lodlvl 'S' and ser_lvl 'D'. Case SUZSXS mixes SUZSXD1 (3 of SUZSP1) and
        // SUZSXD2 (2 of SUZSP2). Case SUZSXS2 on the same load holds SUZSXD3 (1 more of SUZSP1).
        // Pick SUZWSX's 6 applied units are their sum: 3 + 2 + 1.
        sql("insert into prtmst (prtnum, prt_client_id, wh_id_tmpl, lodlvl, ser_lvl) values ('SUZSP1', '----', 'SUZW', 'S', 'D')",
            "insert into prtmst (prtnum, prt_client_id, wh_id_tmpl, lodlvl, ser_lvl) values ('SUZSP2', '----', 'SUZW', 'S', 'D')",
            "insert into prtftp (prtnum, prt_client_id, wh_id, ftpcod, defftp_flg) values ('SUZSP1', '----', 'SUZW', 'SUZF', 1)",
            "insert into prtftp_dtl (prtnum, prt_client_id, wh_id, ftpcod, uomcod, untqty) values ('SUZSP1', '----', 'SUZW', 'SUZF', 'EA', 1)",
            "insert into invlod (lodnum, stoloc, wh_id) values ('SUZSXL', 'SUZLOC', 'SUZW')",
            "insert into invsub (subnum, lodnum) values ('SUZSXS', 'SUZSXL')", "insert into invsub (subnum, lodnum) values ('SUZSXS2', 'SUZSXL')",
            "insert into invdtl (dtlnum, subnum, prtnum, prt_client_id, untqty, invsts, wrkref) values ('SUZSXD1', 'SUZSXS', 'SUZSP1', '----', 3, 'A', 'SUZWSX')",
            "insert into invdtl (dtlnum, subnum, prtnum, prt_client_id, untqty, invsts, wrkref) values ('SUZSXD2', 'SUZSXS', 'SUZSP2', '----', 2, 'A', 'SUZWSX')",
            "insert into invdtl (dtlnum, subnum, prtnum, prt_client_id, untqty, invsts, wrkref) values ('SUZSXD3', 'SUZSXS2', 'SUZSP1', '----', 1, 'A', 'SUZWSX')",
            "insert into pckwrk_hdr (wrkref, wrktyp, appqty, pckqty, pcksts, wh_id) values ('SUZWSX', 'P', 6, 6, 'C', 'SUZW')",
            "insert into cancod (codval, rftflg, defflg) values ('SUZCAN', 1, 1)");
        // When serialNumbers is 3, SUZSXD1 gets serials SUZSN1 to SUZSN3. When it is 0, the loop
        // adds none.
        for (int i = 1; i <= serialNumbers; i++) {
            sql("insert into inv_ser_num (invtid, ser_lvl, ser_num) values ('SUZSXD1', 'D', 'SUZSN" + i + "')");
        }
        // the case of two parts, yes to a partial unpick, the client, the part, its quantity as shown, the unit, a new load, the cancel code
        try {
            String out = term("SUZSXS\nY\n----\nSUZSP1\n\nEA\nSUZSXN\n\n").runForm("UNDIR_UNPICK");
            shows(out, "dlgOkToUnpickPartial", "stsIdentifierUnpicked");
            // Neither run, with or without serials, may print Exception text.
            assertTrue(out, !out.contains("Exception"));
            // SUZSN must show 3 rows of SUZSP1 totalling 3 units, so the single 3-unit detail has
            // become three 1-unit rows. SUZSXD3 in the other case must not have moved, or the sum
            // would be 4.
            assertEquals("3 3", first("select count(*) || ' ' || sum(untqty) from inventory_view where lodnum = 'SUZSXN' and prtnum = 'SUZSP1'"));
        }
        finally {
            // The cleanup also runs when an assertion fails, removing the inventory rows and
            // serials that the unpick left.
            sql(clean);
        }
    }

    @Test
    public void unpickOfAWholeLoadTakesItOffItsPickAndGoesOnToItsDeposit() throws Exception {
        sql("delete from invlod where lodnum = 'SUZUL2'", "delete from invsub where subnum = 'SUZUS2'", "delete from invdtl where dtlnum = 'SUZUD2'",
            "delete from pckwrk_hdr where wrkref = 'SUZWU2'", "delete from cancod where codval = 'SUZCAN'");
        // The keys here are kept apart from SUZUL's, so this whole-load unpick does not collide
        // with the single-detail test above.
        sql("insert into invlod (lodnum, stoloc, wh_id) values ('SUZUL2', 'SUZLOC', 'SUZW')",
            "insert into invsub (subnum, lodnum) values ('SUZUS2', 'SUZUL2')",
            "insert into invdtl (dtlnum, subnum, prtnum, prt_client_id, untqty, invsts, wrkref, ship_line_id) values ('SUZUD2', 'SUZUS2', 'SUZP1', '----', 3, 'A', 'SUZWU2', 'SUZSL')",
            "insert into pckwrk_hdr (wrkref, wrktyp, appqty, pckqty, pcksts, wh_id) values ('SUZWU2', 'P', 3, 3, 'C', 'SUZW')",
            "insert into cancod (codval, rftflg, defflg) values ('SUZCAN', 1, 1)");
        try {
            // the load, no partial unpick, the cancel code shown, then done (F6): the load on the device goes to its deposit
            shows(term("SUZUL2\nN\n\n\nF6\n").runForm("UNDIR_UNPICK"), "stsIdentifierUnpicked", "[DEPOSIT_A]");
            // The unpicked load is on the device at RDT001 when it reaches the deposit.
            assertEquals("RDT001", first("select stoloc from invlod where lodnum = 'SUZUL2'"));
            assertEquals(null, first("select wrkref from invdtl where dtlnum = 'SUZUD2'"));
            // The applied quantity drops from 3 to 0.
            assertEquals("0", first("select appqty from pckwrk_hdr where wrkref = 'SUZWU2'"));
        }
        finally {
            // Only the inventory rows are removed. Pick SUZWU2 and SUZCAN stay until the next
            // run's deletes.
            sql("delete from invdtl where dtlnum = 'SUZUD2'", "delete from invsub where subnum = 'SUZUS2'", "delete from invlod where lodnum = 'SUZUL2'");
        }
    }

    @Test
    public void unpickOfAWholeMixedPartCaseTakesItOffItsPick() throws Exception {
        sql("delete from invlod where lodnum = 'SUZMCL'", "delete from invsub where subnum = 'SUZMCS'", "delete from invdtl where dtlnum like 'SUZMCD_'",
            "delete from prtmst where prtnum = 'SUZMCP'", "delete from pckwrk_hdr where wrkref = 'SUZWMC'", "delete from cancod where codval = 'SUZCAN'");
        // Part SUZMCP has lodlvl 'L'. One case, SUZMCS, holds 3 of SUZP1 and 2 of SUZMCP, both on
        // pick SUZWMC with 5 applied units.
        sql("insert into prtmst (prtnum, prt_client_id, wh_id_tmpl, lodlvl, ser_lvl) values ('SUZMCP', '----', 'SUZW', 'L', 'N')",
            "insert into invlod (lodnum, stoloc, wh_id) values ('SUZMCL', 'SUZLOC', 'SUZW')", "insert into invsub (subnum, lodnum) values ('SUZMCS', 'SUZMCL')",
            "insert into invdtl (dtlnum, subnum, prtnum, prt_client_id, untqty, invsts, wrkref, ship_line_id) values ('SUZMCD1', 'SUZMCS', 'SUZP1', '----', 3, 'A', 'SUZWMC', 'SUZSL')",
            "insert into invdtl (dtlnum, subnum, prtnum, prt_client_id, untqty, invsts, wrkref, ship_line_id) values ('SUZMCD2', 'SUZMCS', 'SUZMCP', '----', 2, 'A', 'SUZWMC', 'SUZSL')",
            "insert into pckwrk_hdr (wrkref, wrktyp, appqty, pckqty, pcksts, wh_id) values ('SUZWMC', 'P', 5, 5, 'C', 'SUZW')",
            "insert into cancod (codval, rftflg, defflg) values ('SUZCAN', 1, 1)");
        try {
            // the case of two parts, no partial unpick, the cancel code shown, then done (F6)
            shows(term("SUZMCS\nN\n\n\nF6\n").runForm("UNDIR_UNPICK"), "lblUntQty: 5.0", "stsIdentifierUnpicked", "[DEPOSIT_A]");
            assertEquals("RDT001", first("select stoloc from invlod where lodnum = 'SUZMCL'"));
            // count(wrkref) counts only non-null values, so 0 means neither SUZMCD1 nor SUZMCD2
            // keeps a pick. The scalar subquery adds SUZWMC's appqty, which must fall from 5 to 0.
            assertEquals("0 0", first("select count(wrkref) || ' ' || (select appqty from pckwrk_hdr where wrkref = 'SUZWMC')"
                + " from invdtl where dtlnum like 'SUZMCD_'"));
        }
        finally {
            sql("delete from invdtl where dtlnum like 'SUZMCD_'", "delete from invsub where subnum = 'SUZMCS'", "delete from invlod where lodnum = 'SUZMCL'");
        }
    }

    @Test
    public void caseConfirmRejectsACartonThatNoPickMatches() {
        // a sub-load that is no pick's carton, work reference or case UCC: no carton matches
        shows(term("SUZSB1\n").runForm("UNDIR_CASE_CONFIRM"), "errInvalidCarton");
    }

    /** The carton picked by the case confirm test leaves the device again. */
    @After
    public void emptyTheDevice() throws Exception {
        // This runs after each test in the class, and when no SUZCT rows exist each delete touches
        // nothing. The details go first and invsub goes last, because the load's subquery looks up
        // the invsub row.
        sql("delete from invdtl where subnum = 'SUZCT'", "delete from invlod where lodnum = (select lodnum from invsub where subnum = 'SUZCT')",
            "delete from invsub where subnum = 'SUZCT'");
    }

    @Test
    public void caseConfirmPicksTheCartonsPicksIntoItAndGoesOnToTheDeposit() throws Exception {
        // RDT001 is removed and reinserted as a location of warehouse SUZW in area SUZAR, so the
        // carton has a device location to be placed on.
        sql("delete from pckwrk_hdr where wrkref in ('SUZWK', 'SUZWP1', 'SUZWP2')", "delete from pckwrk_dtl where wrkref = 'SUZWK'",
            "delete from pckmov where cmbcod = 'SUZCM'", "delete from invlod where lodnum = 'SUZCL'", "delete from invsub where subnum = 'SUZCS'",
            "delete from invdtl where dtlnum = 'SUZCD'", "delete from locmst where stoloc in ('SUZCSRC', 'RDT001') and wh_id = 'SUZW'");
        // Source SUZCSRC (trvseq 1, usable and pickable) holds load SUZCL with 10 units of SUZP1.
        // Work SUZWK of type K has detail carton SUZCT with pckqty 7. Picks SUZWP1 (4) and SUZWP2
        // (3) come from SUZCSRC, both name carton SUZCT and combination code SUZCM, and SUZCM's
        // pckmov row gives SUZLOC as the next stop.
        sql("insert into locmst (stoloc, wh_id, trvseq, useflg, pckflg) values ('SUZCSRC', 'SUZW', '1', 1, 1)",
            "insert into locmst (stoloc, wh_id, arecod) values ('RDT001', 'SUZW', 'SUZAR')",
            "insert into invlod (lodnum, stoloc, wh_id) values ('SUZCL', 'SUZCSRC', 'SUZW')",
            "insert into invsub (subnum, lodnum) values ('SUZCS', 'SUZCL')",
            "insert into invdtl (dtlnum, subnum, prtnum, prt_client_id, untqty, invsts) values ('SUZCD', 'SUZCS', 'SUZP1', '----', 10, 'A')",
            "insert into pckwrk_hdr (wrkref, wrktyp, pcksts, wh_id) values ('SUZWK', 'K', 'R', 'SUZW')",
            "insert into pckwrk_dtl (wrkref, wrkref_dtl, subnum, pckqty) values ('SUZWK', 'SUZWKD', 'SUZCT', 7)",
            "insert into pckmov (cmbcod, seqnum, stoloc) values ('SUZCM', 1, 'SUZLOC')",
            "insert into pckwrk_hdr (wrkref, wrktyp, pcksts, cmbcod, srcloc, prtnum, prt_client_id, appqty, pckqty, wh_id, ctnnum)"
                + " values ('SUZWP1', 'P', 'R', 'SUZCM', 'SUZCSRC', 'SUZP1', '----', 0, 4, 'SUZW', 'SUZCT')",
            "insert into pckwrk_hdr (wrkref, wrktyp, pcksts, cmbcod, srcloc, prtnum, prt_client_id, appqty, pckqty, wh_id, ctnnum)"
                + " values ('SUZWP2', 'P', 'R', 'SUZCM', 'SUZCSRC', 'SUZP1', '----', 0, 3, 'SUZW', 'SUZCT')");
        // the carton, then each of its two picks (load, location, part, quantity, unit, carton); the completed carton goes to the deposit
        String pick = "SUZCL\nSUZCSRC\nSUZP1\n%s\nEA\nSUZCT\n";
        // String.format fills the quantity into the pick template: 4 for SUZWP1, then 3 for
        // SUZWP2. Two empty lines follow the second pick.
        String out = term("SUZCT\n" + String.format(pick, 4) + String.format(pick, 3) + "\n\n").runForm("UNDIR_CASE_CONFIRM");
        // dspqty 3 matches the second pick's pckqty.
        shows(out, "dspqty: 3", "stsConfirmComplete", "[DEPOSIT_A]");
        // The units in carton SUZCT at RDT001 that are tied to either pick must sum to 4 + 3 = 7.
        assertEquals("7", first("select sum(d.untqty) from invlod l, invsub s, invdtl d where l.stoloc = 'RDT001' and s.lodnum = l.lodnum"
            + " and s.subnum = 'SUZCT' and d.subnum = s.subnum and d.wrkref in ('SUZWP1', 'SUZWP2')"));
        // Carton work SUZWK records the same 7 units as applied, matching its detail's pckqty.
        assertEquals("7", first("select appqty from pckwrk_hdr where wrkref = 'SUZWK'"));
        // The source detail SUZCD drops from 10 to 3 after 7 units are taken.
        assertEquals("3", first("select untqty from invdtl where dtlnum = 'SUZCD'"));
        // the picked carton goes to the pick's next location (its pckmov): an unknown case first
        shows(term("NOPE\n\nSUZCT\n").runForm("UNDIR_CASE_STAGE"), "stsInvalidCaseNumber", "lstsub: SUZCT", "dstloc: SUZLOC");
        // The stage run moved the carton's load from RDT001 to SUZLOC, the pckmov stop for SUZCM.
        assertEquals("SUZLOC", first("select l.stoloc from invlod l, invsub s where s.lodnum = l.lodnum and s.subnum = 'SUZCT'"));
    }

    @Test
    public void caseConfirmLeftWithNoPickPendingRemovesTheDevicesPrePackServices() throws Exception {
        // SUZWS1 is fully picked (2 of 2) into carton SUZSCT. Load SUZSVL stands at RDT001, while
        // SUZLD1 is not at the device. Each load has one PRE-PACK service row.
        sql("delete from pckwrk_hdr where wrkref = 'SUZWS1'", "delete from cnfrm_inv_serv where cnfrm_serv_id like 'SUZSV%'",
            "insert into pckwrk_hdr (wrkref, wrktyp, pcksts, prtnum, prt_client_id, appqty, pckqty, wh_id, ctnnum)"
                + " values ('SUZWS1', 'P', 'R', 'SUZP1', '----', 2, 2, 'SUZW', 'SUZSCT')",
            "insert into invlod (lodnum, stoloc, wh_id) values ('SUZSVL', 'RDT001', 'SUZW')",
            "insert into cnfrm_inv_serv (cnfrm_serv_id, invtid, exitpnt_typ, exitpnt, wh_id) values ('SUZSV1', 'SUZSVL', 'SERVICE-OUTBOUND', 'PRE-PACK', 'SUZW')",
            "insert into cnfrm_inv_serv (cnfrm_serv_id, invtid, exitpnt_typ, exitpnt, wh_id) values ('SUZSV2', 'SUZLD1', 'SERVICE-OUTBOUND', 'PRE-PACK', 'SUZW')");
        // an unknown carton, then a carton picked whole: leaving removes the services of the device's load only
        shows(term("NOCT\n\nSUZSCT\n\nF1\n").runForm("UNDIR_CASE_CONFIRM"), "errInvalidCarton", "stsNoPicksPending");
        // The device's load is removed before the check. The service ids are still read from
        // cnfrm_inv_serv afterwards.
        sql("delete from invlod where lodnum = 'SUZSVL'");
        // listagg joins the remaining ids in order. Only SUZSV2, tied to SUZLD1, may be left,
        // because SUZSV1 on the device's load SUZSVL was removed.
        assertEquals("SUZSV2", first("select listagg(cnfrm_serv_id, ',') within group (order by cnfrm_serv_id) from cnfrm_inv_serv"
            + " where cnfrm_serv_id like 'SUZSV%'"));
    }

    @Test
    public void clusterPickOfACartonOnTheDeviceAsksItsPreCartonPickService() throws Exception {
        // Device RDT001 is registered for warehouse SUZW. Service SUZPSV has action LABEL, is not
        // auto-confirmed, is enabled in SUZW, and is required for SUZPCN at exit point
        // PRE-CTN-PICK.
        sql("delete from pckwrk_hdr where wrkref = 'SUZPWK'", "delete from pckwrk_dtl where wrkref = 'SUZPWK'", "delete from ctnmst where ctncod = 'SUZPBOX'",
            "delete from inv_serv where serv_id = 'SUZPSV'", "delete from cnfrm_inv_serv where serv_id = 'SUZPSV'",
            "delete from wh_serv where serv_id = 'SUZPSV'", "delete from serv_mst where serv_id = 'SUZPSV'",
            "delete from rftmst where devcod = 'RDT001'", "insert into rftmst (devcod, wh_id) values ('RDT001', 'SUZW')",
            "insert into ctnmst (ctncod, wh_id, pre_prnt_lbl_flg) values ('SUZPBOX', 'SUZW', 0)",
            "insert into serv_mst (serv_id, actcod, lngdsc, auto_cnfrm_flg) values ('SUZPSV', 'LABEL', 'SUZ label', 0)",
            "insert into wh_serv (serv_id, wh_id, serv_enaflg) values ('SUZPSV', 'SUZW', 1)",
            "insert into inv_serv (wh_id, invtid, serv_id, lodlvl, exitpnt_typ, exitpnt, serv_req_flg) values ('SUZW', 'SUZPCN', 'SUZPSV', 'S', 'SERVICE-OUTBOUND', 'PRE-CTN-PICK', 1)",
            // a pick into carton SUZPCN, a box without a pre-printed label, its label not printed yet, already on the device
            "insert into pckwrk_hdr (wrkref, wrktyp, prtnum, prt_client_id, pcksts, appqty, pckqty, ctnnum, ctncod, srcloc, wh_id, ackdevcod)"
                + " values ('SUZPWK', 'P', 'SUZP1', '----', 'R', 0, 2, 'SUZPCN', 'SUZPBOX', 'SUZLOC', 'SUZW', 'RDT001')",
            "insert into pckwrk_dtl (wrkref, wrkref_dtl, subnum) values ('SUZPWK', 'SUZPWD', 'SUZPCN')");
        // from the menu, with the pre-carton-pick exit point on, the carton scanned asks its service, confirmed (Y)
        String out = caller(term("SUZPCN\n\nY\n", "INIT_POLICIES.inventory_asset_cat_enabled=0", "INIT_POLICIES.exitpntprectnpick=1"), "UNDIR_MENU")
            .runForm("UNDIR_CLUSTER_PICK");
        // The pick and device rows are removed before the assertions, so a failing check does not
        // leave RDT001 registered.
        sql("delete from pckwrk_hdr where wrkref = 'SUZPWK'", "delete from pckwrk_dtl where wrkref = 'SUZPWK'", "delete from rftmst where devcod = 'RDT001'");
        // The carton must join the batch and reach the service confirmation screen naming SUZPCN.
        shows(out, "stsAddedToBatch", "[CONFIRM_SERV]", "lblInvtId: SUZPCN");
        assertTrue(out, !out.contains("ERROR"));
        // cmpflg 1 with result PASS shows that the Y answer was recorded for SUZPCN's service.
        assertEquals("1 PASS", first("select cmpflg || ' ' || serv_result from cnfrm_inv_serv where invtid = 'SUZPCN' and serv_id = 'SUZPSV'"));
    }

    @Test
    public void parcelManifestManifestsAPickedBundledLoad() throws Exception {
        // Load SUZPML is bundled (bundled_flg 1) and has no manifest row. Its detail has a ship
        // line but no wrkref.
        sql("delete from invlod where lodnum = 'SUZPML'", "delete from invsub where subnum = 'SUZPMS'", "delete from invdtl where dtlnum = 'SUZPMD'",
            "delete from manfst where lodnum = 'SUZPML'",
            "insert into invlod (lodnum, stoloc, wh_id, bundled_flg) values ('SUZPML', 'SUZLOC', 'SUZW', 1)",
            "insert into invsub (subnum, lodnum) values ('SUZPMS', 'SUZPML')",
            "insert into invdtl (dtlnum, subnum, prtnum, prt_client_id, untqty, invsts, ship_line_id) values ('SUZPMD', 'SUZPMS', 'SUZP1', '----', 3, 'A', 'SUZSL')");
        // the default weight (none known: 0) is taken
        shows(term("SUZPML\n\n\n").runForm("UNDIR_PARCEL_MANIFEST"), "stsPkgManifested");
        // A manfst row for SUZPML now exists in warehouse SUZW.
        assertEquals("SUZW", first("select wh_id from manfst where lodnum = 'SUZPML'"));
    }

    @Test
    public void parcelManifestRejectsAPickNotFullyPicked() throws Exception {
        sql("delete from invlod where lodnum = 'SUZPKL'", "delete from invsub where subnum = 'SUZPKS'", "delete from invdtl where dtlnum = 'SUZPKD'",
            "delete from manfst where wrkref = 'SUZPKW'", "delete from pckwrk_hdr where wrkref = 'SUZPKW'",
            "insert into invlod (lodnum, stoloc, wh_id) values ('SUZPKL', 'SUZLOC', 'SUZW')",
            "insert into invsub (subnum, lodnum) values ('SUZPKS', 'SUZPKL')",
            "insert into invdtl (dtlnum, subnum, prtnum, prt_client_id, untqty, invsts, wrkref) values ('SUZPKD', 'SUZPKS', 'SUZP1', '----', 1, 'A', 'SUZPKW')",
            // one of the two units picked
            "insert into pckwrk_hdr (wrkref, wrktyp, prtnum, prt_client_id, lodlvl, pcksts, appqty, pckqty, wh_id) values ('SUZPKW', 'P', 'SUZP1', '----', 'S', 'R', 1, 2, 'SUZW')");
        // With appqty 1 against pckqty 2 the pick is short, so scanning its work reference gives
        // errIdNotPicked.
        shows(term("SUZPKW\n\n").runForm("UNDIR_PARCEL_MANIFEST"), "errIdNotPicked");
        // The invsub and invdtl rows stay until the next run's deletes.
        sql("delete from pckwrk_hdr where wrkref = 'SUZPKW'", "delete from invlod where lodnum = 'SUZPKL'");
    }

    @Test
    public void parcelManifestRejectsALoadAlreadyManifested() {
        // The setup's manfst row for SUZLD1 marks it as already processed.
        shows(term("SUZLD1\n").runForm("UNDIR_PARCEL_MANIFEST"), "errPackageProcessed");
        shows(term("NOID\n").runForm("UNDIR_PARCEL_MANIFEST"), "errInvalidInvtid");
    }

    @Test
    public void rackQuizTakesTheIdentifierThenChecksThePart() {
        // SUZLD1 is taken first. NOPART is a part that no row in this file holds, so the part
        // check then fails.
        shows(term("SUZLD1\nNOPART\n").runForm("UNDIR_RACKQUIZ"), "< SUZLD1", "errInvalidPrtnum");
    }

    @Test
    public void rackQuizShowsTheInventoryAtTheLocation() {
        // the location, then straight to the display (F6): one detail after the other
        String out = term("SUZLOC\nF6\nY\n").runForm("UNDIR_RACKQUIZ");
        // The first detail shown belongs to SUZLD1 with 5 units, and 'of 2' counts the details
        // that are paged through.
        shows(out, "[RACKQUIZ]", "lblLodNum: SUZLD1", "lblUntQty: 5", "of 2");
    }
}
