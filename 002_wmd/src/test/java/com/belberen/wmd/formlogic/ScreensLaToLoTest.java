/*
 * Exercises terminal screens from load counting through the work lookup. Each test seeds warehouse
 * tables with SQL, drives a screen with scripted keyed input, and checks both the printed screen
 * text and the rows left behind. A Term takes its input entries as newline-separated lines. `var`
 * presets form variables, `from` names the previous form, and `open` starts at a given form.
 * `fromStart` instead begins at sign-in and runs the whole flow. The fixtures share the database,
 * so each deletes its own SLP-prefixed rows before inserting, and several tests remove policy rows
 * or wider fixtures in a finally block so that later tests do not inherit them.
 */
package com.belberen.wmd.formlogic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

import com.belberen.mtf.exceptions.XFormAlreadyOnStack;
import com.belberen.wmd.mtfutil.CValidateAssetsUtil;

/**
 * Screens LPN_COUNT .. LOOK_WORK. Most of them stop at a product operation that is not
 * rebuilt; their tests show what the screen does up to there.
 */
public class ScreensLaToLoTest extends ScreensLtoPBase {

    /**
     * Runs before each test. It leaves one area SLPARE (location code P) and one location SLPLOC
     * (status SLPS, capacity 40) holding load SLPL1 with sub-load SLPS1 and two details: 5 of
     * SLPP1 and 7 of SLPP2. Later tests depend on these exact quantities, for example the 12 units
     * the location display must show.
     */
    @Before
    public void rows() throws Exception {
        // The deletes run before the inserts and match the same SLP prefixes, so rows left by an
        // earlier test cannot collide with the fresh keys. This includes extra loads such as SLPL2
        // and the device context of SLPDEV.
        sql("delete from invlod where lodnum like 'SLP%'", "delete from invsub where lodnum like 'SLP%'",
            "delete from invdtl where subnum like 'SLP%'", "delete from locmst where stoloc like 'SLP%'",
            "delete from device_context where devcod = 'SLPDEV'", "delete from aremst where arecod = 'SLPARE'",
            "insert into aremst (arecod, wh_id, loccod) values ('SLPARE', '" + WH + "', 'P')",
            "insert into locmst (stoloc, wh_id, arecod, locsts, maxqvl) values ('SLPLOC', '" + WH + "', 'SLPARE', 'SLPS', 40)",
            "insert into invlod (lodnum, stoloc, wh_id) values ('SLPL1', 'SLPLOC', '" + WH + "')",
            "insert into invsub (lodnum, subnum) values ('SLPL1', 'SLPS1')",
            "insert into invdtl (subnum, dtlnum, prtnum, prt_client_id, untqty) values ('SLPS1', 'SLPD1', 'SLPP1', '----', 5)",
            "insert into invdtl (subnum, dtlnum, prtnum, prt_client_id, untqty) values ('SLPS1', 'SLPD2', 'SLPP2', '----', 7)");
    }

    /**
     * Opens LPN_COUNT directly, with only the location preset as DIR_COUNT would leave it. The
     * single input entry is an identifier with no matching load, which the screen must refuse
     * while still labelling the location.
     */
    @Test
    public void lpnCountShowsLocationAndRejectsUnknownIdentifier() throws Exception {
        String out = new Term("SLPNOID\n").var("DIR_COUNT.stoloc", "SLPLOC").open("LPN_COUNT");
        assertTrue(out, out.contains("lbl_stoloc: SLPLOC"));
        assertTrue(out, out.contains("errInvalidIdentifier"));
    }

    /**
     * Needs pending count work plus its type. The area is flagged for load-level counting (level
     * L), and count type SLPCT maps operation SLPCNT to LCNT. The cntwrk row starts in status R,
     * and the final assertion checks that it reaches C.
     */
    @Test
    public void lpnCountRecordsTheScannedLoads() throws Exception {
        // from DIR_COUNT (a pending count work at a load count area): the loads scanned are recorded as counted, an unknown
        // identifier as a discrepancy (counted 0); done completes the location's count
        sql("delete from cntwrk where cntbat = 'SLPB'", "delete from lpncntwrk where cntbat = 'SLPB'",
            "delete from wh where wh_id = '" + WH + "'", "insert into wh (wh_id) values ('" + WH + "')",
            "delete from cnttyp where cnttyp = 'SLPCT'", "update aremst set lpncntflg = 1, lpncnt_area_lodlvl = 'L' where arecod = 'SLPARE'",
            "insert into invlod (lodnum, stoloc, wh_id) values ('SLPL2', 'SLPLOC', '" + WH + "')",
            "insert into cnttyp (cnttyp, oprcod, lpncnt_oprcod, sum_retry_flg) values ('SLPCT', 'SLPCNT', 'LCNT', 0)",
            "insert into cntwrk (cntbat, cntgrp, stoloc, wh_id, cntsts, cnttyp) values ('SLPB', 'SLPG', 'SLPLOC', '" + WH + "', 'R', 'SLPCT')");
        // The queue row carries the same operation, location, count group and warehouse as the
        // count work, so request 914201 is the work DIR_COUNT runs.
        sql("delete from wrkque where reqnum = '914201'",
            "insert into wrkque (reqnum, oprcod, srcloc, cntgrp, wh_id, wrksts) values ('914201', 'SLPCNT', 'SLPLOC', 'SLPG', '" + WH + "', 'PEND')");
        // Entries in order are the location, SLPL1, the unknown SLPNOID (its error acknowledged by
        // the empty entry), SLPL2, F6 to finish, and then answers for the completion screens. The
        // UNDIR_CYCLE_COUNT and INIT_POLICIES variables preset what earlier forms would have set:
        // the count process, location, group and batch SLPB.
        Term t = new Term("SLPLOC\nSLPL1\nSLPNOID\n\nSLPL2\nF6\n\nY\nF1\nF1\n").var("INIT_POLICIES.prvfrm", "LOOK_WORK")
            .var("UNDIR_CYCLE_COUNT.process_typ", "COUNT").var("UNDIR_CYCLE_COUNT.stoloc", "SLPLOC")
            .var("UNDIR_CYCLE_COUNT.cntgrp", "SLPG").var("UNDIR_CYCLE_COUNT.cntbat", "SLPB").var("INIT_POLICIES.cntbat", "SLPB");
        // The terminal's own work queue entry is pointed at request 914201 and source SLPLOC by
        // hand, because the flow is opened at DIR_COUNT rather than picked from a work list.
        t.mtf().getWrkQue().setReqNum("914201");
        t.mtf().getWrkQue().setSrcLoc("SLPLOC");
        String out = t.open("DIR_COUNT");
        assertTrue(out, !out.contains("errRegisterCycleCount"));
        // Exactly two load-level rows (colnam lodnum) must be marked counted, one for each real
        // load. SLPNOID must not be among them.
        assertEquals(out, "2", first("select count(*) from lpncntwrk where cntbat = 'SLPB' and stoloc = 'SLPLOC' and counted = 1"
            + " and inval1 in ('SLPL1', 'SLPL2') and colnam = 'lodnum'"));
        // The unknown identifier is still recorded, but with counted 0, which is how it stands as
        // a discrepancy.
        assertEquals("0", first("select counted from lpncntwrk where cntbat = 'SLPB' and inval1 = 'SLPNOID'"));
        shows(out, "[LPN_COUNT]", "errInvalidIdentifier", "[CYCLE_COUNT_COMPLETE]");
        assertEquals("C", first("select cntsts from cntwrk where cntbat = 'SLPB'"));
    }

    /**
     * Count type MAN has detail counting and end-of-location counting off but names the LPN count
     * operation. SLPL2 is added as a second load at the load-count location, holding 4 of SLPP1.
     */
    @Test
    public void manualCountOfALoadCountAreaCountsItsLoadsOnLpnCount() throws Exception {
        sql("delete from cntwrk where cnttyp = 'MAN' and stoloc = 'SLPLOC'", "delete from lpncntwrk where stoloc = 'SLPLOC'",
            "delete from cnttyp where cnttyp = 'MAN'", "insert into cnttyp (cnttyp, dtl_flg, end_loc_cnt, lpncnt_oprcod) values ('MAN', 0, 0, 'LCNT')",
            "update aremst set lpncntflg = 1, lpncnt_area_lodlvl = 'L' where arecod = 'SLPARE'",
            "insert into invlod (lodnum, stoloc, wh_id) values ('SLPL2', 'SLPLOC', '" + WH + "')",
            "insert into invsub (lodnum, subnum) values ('SLPL2', 'SLPS2')",
            "insert into invdtl (subnum, dtlnum, prtnum, prt_client_id, untqty) values ('SLPS2', 'SLPD3', 'SLPP1', '----', 4)");
        // from UNDIR_MAN_COUNT at the location: both loads scanned, then done
        String out = new Term("SLPLOC\nSLPL1\nSLPL2\nF6\n").open("UNDIR_MAN_COUNT");
        shows(out, "[LPN_COUNT]");
        // Both scanned loads must be counted and completed (cntsts C). The manual cntwrk row
        // created for the location must be completed as well.
        assertEquals(out, "2", first("select count(*) from lpncntwrk where stoloc = 'SLPLOC' and counted = 1 and cntsts = 'C'"
            + " and inval1 in ('SLPL1', 'SLPL2')"));
        assertEquals("C", first("select cntsts from cntwrk where cnttyp = 'MAN' and stoloc = 'SLPLOC'"));
    }

    /**
     * Runs LABEL_IDENTIFIED three times: with label policy idlbl off, with it on for a known load,
     * and with it on for an unknown load. In every run, frmaftlbl names LOCATION_DISPLAY as the
     * form that follows labelling.
     */
    @Test
    public void labelIdentifiedGoesToTheFormAfterLabelling() throws Exception {
        // label printing off: straight on to the form named to follow the label
        String out = new Term("\n").var("INIT_POLICIES.idlbl", "N")
                .var("IDENTIFY_LOAD.frmaftlbl", "LOCATION_DISPLAY").open("LABEL_IDENTIFIED");
        assertTrue(out, out.contains("[LOCATION_DISPLAY]"));
        // labels on: the load's label on the device, then its verification; an unknown load gets no label
        sql("delete from devmst where devcod = 'SLPDEV'", "insert into devmst (devcod, wh_id) values ('SLPDEV', '" + WH + "')");
        // With SLPDEV registered in devmst, the label for SLPL1 succeeds (status message, no
        // error). The flow then opens LABEL_LOAD carrying that load number.
        out = new Term("\n").var("INIT_POLICIES.idlbl", "Y").var("IDENTIFY_LOAD.lodnum", "SLPL1")
                .var("IDENTIFY_LOAD.frmaftlbl", "LOCATION_DISPLAY").open("LABEL_IDENTIFIED");
        assertTrue(out, out.contains("stsProducePalletLabel") && !out.contains("errProducePalletLabel"));
        shows(out, "[LABEL_LOAD]", "lodnum: SLPL1");
        // SLPNOLOD has no invlod row, so producing its pallet label fails with an error.
        out = new Term("\n").var("INIT_POLICIES.idlbl", "Y").var("IDENTIFY_LOAD.lodnum", "SLPNOLOD")
                .var("IDENTIFY_LOAD.frmaftlbl", "LOCATION_DISPLAY").open("LABEL_IDENTIFIED");
        assertTrue(out, out.contains("errProducePalletLabel"));
    }

    /**
     * First a station code with no devmst row is refused. Then SLPPRT is registered and
     * PUTAWAY_LOAD is set as the previous form; the station is accepted and the load entry leads
     * on to DEPOSIT_A.
     */
    @Test
    public void labelLoadRejectsUnknownStation() throws Exception {
        // produce pallet label is a product operation that is not rebuilt
        String out = new Term("SLPNODEV\n").var("LABEL_LOAD.lodnum", "SLPL1").open("LABEL_LOAD");
        assertTrue(out, out.contains("lodnum: SLPL1"));
        assertTrue(out, out.contains("errInvalidStation"));
        sql("delete from devmst where devcod = 'SLPPRT'", "insert into devmst (devcod, wh_id) values ('SLPPRT', '" + WH + "')");
        out = new Term("SLPPRT\nSLPL1\n").from("PUTAWAY_LOAD").var("LABEL_LOAD.lodnum", "SLPL1").open("LABEL_LOAD");
        assertTrue(out, !out.contains("errInvalidStation"));
        assertTrue(out, out.contains("[DEPOSIT_A]"));
    }

    /**
     * With no work on the terminal, the work-reference lookup fails. The same error key reaches
     * ERROR_LOGOUT as its errstr variable, which is checked separately from the message itself.
     */
    @Test
    public void labelWrkrefWithoutWorkLogsOut() throws Exception {
        // get rf work work reference is not rebuilt: the screen logs the user out with its error
        String out = new Term("\n\n").open("LABEL_WRKREF");
        assertTrue(out, out.contains("errGetWorkWorkReference"));
        assertTrue(out, out.contains("[ERROR_LOGOUT]"));
        assertTrue(out, out.contains("errstr: errGetWorkWorkReference"));
        // two pending label works found by LOOK_WORK: each label on a station, the pick verified, the work completed
        sql("delete from pckwrk_hdr where wrkref in ('SLPLW', 'SLPLW2')", "delete from wrkque where wrkref in ('SLPLW', 'SLPLW2')",
            "delete from rf_wrk_frm where oprcod = 'SLPLBL'", "delete from devmst where devcod = 'SLPPRT'",
            "insert into pckwrk_hdr (wrkref, wh_id, appqty, pckqty, wrktyp) values ('SLPLW', '" + WH + "', 0, 4, 'P')",
            "insert into pckwrk_hdr (wrkref, wh_id, appqty, pckqty, wrktyp) values ('SLPLW2', '" + WH + "', 0, 2, 'P')",
            "insert into wrkque (reqnum, wrkref, oprcod, wh_id, wrksts, baspri, effpri) values ('9014', 'SLPLW', 'SLPLBL', '" + WH + "', 'PEND', 1, 1)",
            "insert into wrkque (reqnum, wrkref, oprcod, wh_id, wrksts, baspri, effpri) values ('9015', 'SLPLW2', 'SLPLBL', '" + WH + "', 'PEND', 1, 2)",
            "insert into rf_wrk_frm (oprcod, prvfrmnam, nxtfrm, wh_id) values ('SLPLBL', 'LOOK_WORK', 'LABEL_WRKREF', '" + WH + "')",
            "insert into rf_wrk_frm (oprcod, prvfrmnam, nxtfrm, wh_id) values ('SLPLBL', 'LABEL_WRKREF', 'LOOK_WORK', '" + WH + "')",
            "insert into devmst (devcod, wh_id) values ('SLPPRT', '" + WH + "')");
        // Both works are label operations SLPLBL, and the two rf_wrk_frm rows route LOOK_WORK to
        // LABEL_WRKREF and back. The trace runs as follows. SLPNOPRT fails the label, and the
        // error is acknowledged. SLPPRT is entered, then SLPLW2 is scanned against SLPLW and
        // refused; after the acknowledgement SLPLW completes. Then SLPPRT and SLPLW2 finish the
        // second work. The test expects SLPLW, which has the lower effpri, to come first.
        out = new Term("SLPNOPRT\n\nSLPPRT\nSLPLW2\n\nSLPLW\nSLPPRT\nSLPLW2\n").open("LOOK_WORK");
        // The newline after SLPLW keeps that check from matching the SLPLW2 screen.
        shows(out, "Label3: SLPLW\n", "errProduceShipmentLabel", "errInvalidWrkref", "Label3: SLPLW2");
        assertTrue(out, !out.contains("ERROR_LOGOUT"));
        // Zero queue rows and two pick headers with a label print date mean each work was
        // completed and its label printed.
        assertEquals("0", first("select count(*) from wrkque where wrkref in ('SLPLW', 'SLPLW2')"));
        assertEquals("2", first("select count(*) from pckwrk_hdr where wrkref in ('SLPLW', 'SLPLW2') and lblprtdte is not null"));
    }

    @Test
    public void laborPerformanceShowsPerformanceOfUser() throws Exception {
        // Setting begdte to sysdate - 0.025 makes the activity 0.025 days, which is 36 minutes,
        // against a goal of 27 minutes. The screen therefore shows 27 min, 36 min and 75, which is
        // 27 / 36 × 100.
        sql("delete from lms_act where usr_id = 'SLPUSR'",
            "insert into lms_act (wh_id, usr_id, begdte, enddte, goltim) values ('" + WH + "', 'SLPUSR', sysdate - 0.025, sysdate, 27)");
        String out = new Term("\n").open("LABOR_PERFORMANCE");
        assertTrue(out, out.contains("Label2: 75"));
        assertTrue(out, out.contains("Label3: 27 min"));
        assertTrue(out, out.contains("Label4: 36 min"));
    }

    @Test
    public void listSerialNumbersScannedListsSerialsOfItsList() throws Exception {
        // With no identifier list set, the screen does not display itself at all.
        String out = new Term("\n").open("LIST_SERIAL_NUMBERS_SCANNED");
        assertTrue(out, !out.contains("[LIST_SERIAL_NUMBERS_SCANNED]"));
        sql("delete from inv_ser_num where invtid like 'SLPD%'",
            "insert into inv_ser_num (invtid, ser_lvl, ser_num, ser_num_typ_id) values ('SLPD1', 'D', 'SLPSN1', 'SLPTYP')",
            "insert into inv_ser_num (invtid, ser_lvl, ser_num, ser_num_typ_id) values ('SLPD2', 'D', 'SLPSN2', 'SLPTYP')");
        // invtid_list names both details of SLPS1, and the screen lists the serial number stored
        // for each.
        out = new Term("\n").from("GET_SERIAL_NUMBER").var("LIST_SERIAL_NUMBERS_SCANNED.invtid_list", "SLPD1,SLPD2")
                .open("LIST_SERIAL_NUMBERS_SCANNED");
        shows(out, "[LIST_SERIAL_NUMBERS_SCANNED]", "SLPSN1", "SLPSN2");
    }

    @Test
    public void lmsSetIndirectRejectsUnknownActivityAndWritesTheIndirectEvent() throws Exception {
        // labour management installed at the warehouse: from the menu, an unknown activity, then a break
        String lms = "delete from poldat where polcod = 'LABOR-MANAGEMENT-SYSTEM' and wh_id_tmpl = '" + WH + "'";
        // The poldat row marks labour management as INSTALLED for the warehouse. Two indirect
        // activities are defined, and the input selects SLPBREAK by its display description.
        sql(lms, "delete from lms_ind_wrk where wh_id = '" + WH + "'", "delete from lms_act where usr_id = 'SLPUSR'",
            "insert into poldat (polcod, polvar, polval, wh_id_tmpl, srtseq, rtnum1) values ('LABOR-MANAGEMENT-SYSTEM', 'INSTALLED', 'INSTALLED', '" + WH + "', 0, 1)",
            "insert into lms_ind_wrk (wh_id, lmswrk, dsp_lmsdsc, jobcode) values ('" + WH + "', 'SLPBRK', 'SLPBREAK', 'J1')",
            "insert into lms_ind_wrk (wh_id, lmswrk, dsp_lmsdsc, jobcode) values ('" + WH + "', 'SLPLUN', 'SLPLUNCH', 'J1')");
        // The finally block deletes the policy row even when an assertion fails, so later tests
        // run without labour management.
        try {
            // From sign-in: the menu entry, then SLPACT (refused and acknowledged), then SLPBREAK
            // confirmed with Y.
            String out = fromStart("LMS_SET_INDIRECT\nSLPACT\n\nSLPBREAK\nY\n\n");
            shows(out, "errInvalidActivity", "Label2: SLPACT", "stsLmsIndirectSent");
            assertTrue(out, !out.contains("errSendLmsIndirect"));
            // The written activity row holds the internal code SLPBRK rather than the description,
            // together with the terminal's device SLPDEV.
            assertEquals("SLPBRK SLPDEV", first("select lmswrk || ' ' || devcod from lms_act where usr_id = 'SLPUSR'"));
        }
        finally {
            sql(lms);
        }
    }

    @Test
    public void loadLtlTrailerDepositWithNothingLeftReturnsToLtlLoading() throws Exception {
        // With a vehicle load limit of 0 and an empty door entry, the door is refused and the
        // screen falls back to UNDIR_LOAD_LTL.
        String out = new Term("\n").var("INIT_POLICIES.veh_lod_limit", "0").open("LOAD_LTL_TRLR_DEPOSIT");
        assertTrue(out, out.contains("errInvalidDockDoor"));
        assertTrue(out, out.contains("[UNDIR_LOAD_LTL]"));
    }

    @Test
    public void loadLtlTrailerWithNothingToLoadReturnsToCarrierChoice() throws Exception {
        String out = new Term("\n").var("INIT_POLICIES.veh_lod_limit", "0").open("LOAD_LTL_TRLR");
        assertTrue(out, out.contains("[UNDIR_LOAD_LTL]"));
    }

    @Test
    public void loadPickupTakesLoadOfListOntoDevice() throws Exception {
        // SLPPDA is a P&D area (pdflg 1), and both loads sit at its location SLPPD. Through their
        // details' wrkref, SLPL1 belongs to pick SLPW1 and SLPL2 to pick SLPW2, both on list
        // SLPLST. Each pick has its full quantity applied (12 and 2).
        sql("delete from aremst where arecod = 'SLPPDA'", "delete from pckwrk_hdr where list_id = 'SLPLST'",
            "insert into aremst (arecod, wh_id, pdflg, praflg, shpflg, rdtflg) values ('SLPPDA', '" + WH + "', 1, 0, 0, 0)",
            "insert into locmst (stoloc, wh_id, arecod) values ('SLPPD', '" + WH + "', 'SLPPDA')",
            "update invlod set stoloc = 'SLPPD' where lodnum = 'SLPL1'", "update invdtl set wrkref = 'SLPW1' where subnum = 'SLPS1'",
            "insert into invlod (lodnum, stoloc, wh_id) values ('SLPL2', 'SLPPD', '" + WH + "')",
            "insert into invsub (lodnum, subnum) values ('SLPL2', 'SLPS2')",
            "insert into invdtl (subnum, dtlnum, prtnum, prt_client_id, untqty, wrkref) values ('SLPS2', 'SLPD3', 'SLPP1', '----', 2, 'SLPW2')",
            "insert into pckwrk_hdr (wrkref, list_id, wh_id, appqty, pckqty) values ('SLPW1', 'SLPLST', '" + WH + "', 12, 12)",
            "insert into pckwrk_hdr (wrkref, list_id, wh_id, appqty, pckqty) values ('SLPW2', 'SLPLST', '" + WH + "', 2, 2)");
        // an unknown load first; the first load is taken, then the one left, and the list pick goes on
        Term t = new Term("SLPNOLOD\n\nSLPL1\nSLPL2\n").from("UNDIR_LIST_PICK").var("UNDIR_LIST_PICK.list_id", "SLPLST");
        // back records the form the flow tried to return to. The catch treats XFormAlreadyOnStack
        // as that return, here to UNDIR_LIST_PICK, which from placed beneath.
        String back = null;
        try {
            t.open("LOAD_PICKUP");
        }
        catch (XFormAlreadyOnStack x) {
            back = x.getFormId();
        }
        // The list's picks are deleted before the assertions, so a failing assertion cannot leave
        // them behind for other tests.
        sql("delete from pckwrk_hdr where list_id = 'SLPLST'");
        assertTrue(t.out(), t.out().contains("ERROR -1403"));
        assertEquals("UNDIR_LIST_PICK", back);
        // Both loads end at SLPDEV, the device's own location, which means each was taken onto the
        // device.
        assertEquals("SLPDEV", first("select stoloc from invlod where lodnum = 'SLPL1'"));
        assertEquals("SLPDEV", first("select stoloc from invlod where lodnum = 'SLPL2'"));
    }

    @Test
    public void loadPickupBackToListPickReleasesTheListsWork() throws Exception {
        // a load of the list waits at a P&D location; the device holds the list's picks and its work
        sql("delete from aremst where arecod = 'SLPPDA'", "delete from pckwrk_hdr where list_id = 'SLPLST'", "delete from wrkque where reqnum = '914202'",
            "insert into aremst (arecod, wh_id, pdflg, praflg, shpflg, rdtflg) values ('SLPPDA', '" + WH + "', 1, 0, 0, 0)",
            "insert into locmst (stoloc, wh_id, arecod) values ('SLPPD', '" + WH + "', 'SLPPDA')",
            "update invlod set stoloc = 'SLPPD' where lodnum = 'SLPL1'", "update invdtl set wrkref = 'SLPW1' where subnum = 'SLPS1'",
            "insert into pckwrk_hdr (wrkref, list_id, wh_id, appqty, pckqty, ackdevcod) values ('SLPW1', 'SLPLST', '" + WH + "', 12, 12, 'SLPDEV')",
            "insert into wrkque (reqnum, list_id, wh_id, wrksts, ackdevcod) values ('914202', 'SLPLST', '" + WH + "', 'ACK', 'SLPDEV')");
        // F1 leaves the pickup at once. Going back to the list pick must release the list: the
        // pick's acknowledging device is cleared to null and the ACK queue entry returns to PEND.
        Term t = new Term("F1\n").from("UNDIR_LIST_PICK").var("UNDIR_LIST_PICK.list_id", "SLPLST");
        try {
            t.open("LOAD_PICKUP");
        }
        catch (XFormAlreadyOnStack x) {
            // the list pick below takes over
        }
        // Both values are read before the cleanup delete, so the rows are gone before any
        // assertion can fail.
        String pckdev = first("select ackdevcod from pckwrk_hdr where wrkref = 'SLPW1'");
        String wrksts = first("select wrksts from wrkque where reqnum = '914202'");
        sql("delete from pckwrk_hdr where list_id = 'SLPLST'", "delete from wrkque where reqnum = '914202'");
        assertEquals(t.out(), null, pckdev);
        assertEquals(t.out(), "PEND", wrksts);
    }

    @Test
    public void loadPreparationWithNothingToCorrectCompletesTheLoad() throws Exception {
        // One empty entry is enough. With nothing to correct, the screen sets its load_complete
        // variable to 1, which is read straight from the terminal through t.t.
        Term t = new Term("\n");
        String out = t.open("LOAD_PREPARATION");
        assertTrue(out, out.contains("hlpLodPrepProcessing"));
        assertEquals("1", t.t.getVariable("LOAD_PREPARATION.load_complete"));
    }

    @Test
    public void loadSplitDisplayDepositsLoadOnDeviceAndDetailListsIt() throws Exception {
        // a load on the device, one detail for a store whose put-to-store area does no distribution, and no work
        sql("delete from invlod where lodnum = 'SLPLSL'", "delete from invsub where lodnum = 'SLPLSL'",
            "delete from invdtl where subnum = 'SLPLSS'", "delete from invmov where lodnum = 'SLPLSD1'",
            "delete from aremst where arecod = 'SLPLSA'", "delete from locmst where stoloc = 'SLPLST1'",
            "delete from distro where distro_id = 'SLPLSDS'", "delete from wrkque where ackdevcod = 'SLPDEV' or wh_id = '" + WH + "'",
            "insert into aremst (arecod, wh_id, put_to_sto_flg, dstr_flg) values ('SLPLSA', '" + WH + "', 1, 0)",
            "insert into locmst (stoloc, wh_id, arecod, trvseq) values ('SLPLST1', '" + WH + "', 'SLPLSA', '1')",
            "insert into invlod (lodnum, stoloc, wh_id) values ('SLPLSL', 'SLPDEV', '" + WH + "')",
            "insert into invsub (lodnum, subnum) values ('SLPLSL', 'SLPLSS')",
            "insert into distro (distro_id, stcust, wh_id) values ('SLPLSDS', 'SLPCST', '" + WH + "')",
            "insert into invdtl (subnum, dtlnum, prtnum, prt_client_id, untqty, distro_id, distro_flg) values ('SLPLSS', 'SLPLSD1', 'SLPP1', '----', 5, 'SLPLSDS', 1)",
            "insert into invdtl (subnum, dtlnum, prtnum, prt_client_id, untqty) values ('SLPLSS', 'SLPLSD2', 'SLPP2', '----', 7)",
            "insert into invmov (lodnum, lodlvl, seqnum, stoloc, wh_id) values ('SLPLSD1', 'D', 1, 'SLPLST1', '" + WH + "')");
        // LOOK_WORK's deposit key: the load is deposited (DEPOSIT_A, a screen of the product; an unknown location refused),
        // then the device is empty and the flow goes back to LOOK_WORK
        Term t = new Term("F6\nSLPNOLOC\n\nSLPLST1\nF4\n");
        // Entries are F6 for the deposit key, SLPNOLOC (refused and acknowledged), SLPLST1, and
        // then F4.
        String out = t.open("LOOK_WORK");
        shows(out, "errInvalidLocation");
        // The last LOOK_WORK must follow DEPOSIT_A, meaning work lookup resumed after the deposit,
        // and the split display never appears.
        assertTrue(out, out.lastIndexOf("[LOOK_WORK]") > out.indexOf("[DEPOSIT_A]") && !out.contains("[LOAD_SPLIT_DISPLAY]"));
        assertEquals("SLPLST1", first("select stoloc from invlod where lodnum = 'SLPLSL'"));
    }

    @Test
    public void loadSplitDisplayOfAMixedPartLoadOpensItsDetailList() throws Exception {
        // a load on the device with two parts, both distributed to one store of a put-to-store area without distribution
        String[] rows = mixedDistributedLoad(WH, "SLPLS", "SLPDEV", "SLPP1", "SLPP2");
        try {
            // sign-in recovery: the deposit refuses an unknown location and is declined; the split display shows the load
            // with no part (mixed), going on lists its details, then the load is deposited and the menu follows
            String out = fromStart("\nSLPNOLOC\n\n\n\n\nSLPLST1\n");
            shows(out, "errInvalidLocation", "[LOAD_SPLIT_DISPLAY]", "Label3: SLPLSL", "[LOAD_SPLIT_DTL_DISPLAY]", "SLPP1/---- 5 SLPLSS",
                "SLPP2/---- 6 SLPLSS");
            // Checks the order of screens: the detail list comes before the last deposit, and the
            // menu comes after it.
            assertTrue(out, out.indexOf("[UNDIR_MENU]") > out.lastIndexOf("[DEPOSIT_A]") && out.lastIndexOf("[DEPOSIT_A]") > out.indexOf("[LOAD_SPLIT_DTL_DISPLAY]"));
            assertEquals("SLPLST1", first("select stoloc from invlod where lodnum = 'SLPLSL'"));
        }
        finally {
            sql(rows);
        }
    }

    @Test
    public void putawayOfALoadTwoCrossDockNeedsTakeOpensTheSplitDisplayAndItsDetailList() throws Exception {
        // cross-docking installed; two open cross-dock needs of the part, at two doors; the device is a location of an RDT area
        String[] rows = {"delete from aremst where arecod in ('SLPXRD', 'SLPXRA')", "delete from locmst where stoloc in ('SLPDEV', 'SLPXRCV', 'SLPXD1', 'SLPXD2')",
            "delete from prtmst where prtnum = 'SLPXP'", "delete from prtftp where prtnum = 'SLPXP'", "delete from prtftp_dtl where prtnum = 'SLPXP'",
            "delete from poldat where polcod = 'CROSS-DOCKING' and wh_id_tmpl = '" + WH + "'", "delete from xdkwrk where xdkref like 'SLPXK_'",
            "delete from invsub where subnum in (select subnum from invdtl where prtnum = 'SLPXP')", "delete from invdtl where prtnum = 'SLPXP'",
            "delete from invlod where stoloc in ('SLPDEV', 'SLPXRCV', 'SLPXD1', 'SLPXD2')"};
        // The same delete list runs before seeding and again in finally, so these rows survive
        // neither an earlier run nor this one.
        sql(rows);
        // SLPDEV is made a location of an RDT area. Receiving area SLPXRA allows receipt without
        // an order and has storable, usable locations. Part SLPXP is kept in EA at load level,
        // with a default footprint of 1 EA per unit. The CROSS-DOCKING policy is installed for the
        // warehouse.
        sql("insert into aremst (arecod, wh_id, rdtflg) values ('SLPXRD', '" + WH + "', 1)",
            "insert into locmst (stoloc, wh_id, arecod) values ('SLPDEV', '" + WH + "', 'SLPXRD')",
            "insert into aremst (arecod, wh_id, rcvwo_non_fwiflg) values ('SLPXRA', '" + WH + "', 1)",
            "insert into locmst (stoloc, wh_id, arecod, stoflg, useflg) values ('SLPXRCV', '" + WH + "', 'SLPXRA', 1, 1)",
            "insert into prtmst (prtnum, prt_client_id, wh_id_tmpl, stkuom, rcvsts, lodlvl) values ('SLPXP', '----', '" + WH + "', 'EA', 'A', 'L')",
            "insert into prtftp (prtnum, prt_client_id, wh_id, ftpcod, defftp_flg) values ('SLPXP', '----', '" + WH + "', 'SLPXF', 1)",
            "insert into prtftp_dtl (prtnum, prt_client_id, wh_id, ftpcod, uomcod, untqty, uomlvl, pal_flg) values ('SLPXP', '----', '" + WH + "', 'SLPXF', 'EA', 1, 0, 0)",
            "insert into poldat (polcod, polvar, polval, wh_id_tmpl, rtnum1) values ('CROSS-DOCKING', 'INSTALLED', 'INSTALLED', '" + WH + "', 1)");
        // Creates two needs, SLPXK1 and SLPXK2, at doors SLPXD1 and SLPXD2. pckqty is i * 2 + 2,
        // giving 4 and 6, which together take all 10 units received.
        for (int i = 1; i <= 2; i++) {
            sql("insert into locmst (stoloc, wh_id, arecod, stoflg, useflg) values ('SLPXD" + i + "', '" + WH + "', 'SLPXRA', 1, 1)",
                "insert into xdkwrk (xdkref, ship_line_id, ship_id, wh_id, prtnum, prt_client_id, pckqty, dstloc) values ('SLPXK" + i
                    + "', 'SLPXSL" + i + "', 'SLPXSH', '" + WH + "', 'SLPXP', '----', " + (i * 2 + 2) + ", 'SLPXD" + i + "')");
        }
        try {
            // 10 received without order and put away directed: the needs take 4 and 6 of the load, which is split at the device;
            // the detail key lists the load, then the second split load shows
            String out = fromStart("RECEIVE_WITHOUT_ORDER\nSLPXRCV\nSLPXP\n10\nEA\n\n\nSLPRC\nY\nF6\n1\nF4\n\n\n");
            // The first split load goes to SLPXD1 with 4. The detail list shows the whole 10 on
            // the load. Then the second split load shows for SLPXD2 with 6.
            shows(out, "[LOAD_SPLIT_DISPLAY]", "Label4: SLPXD1", "Label6: 4", "[LOAD_SPLIT_DTL_DISPLAY]", "SLPXP/---- 10", "Label4: SLPXD2", "Label6: 6");
        }
        finally {
            sql(rows);
        }
    }

    @Test
    public void loadPreparationPutsPickedLoadOnAnotherAssetType() throws Exception {
        // the order line of the load's pick asks for a pallet; the load has none: trailer loading runs the preparation
        String[] rows = {"delete from asset_typ where asset_typ in ('SLPPAL', 'SLPTOTE')", "delete from ord_line where ordnum = 'SLPORD'",
            "delete from pckwrk_hdr where wrkref = 'SLPLPW'", "delete from pckwrk_dtl where wrkref = 'SLPLPW'"};
        sql(rows);
        sql("insert into asset_typ (asset_cat, asset_typ, ser_flg) values ('INV', 'SLPPAL', 0)",
            "insert into asset_typ (asset_cat, asset_typ, ser_flg) values ('INV', 'SLPTOTE', 0)",
            "insert into ord_line (ordnum, client_id, ordlin, ordsln, wh_id, asset_typ) values ('SLPORD', '----', '10', '0', '" + WH + "', 'SLPPAL')",
            "insert into pckwrk_hdr (wrkref, client_id, wh_id) values ('SLPLPW', '----', '" + WH + "')",
            "insert into pckwrk_dtl (wrkref, wrkref_dtl, ordnum, ordlin, ordsln, client_id) values ('SLPLPW', 'SLPLPWD', 'SLPORD', '10', '0', '----')",
            "update invdtl set wrkref = 'SLPLPW' where subnum = 'SLPS1'");
        try {
            // the suggested pallet is declined; an unknown type is refused, then the tote is taken
            Term t = new Term("\nN\nSLPCRATE\nSLPTOTE\nF6\n").var("INIT_POLICIES.inventory_asset_cat_enabled", "1");
            try {
                // validateAssets is called directly with the terminal, warehouse and load, not
                // through a screen. This is why input exhaustion surfaces as an Error caught
                // below.
                CValidateAssetsUtil.validateAssets(t.t, WH, "SLPL1");
            }
            catch (Error endOfInput) {
                // the terminal ends the run at the end of the input
            }
            shows(t.out(), "lblAssetTransfer: SLPPAL", "errInvalidAssetTyp");
            // The load's asset_typ records the chosen SLPTOTE.
            assertEquals("SLPTOTE", first("select asset_typ from invlod where lodnum = 'SLPL1'"));
        }
        finally {
            sql(rows);
        }
    }

    /** Two loads (SLPL1, SLPL2) on the device, shipping on a stop of trailer SLPT at door SLPDOOR. */
    private static void loadsForTrailerOnDevice() throws Exception {
        // w closes a quoted value and opens the warehouse id as the next quoted value. Every
        // insert below that ends in w therefore fills its warehouse column.
        String w = "', '" + WH + "'";
        // Builds the chain trailer SLPT, carrier move SLPCM, stop SLPST, shipment SLPSH and line
        // SLPSL. The trailer stands at SLPDOOR, a location in a shipping-dock area. The wh insert
        // adds the warehouse only when it is absent.
        sql("delete from trlr where trlr_id = 'SLPT'", "delete from car_move where car_move_id = 'SLPCM'",
            "delete from stop where stop_id = 'SLPST'", "delete from shipment where ship_id = 'SLPSH'",
            "delete from shipment_line where ship_id = 'SLPSH'", "delete from pckwrk_hdr where wrkref like 'SLPDW%'",
            "delete from pckwrk_dtl where wrkref like 'SLPDW%'", "delete from pckmov where cmbcod = 'SLPC'",
            "insert into wh (wh_id) select '" + WH + "' from dual where not exists (select 1 from wh where wh_id = '" + WH + "')",
            "insert into locmst (stoloc, wh_id, arecod) values ('SLPDEV" + w + ", 'SLPARE')",
            "delete from aremst where arecod = 'SLPDCK'", "insert into aremst (arecod, wh_id, shp_dck_flg) values ('SLPDCK" + w + ", 1)",
            "insert into locmst (stoloc, wh_id, arecod) values ('SLPDOOR" + w + ", 'SLPDCK')",
            "insert into trlr (trlr_id, trlr_num, yard_loc, stoloc, carcod, trlr_cod, yard_loc_wh_id) values ('SLPT', 'SLPTN', 'SLPDOOR', 'SLPDOOR', 'SLPCAR', 'SHIP" + w + ")",
            "insert into car_move (car_move_id, trlr_id, wh_id) values ('SLPCM', 'SLPT" + w + ")",
            "insert into stop (stop_id, car_move_id) values ('SLPST', 'SLPCM')",
            "insert into shipment (ship_id, wh_id, stop_id) values ('SLPSH" + w + ", 'SLPST')",
            "insert into shipment_line (ship_id, ship_line_id, wh_id) values ('SLPSH', 'SLPSL" + w + ")",
            "insert into pckmov (cmbcod, seqnum, stoloc, wh_id) values ('SLPC', 1, 'SLPSTG" + w + ")",
            "update invlod set stoloc = 'SLPDEV' where lodnum = 'SLPL1'",
            "insert into invlod (lodnum, stoloc, wh_id) values ('SLPL2', 'SLPDEV" + w + ")",
            "insert into invsub (lodnum, subnum) values ('SLPL2', 'SLPS2')",
            "insert into invdtl (subnum, dtlnum, prtnum, prt_client_id, untqty) values ('SLPS2', 'SLPD3', 'SLPP1', '----', 2)");
        // For i from 1 to 3, detail SLPD<i> goes on shipment line SLPSL with its own pick SLPDW<i>
        // in combination SLPC and pallet_load_seq i. SLPD1 and SLPD2 are on SLPL1, and SLPD3 is on
        // SLPL2.
        for (int i = 1; i <= 3; i++) {
            sql("update invdtl set ship_line_id = 'SLPSL', wrkref = 'SLPDW" + i + "' where dtlnum = 'SLPD" + i + "'",
                "insert into pckwrk_hdr (wrkref, cmbcod, wh_id, pallet_load_seq) values ('SLPDW" + i + "', 'SLPC" + w + ", " + i + ")",
                "insert into pckwrk_dtl (wrkref, wrkref_dtl, ship_line_id) values ('SLPDW" + i + "', 'SLPDW" + i + "D', 'SLPSL')");
        }
    }

    @Test
    public void loadTrailerDepositLoadsScannedLoadOntoTrailer() throws Exception {
        loadsForTrailerOnDevice();
        // the first load on the device is shown; its scan loads it onto the trailer and the next one is shown
        String out = new Term("SLPDOOR\nSLPL1\n").open("LOAD_TRLR_DEPOSIT");
        shows(out, "LabelLodnum: SLPL1", "LabelLodnum: SLPL2");
        // Only the scanned load moves onto trailer SLPT; SLPL2 stays on the device.
        assertEquals("SLPT", first("select stoloc from invlod where lodnum = 'SLPL1'"));
        assertEquals("SLPDEV", first("select stoloc from invlod where lodnum = 'SLPL2'"));
    }

    @Test
    public void loadTrailerDepositOverridesPalletPositionOfTheLoad() throws Exception {
        // pallet control: the first load's picks are planned at position SLPPOS1 (side L, row 1); the trailer plan has SLPPOS2
        loadsForTrailerOnDevice();
        // Installs PALLETCTL for the warehouse and plans SLPDW1 at SLPPOS1. The trailer plan's
        // only line uses SLPPOS2, whose components are side R, row 2, height 1 and orientation N.
        sql("delete from palletctl_pallet_pos_component where pallet_pos like 'SLP%'", "delete from trlr_plan where trlr_plan_id = 'SLPTP'",
            "delete from trlr_plan_line where trlr_plan_id = 'SLPTP'", "update pckwrk_hdr set pallet_pos = 'SLPPOS1' where wrkref = 'SLPDW1'",
            "insert into palletctl_pallet_pos_component (pallet_pos, trlr_side, row, height, orientation) values ('SLPPOS1', 'L', '1', 1, 'N')",
            "insert into palletctl_pallet_pos_component (pallet_pos, trlr_side, row, height, orientation) values ('SLPPOS2', 'R', '2', 1, 'N')",
            "insert into trlr_plan (trlr_plan_id, trlr_id, wh_id) values ('SLPTP', 'SLPT', '" + WH + "')",
            "insert into trlr_plan_line (trlr_plan_id, trlr_plan_line_id, pallet_pos_pctl) values ('SLPTP', '1', 'SLPPOS2')",
            "delete from poldat where polcod = 'PALLETCTL' and wh_id_tmpl = '" + WH + "'",
            "insert into poldat (polcod, polvar, polval, wh_id_tmpl, srtseq, rtnum1) values ('PALLETCTL', 'INSTALLED', 'INSTALLED', '" + WH + "', 0, 1)");
        // F8 opens OVERRIDE_PAL: height 1, side R, row 2, orientation N name SLPPOS2; the load then goes onto the trailer there
        String out = new Term("SLPDOOR\nF8\n1\nR\n2\nN\nSLPOVR\nSLPL1\n").var("global.directed_mode", "Y")
            .var("INIT_POLICIES.ispalletctlinstalled", "1").open("LOAD_TRLR_DEPOSIT");
        // The policy is removed right after the run and before the assertions, so a failure cannot
        // leave pallet control installed.
        sql("delete from poldat where polcod = 'PALLETCTL' and wh_id_tmpl = '" + WH + "'");
        shows(out, "LabelPalSlot: SLPPOS1", "[OVERRIDE_PAL]", "LabelPalSlot: SLPPOS2", "LabelLodnum: SLPL2");
        // The override is stored on the pick: SLPDW1 now carries SLPPOS2.
        assertEquals("SLPPOS2", first("select pallet_pos from pckwrk_hdr where wrkref = 'SLPDW1'"));
        assertEquals("SLPT", first("select stoloc from invlod where lodnum = 'SLPL1'"));
    }

    @Test
    public void loadLtlTrailerDepositAssignsScannedLoadToTrailerAtDockAndLoadsIt() throws Exception {
        loadsForTrailerOnDevice();
        // The preset carrier SLPCAR matches the trailer's carrier. Scanning SLPL1 at SLPDOOR
        // assigns it to trailer SLPT and loads it there.
        String out = new Term("SLPDOOR\nSLPL1\n").var("INIT_POLICIES.veh_lod_limit", "0")
                .var("LOAD_LTL_TRLR.carcod", "SLPCAR").open("LOAD_LTL_TRLR_DEPOSIT");
        shows(out, "LabelLodnum: SLPL1", "LabelLodnum: SLPL2");
        assertEquals("SLPT", first("select stoloc from invlod where lodnum = 'SLPL1'"));
        assertEquals("SLPDEV", first("select stoloc from invlod where lodnum = 'SLPL2'"));
    }

    @Test
    public void loadTrailerWithAStagedLoadWithoutPickMovesSaysItIsNotReadyAndDepositsIt() throws Exception {
        String w = "', '" + WH + "'";
        // Cleanup also clears any load left at SLPDEV, so the device starts empty.
        String[] rows = {"delete from aremst where arecod in ('SLPXDA', 'SLPXSA')", "delete from locmst where stoloc in ('SLPXD', 'SLPXSB')",
            "delete from trlr where trlr_id = 'SLPXT'", "delete from car_move where car_move_id = 'SLPXCM'", "delete from stop where stop_id = 'SLPXS'",
            "delete from shipment where ship_id = 'SLPXSH'", "delete from shipment_line where ship_id = 'SLPXSH'",
            "delete from invdtl where dtlnum = 'SLPXDT'", "delete from invsub where subnum = 'SLPXSS'", "delete from invlod where lodnum = 'SLPXL' or stoloc = 'SLPDEV'"};
        sql(rows);
        // Both areas are in building B1. SLPXDA is a shipping dock whose door SLPXD holds open
        // trailer SLPXT. SLPXSA is a staging area whose location SLPXSB holds load SLPXL for
        // staged shipment SLPXSH (status S). That shipment has no pick rows.
        sql("insert into aremst (arecod, wh_id, bldg_id, shp_dck_flg) values ('SLPXDA" + w + ", 'B1', 1)",
            "insert into aremst (arecod, wh_id, bldg_id, stgflg) values ('SLPXSA" + w + ", 'B1', 1)",
            "insert into locmst (stoloc, wh_id, arecod) values ('SLPXD" + w + ", 'SLPXDA')", "insert into locmst (stoloc, wh_id, arecod) values ('SLPXSB" + w + ", 'SLPXSA')",
            "insert into trlr (trlr_id, yard_loc, yard_loc_wh_id, trlr_cod, trlr_stat, carcod) values ('SLPXT', 'SLPXD" + w + ", 'SHIP', 'O', 'SLPCAR')",
            "insert into car_move (car_move_id, trlr_id, carcod) values ('SLPXCM', 'SLPXT', 'SLPCAR')",
            "insert into stop (stop_id, car_move_id, stop_seq, stop_cmpl_flg) values ('SLPXS', 'SLPXCM', 1, 0)",
            "insert into shipment (ship_id, wh_id, stop_id, shpsts, stgdte) values ('SLPXSH" + w + ", 'SLPXS', 'S', sysdate)",
            "insert into shipment_line (ship_id, ship_line_id, wh_id) values ('SLPXSH', 'SLPXSL" + w + ")",
            "insert into invlod (lodnum, stoloc, wh_id) values ('SLPXL', 'SLPXSB" + w + ")", "insert into invsub (subnum, lodnum) values ('SLPXSS', 'SLPXL')",
            "insert into invdtl (dtlnum, subnum, prtnum, prt_client_id, untqty, invsts, ship_line_id) values ('SLPXDT', 'SLPXSS', 'SLPP1', '----', 2, 'A', 'SLPXSL')");
        try {
            // an unknown carrier move (refused), then the move: its stop's staged load taken onto the device has no pick
            // moves, so there is nothing to deposit on the trailer: not ready to load, and the load is deposited back
            String out = fromStart("UNDIR_LOAD_TRAILER\n\nSLPNOCM\n\nSLPXCM\n\nSLPXL\n\n\nSLPXSB\n");
            // stgln0 lists SLPXSB as the staging lane. The next assertion checks that the load
            // ends back there after the deposit.
            shows(out, "errInvalidCarMoveId", "stgln0: SLPXSB", "errAddInvExistsNotReadyToLoad", "[DEPOSIT_A]");
            assertEquals("SLPXSB", first("select stoloc from invlod where lodnum = 'SLPXL'"));
        }
        finally {
            sql(rows);
        }
    }

    @Test
    public void locationDisplayShowsStatusUnitsAndPartOfTheLocation() throws Exception {
        // SLPLOC (status SLPS) holds 5 of SLPP1 and 7 of SLPP2, and a pick still takes 3 from it; SLPLOC2 holds 25 of SLPP1
        sql("delete from dscmst where colnam = 'locsts' and colval = 'SLPS'", "delete from pckwrk_hdr where wrkref = 'SLPLDW'",
            "insert into dscmst (colnam, colval, locale_id, short_dsc) values ('locsts', 'SLPS', 'US_ENGLISH', 'SLPFULL')",
            "insert into pckwrk_hdr (wrkref, wh_id, srcloc, prtnum, prt_client_id, pckqty, appqty, wrktyp) values ('SLPLDW', '" + WH + "', 'SLPLOC', 'SLPP1', '----', 3, 0, 'P')",
            "insert into locmst (stoloc, wh_id, arecod, locsts) values ('SLPLOC2', '" + WH + "', 'SLPARE', 'SLPS')",
            "insert into invlod (lodnum, stoloc, wh_id) values ('SLPL3', 'SLPLOC2', '" + WH + "')", "insert into invsub (lodnum, subnum) values ('SLPL3', 'SLPS3')",
            "insert into invdtl (subnum, dtlnum, prtnum, prt_client_id, untqty) values ('SLPS3', 'SLPD4', 'SLPP1', '----', 25)");
        // From sign-in: the screen, SLPNOLOC (refused and acknowledged), SLPLOC, an empty entry,
        // and then SLPLOC2.
        String out = fromStart("LOCATION_DISPLAY\nSLPNOLOC\n\nSLPLOC\n\nSLPLOC2\n");
        // The pick is removed before the assertions so it cannot outlive a failure.
        sql("delete from pckwrk_hdr where wrkref = 'SLPLDW'");
        shows(out, "errInvalidLocnum", "lblStoLoc: SLPLOC", "lblLocCod: P", "lblLocSts: SLPFULL", "lblMaxQvl: 40", "lblUntQty: 12", "lblComQty: 3",
            "lblStoLoc: SLPLOC2", "lblUntQty: 25", "lblPrtNum: SLPP1");
    }

    @Test
    public void logoutSignsOffAndLoggedOutReturnsToLogin() throws Exception {
        // Y confirms the logout, and the two further empty entries carry the flow through the
        // logged-out screen to the login screen.
        String out = new Term("Y\n\n\n").open("LOGOUT_FORM");
        assertTrue(out, out.contains("[LOGGEDOUT_FORM]"));
        assertTrue(out, out.contains("stsLoggedOff"));
        assertTrue(out, out.contains("[LOGIN_FORM]"));
    }

    @Test
    public void logoutWithLoadOnDeviceOffersToDepositIt() throws Exception {
        // Moving SLPL1 onto the device location gives the terminal inventory, so logout routes
        // through the split display before deposit.
        sql("update invlod set stoloc = 'SLPDEV' where lodnum = 'SLPL1'");
        String out = new Term("Y\n\n\n").open("LOGOUT_FORM");
        assertTrue(out, out.contains("errRFHasInventory"));
        assertTrue(out, out.contains("[LOAD_SPLIT_DISPLAY]"));
        // no distribution on the load (no put-to-store skip count yet): on to deposit it
        assertTrue(out, out.contains("[DEPOSIT_A]"));
        // declining the logout stays signed in
        out = new Term("N\n").open("LOGOUT_FORM");
        // With N, the logged-out screen never appears.
        assertTrue(out, !out.contains("[LOGGEDOUT_FORM]"));
    }

    @Test
    public void lookWorkDepositKeyGoesToDeposit() throws Exception {
        // the load split finds no distribution to deposit: straight on to the deposit
        String out = new Term("F6\n").open("LOOK_WORK");
        // Checks that the run starts at LOOK_WORK and that the F6 key leads to DEPOSIT_A.
        assertTrue(out, out.contains("[LOOK_WORK]"));
        assertTrue(out, out.contains("[DEPOSIT_A]"));
    }
}
