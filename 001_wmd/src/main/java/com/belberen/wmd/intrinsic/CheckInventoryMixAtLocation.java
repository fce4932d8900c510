/*
 * Decides whether moving a load, sub-load, detail or bare part into a destination location would
 * break the inventory mixing rules of that location's area. It returns null when the move passes
 * and throws a mixing-rule exception when it does not. The public method trims its arguments and
 * leaves early for pick codes other than S and M, for EMPTYPART and for LPNs with no real part. It
 * then reads the area with getAreaInformation and the rule with findRule. Next it builds one union
 * query over inventory at the location, picks and pending moves headed there and the incoming LPN,
 * and compares its distinct rows; a bare part goes through compareByPartInfo instead. The last
 * step is checkUnconfirmedPicks. Every helper shares the MOCA context captured when the object is
 * built, and all SQL is assembled by string concatenation through escapeQuotes.
 */
package com.belberen.wmd.intrinsic;

import com.belberen.moca.MocaArgumentException;
import com.belberen.moca.MocaContext;
import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.moca.NotFoundException;
import com.belberen.moca.SimpleResults;
import com.belberen.moca.exceptions.MissingArgumentException;
import com.belberen.moca.util.MocaUtils;
import com.belberen.wmd.WMDErrors;

import java.util.ArrayList;
import java.util.List;

/**
 * Every lookup runs through the MOCA context taken once at construction, so an instance works
 * against the context that was current when it was created.
 */
public class CheckInventoryMixAtLocation {
    /*

       Now check to see if we're mixed. We do this by pulling distinct values and
       looking at the number of rows returned - if more then one, then we're mixed.
       For lodnum and/or subnum and/or dtlnum we're pulling the distinct values of
       the specific lpn, so if more then one is found, we're mixed - but for
       just location we want to disregard any differences based on lpn so that we
       can check for consistent values (and are not concerned ith the actual value)
       amongst all lpns.
    */

    private final MocaContext _moca = MocaUtils.currentContext();

    /**
     * Doubles each single quote so a value can sit inside the single-quoted SQL literals built
     * here; for example O'BRIEN becomes O''BRIEN, and null is returned as null.
     */
    private static String escapeQuotes(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * One mixing rule held as parallel lists: entry i of table and column describe the i-th rule
     * row, for i from 0 to numValues - 1. selectList is pasted into every select that gathers
     * location data, and its columns are later read by position against these lists.
     */
    private class MixRule {
        /**
         * Equals the row count of the rule lookup and bounds every loop over table and column.
         */
        int numValues;
        String selectList = "";
        List<String> table = new ArrayList<String>();   // table.column
        List<String> column = new ArrayList<String>();  // column syntax is what moca needs
    }

    /**
     * Runs the rule lookup for the location's warehouse, building and area and copies each
     * returned row into a MixRule; callers treat numValues of 0 as no rule configured.
     */
    private MixRule findRule(String wh_id, String bldg_id, String arecod)  throws MocaException {
        MocaResults res = null;
        MixRule mix_rule = new MixRule();

        // Determine mixing rules; a failing lookup leaves an empty rule
        try {
           res = _moca.executeCommand(
                 " get inventory mixing rule " +
                 " where wh_id = '" + escapeQuotes(wh_id) + "'" +
                 "   and bldg_id  = '" + escapeQuotes(bldg_id)  + "'" +
                 "   and arecod = '" + escapeQuotes(arecod)  + "'");

           int numRows = res.getRowCount();
           // numValues is set before the rows are read, from the count the lookup reports.
           mix_rule.numValues = numRows;

           while (res.next()) {
               // Null table or column values become empty strings, so the later equals calls and
               // the blank-column skip in compareByPartInfo can run on them.
               mix_rule.table.add(res.isNull("table") ? "" : res.getString("table"));
               mix_rule.column.add(res.isNull("column") ? "" : res.getString("column"));
               // Only the first row whose select list is non-empty sets it; select lists on later
               // rows are ignored.
               if (mix_rule.selectList.isEmpty()) {
                  mix_rule.selectList = res.getString("selectlist");
               }
           }
        }
        catch(MocaException ex) {
        }
        return mix_rule;
    }

    /**
     * Violation raised with eINT_WOULD_MIX, whose lookup args name the offending table and column;
     * for example ("PRTMST_VIEW", "LOTNUM") gives table_name tbl_prtmst_view and column_name
     * lotnum.
     */
    private class ViolateMixingRuleException extends MocaException  {
        public ViolateMixingRuleException(String table, String column) {
            super(WMDErrors.eINT_WOULD_MIX);
            addLookupArg("table_name", "tbl_" + table.toLowerCase());
            addLookupArg("column_name", column.toLowerCase());
        }
    }

    /**
     * Returns the area code, building, pick code and load and sub flags for the destination. An
     * explicit area wins over the location; the location path joins locmst to find its area.
     */
    private MocaResults getAreaInformation(String wh_id,
            String dstloc, String dstare) throws MocaException {

        String cmd = "";
        MocaResults res = new SimpleResults();

        _moca.trace("Getting area information (bldg_id, pckcod, etc...)");

        if (!dstare.isEmpty()) {
           cmd = String.format("[select arecod, bldg_id, pckcod, lodflg, subflg "+
                "   from aremst " +
                "  where arecod = '" + escapeQuotes(dstare) + "' " +
                "    and wh_id  = '" + escapeQuotes(wh_id) + "' " +
                "]");
        }
        else {
            if (dstloc.isEmpty()) {
               _moca.trace ("Didn't receive either a destination area or location");
               throw new MocaArgumentException("Invalid argument");
            }
            cmd = String.format("[select am.arecod, am.bldg_id, " +
                "        am.pckcod, am.lodflg, am.subflg " +
                "   from aremst am, locmst lm " +
                "  where am.arecod = lm.arecod " +
                "    and am.wh_id  = lm.wh_id " +
                "    and lm.stoloc = '" + escapeQuotes(dstloc) + "' " +
                "    and lm.wh_id  = '" + escapeQuotes(wh_id) + "' " +
                "]");
        }
        try {
            // Errors, including finding no matching area, go to the caller, which reads only the
            // first row.
            res = _moca.executeCommand(cmd);
        }
        catch (MocaException ex) {
            throw ex;
        }

        return res;
    }

    /**
     * Part-only comparison, used when a part is moved with no load, sub-load or detail. It runs
     * the already closed location query, then checks each distinct location row against the
     * incoming part's master row and against the incoming attribute values published in the MOCA
     * context.
     */
    private void compareByPartInfo(MixRule mix_rule, String sqlString,
        String wh_id, String prtnum, String prt_client_id) throws MocaException {

		MocaResults src_res = null;
		MocaResults dst_prtmst = null;
		MocaResults src_mix_attr = null;
		String mix_rule_clause = "";

		try {
		   // No rows means the location holds nothing and has nothing on its way, so there is
		   // nothing to compare and the check passes.
		   src_res = _moca.executeCommand(sqlString);
		}
		catch (NotFoundException ex) {
		   return;
		}
		catch (MocaException ex) {
		   throw ex;
		}

		// With no part there is no master row to read, so the comparison stops here.
		if (prtnum.isEmpty()) {
		   return;
		}

		if (prt_client_id.isEmpty()) {
			// A blank client id is replaced by the same placeholder that checkUnconfirmedPicks
			// uses before it queries prtmst_view.
			prt_client_id = "----";
		}

		try {
			dst_prtmst = _moca.executeCommand(
					"[select * from prtmst_view " +
					" where prtnum = '" + escapeQuotes(prtnum) + "' " +
					"   and prt_client_id = '" + escapeQuotes(prt_client_id) + "' " +
					"   and wh_id = '" + escapeQuotes(wh_id) + "' " +
					"]");
			// Moves to the incoming part's master row; a part with no master row in this warehouse
			// ends the check without a violation.
			dst_prtmst.next();
		}
		catch (NotFoundException ex) {
		   return;
		}

        // build up the mix_rule_clause so it can be passed into the table/column based
        // select statement.
        for (int i=0; i < mix_rule.numValues; i++) {
           // For example, rule columns LOTNUM and ORGCOD give " where LOTNUM = @LOTNUM and ORGCOD
           // = @ORGCOD", so publish data echoes the caller's context values of those names as one
           // row.
           if ( i == 0) {
              mix_rule_clause = mix_rule_clause + " where ";
           }
           else {
              mix_rule_clause = mix_rule_clause + " and ";
           }
           mix_rule_clause = mix_rule_clause + mix_rule.column.get(i) + " = @" + mix_rule.column.get(i);
        }

        _moca.trace("mix_rule_clause:  " + mix_rule_clause);
        try {
            // This single published row supplies the incoming values compared against every
            // location row below.
            src_mix_attr = _moca.executeInline("publish data" + mix_rule_clause);
            src_mix_attr.next();
        }
        catch (NotFoundException ex) {}

        while (src_res.next()) {
           for (int i=0; i < mix_rule.numValues; i++) {
              // Part master columns compare the location row with the incoming part's master row
              // and fail only when both values are non-null and differ.
              if (mix_rule.table.get(i).equals("PRTMST_VIEW")) {
                 if (!src_res.isNull(mix_rule.column.get(i)) && !dst_prtmst.isNull(mix_rule.column.get(i)) &&
                     !src_res.getString(mix_rule.column.get(i)).equals(dst_prtmst.getString(mix_rule.column.get(i)))) {
                       _moca.trace("FAILED MIX RULE from prtmst_view column:" + mix_rule.column.get(i));
                       throw new ViolateMixingRuleException("PRTMST_VIEW", mix_rule.column.get(i));
                 }
              }
              else if (mix_rule.table.get(i).equals("INVLOD") ||
                    mix_rule.table.get(i).equals("INVSUB")){
                 // Load and sub level rules are not compared here
                 continue;
              }
              else
              {
                  // Skip rules without a column
                  if (mix_rule.column.get(i).isEmpty()) {
                     continue;
                  }

                  String dst_col_value;
                  String src_col_value;

                  // dst_col_value is read from the location row and src_col_value from the
                  // published incoming values.
                  dst_col_value = src_res.getString(mix_rule.column.get(i));
                  src_col_value = src_mix_attr.getString(mix_rule.column.get(i));
                  _moca.trace("Comparing Column: " + mix_rule.column.get(i));
                  _moca.trace("Source:  " + src_col_value + " | Destination:  " + dst_col_value);

                  // An empty value (Null in MOCA) against "----" counts as a match for these columns
                  if (((mix_rule.column.get(i).equals("ORGCOD")) ||
                      (mix_rule.column.get(i).equals("REVLVL")) ||
                      (mix_rule.column.get(i).equals("LOTNUM"))) &&
                      ((dst_col_value == null || dst_col_value.length() == 0) && ("----".equals(src_col_value)))) {
                     // For example, an empty location LOTNUM against an incoming LOTNUM of "----"
                     // counts as the same lot, and the rule passes.
                     continue;
                  }
                  else if (mix_rule.column.get(i).equals("PRTNUM") && !prtnum.equals(src_res.getString("PRTNUM"))) {
                     throw new ViolateMixingRuleException(mix_rule.table.get(i), mix_rule.column.get(i));
                  }
                  else {
                     // Fails when the location column is null while its string value is not, or
                     // when the incoming value is non-empty and differs. For example, incoming
                     // LOTNUM L2 against location L1 throws, while an empty incoming value passes
                     // this test.
                     if ((src_res.isNull(mix_rule.column.get(i)) && (dst_col_value != null)) ||
                           (src_col_value != null && !src_col_value.equals("") && !src_col_value.equals(dst_col_value))) {
                         _moca.trace("FAILED MIX RULE from invdtl column:" + mix_rule.column.get(i));
                         throw new ViolateMixingRuleException(mix_rule.table.get(i), mix_rule.column.get(i));
                     }
                  }
              }
           }
        }
     }

      // Check for unconfirmed picks in the dest loc with a different part.
      private void checkUnconfirmedPicks(MixRule mixRule, String wh_id, String stoloc, String arecod,
           String prtnum, String prt_client_id, String lodnum, String subnum, String dtlnum, Integer dyn_slot_mode)
           throws MocaException {

        // Works out the part being moved, then fails if the location's inventory summary holds any
        // other part, or any other client as well when client id is a rule column. In dynamic
        // slotting mode it also fails when the committed quantity and the pending move-pick
        // quantity disagree.
        String cmd = "";
        MocaResults res = null;
        String PrtClientId = "";

        // Check if prtmst_view is part of mixing rule.
        int mixParts = 1;
        // Both flags start at 1 and drop to 0 once their column is found among the rule columns.
        int mixPartClientId = 1;
        // The scan stops once both PRTNUM and PRT_CLIENT_ID columns have been found. The check
        // below runs whenever PRTNUM is listed.
        for (int i = 0; ((mixParts != 0) || (mixPartClientId != 0)) && (i < mixRule.numValues); i++) {
          if (mixRule.column.get(i).equals("PRTNUM")) {
             mixParts = 0;
          }
          else if (mixRule.column.get(i).equals("PRT_CLIENT_ID")) {
             mixPartClientId = 0;
          }
        }
        // If we are not using the part in the mixing rule do not check for unconfirmed picks.
        if (mixParts > 0) {
           return;
        }

        // Retrieve part that has been assigned to this location
        if (!dtlnum.isEmpty()) {
            cmd = String.format(
                "[select prtnum, prt_client_id " +
                "  from invdtl " +
                " where dtlnum = '" + escapeQuotes(dtlnum) + "' " +
                "]");
         }
        else if (!subnum.isEmpty()) {
            cmd = String.format(
                "[select prtnum, prt_client_id " +
                "  from invdtl " +
                " where subnum = '" + escapeQuotes(subnum) + "' " +
                "]");
         }
         else if (!lodnum.isEmpty()) {
            cmd = String.format(
                "[select distinct id.prtnum, id.prt_client_id " +
                "  from invdtl id, invsub ivs " +
                " where ivs.lodnum = '" + escapeQuotes(lodnum) + "' " +
                "   and ivs.subnum = id.subnum" +
                "]");
         }
         else if (!prtnum.isEmpty()) {
            if (prt_client_id.isEmpty()) {
               prt_client_id = "----";
            }

            cmd = String.format(
                "[select '" + escapeQuotes(prtnum) + "' prtnum," +
                "'" + escapeQuotes(prt_client_id) + "' prt_client_id " +
                "  from dual " +
                "]");
         }

         // Execute
         try {
             // With no detail, sub-load, load or part, prtnum stays empty, and the summary check
             // below excludes only rows whose part is empty.
             if (cmd.length() > 0)
             {
                res = _moca.executeCommand(cmd);
                res.next();
                prtnum = res.getString("prtnum");
                prt_client_id = res.getString("prt_client_id");
             }
         }
         catch (MocaException ex) {
            throw(ex);
         }

         // Client id joins the exclusion only when it is a rule column; otherwise the same part
         // under any client counts as a match.
         if (mixPartClientId == 0) {
            PrtClientId = "and invsum.prt_client_id ='" + escapeQuotes(prt_client_id) + "'";
         }

         // Check for any unconfirmed picks
         cmd = String.format(
            "[select 1  " +
            "  from dual " +
            " where  exists  " +
            "  (select 1 " +
            "     from invsum, " +
            "          prtmst_view    " +
            "    where invsum.wh_id         = '" + escapeQuotes(wh_id) + "'" +
            "     and invsum.stoloc        = '" + escapeQuotes(stoloc) + "'"  +
            "     and invsum.arecod        = '" + escapeQuotes(arecod) + "'" +
            "     and invsum.prtnum        = prtmst_view.prtnum " +
            "     and invsum.prt_client_id = prtmst_view.prt_client_id " +
            "     and invsum.wh_id         = prtmst_view.wh_id " +
            "     and not (invsum.prtnum = '" + escapeQuotes(prtnum) + "'" + PrtClientId + ")");

            // We need to Check for Dynamic Slotting Wave type
            if (dyn_slot_mode > 0) {
               _moca.trace("We are checking for Dynamic Slotting so comqty should be equals to untqty.");
               // In dynamic slotting mode, only summary rows whose committed quantity differs from
               // their unit quantity count as other inventory.
               cmd = cmd + " and invsum.comqty <> invsum.untqty)] catch (-1403)";
            } else {
               cmd = cmd + ")] catch (-1403)";
           }

         res = null;

         try {
             res = _moca.executeCommand(cmd);
         }
         catch (MocaException ex) {
             throw ex;
         }

         // Any returned row means the location holds other inventory under the rules above.
         if (res.next()) {
            if (mixParts == 0) {
                throw new ViolateMixingRuleException("PRTMST_VIEW", "prtnum");
            }
            else {
                throw new ViolateMixingRuleException("PRTMST_VIEW", "prt_client_id");
            }
         }

         // In dynamic slotting mode, fail unless the committed quantity at this
         // location matches the quantity of its pending move picks.
         if (dyn_slot_mode > 0) {
            try {
               cmd = 
                  "  [select sum(comqty) comqty " +
                  "     from invsum " +             
                  "    where invsum.wh_id = '" + escapeQuotes(wh_id) + "'" +
                  "      and invsum.stoloc = '" + escapeQuotes(stoloc) + "'" +
                  "]" +   
                  "  | " +
                  "  publish data " +
                  "      where comqty = nvl(@comqty, 0) " +
                  "  | " +
                  "  [select sum(pckqty) pckqty " +
                  "     from pckwrk_hdr " +
                  "    where wh_id  = '" + escapeQuotes(wh_id) + "'" +
                  "      and srcloc = '" + escapeQuotes(stoloc) + "'" +
                  "      and wrktyp = '" + "M" + "' ]" +
                  "  | " +
                  "  publish data " +
                  "      where pckqty = nvl(@pckqty, 0) " +
                  "  | " +
                  "  if (@pckqty != @comqty)" +
                  "      set return status " +
                  "         where status = -1403 ";
               // When the two sums differ, the command sets a failing status that surfaces as an
               // exception; the catch turns it into a violation. Equal sums return normally and
               // the check passes.
               res = _moca.executeCommand(cmd);
            }
            catch (MocaException ex) {
               _moca.trace(" We are checking for Dynamic Slotting and all inventory are not unslotted.");
               if (mixParts == 0) {
                  throw new ViolateMixingRuleException("PRTMST_VIEW", "prtnum");
               }
               else {
                  throw new ViolateMixingRuleException("PRTMST_VIEW", "prt_client_id");
               }
            }
         }
      }

      //***************************************************************************
      //  Description:
      //     Checks whether putting the given inventory or part at the destination
      //     location would violate the inventory mixing rules of its area.
      //     Throws a mixing rule violation if it would; otherwise returns null.
      //
      public MocaResults execCheckInventoryMixAtLocation(String wh_id,
            String dstloc, String dstare, String pckcod,
            String lodnum, String subnum, String dtlnum,
            String prtnum, String prt_client_id, Integer dyn_slot_mode)
            throws MocaException {

    // Initializations
        String cmd = "";
        MocaResults res = new SimpleResults();
        // Set when the caller supplies a pick code, so the area's pick code is not tested a second
        // time.
        boolean area_checked = false;

        // To avoid NPEs
        dstloc = dstloc == null ? "" : dstloc.trim();
        wh_id = wh_id == null ? "" : wh_id.trim();
        dstare = dstare == null ? "" : dstare.trim();
        pckcod = pckcod == null ? "" : pckcod.trim();
        prtnum = prtnum == null ? "" : prtnum.trim();
        prt_client_id = prt_client_id == null ? "" : prt_client_id.trim();
        lodnum = lodnum == null ? "" : lodnum.trim();
        subnum = subnum == null ? "" : subnum.trim();
        dtlnum = dtlnum == null ? "" : dtlnum.trim();
        // A missing slot mode counts as 0, which turns off both dynamic slotting branches.
        dyn_slot_mode = dyn_slot_mode == null ? 0 : dyn_slot_mode;

        // Initial Values
        if (dstloc.isEmpty()) {
           throw new MissingArgumentException("dstloc");
        }
        if (wh_id.isEmpty()) {
           throw new MissingArgumentException("wh_id");
        }

        // If a pick code was passed in, use it instead of the area's
        if (!pckcod.isEmpty()) {
           area_checked = true;
           // Only pick codes S and M are checked; for example, pckcod X returns null at once
           // without any area lookup.
           if (!pckcod.equals("S") && !pckcod.equals("M")) {
             _moca.trace("No need to check for mixing...area is non-single or mixed part");
             return null;
           }
        }

        // Now, if the thing we're checking is an empty part, bail out early...
        if (!prtnum.isEmpty() && prtnum.equals("EMPTYPART")) {
           _moca.trace("No need to check for mixing...prtnum is EMPTYPART");
           return null;
        }

        // If an lpn was given, bail out when it holds no real (non-empty) part
        if (!lodnum.isEmpty() || !subnum.isEmpty() || !dtlnum.isEmpty()) {
           // Requires at least one detail in the given load, sub-load or detail whose part is not
           // EMPTYPART. The filters are ANDed, so a pair that does not match, such as a sub-load
           // outside the given load, also finds nothing and returns null.
           try {
               res = _moca.executeCommand(
                    "[select 1 " +
                    "   from invsub, " +
                    "       invdtl " +
                    "  where invdtl.prtnum != 'EMPTYPART' " +
                    "   and invsub.subnum = invdtl.subnum "+
                    ((lodnum.isEmpty()) ? ("") :
                       ("   and invsub.lodnum = '" + escapeQuotes(lodnum) + "'")) +
                    ((subnum.isEmpty()) ? ("") :
                       ("   and invsub.subnum = '" + escapeQuotes(subnum) + "'")) +
                    ((dtlnum.isEmpty()) ? ("") :
                       ("   and invdtl.dtlnum = '" + escapeQuotes(dtlnum) + "'")) +
                    "]");
            }
            catch (NotFoundException e) {
                _moca.trace("No need to check for mixing...prtnum is EMPTYPART");
               return null;
            }
            catch (MocaException ex) {
               throw ex;
            }
        }

        // Initialize local core variable
        boolean lodflg = false;
        boolean subflg = false;

        try {
            // The area supplies the building and area code for the rule lookup, plus the pick code
            // and the flags used later; a supplied area overrides the location's own.
            res = getAreaInformation(wh_id, dstloc, dstare);
            res.next();
        }
        catch (MocaException ex) {
            throw ex;
        }

        // Populate local core variables
        String bldg_id = res.getString("bldg_id");
        String arecod = res.getString("arecod");
        // pckcod now holds the area's code; a code supplied by the caller has already been tested,
        // so the area code is not tested against it.
        pckcod = res.getString("pckcod");
        lodflg = res.getBoolean("lodflg");
        subflg = res.getBoolean("subflg");

        // Without a pick code from the caller, use the area's pick code
        if (!area_checked)  {
           if (!pckcod.equals("S") && !pckcod.equals("M")) {
             _moca.trace("No need to check for mixing...area is non-single or mixed part");
             return null;
           }
        }

        // Read mixing rules
        MixRule mix_rule = findRule(wh_id, bldg_id, arecod);

        if (mix_rule == null) {
           _moca.trace("Unable to determine mixing rules - bailing out");
           throw new MocaException(WMDErrors.eINT_INVALID_MIXING_RULES);
        }
        else if (mix_rule.numValues == 0) {
           // A mixed-part area with no rules allows any mix, while a single-part area with no
           // rules is a configuration error.
           if (pckcod.equals("M")) {
              _moca.trace("No mixing rules configuration for this mixed area, skip the check.");
              return null;
           }
           else {
              _moca.trace("Unable to determine mixing rules - bailing out");
              throw new MocaException(WMDErrors.eINT_INVALID_MIXING_RULES);
           }
        }
        else {
           _moca.trace("Mixing rule found," + mix_rule.numValues + " values specified - list is as follows:");
           for (int i = 0; i < mix_rule.numValues; i++) {
              _moca.trace(mix_rule.table.get(i) + "." + mix_rule.column.get(i));
           }
        }

        // Sql to get data for destination location and/or LPN movement destination
        String sqlString = String.format(
            "[select distinct * " +
            " from " +
            " (select " + mix_rule.selectList + " from " +
                  " prtmst_view, " +
                  " invdtl, " +
                  " invsub, " +
                  " invlod " +
            " where prtmst_view.prtnum = invdtl.prtnum " +
            "   and prtmst_view.prt_client_id = invdtl.prt_client_id" +
            "   and prtmst_view.wh_id = invlod.wh_id " +
            "   and invdtl.subnum = invsub.subnum " +
            "   and invsub.lodnum = invlod.lodnum " +
            "   and invlod.stoloc = '" + escapeQuotes(dstloc) + "'" +
            "   and invlod.wh_id  = '" + escapeQuotes(wh_id) + "'" +
            " union all" +
            " select " + mix_rule.selectList +
                 "  from pckwrk_view, " +
                 "       invdtl, " +
                 "       invsub, " +
                 "       invlod, " +
                 "       prtmst_view " +
                 " where prtmst_view.prtnum = invdtl.prtnum " +
                 "   and prtmst_view.prt_client_id = invdtl.prt_client_id " +
                 "   and prtmst_view.wh_id = invlod.wh_id " +
                 "   and pckwrk_view.prtnum = invdtl.prtnum " +
                 "   and pckwrk_view.prt_client_id = invdtl.prt_client_id " +
                 "   and pckwrk_view.wh_id = invlod.wh_id " +
                 "   and invdtl.subnum = invsub.subnum " +
                 "   and invsub.lodnum = invlod.lodnum " +
                 "   and pckwrk_view.srcloc = invlod.stoloc " +
                 "   and not ( pckwrk_view.lotnum is not null and " +
                 "         pckwrk_view.lotnum != invdtl.lotnum ) " +
                 "   and pckwrk_view.pckqty > pckwrk_view.appqty " +
                 "   and pckwrk_view.pcksts != 'C' " +
                 "   and pckwrk_view.dstloc = '" + escapeQuotes(dstloc) + "'" +
                 "   and pckwrk_view.wh_id  = '" + escapeQuotes(wh_id) + "'");

        // If we are in a Dynamic Slotting Wave Type.
        if (dyn_slot_mode > 0) {
           // Runs the same committed-versus-move-pick sum test used in checkUnconfirmedPicks, here
           // against the destination location.
           cmd = 
                 "  [select sum(comqty) comqty " +
                 "     from invsum " +             
                 "    where invsum.wh_id = '" + escapeQuotes(wh_id) + "'" +
                 "      and invsum.stoloc = '" + escapeQuotes(dstloc) + "'" +
                 "]" +   
                 "  | " +
                 "  publish data " +
                 "      where comqty = nvl(@comqty, 0) " +
                 "  | " +
                 "  [select sum(pckqty) pckqty " +
                 "     from pckwrk_hdr " +
                 "    where wh_id  = '" + escapeQuotes(wh_id) + "'" +
                 "      and srcloc = '" + escapeQuotes(dstloc) + "'" +
                 "      and wrktyp = '" + "M" + "' ]" +
                 "  | " +
                 "  publish data " +
                 "      where pckqty = nvl(@pckqty, 0) " +
                 "  | " +
                 "  if (@pckqty != @comqty)" +
                 "      set return status " +
                 "         where status = -1403 ";
           try {
              res = _moca.executeCommand(cmd);
              // A normal return means the sums match and " and 1 = 2" is appended. At this point
              // the string ends inside the pick-work branch's where clause, so only that branch
              // returns no rows; branches appended later are unaffected.
              _moca.trace("We are checking for Dynamic Slotting and all inventory are unslotted.");
              // If we are in the middle of Dynamic Slotting, make the qry fail automaticly.
              sqlString = sqlString + " and 1 = 2";
           } 
           catch (NotFoundException nf) {
               // No record found, break the logic for now
           }
        }

        // Now UNION ALL if we have pending move items
        boolean have_pndinv = false;

        try {
            // The pending-quantity probe decides whether inventory already on its way to the
            // location joins the union.
            res = _moca.executeCommand(
                   "[select 1 " +
                   "   from invsum " +
                   "  where arecod = '" + escapeQuotes(arecod) + "'" +
                   "   and stoloc = '" + escapeQuotes(dstloc) + "'" +
                   "   and wh_id  = '" + escapeQuotes(wh_id) + "'" +
                   "   and pndqty > 0 " +
                  "]");
        }
        catch (NotFoundException ex) {
           // do not do anything here
        }

        if (res.next()) {
           have_pndinv = true;
        }

        if (have_pndinv) {
           // Adds the details whose pending location is the destination, so incoming pending moves
           // count as if they were present.
           cmd = String.format(
                   "  union all" +
                   " select " + mix_rule.selectList +
                   "  from prtmst_view, " +
                   "       invdtl," +
                   "       invsub," +
                   "       invlod," +
                   "       pndinv_view " +
                   " where prtmst_view.prtnum = invdtl.prtnum " +
                   "   and prtmst_view.prt_client_id = invdtl.prt_client_id " +
                   "   and prtmst_view.wh_id = pndinv_view.wh_id " +
                   "   and invdtl.dtlnum = pndinv_view.dtlnum " +
                   "   and invdtl.subnum = invsub.subnum " +
                   "   and invsub.lodnum = invlod.lodnum " +
                   "   and pndinv_view.pndloc = '" + escapeQuotes(dstloc) + "'" +
                   "   and pndinv_view.wh_id  = '" + escapeQuotes(wh_id) + "'");
           sqlString = sqlString + cmd;
        }

        // Lastly, UNION ALL in any details if we have an lpn movement.
        cmd = "";
        // The last branch depends on what is moved. A sub-load or detail selects just those
        // details, and a load selects all of its details. A bare part takes the part-only path
        // through compareByPartInfo instead of adding a branch.
        if (dtlnum.isEmpty() && subnum.isEmpty()) {
            if (!lodnum.isEmpty()) {
               cmd = String.format(
                   "select " + mix_rule.selectList +
                   "  from prtmst_view, " +
                   "       invdtl, " +
                   "       invsub, " +
                   "       invlod " +
                   " where prtmst_view.prt_client_id = invdtl.prt_client_id " +
                   "   and prtmst_view.prtnum = invdtl.prtnum " +
                   "   and prtmst_view.wh_id = invlod.wh_id " +
                   "   and invdtl.subnum = invsub.subnum " +
                   "   and invsub.lodnum = invlod.lodnum " +
                   "   and invsub.lodnum = '" + escapeQuotes(lodnum) + "'");
            }
            // only concerned with inventory for the same part if the invsub/invdtls are not
            // going to be involved in the cmd...
            else if (!prtnum.isEmpty()) {
               // The query is closed here and handed over. With no LPN set and prtnum non-empty,
               // neither closing below appends again, so the same closed query also runs for the
               // row comparison below.
               sqlString = sqlString + ") tmp]";
               compareByPartInfo(mix_rule, sqlString, wh_id, prtnum, prt_client_id);
            }
        }
        else {
          // Sub-load and detail filters are ANDed; for example, subnum S1 with dtlnum D1 selects
          // D1 only if it lies in S1.
          cmd = String.format(

              "select " + mix_rule.selectList +
              "  from prtmst_view, " +
              "       invdtl, " +
              "       invsub, " +
              "       invlod " +
              " where prtmst_view.prt_client_id = invdtl.prt_client_id " +
              "   and prtmst_view.prtnum = invdtl.prtnum " +
              "   and prtmst_view.wh_id = invlod.wh_id " +
              ((subnum.isEmpty()) ? ("") :
                   ("   and invdtl.subnum = '" + escapeQuotes(subnum) + "'")) +
              ((dtlnum.isEmpty()) ? ("") :
                   ("   and invdtl.dtlnum = '" + escapeQuotes(dtlnum) + "'")) +
              "   and invdtl.subnum = invsub.subnum " +
              "   and invsub.lodnum = invlod.lodnum ");

        }

        // Exactly one of the three closings applies across the LPN, part-only and location-only
        // cases, so the "(select" opened in the base query gets a single ") tmp]".
        if ((!lodnum.isEmpty()) || (!subnum.isEmpty()) || (!dtlnum.isEmpty())) {
           sqlString = sqlString + " union all " + cmd + ") tmp]";
        }

        // Without an lpn or part, close the query for the location alone
        else if (prtnum.isEmpty()) {
           sqlString = sqlString + ") tmp]";
        }

       try {
          res = _moca.executeCommand(sqlString);
       }
       catch (NotFoundException e) {
           // If we have returned no results, thats a good thing - the
           // location is empty
       }
       catch (MocaException ex) {
           throw ex;
       }

       // if we have more than 1 record, then we must have different things in the dst location.
       if (res.getRowCount() > 1) {
           // select distinct collapses identical rows, so more than one row means at least two
           // different value combinations among the location, pending, pick-work and incoming
           // rows.
           _moca.trace("Location is mixed");
           // Compare the first two distinct rows column by column

           String[] values = new String[mix_rule.numValues];
           res.next();

           // Columns are read by position, so the first numValues columns of the select list must
           // follow rule order for the table and column reported on failure to be right.
           for (Integer i = 0; i < mix_rule.numValues; i++) {
              values[i] = res.getString(i);
           }

           res.next();

           // Only the first two distinct rows are compared; for example, (A, X) against (A, Y)
           // fails on rule 1.
           for (Integer i = 0; i < mix_rule.numValues; i++) {
              // if the src or values are NULL
              if ((res.getString(i) == null) ^ (values[i] == null)) {
                 throw new ViolateMixingRuleException(mix_rule.table.get(i), mix_rule.column.get(i));
              }
              else if ((res.getString(i) != null) && (values[i] != null) &&
                 !res.getString(i).equals(values[i])) {
                 throw new ViolateMixingRuleException(mix_rule.table.get(i), mix_rule.column.get(i));
              }
           }
        }

       // If the area/arecod is supposed to be checking untpal/untcas on the subnum/lodnum,
       // then do that, too.
       if ((lodflg) || (subflg)) {
         _moca.trace("Now checking built-in rules (untpal/untcas)");
         cmd = "";

         if ((subflg) && ((!subnum.isEmpty()) || (!dtlnum.isEmpty()))) {
             // The case-level query is built only for a sub-load or detail; the detail filter
             // starts with "where" or "and" depending on whether a sub-load filter came first.
             cmd = String.format(
               "[select untcas, 0 untpal " +
               "   from invdtl " +
               ((subnum.isEmpty()) ? ("") :
                   ("   where invdtl.subnum = '" + escapeQuotes(subnum) + "'")) +
               ((dtlnum.isEmpty()) ? ("") :
                   ((subnum.isEmpty() ? "   where" : "   and") + " invdtl.dtlnum = '" + escapeQuotes(dtlnum) + "'")) +
               " group by untcas" +
               "]");
         }
         if (!lodnum.isEmpty()) {
             // A load replaces any case-level query built above, so when both a load and a
             // sub-load are given only the load query runs, whichever of lodflg or subflg opened
             // this block.
             cmd = String.format(
               "[select sum(id.untqty) untpal, id.untcas " +
               "   from invdtl id, invsub ivs " +
               "  where ivs.lodnum = '" + escapeQuotes(lodnum) + "'" +
               "   and id.subnum = ivs.subnum " +
               " group by id.untcas" +
	       "]");
         }

        if (cmd.length() > 0) {
           try {
             // An error from this query ends the whole check with that error.
             res = _moca.executeCommand(cmd);
           }
           catch(MocaException ex) {
             _moca.trace("Error determining untpal/untcas");
             throw ex;
           };
         }
       }

        // If we think we are still OK, just check for unconfirmed picks for this location.
        checkUnconfirmedPicks(mix_rule, wh_id, dstloc, arecod, prtnum, prt_client_id, lodnum, subnum,
              dtlnum, dyn_slot_mode);

        // Null is the pass result: every failure above leaves by exception, and the
        // unconfirmed-pick check runs only once all earlier checks have passed.
        return null;
    }
}
