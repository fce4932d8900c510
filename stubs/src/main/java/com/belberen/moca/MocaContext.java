// Plain stand-in for the command server that cannot be had.
package com.belberen.moca;

import java.util.Map;

/**
 * What a command sees of the server: running commands and SQL on the context's one database
 * connection, its arguments and the argument stack, system variables, the transaction, tracing.
 */
public interface MocaContext {
    /**
     * Runs a command string in a new level of the argument stack; values from the levels below
     * are visible to it.
     */
    MocaResults executeCommand(String command) throws MocaException;

    MocaResults executeCommand(String command, Map<String, ?> args) throws MocaException;

    MocaResults executeCommand(String command, MocaArgument... args) throws MocaException;

    /**
     * Runs a command string in the caller's own level of the argument stack.
     */
    MocaResults executeInline(String command) throws MocaException;

    MocaResults executeInline(String command, Map<String, ?> args) throws MocaException;

    MocaResults executeInline(String command, MocaArgument... args) throws MocaException;

    /**
     * Runs one SQL statement; :name binds come from the given arguments, then from the stack.
     * A select that finds no rows, or an update/delete that changes none, raises
     * NotFoundException.
     */
    MocaResults executeSQL(String sql) throws MocaException;

    MocaResults executeSQL(String sql, Map<String, ?> args) throws MocaException;

    MocaResults executeSQL(String sql, MocaArgument... args) throws MocaException;

    /**
     * The database access of this context (the context itself).
     */
    MocaContext getDb();

    /**
     * The kind of SQL the database speaks: ORACLE (H2 runs in Oracle mode).
     */
    String getDbType();

    /**
     * The where-arguments the running command was called with.
     */
    MocaArgument[] getArgs();

    /**
     * A value from the argument stack, searching from the top; null when not there.
     */
    MocaValue getStackVariable(String name);

    /**
     * A value from the argument stack as text; null when not there.
     */
    String getVariable(String name);

    String getSystemVariable(String name);

    EditableResults newResults();

    void commit() throws MocaException;

    void rollback() throws MocaException;

    void trace(String message);

    void trace(int level, String message);

    void logDebug(String message);

    void logError(String message);
}
