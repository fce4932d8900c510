package com.belberen.wmd.formlogic;

import static org.junit.Assert.assertTrue;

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
 * Shared set-up of the screen tests: rows go in through the command server stand-in, screens open by
 * form id on an RF terminal stand-in at the warehouse of the test's group (its base class names it).
 */
public abstract class ScreenTestBase {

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

    /**
     * A load pL on device dev of warehouse wh whose sub-load pS holds a detail pD1, pD2, ... of each part given (5, 6, ...
     * units), all of distribution pDS and moving to store location pT1 of a put-to-store area pA without distribution;
     * gives the statements that clear those rows.
     */
    protected static String[] mixedDistributedLoad(String wh, String p, String dev, String... parts) throws MocaException {
        String[] rows = {"delete from invlod where lodnum = '" + p + "L'", "delete from invsub where lodnum = '" + p + "L'",
            "delete from invdtl where subnum = '" + p + "S'", "delete from invmov where lodnum like '" + p + "D_'",
            "delete from aremst where arecod = '" + p + "A'", "delete from locmst where stoloc = '" + p + "T1'",
            "delete from distro where distro_id = '" + p + "DS'"};
        sql(rows);
        sql("insert into aremst (arecod, wh_id, put_to_sto_flg, dstr_flg) values ('" + p + "A', '" + wh + "', 1, 0)",
            "insert into locmst (stoloc, wh_id, arecod, trvseq) values ('" + p + "T1', '" + wh + "', '" + p + "A', '1')",
            "insert into invlod (lodnum, stoloc, wh_id) values ('" + p + "L', '" + dev + "', '" + wh + "')",
            "insert into invsub (lodnum, subnum) values ('" + p + "L', '" + p + "S')",
            "insert into distro (distro_id, stcust, wh_id) values ('" + p + "DS', '" + p + "C', '" + wh + "')");
        for (int i = 1; i <= parts.length; i++) {
            sql("insert into invdtl (subnum, dtlnum, prtnum, prt_client_id, untqty, distro_id, distro_flg) values ('" + p + "S', '" + p + "D" + i
                    + "', '" + parts[i - 1] + "', '----', " + (i + 4) + ", '" + p + "DS', 1)",
                "insert into invmov (lodnum, lodlvl, seqnum, stoloc, wh_id) values ('" + p + "D" + i + "', 'D', 1, '" + p + "T1', '" + wh + "')");
        }
        return rows;
    }

    /** Asserts that out holds each of the texts, showing the whole output when not. */
    protected static void shows(String out, String... texts) {
        for (String s : texts) {
            assertTrue("missing '" + s + "' in:\n" + out, out.contains(s));
        }
    }

    /** Presets form variables from name=value pairs. */
    private static void preset(RfTerminal t, String... vars) {
        for (String v : vars) {
            t.setVariable(v.substring(0, v.indexOf('=')), v.substring(v.indexOf('=') + 1));
        }
    }

    /** A terminal at warehouse wh with the given input lines; name=value pairs preset form variables. */
    protected static RfTerminal terminal(String wh, String input, String... vars) {
        RfTerminal t = new RfTerminal(input);
        t.getSession().setGlobalVar("WH_ID", wh);
        preset(t, vars);
        return t;
    }

    /** Puts a form of the given id on the stack, as the screen that called the one under test. */
    protected static RfTerminal caller(RfTerminal t, String formId) {
        t.push((CForm) t.createForm(formId));
        return t;
    }

    /**
     * A terminal signed in as usr at warehouse wh (on device dev unless null) whose input is the given
     * lines; name=value pairs preset form variables. Each group's base class names its own ids in a
     * subclass T of this.
     */
    protected abstract static class Term<T extends Term<T>> {
        final ByteArrayOutputStream buf = new ByteArrayOutputStream();
        final RfTerminal t;

        Term(String input, String wh, String dev, String usr, String... vars) throws Exception {
            t = new RfTerminal(new ByteArrayInputStream(input.getBytes(StandardCharsets.UTF_8)),
                    new PrintStream(buf, true));
            t.getSession().setGlobalVar("WH_ID", wh);
            if (dev != null) {
                t.getSession().setGlobalVar("DEVCOD", dev);
            }
            t.createFormLogic("LOGIN_FORM");
            t.getSession().doLogin(usr, "");
            preset(t, vars);
        }

        CWmdMtfUtil mtf() {
            return (CWmdMtfUtil) t.getSession().getGlobalObjMap().get("WMDMTF");
        }

        @SuppressWarnings("unchecked")
        T var(String name, String value) {
            t.setVariable(name, value);
            return (T) this;
        }

        /**
         * The screen that opens the next one in the real flow is shown below it (a menu or a
         * screen outside the project): only its form, of that id, is put on the stack.
         */
        @SuppressWarnings("unchecked")
        T from(String callerId) {
            caller(t, callerId);
            return (T) this;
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
