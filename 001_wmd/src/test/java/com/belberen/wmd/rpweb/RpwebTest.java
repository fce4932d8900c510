/*
 * Exercises location-range generation, shipment allocation and questionnaire answers by running
 * each command through its command string against rows seeded with raw SQL. Each test inserts its
 * fixture rows with the inherited sql helper and runs the command through ctx().executeCommand. It
 * then checks either the returned columns or values read back with first. Failure cases take the
 * error code from the exception that errorOf returns. The local column helper drains a result set,
 * so a test that reads a second column from the same results calls reset() in between.
 */
package com.belberen.wmd.rpweb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.wmd.CommandTestSupport;

import org.junit.Test;

/**
 * Location ranges, allocation of a shipment and questionnaires, run by their command strings.
 */
public class RpwebTest extends CommandTestSupport {

    /**
     * Joins the value of col from each remaining row, comma-separated, and leaves the cursor past
     * the last row. For example, rows RPWA01 and RPWA02 give "RPWA01,RPWA02", and no rows give an
     * empty string.
     */
    private static String column(MocaResults rs, String col) {
        StringBuilder sb = new StringBuilder();
        while (rs.next()) {
            // The separator is added only once the builder already holds text. A null value is
            // appended by StringBuilder as the text "null".
            sb.append(sb.length() > 0 ? "," : "").append(rs.getString(col));
        }
        return sb.toString();
    }

    @Test
    public void generateLocationListExpandsTheRangeThenListsExistingLocations() throws MocaException {
        // RPWA02 lies inside the requested range and already exists in locmst, so the command
        // reports it as well as generating it.
        sql("insert into locmst (stoloc, wh_id, arecod) values ('RPWA02', 'RPWW1', 'RPWAR')");
        // The range expands over both the letter part and the number part: A01 to B02 yields A01,
        // A02, B01 and B02.
        MocaResults rs = ctx().executeCommand("generate location list where starting_location = 'RPWA01'"
                + " and ending_location = 'RPWB02' and wh_id = 'RPWW1' and arecod = 'RPWAR'");
        // The four generated locations come first and the existing row follows, so RPWA02 appears
        // twice.
        assertEquals("RPWA01,RPWA02,RPWB01,RPWB02,RPWA02", column(rs, "stoloc"));
        // column consumed every row, so the results are rewound before the statuses are read.
        rs.reset();
        // The statuses line up with the stoloc order: each generated location is pending and the
        // already stored one is existing.
        assertEquals("pending,pending,pending,pending,existing", column(rs, "loc_status"));
    }

    @Test
    public void generateLocationListRejectsAnEndBeforeTheStart() {
        // letters and numbers each must rise from start to end; a blank number on one side only
        assertEquals(11590, errorOf("generate location list where starting_location = 'B01'"
                + " and ending_location = 'A01' and wh_id = 'RPWW1' and arecod = 'X'").getErrorCode());
        // Here the start A01 carries a number while the end 'B' has none, which is the one-sided
        // blank case.
        assertEquals(11590, errorOf("generate location list where starting_location = 'A01'"
                + " and ending_location = 'B' and wh_id = 'RPWW1' and arecod = 'X'").getErrorCode());
    }

    @Test
    public void allocationOfAShipmentAllocatesItsOpenLinesAndReleasesThePicksOnAList() throws MocaException {
        // Fixture: one order and one shipment in RPWW1, plus load RPWAL at RPWR1 (area RPWRACK)
        // holding sub-load RPWAS, into which each part's stock is placed below.
        sql("insert into ord (ordnum, client_id, wh_id) values ('RPWO1', 'RPWC', 'RPWW1')");
        sql("insert into shipment (ship_id, wh_id) values ('RPWS1', 'RPWW1')");
        sql("insert into invlod (lodnum, stoloc, wh_id) values ('RPWAL', 'RPWR1', 'RPWW1')");
        sql("insert into invsub (subnum, lodnum) values ('RPWAS', 'RPWAL')");
        sql("insert into locmst (stoloc, wh_id, arecod) values ('RPWR1', 'RPWW1', 'RPWRACK')");
        // P and I lines with a quantity to pick are grouped; a C line is not
        String[][] lines = {{"RPWSL1", "001", "P"}, {"RPWSL2", "002", "I"}, {"RPWSL3", "003", "C"}};
        for (String[] l : lines) {
            String part = "RPWP" + l[1];
            sql("insert into ord_line (ordnum, client_id, wh_id, ordlin, ordsln, prtnum, prt_client_id) values ('RPWO1',"
                    + " 'RPWC', 'RPWW1', '" + l[1] + "', '0000', '" + part + "', 'RPWC')");
            // Each shipment line asks for a pick quantity of 4, while 9 units of its part are
            // stored in RPWAS, so stock covers every line.
            sql("insert into shipment_line (ship_line_id, ship_id, wh_id, linsts, client_id, ordnum, ordlin, ordsln,"
                    + " pckqty) values ('" + l[0] + "', 'RPWS1', 'RPWW1', '" + l[2] + "', 'RPWC', 'RPWO1', '" + l[1]
                    + "', '0000', 4)");
            sql("insert into prtmst (prtnum, prt_client_id, wh_id_tmpl) values ('" + part + "', 'RPWC', 'RPWW1')");
            // Each part gets a default footprint F, with defftp_flg 1, in the warehouse.
            sql("insert into prtftp (prtnum, prt_client_id, wh_id, ftpcod, defftp_flg) values ('" + part + "', 'RPWC',"
                    + " 'RPWW1', 'F', 1)");
            sql("insert into invdtl (dtlnum, subnum, prtnum, prt_client_id, untqty) values ('RPWD" + l[1] + "', 'RPWAS',"
                    + " '" + part + "', 'RPWC', 9)");
        }
        // The shared prefix for the policy rows. All four rows are scoped to warehouse template
        // RPWW1 with sort sequence 0, and their value is carried in rtstr1 (null for the last
        // one).
        String pol = "insert into poldat (polcod, polvar, polval, wh_id_tmpl, srtseq, rtstr1) values (";
        sql(pol + "'ALLOCATION-OPERATIONS', 'MISCELLANEOUS', 'ALLOCATION-TYPE', 'RPWW1', 0, 'PICK')");
        sql(pol + "'ALLOCATION-OPERATIONS', 'MISCELLANEOUS', 'PERFORM-CONSOLIDATION-BY', 'RPWW1', 0, 'SHIP_ID')");
        sql(pol + "'BULK-PICKING', 'ALLOCATION-RULES', 'MATCHING-CRITERIA-FOR-ORDER', 'RPWW1', 0, 'ord.ordnum')");
        sql(pol + "'BTO', 'PART-SHORTAGE', 'INSTALLED', 'RPWW1', 0, null)");
        // allocated on the main thread (ignore_threading on the stack): a restart hook test may have closed the
        // allocation pool this context's command holds
        ctx().executeCommand("process allocation for shipment where ship_id = 'RPWS1' and wh_id = 'RPWW1'"
                + " and ignore_threading = 1");
        // The P line must be given a non-empty pick group.
        String group = first("select pckgr1 from shipment_line where ship_line_id = 'RPWSL1'", "pckgr1");
        assertTrue(group != null && !group.isEmpty());
        assertEquals(group, first("select pckgr1 from shipment_line where ship_line_id = 'RPWSL2'", "pckgr1"));
        // The C line was not grouped, so its pckgr1 stays null.
        assertEquals(null, first("select pckgr1 from shipment_line where ship_line_id = 'RPWSL3'", "pckgr1"));
        // a released pick of 4 for each grouped line, on one released list
        assertEquals("RPWP001 4 R, RPWP002 4 R", first("select listagg(prtnum || ' ' || to_char(pckqty) || ' ' || pcksts,"
                + " ', ') within group (order by prtnum) p from pckwrk_hdr where wh_id = 'RPWW1'", "p"));
        // max(list_id) over the warehouse's picks selects the list they were placed on, and that
        // list must have status R.
        assertEquals("R", first("select l.list_sts from pcklst l where l.list_id = (select max(list_id) from pckwrk_hdr"
                + " where wh_id = 'RPWW1')", "list_sts"));
    }

    @Test
    public void allocationOfAShipmentNeedsTheWarehouse() {
        // The same command without wh_id fails with error code 2005.
        assertEquals(2005, errorOf("process allocation for shipment where ship_id = 'RPWS1'").getErrorCode());
    }

    /**
     * Seeds question set RPWQS as a small tree. Question 1 is the root and carries the action
     * reason:DMG. Question 2 follows answer path 1 of question 1, and question 3 follows path 0.
     * It also adds location RPWQL and two commands for the set: type C and type U.
     */
    private void questionnaire() throws MocaException {
        sql("insert into question_mst (question_set, question_id, question_txt, resp_path_aff_act)"
                + " values ('RPWQS', 1, 'Damaged?', 'reason:DMG')");
        sql("insert into question_mst (question_set, question_id, question_txt, parent_question_id, parent_resp_path)"
                + " values ('RPWQS', 2, 'How many?', 1, 1)");
        sql("insert into question_mst (question_set, question_id, question_txt, parent_question_id, parent_resp_path)"
                + " values ('RPWQS', 3, 'Why not?', 1, 0)");
        sql("insert into locmst (stoloc, wh_id, arecod) values ('RPWQL', 'RPWW1', 'RPWAR')");
        // The C command sets locsts to @qty followed by @reason for the location named by @stoloc.
        sql("insert into question_cmd (question_set, cmd_type, cmd) values ('RPWQS', 'C',"
                + " '[update locmst set locsts = @qty || @reason where stoloc = @stoloc]')");
        // Doubled quotes inside the SQL literal store the command with 'U', so this U command
        // writes U followed by @qty.
        sql("insert into question_cmd (question_set, cmd_type, cmd) values ('RPWQS', 'U',"
                + " '[update locmst set locsts = ''U'' || @qty where stoloc = @stoloc]')");
    }

    @Test
    public void processResponseStoresAnswersAndRunsTheCommandWhenNoQuestionIsLeft() throws MocaException {
        questionnaire();
        // With no response_object, the command returns the root question of the set.
        MocaResults rs = ctx().executeCommand("process response where response_id = 'RPWR1' and question_set = 'RPWQS'");
        assertEquals("1", column(rs, "question_id"));
        // yes to question 1 leads to question 2 and stores the answer with the question's action
        rs = ctx().executeCommand("process response where response_id = 'RPWR1' and question_set = 'RPWQS'"
                + " and response_object = '[{\"question_id\":1,\"resp_path\":1,\"response\":{\"damaged\":\"Y\"}}]'");
        assertEquals("2", column(rs, "question_id"));
        // The stored answer for question 1 contains the reason taken from the question's action,
        // alongside the damaged value that was given.
        assertTrue(first("select response from question_response where resp_id = 'RPWR1' and question_id = 1",
                "response").contains("\"reason\":\"DMG\""));
        // The context JSON supplies @stoloc for the command; the qty of 7 comes from this answer.
        rs = ctx().executeCommand("process response where response_id = 'RPWR1' and question_set = 'RPWQS'"
                + " and context = '{\"stoloc\":\"RPWQL\"}'"
                + " and response_object = '[{\"question_id\":2,\"resp_path\":1,\"response\":{\"qty\":\"7\"}}]'");
        // No question follows question 2, so the result is empty and the C command runs.
        assertEquals(0, rs.getRowCount());
        // The value is 7 from this answer joined with DMG from the answer stored for question 1.
        assertEquals("7DMG", first("select locsts from locmst where stoloc = 'RPWQL'", "locsts"));
    }

    @Test
    public void processResponseInUpdateModeRunsTheUpdateCommandAndNoAnswerRunsNothing() throws MocaException {
        questionnaire();
        // answered no: question 3 follows, so nothing runs yet
        ctx().executeCommand("process response where response_id = 'RPWR2' and question_set = 'RPWQS'"
                + " and response_object = '[{\"question_id\":1,\"resp_path\":0,\"response\":{\"qty\":\"0\"}}]'");
        // locsts is still null, which shows no command ran after the answer that leads on to
        // question 3.
        assertEquals(null, first("select locsts from locmst where stoloc = 'RPWQL'", "locsts"));
        // mode = 'update' selects the U command, so this answer writes 'U' joined with qty 5.
        ctx().executeCommand("process response where response_id = 'RPWR2' and question_set = 'RPWQS'"
                + " and mode = 'update' and context = '{\"stoloc\":\"RPWQL\"}'"
                + " and response_object = '[{\"question_id\":3,\"resp_path\":1,\"response\":{\"qty\":\"5\"}}]'");
        assertEquals("U5", first("select locsts from locmst where stoloc = 'RPWQL'", "locsts"));
        // no question follows and no answer is stored for RPWR3: no command runs
        ctx().executeCommand("process response where response_id = 'RPWR3' and question_set = 'RPWQS'"
                + " and context = '{\"stoloc\":\"RPWQL\"}'"
                + " and response_object = '[{\"question_id\":-1,\"resp_path\":5,\"response\":{}}]'");
        // The value is unchanged from U5, so nothing ran for RPWR3.
        assertEquals("U5", first("select locsts from locmst where stoloc = 'RPWQL'", "locsts"));
    }
}
