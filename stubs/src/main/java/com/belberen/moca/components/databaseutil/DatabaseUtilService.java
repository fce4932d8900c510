// Plain stand-in for the command server that cannot be had.
package com.belberen.moca.components.databaseutil;

import com.belberen.moca.MocaArgument;
import com.belberen.moca.MocaContext;
import com.belberen.moca.MocaException;

/**
 * Savepoints of the context's transaction.
 */
public class DatabaseUtilService {
    public void setSavePoint(MocaContext ctx, String name) throws MocaException {
        ctx.executeCommand("set savepoint", new MocaArgument("savepoint", name));
    }

    public void rollbackToSavePoint(MocaContext ctx, String name) throws MocaException {
        ctx.executeCommand("rollback to savepoint", new MocaArgument("savepoint", name));
    }
}
