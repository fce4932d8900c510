package com.belberen.wmd.formlogic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.belberen.mtf.terminal.RfTerminal;

/** Screens REOPEN_TRLR, REOPEN_TRUCK, RETURN_TRUCK, RETURN_ARRIVAL. */
public class ScreensReopenReturnTest extends ScreensQtoTBase {

    private static void dock() throws Exception {
        sql("delete from aremst where arecod in ('I15DK', 'I15RK')", "delete from locmst where stoloc in ('I15SDOOR', 'I15RDOOR')",
            "delete from trlr where trlr_id in ('I15ST1', 'I15RT1')", "delete from rcvtrk where trknum = 'I15TRK'",
            "insert into aremst (arecod, wh_id, shp_dck_flg, rcv_dck_flg) values ('I15DK', '" + WH + "', 1, 0)",
            "insert into aremst (arecod, wh_id, shp_dck_flg, rcv_dck_flg) values ('I15RK', '" + WH + "', 0, 1)",
            "insert into locmst (stoloc, wh_id, arecod) values ('I15SDOOR', '" + WH + "', 'I15DK')",
            "insert into locmst (stoloc, wh_id, arecod) values ('I15RDOOR', '" + WH + "', 'I15RK')",
            "insert into trlr (trlr_id, trlr_num, carcod, yard_loc, yard_loc_wh_id, trlr_cod, trlr_stat)"
                + " values ('I15ST1', 'I15STRL', 'I15C1', 'I15SDOOR', '" + WH + "', 'SHIP', 'C')",
            "insert into trlr (trlr_id, trlr_num, carcod, yard_loc, yard_loc_wh_id, trlr_cod, trlr_stat)"
                + " values ('I15RT1', 'I15RTRL', 'I15C1', 'I15RDOOR', '" + WH + "', 'RCV', 'C')",
            "insert into rcvtrk (trknum, wh_id, trlr_id, rcvtrk_stat) values ('I15TRK', '" + WH + "', 'I15RT1', 'C')");
    }

    @Test
    public void reopenTrlrFindsClosedTrailerAtDoorAndStopsAtReopen() throws Exception {
        dock();
        RfTerminal t = term("\nI15SDOOR\nY\n\n");
        String out = t.runForm("REOPEN_TRLR");
        assertEquals("I15ST1", t.getVariable("REOPEN_TRLR.trlr_id"));
        assertTrue(out, out.contains("dlgOkToReopenTrlr"));
        assertTrue(out, out.contains("stsTrlrOpen"));
        assertEquals("O", first("select trlr_stat from trlr where trlr_id = 'I15ST1'"));
    }

    @Test
    public void reopenTrlrRejectsReceivingDoorOpenTrailerAndUnknownNumber() throws Exception {
        dock();
        String out = term("\nI15RDOOR\n\n").runForm("REOPEN_TRLR");
        assertTrue(out, out.contains("errInvalidDockDoor"));
        sql("update trlr set trlr_stat = 'O' where trlr_id = 'I15ST1'");
        out = term("I15STRL\n\nI15NOTRL\n\n").runForm("REOPEN_TRLR");
        assertTrue(out, out.contains("stsTrlrNotClosed"));
        assertTrue(out, out.contains("errInvalidTrlr_num"));
    }

    @Test
    public void reopenTruckByTruckShowsTrailerAndStopsAtReopen() throws Exception {
        dock();
        String out = term("\n\nI15TRK\n\nY\n\n").runForm("REOPEN_TRUCK");
        assertTrue(out, out.contains("dlgOkToReopenTrk"));
        assertTrue(out, out.contains("stsTrkOpen"));
        assertEquals("O", first("select trlr_stat from trlr where trlr_id = 'I15RT1'"));
        assertEquals("O", first("select rcvtrk_stat from rcvtrk where trknum = 'I15TRK'"));
    }

    @Test
    public void reopenTruckUnknownTruckAndShippingDoorAreRejected() throws Exception {
        dock();
        String out = term("\n\nI15NOTRK\n\n").runForm("REOPEN_TRUCK");
        assertTrue(out, out.contains("errInvalidTrknum"));
        out = term("\n\n\nI15SDOOR\n\n").runForm("REOPEN_TRUCK");
        assertTrue(out, out.contains("errInvalidDockDoor"));
    }

    private static void returns() throws Exception {
        sql("delete from carhdr where carcod = 'I15C1'", "delete from rtn_hdr where rmanum = 'I15RMA'",
            "delete from invlod where stoloc = 'I15RETLOC'", "delete from wh where wh_id = '" + WH + "'",
            "delete from locmst where stoloc = 'I15RETLOC'",
            "delete from client_wh where client_id = '----' and wh_id = '" + WH + "'",
            "insert into carhdr (carcod) values ('I15C1')", "insert into wh (wh_id) values ('" + WH + "')",
            "insert into locmst (stoloc, wh_id, arecod) values ('I15RETLOC', '" + WH + "', 'I15AR')",
            "insert into les_usr_ath (usr_id) select 'SUPER' from dual where not exists (select 1 from les_usr_ath where usr_id = 'SUPER')",
            "insert into client (client_id) select '----' from dual where not exists (select 1 from client where client_id = '----')",
            "insert into client_wh (client_id, wh_id) values ('----', '" + WH + "')");
    }

    @Test
    public void returnTruckTakesReturnAndArrivalReceivesIt() throws Exception {
        returns();
        RfTerminal t = term("I15RMA\nI15CST\nI15C1\nI15DOC\nI15TRACK\nI15RETLOC\n\n2\n\n");
        t.setVariable("INIT_POLICIES.is3plinstalled", "N");
        t.setVariable("INIT_POLICIES.inventory_asset_cat_enabled", "0");
        String out = t.runForm("RETURN_TRUCK");
        assertTrue(out, out.contains("[RETURN_ARRIVAL]"));
        assertEquals("I15RMA", t.getVariable("RETURN_TRUCK.rmanum"));
        assertEquals("1", t.getVariable("RETURN_TRUCK.rmanumgen"));
        // the load number is generated, the return recorded and its part received there
        assertTrue(out, out.matches("(?s).*LblLodnum: \\d+\n> LblCasqty.*"));
        assertEquals("I15CST I15C1", first("select cstnum || ' ' || carcod from rtn_hdr where rmanum = 'I15RMA'"));
        assertEquals("1", first("select count(*) from invlod where stoloc = 'I15RETLOC'"));
    }

    @Test
    public void returnTruckUnknownCarrierAndArrivalUnknownLocationAreRejected() throws Exception {
        returns();
        RfTerminal t = term("I15RMA\nI15CST\nI15NOCAR\n");
        t.setVariable("INIT_POLICIES.is3plinstalled", "N");
        String out = t.runForm("RETURN_TRUCK");
        assertTrue(out, out.indexOf("> LblCarcod:", out.indexOf("< I15NOCAR")) > 0);
        out = term("I15NOLOC\n\n").runForm("RETURN_ARRIVAL");
        assertTrue(out, out.contains("errInvalidLocnum"));
    }
}
