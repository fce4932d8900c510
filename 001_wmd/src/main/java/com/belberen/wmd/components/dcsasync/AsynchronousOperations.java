package com.belberen.wmd.components.dcsasync;

import com.belberen.mcs.MissingArgumentException;
import com.belberen.moca.EditableResults;
import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.moca.MocaType;
import com.belberen.moca.SimpleResults;
import com.belberen.wmd.asynchronous.AsynchronousCommandExecutor;
import com.belberen.wmd.asynchronous.AsynchronousCommandExecutorImpl;
import com.belberen.wmd.asynchronous.AsynchronousResourceManager;
import com.belberen.wmd.asynchronous.AsynchronousResourceManagerImpl;

import java.util.HashMap;
import java.util.Map;

/**
 * Class grouping asynchronous operations. Called with a MOCA syntax 
 * <pre>
 * execute asynchronous command 
 * where command = @command 
 *     and async_typ = @async_typ
 *     and wh_id = @wh_id 
 *     and client_id = @client_id 
 *     and pool_mode = @pool_mode
 * </pre>
 * Corresponding XML definition might be something like: 
 * <pre>
 * &lt;command&gt;
 *     &lt;exec&gt;
 *         &lt;classname&gt;com.belberen.wmd.components.dcsasync.AsynchronousOperations&lt;/classname&gt;
 *         &lt;methodname&gt;executeAsynchronousCommand&lt;/methodname&gt;
 *     &lt;/exec&gt;
 *     &lt;syntax&gt;
 *         &lt;arg&gt;
 *             &lt;name&gt;command&lt;/name&gt;
 *             &lt;type&gt;required&lt;/type&gt;
 *         &lt;/arg&gt;
 *         &lt;arg&gt;
 *             &lt;name&gt;async_typ&lt;/name&gt;
 *             &lt;type&gt;required&lt;/type&gt;
 *         &lt;/arg&gt;
 *         &lt;arg&gt;
 *             &lt;name&gt;wh_id&lt;/name&gt;
 *             &lt;type&gt;required&lt;/type&gt;
 *         &lt;/arg&gt;
 *         &lt;arg&gt;
 *             &lt;name&gt;client_id&lt;/name&gt;
 *             &lt;type&gt;required&lt;/type&gt;
 *         &lt;/arg&gt;
 *         &lt;arg&gt;
 *             &lt;name&gt;pool_mode&lt;/name&gt;
 *             &lt;type&gt;optional&lt;/type&gt;
 *         &lt;/arg&gt;
 *     &lt;/syntax&gt;
 * &lt;/command&gt;
 * </pre>
 */
public class AsynchronousOperations {
    
    /**
     * Method to execute an asynchronous command, do not allow any resource
     * id to be used
     *
     * @param command
     * @param poolModeFlag
     * @throws MocaException
     */
    public void executeAsynchronousCommandSilently(String command, Boolean poolModeFlag) throws MocaException {
        // A null or empty command is rejected before any executor is created, so nothing is queued
        // for a blank command.
        if(command == null || command.isEmpty()) {
            throw new MissingArgumentException("command");
        }
        // A null pool_mode flag means the optional argument was not passed, and it then runs as
        // false.
        boolean poolMode = false;
        if(poolModeFlag != null ) {
            poolMode = poolModeFlag;
        }
        // This call passes no type, warehouse or client, so no asynchronous resource id comes back
        // to the caller.
        AsynchronousCommandExecutor executor = new AsynchronousCommandExecutorImpl();
        executor.execute(command, poolMode);
    }
    
    /**
     * Method to execute an asynchronous command
     * 
     * @param command
     * @param type
     * @param warehouseId
     * @param clientId
     * @param poolModeFlag
     * @return result set with the async_res_id of the asynchronous resource
     * @throws MocaException
     */
    public MocaResults executeAsynchronousCommand(String command, String type, String warehouseId, String clientId, 
            Boolean poolModeFlag) throws MocaException {
        // The required arguments are checked in the order command, async_typ, wh_id, client_id.
        // The first missing one names the exception, and the name used is the MOCA argument name
        // rather than the Java parameter name.
        if(command == null || command.isEmpty()) {
            throw new MissingArgumentException("command");
        }
        if(type == null || type.isEmpty()) {
            throw new MissingArgumentException("async_typ");
        }
        if(warehouseId == null || warehouseId.isEmpty()) {
            throw new MissingArgumentException("wh_id");
        }
        if(clientId == null || clientId.isEmpty()) {
            throw new MissingArgumentException("client_id");
        }
        // This uses the same default as the silent variant: an absent pool_mode runs as false.
        boolean poolMode = false;
        if(poolModeFlag != null ) {
            poolMode = poolModeFlag;
        }
        AsynchronousCommandExecutor executor = new AsynchronousCommandExecutorImpl();
        Integer asyncResourceId = executor.execute(command, poolMode, type, warehouseId, clientId);
        // The result always has exactly one row with a single integer column, async_res_id,
        // holding the id the executor returned.
        EditableResults res = new SimpleResults();
        res.addColumn("async_res_id", MocaType.INTEGER);
        res.addRow();
        res.setIntValue("async_res_id", asyncResourceId);
        return res;
    }
    
    /**
     * Method to change an asynchronous resource info
     * 
     * @param asynchronousResourceId
     * @param clientId
     * @param warehouseId
     * @param status
     * @param type
     * @param progress
     * @param creationDate
     * @param completionDate
     * @param errorCode
     * @param errorMessage
     * @param resourceId
     */
    public void changeAsynchronousResourceAsynchronously(Integer asynchronousResourceId, String clientId, 
            String warehouseId, String status, String type, Integer progress, 
            String creationDate, String completionDate, String errorCode, 
            String errorMessage, String resourceId) {
        // Only async_res_id is put unconditionally. Every other key is added only when its
        // argument is non-null, so a null parameter leaves that field out of the change instead of
        // passing a null value.
        Map<String, Object> arguments = new HashMap<String, Object>();
        arguments.put("async_res_id", asynchronousResourceId);
        if(clientId != null) {
            arguments.put("client_id", clientId);
        }
        if(warehouseId != null) {
            arguments.put("wh_id", warehouseId);
        }
        if(status != null) {
            arguments.put("async_sts", status);
        }
        if(type != null) {
            arguments.put("async_typ", type);
        }
        if(progress != null) {
            arguments.put("progress", progress);
        }
        if(creationDate != null) {
            // The creation and completion dates are passed on as the strings given, unparsed.
            arguments.put("credte", creationDate);
        }
        if(completionDate != null) {
            arguments.put("cmpdte", completionDate);
        }
        if(errorCode != null) {
            arguments.put("errcod", errorCode);
        }
        if(errorMessage != null) {
            arguments.put("errmsg", errorMessage);
        }
        if(resourceId != null) {
            arguments.put("res_id", resourceId);
        }
        // The map keys are the column-style names (wh_id, async_sts, credte, cmpdte, errcod,
        // errmsg, res_id), not the Java parameter names.
        AsynchronousResourceManager asynchronousResourceManager = new AsynchronousResourceManagerImpl();
        asynchronousResourceManager.changeAsynchronousResourceAsynchronously(arguments);
    }
}
