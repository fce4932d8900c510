package com.belberen.wmd.distro;

import com.belberen.moca.MocaArgument;
import com.belberen.moca.MocaContext;
import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.moca.NotFoundException;
import com.belberen.moca.SimpleResults;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Command: process distro requirements
 *
 */
public class ProcessDistroRequirements {

    private final MocaContext _moca;
    /**
     * The same map is handed to every rule command and then to the inventory assignment step, so
     * allocations from all candidate groups in one call build up in this one plan.
     */
    private final Map<String, DistroPlan> _distroPlan;

    /**
     * Creates an instance of this class.
     * @param moca A MOCA Context for use in SQL operations.
     */
    public ProcessDistroRequirements(MocaContext moca) {
        _moca = moca;
        _distroPlan = new HashMap<String, DistroPlan>();
    }

    /**
     * exec method for command: process distro requirements.
     * Runs a getter for Distro Candidates and then consolidates them based on
     * the receive key.
     *
     * Once we have the consolidated distro candidate list, we call
     * process distro requirements by rules for each distro candidate group.
     *
     * @return  An empty MocaResults object.
     * @throws MocaException
     */
    public MocaResults execProcessDistroRequirements(String trgrPoint, String rcvKey)
            throws MocaException {
        _distroPlan.clear();
        //return if there are no candidates
        ArrayList<DistroCandidate> candidateList = getDistroCandidates(trgrPoint, rcvKey);
        // With no candidates no rule, assignment or deassign command runs.
        if (candidateList.isEmpty()) {
            return new SimpleResults();
        }

        // Rules run once per receive key on the merged candidate, not once per detail.
        Collection<DistroCandidate> consolidatedCandidates = consolidateCandidates(candidateList);
        // for each distro candidate in the list run the distro allocation rules.
        // after this cycle we should have a distro plan in memory
        for (DistroCandidate dc : consolidatedCandidates) {
            _moca.executeCommand(
                " process distro requirements by rules "
                    + "   where candidate = @candidate "
                    + "     and distro_plan = @distro_plan "
                    + "     and trgr_point = @trgr_point ",
                new MocaArgument("candidate", dc),
                new MocaArgument("distro_plan", _distroPlan),
                new MocaArgument("trgr_point", trgrPoint));
        }
        // process the inventory assignments to the Distro.
        _moca.executeCommand(
            " process distro inventory assignments "
            + "   where distro_plan = @distro_plan ",
            new MocaArgument("distro_plan", _distroPlan));

        // Deassign all candidates regardless of whether it can be
        // allocated or not.
        deassignDistroCandidates(candidateList, trgrPoint);

        return new SimpleResults();
    }

    /**
     * Each filter is added only when its value is non-null and non-empty. "dummy = 1" gives a
     * fixed first condition so every optional filter can start with "and". Any MocaException,
     * including not found, yields an empty list, so the caller treats a failed lookup as no
     * candidates.
     */
    private ArrayList<DistroCandidate> getDistroCandidates(String trgrPoint, String rcvKey) {
        MocaResults candidates = null;
        try {
            Map<String, Object> args = new HashMap<String, Object>();
            StringBuffer cmd = new StringBuffer("list distro candidates where dummy = 1");

            if (trgrPoint != null && !trgrPoint.isEmpty()) {
                cmd.append(" and trgr_point = @trgr_point ");
                args.put("trgr_point", trgrPoint);
            }

            if (rcvKey != null && !rcvKey.isEmpty()) {
                cmd.append(" and rcvkey = @rcvkey");
                args.put("rcvkey", rcvKey);
            }

            candidates = _moca.executeCommand(cmd.toString(), args);
            ArrayList<DistroCandidate> candidateList = new ArrayList<DistroCandidate>();
            while (candidates.hasNext()) {
                candidates.next();
                candidateList.add(new DistroCandidate(candidates));
            }
            _moca.trace("Distro Candidates loaded: " + candidateList.size());
            return candidateList;
        }
        catch (MocaException ex) {
            //log error if the error is something
            // other than "no distro candidate found."
            if (ex instanceof NotFoundException) {
                _moca.trace("No distro candidates for distribution found.");
            } else {
                _moca.logError("Process Distro Requirements: "
                    + "failed while looking for distro candidates.");
            }
            return new ArrayList<DistroCandidate>();
        }
    }

    /**
     * Keeps the first candidate seen for each rcvkey and adds later unit quantities into it,
     * resetting the remaining quantity to the total. For example, details of 10, 5 and 5 under one
     * rcvkey give one candidate with untqty and remqty 20. That first candidate is the same object
     * held in candidateList, so it carries the summed quantity there too.
     */
    private Collection<DistroCandidate> consolidateCandidates(ArrayList<DistroCandidate> candidateList) {
        Map<String, DistroCandidate> candMap = new HashMap<String, DistroCandidate>();

        for (DistroCandidate dc : candidateList) {
            DistroCandidate storedCandidate = candMap.get(dc.getRcvkey());
            if (storedCandidate == null) {
                candMap.put(dc.getRcvkey(), dc);
            } else {
                int totQty = storedCandidate.getUntQty() + dc.getUntQty();
                storedCandidate.setUntQty(totQty);
                storedCandidate.setRemQty(totQty);
            }
        }
        _moca.trace("Consolidated Distro Candidates loaded: " + candMap.size());
        return candMap.values();
    }

    /**
     * Deassigns every raw detail, not the merged candidates, grouped by rcvkey.
     */
    private void deassignDistroCandidates(ArrayList<DistroCandidate> candidateList, String trgrPoint) {
        Map<String, StringBuffer> candMap = new HashMap<String, StringBuffer>();

        //we're only gonna deassign the raw candidates map
        for (DistroCandidate dc : candidateList) {
            StringBuffer sb = candMap.get(dc.getRcvkey());
            if (sb == null) {
                sb = new StringBuffer();
                // Detail numbers are quoted and joined with commas, so details A1 and A2 give
                // 'A1','A2'.
                sb.append('\'').append(dc.getDtlnum()).append('\'');
                candMap.put(dc.getRcvkey(), sb);
            } else {
                sb.append(",\'").append(dc.getDtlnum()).append('\'');
            }
        }

        // ideally there should only be one rcvkey per iteration of distro requirement.
        // but we're not preventing anybody from running this on anything they want
        // to...
        Set<String> keys = candMap.keySet();
        for (String key : keys) {
            try {
                _moca.executeCommand(
                    "deassign distro candidates "
                        + "   where rcvkey = @rcvkey "
                        + "     and trgr_point = @trgr_point "
                        + "     and dtl_list = @dtl_list ",
                    new MocaArgument("rcvkey", key),
                    new MocaArgument("trgr_point", trgrPoint),
                    new MocaArgument("dtl_list", candMap.get(key).toString()));
            } catch (MocaException e) {
                // A failure for one rcvkey is only traced. The remaining keys are still
                // deassigned.
                _moca.trace("Could not deassign detail list: ");
                _moca.trace(candMap.get(key).toString());
                //do nothing - continue running the command
            }
        }
    }
}
