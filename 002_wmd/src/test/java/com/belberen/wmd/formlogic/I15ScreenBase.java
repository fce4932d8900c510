package com.belberen.wmd.formlogic;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import com.belberen.moca.MocaContext;
import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.moca.util.MocaUtils;
import com.belberen.mtf.terminal.RfTerminal;
import com.belberen.mtf.terminal.presentation.CForm;
import com.belberen.wmd.mtfutil.CWmdMtfUtil;

/**
 * Shared set-up of the Q-T screen tests (issue 15): rows go in through the command server
 * stand-in, screens open by form id on an RF terminal stand-in signed in at warehouse I15W.
 */
public abstract class I15ScreenBase {

    protected static final String WH = "I15W";

    /** Runs a command and commits it; an SQL statement goes in brackets. */
    protected static MocaResults exec(String cmd) throws MocaException {
        MocaContext ctx = MocaUtils.currentContext();
        MocaResults rs = ctx.executeCommand(cmd);
        ctx.commit();
        return rs;
    }

    /** Runs SQL statements, ignoring "no rows" (for clean-up deletes). */
    protected static void sql(String... stmts) throws MocaException {
        for (String s : stmts) {
            exec("[" + s + "] catch(-1403)");
        }
    }

    /** The first column of the first row of a query, null when none. */
    protected static String first(String sqlText) throws MocaException {
        MocaResults rs = exec("[" + sqlText + "] catch(-1403)");
        return rs.next() ? rs.getString(0) : null;
    }

    /** A terminal at I15W with the given input lines and INIT_POLICIES' short timer set. */
    protected static RfTerminal term(String input) {
        RfTerminal t = new RfTerminal(input);
        t.getSession().setGlobalVar("WH_ID", WH);
        t.setVariable("INIT_POLICIES.shorttimer", "30");
        return t;
    }

    /** Puts a form of the given id on the stack, as the screen that called the one under test. */
    protected static RfTerminal caller(RfTerminal t, String formId) {
        t.push((CForm) t.createForm(formId));
        return t;
    }

    /** A terminal signed in (as I15USR) before the screen runs, so that its WMDMTF can be set up first. */
    protected static class Term {
        final ByteArrayOutputStream buf = new ByteArrayOutputStream();
        final RfTerminal t;

        Term(String input) throws Exception {
            t = new RfTerminal(new ByteArrayInputStream(input.getBytes(StandardCharsets.UTF_8)),
                    new PrintStream(buf, true));
            t.getSession().setGlobalVar("WH_ID", WH);
            t.setVariable("INIT_POLICIES.shorttimer", "30");
            t.createFormLogic("LOGIN_FORM");
            t.getSession().doLogin("I15USR", "");
        }

        CWmdMtfUtil mtf() {
            return (CWmdMtfUtil) t.getSession().getGlobalObjMap().get("WMDMTF");
        }

        /** Opens formId and runs it until the input ends; returns all the terminal printed. */
        String open(String formId) throws Exception {
            try {
                t.createFormLogic(formId).run();
            }
            catch (Error endOfInput) {
                // the terminal ends the run at the end of the input
            }
            return new String(buf.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
