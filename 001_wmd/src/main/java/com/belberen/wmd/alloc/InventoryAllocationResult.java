package com.belberen.wmd.alloc;

import com.belberen.moca.EditableResults;
import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.moca.util.MocaUtils;

/**
 * Result of the allocation execution. Information provided allows client to perform:
 * 
 * - propagate allocation result to the calling client
 * 
 * - propagate exception to the calling client
 */
public class InventoryAllocationResult
{
    /**
     * Results of the allocation
     */
    private EditableResults _results;
    
    /**
     * If allocation fails, this attribute will carry moca exception ...
     */
    private MocaException _exception;
    
    /**
     * Get the results object for this allocation result
     * @return the results for the allocation
     */
    public MocaResults getResults()
    {
        // Null until append is first called.
        return _results;
    }
    
    /**
     * Returns the exception (if any) from this allocation
     * @return the exception for this allocation, or null if none
     */
    public MocaException getException()
    {
        return _exception;
    }
    
    /**
     * Append the results to the editable results for this 
     * callable
     * @param resultsToAdd results to add
     */
    public void append(MocaResults resultsToAdd)
    {
        // Created on the first append even when there is nothing to merge, so after any append the
        // results are non-null.
        if (_results == null)
        {
            _results =  MocaUtils.currentContext().newResults();
        }
        // Null or empty input is not merged.
        if( resultsToAdd != null && resultsToAdd.getRowCount() > 0)
        {
            MocaUtils.mergeResults(_results, resultsToAdd);
        }
    }
    
    /**
     * Add exception info to this allocation result
     * @param errorCode error code for exception
     * @param message message for exception
     * @param throwable exception thrown from this allocation
     */
    public void setException(int errorCode, String message, Throwable throwable)
    {
        // Replaces any exception set earlier.
        _exception = new MocaException(errorCode, message, throwable);
    }
}
