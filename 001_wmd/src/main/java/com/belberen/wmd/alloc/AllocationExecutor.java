package com.belberen.wmd.alloc;

import com.google.common.collect.ComputationException;
import com.belberen.mcs.Policy;
import com.belberen.moca.MocaContext;
import com.belberen.moca.MocaException;
import com.belberen.moca.util.MocaUtils;
import com.belberen.wmd.policies.PolicyUtils;
import com.belberen.wmd.util.threading.AsynchronousGroupExecutor;

import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletionService;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

/**
 * Manages a thread pool to run allocations in parallel
 */
public final class AllocationExecutor implements AsynchronousGroupExecutor {
    /**
     * Singleton instance
     */
    private static volatile AllocationExecutor _instance;
    /**
     * Basic service
     */
    private final AllocationExecutorService _executor;
    
    /**
     * Used when the thread-count policy cannot be read.
     */
    private static final int DEFAULT_THREAD_COUNT = 10;

    /**
     * Creates a new <code>AllocationExecutor</code> with the thread count
     * from policy, falling back to {@link #DEFAULT_THREAD_COUNT} threads
     */
    private AllocationExecutor() {
        // Get thread policy
        int threadCount = 0;
        // The thread count comes from the policy's numeric value. ComputationException and
        // MocaException both fall back to the default.
        try {
            Policy allocThreadPolicy = PolicyUtils.getPolicy(
                    "ALLOCATE-INV", "THREADING", "THREAD-COUNT", "----");
            threadCount = allocThreadPolicy.getRtNum1();
        }
        catch (ComputationException compEx) {
            // There is no policy set up, so we'll use the presets.
            threadCount = DEFAULT_THREAD_COUNT;
            LOGGER.debug(String.format("Problem extracting policy [%s/%s/%s/%s], using default thread count:  %d",
                    "ALLOCATE-INV", "THREADING", "THREAD-COUNT", "----", DEFAULT_THREAD_COUNT));
        }
        catch (MocaException threadCountEx) {
            threadCount = DEFAULT_THREAD_COUNT;
            LOGGER.debug(
                    MocaUtils.concat(String.format("Exception while"
                            + " getting thread count!  Using default thread count:  %d",
                            DEFAULT_THREAD_COUNT)), threadCountEx.getCause());
        }
        // A policy value of 0 or less becomes 1. ThreadPoolExecutor rejects a maximum pool size
        // below 1 with IllegalArgumentException.
        if (threadCount < 1) {
            threadCount = 1;
            LOGGER.debug("Thread count cannot be less than 1, resetting to 1.");
        }
        _executor = new AllocationExecutorService(
                threadCount);
    }

    /**
     * @return The instance for this singleton
     */
    public static synchronized AllocationExecutor getInstance() {
        // Created lazily under the class lock, so concurrent callers share one pool.
        if (_instance == null) {
            _instance = new AllocationExecutor();
        }
        return _instance;
    }

    /**
     * @return The instance for this singleton or <code>null</code> if none
     *         exist
     */
    public static AllocationExecutor getInstanceNull() {
        // Never creates a pool, so a restart with no pool does not build one just to close it.
        return _instance;
    }

    @Override
    public <V> CompletionService<V> executeGroupAsynchronously(
            ArrayList<Callable<V>> callables) {
        // Each group gets its own completion service. Results are taken only for this group, while
        // all groups share the one pool.
        CompletionService<V> srv =
                new ExecutorCompletionService<V>(_executor);
        for (Callable<V> callable : callables) {
            AllocationCallableWrapper<V> callWrap = new AllocationCallableWrapper<V>(
                    callable);
            srv.submit(callWrap);
        }
        return srv;
    }
    
    /**
     * @return How many threads are in the pool for the 
     * allocation executor.
     */
    public int getPoolSize() {
        // Core and maximum sizes are equal, so this is the configured thread count.
        return _executor.getMaximumPoolSize();
    }

    /**
     * Closes the executor and resets the singleton instance.
     * @param clean <code>true</code> if previously submitted tasks should be
     *            allowed to finish,
     *            <code>false</code> if running tasks should be interrupted
     *            and queued tasks discarded
     */
    public void close(boolean clean) {
        synchronized (AllocationExecutor.class) {
            if (clean) {
                _executor.shutdown();
            }
            else {
                _executor.shutdownNow();
            }
            // The next getInstance builds a new pool and reads the policy again. Any instance a caller
            // still holds stays shut down.
            resetInstance();
        }
    }

    /**
     * Drains all tasks that are still pending but not currently running. Does
     * nothing of significance if no tasks are queue
     * @return A count of how many tasks were drained from the queue
     */
    public int drainTaskQueue() {
        int tasks = 0;
        if (_executor.getQueue() != null) {
            // Drained tasks are discarded and never run, so their futures never complete. Tasks
            // already running are not affected.
            tasks = _executor.getQueue().drainTo(new ArrayList<Runnable>());
        }
        return tasks;
    }

    /**
     * Clears the singleton instance so a new one is created on next use.
     */
    private static void resetInstance() {
        _instance = null;
    }

    /**
     * Thread pool that runs allocation jobs in separate threads
     */
    private static class AllocationExecutorService extends ThreadPoolExecutor {
        /**
         * Creates a new <code>AllocationExecutorService</code> with the
         * given properties
         */
        public AllocationExecutorService(int maxPoolSize) {
            // A fixed-size pool with an unbounded queue, so submissions are not rejected while it
            // is running. Idle threads, core ones included, exit after 60 seconds.
            super(maxPoolSize, maxPoolSize, 60, TimeUnit.SECONDS,
                    new LinkedBlockingQueue<Runnable>(),
                    Executors.defaultThreadFactory());
            allowCoreThreadTimeOut(true);
        }
    }

    private static class AllocationCallableWrapper<V> implements Callable<V> {
        private final Callable<V> _callable;

        AllocationCallableWrapper(Callable<V> callable) {
            _callable = callable;
        }

        @Override
        public V call() throws Exception {
            // Runs on the worker thread. The callable's work is committed on success; on any
            // exception it is rolled back and the exception is rethrown so the future reports it.
            MocaContext ctx = MocaUtils.currentContext();
            try {
                V value = _callable.call();
                ctx.commit();
                return value;
            }
            catch (Exception e) {
                ctx.rollback();
                LOGGER.debug(MocaUtils.concat(
                    "Allocation Executor callable: ", _callable,
                    " errored."), e);
                throw e;
            }
        }
    }

    private static final Logger LOGGER = Logger.getLogger(
            AllocationExecutor.class);
}
