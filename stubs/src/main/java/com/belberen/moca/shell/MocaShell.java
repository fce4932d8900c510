// Plain stand-in for the command server that cannot be had.
package com.belberen.moca.shell;

import com.belberen.moca.MocaContext;
import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.moca.server.dispatch.ErrorMessageBuilder;
import com.belberen.moca.util.MocaUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;


/**
 * The command server's shell: starts the server (schema, definitions, libraries, hooks), then
 * runs each argument as a command, or else each line of standard input (a line ending in \
 * goes on to the next). Each result set is printed as a table, each error as
 * "ERROR code: message". A command that succeeds is committed, one that fails rolled back.
 * The exit status is 1 when a command failed.
 */
public class MocaShell {

    public static void main(String[] args) throws IOException {
        PrintStream out = System.out;
        MocaContext ctx = MocaUtils.currentContext();
        boolean failed = false;
        if (args.length > 0) {
            for (String command : args) {
                failed |= !run(ctx, command, out);
            }
        }
        else {
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in,
                StandardCharsets.UTF_8));
            StringBuilder command = new StringBuilder();
            for (String line = in.readLine(); line != null; line = in.readLine()) {
                if (line.endsWith("\\")) {
                    command.append(line, 0, line.length() - 1).append('\n');
                    continue;
                }
                command.append(line);
                if (!command.toString().trim().isEmpty()) {
                    failed |= !run(ctx, command.toString(), out);
                }
                command.setLength(0);
            }
        }
        out.flush();
        awaitAsynchronousWork();
        System.exit(failed ? 1 : 0);
    }

    /**
     * Waits until no asynchronous work of the session runs: each pool thread of the shell's
     * thread group that runs a task (in runWorker, not waiting in getTask for the next one), or
     * is just starting, finishes it, so that its work is committed before the exit.
     */
    private static void awaitAsynchronousWork() {
        ThreadGroup group = Thread.currentThread().getThreadGroup();
        for (boolean busy = true; busy;) {
            busy = false;
            Thread[] threads = new Thread[group.activeCount() + 16];
            for (int i = group.enumerate(threads) - 1; i >= 0; i--) {
                List<String> frames = new ArrayList<String>();
                for (StackTraceElement e : threads[i].getStackTrace()) {
                    frames.add(e.getClassName() + "." + e.getMethodName());
                }
                // a thread just started shows no frames yet
                busy |= frames.isEmpty() || frames.contains(RUN_WORKER) && !frames.contains(GET_TASK);
            }
            try {
                Thread.sleep(busy ? 20 : 0);
            }
            catch (InterruptedException e) {
                return;
            }
        }
    }

    private static final String RUN_WORKER = ThreadPoolExecutor.class.getName() + ".runWorker";
    private static final String GET_TASK = ThreadPoolExecutor.class.getName() + ".getTask";

    private static boolean run(MocaContext ctx, String command, PrintStream out) {
        out.println("> " + command.trim());
        try {
            MocaResults res = ctx.executeCommand(command);
            ctx.commit();
            print(res, out);
            return true;
        }
        catch (MocaException e) {
            out.println("ERROR " + e.getErrorCode() + ": " + new ErrorMessageBuilder(
                e.getErrorCode(), e.getMessage(), e.getArgList(), null).getMessage());
            try {
                ctx.rollback();
            }
            catch (MocaException r) {
                out.println("ERROR " + r.getErrorCode() + ": " + r.getMessage());
            }
            return false;
        }
        catch (RuntimeException e) {
            out.println("ERROR: " + e);
            return false;
        }
    }

    /**
     * The result set as a table: column names, a rule, the rows, then the row count.
     */
    private static void print(MocaResults res, PrintStream out) {
        int cols = res.getColumnCount();
        if (cols == 0) {
            out.println("(done)");
            return;
        }
        List<String[]> rows = new ArrayList<String[]>();
        int[] width = new int[cols];
        String[] head = new String[cols];
        for (int c = 0; c < cols; c++) {
            head[c] = res.getColumnName(c);
            width[c] = head[c].length();
        }
        res.reset();
        while (res.next()) {
            String[] row = new String[cols];
            for (int c = 0; c < cols; c++) {
                row[c] = res.isNull(c) ? "" : String.valueOf(res.getString(c));
                width[c] = Math.max(width[c], row[c].length());
            }
            rows.add(row);
        }
        res.reset();
        out.println(line(head, width));
        StringBuilder rule = new StringBuilder();
        for (int c = 0; c < cols; c++) {
            rule.append(c == 0 ? "" : "-+-").append(repeat('-', width[c]));
        }
        out.println(rule);
        for (String[] row : rows) {
            out.println(line(row, width));
        }
        out.println("(" + rows.size() + " row" + (rows.size() == 1 ? "" : "s") + ")");
    }

    private static String line(String[] cells, int[] width) {
        StringBuilder sb = new StringBuilder();
        for (int c = 0; c < cells.length; c++) {
            sb.append(c == 0 ? "" : " | ").append(cells[c]).append(repeat(' ', width[c] - cells[c].length()));
        }
        return sb.toString().replaceAll("\\s+$", "");
    }

    private static String repeat(char ch, int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(ch);
        }
        return sb.toString();
    }
}
