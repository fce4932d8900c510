package com.belberen.wmd;

import static org.junit.Assert.fail;

import com.belberen.moca.MocaContext;
import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.moca.util.MocaUtils;

import org.junit.After;

/**
 * What the command tests share: the context, running a command or SQL statement, the error a
 * command ends in, and the rollback after each test (a test class overrides tearDown when it
 * cleans up otherwise).
 */
public abstract class CommandTestSupport {

    public static MocaContext ctx() {
        return MocaUtils.currentContext();
    }

    public static void sql(String s) throws MocaException {
        ctx().executeSQL(s);
    }

    /** The command's results, on their first row. */
    public static MocaResults run(String cmd) throws MocaException {
        MocaResults rs = ctx().executeCommand(cmd);
        rs.next();
        return rs;
    }

    /** The statement's results, on their first row. */
    public static MocaResults query(String s) throws MocaException {
        MocaResults rs = ctx().executeSQL(s);
        rs.next();
        return rs;
    }

    /** Column col of the statement's first row. */
    public static String first(String select, String col) throws MocaException {
        return query(select).getString(col);
    }

    /** The error the command ends in; fails when it ends without one. */
    public static MocaException errorOf(String cmd) {
        try {
            ctx().executeCommand(cmd);
        }
        catch (MocaException e) {
            return e;
        }
        fail("no error from " + cmd);
        return null;
    }

    /** The code of the error the command ends in; fails when it ends without one. */
    public static int errorCodeOf(String cmd) {
        return errorOf(cmd).getErrorCode();
    }

    @After
    public void tearDown() throws MocaException {
        ctx().rollback();
    }
}
