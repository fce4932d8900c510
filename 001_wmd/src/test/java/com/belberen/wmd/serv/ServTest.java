package com.belberen.wmd.serv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.wmd.CommandTestSupport;

import org.junit.Test;

/**
 * I11: background services of an exit point and the actions of a confirmed service, run by their
 * command strings.
 */
public class ServTest extends CommandTestSupport {

    /** An enabled background service of exit point exitpnt running cmd. */
    private void service(String servId, String exitpnt, String cmd) throws MocaException {
        sql("insert into wh_serv (serv_id, wh_id, serv_enaflg) values ('" + servId + "', 'I11W2', 1)");
        sql("insert into wh_serv_exitpnt (serv_id, wh_id, exitpnt_typ, exitpnt) values ('" + servId
                + "', 'I11W2', 'SERVICE-BACKGROUND', '" + exitpnt + "')");
        sql("insert into serv_mst (serv_id, cmd) values ('" + servId + "', '" + cmd.replace("'", "''") + "')");
    }

    @Test
    public void backgroundServicesRunAndAreConfirmedUntilOneFails() throws MocaException {
        sql("insert into locmst (stoloc, wh_id) values ('I11SVL', 'I11W2')");
        service("I11SV1", "INVCMPL", "[update locmst set locsts = @lodnum where stoloc = 'I11SVL']");
        service("I11SV2", "INVCMPL", "i11 no such command");
        service("I11SV3", "INVCMPL", "[update locmst set locsts = 'SV3' where stoloc = 'I11SVL']");
        ctx().executeCommand("process background services where exitpnt = 'INVCMPL' and wh_id = 'I11W2'"
                + " and lodnum = 'I11LOD'");
        assertEquals("I11LOD", first("select lodnum from cnfrm_bck_serv where serv_id = 'I11SV1'", "lodnum"));
        // SV2 failed: its fail event is raised instead of a confirmation, and the services after it run
        assertEquals("I11SV2", first("select serv_id from ems_evt_log where exitpnt = 'INVCMPL'", "serv_id"));
        assertEquals("I11SV1 I11SV3", first("select listagg(serv_id, ' ') within group (order by serv_id) s"
                + " from cnfrm_bck_serv where serv_id like 'I11SV%'", "s"));
        assertEquals("SV3", first("select locsts from locmst where stoloc = 'I11SVL'", "locsts"));
    }

    @Test
    public void backgroundServicesCheckTheArgumentsOfTheirExitPoint() throws MocaException {
        service("I11SV4", "INVCMPL", "publish data where x = 1");
        service("I11SV5", "PKOCLOSE", "publish data where x = 1");
        assertEquals(2005, errorOf("process background services where exitpnt = 'INVCMPL' and wh_id = 'I11W2'")
                .getErrorCode());
        assertEquals(2005, errorOf("process background services where exitpnt = 'PKOCLOSE' and wh_id = 'I11W2'"
                + " and ship_id = 'I11SH'").getErrorCode());
        // an exit point without an enabled service needs nothing else
        ctx().executeCommand("process background services where exitpnt = 'PKOCLOSE' and wh_id = 'I11W3'");
    }

    @Test
    public void backgroundServicesPassThePackOutActivityOnButNotTheListOrPrinter() throws MocaException {
        service("I11SV6", "PKOCLOSE", "publish data where x = 1");
        service("I11SV7", "LIST-START", "publish data where x = 1");
        ctx().executeCommand("process background services where exitpnt = 'PKOCLOSE' and wh_id = 'I11W2'"
                + " and ship_id = 'I11SH' and pko_act_id = 'I11PKO'");
        assertEquals("I11PKO", first("select pko_act_id from cnfrm_bck_serv where serv_id = 'I11SV6'", "pko_act_id"));
        ctx().executeCommand("process background services where exitpnt = 'LIST-START' and wh_id = 'I11W2'"
                + " and list_id = 'I11LST' and printer = 'I11PRT'");
        assertEquals(null, first("select pko_act_id from cnfrm_bck_serv where serv_id = 'I11SV7'", "pko_act_id"));
    }

    @Test
    public void movementServicesRunOnlyForTheirAreas() throws MocaException {
        service("I11SV8", "INVMOV", "publish data where x = 1");
        sql("insert into wh_serv_exitpnt_arecod (serv_id, wh_id, exitpnt, exitpnt_typ, srcare, dstare)"
                + " values ('I11SV8', 'I11W2', 'INVMOV', 'SERVICE-BACKGROUND', 'XXXX', 'I11DST')");
        String move = "process background services where exitpnt = 'INVMOV' and wh_id = 'I11W2' and lodnum = 'I11L8'"
                + " and srcare = 'I11SRC' and dstare = ";
        ctx().executeCommand(move + "'I11OTHER'");
        assertEquals("0", first("select count(*) n from cnfrm_bck_serv where serv_id = 'I11SV8'", "n"));
        ctx().executeCommand(move + "'I11DST'");
        assertEquals("I11L8", first("select lodnum from cnfrm_bck_serv where serv_id = 'I11SV8'", "lodnum"));
        assertEquals(2005, errorOf("process background services where exitpnt = 'INVMOV' and wh_id = 'I11W2'"
                + " and lodnum = 'I11L8' and srcare = 'I11SRC'").getErrorCode());
    }

    @Test
    public void serviceActionsRunInSequenceWithTheConfirmationRow() throws MocaException {
        sql("insert into locmst (stoloc, wh_id) values ('I11SAL', 'I11W2')");
        sql("insert into cnfrm_bck_serv (cnfrm_serv_id, serv_id, wh_id, lodnum) values ('I11CF1', 'I11SA', 'I11W2',"
                + " 'I11LODA')");
        sql("insert into serv_action (serv_id, serv_action_cod, serv_action_typ, seqnum, cmd) values ('I11SA', 'RUNCMD',"
                + " 'PASS', 1, '[update locmst set locsts = @serv_action_typ || @lodnum where stoloc = ''I11SAL'']')");
        sql("insert into serv_action (serv_id, serv_action_cod, serv_action_typ, seqnum, rpt_id) values ('I11SA',"
                + " 'PRNTRPT', 'PASS', 2, 'I11RPT')");
        String action = "process service action where cnfrm_serv_id = 'I11CF1' and serv_id = 'I11SA'"
                + " and exitpnt_typ = 'SERVICE-BACKGROUND' and wh_id = 'I11W2' and serv_result = ";
        sql("insert into serv_action (serv_id, serv_action_cod, serv_action_typ, seqnum, cmd) values ('I11SA', 'RUNCMD',"
                + " 'PASS', 3, '[update locmst set useflg = 1 where stoloc = ''I11SAL'' and locsts = ''PASSI11LODA'']')");
        ctx().executeCommand(action + "'PASS'");
        assertEquals("PASSI11LODA 1", first("select locsts || ' ' || useflg s from locmst where stoloc = 'I11SAL'", "s"));
        // no action for the result: nothing runs
        MocaResults rs = ctx().executeCommand(action + "'FAIL'");
        assertEquals(0, rs.getRowCount());
        assertEquals(2005, errorOf("process service action where cnfrm_serv_id = 'I11CF1' and serv_id = 'I11SA'"
                + " and serv_result = 'PASS' and wh_id = 'I11W2'").getErrorCode());
    }

    @Test
    public void outboundServiceActionRunsWithTheInventoryConfirmation() throws MocaException {
        sql("insert into locmst (stoloc, wh_id) values ('I11SOL', 'I11W2')");
        sql("insert into cnfrm_inv_serv (cnfrm_serv_id, invtid) values ('I11CF2', 'I11LODB')");
        sql("insert into serv_action (serv_id, serv_action_cod, serv_action_typ, seqnum, cmd) values ('I11SO', 'RUNCMD',"
                + " 'PASS', 1, '[update locmst set locsts = @serv_action_typ || @invtid where stoloc = ''I11SOL'']')");
        ctx().executeCommand("process service action where cnfrm_serv_id = 'I11CF2' and serv_id = 'I11SO'"
                + " and exitpnt_typ = 'SERVICE-OUTBOUND' and wh_id = 'I11W2' and serv_result = 'PASS'");
        assertEquals("PASSI11LODB", first("select locsts from locmst where stoloc = 'I11SOL'", "locsts"));
    }
}
