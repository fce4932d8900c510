/*
 * Drives the PICKUP_A and PICKUP_B screens through a scripted terminal and checks what they do to
 * the database. Each test first deletes and then inserts the rows its keys need, such as picks,
 * work requests, parts, locations, inventory and rf_wrk_frm rows that pick the next form. It then
 * builds a Term from a newline-separated list of entries, opens a form and checks the screen text
 * with shows and the stored rows with first. Many tests move stock onto the device location
 * SLPDEV, so the after-test method clears every load there before the next test runs.
 */
package com.belberen.wmd.formlogic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

import com.belberen.mtf.exceptions.XFormAlreadyOnStack;

/** Screens PICKUP_A and PICKUP_B, opened from the directed work screen as LOOK_WORK opens them. */
public class ScreensPickupTest extends ScreensLtoPBase {

    /** A terminal with LOOK_WORK below the pickup screen, as when LOOK_WORK runs the next work form. */
    private static Term fromLookWork(String input) throws Exception {
        // The returned Term has LOOK_WORK as the form beneath, so when a pickup screen finishes or
        // backs out it returns to LOOK_WORK rather than to an empty stack.
        return new Term(input).from("LOOK_WORK");
    }

    /** The picked loads leave the device, as the other screens of the group expect it empty. */
    @After
    public void emptyTheDevice() throws Exception {
        // The deletes run child first: the detail and sub-load rows are found through their load's
        // location, so deleting invlod first would leave those subqueries with nothing to match
        // and the detail and sub-load rows would stay behind.
        sql("delete from invdtl where subnum in (select s.subnum from invsub s, invlod l where s.lodnum = l.lodnum and l.stoloc = 'SLPDEV')",
            "delete from invsub where lodnum in (select lodnum from invlod where stoloc = 'SLPDEV')",
            "delete from invlod where stoloc = 'SLPDEV'");
    }

    /**
     * The entries are a load number and then an empty entry. The screen must show its own title
     * and the lodnum prompt. The output must also not contain the "Command not found" text for the
     * recoverable-inventory check, so the load is validated by a command that resolves instead of
     * failing on a missing one.
     */
    @Test
    public void pickupAAsksForLoadAndStopsAtItsValidation() throws Exception {
        String out = fromLookWork("SLPL1\n\n").open("PICKUP_A");
        assertTrue(out, out.contains("[PICKUP_A]"));
        assertTrue(out, out.contains("> lodnum: "));
        assertTrue(out, !out.contains("Command not found: validate inventory recoverable"));
    }

    /**
     * F3 on PICKUP_A, typed as the only entry, must open the location display screen.
     */
    @Test
    public void pickupALocationKeyOpensLocationDisplay() throws Exception {
        String out = fromLookWork("F3\n").open("PICKUP_A");
        assertTrue(out, out.contains("[LOCATION_DISPLAY]"));
    }

    /**
     * A single empty entry is typed and no data is set up, so the screen runs its checks with no
     * sub-load labels and no outbound service. String.valueOf turns a missing session exception
     * into the text "null", so both contains checks also pass when no exception is recorded at
     * all.
     */
    @Test
    public void pickupBGoesPastSubloadLabelAndOutboundServiceChecks() throws Exception {
        // no sub-load labels to confirm and no outbound service: on to the pick's move (not rebuilt)
        Term t = fromLookWork("\n");
        t.open("PICKUP_B");
        String err = String.valueOf(t.t.getSession().getGlobalMocaException());
        assertTrue(err, !err.contains("check for confirm subucc") && !err.contains("validate rf outbound service allowed"));
    }

    /**
     * Sets up one directed pick SLPPW1 for 4 units out of a 10-unit detail at SLPPSRC, with a work
     * request in ACK state and a pick move to SLPPDST. Earlier rf_wrk_frm rows for PCK are deleted
     * so that the single row left sends PICKUP_A on to LOOK_WORK. The scripted entries are the
     * load, the wrong location SLPDEV, an empty entry to clear the error, then the right location,
     * part, quantity 4 and unit EA, followed by blank entries and F1 presses.
     */
    @Test
    public void pickupAPicksDirectedPickOntoDevice() throws Exception {
        // the directed pick (wrkque row of the pick) as DIR_PICKUP hands it on through LOCATION_DISPLAY
        sql("delete from pckwrk_hdr where wrkref = 'SLPPW1'", "delete from wrkque where reqnum = '914251'",
            "delete from pckmov where cmbcod = 'SLPCMB'", "delete from locmst where stoloc in ('SLPPSRC', 'SLPDEV')",
            "delete from prtmst where prtnum = 'SLPPP1'", "delete from invdtl where prtnum = 'SLPPP1'",
            "delete from invsub where lodnum in (select lodnum from invlod where stoloc in ('SLPPSRC', 'SLPDEV'))",
            "delete from invlod where stoloc in ('SLPPSRC', 'SLPDEV')",
            "insert into pckwrk_hdr (pcksts, wrkref, cmbcod, srcloc, prtnum, prt_client_id, appqty, pckqty, wrktyp, wh_id)"
                + " values ('R', 'SLPPW1', 'SLPCMB', 'SLPPSRC', 'SLPPP1', '----', 0, 4, 'P', '" + WH + "')",
            "insert into wrkque (reqnum, oprcod, wrkref, srcloc, wh_id, wrksts) values ('914251', 'PCK', 'SLPPW1', 'SLPPSRC', '" + WH + "', 'ACK')",
            "insert into pckmov (cmbcod, seqnum, stoloc) values ('SLPCMB', 1, 'SLPPDST')", "delete from rf_wrk_frm where oprcod = 'PCK' and wh_id = '" + WH + "'",
            "insert into rf_wrk_frm (oprcod, prvfrmnam, nxtfrm, wh_id) values ('PCK', 'PICKUP_A', 'LOOK_WORK', '" + WH + "')",
            "insert into prtmst (prtnum, prt_client_id, wh_id_tmpl, lodlvl, stkuom) values ('SLPPP1', '----', '" + WH + "', 'D', 'EA')",
            "insert into locmst (stoloc, wh_id, trvseq, useflg, pckflg) values ('SLPPSRC', '" + WH + "', '1', 1, 1)",
            "insert into locmst (stoloc, wh_id) values ('SLPDEV', '" + WH + "')",
            "insert into invlod (lodnum, stoloc, wh_id) values ('SLPPL1', 'SLPPSRC', '" + WH + "')",
            "insert into invsub (subnum, lodnum) values ('SLPPS1', 'SLPPL1')",
            "insert into invdtl (dtlnum, subnum, prtnum, prt_client_id, untqty, invsts) values ('SLPPD1', 'SLPPS1', 'SLPPP1', '----', 10, 'A')");
        // a location other than the pick's is refused (SLPDEV), then the pick's
        Term t = new Term("SLPPL1\nSLPDEV\n\nSLPPSRC\nSLPPP1\n4\nEA\n\n\n\n\nF1\nF1\nF1\nF1\nF1\nF1\n").from("LOCATION_DISPLAY")
                .var("LOCATION_DISPLAY.wrkref", "SLPPW1").var("global.directed_mode", "Y");
        // The terminal's work queue is loaded with the same request number, operation and work
        // reference as the inserted wrkque row. The screen opens straight from LOCATION_DISPLAY,
        // so these values are not reached through LOOK_WORK.
        t.mtf().getWrkQue().setReqNum("914251");
        t.mtf().getWrkQue().setOprCod("PCK");
        t.mtf().getWrkQue().setWrkRef("SLPPW1");
        String out = t.open("PICKUP_A");
        // errInvalidLocnum comes from the SLPDEV entry. The quantity and unit shown match the
        // pick's pckqty of 4 and stock unit EA. LOOK_WORK appears because of the rf_wrk_frm row
        // for PICKUP_A.
        shows(out, "errInvalidLocnum", "dspqty: 4", "dspuom: EA", "[LOOK_WORK]");
        // The applied quantity rises from the inserted 0 to the full pckqty of 4.
        assertEquals("4", first("select appqty from pckwrk_hdr where wrkref = 'SLPPW1'"));
        // The 4 units sit on a detail under a load at SLPDEV, and that detail is stamped with the
        // pick's work reference.
        assertEquals("4", first("select d.untqty from invlod l, invsub s, invdtl d where l.stoloc = 'SLPDEV' and s.lodnum = l.lodnum"
            + " and d.subnum = s.subnum and d.wrkref = 'SLPPW1'"));
        // The source detail keeps the rest of the stock: 10 inserted minus 4 picked leaves 6.
        assertEquals("6", first("select untqty from invdtl where dtlnum = 'SLPPD1'"));
    }

    /**
     * The rf_wrk_frm rows form the chain LOOK_WORK, then DIR_PICKUP, then PICKUP_A, then back to
     * LOOK_WORK. The request is PEND with priority 1, so LOOK_WORK can hand it out. The pick asks
     * 2 of the 5 units on detail SLPPD4.
     */
    @Test
    public void pickupAFromLookWorkPicksThePendingPickWork() throws Exception {
        sql("delete from pckwrk_hdr where wrkref = 'SLPPW4'", "delete from wrkque where reqnum = '914254'",
            "delete from locmst where stoloc in ('SLPPSR4', 'SLPDEV')", "delete from prtmst where prtnum = 'SLPPP4'",
            "delete from invdtl where prtnum = 'SLPPP4'", "delete from invsub where lodnum = 'SLPPL4'", "delete from invlod where lodnum = 'SLPPL4'",
            "delete from rf_wrk_frm where oprcod = 'PCK' and wh_id = '" + WH + "'",
            "insert into rf_wrk_frm (oprcod, prvfrmnam, nxtfrm, wh_id) values ('PCK', 'LOOK_WORK', 'DIR_PICKUP', '" + WH + "')",
            "insert into rf_wrk_frm (oprcod, prvfrmnam, nxtfrm, wh_id) values ('PCK', 'DIR_PICKUP', 'PICKUP_A', '" + WH + "')",
            "insert into rf_wrk_frm (oprcod, prvfrmnam, nxtfrm, wh_id) values ('PCK', 'PICKUP_A', 'LOOK_WORK', '" + WH + "')",
            "insert into pckwrk_hdr (pcksts, wrkref, srcloc, prtnum, prt_client_id, appqty, pckqty, wrktyp, wh_id)"
                + " values ('R', 'SLPPW4', 'SLPPSR4', 'SLPPP4', '----', 0, 2, 'P', '" + WH + "')",
            "insert into wrkque (reqnum, oprcod, wrkref, srcloc, wh_id, wrksts, effpri) values ('914254', 'PCK', 'SLPPW4', 'SLPPSR4', '" + WH + "', 'PEND', 1)",
            "insert into prtmst (prtnum, prt_client_id, wh_id_tmpl, lodlvl, stkuom) values ('SLPPP4', '----', '" + WH + "', 'D', 'EA')",
            "insert into locmst (stoloc, wh_id, trvseq, useflg, pckflg) values ('SLPPSR4', '" + WH + "', '1', 1, 1)",
            "insert into locmst (stoloc, wh_id) values ('SLPDEV', '" + WH + "')",
            "insert into invlod (lodnum, stoloc, wh_id) values ('SLPPL4', 'SLPPSR4', '" + WH + "')",
            "insert into invsub (subnum, lodnum) values ('SLPPS4', 'SLPPL4')",
            "insert into invdtl (dtlnum, subnum, prtnum, prt_client_id, untqty, invsts) values ('SLPPD4', 'SLPPS4', 'SLPPP4', '----', 5, 'A')");
        // LOOK_WORK finds the work, DIR_PICKUP is acknowledged, then the pick (load, location, part, quantity, unit)
        String out = new Term("\nSLPPL4\nSLPPSR4\nSLPPP4\n2\nEA\n\n").var("INIT_POLICIES.timerlength", "600").open("LOOK_WORK");
        // The first empty entry acknowledges DIR_PICKUP. The remaining entries are load, location,
        // part, 2 and EA, so the screens appear in the chain order and the quantity shown is the
        // pick's 2.
        shows(out, "[DIR_PICKUP]", "[PICKUP_A]", "dspqty: 2");
        // appqty goes from 0 to the pick's 2.
        assertEquals("2", first("select appqty from pckwrk_hdr where wrkref = 'SLPPW4'"));
        assertEquals("2", first("select d.untqty from invlod l, invsub s, invdtl d where l.stoloc = 'SLPDEV' and s.lodnum = l.lodnum"
            + " and d.subnum = s.subnum and d.wrkref = 'SLPPW4'"));
        // The finished pick removes its work request, so no row with this request number remains.
        assertEquals("0", first("select count(*) from wrkque where reqnum = '914254'"));
    }

    /**
     * Installs the PALLETCTL policy and links user SLPUSR to the trailer move SLPCM through
     * car_move_usr, stop SLPSTP and shipment SLPSH. The pick detail ties pick SLPPW7 to that
     * shipment, and its request is PEND. Only one empty entry is typed, so the test looks at which
     * work LOOK_WORK offers and not at the pick itself.
     */
    @Test
    public void lookWorkUnderPalletControlGivesThePendingPickWork() throws Exception {
        sql("delete from poldat where polcod = 'PALLETCTL' and wh_id_tmpl = '" + WH + "'", "delete from car_move_usr where usr_id = 'SLPUSR'",
            "delete from stop where stop_id = 'SLPSTP'", "delete from shipment where ship_id = 'SLPSH'",
            "delete from pckwrk_dtl where wrkref = 'SLPPW7'", "delete from pckwrk_hdr where wrkref = 'SLPPW7'", "delete from wrkque where reqnum = '914257'",
            "delete from rf_wrk_frm where oprcod = 'PCK' and wh_id = '" + WH + "'",
            "insert into rf_wrk_frm (oprcod, prvfrmnam, nxtfrm, wh_id) values ('PCK', 'LOOK_WORK', 'DIR_PICKUP', '" + WH + "')",
            "insert into rf_wrk_frm (oprcod, prvfrmnam, nxtfrm, wh_id) values ('PCK', 'DIR_PICKUP', 'PICKUP_A', '" + WH + "')",
            "insert into poldat (polcod, polvar, polval, wh_id_tmpl, srtseq, rtnum1) values ('PALLETCTL', 'INSTALLED', 'INSTALLED', '" + WH + "', 0, 1)",
            "insert into pckwrk_hdr (pcksts, wrkref, srcloc, prtnum, prt_client_id, appqty, pckqty, wrktyp, wh_id)"
                + " values ('R', 'SLPPW7', 'SLPPSR7', 'SLPPP7', '----', 0, 2, 'P', '" + WH + "')",
            "insert into pckwrk_dtl (wrkref, wrkref_dtl, ship_id, pckqty, appqty) values ('SLPPW7', 'SLPPW7D', 'SLPSH', 2, 0)",
            "insert into wrkque (reqnum, oprcod, wrkref, srcloc, wh_id, wrksts, effpri) values ('914257', 'PCK', 'SLPPW7', 'SLPPSR7', '" + WH + "', 'PEND', 1)",
            // the user loads a trailer whose pick is not done yet
            "insert into shipment (ship_id, stop_id) values ('SLPSH', 'SLPSTP')", "insert into stop (stop_id, car_move_id) values ('SLPSTP', 'SLPCM')",
            "insert into car_move_usr (car_move_id, usr_id) values ('SLPCM', 'SLPUSR')");
        // pallet control installed: LOOK_WORK looks at the user's trailer first, then gives the pending pick (DIR_PICKUP, then PICKUP_A)
        String out = new Term("\n").var("INIT_POLICIES.timerlength", "600").var("INIT_POLICIES.ispalletctlinstalled", "1").open("LOOK_WORK");
        // The policy row and the user's move link are removed before the assertions, so a failing
        // assertion cannot leave pallet control switched on for later tests.
        sql("delete from poldat where polcod = 'PALLETCTL' and wh_id_tmpl = '" + WH + "'", "delete from car_move_usr where usr_id = 'SLPUSR'");
        // Label2 on DIR_PICKUP carries the pick's source location SLPPSR7, which shows that this
        // pending pick was the one offered.
        shows(out, "[DIR_PICKUP]", "Label2: SLPPSR7", "[PICKUP_A]");
        // The status and device code are joined with a space, so one value checks both. The
        // request has moved from PEND to ACK and records SLPDEV as its acknowledging device.
        assertEquals("ACK SLPDEV", first("select wrksts || ' ' || ackdevcod from wrkque where reqnum = '914257'"));
    }

    /**
     * Two picks draw from the same 5-unit detail at SLPPSR5: SLPPW5 for 2 units with priority 1
     * and SLPPW5B for 1 unit with priority 2, so SLPPW5 is handed out first. The part has serial
     * level D and a serial type row with its mask, so each picked unit needs a serial number. The
     * chain returns to LOOK_WORK after PICKUP_A, which lets the second pick follow in the same
     * script.
     */
    @Test
    public void pickupAGoesOnAfterSerialCaptureOfTheDetail() throws Exception {
        sql("delete from pckwrk_hdr where wrkref in ('SLPPW5', 'SLPPW5B')", "delete from wrkque where reqnum in ('914255', '914265')",
            "delete from locmst where stoloc in ('SLPPSR5', 'SLPDEV')", "delete from prtmst where prtnum = 'SLPPP5'",
            "delete from prt_ser_typ where prtnum = 'SLPPP5'", "delete from inv_ser_num where ser_num like 'SLPSN%'",
            "delete from invdtl where prtnum = 'SLPPP5'", "delete from invsub where lodnum = 'SLPPL5'", "delete from invlod where lodnum = 'SLPPL5'",
            "delete from rf_wrk_frm where oprcod = 'PCK' and wh_id = '" + WH + "'",
            "insert into rf_wrk_frm (oprcod, prvfrmnam, nxtfrm, wh_id) values ('PCK', 'LOOK_WORK', 'DIR_PICKUP', '" + WH + "')",
            "insert into rf_wrk_frm (oprcod, prvfrmnam, nxtfrm, wh_id) values ('PCK', 'DIR_PICKUP', 'PICKUP_A', '" + WH + "')",
            "insert into rf_wrk_frm (oprcod, prvfrmnam, nxtfrm, wh_id) values ('PCK', 'PICKUP_A', 'LOOK_WORK', '" + WH + "')",
            "insert into pckwrk_hdr (pcksts, wrkref, srcloc, prtnum, prt_client_id, appqty, pckqty, wrktyp, wh_id)"
                + " values ('R', 'SLPPW5', 'SLPPSR5', 'SLPPP5', '----', 0, 2, 'P', '" + WH + "')",
            "insert into pckwrk_hdr (pcksts, wrkref, srcloc, prtnum, prt_client_id, appqty, pckqty, wrktyp, wh_id)"
                + " values ('R', 'SLPPW5B', 'SLPPSR5', 'SLPPP5', '----', 0, 1, 'P', '" + WH + "')",
            "insert into wrkque (reqnum, oprcod, wrkref, srcloc, wh_id, wrksts, effpri) values ('914255', 'PCK', 'SLPPW5', 'SLPPSR5', '" + WH + "', 'PEND', 1)",
            "insert into wrkque (reqnum, oprcod, wrkref, srcloc, wh_id, wrksts, effpri) values ('914265', 'PCK', 'SLPPW5B', 'SLPPSR5', '" + WH + "', 'PEND', 2)",
            "insert into prtmst (prtnum, prt_client_id, wh_id_tmpl, lodlvl, stkuom, ser_lvl) values ('SLPPP5', '----', '" + WH + "', 'D', 'EA', 'D')",
            "insert into prt_ser_typ (prtnum, prt_client_id, ser_num_typ_id, ser_msk) values ('SLPPP5', '----', 'SLPSNT', 'SLPSN#')",
            "insert into locmst (stoloc, wh_id, trvseq, useflg, pckflg) values ('SLPPSR5', '" + WH + "', '1', 1, 1)",
            "insert into locmst (stoloc, wh_id) values ('SLPDEV', '" + WH + "')",
            "insert into invlod (lodnum, stoloc, wh_id) values ('SLPPL5', 'SLPPSR5', '" + WH + "')",
            "insert into invsub (subnum, lodnum) values ('SLPPS5', 'SLPPL5')",
            "insert into invdtl (dtlnum, subnum, prtnum, prt_client_id, untqty, invsts) values ('SLPPD5', 'SLPPS5', 'SLPPP5', '----', 5, 'A')");
        // a pick of two units of a part serialised by detail asks two serial numbers (GET_SERIAL_NUMBER), then the pick goes on;
        // the next pick from the same location captures its own serial number
        String out = new Term("\nSLPPL5\nSLPPSR5\nSLPPP5\n2\nEA\n\nSLPSN1\nSLPSN2\n\nSLPPL5\nSLPPSR5\nSLPPP5\n1\nEA\n\nSLPSN3\n")
            .var("INIT_POLICIES.timerlength", "600").open("LOOK_WORK");
        // The output is cut at the first serial screen so that earlier screens cannot satisfy the
        // checks. If the screen never appears, indexOf gives -1 and substring throws, which fails
        // the test. "capture_count: 2 lblOf 2" matches the 2 units of the first pick.
        shows(out.substring(out.indexOf("[GET_SERIAL_NUMBER]")), "capture_count: 2 lblOf 2", "stsProcessing", "[LOOK_WORK]");
        // The serial numbers go through without the confirmation screen.
        assertTrue(out, !out.contains("[CNFRM_SERIAL_NUMBER]"));
        // Both picks completed, so neither work request is left.
        assertEquals("0", first("select count(*) from wrkque where reqnum in ('914255', '914265')"));
        // each serial number is on the detail moved onto the device by its pick
        String onDevice = "select listagg(n.ser_num, ' ') within group (order by n.ser_num) from invlod l, invsub s, invdtl d, inv_ser_num n"
            + " where l.stoloc = 'SLPDEV' and s.lodnum = l.lodnum and d.subnum = s.subnum and n.invtid = d.dtlnum and n.ser_lvl = 'D' and d.wrkref = ";
        // Serial numbers are joined in order of ser_num. The 2-unit detail of SLPPW5 holds SLPSN1
        // and SLPSN2 at detail level, which shows the detail moved to the device keeps the serials
        // captured for it.
        assertEquals("SLPSN1 SLPSN2", first(onDevice + "'SLPPW5' and d.untqty = 2"));
        // The second pick's 1-unit detail holds only its own SLPSN3, not the serials of the first
        // pick.
        assertEquals("SLPSN3", first(onDevice + "'SLPPW5B' and d.untqty = 1"));
    }

    /**
     * The pick is at sub-load level (lodlvl S) for 2 units, and the part is serialised by
     * sub-load. Load SLPPL9 holds two sub-loads with 2 units each, so the pick can take one whole
     * sub-load while the other stays.
     */
    @Test
    public void pickupASerialCaptureBySubLoadTakesThePickedSubLoadOnly() throws Exception {
        sql("delete from pckwrk_hdr where wrkref = 'SLPPW9'", "delete from wrkque where reqnum = '914259'",
            "delete from locmst where stoloc in ('SLPPSR9', 'SLPDEV')", "delete from prtmst where prtnum = 'SLPPP9'",
            "delete from prt_ser_typ where prtnum = 'SLPPP9'", "delete from inv_ser_num where ser_num like 'SLPSS%'",
            "delete from invdtl where prtnum = 'SLPPP9'", "delete from invsub where lodnum = 'SLPPL9'", "delete from invlod where lodnum = 'SLPPL9'",
            "delete from rf_wrk_frm where oprcod = 'PCK' and wh_id = '" + WH + "'",
            "insert into rf_wrk_frm (oprcod, prvfrmnam, nxtfrm, wh_id) values ('PCK', 'LOOK_WORK', 'DIR_PICKUP', '" + WH + "')",
            "insert into rf_wrk_frm (oprcod, prvfrmnam, nxtfrm, wh_id) values ('PCK', 'DIR_PICKUP', 'PICKUP_A', '" + WH + "')",
            "insert into rf_wrk_frm (oprcod, prvfrmnam, nxtfrm, wh_id) values ('PCK', 'PICKUP_A', 'LOOK_WORK', '" + WH + "')",
            "insert into pckwrk_hdr (pcksts, wrkref, srcloc, prtnum, prt_client_id, appqty, pckqty, wrktyp, wh_id, lodlvl)"
                + " values ('R', 'SLPPW9', 'SLPPSR9', 'SLPPP9', '----', 0, 2, 'P', '" + WH + "', 'S')",
            "insert into wrkque (reqnum, oprcod, wrkref, srcloc, wh_id, wrksts, effpri) values ('914259', 'PCK', 'SLPPW9', 'SLPPSR9', '" + WH + "', 'PEND', 1)",
            "insert into prtmst (prtnum, prt_client_id, wh_id_tmpl, lodlvl, stkuom, ser_lvl) values ('SLPPP9', '----', '" + WH + "', 'S', 'EA', 'S')",
            "insert into prt_ser_typ (prtnum, prt_client_id, ser_num_typ_id, ser_msk) values ('SLPPP9', '----', 'SLPSNT', 'SLPSS#')",
            "insert into locmst (stoloc, wh_id, trvseq, useflg, pckflg) values ('SLPPSR9', '" + WH + "', '1', 1, 1)",
            "insert into locmst (stoloc, wh_id) values ('SLPDEV', '" + WH + "')",
            "insert into invlod (lodnum, stoloc, wh_id) values ('SLPPL9', 'SLPPSR9', '" + WH + "')",
            "insert into invsub (subnum, lodnum) values ('SLPPS9', 'SLPPL9')", "insert into invsub (subnum, lodnum) values ('SLPPS9B', 'SLPPL9')",
            "insert into invdtl (dtlnum, subnum, prtnum, prt_client_id, untqty, invsts) values ('SLPPD9', 'SLPPS9', 'SLPPP9', '----', 2, 'A')",
            "insert into invdtl (dtlnum, subnum, prtnum, prt_client_id, untqty, invsts) values ('SLPPD9B', 'SLPPS9B', 'SLPPP9', '----', 2, 'A')");
        // a pick of the 2 units of one sub-load of a part serialised by sub-load: one serial number, then the pick goes on
        String out = new Term("\nSLPPL9\nSLPPSR9\nSLPPP9\n2\nEA\n\nSLPSS1\n").var("INIT_POLICIES.timerlength", "600").open("LOOK_WORK");
        // One whole sub-load is picked, so only one serial number is captured: "capture_count: 1
        // lblOf 1", even though 2 units moved.
        shows(out.substring(out.indexOf("[GET_SERIAL_NUMBER]")), "capture_count: 1 lblOf 1", "[LOOK_WORK]");
        // the serial number went with the picked detail onto its sub-load on the device; the other sub-load stays
        assertEquals("SLPDEV 2", first("select l.stoloc || ' ' || d.untqty from inv_ser_num n, invsub s, invlod l, invdtl d where n.ser_num = 'SLPSS1'"
            + " and n.ser_lvl = 'S' and s.subnum = n.invtid and l.lodnum = s.lodnum and d.subnum = s.subnum"));
        // The sub-load that was not picked still belongs to a load at the source location SLPPSR9.
        assertEquals("SLPPSR9", first("select l.stoloc from invsub s, invlod l where s.subnum = 'SLPPS9B' and l.lodnum = s.lodnum"));
    }

    /**
     * The part has catch code KG and serial level D. Its default footprint holds 1 EA per unit,
     * and its detail holds 3 units with catch quantity 15. The rf_wrk_frm row is keyed on
     * PICKUP_B, so the next form after the pick comes from PICKUP_B's entry.
     */
    @Test
    public void pickupBGoesOnAfterSerialCaptureOfTheDetail() throws Exception {
        sql("delete from pckwrk_hdr where wrkref = 'SLPPW6'", "delete from wrkque where reqnum = '914256'",
            "delete from locmst where stoloc in ('SLPPSR6', 'SLPDEV')", "delete from prtmst where prtnum = 'SLPPP6'",
            "delete from prt_ser_typ where prtnum = 'SLPPP6'", "delete from inv_ser_num where ser_num like 'SLPSX%'",
            "delete from invdtl where prtnum = 'SLPPP6'", "delete from invsub where lodnum = 'SLPPL6'", "delete from invlod where lodnum = 'SLPPL6'",
            "delete from prtftp where prtnum = 'SLPPP6'", "delete from prtftp_dtl where prtnum = 'SLPPP6'",
            "delete from rf_wrk_frm where oprcod = 'PCK' and wh_id = '" + WH + "'",
            "insert into rf_wrk_frm (oprcod, prvfrmnam, nxtfrm, wh_id) values ('PCK', 'LOOK_WORK', 'DIR_PICKUP', '" + WH + "')",
            "insert into rf_wrk_frm (oprcod, prvfrmnam, nxtfrm, wh_id) values ('PCK', 'DIR_PICKUP', 'PICKUP_A', '" + WH + "')",
            "insert into rf_wrk_frm (oprcod, prvfrmnam, nxtfrm, wh_id) values ('PCK', 'PICKUP_B', 'LOOK_WORK', '" + WH + "')",
            "insert into pckwrk_hdr (pcksts, wrkref, srcloc, prtnum, prt_client_id, appqty, pckqty, wrktyp, wh_id, ftpcod)"
                + " values ('R', 'SLPPW6', 'SLPPSR6', 'SLPPP6', '----', 0, 1, 'P', '" + WH + "', 'SLPF6')",
            "insert into wrkque (reqnum, oprcod, wrkref, srcloc, wh_id, wrksts, effpri) values ('914256', 'PCK', 'SLPPW6', 'SLPPSR6', '" + WH + "', 'PEND', 1)",
            "insert into prtmst (prtnum, prt_client_id, wh_id_tmpl, lodlvl, stkuom, catch_cod, ser_lvl) values ('SLPPP6', '----', '" + WH + "', 'D', 'EA', 'KG', 'D')",
            "insert into prt_ser_typ (prtnum, prt_client_id, ser_num_typ_id, ser_msk) values ('SLPPP6', '----', 'SLPSNT', 'SLPSX#')",
            "insert into prtftp (prtnum, prt_client_id, wh_id, ftpcod, defftp_flg) values ('SLPPP6', '----', '" + WH + "', 'SLPF6', 1)",
            "insert into prtftp_dtl (prtnum, prt_client_id, wh_id, ftpcod, uomcod, untqty) values ('SLPPP6', '----', '" + WH + "', 'SLPF6', 'EA', 1)",
            "insert into locmst (stoloc, wh_id, trvseq, useflg, pckflg) values ('SLPPSR6', '" + WH + "', '1', 1, 1)",
            "insert into locmst (stoloc, wh_id) values ('SLPDEV', '" + WH + "')",
            "insert into invlod (lodnum, stoloc, wh_id) values ('SLPPL6', 'SLPPSR6', '" + WH + "')",
            "insert into invsub (subnum, lodnum) values ('SLPPS6', 'SLPPL6')",
            "insert into invdtl (dtlnum, subnum, prtnum, prt_client_id, untqty, invsts, catch_qty) values ('SLPPD6', 'SLPPS6', 'SLPPP6', '----', 3, 'A', 15)");
        // a catch weight part serialised by detail: PICKUP_B takes quantity, unit and catch quantity, the serial number is asked,
        // then PICKUP_B's next form opens (was ERROR_LOGOUT)
        String out = new Term("\nSLPPL6\nSLPPSR6\nSLPPP6\n1\nEA\n5\n\n\nSLPSX1\n").var("INIT_POLICIES.timerlength", "600").open("LOOK_WORK");
        // The entries typed are quantity 1, unit EA and catch quantity 5, then two empty entries
        // and the serial SLPSX1. The output after the serial screen must reach LOOK_WORK.
        shows(out.substring(out.indexOf("[GET_SERIAL_NUMBER]")), "stsProcessing", "[LOOK_WORK]");
        // The flow must not end on the error logout screen.
        assertTrue(out, !out.contains("[ERROR_LOGOUT]"));
        // The completed pick removes its work request.
        assertEquals("0", first("select count(*) from wrkque where reqnum = '914256'"));
        // The catch quantity is cast to an integer so the joined text does not depend on decimal
        // formatting. The device detail holds 1 unit with the typed catch quantity 5.
        assertEquals("1 5", first("select d.untqty || ' ' || cast(d.catch_qty as int) from invlod l, invsub s, invdtl d where l.stoloc = 'SLPDEV'"
            + " and s.lodnum = l.lodnum and d.subnum = s.subnum and d.wrkref = 'SLPPW6'"));
        // The serial SLPSX1 is stored at detail level against the detail that moved to SLPDEV for
        // this pick.
        assertEquals("D", first("select n.ser_lvl from invlod l, invsub s, invdtl d, inv_ser_num n where l.stoloc = 'SLPDEV' and s.lodnum = l.lodnum"
            + " and d.subnum = s.subnum and d.wrkref = 'SLPPW6' and n.invtid = d.dtlnum and n.ser_num = 'SLPSX1'"));
    }

    /**
     * Header SLPKW (type K) has a detail for carton SLPCT1 that expects 4 units. Pick SLPPW2 names
     * that carton and a combination code whose move ends at SLPPDST, and no work request is
     * inserted. The delete list also covers loads at SLPPDST, because the carton lands there.
     */
    @Test
    public void pickupAPicksCaseConfirmCartonPick() throws Exception {
        sql("delete from pckwrk_hdr where wrkref in ('SLPKW', 'SLPPW2')", "delete from pckwrk_dtl where wrkref = 'SLPKW'",
            "delete from locmst where stoloc in ('SLPPSR2', 'SLPDEV')",
            "delete from prtmst where prtnum = 'SLPPP2'", "delete from invdtl where prtnum = 'SLPPP2'",
            "delete from invsub where lodnum in (select lodnum from invlod where stoloc in ('SLPPSR2', 'SLPDEV', 'SLPPDST'))",
            "delete from invlod where stoloc in ('SLPPSR2', 'SLPDEV', 'SLPPDST')",
            "insert into pckwrk_hdr (pcksts, wrkref, wrktyp, wh_id) values ('R', 'SLPKW', 'K', '" + WH + "')",
            "insert into pckwrk_dtl (wrkref, wrkref_dtl, subnum, pckqty) values ('SLPKW', 'SLPKWD', 'SLPCT1', 4)",
            "delete from pckmov where cmbcod = 'SLPCM2'", "insert into pckmov (cmbcod, seqnum, stoloc) values ('SLPCM2', 1, 'SLPPDST')",
            "insert into pckwrk_hdr (pcksts, wrkref, cmbcod, srcloc, prtnum, prt_client_id, appqty, pckqty, wrktyp, wh_id, ctnnum)"
                + " values ('R', 'SLPPW2', 'SLPCM2', 'SLPPSR2', 'SLPPP2', '----', 0, 4, 'P', '" + WH + "', 'SLPCT1')",
            "insert into prtmst (prtnum, prt_client_id, wh_id_tmpl, lodlvl, stkuom) values ('SLPPP2', '----', '" + WH + "', 'D', 'EA')",
            "insert into locmst (stoloc, wh_id, trvseq, useflg, pckflg) values ('SLPPSR2', '" + WH + "', '1', 1, 1)",
            "insert into locmst (stoloc, wh_id) values ('SLPDEV', '" + WH + "')",
            "insert into invlod (lodnum, stoloc, wh_id) values ('SLPPL2', 'SLPPSR2', '" + WH + "')",
            "insert into invsub (subnum, lodnum) values ('SLPPS2', 'SLPPL2')",
            "insert into invdtl (dtlnum, subnum, prtnum, prt_client_id, untqty, invsts) values ('SLPPD2', 'SLPPS2', 'SLPPP2', '----', 10, 'A')");
        // The entries are the carton on CASE_CONFIRM, then load, location, part, 4 and EA, then
        // the carton number again, then blank entries and F1 presses.
        Term t = new Term("SLPCT1\nSLPPL2\nSLPPSR2\nSLPPP2\n4\nEA\nSLPCT1\n\n\n\n\nF1\nF1\nF1\nF1\nF1\nF1\n");
        // from case confirm: the carton's pick (no work request) goes into the carton, which is complete then and goes to the pick's destination
        shows(t.open("CASE_CONFIRM"), "[PICKUP_A]", "stsCasePickComplete", "[LOOK_WORK]");
        // The carton pick's applied quantity reaches its pckqty of 4.
        assertEquals("4", first("select appqty from pckwrk_hdr where wrkref = 'SLPPW2'"));
        // The 4 units sit in sub-load SLPCT1 under a load at the destination SLPPDST, not at
        // SLPDEV, because the filled carton moved on to the pick's destination.
        assertEquals("4", first("select d.untqty from invlod l, invsub s, invdtl d where l.stoloc = 'SLPPDST' and s.lodnum = l.lodnum"
            + " and s.subnum = 'SLPCT1' and d.subnum = s.subnum and d.wrkref = 'SLPPW2'"));
    }

    /**
     * Two loads of the catch-weight part sit at SLPPSR3: SLPPL3 with 4 units and catch 20, and
     * SLPPL3B with 3 units and catch 9. The pick asks for 4, so typing SLPPL3 takes that load
     * whole. The only rf_wrk_frm row sends PICKUP_B on to LOOK_WORK.
     */
    @Test
    public void pickupBTakesCatchQuantityOfDirectedPick() throws Exception {
        sql("delete from pckwrk_hdr where wrkref = 'SLPPW3'", "delete from wrkque where reqnum = '914253'",
            "delete from locmst where stoloc in ('SLPPSR3', 'SLPDEV')",
            "delete from prtmst where prtnum = 'SLPPP3'", "delete from invdtl where prtnum = 'SLPPP3'",
            "delete from invsub where lodnum in (select lodnum from invlod where stoloc in ('SLPPSR3', 'SLPDEV'))",
            "delete from invlod where stoloc in ('SLPPSR3', 'SLPDEV')", "delete from rf_wrk_frm where oprcod = 'PCK' and wh_id = '" + WH + "'",
            "insert into rf_wrk_frm (oprcod, prvfrmnam, nxtfrm, wh_id) values ('PCK', 'PICKUP_B', 'LOOK_WORK', '" + WH + "')",
            "insert into pckwrk_hdr (pcksts, wrkref, srcloc, prtnum, prt_client_id, appqty, pckqty, wrktyp, wh_id)"
                + " values ('R', 'SLPPW3', 'SLPPSR3', 'SLPPP3', '----', 0, 4, 'P', '" + WH + "')",
            "insert into wrkque (reqnum, oprcod, wrkref, srcloc, wh_id, wrksts) values ('914253', 'PCK', 'SLPPW3', 'SLPPSR3', '" + WH + "', 'ACK')",
            "insert into prtmst (prtnum, prt_client_id, wh_id_tmpl, lodlvl, stkuom, catch_cod) values ('SLPPP3', '----', '" + WH + "', 'D', 'EA', 'KG')",
            "delete from prtftp where prtnum = 'SLPPP3'", "delete from prtftp_dtl where prtnum = 'SLPPP3'",
            "insert into prtftp (prtnum, prt_client_id, wh_id, ftpcod, defftp_flg) values ('SLPPP3', '----', '" + WH + "', 'SLPF3', 1)",
            "insert into prtftp_dtl (prtnum, prt_client_id, wh_id, ftpcod, uomcod, untqty) values ('SLPPP3', '----', '" + WH + "', 'SLPF3', 'EA', 1)",
            "insert into locmst (stoloc, wh_id, trvseq, useflg, pckflg) values ('SLPPSR3', '" + WH + "', '1', 1, 1)",
            "insert into locmst (stoloc, wh_id) values ('SLPDEV', '" + WH + "')",
            "insert into invlod (lodnum, stoloc, wh_id) values ('SLPPL3', 'SLPPSR3', '" + WH + "')",
            "insert into invsub (subnum, lodnum) values ('SLPPS3', 'SLPPL3')",
            "insert into invdtl (dtlnum, subnum, prtnum, prt_client_id, untqty, invsts, catch_qty) values ('SLPPD3', 'SLPPS3', 'SLPPP3', '----', 4, 'A', 20)",
            "insert into invlod (lodnum, stoloc, wh_id) values ('SLPPL3B', 'SLPPSR3', '" + WH + "')", "insert into invsub (subnum, lodnum) values ('SLPPS3B', 'SLPPL3B')",
            "insert into invdtl (dtlnum, subnum, prtnum, prt_client_id, untqty, invsts, catch_qty) values ('SLPPD3B', 'SLPPS3B', 'SLPPP3', '----', 3, 'A', 9)");
        // The entries are load SLPPL3, location, part, 4 and EA, then one empty entry and F1
        // presses. No catch quantity is typed, so the catch value comes from the load.
        Term t = new Term("SLPPL3\nSLPPSR3\nSLPPP3\n4\nEA\n\nF1\nF1\nF1\nF1\nF1\nF1\n").from("LOCATION_DISPLAY")
                .var("LOCATION_DISPLAY.wrkref", "SLPPW3").var("global.directed_mode", "Y");
        // The work queue is set to the ACK request 914253 and pick SLPPW3, as for a pick that came
        // through LOCATION_DISPLAY.
        t.mtf().getWrkQue().setReqNum("914253");
        t.mtf().getWrkQue().setOprCod("PCK");
        t.mtf().getWrkQue().setWrkRef("SLPPW3");
        // PICKUP_A is opened, and it must move on to PICKUP_B for this catch-weight part.
        String out = t.open("PICKUP_A");
        // a catch weight part: PICKUP_B shows the catch quantity of the load picked whole; the pick completes its work
        shows(out, "[PICKUP_B]", "lbl_catch_qty: 20", "[LOOK_WORK]");
        // The work request is gone once the pick completes.
        assertEquals("0", first("select count(*) from wrkque where reqnum = '914253'"));
        // appqty goes from 0 to 4.
        assertEquals("4", first("select appqty from pckwrk_hdr where wrkref = 'SLPPW3'"));
        // The device detail carries all 4 units and the full catch quantity of 20 of load SLPPL3,
        // because the load was taken whole. The 9 of load SLPPL3B does not count.
        assertEquals("4 20", first("select d.untqty || ' ' || cast(d.catch_qty as int) from invlod l, invsub s, invdtl d where l.stoloc = 'SLPDEV'"
            + " and s.lodnum = l.lodnum and d.subnum = s.subnum and d.wrkref = 'SLPPW3'"));
        // the pick keeps the catch quantity taken
        assertEquals("20 20", first("select cast(pck_catch_qty as int) || ' ' || cast(app_catch_qty as int) from pckwrk_hdr where wrkref = 'SLPPW3'"));
    }

    /**
     * The only load holds 10 units with catch quantity 50, and the pick asks for 4, so the load is
     * split. The catch quantity then cannot be taken from the load and must be typed.
     */
    @Test
    public void pickupBAsksQuantityAndCatchQuantityOfAPartLoadPickFromLookWork() throws Exception {
        sql("delete from pckwrk_hdr where wrkref = 'SLPPW5'", "delete from wrkque where reqnum = '914255'",
            "delete from locmst where stoloc in ('SLPPSR5', 'SLPDEV')", "delete from prtmst where prtnum = 'SLPPP5'",
            "delete from invdtl where prtnum = 'SLPPP5'", "delete from invsub where lodnum = 'SLPPL5'", "delete from invlod where lodnum = 'SLPPL5'",
            "delete from rf_wrk_frm where oprcod = 'PCK' and wh_id = '" + WH + "'",
            "insert into rf_wrk_frm (oprcod, prvfrmnam, nxtfrm, wh_id) values ('PCK', 'LOOK_WORK', 'DIR_PICKUP', '" + WH + "')",
            "insert into rf_wrk_frm (oprcod, prvfrmnam, nxtfrm, wh_id) values ('PCK', 'DIR_PICKUP', 'PICKUP_A', '" + WH + "')",
            "insert into rf_wrk_frm (oprcod, prvfrmnam, nxtfrm, wh_id) values ('PCK', 'PICKUP_B', 'LOOK_WORK', '" + WH + "')",
            "insert into pckwrk_hdr (pcksts, wrkref, srcloc, prtnum, prt_client_id, appqty, pckqty, wrktyp, wh_id, ftpcod)"
                + " values ('R', 'SLPPW5', 'SLPPSR5', 'SLPPP5', '----', 0, 4, 'P', '" + WH + "', 'SLPF5')",
            "insert into wrkque (reqnum, oprcod, wrkref, srcloc, wh_id, wrksts, effpri) values ('914255', 'PCK', 'SLPPW5', 'SLPPSR5', '" + WH + "', 'PEND', 1)",
            "insert into prtmst (prtnum, prt_client_id, wh_id_tmpl, lodlvl, stkuom, catch_cod) values ('SLPPP5', '----', '" + WH + "', 'D', 'EA', 'KG')",
            "delete from prtftp where prtnum = 'SLPPP5'", "delete from prtftp_dtl where prtnum = 'SLPPP5'",
            "insert into prtftp (prtnum, prt_client_id, wh_id, ftpcod, defftp_flg) values ('SLPPP5', '----', '" + WH + "', 'SLPF5', 1)",
            "insert into prtftp_dtl (prtnum, prt_client_id, wh_id, ftpcod, uomcod, untqty) values ('SLPPP5', '----', '" + WH + "', 'SLPF5', 'EA', 1)",
            "insert into locmst (stoloc, wh_id, trvseq, useflg, pckflg) values ('SLPPSR5', '" + WH + "', '1', 1, 1)",
            "insert into locmst (stoloc, wh_id) values ('SLPDEV', '" + WH + "')",
            "insert into invlod (lodnum, stoloc, wh_id) values ('SLPPL5', 'SLPPSR5', '" + WH + "')",
            "insert into invsub (subnum, lodnum) values ('SLPPS5', 'SLPPL5')",
            "insert into invdtl (dtlnum, subnum, prtnum, prt_client_id, untqty, invsts, catch_qty) values ('SLPPD5', 'SLPPS5', 'SLPPP5', '----', 10, 'A', 50)");
        // the load holds 10 of the 4 picked: PICKUP_B asks the quantity and the catch quantity of the pick
        // (quantity and unit, then the catch quantity of each unit on CATCH_QTY_CAP, the destination load left empty)
        String out = new Term("\nSLPPL5\nSLPPSR5\nSLPPP5\n4\nEA\n5\n6\n5\n5\n\n\n").var("INIT_POLICIES.timerlength", "600").open("LOOK_WORK");
        // After quantity 4 and unit EA, one catch quantity per unit is typed on CATCH_QTY_CAP: 5 +
        // 6 + 5 + 5 = 21. That total is shown in lbl_catch_qty.
        shows(out, "[DIR_PICKUP]", "> lbl_untqty: 4", "[CATCH_QTY_CAP]", "> lbl_catch_qty: 21");
        // The device detail holds the 4 picked units with the typed catch total of 21, not a share
        // of the source's 50.
        assertEquals("4 21", first("select d.untqty || ' ' || cast(d.catch_qty as int) from invlod l, invsub s, invdtl d where l.stoloc = 'SLPDEV'"
            + " and s.lodnum = l.lodnum and d.subnum = s.subnum and d.wrkref = 'SLPPW5'"));
        // the pick keeps the catch quantity typed
        assertEquals("21 21", first("select cast(pck_catch_qty as int) || ' ' || cast(app_catch_qty as int) from pckwrk_hdr where wrkref = 'SLPPW5'"));
    }

    /**
     * One 20-unit detail at SLPPSR4 feeds a list with two picks, and a footprint row of 1 EA per
     * unit is set for the part. No rf_wrk_frm rows are inserted, because each pick returns to the
     * list pick screen.
     */
    @Test
    public void pickupAPicksTheListsPicksOneAfterTheOther() throws Exception {
        sql("delete from pckwrk_hdr where list_id = 'SLPPLST'", "delete from locmst where stoloc in ('SLPPSR4', 'SLPDEV')",
            "delete from prtmst where prtnum = 'SLPPP4'", "delete from prtftp_dtl where prtnum = 'SLPPP4'", "delete from invdtl where prtnum = 'SLPPP4'",
            "delete from invsub where lodnum in (select lodnum from invlod where stoloc in ('SLPPSR4', 'SLPDEV'))",
            "delete from invlod where stoloc in ('SLPPSR4', 'SLPDEV')",
            "insert into prtmst (prtnum, prt_client_id, wh_id_tmpl, lodlvl, stkuom) values ('SLPPP4', '----', '" + WH + "', 'D', 'EA')",
            "insert into prtftp_dtl (prtnum, prt_client_id, wh_id, ftpcod, uomcod, untqty) values ('SLPPP4', '----', '" + WH + "', 'SLPF4', 'EA', 1)",
            "insert into locmst (stoloc, wh_id, trvseq, useflg, pckflg) values ('SLPPSR4', '" + WH + "', '1', 1, 1)",
            "insert into locmst (stoloc, wh_id) values ('SLPDEV', '" + WH + "')",
            "insert into invlod (lodnum, stoloc, wh_id) values ('SLPPL4', 'SLPPSR4', '" + WH + "')",
            "insert into invsub (subnum, lodnum) values ('SLPPS4', 'SLPPL4')",
            "insert into invdtl (dtlnum, subnum, prtnum, prt_client_id, untqty, invsts) values ('SLPPD4', 'SLPPS4', 'SLPPP4', '----', 20, 'A')");
        // Pick i gets work reference SLPLW followed by i, quantity 2 × i and list sequence i, so
        // SLPLW1 asks for 2 and SLPLW2 asks for 4, both in list SLPPLST and group SLPPLG.
        for (int i = 1; i <= 2; i++) {
            sql("insert into pckwrk_hdr (pcksts, wrkref, srcloc, prtnum, prt_client_id, appqty, pckqty, wrktyp, wh_id, list_id, list_grp_id, list_seqnum, ftpcod)"
                + " values ('R', 'SLPLW" + i + "', 'SLPPSR4', 'SLPPP4', '----', 0, " + (2 * i) + ", 'P', '" + WH + "', 'SLPPLST', 'SLPPLG', '" + i + "', 'SLPF4')");
        }
        // the list pick screen (a product screen) hands the list's first pick; a wrong location first
        Term t = new Term("SLPPD4\nSLPNOLOC\n\nSLPPSR4\nSLPPP4\n2\nEA\nSLPPD4\nSLPPSR4\nSLPPP4\n4\nEA\n").from("UNDIR_LIST_PICK")
                .var("UNDIR_LIST_PICK.list_id", "SLPPLST").var("UNDIR_LIST_PICK.list_grp_id", "SLPPLG").var("UNDIR_LIST_PICK.wrkref", "SLPLW1")
                .var("INIT_POLICIES.prvfrm", "UNDIR_LIST_PICK").var("INIT_POLICIES.inventory_asset_cat_enabled", "0");
        // Each pass opens PICKUP_A for one pick. After the first pick, the list screen is given
        // SLPLW2. After the second, it is given null, which leaves no pick to hand out.
        for (String next : new String[] {"SLPLW2", null}) {
            try {
                // Opening PICKUP_A may throw XFormAlreadyOnStack when the flow returns to
                // UNDIR_LIST_PICK, which is already beneath it. If no exception is thrown, the
                // work reference is not changed for the next pass.
                t.open("PICKUP_A");
            }
            catch (XFormAlreadyOnStack back) {
                // each pick done goes back to the list pick screen, which hands the next one
                assertEquals("UNDIR_LIST_PICK", back.getFormId());
                // This stands in for the list screen handing out the next pick: the next open of
                // PICKUP_A reads this work reference.
                t.var("UNDIR_LIST_PICK.wrkref", next);
            }
        }
        // The terminal's output covers both passes. It shows the error for SLPNOLOC and both
        // quantities, 2 and 4.
        shows(t.out(), "errInvalidLocnum", "dspqty: 2", "dspqty: 4");
        // Ordered by work reference, the applied quantities are 2 for SLPLW1 and 4 for SLPLW2.
        assertEquals("2 4", first("select listagg(appqty, ' ') within group (order by wrkref) from pckwrk_hdr where list_id = 'SLPPLST'"));
        // The pattern SLPLW_ matches both list picks. Their device details hold 2 and 4 units, in
        // work-reference order.
        assertEquals("2 4", first("select listagg(d.untqty, ' ') within group (order by d.wrkref) from invlod l, invsub s, invdtl d"
            + " where l.stoloc = 'SLPDEV' and s.lodnum = l.lodnum and d.subnum = s.subnum and d.wrkref like 'SLPLW_'"));
        // Both picks came from the same detail: 20 − 2 − 4 = 14 units stay at the source.
        assertEquals("14", first("select untqty from invdtl where dtlnum = 'SLPPD4'"));
        // The list picks are removed so later runs begin without them.
        sql("delete from pckwrk_hdr where list_id = 'SLPPLST'");
    }

    /**
     * In SQL the quote is doubled, so the stored load number and lot number each contain one
     * single quote. The part's lotflg is 1, so the lot is asked for and typed with its quote,
     * SLP'LOT.
     */
    @Test
    public void pickupAPicksALoadAndLotWhoseNumbersHoldAQuote() throws Exception {
        sql("delete from pckwrk_hdr where wrkref = 'SLPQW1'", "delete from locmst where stoloc in ('SLPQSRC', 'SLPDEV')",
            "delete from prtmst where prtnum = 'SLPQP1'", "delete from prtftp_dtl where prtnum = 'SLPQP1'", "delete from invdtl where prtnum = 'SLPQP1'",
            "delete from invsub where lodnum = 'SLP''QL1'", "delete from invlod where lodnum = 'SLP''QL1'",
            "insert into prtmst (prtnum, prt_client_id, wh_id_tmpl, lodlvl, stkuom, lotflg) values ('SLPQP1', '----', '" + WH + "', 'D', 'EA', 1)",
            "insert into prtftp_dtl (prtnum, prt_client_id, wh_id, ftpcod, uomcod, untqty) values ('SLPQP1', '----', '" + WH + "', 'SLPQF', 'EA', 1)",
            "insert into locmst (stoloc, wh_id, trvseq, useflg, pckflg) values ('SLPQSRC', '" + WH + "', '1', 1, 1)",
            "insert into locmst (stoloc, wh_id) values ('SLPDEV', '" + WH + "')",
            "insert into invlod (lodnum, stoloc, wh_id) values ('SLP''QL1', 'SLPQSRC', '" + WH + "')",
            "insert into invsub (subnum, lodnum) values ('SLPQS1', 'SLP''QL1')",
            "insert into invdtl (dtlnum, subnum, prtnum, prt_client_id, untqty, invsts, lotnum) values ('SLPQD1', 'SLPQS1', 'SLPQP1', '----', 10, 'A', 'SLP''LOT')",
            "insert into pckwrk_hdr (pcksts, wrkref, srcloc, prtnum, prt_client_id, appqty, pckqty, wrktyp, wh_id, list_id, list_grp_id, list_seqnum, ftpcod)"
                + " values ('R', 'SLPQW1', 'SLPQSRC', 'SLPQP1', '----', 0, 2, 'P', '" + WH + "', 'SLPQLST', 'SLPQLG', '1', 'SLPQF')");
        // the load and the lot hold a quote: the pick still moves its 2 units onto the device
        Term t = new Term("SLPQD1\nSLPQSRC\nSLPQP1\nSLP'LOT\n2\nEA\n").from("UNDIR_LIST_PICK")
                .var("UNDIR_LIST_PICK.list_id", "SLPQLST").var("UNDIR_LIST_PICK.list_grp_id", "SLPQLG").var("UNDIR_LIST_PICK.wrkref", "SLPQW1")
                .var("INIT_POLICIES.prvfrm", "UNDIR_LIST_PICK").var("INIT_POLICIES.inventory_asset_cat_enabled", "0");
        // The entries are the detail number, location, part, the quoted lot, 2 and EA.
        try {
            t.open("PICKUP_A");
        }
        catch (XFormAlreadyOnStack back) {
            // Returning to the list pick screen ends the pick. If no exception is thrown, the test
            // goes on to the inventory check.
            assertEquals("UNDIR_LIST_PICK", back.getFormId());
        }
        // 2 of the 10 units moved onto the device under this pick's reference, so the quotes in
        // the load and lot values did not stop the move.
        assertEquals("2", first("select d.untqty from invlod l, invsub s, invdtl d where l.stoloc = 'SLPDEV' and s.lodnum = l.lodnum"
            + " and d.subnum = s.subnum and d.wrkref = 'SLPQW1'"));
    }
}
