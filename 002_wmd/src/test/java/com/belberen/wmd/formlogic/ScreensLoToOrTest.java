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
        sql("delete from locmst where stoloc like 'I14%'", "delete from prtmst where prtnum like 'I14%'",
            "delete from prtftp where prtnum like 'I14%'", "delete from invlod where lodnum like 'I14L%'",
            "delete from invsub where lodnum like 'I14L%'", "delete from invdtl where subnum like 'I14L%'",
            "delete from invlod where lodnum like 'I14M%'", "delete from invsub where lodnum like 'I14M%'",
            "delete from invdtl where subnum like 'I14M%'",
            "insert into locmst (stoloc, wh_id, arecod, locsts, maxqvl, curqvl, pndqvl) values ('I14LOC', '" + WH + "', 'I14ARE', 'E', 40, 0, 0)",
            "insert into locmst (stoloc, wh_id, arecod, locsts, maxqvl, curqvl, pndqvl) values ('I14MLOC', '" + WH + "', 'I14ARE', 'E', 40, 0, 0)",
            "insert into prtmst (prtnum, prt_client_id, wh_id_tmpl, prtfam, velzon, rcvsts, rcvflg, stkuom) values ('I14P1', '----', '" + WH + "', 'I14FAM', 'A', 'A', 1, 'EA')",
            "insert into prtftp (prtnum, prt_client_id, wh_id, ftpcod, defftp_flg) values ('I14P1', '----', '" + WH + "', 'I14FTP', 1)");
    }

    @Test
    public void logoutWithAMixedDistributedLoadDepositsItThenLogsOut() throws Exception {
        // a load on the device with two parts distributed to a store of a put-to-store area without distribution
        String[] rows = mixedDistributedLoad(WH, "I14LG", "I14DEV", "I14P1", "I14P2");
        try {
            // from the menu: the first deposit declined, the split display and its detail list go on to the deposit of the
            // load, then the logout goes on (asked again) to the logged-out screen
            String out = new Term("LOGOUT_FORM\nY\n\n\n\n\nI14LGT1\nY\n").open("UNDIR_MENU");
            shows(out, "errRFHasInventory", "[LOAD_SPLIT_DTL_DISPLAY]");
            assertTrue(out, out.indexOf("[LOGGEDOUT_FORM]") > out.lastIndexOf("[DEPOSIT_A]")
                && out.lastIndexOf("[DEPOSIT_A]") > out.indexOf("[LOAD_SPLIT_DTL_DISPLAY]"));
            assertEquals("I14LGT1", first("select stoloc from invlod where lodnum = 'I14LGL'"));
        }
        finally {
            sql(rows);
        }
    }

    @Test
    public void manualReplenPicksTheReplenishmentInCasesOfTheSourceFootprint() throws Exception {
        // the source load's detail is in footprint I14F6 (cases of 6), the part's default I14FTP; another load stays behind
        sql("delete from rplcfg where stoloc = 'I14LOC'", "delete from wrkque where dstloc = 'I14LOC'", "delete from rf_wrk_frm where oprcod = 'RPLPCK'",
            "insert into rplcfg (stoloc, wh_id, prtnum, prt_client_id) values ('I14LOC', '" + WH + "', 'I14P1', '----')",
            "insert into prtftp_dtl (prtnum, prt_client_id, wh_id, ftpcod, uomcod, untqty) values ('I14P1', '----', '" + WH + "', 'I14F6', 'CS', 6)",
            "insert into rf_wrk_frm (oprcod, prvfrmnam, nxtfrm, wh_id) values ('RPLPCK', 'PICKUP_A', 'DEPOSIT_A', '" + WH + "')",
            "insert into invlod (lodnum, stoloc, wh_id) values ('I14M9', 'I14MLOC', '" + WH + "')", "insert into invsub (lodnum, subnum) values ('I14M9', 'I14M9S')",
            "insert into invdtl (subnum, dtlnum, prtnum, prt_client_id, untqty, ftpcod, untcas) values ('I14M9S', 'I14M9D', 'I14P1', '----', 6, 'I14F6', 6)",
            "insert into invlod (lodnum, stoloc, wh_id) values ('I14M8', 'I14MLOC', '" + WH + "')", "insert into invsub (lodnum, subnum) values ('I14M8', 'I14M8S')",
            "insert into invdtl (subnum, dtlnum, prtnum, prt_client_id, untqty, ftpcod, untcas) values ('I14M8S', 'I14M8D', 'I14P1', '----', 12, 'I14F6', 6)");
        // an unknown location first; PICKUP_A asks the load's 12 units as 2 cases, taken; then deposited at the location
        String out = new Term("I14NOLOC\n\nI14LOC\nY\n\nI14M8\nI14MLOC\nI14P1\n2\nCS\n\nI14LOC\n").open("MANUAL_REPLEN");
        String picks = "delete from pckwrk_hdr where wrkref in (select wrkref from pckwrk_dtl where dstloc = 'I14LOC')";
        String replen = first("select h.pckqty || ' ' || h.appqty from pckwrk_hdr h, pckwrk_dtl d where d.dstloc = 'I14LOC' and h.wrkref = d.wrkref");
        sql("delete from wrkque where dstloc = 'I14LOC'", "delete from rf_wrk_frm where oprcod = 'RPLPCK'", "delete from prtftp_dtl where ftpcod = 'I14F6'",
            picks, "delete from pckwrk_dtl where dstloc = 'I14LOC'");
        shows(out, "errInvalidLocnum", "stsManualReplenishment", "dspqty: 2", "dspuom: CS", "[DEPOSIT_A]");
        assertTrue(out, !out.contains("errInvalidUomcod"));
        assertEquals("12 12", replen);
        assertEquals("I14LOC", first("select stoloc from invlod where lodnum = 'I14M8'"));
    }

    @Test
    public void masterListInfoListsTheListsPickedTo() throws Exception {
        sql("delete from pckwrk_hdr where list_id = 'I14LST'",
            "insert into pckwrk_hdr (wrkref, list_id, wh_id, ctnnum) values ('I14W1', 'I14LST', '" + WH + "', 'I14C1')",
            "insert into pckwrk_hdr (wrkref, list_id, wh_id, ctnnum) values ('I14W2', 'I14LST', '" + WH + "', 'I14C2')");
        Term t = new Term("\n");
        t.mtf().setToIdMap("I14LST", "I14TOTE");
        String out = t.open("MASTER_LIST_INFO");
        sql("delete from pckwrk_hdr where list_id = 'I14LST'");
        assertTrue(out, out.contains("[MASTER_LIST_INFO]"));
        assertEquals("I14LST I14TOTE 2 1", t.t.getVariable("MASTER_LIST_INFO.list"));
    }

    @Test
    public void masterListInfoWithNoToIdsGoesBack() throws Exception {
        Term t = new Term("\n").from("DIR_LIST_PICK");
        String out = t.open("MASTER_LIST_INFO");
        assertTrue(out, !out.contains("[MASTER_LIST_INFO]"));
        assertEquals("", t.t.getVariable("MASTER_LIST_INFO.list"));
    }

    @Test
    public void menuInitClearsTransactionState() throws Exception {
        Term t = new Term("").var("INIT_POLICIES.active_actcod", "I14ACT").var("IDENTIFY_LOAD.lodnum", "I14L1")
                .var("PUTAWAY_LOAD.lodnum", "I14L2");
        t.open("MENU_INIT");
        assertEquals("", t.t.getVariable("INIT_POLICIES.active_actcod"));
        assertEquals("", t.t.getVariable("IDENTIFY_LOAD.lodnum"));
        assertEquals("", t.t.getVariable("PUTAWAY_LOAD.lodnum"));
    }

    @Test
    public void mntInventoryShowsInventoryOfLocation() throws Exception {
        sql("insert into invlod (lodnum, stoloc, wh_id) values ('I14ML1', 'I14MLOC', '" + WH + "')",
            "insert into invsub (lodnum, subnum) values ('I14ML1', 'I14MS1')",
            "insert into invdtl (subnum, dtlnum, prtnum, prt_client_id, untqty, invsts) values ('I14MS1', 'I14MD1', 'I14P1', '----', 9, 'A')");
        String out = new Term("I14MLOC\n").open("MNT_INVENTORY");
        assertTrue(out, out.contains("Label3: I14ML1"));
        assertTrue(out, out.contains("Label4: I14P1"));
        assertTrue(out, out.contains("Label7: 9"));
    }

    @Test
    public void mntInventoryDeletesTheLoadShown() throws Exception {
        sql("insert into invlod (lodnum, stoloc, wh_id) values ('I14ML1', 'I14MLOC', '" + WH + "')", "insert into invsub (lodnum, subnum) values ('I14ML1', 'I14MS1')",
            "insert into invdtl (subnum, dtlnum, prtnum, prt_client_id, untqty, invsts) values ('I14MS1', 'I14MD1', 'I14P1', '----', 9, 'A')",
            "insert into invlod (lodnum, stoloc, wh_id) values ('I14ML2', 'I14MLOC', '" + WH + "')", "insert into invsub (lodnum, subnum) values ('I14ML2', 'I14MS2')",
            "insert into invdtl (subnum, dtlnum, prtnum, prt_client_id, untqty, invsts) values ('I14MS2', 'I14MD2', 'I14P1', '----', 4, 'A')");
        // the second load (next row, F7) deleted (F4, yes); the first stays
        String out = new Term("I14MLOC\nF7\nF4\nY\n").open("MNT_INVENTORY");
        shows(out, "Label3: I14ML2", "dlgOkToDeleteInventory");
        assertTrue(out, !out.contains("ERROR"));
        assertEquals("0", first("select count(*) from invlod where lodnum = 'I14ML2'"));
        assertEquals("0", first("select count(*) from invdtl where dtlnum = 'I14MD2'"));
        assertEquals("I14MLOC", first("select stoloc from invlod where lodnum = 'I14ML1'"));
    }

    @Test
    public void mntInventoryEmptyLocationGoesToIdentifyAndUnknownIsRejected() throws Exception {
        sql("delete from invlod where stoloc = 'I14LOC'");
        String out = new Term("I14LOC\n").open("MNT_INVENTORY");
        assertTrue(out, out.contains("[IDENTIFY_LOAD]"));
        out = new Term("I14NOLOC\n").open("MNT_INVENTORY");
        assertTrue(out, out.contains("stsInvalidLocnum"));
    }

    @Test
    public void mntInventoryEmptyLocationBackFromIdentifyOffersNoDelete() throws Exception {
        sql("delete from invlod where stoloc = 'I14LOC'");
        // back from IDENTIFY_LOAD the location is asked again: no row is shown, so delete (F4) is not offered
        String out = new Term("I14LOC\n\nF4\nY\n").open("MNT_INVENTORY");
        shows(out, "[IDENTIFY_LOAD]");
        assertTrue(out, !out.contains("dlgOkToDeleteInventory"));
        assertTrue(out, !out.contains("ERROR"));
    }

    @Test
    public void mntInvserviceFindsLoadAndRejectsUnknownIdentifier() throws Exception {
        sql("insert into invlod (lodnum, stoloc, wh_id) values ('I14L1', 'I14LOC', '" + WH + "')",
            "insert into invsub (subnum, lodnum) values ('I14L1S', 'I14L1')",
            "insert into invdtl (dtlnum, subnum, prtnum, prt_client_id) values ('I14LD1', 'I14L1S', 'I14P1', '----')");
        String out = new Term("I14L1\n").open("MNT_INVSERVICE");
        assertTrue(out, !out.contains("errInvalidInvtid"));
        assertTrue(out, out.contains("invtid: I14L1"));
        out = new Term("I14NOLOD\n").open("MNT_INVSERVICE");
        assertTrue(out, out.contains("errInvalidInvtid"));
        sql("delete from serv_mst where serv_id = 'I14SRV'", "delete from wh_serv where serv_id = 'I14SRV'",
            "delete from wh_serv_exitpnt where serv_id = 'I14SRV'", "delete from inv_serv where serv_id = 'I14SRV'",
            "insert into serv_mst (serv_id, serv_typ, lodlvl) values ('I14SRV', 'INBSERV', 'S')",
            "insert into wh_serv (serv_id, wh_id) values ('I14SRV', '" + WH + "')",
            "insert into wh_serv_exitpnt (serv_id, wh_id, exitpnt_typ, exitpnt) values ('I14SRV', '" + WH + "', 'SERVICE-INBOUND', 'I14EXIT')");
        out = new Term("I14L1S\nI14SRV\n\nI14EXIT\nY\n").open("MNT_INVSERVICE");
        assertTrue(out, out.contains("dlgOkToCreateInvServ"));
        assertEquals("S SERVICE-INBOUND", first("select lodlvl || ' ' || exitpnt_typ from inv_serv where invtid = 'I14L1S' and serv_id = 'I14SRV'"));
    }

    @Test
    public void mntLocationChangesCapacity() throws Exception {
        String out = new Term("I14LOC\n50\n\n").open("MNT_LOCATION");
        assertTrue(out, out.contains("maxqvl: 40"));
        assertTrue(out, out.contains("stsLocationCapacityHasBeenUpdated"));
        assertEquals("50", first("select maxqvl from locmst where stoloc = 'I14LOC'"));
    }

    @Test
    public void mntPartShowsPartAndFootprint() throws Exception {
        String out = new Term("I14P1\n").var("INIT_POLICIES.is3plinstalled", "N").open("MNT_PART");
        assertTrue(out, out.contains(": I14FAM"));
        assertTrue(out, out.contains(": I14FTP"));
        assertTrue(out, out.contains(": EA"));
        out = new Term("I14NOPART\n").var("INIT_POLICIES.is3plinstalled", "N").open("MNT_PART");
        assertTrue(out, out.contains("errGetPartInfo") || out.contains("errInvalidPrtnum"));
    }

    @Test
    public void moveMasterReceiptMovesReceivedLoadsOfTruck() throws Exception {
        String out = new Term("I14NOTRK\n").open("MOVE_MSTR_RCPT");
        assertTrue(out, out.contains("errInvalidTrknum"));
        sql("delete from rcvtrk where trknum = 'I14TRK'", "delete from rcvlin where trknum = 'I14TRK'",
            "delete from aremst where arecod = 'I14RSA'",
            "insert into aremst (arecod, wh_id, rcv_stgflg) values ('I14RSA', '" + WH + "', 1)",
            "insert into locmst (stoloc, wh_id, arecod) values ('I14STG', '" + WH + "', 'I14RSA')",
            "insert into rcvtrk (trknum, wh_id, rcvtrk_stat, rec_loc) values ('I14TRK', '" + WH + "', 'CI', 'I14LOC')",
            "insert into rcvlin (rcvkey, trknum, wh_id) values ('I14RK', 'I14TRK', '" + WH + "')",
            "insert into invlod (lodnum, stoloc, wh_id) values ('I14L1', 'I14LOC', '" + WH + "')",
            "insert into invsub (lodnum, subnum) values ('I14L1', 'I14L1S')",
            "insert into invdtl (subnum, dtlnum, prtnum, prt_client_id, untqty, rcvkey) values ('I14L1S', 'I14LD1', 'I14P1', '----', 3, 'I14RK')");
        out = new Term("I14TRK\nI14STG\nY\n").open("MOVE_MSTR_RCPT");
        assertTrue(out, out.contains("dlgMstRcptMove"));
        assertEquals("I14STG", first("select stoloc from invlod where lodnum = 'I14L1'"));
        assertEquals("I14STG", first("select rec_loc from rcvtrk where trknum = 'I14TRK'"));
    }

    @Test
    public void orderDetailsPageOnToTheSecondPage() throws Exception {
        sql("delete from pckwrk_hdr where wrkref = 'I14OWRK'", "delete from pckwrk_dtl where wrkref = 'I14OWRK'",
            "insert into pckwrk_hdr (wrkref, wh_id, wrktyp) values ('I14OWRK', '" + WH + "', 'P')");
        for (int i = 1; i <= 4; i++) {
            sql("insert into pckwrk_dtl (wrkref, wrkref_dtl, ordnum, ordlin, stcust, pckqty, wh_id) values ('I14OWRK', 'I14OWRK"
                + i + "', 'I14ORD" + i + "', '10', 'I14CST', " + i + ", '" + WH + "')");
        }
        String out = new Term("\n\n\n\n").from("PICKUP_A").var("ORD_DTLS_DSP.wrkref", "I14OWRK").open("ORD_DTLS_DSP");
        sql("delete from pckwrk_hdr where wrkref = 'I14OWRK'", "delete from pckwrk_dtl where wrkref = 'I14OWRK'");
        // a page per order (its lines fill a page); enter goes on to the next, the last goes back to the pick
        shows(out, "curpage: 2", "ord:I14ORD2", "curpage: 4", "ord:I14ORD4", "line:10 qty:4");
        assertTrue(out, !out.contains("ERROR"));
    }

    @Test
    public void orderNotesOfLoadShownFromTrailerDeposit() throws Exception {
        // a load shipping on an order with notes of a type shown at trailer loading, as LOAD_TRLR_DEPOSIT's show notes key
        // opens them (no back flag, no page yet)
        String[] rows = {"delete from shipment_line where ship_line_id = 'I14NSL'", "delete from ord_note where ordnum = 'I14NORD'",
            "delete from nottyp_dtl where nottyp = 'I14NT'"};
        sql(rows);
        sql("insert into invlod (lodnum, stoloc, wh_id) values ('I14L1', 'I14LOC', '" + WH + "')",
            "insert into invsub (lodnum, subnum) values ('I14L1', 'I14L1S')",
            "insert into invdtl (subnum, dtlnum, prtnum, prt_client_id, untqty, ship_line_id) values ('I14L1S', 'I14LD1', 'I14P1', '----', 3, 'I14NSL')",
            "insert into shipment_line (ship_id, ship_line_id, ordnum, client_id, wh_id) values ('I14NSH', 'I14NSL', 'I14NORD', '----', '" + WH + "')",
            "insert into nottyp_dtl (nottyp, exitpnt, dsp_auto_flg) values ('I14NT', 'LOADTRLR', 0)",
            "insert into ord_note (client_id, ordnum, wh_id, nottyp, notlin, nottxt) values ('----', 'I14NORD', '" + WH + "', 'I14NT', 1, 'FRAGILE')",
            "insert into ord_note (client_id, ordnum, wh_id, nottyp, notlin, nottxt) values ('----', 'I14NORD', '" + WH + "', 'I14NT', 2, 'KEEP DRY')");
        try {
            Term t = new Term("\n").var("ORD_NOTES_DSP.mantriggerflg", "1");
            try {
                COrderNotesDsp.showOrderNotDsp(null, t.t, t.t.getSession(), "\"'FSTLOADTRLR','LOADTRLR'\"", "I14L1", "", "", "", "");
            }
            catch (Error endOfInput) {
                // the terminal ends the run at the end of the input
            }
            shows(t.out(), "ordnum: I14NORD", "curpage: 1", "FRAGILE", "KEEP DRY");
        }
        finally {
            sql(rows);
        }
    }

    @Test
    public void orderDetailsShowOrdersOfPickAndNotesShowErrorOfTheirLookup() throws Exception {
        sql("delete from pckwrk_hdr where wrkref = 'I14OWRK'", "delete from pckwrk_dtl where wrkref = 'I14OWRK'",
            "insert into pckwrk_hdr (wrkref, wh_id, wrktyp) values ('I14OWRK', '" + WH + "', 'P')",
            "insert into pckwrk_dtl (wrkref, wrkref_dtl, ordnum, ordlin, stcust, pckqty, wh_id) values ('I14OWRK', 'I14OWRK1', 'I14ORD', '10', 'I14CST', 4, '" + WH + "')");
        String out = new Term("\n").from("PICKUP_A").var("ORD_DTLS_DSP.wrkref", "I14OWRK").open("ORD_DTLS_DSP");
        shows(out, "ord:I14ORD", "cust:I14CST", "line:10 qty:4");
        // the notes of the pick's order of a type shown at the exit point
        sql("delete from ord_note where ordnum = 'I14ORD'", "delete from nottyp_dtl where nottyp = 'I14NT'",
            "insert into nottyp_dtl (nottyp, exitpnt, dsp_auto_flg) values ('I14NT', 'I14EXIT', 1)",
            "update pckwrk_dtl set client_id = '----' where wrkref = 'I14OWRK'",
            "insert into ord_note (client_id, ordnum, wh_id, nottyp, notlin, nottxt) values ('----', 'I14ORD', '" + WH + "', 'I14NT', 1, 'FRAGILE')",
            "insert into ord_note (client_id, ordnum, wh_id, nottyp, notlin, nottxt) values ('----', 'I14ORD', '" + WH + "', 'I14NT', 2, 'KEEP DRY')");
        out = new Term("\n").var("ORD_NOTES_DSP.fkeybckflg", "1").var("ORD_NOTES_DSP.exitpnt_lst", "\"'I14EXIT'\"")
                .var("ORD_NOTES_DSP.wrkref", "I14OWRK").var("ORD_NOTES_DSP.mantriggerflg", "1").open("ORD_NOTES_DSP");
        sql("delete from pckwrk_hdr where wrkref = 'I14OWRK'", "delete from pckwrk_dtl where wrkref = 'I14OWRK'");
        shows(out, "FRAGILE", "KEEP DRY");
    }
}
