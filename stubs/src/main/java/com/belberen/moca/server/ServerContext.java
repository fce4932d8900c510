// Plain stand-in for the command server that cannot be had.
package com.belberen.moca.server;

import com.belberen.moca.EditableResults;
import com.belberen.moca.MocaArgument;
import com.belberen.moca.MocaContext;
import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.moca.MocaType;
import com.belberen.moca.MocaValue;
import com.belberen.moca.NotFoundException;
import com.belberen.moca.SimpleResults;
import com.belberen.moca.util.MocaUtils;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * One thread's context: one JDBC connection (its own transaction), the argument stack, the
 * status of the last command (@?), system variables and savepoints.
 */
public class ServerContext implements MocaContext {

    ServerContext(CommandServer server, Connection conn) {
        _server = server;
        _conn = conn;
        push(null, null);
    }

    // ---------------------------------------------------------------- MocaContext

    @Override
    public MocaResults executeCommand(String command) throws MocaException {
        return execute(command, null);
    }

    @Override
    public MocaResults executeCommand(String command, Map<String, ?> args) throws MocaException {
        return execute(command, args);
    }

    @Override
    public MocaResults executeCommand(String command, MocaArgument... args) throws MocaException {
        return execute(command, toMap(args));
    }

    @Override
    public MocaResults executeInline(String command) throws MocaException {
        return execute(command, null);
    }

    @Override
    public MocaResults executeInline(String command, Map<String, ?> args) throws MocaException {
        return execute(command, args);
    }

    @Override
    public MocaResults executeInline(String command, MocaArgument... args) throws MocaException {
        return execute(command, toMap(args));
    }

    @Override
    public MocaResults executeSQL(String sql) throws MocaException {
        return rewound(runSql(sql, null));
    }

    @Override
    public MocaResults executeSQL(String sql, Map<String, ?> args) throws MocaException {
        return rewound(runSql(sql, args));
    }

    @Override
    public MocaResults executeSQL(String sql, MocaArgument... args) throws MocaException {
        return rewound(runSql(sql, toMap(args)));
    }

    @Override
    public MocaContext getDb() {
        return this;
    }

    @Override
    public String getDbType() {
        // This stub always answers ORACLE, whatever database the connection reaches; the H2 error
        // codes handled in executeBound show the connection is not an Oracle one, whereas the
        // public context reports the type of the database it is connected to.
        return "ORACLE";
    }

    @Override
    public MocaArgument[] getArgs() {
        List<MocaArgument> list = new ArrayList<MocaArgument>();
        for (Bound b : commandArgs()) {
            if (b._name != null) {
                list.add(new MocaArgument(b._name, b._value));
            }
        }
        return list.toArray(new MocaArgument[list.size()]);
    }

    @Override
    public MocaValue getStackVariable(String name) {
        Frame f = frameOf(name.toLowerCase());
        if (f == null) {
            return null;
        }
        Object v = f._vars.get(name.toLowerCase());
        return new MocaValue(MocaType.forValue(v), v);
    }

    @Override
    public String getVariable(String name) {
        Object v = lookup(name);
        return v == null ? null : Nodes.text(v);
    }

    @Override
    public String getSystemVariable(String name) {
        return _system.get(name.toLowerCase());
    }

    /**
     * Sets a system variable (@@name), such as usr_id, wh_id or locale_id of a signed-in user.
     */
    public void setSystemVariable(String name, String value) {
        _system.put(name.toLowerCase(), value);
    }

    @Override
    public EditableResults newResults() {
        return new SimpleResults();
    }

    @Override
    public void commit() throws MocaException {
        try {
            _conn.commit();
            _savepoints.clear();
        }
        catch (SQLException e) {
            throw sqlError(e, "commit");
        }
    }

    @Override
    public void rollback() throws MocaException {
        try {
            _conn.rollback();
            _savepoints.clear();
        }
        catch (SQLException e) {
            throw sqlError(e, "rollback");
        }
    }

    @Override
    public void trace(String message) {
        TRACE.debug(message);
    }

    @Override
    public void trace(int level, String message) {
        // The level argument is ignored in this stub: every message goes to the trace logger at
        // debug, whatever level is given.
        TRACE.debug(message);
    }

    @Override
    public void logDebug(String message) {
        LOG.debug(message);
    }

    @Override
    public void logError(String message) {
        LOG.error(message);
    }

    // ---------------------------------------------------------------- running

    private MocaResults execute(String command, Map<String, ?> args) throws MocaException {
        Nodes.Node node = CommandParser.parse(command);
        push(args, null);
        try {
            MocaResults res = node.run(this);
            return res == null ? new SimpleResults() : rewound(res);
        }
        finally {
            pop();
        }
    }

    /**
     * Runs a command: its where-arguments are evaluated, then put on the stack as a new level.
     */
    MocaResults runCommand(String name, boolean caret, List<Nodes.Arg> args) throws MocaException {
        List<Bound> bound = new ArrayList<Bound>();
        Map<String, Object> vars = new LinkedHashMap<String, Object>();
        for (Nodes.Arg a : args) {
            if (a._kind == Nodes.Arg.ALL) {
                for (Bound b : commandArgs()) {
                    if (b._name == null) {
                        bound.add(b);
                    }
                    else if (!vars.containsKey(b._name)) {
                        bound.add(b);
                        vars.put(b._name, b._value);
                    }
                }
            }
            else if (a._kind == Nodes.Arg.RAW) {
                bound.add(new Bound(null, a._op, a._value.eval(this)));
            }
            else if (a._kind == Nodes.Arg.IF_PRESENT) {
                String col = a._name.substring(a._name.lastIndexOf('.') + 1);
                Object v = lookup(col);
                if (!Nodes.isNull(v)) {
                    bound.add(new Bound(col, a._op, v));
                    vars.put(col, v);
                }
            }
            else {
                Object v = a._value == null ? null : a._value.eval(this);
                bound.add(new Bound(a._name, a._op, v));
                // a qualified argument (invsub.subnum) is on the stack under its column name
                vars.put(a._name.substring(a._name.lastIndexOf('.') + 1), v);
            }
        }
        push(vars, bound);
        try {
            MocaResults res = _server.run(this, name, caret);
            if (res != null) {
                res.reset();
            }
            return res;
        }
        finally {
            pop();
        }
    }

    static boolean isBuiltin(String name) {
        return BUILTINS.contains(name);
    }

    /**
     * Runs a built-in command.
     */
    MocaResults builtin(String name) throws MocaException {
        switch (name) {
            case "publish data": {
                SimpleResults res = new SimpleResults();
                List<Bound> given = new ArrayList<Bound>();
                for (Bound b : commandArgs()) {
                    if (b._name != null) {
                        given.add(b);
                        res.addColumn(b._name, b._value == null ? MocaType.STRING
                            : MocaType.forValue(b._value));
                    }
                }
                res.addRow();
                for (Bound b : given) {
                    res.setValue(b._name, b._value);
                }
                return res;
            }
            case "filter data": {
                // Publishes the row the pipe handed down (the level the caller filters to) with
                // the command's other where-arguments.
                Map<String, Object> row = new LinkedHashMap<String, Object>();
                for (int i = _frames.size() - 2; i >= 0; i--) {
                    if (_frames.get(i)._args == null) {
                        row.putAll(_frames.get(i)._vars);
                        break;
                    }
                }
                for (Bound b : commandArgs()) {
                    if (b._name != null && !b._name.equals("moca_filter_level")) {
                        row.put(b._name, b._value);
                    }
                }
                SimpleResults res = new SimpleResults();
                res.addRow(row);
                return res;
            }
            case "publish data combination": {
                SimpleResults res = new SimpleResults();
                for (Bound b : commandArgs()) {
                    if (b._value instanceof MocaResults) {
                        MocaUtils.mergeResults(res, (MocaResults) b._value);
                    }
                }
                return res;
            }
            case "publish top rows": {
                SimpleResults res = new SimpleResults();
                Object src = lookup("res");
                if (src instanceof MocaResults) {
                    MocaResults all = (MocaResults) src;
                    MocaUtils.copyColumns(res, all);
                    int rows = intArg("rows");
                    all.reset();
                    for (int i = 0; i < rows && all.next(); i++) {
                        MocaUtils.copyCurrentRow(res, all);
                    }
                    all.reset();
                }
                return res;
            }
            case "set return status": {
                int status = intArg("status");
                if (status != 0) {
                    MocaException e = error(status, null);
                    for (Bound b : commandArgs()) {
                        if (b._name != null && !b._name.equals("status")) {
                            e.addLookupArg(b._name, b._value);
                        }
                    }
                    throw e;
                }
                return NO_RESULTS;
            }
            case "execute server command":
                // the command text of cmd, run on this stack
                return CommandParser.parse(String.valueOf(lookup("cmd"))).run(this);
            case "hide stack variable":
                _frames.get(_frames.size() - 2)._hidden.add(String.valueOf(lookup("name")).toLowerCase());
                return NO_RESULTS;
            case "commit":
                commit();
                return NO_RESULTS;
            case "rollback":
                rollback();
                return NO_RESULTS;
            case "set savepoint": {
                String sp = String.valueOf(lookup("savepoint"));
                try {
                    _savepoints.put(sp, _conn.setSavepoint(sp));
                }
                catch (SQLException e) {
                    throw sqlError(e, name);
                }
                return NO_RESULTS;
            }
            case "rollback to savepoint": {
                String sp = String.valueOf(lookup("savepoint"));
                Savepoint point = _savepoints.get(sp);
                if (point == null) {
                    throw new MocaException(SQL_ERROR, "No savepoint " + sp);
                }
                try {
                    _conn.rollback(point);
                }
                catch (SQLException e) {
                    throw sqlError(e, name);
                }
                return NO_RESULTS;
            }
            case "sort result set": {
                // the rows of rs ordered by the columns of sort_list (comma-separated, ascending, nulls first)
                SimpleResults res = new SimpleResults();
                Object src = lookup("rs");
                if (src instanceof MocaResults) {
                    MocaResults all = (MocaResults) src;
                    MocaUtils.copyColumns(res, all);
                    List<Object[]> rows = new ArrayList<Object[]>();
                    all.reset();
                    while (all.next()) {
                        Object[] row = new Object[all.getColumnCount()];
                        for (int i = 0; i < row.length; i++) {
                            row[i] = all.getValue(i);
                        }
                        rows.add(row);
                    }
                    all.reset();
                    List<Integer> keys = new ArrayList<Integer>();
                    for (String col : String.valueOf(lookup("sort_list")).split(",")) {
                        for (int i = 0; i < all.getColumnCount(); i++) {
                            if (all.getColumnName(i).equalsIgnoreCase(col.trim())) {
                                keys.add(i);
                            }
                        }
                    }
                    rows.sort((a, b) -> {
                        for (int k : keys) {
                            int c = a[k] == null ? (b[k] == null ? 0 : -1) : b[k] == null ? 1
                                : a[k] instanceof Comparable && a[k].getClass() == b[k].getClass()
                                    ? ((Comparable<Object>) a[k]).compareTo(b[k])
                                    : a[k].toString().compareTo(b[k].toString());
                            if (c != 0) {
                                return c;
                            }
                        }
                        return 0;
                    });
                    for (Object[] row : rows) {
                        res.addRow();
                        for (int i = 0; i < row.length; i++) {
                            res.setValue(i, row[i]);
                        }
                    }
                    res.reset();
                }
                return res;
            }
            case "write trace message":
                trace(String.valueOf(lookup("message")));
                return NO_RESULTS;
            case "set trace": {
                // the session's trace is the trace log: activate = 1 turns it on, 0 off
                org.apache.log4j.Level level = intArg("activate") == 1 ? org.apache.log4j.Level.DEBUG : null;
                TRACE.setLevel(level);
                TRACE.info("trace " + (level == null ? "off" : "on, level " + lookup("trclvl")
                    + ", file " + lookup("trcfil")));
                return NO_RESULTS;
            }
            case "dump stack": {
                // one row: each variable on the stack that the command sees, by its name
                Set<String> names = new java.util.LinkedHashSet<String>();
                for (Frame f : _frames) {
                    names.addAll(f._vars.keySet());
                }
                Map<String, Object> row = new LinkedHashMap<String, Object>();
                for (String n : names) {
                    Object v = lookup(n);
                    if (frameOf(n) != null && !(v instanceof MocaResults)) {
                        row.put(n, v);
                    }
                }
                SimpleResults res = new SimpleResults();
                res.addRow(row);
                return res;
            }
            case "convert column results to string": {
                // the values of one column of a result set, joined by commas, as result_string;
                // the set is given itself (resultset) or by the name of its variable (result)
                Object src = lookup("resultset");
                if (!(src instanceof MocaResults) && lookup("result") != null) {
                    src = lookup(String.valueOf(lookup("result")));
                }
                Object column = lookup("column") != null ? lookup("column") : lookup("colnam");
                StringBuilder text = new StringBuilder();
                if (src instanceof MocaResults) {
                    MocaResults all = (MocaResults) src;
                    all.reset();
                    while (all.next()) {
                        text.append(text.length() == 0 ? "" : ",").append(
                            all.isNull(String.valueOf(column)) ? "" : all.getString(String.valueOf(column)));
                    }
                    all.reset();
                }
                SimpleResults res = new SimpleResults();
                res.addColumn("result_string", MocaType.STRING);
                res.addRow();
                res.setValue("result_string", text.toString());
                return res;
            }
            default:
                return record(name);
        }
    }

    /**
     * create record / change record / remove record where table = 't': a row of t from the
     * stack values named as its columns; change and remove find the row by t's primary key.
     */
    private MocaResults record(String name) throws MocaException {
        String table = String.valueOf(lookup("table")).toLowerCase();
        List<String> columns = new ArrayList<String>();
        List<String> keys = new ArrayList<String>();
        try (Statement st = _conn.createStatement();
                ResultSet rs = st.executeQuery("select * from " + table + " where 1 = 0")) {
            for (int c = 1; c <= rs.getMetaData().getColumnCount(); c++) {
                columns.add(rs.getMetaData().getColumnLabel(c).toLowerCase());
            }
            try (ResultSet pk = _conn.getMetaData().getPrimaryKeys(null, null, table.toUpperCase())) {
                while (pk.next()) {
                    keys.add(pk.getString("COLUMN_NAME").toLowerCase());
                }
            }
        }
        catch (SQLException e) {
            throw sqlError(e, name + " " + table);
        }
        List<Object> binds = new ArrayList<Object>();
        StringBuilder sql = new StringBuilder();
        if (name.equals("create record")) {
            StringBuilder values = new StringBuilder();
            for (String c : columns) {
                if (lookup(c) != null) {
                    sql.append(sql.length() == 0 ? "" : ", ").append(c);
                    // where adddte = sysdate: the database's clock, as the host's create record
                    boolean now = "sysdate".equalsIgnoreCase(String.valueOf(lookup(c)));
                    values.append(values.length() == 0 ? "" : ", ").append(now ? "sysdate" : "?");
                    if (!now) {
                        binds.add(lookup(c));
                    }
                }
            }
            return executeBound("insert into " + table + " (" + sql + ") values (" + values + ")", binds);
        }
        if (keys.isEmpty()) {
            throw new MocaException(SQL_ERROR, "No primary key for " + table + " in " + name);
        }
        if (name.equals("change record")) {
            for (String c : columns) {
                if (!keys.contains(c) && frameOf(c) != null) {
                    sql.append(sql.length() == 0 ? "update " + table + " set " : ", ").append(c).append(" = ?");
                    binds.add(lookup(c));
                }
            }
            if (sql.length() == 0) {
                return NO_RESULTS;
            }
        }
        else {
            sql.append("delete from ").append(table);
        }
        String sep = " where ";
        for (String k : keys) {
            sql.append(sep).append(k).append(" = ?");
            binds.add(lookup(k));
            sep = " and ";
        }
        return executeBound(sql.toString(), binds);
    }

    private int intArg(String name) {
        BigDecimal n = Nodes.number(lookup(name));
        return n == null ? 0 : n.intValue();
    }

    // ---------------------------------------------------------------- SQL

    /**
     * Runs one statement. @name, @@name, @?, @+name, @%name, @*, @name:raw, @name:date and
     * :name are taken from the given arguments, then from the stack.
     */
    MocaResults runSql(String sql, Map<String, ?> args) throws MocaException {
        List<Object> binds = new ArrayList<Object>();
        String text = expand(sql, args == null ? null : lower(args), binds);
        return executeBound(sessionDateFormat(text), binds);
    }

    /** The host's session date format: a date as text, to_date's format when none is given. */
    static final String DATE_FORMAT = "YYYYMMDDHH24MISS";

    /**
     * The statement with the session's date format added to each to_date of one argument.
     */
    static String sessionDateFormat(String sql) {
        StringBuilder out = new StringBuilder(sql);
        String lower = sql.toLowerCase();
        for (int i = lower.lastIndexOf("to_date("); i >= 0; i = i == 0 ? -1 : lower.lastIndexOf("to_date(", i - 1)) {
            if ((i > 0 && (Character.isLetterOrDigit(sql.charAt(i - 1)) || sql.charAt(i - 1) == '_'))
                    || inQuotes(sql, i)) {
                continue;
            }
            int depth = 0;
            boolean comma = false;
            for (int j = i + "to_date".length(); j < sql.length(); j++) {
                char c = sql.charAt(j);
                if (c == '\'') {
                    int end = sql.indexOf('\'', j + 1);
                    j = end < 0 ? sql.length() : end;
                }
                else if (c == '(') {
                    depth++;
                }
                else if (c == ',' && depth == 1) {
                    comma = true;
                }
                else if (c == ')' && --depth == 0) {
                    if (!comma) {
                        out.insert(j, ", '" + DATE_FORMAT + "'");
                    }
                    break;
                }
            }
        }
        return out.toString();
    }

    private static boolean inQuotes(String sql, int pos) {
        boolean in = false;
        for (int i = 0; i < pos; i++) {
            if (sql.charAt(i) == '\'') {
                in = !in;
            }
        }
        return in;
    }

    /**
     * The statement with each bind cast to its value's type, as Oracle types a bind from its
     * value (sysdate - :days).
     */
    private static String typedBinds(String text, List<Object> binds) {
        StringBuilder out = new StringBuilder();
        int b = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\'') {
                int end = text.indexOf('\'', i + 1);
                end = end < 0 ? text.length() - 1 : end;
                out.append(text, i, end + 1);
                i = end;
            }
            else if (c == '?' && b < binds.size()) {
                Object v = binds.get(b++);
                out.append(v instanceof Number ? "cast(? as number)" : v instanceof Date ? "cast(? as timestamp)"
                    : "cast(? as varchar(4000))");
            }
            else {
                out.append(c);
            }
        }
        return out.toString();
    }

    private MocaResults executeBound(String text, List<Object> binds) throws MocaException {
        trace("SQL: " + text + " " + binds);
        try (PreparedStatement ps = _conn.prepareStatement(text)) {
            for (int i = 0; i < binds.size(); i++) {
                Object v = binds.get(i);
                if (v == null) {
                    ps.setNull(i + 1, Types.VARCHAR);
                }
                else if (v instanceof Date) {
                    ps.setTimestamp(i + 1, new Timestamp(((Date) v).getTime()));
                }
                else if (v instanceof Boolean) {
                    ps.setInt(i + 1, ((Boolean) v) ? 1 : 0);
                }
                else if (v instanceof MocaResults) {
                    ps.setNull(i + 1, Types.VARCHAR);
                }
                else {
                    ps.setObject(i + 1, v);
                }
            }
            if (ps.execute()) {
                try (ResultSet rs = ps.getResultSet()) {
                    SimpleResults res = toResults(rs);
                    if (res.getRowCount() == 0) {
                        // the empty result keeps its columns, for a caller that catches -1403
                        NotFoundException nf = new NotFoundException();
                        nf.setResults(res);
                        throw nf;
                    }
                    return res;
                }
            }
            String verb = text.trim().split("\\s+")[0].toLowerCase();
            // an insert ... select of no rows is no error (VoicePostDistro copies a detail's holds, often none)
            if (ps.getUpdateCount() == 0 && (verb.equals("update") || verb.equals("delete")
                    || verb.equals("merge"))) {
                throw new NotFoundException();
            }
            return new SimpleResults();
        }
        catch (SQLException e) {
            // Oracle types a bind from its value; H2 can't type one where only binds meet (nvl(?, ?))
            if (e.getErrorCode() == 50004 && !text.contains("cast(? as varchar(4000))")) {
                return executeBound(text.replace("?", "cast(? as varchar(4000))"), binds);
            }
            if (e.getErrorCode() == 50100 && e.getMessage().contains("UNKNOWN") && !text.contains("cast(?")) {
                return executeBound(typedBinds(text, binds), binds);
            }
            throw sqlError(e, text);
        }
    }

    private String expand(String sql, Map<String, Object> args, List<Object> binds) {
        StringBuilder out = new StringBuilder();
        int i = 0;
        int n = sql.length();
        while (i < n) {
            char c = sql.charAt(i);
            if (c == '\'' || c == '"') {
                int end = sql.indexOf(c, i + 1);
                end = end < 0 ? n : end + 1;
                out.append(sql, i, end);
                i = end;
            }
            else if (sql.startsWith("/*", i)) {
                int end = sql.indexOf("*/", i + 2);
                end = end < 0 ? n : end + 2;
                out.append(sql, i, end);
                i = end;
            }
            else if (sql.startsWith("--", i)) {
                int end = sql.indexOf('\n', i);
                end = end < 0 ? n : end;
                out.append(sql, i, end);
                i = end;
            }
            else if (sql.startsWith("@*", i)) {
                String sep = "";
                for (Bound b : commandArgs()) {
                    out.append(sep).append(condition(b._name, b._op, b._value, binds));
                    sep = " and ";
                }
                out.append(sep.isEmpty() ? "1 = 1" : "");
                i += 2;
            }
            else if (sql.startsWith("@?", i)) {
                out.append('?');
                binds.add(_status);
                i += 2;
            }
            else if (c == '@' || (c == ':' && i + 1 < n && Character.isLetter(sql.charAt(i + 1))
                    && (i == 0 || !Character.isLetterOrDigit(sql.charAt(i - 1))))) {
                int start = i;
                boolean system = sql.startsWith("@@", i);
                char mode = c == ':' ? ':' : system ? '@' : i + 1 < n ? sql.charAt(i + 1) : ' ';
                i += system || mode == '+' || mode == '%' ? 2 : 1;
                int nameStart = i;
                while (i < n && (Character.isLetterOrDigit(sql.charAt(i)) || sql.charAt(i) == '_'
                        || sql.charAt(i) == '.')) {
                    i++;
                }
                String name = sql.substring(nameStart, i).toLowerCase();
                if (name.isEmpty()) {
                    out.append(sql, start, i);
                    continue;
                }
                if (sql.startsWith("#onstack", i)) {
                    i += "#onstack".length();
                }
                String alias = null;
                if (i < n && sql.charAt(i) == '^') {
                    int a = ++i;
                    while (i < n && (Character.isLetterOrDigit(sql.charAt(i)) || sql.charAt(i) == '_')) {
                        i++;
                    }
                    alias = sql.substring(a, i).toLowerCase();
                }
                String type = "";
                if (c == '@' && i + 1 < n && sql.charAt(i) == ':' && Character.isLetter(sql.charAt(i + 1))) {
                    int t = ++i;
                    while (i < n && Character.isLetter(sql.charAt(i))) {
                        i++;
                    }
                    type = sql.substring(t, i).toLowerCase();
                }
                String col = alias != null ? alias : name.substring(name.lastIndexOf('.') + 1);
                Object v = system ? getSystemVariable(col) : value(col, args);
                if (type.equals("date")) {
                    v = v instanceof Date || v == null ? v : MocaUtils.parseDate(Nodes.text(v));
                }
                if (mode == '+' && Nodes.isNull(v) && nullTest(col) != null) {
                    // the caller's "col is [not] null" where-argument
                    out.append(name).append(' ').append(nullTest(col));
                }
                else if (mode == '+' || mode == '%') {
                    out.append(Nodes.isNull(v) ? "1 = 1"
                        : condition(name, mode == '+' ? "=" : "like", v, binds));
                }
                else if (type.equals("raw")) {
                    out.append(v == null ? "" : Nodes.text(v));
                }
                else {
                    out.append('?');
                    binds.add(v);
                }
            }
            else {
                out.append(c);
                i++;
            }
        }
        return out.toString();
    }

    /** "is null" or "is not null" when the command's where-arguments test column col so; else null. */
    private String nullTest(String col) {
        for (Bound b : commandArgs()) {
            if (b._name != null && b._name.substring(b._name.lastIndexOf('.') + 1).equals(col)
                    && ("is null".equals(b._op) || "is not null".equals(b._op))) {
                return b._op;
            }
        }
        return null;
    }

    private static String condition(String column, String op, Object value, List<Object> binds) {
        if (column == null) {
            return String.valueOf(value);
        }
        if (op.equals("is null") || op.equals("is not null")) {
            return column + " " + op;
        }
        binds.add(value);
        return column + " " + op + " ?";
    }

    private Object value(String name, Map<String, Object> args) {
        if (args != null && args.containsKey(name)) {
            return args.get(name);
        }
        return lookup(name);
    }

    private static SimpleResults toResults(ResultSet rs) throws SQLException {
        ResultSetMetaData md = rs.getMetaData();
        int cols = md.getColumnCount();
        List<Object[]> rows = new ArrayList<Object[]>();
        while (rs.next()) {
            Object[] row = new Object[cols];
            for (int c = 0; c < cols; c++) {
                Object v = rs.getObject(c + 1);
                if (v instanceof java.sql.Clob) {
                    v = rs.getString(c + 1);
                }
                else if (v instanceof Date) {
                    v = new Date(((Date) v).getTime());
                }
                else if (v instanceof java.time.temporal.Temporal) {
                    Timestamp ts = rs.getTimestamp(c + 1);
                    v = ts == null ? null : new Date(ts.getTime());
                }
                row[c] = v;
            }
            rows.add(row);
        }
        SimpleResults res = new SimpleResults();
        MocaType[] types = new MocaType[cols];
        for (int c = 0; c < cols; c++) {
            types[c] = typeOf(md.getColumnType(c + 1), rows, c);
            res.addColumn(md.getColumnLabel(c + 1).toLowerCase(), types[c]);
        }
        for (Object[] row : rows) {
            res.addRow();
            for (int c = 0; c < cols; c++) {
                Object v = row[c];
                if (v instanceof Number && !(v instanceof Integer)) {
                    v = types[c] == MocaType.DOUBLE ? (Object) ((Number) v).doubleValue()
                        : Nodes.plain(Nodes.number(v));
                }
                // by name: a column named twice (t1.*, t2.*) is one column, the later value kept
                res.setValue(md.getColumnLabel(c + 1).toLowerCase(), v);
            }
        }
        return res;
    }

    /**
     * The column's type; a decimal column is INTEGER when all its values are whole numbers.
     */
    private static MocaType typeOf(int sqlType, List<Object[]> rows, int c) {
        switch (sqlType) {
            case Types.CHAR: case Types.VARCHAR: case Types.LONGVARCHAR: case Types.NCHAR:
            case Types.NVARCHAR: case Types.CLOB: case Types.NCLOB:
                return MocaType.STRING;
            case Types.INTEGER: case Types.SMALLINT: case Types.TINYINT: case Types.BIGINT:
                return MocaType.INTEGER;
            case Types.FLOAT: case Types.REAL: case Types.DOUBLE:
                return MocaType.DOUBLE;
            case Types.NUMERIC: case Types.DECIMAL: case Types.OTHER:
                for (Object[] row : rows) {
                    BigDecimal v = row[c] instanceof Number ? Nodes.number(row[c]) : null;
                    if (v != null && !(Nodes.plain(v) instanceof Integer || Nodes.plain(v) instanceof Long)) {
                        return MocaType.DOUBLE;
                    }
                }
                return sqlType == Types.OTHER && !rows.isEmpty() && rows.get(0)[c] != null
                    && !(rows.get(0)[c] instanceof Number) ? MocaType.OBJECT : MocaType.INTEGER;
            case Types.DATE: case Types.TIME: case Types.TIMESTAMP:
            case Types.TIMESTAMP_WITH_TIMEZONE:
                return MocaType.DATETIME;
            case Types.BOOLEAN: case Types.BIT:
                return MocaType.BOOLEAN;
            default:
                return MocaType.OBJECT;
        }
    }

    /**
     * A database error with the code the code compares: -1 for a duplicate key, -1400 for a
     * null in a not null column, -942 for a missing table, -904 for a missing column; 511 for
     * any other.
     */
    private static MocaException sqlError(SQLException e, String sql) {
        int code;
        switch (e.getErrorCode()) {
            case 23505:
                code = -1;
                break;
            case 23502:
                code = -1400;
                break;
            case 42102: case 42104:
                code = -942;
                break;
            case 42122:
                code = -904;
                break;
            default:
                code = SQL_ERROR;
                break;
        }
        return new MocaException(code, e.getMessage() + " [" + sql + "]", e);
    }

    /**
     * An error with this code: NotFoundException for -1403, as callers catch it by class.
     */
    static MocaException error(int code, String message) {
        if (code == NotFoundException.CODE) {
            return new NotFoundException();
        }
        return new MocaException(code, message == null ? "Error " + code : message);
    }

    // ---------------------------------------------------------------- stack

    void push(Map<String, ?> vars, List<Bound> args) {
        _frames.add(new Frame(vars == null ? null : lower(vars), args));
    }

    void pop() {
        _frames.remove(_frames.size() - 1);
    }

    /**
     * A value from the stack, the top first; null when not there or hidden.
     */
    Object lookup(String name) {
        Frame f = frameOf(name.toLowerCase());
        return f == null ? null : f._vars.get(name.toLowerCase());
    }

    private Frame frameOf(String name) {
        for (int i = _frames.size() - 1; i >= 0; i--) {
            Frame f = _frames.get(i);
            if (f._hidden.contains(name)) {
                return null;
            }
            if (f._vars.containsKey(name)) {
                return f;
            }
        }
        return null;
    }

    void setVariable(String name, Object value) {
        _frames.get(_frames.size() - 1)._vars.put(name.toLowerCase(), value);
    }

    /**
     * The arguments of the command that is running.
     */
    private List<Bound> commandArgs() {
        for (int i = _frames.size() - 1; i >= 0; i--) {
            if (_frames.get(i)._args != null) {
                return _frames.get(i)._args;
            }
        }
        return new ArrayList<Bound>();
    }

    int getStatus() {
        return _status;
    }

    void setStatus(int status) {
        _status = status;
    }

    /**
     * A new instance of a component class for one command call, as the host makes it: the
     * components keep what lasts beyond a call (their caches) in static or named shared caches.
     */
    Object component(Class<?> cls) throws ReflectiveOperationException {
        try {
            return cls.getConstructor(MocaContext.class).newInstance(this);
        }
        catch (NoSuchMethodException e) {
            return cls.getConstructor().newInstance();
        }
    }

    private static Map<String, Object> lower(Map<String, ?> map) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        for (Map.Entry<String, ?> e : map.entrySet()) {
            m.put(e.getKey().toLowerCase(), e.getValue());
        }
        return m;
    }

    private static Map<String, Object> toMap(MocaArgument[] args) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        if (args != null) {
            for (MocaArgument a : args) {
                m.put(a.getName().toLowerCase(), a.getValue());
            }
        }
        return m;
    }

    private static MocaResults rewound(MocaResults res) {
        res.reset();
        return res;
    }

    /** A where-argument as given: name, operator, value. */
    static final class Bound {
        Bound(String name, String op, Object value) {
            _name = name;
            _op = op;
            _value = value;
        }

        final String _name;
        final String _op;
        final Object _value;
    }

    /** One level of the argument stack. */
    private static final class Frame {
        Frame(Map<String, Object> vars, List<Bound> args) {
            _vars = vars == null ? new LinkedHashMap<String, Object>() : vars;
            _args = args;
        }

        final Map<String, Object> _vars;
        final Set<String> _hidden = new HashSet<String>();
        final List<Bound> _args;
    }

    private static final Set<String> BUILTINS = new HashSet<String>(java.util.Arrays.asList(
        "publish data", "publish data combination", "publish top rows", "set return status", "filter data",
        "hide stack variable", "commit", "rollback", "set savepoint", "rollback to savepoint",
        "create record", "change record", "remove record", "sort result set", "write trace message",
        "set trace", "dump stack", "convert column results to string", "execute server command"));

    /** What a built-in without output gives: no result set. */
    static final MocaResults NO_RESULTS = null;
    static final int SQL_ERROR = 511;

    private static final Logger LOG = Logger.getLogger(ServerContext.class);
    private static final Logger TRACE = Logger.getLogger("com.belberen.moca.trace");

    private final CommandServer _server;
    private final Connection _conn;
    private final List<Frame> _frames = new ArrayList<Frame>();
    private final Map<String, String> _system = new HashMap<String, String>();
    private final Map<String, Savepoint> _savepoints = new HashMap<String, Savepoint>();
    private int _status;
}
