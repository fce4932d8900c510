package com.belberen.wmd.alloc;

import com.belberen.moca.MocaException;

/**
 * Main inventory allocation interface.
 */
public interface InventoryAllocator
{
    /**
     * Allocates inventory.
     *
     * @return The allocation result.
     *
     * @throws MocaException if an error occurs
     */
    public InventoryAllocationResult allocateInventory() throws MocaException;
}
