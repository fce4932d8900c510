/*
 * Assigns received inventory details to distro plans. The entry method groups the plans by their
 * plan key and, for each group, lists matching details with the list distro candidates command.
 * Allocation runs in two passes over plans sorted by descending planned quantity: first only whole
 * details that fit a plan's remaining need, then leftover details, which are split when they
 * exceed that need. assignInventory performs the database updates and adjusts the in-memory
 * quantities of both plan and candidate.
 */
package com.belberen.wmd.distro;

import com.belberen.mcs.MissingArgumentException;
import com.belberen.moca.MocaArgument;
import com.belberen.moca.MocaContext;
import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.moca.NotFoundException;
import com.belberen.moca.SimpleResults;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * This class finds inventories and assigns them to distro ID.
 * execute process distro inventory assignments
 *     where distro_plan = @distro_plan
 */
public class ProcessDistroInventoryAssignments {
    private MocaContext _moca;
    /**
     * Plan map from the current call, read by groupDistrosByRcvlin.
     */
    private Map<String,DistroPlan> _distroPlan;

    public ProcessDistroInventoryAssignments(MocaContext moca) {
        _moca = moca;
    }

    /**
     * The map's keys are ignored; only its values are grouped. The plans' plnQty and appQty change
     * in place, and the returned result set is always empty, so the outcome lives in the database
     * updates.
     */
    public MocaResults execProcessDistroInventoryAssignments(Map<String, DistroPlan> distroPlan) throws MocaException {
        if (distroPlan == null) {
            throw new MissingArgumentException("distro_plan");
        }
        
        // Stored before grouping because groupDistrosByRcvlin reads this field instead of taking a
        // parameter.
        _distroPlan = distroPlan;
        
        _moca.trace("number of planned distros: "+ distroPlan.size());
        
        Map<String,ArrayList<DistroPlan>> groupedDistros = groupDistrosByRcvlin();
        Collection<ArrayList<DistroPlan>> ds = groupedDistros.values();
        Iterator<ArrayList<DistroPlan>> groupedIterator = ds.iterator();
        
        while (groupedIterator.hasNext()) {
            ArrayList<DistroPlan> distros = groupedIterator.next();
            // Largest planned quantity first, so larger plans get the first chance at whole
            // details.
            Collections.sort(distros, new ByPlnqty());
            if (!distros.isEmpty()) {
                ArrayList<DistroCandidate> candidateList = new ArrayList<DistroCandidate>();
                DistroPlan d = distros.get(0); //All distros in the distros array have the same distroPlanKey (trknum, clientid, supnum, invnum, invlin, invsln), so we can use just one of them for listDistroCandidates.
                try {
                    // Candidates are filtered by trknum, invnum, supnum, invlin and invsln only;
                    // client_id, although part of the group key, is not passed.
                    MocaResults rs = _moca.executeCommand("list distro candidates "+
                            " where trknum = @trknum " +
                            "   and invnum = @invnum " +
                            "   and supnum = @supnum " +
                            "   and invlin = @invlin " +
                            "   and invsln = @invsln ",
                            new MocaArgument("trknum", d.getTrknum()),
                            new MocaArgument("invnum", d.getInvnum()),
                            new MocaArgument("supnum", d.getSupnum()),
                            new MocaArgument("invlin", d.getInvlin()),
                            new MocaArgument("invsln", d.getInvsln()));
                    // Each row becomes a candidate whose remaining quantity starts at its full
                    // unit quantity.
                    while(rs.hasNext()) {
                        rs.next();
                        candidateList.add(new DistroCandidate(rs));
                    }
                }
                catch(MocaException ex) {
                    // A not-found candidate lookup is not propagated; the group
                    // continues with whatever candidates were collected. Other errors are rethrown.
                    if (ex instanceof NotFoundException) {
                        _moca.trace("Current one does not fit to be candidate, go to next loop.");
                    }
                    else {
                        throw ex;
                    }
                }
                // First try to allocate everything Based on the Plan Qty
                int i = 0;
                // First pass: a candidate is assigned only when the plan needs at least all of it,
                // so assignInventory always takes its whole-detail branch here. Example: with
                // plans of 10 and 4 and candidates of 6, 5 and 3, the 10-plan takes 6 and 3 and
                // still needs 1, and the 5 stays unused.
                while (i < distros.size()) {
                    d = distros.get(i);
                    int j = 0;
                    while (j < candidateList.size()) {
                        DistroCandidate c = candidateList.get(j);
                        if (d.getPlnQty()>= c.getRemQty())
                            assignInventory(d,c);
                        // Used-up candidates are removed without advancing j, because the next
                        // candidate shifts into index j.
                        if (!c.hasRemainingQty())
                            candidateList.remove(j);
                        else 
                            j++;
                    }
                    // Covered plans are dropped only from this group's list; the caller's map
                    // keeps them.
                    if (d.getPlnQty() <=0)
                        distros.remove(i);
                    else
                        i++;
                }
                // Second pass - now allocate whatever we have left
                i = 0;
                // In the second pass remaining candidates are offered to each plan until it is covered, and a
                // detail is split when it exceeds what the plan still needs.
                while (i < distros.size()) {
                    d = distros.get(i);
                    int j = 0;
                    while (j < candidateList.size() && d.getPlnQty() > 0) {
                        DistroCandidate c = candidateList.get(j);
                        // Continuing the example, the plan needing 1 splits the 5 into 1 and 4,
                        // and the plan needing 4 then takes the remaining 4 whole.
                        assignInventory(d,c);
                        if (!c.hasRemainingQty()) 
                            candidateList.remove(j);
                        else 
                            j++;
                    }
                    if (d.getPlnQty() <=0)
                        distros.remove(i);
                    else
                        i++;
                }
            }
        }
        // Always empty; inventory left unassigned is not reported.
        return new SimpleResults();     
    }

    /**
     * Assigns Inventory to Distro Detail Line
     * @param d Distro Plan
     * @param c Distro Candidate
     * @throws MocaException
     */
    private void assignInventory(DistroPlan d, DistroCandidate c) throws MocaException {
        // See if we can use the entire amount
        if (d.getPlnQty() >= c.getRemQty()) {
            // Whole-detail case: the detail is tagged with the plan's distro_id, and the distro
            // row's appqty grows by the detail's remaining quantity.
            _moca.getDb().executeSQL(
                    "update invdtl " +
                    "   set distro_id = :distroId " + 
                    " where dtlnum = :dtlnum ", 
                    new MocaArgument("distroId", d.getDistroId()),
                    new MocaArgument("dtlnum", c.getDtlnum()));
            _moca.executeSQL( 
                    "update distro " +
                    "   set appqty = appqty + :untqty " +
                    " where distro_id = :distro_id " +
                    "   and client_id = :client_id " +
                    "   and wh_id = :wh_id ",
                    new MocaArgument("untqty", c.getRemQty()),
                    new MocaArgument("distro_id", d.getDistroId()),
                    new MocaArgument("client_id", d.getClientId()),
                    new MocaArgument("wh_id", d.getWhId()));
            // These steps read c.getRemQty() before it is zeroed, so their order matters; taking 6
            // for a plan needing 10 leaves plnQty 4 and adds 6 to appQty.
            d.setPlnQty(d.getPlnQty() - c.getRemQty());
            d.setAppQty(d.getAppQty() + c.getRemQty());
            c.setRemQty(0);
        }
        else { // Use part of it
            // Partial case: a new detail numbered @nxtnum takes plnqty units and a proportional
            // catch quantity, plnqty/untqty times catch_qty from the old detail, so 1 of 5 units
            // with catch_qty 10 moves 2. The old detail keeps newqty units and the rest of the
            // catch quantity, and the distro row's appqty grows by plnqty.
            _moca.executeCommand(
                    " generate next number " +
                    "    where numcod = 'dtlnum' " +
                    " | " +
                    " [select * " +
                    "    from invdtl " +
                    "   where dtlnum = @old_dtlnum " +
                    " ]" +
                    " | " +
                    " publish data " +
                    "   where pln_catchqty = (@plnqty*1.0/@untqty) " +
                    "                                    * @catch_qty " +
                    " | " +
                    " create inventory detail " +
                    "  where dtlnum = @nxtnum " +
                    "    and untqty = @plnqty " +
                    "    and catch_qty = @pln_catchqty " +
                    "   and distro_id = @distro " +
                    "    and @* " +
                    " | " +
                    " [update invdtl " +
                    "     set untqty =  @newqty, " +
                    "         catch_qty = catch_qty - @pln_catchqty " +
                    "  where dtlnum = @old_dtlnum]" +
                    " | " +
                    " [update distro " +
                    "     set appqty = appqty + @plnqty " +
                    "   where distro_id = @distro " +
                    "    and client_id = @d_client_id " +
                    "    and wh_id = @wh_id]",
                    new MocaArgument("old_dtlnum", c.getDtlnum()),
                    new MocaArgument("newqty", c.subtractQty(d.getPlnQty())),
                    new MocaArgument("plnqty", d.getPlnQty()),
                    new MocaArgument("distro", d.getDistroId()),
                    new MocaArgument("d_client_id", d.getClientId()),
                    new MocaArgument("wh_id", d.getWhId()));
            // c was already reduced by subtractQty while the arguments were built (5 - 1 = 4);
            // here the plan's whole remaining need moves to appQty and plnQty is cleared, so the
            // plan is covered.
            d.setAppQty(d.getAppQty() + d.getPlnQty());
            d.setPlnQty(0);
        }
        
        // If the plan has now received more than its unit quantity, the plan object itself is
        // passed to the over distribution adjustments command; with untQty 8 and appQty 10, that
        // command runs.
        final int totalQty = d.getAppQty();
        _moca.trace(d.toString());
        if (totalQty > d.getUntQty()) {
            
            _moca.executeCommand("process over distribution adjustments " +
                    " where distro_plan = @distro_plan", 
                    new MocaArgument("distro_plan",d));
        }
    }

    /**
     * Group distros which have the same trknum, clientid, supnum, invnum, invlin, invsln together.
     * @return Arrays of Distributions that have same trknum, clientid, supnum, invnum, invlin, invsln
     * @throws MocaException
     */
    private Map<String,ArrayList<DistroPlan>> groupDistrosByRcvlin() throws MocaException {
        if (_distroPlan.isEmpty()) {
            return new HashMap<String,ArrayList<DistroPlan>>();
        }
        Map<String,ArrayList<DistroPlan>> groups = new HashMap<String,ArrayList<DistroPlan>>();
        Collection<DistroPlan> ds = _distroPlan.values();
        Iterator<DistroPlan> it = ds.iterator(); 
        _moca.trace("Current Distribution Plan:");
        while (it.hasNext()) {
            DistroPlan d = it.next();
            _moca.trace(d.getInfo());
            // Plans with equal keys share one list; with keys A, B and A the map holds two lists,
            // of sizes 2 and 1. Group order follows HashMap iteration and is not fixed.
            String key = d.getDistroPlanKey();
            if(groups.containsKey(key)){
                groups.get(key).add(d);
            }
            else {
                ArrayList<DistroPlan> dl = new ArrayList<DistroPlan>();
                dl.add(d);
                groups.put(key, dl);
            }
        }
        return groups;
    }
    
    /**
     * Class that sorts distros in descending order of plnqty. 
     */
    private static class ByPlnqty implements Comparator<DistroPlan>,Serializable {
        private static final long serialVersionUID = -4950163979220667426L;

        @Override
        public int compare(DistroPlan distro1,DistroPlan distro2) {
            // Descending order: a plan with plnQty 10 sorts before one with 4, because 4 - 10 is
            // negative.
            return distro2.getPlnQty()-distro1.getPlnQty();
        }
    }

}
