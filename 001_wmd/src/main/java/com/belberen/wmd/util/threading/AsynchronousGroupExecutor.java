package com.belberen.wmd.util.threading;

import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletionService;

/**
 * Runs a group of tasks without blocking the caller; results come from the returned service.
 */
public interface AsynchronousGroupExecutor {
    
    /**
     * Executes the given tasks asynchronously.
     * 
     * @param tasks
     * @return the completion service delivering the task results
     */
    public <V> CompletionService<V> executeGroupAsynchronously(ArrayList<Callable<V>> tasks);
}
