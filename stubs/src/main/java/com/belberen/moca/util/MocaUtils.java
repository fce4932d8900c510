// Plain stand-in for the command server that cannot be had.
package com.belberen.moca.util;

import com.belberen.moca.AsynchronousExecutor;
import com.belberen.moca.EditableResults;
import com.belberen.moca.MocaContext;
import com.belberen.moca.MocaResults;
import com.belberen.moca.RowIterator;
import com.belberen.moca.server.CommandServer;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Callable;

/**
 * The way in to the server (the current context) and helpers over result sets and dates.
 */
public class MocaUtils {
    private MocaUtils() {
    }

    /**
     * The calling thread's context; the server starts on the first call in the JVM.
     */
    public static MocaContext currentContext() {
        return CommandServer.currentContext();
    }

    public static AsynchronousExecutor asyncExecutor() {
        return CommandServer.asyncExecutor();
    }

    /**
     * Joins the parts into one string; a Callable part is called for its value.
     */
    public static String concat(Object... parts) {
        StringBuilder sb = new StringBuilder();
        for (Object part : parts) {
            if (part instanceof Callable) {
                try {
                    part = ((Callable<?>) part).call();
                }
                catch (Exception e) {
                    part = e;
                }
            }
            sb.append(part);
        }
        return sb.toString();
    }

    /**
     * A date as the server passes dates in text: YYYYMMDDHH24MISS.
     */
    public static String formatDate(Date date) {
        return date == null ? null : new SimpleDateFormat(DATE_FORMAT).format(date);
    }

    /**
     * Reads YYYYMMDDHH24MISS (or YYYYMMDD); null for null, empty or unreadable text.
     */
    public static Date parseDate(String text) {
        if (text == null || text.trim().isEmpty()) {
            return null;
        }
        String t = text.trim();
        try {
            return new SimpleDateFormat(t.length() == 8 ? "yyyyMMdd" : DATE_FORMAT).parse(t);
        }
        catch (ParseException e) {
            return null;
        }
    }

    /**
     * Adds to dest each column of src that dest does not have.
     */
    public static void copyColumns(EditableResults dest, MocaResults src) {
        for (int i = 0; i < src.getColumnCount(); i++) {
            dest.addColumn(src.getColumnName(i), src.getColumnType(i));
        }
    }

    /**
     * Appends every row of src to dest, by column name, for the columns dest has. The cursor
     * of src is left alone.
     */
    public static void copyRows(EditableResults dest, MocaResults src) {
        for (RowIterator row = src.getRows(); row.next();) {
            dest.addRow();
            for (int i = 0; i < src.getColumnCount(); i++) {
                if (dest.containsColumn(src.getColumnName(i))) {
                    dest.setValue(src.getColumnName(i), row.getValue(i));
                }
            }
        }
    }

    /**
     * Copies the columns and then the rows of src into dest.
     */
    public static void copyResults(EditableResults dest, MocaResults src) {
        copyColumns(dest, src);
        copyRows(dest, src);
    }

    /**
     * Same as copyResults: adds the missing columns, appends the rows.
     */
    public static void mergeResults(EditableResults dest, MocaResults src) {
        copyResults(dest, src);
    }

    /**
     * Appends the current row of src to dest, by column name.
     */
    public static void copyCurrentRow(EditableResults dest, MocaResults src) {
        dest.addRow();
        for (int i = 0; i < src.getColumnCount(); i++) {
            if (dest.containsColumn(src.getColumnName(i))) {
                dest.setValue(src.getColumnName(i), src.getValue(i));
            }
        }
    }

    /**
     * Appends the current row of the iterator to dest, column by column in order.
     */
    public static void copyCurrentRowByIndex(EditableResults dest, RowIterator row) {
        dest.addRow();
        for (int i = 0; i < dest.getColumnCount(); i++) {
            dest.setValue(dest.getColumnName(i), row.getValue(i));
        }
    }

    private static final String DATE_FORMAT = "yyyyMMddHHmmss";
}
