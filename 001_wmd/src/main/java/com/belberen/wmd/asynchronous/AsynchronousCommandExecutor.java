package com.belberen.wmd.asynchronous;

import com.belberen.moca.MocaException;

/**
 * Starts MOCA commands in the background, either on a shared pool thread or on a new dedicated
 * thread.
 */
public interface AsynchronousCommandExecutor
{
    /**
     * Executes an asynchronous command as a separate sessions.
     *  
     * @param command asynchronous command to execute
     * @param usePool flag indicating if a thread from the shared pool of
     * threads should be used.  If false, a new dedicated thread will be
     * used to perform the asynchronous execution.
     * @param type the type of the asynchronous resource to create
     * @param warehouseId the warehouse of the asynchronous resource 
     * to create
     * @param clientId the client of the asynchronous resource to create
     * @throws MocaException if an error occurs creating the asynchronous 
     * resource
     * @return the asynchronous resource id of the created asynchronous 
     * resource
     */
    public Integer execute(String command, 
        boolean usePool, 
        String type, 
        String warehouseId, 
        String clientId) 
        throws MocaException;
    
    /**
     * Executes a "simple" command asynchronously.  This command
     * will be executed in a transaction separate from the transaction
     * executing this command.
     * @param command the command to execute
     * @param usePool whether or not this command should be
     * run in a pooled thread or it should be given its own
     * dedicated thread.
     */
    public void execute(String command, 
        boolean usePool);
    
    /**
     * Values written to "async_sts". A resource is created as INPROGRESS and ends as COMPLETE or
     * FAILURE.
     */
    class Status
    {
        public static final String INPROGRESS = "INPROGRESS";
        public static final String COMPLETE = "COMPLETE";
        public static final String FAILURE = "FAILURE";
    }
}
