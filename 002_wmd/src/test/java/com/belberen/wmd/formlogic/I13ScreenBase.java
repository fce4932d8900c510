package com.belberen.wmd.formlogic;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import org.junit.BeforeClass;

import com.belberen.moca.MocaContext;
import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.moca.util.MocaUtils;
import com.belberen.mtf.exceptions.XFormAlreadyOnStack;
import com.belberen.mtf.terminal.RfTerminal;
import com.belberen.mtf.terminal.presentation.CForm;
import com.belberen.wmd.mtfutil.CWmdMtfUtil;

/**
 * Shared set-up of the D-K screen tests (issue 13): rows go in through the command server
 * stand-in, screens open by form id on an RF terminal stand-in signed in at warehouse I13W
 * on device I13DEV.
 */
public abstract class I13ScreenBase {

    protected static final String WH = "I13W";
    protected static final String DEV = "I13DEV";
    protected static final String USR = "I13USR";

    @BeforeClass
    public static void warehouse() throws MocaException {
        sql("delete from wh where wh_id = '" + WH + "'", "insert into wh (wh_id) values ('" + WH + "')");
    }

    /** Runs a command (committed); an SQL statement goes in brackets. */
    protected static MocaResults exec(String cmd) throws MocaException {
        MocaContext ctx = MocaUtils.currentContext();
        MocaResults rs = ctx.executeCommand(cmd);
        ctx.commit();
        return rs;
    }

    /** Runs SQL statements, each in brackets, ignoring "no rows" (for clean-up deletes). */
    protected static void sql(String... stmts) throws MocaException {
        for (String s : stmts) {
            exec("[" + s + "] catch(-1403)");
        }
    }

    /** The first column of the first row of a select, or null when there is none. */
    protected static String one(String select) throws MocaException {
        MocaResults rs = exec("[" + select + "] catch(-1403)");
        return rs.next() ? rs.getString(0) : null;
    }

    /** A policy row of I13W (cached policies are flushed). */
    protected static void policy(String polcod, String polvar, String polval, int rtnum1, String rtstr1)
            throws MocaException {
        sql("delete from poldat where polcod = '" + polcod + "' and polvar = '" + polvar
                + "' and polval = '" + polval + "' and wh_id_tmpl = '" + WH + "'");
        sql("insert into poldat (polcod, polvar, polval, wh_id_tmpl, srtseq, rtnum1, rtstr1) values ('"
                + polcod + "', '" + polvar + "', '" + polval + "', '" + WH + "', 0, " + rtnum1 + ", "
                + (rtstr1 == null ? "null" : "'" + rtstr1 + "'") + ")");
        com.belberen.wmd.policies.PolicyUtils.resetCache();
    }

    /** A terminal signed in at I13W whose input is the given lines; see open(). */
    protected static class Term {
        final ByteArrayOutputStream buf = new ByteArrayOutputStream();
        final RfTerminal t;

        Term(String input) throws Exception {
            t = new RfTerminal(new ByteArrayInputStream(input.getBytes(StandardCharsets.UTF_8)),
                    new PrintStream(buf, true));
            t.getSession().setGlobalVar("WH_ID", WH);
            t.getSession().setGlobalVar("DEVCOD", DEV);
            t.createFormLogic("LOGIN_FORM");
            t.getSession().doLogin(USR, "");
            t.setVariable("INIT_POLICIES.timerlength", "600");
        }

        CWmdMtfUtil mtf() {
            return (CWmdMtfUtil) t.getSession().getGlobalObjMap().get("WMDMTF");
        }

        Term var(String name, String value) {
            t.setVariable(name, value);
            return this;
        }

        /**
         * The screen that opens the next one in the real flow is shown below it (a menu or a
         * screen outside the project): only its form, of that id, is put on the stack.
         */
        Term from(String callerId) {
            t.push((CForm) t.createForm(callerId));
            return this;
        }

        /** Opens formId and runs it until the input ends; returns all the terminal printed. */
        String open(String formId) throws Exception {
            try {
                t.createFormLogic(formId).run();
            }
            catch (Error endOfInput) {
                // the terminal ends the run at the end of the input
            }
            catch (XFormAlreadyOnStack backToCaller) {
                // the flow went back to the caller's form put below by from()
            }
            return out();
        }

        String out() {
            return new String(buf.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
