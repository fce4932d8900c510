/*
 * Runs command strings in the background, either as untracked work or tied to an asynchronous
 * resource record whose status follows the run. The tracked path first creates the resource with
 * status INPROGRESS on a short-lived worker thread and waits for that to commit. It then
 * dispatches a CommandRunner that executes the command, commits, and requests COMPLETE, or
 * requests FAILURE and rolls back. Runners go either to the shared MOCA async executor or to a new
 * single-thread executor that is shut down right after submission. Status changes go through
 * AsynchronousResourceManagerImpl, which itself calls back into this class with usePool false.
 */
package com.belberen.wmd.asynchronous;

import com.belberen.moca.AsynchronousExecutor;
import com.belberen.moca.ColumnNotFoundException;
import com.belberen.moca.MocaArgument;
import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.moca.MocaRuntimeException;
import com.belberen.moca.exceptions.UnexpectedException;
import com.belberen.moca.server.ServerUtils;
import com.belberen.moca.server.dispatch.ErrorMessageBuilder;
import com.belberen.moca.util.MocaUtils;
import com.belberen.wmd.WMDErrors;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class AsynchronousCommandExecutorImpl 
	implements AsynchronousCommandExecutor
{
    @Override
    public void execute(String command, boolean usePool)
    {
    	// A null or empty command is only traced; nothing is dispatched and the caller gets no
    	// error.
    	if (command == null || command.isEmpty())
    	{
    		MocaUtils.currentContext().trace("Missing required information.  " +
    			"Exiting the AsynchronousCommandExecutor.");
    		return;
    	}
    	
    	// The untracked runner discards the command's results and leaves no resource record.
    	SilentCommandRunner runner = new SilentCommandRunner();
    	runner.setCommand(command);

		dispatchRunner(runner, usePool);    	
    }
    
	@Override
	public Integer execute(String command, 
		boolean usePool, 
		String type, 
		String warehouseId, 
		String clientId) throws MocaException
	{
		// All four strings must be non-empty; if any is missing the method traces and returns null
		// instead of an id, and no resource is created.
		if (command == null || command.isEmpty() ||
			type == null || type.isEmpty() ||
			warehouseId == null || warehouseId.isEmpty() ||
			clientId == null || clientId.isEmpty())
		{
    		MocaUtils.currentContext().trace("Missing required information.  " +
        		"Exiting the AsynchronousCommandExecutor.");
    		return null;
		}
	
		// The resource is created and committed before the command is dispatched, so the returned
		// id already exists when the command starts; a creation failure throws here and nothing is
		// dispatched.
		Integer asyncResourceId = 
			createAsynchronousResource(type, warehouseId, clientId);

    	CommandRunner runner = new CommandRunner();
    	// The id travels into the runner so the command receives it as async_res_id and both
    	// status updates target the same record.
    	runner.setAsynchronousResourceId(asyncResourceId);
    	runner.setCommand(command);

		dispatchRunner(runner, usePool);
		
		return asyncResourceId;    	
	}
    
    private Integer createAsynchronousResource(String type, 
    	String warehouseId, 
    	String clientId) throws MocaException
    {
		AsynchronousResourceCreator resourceCreator = 
			new AsynchronousResourceCreator();
		
		resourceCreator.setClientId(clientId);
		resourceCreator.setType(type);
		resourceCreator.setWarehouseId(warehouseId);
				
		// Creation runs on a fresh worker thread, but get() blocks until it finishes, so this
		// method is synchronous for the caller.
		ExecutorService executor = getExecutorService();
		try
		{
			return (Integer)executor.submit(resourceCreator).get();
		}
		catch (InterruptedException e)
		{
			throw new MocaRuntimeException(
				WMDErrors.eINT_FAILED_TO_CREATE_ASYNC_RESOURCE,
				"An unexpected error has prevented the system from creating " 
				+ "the Asynchronous Resource.", e);
		}
		catch (ExecutionException e)
		{
			// A MocaException raised by the creator is rethrown unchanged; any other cause is
			// wrapped with eINT_FAILED_TO_CREATE_ASYNC_RESOURCE.
			Throwable t = e.getCause();
			if (t instanceof MocaException)
			{
				throw (MocaException) t;
			}
			else
			{
				throw new MocaRuntimeException(
					WMDErrors.eINT_FAILED_TO_CREATE_ASYNC_RESOURCE,
					"An unexpected error has prevented the system from creating " 
					+ "the Asynchronous Resource.", e);
			}
		}
		finally
		{
			if (executor != null)
			{
				executor.shutdown();
			}
		}
    }
    
    private void dispatchRunner(Callable<Object> runner, 
    	boolean usePool)
    {
    	// The pooled path hands the runner to the shared MOCA executor; otherwise a dedicated
    	// single-thread executor is built for this one runner.
    	if (usePool)
    	{
    		AsynchronousExecutor executor = MocaUtils.asyncExecutor();
    			executor.executeAsynchronously(runner);
    	}
    	else 
    	{
    		ExecutorService executor = getExecutorService();
    		try
    		{
	    		executor.submit(runner);
    		}
    		finally
    		{
    			// shutdown() refuses new tasks but still lets the submitted runner finish; the
    			// returned Future is not kept, so this method neither waits for nor sees the
    			// runner's outcome.
    			executor.shutdown();
    		}
    	}    	
    }
    
    /**
     * Each call builds a new executor with exactly one thread and an unbounded queue, and the
     * caller must shut it down.
     */
    private ExecutorService getExecutorService()
    {
    	// A single-threaded executor running one task at a time.
    	return new ThreadPoolExecutor(1, 1,
                0L, TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue(),
                Executors.defaultThreadFactory());
    }
    
    /**
     * Creates the resource row on the worker thread and commits it there, so it is committed
     * before the tracked command is dispatched.
     */
    private class AsynchronousResourceCreator implements Callable<Object>
    {
		@Override
		public Object call() throws Exception
		{
			try
			{
				Integer asyncResourceId = createAsynchronousResource();
				MocaUtils.currentContext().commit();
				return asyncResourceId;
			}
			catch (Exception e)
			{
				// Any failure rolls back the partial insert and is rethrown, reaching
				// createAsynchronousResource as the ExecutionException cause.
				MocaUtils.currentContext().rollback();
				throw e;
			}
		}
		
		private Integer createAsynchronousResource() throws MocaException
		{
			MocaResults res = null;	
			try
			{
				// The @+ arguments pass warehouse, client and type as given, with status
				// INPROGRESS and the current time as creation date.
				res = MocaUtils
					.currentContext()
					.executeCommand(
						CREATE_ASYNC_RESOURCE_COMMAND, new MocaArgument[] 
							{
								new MocaArgument("wh_id", _warehouseId),
								new MocaArgument("client_id", _clientId),
								new MocaArgument("async_typ", _type),
								new MocaArgument("async_sts",
									AsynchronousCommandExecutor.Status.INPROGRESS),
									new MocaArgument("credte", new Date())
							});
				
				res.next();
				
				// The new id is read from the first row of the create command's result.
				return res.getInt("async_res_id");
			}
			finally
			{
				if (res != null) 
				{
					res.close();
				}
			}
		}
		
		public void setWarehouseId(String warehouseId)
		{
			_warehouseId = warehouseId;
		}
		
		public void setClientId(String clientId)
		{
			_clientId = clientId;
		}
		
		public void setType(String type)
		{
			_type = type;
		}
		
	    private String _warehouseId;
	    private String _clientId;
	    private String _type;
	    
	    private static final String CREATE_ASYNC_RESOURCE_COMMAND =
			"create asynchronous resource   where @+wh_id     and @+client_id     and @+async_typ     and @+async_sts     and @+credte"; 
    }
    
    /**
     * Runs a command bound to an existing resource; setAsynchronousResourceId and setCommand must
     * be called before dispatch.
     */
    private class CommandRunner implements Callable<Object>
	{
    	
		@Override
		public Object call() throws Exception
		{
			// Order matters: COMPLETE is requested only after the command's work commits, a commit
			// failure requests FAILURE instead, and both failure paths end in the outer rollback
			// and rethrow.
			try
			{
				executeCommand();
				try
				{
					MocaUtils.currentContext().commit();
				}
				catch (Exception e)
				{
					failAsynchronousResource(_asyncResourceId,
						e instanceof MocaException ? (MocaException) e
							: new UnexpectedException(e));
					throw e;
				}
				// The status update is dispatched to yet another thread, so this returns without
				// waiting for the record to change.
				completeAsynchronousResource(_asyncResourceId, _resultsId);
				return null;
			}
			catch (Exception e)
			{
				MocaUtils.currentContext().rollback();
				throw e;
			}
		}
	
		private void executeCommand() throws MocaException
		{
			MocaResults res = null;
			String resultsId = null;
			try
			{
				// The resource id is the only argument passed, letting the command refer to its
				// own record.
				res = MocaUtils
					.currentContext()
					.executeCommand(_command, new MocaArgument[] 
						{ 
							new MocaArgument("async_res_id", _asyncResourceId) 
						});
				
				// Only the first row is read; res_id is optional and stays null when the column is
				// absent or no row comes back.
				if (res != null && res.hasNext())
				{
					res.next();
					try
					{
						resultsId = res.getString("res_id");
					}
					catch (ColumnNotFoundException e)
					{
						//It's okay if the executed command didn't return a
						//results id.  Safe to ignore
					}
				}
			}
			catch (Exception e)
			{
				// Non-MOCA exceptions are wrapped in UnexpectedException so the failure record
				// always carries an error code.
				MocaException mocaException = null;
				if (e instanceof MocaException)
				{
					mocaException = ((MocaException)e);
				}
				else
				{
					mocaException = new UnexpectedException(e);
				}
				
				//Attempt update the asynchronous resource with failure 
				//information
				failAsynchronousResource(_asyncResourceId, mocaException);
				throw mocaException;
			}
			finally
			{
				if (res != null)
				{
					res.close();
				}
			}
			
			// Reached only on success, because the failure path rethrows first. The resource is
			// completed by call() once the work has been committed.
			_resultsId = resultsId;
		}
		
		public void setAsynchronousResourceId(Integer asyncResourceId)
		{
			_asyncResourceId = asyncResourceId;
		}

		public void setCommand(String command)
		{
			_command = command;
		}
	
		/**
		 * Errors here are only traced, so a problem recording COMPLETE never fails the already
		 * committed command.
		 */
		private void completeAsynchronousResource(
			Integer asyncResourceId, String resultsId)
		{
			try
			{
				Map<String, Object> args = new HashMap<String, Object>();
				
				args.put("async_res_id", asyncResourceId);
				// A finished run always reports 100 percent progress; res_id may be null.
				args.put("progress", Integer.valueOf(100));
				args.put("res_id", resultsId);
				args.put("async_sts", Status.COMPLETE);
				args.put("cmpdte", new Date());
				
				AsynchronousResourceManager manager = 
					new AsynchronousResourceManagerImpl();
				
				manager.changeAsynchronousResourceAsynchronously(args);
			}
			catch (Exception e)
			{
				MocaUtils.currentContext().trace(
					"Unexpected exception raised while attempting to complete " 
					+ "Asynchronous Resource [" + asyncResourceId + "].  "
					+ "Exception [" + e.getClass().getName() + "]");
			}
		}
		
		/**
		 * Records the error code, a resolved message and FAILURE; errors are traced rather than
		 * thrown so the original exception still propagates.
		 */
		private void failAsynchronousResource(
			Integer asyncResourceId, MocaException mocaException)
		{
			try
			{
				Map<String, Object> args = new HashMap<String, Object>();
				
				args.put("async_res_id", asyncResourceId);
				args.put("errcod", mocaException.getErrorCode());
				args.put("errmsg", resolveMocaException(mocaException));
				args.put("async_sts", Status.FAILURE);
				args.put("cmpdte", new Date());
				
				AsynchronousResourceManager manager = 
					new AsynchronousResourceManagerImpl();
				
				manager.changeAsynchronousResourceAsynchronously(args);
			}
			catch (Exception e)
			{
				MocaUtils.currentContext().trace(
					"Unexpected exception raised while attempting to fail " 
					+ "Asynchronous Resource [" + _asyncResourceId + "].  "
					+ "Exception [" + e.getClass().getName() + "]");
			}
		}
		
	    /**
	     * Uses an already resolved message, otherwise builds one from the error code, raw message
	     * and arguments through the current server context's message resolver; if that fails, the
	     * exception class name is used.
	     */
	    private String resolveMocaException(MocaException mocaException)
	    {
	    	String errorMessage = null;
	    	
	    	try
	    	{
		    	if (mocaException.isMessageResolved())
		    	{
		    		errorMessage = mocaException.getMessage();
		    	}
		    	else
		    	{
					errorMessage = new ErrorMessageBuilder(
							mocaException.getErrorCode(),
							mocaException.getMessage(),
							mocaException.getArgList(),
							ServerUtils.getCurrentContext().getMessageResolver())
							.getMessage();
		    	}    		
	    	}
	    	catch (Exception e)
	    	{
	    		errorMessage = mocaException.getClass().getName();
	    	}
	    	
	    	return errorMessage;
	    }
	    
	    private Integer _asyncResourceId;
	    private String _command;
	    private String _resultsId;
	}
    
    
    /**
     * Runner with no resource tracking: executes the command, closes its results unread, commits
     * on success, and rolls back and rethrows on any exception.
     */
    private class SilentCommandRunner implements Callable<Object>
    {
		@Override
		public Object call() throws Exception
		{
			try
			{
		    	executeCommand();
		    	MocaUtils.currentContext().commit();
		    	return null;
			}
			catch (Exception e)
			{
				MocaUtils.currentContext().rollback();
				throw e;
			}
		}
	
		private void executeCommand() throws MocaException
		{
			MocaResults res = null;
			try
			{
		    	res = MocaUtils
		    		.currentContext()
		    		.executeCommand(_command);
			}
			finally
			{
				if (res != null) 
				{
					res.close();
				}
			}
		}
		
		public void setCommand(String command)
		{
			_command = command;
		}

	    private String _command;
    }
}
