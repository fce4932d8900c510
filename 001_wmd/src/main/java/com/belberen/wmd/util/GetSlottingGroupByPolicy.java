package com.belberen.wmd.util;

import com.belberen.mcs.MissingArgumentException;
import com.belberen.moca.EditableResults;
import com.belberen.moca.MocaArgument;
import com.belberen.moca.MocaContext;
import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.moca.MocaType;
import com.belberen.moca.SimpleResults;
import com.belberen.moca.util.MocaUtils;
import com.belberen.wmd.WMDErrors;

/**
 * Returns several flags and a string containing a list of fields that
 * are to be used in the group by site policy for slotting based on
 * site policy SLOTTING-GROUP-RPLWRK-BY
 */
public class GetSlottingGroupByPolicy
{
    private final MocaContext _moca;
    /**
     * Cache with one row per warehouse, shared by all instances. It is rebuilt for every warehouse
     * whenever a requested warehouse is not in it.
     */
    private static EditableResults policyRes = null;
    
    public GetSlottingGroupByPolicy()
    {
        _moca = MocaUtils.currentContext();
    }
    
    /**
     * Returns one row of group-by flags and the field list for the trimmed wh_id, or no rows if
     * the warehouse has no entry after a reload. A null or blank wh_id raises
     * MissingArgumentException.
     */
    public synchronized MocaResults execGetSlottingGroupByPolicy(String wh_id_i)
        throws MocaException
    {
      synchronized (GetSlottingGroupByPolicy.class) {
        // Local variables 
        String buffer = null;
    	String[] groupByFields = null;
    	String fieldList = null;
        boolean groupBy = false;
        boolean polFound = false;
    	boolean lotnumExists = false;
    	boolean orgcodExists = false;
    	boolean revlvlExists = false;
    	boolean supnumExists = false;
    	boolean minshelfhrsExists = false;
    	boolean untcasExists = false;
    	boolean untpakExists = false;
    	boolean ftpcodExists = false;
    	boolean ruleExists = false;
    	int fieldCounter;
    	
    	// MOCA Results
    	MocaResults polRes = _moca.newResults();
    	MocaResults whRes = _moca.newResults();
    	MocaResults rplwrkColRes = _moca.newResults();
    	
    	// EditableResults
    	EditableResults returnResults = new SimpleResults();
    	
    	// Trimming before validation and lookup lets " WH1 " match the cached "WH1"; the later
    	// comparisons are exact and case-sensitive.
    	if (wh_id_i != null && !wh_id_i.trim().isEmpty()) {
    		wh_id_i = wh_id_i.trim();
    		
            // Validate wh_id
        	buffer = "validate key exists "
                    + "    where table = 'wh' "
                    + "      and key   = 'wh_id' "
                    + "      and wh_id = @wh_id";        
            
            // An unknown warehouse fails here, before the cache is read or rebuilt.
            try {
                _moca.executeCommand(buffer,
                        new MocaArgument[] {
                                new MocaArgument("wh_id", wh_id_i)});
            }
            catch (MocaException ex) { throw ex; }
            
            // Validation complete, setup return parameters
    		returnResults.addColumn("wh_id", MocaType.STRING);
    		// These columns must match the policyRes columns, because rows are copied across field
    		// by field.
    		returnResults.addColumn("group_by", MocaType.BOOLEAN);
    		returnResults.addColumn("lotnum", MocaType.BOOLEAN);
    		returnResults.addColumn("orgcod", MocaType.BOOLEAN);
    		returnResults.addColumn("revlvl", MocaType.BOOLEAN);
    		returnResults.addColumn("supnum", MocaType.BOOLEAN);
    		returnResults.addColumn("min_shelf_hrs", MocaType.BOOLEAN);
    		returnResults.addColumn("untcas", MocaType.BOOLEAN);
    		returnResults.addColumn("untpak", MocaType.BOOLEAN);
    		returnResults.addColumn("ftpcod", MocaType.BOOLEAN);
    		returnResults.addColumn("field_list", MocaType.STRING);
    		
    		// If we have previously generated the list
        	if (policyRes != null) {
        	
	        	// Earlier scans leave the cursor at the end, so it is rewound before each lookup.
	        	policyRes.reset();
	        	
	        	while (policyRes.next()) {
	        		if (wh_id_i.equals(policyRes.getString("wh_id"))) {            		
	            		// Wh_id exists, set polFound to true
	            		polFound = true;
	    				// Set returnResults with row
	            		returnResults.addRow();
	    				returnResults.setStringValue("wh_id", 
	    					policyRes.getString("wh_id"));
	    				returnResults.setBooleanValue("group_by", 
	    					policyRes.getBoolean("group_by"));
	    				returnResults.setBooleanValue("lotnum", 
                        	policyRes.getBoolean("lotnum"));
                    	returnResults.setBooleanValue("orgcod", 
                        	policyRes.getBoolean("orgcod"));
                    	returnResults.setBooleanValue("revlvl", 
                        	policyRes.getBoolean("revlvl"));
                    	returnResults.setBooleanValue("supnum", 
                        	policyRes.getBoolean("supnum"));
                    	returnResults.setBooleanValue("min_shelf_hrs", 
                        	policyRes.getBoolean("min_shelf_hrs"));
                    	returnResults.setBooleanValue("untcas", 
                        	policyRes.getBoolean("untcas"));
                    	returnResults.setBooleanValue("untpak", 
                        	policyRes.getBoolean("untpak"));
                    	returnResults.setBooleanValue("ftpcod", 
                        	policyRes.getBoolean("ftpcod"));
                    	returnResults.setStringValue("field_list", 
                        	policyRes.getString("field_list"));
                    	// Stop loop on wh_id found
                    	break;
	        		}
	        	}
	            
	        	// If we have set the polFound flag return the data
	            if (polFound) {
	    			return(returnResults);
	            } else {
	            	// On a miss the whole cache is discarded and reloaded. A warehouse with no
	            	// policy row never gets an entry while other warehouses have one, so every
	            	// call for it reloads and returns no rows.
	            	policyRes.close();
	            } 
	    			
        	} 
        	// We did not find wh_id in the list, continue with prep and 
        	//   loading of new wh_id
        	
            // Set up static results table
        	policyRes = new SimpleResults();
        	policyRes.addColumn("wh_id", MocaType.STRING);
            policyRes.addColumn("group_by", MocaType.BOOLEAN);
            policyRes.addColumn("lotnum", MocaType.BOOLEAN);
        	policyRes.addColumn("orgcod", MocaType.BOOLEAN);
        	policyRes.addColumn("revlvl", MocaType.BOOLEAN);
        	policyRes.addColumn("supnum", MocaType.BOOLEAN);
        	policyRes.addColumn("min_shelf_hrs", MocaType.BOOLEAN);
        	policyRes.addColumn("untcas", MocaType.BOOLEAN);
        	policyRes.addColumn("untpak", MocaType.BOOLEAN);
        	policyRes.addColumn("ftpcod", MocaType.BOOLEAN);
            policyRes.addColumn("field_list", MocaType.STRING);

        	// Get list of fields for site policy item 
			// SLOTTING-GROUP-RPLWRK-BY
        	buffer = "[select wh_id, "
        			+"        rtstr1 "
        			+"   from poldat_view "
        			+"  where polcod = 'REPLENISHMENT' "
        			+"   and polvar = 'MISCELLANEOUS' "
        			+"   and polval = 'SLOTTING-GROUP-RPLWRK-BY']";
    		        	
        	try { polRes = _moca.executeCommand(buffer); }
        	catch (MocaException ex) {
        		// Error codes -1403 and 510 are handled as "no policy rows"; any other error is
        		// rethrown.
        		if ((ex.getErrorCode() == WMDErrors.eDB_NO_ROWS_AFFECTED) || (ex.getErrorCode() == WMDErrors.eSRV_NO_ROWS_AFFECTED)) {
        			MocaUtils.currentContext().trace(
                    	"No group by policy found");
        			// Given nothing has been specified, we still need to return 
        			// data for every warehouse, so we create the default items  
        			// for all warehouses
        			try {
                    	// Default rows, with every flag false and an empty field list, are added
                    	// for all warehouses. polRes keeps its empty initial results, so the
                    	// per-warehouse loop below adds nothing.
                    	whRes = _moca.executeCommand("[select wh_id    from wh]");
                    } catch (MocaException exWh) {
                    	MocaUtils.currentContext().trace(
                        	"Failed to get warehouses");
                    	throw exWh;
                    }
                    
                    while (whRes.next()) {
                    	policyRes.addRow();
                    	policyRes.setStringValue("wh_id", 
                    		whRes.getString("wh_id"));
                    	policyRes.setBooleanValue("group_by", false);
                    	policyRes.setBooleanValue("lotnum", false);
                        policyRes.setBooleanValue("orgcod", false);
                        policyRes.setBooleanValue("revlvl", false);
                        policyRes.setBooleanValue("supnum", false);
                        policyRes.setBooleanValue("min_shelf_hrs", false);
                        policyRes.setBooleanValue("untcas", false);
                        policyRes.setBooleanValue("untpak", false);
                        policyRes.setBooleanValue("ftpcod", false);
                        policyRes.setStringValue("field_list", "");
                    }
                    
                    whRes.close();
        		} else {
        			MocaUtils.currentContext().trace(
                    	"Failed to get group by policy");
        			throw ex;
        		} 
        	}

        	// Load COLUMN_NAMEs for rplwrk into memory, since they are being
        	//   looped through for each record to check if they exist we should
            //	 cache them into memory rather than recalling them with each loop
        	try {
        		// Fetched once per reload and rescanned for every field that is not a dedicated
        		// flag; the cursor is reset after each scan.
        		rplwrkColRes = _moca.executeCommand("list table columns "
        			+"    where table = 'rplwrk' ");
        	} catch (MocaException ex) {
        		MocaUtils.currentContext().trace(
                	"Failed to get rplwrk columns");
    			throw ex;
        	}
        	
        	// Loop through each Warehouse, examine the field list
        	while (polRes.next()) {
        		
        		// Reset Variables from last run
        		groupBy = false;
            	polFound = false;
            	lotnumExists = false;
            	orgcodExists = false;
            	revlvlExists = false;
            	supnumExists = false;
            	minshelfhrsExists = false;
            	untcasExists = false;
            	untpakExists = false;
            	ftpcodExists = false;
            	ruleExists = false;
            	
            	// Set fieldList to blank
        		fieldList = "";
        		
	        	// Split on "," if results not null
	        	if (!polRes.isNull("rtstr1")){
	        		// groupByFields is not cleared between policy rows. When rtstr1 is null it
	        		// still holds the previous warehouse's fields, and only groupBy being false
	        		// keeps both loops from using them.
	        		groupByFields = polRes.getString("rtstr1").split(",");
	        		groupBy = true;
	        	}
        	
        	 	// Check if rule_nam exists
	            fieldCounter = 0;
	            // This scan runs before the entries are trimmed, so each entry is trimmed
	            // for the comparison.
	            while ((groupByFields != null) 
	                	&& (fieldCounter < groupByFields.length)  
	                	&& (groupBy)) {
	                
	            	if (groupByFields[fieldCounter]
	               	 	.trim().equalsIgnoreCase("rule_nam")) {
	               		 
	            		ruleExists = true;
	            		break;
	            	}
	            	fieldCounter++;
	            }
	             
	            // Loop though each named field in the list
	            fieldCounter = 0;
	            while ((groupByFields != null) 
	                	&& (fieldCounter < groupByFields.length)  
	                	&& (groupBy)) {
	            		 
	            	groupByFields[fieldCounter] = 
	            		groupByFields[fieldCounter].trim();
	            		
	            	MocaUtils.currentContext().trace(
	                    "Current field " + groupByFields[fieldCounter]
	                                                       .toLowerCase());
	            	
	            	// Check the fields against dedicated flags
        			if (groupByFields[fieldCounter].equalsIgnoreCase("lotnum")
        				&& !ruleExists) {
        			
        				lotnumExists = true;
        				
        				// Dedicated fields are stored in lowercase. Duplicate entries in the
        				// policy are appended each time they appear.
        				fieldList = addFieldToList(fieldList, "lotnum");
        			
	        		} else if (groupByFields[fieldCounter]
	        	    	   	       .equalsIgnoreCase("orgcod") && !ruleExists){
	        	        		
	        	        orgcodExists = true;
	        	             		
	            		fieldList = addFieldToList(fieldList, "orgcod");
	          		
	            	} else if (groupByFields[fieldCounter]
	        	        	      .equalsIgnoreCase("revlvl") && !ruleExists){
	        	        		
	            		revlvlExists = true;
	        	        
	            		fieldList = addFieldToList(fieldList, "revlvl");
	            		
	            	} else if (groupByFields[fieldCounter]
	            	        	      .equalsIgnoreCase("supnum")){
	            	        		
	            		supnumExists = true;
	            	        
	            		fieldList = addFieldToList(fieldList, "supnum");	            	
	            	} else if (groupByFields[fieldCounter]
	            	        	      .equalsIgnoreCase("min_shelf_hrs")){
	            	        		
	            		minshelfhrsExists = true;
	            	        
	            		fieldList = addFieldToList(fieldList, "min_shelf_hrs");            	
	            		
	            	} else if (groupByFields[fieldCounter]
	            	        	      .equalsIgnoreCase("untcas")){
	            	        		
	            		untcasExists = true;
	            	        
	            		fieldList = addFieldToList(fieldList, "untcas");
	            		
	            	} else if (groupByFields[fieldCounter]
	            	        	      .equalsIgnoreCase("untpak")){
	            	        		
	            		untpakExists = true;
	            	        
	            		fieldList = addFieldToList(fieldList, "untpak");            	         		
	            		
	            	} else if (groupByFields[fieldCounter]
	            	        	      .equalsIgnoreCase("ftpcod")){
	            	        		
	            		ftpcodExists = true;
	            	        
	            		fieldList = addFieldToList(fieldList, "ftpcod");	            	
	            	// If not a dedicated flag, check to see if it is any of 
	            	//   the rplwrk columns that exist in the table. If so, 
	            	//   then it is prepared to be added to the list.
	            	} else {
	            		// Loop through the rplwrk columns checking to see 
	            		//   if the "current field" exists in the list of 
	            		//   rplwrk column names, add it to the list of fields
	            		//   if it does
	            		while (rplwrkColRes.next()) {
	                		
	            			// Matching ignores case and the field is stored in lowercase. Names
	            			// that match no rplwrk column are dropped without error.
	            			if (groupByFields[fieldCounter]
	            			    .equalsIgnoreCase(rplwrkColRes
	            			    		.getString("column_name"))) {
	            			
	            				fieldList = addFieldToList(fieldList, 
	            					groupByFields[fieldCounter].toLowerCase());
	            			
	            				MocaUtils.currentContext().trace(
	            					"Added to field list: rtstr1 : " 
	            					+ groupByFields[fieldCounter].toLowerCase());
	            				
	            			}		
	            		}
	            		// Reset for each record in the field set
	        			rplwrkColRes.reset();
	            	}            
	                
	               fieldCounter++;        
	                }    
	            // Given there were no valid fields found, set group_by to false
	            if (fieldList.trim().length() == 0) {
	            	// group_by is true only when rtstr1 is present and at least one field
	            	// survived. For example, "lotnum, supnum" gives group_by, lotnum and supnum
	            	// true with field_list "lotnum,supnum", while "foo" with no such column gives
	            	// group_by false.
	            	groupBy = false;
	            } 

        		// Add to policyRes
	        	policyRes.addRow();
	        	// One cache row is added per policy row, keyed by that row's wh_id.
	        	policyRes.setStringValue("wh_id", polRes.getString("wh_id"));
	        	policyRes.setBooleanValue("group_by", groupBy);
	        	policyRes.setBooleanValue("lotnum", lotnumExists);
            	policyRes.setBooleanValue("orgcod", orgcodExists);
            	policyRes.setBooleanValue("revlvl", revlvlExists);
            	policyRes.setBooleanValue("supnum", supnumExists);
            	policyRes.setBooleanValue("min_shelf_hrs", minshelfhrsExists);
            	policyRes.setBooleanValue("untcas", untcasExists);
            	policyRes.setBooleanValue("untpak", untpakExists);
            	policyRes.setBooleanValue("ftpcod", ftpcodExists);
                policyRes.setStringValue("field_list", fieldList);
             
            }
        	
        	// Close results
        	polRes.close();
        
        	rplwrkColRes.close();
        	
	        // Reset active temp cursor to allow returning of results table
	        // back to outside procedure 
	        policyRes.reset();
	            
	        // Loop through policyRes to check for matching WH_ID and pass 
	        // back results
            while (policyRes.next()) {
                // After a reload the requested warehouse may still be missing, leaving
                // returnResults with columns but no rows.
                if (wh_id_i.equals(policyRes.getString("wh_id"))) {
                	// A matching WH_ID was found, so set returnResults with 
                	// appropriate values
                	returnResults.addRow();
                	returnResults.setStringValue("wh_id", 
                		policyRes.getString("wh_id"));
                	returnResults.setBooleanValue("group_by", 
                		policyRes.getBoolean("group_by"));
                	returnResults.setBooleanValue("lotnum", 
                    	policyRes.getBoolean("lotnum"));
                	returnResults.setBooleanValue("orgcod", 
                    	policyRes.getBoolean("orgcod"));
                	returnResults.setBooleanValue("revlvl", 
                    	policyRes.getBoolean("revlvl"));
                	returnResults.setBooleanValue("supnum", 
                    	policyRes.getBoolean("supnum"));
                	returnResults.setBooleanValue("min_shelf_hrs", 
                    	policyRes.getBoolean("min_shelf_hrs"));
                	returnResults.setBooleanValue("untcas", 
                    	policyRes.getBoolean("untcas"));
                	returnResults.setBooleanValue("untpak", 
                    	policyRes.getBoolean("untpak"));
                	returnResults.setBooleanValue("ftpcod", 
                    	policyRes.getBoolean("ftpcod"));
                	returnResults.setStringValue("field_list",
                		policyRes.getString("field_list"));
                	
                    // Stop loop on wh_id found 
                    break;
                }
            }
    			
    	} else {
            throw new MissingArgumentException("wh_id");
    	}
    	// Return the results table for the matching warehouse, or an empty
    	// table if no entry was found for it
    	return returnResults;
      }
    }
    
    /**
     * Joins with a comma and no spaces. For example, "" plus lotnum gives "lotnum", and adding
     * supnum then gives "lotnum,supnum".
     */
    private String addFieldToList(String fieldList, String field)
    {
    	
    	// If fieldList is already populated then prepend with a ",", then add
    	//  the passed field to the end of fieldList. 
    	if (!fieldList.isEmpty()) {
    		fieldList = fieldList
    				+ "," 
    				+ field;
    	} else {
    		// fieldList is empty, so only list the passed field value
    		fieldList = field;
    	}
    	
    	return fieldList;
    }
}
