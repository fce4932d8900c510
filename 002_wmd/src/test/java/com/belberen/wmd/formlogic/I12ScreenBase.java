package com.belberen.wmd.formlogic;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import com.belberen.moca.MocaContext;
import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.moca.MocaUtils;
import com.belberen.mtf.terminal.RfTerminal;
import com.belberen.wmd.mtfutil.CWmdMtfUtil;

/**
 * Shared set-up of the A-C screen tests (issue 12): rows go in through the command server
 * stand-in, screens open by form id on an RF terminal stand-in signed in at warehouse I12W.
 */
public abstract class I12ScreenBase {

    protected static final String WH = "I12W";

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

    /** A terminal signed in at I12W whose input is the given lines; see open(). */
    protected static class Term {
        final ByteArrayOutputStream buf = new ByteArrayOutputStream();
        final RfTerminal t;

        Term(String input) throws Exception {
            t = new RfTerminal(new ByteArrayInputStream(input.getBytes(StandardCharsets.UTF_8)),
                    new PrintStream(buf, true));
            t.getSession().setGlobalVar("WH_ID", WH);
            t.createFormLogic("LOGIN_FORM");
            t.getSession().doLogin("I12USR", "");
        }

        CWmdMtfUtil mtf() {
            return (CWmdMtfUtil) t.getSession().getGlobalObjMap().get("WMDMTF");
        }

        Term var(String name, String value) {
            t.setVariable(name, value);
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
            return out();
        }

        String out() {
            return new String(buf.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
