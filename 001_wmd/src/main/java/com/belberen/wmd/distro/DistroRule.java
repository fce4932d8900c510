package com.belberen.wmd.distro;

import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;

import java.util.Map;

/**
 * Rule for deciding which inventory to allocate to distro detail lines
 * 
 * Implementations of this interface are passed a list of detail lines for the
 * same item that may contain inventory for some percentage of the total shipped
 * amount and need to return inventory detail lines marked with the distro_id.
 * 
 */
public interface DistroRule {

    /**
     * Assigns the distro inventory to Distro Plan that can use it, returning
     * a record set for any inventory that wasn't completely assigned to a Distro
     * Plan. Returns an empty record set if all inventory was fully assigned, 
     * and must return a set of fields representing the Inventory Detail if
     * there is any inventory left unassigned from the passed in DistroCandidate.
     * 
     * @param distroPlans The distro plans that need to have inventory allocated to them,
     * must not be null, if empty this might result in everything returned as leftover
     * @param distro The candidate that holds inventory being considered to allocate to 
     * in the plans
     * @return Record set for any inventory that wasn't completely assigned to a Distro
     * Plan.
     * @throws MocaException 
     */
    MocaResults applyRule(Map<String, DistroPlan> distroPlans, DistroCandidate distro) throws MocaException;
}
