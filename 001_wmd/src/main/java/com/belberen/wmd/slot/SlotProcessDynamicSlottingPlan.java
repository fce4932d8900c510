/*
 * Builds and runs a dynamic slotting plan for one warehouse through MOCA commands.
 * execSlotProcessDynamicSlottingPlan reads a policy naming a template plan and copies it under a
 * generated name. It fills the rpl_slotprof_link work table with case and each quantities for open
 * replenishments (calculateUOMForReplenishments), groups those rows by a group-by policy, and
 * creates an item set per group row on the copied plan's first profile (createProfileItemSet). It
 * then generates plan results per profile, splits or closes rplwrk records from the linked
 * quantities, empties rpl_slotprof_link and may remove the plan; policy values are cached in
 * fields and re-read when the warehouse changes.
 */
package com.belberen.wmd.slot;

import java.util.HashMap;
import java.util.Map;

import com.belberen.mcs.MissingArgumentException;
import com.belberen.moca.MocaContext;
import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.moca.NotFoundException;
import com.belberen.moca.SimpleResults;
import com.belberen.moca.util.MocaUtils;
import com.belberen.wmd.WMDErrors;
import com.belberen.wmd.util.GetSlottingGroupByPolicy;

/**
 * Each instance keeps the MOCA context that was current when it was built, plus policy values
 * cached by earlier calls, so repeated calls on one instance share these fields.
 */
public class SlotProcessDynamicSlottingPlan {

    /**
     * Template plan name taken from the DYNAMIC-SLOT-PLAN-TEMPLATE policy's rtstr1; it stays null
     * when no name comes back, which makes every later call read the policy again.
     */
    private String   slot_plan_name = null;
    /**
     * Warehouse of the last call that reached the end of execSlotProcessDynamicSlottingPlan; a
     * null value forces both policies to be read again, and it is reset to null whenever the
     * template policy is re-read.
     */
    private String   wh_id = null;
    /**
     * -1 means the REMOVE-PROCESSED-DYN-SLOT-PLAN policy has not been read yet; afterwards it
     * holds the policy's rtnum1, or 0 when no policy row came back, and only the value 1 triggers
     * removal of the generated plan.
     */
    private int      remove_plan_enabled = -1;
    
    /**
     * Captured once in the constructor; every command, trace and result set in this class goes
     * through this context.
     */
    private final MocaContext         _moca;

    public SlotProcessDynamicSlottingPlan() {
        this._moca = MocaUtils.currentContext();
    }

    private static Map<String, Object> whArgs(String wh_id) {
        Map<String, Object> args = new HashMap<String, Object>();
        args.put("wh_id", wh_id);
        return args;
    }
    
	/**
	 * Runs the whole process for wh_id_i and returns an empty SimpleResults, so all effects are in
	 * the plan tables, rplwrk and rpl_slotprof_link. A blank warehouse throws
	 * MissingArgumentException, a missing template name only traces, and a run that tags no link
	 * row with the new profile throws NotFoundException before any plan results are generated.
	 */
	public MocaResults execSlotProcessDynamicSlottingPlan(String wh_id_i)
            throws MocaException {
		MocaResults res = null;
        // item_res ends up holding one row per replenishment or per replenishment group; these
        // empty results are replaced by command output before they are read.
        MocaResults item_res = _moca.newResults();
        MocaResults prof_res = _moca.newResults();
        MocaResults nxtnum_res = _moca.newResults();
        
        String buffer = null;
        String new_plan_name = null;
        String new_profile_name = null;
        String group_by_fields = null;
        // Two-slot result of checkSlotPolicies: rtstr1 in slot 0, rtnum1 as text in slot 1.
        String retun_values[] = new String[2];
        String where_clause = null;
        String fields_list = null;
        // Set once any rpl_slotprof_link row is tagged with the new profile; if it is still false
        // after the loop the run ends with NotFoundException.
        boolean blnProfileCreated = false;
        // Holds the SQL expression that turns min_shelf_hrs into a grouping value;
        // min_shelf_hrs_exist records whether the group-by policy flags that column.
        String min_shelf_hrs_str = null;
        boolean min_shelf_hrs_exist = false;

        GetSlottingGroupByPolicy polObj =
                new GetSlottingGroupByPolicy();

        // Whitespace-only input counts as missing; the trimmed value is used from here on, so '
        // WH1 ' and 'WH1' share the cached policies.
        if (wh_id_i == null || wh_id_i.trim().length() == 0) {
            throw new MissingArgumentException("wh_id");
        }
        else {
            wh_id_i = wh_id_i.trim();
        }
        
        // The template policy is read on the first call, after a call whose policy gave no name,
        // or when the warehouse differs from the last completed call. Clearing wh_id here also
        // forces the removal policy near the end to be re-read, so both cached values come from
        // the same warehouse.
        if (null == slot_plan_name || null == wh_id 
              || !wh_id_i.equals(wh_id)) {
            wh_id = null;
            retun_values = checkSlotPolicies("REPLENISHMENT", "MISCELLANEOUS",
                    "DYNAMIC-SLOT-PLAN-TEMPLATE", wh_id_i);            
            slot_plan_name = retun_values[0];
        }
        // Without a template name no table is changed; the method only traces and still records
        // the warehouse at the end.
        if (null != slot_plan_name) {
            // Get profile info for slot plan
            buffer = "  list slot plan profiles " +
                    " where plan_name = '" + slot_plan_name.trim() + "'" +
                    "   and wh_id     = @wh_id";
            try {
                // The rows are never read; the call only has to succeed, so any MocaException from
                // listing the template's profiles aborts the run before a plan number is consumed.
                res = _moca.executeCommand(buffer, whArgs(wh_id_i));
            }
            catch(MocaException ex) {
                _moca.trace(" Unable retrieve Profile details for plan: " +
                        slot_plan_name);
                throw(ex);
            }
            res.close();            
            
            // The new plan is named from the 'plan_name' number counter, so each run creates a
            // plan with a name of its own.
            buffer = "generate next number " +
              "   where numcod = 'plan_name'";
            try {
                res = _moca.executeCommand(buffer);
            }
            catch(MocaException ex) {
                _moca.trace("Unable to generate next number for plan_name.");
                throw(ex);
            }
            // When no row comes back new_plan_name stays null and the copy, profile, description,
            // UOM and grouping steps inside the next block are not run.
            if(res.next()) {
                new_plan_name = res.getString("nxtnum");
            }
            res.close();
            if (null != new_plan_name) {
	            // generate plan			
	            buffer = "   copy slot plan " +
	              "  where from_plan_name = '" + slot_plan_name.trim() + "'" +
	              "    and from_wh_id   = @wh_id" +
	              "    and to_plan_name = '" + new_plan_name.trim() + "'" +
	              "    and to_wh_id     = @wh_id";
	            // Copies the template plan to the new name within the same warehouse; the copy's
	            // profiles are what the item sets and plan results below attach to.
	            try {
	                prof_res =  _moca.executeCommand(buffer, whArgs(wh_id_i));
	            }
	            catch(MocaException ex) {
	                _moca.trace("Unable to copy slot plan := " + slot_plan_name);
	                throw(ex);
	            }
                prof_res.close();
                
	            // Get Profile name
	            buffer = "  list slot plan profiles " +
	            	" where plan_name = '" + new_plan_name.trim() + "'" +
	            	"   and wh_id     = @wh_id";
	            // Profiles of the copied plan; only the first row is read further down, so every
	            // item set created in this run is attached to that single profile.
	            try {
	            	res = _moca.executeCommand(buffer, whArgs(wh_id_i));
	            }
	            catch(MocaException ex) {
	                res.close();
	                _moca.trace(" Unable retrieve Profile details for plan: " +
	                    slot_plan_name);
	                throw(ex);
	            }
	
	            if(res.next()) {
	            	new_profile_name = res.getString("prof_name");
	            	// dsc_colval joins plan, profile and warehouse with dashes, e.g. plan P100,
	            	// profile PROF1 and warehouse WH1 give 'P100-PROF1-WH1', the value stored
	            	// under colnam 'plan_name-prof_name-wh_id'.
	            	Map<String, Object> dsc_args = new HashMap<String, Object>();
	            	dsc_args.put("dsc_colval", new_plan_name + "-" +
	            			new_profile_name + "-" + wh_id_i);
		        	try {
		        		// The pipeline looks up the DEFAULT description for dyn_slot_plan_prof,
		        		// with catch(-1403) so a missing entry does not stop it, publishes blank
		        		// code fields, and writes a description for the new plan whose long text
		        		// is @lngdsc joined with the plan name and whose grp_nam is slot_data.
		        		_moca.executeCommand("list code descriptions " +
		        			"    where colnam = 'dyn_slot_plan_prof' " +
		        			"     and colval = 'DEFAULT' " +
		        			"     and locale_id = @@locale_id catch(-1403)|" +
		        			"publish data " +
		        			"  where codval = '' " +
		        			"    and colnam = '' " +
		        			"    and srtseq = '' " +
		        			"    and rqdflg = '' " +
		        			"    and img_id = '' | " +
		        			"change description " +
		        			" where colnam =  'plan_name-prof_name-wh_id' " +
		        			"  and colval = @dsc_colval " +
		        			"  and locale_id = @@LOCALE_ID " +
		        			"  and lngdsc = @lngdsc || '" +
		        			new_plan_name + "'" +
		        			"  and short_dsc = '1'" + 
		        			"  and grp_nam   = 'slot_data' ", dsc_args);
		        	}
		        	catch(MocaException ex) {
		        		_moca.trace("Error updating new description");
		        		throw(ex);
		        	}
	            }
	            res.close();
	            
	            // Fills rpl_slotprof_link with the quantity and unit of measure to slot for open
	            // replenishments; a false result is only traced and the run continues with
	            // whatever rows were inserted.
	            if (!calculateUOMForReplenishments(wh_id_i)) {
	            	_moca.trace("Error occured during populating " +
	            			" rpl_slotprof_link  table ");
	            }
	            
	            // Get Replnishments information based on group by policy
	            where_clause = "";
	            // where_clause collects filters for policy columns that are switched off, and
	            // group_by_fields the logrplwrk columns to group on; both start empty so the
	            // length checks below work.
	            group_by_fields = "";
	            // Only the first row of the group-by policy result is used to build the filters
	            // and grouping.
	            res = polObj.execGetSlottingGroupByPolicy(wh_id_i);
                // decode adds 24 only when min_shelf_hrs is not a whole number of days, so 48 gets
                // nothing added while 30 gets 24 added to the first term; a null min_shelf_hrs
                // becomes 0 through nvl.
                min_shelf_hrs_str = "nvl(((min_shelf_hrs/24) * 24 + " +
                        "(decode (mod(min_shelf_hrs, 24), 0, 0, 24))),0) ";
	            if (res.next()) {
                    //We need to check the min_shelf_hrs column in the policy to see if it needs to be added.
                    if (res.getBoolean("min_shelf_hrs")) {
                        min_shelf_hrs_exist = true;
                    }
	            	// Each policy column takes one of three roles: a grouping column (wh_id,
	            	// field_list, group_by or any column flagged true), a column that must be
	            	// null, or a quantity column that must be null or zero.
	            	for (int i = 0; i < res.getColumnCount(); i++) {

                        // The three name checks come before getBoolean, so short-circuiting keeps
                        // getBoolean from being applied to those columns; a column flagged true,
                        // min_shelf_hrs included, lands here and adds no filter.
                        if (res.getColumnName(i).equals("wh_id") ||
                            res.getColumnName(i).equals("field_list") ||
                            res.getColumnName(i).equals("group_by") ||
                            res.getBoolean(res.getColumnName(i))) {

                            // If no fields in this group
	            			// We need to specify fields information explicitly
	            			if (res.getColumnName(i).equals("field_list") &&
	            				!res.isNull("field_list")) {
	            				// Example: 'schbat,min_shelf_hrs,dstloc' yields fields_list
	            				// 'schbat,dstloc' and, after prefixing, group_by_fields
	            				// 'logrplwrk.schbat, logrplwrk.dstloc'; min_shelf_hrs is handled
	            				// by min_shelf_hrs_exist instead.
	            				String[] fields_list_array = 
	            					res.getString("field_list").split(",");
	            				fields_list = "";
                                for (int loopCounter=0; 
	            					loopCounter < fields_list_array.length; 
	            					loopCounter++) {
                                    //We strip out min_shelf_hrs regardless since it is a calculation, 
                                    //not an actual DB column, but we need to know if it's in the field 
                                    //list or not.
                                    if (!fields_list_array[loopCounter].equalsIgnoreCase("min_shelf_hrs")) {
                                        // The comma is added only once something is already in the
                                        // list, so a leading or only min_shelf_hrs leaves no stray
                                        // comma.
                                        if (fields_list.trim().length() > 0) {
		            						fields_list += ",";
		            					}
		            					fields_list += fields_list_array[loopCounter];
                                    }
	            				}                              
	            				// Prefixing works by replacing each comma with ', logrplwrk.' and
	            				// then adding the prefix to the first name; an empty list stays
	            				// empty and gets no prefix.
	            				group_by_fields = fields_list.replaceAll(",", ", logrplwrk.");                                
	            				if (group_by_fields.trim().length() > 0) {
	            					group_by_fields = "logrplwrk." + group_by_fields;
	            				}
	            				
	            			}
	            			// Grouping columns add no filter, so the loop moves straight to the
	            			// next column.
	            			continue;
	            		}
	            		else if(!res.getColumnName(i).equals("untpak") &&
        				        !res.getColumnName(i).equals("untcas") &&
                                !res.getColumnName(i).equals("min_shelf_hrs")){
	            			
	            			// only match rows where this column is null
	            			where_clause += " and logrplwrk." + 
	            				res.getColumnName(i) + " is null ";
	            		}
	            		else {
                            
                            // quantity columns: treat null the same as 0
	            			where_clause += 
	            				" and nvl(logrplwrk." + 
	            				res.getColumnName(i) + ", 0)" + " = 0 ";            			
	            		}
	            				            			
	            	} 
	            }	            
            }
	            
	            _moca.trace("where_clause:= " + where_clause + " " + 
	            		"group_by_fields:= " + group_by_fields);
	            	            
	            // Get Replenishments based on group by policy
	            res.close();
                
                // With no grouping columns and no shelf-hour grouping each rpl_slotprof_link row
                // is taken as it is; otherwise rows are summed per group so one item set covers
                // many replenishments.
                if (group_by_fields.trim().length() == 0 && !min_shelf_hrs_exist)
	            {	            	            
	            	// Returns one row per link row, including rplref, which the direct update in
	            	// the loop below needs in this mode.
	            	buffer = " [select rpl_slotprof_link.pckqty rplqty, " +
	                         "         rpl_slotprof_link.slot_uom," +
                         "         rplwrk.rplref, " +
                         "         rplwrk.prtnum, " +
                         "         rplwrk.prt_client_id, " +
                         "         rplwrk.wh_id " +
                         "    from rpl_slotprof_link " +
                         "    join rplwrk " +
                         "      on rpl_slotprof_link.rplref = rplwrk.rplref "+
                         "   where rplwrk.rplsts in ('I','S','F','U') "+
                         "     and rplwrk.wh_id = @wh_id]";
	            	
	            	try {
	            		item_res =  _moca.executeCommand(buffer, whArgs(wh_id_i));
	            	}
	            	catch(MocaException ex) {
	            		_moca.trace(" unable to find matching rplwrks");
	            		throw ex;
	            	}
	            }
	            else
	            {             
	            	// The group columns are selected under their bare names, so later getString
	            	// calls such as schbat or min_shelf_hrs_cal find them in each result row.
	            	buffer = " [select sum(rpl_slotprof_link.pckqty) rplqty, " +                         
	            			 "         rpl_slotprof_link.slot_uom," +
	            			 "         logrplwrk.prtnum, " +
	                         "         logrplwrk.prt_client_id, " +
	                         "         logrplwrk.wh_id ," + 	
	                         "         logrplwrk.invsts_prg ";
	                if (group_by_fields.trim().length() != 0){
	                	buffer +=  ", " +  group_by_fields;	
	                }
                    
                    if (min_shelf_hrs_exist) {
                        buffer +=  "," + min_shelf_hrs_str + " min_shelf_hrs_cal";
                    }
	                
                    // logrplwrk exposes the rplwrk columns plus lotnum, orgcod, revlvl, mandte and
                    // expire_dte, each the largest value for that field in the detail of the
                    // replenishment's allocation rule. The left join matches only rules with
                    // cplx_flg 0 and valid_flg 1, so other rules leave those five null, and the
                    // group-by policy can name them like ordinary columns.
                    buffer += "    from rpl_slotprof_link " + 
	                 "    join " +
	                 "   (select rplref," +
	                 "           rplwrk.wh_id," + 
	                 "           parref," + 
	                 "           schbat," + 
	                 "           ship_line_id," + 
	                 "           dstare," + 
	                 "           dstloc," + 
	                 "           ship_id," + 
	                 "           waybil," + 
	                 "           stcust," + 
	                 "           rtcust," + 
	                 "           concod," + 
	                 "           cmbcod," + 
	                 "           rplcnt," + 
	                 "           pckqty," + 
	                 "           pck_catch_qty," + 
	                 "           alcqty," + 
	                 "           alc_catch_qty," + 
	                 "           untcas," + 
	                 "           untpak," + 
	                 "           rplsts," + 
	                 "           prtnum," + 
	                 "           prt_client_id," + 
	                 "           invsts," + 
	                 "           invsts_prg," + 
	                 "           lodlvl," +
	                 "           pcksts," +
	                 "           adddte," + 
	                 "           pckdte," + 
	                 "           alcdte," + 
	                 "           mod_usr_id," + 
	                 "           rplmsg," + 
	                 "           splflg," + 
	                 "           frsflg," + 
	                 "           wkonum," + 
	                 "           wkorev," + 
	                 "           wkolin," + 
	                 "           client_id," + 
	                 "           ordnum," + 
	                 "           ordlin," + 
	                 "           ordsln," +
	                 "           min_shelf_hrs," + 
	                 "           supnum," + 
	                 "           pallet_id," + 
	                 "           pallet_pos," + 
	                 "           pallet_load_seq," + 
	                 "           pltctl_lodlvl," + 
	                 "           list_id," + 
	                 "           list_seqnum," + 
	                 "           ftpcod," +
			         "           rplwrk.rule_nam," +
			         "           (select max(value)"+
			         "              from alloc_rule_dtl dtl"+
			         "             where dtl.field_name = 'lotnum'"+
			         "               and dtl.rule_nam = alloc_rule_hdr.rule_nam" + 
			         "               and dtl.wh_id = alloc_rule_hdr.wh_id) lotnum ," +
			         "            (select max(value)"+
			         "               from alloc_rule_dtl dtl"+
			         "              where dtl.field_name = 'orgcod'"+
			         "                and dtl.rule_nam = alloc_rule_hdr.rule_nam" + 
			         "                and dtl.wh_id = alloc_rule_hdr.wh_id) orgcod,"+
			         "            (select max(value)"+
			         "               from alloc_rule_dtl dtl"+
			         "              where dtl.field_name = 'revlvl'"+
			         "                and dtl.rule_nam = alloc_rule_hdr.rule_nam" + 
			         "                and dtl.wh_id = alloc_rule_hdr.wh_id) revlvl,"+
			         "            (select max(value)"+
			         "               from alloc_rule_dtl dtl"+
			         "              where dtl.field_name = 'mandte'"+
			         "                and dtl.rule_nam = alloc_rule_hdr.rule_nam" + 
			         "                and dtl.wh_id = alloc_rule_hdr.wh_id) mandte,"+
			         "            (select max(value)"+
			         "               from alloc_rule_dtl dtl"+
			         "              where dtl.field_name = 'expire_dte'"+
			         "                and dtl.rule_nam = alloc_rule_hdr.rule_nam" + 
			         "                and dtl.wh_id = alloc_rule_hdr.wh_id) expire_dte" +			         
	                 "      from rplwrk" +
			         "      left outer join alloc_rule_hdr" +
			         "        on rplwrk.rule_nam = alloc_rule_hdr.rule_nam" + 
			         "       and rplwrk.wh_id = alloc_rule_hdr.wh_id" + 
			         "       and alloc_rule_hdr.cplx_flg = 0 " +
			         "       and alloc_rule_hdr.valid_flg = 1) logrplwrk" +
                     "      on rpl_slotprof_link.rplref = logrplwrk.rplref " +
	                 "   where logrplwrk.rplsts in ('I','S','F','U') " +
	                 "     and logrplwrk.wh_id = @wh_id " + 
	                 where_clause +
	                 "   group by ";	                
	                // The GROUP BY repeats the selected group columns and the shelf-hour
	                // expression with the same text, since SQL needs every non-aggregated select
	                // item listed there.
	                if (group_by_fields.trim().length() != 0) {
	                	buffer += group_by_fields + ", " ;
	                }

                    if (min_shelf_hrs_exist) {
                        buffer += min_shelf_hrs_str + ", ";
                    }
	                // In this branch prtnum, client, warehouse, invsts_prg and slot_uom are
	                // grouped as well, so a part gets separate rows per unit of measure.
	                buffer += 
	                 "         logrplwrk.prtnum," + 
	                 "         logrplwrk.prt_client_id," + 
	                 "         logrplwrk.wh_id ," +
	                 "         logrplwrk.invsts_prg ," +
	                 "         rpl_slotprof_link.slot_uom ]";
	                 	                             		            	
	            	try {
	            		item_res =  _moca.executeCommand(buffer, whArgs(wh_id_i));
	            	}
	            	catch(MocaException ex) {
	            		_moca.trace(" unable to find matching rplwrks");
	            		throw ex;
	            	}
	            }
		        
	            // For each row create item set attached to a new profile returned        
	            blnProfileCreated = false;
	            // Each result row gets its own item set, so a part that appears in several groups
	            // or units of measure gets one item set per row, all attached to new_profile_name.
	            while(item_res.next()) {
	            	
	            	// create item set 
	            	boolean status = createProfileItemSet(
	            		item_res.getString("prtnum"),
	            		item_res.getString("prt_client_id"),
	            		wh_id_i,
	            		new_profile_name);
	            
	            	if(status) {	            		
	            		_moca.trace("Item set created for profile - " 
	            				+ new_profile_name);
	            		
	            		// grp_flds turns the row's group values back into filters, e.g. schbat
	            		// 'B1' and a null dstloc give ' and logrplwrk.schbat = 'B1' and
	            		// logrplwrk.dstloc is null '.
	            		String grp_flds = "";
	            		if (fields_list != null && fields_list.trim().length() != 0) {
	            			_moca.trace("fields list - " + fields_list);
	            			String[] flds = fields_list.split(",");
	            			for (int i = 0; i < flds.length; i++) {
	            				
	            				// Null values have to become 'is null', because an equality test
	            				// against null matches no row.
	            				if (!item_res.isNull(flds[i])) {
		                			grp_flds = grp_flds +
		                				" and " +
		                				"logrplwrk." + flds[i] + " = '" + "" +
		                				item_res.getString(flds[i]) + "'";
		                		}
		                		else {
		                			grp_flds += " and logrplwrk." + 
		                				flds[i] + " is null ";
		                		}
	                    	}
	            			_moca.trace("grp flds - " + grp_flds);
	            		}	            		
	            		
	            		// update information in rpl_slotprof_link
	            		// with refernce to new profile

	            		if (grp_flds.trim().length() > 0 || min_shelf_hrs_exist) {
	            			// For grouped rows the individual link rows are found again by
	            			// repeating the group's part, client, warehouse, slot_uom and group
	            			// values against the same logrplwrk view, and each match then gets the
	            			// profile name.
	            			buffer = "[select rpl_slotprof_link.rplref, " +
	                                "        rpl_slotprof_link.slot_uom " +
                                 "   from rpl_slotprof_link "	+
                                 "   join  " +
	                             "   (select rplref," +
		                         "           rplwrk.wh_id," + 
		                         "           parref," + 
		                         "           schbat," + 
		                         "           ship_line_id," + 
		                         "           dstare," + 
		                         "           dstloc," + 
		                         "           ship_id," + 
		                         "           waybil," + 
		                         "           stcust," + 
		                         "           rtcust," + 
		                         "           concod," + 
		                         "           cmbcod," + 
		                         "           rplcnt," + 
		                         "           pckqty," + 
		                         "           pck_catch_qty," + 
		                         "           alcqty," + 
		                         "           alc_catch_qty," + 
		                         "           untcas," + 
		                         "           untpak," + 
		                         "           rplsts," + 
		                         "           prtnum," + 
		                         "           prt_client_id," + 
		                         "           invsts," + 
		                         "           invsts_prg," + 
		                         "           lodlvl," +
		                         "           pcksts," +
		                         "           adddte," + 
		                         "           pckdte," + 
		                         "           alcdte," + 
		                         "           mod_usr_id," + 
		                         "           rplmsg," + 
		                         "           splflg," + 
		                         "           frsflg," + 
		                         "           wkonum," + 
		                         "           wkorev," + 
		                         "           wkolin," + 
		                         "           client_id," + 
	                             "           ordnum," + 
	                             "           ordlin," + 
	                             "           ordsln," +
		                         "           min_shelf_hrs," + 
		                         "           supnum," + 
		                         "           pallet_id," + 
		                         "           pallet_pos," + 
		                         "           pallet_load_seq," + 
		                         "           pltctl_lodlvl," + 
		                         "           list_id," + 
		                         "           list_seqnum," + 
		                         "           ftpcod," +
		                         "           rplwrk.rule_nam," +
		                         "           (select max(value)"+
		                         "              from alloc_rule_dtl dtl"+
		                         "             where dtl.field_name = 'lotnum'"+
		                         "               and dtl.rule_nam = alloc_rule_hdr.rule_nam" + 
		                         "               and dtl.wh_id = alloc_rule_hdr.wh_id) lotnum ," +
		                         "           (select max(value)"+
		                         "              from alloc_rule_dtl dtl"+
		                         "             where dtl.field_name = 'orgcod'"+
		                         "               and dtl.rule_nam = alloc_rule_hdr.rule_nam" + 
		                         "               and dtl.wh_id = alloc_rule_hdr.wh_id) orgcod,"+
		                         "           (select max(value)"+
		                         "              from alloc_rule_dtl dtl"+
		                         "             where dtl.field_name = 'revlvl'"+
		                         "               and dtl.rule_nam = alloc_rule_hdr.rule_nam" + 
		                         "               and dtl.wh_id = alloc_rule_hdr.wh_id) revlvl,"+
		                         "           (select max(value)"+
		                         "              from alloc_rule_dtl dtl"+
		                         "             where dtl.field_name = 'mandte'"+
		                         "               and dtl.rule_nam = alloc_rule_hdr.rule_nam" + 
		                         "               and dtl.wh_id = alloc_rule_hdr.wh_id) mandte,"+
		                         "           (select max(value)"+
		                         "              from alloc_rule_dtl dtl"+
		                         "             where dtl.field_name = 'expire_dte'"+
		                         "               and dtl.rule_nam = alloc_rule_hdr.rule_nam" + 
		                         "               and dtl.wh_id = alloc_rule_hdr.wh_id) expire_dte" +			                         
		                         "      from rplwrk" +
		                         "      left outer join alloc_rule_hdr" +
				                 "        on rplwrk.rule_nam = alloc_rule_hdr.rule_nam" + 
				                 "       and rplwrk.wh_id = alloc_rule_hdr.wh_id" + 
				                 "       and alloc_rule_hdr.cplx_flg = 0 " +
				                 "       and alloc_rule_hdr.valid_flg = 1) logrplwrk" + 
                                 "     on rpl_slotprof_link.rplref = logrplwrk.rplref " +
	                             "  where logrplwrk.prtnum = '" + 
		                     		item_res.getString("prtnum") + "'" +
		                       "    and logrplwrk.prt_client_id = '" + 
		                     		item_res.getString("prt_client_id") + "'"+
		                       "    and logrplwrk.wh_id = @wh_id "+
		                       "    and logrplwrk.wh_id = '" +
		                    	item_res.getString("wh_id") + "'"+
		                       "    and rpl_slotprof_link.slot_uom = '" +
		                    	item_res.getString("slot_uom") + "'";
	                       if (grp_flds.trim().length() > 0)
                           {
		                		buffer += " " + grp_flds;
		                   }
                           if (min_shelf_hrs_exist)
                           {
                               // Recomputes the shelf-hour expression and compares it with the
                               // group's min_shelf_hrs_cal, so only replenishments in the same
                               // rounded shelf-hour bucket are tagged.
                               buffer += " and nvl(((min_shelf_hrs/24) * 24 + " +
                                        "(decode(mod(min_shelf_hrs,24), " + 
                                        "0, 0, 24))),0) = " +
                                        item_res.getString("min_shelf_hrs_cal") ;
                           }
	            			
	                       // The catch keeps an empty select from failing the command, and the @?
	                       // = 0 test runs the update only when the select succeeded, once for
	                       // each selected row with that row's @rplref and @slot_uom.
	                       buffer += "] catch (-1403)" +
	                    		" | " +
	                    		" if (@? = 0) { " +
	                    		"    [update rpl_slotprof_link " +
	                    		"        set prof_name     = '" + new_profile_name + "'" +
	                    		"         where rplref  = @rplref " +
	                    		"          and slot_uom = @slot_uom ]" +
	                    		" } ";
	            		}
	            		else {
	            			// This branch is reached only after the ungrouped query: grp_flds is
	            			// empty exactly when no group fields were configured, and without
	            			// shelf-hour grouping that query is the one that returns rplref.
	            			buffer = 
	      					" [update rpl_slotprof_link " +
	      					"     set prof_name     = '" + new_profile_name + "'" +
	      					"   where rplref  = '" + item_res.getString("rplref") + "'" +
	      					"     and slot_uom = '" + item_res.getString("slot_uom") + "']";
	            		}
		            	try {
		            		_moca.trace(buffer);
		            		_moca.executeCommand(buffer, whArgs(wh_id_i));
		            		// One successful update is enough for the run to count as having
		            		// linked replenishments to the profile.
		            		blnProfileCreated = true;
		            	}
		            	catch(MocaException ex) {
		            		_moca.trace(" Failed to update rpl_slotprof_link table with prof_name/prtnum" +
		            			new_profile_name + "/" + item_res.getString("prtnum") + "" + 
		            			item_res.getString("slot_uom"));
		            		throw ex;
		            	}
	            		
	            		
	            	}
	            	else {
	            		_moca.trace("Failed to create item set prof_name/prtnum " + 
	            		new_profile_name + "/" + item_res.getString("prtnum"));
	            	}
	            	
	            }
	            item_res.close();
	            // If no link row was tagged the run stops here, so plan results, the rplwrk
	            // updates, the clearing of rpl_slotprof_link and plan removal do not happen.
	            if (!blnProfileCreated) {
	            	_moca.trace(" No Matching Slotting Areas found for the Parts");
	            	throw new NotFoundException();
	            }
	
	            // Now we are ready to plan on a profile, lets get profiles
	            buffer = "list slot plan profiles for planning " +
	              "   where plan_name = '" + new_plan_name + "'" +
	              "     and wh_id     = @wh_id";
	            // Profiles are listed with the planning command now that item sets are attached;
	            // each row supplies the profile, its next profile and the two flags passed on
	            // below.
	            try {
	                res =  _moca.executeCommand(buffer, whArgs(wh_id_i));
	            }
	            catch(MocaException ex) {
	                _moca.trace("Failed to fetch profiles for planning " +
	                	" for  plan" + new_plan_name + "");
	                throw(ex);
	            }
	            String result_name = null;
	            while (res.next()) {             
	            	//generate result name 	                        
	                try {                          
	                    // Each profile gets its own result name from the 'result_name' number
	                    // counter.
	                    nxtnum_res =  _moca.executeCommand(
	                    	"generate next number " +
	                    	"  where numcod = 'result_name'");
	                }
	                catch(MocaException ex) {
	                    _moca.trace("Failed to generate new name" +
	                    	" for result");
	                    throw(ex);
	                }
	
	                if(nxtnum_res.next()) {
	                    result_name = nxtnum_res.getString("nxtnum");
	                }
	                nxtnum_res.close();
	                
	            
	                //generate SLOT PLAN RESULT for profiles processed above
	            	buffer = 
	            	"generate slot plan profile results " +
	            	"    where plan_name = '" + new_plan_name + "'" +
	            	"     and wh_id     = @wh_id" +
	            	"     and prof_name = '" + res.getString("prof_name") + "'" +
	            	"     and result_name = '" + result_name + "'" +
	            	"     and next_prof_name = '" + res.getString("next_prof_name") + "'" +
	            	"     and unslotted_flg = " + res.getInt("next_unslotted_flg") +
	            	"     and current_flg = " + res.getInt("current_flg");
	            		
		            // Called once per planning profile; next_unslotted_flg feeds the unslotted_flg
		            // argument, the flags go in as numbers and the names as quoted strings.
		            try {
		            	_moca.executeCommand(buffer, whArgs(wh_id_i));
		            }
		            catch(MocaException ex) {
		                _moca.trace("Failed to generate plan" +
		                	" results for  Slot plan -" + new_plan_name + 
		                	" and " + "Profile -" + res.getString("prof_name"));
		                throw(ex);
		            }
	            }
	            
	            res.close();
	            // Has to run before the delete below, because it reads the quantities held in
	            // rpl_slotprof_link to decide how each rplwrk record is closed or split.
	            execUpdateRplWrksForProcessedProfiles(wh_id_i);
	            
	            // finally clear the temp table
	            try {
		            // Deletes every row of rpl_slotprof_link, not only those for wh_id_i;
		            // catch(-1403) lets an already empty table pass.
		            buffer = "[delete from rpl_slotprof_link " + 
		            				" where 1 = 1] catch(-1403)";
	                	_moca.executeCommand(buffer);
	            }
	            catch(MocaException ex) {
	                throw(ex);
	            }
                   
	            // The removal policy is read on the first run, when the warehouse differs, or when
	            // wh_id was cleared at the start of this call; otherwise the cached value is
	            // reused.
	            if (remove_plan_enabled == -1 || 
	            	null == wh_id
	            	|| !wh_id_i.equals(wh_id)) {
	            	
	            	 retun_values = checkSlotPolicies("REPLENISHMENT", "MISCELLANEOUS",
	                        "REMOVE-PROCESSED-DYN-SLOT-PLAN", wh_id_i);                
	                // No policy row leaves retun_values[1] null and gives 0; a found row carries a
	                // number string, since checkSlotPolicies builds it with String.valueOf.
	                remove_plan_enabled = (null == retun_values[1]) ? 0 :
	                        Integer.parseInt(retun_values[1]);
	            }
	            
	            // Removal comes last, after results and rplwrk updates, so the generated plan is
	            // discarded only once its effect on rplwrk is in place.
	            if (remove_plan_enabled == 1) {
	            	_moca.trace("Removing Plan " + new_plan_name);
	            	buffer = "remove slot plan " +
	       	              " where plan_name = '" + new_plan_name + "'" +
	       	              "   and wh_id     = @wh_id";
	       	        try {
	       	        	_moca.executeCommand(buffer, whArgs(wh_id_i));
	       	        }
	       	        catch(MocaException ex) {
	       	        	_moca.trace("Failed to remove  slot plan" + new_plan_name + "");
	       	        	throw(ex);
	       	        }
	            }
        }
        else
        	_moca.trace("No Plan Found hence not able to process");
        // Recorded only when the call gets this far, so a call that throws keeps the earlier
        // cached warehouse, or null when the template policy was re-read during it.
        wh_id = wh_id_i;        
        // Callers get no rows back; outcomes are visible only through the tables and the trace.
        return new SimpleResults();
    }

	/**
	 * Inserts into rpl_slotprof_link, through addRecord, the quantity and unit to slot for each
	 * open replenishment (status I, S, F or U) of the warehouse that is not whole pallets. Pallet,
	 * case and each sizes come from the footprint detail rows flagged pal_flg, cas_flg and
	 * stk_flg. Returns false as soon as an insert reports failure and true after all rows.
	 */
	private boolean calculateUOMForReplenishments(String wh_id) 
		throws MocaException {		
		MocaResults  	res = null;
	    String buffer = null;
	    
	    String cas_uom = null;
	    String unt_uom = null;
	    int    pckqty = 0;
	    int    untpal = 0;
	    int    untcas = 0;
	    int    remqty = 0;
	    int    splflg = 0;
	    
	    String rplref = null;
	    
	    _moca.trace("Entering calculateUOMForReplenishments");
	    // get all open replenishments for the warehouse
	    buffer = 
	    " [select distinct rplwrk.rplref, " +
		"         rplwrk.pckqty, " +
		"         rplwrk.prtnum, " +
		"         rplwrk.prt_client_id, " +
		"         rplwrk.wh_id, " +
		"         rplwrk.splflg, " +
		"         pd1.untqty untpal, " +
		"         pd2.untqty untcas, " +
		"         pd3.untqty untqty, " +
		"         pd1.uomcod pal_uom, " +
		"         pd2.uomcod cas_uom, " +
		"         pd3.uomcod unt_uom " +
		"     from rplwrk, " +
		"          prtmst, " +
		"          prtftp, " +
		"          prtftp_dtl pd1, " +
		"          prtftp_dtl pd2, " +
		"          prtftp_dtl pd3 " +
		"    where rplwrk.prtnum         = prtmst.prtnum " +
		"      and rplwrk.prt_client_id  = prtmst.prt_client_id "+
		"     and rplwrk.wh_id          = prtmst.wh_id_tmpl " +
		"      and prtmst.prt_client_id  = prtftp.prt_client_id "+
		"      and prtmst.wh_id_tmpl     = prtftp.wh_id "+
		"      and prtmst.prtnum         = prtftp.prtnum "+
		"      and (" +
		"           (rplwrk.ftpcod is null and " +
		"                                 prtftp.defftp_flg = 1) " +
		"           "+
		"            or "+
		"           (rplwrk.ftpcod is not null and "+
		"                          rplwrk.ftpcod = prtftp.ftpcod) " +
		"        ) "+
		"     and prtftp.ftpcod         = pd1.ftpcod "+
		"      and prtftp.prtnum         = pd1.prtnum "+
		"      and prtftp.prt_client_id  = pd1.prt_client_id "+
		"      and prtftp.wh_id          = pd1.wh_id "+
		"      and pd1.pal_flg           = 1 "+
		"      and prtftp.ftpcod        = pd2.ftpcod "+
		"    and prtftp.prtnum         = pd2.prtnum "+
		"      and prtftp.prt_client_id  = pd2.prt_client_id "+
		"      and prtftp.wh_id          = pd2.wh_id "+
		"      and pd2.cas_flg           = 1 "+
		"    and prtftp.ftpcod         = pd3.ftpcod "+ 
		"      and prtftp.prtnum         = pd3.prtnum "+ 
		"      and prtftp.prt_client_id  = pd3.prt_client_id "+ 
		"      and prtftp.wh_id          = pd3.wh_id "+ 
		"      and pd3.stk_flg           = 1 "+ 
		"      and rplwrk.wh_id          = @wh_id " + 
		"     and rplwrk.rplsts in ('I','S','F','U') ]";
	
	  	// The footprint is the replenishment's own ftpcod when set, otherwise the part's footprint
	  	// with defftp_flg 1; a replenishment lacking any of the three detail rows is not returned
	  	// and so gets no link row.
	  	try {		  
	  		res = _moca.executeCommand(buffer, whArgs(wh_id));		  
	  	}
	  	catch(MocaException ex) {
	  		_moca.logError(" Unable to fetch replenishments...");
	  		throw ex;
	  	}
	  	
	  	while(res.next()) {        		
			pckqty = res.getInt("pckqty");
			untpal = res.getInt("untpal");
			untcas = res.getInt("untcas");
			rplref = res.getString("rplref");
			cas_uom = res.getString("cas_uom");
			unt_uom = res.getString("unt_uom");
			splflg = res.getInt("splflg");
			// remqty is the part of pckqty below a full pallet, e.g. pckqty 130 with untpal 100
			// gives 30.
			remqty = pckqty%untpal;
	
	        // Whole pallets, e.g. pckqty 200 with untpal 100, get no link row, so such
	        // replenishments take no part in slotting and are not touched by the rplwrk update
	        // later.
	        if (remqty == 0){
	          _moca.trace(" Pallet level so we are skipping this");
	          continue;
	        }
	        else if (splflg == 1) {
	        	// With splflg 1 only the remainder below a pallet is linked and full pallets are
	        	// left out; the units are the literal 'CS' and 'EA', not footprint codes.
	        	_moca.trace("More than a pallet and split flg = 1");
	        	if ((pckqty/untpal) > 0){
	        		_moca.trace("More than a pallet, skip the pallet part");
	            }
	            // Example: 30 remaining with untcas 10 inserts 30 as CS.
	            if (remqty % untcas == 0) {
	            	_moca.trace(" Only CASES");
	                boolean status = addRecord(rplref, remqty, "CS");
	                if (!status) {
	                	_moca.trace(" Insertion failed when inserting cases for rplref " + rplref);
	                    return false;
	                }
	            }
	            else if (remqty % untcas > 0 && (remqty/untcas) > 0){
	            	// Example: 35 remaining with untcas 10 inserts 30 as CS and 5 as EA, two rows
	            	// for the same rplref.
	            	_moca.trace(" Mix of CASES and EACHES");
	                boolean status = addRecord(rplref, remqty - (remqty % untcas), "CS");
	                if (!status) {
	                	_moca.trace(" Insertion failed for rplref " + rplref);
	                    return false;
	                }
	                _moca.trace(" Inserting Eaches, EachQty := " + remqty % untcas +
	                          " UOM := " + unt_uom);
	                status = addRecord(rplref, remqty % untcas, "EA");
	                if (!status) {
	                	_moca.trace(" Insertion failed for rplref " + rplref);
	                    return false;
	                }
	            }
	            else {
	                // Reached when the remainder is below one case, e.g. 7 with untcas 10, which
	                // is inserted as 7 EA.
	                boolean status = addRecord(rplref, remqty, "EA");
	                if (!status) { 
	                	_moca.trace(" Insertion failed for rplref " + rplref);
                    	return false;
	                }
	            }
	        }
	        else {
	        	// With splflg 0 the whole pckqty, pallets included, is linked as one row, with the
	        	// footprint's case or each code chosen by whether the remainder is whole cases.
	        	// Example: pckqty 130, untpal 100, untcas 10 leaves 30, so 130 goes in with
	        	// cas_uom; with untcas 20 the 30 is not whole cases and 130 goes in with unt_uom.
	        	_moca.trace("More than a pallet and split flg = 0");
	            if (remqty % untcas == 0) {
	            	_moca.trace("ONLY CASES and splflg = 0 ");
                    boolean status = addRecord(rplref, pckqty, cas_uom);
                    if (!status) {
                    	_moca.trace(" Insertion failed for rplref " + rplref);
                        return false;
                    }
	            }
	            else {
                    _moca.trace("ONLY EACHES and splflg = 0 ");
                    boolean status = addRecord(rplref, pckqty, unt_uom);
                    if (!status) {
                    	_moca.trace(" Insertion failed for rplref " + rplref);
                        return false;
                    }
	            }
	        }
		}
		res.close();
		return true;
	}

	/**
	 * Builds an item set matching one part and client and attaches it to prof_name in wh_id. The
	 * steps run in a fixed order because each uses the key made by the one before: definition,
	 * attributes, item set, items, then the profile link. Returns true on every path that does not
	 * throw, including when the definition command returns no row and nothing else is created.
	 */
	private boolean createProfileItemSet(String prtnum, String prt_client_id,
			String wh_id, String prof_name) throws MocaException {
		MocaResults res = null;
		String item_set_def = null;
		String item_set = null;
		String buffer = null;
	
		// Lets create item set
		try {                          
	        res =  _moca.executeCommand(
	        	"create slot item set def " +
	        	" where pick_unit ='----'");
		}		
		catch(MocaException ex) {
		    _moca.trace(" Unable to create Slot Item Definition...");
		    throw ex;
		}
	    
		if(res.next()) {
	        item_set_def = res.getString("item_set_def");
	        
	        // Lets create attributes
	        buffer = "create slot item set attr " +
	          " where attr_name    =  'PART NUMBER' " +
	          "   and attr_typ     =  'CHAR STRING' " +
	          "   and oper         =  '='" + 
	          "   and attr_val     =  '" + prtnum + "'" +
	          "   and item_set_def = '" + item_set_def + "';" +
	           
	          "create slot item set attr " +
	          " where attr_name    =  '" + "PART CLIENT ID" + "'" +
	          "   and attr_typ     =  '" + "LIST" + "'" +
	          "   and oper         =  '='" + " " +
	          "   and attr_val     =  '" + prt_client_id + "'" +
	          "   and item_set_def = '" + item_set_def + "'";
	    
	        // Two commands in one string separated by ';' run in sequence: the part number
	        // attribute must equal prtnum and the client id attribute must equal prt_client_id,
	        // both on the new definition.
	        try {                          
	        	_moca.executeCommand(buffer);
	        }
	        catch(MocaException ex) {
	            _moca.trace(" Unable to create Slot Item Attributes " +
	            	" for item set  definition (" + item_set_def + ")");
	            throw ex;
	        }
		    res.close();
		    
		    // Create Item set    
		    buffer = " create slot item set " +
		      " where wh_id        = @wh_id " +
		      "   and item_set_def = '" + item_set_def + "'" +
		      "   and pick_unit    = '----'";
		
		    // The item set is created in the caller's warehouse with the same pick_unit as the
		    // definition; its generated name in item_set is what the items and the profile link
		    // refer to.
		    try {                          
		        res =  _moca.executeCommand(buffer, whArgs(wh_id));
		    }
		    catch(MocaException ex) {
		        _moca.trace("Slot Item set creation failed for " +
		        	item_set_def);
		        throw(ex);
		    }      

		    if(res.next()) {                  
		        item_set = res.getString("item_set");
		    }
		    res.close();        
		    
		    // Get slot set for item set definition
		    buffer = " get slot set " +
		      " where il_typ  =  'ITEM' " +
		      "   and set_def =  '" + item_set_def + "'" +
		      "    and wh_id  =  @wh_id";   
		    
		    // Each slot set row for the definition adds one 'create slot item set item' command
		    // using that row's wh_id; all of them are collected into this string and run together
		    // below.
		    String str_item_set = "";
		    
		    try {                          
		        res =  _moca.executeCommand(buffer, whArgs(wh_id));
		    }
		    catch(MocaException ex) {
		        _moca.trace(" Error while fetching slot " +
		            " set for " + item_set_def);
		        throw(ex);
		    }
		    while (res.next()) 
		    {
		        str_item_set  += " create slot item set item " +
		          "  where item_set  = '" + item_set + "'" +
		          "    and item_num  = '" + prtnum + "'" +
		          "    and client_id = '" + prt_client_id + "'" +
		          "    and  wh_id    = '" + res.getString("wh_id") + "';";
		    }
		    res.close();
		    
		    // Attach items to item set
		    try {                          
		    	_moca.executeCommand(str_item_set);
		    }
		    catch(MocaException ex) {
		        _moca.trace(" Error while creating items for slot item set");
		        throw(ex);
		    }
		    
		    // Associate item set to profile
		    buffer = "create slot profile item set " +
		      " where prof_name = '" + prof_name + "'" +
		      "   and wh_id     = @wh_id" +
		      "   and item_set  = '" + item_set + "'" +
		      "   and comments  = 'Dynamic item set'";
			    
		    // Links the item set to the profile with the comment 'Dynamic item set', which is how
		    // these generated sets are labelled.
		    try {                          
		    	_moca.executeCommand(buffer, whArgs(wh_id));
		    }
		    catch(MocaException ex) {
		    	_moca.trace(" Unable to attach profile(" + prof_name + ") to " +
		    		" item set(" + item_set + ")");
		        throw(ex);
		    }	    
		}
	    return true;
	}

	/**
	 * Inserts one rpl_slotprof_link row with pckqty and orgqty both set to the given quantity;
	 * execUpdateRplWrksForProcessedProfiles later compares the per-rplref sums of these two
	 * columns. Returns true after the insert; a failure is traced and rethrown.
	 */
	private boolean addRecord(String rplref , int pckqty , String slot_uom) 
		throws MocaException {
		String buffer = null;
		  
	  	_moca.trace(" Inserting RPLRef := " + rplref +
	        " SLOT_uom := " + slot_uom +
	        " PCKQTY   := " + pckqty +
	        " ORGQTY   := " + pckqty);
	  	buffer = " [insert into " +
	      "          rpl_slotprof_link " +
	      "          (rplref, " +
	      "           pckqty, " +
	      "           slot_uom, " +
	      "           orgqty " +
	      ")" +
	      "    values ('"  + rplref + "'," +	
				"            " + pckqty  + " ," +
				"           '" + slot_uom + "'," + 
				"            " + pckqty + ")]";
		  		  
	try
	{
	    _moca.executeCommand(buffer);
	    return true;
	}
	catch(MocaException ex)
	{
		_moca.trace("Insert failed for rplref/slot_uom := " +
				rplref + "/" + slot_uom);
		
	    throw(ex);
	}
}
		
	/**
	 * Reads the policy row for polcod, polvar and polval in wh_id and returns rtstr1 in slot 0 and
	 * rtnum1, as a decimal string, in slot 1. When the command returns without a row both slots
	 * stay null, which callers treat as no template name and removal off.
	 */
	private String[] 
    checkSlotPolicies(String polcod, String polvar, 
        String polval, String wh_id)
    throws MocaException 
    {
    	
    	String buffer = null;
    	MocaResults res = _moca.newResults();    	
    	String ret[] = new String[2];
    	
    	_moca.trace(" Entering  checkSlotPolicies ... ");
    	
    	buffer = "list policies " +
    		  "where polcod = '" + polcod + "'" +
    		  "  and polvar = '" + polvar + "'" +
    		  "  and polval = '" + polval + "'" +
    		  "  and wh_id  = @wh_id";
    	try {
    		res = _moca.executeCommand(buffer, whArgs(wh_id));
    	} 
    	catch (MocaException ex) {
    		_moca.trace("Failed to read " +polcod+ " policy");
    		throw ex;
    	}		
    	if (res.next()) {
    		ret[0] = res.getString("rtstr1");
    		// rtnum1 is stored as text so both values fit one String array; the caller parses it
    		// back with Integer.parseInt.
    		ret[1] = String.valueOf(res.getInt("rtnum1"));
    		_moca.trace("rtstr1 - " + ret[0] + ",rtnum1 - " + ret[1]);
    	}
    	
    	res.close();
    	return ret;
    }
    
    /**
     * Closes or splits each rplwrk record that has rows in rpl_slotprof_link, using per-rplref
     * sums: RplOrgQty is the rplwrk pckqty, orgQty the summed link orgqty, pndQty the summed link
     * pckqty, and alcQty the rplwrk pckqty minus pndQty.
     */
    private void execUpdateRplWrksForProcessedProfiles(String wh_id_i)
    		throws MocaException
    {
    	// Starts as an empty result so the loop below does nothing when the select's
    	// NotFoundException is tolerated.
    	MocaResults rpl_slotprof_linkRes = _moca.newResults();
    	String buffer = null;
    	
    	String lrplRef = null;
    	int pndQty = 0;
    	int orgQty = 0;
    	int alcQty = 0;
    	int rplOrgQty = 0;
    	
    	// The inner query collapses link rows to one row per rplref, so a replenishment split into
    	// CS and EA rows is judged by its totals, e.g. 30 CS plus 5 EA give profQty 35.
    	buffer = "[select rplwrk.rplref, " +
    		 "        sum(rplwrk.pckqty - rplw.profQty) alcQty, " + 
    		 "        sum(rplwrk.pckqty) RplOrgQty, " +
    		 "        sum(rplw.ProfOrgQty) orgQty, " +
    		 "        sum(rplw.profQty) pndQty " +
    		 "   from rplwrk, " +
    		 "        (select rpl_slotprof_link.rplref, " +
    		 "               sum(rpl_slotprof_link.pckqty) profQty, " + 
    		 "                sum(rpl_slotprof_link.orgqty) ProfOrgQty " +
    		 "           from rpl_slotprof_link " +
    		 "          group by  rpl_slotprof_link.rplref) rplw " +
    		 "  where rplwrk.rplref = rplw.rplref " +
    		 "    and rplwrk.wh_id  = @wh_id " +
    		 "  group by rplwrk.rplref]";
    		    	
    	try {                          
        	rpl_slotprof_linkRes = _moca.executeCommand(buffer, whArgs(wh_id_i));
    	}
    	catch(MocaException ex) {
    		_moca.trace("Failed to get rplwrk records");
    		// No matching rows is tolerated, as when every replenishment was whole pallets; any
    		// other error is rethrown.
    		if (!(ex instanceof NotFoundException))
    			throw ex;
    	}
    	
    	while(rpl_slotprof_linkRes.next())
    	{
    		pndQty = rpl_slotprof_linkRes.getInt("pndQty");
    		orgQty = rpl_slotprof_linkRes.getInt("orgQty");
    		alcQty = rpl_slotprof_linkRes.getInt("alcQty");
    		lrplRef = rpl_slotprof_linkRes.getString("rplref");
    		rplOrgQty = rpl_slotprof_linkRes.getInt("RplOrgQty");
    		// The branches compare the summed link pckqty with zero and with the summed orgqty to
    		// choose between closing, splitting or leaving the record.
    		if (pndQty == 0)
    		{
    			_moca.trace(" pndQty = 0, " +
    				" Hence updating rplsts ='D' for rplref = " + lrplRef);
    			
    			// When the link covered the full replenishment quantity, the record is only marked
    			// 'D' and its rplcnt incremented.
    			if (rplOrgQty == orgQty)
    			{
    				buffer = " [update rplwrk " + 
    		 		"     set rplsts = 'D', " + 
    		 		"         rplcnt = rplcnt + 1 " + 
    				"   where rplref = '" + lrplRef ;
    				
    				try
    				{
    					// The closing quote and bracket are appended here, completing the where
    					// clause begun above.
    					_moca.executeCommand(buffer + "']");
    				}
    				catch (MocaException sqlEx)
    				{
    					// ignore no-rows errors
    					if (!(sqlEx.getErrorCode() == WMDErrors.eDB_NO_ROWS_AFFECTED ||
    						sqlEx.getErrorCode() == WMDErrors.eSRV_NO_ROWS_AFFECTED))
    						throw sqlEx;
    				}
    			}
    			else
    			{
    				// Example: rplwrk pckqty 130 with orgQty 30 from a splflg 1 remainder creates
    				// a copy under a new rplref with pckqty 100 and cuts the original to 30,
    				// marked 'D'. The published rplref and pckqty take the place of the selected
    				// ones before create record inserts the copy.
    				buffer = " [select * " +
    				"    from rplwrk " +
    				"   where rplref = '" + lrplRef + "']" +
    				" | " +
    				" generate next number " +
    				"    where numcod = 'rplref' " +
    				" | " +
    				" publish data " +
    				"   where rplref   = @nxtnum " + 
    				"       and pckqty = " + (rplOrgQty - orgQty) +
    				" | " +
    				" create record " +
    				"  where table = 'rplwrk'" +
    				" | " +
    				" [update rplwrk " + 
    				"     set pckqty = " + orgQty + "," +
    				"         rplcnt = rplcnt + 1, " +
    				"         rplsts = 'D'" +
    				"   where rplref = '" + lrplRef + "']";
    				
    				// spawn a new rplwrk with qty = original qty - linked org qty
    				// and update rplsts to 'D' on parent rplwrk record    					   				
	    				
	    			try
	    			{
	                	_moca.executeCommand(buffer);
	    			}
	    			catch (MocaException sqlEx)
	    			{
	    				// ignore no-rows errors
	    				if (!(sqlEx.getErrorCode() == WMDErrors.eDB_NO_ROWS_AFFECTED ||
	    					sqlEx.getErrorCode() == WMDErrors.eSRV_NO_ROWS_AFFECTED))
	    					throw sqlEx;
	    			}
    			}
    		}
    		else if (pndQty != orgQty)
    		{
    			// Runs for a nonzero pndQty that differs from orgQty; equal values leave the
    			// record unchanged. Example: rplwrk pckqty 130, orgQty 30 and pndQty 10 create a
    			// copy with pckqty 10 and leave the original at alcQty 120, marked 'D'.
    			_moca.trace(" pndQty = " + pndQty +
    				" Hence spawning a new rplwrk record for rplref = " + lrplRef);
    			
    			// spawn a new rplwrk with qty = pnd qty and original rplstatus
    			// and update pckqty with alcQty and rplsts to 'D' on the parent.
    			buffer = " [select * " +
		            	"    from rplwrk " + 
	            		"   where rplref = '" + lrplRef + "']" + 
	            		" | " + 
	            	    " generate next number " + 
	            	    "    where numcod = 'rplref' " +
	            	    " | " +
	            		" publish data " +
	            		"   where rplref   = @nxtnum " + 
	            	    "       and pckqty = " + pndQty + 
	            		" | " + 
	            	    " create record " + 
	            	    "  where table = 'rplwrk'" +
	            		" | " + 	      
	            		" [update rplwrk " + 
	    				"     set pckqty = " + alcQty + "," +
	    				"         rplcnt = rplcnt + 1, " +
	    				"         rplsts = 'D'" +
	    				"   where rplref = '" + lrplRef + "']";
    			
    			try
    			{
    				_moca.executeCommand(buffer);
    			}
    			catch (MocaException sqlEx)
    			{
    				// ignore no-rows errors
    				if (!(sqlEx.getErrorCode() == WMDErrors.eDB_NO_ROWS_AFFECTED ||
    					sqlEx.getErrorCode() == WMDErrors.eSRV_NO_ROWS_AFFECTED))
    					throw sqlEx;
    			}  			
    		}
    		else
    			_moca.trace(" pndQty = " + pndQty +
    					" orgQty = " + orgQty  +
    					" Nothing allocated so no " +
    					"updates for rplref = " + lrplRef);
    	}    	
    	// Closed after every rplref has been handled; a rethrown error above leaves this step out.
    	rpl_slotprof_linkRes.close();
    }		
}
