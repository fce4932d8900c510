package com.belberen.wmd.alloc;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.apache.log4j.Logger;

/**
 * Main inventory allocator callable. This callable's call method will execute
 * the inventory allocation.
 *
 */
public class InventoryAllocatorCallable implements
        Callable<InventoryAllocationResult>
{
    /**
     * Lines that need to have inventory allocated
     */
    private final List<AllocMap> _lines;
    /**
     * List of failed entries during streaming allocation.
     */
    private final AllocFailInfoList _failList;
    /**
     * Whether the allocation should commit
     */
    private final boolean _commitFlag;

    /**
     * Flag to stop load evaluation for predefined aggregate picking levels
     */
    private final boolean _pipEnabled;


    /**
     * Default constructor
     */
    public InventoryAllocatorCallable()
    {
        // Empty lines, an empty fail list, no commit, and pre-inventory picking off.
        this(new ArrayList<AllocMap>(), new AllocFailInfoList(), false, false);
    }

    /**
     * Constructor used to set special case arguments
     *
     * @param lines pick lines
     * @param failList previously failed allocations
     * @param commitFlag if call should commit or not
     * @param pipEnabled pre-inventory picking flag
     */
    public InventoryAllocatorCallable(final List<AllocMap> lines,
        final AllocFailInfoList failList, final boolean commitFlag,
        boolean pipEnabled)
    {
        // The references are stored as given, not copied.
        _lines = lines;
        _failList = failList;
        _commitFlag = commitFlag;
        _pipEnabled = pipEnabled;
    }

    /**
     * Call method that will execute the actual inventory allocation
     */
    public InventoryAllocationResult call() throws Exception
    {
        InventoryAllocationResult result = null;
        String threadName = Thread.currentThread().getName();
        long startTime = System.nanoTime();
        LOGGER.debug(threadName + ":  start time = " + startTime);

        LOGGER.debug(threadName + ":  allocating inventory.");
        InventoryAllocator allocator = new InventoryAllocatorImpl(_lines,
            _failList, _commitFlag, _pipEnabled, true);

        result = allocator.allocateInventory();

        LOGGER.debug(threadName + ":  done allocating inventory.");
        long endTime = System.nanoTime();
        LOGGER.debug(threadName + ":  end time = " + endTime);
        // Elapsed time in tenths of a second
        long diff = ((endTime - startTime) / 100000000);
        // The nanoseconds above are divided by 10^8 to get tenths, truncated, then turned into
        // seconds. Example: 2,345,000,000 ns gives 23 tenths, so 2.3 seconds.
        double seconds = Double.valueOf(diff) / 10;
        LOGGER.debug(threadName + ":  total time = " + seconds + " seconds.");
        // An allocation error carried in the result is thrown here, so the executor's wrapper
        // rolls back.
        if (result.getException() != null)
        {
            Exception Ex = result.getException();
            LOGGER.debug("Allocate Inventory throw exception:" + Ex.toString());
            throw result.getException();
        }
        return result;
    }

    /**
     * Logger for this class
     */
    private static final Logger LOGGER = Logger
        .getLogger(InventoryAllocatorCallable.class);
}
