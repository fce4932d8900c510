package com.belberen.wmd.alloc;

import com.belberen.moca.MocaContext;
import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.moca.util.MocaUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Groups allocation lines by a sort key built from configured criteria, so each group can be
 * handled as its own unit.
 */
public class GenerateThreadableMapList {
    /**
     * Current Moca context
     */
    private final MocaContext _moca;
    /**
     * Default sort string
     */
    private static final String DEFAULT_SORT_STRING =
        "prtnum|prt_client_id|wh_id";
    /**
     * Valid criteria for prioritizing/threading allocation sorting
     */
    private static final String LIST_OF_VALID_CRITERIA =
        "prtnum|prt_client_id|wh_id|rtcust|stcust|ordnum|ordlin|ordsln" +
        "|rule_nam|alc_search_path|concod|schbat|supnum|invsts_prg|" +
        "ship_id|ship_line_id|dstare|dstloc|frsflg|frsdte";

    /**
     * Default constructor
     */
    public GenerateThreadableMapList() {
        // The context of the constructing thread is captured and used for every later command.
        _moca = MocaUtils.currentContext();
    }

    /**
     * Generates a map of built maps
     * 
     * @param allocations Built map list
     * @return A map of built lists of maps
     */
    @SuppressWarnings("boxing")
    public Map<String, List<AllocMap>> generate(List<AllocMap> allocations) {
        // Lines with the same key keep their input order. The order of keys in the HashMap is
        // unspecified.
        Map<String, List<AllocMap>> map = new HashMap<String, List<AllocMap>>();
        String sortCriteria = this.getCriteriaString();
        Iterator<AllocMap> mapIter = allocations.iterator();
        while (mapIter.hasNext()) {
            AllocMap nextMap = mapIter.next();
            String sortKey = nextMap.getSortKey(sortCriteria);
            if ((!map.isEmpty()) && (map.containsKey(sortKey))) {
                map.get(sortKey).add(nextMap);
            }
            else {
                List<AllocMap> listToAdd = new ArrayList<AllocMap>();
                listToAdd.add(nextMap);
                map.put(sortKey, listToAdd);
            }
        }
        return map;
    }
    
    /**
     * Grabs the sort criteria to use for this run
     * 
     * @return A string containing the criteria to base sort on
     */
    private String getCriteriaString() {
        // The default is kept when the command fails or returns criteria that fail validation.
        String criteria = DEFAULT_SORT_STRING;
        try {
            MocaResults polRes = _moca.executeCommand(
                    "get allocation thread criteria");
            // Only the first row's criteria are used.
            polRes.next();
            if (isCriteriaValid(polRes.getString("criteria"))) {
                criteria = polRes.getString("criteria");
            }
            else {
                _moca.trace(String.format("Criteria '%s' is not valid, using "
                        + "default '%s'", polRes.getString("criteria"),
                        DEFAULT_SORT_STRING));
            }
        }
        catch (MocaException polEx) {
            _moca.trace(String.format("Problems extracting allocation"
                    + " threading unit criteria, using default criteria '%s'",
                    DEFAULT_SORT_STRING));
        }
        return criteria;
    }
    
    /**
     * Gets the unique key of largest list in a list of map<String, List<AllocMap>>
     * 
     * @param map Main map
     * @return The key of largest unique list of AllocMaps
     */
    @SuppressWarnings("boxing")
    public static String getLargestListKey(Map<String, List<AllocMap>> map) {
        // An empty map, or one holding only empty lists, returns "". On ties the first key met
        // wins, and HashMap iteration order decides which that is.
        String retKey = "";
        int largest = 0;
        Iterator<String> mapIter = map.keySet().iterator();
        while (mapIter.hasNext()) {
            String key = mapIter.next();
            List<AllocMap> nextMap = map.get(key);
            if (nextMap.size() > largest){
                largest = nextMap.size();
                retKey = key;
            }
        }
        return retKey;
    }
    
    /**
     * Takes a sort string and returns whether it is a valid
     * sort string.
     * 
     * @param criteria The sort criteria to check
     * @return True if the criteria is valid, false if not
     */
    private boolean isCriteriaValid(String criteria) {
        boolean isValid = true;
        // Criteria are pipe-separated, and each token is checked against the valid list.
        String[] tokens = criteria.split("\\|");
        for (int index = 0; index < tokens.length; index++) {
            if (!Arrays.asList(LIST_OF_VALID_CRITERIA.split("\\|")).contains(tokens[index])) {
                isValid = false;
                break;
            }
        }
        return isValid;
    }
}
