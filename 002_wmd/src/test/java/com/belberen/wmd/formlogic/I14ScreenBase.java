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

/**
 * Shared set-up of the L-P screen tests (issue 14): rows go in through the command server
 * stand-in, screens open by form id on an RF terminal stand-in signed in at warehouse I14W.
 */
public abstract class I14ScreenBase {

    protected static final String WH = "I14W";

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

    /** The first column of the first row of a query, null when none. */
    protected static String first(String sqlText) throws MocaException {
        MocaResults rs = exec("[" + sqlText + "] catch(-1403)");
        return rs.next() ? rs.getString(0) : null;
    }

    /** A terminal signed in at I14W on device I14DEV whose input is the given lines. */
    protected static class Term {
        final ByteArrayOutputStream buf = new ByteArrayOutputStream();
        final RfTerminal t;

        Term(String input) throws Exception {
            t = new RfTerminal(new ByteArrayInputStream(input.getBytes(StandardCharsets.UTF_8)),
                    new PrintStream(buf, true));
            t.getSession().setGlobalVar("WH_ID", WH);
            t.getSession().setGlobalVar("DEVCOD", "I14DEV");
            t.createFormLogic("LOGIN_FORM");
            t.getSession().doLogin("I14USR", "");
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
