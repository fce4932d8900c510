package com.belberen.wmd.formlogic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.belberen.mtf.terminal.RfTerminal;

/** Screens TRLR_QUIZ, TRLR_QUIZ_TRLR, TRLR_QUIZ_CHNG_QUAL, TRLR_QUIZ_STOL, RACKQUIZ, RECOVER_FROM_LOST. */
public class ScreensQuizTest extends ScreensQtoTBase {

    private static void trailers() throws Exception {
        sql("delete from trlr where trlr_id in ('I15TID1', 'I15TID2')", "delete from car_move where trlr_id = 'I15TID1'",
            "delete from carhdr where carcod = 'I15C3'",
            "insert into trlr (trlr_id, trlr_num, carcod, yard_loc, yard_loc_wh_id, trlr_cod, trlr_size, trlr_stat)"
                + " values ('I15TID1', 'I15T1', 'I15C1', 'I15DOOR', '" + WH + "', 'VAN', '53', 'O')",
            "insert into trlr (trlr_id, trlr_num, carcod, yard_loc, yard_loc_wh_id, trlr_cod, trlr_size, trlr_stat)"
                + " values ('I15TID2', 'I15T2', 'I15C2', 'I15DOOR', '" + WH + "', 'REEF', '48', 'O')",
            "insert into car_move (trlr_id, doc_num) values ('I15TID1', 'I15DOC')",
            "insert into carhdr (carcod) values ('I15C3')");
    }

    @Test
    public void trlrQuizByTrailerNumberShowsTrailer() throws Exception {
        trailers();
        String out = term("\nI15T1\n").runForm("TRLR_QUIZ");
        assertTrue(out, out.contains("[TRLR_QUIZ_TRLR]"));
        assertTrue(out, out.contains("carcod: I15C1"));
        assertTrue(out, out.contains("trlsiz: 53"));
        assertTrue(out, out.contains("stoloc: I15DOOR"));
        assertTrue(out, out.contains("  waybil: I15DOC"));
    }

    @Test
    public void trlrQuizUnknownTrailerAndLocationAreRejected() throws Exception {
        trailers();
        String out = term("\nI15NOTRLR\n\n").runForm("TRLR_QUIZ");
        assertTrue(out, out.contains("errInvalidTrlr_num"));
        out = term("I15NOLOC\n\n").runForm("TRLR_QUIZ");
        assertTrue(out, out.contains("errInvalidLocnum"));
    }

    @Test
    public void trlrQuizChngQualChangesCarrierOfTrailer() throws Exception {
        trailers();
        String out = term("\nI15T1\nF4\nI15C3\nF6\n").runForm("TRLR_QUIZ");
        assertTrue(out, out.contains("lblCurCarCod: I15C1"));
        assertEquals("I15C3", first("select carcod from trlr where trlr_id = 'I15TID1'"));
        assertEquals("I15T1", first("select trlr_num from trlr where trlr_id = 'I15TID1'"));
        assertTrue(out, out.lastIndexOf("[TRLR_QUIZ_TRLR]") > out.indexOf("[TRLR_QUIZ_CHNG_QUAL]"));
    }

    @Test
    public void trlrQuizChngQualUnknownCarrierIsRejected() throws Exception {
        trailers();
        String out = term("\nI15T1\nF4\nI15NOCAR\n\n").runForm("TRLR_QUIZ");
        assertTrue(out, out.contains("errInvalidCarcod"));
        assertEquals("I15C1", first("select carcod from trlr where trlr_id = 'I15TID1'"));
    }

    @Test
    public void trlrQuizByDockDoorListsItsTrailers() throws Exception {
        trailers();
        sql("delete from aremst where arecod = 'I15DK'", "delete from locmst where stoloc = 'I15DOOR'",
            "insert into aremst (arecod, wh_id, shp_dck_flg, rcv_dck_flg) values ('I15DK', '" + WH + "', 1, 0)",
            "insert into locmst (stoloc, wh_id, arecod) values ('I15DOOR', '" + WH + "', 'I15DK')");
        String out = term("I15DOOR\n2\n").runForm("TRLR_QUIZ");
        assertTrue(out, out.contains("[TRLR_QUIZ_STOL]"));
        assertTrue(out, out.contains("2 I15T2 / I15C2"));
        assertTrue(out, out.contains("trlcod: REEF"));
    }

    @Test
    public void trlrQuizStolListsTrailersAtLocationAndShowsPicked() throws Exception {
        trailers();
        RfTerminal t = term("2\n");
        t.setVariable("TRLR_QUIZ.stoloc", "I15DOOR");
        t.setVariable("TRLR_QUIZ.stoloc_translated", "I15DOOR");
        String out = t.runForm("TRLR_QUIZ_STOL");
        assertTrue(out, out.contains("1 I15T1 / I15C1"));
        assertTrue(out, out.contains("2 I15T2 / I15C2"));
        assertTrue(out, out.contains("trlcod: REEF"));
    }

    private static Term rackQuiz(String input, String caller) throws Exception {
        Term t = new Term(input);
        t.mtf().setRackQuizRS(exec("[select 1 recnum, 2 totrec, 'I15RQLOC' stoloc, 'I15RQL1' lodnum, 'I15P1' prtnum,"
                + " '----' prt_client_id, 'LOT1' lotnum, '' sup_lotnum, '' revlvl, '' orgcod, '' supnum, 'A' invsts,"
                + " 'FT1' ftpcod, 1 untpak, 6 untcas, 12 untqty, 0 catch_qty from dual"
                + " union all select 2, 2, 'I15RQLOC', 'I15RQL2', 'I15P2', '----', 'LOT2', '', '', '', '', 'A',"
                + " 'FT1', 1, 6, 30, 0 from dual]"));
        return t.from(caller);
    }

    @Test
    public void rackquizPagesThroughInventoryOfLocation() throws Exception {
        String out = rackQuiz("\n\n\n", "UNDIR_RACKQUIZ").open("RACKQUIZ");
        assertTrue(out, out.contains("lblLodNum: I15RQL1"));
        assertTrue(out, out.contains("lblUntQty: 12"));
        assertTrue(out, out.contains("1 of 2"));
        assertTrue(out, out.contains("lblLodNum: I15RQL2"));
        assertTrue(out, out.contains("2 of 2"));
        assertTrue(out, out.contains("stsLastInventoryDisplayed"));
    }

    @Test
    public void rackquizGotoOfTextThatIsNoNumberSaysItIsOutOfRange() throws Exception {
        String out = rackQuiz("F8\nX\n\n\n", "UNDIR_RACKQUIZ").open("RACKQUIZ");
        shows(out, "errNumberNotWithinRange");
    }

    @Test
    public void rackquizFromUndirRackquizShowsInventoryOfLocation() throws Exception {
        sql("delete from invlod where lodnum = 'I15RQL1'", "delete from invsub where lodnum = 'I15RQL1'",
            "delete from invdtl where subnum in ('I15RQS1', 'I15RQS2')", "delete from locmst where stoloc = 'I15RQLOC'",
            "delete from wh where wh_id = '" + WH + "'", "delete from aremst where arecod = 'I15AR'",
            "insert into wh (wh_id) values ('" + WH + "')",
            "insert into aremst (arecod, wh_id, bldg_id) values ('I15AR', '" + WH + "', 'I15B')",
            "insert into locmst (stoloc, wh_id, arecod) values ('I15RQLOC', '" + WH + "', 'I15AR')",
            "insert into invlod (lodnum, stoloc, wh_id) values ('I15RQL1', 'I15RQLOC', '" + WH + "')",
            "insert into invsub (lodnum, subnum) values ('I15RQL1', 'I15RQS1')",
            "insert into invsub (lodnum, subnum) values ('I15RQL1', 'I15RQS2')",
            "insert into invdtl (subnum, dtlnum, prtnum, prt_client_id, invsts, untqty, untcas) values ('I15RQS1', 'I15RQD1', 'I15P1', '----', 'A', 12, 6)",
            "insert into invdtl (subnum, dtlnum, prtnum, prt_client_id, invsts, untqty, untcas) values ('I15RQS2', 'I15RQD2', 'I15P2', '----', 'A', 30, 6)");
        Term t = new Term("I15RQLOC\nACCEPT\n\n\n\n");
        t.t.setVariable("INIT_POLICIES.is3plinstalled", "N");
        t.t.setVariable("INIT_POLICIES.client_id", "----");
        String out = t.open("UNDIR_RACKQUIZ");
        assertTrue(out, out.contains("lblPrtNum: I15P1"));
        assertTrue(out, out.contains("lblUntQty: 12"));
        assertTrue(out, out.contains("1 of 2"));
        assertTrue(out, out.contains("lblUntQty: 30"));
        assertTrue(out, out.contains("2 of 2"));
    }

    @Test
    public void recoverFromLostFromInvAdjustMovesLoadToCountedLocation() throws Exception {
        sql("delete from invlod where lodnum = 'I15LL1'", "delete from invsub where lodnum = 'I15LL1'",
            "delete from invdtl where subnum = 'I15LS1'", "delete from locmst where stoloc in ('I15LLOC1', 'I15LLOC2')",
            "insert into locmst (stoloc, wh_id, arecod) values ('I15LLOC1', '" + WH + "', 'I15AR')",
            "insert into locmst (stoloc, wh_id, arecod) values ('I15LLOC2', '" + WH + "', 'I15AR')",
            "insert into invlod (lodnum, stoloc, wh_id) values ('I15LL1', 'I15LLOC1', '" + WH + "')",
            "insert into invsub (lodnum, subnum) values ('I15LL1', 'I15LS1')",
            "insert into invdtl (subnum, dtlnum, prtnum, prt_client_id, invsts, untqty) values ('I15LS1', 'I15LD1', 'I15P1', '----', 'A', 5)");
        Term t = new Term("I15LL1\nY\n\n\n").from("UNDIR_MAN_COUNT").var("UNDIR_MAN_COUNT.stoloc", "I15LLOC2")
            .var("INIT_POLICIES.lodmin", "1").var("INIT_POLICIES.lodmax", "30");
        String out = t.open("INV_ADJUST");
        assertTrue(out, out.contains("[RECOVER_FROM_LOST]"));
        assertEquals("I15LLOC2", first("select stoloc from invlod where lodnum = 'I15LL1'"));
    }

    @Test
    public void recoverFromLostConfirmedLocationOpensRackQuiz() throws Exception {
        sql("delete from locmst where stoloc = 'I15RQLOC'",
            "insert into locmst (stoloc, wh_id, arecod) values ('I15RQLOC', '" + WH + "', 'I15AR')");
        Term t = rackQuiz("I15RQLOC\nY\n", "PICKUP_A");
        t.t.setVariable("PICKUP_A.dsploc", "I15RQLOC");
        t.t.setVariable("PICKUP_A.lodnum", "I15RQL1");
        String out = t.open("RECOVER_FROM_LOST");
        assertTrue(out, out.contains("ttlValidateLocation"));
        assertTrue(out, out.contains("[RACKQUIZ]"));
        assertTrue(out, out.contains("lblLodNum: I15RQL1"));
    }

    @Test
    public void recoverFromLostUnknownOrOtherLocationIsRefused() throws Exception {
        Term t = rackQuiz("I15NOLOC\n\n", "PICKUP_A");
        t.t.setVariable("PICKUP_A.dsploc", "I15RQLOC");
        String out = t.open("RECOVER_FROM_LOST");
        assertTrue(out, out.contains("errInvalidLocnum"));
    }
}
