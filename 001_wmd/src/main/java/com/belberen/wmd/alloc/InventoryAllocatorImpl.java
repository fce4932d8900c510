package com.belberen.wmd.alloc;

import com.belberen.mad.client.MadMetrics;
import com.belberen.mad.client.MadTimer;
import com.belberen.mad.client.MadTimerContext;
import com.belberen.mad.client.MadUtil;
import com.belberen.moca.EditableResults;
import com.belberen.moca.MocaArgument;
import com.belberen.moca.MocaContext;
import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.moca.util.MocaUtils;
import com.belberen.wmd.WMDErrors;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Class containing methods and algorithms to execute the logic necessary to
 * perform allocate inventory on shipping objects.
 */
public class InventoryAllocatorImpl implements InventoryAllocator
{
    /**
     * Create a timer for allocating inventory with default values.
     */
    private static final MadTimer ALLOCATE_INVENTORY_TIMER = MadMetrics
            .getFactory()
            .newTimer(
                    MadUtil.name("com.belberen.wmd", "Allocation",
                            "allocate-inventory"));
    
    /**
     * The list of allocation maps to process.
     */
    private List<AllocMap> _mapList;
    
    /**
     * Create an AllocFailInfoList object to keep track of rejected shipment 
     * lines (shipment lines that are unacceptable for allocation).
     */
    private AllocFailInfoList _failList;
    
    /**
     * Commit flag for inventory which determines whether the allocator logic
     * should commit its transactions. If set to false, the committing of the
     * transaction will be managed by entities outside the allocator logic.
     */
    private boolean _commitFlag;
    
    /**
     * Preinventory picking enabled flag.
     */
    private boolean _pipEnabled;
    
    /**
     * Multithreaded processing enabled flag.
     */
    private boolean _multiThreaded;
    
    /**
     * Constructor to initialize the inventory allocator with defaults.
     */
    public InventoryAllocatorImpl()
    {
        // Defaults give an empty map list, so allocateInventory returns an empty result; commit,
        // PIP and multi-threaded handling are all off.
        this(new ArrayList<AllocMap>(), new AllocFailInfoList(), false, false,
                false);
    }
    
    /**
     * Constructor to use a given map list and fail list, as well as a given
     * commit flag, pipEnabled flag, and multiThreaded flag.
     * 
     * @param mapList mapList. The list of allocation maps to process.
     * @param failList failList. The FailList of shipment lines rejected.
     * @param commitFlag commitFlag. The flag to determine whether to commit.
     * @param pipEnabled pipEnabled. The flag to determine pre-inventory picking
     *                   processing.
     * @param multiThreaded multiThreaded. The flag to determine if multi-
     *                      threaded processing is enabled.
     */
    public InventoryAllocatorImpl(List<AllocMap> mapList,
            AllocFailInfoList failList, boolean commitFlag, boolean pipEnabled,
            boolean multiThreaded)
    {
        _mapList = mapList;
        _failList = failList;
        _commitFlag = commitFlag;
        _pipEnabled = pipEnabled;
        _multiThreaded = multiThreaded;
    }
    
    /**
     * Descr: perform an allocate inventory transaction for every allocation
     * map contained within the map list.
     * 
     * @return The results of this allocation.
     * @throws MocaException if something is awry
     */
    @Override
    public InventoryAllocationResult allocateInventory()
        throws MocaException
    {
        // Get the current Moca context, from which we will create and store any
        // results to be returned to the caller.
        MocaContext context = MocaUtils.currentContext();
        
        // Capture of any error encountered during allocation.  Will be used in
        // constructing the result of this operation.
        Throwable throwable = null;
        
        // The overall result set for all attempted allocations
        EditableResults allAllocRes = context.newResults();
        
        Iterator<AllocMap> mapIter = _mapList.iterator();
   
        // Control variables used when processing a single map object / shipment
        // line allocation.
        
        String errMsg = "";
        // Declared outside the loop so that, after a multi-threaded break, the status of the map
        // that stopped the loop is still available for the error text.
        int retStatus = 0;
        // Cleared after the first map. It makes the schedule batch be set at most once and keeps
        // the first map's shipment lines out of the locking step.
        boolean firstAllocation = true;
        boolean exceptionThrown = false;
        
        while (mapIter.hasNext())
        {
            // Retrieve the start time of this allocation and capture an instance 
            // of the context for this allocation.
            MadTimerContext timerContext = ALLOCATE_INVENTORY_TIMER.time();
            
            // Retrieve the next element from the list containing the
            // shortage information we want to process.
            AllocMap nextMap = mapIter.next();
            
            // Stored results.  This is the capture of the result returned after
            // executing the specific allocation for this shortage.
            MocaResults allocRes = null;
            
            // This information will store and retain the results of the
            // PIP transactions.  These values will be captured and then placed
            // into the failure node.
            String pipLoadLevel = "";
            int pipQuantity = 0;
            
            // This is the flag which determines whether to add an AllocFailInfo
            // entry into the fail list.
            boolean addToFailList = false;
            
            // The last status code returned from the allocation.  (NOT PIP)
            retStatus = 0;
            
            // Only the first map is checked. If it has no "schbat" key, no schedule batch is set
            // for the whole run. For example, "B1|T2" becomes "B1", and "B1" stays as it is.
            if (_multiThreaded && firstAllocation) 
            {
                // In multi-threaded mode, set the order-centric schbat once,
                // on the first allocation.
                if (nextMap.containsKey("schbat"))
                {
                    String scheduleBatch = nextMap.getString("schbat");
                    int schbatIndex = scheduleBatch.indexOf('|');
                    if (schbatIndex != -1)
                    {
                        // Either batch or batch|task.
                        scheduleBatch = scheduleBatch.substring(0, schbatIndex);
                    }
                    setScheduleBatch(scheduleBatch);
                }
                
            }

            if (_commitFlag && !_multiThreaded)
            {
                // Lines are locked only from the second map on, after the previous map's commit
                // has ended its transaction.
                if (!firstAllocation)
                {
                    // Lock all shipment lines tied to this shortage.  Only need 
                    // to do this if we're committing the operations.
                    String[] shLines = nextMap.getString("ship_line_id")
                        .split("\\|",
                            nextMap.getString("ship_line_id").length());

                    // The split limit equals the string length, so trailing empty ids are kept.
                    // For example, "L1|L2|" gives "L1", "L2" and "". Each of them gets a lock
                    // attempt.
                    for (int index = 0; index < shLines.length; index++) 
                    {
                        // A failed lock is only traced, and allocation of this map still goes
                        // ahead.
                        lockShipmentLineForUpdate(shLines[index]);
                    }
                    // End locking shipment lines
                }
            }
            
            if (firstAllocation)
            {
                firstAllocation = false;
            }
            
            try 
            {
                allocRes = nextMap.executeCommand(_failList, _pipEnabled);
                if (!nextMap.isDistro())
                {
                    // If this is a regular mode allocation, copy the results
                    // into something we can pull information from about our 
                    // PIP logic and the options in this case.
                    EditableResults pipRes = context.newResults();
                    // PreInventoryPicking reads its input with next(), so it gets a copy. allocRes
                    // keeps its rows for the row count check and the merge further down.
                    MocaUtils.copyResults(pipRes, allocRes);
                    PreInventoryPicking pip = new PreInventoryPicking(pipRes);
                    pipRes.close();

                    pipLoadLevel = pip.getLoadLevel();
                    pipQuantity = pip.getPipQuantity();

                    // Zero rows from a successful command also counts as a failure to allocate and
                    // is recorded in the fail list.
                    if (pip.isFound() || allocRes.getRowCount() == 0)
                    {
                        // Only need to add to fail list if PIP was done, or
                        // we couldn't allocate anything.
                        addToFailList = true;
                    }
                }
                else
                {
                    // Distro maps report their status here, not by an exception. A non-zero value
                    // goes through the same error handling as a thrown code.
                    retStatus = nextMap.getDistroReturnStatus();
                }
            }
            catch (MocaException allocEx)
            {
                int errCode = allocEx.getErrorCode();
                
                // A fail node is added only for these three codes on non-distro maps. 10174 is not
                // among the codes tolerated below, so it also ends the run.
                if ((!nextMap.isDistro()) &&
                    ((errCode == WMDErrors.eDB_NO_ROWS_AFFECTED) ||
                     (errCode == WMDErrors.eSRV_NO_ROWS_AFFECTED)   ||
                     (errCode == WMDErrors.eINT_NO_INVENTORY)))
                {
                    // Only need to add to fail list if not distro.
                    addToFailList = true;
                }
                
                retStatus = errCode;
                // Only the last caught exception is kept. It is passed to the result only in
                // multi-threaded mode.
                throwable = allocEx;
            }
            
            // At this point, we have determined above whether to add this 
            // information to the fail list. Do it here.
            if (addToFailList)
            {
                // Node for the failed allocation attempt.
                AllocInfo allocInfoObj = nextMap.getAllocInfo();
                
                // Constructor to initialize fail node based on the values
                // contained within the current AllocInfo object
                // (the nextMap.allocInfo object).
                _failList.addNode(new AllocFailInfo(
                        allocInfoObj.getComplexFlag(),
                        allocInfoObj.getCustomsBondFlag(),
                        allocInfoObj.getDestinationArea(),
                        allocInfoObj.getDestinationLocation(),
                        allocInfoObj.getDetailRowCount(),
                        allocInfoObj.getDutyStampFlag(),
                        allocInfoObj.getExpirationDate(),
                        allocInfoObj.getFootprintCode(),
                        allocInfoObj.getFreshnessDate(),
                        allocInfoObj.getFreshnessProcessFlag(),
                        allocInfoObj.getInventoryStatusProgression(),
                        allocInfoObj.getLotNumber(),
                        allocInfoObj.getManufactureDate(),
                        allocInfoObj.getMinimumShelfHours(),
                        allocInfoObj.getNonAllocateableOrderLineFlag(),
                        allocInfoObj.getOriginCode(),
                        pipLoadLevel,
                        pipQuantity,
                        allocInfoObj.getPartClientId(),
                        allocInfoObj.getPartNumber(),
                        allocInfoObj.getRevisionLevel(),
                        allocInfoObj.getRotationId(),
                        allocInfoObj.getRuleName(),
                        allocInfoObj.getRuleResults(),
                        allocInfoObj.getSplitFlag(),
                        allocInfoObj.getSupplierLotNumber(),
                        allocInfoObj.getSupplierNumber(),
                        allocInfoObj.getUdia(),
                        allocInfoObj.getAllocatedCases(),
                        allocInfoObj.getAllocatedInnerPacks(),
                        allocInfoObj.getAllocatedPallets(),
                        allocInfoObj.getValidRuleFlag(),
                        allocInfoObj.getWarehouseId()));                
            }
            // End of check of addToFailList flag
             
            if (retStatus == 0)
            {
                // Validate that the allocation was completed for at least one
                // shipping line by determining if the allocation result set has
                // any rows to validate.
                if (allocRes != null && allocRes.getRowCount() > 0)
                {
                    // Rows are merged only on status 0. Results from maps that failed never reach
                    // the overall result.
                    MocaUtils.mergeResults(allAllocRes, allocRes);
                    allocRes.close();
                }
            }
            else if ((retStatus != WMDErrors.eDB_NO_ROWS_AFFECTED) &&
                     (retStatus != WMDErrors.eSRV_NO_ROWS_AFFECTED))
            {
                // -1403 and 510 fall through to here: the map is skipped and the loop goes on to
                // the next one.
                errMsg = "Error running \"allocate inventory\" command.";

                // In single-threaded mode the first hard error ends the whole call. Maps already
                // committed stay committed.
                if(!_multiThreaded)
                {
                    context.trace(errMsg);
                    timerContext.stop();
                    // Throw the error in non-multi-threaded environments.
                    throw new MocaException(retStatus, errMsg);
                }
                // End if - the error message output if we are not in MT mode.
                else
                {
                    // In multi-threaded mode the remaining maps are not processed. Rows merged so
                    // far are still returned, with the error attached.
                    exceptionThrown = true;
                    timerContext.stop();
                    break;
                }
            }
            // End of check retStatus
            
            if ((_commitFlag) && (!_multiThreaded))
            {
                // Each map is committed on its own, so one map's failure does not roll back
                // earlier maps. Without the flag, or in multi-threaded mode, the caller owns the
                // transaction.
                context.commit();
            }
            
            // Stop the timer for this allocation.
            timerContext.stop();
            
        }
        // End the loop to loop through all the map Iterators.
        
        InventoryAllocationResult finalRes = new InventoryAllocationResult();

        finalRes.append(allAllocRes);
        
        if (exceptionThrown)
        {
            // For example, status -5 gives "AllOCATIONERRCOD|-5|Error running \"allocate
            // inventory\" command.".
            errMsg = "AllOCATIONERRCOD|" + retStatus + "|" + errMsg;
            finalRes.setException(retStatus, errMsg, throwable);
        }
        
        return finalRes;        
    }
    // End of allocateInventory() method    
    
    /**
     * A class used solely for the PIP processing.  Used as a helper class to
     * retrieve the necessary data from the results of a regular mode allocation
     * call.
     */
    private static class PreInventoryPicking
    {
        /**
         * Create a PIP constructor with default values.
         */
        public PreInventoryPicking()
        {
            this.setLoadLevel("");
            this.setPipQuantity(0);
            this.setFound(false);
        }

        /**
         * Create a set of results available.
         * 
         * @param pipRes the PIP results
         */
        public PreInventoryPicking(MocaResults pipRes)
        {
            // By default, allow the initialization process to assign default
            // values.
            this();
         
            // Only process the results when they carry the "pipflg" column.
            if (pipRes.containsColumn("pipflg"))
            {
                // Keeps the load level of the row with the largest "pckqty" among rows whose
                // "pipflg" is above 0. On a tie the first row wins. For example, rows (1,5,"A"),
                // (1,8,"B") and (0,20,"C") give 8 and "B".
                while (pipRes.next())
                {
                    if (!pipRes.isNull("pipflg"))
                    {
                        if (pipRes.getInt("pipflg") > 0)
                        {
                            this.setFound(true);

                            // If every flagged row has "pckqty" of 0 or less, the result is found
                            // with quantity 0 and load level "".
                            if (this.getPipQuantity() < pipRes.getInt("pckqty"))
                            {
                                this.setPipQuantity(pipRes.getInt("pckqty"));
                                this.setLoadLevel(pipRes.getString("lodlvl"));
                            }
                        }
                    }
                }
            }
        }
        
        public String getLoadLevel()
        {
            return _loadLevel;
        }

        public int getPipQuantity()
        {
            return _pipQty;
        }

        public boolean isFound()
        {
            return _found;
        }

        public void setLoadLevel(String loadLevel)
        {
            _loadLevel = loadLevel;
        }

        public void setPipQuantity(int pipQty)
        {
            _pipQty = pipQty;
        }

        public void setFound(boolean found)
        {
            _found = found;
        }

        private String _loadLevel = "";
        private int _pipQty;
        private boolean _found;
    }
    // PreInventoryPicking class
    
    private void setScheduleBatch(String scheduleBatch)
    {
        MocaContext context = MocaUtils.currentContext();
        
        try
        {
            // A failure is only traced, and allocation continues without a schedule batch.
            context.executeCommand("set schedule batch            where schbat = @schbat",
                    new MocaArgument[]{
                        new MocaArgument("schbat", scheduleBatch)});
        }
        catch (MocaException setSchBatEx)
        {
            context.trace(String.format("Problem setting schbat '%s'",
                    scheduleBatch));
        }

    }
    
    private void lockShipmentLineForUpdate(String shipLineId)
    {
        MocaContext context = MocaUtils.currentContext();
        
        try
        {
            // FOR UPDATE holds the row lock until the current transaction commits or rolls back.
            context.executeSQL("select ship_line_id                   from shipment_line                 where ship_line_id = :ship_line_id    for update",
                    new MocaArgument[]{
                        new MocaArgument("ship_line_id", shipLineId)});
        }
        catch (MocaException lockShipLineEx)
        {
            context.trace(String.format("Unable to lock shipment line '%s' " +
                    "for update", shipLineId));
        }

    }

}
