package com.belberen.wmd.formlogic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The serial number processing screens PRCS_SER_NUM_* (issue 14), each opened as its callers open it. */
public class ScreensPrcsTest extends I14ScreenBase {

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
        // list serial numbers for capture is a product operation that is not rebuilt
        for (String form : new String[] {"PRCS_SER_NUM_CAP_LOD", "PRCS_SER_NUM_CAP_SUB", "PRCS_SER_NUM_CAP_DTL"}) {
            Term t = firstRun(form, "\n");
            t.open(form);
            assertEquals(form, "", t.t.getVariable("GET_SERIAL_NUMBER.prtnum"));
            assertTrue(form, t.t.getSession().getGlobalMocaException().getMessage()
                    .contains("list serial numbers for capture"));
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
