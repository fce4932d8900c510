package com.belberen.wmd.formlogic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The serial number processing screens PRCS_SER_NUM_*, each opened as its callers open it. */
public class ScreensPrcsTest extends ScreensLtoPBase {

    /** A serial screen on its first run for load I14L1 of part I14P1, to destination load I14L2. */
    private static Term firstRun(String form, String input) {
        try {
            return new Term(input).var(form + ".initialRun", "1").var(form + ".newdst", "1").var(form + ".lodnum", "I14L1")
                    .var(form + ".prtnum", "I14P1").var(form + ".prt_client_id", "----").var(form + ".dstlod", "I14L2");
        }
        catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void serialCaptureAndConfirmLeaveWithoutCaptureCheck() throws Exception {
        // check serial number capture required is a product operation that is not rebuilt: both return
        String out = new Term("\n").var("PRCS_SER_NUM_CAP.prtnum", "I14P1").open("PRCS_SER_NUM_CAP");
        assertTrue(out, !out.contains("[PRCS_SER_NUM_CAP]"));
        out = new Term("\n").var("PRCS_SER_NUM_CNFRM.prtnum", "I14P1").open("PRCS_SER_NUM_CNFRM");
        assertTrue(out, !out.contains("[PRCS_SER_NUM_CNFRM]"));
    }

    @Test
    public void serialCaptureByLoadSubAndDetailAskForSerialsToCapture() throws Exception {
        // a detail of load I14L1 whose part's serial numbers are captured per detail, none captured yet
        String[] rows = {"delete from prtmst where prtnum = 'I14P1'", "delete from invlod where lodnum = 'I14L1'",
            "delete from invsub where subnum = 'I14S1'", "delete from invdtl where dtlnum = 'I14D1'"};
        sql(rows);
        sql("insert into prtmst (prtnum, prt_client_id, wh_id_tmpl, ser_lvl) values ('I14P1', '----', '" + WH + "', 'D')",
            "insert into prt_ser_typ (prtnum, prt_client_id, ser_num_typ_id, ser_msk) values ('I14P1', '----', 'I14SNT', 'I14###')",
            "insert into invlod (lodnum, wh_id) values ('I14L1', '" + WH + "')", "insert into invsub (lodnum, subnum) values ('I14L1', 'I14S1')",
            "insert into invdtl (subnum, dtlnum, prtnum, prt_client_id, untqty) values ('I14S1', 'I14D1', 'I14P1', '----', 1)");
        try {
            String[][] levels = {{"PRCS_SER_NUM_CAP_LOD", "I14L1"}, {"PRCS_SER_NUM_CAP_SUB", "I14S1"}, {"PRCS_SER_NUM_CAP_DTL", "I14D1"}};
            for (String[] level : levels) {
                Term t = firstRun(level[0], "\n");
                t.open(level[0]);
                // each screen asks the serial number of the identifier at its level
                assertEquals(level[0], level[1], t.t.getVariable("GET_SERIAL_NUMBER.invtid"));
                assertEquals(level[0], "I14###", t.t.getVariable("GET_SERIAL_NUMBER.ser_msk"));
            }
        }
        finally {
            sql(rows);
            sql("delete from prt_ser_typ where prtnum = 'I14P1'");
        }
    }

    @Test
    public void serialConfirmByDetailAndSubHandOnToConfirmation() throws Exception {
        for (String form : new String[] {"PRCS_SER_NUM_CNFRM_DTL", "PRCS_SER_NUM_CNFRM_SUB"}) {
            Term t = firstRun(form, "\n").var(form + ".wrkref", "I14WRK").var(form + ".cur_frm_typ", "PICKUP_A");
            t.open(form);
            assertEquals(form, "I14L2", t.t.getVariable("CNFRM_SERIAL_NUMBER.dstlod"));
            assertEquals(form, "I14WRK", t.t.getVariable("CNFRM_SERIAL_NUMBER.wrkref"));
            assertEquals(form, "0", t.t.getVariable(form + ".initialRun"));
        }
    }

    @Test
    public void partialTransferOfADetailTakesItsUnitsAndSerialNumbersOntoTheDevice() throws Exception {
        String[] rows = {"delete from prtmst where prtnum = 'I14TP'", "delete from prtftp where prtnum = 'I14TP'",
            "delete from prtftp_dtl where prtnum = 'I14TP'", "delete from aremst where arecod = 'I14TA'", "delete from locmst where stoloc = 'I14TLOC'",
            "delete from inv_ser_num where ser_num like 'I14TS%'", "delete from invdtl where prtnum = 'I14TP'",
            "delete from invsub where lodnum in ('I14TL', 'I14DEVL')", "delete from invlod where lodnum = 'I14TL' or stoloc = 'I14DEV'"};
        sql(rows);
        sql("insert into prtmst (prtnum, prt_client_id, wh_id_tmpl, lodlvl, stkuom, ser_lvl) values ('I14TP', '----', '" + WH + "', 'D', 'EA', 'D')",
            "insert into prtftp (prtnum, prt_client_id, wh_id, ftpcod, defftp_flg) values ('I14TP', '----', '" + WH + "', 'I14TF', 1)",
            "insert into prtftp_dtl (prtnum, prt_client_id, wh_id, ftpcod, uomcod, untqty, stk_flg) values ('I14TP', '----', '" + WH + "', 'I14TF', 'EA', 1, 1)",
            "insert into aremst (arecod, wh_id, stgflg) values ('I14TA', '" + WH + "', 0)",
            "insert into locmst (stoloc, wh_id, arecod) values ('I14TLOC', '" + WH + "', 'I14TA')",
            "insert into invlod (lodnum, stoloc, wh_id) values ('I14TL', 'I14TLOC', '" + WH + "')", "insert into invsub (lodnum, subnum) values ('I14TL', 'I14TS')",
            "insert into invdtl (subnum, dtlnum, prtnum, prt_client_id, untqty, untpak, invsts, ftpcod, asnflg) values ('I14TS', 'I14TD', 'I14TP', '----', 3, 1, 'A', 'I14TF', 0)",
            "insert into inv_ser_num (invtid, ser_lvl, ser_num, ser_num_typ_id) values ('I14TD', 'D', 'I14TS1', 'I14SNT')",
            "insert into inv_ser_num (invtid, ser_lvl, ser_num, ser_num_typ_id) values ('I14TD', 'D', 'I14TS2', 'I14SNT')",
            "insert into inv_ser_num (invtid, ser_lvl, ser_num, ser_num_typ_id) values ('I14TD', 'D', 'I14TS3', 'I14SNT')");
        try {
            // 2 of the detail's 3 units, from the menu's transfer: PRCS_SER_NUM_CNFRM_DTL asks a serial number per unit
            // (an unknown one refused), each unit goes onto the device with its serial number
            String out = fromStart("UNDIR_TRANSFER\nI14TD\n2\n\n\nI14TSX\n\nI14TS1\nI14TS2\n");
            shows(out, "[CNFRM_SERIAL_NUMBER]", "errInvalidSernum");
            assertEquals("1 I14TS3", first("select d.untqty || ' ' || n.ser_num from invdtl d, inv_ser_num n where d.dtlnum = 'I14TD' and n.invtid = d.dtlnum"));
            assertEquals("2 I14TS1 I14TS2", first("select sum(d.untqty) || ' ' || min(n.ser_num) || ' ' || max(n.ser_num) from invlod l, invsub s, invdtl d, inv_ser_num n"
                + " where l.stoloc = 'I14DEV' and s.lodnum = l.lodnum and d.subnum = s.subnum and d.prtnum = 'I14TP' and n.invtid = d.dtlnum"));
        }
        finally {
            sql("delete from invdtl where subnum in (select subnum from invsub where lodnum in (select lodnum from invlod where stoloc = 'I14DEV'))",
                "delete from invsub where lodnum in (select lodnum from invlod where stoloc = 'I14DEV')");
            sql(rows);
        }
    }

    @Test
    public void partialTransferOfACaseOfASubLoadSerialisedPartConfirmsTheSubLoadSerialNumber() throws Exception {
        String[] rows = {"delete from prtmst where prtnum = 'I14SP'", "delete from prtftp where prtnum = 'I14SP'",
            "delete from prtftp_dtl where prtnum = 'I14SP'", "delete from aremst where arecod = 'I14TA'", "delete from locmst where stoloc = 'I14TLOC'",
            "delete from inv_ser_num where ser_num = 'I14SS1'", "delete from invdtl where prtnum = 'I14SP'",
            "delete from invsub where lodnum = 'I14SL' or lodnum in (select lodnum from invlod where stoloc = 'I14DEV')",
            "delete from invlod where lodnum = 'I14SL' or stoloc = 'I14DEV'"};
        sql(rows);
        sql("insert into prtmst (prtnum, prt_client_id, wh_id_tmpl, lodlvl, stkuom, ser_lvl) values ('I14SP', '----', '" + WH + "', 'S', 'EA', 'S')",
            "insert into prtftp (prtnum, prt_client_id, wh_id, ftpcod, defftp_flg) values ('I14SP', '----', '" + WH + "', 'I14TF', 1)",
            "insert into prtftp_dtl (prtnum, prt_client_id, wh_id, ftpcod, uomcod, untqty, stk_flg) values ('I14SP', '----', '" + WH + "', 'I14TF', 'EA', 1, 1)",
            "insert into aremst (arecod, wh_id, stgflg) values ('I14TA', '" + WH + "', 0)",
            "insert into locmst (stoloc, wh_id, arecod) values ('I14TLOC', '" + WH + "', 'I14TA')",
            "insert into invlod (lodnum, stoloc, wh_id) values ('I14SL', 'I14TLOC', '" + WH + "')", "insert into invsub (lodnum, subnum) values ('I14SL', 'I14SS')",
            "insert into invdtl (subnum, dtlnum, prtnum, prt_client_id, untqty, untcas, untpak, invsts, ftpcod, asnflg) values ('I14SS', 'I14SD', 'I14SP', '----', 4, 2, 1, 'A', 'I14TF', 0)",
            "insert into inv_ser_num (invtid, ser_lvl, ser_num, ser_num_typ_id) values ('I14SS', 'S', 'I14SS1', 'I14SNT')");
        try {
            // a case (2) of the detail's 4 units: PRCS_SER_NUM_CNFRM_SUB asks the sub-load's serial number (an unknown one
            // refused) and the case goes onto the device
            String out = fromStart("UNDIR_TRANSFER\nI14SD\n2\n\n\nI14SSX\n\nI14SS1\n");
            shows(out, "[CNFRM_SERIAL_NUMBER]", "errInvalidSernum");
            assertEquals("2", first("select untqty from invdtl where dtlnum = 'I14SD'"));
            assertEquals("2", first("select sum(d.untqty) from invlod l, invsub s, invdtl d"
                + " where l.stoloc = 'I14DEV' and s.lodnum = l.lodnum and d.subnum = s.subnum and d.prtnum = 'I14SP'"));
        }
        finally {
            sql("delete from invdtl where subnum in (select subnum from invsub where lodnum in (select lodnum from invlod where stoloc = 'I14DEV'))");
            sql(rows);
        }
    }
}
