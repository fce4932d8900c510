/*
 * Tests for the serial-number screens. Each test builds a Term from newline-separated answers that
 * feed the screen prompts in order, sets screen variables, and opens a form. It then checks the
 * printed output, the variables the form leaves for the screen it hands on to, or rows in the
 * database. Tests that need data delete their fixture rows, insert them, and delete them again in
 * a finally block, so a rerun after a failed run starts from the same rows. firstRun supplies the
 * variables a serial screen reads on its first run, and the helpers sql, first, shows, fromStart
 * and WH come from ScreensLtoPBase.
 */
package com.belberen.wmd.formlogic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The serial number processing screens PRCS_SER_NUM_*, each opened as its callers open it. */
public class ScreensPrcsTest extends ScreensLtoPBase {

    /** A serial screen on its first run for load SLPL1 of part SLPP1, to destination load SLPL2. */
    private static Term firstRun(String form, String input) {
        // The variables are all keyed by the form's own name, so one helper serves the load,
        // sub-load and detail screens alike. initialRun and newdst are set to 1, the load is
        // SLPL1, the part is SLPP1 with client ----, and the destination load is SLPL2.
        try {
            return new Term(input).var(form + ".initialRun", "1").var(form + ".newdst", "1").var(form + ".lodnum", "SLPL1")
                    .var(form + ".prtnum", "SLPP1").var(form + ".prt_client_id", "----").var(form + ".dstlod", "SLPL2");
        }
        catch (Exception e) {
            // The Term constructor and var may throw checked exceptions, and this helper declares
            // none. Wrapping them as IllegalStateException lets callers chain
            // firstRun(...).var(...) without a throws clause of their own.
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void serialCaptureAndConfirmLeaveWithoutCaptureCheck() throws Exception {
        // check serial number capture required is a product operation that is not rebuilt: both return
        String out = new Term("\n").var("PRCS_SER_NUM_CAP.prtnum", "SLPP1").open("PRCS_SER_NUM_CAP");
        // The whole output is the assertion message, so a failure prints the screens that were
        // shown. The check passes only when the form's own title in brackets never appears,
        // meaning the form hands on at once without displaying itself.
        assertTrue(out, !out.contains("[PRCS_SER_NUM_CAP]"));
        out = new Term("\n").var("PRCS_SER_NUM_CNFRM.prtnum", "SLPP1").open("PRCS_SER_NUM_CNFRM");
        assertTrue(out, !out.contains("[PRCS_SER_NUM_CNFRM]"));
    }

    @Test
    public void serialCaptureByLoadSubAndDetailAskForSerialsToCapture() throws Exception {
        // a detail of load SLPL1 whose part's serial numbers are captured per detail, none captured yet
        String[] rows = {"delete from prtmst where prtnum = 'SLPP1'", "delete from invlod where lodnum = 'SLPL1'",
            "delete from invsub where subnum = 'SLPS1'", "delete from invdtl where dtlnum = 'SLPD1'"};
        // Deleting first clears rows left by an earlier run that died before its finally block, so
        // the inserts below do not meet existing keys.
        sql(rows);
        // The part is serialised at detail level ('D') with mask SLP###. Load SLPL1 holds sub-load
        // SLPS1, which holds detail SLPD1 of one unit, and no inv_ser_num row exists, so no serial
        // number is captured yet.
        sql("insert into prtmst (prtnum, prt_client_id, wh_id_tmpl, ser_lvl) values ('SLPP1', '----', '" + WH + "', 'D')",
            "insert into prt_ser_typ (prtnum, prt_client_id, ser_num_typ_id, ser_msk) values ('SLPP1', '----', 'SLPSNT', 'SLP###')",
            "insert into invlod (lodnum, wh_id) values ('SLPL1', '" + WH + "')", "insert into invsub (lodnum, subnum) values ('SLPL1', 'SLPS1')",
            "insert into invdtl (subnum, dtlnum, prtnum, prt_client_id, untqty) values ('SLPS1', 'SLPD1', 'SLPP1', '----', 1)");
        try {
            // Each pair is a screen and the identifier it must pass to GET_SERIAL_NUMBER. firstRun
            // only gives the load SLPL1, so the sub-load and detail screens must reach SLPS1 and
            // SLPD1 through the invsub and invdtl rows above.
            String[][] levels = {{"PRCS_SER_NUM_CAP_LOD", "SLPL1"}, {"PRCS_SER_NUM_CAP_SUB", "SLPS1"}, {"PRCS_SER_NUM_CAP_DTL", "SLPD1"}};
            for (String[] level : levels) {
                // A fresh Term per level keeps variables set by one screen from leaking into the
                // next screen's check.
                Term t = firstRun(level[0], "\n");
                t.open(level[0]);
                // each screen asks the serial number of the identifier at its level
                assertEquals(level[0], level[1], t.t.getVariable("GET_SERIAL_NUMBER.invtid"));
                // The mask stored in prt_ser_typ must reach the capture screen unchanged.
                assertEquals(level[0], "SLP###", t.t.getVariable("GET_SERIAL_NUMBER.ser_msk"));
            }
        }
        finally {
            // The prt_ser_typ row is not in rows, so it is removed separately after the shared
            // deletes.
            sql(rows);
            sql("delete from prt_ser_typ where prtnum = 'SLPP1'");
        }
    }

    @Test
    public void serialConfirmByDetailAndSubHandOnToConfirmation() throws Exception {
        // Both confirmation screens get the same variables and must give the same hand-off, so one
        // loop covers them.
        for (String form : new String[] {"PRCS_SER_NUM_CNFRM_DTL", "PRCS_SER_NUM_CNFRM_SUB"}) {
            // wrkref and cur_frm_typ go beyond what firstRun sets. The test expects wrkref to be
            // passed through to CNFRM_SERIAL_NUMBER unchanged.
            Term t = firstRun(form, "\n").var(form + ".wrkref", "SLPWRK").var(form + ".cur_frm_typ", "PICKUP_A");
            t.open(form);
            assertEquals(form, "SLPL2", t.t.getVariable("CNFRM_SERIAL_NUMBER.dstlod"));
            assertEquals(form, "SLPWRK", t.t.getVariable("CNFRM_SERIAL_NUMBER.wrkref"));
            // Opening the screen must clear its first-run flag from 1 to 0. A later return to the
            // same screen then takes the non-initial path.
            assertEquals(form, "0", t.t.getVariable(form + ".initialRun"));
        }
    }

    @Test
    public void partialTransferOfADetailTakesItsUnitsAndSerialNumbersOntoTheDevice() throws Exception {
        // The device loads created by the transfer are matched by stoloc SLPDEV, because their
        // load numbers are not known in advance.
        String[] rows = {"delete from prtmst where prtnum = 'SLPTP'", "delete from prtftp where prtnum = 'SLPTP'",
            "delete from prtftp_dtl where prtnum = 'SLPTP'", "delete from aremst where arecod = 'SLPTA'", "delete from locmst where stoloc = 'SLPTLOC'",
            "delete from inv_ser_num where ser_num like 'SLPTS%'", "delete from invdtl where prtnum = 'SLPTP'",
            "delete from invsub where lodnum in ('SLPTL', 'SLPDEVL')", "delete from invlod where lodnum = 'SLPTL' or stoloc = 'SLPDEV'"};
        sql(rows);
        // Detail SLPTD holds 3 units of a part serialised per detail ('D'), with one inv_ser_num
        // row per unit: SLPTS1, SLPTS2 and SLPTS3. A footprint of 1 EA per unit lets the quantity
        // be taken unit by unit.
        sql("insert into prtmst (prtnum, prt_client_id, wh_id_tmpl, lodlvl, stkuom, ser_lvl) values ('SLPTP', '----', '" + WH + "', 'D', 'EA', 'D')",
            "insert into prtftp (prtnum, prt_client_id, wh_id, ftpcod, defftp_flg) values ('SLPTP', '----', '" + WH + "', 'SLPTF', 1)",
            "insert into prtftp_dtl (prtnum, prt_client_id, wh_id, ftpcod, uomcod, untqty, stk_flg) values ('SLPTP', '----', '" + WH + "', 'SLPTF', 'EA', 1, 1)",
            "insert into aremst (arecod, wh_id, stgflg) values ('SLPTA', '" + WH + "', 0)",
            "insert into locmst (stoloc, wh_id, arecod) values ('SLPTLOC', '" + WH + "', 'SLPTA')",
            "insert into invlod (lodnum, stoloc, wh_id) values ('SLPTL', 'SLPTLOC', '" + WH + "')", "insert into invsub (lodnum, subnum) values ('SLPTL', 'SLPTS')",
            "insert into invdtl (subnum, dtlnum, prtnum, prt_client_id, untqty, untpak, invsts, ftpcod, asnflg) values ('SLPTS', 'SLPTD', 'SLPTP', '----', 3, 1, 'A', 'SLPTF', 0)",
            "insert into inv_ser_num (invtid, ser_lvl, ser_num, ser_num_typ_id) values ('SLPTD', 'D', 'SLPTS1', 'SLPSNT')",
            "insert into inv_ser_num (invtid, ser_lvl, ser_num, ser_num_typ_id) values ('SLPTD', 'D', 'SLPTS2', 'SLPSNT')",
            "insert into inv_ser_num (invtid, ser_lvl, ser_num, ser_num_typ_id) values ('SLPTD', 'D', 'SLPTS3', 'SLPSNT')");
        try {
            // 2 of the detail's 3 units, from the menu's transfer: PRCS_SER_NUM_CNFRM_DTL asks a serial number per unit
            // (an unknown one refused), each unit goes onto the device with its serial number
            String out = fromStart("UNDIR_TRANSFER\nSLPTD\n2\n\n\nSLPTSX\n\nSLPTS1\nSLPTS2\n");
            shows(out, "[CNFRM_SERIAL_NUMBER]", "errInvalidSernum");
            // Trace: 3 units minus the 2 transferred leaves 1. The only serial number still tied
            // to SLPTD is SLPTS3, so the join returns the single row "1 SLPTS3".
            assertEquals("1 SLPTS3", first("select d.untqty || ' ' || n.ser_num from invdtl d, inv_ser_num n where d.dtlnum = 'SLPTD' and n.invtid = d.dtlnum"));
            // The sum over the device's details must be 2, and the minimum and maximum serial
            // numbers must be SLPTS1 and SLPTS2. Both confirmed serials therefore moved with their
            // units.
            assertEquals("2 SLPTS1 SLPTS2", first("select sum(d.untqty) || ' ' || min(n.ser_num) || ' ' || max(n.ser_num) from invlod l, invsub s, invdtl d, inv_ser_num n"
                + " where l.stoloc = 'SLPDEV' and s.lodnum = l.lodnum and d.subnum = s.subnum and d.prtnum = 'SLPTP' and n.invtid = d.dtlnum"));
        }
        finally {
            // The device-side details and sub-loads are deleted before rows runs. Their subqueries
            // go through the invsub and invlod rows that rows removes last, and running them
            // afterwards would find nothing to match.
            sql("delete from invdtl where subnum in (select subnum from invsub where lodnum in (select lodnum from invlod where stoloc = 'SLPDEV'))",
                "delete from invsub where lodnum in (select lodnum from invlod where stoloc = 'SLPDEV')");
            sql(rows);
        }
    }

    @Test
    public void partialTransferOfACaseOfASubLoadSerialisedPartConfirmsTheSubLoadSerialNumber() throws Exception {
        String[] rows = {"delete from prtmst where prtnum = 'SLPSP'", "delete from prtftp where prtnum = 'SLPSP'",
            "delete from prtftp_dtl where prtnum = 'SLPSP'", "delete from aremst where arecod = 'SLPTA'", "delete from locmst where stoloc = 'SLPTLOC'",
            "delete from inv_ser_num where ser_num = 'SLPSS1'", "delete from invdtl where prtnum = 'SLPSP'",
            "delete from invsub where lodnum = 'SLPSL' or lodnum in (select lodnum from invlod where stoloc = 'SLPDEV')",
            "delete from invlod where lodnum = 'SLPSL' or stoloc = 'SLPDEV'"};
        sql(rows);
        // The part is serialised by sub-load ('S'), and its detail has 4 units with untcas 2, so a
        // case is 2 units. The single serial number SLPSS1 belongs to sub-load SLPSS, not to the
        // detail.
        sql("insert into prtmst (prtnum, prt_client_id, wh_id_tmpl, lodlvl, stkuom, ser_lvl) values ('SLPSP', '----', '" + WH + "', 'S', 'EA', 'S')",
            "insert into prtftp (prtnum, prt_client_id, wh_id, ftpcod, defftp_flg) values ('SLPSP', '----', '" + WH + "', 'SLPTF', 1)",
            "insert into prtftp_dtl (prtnum, prt_client_id, wh_id, ftpcod, uomcod, untqty, stk_flg) values ('SLPSP', '----', '" + WH + "', 'SLPTF', 'EA', 1, 1)",
            "insert into aremst (arecod, wh_id, stgflg) values ('SLPTA', '" + WH + "', 0)",
            "insert into locmst (stoloc, wh_id, arecod) values ('SLPTLOC', '" + WH + "', 'SLPTA')",
            "insert into invlod (lodnum, stoloc, wh_id) values ('SLPSL', 'SLPTLOC', '" + WH + "')", "insert into invsub (lodnum, subnum) values ('SLPSL', 'SLPSS')",
            "insert into invdtl (subnum, dtlnum, prtnum, prt_client_id, untqty, untcas, untpak, invsts, ftpcod, asnflg) values ('SLPSS', 'SLPSD', 'SLPSP', '----', 4, 2, 1, 'A', 'SLPTF', 0)",
            "insert into inv_ser_num (invtid, ser_lvl, ser_num, ser_num_typ_id) values ('SLPSS', 'S', 'SLPSS1', 'SLPSNT')");
        try {
            // a case (2) of the detail's 4 units: PRCS_SER_NUM_CNFRM_SUB asks the sub-load's serial number (an unknown one
            // refused) and the case goes onto the device
            String out = fromStart("UNDIR_TRANSFER\nSLPSD\n2\n\n\nSLPSSX\n\nSLPSS1\n");
            shows(out, "[CNFRM_SERIAL_NUMBER]", "errInvalidSernum");
            // Trace: 4 units minus one case of 2 leaves 2 on detail SLPSD.
            assertEquals("2", first("select untqty from invdtl where dtlnum = 'SLPSD'"));
            // The other 2 units of part SLPSP must now sit in details under loads at SLPDEV.
            assertEquals("2", first("select sum(d.untqty) from invlod l, invsub s, invdtl d"
                + " where l.stoloc = 'SLPDEV' and s.lodnum = l.lodnum and d.subnum = s.subnum and d.prtnum = 'SLPSP'"));
        }
        finally {
            // Only the device details need deleting first. The invsub delete in rows already
            // reaches device loads through its own subquery on stoloc SLPDEV.
            sql("delete from invdtl where subnum in (select subnum from invsub where lodnum in (select lodnum from invlod where stoloc = 'SLPDEV'))");
            sql(rows);
        }
    }

    @Test
    public void pickOfALoadLevelPartSerialisedBySubLoadAsksTheSubLoadSerialNumber() throws Exception {
        // The delete on rf_wrk_frm removes every PCK row for the warehouse. Any PCK screen flow
        // present before the test is therefore not restored afterwards.
        String[] rows = {"delete from pckwrk_hdr where wrkref = 'SLPZW'", "delete from wrkque where reqnum = '914281'",
            "delete from locmst where stoloc in ('SLPZSR', 'SLPDEV')", "delete from prtmst where prtnum = 'SLPZP'",
            "delete from prt_ser_typ where prtnum = 'SLPZP'", "delete from inv_ser_num where ser_num = 'SLPZS1'",
            "delete from invdtl where prtnum = 'SLPZP'", "delete from invsub where lodnum = 'SLPZL' or lodnum in (select lodnum from invlod where stoloc = 'SLPDEV')",
            "delete from invlod where lodnum = 'SLPZL' or stoloc = 'SLPDEV'", "delete from rf_wrk_frm where oprcod = 'PCK' and wh_id = '" + WH + "'"};
        sql(rows);
        // These three rows chain the PCK work flow LOOK_WORK, then DIR_PICKUP, then PICKUP_A, and
        // back to LOOK_WORK, so the directed pick opens these screens in that order.
        sql("insert into rf_wrk_frm (oprcod, prvfrmnam, nxtfrm, wh_id) values ('PCK', 'LOOK_WORK', 'DIR_PICKUP', '" + WH + "')",
            "insert into rf_wrk_frm (oprcod, prvfrmnam, nxtfrm, wh_id) values ('PCK', 'DIR_PICKUP', 'PICKUP_A', '" + WH + "')",
            "insert into rf_wrk_frm (oprcod, prvfrmnam, nxtfrm, wh_id) values ('PCK', 'PICKUP_A', 'LOOK_WORK', '" + WH + "')",
            "insert into pckwrk_hdr (pcksts, wrkref, srcloc, prtnum, prt_client_id, appqty, pckqty, wrktyp, wh_id, lodlvl)"
                + " values ('R', 'SLPZW', 'SLPZSR', 'SLPZP', '----', 0, 2, 'P', '" + WH + "', 'L')",
            "insert into wrkque (reqnum, oprcod, wrkref, srcloc, wh_id, wrksts, effpri) values ('914281', 'PCK', 'SLPZW', 'SLPZSR', '" + WH + "', 'PEND', 1)",
            "insert into prtmst (prtnum, prt_client_id, wh_id_tmpl, lodlvl, stkuom, ser_lvl) values ('SLPZP', '----', '" + WH + "', 'L', 'EA', 'S')",
            "insert into prt_ser_typ (prtnum, prt_client_id, ser_num_typ_id, ser_msk) values ('SLPZP', '----', 'SLPSNT', 'SLPZS#')",
            "insert into locmst (stoloc, wh_id, trvseq, useflg, pckflg) values ('SLPZSR', '" + WH + "', '1', 1, 1)",
            "insert into locmst (stoloc, wh_id) values ('SLPDEV', '" + WH + "')",
            "insert into invlod (lodnum, stoloc, wh_id) values ('SLPZL', 'SLPZSR', '" + WH + "')", "insert into invsub (subnum, lodnum) values ('SLPZS', 'SLPZL')",
            "insert into invdtl (dtlnum, subnum, prtnum, prt_client_id, untqty, invsts) values ('SLPZD', 'SLPZS', 'SLPZP', '----', 5, 'A')");
        try {
            // a pick of 2 of a load-level part serialised by sub-load: the pick screens hand no received quantity, and the
            // sub-load's serial number is asked before the pick goes on
            String out = new Term("\nSLPZL\nSLPZSR\nSLPZP\n2\nEA\n\nSLPZS1\n").var("INIT_POLICIES.timerlength", "600").open("LOOK_WORK");
            shows(out, "[GET_SERIAL_NUMBER]", "capture_count: 1 lblOf 1", "stsProcessing");
            // The captured serial number must be stored at sub-load level ('S'), the part's
            // ser_lvl, even though the part is picked at load level ('L').
            assertEquals("S", first("select ser_lvl from inv_ser_num where ser_num = 'SLPZS1'"));
        }
        finally {
            sql("delete from invdtl where subnum in (select subnum from invsub where lodnum in (select lodnum from invlod where stoloc = 'SLPDEV'))");
            sql(rows);
        }
    }

    @Test
    public void asnSerialConfirmationGoesOnToTheNextDetailAfterEachSerialNumber() throws Exception {
        String[] rows = {"delete from prtmst where prtnum = 'SLPHP'", "delete from prt_ser_typ where prtnum = 'SLPHP'",
            "delete from inv_ser_num where invtid = 'SLPHL'", "delete from invdtl where prtnum = 'SLPHP'",
            "delete from invsub where lodnum = 'SLPHL'", "delete from invlod where lodnum = 'SLPHL'"};
        sql(rows);
        // The part is serialised per detail ('D'), but both ASN serial numbers, SLPHN1 and SLPHN2,
        // are recorded against load SLPHL at level 'L'. The screen must match them while stepping
        // through details SLPHD1 and SLPHD2 of one unit each.
        sql("insert into prtmst (prtnum, prt_client_id, wh_id_tmpl, lodlvl, stkuom, ser_lvl) values ('SLPHP', '----', '" + WH + "', 'L', 'EA', 'D')",
            "insert into prt_ser_typ (prtnum, prt_client_id, ser_num_typ_id, ser_msk) values ('SLPHP', '----', 'SLPSNT', 'SLPHN#')",
            "insert into invlod (lodnum, stoloc, wh_id) values ('SLPHL', 'SLPDEV', '" + WH + "')", "insert into invsub (subnum, lodnum) values ('SLPHS', 'SLPHL')",
            "insert into invdtl (dtlnum, subnum, prtnum, prt_client_id, untqty, invsts) values ('SLPHD1', 'SLPHS', 'SLPHP', '----', 1, 'A')",
            "insert into invdtl (dtlnum, subnum, prtnum, prt_client_id, untqty, invsts) values ('SLPHD2', 'SLPHS', 'SLPHP', '----', 1, 'A')",
            "insert into inv_ser_num (invtid, ser_lvl, ser_num, ser_num_typ_id) values ('SLPHL', 'L', 'SLPHN1', 'SLPSNT')",
            "insert into inv_ser_num (invtid, ser_lvl, ser_num, ser_num_typ_id) values ('SLPHL', 'L', 'SLPHN2', 'SLPSNT')");
        try {
            // a received load of an ASN: each detail's serial number is checked against the ASN's, one after the other
            Term t = new Term("SLPHN1\nSLPHN2\n").var("IDENTIFY_LOAD.asnflg_tmp", "1").var("PRCS_SER_NUM_CAP.prtnum", "SLPHP")
                .var("PRCS_SER_NUM_CAP.prt_client_id", "----").var("PRCS_SER_NUM_CAP.lodnum", "SLPHL").var("PRCS_SER_NUM_CAP.cur_frm_typ", "INBOUND")
                .var("PRCS_SER_NUM_CAP.rcvqty", "2").var("PRCS_SER_NUM_CAP.untcas", "1").var("PRCS_SER_NUM_CAP.untpal", "2");
            String out = t.open("PRCS_SER_NUM_CAP");
            shows(out, "capture_count: 1 lblOf 2", "capture_count: 2 lblOf 2");
            // Neither serial number may be refused. Each one typed must match an ASN serial for
            // the detail being confirmed.
            assertTrue(out, !out.contains("ERROR"));
        }
        finally {
            sql(rows);
        }
    }
}
