/*
 * On server restart, shuts down the shared allocation thread pool: a clean restart lets submitted
 * tasks finish, otherwise running tasks are interrupted.
 */
package com.belberen.wmd.alloc;

import com.belberen.moca.MocaServerHook;

import org.apache.log4j.Logger;

public class AllocationExecutorHook implements MocaServerHook
{
    @Override
    public void onRestart(boolean clean)
    {
        LOGGER.info("Stopping AllocationExecutor");
        // getInstanceNull avoids building a new pool only to close it.
        AllocationExecutor executor =
            AllocationExecutor.getInstanceNull();
        if (executor != null)
        {
            executor.close(clean);
        }
    }

    private static final Logger LOGGER = Logger
        .getLogger(AllocationExecutorHook.class);
}
