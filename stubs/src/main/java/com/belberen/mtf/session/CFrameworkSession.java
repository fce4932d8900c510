// Plain stand-in for the RF terminal framework, a host that can't be had: only the members the project calls.
package com.belberen.mtf.session;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

import com.belberen.moca.MocaArgument;
import com.belberen.moca.MocaContext;
import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.moca.util.MocaUtils;
import com.belberen.mtf.foundation.presentation.IDisplay;
import com.belberen.mtf.foundation.presentation.IForm;
import com.belberen.mtf.foundation.presentation.ITextSelection;
import com.belberen.mtf.foundation.presentation.IWidget;

/**
 * The terminal's session. Commands run through the command server stand-in in this process, each
 * committed on its own (rolled back when it fails) unless setAutoCommit(false).
 * An "into :a, :b" clause is cut from the command and kept with its results: CMtfUtil.getResults
 * moves to the next row and gives column i of that row to the i-th target (":x" is the current
 * form's variable FORM.x, ":FORM.x" and ":global.x" are taken as written; ":FORM" alone gives each column to
 * the current form's variable of its name).
 * Global variables are one map with upper-cased names: getGlobalVar("WH_ID") is the display's
 * variable "global.wh_id".
 */
public class CFrameworkSession implements IFrameworkSession {
    private static final Logger log = Logger.getLogger(CFrameworkSession.class);
    private static final Pattern INTO = Pattern.compile(
            "(?i)\\binto\\s+(:[\\w.]+(?:\\s*,?\\s*:[\\w.]+)*)");
    public static final int LOGIN_FAILED = 523;

    private final IDisplay display;
    private final Map<String, String> globalVars = new HashMap<String, String>();
    private final Map<String, Object> globalObjMap = new HashMap<String, Object>();
    private final Map<String, MocaResults> bookMarks = new HashMap<String, MocaResults>();
    private final Map<MocaResults, List<String>> intoTargets = new IdentityHashMap<MocaResults, List<String>>();
    private final Map<MocaResults, Integer> rowsGiven = new IdentityHashMap<MocaResults, Integer>();
    private MocaResults globalResults;
    private MocaException globalException;
    private boolean autoCommit = true;
    private boolean tracing;

    public CFrameworkSession(IDisplay display) {
        this.display = display;
    }

    public MocaResults executeDSQL(String command) throws MocaException {
        return execute(command);
    }

    public MocaResults executeCommand(String command) throws MocaException {
        return execute(command);
    }

    private MocaResults execute(String command) throws MocaException {
        List<String> targets = null;
        Matcher m = INTO.matcher(command);
        if (m.find()) {
            targets = new ArrayList<String>();
            for (String t : m.group(1).split("[\\s,]+")) {
                targets.add(t.substring(1));
            }
            command = command.substring(0, m.start()) + " " + command.substring(m.end());
        }
        MocaContext ctx = MocaUtils.currentContext();
        log.debug("execute: " + command);
        if (autoCommit) {
            // each command is its own unit of work, as one request to the server
            ctx.commit();
        }
        try {
            MocaResults rs = ctx.executeCommand(command);
            if (autoCommit) {
                ctx.commit();
            }
            globalResults = rs;
            globalException = null;
            if (targets != null && rs != null) {
                intoTargets.put(rs, targets);
            }
            return rs;
        } catch (MocaException e) {
            globalResults = null;
            globalException = e;
            if (autoCommit) {
                ctx.rollback();
            }
            throw e;
        }
    }

    /**
     * See CMtfUtil.getResults: the row after the last one it gave from these results, whether or
     * not the screen moved their cursor itself (rs.next() before getResults); bookmarked results
     * read on from their cursor.
     */
    public int nextResultsRow() {
        MocaResults rs = globalResults;
        Integer given = rs == null ? null : rowsGiven.get(rs);
        int k = given == null ? 0 : given;
        if (rs == null || k >= rs.getRowCount()) {
            return -1403;
        }
        List<String> targets = intoTargets.get(rs);
        ITextSelection list = targets != null && targets.size() == 1 ? textSelection(targets.get(0)) : null;
        if (list != null) {
            // into :list, a text selection of the current form: every row is an item of the list
            list.addItemsMocaRs(rs);
            rowsGiven.put(rs, rs.getRowCount());
            return 0;
        }
        if (bookMarks.containsValue(rs)) {
            // a bookmarked (restored) result set reads on from its cursor, where the screen left it
            if (!rs.next()) {
                return -1403;
            }
        } else {
            rs.reset();
            for (int i = 0; i <= k; i++) {
                rs.next();
            }
        }
        rowsGiven.put(rs, k + 1);
        if (targets != null && targets.size() == 1 && targets.get(0).equals("FORM")) {
            // into :FORM: each column goes to the current form's variable of its name
            IForm frm = display.getCurrentFormOnStack();
            for (int i = 0; i < rs.getColumnCount(); i++) {
                display.setVariable((frm == null ? "" : frm.getIdentifier()) + "." + rs.getColumnName(i).toLowerCase(),
                        rs.isNull(i) ? "" : rs.getString(i));
            }
        } else if (targets != null) {
            for (int i = 0; i < targets.size() && i < rs.getColumnCount(); i++) {
                String name = targets.get(i);
                if (name.indexOf('.') < 0) {
                    IForm frm = display.getCurrentFormOnStack();
                    name = (frm == null ? "" : frm.getIdentifier()) + "." + name;
                }
                display.setVariable(name, rs.isNull(i) ? "" : rs.getString(i));
            }
        }
        return 0;
    }

    private ITextSelection textSelection(String name) {
        IForm frm = display.getCurrentFormOnStack();
        if (frm != null && name.indexOf('.') < 0) {
            for (IWidget w : frm.getLstOfWidgets()) {
                if (w instanceof ITextSelection && name.equals(w.getIdentifier())) {
                    return (ITextSelection) w;
                }
            }
        }
        return null;
    }

    public MocaResults getGlobalMocaResults() {
        return globalResults;
    }

    public void setGlobalMocaResults(MocaResults rs) {
        globalResults = rs;
    }

    public MocaException getGlobalMocaException() {
        return globalException;
    }

    public void setGlobalMocaException(MocaException e) {
        globalException = e;
    }

    public Map<String, Object> getGlobalObjMap() {
        return globalObjMap;
    }

    public void setGlobalObjMap(String key, Object value) {
        globalObjMap.put(key, value);
    }

    public String getGlobalVar(String name) {
        return globalVars.get(name.toUpperCase());
    }

    public void setGlobalVar(String name, String value) {
        globalVars.put(name.toUpperCase(), value);
    }

    public void addBookMark(String name, MocaResults rs) {
        bookMarks.put(name, rs);
    }

    public MocaResults getBookMark(String name) {
        return bookMarks.get(name);
    }

    public void clearBookMark(String name) {
        bookMarks.remove(name);
    }

    public void clearAllBookMarks() {
        bookMarks.clear();
    }

    /** The message's text in the session's locale from les_mls_cat; the id when there is none. */
    public String getMlsCatalogEntry(String mlsId) {
        try {
            MocaResults rs = MocaUtils.currentContext().executeSQL(
                    "select mls_text from les_mls_cat where mls_id = :mls_id and locale_id = :locale_id",
                    new MocaArgument("mls_id", mlsId), new MocaArgument("locale_id", getGlobalVar("LOCALE_ID")));
            if (rs.next() && rs.getString("mls_text") != null) {
                return rs.getString("mls_text");
            }
        } catch (MocaException e) {
            log.debug("no text for " + mlsId + ": " + e.getMessage());
        }
        return mlsId;
    }

    /**
     * Sign-in stand-in: any non-empty user id is accepted (0); an empty one is refused. As the host's
     * sign-in, it sets the globals the screens read when they are built: the user, and the warehouse
     * (kept when a setting gave it, else the device's row in rftmst when it has exactly one).
     */
    public int doLogin(String usrId, String password) {
        if (usrId == null || usrId.trim().isEmpty()) {
            return LOGIN_FAILED;
        }
        setGlobalVar("USR_ID", usrId.trim());
        // the signed-in user's session: @@usr_id and @@locale_id in the commands it runs
        com.belberen.moca.server.ServerContext ctx = (com.belberen.moca.server.ServerContext) MocaUtils.currentContext();
        if (getGlobalVar("WH_ID") == null || getGlobalVar("WH_ID").isEmpty()) {
            try {
                MocaResults rs = ctx.executeSQL("select wh_id from rftmst where devcod = :devcod",
                        new MocaArgument("devcod", getGlobalVar("DEVCOD")));
                if (rs.getRowCount() == 1 && rs.next()) {
                    setGlobalVar("WH_ID", rs.getString("wh_id"));
                }
            } catch (MocaException e) {
                log.debug("no device row for " + getGlobalVar("DEVCOD") + ": " + e.getMessage());
            }
        }
        ctx.setSystemVariable("usr_id", usrId.trim());
        ctx.setSystemVariable("locale_id", getGlobalVar("LOCALE_ID"));
        ctx.setSystemVariable("devcod", getGlobalVar("DEVCOD"));
        if (getGlobalVar("WH_ID") != null) {
            ctx.setSystemVariable("wh_id", getGlobalVar("WH_ID"));
        }
        return 0;
    }

    /** Authentication stand-in: as doLogin, without signing in. */
    public int doAuthenticate(String usrId, String password) {
        return usrId == null || usrId.trim().isEmpty() ? LOGIN_FAILED : 0;
    }

    /**
     * The stand-in's sign-in keeps no passwords: the change is accepted for a non-empty user and, as the
     * host's change, clears the user's must-change flag (les_usr_ath.pswd_chg_flg).
     */
    public int changePassword(String usrId, String oldPassword, String newPassword) {
        int status = doAuthenticate(usrId, oldPassword);
        if (status == 0) {
            try {
                MocaContext ctx = MocaUtils.currentContext();
                ctx.executeSQL("update les_usr_ath set pswd_chg_flg = 0 where usr_id = :usr_id",
                        new MocaArgument("usr_id", usrId.trim()));
                ctx.commit();
            } catch (MocaException e) {
                log.debug("no sign-in row for " + usrId + ": " + e.getMessage());
            }
        }
        return status;
    }

    public void doLogout() {
        globalVars.remove("USR_ID");
    }

    /** The stand-in's sign-in keeps no password expiry. */
    public int getDaysToPasswordExpiration() {
        return 0;
    }

    public void setAutoCommit(boolean autoCommit) {
        this.autoCommit = autoCommit;
    }

    public boolean isSessionTracingEnabled() {
        return tracing;
    }

    public void disableSessionTracing() {
        tracing = false;
    }

    /** Tracing is the log4j log in this stand-in; only the flag is kept. */
    public void enableSessionTracing(String level, String file) {
        tracing = true;
    }
}
