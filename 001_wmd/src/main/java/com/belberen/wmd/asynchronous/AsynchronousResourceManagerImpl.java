/*
 * Turns an argument map into a "change asynchronous resource" command and hands it to
 * AsynchronousCommandExecutorImpl, which runs it on another thread that commits or rolls back by
 * itself.
 */
package com.belberen.wmd.asynchronous;

import com.belberen.wmd.util.MocaCommandBuilder;
import com.belberen.wmd.util.MocaCommandBuilderImpl;

import java.util.Map;

public class AsynchronousResourceManagerImpl implements 
    AsynchronousResourceManager
{
    @Override
    public void changeAsynchronousResourceAsynchronously(
        Map<String, Object> arguments)
    {
        MocaCommandBuilder builder = new MocaCommandBuilderImpl();

        builder.setCommand("change asynchronous resource");
        builder.addArguments(arguments);

        AsynchronousCommandExecutor executor = 
            new AsynchronousCommandExecutorImpl();

        // False selects a new single-thread executor instead of the shared pool; the call returns
        // without waiting for the update.
        executor.execute(builder.toString(), 
            false);
    }
}
