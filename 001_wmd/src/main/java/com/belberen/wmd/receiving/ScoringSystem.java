/*
 * Ranks candidate receive lines against one inventory's attribute values. scoreByInvAttrMatches
 * writes a summed per-attribute score into a score column on each line, and sortRcvLinByHighScore
 * then orders lines by that column, so scoring must come first for the sort to find a score.
 */
package com.belberen.wmd.receiving;

import com.belberen.moca.EditableResults;
import com.belberen.moca.MocaContext;
import com.belberen.moca.MocaResults;
import com.belberen.moca.SimpleResults;
import com.belberen.moca.components.base.CoreService;
import com.belberen.moca.util.MocaUtils;

import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class ScoringSystem {

    /**
     * Sort the RECEIVE lines by the scoring system. The ones with the highest
     * score will be first in the list.
     * 
     * @param rcvLines
     * @return
     */
    public static EditableResults sortRcvLinByHighScore(MocaResults rcvLines) {
        // Sorts by score descending, breaks ties by invnum, invlin and invsln, and copies the
        // sorted set into a new SimpleResults.
        CoreService cs = new CoreService();
        EditableResults res = new SimpleResults();
        MocaUtils.copyResults(
            res
            ,cs.sortResultSet(
                rcvLines
                ,"score d"
                +", invnum, invlin, invsln")
            );
        return res;
    }

    /**
     * Score this list of RECEIVE lines. The RECEIVE lines that matches the
     * passed in inventory attributes will be scored higher.
     * 
     * @param linesToScore
     * @param inventory
     * @return
     */
    public static EditableResults scoreByInvAttrMatches(MocaResults linesToScore,
            Map<String, Object> inventory) {
        
        if (linesToScore == null){
            throw new NullPointerException();
        }
        MocaContext moca = MocaUtils.currentContext();
        
        // An EditableResults argument is scored in place and returned itself; any other results
        // are copied first. The reset makes sure every row is scored whatever the cursor position
        // was.
        EditableResults eLines = null;
        if (linesToScore instanceof EditableResults) {
            eLines = (EditableResults) linesToScore;
        }
        else {
            eLines = moca.newResults();
            MocaUtils.copyResults(eLines, linesToScore);
        }
        
        eLines.reset();
        while (eLines.next()) {
            double score = 0f;
            // Sums over all 26 fields, so a score ranges from 0 to 130. Example: lotnum equal on
            // both sides adds 5, a line revlvl of "----" against "B" adds 1, and orgcod "X"
            // against "Y" adds 0.
            for(String k : ATTR_FIELDS) {
                score += scoreInvAttr(eLines.getValue(k), inventory.get(k));
            }
            eLines.setDoubleValue("score", score);
        }
        return eLines;
    }

    /**
     * Both null counts as an exact match, and one null or "----" on either side counts as a soft
     * match. Equality uses equals, so values of different types, such as Integer 5 and Long 5, do
     * not match.
     */
    private static int scoreInvAttr(Object expectedVal, Object actualVal) {
        if (expectedVal == null && actualVal == null) {
            return EXACT_MATCH;
        }
        else if (expectedVal == null || actualVal == null) {
            return SOFT_MATCH;
        }
        else if (expectedVal.equals(actualVal)) {
            return EXACT_MATCH;
        }
        else if (expectedVal.equals("----") || actualVal.equals("----")) {
            return SOFT_MATCH;
        }
        return NO_MATCH;
    }

    static Set<String> initInvAttrFields() {
        Set<String> attrs = new HashSet<String>();
        attrs.add("orgcod");
        attrs.add("revlvl");
        attrs.add("lotnum");
        attrs.add("sup_lotnum");
        attrs.add("mandte");
        attrs.add("expire_dte");
        attrs.add("inv_attr_str1");
        attrs.add("inv_attr_str2");
        attrs.add("inv_attr_str3");
        attrs.add("inv_attr_str4");
        attrs.add("inv_attr_str5");
        attrs.add("inv_attr_str6");
        attrs.add("inv_attr_str7");
        attrs.add("inv_attr_str8");
        attrs.add("inv_attr_str9");
        attrs.add("inv_attr_str10");
        attrs.add("inv_attr_int1");
        attrs.add("inv_attr_int2");
        attrs.add("inv_attr_int3");
        attrs.add("inv_attr_int4");
        attrs.add("inv_attr_int5");
        attrs.add("inv_attr_flt1");
        attrs.add("inv_attr_flt2");
        attrs.add("inv_attr_flt3");
        attrs.add("inv_attr_dte1");
        attrs.add("inv_attr_dte2");
        return Collections.unmodifiableSet(attrs);
    }

    /**
     * The order within the set does not matter, because the per-field scores are summed.
     */
    static final Set<String> ATTR_FIELDS = initInvAttrFields();

    private static final int EXACT_MATCH = 5;
    private static final int SOFT_MATCH = 1;
    private static final int NO_MATCH = 0;
}
