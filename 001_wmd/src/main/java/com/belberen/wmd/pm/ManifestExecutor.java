package com.belberen.wmd.pm;

import com.belberen.moca.MocaContext;
import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.moca.util.MocaUtils;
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
 * Executor for manifesting shipments in a multi-threaded way.
 */
public final class ManifestExecutor implements AsynchronousGroupExecutor {
    
    /**
     * One shared pool per server. close clears it, so the next getInstance builds a fresh pool and
     * reads the policy again.
     */
    private static ManifestExecutor _instance;
    
    public static final int DEFAULT_THREAD_COUNT = 10;
    
    private final ManifestExecutorService _executor;
    
    // Moca instance that owns the executor
    private final MocaContext _moca;
    
    private ManifestExecutor(MocaContext context) {
        // A null context falls back to the thread's current context, which then becomes the owner
        // checked in getInstance(context).
        _moca = (context == null) ? MocaUtils.currentContext() : context;
        int threadCount = 0;
        try {
            // Get the thread count from policy
            MocaResults rs = _moca.executeCommand(
                  "  list policies " +
                  " where polcod = 'PARCEL-MANIFEST' " +
                  "  and polvar = 'THREADING' " +
                  "  and polval = 'THREAD-COUNT' " +
                  "  and wh_id = '----' ");
            // A missing policy row or a null rtnum1 leaves the count at 0, and the clamp below
            // turns that into 1, not the default of 10.
            if (rs.hasNext()) {
                rs.next();
                if (!rs.isNull("rtnum1")) {
                    threadCount = rs.getInt("rtnum1");
                }
            }
        }
        catch (MocaException exception) {
            //Either an error has occurred or no policy was defined
            threadCount = DEFAULT_THREAD_COUNT;
            log.debug(MocaUtils.concat("Exception while getting thread count!", 
                    " Using default thread count: ",
                    DEFAULT_THREAD_COUNT), exception.getCause());
        }
        // Covers zero and negative policy values; ThreadPoolExecutor rejects a maximum pool size
        // below 1.
        if (threadCount < 1) {
            threadCount = 1;
            log.debug("Thread count cannot be less than 1, resetting to 1.");
        }
        _executor = new ManifestExecutorService(threadCount);
    }
    
    /**
     * Gets the current instance, creating it with the current context if needed.
     * @return the executor instance
     */
    public static synchronized ManifestExecutor getInstance() {
        
        if (_instance == null) {
            _instance = new ManifestExecutor(null);
        }
        
        return _instance;
    }
    
    /**
     * Gets the current instance, creating it with the given context if needed.
     * @param context
     * @return the executor instance, or null if it is owned by another context
     */
    public static synchronized ManifestExecutor getInstance(MocaContext context) {
        
        if (_instance == null) {
            _instance = new ManifestExecutor(context);
            return _instance;
        }
        
        // An instance owned by a different context is not shared, and the caller gets null
        // instead.
        return _instance._moca.equals(context) ? _instance : null;
    }
    
    /**
     * Gets the current running instance, can be null
     * @return
     */
    public static ManifestExecutor getInstanceNull() {
        // Not synchronized and never creates an instance. Returns null before the first
        // getInstance or after close.
        return _instance;
    }
    
    @Override
    public <V> CompletionService<V> executeGroupAsynchronously(ArrayList<Callable<V>> callables) {
        return executeGroupAsynchronously(callables, null);
    }
    
    /**
     * Adds all callables to a completion service that waits for task to complete and assigns the context.
     * 
     * @param callables
     * @param context
     * @return
     */
    public <V> CompletionService<V> executeGroupAsynchronously(ArrayList<Callable<V>> callables, MocaContext context) {
        // Each call gets a new completion service, so a group's results come only from its own
        // tasks, in finish order rather than submit order.
        CompletionService<V> completion = new ExecutorCompletionService<V>(_executor);
        
        for (Callable<V> callable : callables) {
            // With a null context, each task uses whatever context is current on its worker
            // thread.
            ManifestCallableWrapper<V> callableWrapper = new ManifestCallableWrapper<V>(callable, context);
            completion.submit(callableWrapper);
        }
        
        return completion;
    }    
    
    /**
     * Wrapper class for the callable used in the executor, needed to assign a
     * context to the callable.
     */
    private class ManifestCallableWrapper<V> implements Callable<V> {

        private final MocaContext _context;
        
        private final Callable<V> _callable;

        ManifestCallableWrapper(Callable<V> callable, MocaContext context) {
            _callable = callable;
            _context = context;
        }

        @Override
        public V call() throws Exception {

            // Commits after a successful call and rolls back on any exception. The exception is
            // rethrown and reaches the caller through the Future.
            MocaContext ctx = (_context == null) ? MocaUtils.currentContext() : _context;
            try {
                V value = _callable.call();
                ctx.commit();
                return value;
            } catch (Exception e) {
                ctx.rollback();
                log.debug(MocaUtils.concat("Manifest Executor callable: ",
                      _callable, " errored."), e);
                throw e;
            }
        }

    }
    
    /**
     * Executor service that runs the manifest tasks.
     */
    private class ManifestExecutorService extends ThreadPoolExecutor {

        ManifestExecutorService(int maxPoolSize) {

            /* The core and maximum pool sizes are the same; idle threads,
             * core ones included, time out after 10 minutes.
             */
            super(maxPoolSize, maxPoolSize, 600, TimeUnit.SECONDS,
                  new LinkedBlockingQueue<Runnable>(), Executors
                        .defaultThreadFactory());
            // Lets the pool drop to zero threads when idle.
            allowCoreThreadTimeOut(true);
        }

    }
    
    /**
     * @return the maximum number of threads in the pool
     */
    public int getPoolSize() {
        // This is the configured size, not the number of live threads.
        return _executor.getMaximumPoolSize();
    }
    
    /**
     * Shuts down the executor and clears the instance.
     * @param clean true to let running tasks finish, false to stop them now
     */
    public void close(boolean clean) {
        // A clean close lets queued and running tasks finish. Otherwise queued tasks are dropped
        // and running ones interrupted.
        if (clean) {
            _executor.shutdown();
        }
        else {
            _executor.shutdownNow();
        }
        
        synchronized (ManifestExecutor.class) {
            if (_instance == this) {
                _instance = null;
            }
        }
    }
    
    private static final Logger log = Logger.getLogger(ManifestExecutor.class);

}
