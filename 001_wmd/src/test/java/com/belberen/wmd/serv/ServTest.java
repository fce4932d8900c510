/*
 * Tests that background services run at an exit point and record confirmations, and that actions
 * configured for a confirmed service run in sequence. The service helper registers an enabled
 * service in RPWW2 as a SERVICE-BACKGROUND service at a given exit point, with its command in
 * serv_mst. Background tests run "process background services" and read cnfrm_bck_serv,
 * ems_evt_log and locmst to see which services ran and with which arguments. Action tests insert
 * confirmation rows and serv_action rows directly, then run "process service action" and check the
 * location rows that the action commands update.
 */
package com.belberen.wmd.serv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.wmd.CommandTestSupport;

import org.junit.Test;

/**
 * Background services of an exit point and the actions of a confirmed service, run by their
 * command strings.
 */
public class ServTest extends CommandTestSupport {

    /** An enabled background service of exit point exitpnt running cmd. */
    private void service(String servId, String exitpnt, String cmd) throws MocaException {
        // The enabled flag is 1; only enabled services are expected to run at the exit point.
        sql("insert into wh_serv (serv_id, wh_id, serv_enaflg) values ('" + servId + "', 'RPWW2', 1)");
        sql("insert into wh_serv_exitpnt (serv_id, wh_id, exitpnt_typ, exitpnt) values ('" + servId
                + "', 'RPWW2', 'SERVICE-BACKGROUND', '" + exitpnt + "')");
        // Single quotes are doubled so the command survives inside the SQL literal; 'RPWSVL' in a
        // command is stored back as 'RPWSVL'.
        sql("insert into serv_mst (serv_id, cmd) values ('" + servId + "', '" + cmd.replace("'", "''") + "')");
    }

    @Test
    public void backgroundServicesRunAndAreConfirmedUntilOneFails() throws MocaException {
        // This location's locsts records which service commands ran.
        sql("insert into locmst (stoloc, wh_id) values ('RPWSVL', 'RPWW2')");
        // SV1 writes the lodnum argument passed to the exit point.
        service("RPWSV1", "INVCMPL", "[update locmst set locsts = @lodnum where stoloc = 'RPWSVL']");
        // This text is not a runnable command, so SV2 fails when it runs.
        service("RPWSV2", "INVCMPL", "rpw no such command");
        // SV3 writes a fixed marker, showing it still ran after SV2 failed.
        service("RPWSV3", "INVCMPL", "[update locmst set locsts = 'SV3' where stoloc = 'RPWSVL']");
        ctx().executeCommand("process background services where exitpnt = 'INVCMPL' and wh_id = 'RPWW2'"
                + " and lodnum = 'RPWLOD'");
        // SV1's confirmation row keeps the lodnum it was called with.
        assertEquals("RPWLOD", first("select lodnum from cnfrm_bck_serv where serv_id = 'RPWSV1'", "lodnum"));
        // SV2 failed: its fail event is raised instead of a confirmation, and the services after it run
        assertEquals("RPWSV2", first("select serv_id from ems_evt_log where exitpnt = 'INVCMPL'", "serv_id"));
        // Confirmations exist for SV1 and SV3 but not for SV2.
        assertEquals("RPWSV1 RPWSV3", first("select listagg(serv_id, ' ') within group (order by serv_id) s"
                + " from cnfrm_bck_serv where serv_id like 'RPWSV%'", "s"));
        // SV3's marker is the value left in the location.
        assertEquals("SV3", first("select locsts from locmst where stoloc = 'RPWSVL'", "locsts"));
    }

    @Test
    public void backgroundServicesCheckTheArgumentsOfTheirExitPoint() throws MocaException {
        service("RPWSV4", "INVCMPL", "publish data where x = 1");
        service("RPWSV5", "PKOCLOSE", "publish data where x = 1");
        // INVCMPL without lodnum fails with error code 2005.
        assertEquals(2005, errorOf("process background services where exitpnt = 'INVCMPL' and wh_id = 'RPWW2'")
                .getErrorCode());
        // PKOCLOSE with ship_id but without pko_act_id fails with error code 2005.
        assertEquals(2005, errorOf("process background services where exitpnt = 'PKOCLOSE' and wh_id = 'RPWW2'"
                + " and ship_id = 'RPWSH'").getErrorCode());
        // an exit point without an enabled service needs nothing else
        ctx().executeCommand("process background services where exitpnt = 'PKOCLOSE' and wh_id = 'RPWW3'");
    }

    @Test
    public void backgroundServicesPassThePackOutActivityOnButNotTheListOrPrinter() throws MocaException {
        service("RPWSV6", "PKOCLOSE", "publish data where x = 1");
        service("RPWSV7", "LIST-START", "publish data where x = 1");
        ctx().executeCommand("process background services where exitpnt = 'PKOCLOSE' and wh_id = 'RPWW2'"
                + " and ship_id = 'RPWSH' and pko_act_id = 'RPWPKO'");
        // The PKOCLOSE confirmation stores the pko_act_id that was passed in.
        assertEquals("RPWPKO", first("select pko_act_id from cnfrm_bck_serv where serv_id = 'RPWSV6'", "pko_act_id"));
        ctx().executeCommand("process background services where exitpnt = 'LIST-START' and wh_id = 'RPWW2'"
                + " and list_id = 'RPWLST' and printer = 'RPWPRT'");
        // LIST-START was given list_id and printer, yet its confirmation has no pko_act_id.
        assertEquals(null, first("select pko_act_id from cnfrm_bck_serv where serv_id = 'RPWSV7'", "pko_act_id"));
    }

    @Test
    public void movementServicesRunOnlyForTheirAreas() throws MocaException {
        service("RPWSV8", "INVMOV", "publish data where x = 1");
        // Restricts SV8 to moves whose destination area is RPWDST; the source area is XXXX.
        sql("insert into wh_serv_exitpnt_arecod (serv_id, wh_id, exitpnt, exitpnt_typ, srcare, dstare)"
                + " values ('RPWSV8', 'RPWW2', 'INVMOV', 'SERVICE-BACKGROUND', 'XXXX', 'RPWDST')");
        String move = "process background services where exitpnt = 'INVMOV' and wh_id = 'RPWW2' and lodnum = 'RPWL8'"
                + " and srcare = 'RPWSRC' and dstare = ";
        // A move into another destination area creates no confirmation for SV8.
        ctx().executeCommand(move + "'RPWOTHER'");
        assertEquals("0", first("select count(*) n from cnfrm_bck_serv where serv_id = 'RPWSV8'", "n"));
        ctx().executeCommand(move + "'RPWDST'");
        // With destination RPWDST the service runs, even though the source area RPWSRC differs
        // from XXXX.
        assertEquals("RPWL8", first("select lodnum from cnfrm_bck_serv where serv_id = 'RPWSV8'", "lodnum"));
        // Leaving out dstare fails with error code 2005.
        assertEquals(2005, errorOf("process background services where exitpnt = 'INVMOV' and wh_id = 'RPWW2'"
                + " and lodnum = 'RPWL8' and srcare = 'RPWSRC'").getErrorCode());
    }

    @Test
    public void serviceActionsRunInSequenceWithTheConfirmationRow() throws MocaException {
        sql("insert into locmst (stoloc, wh_id) values ('RPWSAL', 'RPWW2')");
        // The confirmation row that supplies variables such as @lodnum to the action commands.
        sql("insert into cnfrm_bck_serv (cnfrm_serv_id, serv_id, wh_id, lodnum) values ('RPWCF1', 'RPWSA', 'RPWW2',"
                + " 'RPWLODA')");
        // Action 1 writes serv_action_typ joined with lodnum, which gives PASSRPWLODA.
        sql("insert into serv_action (serv_id, serv_action_cod, serv_action_typ, seqnum, cmd) values ('RPWSA', 'RUNCMD',"
                + " 'PASS', 1, '[update locmst set locsts = @serv_action_typ || @lodnum where stoloc = ''RPWSAL'']')");
        // Action 2 is a report action identified by rpt_id rather than by a command.
        sql("insert into serv_action (serv_id, serv_action_cod, serv_action_typ, seqnum, rpt_id) values ('RPWSA',"
                + " 'PRNTRPT', 'PASS', 2, 'RPWRPT')");
        String action = "process service action where cnfrm_serv_id = 'RPWCF1' and serv_id = 'RPWSA'"
                + " and exitpnt_typ = 'SERVICE-BACKGROUND' and wh_id = 'RPWW2' and serv_result = ";
        // Action 3 sets useflg only where locsts is already PASSRPWLODA, so it succeeds only after
        // action 1 has run.
        sql("insert into serv_action (serv_id, serv_action_cod, serv_action_typ, seqnum, cmd) values ('RPWSA', 'RUNCMD',"
                + " 'PASS', 3, '[update locmst set useflg = 1 where stoloc = ''RPWSAL'' and locsts = ''PASSRPWLODA'']')");
        ctx().executeCommand(action + "'PASS'");
        // useflg 1 together with PASSRPWLODA shows action 3 ran after action 1.
        assertEquals("PASSRPWLODA 1", first("select locsts || ' ' || useflg s from locmst where stoloc = 'RPWSAL'", "s"));
        // no action for the result: nothing runs
        MocaResults rs = ctx().executeCommand(action + "'FAIL'");
        // No row exists for FAIL, so the result is empty.
        assertEquals(0, rs.getRowCount());
        // Leaving out exitpnt_typ fails with error code 2005.
        assertEquals(2005, errorOf("process service action where cnfrm_serv_id = 'RPWCF1' and serv_id = 'RPWSA'"
                + " and serv_result = 'PASS' and wh_id = 'RPWW2'").getErrorCode());
    }

    @Test
    public void outboundServiceActionRunsWithTheInventoryConfirmation() throws MocaException {
        sql("insert into locmst (stoloc, wh_id) values ('RPWSOL', 'RPWW2')");
        // For SERVICE-OUTBOUND, the confirmation comes from cnfrm_inv_serv, and its invtid is
        // available to the action command.
        sql("insert into cnfrm_inv_serv (cnfrm_serv_id, invtid) values ('RPWCF2', 'RPWLODB')");
        sql("insert into serv_action (serv_id, serv_action_cod, serv_action_typ, seqnum, cmd) values ('RPWSO', 'RUNCMD',"
                + " 'PASS', 1, '[update locmst set locsts = @serv_action_typ || @invtid where stoloc = ''RPWSOL'']')");
        ctx().executeCommand("process service action where cnfrm_serv_id = 'RPWCF2' and serv_id = 'RPWSO'"
                + " and exitpnt_typ = 'SERVICE-OUTBOUND' and wh_id = 'RPWW2' and serv_result = 'PASS'");
        // The action type PASS joined with invtid RPWLODB gives PASSRPWLODB.
        assertEquals("PASSRPWLODB", first("select locsts from locmst where stoloc = 'RPWSOL'", "locsts"));
    }
}
