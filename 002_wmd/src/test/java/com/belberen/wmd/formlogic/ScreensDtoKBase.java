package com.belberen.wmd.formlogic;

import org.junit.BeforeClass;

import com.belberen.moca.MocaException;
import com.belberen.mtf.exceptions.XFormAlreadyOnStack;

/** The D-K screen tests: terminals signed in at warehouse SDKW on device SDKDEV. */
public abstract class ScreensDtoKBase extends ScreenTestBase {

    protected static final String WH = "SDKW";
    protected static final String DEV = "SDKDEV";
    protected static final String USR = "SDKUSR";

    @BeforeClass
    public static void warehouse() throws MocaException {
        sql("delete from wh where wh_id = '" + WH + "'", "insert into wh (wh_id) values ('" + WH + "')");
    }

    /** A policy row of SDKW (cached policies are flushed). */
    protected static void policy(String polcod, String polvar, String polval, int rtnum1, String rtstr1)
            throws MocaException {
        sql("delete from poldat where polcod = '" + polcod + "' and polvar = '" + polvar
                + "' and polval = '" + polval + "' and wh_id_tmpl = '" + WH + "'");
        sql("insert into poldat (polcod, polvar, polval, wh_id_tmpl, srtseq, rtnum1, rtstr1) values ('"
                + polcod + "', '" + polvar + "', '" + polval + "', '" + WH + "', 0, " + rtnum1 + ", "
                + (rtstr1 == null ? "null" : "'" + rtstr1 + "'") + ")");
        com.belberen.wmd.policies.PolicyUtils.resetCache();
    }

    protected static class Term extends ScreenTestBase.Term<Term> {
        Term(String input) throws Exception {
            // undirected mode, as LOGIN_FORM leaves it
            super(input, WH, DEV, USR, "INIT_POLICIES.timerlength=600", "global.directed_mode=N");
        }

        /** As ScreenTestBase's, but a flow that goes back to the caller's form put below by from() ends the run too. */
        @Override
        String open(String formId) throws Exception {
            try {
                return super.open(formId);
            }
            catch (XFormAlreadyOnStack backToCaller) {
                return out();
            }
        }
    }
}
