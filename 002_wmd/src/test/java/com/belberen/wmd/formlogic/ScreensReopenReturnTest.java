/*
 * Tests for the trailer and truck reopen screens and the return truck and arrival screens. Each
 * test seeds fixed rows with sql, runs one form on a terminal given newline-separated answers, and
 * then checks the printed transcript for message keys. It also reads the database back with first
 * to confirm the effect. dock() and returns() delete their rows before inserting them, so reruns
 * start from the same data. The form only reads those rows if the helper runs before
 * term(...).runForm.
 */
package com.belberen.wmd.formlogic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.belberen.mtf.terminal.RfTerminal;

/** Screens REOPEN_TRLR, REOPEN_TRUCK, RETURN_TRUCK, RETURN_ARRIVAL. */
public class ScreensReopenReturnTest extends ScreensQtoTBase {

    /**
     * Builds one shipping door (area with shp_dck_flg 1) and one receiving door (rcv_dck_flg 1).
     * Each door holds a closed ('C') trailer: SQTST1 is coded SHIP and SQTRT1 is coded RCV. Closed
     * receiving truck SQTTRK sits on SQTRT1, so the reopen screens find a trailer by door, trailer
     * number or truck number.
     */
    private static void dock() throws Exception {
        sql("delete from aremst where arecod in ('SQTDK', 'SQTRK')", "delete from locmst where stoloc in ('SQTSDOOR', 'SQTRDOOR')",
            "delete from trlr where trlr_id in ('SQTST1', 'SQTRT1')", "delete from rcvtrk where trknum = 'SQTTRK'",
            "insert into aremst (arecod, wh_id, shp_dck_flg, rcv_dck_flg) values ('SQTDK', '" + WH + "', 1, 0)",
            "insert into aremst (arecod, wh_id, shp_dck_flg, rcv_dck_flg) values ('SQTRK', '" + WH + "', 0, 1)",
            "insert into locmst (stoloc, wh_id, arecod) values ('SQTSDOOR', '" + WH + "', 'SQTDK')",
            "insert into locmst (stoloc, wh_id, arecod) values ('SQTRDOOR', '" + WH + "', 'SQTRK')",
            "insert into trlr (trlr_id, trlr_num, carcod, yard_loc, yard_loc_wh_id, trlr_cod, trlr_stat)"
                + " values ('SQTST1', 'SQTSTRL', 'SQTC1', 'SQTSDOOR', '" + WH + "', 'SHIP', 'C')",
            "insert into trlr (trlr_id, trlr_num, carcod, yard_loc, yard_loc_wh_id, trlr_cod, trlr_stat)"
                + " values ('SQTRT1', 'SQTRTRL', 'SQTC1', 'SQTRDOOR', '" + WH + "', 'RCV', 'C')",
            "insert into rcvtrk (trknum, wh_id, trlr_id, rcvtrk_stat) values ('SQTTRK', '" + WH + "', 'SQTRT1', 'C')");
    }

    @Test
    public void reopenTrlrFindsClosedTrailerAtDoorAndStopsAtReopen() throws Exception {
        dock();
        // The first prompt is passed with an empty answer, then the shipping door is typed and Y
        // answers the reopen dialog.
        RfTerminal t = term("\nSQTSDOOR\nY\n\n");
        String out = t.runForm("REOPEN_TRLR");
        // The trailer id is never typed; the form resolves it from the door's yard location.
        assertEquals("SQTST1", t.getVariable("REOPEN_TRLR.trlr_id"));
        assertTrue(out, out.contains("dlgOkToReopenTrlr"));
        assertTrue(out, out.contains("stsTrlrOpen"));
        // Reopening flips the trailer status from C to O in the table, not just on screen.
        assertEquals("O", first("select trlr_stat from trlr where trlr_id = 'SQTST1'"));
    }

    @Test
    public void reopenTrlrRejectsReceivingDoorOpenTrailerAndUnknownNumber() throws Exception {
        dock();
        // The receiving door is refused because this screen only accepts doors in a shipping dock
        // area.
        String out = term("\nSQTRDOOR\n\n").runForm("REOPEN_TRLR");
        assertTrue(out, out.contains("errInvalidDockDoor"));
        // Opening the shipping trailer first makes typing its number yield stsTrlrNotClosed. The
        // unknown number SQTNOTRL then yields errInvalidTrlr_num in the same run.
        sql("update trlr set trlr_stat = 'O' where trlr_id = 'SQTST1'");
        out = term("SQTSTRL\n\nSQTNOTRL\n\n").runForm("REOPEN_TRLR");
        assertTrue(out, out.contains("stsTrlrNotClosed"));
        assertTrue(out, out.contains("errInvalidTrlr_num"));
    }

    @Test
    public void reopenTruckByTruckShowsTrailerAndStopsAtReopen() throws Exception {
        dock();
        // Two empty answers reach the truck prompt; the truck number and Y then drive the reopen.
        String out = term("\n\nSQTTRK\n\nY\n\n").runForm("REOPEN_TRUCK");
        assertTrue(out, out.contains("dlgOkToReopenTrk"));
        assertTrue(out, out.contains("stsTrkOpen"));
        // Reopening the truck also reopens its trailer SQTRT1, so both status columns are checked.
        assertEquals("O", first("select trlr_stat from trlr where trlr_id = 'SQTRT1'"));
        assertEquals("O", first("select rcvtrk_stat from rcvtrk where trknum = 'SQTTRK'"));
    }

    @Test
    public void reopenTruckUnknownTruckAndShippingDoorAreRejected() throws Exception {
        dock();
        String out = term("\n\nSQTNOTRK\n\n").runForm("REOPEN_TRUCK");
        assertTrue(out, out.contains("errInvalidTrknum"));
        // With three empty answers the door prompt is reached, and the shipping door is refused
        // for a receiving truck.
        out = term("\n\n\nSQTSDOOR\n\n").runForm("REOPEN_TRUCK");
        assertTrue(out, out.contains("errInvalidDockDoor"));
    }

    /**
     * Seeds carrier SQTC1, the warehouse, return location SQTRETLOC and client '----' for the
     * warehouse. The SUPER user and client '----' are inserted only when absent, so rows shared
     * with other data are never duplicated.
     */
    private static void returns() throws Exception {
        sql("delete from carhdr where carcod = 'SQTC1'", "delete from rtn_hdr where rmanum = 'SQTRMA'",
            "delete from invlod where stoloc = 'SQTRETLOC'", "delete from wh where wh_id = '" + WH + "'",
            "delete from locmst where stoloc = 'SQTRETLOC'",
            "delete from client_wh where client_id = '----' and wh_id = '" + WH + "'",
            "insert into carhdr (carcod) values ('SQTC1')", "insert into wh (wh_id) values ('" + WH + "')",
            "insert into locmst (stoloc, wh_id, arecod) values ('SQTRETLOC', '" + WH + "', 'SQTAR')",
            "insert into les_usr_ath (usr_id) select 'SUPER' from dual where not exists (select 1 from les_usr_ath where usr_id = 'SUPER')",
            "insert into client (client_id) select '----' from dual where not exists (select 1 from client where client_id = '----')",
            "insert into client_wh (client_id, wh_id) values ('----', '" + WH + "')");
    }

    @Test
    public void returnTruckTakesReturnAndArrivalReceivesIt() throws Exception {
        returns();
        // Answers in order: RMA, customer, carrier, document, tracking number, return location,
        // then the remaining prompts including a quantity of 2.
        RfTerminal t = term("SQTRMA\nSQTCST\nSQTC1\nSQTDOC\nSQTTRACK\nSQTRETLOC\n\n2\n\n");
        // Policy variables are set before runForm so the form reads them instead of loading its
        // own values.
        t.setVariable("INIT_POLICIES.is3plinstalled", "N");
        t.setVariable("INIT_POLICIES.inventory_asset_cat_enabled", "0");
        String out = t.runForm("RETURN_TRUCK");
        // The return truck form hands off to RETURN_ARRIVAL within the same run.
        assertTrue(out, out.contains("[RETURN_ARRIVAL]"));
        assertEquals("SQTRMA", t.getVariable("RETURN_TRUCK.rmanum"));
        assertEquals("1", t.getVariable("RETURN_TRUCK.rmanumgen"));
        // the load number is generated, the return recorded and its part received there
        assertTrue(out, out.matches("(?s).*LblLodnum: \\d+\n> LblCasqty.*"));
        // Concatenating customer and carrier checks both header columns in one value: 'SQTCST
        // SQTC1'.
        assertEquals("SQTCST SQTC1", first("select cstnum || ' ' || carcod from rtn_hdr where rmanum = 'SQTRMA'"));
        // Exactly one load now stands at the return location.
        assertEquals("1", first("select count(*) from invlod where stoloc = 'SQTRETLOC'"));
    }

    @Test
    public void returnTruckUnknownCarrierAndArrivalUnknownLocationAreRejected() throws Exception {
        returns();
        RfTerminal t = term("SQTRMA\nSQTCST\nSQTNOCAR\n");
        t.setVariable("INIT_POLICIES.is3plinstalled", "N");
        String out = t.runForm("RETURN_TRUCK");
        // indexOf with a start position finds the carrier prompt after the echoed bad input. A
        // result above 0 proves the prompt was shown again instead of moving on.
        assertTrue(out, out.indexOf("> LblCarcod:", out.indexOf("< SQTNOCAR")) > 0);
        // RETURN_ARRIVAL run on its own rejects a location that is not in locmst.
        out = term("SQTNOLOC\n\n").runForm("RETURN_ARRIVAL");
        assertTrue(out, out.contains("errInvalidLocnum"));
    }
}
