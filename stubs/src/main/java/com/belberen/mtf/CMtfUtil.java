// Plain stand-in for the RF terminal framework, a host that can't be had: only the members the project calls.
package com.belberen.mtf;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.log4j.Logger;

import com.belberen.moca.MocaResults;
import com.belberen.mtf.foundation.presentation.IDisplay;
import com.belberen.mtf.foundation.presentation.IEntryField;
import com.belberen.mtf.foundation.presentation.IForm;
import com.belberen.mtf.foundation.presentation.ITextSelection;
import com.belberen.mtf.session.CFrameworkSession;
import com.belberen.mtf.terminal.RfTerminal;

/**
 * Helpers of the form logic. The int answers follow the screens: 1 = yes/equal, 0 = no (verifyLastForm: 0 = equal);
 * compare gives -1/0/1; getResults and restoreBookMark give 0, or -1403 when there is no row.
 */
public class CMtfUtil {
    public static final int NO_ROWS = -1403;

    private static String nullToEmpty(String v) {
        return v == null ? "" : v;
    }

    /** 1 when both texts are equal, else 0. */
    public static int verify(String a, String b) {
        return nullToEmpty(a).equals(nullToEmpty(b)) ? 1 : 0;
    }

    /** 1 when the text is the number's text, else 0. */
    public static int verify(String a, int b) {
        return verify(a, String.valueOf(b));
    }

    /** 1 when the texts are equal in their first len characters, else 0. */
    public static int verifyString(String a, String b, String len) {
        return verifyString(a, b, Integer.parseInt(len.trim()));
    }

    /** 1 when the texts are equal in their first n characters, else 0. */
    public static int verifyString(String a, String b, int n) {
        String x = nullToEmpty(a), y = nullToEmpty(b);
        x = x.length() > n ? x.substring(0, n) : x;
        y = y.length() > n ? y.substring(0, n) : y;
        return x.equals(y) ? 1 : 0;
    }

    /** -1, 0 or 1 as a is less, equal or greater than b: as numbers when both are numbers. */
    public static int compare(String a, String b) {
        int c;
        try {
            c = Double.compare(Double.parseDouble(nullToEmpty(a).trim()), Double.parseDouble(nullToEmpty(b).trim()));
        } catch (NumberFormatException e) {
            c = nullToEmpty(a).compareTo(nullToEmpty(b));
        }
        return Integer.signum(c);
    }

    /** -1, 0 or 1 as the text is shorter than, as long as or longer than len. */
    public static int compareLength(String text, String len) {
        return Integer.signum(nullToEmpty(text).length() - Integer.parseInt(nullToEmpty(len).trim()));
    }

    /** 1 when the field holds text, else 0. */
    public static int length(IEntryField ef) {
        return length(ef.getText());
    }

    /** 1 when the text is not empty, else 0. */
    public static int length(String text) {
        return nullToEmpty(text).length() > 0 ? 1 : 0;
    }

    /** The text as a number; the default when it is not one (logged to the given logger, if any). */
    public static int parseInteger(String text, int defaultValue, Logger log) {
        try {
            return Integer.parseInt(nullToEmpty(text).trim());
        } catch (NumberFormatException e) {
            if (log != null) {
                log.warn("not a number: '" + text + "', using " + defaultValue);
            }
            return defaultValue;
        }
    }

    /** Date as the server's datetime text, yyyyMMddHHmmss. */
    public static String convertToBelbeRenDatetimeFormat(Date date) {
        return date == null ? "" : new SimpleDateFormat("yyyyMMddHHmmss").format(date);
    }

    /**
     * Stays in the field (returns false). Given a form id, that form enters again (onFormEntry
     * runs again) at once: the rest of the running action does not run.
     */
    public static boolean reenter(String formId) {
        if (formId != null && formId.length() > 0) {
            RfTerminal.current().reenter(formId);
        }
        return false;
    }

    /** The column's text in the current row; "" when there is no such row or column. */
    public static String getValue(MocaResults rs, String column) {
        if (rs == null || rs.getRowCount() == 0 || !rs.containsColumn(column) || rs.isNull(column)) {
            return "";
        }
        return nullToEmpty(rs.getString(column));
    }

    /**
     * Moves the session's last results to their next row and gives that row's values to the
     * "into :var" targets of the command that made them. 0, or -1403 when no row is left.
     */
    public static int getResults(IDisplay display) {
        return ((CFrameworkSession) display.getSession()).nextResultsRow();
    }

    /** Makes the bookmarked results the session's last results. 0, or -1403 when there is none. */
    public static int restoreBookMark(IDisplay display, String name) {
        MocaResults rs = display.getSession().getBookMark(name);
        display.getSession().setGlobalMocaResults(rs);
        return rs == null ? NO_ROWS : 0;
    }

    /** The column whose value the selection gives back as its text. */
    public static void setReturnColumn(ITextSelection ts, String column) {
        ts.setRetFields(column);
    }

    /** 0 when the form shown before the current one is formId, else 1 (its callers take 0 as the match). */
    public static int verifyLastForm(IDisplay display, String formId) {
        return 1 - verify(RfTerminal.current().getLastFormId(), formId);
    }

    /** 1 when the form below the current one on the stack is formId, else 0. */
    public static int verifyPreviousForm(IDisplay display, String formId) {
        IForm frm = display.getPreviousFormOnStack();
        return frm != null && formId.equals(frm.getIdentifier()) ? 1 : 0;
    }
}
