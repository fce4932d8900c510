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
    public void i14SerialCaptureAndConfirmLeaveWithoutCaptureCheck() throws Exception {
        // check serial number capture required is a product operation that is not rebuilt: both return
        String out = new Term("\n").var("PRCS_SER_NUM_CAP.prtnum", "I14P1").open("PRCS_SER_NUM_CAP");
        assertTrue(out, !out.contains("[PRCS_SER_NUM_CAP]"));
        out = new Term("\n").var("PRCS_SER_NUM_CNFRM.prtnum", "I14P1").open("PRCS_SER_NUM_CNFRM");
        assertTrue(out, !out.contains("[PRCS_SER_NUM_CNFRM]"));
    }

    @Test
    public void i14SerialCaptureByLoadSubAndDetailAskForSerialsToCapture() throws Exception {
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
    public void i14SerialConfirmByDetailAndSubHandOnToConfirmation() throws Exception {
        for (String form : new String[] {"PRCS_SER_NUM_CNFRM_DTL", "PRCS_SER_NUM_CNFRM_SUB"}) {
            Term t = firstRun(form, "\n").var(form + ".wrkref", "I14WRK").var(form + ".cur_frm_typ", "PICKUP_A");
            t.open(form);
            assertEquals(form, "I14L2", t.t.getVariable("CNFRM_SERIAL_NUMBER.dstlod"));
            assertEquals(form, "I14WRK", t.t.getVariable("CNFRM_SERIAL_NUMBER.wrkref"));
            assertEquals(form, "0", t.t.getVariable(form + ".initialRun"));
        }
    }
}
