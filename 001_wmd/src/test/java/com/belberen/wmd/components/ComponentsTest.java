/*
 * The tests commit what the asynchronous commands must read, start them, then poll with await
 * until the other thread's committed result shows. tearDown is overridden: the rollback alone
 * would leave rows that those threads committed. So it also deletes the SVAS warehouses and the
 * SV-typed async_res rows, then commits. run() from CommandTestSupport puts each result on its
 * first row, which await and the checks read.
 */
package com.belberen.wmd.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.moca.NotFoundException;
import com.belberen.wmd.CommandTestSupport;

import org.junit.After;
import org.junit.Test;

/**
 * The component services (publish rows, execute asynchronous command [silently], change
 * asynchronous resource asynchronously) run by their command strings. The asynchronous commands
 * run on other threads in their own transactions, so the rows they need are committed and the
 * test waits for their outcome.
 */
public class ComponentsTest extends CommandTestSupport {

    /** Waits until the query gives a row whose column has the value. */
    private static MocaResults await(String query, String column, String value) throws Exception {
        // Up to 100 tries 100 ms apart, about ten seconds, before the test fails.
        for (int i = 0; i < 100; i++) {
            try {
                MocaResults rs = run(query);
                // Calling equals on the expected value keeps a null column from throwing. A row
                // with another value is retried like a missing one.
                if (value.equals(rs.getString(column))) {
                    return rs;
                }
            }
            catch (NotFoundException e) {
                // not there yet
            }
            Thread.sleep(100);
        }
        // fail throws, so the return after it is never reached.
        fail("no " + column + " = " + value + " from " + query);
        return null;
    }

    @After
    @Override
    public void tearDown() throws MocaException {
        ctx().rollback();
        // catch(-1403) lets the cleanup go on when a test left no matching row.
        ctx().executeCommand("[delete from wh where wh_id like 'SVAS%'] catch(-1403)");
        ctx().executeCommand("[delete from async_res where async_typ like 'SV%'] catch(-1403)");
        ctx().commit();
    }

    @Test
    public void publishRowsReturnsOnePageOfTheRows() throws MocaException {
        // The prefix builds three rows, n = 1, 2, 3, held in @res and piped into publish rows.
        String rows = "{ publish data where n = 1 & publish data where n = 2 & publish data where n = 3 } >> res | ";
        // startrow counts from 0. Starting at row 1 with rows = 5 gives the two rows left, the
        // first with n = 2.
        MocaResults rs = ctx().executeCommand(rows + "publish rows where resultset = @res and rows = 5 and startrow = 1");
        assertEquals(2, rs.getRowCount());
        rs.next();
        assertEquals(2, rs.getInt("n"));
        assertEquals(1, ctx().executeCommand(rows + "publish rows where resultset = @res and rows = 1 and startrow = 0")
                .getRowCount());
        // startrow 3 lies past the last row, index 2, and a negative rows value also ends in 2004.
        // Leaving out rows or resultset ends in 2005.
        assertEquals(2004, errorCodeOf(rows + "publish rows where resultset = @res and rows = 1 and startrow = 3"));
        assertEquals(2004, errorCodeOf(rows + "publish rows where resultset = @res and rows = -1 and startrow = 0"));
        assertEquals(2005, errorCodeOf(rows + "publish rows where resultset = @res and startrow = 0"));
        assertEquals(2005, errorCodeOf("publish rows where rows = 1 and startrow = 0"));
    }

    @Test
    public void executeAsynchronousCommandRecordsTheOutcomeOnItsResource() throws Exception {
        // The call returns the resource id at once, while the command runs on another thread.
        int id = run("execute asynchronous command where command = \"[insert into wh (wh_id) values ('SVAS1')]\""
                + " and async_typ = 'SVT' and wh_id = 'SVW' and client_id = '----'").getInt("async_res_id");
        // The resource reaches COMPLETE, then the insert's row becomes visible, having been
        // committed by that thread.
        await("[select * from async_res where async_res_id = " + id + "]", "async_sts", "COMPLETE");
        await("[select wh_id from wh where wh_id = 'SVAS1']", "wh_id", "SVAS1");
        MocaResults rs = run("[select * from async_res where async_res_id = " + id + "]");
        assertEquals(100, rs.getInt("progress"));
        assertEquals("SVT", rs.getString("async_typ"));
        // a command that fails leaves its error on the resource
        id = run("execute asynchronous command where command = 'sv no such command' and pool_mode = 1"
                + " and async_typ = 'SVT' and wh_id = 'SVW' and client_id = '----'").getInt("async_res_id");
        // The failed command's code, 501, is kept in errcod.
        rs = await("[select * from async_res where async_res_id = " + id + "]", "async_sts", "FAILURE");
        assertEquals(501, rs.getInt("errcod"));
    }

    @Test
    public void executeAsynchronousCommandNeedsItsArguments() {
        // This string lacks client_id, the next lacks command, and the silent form with an empty
        // command also ends in 2005.
        String cmd = "execute asynchronous command where command = 'noop' and async_typ = 'SVT' and wh_id = 'SVW'";
        assertEquals(2005, errorCodeOf(cmd));
        assertEquals(2005, errorCodeOf("execute asynchronous command where async_typ = 'SVT' and wh_id = 'SVW'"
                + " and client_id = '----'"));
        assertEquals(2005, errorCodeOf("execute asynchronous command silently where command = ''"));
    }

    @Test
    public void executeAsynchronousCommandSilentlyRunsTheCommand() throws Exception {
        // One default run and one with pool_mode = 1, each awaited by the warehouse it inserts.
        run("execute asynchronous command silently where command = \"[insert into wh (wh_id) values ('SVAS2')]\"");
        run("execute asynchronous command silently where pool_mode = 1"
                + " and command = \"[insert into wh (wh_id) values ('SVAS3')]\"");
        await("[select wh_id from wh where wh_id = 'SVAS2']", "wh_id", "SVAS2");
        await("[select wh_id from wh where wh_id = 'SVAS3']", "wh_id", "SVAS3");
    }

    @Test
    public void changeAsynchronousResourceAsynchronouslyChangesOnlyTheGivenValues() throws Exception {
        // The row is committed so the asynchronous update can see it.
        ctx().executeSQL("insert into async_res (async_res_id, async_typ, async_sts, progress, wh_id)"
                + " values (-8, 'SVT', 'INPROGRESS', 10, 'SVW')");
        ctx().commit();
        run("change asynchronous resource asynchronously where async_res_id = -8 and progress = 50"
                + " and errmsg = 'half'");
        // The wait is on errmsg, one of the two values given. After it, progress is 50 while
        // async_sts and wh_id keep their first values.
        MocaResults rs = await("[select * from async_res where async_res_id = -8]", "errmsg", "half");
        assertEquals(50, rs.getInt("progress"));
        assertEquals("INPROGRESS", rs.getString("async_sts"));
        assertEquals("SVW", rs.getString("wh_id"));
    }
}
