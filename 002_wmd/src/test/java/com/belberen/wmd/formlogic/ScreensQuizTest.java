/*
 * Exercises the trailer inquiry screens, the rack inventory inquiry and recovery of a lost load
 * against database rows that each test writes itself. A test deletes and re-inserts its own
 * SQT-prefixed rows, drives a terminal with newline-separated entries through a form, and then
 * checks the printed text, form variables or the rows the form changed. Trailer tests share the
 * two trailers that trailers() sets up. Rack-quiz tests share the fixed two-row result set that
 * rackQuiz() hands the screen, so they need no inventory rows unless they build real ones.
 */
package com.belberen.wmd.formlogic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.belberen.mtf.terminal.RfTerminal;

/** Screens TRLR_QUIZ, TRLR_QUIZ_TRLR, TRLR_QUIZ_CHNG_QUAL, TRLR_QUIZ_STOL, RACKQUIZ, RECOVER_FROM_LOST. */
public class ScreensQuizTest extends ScreensQtoTBase {

    /**
     * Sets up two open trailers, both in yard location SQTDOOR: SQTT1 (VAN, size 53, carrier
     * SQTC1) and SQTT2 (REEF, size 48, carrier SQTC2). Only SQTTID1 has a car_move row, and
     * carrier SQTC3 exists so that a change to it can be accepted. The deletes come before the
     * inserts so that each test starts from the same rows, whatever an earlier run left.
     */
    private static void trailers() throws Exception {
        sql("delete from trlr where trlr_id in ('SQTTID1', 'SQTTID2')", "delete from car_move where trlr_id = 'SQTTID1'",
            "delete from carhdr where carcod = 'SQTC3'",
            "insert into trlr (trlr_id, trlr_num, carcod, yard_loc, yard_loc_wh_id, trlr_cod, trlr_size, trlr_stat)"
                + " values ('SQTTID1', 'SQTT1', 'SQTC1', 'SQTDOOR', '" + WH + "', 'VAN', '53', 'O')",
            "insert into trlr (trlr_id, trlr_num, carcod, yard_loc, yard_loc_wh_id, trlr_cod, trlr_size, trlr_stat)"
                + " values ('SQTTID2', 'SQTT2', 'SQTC2', 'SQTDOOR', '" + WH + "', 'REEF', '48', 'O')",
            "insert into car_move (trlr_id, doc_num) values ('SQTTID1', 'SQTDOC')",
            "insert into carhdr (carcod) values ('SQTC3')");
    }

    @Test
    public void trlrQuizByTrailerNumberShowsTrailer() throws Exception {
        trailers();
        // The empty first entry leaves the location blank, so the form asks for a trailer number;
        // SQTT1 finds SQTTID1 and its detail screen opens.
        String out = term("\nSQTT1\n").runForm("TRLR_QUIZ");
        assertTrue(out, out.contains("[TRLR_QUIZ_TRLR]"));
        assertTrue(out, out.contains("carcod: SQTC1"));
        assertTrue(out, out.contains("trlsiz: 53"));
        assertTrue(out, out.contains("stoloc: SQTDOOR"));
        // The waybill comes from the car_move row, which only SQTTID1 has.
        assertTrue(out, out.contains("  waybil: SQTDOC"));
    }

    @Test
    public void trlrQuizUnknownTrailerAndLocationAreRejected() throws Exception {
        trailers();
        // The trailing empty entry leaves the form after the unknown trailer number is refused.
        String out = term("\nSQTNOTRLR\n\n").runForm("TRLR_QUIZ");
        assertTrue(out, out.contains("errInvalidTrlr_num"));
        // Here the first entry is a location with no locmst row, so it is refused before any
        // trailer number is asked.
        out = term("SQTNOLOC\n\n").runForm("TRLR_QUIZ");
        assertTrue(out, out.contains("errInvalidLocnum"));
    }

    @Test
    public void trlrQuizChngQualChangesCarrierOfTrailer() throws Exception {
        trailers();
        // F4 on the trailer screen opens the carrier change, SQTC3 is entered as the new carrier,
        // and F6 follows it.
        String out = term("\nSQTT1\nF4\nSQTC3\nF6\n").runForm("TRLR_QUIZ");
        // The change screen shows the carrier the trailer has before the change.
        assertTrue(out, out.contains("lblCurCarCod: SQTC1"));
        assertEquals("SQTC3", first("select carcod from trlr where trlr_id = 'SQTTID1'"));
        // Only the carrier changes; the trailer number stays as it was.
        assertEquals("SQTT1", first("select trlr_num from trlr where trlr_id = 'SQTTID1'"));
        // A trailer-screen header printed after the change screen's header shows that the form
        // returns to the trailer.
        assertTrue(out, out.lastIndexOf("[TRLR_QUIZ_TRLR]") > out.indexOf("[TRLR_QUIZ_CHNG_QUAL]"));
    }

    @Test
    public void trlrQuizChngQualUnknownCarrierIsRejected() throws Exception {
        trailers();
        String out = term("\nSQTT1\nF4\nSQTNOCAR\n\n").runForm("TRLR_QUIZ");
        assertTrue(out, out.contains("errInvalidCarcod"));
        // The refused carrier leaves the trailer row unchanged.
        assertEquals("SQTC1", first("select carcod from trlr where trlr_id = 'SQTTID1'"));
    }

    @Test
    public void trlrQuizByDockDoorListsItsTrailers() throws Exception {
        trailers();
        // SQTDOOR becomes a location in an area flagged as a shipping dock but not a receiving
        // dock, so the first entry is taken as a dock door.
        sql("delete from aremst where arecod = 'SQTDK'", "delete from locmst where stoloc = 'SQTDOOR'",
            "insert into aremst (arecod, wh_id, shp_dck_flg, rcv_dck_flg) values ('SQTDK', '" + WH + "', 1, 0)",
            "insert into locmst (stoloc, wh_id, arecod) values ('SQTDOOR', '" + WH + "', 'SQTDK')");
        // The door lists both of its trailers, and the entry 2 picks the second one, SQTT2.
        String out = term("SQTDOOR\n2\n").runForm("TRLR_QUIZ");
        assertTrue(out, out.contains("[TRLR_QUIZ_STOL]"));
        // Each list line reads: number, trailer number, slash, carrier.
        assertTrue(out, out.contains("2 SQTT2 / SQTC2"));
        // REEF is the type of SQTT2 only, so this shows that the picked trailer's details are
        // displayed.
        assertTrue(out, out.contains("trlcod: REEF"));
    }

    @Test
    public void trlrQuizStolListsTrailersAtLocationAndShowsPicked() throws Exception {
        trailers();
        RfTerminal t = term("2\n");
        // Both the typed and the translated location are set, as TRLR_QUIZ leaves them before it
        // opens the list.
        t.setVariable("TRLR_QUIZ.stoloc", "SQTDOOR");
        t.setVariable("TRLR_QUIZ.stoloc_translated", "SQTDOOR");
        String out = t.runForm("TRLR_QUIZ_STOL");
        // SQTT1 is listed as entry 1 and SQTT2 as entry 2.
        assertTrue(out, out.contains("1 SQTT1 / SQTC1"));
        assertTrue(out, out.contains("2 SQTT2 / SQTC2"));
        assertTrue(out, out.contains("trlcod: REEF"));
    }

    /**
     * Returns a signed-in terminal whose screen object holds a fixed rack inventory for SQTRQLOC:
     * load SQTRQL1 with 12 units of SQTP1 as row 1 of 2, and load SQTRQL2 with 30 units of SQTP2
     * as row 2 of 2. The result set is set before any form opens, and caller names the form the
     * rack quiz is reached from.
     */
    private static Term rackQuiz(String input, String caller) throws Exception {
        Term t = new Term(input);
        t.mtf().setRackQuizRS(exec("[select 1 recnum, 2 totrec, 'SQTRQLOC' stoloc, 'SQTRQL1' lodnum, 'SQTP1' prtnum,"
                + " '----' prt_client_id, 'LOT1' lotnum, '' sup_lotnum, '' revlvl, '' orgcod, '' supnum, 'A' invsts,"
                + " 'FT1' ftpcod, 1 untpak, 6 untcas, 12 untqty, 0 catch_qty from dual"
                + " union all select 2, 2, 'SQTRQLOC', 'SQTRQL2', 'SQTP2', '----', 'LOT2', '', '', '', '', 'A',"
                + " 'FT1', 1, 6, 30, 0 from dual]"));
        return t.from(caller);
    }

    @Test
    public void rackquizPagesThroughInventoryOfLocation() throws Exception {
        // The three empty entries page from row 1 to row 2 and then past the last row.
        String out = rackQuiz("\n\n\n", "UNDIR_RACKQUIZ").open("RACKQUIZ");
        assertTrue(out, out.contains("lblLodNum: SQTRQL1"));
        assertTrue(out, out.contains("lblUntQty: 12"));
        assertTrue(out, out.contains("1 of 2"));
        assertTrue(out, out.contains("lblLodNum: SQTRQL2"));
        assertTrue(out, out.contains("2 of 2"));
        assertTrue(out, out.contains("stsLastInventoryDisplayed"));
    }

    @Test
    public void rackquizGotoOfTextThatIsNoNumberSaysItIsOutOfRange() throws Exception {
        // F8, then X: a go-to entry that is not a number gets the out-of-range message.
        String out = rackQuiz("F8\nX\n\n\n", "UNDIR_RACKQUIZ").open("RACKQUIZ");
        shows(out, "errNumberNotWithinRange");
    }

    @Test
    public void rackquizFromUndirRackquizShowsInventoryOfLocation() throws Exception {
        // Builds real inventory this time: one load SQTRQL1 at SQTRQLOC with two sub-loads and one
        // detail each (12 units of SQTP1 and 30 of SQTP2), so the undirected inquiry finds two
        // rows for the location.
        sql("delete from invlod where lodnum = 'SQTRQL1'", "delete from invsub where lodnum = 'SQTRQL1'",
            "delete from invdtl where subnum in ('SQTRQS1', 'SQTRQS2')", "delete from locmst where stoloc = 'SQTRQLOC'",
            "delete from wh where wh_id = '" + WH + "'", "delete from aremst where arecod = 'SQTAR'",
            "insert into wh (wh_id) values ('" + WH + "')",
            "insert into aremst (arecod, wh_id, bldg_id) values ('SQTAR', '" + WH + "', 'SQTB')",
            "insert into locmst (stoloc, wh_id, arecod) values ('SQTRQLOC', '" + WH + "', 'SQTAR')",
            "insert into invlod (lodnum, stoloc, wh_id) values ('SQTRQL1', 'SQTRQLOC', '" + WH + "')",
            "insert into invsub (lodnum, subnum) values ('SQTRQL1', 'SQTRQS1')",
            "insert into invsub (lodnum, subnum) values ('SQTRQL1', 'SQTRQS2')",
            "insert into invdtl (subnum, dtlnum, prtnum, prt_client_id, invsts, untqty, untcas) values ('SQTRQS1', 'SQTRQD1', 'SQTP1', '----', 'A', 12, 6)",
            "insert into invdtl (subnum, dtlnum, prtnum, prt_client_id, invsts, untqty, untcas) values ('SQTRQS2', 'SQTRQD2', 'SQTP2', '----', 'A', 30, 6)");
        Term t = new Term("SQTRQLOC\nACCEPT\n\n\n\n");
        // With 3PL off and client '----', the part client matches the '----' that the details were
        // stored with.
        t.t.setVariable("INIT_POLICIES.is3plinstalled", "N");
        t.t.setVariable("INIT_POLICIES.client_id", "----");
        String out = t.open("UNDIR_RACKQUIZ");
        assertTrue(out, out.contains("lblPrtNum: SQTP1"));
        assertTrue(out, out.contains("lblUntQty: 12"));
        assertTrue(out, out.contains("1 of 2"));
        assertTrue(out, out.contains("lblUntQty: 30"));
        assertTrue(out, out.contains("2 of 2"));
    }

    @Test
    public void recoverFromLostFromInvAdjustMovesLoadToCountedLocation() throws Exception {
        // Load SQTLL1 holds 5 units at SQTLLOC1 while the count runs at SQTLLOC2, so the load is
        // found away from its recorded location.
        sql("delete from invlod where lodnum = 'SQTLL1'", "delete from invsub where lodnum = 'SQTLL1'",
            "delete from invdtl where subnum = 'SQTLS1'", "delete from locmst where stoloc in ('SQTLLOC1', 'SQTLLOC2')",
            "insert into locmst (stoloc, wh_id, arecod) values ('SQTLLOC1', '" + WH + "', 'SQTAR')",
            "insert into locmst (stoloc, wh_id, arecod) values ('SQTLLOC2', '" + WH + "', 'SQTAR')",
            "insert into invlod (lodnum, stoloc, wh_id) values ('SQTLL1', 'SQTLLOC1', '" + WH + "')",
            "insert into invsub (lodnum, subnum) values ('SQTLL1', 'SQTLS1')",
            "insert into invdtl (subnum, dtlnum, prtnum, prt_client_id, invsts, untqty) values ('SQTLS1', 'SQTLD1', 'SQTP1', '----', 'A', 5)");
        // Reached from the manual count at location SQTLLOC2; entering SQTLL1 and confirming with
        // Y leads into recovery.
        Term t = new Term("SQTLL1\nY\n\n\n").from("UNDIR_MAN_COUNT").var("UNDIR_MAN_COUNT.stoloc", "SQTLLOC2")
            .var("INIT_POLICIES.lodmin", "1").var("INIT_POLICIES.lodmax", "30");
        String out = t.open("INV_ADJUST");
        assertTrue(out, out.contains("[RECOVER_FROM_LOST]"));
        // The load now sits at the counted location.
        assertEquals("SQTLLOC2", first("select stoloc from invlod where lodnum = 'SQTLL1'"));
    }

    @Test
    public void recoverFromLostConfirmedLocationOpensRackQuiz() throws Exception {
        // SQTRQLOC needs a location row so that the typed location is valid.
        sql("delete from locmst where stoloc = 'SQTRQLOC'",
            "insert into locmst (stoloc, wh_id, arecod) values ('SQTRQLOC', '" + WH + "', 'SQTAR')");
        // Typing the pick's displayed location and then Y confirms it, and the rack quiz opens
        // with the fixed rows.
        Term t = rackQuiz("SQTRQLOC\nY\n", "PICKUP_A");
        t.t.setVariable("PICKUP_A.dsploc", "SQTRQLOC");
        t.t.setVariable("PICKUP_A.lodnum", "SQTRQL1");
        String out = t.open("RECOVER_FROM_LOST");
        assertTrue(out, out.contains("ttlValidateLocation"));
        assertTrue(out, out.contains("[RACKQUIZ]"));
        assertTrue(out, out.contains("lblLodNum: SQTRQL1"));
    }

    @Test
    public void recoverFromLostUnknownOrOtherLocationIsRefused() throws Exception {
        // SQTNOLOC has no location row and is not the pick's location, SQTRQLOC.
        Term t = rackQuiz("SQTNOLOC\n\n", "PICKUP_A");
        t.t.setVariable("PICKUP_A.dsploc", "SQTRQLOC");
        String out = t.open("RECOVER_FROM_LOST");
        assertTrue(out, out.contains("errInvalidLocnum"));
    }
}
