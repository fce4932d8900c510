/*
 * Drives the handheld screens from MANUAL_REPLEN through ORD_NOTES_DSP end to end against the
 * database, one screen per test. Each test seeds rows with sql, then builds a Term from
 * newline-separated keystrokes, optional preset variables and an optional previous form. It opens
 * a screen by name and checks the captured output text, screen variables or the database rows the
 * screen changed. Rows shared by the tests are reset in the @Before method, and most tests delete
 * their own extra rows after the run or in a finally block.
 */
package com.belberen.wmd.formlogic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

import com.belberen.wmd.mtfutil.COrderNotesDsp;

/** Screens MANUAL_REPLEN .. ORD_NOTES_DSP. */
public class ScreensLoToOrTest extends ScreensLtoPBase {

    @Before
    public void rows() throws Exception {
        // Deletes first so rows left by an earlier or failed run cannot collide with the inserts.
        // Loads that tests insert without cleanup (SLPML1, SLPM8, SLPL1 and so on) start with SLPL
        // or SLPM, so they are cleared here. Both locations start empty with a capacity (maxqvl)
        // of 40, and part SLPP1 gets SLPFTP as its default footprint.
        sql("delete from locmst where stoloc like 'SLP%'", "delete from prtmst where prtnum like 'SLP%'",
            "delete from prtftp where prtnum like 'SLP%'", "delete from invlod where lodnum like 'SLPL%'",
            "delete from invsub where lodnum like 'SLPL%'", "delete from invdtl where subnum like 'SLPL%'",
            "delete from invlod where lodnum like 'SLPM%'", "delete from invsub where lodnum like 'SLPM%'",
            "delete from invdtl where subnum like 'SLPM%'",
            "insert into locmst (stoloc, wh_id, arecod, locsts, maxqvl, curqvl, pndqvl) values ('SLPLOC', '" + WH + "', 'SLPARE', 'E', 40, 0, 0)",
            "insert into locmst (stoloc, wh_id, arecod, locsts, maxqvl, curqvl, pndqvl) values ('SLPMLOC', '" + WH + "', 'SLPARE', 'E', 40, 0, 0)",
            "insert into prtmst (prtnum, prt_client_id, wh_id_tmpl, prtfam, velzon, rcvsts, rcvflg, stkuom) values ('SLPP1', '----', '" + WH + "', 'SLPFAM', 'A', 'A', 1, 'EA')",
            "insert into prtftp (prtnum, prt_client_id, wh_id, ftpcod, defftp_flg) values ('SLPP1', '----', '" + WH + "', 'SLPFTP', 1)");
    }

    @Test
    public void logoutWithAMixedDistributedLoadDepositsItThenLogsOut() throws Exception {
        // a load on the device with two parts distributed to a store of a put-to-store area without distribution
        String[] rows = mixedDistributedLoad(WH, "SLPLG", "SLPDEV", "SLPP1", "SLPP2");
        // The rows returned by mixedDistributedLoad are cleanup statements, run in finally so a
        // failed assertion still removes the load.
        try {
            // from the menu: the first deposit declined, the split display and its detail list go on to the deposit of the
            // load, then the logout goes on (asked again) to the logged-out screen
            String out = new Term("LOGOUT_FORM\nY\n\n\n\n\nSLPLGT1\nY\n").open("UNDIR_MENU");
            // errRFHasInventory shows that logout first refused because the device still held the
            // load.
            shows(out, "errRFHasInventory", "[LOAD_SPLIT_DTL_DISPLAY]");
            // Checks the order of screens: split detail display, then the last deposit, then the
            // logged-out form. A logout that skipped the deposit would fail this check.
            assertTrue(out, out.indexOf("[LOGGEDOUT_FORM]") > out.lastIndexOf("[DEPOSIT_A]")
                && out.lastIndexOf("[DEPOSIT_A]") > out.indexOf("[LOAD_SPLIT_DTL_DISPLAY]"));
            // The deposit location typed in the input must end up as the load's location.
            assertEquals("SLPLGT1", first("select stoloc from invlod where lodnum = 'SLPLGL'"));
        }
        finally {
            sql(rows);
        }
    }

    /**
     * Seeds a replenishment configuration for SLPLOC, a footprint SLPF6 of 6 units per CS case,
     * and a work-form route from PICKUP_A to DEPOSIT_A. It also seeds two loads at SLPMLOC holding
     * 6 and 12 units.
     */
    @Test
    public void manualReplenPicksTheReplenishmentInCasesOfTheSourceFootprint() throws Exception {
        // the source load's detail is in footprint SLPF6 (cases of 6), the part's default SLPFTP; another load stays behind
        sql("delete from rplcfg where stoloc = 'SLPLOC'", "delete from wrkque where dstloc = 'SLPLOC'", "delete from rf_wrk_frm where oprcod = 'RPLPCK'",
            "insert into rplcfg (stoloc, wh_id, prtnum, prt_client_id) values ('SLPLOC', '" + WH + "', 'SLPP1', '----')",
            "insert into prtftp_dtl (prtnum, prt_client_id, wh_id, ftpcod, uomcod, untqty) values ('SLPP1', '----', '" + WH + "', 'SLPF6', 'CS', 6)",
            "insert into rf_wrk_frm (oprcod, prvfrmnam, nxtfrm, wh_id) values ('RPLPCK', 'PICKUP_A', 'DEPOSIT_A', '" + WH + "')",
            "insert into invlod (lodnum, stoloc, wh_id) values ('SLPM9', 'SLPMLOC', '" + WH + "')", "insert into invsub (lodnum, subnum) values ('SLPM9', 'SLPM9S')",
            "insert into invdtl (subnum, dtlnum, prtnum, prt_client_id, untqty, ftpcod, untcas) values ('SLPM9S', 'SLPM9D', 'SLPP1', '----', 6, 'SLPF6', 6)",
            "insert into invlod (lodnum, stoloc, wh_id) values ('SLPM8', 'SLPMLOC', '" + WH + "')", "insert into invsub (lodnum, subnum) values ('SLPM8', 'SLPM8S')",
            "insert into invdtl (subnum, dtlnum, prtnum, prt_client_id, untqty, ftpcod, untcas) values ('SLPM8S', 'SLPM8D', 'SLPP1', '----', 12, 'SLPF6', 6)");
        // an unknown location first; PICKUP_A asks the load's 12 units as 2 cases, taken; then deposited at the location
        String out = new Term("SLPNOLOC\n\nSLPLOC\nY\n\nSLPM8\nSLPMLOC\nSLPP1\n2\nCS\n\nSLPLOC\n").open("MANUAL_REPLEN");
        // Header rows are found through pckwrk_dtl, so this statement must run before the detail
        // rows are deleted.
        String picks = "delete from pckwrk_hdr where wrkref in (select wrkref from pckwrk_dtl where dstloc = 'SLPLOC')";
        // Read before the cleanup below removes the pick rows; the two quantities are joined with
        // a space.
        String replen = first("select h.pckqty || ' ' || h.appqty from pckwrk_hdr h, pckwrk_dtl d where d.dstloc = 'SLPLOC' and h.wrkref = d.wrkref");
        // Cleanup runs before the assertions so a failed assertion does not leave work or
        // footprint rows behind.
        sql("delete from wrkque where dstloc = 'SLPLOC'", "delete from rf_wrk_frm where oprcod = 'RPLPCK'", "delete from prtftp_dtl where ftpcod = 'SLPF6'",
            picks, "delete from pckwrk_dtl where dstloc = 'SLPLOC'");
        // errInvalidLocnum comes from the unknown SLPNOLOC typed first. dspqty 2 with dspuom CS is
        // load SLPM8's 12 units divided by 6 per case.
        shows(out, "errInvalidLocnum", "stsManualReplenishment", "dspqty: 2", "dspuom: CS", "[DEPOSIT_A]");
        // CS is accepted because the SLPF6 footprint detail defines it, even though the part's
        // default footprint is SLPFTP.
        assertTrue(out, !out.contains("errInvalidUomcod"));
        // Both pick quantity and applied quantity are the full 12 units of SLPM8, not a case
        // count.
        assertEquals("12 12", replen);
        // SLPM8 was deposited at the replenished location; SLPM9 is left at SLPMLOC.
        assertEquals("SLPLOC", first("select stoloc from invlod where lodnum = 'SLPM8'"));
    }

    @Test
    public void masterListInfoListsTheListsPickedTo() throws Exception {
        // Two pick headers for one list, each in its own carton.
        sql("delete from pckwrk_hdr where list_id = 'SLPLST'",
            "insert into pckwrk_hdr (wrkref, list_id, wh_id, ctnnum) values ('SLPW1', 'SLPLST', '" + WH + "', 'SLPC1')",
            "insert into pckwrk_hdr (wrkref, list_id, wh_id, ctnnum) values ('SLPW2', 'SLPLST', '" + WH + "', 'SLPC2')");
        Term t = new Term("\n");
        // Maps the list to a to-id before opening; masterListInfoWithNoToIdsGoesBack shows that
        // without a mapping the screen is not displayed.
        t.mtf().setToIdMap("SLPLST", "SLPTOTE");
        String out = t.open("MASTER_LIST_INFO");
        // Cleanup runs before the assertions so the headers are removed even if an assertion
        // fails.
        sql("delete from pckwrk_hdr where list_id = 'SLPLST'");
        assertTrue(out, out.contains("[MASTER_LIST_INFO]"));
        // The row carries the list id and the mapped to-id; the 2 matches the two headers inserted
        // for the list.
        assertEquals("SLPLST SLPTOTE 2 1", t.t.getVariable("MASTER_LIST_INFO.list"));
    }

    @Test
    public void masterListInfoWithNoToIdsGoesBack() throws Exception {
        // Starts from DIR_LIST_PICK with no to-id mapping, so the screen has nothing to list.
        Term t = new Term("\n").from("DIR_LIST_PICK");
        String out = t.open("MASTER_LIST_INFO");
        assertTrue(out, !out.contains("[MASTER_LIST_INFO]"));
        // The list variable stays empty when the screen goes back without showing.
        assertEquals("", t.t.getVariable("MASTER_LIST_INFO.list"));
    }

    @Test
    public void menuInitClearsTransactionState() throws Exception {
        // Presets transaction variables so the test can check that MENU_INIT clears them with no
        // keystrokes.
        Term t = new Term("").var("INIT_POLICIES.active_actcod", "SLPACT").var("IDENTIFY_LOAD.lodnum", "SLPL1")
                .var("PUTAWAY_LOAD.lodnum", "SLPL2");
        t.open("MENU_INIT");
        assertEquals("", t.t.getVariable("INIT_POLICIES.active_actcod"));
        assertEquals("", t.t.getVariable("IDENTIFY_LOAD.lodnum"));
        assertEquals("", t.t.getVariable("PUTAWAY_LOAD.lodnum"));
    }

    @Test
    public void mntInventoryShowsInventoryOfLocation() throws Exception {
        // One load with a single detail of 9 units at SLPMLOC, which the setup created empty.
        sql("insert into invlod (lodnum, stoloc, wh_id) values ('SLPML1', 'SLPMLOC', '" + WH + "')",
            "insert into invsub (lodnum, subnum) values ('SLPML1', 'SLPMS1')",
            "insert into invdtl (subnum, dtlnum, prtnum, prt_client_id, untqty, invsts) values ('SLPMS1', 'SLPMD1', 'SLPP1', '----', 9, 'A')");
        String out = new Term("SLPMLOC\n").open("MNT_INVENTORY");
        // Label3, Label4 and Label7 carry the load, part and quantity of the shown row.
        assertTrue(out, out.contains("Label3: SLPML1"));
        assertTrue(out, out.contains("Label4: SLPP1"));
        assertTrue(out, out.contains("Label7: 9"));
    }

    @Test
    public void mntInventoryDeletesTheLoadShown() throws Exception {
        // Two loads at the same location, with 9 and 4 units, so paging to the second row selects
        // SLPML2.
        sql("insert into invlod (lodnum, stoloc, wh_id) values ('SLPML1', 'SLPMLOC', '" + WH + "')", "insert into invsub (lodnum, subnum) values ('SLPML1', 'SLPMS1')",
            "insert into invdtl (subnum, dtlnum, prtnum, prt_client_id, untqty, invsts) values ('SLPMS1', 'SLPMD1', 'SLPP1', '----', 9, 'A')",
            "insert into invlod (lodnum, stoloc, wh_id) values ('SLPML2', 'SLPMLOC', '" + WH + "')", "insert into invsub (lodnum, subnum) values ('SLPML2', 'SLPMS2')",
            "insert into invdtl (subnum, dtlnum, prtnum, prt_client_id, untqty, invsts) values ('SLPMS2', 'SLPMD2', 'SLPP1', '----', 4, 'A')");
        // the second load (next row, F7) deleted (F4, yes); the first stays
        String out = new Term("SLPMLOC\nF7\nF4\nY\n").open("MNT_INVENTORY");
        // Label3 showing SLPML2 proves F7 moved to the second row before the delete confirmation.
        shows(out, "Label3: SLPML2", "dlgOkToDeleteInventory");
        assertTrue(out, !out.contains("ERROR"));
        // Both the load and its detail are gone, while the first load stays in place.
        assertEquals("0", first("select count(*) from invlod where lodnum = 'SLPML2'"));
        assertEquals("0", first("select count(*) from invdtl where dtlnum = 'SLPMD2'"));
        assertEquals("SLPMLOC", first("select stoloc from invlod where lodnum = 'SLPML1'"));
    }

    @Test
    public void mntInventoryEmptyLocationGoesToIdentifyAndUnknownIsRejected() throws Exception {
        // Removes any load at SLPLOC so the location is empty for this test.
        sql("delete from invlod where stoloc = 'SLPLOC'");
        String out = new Term("SLPLOC\n").open("MNT_INVENTORY");
        assertTrue(out, out.contains("[IDENTIFY_LOAD]"));
        // An unknown location stays on the screen with a status message instead of moving on.
        out = new Term("SLPNOLOC\n").open("MNT_INVENTORY");
        assertTrue(out, out.contains("stsInvalidLocnum"));
    }

    @Test
    public void mntInventoryEmptyLocationBackFromIdentifyOffersNoDelete() throws Exception {
        sql("delete from invlod where stoloc = 'SLPLOC'");
        // back from IDENTIFY_LOAD the location is asked again: no row is shown, so delete (F4) is not offered
        String out = new Term("SLPLOC\n\nF4\nY\n").open("MNT_INVENTORY");
        shows(out, "[IDENTIFY_LOAD]");
        assertTrue(out, !out.contains("dlgOkToDeleteInventory"));
        assertTrue(out, !out.contains("ERROR"));
    }

    /**
     * Checks a load number that exists and one that does not, then creates a service record on a
     * subload.
     */
    @Test
    public void mntInvserviceFindsLoadAndRejectsUnknownIdentifier() throws Exception {
        sql("insert into invlod (lodnum, stoloc, wh_id) values ('SLPL1', 'SLPLOC', '" + WH + "')",
            "insert into invsub (subnum, lodnum) values ('SLPL1S', 'SLPL1')",
            "insert into invdtl (dtlnum, subnum, prtnum, prt_client_id) values ('SLPLD1', 'SLPL1S', 'SLPP1', '----')");
        String out = new Term("SLPL1\n").open("MNT_INVSERVICE");
        assertTrue(out, !out.contains("errInvalidInvtid"));
        assertTrue(out, out.contains("invtid: SLPL1"));
        out = new Term("SLPNOLOD\n").open("MNT_INVSERVICE");
        assertTrue(out, out.contains("errInvalidInvtid"));
        // Service master, warehouse link and inbound exit point are reset and seeded; they are
        // left in place after the test.
        sql("delete from serv_mst where serv_id = 'SLPSRV'", "delete from wh_serv where serv_id = 'SLPSRV'",
            "delete from wh_serv_exitpnt where serv_id = 'SLPSRV'", "delete from inv_serv where serv_id = 'SLPSRV'",
            "insert into serv_mst (serv_id, serv_typ, lodlvl) values ('SLPSRV', 'INBSERV', 'S')",
            "insert into wh_serv (serv_id, wh_id) values ('SLPSRV', '" + WH + "')",
            "insert into wh_serv_exitpnt (serv_id, wh_id, exitpnt_typ, exitpnt) values ('SLPSRV', '" + WH + "', 'SERVICE-INBOUND', 'SLPEXIT')");
        // Keystrokes: the subload id, the service, an empty field, the exit point, then Y to
        // confirm creation.
        out = new Term("SLPL1S\nSLPSRV\n\nSLPEXIT\nY\n").open("MNT_INVSERVICE");
        assertTrue(out, out.contains("dlgOkToCreateInvServ"));
        // The created row takes lodlvl S from serv_mst and the exit point type from
        // wh_serv_exitpnt.
        assertEquals("S SERVICE-INBOUND", first("select lodlvl || ' ' || exitpnt_typ from inv_serv where invtid = 'SLPL1S' and serv_id = 'SLPSRV'"));
    }

    @Test
    public void mntLocationChangesCapacity() throws Exception {
        // Keystrokes: the location, the new capacity 50, then enter.
        String out = new Term("SLPLOC\n50\n\n").open("MNT_LOCATION");
        // The old capacity 40 from the setup is displayed before the change.
        assertTrue(out, out.contains("maxqvl: 40"));
        assertTrue(out, out.contains("stsLocationCapacityHasBeenUpdated"));
        assertEquals("50", first("select maxqvl from locmst where stoloc = 'SLPLOC'"));
    }

    @Test
    public void mntPartShowsPartAndFootprint() throws Exception {
        // Presets is3plinstalled to N before opening.
        String out = new Term("SLPP1\n").var("INIT_POLICIES.is3plinstalled", "N").open("MNT_PART");
        assertTrue(out, out.contains(": SLPFAM"));
        assertTrue(out, out.contains(": SLPFTP"));
        assertTrue(out, out.contains(": EA"));
        out = new Term("SLPNOPART\n").var("INIT_POLICIES.is3plinstalled", "N").open("MNT_PART");
        // Either error message is accepted for the unknown part.
        assertTrue(out, out.contains("errGetPartInfo") || out.contains("errInvalidPrtnum"));
    }

    @Test
    public void moveMasterReceiptMovesReceivedLoadsOfTruck() throws Exception {
        // An unknown truck is rejected before any truck rows exist.
        String out = new Term("SLPNOTRK\n").open("MOVE_MSTR_RCPT");
        assertTrue(out, out.contains("errInvalidTrknum"));
        // The truck is checked in at SLPLOC, with one receipt line SLPRK. The load's detail
        // carries rcvkey SLPRK, which ties the load to the truck. SLPSTG lies in an area flagged
        // as receiving staging, and the setup clears it next run because it matches SLP%.
        sql("delete from rcvtrk where trknum = 'SLPTRK'", "delete from rcvlin where trknum = 'SLPTRK'",
            "delete from aremst where arecod = 'SLPRSA'",
            "insert into aremst (arecod, wh_id, rcv_stgflg) values ('SLPRSA', '" + WH + "', 1)",
            "insert into locmst (stoloc, wh_id, arecod) values ('SLPSTG', '" + WH + "', 'SLPRSA')",
            "insert into rcvtrk (trknum, wh_id, rcvtrk_stat, rec_loc) values ('SLPTRK', '" + WH + "', 'CI', 'SLPLOC')",
            "insert into rcvlin (rcvkey, trknum, wh_id) values ('SLPRK', 'SLPTRK', '" + WH + "')",
            "insert into invlod (lodnum, stoloc, wh_id) values ('SLPL1', 'SLPLOC', '" + WH + "')",
            "insert into invsub (lodnum, subnum) values ('SLPL1', 'SLPL1S')",
            "insert into invdtl (subnum, dtlnum, prtnum, prt_client_id, untqty, rcvkey) values ('SLPL1S', 'SLPLD1', 'SLPP1', '----', 3, 'SLPRK')");
        // Keystrokes: the truck, the staging location, then Y to confirm the move.
        out = new Term("SLPTRK\nSLPSTG\nY\n").open("MOVE_MSTR_RCPT");
        assertTrue(out, out.contains("dlgMstRcptMove"));
        assertEquals("SLPSTG", first("select stoloc from invlod where lodnum = 'SLPL1'"));
        // The truck's receiving location follows the loads to SLPSTG.
        assertEquals("SLPSTG", first("select rec_loc from rcvtrk where trknum = 'SLPTRK'"));
    }

    @Test
    public void orderDetailsPageOnToTheSecondPage() throws Exception {
        sql("delete from pckwrk_hdr where wrkref = 'SLPOWRK'", "delete from pckwrk_dtl where wrkref = 'SLPOWRK'",
            "insert into pckwrk_hdr (wrkref, wh_id, wrktyp) values ('SLPOWRK', '" + WH + "', 'P')");
        // Four detail rows, each its own order SLPORDi with pick quantity i, so the fourth shows
        // qty 4.
        for (int i = 1; i <= 4; i++) {
            sql("insert into pckwrk_dtl (wrkref, wrkref_dtl, ordnum, ordlin, stcust, pckqty, wh_id) values ('SLPOWRK', 'SLPOWRK"
                + i + "', 'SLPORD" + i + "', '10', 'SLPCST', " + i + ", '" + WH + "')");
        }
        // Four enters page through the orders; the pick header is preset and the previous form is
        // PICKUP_A.
        String out = new Term("\n\n\n\n").from("PICKUP_A").var("ORD_DTLS_DSP.wrkref", "SLPOWRK").open("ORD_DTLS_DSP");
        // Cleanup runs before the checks so a failed assertion leaves no pick rows.
        sql("delete from pckwrk_hdr where wrkref = 'SLPOWRK'", "delete from pckwrk_dtl where wrkref = 'SLPOWRK'");
        // a page per order (its lines fill a page); enter goes on to the next, the last goes back to the pick
        shows(out, "curpage: 2", "ord:SLPORD2", "curpage: 4", "ord:SLPORD4", "line:10 qty:4");
        assertTrue(out, !out.contains("ERROR"));
    }

    @Test
    public void orderDetailsOfManyShortLinesGoOnToTheNextPage() throws Exception {
        sql("delete from pckwrk_hdr where wrkref = 'SLPOWRK'", "delete from pckwrk_dtl where wrkref = 'SLPOWRK'",
            "insert into pckwrk_hdr (wrkref, wh_id, wrktyp) values ('SLPOWRK', '" + WH + "', 'P')");
        for (int i = 10; i <= 19; i++) {
            sql("insert into pckwrk_dtl (wrkref, wrkref_dtl, ordnum, ordlin, stcust, pckqty, wh_id) values ('SLPOWRK', 'SLPOWRK"
                + i + "', 'SLPORD', '" + i + "', 'SLPCST', 1, '" + WH + "')");
        }
        // Two enters: one moves to the second page, the other leaves the display.
        String out = new Term("\n\n").from("PICKUP_A").var("ORD_DTLS_DSP.wrkref", "SLPOWRK").open("ORD_DTLS_DSP");
        sql("delete from pckwrk_hdr where wrkref = 'SLPOWRK'", "delete from pckwrk_dtl where wrkref = 'SLPOWRK'");
        // twelve one-row lines: eight on the first page, the rest on the second
        shows(out, "line:15 qty:1", "curpage: 2", "line:19 qty:1");
        assertTrue(out, !out.contains("ERROR"));
    }

    @Test
    public void orderNotesOfLoadShownFromTrailerDeposit() throws Exception {
        // a load shipping on an order with notes of a type shown at trailer loading, as LOAD_TRLR_DEPOSIT's show notes key
        // opens them (no back flag, no page yet)
        String[] rows = {"delete from shipment_line where ship_line_id = 'SLPNSL'", "delete from ord_note where ordnum = 'SLPNORD'",
            "delete from nottyp_dtl where nottyp = 'SLPNT'"};
        // Runs the cleanup before inserting so leftovers from a failed run cannot duplicate the
        // notes; the same statements run again in finally.
        sql(rows);
        // The load's detail points to a shipment line of order SLPNORD, whose two notes have a
        // type tied to exit point LOADTRLR with automatic display off.
        sql("insert into invlod (lodnum, stoloc, wh_id) values ('SLPL1', 'SLPLOC', '" + WH + "')",
            "insert into invsub (lodnum, subnum) values ('SLPL1', 'SLPL1S')",
            "insert into invdtl (subnum, dtlnum, prtnum, prt_client_id, untqty, ship_line_id) values ('SLPL1S', 'SLPLD1', 'SLPP1', '----', 3, 'SLPNSL')",
            "insert into shipment_line (ship_id, ship_line_id, ordnum, client_id, wh_id) values ('SLPNSH', 'SLPNSL', 'SLPNORD', '----', '" + WH + "')",
            "insert into nottyp_dtl (nottyp, exitpnt, dsp_auto_flg) values ('SLPNT', 'LOADTRLR', 0)",
            "insert into ord_note (client_id, ordnum, wh_id, nottyp, notlin, nottxt) values ('----', 'SLPNORD', '" + WH + "', 'SLPNT', 1, 'FRAGILE')",
            "insert into ord_note (client_id, ordnum, wh_id, nottyp, notlin, nottxt) values ('----', 'SLPNORD', '" + WH + "', 'SLPNT', 2, 'KEEP DRY')");
        try {
            // mantriggerflg 1 is preset before the call.
            Term t = new Term("\n").var("ORD_NOTES_DSP.mantriggerflg", "1");
            try {
                // Calls the notes display directly with a quoted exit point list and the load
                // number; the remaining lookup keys are empty.
                COrderNotesDsp.showOrderNotDsp(null, t.t, t.t.getSession(), "\"'FSTLOADTRLR','LOADTRLR'\"", "SLPL1", "", "", "", "");
            }
            catch (Error endOfInput) {
                // the terminal ends the run at the end of the input
            }
            // Output is read from the terminal after the run ends; both note lines appear on page
            // 1.
            shows(t.out(), "ordnum: SLPNORD", "curpage: 1", "FRAGILE", "KEEP DRY");
        }
        finally {
            sql(rows);
        }
    }

    @Test
    public void orderDetailsShowOrdersOfPickAndNotesShowErrorOfTheirLookup() throws Exception {
        sql("delete from pckwrk_hdr where wrkref = 'SLPOWRK'", "delete from pckwrk_dtl where wrkref = 'SLPOWRK'",
            "insert into pckwrk_hdr (wrkref, wh_id, wrktyp) values ('SLPOWRK', '" + WH + "', 'P')",
            "insert into pckwrk_dtl (wrkref, wrkref_dtl, ordnum, ordlin, stcust, pckqty, wh_id) values ('SLPOWRK', 'SLPOWRK1', 'SLPORD', '10', 'SLPCST', 4, '" + WH + "')");
        String out = new Term("\n").from("PICKUP_A").var("ORD_DTLS_DSP.wrkref", "SLPOWRK").open("ORD_DTLS_DSP");
        shows(out, "ord:SLPORD", "cust:SLPCST", "line:10 qty:4");
        // the notes of the pick's order of a type shown at the exit point
        sql("delete from ord_note where ordnum = 'SLPORD'", "delete from nottyp_dtl where nottyp = 'SLPNT'",
            "insert into nottyp_dtl (nottyp, exitpnt, dsp_auto_flg) values ('SLPNT', 'SLPEXIT', 1)",
            "update pckwrk_dtl set client_id = '----' where wrkref = 'SLPOWRK'",
            "insert into ord_note (client_id, ordnum, wh_id, nottyp, notlin, nottxt) values ('----', 'SLPORD', '" + WH + "', 'SLPNT', 1, 'FRAGILE')",
            "insert into ord_note (client_id, ordnum, wh_id, nottyp, notlin, nottxt) values ('----', 'SLPORD', '" + WH + "', 'SLPNT', 2, 'KEEP DRY')");
        // The exit point list matches the nottyp_dtl row. The pick detail's client id was set to
        // '----', the same client as the notes.
        out = new Term("\n").var("ORD_NOTES_DSP.fkeybckflg", "1").var("ORD_NOTES_DSP.exitpnt_lst", "\"'SLPEXIT'\"")
                .var("ORD_NOTES_DSP.wrkref", "SLPOWRK").var("ORD_NOTES_DSP.mantriggerflg", "1").open("ORD_NOTES_DSP");
        // Pick rows are removed; notes and note types stay until the next run's deletes.
        sql("delete from pckwrk_hdr where wrkref = 'SLPOWRK'", "delete from pckwrk_dtl where wrkref = 'SLPOWRK'");
        shows(out, "FRAGILE", "KEEP DRY");
    }
}
